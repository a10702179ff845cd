/*
 * Screen that waits for a bank card tap, reads the card, and then sends either a payment or a
 * balance query built from the card data and the caller's JSON parameters. onCreate reads the mode
 * flags and parameters from the launching intent, builds a layout for the current orientation and
 * checks the NFC adapter. Each NFC intent goes through onNewIntent, guarded by isCardRead, which
 * connects the tag through ActivityManager and starts a CardReadTask. As a CardReadListener, the
 * class gets resetReader to restore the prompt and onCardRead to post the encrypted request
 * through ApiClient. Results go back through finishWithResult or
 * ActivityLauncher.setResultAndFinish.
 */
package com.brivofen.nfc.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.common.util.Logger;
import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.CommonUtils;
import com.valnovio.common.util.crypto.CryptoUtils;
import com.brivofen.nfc.core.ApiClient;
import com.brivofen.nfc.config.AppConfig;
import com.valnovio.common.util.NfcDrawableLoader;
import com.brivofen.nfc.parser.BalanceResponseParser;
import com.brivofen.nfc.parser.PayResponseParser;
import com.brivofen.nfc.reader.ActivityManager;
import com.brivofen.nfc.reader.CardSession;
import com.brivofen.nfc.model.CardData;
import com.brivofen.nfc.ui.widget.CardReadListener;
import com.brivofen.nfc.ui.widget.CustomAlertDialog;
import com.brivofen.nfc.ui.widget.PayPassDialog;
import com.brivofen.nfc.ui.widget.WaterWaveView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SwiperCardActivity extends BaseActivity implements CardReadListener {
	int state;
	/**
	 * Tap gate: true means a new card tap is accepted. onNewIntent closes it while a tap is
	 * handled. The early failure exits in onNewIntent, startCardRead and the network checks reopen
	 * it, and so does resetReader. confirmAbandon keeps it closed while its dialog is up.
	 */
	boolean isCardRead = true;
	private NfcAdapter nAdapter;
	CardSession cardSession;
	/**
	 * Both flags come from the launching intent's extras. ispay selects the payment flow over the
	 * balance query, and isGetCardNo makes the back key finish at once.
	 */
	public boolean isPay = false;
	public boolean isGetCardNo = false;
	/**
	 * startCardRead replaces this with a fresh instance before each read.
	 */
	private CardReadTask readTask;

	TextView txtContent;
	JSONObject payParams;
	/**
	 * Amount as a decimal string. It stays 0 unless this is a payment with a parsable totalAmount,
	 * and it is turned into a float for the password dialog.
	 */
	String amount;
	public Handler handler = new SwiperCardHandlerBase(this, this);
	public Runnable runnable = new TimeoutCheckRunnable(this);
	Handler updateUIHandler = new SwiperCardHandler(this);
	private View.OnClickListener clickListener = new SwiperCardButtonClickListener(this);
	/**
	 * Card data from the tapped card. requestPayment, requestBalance and the rotation rebuild all
	 * dereference it, so it has to be set before they run.
	 */
	CardData cardInfo;
	/**
	 * Password entry dialog. It is rebuilt on rotation while showing, and cancelled on back or
	 * destroy.
	 */
	PayPassDialog payPassDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(createContentView());
		Intent intent = getIntent();
		if (null != intent) {
			// getExtras() is used without a null check, so the launching intent must carry extras.
			// A missing boolean reads as false.
			if (getIntent().getExtras().getBoolean("isGetCardNo")) {
				isGetCardNo = true;
			} else {
				isGetCardNo = false;
			}
			if (getIntent().getExtras().getBoolean("ispay")) {
				isPay = true;
				amount = "0";
			} else {
				isPay = false;
				amount = "0";
			}

			// Malformed parameters show an error dialog, but setup continues and payParams stays
			// null. With totalAmount 1250, a payment gets amount "1250". A missing or non-numeric
			// totalAmount gives 0 through optLong.
			if (intent.hasExtra("PAYPARAM_KEY") ) {
				String payParamsStr = intent
						.getStringExtra("PAYPARAM_KEY");
				try {
					this.payParams = new JSONObject(payParamsStr);
					if (isPay) {
						amount = String.valueOf(payParams.optLong("totalAmount"));
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
					this.showError("非法请求，数据格式异常");
				}
			}

		}
		ActivityManager.getInstance().attach(this);
		cardSession = CardSession.getInstance();
		// Message 100 is also sent by each tap-failure exit in onNewIntent and startCardRead,
		// together with the retry prompt.
		updateUIHandler.sendEmptyMessage(100);
		readTask = new CardReadTask(this);
		// A missing adapter or disabled NFC opens a dialog here. An enabled adapter leaves the
		// screen waiting for a tap.
		checkNfcAdapter();
		isCardRead = true;
		Logger.warn("Sampleco  [onCreate] ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.warn("Sampleco  [onResume] ");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.warn("Sampleco  [onRestart] ");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.warn("Sampleco  [onStart] ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.warn("Sampleco  [onStop] ");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The whole view is rebuilt for the new orientation. This replaces txtContent and the back
		// icon, and returns the prompt text to its idle wording.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logger.warn("Sampleco  [ORIENTATION_LANDSCAPE] ");
			this.setContentView(this.createLandscapeView());
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger.warn("Sampleco  [ORIENTATION_PORTRAIT] ");
			this.setContentView(this.createPortraitView());
		}
		// A showing password dialog is replaced by a new one. The card-number suffix is the last
		// four characters, so 1234567890123456 gives 3456, and the number needs at least four.
		// Amount "1250" becomes 1250.0 through Float.valueOf.
		if (null != this.payPassDialog && this.payPassDialog.isShowing()) {

			payPassDialog.dismiss();
			payPassDialog = null;
			payPassDialog = new PayPassDialog(this, cardInfo.getCardNo().substring(
					cardInfo.getCardNo().length() - 4, cardInfo.getCardNo().length()));

			payPassDialog.setPendingPassword(AppConfig.dataKey);
			payPassDialog.setOnCancelListener(new SwiperCardDismissListener(this));
			payPassDialog.showWithAmount(this, Float.valueOf(amount),this.isPay);
		}
	}

	private ImageView topLeftImageView;

	/**
	 * Landscape layout: a 50dp dark title bar with the back icon on the left and a centred title.
	 * Below it is a horizontal row holding the wave animation with the NFC icon, and the prompt
	 * text.
	 */
	private View createLandscapeView() {
		// 主布局
		RelativeLayout mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 标题区域
		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setBackgroundColor(0xff2d3039);
		// The content layout is placed below the title bar by this id through addRule(BELOW), so
		// both places must use the same value.
		titleLayout.setId(268435537);

		topLeftImageView = new ImageView(context);
		RelativeLayout.LayoutParams topLeftParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		topLeftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topLeftParams.leftMargin = CommonUtils.dipToPx(context, 10);
		topLeftImageView.setImageDrawable(NfcDrawableLoader.loadNfcStateDrawable(context, 30399L,
				1300L, 31703L, 1458L));
		titleLayout.addView(topLeftImageView, topLeftParams);
		topLeftImageView.setOnClickListener(clickListener);

		TextView titleTextView = new TextView(context);
		titleTextView.setTextColor(0xffffffff);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleTextView.setText("请刷卡");

		titleLayout.addView(titleTextView, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTextView
				.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		mainLayout.addView(titleLayout, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, CommonUtils.dipToPx(context, 50)));

		// content sits below the title bar
		LinearLayout contentLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.BELOW, 268435537);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout wavesContainer = new RelativeLayout(context);
		// The wave box is half the screen width wide and the screen height minus the 50dp title
		// bar tall. Weight 1 splits the row with the text.
		int wavesHeight = CommonUtils.getScreenHeight(context) - CommonUtils.dipToPx(context, 50);
		// Example: a screen 1920 px wide and 1080 px high at density 2, where 50dp is 100 px. The
		// box is then 1920 / 2 = 960 px wide and 1080 - 100 = 980 px tall.
		int wavesWidth = CommonUtils.getScreenWidth(context) / 2;

		LinearLayout.LayoutParams wavesContainerParams = new LinearLayout.LayoutParams(
				wavesWidth, wavesHeight);
		wavesContainerParams.weight = 1;

		wavesContainer.setLayoutParams(wavesContainerParams);

		WaterWaveView waveView = new WaterWaveView(context);
		wavesContainer.addView(waveView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView nfcTextView = new TextView(context);
		nfcTextView.setBackgroundDrawable(NfcDrawableLoader.loadNfcDrawable(context, 66007, 7403));
		nfcTextView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams nfcParams = (RelativeLayout.LayoutParams) nfcTextView
				.getLayoutParams();
		nfcParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		wavesContainer.addView(nfcTextView);
		contentLayout.addView(wavesContainer);

		// The wave is initialised and started as soon as the view is built, so each rebuild starts
		// a new animation.
		waveView.initWave();
		waveView.startWave();

		txtContent = new TextView(context);
		txtContent.setBackgroundColor(Color.TRANSPARENT);
		txtContent.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) txtContent.getLayoutParams()).weight = 1;
		txtContent.setGravity(Gravity.CENTER);
		txtContent.setText("请将银行卡置于手机NFC感应区");
		txtContent.setTextColor(0xff999999);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		contentLayout.addView(txtContent);

		mainLayout.addView(contentLayout, contentParams);

		return mainLayout;
	}

	/**
	 * Portrait layout: the same title bar, then a vertical column with a square wave box followed
	 * by the full-width prompt.
	 */
	private View createPortraitView() {
		// 主布局
		RelativeLayout mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 标题区域
		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setBackgroundColor(0xff2d3039);
		titleLayout.setId(268435537);

		topLeftImageView = new ImageView(context);
		RelativeLayout.LayoutParams topLeftParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		topLeftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topLeftParams.leftMargin = CommonUtils.dipToPx(context, 10);
		topLeftImageView.setImageDrawable(NfcDrawableLoader.loadNfcStateDrawable(context, 30399L,
				1300L, 31703L, 1458L));
		titleLayout.addView(topLeftImageView, topLeftParams);
		topLeftImageView.setOnClickListener(clickListener);

		TextView titleTextView = new TextView(context);
		titleTextView.setTextColor(0xffffffff);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleTextView.setText("请刷卡");

		titleLayout.addView(titleTextView, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTextView
				.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		mainLayout.addView(titleLayout, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, CommonUtils.dipToPx(context, 50)));

		// content sits below the title bar
		LinearLayout contentLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.BELOW, 268435537);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout wavesContainer = new RelativeLayout(context);
		int displayWidth = CommonUtils.getScreenWidth(context);

		int wavesWidth = displayWidth;

		// The box is square, as wide and as tall as the screen width. On a 1080 px wide screen it
		// is 1080 by 1080 px, with a 35dp gap below it.
		int wavesHeight = displayWidth;
		LinearLayout.LayoutParams wavesContainerParams = new LinearLayout.LayoutParams(
				wavesWidth, wavesHeight);
		wavesContainerParams.topMargin = CommonUtils.dipToPx(context, 0);
		wavesContainerParams.bottomMargin = CommonUtils.dipToPx(context, 35);
		wavesContainer.setLayoutParams(wavesContainerParams);

		WaterWaveView waveView = new WaterWaveView(context);
		wavesContainer.addView(waveView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView nfcTextView = new TextView(context);
		nfcTextView.setBackgroundDrawable(NfcDrawableLoader.loadNfcDrawable(context, 66007, 7403));
		nfcTextView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams nfcParams = (RelativeLayout.LayoutParams) nfcTextView
				.getLayoutParams();
		nfcParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		wavesContainer.addView(nfcTextView);
		contentLayout.addView(wavesContainer);

		waveView.initWave();
		waveView.startWave();

		txtContent = new TextView(context);
		txtContent.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		txtContent.setGravity(Gravity.CENTER);
		txtContent.setText("请将银行卡置于手机NFC感应区");
		txtContent.setTextColor(0xff999999);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		contentLayout.addView(txtContent);

		mainLayout.addView(contentLayout, contentParams);

		return mainLayout;
	}

	/**
	 * Chooses the builder from the current orientation. Any other orientation value yields null.
	 */
	protected View createContentView() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return this.createLandscapeView();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return this.createPortraitView();
		}
		return null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only NDEF-discovered and tech-discovered NFC intents are handled, and other intents are
		// ignored.
		if (null != intent && !TextUtils.isEmpty(intent.getAction())
				&& (intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)
						||intent.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED))) {
			// ignore further taps while a card is being handled
			if (!isCardRead)
				return;
			// The gate closes before the tag is touched. Each failure below reopens it and sends
			// 100, so another tap is accepted.
			isCardRead = false;
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// The phone vibrates for every accepted tap, even when the tag then turns out to be
			// missing.
			vibrate();
			if (null == tag) {
				showToast("读卡失败，请重新刷卡");
				txtContent.setText("请重新刷卡");
				updateUIHandler.sendEmptyMessage(100);
				isCardRead = true;
				return;
			} else {
				try {
					// The tag must be connected through the shared manager before startCardRead
					// checks isConnected.
					ActivityManager.getInstance().connect(tag);
				} catch (IOException e) {
					e.printStackTrace();
					showToast("读卡失败，请重新刷卡");
					txtContent.setText("请重新刷卡");
					updateUIHandler.sendEmptyMessage(100);
					isCardRead = true;
					return;
				}
			}
			startCardRead();
		}

	}

	private void startCardRead() {
		// Message 101 is sent when reading starts, and again in onDestroy.
		updateUIHandler.sendEmptyMessage(101);
		txtContent.setText("正在读取银行卡信息，请稍候");
		// The card can leave the field between connect and this check. That case resets the gate
		// and the prompt instead of starting the task.
		if (!nfcManager.isConnected()) {
			showToast("卡已离开，请重新刷卡");
			txtContent.setText("请重新刷卡");
			updateUIHandler.sendEmptyMessage(100);
			isCardRead = true;
			return;
		}
		readTask = new CardReadTask(this);
		readTask.execute();
	}

	private void checkNfcAdapter() {
		// Three outcomes: no adapter opens a one-button dialog, a disabled adapter offers to open
		// settings, and an enabled adapter needs nothing.
		nAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
		if (null == nAdapter) {
			showNoNfcDialog();
		} else if (!nAdapter.isEnabled()) {
			showNfcDisabledDialog();
		}
	}

	private void showNoNfcDialog() {
		dismissDialog();
		dialog = new CustomAlertDialog(this, "手机不支持NFC功能，无法使用", "确定", null,
				new SwiperCardDialogCancelClickListener(this), null, false);
		dialog.show();
	}

	private void showNfcDisabledDialog() {
		dismissDialog();
		DialogInterface.OnClickListener openNfcSettingsListener = new SwiperCardRestartListener(
				this);
		DialogInterface.OnClickListener quitNfcDialogListener = new SwiperCardOkListener(
				this);
		dialog = new CustomAlertDialog(this, "手机NFC功能未开启，请先开启", "开启", "取消",
				openNfcSettingsListener, quitNfcDialogListener, false);
		dialog.show();
	}

	/**
	 * Falls back to the general wireless settings when the NFC settings screen cannot be started.
	 * If both fail, a toast asks the user to turn NFC on by hand.
	 */
	final void openNfcSettings() {
		try {
			startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
		} catch (Exception e) {
			try {
				startActivity(new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			} catch (Exception ex) {
				showToast("打开NFC设置界面失败，请手动打开");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 657 is passed straight back to the launcher, with no extras when data is null.
		if (requestCode == 657) {
			ActivityLauncher.setResultAndFinish(this, resultCode, data == null ? null : data.getExtras());
		} 
	}

	final void confirmAbandon() {
		// The gate stays closed while the abandon dialog is up, so taps are ignored. Its decline
		// button (ScanCancelListener) reopens the gate, and the confirm button
		// (CancelPaymentListener) reopens it just before finishing.
		isCardRead = false;

		dismissDialog();

		DialogInterface.OnClickListener notAbandonListener = new ScanCancelListener(
				this);
		DialogInterface.OnClickListener abandonListener = new CancelPaymentListener(
				this);

		String title = null;
		if (isPay) {
			title = "您确定放弃本次支付？";
		} else {
			title = "您确定放弃本次查询？";
		}
		dialog = new CustomAlertDialog(this, title, "确定", "取消", abandonListener,
				notAbandonListener, true);
		// Cancelling the dialog, rather than pressing a button, is routed to
		// SwiperCardCancelListener.
		dialog.setOnCancelListener(new SwiperCardCancelListener(this));
		dialog.show();
	}

	void finishWithResult(int resultCode, String message) {
		Bundle bundle = new Bundle();
		// The mode is read again from the intent's ispay extra, not from the isPay field, and the
		// activity result is always RESULT_OK. Callers tell outcomes apart by the bundle's code
		// and result, for example 24 and cancel for an abandoned flow.
		boolean tag = getIntent().getExtras().getBoolean("ispay");
		bundle.putBoolean("isPay", tag);
		bundle.putString("result", message);
		bundle.putInt("code", resultCode);
		ActivityLauncher.setResultAndFinish(this, Activity.RESULT_OK, bundle);
	}

	@Override
	protected void onDestroy() {
		// Message 101 is sent and any password dialog is cancelled before the base class runs its
		// own teardown.
		updateUIHandler.sendEmptyMessage(101);
		if (null != payPassDialog) {
			payPassDialog.cancel();
		}
		Logger.warn("Sampleco  [onDestroy] ");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a key-repeat sequence acts. Returning true consumes it, so
		// the default back handling does not finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Card-number mode finishes straight away with code 24, while the other modes ask for
			// confirmation first.
			if (this.isGetCardNo) {
				finishWithResult(24, "cancel");
			} else {
				confirmAbandon();
			}
			if (null != payPassDialog) {
				payPassDialog.cancel();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows one message with a single button, replacing any tracked dialog. It is used for
	 * malformed parameters and for failures while building a request.
	 */
	private void showError(String message) {

		dismissDialog();

		DialogInterface.OnClickListener listener = new SwiperCardErrorClickListener(
				this);
		
		dialog = new CustomAlertDialog(this, message, "确定", null, listener, null,
				true);
		dialog.setOnCancelListener(new SwiperCardErrorCancelListener(this));
		dialog.show();
	}

	@Override
	public void resetReader() {
		// Called through CardReadListener to reopen the gate and restore the idle prompt, so the
		// next tap is read.
		isCardRead = true;
		txtContent.setText("请将银行卡置于手机NFC感应区");
	}

	@Override
	public void onCardRead(String pinBlock) {
		txtContent.setText("请将银行卡置于手机NFC感应区");
		// Picks the flow from the intent's ispay extra. The PIN block is passed unchanged to the
		// request builders.
		boolean isPay = getIntent().getExtras().getBoolean("ispay");
		if (isPay) {
			requestPayment(pinBlock);
		} else {
			requestBalance(pinBlock);
		}
	}

	/**
	 * Builds a two-layer payment packet. Card fields are each encrypted with AppConfig.dataKey,
	 * the whole parameter JSON is then encrypted with AppConfig.packKey into packChiper, and that
	 * is wrapped with merchantCode and token and stored as a string under param.
	 */
	private void requestPayment(String pinBlock) {
		// The network is checked before the loading dialog appears, so nothing needs hiding on
		// this exit; the tap gate reopens for the next tap.
		if (!CommonUtils.isNetworkAvailable(this)) {
			showToast("网络连接不可用");
			isCardRead = true;
			return;
		}
		showLoading("正在支付，请稍候", false);
		Map<String, String> nameValuePairMap = new HashMap<String, String>();
		JSONObject paramObject = null;
		JSONObject reqObject = null;
		try {
			reqObject = ApiClient.createPacket();
			paramObject = new JSONObject();
			// getString throws when merchantCode or orderId is missing, and a null payParams
			// throws too. Either case lands in the catch, which hides the loading dialog and shows
			// an error.
			paramObject.put("merchantCode",
					payParams.getString("merchantCode"));
			paramObject.put("orderId", payParams.getString("orderId"));
			paramObject.put("cardNo", cardInfo.getCardNo());
			paramObject.put("isDevice", "1");
			paramObject.put("inputMode",
					CryptoUtils.encrypt(AppConfig.dataKey,
							"051"));
			
			paramObject.put("pin",pinBlock);
			paramObject.put("cardMedium", "1");
			paramObject.put("memberId", payParams.optString("memberId"));
			paramObject.put("track1", "");
			paramObject.put("track2", CryptoUtils.encrypt(AppConfig.dataKey,
					cardInfo.getTrack2()));
			paramObject.put("track3", "");
			paramObject.put("icNumber", CryptoUtils.encrypt(AppConfig.dataKey,
					cardInfo.getIcNumber()));
			paramObject.put("expire", CryptoUtils.encrypt(AppConfig.dataKey,
					cardInfo.getExpire()));
			paramObject.put("dcData", CryptoUtils.encrypt(AppConfig.dataKey,
					cardInfo.getDcData()));

			// The outer encryption covers both the already encrypted fields and the plain ones
			// such as cardNo and pin.
			String packChiper = CryptoUtils.encrypt(
					AppConfig.packKey,paramObject.toString());

			JSONObject packetObject = new JSONObject();
			packetObject.put("merchantCode",
					payParams.getString("merchantCode"));
			packetObject.put("token", AppConfig.token);
			packetObject.put("packChiper", packChiper);

			reqObject.put("param", packetObject.toString());

			// ApiClient.post sends the packet under the single key PACKET, and PayRequestCallback
			// receives the parsed result.
			nameValuePairMap.put("PACKET", reqObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();
			showError("数据格式异常");
			return;
		}
		ApiClient.post(this, "pos/pay.do", nameValuePairMap,
				new PayResponseParser(), new PayRequestCallback(this));
	}

	/**
	 * Balance queries build a flatter packet. It carries the same dataKey-encrypted card fields
	 * plus merchantCode, token from the intent extras, outOrderId, nonceStr, noticeUrl and sign,
	 * with no packKey layer.
	 */
	private void requestBalance(String pinBlock) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			showToast("网络连接不可用");
			isCardRead = true;
			return;
		}

		showLoading("正在认证中\n请稍候", false);
		Map<String, String> nameValuePairMap = new HashMap<String, String>();
		JSONObject paramObject;
		JSONObject reqObject;
		try {
			reqObject = ApiClient.createPacket();
			paramObject = new JSONObject();

			paramObject.put("merchantCode",
					payParams.getString("merchantCode"));
			paramObject.put("token", getIntent().getExtras().getString("token"));
			paramObject.put("outOrderId", payParams.getString("outOrderId"));
			paramObject.put("nonceStr", payParams.getString("nonceStr"));
			paramObject.put("noticeUrl", payParams.getString("noticeUrl"));
			paramObject.put("cardNo", cardInfo.getCardNo());
			paramObject.put("pin", pinBlock);
			paramObject.put("track1", "");
			paramObject.put("track2", CryptoUtils.encrypt(AppConfig.dataKey,
					cardInfo.getTrack2()));
			paramObject.put("track3", "");
			paramObject.put("icNumber", CryptoUtils.encrypt(AppConfig.dataKey,
					cardInfo.getIcNumber()));
			paramObject.put("expire", CryptoUtils.encrypt(AppConfig.dataKey,
					cardInfo.getExpire()));
			paramObject.put("dcData", CryptoUtils.encrypt(AppConfig.dataKey,
					cardInfo.getDcData()));
			paramObject.put("sign", payParams.getString("sign"));

			// Here param holds the JSON object itself, while the payment packet stores a JSON
			// string under param.
			reqObject.put("param", paramObject);

			nameValuePairMap.put("PACKET", reqObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();
			showError("数据格式异常");
			return;
		}
		ApiClient.post(this, "query/cardBalance.do",
				nameValuePairMap, new BalanceResponseParser(),
				new TransactionCallback(this));
	}

	/**
	 * Offers retry or cancel after a failed request, worded for payment or query according to
	 * isPay. Cancelling the dialog goes to SwiperCardCancelDismissListener.
	 */
	final void showRetryDialog(String message) {
		dismissDialog();

		DialogInterface.OnClickListener cancelListener = new SwiperCardCancelClickListener(
				this);
		DialogInterface.OnClickListener retryListener = new SwiperCardRetryClickListener(
				this);
		String retryButonTitle = "";
		String cancelButtonTitle = "";
		if (isPay) {
			retryButonTitle = "重新支付";
			cancelButtonTitle = "取消支付";
		} else {
			retryButonTitle = "重新查询";
			cancelButtonTitle = "取消查询";
		}
		dialog = new CustomAlertDialog(this, message, retryButonTitle,
				cancelButtonTitle, retryListener, cancelListener, false);

		dialog.setOnCancelListener(new SwiperCardCancelDismissListener(this));
		dialog.show();
	}
}
