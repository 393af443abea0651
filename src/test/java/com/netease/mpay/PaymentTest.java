/*
 * Runs payments the way a game does. MpayApi.pay opens the channel screen for an order, and
 * choosing a channel starts a pay screen for result. That screen's result code and "state" extra
 * are handed back to the channel screen, which ends the payment through the callback that collects
 * codes in finished. Before each test, signIn registers a device and logs player1 in, so every
 * order is paid as that user; unpay resets the PayTask paid flag afterwards. Page events are fed
 * to each WebView's client by hand (load, startPayPage, shouldOverrideUrlLoading,
 * onReceivedError), and alerts are read and clicked through ShadowDialog.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alipay.android.app.pay.PayTask;
import com.netease.mpay.widget.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The payment jobs: MpayApi.pay and its channel screen, and the epay/uppay, ecard, Alipay and
 * mcard pay screens, against the login server's stand-in and the Alipay client's stand-in.
 */
public class PaymentTest extends ServerTest {
    /**
     * The asset page that every web pay screen loads first. The pay address follows only after
     * this page is reported finished.
     */
    private static final String LOADING = "file:///android_asset/netease_mpay/loading.html";

    /**
     * Set in signIn and reused in every test, as the payer of each order and as the token expected
     * in pay addresses.
     */
    private User user;
    /**
     * Codes the channel screen passes to the pay callback, in the order they arrive; channelScreen
     * hands in finished::add as that callback.
     */
    private final List<Integer> finished = new ArrayList<Integer>();

    @Before
    public void signIn() throws Exception {
        LoginApi api = new LoginApi(RuntimeEnvironment.getApplication(), "g1");
        // The registration values are fixed; only the returned device id and key are used below.
        DeviceLoginTicket device = api.registerDevice(1, "t7", "robolectric", 35, "1080*1920", "000");
        // The seed's hash of player1@163.com's password (mpay1234); ecard balance 50.
        LoginResponse login = api.login(device.deviceId, device.deviceKey, "player1@163.com",
                "39052e894b40df8c8fd24da838872c7a", "000", "x");
        // bindUserId comes from the login answer; a plain URS login returns none.
        user = new User(device.deviceId, login.userId, login.token, login.loginType, login.bindUserId);
    }

    @After
    public void unpay() {
        // setPaid is called on the class, so the paid flag one test sets would otherwise outlast
        // that test.
        PayTask.setPaid(false);
    }

    // ---- the jobs ----

