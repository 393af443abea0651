/*
 * Exercises LoginApi against the server held by ServerTest. Each test first registers the device,
 * stores the ticket through AccountStore and reads it back (register), then signs in with
 * ursLogin, which hashes the password before sending it. Later calls reuse the stored device id
 * and key together with the user id and token that login returns. failure runs one call and hands
 * back the LoginException it must throw, so a test can check the error code and the predicates
 * (isExpected, shouldShow, isFatal, isTokenInvalid and the rest) that tell failures apart. Some
 * tests repoint Constants.serverBaseUrl or restart the server, so the order of steps inside a test
 * matters.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Build;

import com.netease.mpay.server.LoginServerStub;
import com.netease.mpay.widget.DeviceIdProvider;
import com.netease.mpay.widget.Encoder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * LoginApi against the login server's stand-in, called as the sign-in tasks call it: device
 * registration, URS login with the password's hash, token checks and revocation, and the kinds of
 * failure the screens tell apart.
 */
public class LoginApiTest extends ServerTest {

    /**
     * Both api and the AccountStore in register are built on this same Robolectric application
     * context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One LoginApi for game id "g1". JUnit builds a new test instance for every test method, so
     * this field is new in each test.
     */
    private final LoginApi api = new LoginApi(context, "g1");

    /** Registers the device as UrsLoginTask does and keeps it as UrsLoginTask does. */
    private AccountInfo register() throws LoginException {
        // The device id goes through Encoder.encode before it is sent. The model and SDK level are
        // Robolectric's Build values, and the screen size and the last argument are fixed.
        DeviceLoginTicket ticket = api.registerDevice(1, Encoder.encode(DeviceIdProvider.getDeviceId(context)),
                Build.MODEL, Build.VERSION.SDK_INT, "1080x1920", "");
        // The ticket is saved and then read back with getAccountInfo, so the tests use the
        // AccountInfo exactly as stored; ursLogin takes device.imei from this stored copy.
        AccountStore store = new AccountStore(context);
        store.saveDevice(ticket.deviceId, ticket.deviceKey, ticket.deviceSecret, "");
        return store.getAccountInfo();
    }

    /** The URS login of UrsLoginTask: the hash is UrsLoginPresenter.encryptPassword's (MD5 of the GBK bytes). */
    private LoginResponse ursLogin(AccountInfo device, String username, String password) throws Exception {
        // The hash is taken over the GBK bytes of the password and written as hex. The plain
        // password is also passed, through Encoder.encode, as the last argument of login.
        String hash = Encoder.toHex(Encoder.hash(password.getBytes("GBK")));
        return api.login(device.id, device.key, username, hash, device.imei, Encoder.encode(password));
    }

