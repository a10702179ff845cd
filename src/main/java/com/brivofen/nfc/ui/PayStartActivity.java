/*
 * Shows a translucent loading screen, then checks the launching Intent and runs a two-step server
 * exchange for NFC payment or verification. initialize posts a delayed task through the handler.
 * checkNfcAndStart checks the NFC adapter and branches on the "ispay" extra into startPayment or
 * startVerification. Both parse the "parames" JSON into requestParams and reach sendVerifyRequest
 * through the network check. That request stores a random session key in AppConfig, which
 * sendCreateOrderRequest later uses to encrypt requestParams, so verification must come before
 * order creation; errors go to showErrorMessage and results leave through finishWithResult or
 * onActivityResult.
 */
package com.brivofen.nfc.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.Base64Utils;
import com.valnovio.common.util.CommonUtils;
import com.valnovio.common.util.crypto.KeyWrapper;
import com.valnovio.common.util.crypto.PacketCipher;
import com.brivofen.nfc.core.ApiClient;
import com.brivofen.nfc.config.AppConfig;
import com.valnovio.common.util.NfcDrawableLoader;
import com.brivofen.nfc.core.SdkConfig;
import com.brivofen.nfc.response.CreateOrderResponse;
import com.brivofen.nfc.response.VerifyResponse;
import com.brivofen.nfc.reader.ActivityManager;
import com.brivofen.nfc.ui.widget.CustomAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：启动页面
 */
public final class PayStartActivity extends BaseActivity {
	/**
	 * Built with this activity and used in initialize to post the delayed start task.
	 */
	Handler handler = new PayStartHandler(this);
	/**
	 * 接收参数
	 */
	JSONObject requestParams;
	/***********内部临时变量***********/
	private Intent intent = null;
	/**
	 * Filled from the Intent by startPayment or startVerification, and it holds the "mode" and
	 * "parames" entries.
	 */
	private Bundle extras = null;
	/**
	 * Release mode taken from the "mode" extra and pushed into SdkConfig; it stays true until an
	 * extra sets it.
	 */
	private boolean mode = true;

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// On Android, requestWindowFeature must run before setContentView, or the platform throws
		// an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(createContentView());
		// Cached here because checkNfcAndStart and both start methods read this field rather than
		// calling getIntent again.
		intent = getIntent();

		ActivityManager.getInstance().addActivity(this); // 管理activity栈

