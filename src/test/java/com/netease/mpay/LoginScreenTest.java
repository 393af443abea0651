/*
 * Drives the login screen that MpayApi starts, under Robolectric. Each test takes the intent the
 * game activity started, opens MpayLoginActivity from it (game, started and open come from
 * ServerTest) and checks which parts of the layout are visible. What shows depends on three
 * things: the accounts kept in AccountStore, the login options in the game's MpayConfig, and a
 * LoginConfig saved in the store. When only URS login is left, the screen starts the URS page
 * itself in urs_direct_login mode and finishes.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.netease.mpay.widget.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LoginScreenTest extends ServerTest {

    @Test
    public void loginScreenWithNoKeptAccountShowsTheForm() {
        Activity game = game();
        new MpayApi(game, "g1").login(new Recorder(), null);
        Intent intent = started(game);
        assertEquals(MpayLoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = open(intent);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.netease_mpay__login_empty_logins).getVisibility());
        assertTrue(screen.findViewById(R.id.netease_mpay__login_kept_logins) == null
                || screen.findViewById(R.id.netease_mpay__login_kept_logins).getVisibility() != View.VISIBLE);
    }

    @Test
    public void keptAccountsAreListedWithTheLastUsedOneChosen() {
        // signInUrs keeps two accounts. player2 signs in last, so it is the one shown as chosen,
        // and the dropdown lists both.
        signInUrs("player1@163.com", "mpay1234");
        signInUrs("player2@163.com", "test5678");
        Activity game = game();
        MpayApi.startAuthenticationActivty(game, "g1", null, new Recorder(), -1);
        Activity screen = open(started(game));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.netease_mpay__login_kept_logins).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.netease_mpay__login_empty_logins).getVisibility());
        assertEquals("player2@163.com", text(screen, R.id.netease_mpay__login_chosen_username));
        assertEquals(2, keptList(screen).getAdapter().getCount());
    }

    @Test
    public void onlyUrsLoginLeftOpensTheUrsPageDirectly() {
        // With login options 3, only URS login is left. The screen starts the URS page in
        // urs_direct_login mode and passes its own long extra "0" on as extra "1".
        Activity screen = openLoginScreen(3);
        Intent direct = started(screen);
        assertEquals("urs_direct_login", direct.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        assertEquals(screen.getIntent().getLongExtra("0", -2), direct.getLongExtra("1", -1));
        // Idling the main looper for 100 ms runs whatever the screen has posted, before
        // isFinishing is checked. The URS page it started does not finish when opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());
        Activity page = open(direct);
        assertTrue(!page.isFinishing());
    }

    @Test
    public void channelsFollowTheGameOptionsAndTheServerConfig() {
        // The game turns guest login off: no guest button, Weibo still offered.
        Activity screen = openLoginScreen(1);
        assertEquals(View.GONE, screen.findViewById(R.id.netease_mpay__login_guest_login).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.netease_mpay__login_weibo_channel).getVisibility());
        // The server turns Weibo off: the guest button, no other channels.
        AccountStore store = new AccountStore(screen);
        LoginConfig config = new LoginConfig();
        config.expireTime = Long.MAX_VALUE;
        config.weiboLoginEnabled = false;
        store.saveLoginConfig(config);
        screen = openLoginScreen(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.netease_mpay__login_guest_login).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.netease_mpay__login_login_other_channels).getVisibility());
        // The server turns guest off and the game Weibo: only URS is left.
        config.weiboLoginEnabled = true;
        config.guestLoginEnabled = false;
        store.saveLoginConfig(config);
        screen = openLoginScreen(2);
        assertEquals("urs_direct_login", started(screen).getStringExtra(MpayLoginActivity.EXTRA_MODE));
    }

    /** Opens the login screen as MpayApi.login does with no kept account, the game's options given. */
    private static Activity openLoginScreen(int loginOptions) {
        // Only mLoginOptions is set, so the rest of MpayConfig keeps its defaults.
        MpayConfig config = new MpayConfig();
        config.mLoginOptions = loginOptions;
        Activity game = game();
        new MpayApi(game, "g1", config).login(new Recorder(), null);
        return open(started(game));
    }

    /** Opens the dropdown list of kept accounts on the login screen and returns its list. */
    static ListView keptList(Activity screen) {
        // The list is looked up through the latest popup window Robolectric has recorded, because
        // it lives in that popup's content view, not in the activity's layout.
        screen.findViewById(R.id.netease_mpay__login_popup_list).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.netease_mpay__login_list);
    }
}
