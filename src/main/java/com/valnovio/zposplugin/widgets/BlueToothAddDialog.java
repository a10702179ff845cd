/*
 * Modal dialog that lists DeviceItem names as a single-choice radio group under a black title bar,
 * with a row of two buttons below, all built in code. The constructor only stores the list, texts
 * and theme; the view tree, and with it confirmButton and radioGroup, is created in onCreate, so
 * both stay null until the dialog is first shown. Each radio button is tagged with its index in
 * items, so the checked button's tag maps back to its DeviceItem. setConfirmClickListener can
 * replace the confirm button's handler once the views exist.
 */
package com.valnovio.zposplugin.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnovio.common.util.CommonUtils;
import com.valnovio.zposplugin.DeviceItem;
import com.valnovio.zposplugin.model.MResource;
import com.valnovio.zposplugin.model.R.ResourceUtils;

import java.util.ArrayList;

public class BlueToothAddDialog extends Dialog {
	private String confirmText;
	private String cancelText;
	private String title;
	private Context context;
	Button confirmButton = null;
	BlueToothSelectCallback listener;
	/**
	 * Raw list whose elements must be DeviceItem; createContentView casts each one and fails with
	 * ClassCastException otherwise.
	 */
	ArrayList items;

	/**
	 * Created in createContentView, so null until onCreate has run.
	 */
	RadioGroup radioGroup = null;

	/**
	 * Theme is looked up by resource name through MResource; setCancelable(false) keeps the back
	 * key from dismissing the dialog, so it must be closed from code.
	 */
	public BlueToothAddDialog(Context context, ArrayList items, String title,
			String ct, String cst) {
		super(context,
				MResource.getStyleId(context, "Theme_dialog"));
		this.context = context;
		this.items = items;
		this.title = title;
		this.confirmText = ct;
		this.cancelText = cst;
		this.setCancelable(false);
	}

	/**
	 * Builds the tree top to bottom: title bar, scrollable radio group, then a horizontal row
	 * holding the confirm and cancel buttons; each run reassigns confirmButton and radioGroup.
	 */
	protected View createContentView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int h = Color.parseColor("#f5f5f5");
		layout.setBackgroundColor(h);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams params = new LayoutParams(CommonUtils.dipToPx(context, 250),
				LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		TextView titleView = new TextView(context);
		int color = context.getResources().getColor(
				android.R.color.black);
		titleView.setBackgroundColor(color);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setPadding(0, 20, 0, 20);
		layout.addView(titleView, new LayoutParams(-1, -2));

		RadioButton radioButton2;
		ScrollView scrollView = null;
		scrollView = new ScrollView(context);
		LinearLayout l2 = new LinearLayout(context);
		l2.setPadding(10, 10, 10, 10);
		l2.setBackgroundColor(Color.parseColor("#f5f5f5"));
		l2.setOrientation(LinearLayout.VERTICAL);

		radioGroup = new RadioGroup(context);
		// A null or empty list leaves the group empty, so only the title and buttons show; each
		// button's tag is its index, e.g. the third device gets tag 2 and items.get(2) recovers
		// it.
		if (items != null && items.size() > 0)
			for (int i = 0; i < items.size(); i++) {
				radioButton2 = new RadioButton(context);
				radioButton2 = new RadioButton(context, null);
				radioButton2.setText(((DeviceItem) items.get(i)).name);
				radioButton2.setTag(i);
				radioGroup.addView(radioButton2);
			}
		l2.addView(radioGroup);
		LayoutParams params2 = new LinearLayout.LayoutParams(-1,
				LayoutParams.WRAP_CONTENT);
		// This width overrides the -1 above, and the same params object is used both for l2 inside
		// the scroll view and for the scroll view inside layout.
		params2.width = CommonUtils.dipToPx(context, 250);
		scrollView.setLayoutParams(new LayoutParams(-1, LayoutParams.WRAP_CONTENT));
		scrollView.addView(l2,params2);
		layout.addView(scrollView, params2);
		Button cancelButton = null;
		cancelButton = null;
		LinearLayout.LayoutParams lineLayoutParams = null;

		lineLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setPadding(CommonUtils.dipToPx(context, 5),
				CommonUtils.dipToPx(context, 5), CommonUtils.dipToPx(context, 5),
				CommonUtils.dipToPx(context, 5));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Both buttons use width -1 with weight 1, so in the horizontal row they end up sharing
		// the width equally.
		confirmButton = new Button(context);
		confirmButton.setMinHeight(CommonUtils.dipToPx(context, 40));
		confirmButton.setLayoutParams(new LinearLayout.LayoutParams(-1,
				LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) confirmButton.getLayoutParams()).leftMargin = 10;
		((LinearLayout.LayoutParams) confirmButton.getLayoutParams()).rightMargin = 10;
		((LinearLayout.LayoutParams) confirmButton.getLayoutParams()).bottomMargin = 5;
		((LinearLayout.LayoutParams) confirmButton.getLayoutParams()).weight = 1;
		confirmButton.setGravity(Gravity.CENTER);
		// Click handling comes from BlueToothAddDialogCancelListener holding this dialog;
		// setConfirmClickListener replaces it.
		confirmButton.setOnClickListener(new BlueToothAddDialogCancelListener(
				this));
		confirmButton.setText(confirmText);
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setBackgroundResource(MResource.getDrawableId(context,
				"zpos_pay_btn_ensure_selector"));
		// lineLayoutParams belongs to buttonLayout, not to a button; it gets right margin 5 here
		// and left margin 5 below before the row is added.
		lineLayoutParams.rightMargin = 5;
		buttonLayout.addView(confirmButton);

		cancelButton = new Button(context);
		cancelButton.setBackgroundResource(MResource.getDrawableId(context,
				"zpos_pay_btn_ensure_selector"));
		cancelButton.setLayoutParams(new LinearLayout.LayoutParams(-1,
				LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).leftMargin = 10;
		((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).rightMargin = 10;
		((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).bottomMargin = 5;
		((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).weight = 1;
		cancelButton.setMinHeight(CommonUtils.dipToPx(context, 40));
		cancelButton
				.setText(ResourceUtils.getStringByName("btn_ok_tips"));
		cancelButton.setGravity(Gravity.CENTER);
		// Click handling comes from BlueToothAddDialogConfirmListener holding this dialog.
		cancelButton.setOnClickListener(new BlueToothAddDialogConfirmListener(
				this));
		cancelButton.setTextColor(Color.WHITE);
		// Overrides the resource text set above, so cancelText is what shows; a null cancelText
		// leaves the button blank.
		cancelButton.setText(cancelText);
		buttonLayout.addView(cancelButton);

		cancelButton = null;
		lineLayoutParams.leftMargin = 5;
		layout.addView(buttonLayout, lineLayoutParams);

		buttonLayout = null;
		lineLayoutParams = null;

		return layout;
	}

	/**
	 * Because the content is built here, view-backed fields exist only after show() has triggered
	 * onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createContentView());
	}

	public void setListener(BlueToothSelectCallback listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing if called before onCreate, because confirmButton is still null; call it after
	 * show() to replace the listener set in createContentView.
	 */
	public void setConfirmClickListener(View.OnClickListener listener) {
		if (confirmButton != null) {

			confirmButton.setOnClickListener(listener);
		}
	}

}
