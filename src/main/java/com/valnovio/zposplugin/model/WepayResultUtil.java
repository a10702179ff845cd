/*
 * Result codes handed to BrivoFenListener.OnResult; BrivoFen itself only ever sends the error
 * code.
 */
package com.valnovio.zposplugin.model;

public class WepayResultUtil {
	//支付取消请求码
	public static final int REAULT_CANCEL_CODE=24;
	//支付成功请求码
	public static final int REAULT_SUCCESS_CODE=25;
	//支付失败错误码
	public static final int REAULT_ERROR_CODE=26;
}
