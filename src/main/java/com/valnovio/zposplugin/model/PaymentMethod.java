package com.valnovio.zposplugin.model;

/**
 * 支付方式
 *
 */
public enum PaymentMethod {
	//普通支付
	Pay,
	//余额查询
	QueryBalance,
	//读取卡号
	QueryCardNo;
}
