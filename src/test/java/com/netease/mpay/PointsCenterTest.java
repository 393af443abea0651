/*
 * Drives the points center screen that MpayApi.openPointsCenter starts, against the
 * LoginServerStub from ServerTest, with an account signed in through SignedInTest. Each test signs
 * a URS player or a guest in, loads the server config, opens the screen with openPoints, and then
 * idles the main looper with waitFor until the background fetches (score, VIP icon, dialogs) have
 * posted. After that it checks the tool grid, the pages started for result and the menu or
 * no-point actions. reseed replaces the running stub with one started from an edited seed file, so
 * a test can change one server value such as the points or the token lifetime.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.server.LoginServerStub;
import com.netease.mpay.widget.Encoder;
import com.netease.mpay.widget.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The points center (GamePointsActivity) as MpayApi.openPointsCenter opens it.
 */
public class PointsCenterTest extends SignedInTest {

    /**
     * openPointsCenter only queues a started intent on the game activity, and open turns that
     * intent into a created, resumed screen. Each call takes the next queued intent, so calls must
     * pair up one to one.
     */
    private Activity openPoints() {
        new MpayApi(game, GAME).openPointsCenter(recorder);
        return open(started(game));
    }

    /**
     * Item views are bound fresh from the adapter on every call, so a list taken before a data
     * change keeps the old badges and must be fetched again.
     */
    private static List<View> tools(Activity screen) {
        return items(screen.findViewById(R.id.netease_mpay__login_center_list));
    }

    private static ImageView vipIcon(Activity screen) {
        return (ImageView) screen.findViewById(R.id.netease_mpay__login_points_vip_level_icon);
    }

    /** Restarts the stand-in with one seed line changed. */
    private void reseed(String line, String replacement) throws Exception {
        // The seed is read as UTF-8 text. The assertion makes sure the line exists, because
        // replace on a missing line would leave the seed unchanged and the test would quietly
        // check the defaults.
        String seed = new String(Files.readAllBytes(Paths.get(LoginServerStub.DEFAULT_SEED)), StandardCharsets.UTF_8);
        assertTrue(seed.contains(line));
        Path file = Files.createTempFile("seed", ".properties");
        Files.write(file, seed.replace(line, replacement).getBytes(StandardCharsets.UTF_8));
        // The old stub is stopped before the new one starts on a free port (0). The port changes,
        // so Constants.serverBaseUrl must be pointed at the new url; the @After in ServerTest then
        // stops whichever stub server holds.
        server.stop();
        server = LoginServerStub.start(0, file.toString());
        Constants.serverBaseUrl = server.url();
    }

    /**
     * A rules page is started with EXTRA_MODE "0", the title in extra "1" and the page URL in
     * extra "2".
     */
    private static void assertRulesPage(Intent page, String url) {
        assertEquals("0", page.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        assertEquals("积分中心", page.getStringExtra("1"));
        assertEquals(url, page.getStringExtra("2"));
    }

    @Test
    public void ursPlayerSeesToolsBadgesScoreAndVipIcon() throws Exception {
        // The VIP icon is kept as a file under BindStorage.getCacheDir, as the cache test reads
        // it, so external storage is mounted before the screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("player1@163.com", "mpay1234");
        loadConfig();
        Activity screen = openPoints();
        // The titles come from the config that loadConfig saved, so they are read straight away.
        // "+new" means the gift item's badge is visible.
        assertEquals(Arrays.asList("礼包+new", "任务", "邀请", "游戏"), titles(tools(screen)));
        waitFor(() -> text(screen, R.id.netease_mpay__login_points_score).equals("1200"));
        waitFor(() -> vipIcon(screen).getDrawable() != null);

        // The gift tool starts its page for result with request code 3, and it clears the stored
        // giftNew flag at click time, before any result comes back.
        tools(screen).get(0).performClick();
        IntentForResult gift = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(3, gift.requestCode);
        assertEquals("1", gift.intent.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        assertEquals("0", gift.intent.getStringExtra("0"));
        assertEquals("礼包", gift.intent.getStringExtra("1"));
        assertEquals(GAME, gift.intent.getStringExtra("2"));
        assertFalse(store.getUserFlags().giftNew);
        // Handing back result code 2 makes the screen rebuild its tools, and the badge is gone
        // because giftNew is already false.
        shadowOf(screen).receiveResult(gift.intent, 2, null);
        assertEquals(Arrays.asList("礼包", "任务", "邀请", "游戏"), titles(tools(screen)));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.netease_mpay__points_rule));
        assertRulesPage(started(screen), server.url() + "/pages/points_rule");
    }