    @Test
    public void payListsTheChannelsOpensTheChosenOneAndReportsItsResult() {
        // Order 1001 lists its info and amount, marks epay as hot and alipay as not, and shows the
        // ecard balance once it has been fetched.
        FragmentActivity screen = channels("1001", user.token);
        assertEquals("60钻石 | 钻石礼包", text(screen, R.id.netease_mpay__order_info));
        assertEquals("6元", text(screen, R.id.netease_mpay__order_amount));
        assertEquals(View.VISIBLE, option(screen, "epay").findViewById(R.id.netease_mpay__channel_hot).getVisibility());
        assertEquals(View.GONE, option(screen, "alipay").findViewById(R.id.netease_mpay__channel_hot).getVisibility());
        TextView balance = option(screen, "ecard").findViewById(R.id.netease_mpay__channel_ecard_balance_tip);
        // The balance tip only appears after the balance query answers, so the test waits for it
        // instead of checking at once.
        waitFor(() -> balance.getVisibility() == View.VISIBLE);
        assertEquals("余额：50", balance.getText().toString());

        // Choosing uppay starts the pay screen in "epay" mode. Its extras are: "0" the order info,
        // whose id joins order and channel; "2" the order id; "4" the token; "5" the channel; "6"
        // the game id.
        Intent intent = choose(screen, "uppay");
        assertEquals("epay", intent.getStringExtra(MpayLoginActivity.EXTRA_MODE));
        assertEquals("1001-uppay", ((PayOrderInfo) intent.getSerializableExtra("0")).id);
        assertEquals("1001", intent.getStringExtra("2"));
        assertEquals(user.token, intent.getStringExtra("4"));
        assertEquals("uppay", intent.getStringExtra("5"));
        assertEquals("g1", intent.getStringExtra("6"));
        Activity pay = open(intent);
        WebView web = web(pay);
        startPayPage(web);
        // The page's success command ends the pay screen with result 1 and state 2.
        client(web).shouldOverrideUrlLoading(web, "mpayjs://pay/success");
        assertEquals(1, shadowOf(pay).getResultCode());
        assertEquals(2, state(pay));
        // receiveResult hands the pay screen's result back to the channel screen as Android would
        // on return. Only then is the callback given code 1 and the channel list finished.
        shadowOf(screen).receiveResult(intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        waitFor(() -> !finished.isEmpty());
        assertEquals(Arrays.asList(1), finished);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void epayLoadsThePayAddressObeysItsCommandsAndAsksAfterAThirdPartyPage() {
        Activity pay = payScreen("1001", "epay");
        WebView web = web(pay);
        // The pay address carries the order info id ("1001-epay"), the order id, the token, the
        // pay method and a client version "cv".
        Uri uri = Uri.parse(startPayPage(web));
        assertEquals("/pay/epay", uri.getPath());
        assertEquals("1001-epay", uri.getQueryParameter("oid"));
        assertEquals("1001", uri.getQueryParameter("id"));
        assertEquals(user.token, uri.getQueryParameter("token"));
        assertEquals("epay", uri.getQueryParameter("pay_method"));
        assertEquals("a1.11.0", uri.getQueryParameter("cv"));

        WebViewClient client = client(web);
        // The go_back command with enable=false stops Back from closing the screen.
        client.shouldOverrideUrlLoading(web, "mpayjs://nav/go_back?enable=false");
        pay.onBackPressed();
        assertFalse(pay.isFinishing());
        // The upwrp address is not loaded in the WebView (true is returned). Instead it is started
        // as an ACTION_VIEW intent carrying the same address.
        assertTrue(client.shouldOverrideUrlLoading(web, "upwrp://pay?tn=77"));
        Intent handedOn = started(pay);
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("upwrp://pay?tn=77", handedOn.getDataString());

        // The order is marked paid before a third-party page loads. After that page, Back asks
        // before leaving, and once the order check answers, the negative button ends the screen as
        // paid: result 1, state 2.
        server.markOrderPaid("1001");
        load(web, "https://bank.example/pay");
        pay.onBackPressed();
        assertEquals("支付尚未完成，确定返回游戏吗？", dialogText());
        EpayWebActivity delegate = ((EpayWebViewClient) client).activity;
        waitFor(() -> delegate.resultCode != -100);
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_negative).performClick();
        assertEquals(1, shadowOf(pay).getResultCode());
        assertEquals(2, state(pay));
    }

    @Test
    public void ecardLoadsThePayAddressWalksBackAndEndsAtTheLoadingPage() {
        Activity pay = payScreen("1001", "ecard");
        WebView web = web(pay);
        String payUrl = startPayPage(web);
        Uri uri = Uri.parse(payUrl);
        assertEquals("/pay/ecard", uri.getPath());
        assertEquals("1001", uri.getQueryParameter("id"));
        assertEquals(user.token, uri.getQueryParameter("token"));
        assertEquals("ecard", uri.getQueryParameter("pay_method"));

        // With two pages in the WebView's history, the first Back steps back one page (one
        // goBack). The second Back asks before leaving, and the positive button keeps the screen
        // open.
        shadowOf(web).pushEntryToHistory(payUrl);
        shadowOf(web).pushEntryToHistory(server.url() + "/pay/ecard?step=2");
        pay.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        pay.onBackPressed();
        assertEquals("支付尚未完成，确定返回游戏吗？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick();
        assertFalse(pay.isFinishing());

        // When the loading page starts again, the ecard screen ends with code 2.
        client(web).onPageStarted(web, LOADING, null);
        assertEndedWithCode2(pay);
    }

    @Test
    public void alipayPaysInItsClientUnderTheLimitsAndInItsPageOverThem() {
        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
        PayLimit limit = new PayLimit();
        // A saved limit of 1 payment and 10 yuan is under the page's thresholds, so order 1003 is
        // paid in the Alipay client. The order string the client received names the order info id
        // and the subject.
        limit.count = 1;
        limit.amount = 10;
        store.savePayLimit(limit);
        // Order 1003 (68 yuan) pays in the page from 3 payments or 200 yuan on.
        Activity pay = payScreen("1003", "alipay");
        waitFor(pay::isFinishing);
        assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"1003-alipay\"&subject=\"钻石大礼包\""));
        // With PayTask not marked paid, the screen ends with result 2 and state 2.
        assertEquals(2, shadowOf(pay).getResultCode());
        assertEquals(2, state(pay));

        // A count of 3 reaches the threshold, so the same order now opens the Alipay web page. Its
        // address, loaded after the loading page, carries the order id, the token and the game id.
        limit.count = 3;
        store.savePayLimit(limit);
        Activity page = payScreen("1003", "alipay");
        WebView web = page.findViewById(R.id.netease_mpay__login_web_page);
        assertEquals(LOADING, shadowOf(web).getLastLoadedUrl());
        load(web, LOADING);
        Uri uri = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/pay/alipay", uri.getPath());
        assertEquals("1003", uri.getQueryParameter("id"));
        assertEquals(user.token, uri.getQueryParameter("token"));
        assertEquals("g1", uri.getQueryParameter("gid"));
        load(web, uri.toString());
        assertFalse(page.isFinishing());
        // The verify command with success=true is consumed (true is returned), and the page ends
        // with result 2 and state 2.
        assertTrue(client(web).shouldOverrideUrlLoading(web, "mpayjs://pay/verify?success=true"));
        waitFor(page::isFinishing);
        assertEquals(2, shadowOf(page).getResultCode());
        assertEquals(2, state(page));
    }

