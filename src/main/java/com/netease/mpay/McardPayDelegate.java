/*
 * Drives the card payment screen on top of an ActionBarActivity. onCreate binds the layout and
 * views, then initialize reads the order and session data from the launching intent and ends with
 * result code 2 when the session, token or callback is missing. Otherwise it wires the
 * denomination grid, the submit button and the delete-button listeners of both card fields.
 * Choosing a denomination, from the grid or from a saved card, goes through selectDenomination.
 * Paying goes through a confirm dialog whose positive button starts McardPayTask, which ends the
 * screen through finishWithResult; back and home open an exit dialog instead of leaving.
 */
package com.netease.mpay;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.AlertHelper;
import com.netease.mpay.widget.Encoder;
import com.netease.mpay.widget.GridViewNoScroll;
import com.netease.mpay.widget.R;

/**
 * Card payment screen. It collects two card number fields and a denomination, asks for
 * confirmation, and then runs McardPayTask.
 */
public class McardPayDelegate extends ActivityDelegate {
    private long callbackId;
    private MpayConfig config;

    LoginApi payApi;
    Resources resources;
    PayOrderInfo order;
    private String gameCode;
    String sessionId;
    String accessToken;
    String orderId;
    private String orderDesc;
    private String orderName;
    /**
     * Order amount as read from the intent; it stays a string and is only shown as text or
     * compared through Encoder.compare.
     */
    String amount;
    private TextView chosenTitle;
    GridViewNoScroll optionsGrid;
    AccountStore cardStore;
    ActivityResultHelper resultHandler;
    /**
     * Integer value of the last denomination passed to selectDenomination; it is 0 until then.
     */
    int selectedDenomination;
    private LinearLayout selectorButton;
    private Button payButton;
    EditText cardNum1Input, cardNum2Input;
    /**
     * optionsVisible starts true and is set false when selectDenomination hides the grid.
     * denominationChosen starts false and becomes true after the first selection, which also means
     * chosenTitle has been looked up.
     */
    boolean optionsVisible;
    boolean denominationChosen;
    AlertHelper errorDialog;

    public McardPayDelegate(ActionBarActivity activity) {
        super(activity);
        optionsVisible = true;
        denominationChosen = false;
    }

