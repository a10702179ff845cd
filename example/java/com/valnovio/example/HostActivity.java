package com.valnovio.example;

import android.app.Activity;

import com.valnovio.zposplugin.model.BrivoFen;
import com.valnovio.zposplugin.model.BrivoFenListener;
import com.valnovio.zposplugin.model.PaymentMethod;

/**
 * The example host app: calls one SDK entry point with the JSON it is given and keeps what comes
 * back.
 */
public class HostActivity extends Activity implements BrivoFenListener {
	/** The SDK's answer, once it has come: method, code, order id (or data) and message. */
	public String result;
	public int code;

	/** Calls the entry point that job names (zpos-pay, zpos-pay-card, zpos-pay-stream, zpos-balance, zpos-cardno). */
	public void start(String job, String json, String cardNo) {
		BrivoFen sdk = BrivoFen.getInstance();
		switch (job) {
		case "zpos-pay":
			sdk.genWepayPayRequestJar(this, json, true, this);
			break;
		case "zpos-pay-card":
			sdk.genWepayPayRequestJar(this, json, cardNo, true, this);
			break;
		case "zpos-pay-stream":
			sdk.genWepayPayRequestJar(this, json, null, true, this, true);
			break;
		case "zpos-balance":
			sdk.genWepayQueryRequestJar(this, json, this, true);
			break;
		case "zpos-cardno":
			sdk.genWepayCardNoRequestJar(this, this);
			break;
		default:
			throw new IllegalArgumentException("unknown job " + job);
		}
	}

	@Override
	public void OnResult(PaymentMethod paymentMethod, int code, String orderID, String msg) {
		this.code = code;
		result = paymentMethod + " " + code + " " + orderID + " " + msg;
		System.out.println("host result: " + result);
	}
}
