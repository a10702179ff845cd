/*
 * Lists the server operations as enum constants, each pairing a relative path with a description
 * and a type. PaymentApi uses a constant's toString() as the full request URL.
 */
package com.valnovio.zposplugin.model;

public enum ApiEndpoint {
    REQ_POST_TRANSACTIONFLOW(PaymentApi.TYPE_SECONDARY,"LiushuiChaXun","query/queryOrderList.do"),
    REQ_POST_PAY(PaymentApi.TYPE_SECONDARY, "支付/消费接口", "pos/pay.do"),
    REQ_POST_QUERYBIN(PaymentApi.TYPE_SECONDARY, "Card Bin Query", "query/cardBin.do"),
    REQ_POST_QUERY_BILL(PaymentApi.TYPE_SECONDARY, "查询交易记录接口","query/queryOrderList.do" ),
    REQ_POST_UPLOAD_PIC(PaymentApi.TYPE_SECONDARY, "图片上传接口", "base/fileUpload.do"),
    REQ_POST_QUERY_AMOUNT(PaymentApi.TYPE_SECONDARY,"余额查询", "zpos/queryBalance.do"),
    REQ_POST_GET_DWK(PaymentApi.TYPE_SECONDARY, "获取zpos设备主密钥(payment)", "zpos/getDwk.do"),
    REQ_POST_UPLOAD_SIGN_PIC(PaymentApi.TYPE_SECONDARY, "上传签名图片(payment)","zpos/signature.do" ),
    REQ_POST_CREATEORDER_STREAM(PaymentApi.TYPE_SECONDARY,"创建订单(信息流payment)","order/stream/createOrder.do"),
    REQ_POST_CREATEORDER(PaymentApi.TYPE_SECONDARY,"创建订单(payment)","order/createOrder.do" ),
    REQ_POST_VERIFY_MERCHANT(PaymentApi.TYPE_SECONDARY, "获取令牌(payment)", "verify/verify.do");


    private String path;
    private String description;
    int type;

    ApiEndpoint(int type, String description, String path) {
        this.path = path;
        this.description = description;
        this.type = type;
    }

    @Override
    public String toString() {
        // The base is chosen on every call from PayConfig.production, so flipping that flag
        // redirects all later requests. For example, REQ_POST_PAY yields the production or test
        // base followed by pos/pay.do. Two constants share query/queryOrderList.do and so resolve
        // to the same URL.
        return String.format("%s%s", PayConfig.production? PaymentApi.PROD_BASE_URL:PaymentApi.TEST_BASE_URL, path);
    }
}