    @Test
    public void alipayPaidAnswerThatDoesNotVerifyEndsWithCode2AndKeepsTheLimits() {
        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
        PayLimit limit = new PayLimit();
        limit.count = 1;
        limit.amount = 10;
        store.savePayLimit(limit);
        // With PayTask marked paid but the payment not verifying, the screen ends with code 2. The
        // saved limits stay at 1 and 10, so an unverified payment is not counted in them.
        PayTask.setPaid(true);
        Activity pay = payScreen("1003", "alipay");
        waitFor(pay::isFinishing);
        assertEndedWithCode2(pay);
        assertEquals(1, store.loadPayLimit().count);
        assertEquals(10, store.loadPayLimit().amount, 0);
    }

    @Test
    public void mcardChecksTheFormPaysThroughTheServerAndKeepsAPaidCard() {
        // Order 1002 costs 30: the 10 and 20 cards are too small.
        Activity pay = payScreen("1002", "mcard");
        GridView grid = pay.findViewById(R.id.netease_mpay__mcard_selector_options);
        ListAdapter cells = grid.getAdapter();
        // Cell 1 is masked as too small and cell 2 is not. Submitting then checks the form field
        // by field, and each missing field gets its own alert: denomination, then card number,
        // then password.
        assertEquals(View.VISIBLE, cells.getView(1, null, grid).findViewById(R.id.netease_mpay__mcard_selector_option_disable).getVisibility());
        assertEquals(View.GONE, cells.getView(2, null, grid).findViewById(R.id.netease_mpay__mcard_selector_option_disable).getVisibility());
        View submit = pay.findViewById(R.id.netease_mpay__mcard_pay);
        submit.performClick();
        assertEquals("请选择充值卡面额", dialogText());
        // Cell 3 is the denomination that is kept after payment and shown as "50元" when the screen
        // is reopened.
        cells.getView(3, null, grid).findViewById(R.id.netease_mpay__mcard_selector_option).performClick();
        submit.performClick();
        assertEquals("请输入充值卡卡号", dialogText());
        ((TextView) pay.findViewById(R.id.netease_mpay__mcard_card_num1)).setText("1234567890");
        submit.performClick();
        assertEquals("请输入充值卡密码", dialogText());
        ((TextView) pay.findViewById(R.id.netease_mpay__mcard_card_num2)).setText("2468");
        // While the order is unpaid on the server, the card payment fails with an alert, the
        // screen stays open and no card is saved.
        confirmCard(submit);
        waitFor(() -> "充值卡支付失败，请检查卡号和密码".equals(dialogText()));
        assertFalse(pay.isFinishing());
        assertNull(new AccountStore(pay).loadCard());

        // Once the order is marked paid, the same submission ends with result 5 and the card is
        // kept. Reopening the screen for that order fills in both numbers, shows the chosen
        // denomination and hides the grid.
        server.markOrderPaid("1002");
        confirmCard(submit);
        waitFor(pay::isFinishing);
        assertEquals(5, shadowOf(pay).getResultCode());
        Activity again = payScreen("1002", "mcard");
        assertEquals("1234567890", text(again, R.id.netease_mpay__mcard_card_num1));
        assertEquals("2468", text(again, R.id.netease_mpay__mcard_card_num2));
        assertEquals("50元", text(again, R.id.netease_mpay__mcard_selector_chosen_title));
        assertEquals(View.GONE, again.findViewById(R.id.netease_mpay__mcard_selector_options).getVisibility());
    }

