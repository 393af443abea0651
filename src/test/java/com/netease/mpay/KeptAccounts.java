/*
 * Static helpers for the sign-in tests. device registers a device at the login server only when
 * the store has none and keeps it, so every other helper in a test works on the same device; urs,
 * guest and revoke make their calls with it and keep the results as a finished sign-in would.
 * fetch, link, loaded and visit read server pages and drive a login page's WebView under
 * Robolectric.
 */
package com.netease.mpay;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.widget.Encoder;
import com.netease.mpay.widget.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test setup of the sign-in tests: signs accounts in at the stand-in server and keeps them on the
 * device as a finished sign-in leaves them; reads the stand-in's pages and drives web pages.
 */
final class KeptAccounts {

    /**
     * Game id passed to every LoginApi here and used as the key of the bind cache.
     */
    static final String GAME = "g1";

    /** The kept device, registered at the server first when there is none. */
    static AccountInfo device(Context c) throws LoginException {
        AccountStore store = new AccountStore(c);
        if (store.getAccountInfo() == null) {
            DeviceLoginTicket t = new LoginApi(c, GAME).registerDevice(1, "test-device", "test", 30, "480x800", "");
            store.saveDevice(t.deviceId, t.deviceKey, t.deviceSecret, "");
        }
        return store.getAccountInfo();
    }

    /** Signs a URS account in by password and keeps it with its token. */
    static LoginResponse urs(Context c, String username, String password, boolean loggedIn) throws Exception {
        AccountInfo d = device(c);
        // The password goes twice: as the hex of the hash of its GBK bytes and in Encoder.encode
        // form.
        LoginResponse r = new LoginApi(c, GAME).login(d.id, d.key, username,
                Encoder.toHex(Encoder.hash(password.getBytes("GBK"))), d.imei, Encoder.encode(password));
        // loggedIn decides whether the kept record counts as signed in; the record is always
        // saved.
        new AccountStore(c).saveLogin(r.userId, username, r.token, r.loginType, r.bindUserId, true, loggedIn);
        return r;
    }

    /** Makes a guest account and keeps it as the signed-in one. */
    static LoginData guest(Context c) throws LoginException {
        AccountInfo d = device(c);
        // A null third argument makes the server create a guest; it is kept with the login type
        // the server returned and as signed in.
        LoginData g = new LoginApi(c, GAME).login(d.id, d.key, null);
        new AccountStore(c).saveLogin(g.userId, g.username, g.token, g.type, null, true, true);
        return g;
    }

    /** The server forgets the token; the device keeps it. */
    static void revoke(Context c, String userId, String token) throws LoginException {
        AccountInfo d = device(c);
        // Only the server forgets the token, so the kept record still holds it.
        new LoginApi(c, GAME).revokeToken(d.id, d.key, token, userId);
    }

    /** A page of the stand-in; with a form, the form posted to it. */
    static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** The address of the page's link with the given id. */
    static String link(String page, String id) {
        // Built from the id, so an id with regex characters would change the pattern; a missing
        // link fails with the whole page in the message.
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no link " + id + " in " + page);
        }
        return m.group(1);
    }

    static WebView webView(android.app.Activity page) {
        return (WebView) page.findViewById(R.id.netease_mpay__login_web_page);
    }

    /** The address the page's WebView was told to load. */
    static String loaded(android.app.Activity page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** Hands an address to the page's WebViewClient, as the WebView does when it loads it. */
    static boolean visit(android.app.Activity page, String url) {
        WebViewClient client = shadowOf(webView(page)).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView(page), url);
    }

    /**
     * Only static helpers, so no instances.
     */
    private KeptAccounts() {
    }
}
