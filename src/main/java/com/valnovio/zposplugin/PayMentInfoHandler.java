/*
 * Turns card reader messages into steps of the payment screen: status text, card parsing, PIN
 * entry, and the hand-off to signature or balance query. Card data from codes 2 and 4 is parsed
 * into requestParams and checked against an optional cardNo extra. After that, either an on-screen
 * PIN keyboard is shown or, when the reader has its own keyboard, the flow moves on according to
 * paymentMethod. Code 10 carries the PIN result and continues the same way. QueryCardNo ends early
 * with the account number as JSON, and code 6 turns reader errors into a retry alert.
 */
package com.valnovio.zposplugin;

import android.os.Message;
import android.text.TextUtils;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.CommonUtils;
import com.valnovio.common.util.Logger;
import com.valnovio.common.util.WeakHandler;
import com.valnovio.zposplugin.model.PaymentMethod;
import com.valnovio.zposplugin.model.BrivoFen;
import com.valnovio.zposplugin.model.ActivityCollector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes card reader messages for PayMentInfoActivity, which it holds weakly.
 */
class PayMentInfoHandler
        extends WeakHandler {

    public PayMentInfoHandler(PayMentInfoActivity activity) {
        super(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (getReference() == null)
        {
            return;
        }
        final PayMentInfoActivity activity = (PayMentInfoActivity) getReference();

        // Code 1 is checked before the exiting flag, so the cancel dialog appears even while the
        // screen is closing; the message then reaches the switch, which has no case 1.
        if (msg.what == 1) {
            activity.showCancelDialog();
        }

        // Once exiting is set, every other code is ignored, so a closing screen starts no new
        // step.
        if (activity.exiting) {
            return;
        }
        Logger.debugWithTag("callBackHandler", " msg.what:" + msg.what);
        switch (msg.what) {
            case 0:
                // Code 0 only updates the status line; a null obj shows an empty string.
                activity.showStatus((msg.obj != null) ? msg.obj.toString() : "");
                break;

            case 10:
                // Code 10 splits obj's text at index 16: for a 24-character string, characters
                // 0-15 go to setPinBlock and 16-23 to setPinRandom. Text shorter than 16
                // characters throws, and requestParams is used without a null check, so it must
                // already be set.
                activity.requestParams.setPinBlock(msg.obj.toString().substring(0, 16));
                activity.requestParams.setPinRandom(msg.obj.toString().substring(16));
                // Pay opens the signature screen with request code 1; every other method starts
                // the balance query instead.
                if (activity.paymentMethod == PaymentMethod.Pay) {
                    ActivityLauncher.startActivity(activity, com.valnovio.zposplugin.SignatureActivity.class
                            , "com.valnovio.wepayplatform_sdk.action.Signature", null, 1, -1);
                    break;
                } else {
                    activity.startBalanceQuery();
                    break;
                }

            case 2:
                // Code 2 does nothing when obj is null or empty and only reaches the final break;
                // otherwise extraParam becomes "1" (code 4 uses "0") before parsing.
                if (msg.obj != null && msg.obj.toString().length() != 0) {
                    activity.extraParam = "1";
                    activity.requestParams = activity.parseCardData(msg.obj.toString());
                    // If the card string cannot be parsed, a retry is offered through showRetryAlert
                    // and handling stops.
                    if (activity.requestParams == null) {
                        activity.showRetryAlert("\u83B7\u53D6\u5237\u5361\u4FE1\u606F\u5931\u8D25\u662F\u5426\u91CD\u65B0\u652F\u4ED8?", null);
                        return;
                    }
                    // QueryCardNo needs only the card number: the reader is reset, result -1 is
                    // set, code 25 is reported with {"bankCardNo": ...} as JSON, and this and all
                    // collected activities are finished. A JSONException only prints its stack
                    // trace and skips those steps, and the return follows either way.
                    if (activity.paymentMethod == PaymentMethod.QueryCardNo) {
                        activity.resetCardReader(true);
                        JSONObject json = new JSONObject();
                        try {
                            json.put("bankCardNo", activity.requestParams.getAccountNo());
                            activity.setResult(-1);
                            BrivoFen.getInstance().OnResult(activity.paymentMethod, 25, "\u67E5\u8BE2\u6210\u529F", json.toString());
                            activity.finish();
                            ActivityCollector.getInstance().finishAll();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    // A non-empty cardNo in the intent pins the card to use. A swiped card with
                    // another number (compared as masked, since the reader gives the PAN masked) is rejected, and the prompt names its last four characters,
                    // so cardNo needs at least four characters and getExtras() must be non-null.
                    if (activity.getIntent().getExtras().containsKey("cardNo")) {
                        // A missing or empty cardNo accepts any card; a mismatch needs a non-empty
                        // cardNo whose formatCardNo output differs from that of the swiped account
                        // number.
                        if (!TextUtils.isEmpty(activity.getIntent().getExtras().getString("cardNo")) &&
                                !CommonUtils.formatCardNo(activity.requestParams.getAccountNo()).equals(CommonUtils.formatCardNo(activity.getIntent().getExtras().getString("cardNo")))) {
                            activity.resetCardReader(true);
                            // The reader is reset before the alert; for cardNo "12345678",
                            // substring(length - 4) puts "5678" into the prompt.
                            activity.showRetryAlert("\u8BF7\u4F7F\u7528\u5C3E\u53F7\u4E3A" + activity.getIntent().getExtras().getString("cardNo").substring(activity.getIntent().getExtras().getString("cardNo").length() - 4) + "\u7684\u94F6\u884C\u5361\u5237\u5361", "\u91CD\u65B0\u5237\u5361");
                            return;
                        }
                    }
                    // Without a reader keyboard, PIN entry moves to an on-screen keyboard, and
                    // neither the signature screen nor the balance query is started for this
                    // message.
                    if (!activity.reader.hasKeyboard()) {
                        activity.showStatus("\u8BF7\u5728\u624B\u673A\u4E0A\u8F93\u5165\u5BC6\u7801");
                        activity.showPinKeyboard();
                        break;
                    }
                    // With a reader keyboard, the on-screen PIN step is skipped, and the flow
                    // branches the same way as code 10.
                    if (activity.paymentMethod == PaymentMethod.Pay) {
                        ActivityLauncher.startActivity(activity, com.valnovio.zposplugin.SignatureActivity.class,
                                "com.valnovio.wepayplatform_sdk.action.Signature", null, 1, -1);
                        break;
                    } else {
                        activity.startBalanceQuery();
                        break;
                    }
                }
                break;

            case 4:
                // Unlike code 2, code 4 sets extraParam to "0" even when obj turns out to be
                // empty.
                activity.extraParam = "0";
                if (msg.obj == null || msg.obj.toString().length() == 0) {
                    break;
                }
                // A parse failure is handled as in code 2, with a retry alert and an immediate
                // return.
                activity.requestParams = activity.parseCardData(msg.obj.toString());
                if (activity.requestParams == null) {
                    activity.showRetryAlert("\u83B7\u53D6\u5237\u5361\u4FE1\u606F\u5931\u8D25\u662F\u5426\u91CD\u65B0\u652F\u4ED8?", null);
                    return;
                }
                if (activity.paymentMethod == PaymentMethod.QueryCardNo) {
                    activity.resetCardReader(true);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("bankCardNo", activity.requestParams.getAccountNo());
                        activity.setResult(-1);
                        BrivoFen.getInstance().OnResult(activity.paymentMethod, 25, "\u67E5\u8BE2\u6210\u529F", json.toString());
                        activity.finish();
                        ActivityCollector.getInstance().finishAll();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (activity.getIntent().getExtras().containsKey("cardNo")) {
                    if (!TextUtils.isEmpty(activity.getIntent().getExtras().getString("cardNo")) && !CommonUtils.formatCardNo(activity.requestParams.getAccountNo()).equals(CommonUtils.formatCardNo(activity.getIntent().getExtras().getString("cardNo")))) {
                        activity.resetCardReader(true);
                        activity.showRetryAlert("\u8BF7\u4F7F\u7528\u5C3E\u53F7\u4E3A" + activity.getIntent().getExtras().getString("cardNo").substring(activity.getIntent().getExtras().getString("cardNo").length() - 4) + "\u7684\u94F6\u884C\u5361\u5237\u5361", "\u91CD\u65B0\u5237\u5361");
                        // This break ends handleMessage just as the return in code 2 does, because
                        // nothing follows the switch.
                        break;
                    }
                }
                if (!activity.reader.hasKeyboard()) {
                    activity.showStatus("\u8BF7\u5728\u624B\u673A\u4E0A\u8F93\u5165\u5BC6\u7801");
                    activity.showPinKeyboard();
                    break;
                }
                if (activity.paymentMethod == PaymentMethod.Pay) {
                    ActivityLauncher.startActivity(activity, com.valnovio.zposplugin.SignatureActivity.class, "com.valnovio.wepayplatform_sdk.action.Signature", null, 1, -1);
                    break;
                }
                activity.startBalanceQuery();
                break;

            case 6:
                // Code 6 matches obj's error text by substring, so obj must be non-null here; the
                // first two branches replace it with fixed status and alert texts.
                if (msg.obj.toString().contains("\u4ea4\u6613\u53d6\u6d88")) {
                    activity.showRetryAlert("\u64cd\u4f5c\u88ab\u7528\u6237\u53d6\u6d88,\u662f\u5426\u91cd\u65b0\u5237\u5361\uFF1F", null);
                    activity.showStatus("\u64cd\u4f5c\u88ab\u7528\u6237\u53d6\u6d88");
                } else if (msg.obj.toString().contains("\u88c5\u7f6e\u64cd\u4f5c\u8d85\u65f6") || msg.obj.toString().contains("\u88c5\u7f6e\u6ca1\u6709\u56de\u590d")) {
                    activity.showStatus("\u5237\u5361\u64cd\u4f5c\u8d85\u65f6");
                    activity.showRetryAlert("\u5237\u5361\u64cd\u4f5c\u8d85\u65f6", null);
                } else if (!msg.obj.toString().contains("\u4e0d\u6b63\u786e\u7684IC\u5361") && !msg.obj.toString().contains("\u5237\u5361\u4e0d\u826f\u597d") && !msg.obj.toString().contains("\u5237\u5361\u6216\u63d2\u5361\u4e0d\u6b63\u5e38")) {
                    activity.showStatus(msg.obj.toString());
                    activity.showRetryAlert(msg.obj.toString(), null);
                } else {
                    activity.showStatus(msg.obj.toString());
                    activity.showRetryAlert(msg.obj.toString(), null);
                }
                break;
        }
    }
}
