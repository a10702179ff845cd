/*
 * Builds and runs a six-digit payment password dialog: a prompt naming the card's tail digits, an
 * optional amount row, a hidden error line, six password boxes, cancel and confirm buttons, and an
 * on-screen keypad laid out for portrait or landscape. onCreate calls layoutWindow, which sizes
 * the window and picks one of the two layout builders. Either builder fills the shared keyButtons
 * list and sets the amountRow, amountView, errorView, cancelButton and confirmButton fields. The
 * keypad keys are wired to the digit and backspace listeners, while addDigit and removeDigit move
 * filledCount and the selected state of the boxes, enabling confirm only at six. showWithAmount
 * must call show before touching amountRow, because the views exist only once onCreate has run,
 * and dismiss resets the boxes through clearSelection.
 */
package com.brivofen.nfc.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.common.util.Base64Utils;
import com.valnovio.common.util.CommonUtils;
import com.valnovio.common.util.NfcDrawableLoader;
import com.brivofen.nfc.utils.Ur;

import java.util.ArrayList;
import java.util.List;

/**
 * keyButtons holds the six password boxes from left to right. While boxes change only through
 * addDigit, removeDigit and clearSelection, boxes 0 to filledCount - 1 are the selected ones.
 */
public class PayPassDialog extends AlertDialog{
	
	// Password box states used by setButtonState
	private static final int STATE_NORMAL = 0;
	/**
	 * Selected marks a box as holding one entered digit, and addDigit and removeDigit count only
	 * these.
	 */
	private static final int STATE_SELECTED = 1;
	/**
	 * A disabled box is neither selected nor enabled, and reselectDisabled turns it back into a
	 * selected box before a digit is removed.
	 */
	private static final int STATE_DISABLED = 2;
	
	/**
	 * Card tail inserted into the prompt through %s, so a null value prints as the text null.
	 */
	String cardTail = null;
	/**
	 * Stored by showWithAmount and replaced on each call.
	 */
	CardReadListener payCallback;
	/**
	 * Starts as null and is set only through setPendingPassword.
	 */
	String pendingPassword=null;
	/**
	 * Row holding the amount title and value. It is assigned by whichever layout builder runs and
	 * shown or hidden by showWithAmount, so it stays null until onCreate has built a layout.
	 */
	RelativeLayout amountRow;
	private TextView amountView;
	private TextView errorView;
	
	/**
	 * Host activity, used to create every view, read screen metrics and size the window.
	 */
	Activity activity;
	/**
	 * Raw list of the six password box Buttons, filled by the layout builder's loop; elements are
	 * cast back to Button wherever they are read.
	 */
	List keyButtons;
	private Button confirmButton;
	private Button cancelButton;
	/**
	 * Attached in addBottomKeyRow to both the backspace icon and its surrounding cell.
	 */
	View.OnClickListener backspaceListener;
	/**
	 * One instance shared by all ten digit keys.
	 */
	private View.OnClickListener digitListener;
	
