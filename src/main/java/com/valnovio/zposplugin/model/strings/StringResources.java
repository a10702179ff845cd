/*
 * Holds every screen text as one UTF-8 byte array of resources XML, with each entry keyed by its
 * name attribute so a parser can look the texts up by name.
 */
package com.valnovio.zposplugin.model.strings;

import java.nio.charset.StandardCharsets;

/**
 * The screens' texts, as the XML that ResourceUtils parses.
 */
public class StringResources {
	/**
	 * The array is encoded once, when the class loads, with UTF-8 named outright, so the Chinese
	 * texts come out as the same multibyte sequences on every device. The zpos_version entry keeps
	 * a %s placeholder, so it has to be formatted before it is shown.
	 */
	public static final byte[] xmlBytes = ("<resources>"
			+ "<string name=\"btn_ok_tips\">确定</string>"
			+ "<string name=\"btn_query_tips\">查询明细</string>"
			+ "<string name=\"btn_retrysignature_tips\">重新签名</string>"
			+ "<string name=\"getinfofail_device\">获取设备信息失败</string>"
			+ "<string name=\"merchandisename_tips\">商品名称</string>"
			+ "<string name=\"merchantname_tips\">商户名称</string>"
			+ "<string name=\"order_tips\">订单号</string>"
			+ "<string name=\"payagree_tips\">本人确认以上交易，同意将其记入本卡账户</string>"
			+ "<string name=\"platform_copyright\">刷卡支付平台</string>"
			+ "<string name=\"servicetel_num\">400-000-0000</string>"
			+ "<string name=\"servicetel_tips\">客服电话：</string>"
			+ "<string name=\"tradedate_tips\">交易日期</string>"
			+ "<string name=\"updatekeyfail_device\">设备密钥更新失败</string>"
			+ "<string name=\"zpos_version\">版本 %s</string>"
			+ "</resources>").getBytes(StandardCharsets.UTF_8);
}
