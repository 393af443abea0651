/*
 * Adds to ServerTest a game activity, its AccountStore and helpers that put a signed-in account
 * into the store by calling LoginApi directly instead of driving the login screens. device
 * registers the device once and reuses it. signIn and signInGuest then log in and save the result
 * as the current account, and loadConfig fetches the server config through updateUserInfo and
 * waits for its task. The view helpers bind adapter items and read their titles and badges for the
 * tool-grid assertions.
 */
package com.netease.mpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.mpay.widget.Encoder;
import com.netease.mpay.widget.R;

import org.junit.Before;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the account center tests: a game, its device store, and a player signed in on the
 * stand-in the way the login screens leave it (device registered, the account kept as the current
 * one).
 */
public abstract class SignedInTest extends ServerTest {

    static final String GAME = "g1";

    /**
     * game and store are made again in makeGame before each test.
     */
    protected Activity game;
    protected AccountStore store;
    protected final Recorder recorder = new Recorder();

    @Before
    public void makeGame() {
        game = game();
        store = new AccountStore(game);
    }

    private AccountInfo device() throws LoginException {
        // Registration happens only while the store has no device. Later sign-ins in the same test
        // reuse the saved id and key.
        if (store.getAccountInfo() == null) {
            DeviceLoginTicket t = new LoginApi(game, GAME).registerDevice(1, "test-device", "robolectric", 35, "1080x1920", "imei");
            store.saveDevice(t.deviceId, t.deviceKey, t.deviceSecret, "imei");
        }
        return store.getAccountInfo();
    }

    /** Signs a URS account in on the stand-in and keeps it as the current account. */
    protected AccountRecord signIn(String username, String password) throws Exception {
        AccountInfo d = device();
        // The password goes out twice: as the hex of Encoder.hash over its GBK bytes, and as
        // Encoder.encode(password). GBK decides the bytes that get hashed for non-ASCII
        // characters.
        LoginResponse r = new LoginApi(game, GAME).login(d.id, d.key, username,
                Encoder.toHex(Encoder.hash(password.getBytes("GBK"))), d.imei, Encoder.encode(password));
        // Saved this way, getCurrentAccount returns the new record, and that is the account the
        // points center and tool pages act for.
        store.saveLogin(r.userId, username, r.token, r.loginType, r.bindUserId, true, true);
        return store.getCurrentAccount();
    }

    /** Makes a new guest account on the stand-in and keeps it as the current account. */
    protected AccountRecord signInGuest() throws Exception {
        AccountInfo d = device();
        LoginData g = new LoginApi(game, GAME).login(d.id, d.key, null);
        store.saveLogin(g.userId, g.username, g.token, 2, null, true, true);
        return store.getCurrentAccount();
    }

    /** The game asks for the server's config (MpayApi.updateUserInfo) and it is kept. */
    protected LoginConfig loadConfig() {
        new MpayApi(game, GAME).updateUserInfo();
        // updateUserInfo runs as a background task. waitForStartedTasks waits until it has run, so
        // getLoginConfig reads the saved config.
        waitForStartedTasks();
        return store.getLoginConfig();
    }

    /** Lets the main looper's clock run on (delayed posts). */
    protected static void later(long millis) {
        // idleFor advances the looper clock and runs posts delayed up to that time. waitFor's
        // idle() runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The titles of a list's or grid's items, "+new" where the item shows its "new" badge. */
    protected static List<String> titles(List<View> tools) {
        List<String> shown = new ArrayList<String>();
        for (View tool : tools) {
            // An item layout without a badge view never gets "+new". For example, a "礼包" item
            // whose badge is visible reads "礼包+new".
            View badge = tool.findViewById(R.id.netease_mpay__login_tool_new);
            shown.add(((TextView) tool.findViewById(R.id.netease_mpay__login_tool_title)).getText()
                    + (badge != null && badge.getVisibility() == View.VISIBLE ? "+new" : ""));
        }
        return shown;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The bound item views of a list or grid. */
    protected static List<View> items(View list) {
        AdapterView<?> view = (AdapterView<?>) list;
        List<View> views = new ArrayList<View>();
        // getView with a null convertView binds a new view for each position, so the list reflects
        // the adapter's data at the time of the call.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            views.add(view.getAdapter().getView(i, null, view));
        }
        return views;
    }

    /** A GET (body null) or form POST to the stand-in, as a browser would send it; the page. */
    protected static String fetch(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // Error responses are read from getErrorStream, so a 4xx or 5xx page body is returned
        // instead of getInputStream throwing.
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
