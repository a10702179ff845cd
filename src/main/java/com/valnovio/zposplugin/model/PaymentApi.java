/*
 * Builds and sends every payment-server request. Each helper fills a parameter map, wraps it with
 * buildPacket into one PACKET form field, and hands it to VolleyUtils with a response parser and
 * an ApiEndpoint URL. Calls must follow an order set by shared PayConfig state. verifyMerchant
 * creates the random key and stores it in PayConfig.randomKey, and createOrder, queryBalance and
 * pay then encrypt their payload with it into packChiper. queryBalance and pay also read
 * PayConfig.token and use the Base64-decoded PayConfig.cryptoKey for the input-mode code. The
 * String... params are read by position, so passing too few throws ArrayIndexOutOfBoundsException.
 */
package com.valnovio.zposplugin.model;

import android.text.TextUtils;

import com.valnovio.common.util.Base64Utils;
import com.valnovio.common.util.ResponseParser;
import com.valnovio.common.volley.RequestCallback;
import com.valnovio.common.volley.RequestException;
import com.valnovio.common.volley.VolleyUtils;
import com.valnovio.wepayplatform.ValnovioCrypto;
import com.valnovio.zposplugin.model.type.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentApi {
    /**
     * Type values stored on the ApiEndpoint constants; they are plain mutable statics, not final.
     */
    public static int TYPE_PRIMARY = 1;
    public static int TYPE_SECONDARY = 2;

    // The setting gateway.url (a system property), when set, points the test address elsewhere.
    static String TEST_BASE_URL = System.getProperty("gateway.url", "http://203.0.113.10:4186/payment-pre-interface/");
    static String PROD_BASE_URL = "https://gateway.example/";

    /**
     * 通用post请求
     * @param context 上下文
     * @param reqCode 当前请求码
     * @param endpoint 接口地址
     * @param paramMap Map对象（不需要参数传null）
     * @param parser 结果解析器
     * @param callback Volly请求的回调
     */
    public static void sendRequest(Object context, int reqCode, ResponseParser parser, ApiEndpoint endpoint, RequestCallback callback, Map paramMap) {
        // Rejects a null callback before any network work; the thrown exception is then the
        // caller's only signal.
        if (callback == null) {
            throw new NullPointerException("HttpHandlerCallback can not is empty");
        }
        VolleyUtils.sendRequest(context, reqCode, endpoint.toString(), paramMap, parser, callback);
    }

    /**
     * 带文件上传的请求
     * @param context 上下文
     * @param reqCode 当前请求码
     * @param parser 结果解析器
     * @param endpoint 接口地址
     * @param callback Volly请求的回调
     * @param paramMap 参数Map对象（不需要参数传null）
     * @param fileName 文件参数key
     * @param filePaths 文件路径 {path1,path2,...pathN}
     */
    public static void sendRequestWithFile(Object context, int reqCode, ResponseParser parser, ApiEndpoint endpoint, RequestCallback callback, Map paramMap, String fileName, String[] filePaths) {
        // Same null check as sendRequest. The field name and file paths go to VolleyUtils
        // unchanged.
        if (callback == null) {
            throw new NullPointerException("HttpHandlerCallback can not is empty");
        }
        VolleyUtils.sendRequestWithFile(context, reqCode, endpoint.toString(), paramMap, parser, callback, fileName, filePaths);
    }

    /**
     * Only merchantCode[0] is read. Must run before createOrder, queryBalance and pay because it
     * sets the key they encrypt with, and each call replaces that key.
     */
    public static void verifyMerchant(Object context, int reqCode, RequestCallback callback, String... merchantCode) {
        Map paramMap = new HashMap();
        paramMap.put("merchantCode", merchantCode[0]);

        // The new key replaces PayConfig.randomKey before the request is sent, so it is stored
        // even if encryption or sending then fails.
        String randomKey = Base64Utils.generateRandom(16);
        PayConfig.randomKey = randomKey;
        try {
            paramMap.put("twk", ValnovioCrypto.Public_Encrypt(randomKey, null));
        } catch (Exception e) {
            e.printStackTrace();
            // On an encryption failure the callback gets onError with no exception and an empty
            // array, and nothing is sent.
            callback.onError(reqCode, (RequestException) null, new String[0]);
            return;
        }

        sendRequest(context, reqCode, new VerifyMerchantResponseParser(), ApiEndpoint.REQ_POST_VERIFY_MERCHANT, callback, buildPacket(paramMap));
    }
    /**
     * 创建订单接口
     * @param context 上下文
     * @param reqCode 当前请求码
     * @param callback 请求回调
     */
    public static void createOrder(Object context, int reqCode, RequestCallback callback, String... params) {
        Map paramMap = new HashMap();
        paramMap.put("merchantCode", params[0]);
        paramMap.put("token", params[1]);
        // params[2] is the plaintext order payload. It is triple-DES encrypted with the bytes of
        // PayConfig.randomKey, so verifyMerchant must have set that key first.
        paramMap.put("packChiper", ValnovioCrypto.TripleDes_Encrypt(params[2].toString().getBytes(), PayConfig.randomKey.getBytes()));

        // PayConfig.streamMode, set by BrivoFen, picks the stream create-order path over the plain
        // one.
        sendRequest(context, reqCode, new CreateOrderResponseParser(),
                PayConfig.streamMode ? ApiEndpoint.REQ_POST_CREATEORDER_STREAM : ApiEndpoint.REQ_POST_CREATEORDER,
                callback, buildPacket(paramMap));
    }

    /**
     * 获取设备主密钥接口
     * @param reqCode
     * @param callback
     */
    public static void requestDeviceKey(Object context, int reqCode, RequestCallback callback, String... params) {
        // Sends only merchantCode and sn and uses neither the random key nor the token, so it
        // needs no earlier verifyMerchant call.
        Map paramMap = new HashMap();
        paramMap.put("merchantCode", params[0]);
        paramMap.put("sn", params[1]);

        sendRequest(context, reqCode, new ItemFactory(), ApiEndpoint.REQ_POST_GET_DWK, callback, buildPacket(paramMap));
    }

    /**
     * 签名接口
     * @param context
     * @param reqCode
     * @param callback
     * @param params
     */
    public static void uploadSignature(Object context, int reqCode, RequestCallback callback, String... params) {
        Map paramMap = new HashMap();
        paramMap.put("merchantCode", params[0]);
        paramMap.put("orderId", params[1]);

        // params[2] is a single file path, sent under the signature form key next to the packed
        // merchantCode and orderId.
        sendRequestWithFile(context, reqCode, new DefaultResponseParser(), ApiEndpoint.REQ_POST_UPLOAD_SIGN_PIC, callback, buildPacket(paramMap), "signature", new String[]{params[2]});
    }

    public static void queryBalance(Object context, int reqCode, RequestCallback callback, RequestParams requestParams, String... params) {
        // params are merchantCode, sn and cardMedium in that order; card data comes from
        // requestParams.
        Map paramMap = new HashMap();
        paramMap.put("merchantCode", params[0]);
        // The token sits in the outer map beside merchantCode, while card details go only inside
        // packChiper.
        paramMap.put("token", PayConfig.token);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merchantCode", params[0]);
            jsonObject.put("sn", params[1]);
            jsonObject.put("cardNo", requestParams.getAccountNo());
            jsonObject.put("trackRandom", requestParams.getTrackRandom());
            jsonObject.put("trackInfo", requestParams.getTrackInfo());
            // The merchant name is a fixed string here, not the one returned by verifyMerchant.
            jsonObject.put("merchantName", "示例商户");
            jsonObject.put("icData", requestParams.getIcData());
            jsonObject.put("cardMedium", params[2]);
            jsonObject.put("pinRandom", requestParams.getPinRandom());
            // inputMode is one of four fixed codes, chosen by whether a PIN block is present and
            // whether cardMedium is "0". For example, cardMedium "1" sends "051" with a PIN block
            // and "052" without one. Each code is triple-DES encrypted with the Base64-decoded
            // PayConfig.cryptoKey.
            if (!TextUtils.isEmpty(requestParams.getPinBlock())) {
                if ("0".equals(params[2])) {
                    jsonObject.put("inputMode", ValnovioCrypto.TripleDes_Encrypt("021".getBytes(), Base64Utils.decode(PayConfig.cryptoKey)));
                } else {
                    jsonObject.put("inputMode", ValnovioCrypto.TripleDes_Encrypt("051".getBytes(), Base64Utils.decode(PayConfig.cryptoKey)));
                }
                // Added only in the PIN branch, so without a PIN block the pin key is absent.
                jsonObject.put("pin", requestParams.getPinBlock());
            } else {
                if ("0".equals(params[2])) {
                    jsonObject.put("inputMode", ValnovioCrypto.TripleDes_Encrypt("022".getBytes(), Base64Utils.decode(PayConfig.cryptoKey)));
                } else {
                    jsonObject.put("inputMode", ValnovioCrypto.TripleDes_Encrypt("052".getBytes(), Base64Utils.decode(PayConfig.cryptoKey)));
                }
            }
        } catch (Exception e) {
            // A failure while filling the JSON is only printed; the partly filled object is still
            // encrypted and sent below.
            e.printStackTrace();
        }

        // Encrypts the whole JSON text with PayConfig.randomKey, so verifyMerchant must have run
        // first.
        paramMap.put("packChiper", ValnovioCrypto.TripleDes_Encrypt(jsonObject.toString().getBytes(), PayConfig.randomKey.getBytes()));
        sendRequest(context, reqCode, new BalanceResponseParser(), ApiEndpoint.REQ_POST_QUERY_AMOUNT, callback, buildPacket(paramMap));
    }

    public static void pay(Object context, int reqCode, RequestCallback callback, RequestParams requestParams, String... params) {
        // params are merchantCode, orderId, cardMedium and memberId. memberId is sent only when
        // non-empty, but params[3] must still be passed.
        Map paramMap = new HashMap();
        paramMap.put("merchantCode", params[0]);
        paramMap.put("token", PayConfig.token);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merchantCode", params[0]);
            jsonObject.put("orderId", params[1]);
            jsonObject.put("cardNo",  requestParams.getAccountNo());
            jsonObject.put("isDevice", String.valueOf(2));
            if (!TextUtils.isEmpty(requestParams.getPinBlock())) {
                if ("0".equals(params[2])) {
                    // Same four-way inputMode choice as queryBalance; trim() leaves these literals
                    // unchanged.
                    jsonObject.put("inputMode", ValnovioCrypto.TripleDes_Encrypt("021".trim().getBytes(), Base64Utils.decode(PayConfig.cryptoKey)));
                } else {
                    jsonObject.put("inputMode", ValnovioCrypto.TripleDes_Encrypt("051".trim().getBytes(), Base64Utils.decode(PayConfig.cryptoKey)));
                }
                jsonObject.put("pin", requestParams.getPinBlock());
            } else {
                if ("0".equals(params[2])) {
                    jsonObject.put("inputMode", ValnovioCrypto.TripleDes_Encrypt("022".trim().getBytes(),Base64Utils.decode(PayConfig.cryptoKey)));
                } else {
                    jsonObject.put("inputMode", ValnovioCrypto.TripleDes_Encrypt("052".trim().getBytes(),Base64Utils.decode(PayConfig.cryptoKey)));
                }
            }
            jsonObject.put("cardMedium", params[2]);
            // Comes from the TerminalInfo singleton and stays null unless setSn was called. In
            // that case JSONObject.put removes the sn key instead of storing it.
            jsonObject.put("sn", TerminalInfo.getInstance().getSn());
            if (!TextUtils.isEmpty(params[3])) {
                jsonObject.put("memberId", params[3]);
            }
            jsonObject.put("pinRandom", requestParams.getPinRandom());
            jsonObject.put("trackRandom", requestParams.getTrackRandom());
            jsonObject.put("trackInfo", requestParams.getTrackInfo());
            jsonObject.put("icData", requestParams.getIcData());
        } catch (Exception e) {
            e.printStackTrace();
        }

        paramMap.put("packChiper", ValnovioCrypto.TripleDes_Encrypt(jsonObject.toString().getBytes(), PayConfig.randomKey.getBytes()));
        // Payment replies use the same BalanceResponseParser, so they also arrive as TransferInfo.
        sendRequest(context, reqCode, new BalanceResponseParser(), ApiEndpoint.REQ_POST_PAY, callback, buildPacket(paramMap));
    }

    /**
     * Wraps the map as {"project_id":…,"param":{…}} and stores the JSON text under the single key
     * PACKET. For example, {merchantCode=M1} in test mode becomes
     * PACKET={"project_id":"test","param":{"merchantCode":"M1"}}. An empty map omits param. A
     * non-String key or a JSON error is printed and leaves the returned map without PACKET.
     */
    private static Map buildPacket(Map param) {
        Map packet = new HashMap();
        JSONObject json = new JSONObject();
        try {
            json.put("project_id", getProjectId());
            JSONObject params = new JSONObject();
            if (!param.isEmpty()) {
                for (Object o : param.entrySet()) {
                    Map.Entry entry = (Map.Entry)o;
                    params.put((String)entry.getKey(), entry.getValue());
                }
                json.put("param", params);
            }
            packet.put("PACKET", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packet;
    }

    /**
     * Follows PayConfig.production, just as the base URL chosen in ApiEndpoint does.
     */
    static String getProjectId() {
        return PayConfig.production?"BRIVOFEN_PAY":"test";
    }
}