    void showConfirmDialog(final String denomination, final String cardNum1, final String cardNum2) {
        // Returns without a dialog when the activity is already finishing, so no dialog is opened
        // over a closing screen.
        if (activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.NeteaseMpay_AlertDialog);
        dialog.setContentView(R.layout.netease_mpay__alert_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

        TextView tv = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
        Button btnContinue = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
        Button btnConfirm = (Button) dialog.findViewById(R.id.netease_mpay__alert_negative);

        tv.setText(R.string.netease_mpay__mcard_confirm_message);
        btnContinue.setText(R.string.netease_mpay__mpay_confirm_pay);
        btnConfirm.setText(R.string.netease_mpay__mpay_confirm_quit);
        // btnContinue, the positive button, gets the pay label and starts the payment; btnConfirm,
        // the negative one, gets the quit label and only dismisses. The card numbers are captured
        // as they are now, so later edits to the fields do not change this payment.
        btnContinue.setOnClickListener(new ConfirmPayListener(this, denomination, cardNum1, cardNum2, dialog));
        btnConfirm.setOnClickListener(new DismissDialogListener(this, dialog));
    }

    void selectDenomination(String denom) {

        optionsGrid.setVisibility(View.GONE);
        optionsVisible = false;

        // The title views are swapped only on the first selection; later calls reuse the cached
        // chosenTitle, which works because denominationChosen is set true only after chosenTitle
        // has been assigned.
        if (!denominationChosen) {
            activity.findViewById(R.id.netease_mpay__mcard_selector_title).setVisibility(View.GONE);
            chosenTitle = (TextView) activity.findViewById(R.id.netease_mpay__mcard_selector_chosen_title);
            chosenTitle.setVisibility(View.VISIBLE);
        }

        // For denom "50" the title reads 50 followed by the unit string and selectedDenomination
        // becomes 50; a non-numeric denom makes Integer.valueOf throw NumberFormatException after
        // the title text is already set.
        chosenTitle.setText(denom + resources.getString(R.string.netease_mpay__mcard_selector_option_unit));
        selectedDenomination = Integer.valueOf(denom);
        denominationChosen = true;
    }

    private void initialize() {
        if (isFinished()) {
            return;
        }
        Intent intent = activity.getIntent();
        // The extras are keyed by short numeric strings that the launching side must use too;
        // without a config the orientation is left as it is.
        config = (MpayConfig) intent.getSerializableExtra("11");
        if (config != null) {
            activity.setRequestedOrientation(ActivityFlagUtil.toScreenOrientation(config.mScreenOrientation));
        }
        order = (PayOrderInfo) intent.getSerializableExtra("0");
        orderId = intent.getStringExtra("5");
        sessionId = intent.getStringExtra("2");
        accessToken = intent.getStringExtra("4");
        gameCode = intent.getStringExtra("6");
        orderDesc = intent.getStringExtra("8");
        orderName = intent.getStringExtra("9");
        amount = intent.getStringExtra("10");


        // Without a session id or access token, result code 2 is reported through resultHandler
        // and the method returns before any listener is wired.
        if (sessionId == null || accessToken == null) {
            resultHandler.finishWithResultCode(2);
            return;
        }

        // -1 is the default when the extra is absent; both that case and a lookup that finds no
        // registered callback lead to result code 2. The callback is only checked for presence
        // here.
        callbackId = intent.getLongExtra("7", -1);
        PaymentCallback callback = PaymentCallbackRegistry.get(callbackId);
        if (callbackId == -1 || callback == null) {
            resultHandler.finishWithResultCode(2);
            return;
        }
        payApi = new LoginApi(activity, gameCode);
        showOrderInfo();
        // This also creates cardStore, which McardPayTask uses to save the card after a payment.
        restoreSavedCard();

        // Passing null makes the adapter use its built-in denomination list.
        optionsGrid.setAdapter(new DenominationAdapter(this, activity.getApplicationContext(), null));

        ExpandToggleClickListener expandToggleClickListener = new ExpandToggleClickListener(this);
        selectorButton.setOnClickListener(expandToggleClickListener);

        McardSubmitClickListener submitClickListener = new McardSubmitClickListener(this);
        payButton.setOnClickListener(submitClickListener);

        // These listeners are attached after restoreSavedCard, so the restored card numbers do not
        // pass through the text watchers.
        cardNum1Input.setOnFocusChangeListener(new CardNum1FocusListener(this));
        cardNum1Input.addTextChangedListener(new CardNum1TextWatcher(this));

        cardNum2Input.setOnFocusChangeListener(new CardNum2FocusListener(this));
        cardNum2Input.addTextChangedListener(new CardNum2TextWatcher(this));
    }

    void finishWithResult() {
        // McardPayTask calls this after a successful payment, and also after a failure whose
        // exception did not ask to be shown.
        activity.setResult(5);
        activity.finish();
    }


    private void restoreSavedCard() {
        cardStore = new AccountStore(activity);
        SavedCard saved = cardStore.loadCard();
        // A saved card is used only when all three of its fields are present; otherwise the inputs
        // keep their layout content.
        if (saved == null || saved.cardNum1 == null || saved.cardNum2 == null || saved.denomination == null) {
            return;
        }
        cardNum1Input.setText(saved.cardNum1);
        cardNum2Input.setText(saved.cardNum2);
        // The card numbers are restored even when the saved denomination is not. The denomination
        // is skipped on the same positive Encoder.compare(amount, value) result that disables a
        // grid cell.
        if (Encoder.compare(amount, saved.denomination) > 0) {
            return;
        }
        selectDenomination(saved.denomination);
    }

    private void showOrderInfo() {
        TextView tv;
        tv = (TextView) activity.findViewById(R.id.netease_mpay__order_info);
        tv.setText(orderName + " | " + orderDesc);

        tv = (TextView) activity.findViewById(R.id.netease_mpay__order_amount);
        // resources must already be set; onPreCreate and onCreate both assign it before initialize
        // runs.
        tv.setText(amount + resources.getString(R.string.netease_mpay__order_amount_unit));
    }

    private void setupTitle() {
        super.setTitle(resources.getString(R.string.netease_mpay__mcard_title));
    }

    private void showExitDialog() {
        if (activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.NeteaseMpay_AlertDialog);
        dialog.setContentView(R.layout.netease_mpay__alert_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

        TextView tv = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
        Button btnContinue = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
        Button btnExit = (Button) dialog.findViewById(R.id.netease_mpay__alert_negative);

        tv.setText(R.string.netease_mpay__mpay_return_game);
        btnContinue.setText(R.string.netease_mpay__mpay_continue);
        btnExit.setText(R.string.netease_mpay__mpay_confirm_return_game);
        btnContinue.setOnClickListener(new ReturnContinueListener(this, dialog));
        btnExit.setOnClickListener(new ReturnExitListener(this, dialog));
    }


    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so the activity stays open until a button of the
        // exit dialog is used.
        showExitDialog();
        return true;
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        resources = activity.getResources();
        super.onPreCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The order of steps matters: the content view must be set before the findViewById calls,
        // and resultHandler and the views must exist before initialize, which can end early
        // through resultHandler and wires listeners onto these views.
        super.onCreate(bundle);
        activity.setContentView(R.layout.netease_mpay__channel_mcard);
        resources = activity.getResources();
        resultHandler = new ActivityResultHelper(activity);
        errorDialog = new AlertHelper(activity);

        selectorButton = (LinearLayout) activity.findViewById(R.id.netease_mpay__mcard_selector_button);
        cardNum1Input = (EditText) activity.findViewById(R.id.netease_mpay__mcard_card_num1);
        cardNum2Input = (EditText) activity.findViewById(R.id.netease_mpay__mcard_card_num2);
        payButton = (Button) activity.findViewById(R.id.netease_mpay__mcard_pay);
        optionsGrid = (GridViewNoScroll) activity.findViewById(R.id.netease_mpay__mcard_selector_options);
        setupTitle();
        initialize();
    }

}