	/**
	 * Number of password boxes currently selected, from 0 to 6. Confirm is enabled exactly when it
	 * equals 6.
	 */
	int filledCount;
	/**
	 * Pixel height given to the window in landscape. It stays 0 in portrait, where nothing reads
	 * it.
	 */
	int windowHeight = 0;
	/**
	 * Text size of the digit keys, in sp.
	 */
	int keyTextSize = 24 ;
	/**
	 * Opaque grey painted behind each keypad row. It shows through the key margins as divider
	 * lines.
	 */
	int keyLineColor = 0xff999999 ;
	
	
	/**
	 * Only stores state and creates the two keypad listeners; no views exist until onCreate builds
	 * them.
	 */
	public PayPassDialog(Activity activity,String cardTail) {
		super(activity);
		keyButtons = new ArrayList();
		filledCount = 0;
		// The listeners are created here, before onCreate builds the key rows that attach them.
		backspaceListener = new BackspaceListener(this);
		digitListener = new DigitListener(this);
		this.activity = activity;
		this.cardTail = cardTail;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialog window exists once super.onCreate returns, so layoutWindow can read and
		// change its attributes.
		super.onCreate(savedInstanceState);
		layoutWindow();
	}
	/**
	 * Sizes the window for the current orientation and installs the matching layout. Any
	 * orientation other than landscape or portrait sets no content view, which leaves amountRow
	 * and the other view fields null.
	 */
	private void layoutWindow() {
		int orientation = activity.getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			Display d = activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = getWindow().getAttributes();
			p.width = d.getWidth();
			p.gravity = Gravity.BOTTOM;
			// Height is the display height minus 50dp and the status bar. For example, a 1080 px
			// display at density 3 with a 72 px status bar gives 1080 - 150 - 72 = 858 px.
			p.height = d.getHeight() - CommonUtils.dipToPx(activity, 50) -getStatusBarHeight(activity);
			// Saved before createLandscapeLayout runs, because that builder sizes the keypad to
			// this height.
			windowHeight = p.height;
			getWindow().setAttributes(p);
			
			Ur.f57F6233905987130(Base64Utils.generateRandom(32));
			setContentView(createLandscapeLayout());
			// Touches outside the window do not cancel the dialog.
			setCanceledOnTouchOutside(false);
		}else if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			// Portrait only stretches the window to the display width; height and gravity keep
			// their defaults, and windowHeight stays 0.
			Display d = activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = getWindow().getAttributes();
			p.width = d.getWidth();
			getWindow().setAttributes(p);
			Ur.f57F6233905987130(Base64Utils.generateRandom(32));
			setContentView(createPortraitLayout());
			setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * Builds the portrait tree: a four-row keypad pinned to the bottom of the root, and above it a
	 * panel with the prompt, amount row, error line, six password boxes and the cancel and confirm
	 * buttons.
	 */
	private View createPortraitLayout() {
		RelativeLayout root = new RelativeLayout(activity);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		final LinearLayout panel = new LinearLayout(activity);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams panelLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Fixed id given to the keypad so that the panel's ABOVE rule can refer to it.
		int keypadId = 0x1233300;
		
		LinearLayout keypad = new LinearLayout(activity);
		keypad.setId(keypadId);
		keypad.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams keypadLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The keypad sits at the bottom of the root, and the panel is stacked above it with a 40dp
		// gap set near the end of this method.
		keypadLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		keypad.setLayoutParams(keypadLP);
		
		
		// Rows are added top to bottom: 1 to 3, 4 to 6, 7 to 9, then the filler, 0 and backspace.
		addFirstKeyRow(keypad);
		addSecondKeyRow(keypad);
		addThirdKeyRow(keypad);
		addBottomKeyRow(keypad);
		root.addView(keypad);
		
		RelativeLayout parent = new RelativeLayout(activity);
		parent.setGravity(Gravity.CENTER_HORIZONTAL);
		parent.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		final LinearLayout layer = new LinearLayout(activity);
		layer.setOrientation(LinearLayout.VERTICAL);
		// Minimum size of 330dp by 200dp for the card behind the prompt, amount and boxes.
		layer.setMinimumWidth(CommonUtils.dipToPx(activity, 330));
		layer.setMinimumHeight(CommonUtils.dipToPx(activity, 200));
		layer.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams layerLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layerLP.gravity = Gravity.CENTER;
		layer.setBackgroundDrawable(
				NfcDrawableLoader.loadNfcDrawable(activity, 
				65371L, 
				335L));
		layer.setLayoutParams(layerLP);
		
		
		TextView textView = new TextView(activity);
		LinearLayout.LayoutParams textViewLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int guess = CommonUtils.dipToPx(activity, 15); 
		textViewLP.setMargins(0, guess, 0, guess);
		textView.setLayoutParams(textViewLP);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setTextColor(Color.argb(0xff, 0x88, 0x88, 0x88));
		// Prompt asking for the bank card password, with cardTail in place of %s.
		textView.setText(String.format("请输入银行卡密码(尾号%s)", cardTail));
		layer.addView(textView);
		
		
		amountRow = new RelativeLayout(activity);
		amountRow.setPadding(CommonUtils.dipToPx(activity, 20), 0, CommonUtils.dipToPx(activity, 20),0);
		amountRow.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView amountTitle = new TextView(activity);
		amountTitle.setText("支付金额");
		amountTitle.setGravity(Gravity.CENTER);
		amountTitle.setTextColor(0xff333333);
		amountTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		amountTitle.setLayoutParams(
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , 
						RelativeLayout.LayoutParams.WRAP_CONTENT
						));
		((RelativeLayout.LayoutParams)(amountTitle.getLayoutParams())).addRule(RelativeLayout.CENTER_VERTICAL);
		amountRow.addView(amountTitle);
		
