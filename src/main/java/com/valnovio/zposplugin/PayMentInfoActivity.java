/*
 * Runs a card-reader payment or balance query screen whose whole view tree is built in code.
 * onCreate builds the views, checks the launching intent (which sets paymentMethod), fills in the
 * order panel for payments, and registers this activity as the listener of the inherited
 * card-reader flow. The reader's progress arrives through the SwipingCardCallback methods, which
 * update the status text and the Bluetooth icon. Card and PIN results come back on
 * responseHandler, and server replies come back through onSuccess and onError, which tell the
 * calls apart by request code. A signature screen's result starts the pay request, and a
 * successful payment then uploads the signature.
 */
package com.valnovio.zposplugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.common.util.Base64Utils;
import com.valnovio.common.util.CommonUtils;
import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.AudioPlayer;
import com.valnovio.common.util.Logger;
import com.valnovio.common.volley.RequestCallback;
import com.valnovio.common.volley.RequestException;
import com.valnovio.common.volley.RequestTimeoutException;
import com.valnovio.zposplugin.model.MResource;
import com.valnovio.zposplugin.model.PayConfig;
import com.valnovio.zposplugin.model.PaymentApi;
import com.valnovio.zposplugin.model.PaymentMethod;
import com.valnovio.zposplugin.model.TerminalInfo;
import com.valnovio.zposplugin.model.R.ResourceUtils;
import com.valnovio.zposplugin.model.type.RequestParams;
import com.valnovio.zposplugin.model.type.TransferInfo;
import com.valnovio.zposplugin.widgets.LoadingDialog;
import com.valnovio.zposplugin.widgets.PayAlertDialog;
import com.valnovio.zposplugin.widgets.PayKeyboardCallback;
import com.valnovio.zposplugin.widgets.PayKeyboardDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as reader listener, server-request callback and PIN keyboard callback. The
 * fields paymentMethod, reader, context and uiHandler are used here without being declared, so
 * they come from the superclass chain.
 */
final public class PayMentInfoActivity extends SwipingCardActivity implements RequestCallback, SwipingCardCallback, PayKeyboardCallback {

    /**
     * These request codes are passed to each PaymentApi call and compared in onError and onSuccess
     * to tell the four server calls apart, so they only need to differ from one another.
     */
    final int queryBalanceCode = 0x102;
    final int payRequestCode = 0x104;
    final int initRequestCode = 0x108;
    final int signRequestCode = 0x109;
    TextView merchantNameView, orderIdView, amountView, goodsNameView, statusView;
    ImageView bluetoothIcon;

    /**
     * initPaymentView hides these panels and sets both fields to null on any screen other than a
     * payment, so any later use has to check for null first.
     */
    LinearLayout infoContainer = null;
    RelativeLayout swipeContainer = null;

    /**
     * Holds the last pay response, which onSuccess stores for the pay request code.
     */
    TransferInfo transferResult;
    JSONObject orderInfo = null;
    LoadingDialog loadingDialog = null;
    PayAlertDialog cancelDialog;
    PayKeyboardDialog keyboardDialog = null;
    /**
     * Set from the "File" extra of the signature screen's result and cleared when that file does
     * not exist; uploadSignature does nothing while it is empty.
     */
    String signaturePath = null;
    PayAlertDialog retryAlert = null;
    /**
     * Runs the delayed runnables posted after server replies and receives message 1 on the back
     * key. By contrast, responseHandler receives the reader's replies to pay, inquire and sendPin.
     */
    Handler callbackHandler = new PayMentInfoRefreshHandler(this);

