/*
 * Collects a handwritten signature on a landscape screen and hands it back to the caller as an
 * image file. The view tree is built in code, then the buttons and the pad's state listener are
 * wired. Confirm, allowed only when signed is true, writes the pad's bitmap as PNG to a new path
 * from ActivityLauncher.createImageUri and returns that path under the "File" extra. Clear wipes
 * the pad and deletes any saved file, and the back key refuses to leave until a signature is both
 * drawn and saved.
 */
package com.valnovio.zposplugin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.CommonUtils;
import com.valnovio.zposplugin.model.MResource;
import com.valnovio.zposplugin.model.R.ResourceUtils;
import com.valnovio.zposplugin.widgets.PayAlertDialog;
import com.valnovio.zposplugin.widgets.Signature.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SignatureActivity extends BaseActivity implements
		OnClickListener {

	private SignaturePad signaturePad;
	Button clearButton;
	private Button confirmButton;
	/**
	 * Path of the last saved signature; null until confirm succeeds once, and kept after clear
	 * even though its file is deleted.
	 */
	private Uri imageUri;
	/**
	 * Only read in this class; SignatureStateListener receives the activity and can reach this
	 * package-private field.
	 */
	boolean signed = false;
	/**
	 * Kept so showAlert can cancel a notice that is still showing before it opens another.
	 */
	PayAlertDialog noticeAlert = null;

	@Override
	public void onCreate(Bundle bundle) {
		// Set before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		autoOrientation = false;
		super.onCreate(bundle);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Android requires window features to be requested before content is set, so this must
		// come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// buildLayout builds the view tree and assigns clearButton, confirmButton and
		// signaturePad, so setupListeners must run after it.
		this.setContentView(buildLayout());
		setupListeners();
	}

	private void setupListeners() {
		setTitleText("电子签名");
		clearButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		signaturePad.setStateListener(new SignatureStateListener(this));
	}

	/**
	 * 点击响应
	 */
	@Override
	public void onClick(View view) {
		// Only the file is removed, so a later back key finds imageUri pointing at nothing and
		// asks for confirm again instead of returning a path.
		if (view == this.clearButton) {
			this.signaturePad.clear();
			if (imageUri != null) {
				if (!TextUtils.isEmpty(imageUri.getPath())) {// 如果之前签名过又清掉了虚拟地址存在但对应的图片已经不存在了
					File file = new File(imageUri.getPath());
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} else if (view == this.confirmButton) {
			if (!signed) {
				CommonUtils.showToast(this, "你还没手写电子签名");
			} else {
				// 创建临时文件
				this.imageUri = ActivityLauncher.createImageUri(1);
				Bitmap bitmap = this.signaturePad
						.getSignatureBitmap();
				// 保存文件到本地
				File plainFile = new File(this.imageUri.getPath());

				// Failures here are only logged, and a file that saveBitmap fails to write is
				// deleted; the exists() check below decides whether the result is returned.
				try {
					plainFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					saveBitmap(bitmap, plainFile);
				} catch (IOException e) {
					e.printStackTrace();
					plainFile.delete();
				}

				if (!plainFile.exists()) {
					CommonUtils.showToast(this, "图片保存失败,请重试");
				} else {
					// 回调 to onActivityResult.
					Intent intent = new Intent();
					intent.putExtra("File", this.imageUri.getPath());
					// -1 is Activity.RESULT_OK; the caller reads the path from the "File" extra.
					setResult(-1, intent);
					finish();
				}
			}
		}
	}

	/**
	 * Draws the pad bitmap onto a new ARGB_8888 bitmap of the same size over a transparent fill
	 * and writes it as PNG, a lossless format for which the quality value 80 is ignored. An
	 * IOException from opening or closing the stream reaches the caller, which then deletes the
	 * file.
	 */
	public void saveBitmap(Bitmap bitmap, File saveFile) throws IOException {
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap2);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(bitmap, 0, 0, null);
		OutputStream stream = new FileOutputStream(saveFile);
		bitmap2.compress(CompressFormat.PNG, 80, stream);
		stream.close();
	}

	/**
	 * Only the back key is intercepted. When nothing is signed or nothing is saved, it returns
	 * false before super.onKeyDown, so the base class's handling of the key is skipped; once a
	 * saved file exists, the result is set first and the key then goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!signed) { // 还未录入电子签名
				CommonUtils.showToast(this, "你还没手写电子签名");
				return false;
			} else {
				// 防止用户在点返回返回时 签名还在画板上但文件未保存到磁盘
				if (imageUri == null || !new File(imageUri.getPath()).exists()) {
					showAlert("请点击页面右下方确定按钮\n保存签名文件");
					return false;
				} else { // 签名文件已保存
					// 回调 to onActivityResult.
					Intent intent = new Intent();
					intent.putExtra("File", this.imageUri.getPath());
					setResult(-1, intent);
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only a positive button is shown because the negative text is null, and a notice still on
	 * screen is cancelled first so repeated back presses do not stack notices.
	 */
	private void showAlert(String content) {

		if (noticeAlert != null && noticeAlert.isShowing()) {
			noticeAlert.cancel();
		}

		noticeAlert = PayAlertDialog.show(this, "提示", content, "确定", null,
				false);
		noticeAlert.setPositiveClickListener(new SignatureCancelClickListener(
				this));
	}

	/**
	 * Builds a RelativeLayout root with the title bar at the top, the two buttons along the bottom
	 * and the signing area stretched between them. The signing area is its own RelativeLayout in
	 * which the pad is added after the background, so it is drawn over it, and the agreement text
	 * sits at its bottom edge.
	 */
	protected View buildLayout() {
		RelativeLayout linearLayout = new RelativeLayout(context);
		linearLayout.setBackgroundColor(0xfff5f5f5);
		linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// 添加标题栏
		View titleView = (View) layoutInflaterTitle(false);
		// Fixed ids let the signing area's BELOW and ABOVE rules point at the title bar and the
		// button row.
		int titleBarId = 0x10000200;
		titleView.setId(titleBarId);
		linearLayout.addView(titleView);

		// 添加取消按钮和确定按钮背景
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		LinearLayout buttonLayout = new LinearLayout(context);

		this.clearButton = new Button(context);
		clearButton.setText(ResourceUtils
				.getStringByName("btn_retrysignature_tips"));
		this.clearButton.setTextColor(getResources().getColor(
				android.R.color.white));
		this.clearButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		this.clearButton.setGravity(Gravity.CENTER);
		this.clearButton.setMinHeight(CommonUtils.dipToPx(context, 45));
		this.clearButton.setBackgroundResource(MResource.getDrawableId(context,
				"zpos_pay_btn_cancle_selector"));
		// Margins are in pixels; with 10 on the clear button's right and 10 on the confirm
		// button's left, the gap between the buttons is 20, the same as each outer edge.
		buttonLayout.addView(this.clearButton, new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) this.clearButton.getLayoutParams())
				.setMargins(20, 20, 10, 20);
		((LinearLayout.LayoutParams) this.clearButton.getLayoutParams()).weight = 1.0f;

		// Both buttons are MATCH_PARENT with weight 1, so in a row of width W each first measures
		// W, the excess W - 2W = -W is split evenly, and each ends at W/2.
		this.confirmButton = new Button(context);
		confirmButton.setText(ResourceUtils
				.getStringByName("btn_ok_tips"));
		this.confirmButton.setTextColor(getResources().getColor(
				android.R.color.white));
		this.confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		this.confirmButton.setGravity(Gravity.CENTER);
		this.confirmButton.setMinHeight(CommonUtils.dipToPx(context, 45));
		this.confirmButton.setBackgroundResource(MResource.getDrawableId(
				context, "zpos_pay_btn_ensure_selector"));
		buttonLayout.addView(this.confirmButton, new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) this.confirmButton.getLayoutParams())
				.setMargins(10, 20, 20, 10);
		((LinearLayout.LayoutParams) this.confirmButton.getLayoutParams()).weight = 1.0f;
		int buttonLayoutId = 0x10000201;
		buttonLayout.setId(buttonLayoutId);
		linearLayout.addView(buttonLayout, layoutParams);

		// 添加画板布局
		RelativeLayout imageLayout = new RelativeLayout(context);
		// 添加画板背景
		TextView signatureBack = new TextView(context);
		// The background drawable is centred with margins of 100 and 50 pixels, while the pad
		// added next is laid out over the whole area.
		signatureBack.setBackgroundResource(MResource.getDrawableId(context,
				"zpos_pay_signature"));
		signatureBack.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) signatureBack.getLayoutParams())
				.addRule(RelativeLayout.CENTER_IN_PARENT);
		((RelativeLayout.LayoutParams) signatureBack.getLayoutParams())
				.setMargins(100, 50, 100, 50);
		imageLayout.addView(signatureBack);

		this.signaturePad = new SignaturePad(getApplicationContext());
		this.signaturePad.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		imageLayout.addView(this.signaturePad);

		TextView textView = new TextView(context);
		textView.setTextColor(getResources().getColor(android.R.color.black));
		textView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		textView.setText(ResourceUtils
				.getStringByName("payagree_tips"));
		((RelativeLayout.LayoutParams) textView.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		((RelativeLayout.LayoutParams) textView.getLayoutParams())
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		((RelativeLayout.LayoutParams) textView.getLayoutParams()).setMargins(
				0, 0, 10, 0);
		imageLayout.addView(textView);

		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.BELOW, titleBarId);
		layoutParams2.addRule(RelativeLayout.ABOVE, buttonLayoutId);
		linearLayout.addView(imageLayout, layoutParams2);

		return linearLayout;

	}

}
