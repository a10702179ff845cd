/*
 * Shared string keys and intent actions for the payment flows. EXTRA_* names serve as Bundle keys
 * and, for totalAmount, as a JSON key too; ACTION_* names are intent action strings.
 */
package com.valnovio.zposplugin.model;

public class WebPayConstants {

    public static final String EXTRA_BANKCARD_INFO = "bankcardinfo";
    /**
     * Carries BrivoFen's test-mode boolean in every launch bundle.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_PRIVATE_KEY = "singPrivatekey";
    /**
     * Bundle key for the merchant code in the balance query launch.
     */
    public static final String EXTRA_MERCHANT_CODE = "merchantCode";
    public static final String EXTRA_OUTUSER_ID = "outUserId";
    public static final String EXTRA_NONCE_STR = "nonceStr";
    public static final String EXTRA_OUTORDER_ID = "outOrderId";
    public static final String EXTRA_ORDER_CREATE_TIME = "orderCreateTime";
    /**
     * Read with getLong from the caller's payment JSON and then stored as a string in the bundle
     * under the same name.
     */
    public static final String EXTRA_TOTAL_AMOUNT = "totalAmount";
    public static final String EXTRA_LASTPAY_TIME = "lastPayTime";
    public static final String EXTRA_SIGN = "sign";

    public static final String EXTRA_PAYNOTIFY_URL = "payNotifyUrl";
    public static final String EXTRA_GOODS_NAME = "goodsName";
    public static final String EXTRA_GOODS_EXPLAIN = "goodsExplain";
    public static final String EXTRA_MEMBER_ID = "memberId";

    /**
     * Holds the caller's raw payment JSON string, passed on unparsed apart from the amount.
     */
    public static final String EXTRA_PAY_PARAMETERS = "payParameters";

    /**
     * The only action BrivoFen uses to launch PayMentActivity, for all three flows.
     */
    public static final String ACTION_PAYMENT = "com.valnovio.wepayplatform_sdk.action.PAYMENT";
    public static final String ACTION_DEBITCARDPAY = "com.valnovio.wepayplatform_sdk.action.DebitCardPay";
    public static final String ACTION_PAYMENTINFO = "com.valnovio.wepayplatform_sdk.action.PayMentInfo";
    public static final String ACTION_CREDITCARDPAY = "com.valnovio.wepayplatform_sdk.action.CreditCard";
    public static final String ACTION_PAYMENTSUCCESS = "com.valnovio.wepayplatform_sdk.action.PayMentSuccess";
    public static final String ACTION_QUERYBALANCESUCCESS = "com.valnovio.wepayplatform_sdk.action.QueryBalanceSuccess";
    public static final String ACTION_SIGNATURE = "com.valnovio.wepayplatform_sdk.action.Signature";
    public static final String ACTION_BINDEDBANKCARD = "com.valnovio.wepayplatform_sdk.action.BindedBankcard";
    public static final String ACTION_BINDEDBANKCARD_PAY = "com.valnovio.wepayplatform_sdk.action.BindedBankcardPay";


}
