/*
 * Drives MpayApi.backgroundLogin from the game screen through to the callback. The game starts a
 * background screen, which starts the login page for a result; the test reads the address the
 * page's WebView loaded, hands the next address to the page's WebViewClient, and then delivers the
 * page's result back to the background screen as Android would. Result records whichever callback
 * fires, and each test waits on it before checking the user, the failure message and the store.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.netease.mpay.widget.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Background sign-in (BackgroundLoginDelegate) as MpayApi.backgroundLogin opens it: the sign-in page it
 * opens is driven with the addresses the stand-in's pages lead to.
 */
public class BackgroundLoginTest extends SignedInTest {

    /**
     * Records the outcome; tests assert that only the expected field was set.
     */
    private static class Result implements BackgroundAuthenticationCallback {
        User user;
        String failure;

        public void onLoginSuccess(User user) {
            this.user = user;
        }

        public void onLoginFail(String message) {
            failure = message;
        }
    }

    private final Result result = new Result();
    private Activity screen;
    private IntentForResult request;
    private Activity page;

    /** Starts the background sign-in and opens the sign-in page it asks for. */
    private void start(String mode) {
        new MpayApi(game, GAME).backgroundLogin(result, mode);
        screen = open(started(game));
        request = shadowOf(screen).getNextStartedActivityForResult();
        page = open(request.intent);
    }

    private String loaded() {
        return shadowOf((WebView) page.findViewById(R.id.netease_mpay__login_web_page)).getLastLoadedUrl();
    }

    /** The page hands the address to its client; its result goes back to the background screen. */
    private void follow(String address) {
        WebView web = (WebView) page.findViewById(R.id.netease_mpay__login_web_page);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, address));
        assertTrue(page.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(screen.isFinishing());
    }

    /**
     * Takes the href of the element with id result; a page without one fails with the whole HTML
     * as the message.
     */
    private static String resultAddress(String html) {
        Matcher m = Pattern.compile("id=\"result\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    @Test
    public void weiboSignInReachesOnLoginSuccess() throws Exception {
        start("1");
        // Mode "1" gives request code 1 and login mode "2", and the page loads the Weibo OAuth
        // address for the game.
        assertEquals(1, request.requestCode);
        assertEquals("2", request.intent.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        assertEquals(server.url() + "/oauth/weibo?game_id=" + GAME, loaded());
        // Fetches the authorize page with nickname wb and follows its result link, as an approved
        // sign-in would.
        follow(resultAddress(fetch(server.url() + "/oauth/weibo/authorize?game_id=" + GAME + "&nickname=wb", null)));

        waitFor(() -> result.user != null);
        assertEquals(3, result.user.loginType);
        assertEquals("wb", ((UserExt) result.user).username);
        assertTrue(result.user.token != null && result.user.userId != null);
        // A background sign-in hands the user to the callback but leaves no current account in the
        // store.
        assertNull(store.getCurrentAccount());
    }

    @Test
    public void ursWebSignInOpensTheRegisterPageFromTheStore() throws Exception {
        // Read before starting, because mode "2" loads the register address from the kept config
        // rather than a server path.
        String register = loadConfig().ursRegisterUrl;
        start("2");
        assertEquals(2, request.requestCode);
        assertEquals("3", request.intent.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        assertEquals(register, loaded());
        // Posts the register form with the username URL-encoded and follows the result link of the
        // page that comes back.
        follow(resultAddress(fetch(server.url() + "/oauth/urs",
                "game_id=" + GAME + "&register=1&username=new1%40163.com&password=pw123456")));

        waitFor(() -> result.user != null);
        assertEquals(1, result.user.loginType);
        assertEquals("new1@163.com", ((UserExt) result.user).username);
        assertTrue(result.user.token != null && result.user.userId != null);
    }

    @Test
    public void failedSignInsReachOnLoginFailWithTheirMessage() throws Exception {
        start("1");
        // Failure addresses under mpayjs end the page, and the callback gets the localized failure
        // string rather than the code.
        follow("mpayjs://oauth/weibo/failure?code=2");
        waitFor(() -> result.failure != null);
        assertEquals(game.getString(R.string.netease_mpay__login_oauth_weibo_login_failed), result.failure);

        // Cleared so that the second wait sees only the URS failure.
        result.failure = null;
        start("2");
        follow("mpayjs://oauth/urs/failure?code=2");
        waitFor(() -> result.failure != null);
        assertEquals(game.getString(R.string.netease_mpay__login_urs_regist_failed), result.failure);
        assertNull(result.user);
    }
}
