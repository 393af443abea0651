/*
 * Runs the payment channel picker for one order. onCreate reads the order and session extras and
 * ends at once if no PaymentCallback is registered under the callback id; otherwise it starts
 * ChannelLoadTask, which answers through showChannels or showLoadError. A chosen channel opens its
 * pay screen through selectChannel, and onActivityResult either returns to the list or ends the
 * payment. Every ending goes through finishPayment, which reports a code to the callback and
 * closes the activity; onDestroy then drops the callback from the registry.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.netease.mpay.widget.AlertHelper;
import com.netease.mpay.widget.GridViewNoScroll;
import com.netease.mpay.widget.R;

import java.util.ArrayList;

/**
 * The payment channel choice. It loads the order's channels from the server, shows them with
 * ChannelOptionAdapter and opens the chosen channel's pay screen. When that screen sends the
 * player back to the game (state 2), its result code goes to the PaymentCallback; otherwise the
 * player chooses again.
 */
public class ChannelSelectDialog extends ActivityDelegate implements DialogInterface.OnClickListener {
    Resources resources;
    String gameId;
    String deviceId;
    String userId;
    String userToken;
    String orderId;

    /**
     * Columns of the channel grid: 2 in portrait, 3 in landscape.
     */
    int layoutStyle;

    /**
     * Cached by EcardBalanceTask; null until a query answers.
     */
    Integer ecardBalance;

    /**
     * Set by the first click on a channel; cleared when the player comes back to the list.
     */
    boolean channelSelected;

    /**
     * Set to -1 when the extra is missing; the registry lookup in onCreate then decides whether
     * the screen stays open.
     */
    private long callbackId;
    private MpayConfig config;
    /**
     * Null until the first load answers; selectChannel treats null as no match.
     */
    private ArrayList<PayOrderInfo> channels;
    /**
     * Remembers the kind of the last error, so onClick knows which buttons the dialog offered.
     */
    private boolean loadFatal;

    public ChannelSelectDialog(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Extras: "0" callback id, "1" game id, "2" config, "3" order id, "4" device id, "5" user id,
     * "6" user token.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = activity.getResources();
        Intent intent = activity.getIntent();
        callbackId = intent.getLongExtra("0", -1);
        gameId = intent.getStringExtra("1");
        config = (MpayConfig) intent.getSerializableExtra("2");
        orderId = intent.getStringExtra("3");
        deviceId = intent.getStringExtra("4");
        userId = intent.getStringExtra("5");
        userToken = intent.getStringExtra("6");
        if (config != null) {
            activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(config.mScreenOrientation));
        }
        activity.setContentView(R.layout.netease_mpay__channel_select);

