/*
 * Checks MpayApi.login when AccountStore already keeps an account for the game. KeptAccounts.urs
 * signs an account in and keeps it, KeptAccounts.revoke kills its token on the server, and
 * Recorder collects the login callback. A kept token that still works reaches the callback without
 * any activity starting. A revoked one shows an alert first; only the alert's button removes the
 * account and starts the login screen, with the request code that was passed to login.
 */
package com.netease.mpay;

import static com.netease.mpay.KeptAccounts.GAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.netease.mpay.widget.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * MpayApi.login with a kept account: a signed-in one signs in by its token without a screen
 * (TokenLoginTask, ReloginLoginCallback); a refused one is removed by the alert's button
 * (ReloginDialogClickListener), which opens the login screen.
 */
public class MpayApiLoginTest extends ServerTest {

    static final String P1 = "player1@163.com";

    /**
     * A field, so each test gets a fresh recorder; the tests read its loggedIn once the callback
     * has set it.
     */
    final Recorder recorder = new Recorder();

    @Test
    public void keptSignedInAccountSignsInWithoutAScreen() throws Exception {
        Activity game = game();
        LoginResponse kept = KeptAccounts.urs(game, P1, "mpay1234", true);
        new MpayApi(game, GAME).login(recorder, null);
        // The test waits for recorder.loggedIn instead of checking right after login. Afterwards
        // started(game) is null, because no screen was opened.
        waitFor(() -> recorder.loggedIn != null);
        assertNull(started(game));
        assertEquals(new AccountStore(game).getAccountInfo().id, recorder.loggedIn.deviceId);
        assertEquals(kept.userId, recorder.loggedIn.userId);
        assertEquals(kept.token, recorder.loggedIn.token);
        assertEquals(1, recorder.loggedIn.loginType);

        // Signed out, the kept account is only offered on the login screen.
        new AccountStore(game).logoutAccount(P1, 1);
        new MpayApi(game, GAME).login(new Recorder(), null);
        assertEquals("login", started(game).getStringExtra(MpayLoginActivity.EXTRA_MODE));
    }

    @Test
    public void refusedKeptAccountIsRemovedByTheAlertWhichOpensTheLoginScreen() throws Exception {
        Activity game = game();
        LoginResponse kept = KeptAccounts.urs(game, P1, "mpay1234", true);
        KeptAccounts.revoke(game, kept.userId, kept.token);
        // Request code 7 is passed so the test can see it arrive on the login screen that the
        // alert's button starts.
        new MpayApi(game, GAME).login(recorder, 7);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.netease_mpay__login_login_failed_token_expired),
                ((TextView) alert.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        TextView button = (TextView) alert.findViewById(R.id.netease_mpay__alert_positive);
        assertEquals("重新登录", button.getText().toString());
        // Until the button is pressed, nothing has been started and the account is still kept.
        assertNull(started(game));

        button.performClick();
        assertNull(new AccountStore(game).getAccount(P1, 1));
        IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(7, login.requestCode);
        assertEquals("login", login.intent.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        // The refused account never reaches the login callback.
        assertNull(recorder.loggedIn);
    }
}
