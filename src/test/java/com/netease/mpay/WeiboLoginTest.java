package com.netease.mpay;

import static com.netease.mpay.KeptAccounts.GAME;
import static com.netease.mpay.KeptAccounts.fetch;
import static com.netease.mpay.KeptAccounts.link;
import static com.netease.mpay.KeptAccounts.loaded;
import static com.netease.mpay.KeptAccounts.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.widget.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/**
 * Weibo sign-in: the Weibo channel of the login screen opens the OAuth page (mode "2"), whose
 * WebViewClient reads the address the stand-in's Weibo page ends in.
 */
public class WeiboLoginTest extends ServerTest {

    final Recorder recorder = new Recorder();
    Activity game;
    Activity login;
    Intent weibo;

    /** The OAuth page that the login screen's Weibo channel opens. */
    Activity weiboPage() {
        game = game();
        new MpayApi(game, GAME).login(recorder, null);
        login = open(started(game));
        login.findViewById(R.id.netease_mpay__login_weibo_channel).performClick();
        weibo = started(login);
        assertEquals("2", weibo.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        return open(weibo);
    }

    @Test
    public void weiboChannelSignsInAndKeepsTheAccount() throws Exception {
        Activity page = weiboPage();
        // The player authorizes on the Weibo page; it ends in the success address.
        assertTrue(fetch(loaded(page), null).contains("action=\"/oauth/weibo/authorize\""));
        String success = link(fetch(server.url() + "/oauth/weibo/authorize?game_id=" + GAME + "&nickname="
                + URLEncoder.encode("微博玩家", "UTF-8"), null), "result");
        // This was a fresh device: the page has it registered meanwhile.
        AccountStore store = new AccountStore(game);
        waitFor(() -> store.getAccountInfo() != null);
        assertTrue(visit(page, success));
        assertTrue(page.isFinishing());
        shadowOf(login).receiveResult(weibo, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor(() -> recorder.loggedIn != null);
        User user = recorder.loggedIn;
        assertEquals(3, user.loginType);
        assertEquals(store.getAccountInfo().id, user.deviceId);
        AccountRecord kept = store.getCurrentAccount();
        assertEquals("微博玩家", kept.username);
        assertEquals(3, kept.loginType);
        assertEquals(user.userId, kept.userId);
        assertEquals(user.token, kept.token);
        assertTrue(login.isFinishing());

        // The kept account signs in by its token next time, without a screen.
        Recorder next = new Recorder();
        new MpayApi(game, GAME).login(next, null);
        waitFor(() -> next.loggedIn != null);
        assertEquals(user.userId, next.loggedIn.userId);
        assertNull(started(game));
    }

    @Test
    public void weiboFailureAddressReportsFailureAndOtherAddressesNothing() throws Exception {
        Activity page = weiboPage();
        // Addresses that carry no whole result leave the page loading them.
        assertFalse(visit(page, loaded(page)));
        assertFalse(visit(page, "mpayjs://oauth/weibo/success?id=10001&display_username=wb&login_type=3"));
        assertFalse(visit(page, "mpayjs://oauth/weibo/success?id=10001&token=t&display_username=wb&login_type=x"));
        assertFalse(visit(page, "mpayjs://oauth/weibo/success?id=10001&token=t&display_username=100%&login_type=3"));
        assertFalse(visit(page, "mpayjs://oauth/weibo/failure"));
        assertFalse(page.isFinishing());
        // The Weibo page's cancel link.
        assertTrue(visit(page, link(fetch(loaded(page), null), "cancel")));
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
        assertEquals(page.getString(R.string.netease_mpay__login_oauth_weibo_login_failed), ShadowToast.getTextOfLatestToast());
        shadowOf(login).receiveResult(weibo, 2, shadowOf(page).getResultIntent());
        assertFalse(login.isFinishing());
        assertNull(new AccountStore(game).getCurrentAccount());
        assertNull(recorder.loggedIn);
    }
}
