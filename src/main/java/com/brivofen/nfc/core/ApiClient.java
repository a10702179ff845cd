/*
 * Builds gateway packets and sends them. createPacket picks the project id from SdkConfig's mode.
 * post puts SdkConfig.baseUrl in front of the path and hands the form map, parser and callback to
 * VolleyUtils. cancel drops the activity's pending requests.
 */
package com.brivofen.nfc.core;

import android.app.Activity;

import com.valnovio.common.util.ResponseParser;
import com.valnovio.common.volley.RequestCallback;
import com.valnovio.common.volley.VolleyUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the gateway: a packet {"project_id", "param"} posted as the form field PACKET.
 */
public class ApiClient {
	/** A packet with its project id; the caller adds "param". */
	public static JSONObject createPacket() throws JSONException {
		// The project id follows SdkConfig.test, so setMode must come before the packet is built.
		return new JSONObject().put("project_id", SdkConfig.test ? "test" : "BRIVOFEN_PAY");
	}

	public static void post(Activity activity, String path, Map params, ResponseParser parser, RequestCallback callback) {
		VolleyUtils.sendRequest(activity, 0, SdkConfig.baseUrl() + path, params, parser, callback);
	}

	public static void cancel(Activity activity) {
		VolleyUtils.cancelRequests(activity);
	}
}