    // ---- the rules and error paths they rest on ----

    @Test
    public void everyPayScreenWithoutAKnownCallbackEndsWithCode2() {
        FragmentActivity screen = channels("1001", user.token);
        for (String type : new String[] {"epay", "ecard", "alipay", "mcard"}) {
            Intent intent = choose(screen, type);
            Intent orphan = new Intent(intent);
            // Without extra "7", each pay screen ends with code 2 as soon as it opens.
            orphan.removeExtra("7");
            assertEndedWithCode2(open(orphan));
            // Back on the list (the screen ended with no result), the player chooses again.
            shadowOf(screen).receiveResult(intent, Activity.RESULT_CANCELED, null);
        }
        assertTrue(finished.isEmpty());
        assertFalse(screen.isFinishing());
        // Leaving the list ends the payment unfinished (3).
        screen.onBackPressed();
        waitFor(() -> !finished.isEmpty());
        assertEquals(Arrays.asList(3), finished);
    }

    @Test
    public void channelListMasksDisabledChannelsAndEndsOnLoadErrors() {
        FragmentActivity screen = channels("1002", user.token);
        // For order 1002, the ecard option is masked with an insufficient-balance tip, and its
        // balance tip is hidden. Clicking it is not handled (performClick returns false), and
        // alipay is the hot channel instead of epay.
        View ecard = option(screen, "ecard");
        assertEquals(View.VISIBLE, ecard.findViewById(R.id.netease_mpay__option_mask).getVisibility());
        assertEquals("余额不足", ((TextView) ecard.findViewById(R.id.netease_mpay__channel_negative_tip)).getText().toString());
        assertEquals(View.GONE, ecard.findViewById(R.id.netease_mpay__channel_ecard_balance_tip).getVisibility());
        assertFalse(ecard.findViewById(R.id.netease_mpay__channel_option).performClick());
        assertEquals(View.VISIBLE, option(screen, "alipay").findViewById(R.id.netease_mpay__channel_hot).getVisibility());

        // A refused session ends the payment as a login error (6), an unknown order on abort (3).
        Activity refused = channelScreen("1001", "no-such-token");
        waitFor(() -> "登录已失效，请重新登录".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick();
        waitFor(() -> finished.size() == 1);
        Activity unknown = channelScreen("9999", user.token);
        waitFor(() -> dialogHas(R.id.netease_mpay__alert_negative));
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_negative).performClick();
        waitFor(() -> finished.size() == 2);
        assertEquals(Arrays.asList(6, 3), finished);
        assertTrue(refused.isFinishing() && unknown.isFinishing());
    }

    @Test
    public void epayCommandsAndLeavingEndAsTheirCodesSay() {
        Activity pay = epayPage();
        // A failure command without a redirect leaves the screen open. With redirect=5 it ends
        // with result 2 and takes the redirect value as its state.
        client(web(pay)).shouldOverrideUrlLoading(web(pay), "mpayjs://pay/failure");
        assertFalse(pay.isFinishing());
        client(web(pay)).shouldOverrideUrlLoading(web(pay), "mpayjs://pay/failure?redirect=5");
        assertEquals(2, shadowOf(pay).getResultCode());
        assertEquals(5, state(pay));

        pay = epayPage();
        // The token error command ends the screen with result 6.
        client(web(pay)).shouldOverrideUrlLoading(web(pay), "mpayjs://errors/error_id_token");
        assertEquals(6, shadowOf(pay).getResultCode());

        // Leaving with no third-party page seen ends at once; after one, unpaid ends with code 2.
        pay = epayPage();
        pay.onBackPressed();
        assertEndedWithCode2(pay);
        pay = epayPage();
        load(web(pay), "https://bank.example/pay");
        client(web(pay)).onPageStarted(web(pay), LOADING, null);
        EpayWebActivity delegate = ((EpayWebViewClient) client(web(pay))).activity;
        // After a bank page, the loading page starting again triggers the order check. The test
        // waits until that check reports ORDER_UNPAID before pressing the negative button.
        waitFor(() -> delegate.resultCode == LoginApi.ORDER_UNPAID);
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_negative).performClick();
        assertEndedWithCode2(pay);