    /**
     * Returns the LoginException the call throws. Any other exception is rethrown as an
     * AssertionError with that exception as its cause, and a call that returns normally fails the
     * test.
     */
    private static LoginException failure(Call call) {
        try {
            call.run();
        } catch (LoginException e) {
            return e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // fail always throws, so the return after it is only there because the method must end
        // with a return.
        fail("no LoginException");
        return null;
    }

    /**
     * Like Runnable, but its run may throw checked exceptions, so lambdas over LoginApi calls and
     * ursLogin can be passed to failure.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * A right password gives a user id, a token and login type 1 with no bound user, and that
     * token validates for the same user, device, username and type.
     */
    @Test
    public void ursLoginTakesTheRightPasswordAndRefusesAWrongOne() throws Exception {
        AccountInfo device = register();
        assertNotNull(device.id);
        assertNotNull(device.key);

        LoginResponse response = ursLogin(device, "player1@163.com", "mpay1234");
        assertNotNull(response.userId);
        assertNotNull(response.token);
        assertEquals(1, response.loginType);
        assertNull(response.bindUserId);
        assertTrue(api.validateToken(response.userId, device.id, response.token, "player1@163.com", 1));
        // Another account's password does not open this one.
        LoginException wrong = failure(() -> ursLogin(device, "player1@163.com", "test5678"));
        // A wrong password and an unknown username get different codes (WRONG_PASSWORD and
        // NO_SUCH_ACCOUNT). A wrong password counts as expected and shown, but not as fatal.
        assertEquals(LoginException.WRONG_PASSWORD, wrong.getCode());
        assertEquals("帐号或密码错误", wrong.getErrorMessage());
        assertTrue(wrong.isExpected());
        assertTrue(wrong.shouldShow());
        assertFalse(wrong.isFatal());
        assertEquals(LoginException.NO_SUCH_ACCOUNT, failure(() -> ursLogin(device, "nobody@163.com", "mpay1234")).getCode());
        // Each login gets a token of its own; the first stays good.
        LoginResponse again = ursLogin(device, "player1@163.com", "mpay1234");
        assertEquals(response.userId, again.userId);
        // Two logins by one user on one device share the user id but not the token. The first
        // token still validates afterwards, so a new login does not replace older tokens.
        assertFalse(response.token.equals(again.token));
        assertTrue(api.validateToken(response.userId, device.id, response.token, "player1@163.com", 1));
    }

    /**
     * Two users sign in on one device so the test can show that revoking one token leaves the
     * other alone.
     */
    @Test
    public void revokedTokenIsRefused() throws Exception {
        AccountInfo device = register();
        LoginResponse player1 = ursLogin(device, "player1@163.com", "mpay1234");
        LoginResponse player2 = ursLogin(device, "player2@163.com", "test5678");
        // A token is only good for its own user and login type.
        assertFalse(api.validateToken(player2.userId, device.id, player1.token, "player2@163.com", 1));
        assertFalse(api.validateToken(player1.userId, device.id, player1.token, "player1@163.com", 2));
        // Revoking needs the device's key.
        assertTrue(failure(() -> api.revokeToken(device.id, "0000", player1.token, player1.userId)).isDeviceInvalid());
        // The revoke made with the wrong key fails as an invalid device, and the token it named
        // still validates.
        assertTrue(api.validateToken(player1.userId, device.id, player1.token, "player1@163.com", 1));

        api.revokeToken(device.id, device.key, player1.token, player1.userId);
        assertFalse(api.validateToken(player1.userId, device.id, player1.token, "player1@163.com", 1));
        // Once revoked, the token makes validateToken answer false, while getLevelInfo throws an
        // error that is token-invalid, fatal and not shown.
        LoginException e = failure(() -> api.getLevelInfo(player1.userId, device.id, player1.token, "player1@163.com", 1));
        assertTrue(e.isTokenInvalid());
        assertTrue(e.isFatal());
        assertFalse(e.shouldShow());
        // queryEcardBalance answers null for the revoked token; it does not throw.
        assertNull(api.queryEcardBalance(player1.userId, player1.token, device.id));
        // The other user's token is untouched.
        assertTrue(api.validateToken(player2.userId, device.id, player2.token, "player2@163.com", 1));
        assertEquals("0", api.getLevelInfo(player2.userId, device.id, player2.token, "player2@163.com", 1).score);
    }

    /**
     * Each case provokes one kind of failure and checks the predicates it maps to. The last two
     * cases repoint Constants.serverBaseUrl, so they must stay after the cases that need the
     * server's own address.
     */
    @Test
    public void errorKindsMapToTheirPredicates() throws Exception {
        AccountInfo device = register();
        // An unknown device is thrown by validateToken, not taken for a refused token.
        LoginException unknownDevice = failure(() -> api.validateToken("10001", "nodevice", "t", "player1@163.com", 1));
        assertTrue(unknownDevice.isDeviceInvalid());
        assertTrue(unknownDevice.isFatal());
        assertTrue(unknownDevice.isExpected());
        assertFalse(unknownDevice.isNetworkError());

        // A bind with a guest token that is no longer good: the guest login has expired.
        LoginData guest = api.login(device.id, device.key, null);
        assertEquals(2, guest.type);
        api.revokeToken(device.id, device.key, guest.token, guest.userId);
        String hash = Encoder.toHex(Encoder.hash("mpay1234".getBytes("GBK")));
        // This longer login overload also carries the guest's user id and token to bind to. With
        // that token revoked, the failure is login-expired and fatal, not token-invalid.
        LoginException bind = failure(() -> api.login(device.id, device.key, "player1@163.com", hash, "",
                Encoder.encode("mpay1234"), guest.userId, guest.token));
        assertTrue(bind.isLoginExpired());
        assertTrue(bind.isFatal());
        assertFalse(bind.isTokenInvalid());

        // A request the server cannot take is neither expected nor fatal.
        LoginException bad = failure(() -> api.registerDevice(1, null, Build.MODEL, 1, "1x1", ""));
        assertEquals(LoginException.BAD_REQUEST, bad.getCode());
        assertFalse(bad.isExpected());
        assertTrue(bad.shouldShow());

        // An answer that is not the server's JSON.
        Constants.serverBaseUrl = server.url() + "/pages";
        LoginException unreadable = failure(() -> api.queryUserInfo());
        assertEquals(LoginException.ERROR_UNKNOWN, unreadable.getCode());
        assertFalse(unreadable.isExpected());
        assertFalse(unreadable.isNetworkError());
        assertFalse(unreadable.getErrorMessage().contains("支付"));

        // A closed port is the network error.
        LoginServerStub closed = LoginServerStub.start(0);
        closed.stop();
        Constants.serverBaseUrl = closed.url();
        LoginException network = failure(() -> api.validateToken("10001", device.id, "t", "player1@163.com", 1));
        assertTrue(network.isNetworkError());
        assertFalse(network.isExpected());
        assertFalse(network.isFatal());
        assertTrue(network.shouldShow());
        // The message of a network error is the app's retriable network error string.
        assertEquals(context.getString(com.netease.mpay.widget.R.string.netease_mpay__network_err_retriable),
                network.getErrorMessage());
        // A network failure also makes queryEcardBalance answer null rather than throw.
        assertNull(api.queryEcardBalance("10001", "t", device.id));
    }

    @Test
    public void expiredTokenIsRefusedAsExpired() throws Exception {
        // A stand-in whose tokens are out of date as soon as they are given.
        File seed = File.createTempFile("seed", ".properties");
        seed.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get(LoginServerStub.DEFAULT_SEED)), StandardCharsets.UTF_8);
        Files.write(seed.toPath(), text.replace("token.ttl=86400", "token.ttl=-1").getBytes(StandardCharsets.UTF_8));
        // The running server is stopped and replaced on a new port, and the base URL is updated
        // before register, so every call in this test reaches the restarted server.
        server.stop();
        server = LoginServerStub.start(0, seed.getPath());
        Constants.serverBaseUrl = server.url();

        AccountInfo device = register();
        LoginResponse response = ursLogin(device, "player1@163.com", "mpay1234");
        // validateToken only answers false. getLevelInfo tells the cases apart: its error is
        // token-expired, not token-invalid, and still fatal.
        assertFalse(api.validateToken(response.userId, device.id, response.token, "player1@163.com", 1));
        LoginException e = failure(() -> api.getLevelInfo(response.userId, device.id, response.token, "player1@163.com", 1));
        assertTrue(e.isTokenExpired());
        assertFalse(e.isTokenInvalid());
        assertTrue(e.isFatal());
    }
}
