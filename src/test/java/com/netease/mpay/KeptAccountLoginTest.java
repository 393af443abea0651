/*
 * Tests the login screen's list of kept accounts against the login server. openKeptLogins opens
 * the screen as MpayApi does; the login button signs in the chosen account, and remove clicks a
 * row's delete icon in the dropdown. revoke and valid go to the server directly with the kept
 * device, to refuse a token beforehand or to check afterwards whether a token still works.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.widget.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class KeptAccountLoginTest extends ServerTest {

    private final AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
    /**
     * Gets the login and logout callbacks of the screens the tests open.
     */
    private final Recorder recorder = new Recorder();

    @Test
    public void loginWithAKeptAccountReportsTheUserTheServerAccepted() {
        signInUrs("player1@163.com", "mpay1234");
        AccountRecord kept = store.getAccount("player1@163.com", 1);
        Activity screen = openKeptLogins();
        // The login button signs in the chosen kept account, here the one signed in just before.
        screen.findViewById(R.id.netease_mpay__login_login).performClick();
        waitFor(() -> recorder.loggedIn != null);
        // The reported user is the kept device with the kept user id, token and login type 1.
        assertEquals(store.getAccountInfo().id, recorder.loggedIn.deviceId);
        assertEquals(kept.userId, recorder.loggedIn.userId);
        assertEquals(kept.token, recorder.loggedIn.token);
        assertEquals(1, recorder.loggedIn.loginType);
        // The account signed in before is signed out first, and the game is told.
        assertEquals(kept.userId, recorder.loggedOut);
        assertTrue(store.getCurrentAccount().loggedIn);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedUrsTokenOpensTheUrsScreenWithTheMessageAndTheName() throws Exception {
        signInUrs("player1@163.com", "mpay1234");
        // The server now refuses the kept token while the store still holds it.
        revoke(store.getAccount("player1@163.com", 1));
        Activity screen = openKeptLogins();
        screen.findViewById(R.id.netease_mpay__login_login).performClick();
        // The refused token makes the screen start another activity rather than report a user.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = started(screen);
        assertEquals("ursLogin", next.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        String message = screen.getString(R.string.netease_mpay__login_login_failed_token_expired);
        // The kept record stays but loses its token; the URS screen shows the expired message and
        // the name, with an empty password.
        assertNull(store.getAccount("player1@163.com", 1).token);
        Activity urs = open(next);
        assertEquals(message, text(urs, R.id.netease_mpay__login_fail_reason));
        assertEquals("player1@163.com", text(urs, R.id.netease_mpay__login_urs));
        assertEquals("", text(urs, R.id.netease_mpay__login_password));
        assertNull(recorder.loggedIn);
    }

    @Test
    public void aRefusedGuestTokenDropsTheGuestAndShowsTheFormWithTheMessage() throws Exception {
        GuestLoginTest.guestLogin();
        AccountRecord guest = store.getAccounts(2).get(0);
        // The refused token is a guest's, so unlike the URS case the record is dropped.
        revoke(guest);
        Activity screen = openKeptLogins();
        screen.findViewById(R.id.netease_mpay__login_login).performClick();
        // Waits for the empty form to show, then checks the expired message and that nobody was
        // signed in.
        waitFor(() -> screen.findViewById(R.id.netease_mpay__login_empty_logins).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.netease_mpay__login_login_failed_token_expired),
                text(screen, R.id.netease_mpay__login_fail_reason));
        assertNull(store.getAccount(guest.username, 2));
        assertNull(recorder.loggedIn);
    }

    @Test
    public void aNetworkFailureKeepsTheKeptToken() {
        signInUrs("player1@163.com", "mpay1234");
        AccountRecord kept = store.getAccount("player1@163.com", 1);
        Activity screen = openKeptLogins();
        // With the server stopped the request fails on the network, not on the token.
        server.stop();
        screen.findViewById(R.id.netease_mpay__login_login).performClick();
        waitFor(() -> text(screen, R.id.netease_mpay__login_channel_fail_reason).length() > 0);
        // The token is kept, nothing is started and the screen stays open with the channel failure
        // text.
        assertEquals(kept.token, store.getAccount("player1@163.com", 1).token);
        assertNull(started(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void removingAKeptAccountRevokesItsTokenOnceNoRecordOfTheUserKeepsOne() throws Exception {
        signInUrs("player1@163.com", "mpay1234");
        signInUrs("player2@163.com", "test5678");
        AccountRecord player2 = store.getAccount("player2@163.com", 1);
        // A second name of player2's user that shares the token, as a password login shares it.
        store.saveLogin(player2.userId, "alias@163.com", player2.token, 1, null, true, false, false);
        Activity screen = openKeptLogins();
        remove(screen, "player2@163.com");
        // The row goes at once; two rows remain, player1 and the alias.
        assertEquals(2, LoginScreenTest.keptList(screen).getAdapter().getCount());
        waitForStartedTasks();
        assertNull(store.getAccount("player2@163.com", 1));
        // After the background work ends the record is gone but the token still works, since the
        // alias keeps it.
        assertTrue(valid(player2));
        remove(screen, "alias@163.com");
        // Removing the last record holding the token revokes it on the server; waitFor covers the
        // background revoke.
        waitFor(() -> !valid(player2));
        assertNull(store.getAccount("alias@163.com", 1));
        // The chosen account falls back to player1, whose token still works.
        assertEquals("player1@163.com", text(screen, R.id.netease_mpay__login_chosen_username));
        assertTrue(valid(store.getAccount("player1@163.com", 1)));
    }

    @Test
    public void removingTheGuestBringsBackTheGuestChannelAndRemovingTheLastShowsTheForm() {
        GuestLoginTest.guestLogin();
        String guest = store.getAccounts(2).get(0).username;
        signInUrs("player1@163.com", "mpay1234");
        Activity screen = openKeptLogins();
        // The guest channel is hidden while a guest is kept and shows again once it is removed.
        assertEquals(View.GONE, screen.findViewById(R.id.netease_mpay__login_guest_channel).getVisibility());
        remove(screen, guest);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.netease_mpay__login_guest_channel).getVisibility());
        remove(screen, "player1@163.com");
        // With no account left the empty form shows and the kept list is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.netease_mpay__login_empty_logins).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.netease_mpay__login_kept_logins).getVisibility());
    }

    /** The login screen as MpayApi opens it, listing the kept accounts. */
    private Activity openKeptLogins() {
        Activity game = game();
        // The -1 argument and method name are passed as MpayApi has them.
        MpayApi.startAuthenticationActivty(game, "g1", null, recorder, -1);
        return open(started(game));
    }

    /** Clicks the remove icon of the account's row in the dropdown list. */
    private static void remove(Activity screen, String username) {
        ListView list = LoginScreenTest.keptList(screen);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (username.equals(((TextView) row.findViewById(R.id.netease_mpay__login_username)).getText().toString())) {
                row.findViewById(R.id.netease_mpay__login_delete_icon).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + username);
    }

    private void revoke(AccountRecord record) throws LoginException {
        AccountInfo device = store.getAccountInfo();
        // Uses the kept device's id and key, as the client does.
        new LoginApi(RuntimeEnvironment.getApplication(), "g1").revokeToken(device.id, device.key, record.token, record.userId);
    }

    /**
     * Checks the token at the server with login type 1; LoginException becomes an AssertionError
     * so the check fits inside waitFor's lambda.
     */
    private boolean valid(AccountRecord record) {
        try {
            return new LoginApi(RuntimeEnvironment.getApplication(), "g1")
                    .validateToken(record.userId, store.getAccountInfo().id, record.token, record.username, 1);
        } catch (LoginException e) {
            throw new AssertionError(e);
        }
    }
}
