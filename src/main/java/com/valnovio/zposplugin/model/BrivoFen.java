/*
 * Entry point the host app calls to start a card payment, a balance query or a card-number read.
 * Each public call stores the caller activity, listener and mode in the shared singleton and
 * checks its inputs. On a failed check it reports error code 26 straight to the listener.
 * Otherwise it packs the request into a Bundle and launches PayMentActivity with ACTION_PAYMENT
 * and REQCODE_WEPAY. OnResult is the single path by which results reach the most recently
 * registered listener.
 */
package com.valnovio.zposplugin.model;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.zposplugin.PayMentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BrivoFen {
    public static final String versionName = "1.0.5";

    /**
     * Passed as the request code on every launch from this class, for all three flows alike.
     */
    public static final int REQCODE_WEPAY = 0x205;

    /**
     * Static and overwritten by the pay and balance calls; the card-number call leaves it as it
     * was.
     */
    public static Context context;
    private static Activity currentActivity;//当前调用的Activity

    /**
     * Only the most recent listener is kept, so starting a new flow before the last one reports
     * sends that result to the new listener.
     */
    private BrivoFenListener listener;
    private boolean testMode;
    private String payParameters;
    private String totalAmount;

    private static BrivoFen instance;

    public static BrivoFen getInstance() {
        if (instance == null) {
            instance = new BrivoFen();
        }
        return instance;
    }

    private BrivoFen() {
    }

    /**
     * 调起刷卡界面进行支付
     *
     * @param mActivity
     * @param payParametersStr 支付参数
     * @param isTestMode       模式标志
     * @param brivoFenListener
     */
    public void genWepayPayRequestJar(Activity mActivity, final String payParametersStr, boolean isTestMode, BrivoFenListener brivoFenListener) {
        this.genWepayPayRequestJar(mActivity, payParametersStr, null, isTestMode, brivoFenListener, false);
    }

    /**
     * 带卡号的支付
     *
     * @param mActivity        调用插件的activity
     * @param payParametersStr 支付参数
     * @param cardNo           卡号
     * @param isTestMode       模式标志
     * @param brivoFenListener    支付结果回调
     */
    public void genWepayPayRequestJar(Activity mActivity, String payParametersStr, String cardNo, boolean isTestMode, BrivoFenListener brivoFenListener) {
        this.genWepayPayRequestJar(mActivity, payParametersStr, cardNo, isTestMode, brivoFenListener, false);
    }

    /**
     * 带卡号的支付
     *
     * @param mActivity        调用插件的activity
     * @param payParametersStr 支付参数
     * @param cardNo           卡号
     * @param isTestMode       模式标志
     * @param brivoFenListener    支付结果回调
     * @param isUserStream     是否用信息流交易
     */
    public void genWepayPayRequestJar(Activity mActivity, String payParametersStr, String cardNo, boolean isTestMode, BrivoFenListener brivoFenListener, boolean isUserStream) {
        // Set before validation, so even a rejected call changes the endpoint
        // PaymentApi.createOrder picks. The shorter overloads always pass false and so reset it.
        PayConfig.streamMode = isUserStream;
        currentActivity = mActivity;
        context = mActivity;
        listener = brivoFenListener;
        payParameters = payParametersStr;

        testMode = isTestMode;

        // Checked before the listener, so with empty parameters and a null listener the error
        // reaches no one.
        if(TextUtils.isEmpty(payParametersStr)) {
            Log.e("BrivoFen", "参数不能为空");
            OnResult(PaymentMethod.Pay, WepayResultUtil.REAULT_ERROR_CODE, null, null);
            return;
        }

        if(brivoFenListener == null) {
            Log.e("BrivoFen", "listener 不能为空");
            OnResult(PaymentMethod.Pay, WepayResultUtil.REAULT_ERROR_CODE, null, null);
            return;
        }

        try {
            JSONObject payParamObj = new JSONObject(payParametersStr);
            // The JSON must hold totalAmount readable as a long. If it is missing or unreadable, a
            // JSONException ends the call with error 26. For example, {"totalAmount":1200} stores
            // "1200".
            totalAmount = String.valueOf(payParamObj.getLong(WebPayConstants.EXTRA_TOTAL_AMOUNT));
        } catch (JSONException e) {
            e.printStackTrace();
            OnResult(PaymentMethod.Pay, WepayResultUtil.REAULT_ERROR_CODE, null, null);
            return;
        }

        Bundle bundle = new Bundle();
        // The value 1 marks the pay flow; the balance and card-number calls put 2 and 3 under the
        // same key.
        bundle.putInt("PaymentMethod", 1);
        // Added only when non-empty, so a null or empty cardNo leaves the key out of the bundle.
        if(!TextUtils.isEmpty(cardNo)) {
            bundle.putString("cardNo", cardNo);
        }
        bundle.putString(WebPayConstants.EXTRA_TOTAL_AMOUNT, totalAmount);
        bundle.putString(WebPayConstants.EXTRA_PAY_PARAMETERS, payParameters);
        bundle.putBoolean(WebPayConstants.EXTRA_MODE, testMode);

        ActivityLauncher.startActivity(currentActivity,
                PayMentActivity.class,
                WebPayConstants.ACTION_PAYMENT,
                bundle,
                REQCODE_WEPAY,
                -1);
    }

    /**
     * 余额查询
     *
     * @param mActivity
     * @param merchantCode 商户号
     * @param brivoFenListener
     * @param isTestMode   模式标志
     */
    public void genWepayQueryRequestJar(Activity mActivity, String merchantCode, BrivoFenListener brivoFenListener, boolean isTestMode) {
        // Does not touch PayConfig.streamMode, so that flag keeps whatever the last pay call set.
        currentActivity = mActivity;
        testMode = isTestMode;
        listener = brivoFenListener;
        context = mActivity;

        if(TextUtils.isEmpty(merchantCode)) {
            Log.e("BrivoFen", "merchantCode不能为空");
            OnResult(PaymentMethod.QueryBalance, WepayResultUtil.REAULT_ERROR_CODE, null, null);
            return;
        }

        Bundle bundle=new Bundle();
        bundle.putInt("PaymentMethod", 2);
        bundle.putString(WebPayConstants.EXTRA_MERCHANT_CODE,merchantCode);
        bundle.putBoolean(WebPayConstants.EXTRA_MODE,testMode);

        ActivityLauncher.startActivity(currentActivity,
                PayMentActivity.class,
                WebPayConstants.ACTION_PAYMENT,
                bundle,
                REQCODE_WEPAY,
                -1);
    }

    /**
     * 刷卡查询卡号
     *
     * @param mActivity
     * @param brivoFenListener
     */
    public void genWepayCardNoRequestJar(Activity mActivity, BrivoFenListener brivoFenListener) {
        // Sets neither context nor testMode and does not check the listener. The bundle therefore
        // carries the mode left by the last pay or balance call, or false if none has run.
        currentActivity = mActivity;
        listener = brivoFenListener;

        Bundle bundle=new Bundle();
        bundle.putInt("PaymentMethod", 3);
        bundle.putBoolean(WebPayConstants.EXTRA_MODE, testMode);

        ActivityLauncher.startActivity(currentActivity,
                PayMentActivity.class,
                WebPayConstants.ACTION_PAYMENT,
                bundle,
                REQCODE_WEPAY,
                -1);
    }

    /**
     * Forwards to the stored listener and silently drops the result when none is set.
     */
    public void OnResult(PaymentMethod paymentMethod, int resultCode, String orderID, String Msg) {
        if (listener != null) {
            listener.OnResult(paymentMethod, resultCode, orderID, Msg);
        }
    }
}
