package com.valnovio.zposplugin.model.type;

import java.io.Serializable;

/**
 * Request bean sent through Java serialization. Every field is written, including those without
 * getters such as notifyUrl, returnUrl, signKey and version.
 */
public final class RequestParams implements Serializable {

	static final long serialVersionUID = -1706201591256525225L;
	String orderNo;
	String payAmount;
	String payChannel;
	String subject;
	String notifyUrl;
	String returnUrl;

	String signKey;

	String accountNo;
	
	/**
	 * Preset to "123" on every new instance. It has no setter, so only same-package code can
	 * change it.
	 */
	String version = "123";

	String extra;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}


	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

}