        // With no app for an address, its message is shown.
        pay = epayPage();
        // checkActivities(true) makes Robolectric refuse to start an intent that no registered
        // activity can handle. The uppay address then gives an install alert, another scheme gives
        // a can't-start alert, and the screen stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client(web(pay)).shouldOverrideUrlLoading(web(pay), "uppay://pay?tn=77");
        assertEquals("请先安装银联支付客户端", dialogText());
        client(web(pay)).shouldOverrideUrlLoading(web(pay), "weixin://pay?tn=77");
        assertEquals("无法启动银联支付", dialogText());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void alipayPageSendsThePlayerToEpayOrBackToTheList() {
        AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
        PayLimit limit = new PayLimit();
        // Few payments but much paid: 150 + 68 reaches 200, so the page pays.
        limit.amount = 150;
        store.savePayLimit(limit);
        FragmentActivity screen = channels("1003", user.token);
        Intent intent = choose(screen, "alipay");
        Activity page = open(intent);
        WebView web = page.findViewById(R.id.netease_mpay__login_web_page);
        // A failed verify with redirect=epay ends the page with result 7. When the channel screen
        // receives that result, it starts the epay screen (extra "5" is "epay").
        assertTrue(client(web).shouldOverrideUrlLoading(web, "mpayjs://pay/verify?success=false&redirect=epay"));
        assertEquals(7, shadowOf(page).getResultCode());
        shadowOf(screen).receiveResult(intent, 7, shadowOf(page).getResultIntent());
        Intent epay = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("epay", epay.getStringExtra("5"));

        // The epay screen reports result 3 with state 5, and the list reopens. Back on the next
        // Alipay page returns result 7 with extra "0" set to "0", and nothing reaches finished.
        shadowOf(screen).receiveResult(epay, 3, new Intent().putExtra("state", 5));
        page = open(choose(screen, "alipay"));
        page.onBackPressed();
        assertEquals(7, shadowOf(page).getResultCode());
        assertEquals("0", shadowOf(page).getResultIntent().getStringExtra("0"));
        assertTrue(finished.isEmpty());
    }