		// Deferring by 100 ms makes the start checks run after initialize returns, with the
		// loading view already set.
		handler.postDelayed(new StartRunnable(this), 100);
	}

	/**
	 * 创建横屏下的显示页面
	 */
	private View createLandscapeView() {
		return createLoadingView();
	}

	/**
	 * 创建等待页面
	 */
	private View createLoadingView() {
		// 200 dp in pixels, used as both the width and height of the centred panel.
		int w = CommonUtils.dipToPx(context, 200);
		// 全局
		RelativeLayout localRelativeLayout1 = new RelativeLayout(context);
		// An alpha of 128 out of 255 gives a roughly half-transparent black cover over the whole
		// screen.
		localRelativeLayout1.setBackgroundColor(Color.argb(128, 0, 0, 0));
		localRelativeLayout1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// 背景层
		RelativeLayout localRelativeLayout2 = new RelativeLayout(context);
		localRelativeLayout2.setBackgroundDrawable(NfcDrawableLoader.loadNfcDrawable(context,
				2080L, 685L));
		RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(
				w, w);
		// Rule 13 is RelativeLayout.CENTER_IN_PARENT, and gravity 17 is Gravity.CENTER, so the
		// panel and its content sit in the middle.
		localLayoutParams1.addRule(13);
		localRelativeLayout2.setLayoutParams(localLayoutParams1);
		localRelativeLayout2.setGravity(17);

		// 文本，等待层，菊花
		LinearLayout localLinearLayout = new LinearLayout(context);
		// Gravity 1 is CENTER_HORIZONTAL and orientation 1 is VERTICAL, so the text sits above the
		// spinner.
		localLinearLayout.setGravity(1);
		localLinearLayout.setOrientation(1);

		TextView localTextView = new TextView(context);
		localTextView.setGravity(1);
		localTextView.setText("正在启动安全支付\n请稍后");
		localTextView.setTextColor(Color.WHITE);
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so 18 scales with the user's font size setting.
		localTextView.setTextSize(2, 18.0F);
		localTextView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) localTextView.getLayoutParams()).topMargin = CommonUtils
				.dipToPx(context, 15);
		localLinearLayout.addView(localTextView);

		ProgressBar localProgressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyle);
		localProgressBar.setIndeterminateDrawable(NfcDrawableLoader.loadNfcDrawable(context,
				29817L, 578L));
		localProgressBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) localProgressBar.getLayoutParams()).topMargin = CommonUtils
				.dipToPx(context, 10);

		// Pivot type 1 is RELATIVE_TO_SELF at 0.5, so the spinner turns about its own centre once
		// every 1000 ms.
		RotateAnimation localRotateAnimation = new RotateAnimation(0.0F, 360.0F,
				1, 0.5F, 1, 0.5F);
		localRotateAnimation.setDuration(1000L);
		// -1 is Animation.INFINITE, so the rotation never stops while the view is shown.
		localRotateAnimation.setRepeatCount(-1);
		localRotateAnimation.setInterpolator(new LinearInterpolator());
		localRotateAnimation.setFillAfter(true); // 动画保持在最后一帧
		localProgressBar.setAnimation(localRotateAnimation);
		localLinearLayout.addView(localProgressBar);

		localLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		localRelativeLayout2.addView(localLinearLayout);

		localRelativeLayout1.addView(localRelativeLayout2);

		return localRelativeLayout1;
	}

	/**
	 * Landscape and portrait both yield the same loading view; any other orientation value returns
	 * null.
	 */
	protected View createContentView() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return createLandscapeView(); // 横屏
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return createLoadingView(); // 竖屏
		}
		return null;
	}

	/**
	 * 检查NFC环境，并启动支付或验证
	 */
	final void checkNfcAndStart() {
		// getDefaultAdapter returns null on devices without NFC, so hardware is checked first,
		// then whether NFC is on, then the mode.
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (null == nfcAdapter) {
			showErrorMessage("手机不支持NFC功能，无法使用");
		} else if (!nfcAdapter.isEnabled()) {
			showErrorMessage("手机NFC功能未开启，请先开启");
		} else if (intent.getBooleanExtra("ispay", false)) {// /支付或验证
			startPayment();
		} else {
			startVerification();
		}
	}

	/**
	 * <p>
	 * 检查接收参数， 并启动支付流程
	 */
	private void startPayment() {
		if (null == intent) {
			showErrorMessage("非法请求，数据格式异常");
			return;
		}

		extras = intent.getExtras();
		// Both keys must be present under exactly these names, or the request is rejected before
		// any parsing.
		if (null == extras || !extras.containsKey("mode")
				|| !extras.containsKey("parames")) {
			showErrorMessage("非法请求，数据格式异常");
			return;
		}

		/* 获取发布模式 */
		mode = extras.getBoolean("mode");
		// Set globally before any packet is built.
		SdkConfig.setMode(mode);

		// A malformed "parames" string or any error thrown below ends in the same format error
		// dialog.
		try {
			// 获取请求参数
			requestParams = new JSONObject(extras.getString("parames"));

			/*****检查参数，若非法请求，直接返回*************/

			// 检查金额
			long totalAmount = requestParams.optLong("totalAmount");
			// optLong gives 0 when "totalAmount" is missing or cannot be converted, so the <= 0
			// test rejects it: "abc" becomes 0 and is refused, while 100 passes.
			if (!CommonUtils.isNumeric(String.valueOf(totalAmount))
					|| totalAmount <= 0) {
				showErrorMessage("非法请求，数据格式异常");
				return;
			}

			// 进入下一步网络校验
			checkNetworkAndVerify();

		} catch (Exception e) {
			e.printStackTrace();
			showErrorMessage("非法请求，数据格式异常");
			return;
		}
	}

	/**
	 * <p>
	 * 检查接收参数，并启动验证流程
	 */
	private void startVerification() {
		if (null == intent) {
			showErrorMessage("非法请求，数据格式异常");
			return;
		}

		extras = intent.getExtras();
		if (null == extras || !extras.containsKey("mode")
				|| !extras.containsKey("parames")) {
			showErrorMessage("非法请求，数据格式异常");
			return;
		}

		/* 获取发布模式 */
		mode = extras.getBoolean("mode");
		SdkConfig.setMode(mode);

		// Unlike the payment path, this path checks no amount; it only needs valid JSON.
		try {
			// 获取请求参数
			requestParams = new JSONObject(extras.getString("parames"));
			// 进入下一步网络校验
			checkNetworkAndVerify();
		} catch (Exception e) {
			e.printStackTrace();
			showErrorMessage("非法请求，数据格式异常");
			return;
		}
	}

	/**
	 * 检查网络连接是否可用
	 */
	private void checkNetworkAndVerify() {
		/* 检查网络状态 */
		if (!CommonUtils.isNetworkAvailable(this)) {
			showErrorMessage("网络连接不可用");
			return;
		}

		/* 验证 */
		sendVerifyRequest();
	}

	/**
	 * 发送验证请求
	 */
	private void sendVerifyRequest() {
		/****** 发送 请求 **********/
		Map<String, Object> inPacket = new HashMap<String, Object>();
		try {
			// getString throws if "merchantCode" is absent, which lands in the catch below.
			JSONObject verifyPacket = ApiClient.createPacket();
			JSONObject verifyParam = new JSONObject();
			verifyParam.put("merchantCode",
					requestParams.getString("merchantCode"));
			// A new random key is made for each verification and stored in all three AppConfig key
			// fields at once.
			String tmpWKey = Base64Utils.generateRandom(32);
			// 保存临时Key
			AppConfig.sessionKey = AppConfig.key = AppConfig.packKey = tmpWKey;
			// The temporary key is sent only in wrapped form, under "twk", using
			// SdkConfig.serverKey.
			verifyParam.put("twk", KeyWrapper.wrap(
					SdkConfig.serverKey, Base64Utils.toBytes(tmpWKey)));
			verifyPacket.put("param", verifyParam);
			// The server receives the whole packet as one JSON string under "PACKET".
			inPacket.put("PACKET", verifyPacket.toString());
		} catch (Exception e) {
			e.printStackTrace();
			showErrorMessage("数据格式异常");
			return;
		}

		// The reply is parsed into a VerifyResponse and handed to PayStartParamCallback.
		ApiClient.post(this, "verify/verify.do", inPacket,
				new VerifyResponse(), new PayStartParamCallback(this));
	}

	/**
	 * 发送创建订单请求
	 */
	final void sendCreateOrderRequest() {
		/* 创建订单 请求 */
		Map<String, Object> inPacket = new HashMap<String, Object>();
		try {
			JSONObject packet = ApiClient.createPacket();
			JSONObject param = new JSONObject();
			param.put("merchantCode", requestParams.getString("merchantCode"));
			param.put("token", AppConfig.token); // 令牌
			// Encrypts the whole requestParams JSON with AppConfig.sessionKey, which this screen
			// sets only in sendVerifyRequest.
			String packChiper = PacketCipher.encrypt(
					AppConfig.sessionKey, requestParams.toString()); // 加密
			param.put("packChiper", packChiper);
			packet.put("param", param);
			inPacket.put("PACKET", packet.toString());
		} catch (Exception e) {
			e.printStackTrace();
			showErrorMessage("数据格式异常");
			return;
		}

		// AppConfig.useStreamOrder picks which of the two endpoints receives the same packet.
		ApiClient.post(this, AppConfig.useStreamOrder ? "order/stream/createOrder.do"
				: "order/createOrder.do", inPacket,
				new CreateOrderResponse(), new MemberInfoCallback(this));
	}

	/**
	 * 结束并返回结果数据
	 */
	void finishWithResult(int errorCode, String resultString) {
		Bundle bundle = new Bundle();
		// Echoes the launch "ispay" flag so the caller can tell a payment result from a
		// verification result.
		bundle.putBoolean("isPay", getIntent().getExtras().getBoolean("ispay"));
		bundle.putInt("code", errorCode);
		bundle.putString("result", resultString);
		JSONObject data = new JSONObject();
		try {
			// outOrderId is added only after the parameters were parsed; if the key is missing,
			// the caught JSONException leaves data as {}.
			if (null != requestParams)
				data.put("outOrderId", requestParams.getString("outOrderId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bundle.putString("data", data.toString());
		// The result code is always RESULT_OK; the outcome travels in "code" and "result".
		ActivityLauncher.setResultAndFinish(this, RESULT_OK, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 500 are passed on with the child's own result code and extras.
		if (requestCode == 500)
			ActivityLauncher.setResultAndFinish(this, resultCode, data.getExtras());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pending requests for this activity are cancelled before finishing with code 24 and
		// "cancel"; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ApiClient.cancel(this); // 取消网络请求
			finishWithResult(24, "cancel");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示错误消息对话框
	 */
	final void showErrorMessage(String message) {
		// Every message shown through this method carries error code 26.
		showAlertDialog(26, message);
	}

	/**
	 * 显示错误消息对话框
	 */
	final void showAlertDialog(int errCode, String message) {
		// Closing any open dialog first keeps one alert on screen, and the confirm and cancel
		// listeners both receive the same code and message.
		dismissDialog();
		ErrorConfirmClickListener confirmListener = new ErrorConfirmClickListener(
				this, errCode, message);
		dialog = new CustomAlertDialog(this, message, "确定", null,
				confirmListener, null, true);
		dialog.setOnCancelListener(new ErrorConfirmCancelListener(this,
				errCode, message));
		dialog.show();
	}
}
