/*
 * Alert dialog with a title, a thin divider, a message and a row of up to two buttons, all built
 * in code in onCreate in place of AlertDialog's own layout. The static show creates it, shows it
 * first so onCreate creates the views, then fills title, message and button texts, hiding the
 * negative button when no cancel text is given. setMessage, setTitle and the listener setters
 * write straight into those views, so they work only between onCreate and dismiss, which clears
 * every view and context reference.
 */
package com.valnovio.zposplugin.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.valnovio.common.util.CommonUtils;
import com.valnovio.zposplugin.model.MResource;
import com.valnovio.zposplugin.model.R.ResourceUtils;

public class PayAlertDialog extends AlertDialog {

	private Context context;
	private TextView messageView;
	private TextView titleView;
	private Button positiveButton;
	private Button negativeButton;

	/**
	 * After super.dismiss() every view reference and the context are null, so later setMessage,
	 * setTitle or listener calls on this instance throw NullPointerException; showing it again
	 * does not rebuild them, since a Dialog runs onCreate only once, so create a new dialog
	 * instead.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		messageView = null;
		titleView = null;
		positiveButton = null;
		negativeButton = null;
		context = null;
	}

	public PayAlertDialog(Context context) {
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
		layout.setBackgroundResource(MResource.getDrawableId(context,
				"zpos_pay_dialog_frame_white"));
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setMinimumWidth(CommonUtils.dipToPx(context, 250));
		layout.setMinimumHeight(CommonUtils.dipToPx(context, 150));

		titleView = null;
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.getPaint().setFakeBoldText(true);


		LinearLayout.LayoutParams lineLayoutParams1 = new LinearLayout.LayoutParams(
				-1, -2);

		lineLayoutParams1.setMargins(CommonUtils.dipToPx(context, 10),
				CommonUtils.dipToPx(context, 10),
				CommonUtils.dipToPx(context, 10),
				CommonUtils.dipToPx(context, 10));
		layout.addView(titleView, lineLayoutParams1);
		lineLayoutParams1 = null;

		lineLayoutParams1 = new LinearLayout.LayoutParams(-1, -2);
		lineLayoutParams1.setMargins(CommonUtils.dipToPx(context, 10),
				CommonUtils.dipToPx(context, 5),
				CommonUtils.dipToPx(context, 10),
				CommonUtils.dipToPx(context, 5));
		View line = null;
		line = new View(context);

		// Height 1 is in raw pixels, unlike the converted margins, so the divider stays one pixel
		// thick on every screen.
		lineLayoutParams1.height = 1;
		line.setBackgroundResource(MResource.getDrawableId(context,
				"zpos_pay_line"));
		layout.addView(line, lineLayoutParams1);
		lineLayoutParams1 = null;
		line = null;

		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextColor(Color.BLACK);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		lineLayoutParams1 = new LinearLayout.LayoutParams(-1, -2);
		lineLayoutParams1.setMargins(CommonUtils.dipToPx(context, 10),
				CommonUtils.dipToPx(context, 10),
				CommonUtils.dipToPx(context, 10),
				CommonUtils.dipToPx(context, 10));
		layout.addView(messageView, lineLayoutParams1);



		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setPadding(CommonUtils.dipToPx(context, 5),
				CommonUtils.dipToPx(context, 5), CommonUtils.dipToPx(context, 5),
				CommonUtils.dipToPx(context, 5));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		negativeButton = new Button(context);
		negativeButton.setGravity(Gravity.CENTER);
		negativeButton.setText(ResourceUtils.getStringByName("btn_ok_tips"));
		negativeButton.setTextColor(Color.WHITE);
		negativeButton.setBackgroundResource(MResource.getDrawableId(context,
				"zpos_pay_btn_ensure_selector"));
		negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		negativeButton.setMinHeight(CommonUtils.dipToPx(context, 40));
		negativeButton.setLayoutParams(new LinearLayout.LayoutParams(-1,
				LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) negativeButton.getLayoutParams()).
				leftMargin = CommonUtils.dipToPx(context, 10);
		((LinearLayout.LayoutParams) negativeButton.getLayoutParams()).rightMargin = CommonUtils
				.dipToPx(context, 10);
		((LinearLayout.LayoutParams) negativeButton.getLayoutParams()).bottomMargin = CommonUtils
				.dipToPx(context, 5);
		((LinearLayout.LayoutParams) negativeButton.getLayoutParams()).weight = 1;
		// negativeButton is added first, so it sits on the left and positiveButton on the right;
		// both start with the btn_ok_tips string until show replaces them.
		buttonLayout.addView(negativeButton);

		positiveButton = new Button(context);
		positiveButton.setGravity(Gravity.CENTER);
		positiveButton.setText(ResourceUtils.getStringByName("btn_ok_tips"));
		positiveButton.setTextColor(Color.WHITE);
		positiveButton.setBackgroundResource(MResource.getDrawableId(context,
				"zpos_pay_btn_ensure_selector"));
		positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		positiveButton.setMinHeight(CommonUtils.dipToPx(context, 40));
		positiveButton.setLayoutParams(new LinearLayout.LayoutParams(-1,
				LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).
				leftMargin = CommonUtils.dipToPx(context, 10);
		((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).rightMargin = CommonUtils
				.dipToPx(context, 10);
		((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).bottomMargin = CommonUtils
				.dipToPx(context, 5);
		((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).weight = 1;
		// With width -1 and weight 1 each, two visible buttons split the row equally; when show
		// sets negativeButton to GONE, positiveButton fills the whole row.
		buttonLayout.addView(positiveButton);

		// Default handler, given this dialog; setPositiveClickListener replaces it.
		positiveButton
				.setOnClickListener(new PayAlertDialogCancelListener(this));

		// the button row shares the message view's layout params
		lineLayoutParams1.leftMargin = CommonUtils.dipToPx(context, 5);
		// Because the object is shared, the left margin of 5 set just above also becomes
		// messageView's, replacing its left margin of 10.
		layout.addView(buttonLayout, lineLayoutParams1);

		return layout;
	}

	/**
	 * Requires onCreate to have run and dismiss not yet to have run; otherwise messageView is
	 * null.
	 */
	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	/**
	 * Overrides Dialog.setTitle and writes only into titleView, not the window title, under the
	 * same lifetime rule as setMessage.
	 */
	public void setTitle(CharSequence text) {
		titleView.setText(text);
	}

