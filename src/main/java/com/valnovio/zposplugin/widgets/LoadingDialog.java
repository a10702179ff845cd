/*
 * Progress dialog with a custom layout, a spinning indicator above a message line, built in code
 * in onCreate. The static show creates the dialog, shows it and only then fills the message,
 * because messageView exists only after show() has run onCreate; updateMessage changes the text
 * afterwards. Touches outside the dialog never dismiss it, while back-key cancelling follows the
 * cancelable flag.
 */
package com.valnovio.zposplugin.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnovio.common.util.CommonUtils;
import com.valnovio.zposplugin.model.MResource;

public class LoadingDialog extends ProgressDialog {

	private final Context context;
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(createContentView());
	}

	protected View createContentView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(MResource.getDrawableId(context,
				"zpos_pay_dialog_frame_white"));
		layout.setMinimumWidth(CommonUtils.dipToPx(context, 220));
		layout.setMinimumHeight(CommonUtils.dipToPx(context, 150));

		ProgressBar progressBar = null;
		progressBar = new ProgressBar(context, null,
				16843399);
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Replaces the default indeterminate drawable with the resource MResource finds by name.
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(
				MResource.getDrawableId(context, "zpos_pay_loading_gray_ani")));
		layout.addView(progressBar);
		progressBar = null;

		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setTextColor(context.getResources().getColor(
				android.R.color.black));
		// Placeholder text shown until updateMessage runs.
		messageView.setText("加载中...");
		messageView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) messageView.getLayoutParams())
				.setMargins(15, 20, 15, 15);
		layout.addView(messageView);

		return layout;
	}

	/**
	 * Calling updateMessage before dialog.show() would throw NullPointerException, since
	 * messageView is created in onCreate.
	 */
	public static LoadingDialog show(Context context, CharSequence title,
			CharSequence message, boolean cancelable) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setCancelable(cancelable);
		dialog.show();
		dialog.updateMessage(message);
		return dialog;
	}

	/**
	 * Requires onCreate to have run; before that messageView is null and this throws.
	 */
	public void updateMessage(CharSequence message) {
		messageView.setText(message);
	}

}
