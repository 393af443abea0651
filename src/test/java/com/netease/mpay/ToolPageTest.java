package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.mpay.widget.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/**
 * The points center's tool pages (WebLoginActivity), opened as the points center opens them; the
 * page's WebViewClient is handed the addresses the page would load.
 */
public class ToolPageTest extends SignedInTest {

    /**
     * This asset is the first URL a tool page loads, and its onPageFinished is what starts the
     * session request.
     */
    private static final String LOADING = "file:///android_asset/netease_mpay/loading.html";

    private Activity page;
    private WebView web;
    private WebViewClient client;

    /** Opens the gift page from the points center, as its tool opens it. */
    private void openGiftPage() {
        loadConfig();
        new MpayApi(game, GAME).openPointsCenter(recorder);
        Activity points = open(started(game));
        // Item 0 is the gift tool for a signed-in URS player, and its click queues the page intent
        // on the points screen.
        items(points.findViewById(R.id.netease_mpay__login_center_list)).get(0).performClick();
        page = open(started(points));
        web = (WebView) page.findViewById(R.id.netease_mpay__login_web_page);
        // The client is taken from the shadow so the test can call the page's callbacks directly.
        client = shadowOf(web).getWebViewClient();
        assertEquals(LOADING, shadowOf(web).getLastLoadedUrl());
    }

    /** The loading page has finished: the page asks for its session and loads it. */
    private String session() {
        client.onPageFinished(web, LOADING);
        // Each pass advances the clock by 50 ms so delayed posts run, and the loop stops once the
        // page has loaded a URL with "session=".
        waitFor(() -> { later(50); return shadowOf(web).getLastLoadedUrl().contains("session="); });
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void toolPageLoadsItsSessionAndAnswersGameCenterCommands() throws Exception {
        signIn("player1@163.com", "mpay1234");
        openGiftPage();
        assertEquals("礼包", page.getTitle().toString());
        String url = session();
        assertTrue(url, url.startsWith(server.url() + "/gamecenter/mall?session="));
        // Fetching the session URL returns a page that names the player, so the session is tied to
        // the signed-in account.
        assertTrue(fetch(url, null).contains("player1@163.com"));

        // an installed game with a launcher entry
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        // A launcher activity is registered only for com.example.game, so com.example.absent
        // counts as not installed.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(main, launcher);
        String names = URLEncoder.encode("[\"com.example.game\",\"com.example.absent\"]", "UTF-8");
        // names is a URL-encoded JSON array. The page answers by loading javascript:getInstalled
        // with a map from each name to whether it is installed, and returning true means it
        // handled the address itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "mpay://gamecenter/ifinstalled?names=" + names));
        assertEquals("javascript:getInstalled({\"com.example.game\":true,\"com.example.absent\":false})",
                shadowOf(web).getLastLoadedUrl());
        // launch starts the launcher activity of the named package.
        assertTrue(client.shouldOverrideUrlLoading(web, "mpay://gamecenter/launch?package=com.example.game"));
        assertEquals(main, started(page).getComponent());
    }

    @Test
    public void loginFailedAddressFetchesANewSession() throws Exception {
        signIn("player1@163.com", "mpay1234");
        openGiftPage();
        String first = session();
        // The session page is reported finished before the command, as a loaded page would be.
        client.onPageFinished(web, first);
        // The path after login-failed names the module: "task" here gives a new session on
        // /gamecenter/task, and the from query is carried over onto the new URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "mpay://login-failed/task?from=gift"));
        waitFor(() -> { later(50); return !shadowOf(web).getLastLoadedUrl().equals(first); });
        String renewed = shadowOf(web).getLastLoadedUrl();
        assertTrue(renewed, renewed.startsWith(server.url() + "/gamecenter/task?session="));
        assertTrue(renewed, renewed.endsWith("&from=gift"));
        assertTrue(fetch(renewed, null).contains("player1@163.com"));
    }

    @Test
    public void refusedSessionOffersRetryAndAbort() throws Exception {
        signIn("player1@163.com", "mpay1234");
        openGiftPage();
        client.onPageFinished(web, session());
        // A page that names no module: the server refuses the session.
        client.shouldOverrideUrlLoading(web, "mpay://login-failed/?from=gift");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog refused = ShadowDialog.getLatestDialog();
        TextView retry = (TextView) refused.findViewById(R.id.netease_mpay__alert_positive);
        assertEquals("重试", retry.getText().toString());
        // A retry asks again, is refused again and shows a new dialog, which is why the wait is
        // for a dialog different from the first one.
        retry.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != refused);
        TextView abort = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_negative);
        assertEquals("返回", abort.getText().toString());
        // Giving up finishes the page with result code 2, the code the points center answers by
        // rebuilding its tools.
        abort.performClick();
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultCode());
    }

    @Test
    public void missingOrRefusedLoginEndsWithTheRetryResult() throws Exception {
        AccountRecord player = signIn("player1@163.com", "mpay1234");
        openGiftPage();
        // With the token gone from the store there is no login for the page to use, and it
        // finishes with result code 3 once loading ends.
        store.removeToken(player.username, 1, player.token);
        client.onPageFinished(web, LOADING);
        waitFor(page::isFinishing);
        assertEquals(3, shadowOf(page).getResultCode());

        // The second round signs in again for a new token and opens a new page, because the first
        // one has finished.
        player = signIn("player1@163.com", "mpay1234");
        openGiftPage();
        AccountInfo device = store.getAccountInfo();
        // Here the token is still stored but the server has revoked it, and the refusal also ends
        // the page with result code 3.
        new LoginApi(game, GAME).revokeToken(device.id, device.key, player.token, player.userId);
        client.onPageFinished(web, LOADING);
        waitFor(page::isFinishing);
        assertEquals(3, shadowOf(page).getResultCode());
    }
}
