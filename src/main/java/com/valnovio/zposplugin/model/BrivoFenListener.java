/*
 * Callback that receives each flow's outcome; the codes match the constants in WepayResultUtil.
 */
package com.valnovio.zposplugin.model;

public interface BrivoFenListener {
    /**
     * @param paymentMethod 支付方式
     * @param code  24 取消  25 成功   26失败
     * @param orderID
     * @param Msg
     */
    void OnResult(PaymentMethod paymentMethod, int code, String orderID, String Msg);
}