    @Test
    public void epayHostPagesAndPageErrorsOfferToCheckTheResultOrToEnd() {
        server.markOrderPaid("1001");
        Activity pay = epayPage();
        WebView web = web(pay);
        // A page on EpayHost.current's host keeps Back from ending the screen. A connection error
        // there offers to check the result; the check finds the order paid, and the negative
        // button then ends with result 1.
        String result = "https://" + EpayHost.current + "/result";
        load(web, result);
        pay.onBackPressed();
        assertFalse(pay.isFinishing());
        client(web).onReceivedError(web, WebViewClient.ERROR_CONNECT, "down", result);
        assertEquals("网络错误，无法完成支付", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick();
        EpayWebActivity delegate = ((EpayWebViewClient) client(web)).activity;
        waitFor(() -> delegate.resultCode == LoginApi.ORDER_PAID);
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_negative).performClick();
        assertEquals(1, shadowOf(pay).getResultCode());

        Activity ecard = payScreen("1001", "ecard");
        WebView page = web(ecard);
        String payUrl = startPayPage(page);
        // On the ecard screen, the positive button of a host-lookup error alert reloads the
        // WebView once. The negative button of a second such alert ends the screen with code 2.
        client(page).onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "down", payUrl);
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        client(page).onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "down", payUrl);
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_negative).performClick();
        assertEndedWithCode2(ecard);
    }

    @Test
    public void mcardLeavesASavedCardTooSmallForTheOrderUnchosenAndAsksBeforeLeaving() {
        // The saved card is for 50 and order 1003 costs 68. Its numbers are filled in, but no
        // denomination is chosen.
        SavedCard card = new SavedCard();
        card.cardNum1 = "1234567890";
        card.cardNum2 = "2468";
        card.denomination = "50";
        new AccountStore(RuntimeEnvironment.getApplication()).saveCard(card);
        Activity pay = payScreen("1003", "mcard");
        assertEquals("1234567890", text(pay, R.id.netease_mpay__mcard_card_num1));
        // Nothing chosen: the denominations show at open, and one tap on the selector hides them.
        View grid = pay.findViewById(R.id.netease_mpay__mcard_selector_options);
        assertEquals(View.VISIBLE, grid.getVisibility());
        pay.findViewById(R.id.netease_mpay__mcard_selector_button).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        pay.findViewById(R.id.netease_mpay__mcard_pay).performClick();
        assertEquals("请选择充值卡面额", dialogText());

        // Back asks first, and the positive button keeps the screen open. A second Back answered
        // with the negative button ends with code 2.
        pay.onBackPressed();
        assertEquals("支付尚未完成，确定返回游戏吗？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick();
        assertFalse(pay.isFinishing());
        pay.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_negative).performClick();
        assertEndedWithCode2(pay);
    }

    // ---- helpers ----

    private FragmentActivity channelScreen(String orderId, String token) {
        // Pays as the signed-in user but with the given token, so a refused token can be tried.
        // Returns the channel screen opened from the game's started intent, without waiting for it
        // to load.
        Activity game = game();
        User payer = new User(user.deviceId, user.userId, token, user.loginType, null);
        new MpayApi(game, "g1").pay(payer, orderId, finished::add);
        return open(started(game));
    }

    /** The channel screen of the order, once it lists the channels. */
    private FragmentActivity channels(String orderId, String token) {
        FragmentActivity screen = channelScreen(orderId, token);
        GridView grid = screen.findViewById(R.id.netease_mpay__channel_options);
        // The wait ends once the grid has an adapter.
        waitFor(() -> grid.getAdapter() != null);
        return screen;
    }

    private static View option(Activity screen, String type) {
        // Looks the option up by its ChannelOption type and has the adapter build its view with
        // nothing to reuse. An unknown type fails the test.
        GridView grid = screen.findViewById(R.id.netease_mpay__channel_options);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.equals(((ChannelOption) adapter.getItem(i)).type)) {
                return adapter.getView(i, null, grid);
            }
        }
        throw new AssertionError("no channel " + type);
    }

    /** Clicks the channel and returns the pay screen's intent. */
    private static Intent choose(Activity screen, String type) {
        option(screen, type).findViewById(R.id.netease_mpay__channel_option).performClick();
        // The pay screen is started for result, so its intent is taken from the next
        // started-for-result record; that record is consumed.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    private Activity payScreen(String orderId, String type) {
        return open(choose(channels(orderId, user.token), type));
    }

    private Activity epayPage() {
        Activity pay = payScreen("1001", "epay");
        startPayPage(web(pay));
        return pay;
    }

    private static WebView web(Activity pay) {
        return pay.findViewById(R.id.netease_mpay__content);
    }

    private static WebViewClient client(WebView web) {
        return shadowOf(web).getWebViewClient();
    }

    /** A page's load as the WebView reports it to its client. */
    private static void load(WebView web, String url) {
        // Reports the start and then the finish of the same address, with no favicon.
        client(web).onPageStarted(web, url, null);
        client(web).onPageFinished(web, url);
    }

    /** The loading page loads, then the pay address (33 ms later); returns that address. */
    private static String startPayPage(WebView web) {
        // The screen must first have asked for the loading page. Reporting it loaded and idling
        // the main looper for 50 ms runs the posted load of the pay address, which is then
        // reported loaded as well.
        assertEquals(LOADING, shadowOf(web).getLastLoadedUrl());
        load(web, LOADING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        String payUrl = shadowOf(web).getLastLoadedUrl();
        load(web, payUrl);
        return payUrl;
    }

    private static void confirmCard(View submit) {
        // Every submission first asks the player to confirm that the card matches the chosen
        // denomination; the positive button sends it.
        submit.performClick();
        assertEquals("请确认充值卡面额与所选面额一致，面额不符可能造成损失。确定支付吗？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive).performClick();
    }

    private static int state(Activity pay) {
        // The "state" extra of the screen's result, or -1 when it is absent.
        return shadowOf(pay).getResultIntent().getIntExtra("state", -1);
    }

    /**
     * Ended through ActivityResultHelper.finishWithResultCode(2), what the pay screens call their
     * code 2: result code 3 with state 2.
     */
    private static void assertEndedWithCode2(Activity pay) {
        assertTrue(pay.isFinishing());
        assertEquals(3, shadowOf(pay).getResultCode());
        assertEquals(2, state(pay));
    }

    private static boolean dialogHas(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The alert counts only while it is showing and the view with that id in it is visible.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                && dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The message of the latest alert, or null. */
    private static String dialogText() {
        // Null when no alert has been shown, when the latest one is no longer showing, or when it
        // has no message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }
}
