/*
 * Wraps a QPOSService card reader as one shared object that turns caller requests into reader
 * commands and turns reader callbacks into messages on a Handler the caller supplies. Each request
 * method stores its Handler in the static resultHandler, checks its inputs and the deviceConnected
 * flag, then sends one command; the reader answers later through the QPOSServiceListener
 * callbacks, which pass results to the notify helpers. Helpers for final outcomes clear
 * resultHandler, so a request gets one closing message, while progress, data, device-state and
 * PIN-key messages leave it set. pay and inquire store the amount, currency, date and transaction
 * type before doTrade, because onRequestSetAmount and onRequestTime read those fields later.
 * posService is assigned only in init, so init has to run before the other requests.
 */
package com.valnovio.common.pos;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dspread.xpos.QPOSService;
import com.dspread.xpos.QPOSService.Display;
import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.EmvOption;
import com.dspread.xpos.QPOSService.Error;
import com.dspread.xpos.QPOSService.QPOSServiceListener;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.dspread.xpos.QPOSService.TransactionType;
import com.dspread.xpos.QPOSService.UpdateInformationResult;

import com.valnovio.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class QposDevice implements QPOSServiceListener {

    /**
     * Created lazily by getInstance; the first call builds it and later calls return the same
     * object.
     */
    private static QposDevice instance;
    /**
     * Amount given to the reader in onRequestSetAmount; pay sets it to the caller's amount and
     * inquire sets it to the empty string.
     */
    private static String amount = "";
    /**
     * Handler of the request in progress. Request methods store their Handler here, so a request
     * started before the last one ended takes over that request's later callbacks; the
     * final-outcome helpers set it back to null.
     */
    private static Handler resultHandler = null;
    /**
     * Assigned only in init, from QPOSService.getInstance for the chosen mode; connectBluetooth,
     * disconnect and destroy return early while it is null.
     */
    QPOSService posService;
    /**
     * init compares its transportType with this string; any other value, bluetoothMode included,
     * selects Bluetooth.
     */
    public String audioMode = "Audio";
    public String bluetoothMode = "BlueTooth";
    /**
     * Refreshed by each onQposIdResult and returned by isKeyboard; it starts true.
     */
    boolean keyboardPresent = true;
    /**
     * init sets it true for audio and false for Bluetooth; connectBluetooth acts only while it is
     * false.
     */
    private boolean audioConnected = true;
    /**
     * Gates the request methods: onRequestNoQposDetected and onRequestQposDisconnected clear it,
     * and onRequestQposConnected sets it again. It starts true, so requests go to the reader
     * before any connection callback has arrived.
     */
    private boolean deviceConnected = true;
    /**
     * Selects how onRequestBatchData treats its TLV: while true, the next TLV is parsed as a
     * balance reply; otherwise it is forwarded raw. pay and inquire reset it to false.
     */
    private boolean batchDataPending = false;
    /**
     * logDebug writes to the Android log only while this is true.
     */
    private boolean debugEnabled = false;
    /**
     * Read by onRequestFinalConfirm: false confirms the transaction to the reader and true
     * declines it.
     */
    private boolean finalConfirmDenied = false;
    /**
     * onGetPosComm sets it true when it starts a trade for mode 1.
     */
    boolean posCommReady = false;
    /**
     * Sent with the amount in onRequestSetAmount; pay sets PAYMENT and inquire sets INQUIRY.
     */
    private static TransactionType transactionType = TransactionType.GOODS;
    /**
     * Passed to the reader unchanged in onRequestTime; pay and inquire reject an empty date before
     * storing it here.
     */
    private static String tradeDate = "";
    /**
     * Currency code for onRequestSetAmount; pay and inquire fall back to 156 when the caller
     * passes null or an empty string.
     */
    private static String currencyCode = "156";


    private QposDevice() {
        // private constructor to enforce Singleton pattern
    }

    /**
     * Returns the single shared instance and builds it on the first call; a reader is attached
     * only by a later call to init.
     */
    public static QposDevice getInstance() {

        if (null == instance) {
            instance = new QposDevice();
        }
        return instance;
    }


    /**
     * Selects the mode by exact match with audioMode, so a null transportType throws
     * NullPointerException at equals. Both branches pass the application context, not the given
     * one, and register this object as the listener for every reader callback. If
     * QPOSService.getInstance returns null, posService stays null and no listener is set.
     */
    public void init(Context context, String transportType) {

        if (transportType.equals(audioMode)) {
            // Use audio jack mode
            posService = QPOSService.getInstance(QPOSService.CommunicationMode.AUDIO);
            audioConnected = true;
            if (posService != null) {
                posService.setConext(context.getApplicationContext());
                posService.initListener(this);
            }
        } else {
            // Use Bluetooth mode
            posService = QPOSService.getInstance(QPOSService.CommunicationMode.BLUETOOTH_2Mode);
            audioConnected = false;
            if (posService != null) {
                posService.setConext(context.getApplicationContext());
                posService.initListener(this);
            }
        }
    }

    ///////////选蓝牙连机用?
    public void connectBluetooth(Handler handler, String bluetoothName) {
        // Without init there is no service to connect through.
        if (posService == null) {
            return;
        }
        // In audio mode the call is ignored, and the handler is not stored.
        if (!audioConnected) {
            resultHandler = handler;
            logDebug("setConnectBT:" + bluetoothName);
            // The connect task, built from this instance and the device name, is posted to run on
            // the handler's thread; resultHandler holds the same handler, so
            // onRequestQposConnected and the other connection callbacks report to it.
            resultHandler.post(new ConnectBtTask(this, bluetoothName));
        }
    }

    /**
     * Starts a balance inquiry. The static fields are written before doTrade because the reader's
     * later onRequestSetAmount and onRequestTime callbacks read them. Example: a call with an
     * empty currency code and a non-empty date stores currency 156, amount "" and type INQUIRY.
     */
    public void inquire(Handler handler, String currencyCode, String tradeDate) {
        batchDataPending = false;
        resultHandler = handler;
        // Only the date is required here; the error text is the same one pay uses when the date or
        // the amount is missing. notifyError also clears the handler that was just stored.
        if (TextUtils.isEmpty(tradeDate)) {
            notifyError("交易日期或者交易金额不能为空");
            return;
        }
        if (deviceConnected) {
            transactionType = TransactionType.INQUIRY;
            QposDevice.tradeDate = tradeDate;
            QposDevice.amount = "";
            if (TextUtils.isEmpty(currencyCode)) {
                QposDevice.currencyCode = "156";
            } else {
                QposDevice.currencyCode = currencyCode;
            }
            // The reader reports how the card was presented in onDoTradeResult.
            posService.doTrade();
        } else
            notifyError("装置未插上");
    }

    /**
     * Reports the value from the last onQposIdResult, or true if no ID has been queried yet.
     */
    public boolean isKeyboard() {
        return keyboardPresent;
    }

    /**
     * When isSdk is true, the PIN block goes through the service's sendPin; when false, it goes
     * through pinKey_TDES_ALL, whose result returns in onPinKey_TDES_Result. Neither path checks
     * deviceConnected.
     */
    public void sendPin(Handler handler, String pinBlock, boolean isSdk) {
        resultHandler = handler;
        if (isSdk) {
            posService.sendPin(pinBlock);
        } else
            posService.pinKey_TDES_ALL(0, pinBlock, 5);
    }

    /**
     * Follows the same flow as inquire, but both the amount and the date must be non-empty; the
     * amount goes to the reader as given, with no format check here.
     */
    public void pay(Handler handler, String amount, String currencyCode, String tradeDate) {
        batchDataPending = false;
        resultHandler = handler;
        if (TextUtils.isEmpty(tradeDate) || TextUtils.isEmpty(amount)) {
            notifyError("交易日期或者交易金额不能为空");
            return;
        }
        if (deviceConnected) {
            transactionType = TransactionType.PAYMENT;
            QposDevice.tradeDate = tradeDate;
            QposDevice.amount = amount;
            if (TextUtils.isEmpty(currencyCode)) {
                QposDevice.currencyCode = "156";
            } else {
                QposDevice.currencyCode = currencyCode;
            }
            posService.doTrade();
        } else
            notifyError("装置未插上");
    }

    /**
     * The ID returns in onQposIdResult, which ends the request with the ID or an error.
     */
    public void queryPosId(Handler handler) {
        resultHandler = handler;
        if (deviceConnected) {
            posService.getQposId();
        } else
            notifyError("装置未插上");
    }

    /**
     * Answered by onQposInfoResult, which ends the request with a JSON string.
     */
    public void queryPosInfo(Handler handler) {

        resultHandler = handler;
        if (deviceConnected) {
            posService.getQposInfo();
        } else
            notifyError("装置未插上");
    }

    /**
     * Expects exactly 40 characters: the first 32 are sent as the key data and the last 8 as its
     * check value. A string of 39 or 41 characters is rejected before deviceConnected is checked;
     * the outcome of a valid call returns in onRequestUpdateWorkKeyResult.
     */
    public void updateWorkKey(Handler handler, String data) {
        resultHandler = handler;
        if (TextUtils.isEmpty(data) || data.length() != 40) {
            notifyError("初始化失败，数据长度错误");
            return;
        }
        if (deviceConnected) {
            String keyData = data.substring(0, 32);
            String checkValue = data.substring(32);
            posService.udpateWorkKey(keyData, checkValue);
        } else
            notifyError("装置未插上");
    }

    public void initDevice(Handler handler) {
        // The handler is stored before the reset starts, so callbacks triggered by the reset
        // report to this caller; while no device is connected, the caller gets the error at once.
        resultHandler = handler;
        if (deviceConnected) {
            // Runs the reset off the caller's thread. Each call's executor ends once its reset has
            // run.
            ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
            singleThreadExecutor.execute(new ResetPosTask(this));
            singleThreadExecutor.shutdown();
        } else
            notifyError("装置未插上");
    }

    /**
     * Sends progress text only; the handler is kept, so more messages for the same request can
     * follow.
     */
    private void notifyMessage(String data) {


        // 进度信息
        if (null != resultHandler)
            MessageHelper.sendProgress(resultHandler, data);
    }


    /**
     * Ends the request: sends once, then clears resultHandler, so later callbacks are dropped
     * until a new request stores a handler. notifyError, notifyResult, notifyBatchData and
     * notifyValue end a request in the same way.
     */
    private void notifySuccess(Object data) {
        if (null != resultHandler) {
            // 状态信息
            MessageHelper.sendStatus(resultHandler, data);
            resultHandler = null;
        }
    }


    /**
     * With no handler stored, for example once a request has already ended, the error is dropped.
     */
    private void notifyError(String errorInfo) {
        if (null != resultHandler) {
            // 状态信息
            MessageHelper.sendError(resultHandler, errorInfo);
            resultHandler = null;
        }
    }


    /**
     * Keeps the handler, so the request stays open while the caller sees the data;
     * onRequestSelectEmvApp uses it for the application list.
     */
    private void notifyData(Object data) {
        // 数据(从 POS 机返回的数据)
        if (null != resultHandler)
            MessageHelper.sendInfo(resultHandler, data);
    }

    /**
     * Ends the request through sendData; onRequestOnlineProcess uses it for the chip card data.
     */
    private void notifyResult(Object data) {
        if (null != resultHandler) {
            MessageHelper.sendData(resultHandler, data);
            resultHandler = null;
        }
    }

    /**
     * Ends the request with the raw TLV from onRequestBatchData.
     */
    private void notifyBatchData(Object data) {
        //ic卡批量信息
        if (null != resultHandler) {
            MessageHelper.sendBatchData(resultHandler, data);
            resultHandler = null;
        }
    }

    /**
     * Ends the request through sendCancel; onDoTradeResult uses it for the swipe JSON.
     */
    private void notifyValue(Object data) {
        if (null != resultHandler) {
            MessageHelper.sendCancel(resultHandler, data);
            resultHandler = null;
        }
    }

    /**
     * The three device-state helpers keep the handler, so a connection change reported during a
     * request does not end that request.
     */
    private void notifyDeviceMissing() {
        if (null != resultHandler) {
            MessageHelper.sendStart(resultHandler);
        }
    }


    private void notifyDeviceConnected() {
        if (null != resultHandler) {
            MessageHelper.sendStop(resultHandler);
        }
    }


    private void notifyDeviceDisconnected() {
        if (null != resultHandler) {
            MessageHelper.sendClose(resultHandler);
        }
    }

    /**
     * Writes at error level under a fixed tag, and only while debugEnabled is true.
     */
    private void logDebug(String data) {
        if (debugEnabled) {
            Log.e("DspreadMposDevice", data);
        }

    }

    /**
     * Sends the result through sendTimeout and keeps the handler set.
     */
    private void notifyPinKeyResult(Object data) {
        if (null != resultHandler) {
            MessageHelper.sendTimeout(resultHandler, data);
        }
    }


    /**
     * Branches on how the card was presented. ICC starts the chip flow and keeps the request open;
     * MCR ends the request with the swipe data as JSON; NONE, NOT_ICC, BAD_SWIPE, NO_RESPONSE and
     * NO_UPDATE_WORK_KEY end it with an error. Any other value sends nothing and leaves the
     * handler set.
     */
    @Override
    public void onDoTradeResult(DoTradeResult doTradeResult, Hashtable<String, String> decodeData) {
        Logger.warn("onDoTradeResult   " + doTradeResult);
        if (doTradeResult == DoTradeResult.NONE) {
            notifyError("装置未插上");
        } else if (doTradeResult == DoTradeResult.ICC) {
            logDebug("EMV ICC Start");
            notifyMessage("读取IC卡数据中．．．");
            // Starts the chip application on the reader; the request stays open for the callbacks
            // that follow.
            posService.doEmvApp(EmvOption.START);
        } else if (doTradeResult == DoTradeResult.NOT_ICC) {
            notifyError("不正确的IC卡");
        } else if (doTradeResult == DoTradeResult.BAD_SWIPE) {
            notifyError("刷卡不良好");
        } else if (doTradeResult == DoTradeResult.MCR) {
            // The text built from these values is used only by logDebug; a key the reader did not
            // return appears as the word null.
            String swipeInfo = "";
            String formatID_str = decodeData.get("formatID");
            String maskedPAN_str = decodeData.get("maskedPAN");
            String expiryDate_str = decodeData.get("expiryDate");
            String cardHolderName_str = decodeData.get("cardholderName");
            String ksn_str = decodeData.get("ksn");
            String serviceCode_str = decodeData.get("serviceCode");
            String track1Length_str = decodeData.get("track1Length");
            String track2Length_str = decodeData.get("track2Length");
            String track3Length_str = decodeData.get("track3Length");
            String encTracks_str = decodeData.get("encTracks");
            String encTrack1_str = decodeData.get("encTrack1");
            String encTrack2_str = decodeData.get("encTrack2");
            String encTrack3_str = decodeData.get("encTrack3");
            String partialTrack_str = decodeData.get("partialTrack");
            String pinKsn_str = decodeData.get("pinKsn");
            String trackksn_str = decodeData.get("trackksn");
            String pinBlock_str = decodeData.get("pinBlock");
            swipeInfo = swipeInfo + "formatID  " + formatID_str + "\n";
            swipeInfo = swipeInfo + "maskedPAN  " + maskedPAN_str + "\n";
            swipeInfo = swipeInfo + "expiryDate  " + expiryDate_str + "\n";
            swipeInfo = swipeInfo + "cardHolderName  " + cardHolderName_str + "\n";
            swipeInfo = swipeInfo + "ksn  " + ksn_str + "\n";
            swipeInfo = swipeInfo + "pinKsn  " + pinKsn_str + "\n";
            swipeInfo = swipeInfo + "trackksn  " + trackksn_str + "\n";
            swipeInfo = swipeInfo + "serviceCode  " + serviceCode_str + "\n";
            swipeInfo = swipeInfo + "track1Length  " + track1Length_str + "\n";
            swipeInfo = swipeInfo + "track2Length  " + track2Length_str + "\n";
            swipeInfo = swipeInfo + "track3Length  " + track3Length_str + "\n";
            swipeInfo = swipeInfo + "encTracks  " + encTracks_str + "\n";
            swipeInfo = swipeInfo + "encTrack1  " + encTrack1_str + "\n";
            swipeInfo = swipeInfo + "encTrack2  " + encTrack2_str + "\n";
            swipeInfo = swipeInfo + "encTrack3  " + encTrack3_str + "\n";
            swipeInfo = swipeInfo + "partialTrack  " + partialTrack_str + "\n";
            swipeInfo = swipeInfo + "pinBlock  " + pinBlock_str + "\n";
            logDebug("刷卡信息 :" + swipeInfo);
            // The encrypted tracks go into the JSON twice, as encTrackcipher and as mcrEncTracks.
            // Android's JSONObject.put removes a key whose value is null, so fields the reader did
            // not return are left out rather than written as null.
            JSONObject json = new JSONObject();
            try {
                json.put("maskedPAN", decodeData.get("maskedPAN"));
                json.put("encTrackcipher", decodeData.get("encTracks"));
                json.put("pinBlockcipher", decodeData.get("pinBlock"));
                json.put("trackRandomNumber", decodeData.get("trackRandomNumber"));
                json.put("pinRandomNumber", decodeData.get("pinRandomNumber"));
                json.put("mcrEncTracks", decodeData.get("encTracks"));
                json.put("mcrEncTrack1", decodeData.get("encTrack1"));
                json.put("mcrEncTrack2", decodeData.get("encTrack2"));
                json.put("mcrEncTrack3", decodeData.get("encTrack3"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            logDebug(json.toString());
            notifyValue(json.toString());
        } else if (doTradeResult == DoTradeResult.NO_RESPONSE) {
            notifyError("刷卡或插卡不正常");
        } else if (doTradeResult == DoTradeResult.NO_UPDATE_WORK_KEY) {
            notifyError("未更新工作密钥");
        }
    }


    /**
     * Maps each reader error to a text and ends the request; the four input errors share one text,
     * and any value not listed gets the generic unknown-error text.
     */
    @Override
    public void onError(Error errorState) {
        Logger.warn("onError   " + errorState);
        if (errorState == Error.CMD_NOT_AVAILABLE) {
            notifyError("命令不可用");
        } else if (errorState == Error.TIMEOUT) {
            notifyError("装置没有回复");
        } else if (errorState == Error.DEVICE_RESET) {
            notifyError("设置已重置");
        } else if (errorState == Error.DEVICE_BUSY) {
            notifyError("设备忙碌");
        } else if (errorState == Error.INPUT_OUT_OF_RANGE) {
            notifyError("输入无效");
        } else if (errorState == Error.INPUT_INVALID_FORMAT) {
            notifyError("输入无效");
        } else if (errorState == Error.INPUT_ZERO_VALUES) {
            notifyError("输入无效");
        } else if (errorState == Error.INPUT_INVALID) {
            notifyError("输入无效");
        } else if (errorState == Error.CASHBACK_NOT_SUPPORTED) {
            notifyError("不支持提款");
        } else if (errorState == Error.CRC_ERROR) {
            notifyError("CRC错误");
        } else if (errorState == Error.COMM_ERROR) {
            notifyError("通讯错误");
        } else if (errorState == Error.MAC_ERROR) {
            notifyError("MAC错误");
        } else if (errorState == Error.CMD_TIMEOUT) {
            notifyError("装置操作超时");
        } else {
            notifyError("未知错误");
        }
    }

    /**
     * Strips a single trailing F before returning the number: "12345F" becomes "12345", while
     * "1234FF" becomes "1234F". Null or empty input ends the request with an error.
     */
    @Override
    public void onGetCardNoResult(String cardNo) {
        Logger.warn("onGetCardNoResult   ");
        if (!TextUtils.isEmpty(cardNo)) {
            if (cardNo.endsWith("F")) {
                cardNo = cardNo.substring(0, cardNo.length() - 1);
            }
            notifySuccess(cardNo);
        } else {
            notifyError("获取银行卡卡号失败");
        }
    }


    /**
     * The presence of posId decides between success and error, but the keyboard flag is updated in
     * both cases, after the message has been sent.
     */
    @Override
    public void onQposIdResult(Hashtable<String, String> posIdData) {
        Logger.warn("onQposIdResult   " + posIdData);
        String posId = posIdData.get("posId");

        String isKeyboard = posIdData.get("isKeyboard");

        if (TextUtils.isEmpty(posId)) {
            notifyError("获取设备ID失败");
        } else {
            notifySuccess(posId);
        }
        // Only the exact string "false" clears the flag; null, "true" or any other text sets it.
        keyboardPresent = !"false".equals(isKeyboard);
    }

    @Override
    public void onQposInfoResult(Hashtable<String, String> posInfoData) {
        Logger.warn("onQposInfoResult   " + posInfoData);

        // The null-to-empty defaults feed only the debug text; the JSON below reads the raw
        // values.
        String isSupportedTrack1 = posInfoData.get("isSupportedTrack1") == null ? "" : posInfoData.get("isSupportedTrack1");
        String isSupportedTrack2 = posInfoData.get("isSupportedTrack2") == null ? "" : posInfoData.get("isSupportedTrack2");
        String isSupportedTrack3 = posInfoData.get("isSupportedTrack3") == null ? "" : posInfoData.get("isSupportedTrack3");
        String bootloaderVersion = posInfoData.get("bootloaderVersion") == null ? "" : posInfoData.get("bootloaderVersion");
        String firmwareVersion = posInfoData.get("firmwareVersion") == null ? "" : posInfoData.get("firmwareVersion");
        String isUsbConnected = posInfoData.get("isUsbConnected") == null ? "" : posInfoData.get("isUsbConnected");
        String isCharging = posInfoData.get("isCharging") == null ? "" : posInfoData.get("isCharging");
        String batteryLevel = posInfoData.get("batteryLevel") == null ? "" : posInfoData.get("batteryLevel");
        String hardwareVersion = posInfoData.get("hardwareVersion") == null ? "" : posInfoData.get("hardwareVersion");
        StringBuilder sb = new StringBuilder();
        sb.append("isSupportedTrack1:" + isSupportedTrack1 + "\n");
        sb.append("isSupportedTrack2:" + isSupportedTrack2 + "\n");
        sb.append("isSupportedTrack3:" + isSupportedTrack3 + "\n");
        sb.append("bootloaderVersion:" + bootloaderVersion + "\n");
        sb.append("firmwareVersion:" + firmwareVersion + "\n");
        sb.append("isUsbConnected:" + isUsbConnected + "\n");
        sb.append("isCharging:" + isCharging + "\n");
        sb.append("batteryLevel:" + batteryLevel + "\n");
        sb.append("hardwareVersion:" + hardwareVersion + "\n");
        logDebug("QPOS信息:     " + sb.toString());

        // Keys are renamed for the caller: bootloaderVersion becomes bootloader_version, and
        // updateWorkKeyFlag becomes isUpdateWorkKey. batteryLevel is logged but not sent. Absent
        // values are left out, because put with a null value removes the key.
        JSONObject json = new JSONObject();
        try {

            json.put("bootloader_version", posInfoData.get("bootloaderVersion"));
            json.put("firmware_version", posInfoData.get("firmwareVersion"));
            json.put("hardware_version", posInfoData.get("hardwareVersion"));

            json.put("isSupportedTrack1", posInfoData.get("isSupportedTrack1"));
            json.put("isSupportedTrack2", posInfoData.get("isSupportedTrack2"));
            json.put("isSupportedTrack3", posInfoData.get("isSupportedTrack3"));
            json.put("isUsbConnected", posInfoData.get("isUsbConnected"));
            json.put("isCharging", posInfoData.get("isCharging"));


            json.put("isUpdateWorkKey", posInfoData.get("updateWorkKeyFlag"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifySuccess(json.toString());
    }

    /**
     * The same callback serves two uses, chosen by batchDataPending; the flag is cleared before
     * parsing, so only one TLV is read as a balance.
     */
    @Override
    public void onRequestBatchData(String tlv) {
        Logger.warn("onRequestBatchData   " + tlv);
        if (batchDataPending) {
            batchDataPending = false;
            // A balance reply must be exactly 36 characters: characters 6 to 9 become
            // ECCurrencyCode (4 characters), and characters 20 to 31 become ECBalance (12
            // characters). Any other length, or an empty string, ends the request with an error.
            if (!TextUtils.isEmpty(tlv) && tlv.length() == 36) {

                JSONObject json = new JSONObject();
                try {
                    json.put("ECCurrencyCode", tlv.substring(6, 10));
                    json.put("ECBalance", tlv.substring(20, 32));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notifySuccess(json.toString());
                return;
            }
            notifyError("获取电子现金余额失败");
            return;
        }
        // When no balance reply is pending, the TLV goes to the caller unparsed and the request
        // ends.
        notifyBatchData(tlv);
    }

    /**
     * Only logged; no MAC is sent back from here.
     */
    @Override
    public void onRequestCalculateMac(String calMac) {
        Logger.warn("onRequestCalculateMac   " + calMac);
    }

    /**
     * Turns reader prompts into progress texts. CLEAR_DISPLAY_MSG and unlisted values send
     * nothing, REMOVE_CARD sends an empty text, and PLEASE_WAIT and PROCESSING share one text.
     * None of these ends the request.
     */
    @Override
    public void onRequestDisplay(Display display) {
        Logger.warn("onRequestDisplay   " + display);
        if (display == Display.CLEAR_DISPLAY_MSG) {


        } else if (display == Display.PLEASE_WAIT) {
            notifyMessage("正在处理中,请稍候...");

        } else if (display == Display.REMOVE_CARD) {
            notifyMessage("");


        } else if (display == Display.TRY_ANOTHER_INTERFACE) {
            notifyMessage("请尝试另一个接口");


        } else if (display == Display.PROCESSING) {
            notifyMessage("正在处理中,请稍候...");


        } else if (display == Display.INPUT_PIN_ING) {
            notifyMessage("请在设备上输入密码");

        } else if (display == Display.MAG_TO_ICC_TRADE) {
            notifyMessage("请在设备上插入ICC卡");

        } else {

        }
        logDebug("onRequestDisplay：" + display);

    }

    /**
     * With finalConfirmDenied at its initial value of false, the transaction is confirmed.
     */
    @Override
    public void onRequestFinalConfirm() {
        Logger.warn("onRequestFinalConfirm   ");
        if (!finalConfirmDenied) {

            posService.finalConfirm(true);

        } else {

            posService.finalConfirm(false);

        }
    }

    @Override
    public void onRequestIsServerConnected() {
        Logger.warn("onRequestIsServerConnected   ");
        // Answers true without checking any connection.
        posService.isServerConnected(true);
    }

    @Override
    public void onRequestOnlineProcess(String tlv) {
        Logger.warn("onRequestOnlineProcess   " + tlv);
        // The chip card's data goes to the caller as data (what 2), which ends the request; the
        // caller's sendOnlineApproved or sendOnlineDeclined then lets the transaction finish.
        notifyResult(HexUtils.parseResponse(tlv).toString());

    }

    @Override
    public void onRequestNoQposDetected() {
        // Clears deviceConnected, so later request methods report an error instead of sending
        // commands; the handler is kept.
        Logger.warn("onRequestNoQposDetected   ");
        deviceConnected = false;
        notifyDeviceMissing();

    }

    @Override
    public void onRequestQposConnected() {
        Logger.warn("onRequestQposConnected   ");
        // Sets the flag again, so request methods send commands once more.
        deviceConnected = true;
        notifyDeviceConnected();
    }

    @Override
    public void onRequestQposDisconnected() {
        // Has the same effect on the flag as onRequestNoQposDetected, but is reported through a
        // different MessageHelper call.
        Logger.warn("onRequestQposDisconnected   ");
        deviceConnected = false;
        notifyDeviceDisconnected();
    }

    @Override
    public void onRequestSelectEmvApp(ArrayList<String> appList) {
        Logger.warn("onRequestSelectEmvApp   " + appList);
        // The list goes out through notifyData, which keeps the request open.
        notifyData(appList);
    }

    @Override
    public void onRequestSetAmount() {
        // Reads the static values stored by pay or inquire; after an inquiry the amount is the
        // empty string. The second argument to setAmount is always an empty string.
        Logger.warn("onRequestSetAmount   " + amount + "   " + currencyCode + "    " + transactionType);

        posService.setAmount(amount, "", currencyCode, transactionType);
    }

    @Override
    public void onRequestTime() {
        Logger.warn("onRequestTime   ");
        // Sends tradeDate as pay or inquire stored it, unchanged.
        posService.sendTime(tradeDate);
    }

    // Online result with response code "05"
    public void sendOnlineDeclined(String tlv) {
        // The caller's TLV, which may be empty, follows the fixed prefix unchanged;
        // deviceConnected is not checked.
        posService.sendOnlineProcessResult("8A023035" + tlv);
    }

    // Online result with response code "00"
    public void sendOnlineApproved(String tlv) {
        // Sent in the same way as sendOnlineDeclined, with a different prefix.
        posService.sendOnlineProcessResult("8A023030" + tlv);
    }

    @Override
    public void onRequestSignatureResult(byte[] data) {
        // The signature data is ignored; the call is only logged.
        Logger.warn("onRequestSignatureResult   ");

    }

    @Override
    public void onRequestTransactionLog(String tlv) {
        Logger.warn("onRequestTransactionLog   " + tlv);

    }

    @Override
    public void onRequestTransactionResult(TransactionResult transactionResult) {
        // APPROVED ends the request with a null payload. Each listed failure has its own text, and
        // any other value gets the generic unknown-error text.
        Logger.warn("onRequestTransactionResult   " + transactionResult);
        if (transactionResult == TransactionResult.APPROVED) {
            notifySuccess(null);
        } else if (transactionResult == TransactionResult.TERMINATED) {
            notifyError("交易终止");
        } else if (transactionResult == TransactionResult.DECLINED) {
            notifyError("交易失败");
        } else if (transactionResult == TransactionResult.CANCEL) {
            notifyError("交易取消");
        } else if (transactionResult == TransactionResult.CAPK_FAIL) {
            notifyError("交易失败﹝CAPK失败﹞");
        } else if (transactionResult == TransactionResult.NOT_ICC) {
            notifyError("不成功﹝不是IC卡﹞");
        } else if (transactionResult == TransactionResult.SELECT_APP_FAIL) {
            notifyError("不成功﹝APP失败﹞");
        } else if (transactionResult == TransactionResult.DEVICE_ERROR) {
            notifyError("装置错误");
        } else if (transactionResult == TransactionResult.CARD_NOT_SUPPORTED) {
            notifyError("不支持的卡");
        } else if (transactionResult == TransactionResult.MISSING_MANDATORY_DATA) {
            notifyError("缺少必要的数据");
        } else if (transactionResult == TransactionResult.CARD_BLOCKED_OR_NO_EMV_APPS) {
            notifyError("卡已被锁或无EMV应用程序");
        } else if (transactionResult == TransactionResult.INVALID_ICC_DATA) {
            notifyError("无效IC卡数据");
        } else {
            notifyError("未知错误");
        }

    }

    @Override
    public void onRequestUpdateWorkKeyResult(UpdateInformationResult updateInformationResult) {
        Logger.warn("onRequestUpdateWorkKeyResult   " + updateInformationResult);

        // Only the four listed results send a message; any other value leaves the request open.
        // UPDATE_PACKET_LEN_ERROR uses the same text as the length check in updateWorkKey.
        if (updateInformationResult == UpdateInformationResult.UPDATE_SUCCESS) {
            notifySuccess(null);
        } else if (updateInformationResult == UpdateInformationResult.UPDATE_FAIL) {
            notifyError("初始化失败");
        } else if (updateInformationResult == UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR) {
            notifyError("初始化失败，密钥校验值错误");
        } else if (updateInformationResult == UpdateInformationResult.UPDATE_PACKET_LEN_ERROR) {
            notifyError("初始化失败，数据长度错误");
        }
    }

    @Override
    public void onRequestWaitingUser() {
        Logger.warn("onRequestWaitingUser   ");


    }

    @Override
    public void onReturnApduResult(boolean isSuccess, String data, int length) {
        Logger.warn("onReturnApduResult   " + isSuccess);
        // Success ends the request with the response data; the length argument is not used.
        if (isSuccess) {
            notifySuccess(data);
        } else {
            notifyError("APDU执行失败");
        }
    }


    @Override
    public void onReturnGetPinResult(Hashtable<String, String> result) {
        Logger.warn("onReturnGetPinResult   ");
        // The PIN block and its KSN are logged only while debug logging is on; nothing is sent to
        // the caller.
        String data = result.get("pinBlock");
        String pinKsn = result.get("pinKsn");
        logDebug("get Pin Data -->" + data + "  " + pinKsn);

    }

    @Override
    public void onReturnPowerOffIccResult(boolean isSuccess) {
        Logger.warn("onReturnPowerOffIccResult   " + isSuccess);
        // Both success and failure end the request.
        if (isSuccess) {
            notifySuccess("ICC关闭成功");
        } else {
            notifyError("Icc关闭失败");
        }
    }

    @Override
    public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {
        Logger.warn("onReturnPowerOnIccResult   " + isSuccess);
        // Only the success flag is used; ksn, atr and atrLength are ignored.
        if (isSuccess) {
            notifySuccess("Icc上电成功");
        } else {
            notifyError("Icc上电失败");
        }
    }

    @Override
    public void onReturnReversalData(String tlv) {
        // Reversal data is only logged, never sent to the caller.
        Logger.warn("onReturnReversalData   " + tlv);

    }

    @Override
    public void onReturnSetSleepTimeResult(boolean isSuccess) {
        Logger.warn("onReturnSetSleepTimeResult   " + isSuccess);

    }


    @Override
    public void onReturnCustomConfigResult(boolean isSuccess, String result) {
        Logger.warn("onReturnCustomConfigResult   " + isSuccess);

    }

    @Override
    public void onRequestSetPin() {
        Logger.warn("onRequestSetPin   ");

        // The PIN is taken afterwards, on the reader's keypad or the phone's, and goes online as
        // a PIN block, so the kernel goes on without one.
        posService.emptyPin();

    }

    @Override
    public void onReturnSetMasterKeyResult(boolean isSuccess) {
        Logger.warn("onReturnSetMasterKeyResult   ");

    }

    @Override
    public void onBluetoothBondFailed() {
        Logger.warn("onBluetoothBondFailed   ");

    }

    @Override
    public void onBluetoothBondTimeout() {
        Logger.warn("onBluetoothBondTimeout   ");

    }

    @Override
    public void onBluetoothBonded() {
        Logger.warn("onBluetoothBonded   ");

    }

    @Override
    public void onBluetoothBonding() {
        Logger.warn("onBluetoothBonding   ");

    }

    @Override
    public void onLcdShowCustomDisplay(boolean isSuccess) {
        Logger.warn("onLcdShowCustomDisplay   ");

    }

    @Override
    public void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> batchAPDUResult) {
        // Builds one line per response in the map's insertion order, with the index in brackets
        // followed by the response text; the result is only logged.
        StringBuilder result = new StringBuilder();
        result.append("APDU Responses: \n");
        for (Map.Entry<Integer, String> entry : batchAPDUResult.entrySet()) {
            result.append("[").append(entry.getKey()).append("]").append(": ").append(entry.getValue()).append("\n");
        }
        Logger.warn("onReturnBatchSendAPDUResult   " + result.toString());

    }

    /**
     * Empty body: cashback results are ignored, and the request stays open.
     */
    @Override
    public void onReturniccCashBack(java.util.Hashtable<String, String> result) {

    }

    @Override
    public void onUpdatePosFirmwareResult(UpdateInformationResult result) {

    }

    @Override
    public void onReturnDownloadRsaPublicKey(HashMap<String, String> result) {

    }

    @Override
    public void onGetPosComm(int mod, String amount, String posid) {
        // Only mode 1 acts: it sets posCommReady and starts a trade with doTrade(30). The amount
        // and posid arguments are not stored, and other modes do nothing.
        if (mod == 1) {
            posCommReady = true;
            this.posService.doTrade(30);
        }

    }

    public void disconnect() {
        if (posService == null) {
            return;
        }
        // Calls disconnectBT whichever mode init selected.
        posService.disconnectBT();
    }

    /**
     * Does nothing before init. Otherwise it disconnects first, then runs the destroy task on a
     * new cached thread pool, so the caller's thread does not wait for it.
     */
    public void destroy() {
        if (posService == null) {
            return;
        }
        disconnect();
        ExecutorService service = Executors.newCachedThreadPool();
        service.execute(new DestroyPosTask(this));
    }

    @Override
    public void onUpdateMasterKeyResult(boolean isSuccess, java.util.Hashtable<String, String> result) {

    }

    @Override
    public void onPinKey_TDES_Result(String result) {
        logDebug("onPinKey_TDES_Result : " + result);
        // Forwarded through notifyPinKeyResult, which keeps the handler, so the request stays open
        // after the PIN result.
        notifyPinKeyResult(result);
    }

    /**
     * Empty body: exception data from the chip flow is ignored.
     */
    @Override
    public void onEmvICCExceptionData(String tlv) {

    }

    @Override
    public void onSetParamsResult(boolean isSuccess, java.util.Hashtable<String, Object> result) {

    }

    @Override
    public void onGetInputAmountResult(boolean isSuccess, String amount) {

    }

    @Override
    public void onReturnNFCApduResult(boolean isSuccess, String data, int length) {

    }

    @Override
    public void onReturnPowerOnNFCResult(boolean isSuccess, String ksn, String atr, int atrLength) {

    }

    @Override
    public void onReturnPowerOffNFCResult(boolean isSuccess) {

    }

    @Override
    public void onCbcMacResult(String mac) {

    }

    @Override
    public void onReadBusinessCardResult(boolean isSuccess, String data) {

    }

    @Override
    public void onWriteBusinessCardResult(boolean isSuccess) {

    }

    /**
     * Empty body: the amount confirmation result is ignored, like the other empty callbacks above
     * it.
     */
    @Override
    public void onConfirmAmountResult(boolean isSuccess) {

    }

}
