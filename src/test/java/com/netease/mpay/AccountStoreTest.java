/*
 * Exercises AccountStore against the Robolectric application, so every AccountStore built in a
 * test reads and writes the same kept data. The tests cover the order that saveLogin gives the
 * records of each login type and of the whole list, username lookup that ignores case but not
 * login type, and a current account that a fresh instance reads back. They also show that logout
 * keeps the token, that clearAccounts reaches every instance, and that a token is removed only
 * from records that still hold that exact token.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * AccountStore as the sign-in tasks and the account screens use it: the kept accounts in last
 * used order, the last account across instances, and dropping tokens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    /**
     * One application context shared by all stores, which is what lets `later` and the throwaway
     * instances see what `store` saved.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps the records' order, so the list assertions check the exact order the store returns.
     */
    private static List<String> names(List<AccountRecord> records) {
        List<String> names = new ArrayList<String>();
        for (AccountRecord record : records) {
            names.add(record.username);
        }
        return names;
    }

    @Test
    public void recordsKeepLastUsedOrderAndTheLastAccountOutlivesTheInstance() {
        AccountStore store = new AccountStore(context);
        assertNull(store.getCurrentAccount());
        store.saveLogin("10001", "player1@163.com", "t1", 1, null, true, true);
        store.saveLogin("10002", "player2@163.com", "t2", 1, null, true, true);
        store.saveLogin("10004", "游客10004", "t4", 2, null, true, true);
        // getAccounts filters by login type: the type 2 record saved last is left out, and type 1
        // comes back newest first, 10002 before 10001.
        assertEquals(List.of("player2@163.com", "player1@163.com"), names(store.getAccounts(1)));
        // Signing in again (the name typed in other case) brings the account to the front.
        store.saveLogin("10001", "Player1@163.com", "t5", 1, null, true, true);
        // The record takes the newly typed case, and the full list across types puts it first,
        // then the type 2 record, then 10002.
        assertEquals(List.of("Player1@163.com", "游客10004", "player2@163.com"), names(store.getAccountList().accounts));
        // A token shared with another record (UrsLoginTask) leaves the order and the last account as they are.
        store.saveLogin("10002", "player2@163.com", "t5", 1, null, true, true, false);
        // 10002 stays second although it was saved after 10001, because of the trailing false
        // argument.
        assertEquals(List.of("Player1@163.com", "player2@163.com"), names(store.getAccounts(1)));

        // A fresh instance reads from storage; its current account is the last one saved by the
        // seven-argument saveLogin, with the token t5 that the later call gave it.
        AccountStore later = new AccountStore(context);
        AccountRecord current = later.getCurrentAccount();
        assertEquals("Player1@163.com", current.username);
        assertEquals("10001", current.userId);
        assertEquals("t5", current.token);
        assertEquals(1, current.loginType);
        assertTrue(current.loggedIn);
        assertEquals("Player1@163.com", later.getAccountList().lastUsername);
        // Same name in upper case still finds the type 1 record, while asking for type 2 gives
        // null.
        assertEquals("t5", later.getAccount("PLAYER1@163.COM", 1).token);
        assertNull(later.getAccount("player1@163.com", 2));
        // Logging out keeps the account and its token.
        later.logoutAccount(current.username, current.loginType);
        // After logoutAccount the record is still current, now with loggedIn false and its token
        // kept.
        current = new AccountStore(context).getCurrentAccount();
        assertFalse(current.loggedIn);
        assertEquals("t5", current.token);

        // Clearing through one instance empties both a new instance and the original `store`.
        later.clearAccounts();
        assertNull(new AccountStore(context).getCurrentAccount());
        assertTrue(store.getAccounts(1).isEmpty());
    }

    @Test
    public void removingATokenClearsItFromEveryRecordOfTheUser() {
        AccountStore store = new AccountStore(context);
        store.saveLogin("10001", "player1@163.com", "t1", 1, null, true, true);
        store.saveLogin("10001", "13800000000@163.com", "t1", 1, null, true, true);
        store.saveLogin("10002", "player2@163.com", "t2", 1, null, true, true);

        // User 10001 has two names sharing t1; removing by user id clears the token on both, sets
        // both logged out, keeps both records and leaves 10002 untouched.
        store.removeTokenByUserId("10001", "t1");
        for (AccountRecord record : store.getAccountsByUserId("10001")) {
            assertNull(record.token);
            assertFalse(record.loggedIn);
        }
        assertEquals(2, store.getAccountsByUserId("10001").size());
        AccountRecord other = store.getAccount("player2@163.com", 1);
        assertEquals("t2", other.token);
        assertTrue(other.loggedIn);

        // Dropping an old token leaves the newer one a later sign-in saved.
        store.saveLogin("10002", "player2@163.com", "t3", 1, null, true, true);
        // Both calls pass the old t2 while the record holds t3, so neither changes it; removal
        // matches the token, not only the record.
        store.removeToken("player2@163.com", 1, "t2");
        store.removeTokenByUserId("10002", "t2");
        assertEquals("t3", store.getAccount("player2@163.com", 1).token);
        // With the matching token the token is cleared and loggedIn turned off, but the record
        // itself stays.
        store.removeToken("player2@163.com", 1, "t3");
        assertNull(store.getAccount("player2@163.com", 1).token);
        assertFalse(store.getAccount("player2@163.com", 1).loggedIn);
    }
}
