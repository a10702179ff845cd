/*
 * Shows a successful payment and hands its details back to the screen that started it. The order
 * details come as a JSON string extra and the card result as a serializable extra. The button and
 * the back key both end in finishWithResult, so the caller always gets RESULT_OK with the same
 * bundle.
 */
package com.brivofen.nfc.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivofen.nfc.model.PayResultResponse;
import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.Base64Utils;
import com.valnovio.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment's result: merchant, goods, order id and amount. Its button and back return the
 * result to SwiperCardActivity, which hands it on to the host.
 */
public final class PayResultActivity extends BaseActivity implements View.OnClickListener {
	private JSONObject payParams;
	private PayResultResponse payResult;

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		try {
			payParams = new JSONObject(getIntent().getStringExtra("PAYPARAM_KEY"));
		} catch (JSONException e) {
			// On malformed JSON the screen still shows, with empty texts and an amount of 0.00.
			payParams = new JSONObject();
		}
		payResult = (PayResultResponse) getIntent().getSerializableExtra("PAYRESULT_KEY");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		int padding = CommonUtils.dipToPx(context, 20);
		layout.setPadding(padding, padding, padding, padding);
		addLine(layout, "支付成功");
		addLine(layout, "商户名称：" + payParams.optString("merchantName"));
		addLine(layout, "商品名称：" + payParams.optString("goodsName"));
		addLine(layout, "订单号：" + payParams.optString("outOrderId"));
		// totalAmount is in fen: 1250 is shown as ￥12.50.
		addLine(layout, "金额：￥" + Base64Utils.formatAmount(payParams.optLong("totalAmount")));
		Button button = new Button(context);
		button.setText("确定");
		button.setOnClickListener(this);
		layout.addView(button);
		setContentView(layout);
	}

	private void addLine(LinearLayout layout, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(0xff333333);
		view.setTextSize(16);
		view.setGravity(Gravity.START);
		layout.addView(view);
	}

	@Override
	public void onClick(View v) {
		finishWithResult();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			// Returning true consumes the back key, so the default finish, which would report a
			// cancelled result, never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishWithResult() {
		Bundle bundle = new Bundle();
		// The caller reads isPay, code, result and the data JSON from this bundle.
		bundle.putBoolean("isPay", true);
		bundle.putInt("code", 25);
		bundle.putString("result", "success");
		JSONObject data = new JSONObject();
		try {
			data.put("outOrderId", payParams.optString("outOrderId"));
			data.put("orderId", payParams.optString("orderId"));
			data.put("totalAmount", payParams.optLong("totalAmount"));
			// cardNo and transTime are added only when a PayResultResponse came with the intent.
			if (payResult != null) {
				data.put("cardNo", payResult.cardNo);
				data.put("transTime", payResult.transTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bundle.putString("data", data.toString());
		ActivityLauncher.setResultAndFinish(this, Activity.RESULT_OK, bundle);
	}
}
