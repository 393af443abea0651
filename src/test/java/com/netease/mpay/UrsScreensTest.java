package com.netease.mpay;

import static com.netease.mpay.KeptAccounts.GAME;
import static com.netease.mpay.KeptAccounts.fetch;
import static com.netease.mpay.KeptAccounts.link;
import static com.netease.mpay.KeptAccounts.loaded;
import static com.netease.mpay.KeptAccounts.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.widget.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.URLEncoder;

/**
 * The two username/password screens: the one the login screen opens (UrsLoginPresenter, mode
 * ursLogin) and the one it hands over to when only URS sign-in is on (UrsLoginPage, mode
 * urs_direct_login): kept tokens, registration and the forgotten password.
 */
public class UrsScreensTest extends ServerTest {

    static final String P1 = "player1@163.com";
    static final String P2 = "player2@163.com";

    final Recorder recorder = new Recorder();
    Activity loginScreen;
    Intent ursIntent;

    /** The intent of the URS screen as the login screen (opened by MpayApi.login) starts it. */
    Intent ursScreenIntent(Activity game, boolean direct) {
        MpayConfig config = new MpayConfig();
        // Guest and Weibo sign-in off: the login screen goes straight to the URS page.
        config.mLoginOptions = direct ? 3 : 0;
        new MpayApi(game, GAME, config).login(recorder, null);
        loginScreen = open(started(game));
        if (!direct) {
            loginScreen.findViewById(R.id.netease_mpay__login_urs_login).performClick();
        }
        ursIntent = started(loginScreen);
        assertEquals(direct ? "urs_direct_login" : "ursLogin", ursIntent.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        return ursIntent;
    }

    /** The game's login config, with the register pages, as making an MpayApi keeps it. */
    static LoginConfig loadConfig(Activity game) {
        new MpayApi(game, GAME);
        waitForStartedTasks();
        return new AccountStore(game).getLoginConfig();
    }

    static EditText password(Activity screen) {
        return (EditText) screen.findViewById(R.id.netease_mpay__login_password);
    }

    static String failReason(Activity screen) {
        return ((TextView) screen.findViewById(R.id.netease_mpay__login_fail_reason)).getText().toString();
    }

    /** Picks the username; a kept token puts a placeholder in the password field. */
    static void username(Activity screen, String username) {
        ((EditText) screen.findViewById(R.id.netease_mpay__login_urs)).setText(username);
    }

    static void login(Activity screen) {
        screen.findViewById(R.id.netease_mpay__login_login).performClick();
    }

    @Test
    public void keptTokenSignsInOnTheDirectUrsPage() throws Exception {
        Activity game = game();
        Intent intent = ursScreenIntent(game, true);
        // P1 kept with a good token, P2 with one the server has dropped.
        LoginResponse good = KeptAccounts.urs(game, P1, "mpay1234", false);
        LoginResponse dead = KeptAccounts.urs(game, P2, "test5678", false);
        KeptAccounts.revoke(game, dead.userId, dead.token);
        Activity screen = open(intent);

        // P2's placeholder is refused: the login expired, the password goes and so does P2's token.
        username(screen, P2);
        assertFalse(password(screen).getText().toString().isEmpty());
        login(screen);
        String expired = screen.getString(R.string.netease_mpay__login_login_failed_token_expired);
        waitFor(() -> expired.equals(failReason(screen)));
        assertEquals("", password(screen).getText().toString());
        AccountStore store = new AccountStore(game);
        waitFor(() -> store.getAccount(P2, 1).token == null);
        assertFalse(screen.isFinishing());

        // P1's placeholder signs in by the kept token.
        username(screen, P1);
        assertFalse(password(screen).getText().toString().isEmpty());
        login(screen);
        waitFor(() -> recorder.loggedIn != null);
        assertEquals(good.userId, recorder.loggedIn.userId);
        assertEquals(good.token, recorder.loggedIn.token);
        assertEquals(store.getAccountInfo().id, recorder.loggedIn.deviceId);
        assertTrue(screen.isFinishing());
    }

    /** Clicks a link of the screen and opens the page it starts, which must be of the given mode. */
    static Activity page(Activity screen, int view, String mode) {
        screen.findViewById(view).performClick();
        Intent intent = started(screen);
        assertEquals(mode, intent.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        return open(intent);
    }

    @Test
    public void registrationAndForgottenPasswordOpenTheirPages() throws Exception {
        Activity game = game();
        LoginConfig config = loadConfig(game);
        for (boolean direct : new boolean[] {false, true}) {
            Activity screen = open(ursScreenIntent(game(), direct));
            assertEquals(config.ursRegisterUrl, loaded(page(screen, R.id.netease_mpay__login_urs_regist_urs, "3")));
            // The register page is on the login server, so it opens in the sign-in page too.
            assertEquals(config.phoneRegisterUrl, loaded(page(screen, R.id.netease_mpay__login_urs_regist_phone, "3")));
            Activity forget = page(screen, R.id.netease_mpay__login_forget_password, "0");
            assertTrue(loaded(forget).endsWith("/reg/reg_mob2_retake_pw.jsp"));
            assertEquals(screen.getString(R.string.netease_mpay__login_forget_password_title), forget.getTitle().toString());
        }
        // A phone register page elsewhere opens in the plain page, under its title.
        config.phoneRegisterUrl = "https://reg.mail.example/phone";
        new AccountStore(game).saveLoginConfig(config);
        Activity phone = page(open(ursScreenIntent(game(), false)), R.id.netease_mpay__login_urs_regist_phone, "0");
        assertEquals(config.phoneRegisterUrl, loaded(phone));
        assertEquals(phone.getString(R.string.netease_mpay__login_phone_registration_title), phone.getTitle().toString());
    }

    @Test
    public void aNewAccountRegisteredOnTheRegisterPageIsSignedIn() throws Exception {
        loadConfig(game());
        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
        for (boolean direct : new boolean[] {false, true}) {
            recorder.loggedIn = null;
            store.clearAccounts();
            Activity screen = open(ursScreenIntent(game(), direct));
            screen.findViewById(R.id.netease_mpay__login_urs_regist_urs).performClick();
            IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(1, request.requestCode);
            Activity page = open(request.intent);
            // The player fills in the register form the page shows.
            assertTrue(fetch(loaded(page), null).contains("name=\"register\" value=\"1\""));
            String name = "new" + direct + "@163.com";
            String success = link(fetch(server.url() + "/oauth/urs", "game_id=" + GAME + "&register=1&username="
                    + URLEncoder.encode(name, "UTF-8") + "&password=pw123456"), "result");
            assertTrue(visit(page, success));
            shadowOf(screen).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            assertTrue(screen.isFinishing());
            if (!direct) {
                // The URS screen hands the page's result on to the login screen.
                shadowOf(loginScreen).receiveResult(ursIntent, shadowOf(screen).getResultCode(),
                        shadowOf(screen).getResultIntent());
            }
            waitFor(() -> recorder.loggedIn != null);
            AccountRecord kept = store.getAccount(name, 1);
            assertEquals(kept.userId, recorder.loggedIn.userId);
            assertEquals(kept.token, recorder.loggedIn.token);
            assertEquals(1, recorder.loggedIn.loginType);
        }
    }
}