		amountView = new TextView(activity);
		// Placeholder amount. %f renders 0 as ￥0.000000 until showWithAmount writes the real
		// value.
		amountView.setText(String.format("￥%f", 0f));
		amountView.setGravity(Gravity.CENTER);
		amountView.setTextColor(0xffeb4c3d);
		amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		amountView.setLayoutParams(
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , 
						RelativeLayout.LayoutParams.WRAP_CONTENT
						));
		((RelativeLayout.LayoutParams)(amountView.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// This second LayoutParams replaces the first, so the rules that apply are the two added
		// below: vertically centred and aligned to the right.
		amountView.setLayoutParams(
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , 
						RelativeLayout.LayoutParams.WRAP_CONTENT
						));
		((RelativeLayout.LayoutParams)(amountView.getLayoutParams())).addRule(RelativeLayout.CENTER_VERTICAL);
		((RelativeLayout.LayoutParams)(amountView.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		amountRow.addView(amountView);
		
		
		
		LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layer.addView(amountRow,rowLP);
		((LinearLayout.LayoutParams)(amountRow.getLayoutParams())).bottomMargin = CommonUtils.dipToPx(activity, 8);
		
		
		errorView = new TextView(activity);
		errorView.setTextColor(0xffeb4c3d);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		layer.addView(errorView,
				new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,RelativeLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)(errorView.getLayoutParams())).bottomMargin = CommonUtils.dipToPx(activity, 3);
		// The error line starts hidden and takes no space.
		errorView.setVisibility(View.GONE);
		
		
		
		
		LinearLayout row = new LinearLayout(activity);	
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(CommonUtils.dipToPx(activity, 20), 0, CommonUtils.dipToPx(activity, 20),0);
		layer.addView(row,new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		int width = (CommonUtils.getScreenWidth(activity) - CommonUtils.dipToPx(activity, 15)) / 6;
		LinearLayout.LayoutParams kLP = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Each box overlaps its left neighbour by 2dp. Full width with weight 1 gives all six
		// boxes equal widths.
		kLP.leftMargin =  -CommonUtils.dipToPx(activity, 2);
		kLP.weight = 1;
		// Six display-only boxes with no click listener; their selected state marks each entered
		// digit.
		for (int i = 0; i < 6; i++) {
			Button key = new Button(activity);
			key.setGravity(Gravity.CENTER);
			key.setMinimumHeight(CommonUtils.dipToPx(activity, 45));
			key.setEnabled(true);
			key.setBackgroundDrawable(NfcDrawableLoader.loadNfcThreeStateDrawable(activity, 
					75186L, 191L,
					28475L, 422L,
					28901L, 422L));
			// The order of insertion is the order in which addDigit fills the boxes and
			// removeDigit empties them.
			keyButtons.add(key);
			row.addView(key, kLP);
		}
		
		
		row = new LinearLayout(activity);	
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_HORIZONTAL);
		rowLP = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowLP.setMargins(CommonUtils.dipToPx(activity, 20), 
				CommonUtils.dipToPx(activity, 15), CommonUtils.dipToPx(activity, 20),CommonUtils.dipToPx(activity, 15));
		rowLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		row.setLayoutParams(rowLP);
		layer.addView(row);
		// A 20dp gap is kept to the right of the cancel button.
		int buttonWidth = CommonUtils.dipToPx(activity, 20);
		
		cancelButton = new Button(activity);
		LinearLayout.LayoutParams cancelButtonLP = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1);
		cancelButtonLP.weight = 1;
		cancelButtonLP.height=CommonUtils.dipToPx(activity, 50);
		cancelButtonLP.gravity = Gravity.CENTER;
		cancelButtonLP.setMargins(0, 0, buttonWidth, 0);
		cancelButton.setLayoutParams(cancelButtonLP);
		cancelButton.setTextColor(Color.argb(255, 85, 85, 85));
		cancelButton.setTextSize(18.0f);
		cancelButton.setText("取消");
		cancelButton.setBackgroundDrawable(
				NfcDrawableLoader.loadNfcDrawable(activity, 
				986L
				, 394L));
		// Portrait cancel handler; the landscape builder attaches CancelListener instead.
		cancelButton.setOnClickListener(new PortraitCancelListener(this));
		row.addView(cancelButton);

		confirmButton = new Button(activity);
		LinearLayout.LayoutParams confirmButtonLP = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1);
		confirmButtonLP.height=CommonUtils.dipToPx(activity, 50);
		confirmButtonLP.weight = 1;
		confirmButtonLP.gravity = Gravity.CENTER;
		confirmButtonLP.setMargins(0, 0, 0, 0);
		confirmButton.setLayoutParams(confirmButtonLP);
		confirmButton.setTextSize(18.0f);
		confirmButton.setTextColor(NfcDrawableLoader.createColorStateList(0xffffffff,0xffffffff,0xffffffff,0xffadadad));
		// Confirm starts disabled and is enabled by addDigit once six digits are entered.
		confirmButton.setEnabled(false);
		confirmButton.setText("确定");
		
		confirmButton.setBackgroundDrawable(
				NfcDrawableLoader.loadNfcThreeStateDrawable(activity, 
						1725L, 
						351L,
						1725L,
						351L,
						1384L,
						337L
						));
		// Portrait confirm handler; the landscape builder attaches ConfirmListener instead.
		confirmButton.setOnClickListener(new PortraitConfirmListener(this));
		row.addView(confirmButton);
		
		parent.addView(layer);
		panel.addView(parent);
		panelLP.leftMargin = CommonUtils.dipToPx(activity, 15);
		panelLP.rightMargin = CommonUtils.dipToPx(activity, 15);
		// The panel is placed above the keypad by its id and centred horizontally.
		panelLP.addRule(RelativeLayout.ABOVE, keypadId);
		panelLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		panelLP.bottomMargin = CommonUtils.dipToPx(activity, 40);
		panel.setLayoutParams(panelLP);
		root.addView(panel);
		
		return root;
	}
	
	/**
	 * Returns the status bar height in pixels, first taken from the top of the window's visible
	 * display frame. When that top is 0, it reads the internal status_bar_height dimension by
	 * reflection. If any of the caught exceptions occurs, the trace is printed and 0 is returned.
	 */
	public static int getStatusBarHeight(Activity activity) {
		int statusBarHeight = 0;  
		Rect rect = new Rect();  
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);        
		statusBarHeight = rect.top;  
		if (0 == statusBarHeight) {  
		    // Fall back to the internal status_bar_height dimension
		    try {  
		        // The static field's value is a resource id, parsed from its string form and then
		        // turned into a pixel size by the activity's resources.
		        Class<?> localClass = Class.forName("com.android.internal.R$dimen");  
		        Object localObject = localClass.newInstance();  
		        int dimenId ;  
		        dimenId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());  
		        statusBarHeight = activity.getResources().getDimensionPixelSize(dimenId);  
		    } catch (ClassNotFoundException e) {  
		        e.printStackTrace();  
		    } catch (IllegalAccessException e) {  
		    	e.printStackTrace();  
		    } catch (InstantiationException e) {  
		        e.printStackTrace();  
		    } catch (NumberFormatException e) {  
		        e.printStackTrace();  
		    } catch (IllegalArgumentException e) {  
		        e.printStackTrace();  
		    } catch (SecurityException e) {  
		        e.printStackTrace();  
		    } catch (NoSuchFieldException e) {  
		        e.printStackTrace();  
		    }  
		}  
		return statusBarHeight;  

	}


	/**
	 * Builds the landscape tree: the keypad sits on the right, taking two fifths of the screen
	 * width and the full window height, and the entry panel sits to its left in the remaining
	 * three fifths.
	 */
	private View createLandscapeLayout() {		
		RelativeLayout root = new RelativeLayout(activity);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		final LinearLayout panel = new LinearLayout(activity);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams panelLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// When getScreenHeight is at most 480, the panel gets 16dp top and bottom margins, and the
		// card and boxes below are made shorter as well.
		if (CommonUtils.getScreenHeight(activity) <= 480) {
			panelLP.topMargin = CommonUtils.dipToPx(activity, 16);
			panelLP.bottomMargin = CommonUtils.dipToPx(activity, 16);
		}
		
		int keypadId = 0x1233300;
		
		LinearLayout keypad = new LinearLayout(activity);
		keypad.setId(keypadId);
		keypad.setOrientation(LinearLayout.VERTICAL);
		// On a 1920-wide screen this gives 768, and the panel's parent gets 1920 * 3 / 5 = 1152.
		// Integer division drops any remainder.
		int width2 = CommonUtils.getScreenWidth(activity) * 2 / 5;
		RelativeLayout.LayoutParams keypadLP = new RelativeLayout.LayoutParams(
				width2, windowHeight);
		keypadLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		keypadLP.addRule(RelativeLayout.CENTER_VERTICAL);
		keypad.setLayoutParams(keypadLP);
		
		addFirstKeyRow(keypad,true);
		addSecondKeyRow(keypad,true);
		addThirdKeyRow(keypad,true);
		addBottomKeyRow(keypad,true);
		root.addView(keypad);
		
		
		RelativeLayout parent = new RelativeLayout(activity);
		int width = CommonUtils.getScreenWidth(activity) * 3  / 5;
		parent.setLayoutParams(new RelativeLayout.LayoutParams(
				width, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		final LinearLayout layer = new LinearLayout(activity);
		layer.setOrientation(LinearLayout.VERTICAL);
		layer.setMinimumWidth(CommonUtils.dipToPx(activity, 340));
		// Minimum card height drops from 200dp to 170dp on short screens.
		int height = CommonUtils.dipToPx(activity, 
				CommonUtils.getScreenHeight(activity) <= 480? 170:	200);
		layer.setMinimumHeight(height);
		layer.setGravity(Gravity.CENTER_HORIZONTAL);
		
		layer.setPadding(CommonUtils.dipToPx(activity, 8), 0, CommonUtils.dipToPx(activity, 8), 0);
		
		LinearLayout.LayoutParams layerLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layerLP.gravity = Gravity.CENTER_HORIZONTAL;
		
		layer.setBackgroundDrawable(
				NfcDrawableLoader.loadNfcDrawable(activity, 
				65371L, 
				335L));
		layer.setLayoutParams(layerLP);
		
		
		TextView textView = new TextView(activity);
		LinearLayout.LayoutParams textViewLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int guess = CommonUtils.dipToPx(activity, 15); 
		textViewLP.setMargins(0, guess, 0, guess);
		textView.setLayoutParams(textViewLP);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setTextColor(Color.argb(0xff, 0x88, 0x88, 0x88));
		textView.setText(String.format("请输入银行卡密码(尾号%s)", cardTail));
		layer.addView(textView);
		
		
		RelativeLayout rowAmount = new RelativeLayout(activity);
		rowAmount.setPadding(CommonUtils.dipToPx(activity, 20), 0, CommonUtils.dipToPx(activity, 20),0);
		rowAmount.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView amountTitle = new TextView(activity);
		amountTitle.setText("支付金额");
		amountTitle.setGravity(Gravity.CENTER);
		amountTitle.setTextColor(0xff333333);
		amountTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		amountTitle.setLayoutParams(
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , 
						RelativeLayout.LayoutParams.WRAP_CONTENT
						));
		((RelativeLayout.LayoutParams)(amountTitle.getLayoutParams())).addRule(RelativeLayout.CENTER_VERTICAL);
		rowAmount.addView(amountTitle);
		
		amountView = new TextView(activity);
		amountView.setText(String.format("￥%f", 0f));
		amountView.setGravity(Gravity.CENTER);
		amountView.setTextColor(0xffeb4c3d);
		amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		amountView.setLayoutParams(
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , 
						RelativeLayout.LayoutParams.WRAP_CONTENT
						));
		((RelativeLayout.LayoutParams)(amountView.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		amountView.setLayoutParams(
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , 
						RelativeLayout.LayoutParams.WRAP_CONTENT
						));
		((RelativeLayout.LayoutParams)(amountView.getLayoutParams())).addRule(RelativeLayout.CENTER_VERTICAL);
		((RelativeLayout.LayoutParams)(amountView.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The row is built in a local variable and then stored in the field, so that
		// showWithAmount shows or hides this row.
		amountRow = rowAmount;
		amountRow.addView(amountView);
		
		
		
		amountRow.setLayoutParams(
				new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		layer.addView(amountRow);
		((LinearLayout.LayoutParams)(amountRow.getLayoutParams())).bottomMargin = CommonUtils.dipToPx(activity, 8);
		
		
		errorView = new TextView(activity);
		errorView.setTextColor(0xffeb4c3d);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		layer.addView(errorView,
				new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,RelativeLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)(errorView.getLayoutParams())).bottomMargin = CommonUtils.dipToPx(activity, 3);
		errorView.setVisibility(View.GONE);
		
		
		
		
		
		
		LinearLayout row = new LinearLayout(activity);	
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(CommonUtils.dipToPx(activity, 20), 0, CommonUtils.dipToPx(activity, 20),0);
		layer.addView(row,new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		int width3 = (CommonUtils.getScreenWidth(activity) - CommonUtils.dipToPx(activity, 15)) / 6;
		// On short screens each box is 40dp tall instead of wrapping its content.
		LinearLayout.LayoutParams keyLP = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, CommonUtils.getScreenHeight(activity) <= 480? 
						CommonUtils.dipToPx(activity, 40): RelativeLayout.LayoutParams.WRAP_CONTENT);
		keyLP.leftMargin = -CommonUtils.dipToPx(activity, 2);
		keyLP.weight = 1;
		for (int i = 0; i < 6; i++) {
			Button key = new Button(activity);
			
			key.setGravity(Gravity.CENTER);
			key.setMinimumHeight(CommonUtils.dipToPx(activity, 45));
			key.setEnabled(true);
			key.setBackgroundDrawable(NfcDrawableLoader.loadNfcThreeStateDrawable(activity, 
					75186L, 191L,
					28475L, 422L,
					28901L, 422L));
			keyButtons.add(key);
			row.addView(key,keyLP);
		}
		
		
		row = new LinearLayout(activity);	
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowLP.setMargins(CommonUtils.dipToPx(activity, 20), 
				CommonUtils.dipToPx(activity, 15), CommonUtils.dipToPx(activity, 20),CommonUtils.dipToPx(activity, 15));
		rowLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		row.setLayoutParams(rowLP);
		layer.addView(row);
		int buttonWidth = CommonUtils.dipToPx(activity, 20);
		
		cancelButton = new Button(activity);
		LinearLayout.LayoutParams cancelButtonLP = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1);
		cancelButtonLP.weight = 1;
		cancelButtonLP.height=CommonUtils.dipToPx(activity, 50);
		cancelButtonLP.gravity = Gravity.CENTER;
		cancelButtonLP.setMargins(0, 0, buttonWidth, 0);
		cancelButton.setLayoutParams(cancelButtonLP);
		cancelButton.setTextColor(Color.argb(255, 85, 85, 85));
		cancelButton.setTextSize(18.0f);
		cancelButton.setText("取消");
		cancelButton.setBackgroundDrawable(
				NfcDrawableLoader.loadNfcDrawable(activity, 
				986L
				, 394L));
		// Landscape attaches CancelListener and ConfirmListener rather than the portrait variants.
		cancelButton.setOnClickListener(new CancelListener(this));
		row.addView(cancelButton);

		confirmButton = new Button(activity);
		LinearLayout.LayoutParams confirmButtonLP = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1);
		confirmButtonLP.height=CommonUtils.dipToPx(activity, 50);
		confirmButtonLP.weight = 1;
		confirmButtonLP.gravity = Gravity.CENTER;
		confirmButtonLP.setMargins(0, 0, 0, 0);
		confirmButton.setLayoutParams(confirmButtonLP);
		confirmButton.setTextSize(18.0f);
		confirmButton.setTextColor(NfcDrawableLoader.createColorStateList(0xffffffff,0xffffffff,0xffffffff,0xffadadad));
		confirmButton.setEnabled(false);
		confirmButton.setText("确定");
		
		confirmButton.setBackgroundDrawable(
				NfcDrawableLoader.loadNfcThreeStateDrawable(activity, 
						1725L, 
						351L,
						1725L,
						351L,
						1384L,
						337L
						));
		confirmButton.setOnClickListener(new ConfirmListener(this));
		row.addView(confirmButton);
		parent.addView(layer);
		panel.addView(parent);
		panelLP.leftMargin = CommonUtils.dipToPx(activity, 15);
		panelLP.rightMargin = CommonUtils.dipToPx(activity, 15);
		// The panel sits to the left of the keypad by its id and is centred vertically.
		panelLP.addRule(RelativeLayout.LEFT_OF, keypadId);
		panelLP.addRule(RelativeLayout.CENTER_VERTICAL);
		panel.setLayoutParams(panelLP);
		root.addView(panel);
		
		return root;
	}
	
	@Override
	public void dismiss() {
		// The window is dismissed first, then the boxes and count are reset so that a later show
		// starts empty.
		super.dismiss();
		clearSelection();
	}
	
	/**
	 * Turns every selected box back to normal and sets filledCount to zero. A disabled box is not
	 * selected, so this loop leaves it disabled.
	 */
	public void clearSelection() {
		Ur.c0E3E286253A54697();
		for (int i = 0; i < keyButtons.size(); i++) {
			Button b = (Button) keyButtons.get(i);
			if (b.isSelected())
				setButtonState(b, STATE_NORMAL);
		}
		filledCount = 0;
	}
	
	/**
	 * Stores the given value as it is, replacing any earlier value; null is accepted.
	 */
	public void setPendingPassword(String secret) {
		pendingPassword = secret;
	}
	
	/**
	 * Returns null for null or empty input without making the delegated call; otherwise it returns
	 * whatever that call yields.
	 */
	public String encryptPassword(String password) {
		if (TextUtils.isEmpty(password))
			return null;
		return Ur.h218A291B6D5EA418(password);
	}
	/**
	 * Stores the callback, shows the dialog, then fills or hides the amount row. show must come
	 * first, because on the first show it triggers onCreate, which builds amountRow and
	 * amountView. The amount is divided by 100 and printed with two decimals, so 1234 becomes
	 * ￥12.34 and 5 becomes ￥0.05. With showAmount false the row is GONE and the amount is ignored.
	 */
	public void showWithAmount(CardReadListener callback,float amount, boolean showAmount) {
		payCallback = callback;
		show();
		if (showAmount) {
			amountRow.setVisibility(View.VISIBLE);
			if(amountView != null)
				amountView.setText(String.format("￥%.2f", amount/100));
		}
		else {
			amountRow.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Portrait form, called by createPortraitLayout.
	 */
	private void addFirstKeyRow(LinearLayout parent) {
		addFirstKeyRow(parent, false);
	}
	
	/**
	 * Adds the row of keys 1, 2 and 3. Landscape uses 1 px divider lines and weight 1, so the four
	 * rows share the keypad height; portrait uses 1dp lines and fixed 60dp rows.
	 */
	private void addFirstKeyRow(LinearLayout parent,boolean isLandscape) {
		int lineWidth = isLandscape?1:CommonUtils.dipToPx(activity, 1);
		LinearLayout row = new LinearLayout(activity);	
		// The row background shows through the right margin of each key as a vertical divider.
		row.setBackgroundColor(keyLineColor);
		LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,  CommonUtils.dipToPx(activity, 60));
		if (isLandscape) {
			rowLP.weight = 1;
		}
		row.setLayoutParams(rowLP);
		row.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams keyLP = new LinearLayout.LayoutParams(
				0, RelativeLayout.LayoutParams.FILL_PARENT,1);
		keyLP.weight = 1;
		keyLP.setMargins(0, 0, lineWidth, 0);
		for (int i = 0; i < 3; i++) {
			Button key = new Button(activity);
			key.setLayoutParams(keyLP);
			key.setTextSize(TypedValue.COMPLEX_UNIT_SP, keyTextSize);
			key.setTextColor(0xff333333);
			key.setBackgroundDrawable(NfcDrawableLoader.createColorStateDrawable(activity, Color.WHITE, 0xffeeeeee));
			// The label is 1 + i, giving 1, 2 and 3.
			key.setText(String.valueOf(1 + i));
			key.setOnClickListener(digitListener);
			Ur.initNative(key);
			row.addView(key);
			key=null;
		}
		parent.addView(row);
	}
	/**
	 * Portrait form, called by createPortraitLayout.
	 */
	private void addSecondKeyRow(LinearLayout parent) {
		addSecondKeyRow(parent,false);
	}
	/**
	 * Adds keys 4 to 6. The top margins on the row and on each key leave a divider line between
	 * this row and the one above.
	 */
	private void addSecondKeyRow(LinearLayout parent,boolean isLandscape) {
		int lineWidth = isLandscape?1:CommonUtils.dipToPx(activity, 1);
		LinearLayout row = new LinearLayout(activity);	
		row.setBackgroundColor(keyLineColor);
		LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, CommonUtils.dipToPx(activity, 60));
		rowLP.topMargin = lineWidth;
		if (isLandscape) {
			rowLP.weight = 1;
		}
		row.setLayoutParams(rowLP);
		row.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams keyLP = new LinearLayout.LayoutParams(
				0, RelativeLayout.LayoutParams.FILL_PARENT,1);
		keyLP.weight = 1;
		keyLP.setMargins(0, lineWidth, lineWidth, 0);
		for (int i = 3; i < 6; i++) {
			Button key = new Button(activity);
			key.setLayoutParams(keyLP);
			key.setTextSize(TypedValue.COMPLEX_UNIT_SP, keyTextSize);
			key.setTextColor(0xff333333);
			key.setBackgroundDrawable(NfcDrawableLoader.createColorStateDrawable(activity, Color.WHITE, 0xffeeeeee));
			// i runs from 3 to 5, so the labels are 4, 5 and 6.
			key.setText(String.valueOf(1 + i));
			key.setOnClickListener(digitListener);
			Ur.initNative(key);
			row.addView(key);
		}
		parent.addView(row);
	}
	/**
	 * Portrait form, called by createPortraitLayout.
	 */
	private void addThirdKeyRow(LinearLayout parent) {
		addThirdKeyRow(parent,false);
	}
	/**
	 * Adds keys 7 to 9, built the same way as the second row.
	 */
	private void addThirdKeyRow(LinearLayout parent,boolean isLandscape) {
		int lineWidth = isLandscape?1:CommonUtils.dipToPx(activity, 1);
		LinearLayout row = new LinearLayout(activity);	
		row.setBackgroundColor(keyLineColor);
		LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, CommonUtils.dipToPx(activity, 60));
		if (isLandscape) {
			rowLP.weight = 1;
		}
		rowLP.topMargin = lineWidth;
		row.setLayoutParams(rowLP);
		row.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams keyLP = new LinearLayout.LayoutParams(
				0, RelativeLayout.LayoutParams.FILL_PARENT,1);
		keyLP.setMargins(0, lineWidth, lineWidth, 0);
		keyLP.weight = 1;
		for (int i = 6; i < 9; i++) {
			Button key = new Button(activity);
			key.setLayoutParams(keyLP);
			key.setTextSize(TypedValue.COMPLEX_UNIT_SP, keyTextSize);
			key.setTextColor(0xff333333);
			key.setBackgroundDrawable(NfcDrawableLoader.createColorStateDrawable(activity, Color.WHITE, 0xffeeeeee));
			// i runs from 6 to 8, giving 7, 8 and 9.
			key.setText(String.valueOf(1 + i));
			key.setOnClickListener(digitListener);
			Ur.initNative(key);
			row.addView(key);
		}
		parent.addView(row);
	}
	/**
	 * Portrait form, called by createPortraitLayout.
	 */
	private void addBottomKeyRow(LinearLayout parent){
		addBottomKeyRow(parent,false);
	}
	
	/**
	 * Adds the bottom row: a blank grey filler under 7, the 0 key under 8, and a backspace cell
	 * under 9.
	 */
	private void addBottomKeyRow(LinearLayout parent,boolean isLandscape){
		int lineWidth = isLandscape?1: CommonUtils.dipToPx(activity, 1);
		LinearLayout row = new LinearLayout(activity);	
		row.setBackgroundColor(keyLineColor);
		LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, CommonUtils.dipToPx(activity, 60));
		rowLP.topMargin = lineWidth;
		if (isLandscape) {
			rowLP.weight = 1;
		}
		row.setLayoutParams(rowLP);
		row.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams keyLP = new LinearLayout.LayoutParams(
				0, RelativeLayout.LayoutParams.FILL_PARENT,1);
		keyLP.weight = 1;
		keyLP.setMargins(0, lineWidth, lineWidth, 0);
		
		
		// First cell is an empty filler, second cell is the "0" key
		for (int i = 0; i < 2; i++) {
			Button key = new Button(activity);
			key.setLayoutParams(keyLP);
			key.setTextSize(TypedValue.COMPLEX_UNIT_SP, keyTextSize);
			key.setTextColor(0xff333333);
			
			// The filler gets a plain grey background with no pressed state, no text and no
			// listener.
			if (i ==0) {
				key.setBackgroundDrawable(new ColorDrawable(0xffeeeeee));
			}
			else {
				key.setBackgroundDrawable(NfcDrawableLoader.createColorStateDrawable(activity, Color.WHITE, 0xffeeeeee));
			}
			if (i ==1) {
				// Only the 0 key in this row is wired to the digit listener.
				key.setText(String.valueOf(0));
				Ur.initNative(key);
				key.setOnClickListener(digitListener);
			}
			row.addView(key);
		}
		
		RelativeLayout layer = new RelativeLayout(activity);
		// The backspace cell reuses keyLP, so it gets the same width and margins as the two cells
		// before it.
		layer.setLayoutParams(keyLP);
		layer.setBackgroundDrawable(new ColorDrawable(0xffeeeeee));
		layer.setGravity(Gravity.CENTER);
		ImageView back = new ImageView(activity);
		back.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams)back.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		back.setBackgroundDrawable(NfcDrawableLoader.loadNfcStateDrawable(activity
				, 29327L, 224L,
				 29555L, 258L)
				 );

		layer.addView(back);
		// Both the icon and its container get the backspace listener, so a tap anywhere in the
		// cell reaches it.
		back.setOnClickListener(backspaceListener);
		layer.setOnClickListener(backspaceListener);
		row.addView(layer);
		parent.addView(row);
	}
	/**
	 * Number of boxes currently marked as entered.
	 */
	final int getFilledCount() {
		return filledCount;
	}
	/**
	 * Selects the first unselected box and counts it. With 5 filled, the sixth box is selected,
	 * filledCount becomes 6 and confirm is enabled. When all six boxes are already selected, the
	 * loop finds none and nothing changes.
	 */
	final void addDigit() {
		for (int i = 0; i < keyButtons.size(); i++) {
			Button b = (Button)(keyButtons.get(i));
			if (!b.isSelected()) {
				setButtonState(b, STATE_SELECTED);
				filledCount++;
				confirmButton.setEnabled(filledCount == 6);
				break;
			}
		}
	}
	/**
	 * Clears the last entered box, and returns at once when nothing is entered. Otherwise,
	 * disabled boxes are first made selected, then the scan starts at index filledCount - 1 and
	 * clears the first selected box it meets moving left. With 6 filled, box 5 is cleared,
	 * filledCount drops to 5 and confirm is disabled again.
	 */
	final void removeDigit() {
		if(filledCount == 0)
			return;
		reselectDisabled();
		for (int i = filledCount - 1; i >= 0; i--) {
			Button b = (Button) (keyButtons.get(i));
			if (b.isSelected()) {
				setButtonState(b, STATE_NORMAL);
				filledCount--;
				confirmButton.setEnabled(filledCount == 6);
				break;
			}
		}
	}
	/**
	 * Maps the state constants to the selected and enabled flags. Disabled sets neither, selected
	 * sets both, and any other value, including STATE_NORMAL, leaves the box enabled but not
	 * selected.
	 */
	private void setButtonState(Button b, int state) {
		if(state == STATE_DISABLED){
			b.setEnabled(false);
			b.setSelected(false);
		}else if(state == STATE_SELECTED){
			b.setSelected(true);
			b.setEnabled(true);
		}else{
			b.setSelected(false);
			b.setEnabled(true);
		}
	}
	/**
	 * Turns each disabled box into a selected one. filledCount is not changed here.
	 */
	private void reselectDisabled() {
		for (int i = 0; i < keyButtons.size(); i++) {
			if (!((Button) (keyButtons.get(i))).isEnabled())
				setButtonState((Button) (keyButtons.get(i)), STATE_SELECTED);
		}
	}
	
	
	
}
