/*
 * Tests guest sign-in through the login screen's guest button: the device registered on first use,
 * the guest token kept and reused, a refused guest token, an unknown device, the external storage
 * cache, and a refusal from the server. guestLogin drives the real screen and returns the user the
 * game's Recorder got; KeptAccountLoginTest reuses it to make a kept guest.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.netease.mpay.widget.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GuestLoginTest extends ServerTest {

    /**
     * Shares the application's storage with the screens, so its reads show what a sign-in kept.
     */
    private final AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());

    @Test
    public void guestLoginRegistersTheDeviceAndASecondOneReusesTheGuestToken() {
        User first = guestLogin();
        assertEquals(store.getAccountInfo().id, first.deviceId);
        assertEquals(2, first.loginType);
        AccountRecord kept = store.getAccounts(2).get(0);
        assertEquals(first.userId, kept.userId);
        assertEquals(first.token, kept.token);
        // The login token kept apart from the account records, which the second guest login
        // reuses.
        String loginToken = store.getTokenRecord().loginToken;
        // Signed out as the account screen does it: the guest's record goes, its login token stays.
        store.removeAccount(kept.username, 2);
        User second = guestLogin();
        assertEquals(first.userId, second.userId);
        assertEquals(first.deviceId, second.deviceId);
        assertNotEquals(first.token, second.token);
        // Same user and device with a new session token, and the kept login token is unchanged.
        assertEquals(loginToken, store.getTokenRecord().loginToken);
    }

    @Test
    public void aGuestTokenTheServerRefusesMakesANewGuest() {
        TokenRecord stale = new TokenRecord();
        stale.loginToken = "0123456789abcdef";
        // A login token the server never issued; the sign-in must replace it and still keep the
        // new guest.
        store.saveTokenRecord(stale);
        User user = guestLogin();
        assertEquals(user.userId, store.getAccounts(2).get(0).userId);
        assertNotEquals(stale.loginToken, store.getTokenRecord().loginToken);
    }

    @Test
    public void aDeviceTheServerDoesNotKnowIsDroppedAndTheNextTryRegistersAgain() {
        // A kept device the server does not know, so the first guest try fails on the server's
        // error.
        store.saveDevice("deadbeef", "0011223344556677", "secret", "");
        Activity game = game();
        Recorder recorder = new Recorder();
        new MpayApi(game, "g1").login(recorder, null);
        Activity screen = open(started(game));
        screen.findViewById(R.id.netease_mpay__login_guest_login).performClick();
        waitFor(() -> text(screen, R.id.netease_mpay__login_fail_reason).length() > 0);
        assertEquals("设备未注册，请重新登录", text(screen, R.id.netease_mpay__login_fail_reason));
        // That failure drops the kept device and signs nobody in; the next click registers a new
        // device.
        assertNull(store.getAccountInfo());
        assertNull(recorder.loggedIn);
        screen.findViewById(R.id.netease_mpay__login_guest_login).performClick();
        waitFor(() -> recorder.loggedIn != null);
        assertNotEquals("deadbeef", recorder.loggedIn.deviceId);
        assertEquals(store.getAccountInfo().id, recorder.loggedIn.deviceId);
    }

    @Test
    public void theGuestOutlivesTheAppsDataOnExternalStorage() {
        // With external storage mounted the guest is also cached there, outside the data cleared
        // below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User first = guestLogin();
        // The app's data is cleared (the device's too); the cache on external storage stays.
        store.clearDevice();
        store.clearAccounts();
        store.clearTokenRecord();
        User second = guestLogin();
        assertEquals(first.userId, second.userId);
        // The cache brings back the same guest user, while the device is registered anew.
        assertNotEquals(first.deviceId, second.deviceId);
    }

    @Test
    public void aGuestLoginTheServerRefusesIsShownAndSignsNobodyIn() throws Exception {
        // A server that answers every call with a refusal, as the real one may answer a guest login.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            // Every path answers HTTP 200 with a JSON body carrying code 104 and a message, so the
            // refusal is in the body, not the status.
            byte[] body = "{\"code\":104,\"message\":\"游客登录已失效\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            Constants.serverBaseUrl = "http://127.0.0.1:" + refusing.getAddress().getPort();
            // A kept device lets the flow go straight to the guest login call instead of
            // registering.
            store.saveDevice("d1", "k1", "s1", "");
            Activity game = game();
            Recorder recorder = new Recorder();
            new MpayApi(game, "g1").login(recorder, null);
            Activity screen = open(started(game));
            screen.findViewById(R.id.netease_mpay__login_guest_login).performClick();
            // Stops on the message or on a sign-in, so a wrong success ends the wait and fails the
            // assertions below rather than timing out.
            waitFor(() -> text(screen, R.id.netease_mpay__login_fail_reason).equals("游客登录已失效") || recorder.loggedIn != null);
            assertNull(recorder.loggedIn);
            assertTrue(store.getAccounts(2).isEmpty());
            assertNull(store.getTokenRecord());
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            refusing.stop(0);
        }
    }

    /** Opens the login screen as the game does and signs in as a guest with the guest button. */
    static User guestLogin() {
        Activity game = game();
        Recorder recorder = new Recorder();
        new MpayApi(game, "g1").login(recorder, null);
        Activity screen = open(started(game));
        screen.findViewById(R.id.netease_mpay__login_guest_login).performClick();
        waitFor(() -> recorder.loggedIn != null);
        assertTrue(screen.isFinishing());
        return recorder.loggedIn;
    }
}
