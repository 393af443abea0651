package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.mpay.widget.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UrsLoginTest extends ServerTest {

    private final AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
    private final Recorder recorder = new Recorder();

    @Test
    public void ursLoginSignsInAndTheLoginScreenReportsIt() {
        Activity game = game();
        new MpayApi(game, "g1").login(recorder, null);
        Activity screen = open(started(game));
        screen.findViewById(R.id.netease_mpay__login_urs_login).performClick();
        Intent intent = started(screen);
        Activity urs = open(intent);
        submit(urs, "player1@163.com", "mpay1234");
        waitFor(urs::isFinishing);
        shadowOf(screen).receiveResult(intent, shadowOf(urs).getResultCode(), shadowOf(urs).getResultIntent());
        waitFor(() -> recorder.loggedIn != null);
        assertSignedInAsKeptPlayer1();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ursLoginShowsTheServersMessageAndChecksTheFormBeforeSending() {
        Activity urs = open(MpayLoginActivity.getLaunchIntent(game(), "ursLogin", extras("0", "g1")));
        checksTheFormBeforeSending(urs);
        submit(urs, "player1@163.com", "wrong");
        waitFor(() -> text(urs, R.id.netease_mpay__login_fail_reason).equals("帐号或密码错误"));
        assertEquals("", text(urs, R.id.netease_mpay__login_password));
        assertFalse(urs.isFinishing());
    }

    @Test
    public void directUrsPageSignsInAndReportsToTheCallback() {
        Activity page = openDirectPage();
        submit(page, "player1@163.com", "mpay1234");
        waitFor(() -> recorder.loggedIn != null);
        assertSignedInAsKeptPlayer1();
        assertTrue(page.isFinishing());
    }

    @Test
    public void directUrsPageShowsTheServersMessageAndChecksTheFormBeforeSending() {
        Activity page = openDirectPage();
        checksTheFormBeforeSending(page);
        submit(page, "player1@163.com", "wrong");
        waitFor(() -> text(page, R.id.netease_mpay__login_fail_reason).equals("帐号或密码错误"));
        assertEquals("", text(page, R.id.netease_mpay__login_password));
        assertNull(recorder.loggedIn);
        assertFalse(page.isFinishing());
    }

    @Test
    public void aKeptTokenSignsInWithoutThePasswordAndARefusedOneIsDropped() throws Exception {
        signInUrs("player1@163.com", "mpay1234");
        AccountRecord kept = store.getAccount("player1@163.com", 1);
        Activity urs = open(MpayLoginActivity.getLaunchIntent(game(), "ursLogin", extras("0", "g1")));
        ((TextView) urs.findViewById(R.id.netease_mpay__login_urs)).setText("player1@163.com");
        assertNotEquals("", text(urs, R.id.netease_mpay__login_password));
        urs.findViewById(R.id.netease_mpay__login_login).performClick();
        waitFor(urs::isFinishing);
        assertEquals(kept.token, shadowOf(urs).getResultIntent().getStringExtra("2"));
        // The server no longer takes the kept token.
        AccountInfo device = store.getAccountInfo();
        new LoginApi(urs, "g1").revokeToken(device.id, device.key, kept.token, kept.userId);
        Activity again = open(MpayLoginActivity.getLaunchIntent(game(), "ursLogin", extras("0", "g1")));
        ((TextView) again.findViewById(R.id.netease_mpay__login_urs)).setText("player1@163.com");
        again.findViewById(R.id.netease_mpay__login_login).performClick();
        waitFor(() -> text(again, R.id.netease_mpay__login_fail_reason).length() > 0);
        assertEquals(again.getString(R.string.netease_mpay__login_login_failed_token_expired),
                text(again, R.id.netease_mpay__login_fail_reason));
        assertEquals("", text(again, R.id.netease_mpay__login_password));
        waitFor(() -> store.getAccount("player1@163.com", 1).token == null);
        assertFalse(again.isFinishing());
    }

    @Test
    public void directUrsPageBackEndsTheDialog() {
        Activity page = openDirectPage();
        page.onBackPressed();
        waitFor(() -> recorder.finished);
        assertEquals(2, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    /** Empty name, bad name, bare phone number, empty password: each shows its message, nothing is sent. */
    private void checksTheFormBeforeSending(Activity screen) {
        submit(screen, "", "x");
        assertEquals("请输入帐号", text(screen, R.id.netease_mpay__login_fail_reason));
        submit(screen, "player1", "mpay1234");
        assertEquals("帐号格式错误", text(screen, R.id.netease_mpay__login_fail_reason));
        submit(screen, "13800138000", "phone2468");
        assertTrue(text(screen, R.id.netease_mpay__login_fail_reason)
                .startsWith(screen.getString(R.string.netease_mpay__login_login_failed_phone_urs_imcomplete) + "\n13800138000@"));
        submit(screen, "player1@163.com", "");
        assertEquals("请输入密码", text(screen, R.id.netease_mpay__login_fail_reason));
        // A form that was sent would first have registered the device.
        waitForStartedTasks();
        assertNull(store.getAccountInfo());
    }

    /** The direct URS page, as the login screen opens it when the game leaves only URS login. */
    private Activity openDirectPage() {
        MpayConfig config = new MpayConfig();
        config.mLoginOptions = 3;
        Activity game = game();
        new MpayApi(game, "g1", config).login(recorder, null);
        return open(started(open(started(game))));
    }

    private static void submit(Activity screen, String username, String password) {
        ((TextView) screen.findViewById(R.id.netease_mpay__login_urs)).setText(username);
        ((TextView) screen.findViewById(R.id.netease_mpay__login_password)).setText(password);
        screen.findViewById(R.id.netease_mpay__login_login).performClick();
    }

    private static Bundle extras(String key, String value) {
        Bundle extras = new Bundle();
        extras.putString(key, value);
        return extras;
    }

    /** The game got the kept URS record of player1 on this device. */
    private void assertSignedInAsKeptPlayer1() {
        AccountRecord kept = store.getAccount("player1@163.com", 1);
        assertEquals(store.getAccountInfo().id, recorder.loggedIn.deviceId);
        assertEquals(kept.userId, recorder.loggedIn.userId);
        assertEquals(kept.token, recorder.loggedIn.token);
        assertEquals(1, recorder.loggedIn.loginType);
    }
}
