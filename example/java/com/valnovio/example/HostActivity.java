/*
 * Runs one SDK call and keeps its answer. start() picks the Bluetooth-reader SDK or the NFC SDK
 * from the job string. The reader SDK answers through OnResult, with this activity passed in as
 * its listener. The NFC SDK answers through onActivityResult, because its screens are started for
 * a result. Both paths set result, which stays null until an answer arrives and is what
 * Phone.drive polls; nfcResult also fills code and data from the returned extras. For
 * nfc-pay-fragment the result goes to HostFragment, which forwards it here with "fragment " in
 * front of its request code.
 */
package com.valnovio.example;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valnovio.zposplugin.model.BrivoFen;
import com.valnovio.zposplugin.model.BrivoFenListener;
import com.valnovio.zposplugin.model.PaymentMethod;

/**
 * The example host app: calls one SDK entry point with the JSON it is given and keeps what comes
 * back (the Bluetooth-reader SDK's listener call, or the NFC SDK's activity result).
 */
public class HostActivity extends FragmentActivity implements BrivoFenListener {
	/** The SDK's answer, once it has come. */
	public String result;
	/**
	 * The answer's status code, set by both OnResult and nfcResult.
	 */
	public int code;
	/**
	 * The data extra of an NFC result; the reader SDK path never sets it.
	 */
	public String data;

	/** A fragment of the host that starts the NFC SDK and gets its result. */
	public static class HostFragment extends Fragment {
		/**
		 * Gets results of screens started from this fragment and forwards them without checking
		 * the request code against the SDK's codes.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			((HostActivity) getActivity()).nfcResult("fragment " + requestCode, intent);
		}
	}

	/**
	 * Calls the entry point that job names: zpos-pay, zpos-pay-card, zpos-pay-stream, zpos-balance,
	 * zpos-cardno, nfc-pay, nfc-pay-token, nfc-pay-fragment, nfc-balance, nfc-cardno.
	 */
	public void start(String job, String json, String cardNo) {
		// Both SDK singletons are fetched up front, though each job uses only one of them.
		BrivoFen sdk = BrivoFen.getInstance();
		com.brivofen.nfcstd.BrivoFen nfc = com.brivofen.nfcstd.BrivoFen.getInstance();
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
		case "nfc-pay":
			nfc.genWepayPayRequestJar(this, json, false, true);
			break;
		case "nfc-pay-token":
			// The token overload is given a fixed token string.
			nfc.genWepayPayRequestJar(this, json, "host-token", false, true);
			break;
		case "nfc-pay-fragment":
			HostFragment fragment = new HostFragment();
			// commitNow attaches the fragment right away, so it has an activity before the SDK
			// starts a screen from it; NfcPayer reads getActivity() when it is constructed.
			getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
			nfc.genWepayPayRequestJarFrag(fragment, json, false, true);
			break;
		case "nfc-balance":
			nfc.genWepayQueryRequestJar(this, json, false, true);
			break;
		case "nfc-cardno":
			nfc.genWepayCardNoRequestJar(this, true);
			break;
		default:
			// An unknown job fails here, before any SDK screen is started.
			throw new IllegalArgumentException("unknown job " + job);
		}
	}

	@Override
	public void OnResult(PaymentMethod paymentMethod, int code, String orderID, String msg) {
		this.code = code;
		// Example: code 0, orderID "A1" and msg "ok" give "<method> 0 A1 ok"; a null orderID
		// prints as null.
		result = paymentMethod + " " + code + " " + orderID + " " + msg;
		System.out.println("host result: " + result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the NFC SDK's two request codes are taken here; any other code is ignored.
		if (requestCode == com.brivofen.nfcstd.BrivoFen.reqCod || requestCode == com.brivofen.nfcstd.BrivoFen.cardNoCod)
			nfcResult(String.valueOf(requestCode), intent);
	}

	void nfcResult(String requestCode, Intent intent) {
		// A screen may return no intent. An empty Bundle then gives code 0, while data and the
		// result text read as null.
		Bundle extras = intent == null ? new Bundle() : intent.getExtras();
		code = extras.getInt("code");
		data = extras.getString("data");
		// The request-code text comes first, so a fragment result reads "fragment <code> <code>
		// <result> <data>".
		result = requestCode + " " + code + " " + extras.getString("result") + " " + data;
		System.out.println("host result: " + result);
	}
}