        // The content view is set before this check, and the load starts only when a callback
        // exists to receive the outcome.
        if (PaymentCallbackRegistry.get(callbackId) == null) {
            activity.finish();
            return;
        }
        new ChannelLoadTask(this).execute();
    }

    void showChannels(ArrayList<PayOrderInfo> list) {
        channels = list;
        if (!list.isEmpty()) {
            // The header shows the name, description and amount of the first entry. An empty list
            // leaves the header unset but still builds an empty grid.
            PayOrderInfo order = list.get(0);
            ((TextView) activity.findViewById(R.id.netease_mpay__order_info)).setText(order.name + " | " + order.desc);
            ((TextView) activity.findViewById(R.id.netease_mpay__order_amount)).setText(order.amount + resources.getString(R.string.netease_mpay__order_amount_unit));
        }
        // The column count follows the orientation at the moment the channels arrive.
        layoutStyle = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        ArrayList<ChannelOption> options = new ArrayList<ChannelOption>();
        for (PayOrderInfo info : list) {
            options.add(new ChannelOption(this, info.type, info.hot, info.enabled, info.tip));
        }
        // Blank cells (null type) fill the last row.
        while (options.size() % layoutStyle != 0) {
            options.add(new ChannelOption(this, null, false));
        }
        GridViewNoScroll grid = (GridViewNoScroll) activity.findViewById(R.id.netease_mpay__channel_options);
        grid.setNumColumns(layoutStyle);
        grid.setAdapter(new ChannelOptionAdapter(this, activity, options));
    }

    /**
     * A refused session (fatal) can only end the payment, as a login error (6); other errors offer
     * a new try or the end (3).
     */
    void showLoadError(String message, boolean fatal) {
        loadFatal = fatal;
        AlertHelper alert = new AlertHelper(activity);
        if (fatal) {
            alert.showAlert(message, "确定", this);
        } else {
            alert.showConfirm(message, resources.getString(R.string.netease_mpay__pay_act_refresh), this,
                    resources.getString(R.string.netease_mpay__pay_act_abort), this, false);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button of a non-fatal error retries; the abort button and the fatal
        // alert's single button both end the payment.
        if (which == DialogInterface.BUTTON_POSITIVE && !loadFatal) {
            new ChannelLoadTask(this).execute();
        } else {
            finishPayment(loadFatal ? 6 : 3);
        }
    }

    /**
     * Opens the pay screen of the channel: epay and uppay in EpayWebActivity (pay method = type),
     * ecard, alipay and mcard in their own screens. A type with no channel returns to the list.
     */
    void selectChannel(String type) {
        PayOrderInfo info = null;
        // The loop has no break, so among duplicate types the last match wins; a null type or a
        // null list finds nothing.
        for (int i = 0; channels != null && type != null && i < channels.size(); i++) {
            if (type.equals(channels.get(i).type)) {
                info = channels.get(i);
            }
        }
        if (info == null) {
            channelSelected = false;
            return;
        }
        Bundle extras = new Bundle();
        extras.putSerializable("0", info);
        extras.putString("2", orderId);
        extras.putString("4", userToken);
        extras.putString("5", type);
        extras.putString("6", gameId);
        extras.putLong("7", callbackId);
        extras.putString("8", info.desc);
        extras.putString("9", info.name);
        extras.putString("10", info.amount);
        extras.putSerializable("11", config);
        extras.putInt("12", info.minCount);
        extras.putInt("13", info.minAmount);
        extras.putString("14", info.url);
        // uppay opens the same mode as epay, while key 5 still carries uppay as the pay method.
        String mode = "uppay".equals(type) ? "epay" : type;
        Class<?> hostClass = config == null ? null : config.mCustomActionBarActivityClass;
        // Request code 0 is used for every channel, and onActivityResult does not check it.
        activity.startActivityForResult(MpayLoginActionBarActivity.getLaunchIntent(activity, mode, extras, hostClass), 0);
    }

    /**
     * The Alipay page's result 7 sends the player to epay ("1") or back to the list ("0").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 7) {
            // A missing intent counts as going back to the list.
            if (data != null && "1".equals(data.getStringExtra("0"))) {
                selectChannel("epay");
            } else {
                channelSelected = false;
            }
            return;
        }
        // A result with no data counts as state 2, so a code other than cancel with no data ends
        // the payment with that code.
        int state = data == null ? 2 : data.getIntExtra("state", 2);
        if (resultCode == Activity.RESULT_CANCELED || state != 2) {
            channelSelected = false;
            return;
        }
        finishPayment(resultCode);
    }

    /**
     * The callback may already be gone from the registry; the activity finishes in either case.
     */
    void finishPayment(int code) {
        PaymentCallback callback = PaymentCallbackRegistry.get(callbackId);
        if (callback != null) {
            callback.onFinish(code);
        }
        activity.finish();
    }

    @Override
    public boolean onBackPressed() {
        // Back counts as an abort, code 3, the same as the abort button.
        finishPayment(3);
        return true;
    }

    @Override
    public void onDestroy() {
        // Dropping the callback here covers every way the screen closes, including the early
        // finish in onCreate.
        PaymentCallbackRegistry.remove(callbackId);
        super.onDestroy();
    }
}
