/*
 * Lazily created singleton holding the terminal serial number and a PosManager. sn stays null
 * until setSn is called, and PaymentApi.pay reads it for every payment.
 */
package com.valnovio.zposplugin.model;

import com.valnovio.common.pos.PosManager;

/**
 * 终端设备信息
 *
 */
public class TerminalInfo {

	/**
	 * 单例
	 */
	static TerminalInfo instance;
	private  PosManager posManager;
	private String sn = null;

	public static TerminalInfo getInstance(){
		if (instance==null) {
			instance=new TerminalInfo();
		}
		return instance;
	}
	
	public void setPosManager(PosManager posManager){
		this.posManager=posManager;
	}

    public String getSn() { return sn; }

    public void setSn(String sn) { this.sn = sn; }
}