    protected RequestParams requestParams;
    /**
     * Passed unchanged as the extra argument of both the pay request and the balance query.
     */
    String extraParam = "0";
    /**
     * Formats the current local time as fourteen digits, from year down to second, for the
     * reader's pay and inquire calls. The static instance is shared by every instance of the
     * activity.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private Handler responseHandler = new PayMentInfoHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because the platform
        // rejects features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The views are built before the intent is checked because initPaymentView writes into
        // them. hasValidIntent may finish the activity, so it must come before any code that
        // depends on the order data.
        View layout = buildLayout();
        setContentView(layout);

        // Besides checking, hasValidIntent assigns paymentMethod, and initPaymentView branches on
        // it.
        if (!hasValidIntent()) {
            return;
        }
        initPaymentView();
    }

    private void initPaymentView() {
        // 刷卡界面
        if (paymentMethod == PaymentMethod.Pay) {
            setTitleText("请刷卡");
        } else if (paymentMethod == PaymentMethod.QueryBalance) {
            setTitleText("查询余额");
        } else {
            setTitleText("");
        }

        // For balance and card-number queries the order panel is hidden and the swipe panel is
        // centred with larger top margins. Setting infoContainer to null afterwards keeps this
        // block from running a second time.
        if (paymentMethod != PaymentMethod.Pay && infoContainer != null) {
            infoContainer.setVisibility(View.GONE);
            infoContainer = null;
            if (swipeContainer != null) {
                // The cast holds because buildLayout adds swipeContainer to a vertical
                // LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) swipeContainer.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.topMargin = CommonUtils.dipToPx(this.context, 30);
                // 0x20012121 is the id that buildLayout assigns to the swiping animation image,
                // which sits inside swipeContainer's RelativeLayout.
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) findViewById(0x20012121).getLayoutParams();
                layoutParams2.topMargin = CommonUtils.dipToPx(this.context, 80);
                layoutParams2 = (RelativeLayout.LayoutParams) bluetoothIcon.getLayoutParams();
                layoutParams2.bottomMargin = CommonUtils.dipToPx(this.context, -10);
            }
            swipeContainer = null;
        }

        // Malformed order JSON is an invalid request: the screen finishes with no listener attached.
        if (paymentMethod == PaymentMethod.Pay) {
            try {
                String extra = this.getIntent().getExtras().getString("orderInfo");
                // getExtras is not null here, because hasValidIntent already finished any Pay
                // intent that had no extras or an empty orderInfo.
                orderInfo = new JSONObject(extra);
                merchantNameView.setText(orderInfo.optString("merchantName"));
                orderIdView.setText(orderInfo.optString("outOrderId"));
                // optLong returns 0 when totalAmount is missing, so the panel then shows a
                // formatted zero rather than failing.
                amountView.setText(Base64Utils.formatAmount(orderInfo.optLong("totalAmount")));
                goodsNameView.setText(orderInfo.optString("goodsName"));
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtils.showToast(this, "非法请求");
                finish();
                return;
            }
        }
        attachListener(this);
    }

    /**
     * This is a no-op when no loading dialog has been created or it is already hidden, so every
     * error and result path can call it freely.
     */
    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Maps the PaymentMethod extra: 1 becomes Pay, 2 becomes QueryBalance, and any other value,
     * including a missing extra that reads as 0, becomes QueryCardNo. QueryCardNo returns true at
     * once, without checking the action or the extras. For example, an intent with PaymentMethod 2
     * and the right action passes as long as it has any extras, whereas PaymentMethod 1 also needs
     * a non-empty orderInfo string.
     */
    protected boolean hasValidIntent() {
        int paymethod = this.getIntent().getIntExtra("PaymentMethod", 0);
        paymentMethod = (paymethod == 1 ? PaymentMethod.Pay : (paymethod == 2 ? PaymentMethod.QueryBalance : PaymentMethod.QueryCardNo));
        if (paymentMethod == PaymentMethod.QueryCardNo) {
            return true;
        }
        if (!"com.valnovio.wepayplatform_sdk.action.PayMentInfo".equals(this.getIntent().getAction())) {
            CommonUtils.showToast(this, "非法请求");
            finish();
            return false;
        }
        // Because && binds tighter than ||, extras are required for every method and orderInfo
        // only for Pay.
        if (this.getIntent().getExtras() == null || paymentMethod == PaymentMethod.Pay && TextUtils.isEmpty(this.getIntent().getExtras().getString("orderInfo"))) {
            CommonUtils.showToast(this, "非法请求");
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void onDeviceInfo(String deviceNo) {
        // Asks the server for the device key, under initRequestCode, for the reader that was just
        // identified. For payments the merchant code comes from the order JSON, and otherwise from
        // the intent extra. onSuccess then hands the returned "dwk" value to the reader.
        PaymentApi.requestDeviceKey(this, initRequestCode, this,
                paymentMethod == PaymentMethod.Pay ? orderInfo.optString("merchantCode") : this.getIntent().getStringExtra("merchantCode"), deviceNo);
    }

    /**
     * This must run only after requestParams holds an account number of at least four characters,
     * since the dialog shows its last four; for example, "12345678" yields "5678". The amount is
     * shown only for payments, and 0 is passed otherwise.
     */
    void showPinKeyboard() {
        if (this.isFinishing()) {
            return;
        }
        keyboardDialog = new PayKeyboardDialog(this, this.requestParams.getAccountNo().substring(this.requestParams.getAccountNo().length() - 4, this.requestParams.getAccountNo().length()),
                false, paymentMethod == PaymentMethod.Pay, paymentMethod == PaymentMethod.Pay ? orderInfo.optLong("totalAmount") : 0L);
        keyboardDialog.setCardNumber(PayConfig.cardNumber);
        // Dismissing the keyboard with back or outside a button goes to PayMentInfoCancelListener,
        // while button presses come back through onConfirm and onCancel.
        keyboardDialog.setOnCancelListener(new PayMentInfoCancelListener(this));

        keyboardDialog.showWithCallback(this);
    }

    void registerReceiver() {
        // Despite its name, all this does is dismiss the PIN keyboard if it is showing. The server
        // callbacks and the back key use it to take the keyboard off screen.
        if (keyboardDialog != null && keyboardDialog.isShowing()) {
            keyboardDialog.dismiss();
            return;
        }
    }

    /**
     * Cancels the retry alert when it is showing.
     */
    void cancelRetryAlert() {
        if (retryAlert != null && retryAlert.isShowing()) {
            retryAlert.cancel();
        }
    }

    /**
     * Cancelling the PIN entry reports an online decline to the reader and resets it before asking
     * whether to retry.
     */
    @Override
    public void onCancel() {
        resetCardReader(true);
        showRetryAlert("你已经取消操作，是否需要重新操作？", "重新连接");
    }

    @Override
    public void onConfirm(String pin) {
        // PIN block: length, six PIN digits, F padding
        this.reader.getSdk().sendPin(this.responseHandler,
                "06" + pin.substring(0, 6) + "FFFFFFFF"
                , false);
    }

    /**
     * Reader fields land in the RequestParams fields of the same meaning: the PIN cipher goes to
     * pinBlock, the track cipher to trackInfo, ICC data to icData, and the mcr tracks to
     * mcrTrack1 to 3. Missing keys leave a field unset. Any parse exception returns null instead
     * of a partial object.
     */
    RequestParams parseCardData(String cardData) {
        RequestParams requestParams = new RequestParams();
        try {
            JSONObject data = new JSONObject(cardData);
            // Only one trailing F is removed. For example, a masked number ending in "7890F" is
            // stored ending in "7890", and one without the F is stored as it is.
            if (data.has("maskedPAN")) {
                String temp = data.optString("maskedPAN");
                if (temp.endsWith("F")) {
                    temp = temp.substring(0, temp.length() - 1);
                }
                requestParams.setAccountNo(temp);
            }
            // A cipher without its random number, or the reverse, sets neither field, so both stay
            // empty together.
            if (data.has("pinBlockcipher") && data.has("pinRandomNumber")) {
                requestParams.setPinBlock(data.optString("pinBlockcipher"));
                requestParams.setPinRandom(data.optString("pinRandomNumber"));
            }

            if (data.has("encTrackcipher") && data.has("trackRandomNumber")) {
                requestParams.setTrackInfo(data.optString("encTrackcipher"));
                requestParams.setTrackRandom(data.optString("trackRandomNumber"));
            }

            // When both track and ICC data are present, trackRandom is written twice with the same
            // trackRandomNumber, so the order of these blocks does not change the result.
            if (data.has("iccdatacipher") && data.has("trackRandomNumber")) {
                requestParams.setTrackRandom(data.optString("trackRandomNumber"));
                requestParams.setIcData(data.optString("iccdatacipher"));

            }

            if (data.has("mcrEncTrack1")) {
                requestParams.setMcrTrack1(data.optString("mcrEncTrack1"));
            }

            if (data.has("mcrEncTrack2")) {
                requestParams.setMcrTrack2(data.optString("mcrEncTrack2"));
            }

            if (data.has("mcrEncTrack3")) {
                requestParams.setMcrTrack3(data.optString("mcrEncTrack3"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Callers receive null on any exception, for example input that is not JSON, so they
            // must handle null before using the result.
            requestParams = null;
        }
        return requestParams;
    }

    void showRetryAlert(String alertMessage, String posText) {
        // Any alert already showing is cancelled first, so only one retry alert is on screen at a
        // time.
        if (retryAlert != null && retryAlert.isShowing()) {
            retryAlert.cancel();
        }
        // An empty or null posText falls back to the default re-swipe label. The negative label
        // reads as cancelling a payment or a query, depending on paymentMethod.
        retryAlert = PayAlertDialog.show(this, "提示",
                alertMessage, TextUtils.isEmpty(posText) ? "重新刷卡" : posText,
                paymentMethod == PaymentMethod.Pay ? "取消支付" : "取消查询", false);
        retryAlert.setPositiveClickListener(new RestartCardReaderClickListener(this));
        retryAlert.setNegativeClickListener(new PayMentInfoExitClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled signature screen leaves the current state as
        // it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                String path = null;
                File imgFile = null;
                // Request code 1 is the signature screen. Its "File" extra must be non-empty and
                // name an existing file before the payment is sent.
                if (data != null && data.hasExtra("File") && !TextUtils.isEmpty(data.getStringExtra("File"))) {
                    signaturePath = data.getStringExtra("File");
                    path = signaturePath;
                    imgFile = new File(path);
                    Logger.debug("图片地址:" + path + "   " + imgFile.exists());
                }

                // When there is no result data, no path, or no file on disk, the signature is
                // cleared and the user is asked whether to abandon the payment, and no request is
                // made.
                if (data == null || imgFile == null || !imgFile.exists()) {
                    signaturePath = null;
                    showStatus("没有手写签名");
                    showRetryAlert("您确定放弃本次支付?", null);
                    return;
                }
                // The signature is present, so the pay request goes out now. It is uploaded only
                // after a successful payment.
                startPayment();
                break;
        }
    }

    private void startPayment() {
        // An older loading dialog is cancelled before a new one is shown, so that only one is ever
        // referenced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loadingDialog = LoadingDialog.show(context, "", paymentMethod == PaymentMethod.Pay ? "支付中，请稍后" : "查询中，请稍后", false);
        // This reads merchantCode, orderId and memberId from orderInfo, so it depends on
        // initPaymentView having parsed the order. The response arrives under payRequestCode.
        PaymentApi.pay(this, payRequestCode, this, requestParams, orderInfo.optString("merchantCode"),
                orderInfo.optString("orderId"), extraParam, orderInfo.optString("memberId"));
    }

    /**
     * The PIN cipher is stored in pinBlock by parseCardData. When it is empty, the user is asked
     * whether to query anyway instead of sending the request.
     */
    public void startBalanceQuery() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        // No request is sent without a PIN cipher. The user is shown the retry alert instead.
        if (TextUtils.isEmpty(requestParams.getPinBlock())) {
            showRetryAlert("你未输入银行卡密码是否查询?", null);
            return;
        }
        loadingDialog = LoadingDialog.show(context, "", "查询中，请稍后", false);
        // The merchant code comes from the intent extras, and the terminal serial comes from the
        // TerminalInfo singleton. The reply arrives under queryBalanceCode.
        PaymentApi.queryBalance(this, queryBalanceCode, this, requestParams,
                this.getIntent().getExtras().getString("merchantCode"), TerminalInfo.getInstance().getSn(), extraParam);
    }

    public void uploadSignature(TransferInfo stats, String orderId, String merchantCode) {
        // Without a signature path there is nothing to send, so no signRequestCode callback will
        // follow.
        if (TextUtils.isEmpty(signaturePath)) {
            return;
        }
        PaymentApi.uploadSignature(this, signRequestCode, this, merchantCode, stats.getInstructCode(), signaturePath);
    }

    @Override
    public void onPayStart() {
        // The beep is played only for readers without their own keypad, since keypad readers are
        // operated on the device itself.
        if (!reader.hasKeyboard()) {
            AudioPlayer.playAsset(this, "SwipingBeep.mp3");
        }
        showStatus(reader.hasKeyboard() ? "请在设备上操作" : "请刷卡或者插入ICC卡");
        String dateTime = dateFormat.format(Calendar.getInstance().getTime());
        // The amount is sent as the decimal string of the order's long totalAmount, alongside the
        // fixed code "156" and the current time from dateFormat. The reader's reply arrives on
        // responseHandler.
        reader.pay(responseHandler, String.valueOf(orderInfo.optLong("totalAmount")), "156", dateTime);
    }

    @Override
    public void onQueryStart() {
        if (!reader.hasKeyboard()) {
            AudioPlayer.playAsset(this, "SwipingBeep.mp3");
        }
        showStatus(reader.hasKeyboard() ? "请在设备上操作" : "请刷卡或者插入ICC卡");
        String dateTime = dateFormat.format(Calendar.getInstance().getTime());
        // This is the same as onPayStart but without an amount, since inquire only reads the card
        // for the balance query.
        reader.inquire(responseHandler, "156", dateTime);
    }

    @Override
    public void onReadingDeviceInfo(boolean audio) {
        showStatus("读取设备信息中...");
        updateStatus(2);
    }

    @Override
    public void onConnectFailed(boolean audio) {
        showStatus("连接设备失败");
        updateStatus(3);
        showRetryAlert("设备连接失败，是否需要重新连接？", "重新连接");
    }

    @Override
    public void onDeviceInfoFailed(boolean audio) {
        showStatus("读取设备信息失败");
        showRetryAlert("取设备信息失败，是否需要重新连接？", "重新连接");
    }

    @Override
    public void onReaderConnectFailed(boolean audio) {
        // An audio connection failure only updates the status text, while a Bluetooth failure also
        // offers to reconnect.
        if (audio) {
            showStatus("音频连接刷卡设备失败");
        } else {
            showStatus("蓝牙连接刷卡设备失败");
            showRetryAlert("蓝牙连接刷卡设备失败,是否重新连接？", "重新连接");
        }
    }

    @Override
    public void onInitializing(boolean audio) {
        showStatus("初始化设备中...");
    }

    @Override
    public void onInitialized(boolean audio) {
        showStatus("初始化设备成功");
    }

    @Override
    public void onDeviceChosen(boolean audio, boolean cancelled, DeviceItem device) {
        if (cancelled) {
            showStatus("取消设备连接");
        } else {
            showStatus("已选择设备:"+device.name);
        }
    }

    @Override
    public void onTradeStarting(boolean audio) {
        showStatus(paymentMethod == PaymentMethod.Pay ? "支付中..." : "查询中...");
    }

    @Override
    public void onScanStarted() {
        showStatus("扫描中...");
        updateStatus(1);
    }

    @Override
    public void onScanEnded() {
        showStatus("扫描结束");
    }

    @Override
    public void onBonding() {
        showStatus("配对中...");
    }

    @Override
    public void onAddCancelled() {
        showStatus("取消添加设备");
    }

    @Override
    public void onBondResult(boolean bonded) {
        if (bonded) {
            showStatus("配对成功");
        } else {
            showStatus("配对失败");
        }
        updateStatus(2);
    }

    @Override
    public void onConnecting(boolean audio) {
        showStatus("设备连接中...");
    }

    @Override
    protected void updateStatus(int state) {
        // The states are 1 for scanning, 2 for reading device info or a finished bonding, and 3
        // for a failed connection. Any other value leaves the icon unchanged.
        if (state == 1) {
            bluetoothIcon.setImageResource(MResource.getDrawableId(context, "zpos_pay_bluetooth_enabled"));
        } else if (state == 2) {
            bluetoothIcon.setImageResource(MResource.getDrawableId(context, "zpos_pay_bluetooth_connected"));
        } else if (state == 3) {
            bluetoothIcon.setImageResource(MResource.getDrawableId(context, "zpos_pay_bluetooth_disconnect"));
        }
    }

    void showStatus(String status) {
        statusView.setText(status);
    }

    protected View buildLayout() {
        RelativeLayout background = new RelativeLayout(context);
        background.setBackgroundColor(0xAAF5F5F5);
        background.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        View title = layoutInflaterTitle();
        // This background resource replaces the colour set just above, so the colour only applies
        // if the drawable cannot be drawn.
        background.setBackgroundResource(MResource
                .getDrawableId(context, "zpos_pay_pay_background"));
        // The ids given to the title and the service-phone bar anchor the BELOW and ABOVE rules at
        // the end of the method, which place the content between them.
        title.setId(0x10000200);
        background.addView(title);

        RelativeLayout.LayoutParams moneyParm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        moneyParm.addRule(RelativeLayout.CENTER_HORIZONTAL);
        moneyParm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View tel = layoutInflaterServiceTel();
        tel.setId(0x10000201);
        background.addView(tel, moneyParm);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        infoContainer = new LinearLayout(context);
        infoContainer.setOrientation(LinearLayout.VERTICAL);
        infoContainer.setBackgroundResource(MResource.getDrawableId(context, "zpos_pay_item_background"));

        LinearLayout merchantContainer = new LinearLayout(context);
        // shared by the three label views, later margin changes apply to all of them
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        merchantContainer.setOrientation(LinearLayout.HORIZONTAL);
        TextView view = new TextView(context);
        view.setText(ResourceUtils.getStringByName("merchantname_tips"));
        view.setTextColor(this.getResources().getColor(android.R.color.white));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // These margins are in raw pixels, unlike the dipToPx margins used elsewhere. Because
        // labelParams is reset further down, all three labels end up with 15, 5, 15, 5.
        labelParams.setMargins(15, 15, 15, 15);
        merchantContainer.addView(view, labelParams);
        merchantNameView = new TextView(context);
        merchantNameView.setText("");
        merchantNameView.setTextColor(this.getResources().getColor(android.R.color.white));
        merchantNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        merchantNameView.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        temp.setMargins(15, 15, 15, 15);
        merchantContainer.addView(merchantNameView, temp);
        temp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The negative top margins pull each row up so the three rows sit closer together inside
        // the info panel.
        temp.setMargins(0, -5, 0, 0);
        merchantContainer.setLayoutParams(temp);
        merchantContainer.setGravity(Gravity.CENTER_VERTICAL);
        infoContainer.addView(merchantContainer);

        LinearLayout orderIdContainer = new LinearLayout(context);
        orderIdContainer.setOrientation(LinearLayout.HORIZONTAL);
        view = new TextView(context);
        view.setText(ResourceUtils.getStringByName("order_tips"));
        view.setTextColor(this.getResources().getColor(android.R.color.white));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        orderIdContainer.addView(view, labelParams);
        orderIdView = new TextView(context);
        orderIdView.setText("");
        orderIdView.setTextColor(this.getResources().getColor(android.R.color.white));
        orderIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        orderIdView.setGravity(Gravity.RIGHT);
        temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        temp.gravity = Gravity.CENTER_VERTICAL;
        temp.setMargins(15, 15, 15, 15);
        orderIdContainer.addView(orderIdView, temp);
        temp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        temp.setMargins(0, -10, 0, 0);
        orderIdContainer.setLayoutParams(temp);
        orderIdContainer.setGravity(Gravity.CENTER_VERTICAL);
        infoContainer.addView(orderIdContainer);

        LinearLayout goodsContainer = new LinearLayout(context);
        goodsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The goods row reuses labelParams for the goods name and puts the amount, in larger 28sp
        // text, right-aligned beside it.
        goodsNameView = new TextView(context);

        goodsNameView.setTextColor(this.getResources().getColor(android.R.color.white));
        goodsNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        labelParams.setMargins(15, 5, 15, 5);
        goodsContainer.addView(goodsNameView, labelParams);
        amountView = new TextView(context);

        amountView.setTextColor(this.getResources().getColor(android.R.color.white));
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        temp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        temp.setMargins(15, 5, 15, 5);
        amountView.setGravity(Gravity.RIGHT);
        goodsContainer.addView(amountView, temp);
        temp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        temp.setMargins(0, -10, 0, 0);
        goodsContainer.setLayoutParams(temp);
        goodsContainer.setGravity(Gravity.CENTER_VERTICAL);
        infoContainer.addView(goodsContainer);

        temp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        temp.setMargins(15, 15, 15, 0);
        container.addView(infoContainer, temp);

        // The swipe panel is added to the vertical container, so its params are LinearLayout
        // params; initPaymentView depends on that when it casts them.
        swipeContainer = new RelativeLayout(context);
        swipeContainer.setBackgroundResource(MResource.getDrawableId(context, "zpos_pay_item_background"));
        temp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        temp.setMargins(15, 15, 15, 5);
        swipeContainer.setLayoutParams(temp);

        RelativeLayout swipingCardContainer = new RelativeLayout(context);
        // 0x10000202 is the anchor that the ALIGN_RIGHT and ALIGN_BOTTOM rules of the animation
        // and the Bluetooth icon refer to.
        swipingCardContainer.setId(0x10000202);
        swipingCardContainer.setBackgroundResource(MResource.getDrawableId(context, "zpos_pay_swipingcard"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        statusView = new TextView(context);
        statusView.setText("");
        statusView.setTextColor(this.getResources().getColor(android.R.color.black));
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        statusView.setGravity(Gravity.CENTER);
        swipingCardContainer.addView(statusView, layoutParams);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams5.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams5.topMargin = 10;
        swipeContainer.addView(swipingCardContainer, layoutParams5);

        ImageView swipingAnimation = new ImageView(context);
        swipingAnimation.setId(0x20012121);
        swipingAnimation.setImageResource(MResource.getDrawableId(context, "zpos_pay_swiping_animation"));
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_RIGHT, 0x10000202);
        // The negative right margins push the animation, and below it the icon, past the right
        // edge of the card image.
        layoutParams2.rightMargin = CommonUtils.dipToPx(context, -70);
        layoutParams2.topMargin = CommonUtils.dipToPx(context, 40);
        swipeContainer.addView(swipingAnimation, layoutParams2);
        bluetoothIcon = new ImageView(context);
        bluetoothIcon.setImageResource(MResource.getDrawableId(context, "zpos_pay_bluetooth_enabled"));
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_RIGHT, 0x10000202);
        layoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM, 0x10000202);
        layoutParams1.rightMargin = CommonUtils.dipToPx(context, -30);
        layoutParams1.bottomMargin = CommonUtils.dipToPx(context, 20);
        swipeContainer.addView(bluetoothIcon, layoutParams1);

        TextView tips = new TextView(context);
        tips.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        tips.setTextColor(this.getResources().getColor(android.R.color.white));
        tips.setText("打开移动终端和刷卡器的蓝牙进行连接");
        RelativeLayout.LayoutParams rparm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rparm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rparm.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rparm.bottomMargin = 0;
        swipeContainer.addView(tips, rparm);

        // This temp is the same object that was set on swipeContainer above, so the margins 15,
        // 15, 15, 5 apply here.
        container.addView(swipeContainer, temp);

        rparm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rparm.addRule(RelativeLayout.BELOW, title.getId());
        rparm.addRule(RelativeLayout.ABOVE, tel.getId());

        background.addView(container, rparm);
        return background;
    }

    @Override
    public void onError(int requestCode, RequestException error, String... parms) {
        // In the device-key failure branch, a null error or a timeout reports a network timeout,
        // and an SSL handshake cause points the user at the phone's clock. Both of these return
        // before the status text is updated.
        if (initRequestCode == requestCode) {
            if (error == null || error instanceof RequestTimeoutException) {
                showRetryAlert("初始化设备失败【网络连接超时】", null);
                return;
            }
            if (error.getCause() != null && error.getCause() instanceof SSLHandshakeException) {
                showRetryAlert("初始化设备失败【手机时间错误，请重新正确的设置手机时间】", null);
                return;
            }
            // The server result code "02014" gets its own message about an unregistered device,
            // and any other failure gets the generic re-swipe prompt.
            if (error.getResult() != null && "02014".equals(error.getResult().getCode())) {
                showRetryAlert("你的设备还未入库，请联系我们客服给予解决!", "重新刷卡");
            } else {
                showRetryAlert("初始化设备失败,是否重新刷卡？", "重新刷卡");
            }
            showStatus("初始化设备失败");
            return;
        }
        // When the pay request fails, the loading dialog is closed and the failure reason is
        // chosen in order: no error object, timeout, SSL handshake, then the server message or a
        // generic unknown-error text.
        if (payRequestCode == requestCode) {
            dismissLoading();
            showStatus("支付失败");
            if (error == null) {
                showRetryAlert("支付失败：【网络错误，服务器连接失败】", null);
            } else if (error instanceof RequestTimeoutException) {
                showRetryAlert("支付失败：【服务器连接超时】", null);
            } else if (error.getCause() != null && error.getCause() instanceof SSLHandshakeException) {
                showRetryAlert("初始化设备失败【手机时间错误，请重新正确的设置手机时间】", null);
                // The SSL case returns here, so unlike the other pay failures it does not decline
                // or reset the reader and does not dismiss the PIN keyboard.
                return;
            } else {
                showRetryAlert("支付失败【" + (error.getResult() != null ? error.getResult().getMsg() : "未知错误") + "】", null);
            }
            // Every other pay failure reports an online decline to the reader, resets it, and
            // takes the PIN keyboard off screen.
            resetCardReader(true);
            registerReceiver();
            return;
        }
        if (signRequestCode == requestCode) {
            registerReceiver();
            // Signature upload failures are reported through SignUploadFailedRunnable one second
            // later on callbackHandler, rather than on the spot.
            callbackHandler.postDelayed(new SignUploadFailedRunnable(this), 1000);
            return;
        }
        if (queryBalanceCode == requestCode) {
            dismissLoading();
            showStatus("查询余额失败");
            if (error == null) {
                showRetryAlert("查询余额失败：【网络错误，服务器连接失败】", null);
            } else if (error instanceof RequestTimeoutException) {
                showRetryAlert("查询余额失败：【服务器连接超时】", null);
            } else if (error.getCause() != null && error.getCause() instanceof SSLHandshakeException) {
                showRetryAlert("初始化设备失败【手机时间错误，请重新正确的设置手机时间】", null);
                return;
            } else {
                showRetryAlert("查询余额失败【" + (error.getResult() != null ? error.getResult().getMsg() : "未知错误") + "】", null);
            }
            resetCardReader(true);
            registerReceiver();
            return;
        }
    }

    @Override
    public void onSuccess(int requestCode, ApiResult result, String... datas) {
        if (initRequestCode == requestCode) {
            // The server's "dwk" value is handed to the reader as its work key, and the reader
            // reports back on the inherited uiHandler.
            reader.updateWorkKey(uiHandler, result.getData().optString("dwk"));
            return;
        }
        if (payRequestCode == requestCode) {
            registerReceiver();
            // The pay callback's result is cast directly to TransferInfo, so PaymentApi.pay must
            // deliver that subtype.
            TransferInfo transferResult = (TransferInfo) result;
            this.transferResult = transferResult;
            // Code "00" means success. The signature is uploaded, and the loading dialog stays up
            // until the upload callback. Any other code closes it and shows the server message, or
            // a default text if that is empty.
            if ("00".equals(transferResult.getCode())) {
                Logger.debug("支付成功");
                uploadSignature(transferResult, orderInfo.optString("orderId"), orderInfo.optString("merchantCode"));
                showStatus(paymentMethod == PaymentMethod.Pay ? "支付成功" : "查询成功");
            } else {
                dismissLoading();
                showStatus(TextUtils.isEmpty(transferResult.getMsg()) ? "支付失败" : transferResult.getMsg());
                showRetryAlert(TextUtils.isEmpty(transferResult.getMsg()) ? "支付失败" : transferResult.getMsg(), null);
            }
            // The reader is told the transaction was approved online, with the IC data, after both
            // outcomes of the pay response.
            setSignatureStatus(false);
            return;
        }
        if (signRequestCode == requestCode) {
            registerReceiver();
            callbackHandler.postDelayed(new SignUploadResultRunnable(this, result), 1000);
            return;
        }

        if (queryBalanceCode == requestCode) {
            registerReceiver();
            TransferInfo transferResult = (TransferInfo) result;
            if ("00".equals(transferResult.getCode())) {
                // A successful balance is passed on to QueryBalanceRunnable one second later. The
                // loading dialog is not closed on this path.
                callbackHandler.postDelayed(new QueryBalanceRunnable(this, transferResult), 1000);
            } else {
                dismissLoading();
                showStatus("查询余额失败");
                showRetryAlert(TextUtils.isEmpty(transferResult.getMsg()) ? "查询余额失败" : transferResult.getMsg(), null);
            }
            setSignatureStatus(false);
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels the retry alert, closes the PIN keyboard and leaves the next step
        // to callbackHandler's message 1. Returning false here skips super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelRetryAlert();
            registerReceiver();
            callbackHandler.sendEmptyMessage(1);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    void showCancelDialog() {
        // An older cancel dialog is closed first, so two confirmations never stack on screen.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.cancel();
        }

        cancelDialog = PayAlertDialog.show(this, "提示", String.format("你确定要取消本次%s?", paymentMethod == PaymentMethod.Pay ? "支付" : "查询"),
                "确定", "取消", false);
        cancelDialog.setPositiveClickListener(new PayMentInfoAbortClickListener(this));
        cancelDialog.setNegativeClickListener(new PayMentInfoDismissClickListener(this));
    }

    final void resetCardReader(boolean isAudio) {
        if (this.reader != null) {
            // The IC data, or an empty string when no card data exists, goes with the decline. A
            // true argument also resets the device.
            this.reader.sendOnlineDeclined(requestParams == null ? "" : requestParams.getIcData());
            if (isAudio) {
                this.reader.resetDevice(null);
            }
        }
    }

    private void setSignatureStatus(boolean isAudio) {
        if (this.reader != null) {
            // This mirrors resetCardReader but reports an online approval. Every caller in this
            // class passes false, so the device is not reset here.
            this.reader.sendOnlineApproved(requestParams == null ? "" : requestParams.getIcData());
            if (isAudio) {
                this.reader.resetDevice(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The cancel dialog is closed before super.onDestroy so it does not outlive the activity's
        // window.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.cancel();
        }
        super.onDestroy();
    }
}
