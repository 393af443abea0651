/*
 * Tests binding the signed-in guest to a URS account, starting from the last tool of the points
 * center's list. bindScreen opens the points center, clicks that tool and opens the bind activity
 * it asks for, keeping the points screen and the intent. The bind result is then handed back to
 * the points screen by hand, and the bound user is reported through the Recorder. The failure test
 * runs the cases in order on one screen: a wrong password, a server that has forgotten the device
 * and the guest, a guest kept without a token, and no kept account.
 */
package com.netease.mpay;

import static com.netease.mpay.KeptAccounts.GAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.server.LoginServerStub;
import com.netease.mpay.widget.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Binding the signed-in guest to a URS account (BindLoginHandler, mode bind_login, BindLoginTask), as
 * the points center's bind tool opens it.
 */
public class GuestBindTest extends ServerTest {

    /**
     * Uses the same application context as the screens, so store sees what they save.
     */
    final Context app = RuntimeEnvironment.getApplication();
    final AccountStore store = new AccountStore(app);
    final Recorder recorder = new Recorder();
    /**
     * Set by bindScreen; points receives the bind result and bindIntent reopens the bind screen in
     * later steps.
     */
    Activity points;
    Intent bindIntent;

    /** The bind screen, opened by the last tool of the guest's points center. */
    Activity bindScreen() {
        Activity game = game();
        new MpayApi(game, GAME).openPointsCenter(recorder);
        points = open(started(game));
        AdapterView<?> tools = (AdapterView<?>) points.findViewById(R.id.netease_mpay__login_center_list);
        // Builds the last row through the adapter and clicks it, as a tap on the list's last tool
        // would.
        tools.getAdapter().getView(tools.getAdapter().getCount() - 1, null, tools).performClick();
        IntentForResult request = shadowOf(points).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals("bind_login", request.intent.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        bindIntent = request.intent;
        return open(bindIntent);
    }

    /**
     * Fills the URS name and password fields and presses the login button.
     */
    static void bind(Activity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.netease_mpay__login_urs)).setText(username);
        ((EditText) screen.findViewById(R.id.netease_mpay__login_password)).setText(password);
        screen.findViewById(R.id.netease_mpay__login_login).performClick();
    }

    static String failReason(Activity screen) {
        return ((TextView) screen.findViewById(R.id.netease_mpay__login_fail_reason)).getText().toString();
    }

    @Test
    public void guestIsBoundToAUrsAccount() throws Exception {
        LoginData guest = KeptAccounts.guest(app);
        // The guest's login token is also kept on external storage, for the game.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginCacheEntry cached = new LoginCacheEntry();
        cached.key = GAME;
        cached.loginToken = guest.loginToken;
        // External storage must be mounted for the cache; the entry is keyed by the game id and
        // holds the guest's login token.
        new BindStorage(app).save(cached);
        Activity screen = bindScreen();
        bind(screen, "player2@163.com", "test5678");
        waitFor(screen::isFinishing);
        assertEquals(0, shadowOf(screen).getResultCode());
        // The bind screen's result code 0 and intent go back to the points center, which reports
        // the bind and finishes.
        shadowOf(points).receiveResult(bindIntent, 0, shadowOf(screen).getResultIntent());

        waitFor(() -> recorder.bound != null);
        AccountRecord bound = store.getCurrentAccount();
        assertEquals("player2@163.com", bound.username);
        assertEquals(store.getAccountInfo().id, recorder.bound.deviceId);
        assertEquals(bound.userId, recorder.bound.userId);
        assertEquals(bound.token, recorder.bound.token);
        assertEquals(guest.userId, recorder.bound.bindUserId);
        // recorder.bound carries the kept device id, the new account's user id and token, and the
        // guest's user id as bindUserId; the guest's record and its cached entry are gone.
        assertNull(store.getAccount(guest.username, 2));
        assertNull(new BindStorage(app).find(GAME));
        assertTrue(points.isFinishing());
    }

    @Test
    public void bindFailuresKeepTheGuestOrEndAsAnExpiredLogin() throws Exception {
        LoginData guest = KeptAccounts.guest(app);
        Activity screen = bindScreen();
        // A wrong password: the server's message; the screen and the guest stay.
        bind(screen, "player2@163.com", "wrong");
        // The message from the server appears in the fail reason field, and the screen and guest
        // token stay.
        waitFor(() -> failReason(screen).equals("帐号或密码错误"));
        assertFalse(screen.isFinishing());
        assertEquals(guest.token, store.getCurrentAccount().token);

        // The server was restarted and knows neither the device nor the guest: the device is
        // dropped, the next try registers a new one and the guest's login has expired.
        server.stop();
        server = LoginServerStub.start(0);
        // A new server on a free port, with the base address pointed at it, knows neither the kept
        // device nor the guest.
        Constants.serverBaseUrl = server.url();
        String oldDevice = store.getAccountInfo().id;
        bind(screen, "player2@163.com", "test5678");
        // The first try only drops the kept device, leaving the screen open.
        waitFor(() -> store.getAccountInfo() == null);
        assertFalse(screen.isFinishing());
        bind(screen, "player2@163.com", "test5678");
        waitFor(screen::isFinishing);
        // The second try registers a new device and ends the screen with result code 3 and the
        // guest's user id under extra "4".
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals(guest.userId, shadowOf(screen).getResultIntent().getStringExtra("4"));
        assertNotEquals(oldDevice, store.getAccountInfo().id);

        // A kept guest without a token has expired too, before anything is sent.
        store.saveLogin(guest.userId, guest.username, null, 2, null, true, true);
        Activity noToken = open(bindIntent);
        bind(noToken, "player2@163.com", "test5678");
        waitFor(noToken::isFinishing);
        assertEquals(3, shadowOf(noToken).getResultCode());
        // Ends with result code 3 and the expired message, before any request.
        assertEquals(noToken.getString(R.string.netease_mpay__login_bind_login_failed_login_expired), failReason(noToken));

        // No kept account at all: the screen ends at once the same way.
        store.clearAccounts();
        Activity none = open(bindIntent);
        // With nothing kept the bind screen finishes as soon as it is opened, with result code 3.
        assertTrue(none.isFinishing());
        assertEquals(3, shadowOf(none).getResultCode());
    }
}