	/**
	 * Order matters: show() runs onCreate, which creates the views the later calls write into. A
	 * null title leaves the title empty, an empty or null sureText keeps btn_ok_tips, and an empty
	 * or null cancelText hides the negative button, e.g. show(a, "T", "M", "OK", null, false)
	 * shows one full-width OK button.
	 */
	public static PayAlertDialog show(Activity activity, CharSequence title,
			CharSequence message, String sureText, String cancelText,
			boolean cancelable) {
		PayAlertDialog dialog = new PayAlertDialog(activity);
		dialog.setCancelable(cancelable);
		dialog.show();
		dialog.setMessage(message);
		if (title != null) {
			dialog.setTitle(title);
		}
		if (!TextUtils.isEmpty(sureText)) {
			dialog.positiveButton.setText(sureText);
		}
		if (!TextUtils.isEmpty(cancelText)) {
			dialog.negativeButton.setVisibility(View.VISIBLE);
			dialog.negativeButton.setText(cancelText);
			// Installed only when a cancel text is present; otherwise negativeButton keeps no
			// listener.
			dialog.negativeButton.setOnClickListener(new PayAlertDialogCloseListener(
					dialog));
		} else {
			dialog.negativeButton.setVisibility(View.GONE);
		}
		return dialog;
	}

	/**
	 * Replaces the default PayAlertDialogCancelListener; call after show() and before dismiss().
	 */
	public void setPositiveClickListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	/**
	 * negativeButton has no listener unless show installed PayAlertDialogCloseListener; this
	 * replaces either state.
	 */
	public void setNegativeClickListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}
}