    @Test
    public void guestSeesGiftGameAndBindAndTheGuestRules() throws Exception {
        // The guest is saved with login type 2 and no bound user (see signInGuest), which gives
        // the shorter tool set below: no task or invite items, plus a bind item.
        signInGuest();
        loadConfig();
        Activity screen = openPoints();
        List<View> tools = tools(screen);
        assertEquals(Arrays.asList("礼包+new", "游戏", "绑定帐号"), titles(tools));

        // A guest has no score, so the no-point area is what opens the rules, and it opens the
        // guest rules page rather than the one in the menu.
        screen.findViewById(R.id.netease_mpay__login_center_no_point).performClick();
        assertRulesPage(started(screen), server.url() + "/pages/guest_points_rule");
        tools.get(2).performClick();
        IntentForResult bind = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, bind.requestCode);
        assertEquals("bind_login", bind.intent.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        assertEquals(GAME, bind.intent.getStringExtra("0"));
    }

    @Test
    public void vipIconIsReadFromTheCacheAndFetchedAgainWhenTheFileChanged() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("player1@163.com", "mpay1234");
        loadConfig();
        Activity first = openPoints();
        waitFor(() -> vipIcon(first).getDrawable() != null);
        // The cache file's name is the hex of Encoder.hash over the icon URL's bytes, appended
        // directly to the cache directory string.
        File cached = new File(BindStorage.getCacheDir()
                + Encoder.toHex(Encoder.hash((server.url() + "/static/vip.png").getBytes())));
        long size = cached.length();
        assertTrue(size > 0);
        // A download writes the file anew: an old mark on it shows whether it was read or replaced.
        assertTrue(cached.setLastModified(1000000L));

        // The second screen shows the icon, but the file keeps the old mark, so the cached file
        // was read and not downloaded again.
        Activity second = openPoints();
        waitFor(() -> vipIcon(second).getDrawable() != null);
        assertEquals(1000000L, cached.lastModified());

        // Appending one byte makes the file differ from what was downloaded (size N becomes N +
        // 1). Once the third screen shows the icon, the length is N again, so the changed file was
        // fetched and rewritten.
        FileOutputStream out = new FileOutputStream(cached, true);
        out.write(0);
        out.close();
        Activity third = openPoints();
        waitFor(() -> vipIcon(third).getDrawable() != null);
        assertEquals(size, cached.length());
    }

    @Test
    public void scoreThatIsNotANumberShowsAsTextAndAFailedFetchSaysSo() throws Exception {
        // With a points value that is not a number, the score goes to the error TextView as text
        // and the numeric view is hidden.
        reseed("account.1.points=1200", "account.1.points=暂无积分");
        signIn("player1@163.com", "mpay1234");
        loadConfig();
        Activity text = openPoints();
        waitFor(() -> text.findViewById(R.id.netease_mpay__login_points_score_error).getVisibility() == View.VISIBLE);
        assertEquals("暂无积分", text(text, R.id.netease_mpay__login_points_score_error));
        assertEquals(View.GONE, text.findViewById(R.id.netease_mpay__login_points_score).getVisibility());

        // With the server stopped the points request fails. A dialog appears and the no-point area
        // shows the fetch-failure text instead of a score.
        server.stop();
        Activity failed = openPoints();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.netease_mpay__login_center_no_point).getVisibility());
        assertEquals("暂时无法获取积分", text(failed, R.id.netease_mpay__login_center_no_point_text));
    }

    @Test
    public void expiredTokenShowsThePromptThatSignsInAgain() throws Exception {
        // A ttl of 0 makes the token expire at once, so the points request is answered as an
        // expired token.
        reseed("token.ttl=86400", "token.ttl=0");
        AccountRecord player = signIn("player1@163.com", "mpay1234");
        loadConfig();
        Activity screen = openPoints();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.netease_mpay__login_login_failed_token_expired),
                ((TextView) prompt.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        // Confirming the prompt removes the stored token for login type 1, reports onLogout with
        // the user's id, starts the login screen and finishes this one after a delay.
        prompt.findViewById(R.id.netease_mpay__alert_positive).performClick();
        assertEquals(null, store.getAccount(player.username, 1).token);
        waitFor(() -> player.userId.equals(recorder.loggedOut));
        assertEquals("login", started(screen).getStringExtra(MpayLoginActivity.EXTRA_MODE));
        // later advances the looper clock by 100 ms, so the delayed finish runs; idling alone
        // would not run it.
        later(100);
        assertTrue(screen.isFinishing());
    }
}
