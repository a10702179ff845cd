/*
 * Reads an NFC bank card off the UI thread, then picks SwiperCardActivity's next step.
 * onPreExecute clears the failure flag and installs a fresh CardData, and doInBackground fills it
 * through activity.cardSession. onPostExecute then does one of four things: reports a failed read,
 * returns just the card number, rejects a card that differs from the expected one, or opens the
 * password dialog.
 */
package com.brivofen.nfc.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.CommonUtils;
import com.brivofen.nfc.card.emv.EmvTagHelper;
import com.brivofen.nfc.config.AppConfig;
import com.brivofen.nfc.model.CardData;
import com.brivofen.nfc.ui.widget.PayPassDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task for reading NFC card.
 */
class CardReadTask extends AsyncTask {
	final SwiperCardActivity activity;

	/** True if initial card reading failed. */
	private boolean readFailed = false;

	CardReadTask(SwiperCardActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		readFailed = false;
		// A new CardData on every run, so nothing from an earlier card survives into this read.
		activity.cardInfo = new CardData();
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			String rawCardResponse = activity.cardSession.readCardData();
			activity.cardInfo.setRawCardData(rawCardResponse);
			activity.cardInfo.setTrack2(EmvTagHelper.getTag("57"));
			activity.cardInfo.setPanSequence(EmvTagHelper.getTag("5F34"));
			activity.cardInfo.setExpiry(EmvTagHelper.getTag("5F24"));
			
			// In card-number-only mode no payment data is read. Otherwise the formatted amount is
			// passed when paying, and null when not.
			if (!activity.isGetCardNo) {
				if (activity.getIntent().getExtras().getBoolean("ispay")) {
					activity.cardInfo.setCardData(activity.cardSession.readPayData(CommonUtils.formatAmount(activity.amount)));
				}
				else {
					activity.cardInfo.setCardData(activity.cardSession.readPayData(null));
				}
			}
			
		} catch (Exception e) {
			// Any exception from the session or the tag lookups only sets this flag. The outcome
			// is handled in onPostExecute on the UI thread.
			readFailed = true;
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (readFailed) {
			activity.showToast("读IC卡失败，请重新靠卡");
			activity.txtContent.setText("请重新刷卡");
			// Message 100 makes SwiperCardHandler set state to 100, and isCardRead true readies
			// the screen for another card.
			activity.updateUIHandler.sendEmptyMessage(100);
			activity.isCardRead = true;
		} else {
			if (activity.isGetCardNo) {
				Bundle bundle = new Bundle();
				// The intent is read with lowercase "ispay", but the result is written as "isPay".
				// 0x19 is 25.
				bundle.putBoolean("isPay",activity.getIntent().getExtras().getBoolean("ispay"));
				bundle.putBoolean("isGetCardNo",true);							
				bundle.putInt("code", 0x19);
				bundle.putString("result", "success");
				JSONObject jsonObj = new JSONObject();						
				try {
					jsonObj.put("cardNo", activity.cardInfo.getCardNo());
				} catch (JSONException e) {
					e.printStackTrace();
				}						
				bundle.putString("data",jsonObj.toString());
				ActivityLauncher.setResultAndFinish(activity,Activity.RESULT_OK,bundle);	
				activity.isCardRead = true;
				return;
			}			
			// The read card has to match only when the caller supplied a non-empty expected card
			// number.
			if (activity.getIntent().getExtras().containsKey("cardNo") 
					&& !TextUtils.isEmpty(activity.getIntent().getExtras().getString("cardNo"))) {
				if (!activity.cardInfo.getCardNo().equals(activity.getIntent().getExtras().getString("cardNo"))) {
					// Shows the last four characters of the expected number, so 6222020012345678
					// gives 5678. The number needs at least four characters for this substring.
					activity.showRetryDialog("请使用尾号为"
							+ activity.getIntent().getExtras().getString("cardNo")
									.substring(activity.getIntent().getExtras().getString("cardNo").length() - 4,
											activity.getIntent().getExtras().getString("cardNo").length())
							+ "的银行卡刷卡");
					activity.isCardRead = false;
					return;
				}
			}
			// Message 101 makes SwiperCardHandler remove activity.runnable before the password
			// dialog opens.
			activity.updateUIHandler.sendEmptyMessage(101);			
			activity.payPassDialog = new PayPassDialog(activity,activity.cardInfo.getCardNo().
					substring(activity.cardInfo.getCardNo().length() - 4, activity.cardInfo.getCardNo().length()));
			// payKey is the value PayStartParamCallback derives from the decrypted response key.
			activity.payPassDialog.setPendingPassword(AppConfig.payKey);
			// Cancelling the dialog re-arms card reading through CardReadCancelListener.
			activity.payPassDialog.setOnCancelListener(new CardReadCancelListener(this));			
			activity.payPassDialog.showWithAmount(activity,Float.valueOf(activity.amount), activity.isPay);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}
}
