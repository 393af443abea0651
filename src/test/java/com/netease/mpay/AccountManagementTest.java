/*
 * Each test signs in with the SignedInTest helpers, opens the management screen through MpayApi
 * and drives its tool list by position, checking the tool titles, the screens it starts, the
 * stored accounts and the callbacks on recorder. The list depends on the account: a mail account
 * gets forum and switch, a guest gets forum, bind and logout. bind and assertLoginScreenOpened are
 * steps shared by several tests.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.widget.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The account management screen (LoginManagementActivity) as MpayApi.openAccountManagement opens it.
 */
public class AccountManagementTest extends SignedInTest {

    private Activity openManagement() {
        // The API returns no screen, so the test takes the intent it started on game and opens
        // that.
        new MpayApi(game, GAME).openAccountManagement(recorder);
        return open(started(game));
    }

    private static List<View> tools(Activity screen) {
        return items(screen.findViewById(R.id.netease_mpay__login_tool_list));
    }

    /** Clicks bind, signs in on the bind screen and hands its result back to the management screen. */
    private void bind(Activity screen, String username, String password) {
        // Position 1 is the bind tool only on a guest's list (forum, bind, logout).
        tools(screen).get(1).performClick();
        IntentForResult bind = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("bind_login", bind.intent.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        Activity bindScreen = open(bind.intent);
        ((EditText) bindScreen.findViewById(R.id.netease_mpay__login_urs)).setText(username);
        ((EditText) bindScreen.findViewById(R.id.netease_mpay__login_password)).setText(password);
        bindScreen.findViewById(R.id.netease_mpay__login_login).performClick();
        // The bind screen finishes only after its sign-in completes, so the test waits for that
        // before reading its result code and data.
        waitFor(bindScreen::isFinishing);
        // Robolectric does not pass a finished activity's result back on its own, so it is handed
        // to the management screen here.
        shadowOf(screen).receiveResult(bind.intent, shadowOf(bindScreen).getResultCode(),
                shadowOf(bindScreen).getResultIntent());
    }

    private void assertLoginScreenOpened(Activity screen) {
        Intent login = started(screen);
        assertEquals("login", login.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        // The login intent carries GAME under the key "1".
        assertEquals(GAME, login.getStringExtra("1"));
        later(100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ursPlayerOpensTheForumAndSwitchesAccount() throws Exception {
        signIn("player1@163.com", "mpay1234");
        loadConfig();
        Activity screen = openManagement();
        assertEquals("player1@163.com", text(screen, R.id.netease_mpay__login_username));
        List<View> tools = tools(screen);
        assertEquals(Arrays.asList("游戏论坛", "切换帐号"), titles(tools));

        tools.get(0).performClick();
        Intent forum = started(screen);
        // The forum opens as a web page screen in mode "0" whose title is the tool's title and
        // whose WebView loads the test server's /pages/forum.
        assertEquals("0", forum.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        Activity page = open(forum);
        assertEquals("游戏论坛", page.getTitle().toString());
        assertEquals(server.url() + "/pages/forum",
                shadowOf((WebView) page.findViewById(R.id.netease_mpay__login_web_page)).getLastLoadedUrl());

        tools.get(1).performClick();
        assertLoginScreenOpened(screen);
    }

    @Test
    public void guestLogoutRemovesTheGuestAndOpensTheLoginScreen() throws Exception {
        AccountRecord guest = signInGuest();
        loadConfig();
        Activity screen = openManagement();
        List<View> tools = tools(screen);
        assertEquals(Arrays.asList("游戏论坛", "绑定帐号", "退出登录"), titles(tools));

        tools.get(2).performClick();
        // The guest record is gone at once, while the logout callback with the guest's user id
        // arrives later.
        assertNull(store.getAccount(guest.username, 2));
        waitFor(() -> recorder.loggedOut != null);
        assertEquals(guest.userId, recorder.loggedOut);
        assertLoginScreenOpened(screen);
    }

    @Test
    public void guestBindReachesOnGuestBindSuccess() throws Exception {
        AccountRecord guest = signInGuest();
        Activity screen = openManagement();
        bind(screen, "player2@163.com", "test5678");

        waitFor(() -> recorder.bound != null);
        // The user the game receives has the device id, the new account's user id and token, login
        // type 1 and the guest's user id as bindUserId.
        AccountRecord bound = store.getCurrentAccount();
        assertEquals("player2@163.com", bound.username);
        assertEquals(store.getAccountInfo().id, recorder.bound.deviceId);
        assertEquals(bound.userId, recorder.bound.userId);
        assertEquals(bound.token, recorder.bound.token);
        assertEquals(1, recorder.bound.loginType);
        assertEquals(guest.userId, recorder.bound.bindUserId);
        // After a successful bind the management screen closes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void expiredGuestLoginShowsThePromptThatSignsInAgain() throws Exception {
        AccountRecord guest = signInGuest();
        AccountInfo device = store.getAccountInfo();
        // Revoking the guest token on the server makes the bind end in the token-expired prompt
        // instead of binding.
        new LoginApi(game, GAME).revokeToken(device.id, device.key, guest.token, guest.userId);
        Activity screen = openManagement();
        bind(screen, "player2@163.com", "test5678");

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.netease_mpay__login_login_failed_token_expired),
                ((TextView) prompt.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        TextView button = (TextView) prompt.findViewById(R.id.netease_mpay__alert_positive);
        assertEquals("重新登录", button.getText().toString());
        // The prompt's button clears the guest's stored token but keeps its record, reports the
        // logout and opens the login screen.
        button.performClick();
        assertNull(store.getAccount(guest.username, 2).token);
        waitFor(() -> recorder.loggedOut != null);
        assertEquals(guest.userId, recorder.loggedOut);
        assertLoginScreenOpened(screen);
    }

    @Test
    public void screenClosesWithoutASignedInAccountAndOnCancel() throws Exception {
        // With no signed-in account the screen finishes at once.
        Activity none = openManagement();
        assertTrue(none.isFinishing());

        AccountRecord player = signIn("player1@163.com", "mpay1234");
        // An invalidated record counts as no signed-in account, so this screen also finishes at
        // once.
        store.invalidateAccountRecord(player.userId, player.token);
        assertTrue(openManagement().isFinishing());

        signIn("player1@163.com", "mpay1234");
        Activity screen = openManagement();
        screen.findViewById(R.id.netease_mpay__login_cancel_login).performClick();
        assertTrue(screen.isFinishing());
        // Cancel finishes with result code 0, RESULT_CANCELED, and the recorder's finished flag is
        // only set later.
        assertEquals(0, shadowOf(screen).getResultCode());
        waitFor(() -> recorder.finished);
    }
}
