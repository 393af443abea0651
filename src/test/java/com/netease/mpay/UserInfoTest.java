package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * MpayApi.updateUserInfo and making an MpayApi (UserInfoAsyncTask): the server's config kept as
 * LoginConfig and the prompts taken over into UserFlags.
 */
public class UserInfoTest extends SignedInTest {

    @Test
    public void serversConfigIsKeptAsLoginConfig() {
        long before = System.currentTimeMillis();
        LoginConfig config = loadConfig();
        assertEquals(server.url() + "/pages/forum", config.forumUrl);
        assertEquals("游戏论坛", config.forumTitle);
        assertTrue(config.forumEnabled && config.guestLoginEnabled && config.weiboLoginEnabled && config.pointsAvailable);
        assertFalse(config.qqLoginEnabled);
        assertEquals(server.url() + "/oauth/urs?register=1", config.ursRegisterUrl);
        assertEquals(server.url() + "/pages/guest_points_rule", config.guestPointsRuleUrl);
        assertEquals("95163", config.serviceHotline);
        assertTrue(config.expireTime >= before + 3600000L && config.expireTime <= System.currentTimeMillis() + 3600000L);
        assertTrue(store.getUserFlags().giftNew);
    }

    @Test
    public void makingMpayApiFetchesTheConfigOnlyWhenTheKeptOneHasExpired() {
        new MpayApi(game, GAME);
        waitForStartedTasks();
        LoginConfig config = store.getLoginConfig();
        assertEquals(server.url() + "/oauth/urs?register=1", config.ursRegisterUrl);
        config.forumUrl = null;
        store.saveLoginConfig(config);
        new MpayApi(game, GAME);
        waitForStartedTasks();
        assertNull(store.getLoginConfig().forumUrl);
    }

    @Test
    public void promptIsTakenOverWhenTurnedOffOrNewerAndKeptOnTheSameVersion() {
        UserFlags flags = new UserFlags();
        flags.realNamePromptEnabled = true;
        flags.realNamePromptVersion = 5;
        flags.guestUpgradePromptVersion = 0;
        store.saveUserFlags(flags);
        loadConfig();
        flags = store.getUserFlags();
        // the server turns the real-name prompt off (version 1): taken over, even from a newer one
        assertFalse(flags.realNamePromptEnabled);
        assertEquals(1, flags.realNamePromptVersion);
        // the guest upgrade prompt is on in version 1, newer than 0: taken over
        assertTrue(flags.guestUpgradePromptEnabled);
        assertEquals(1, flags.guestUpgradePromptVersion);

        // the player turned it off; the server sends the same version 1: kept off
        flags.guestUpgradePromptEnabled = false;
        store.saveUserFlags(flags);
        store.saveLoginConfig(new LoginConfig());
        loadConfig();
        assertFalse(store.getUserFlags().guestUpgradePromptEnabled);
        assertEquals(1, store.getUserFlags().guestUpgradePromptVersion);
    }
}
