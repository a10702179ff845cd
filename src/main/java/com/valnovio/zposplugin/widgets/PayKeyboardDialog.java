/*
 * Builds a full-width bank card password dialog: a numeric keypad pinned to the bottom and, above
 * it, a panel with a prompt naming the card tail, an optional amount, a hidden error line, six
 * password boxes, and cancel and confirm buttons. Key presses reach addDigit through
 * PayKeyboardDigitListener, and the delete cell reaches removeDigit through
 * PayKeyboardDeleteListener. inputCount and the selected boxes change together, and confirm is
 * enabled only at six. In secure mode, creation, keys, delete and clear also call Ur, and
 * inputBuffer is trimmed or cleared only in non-secure mode. Callers construct it, may call
 * setCardNumber, then call showWithCallback.
 */
package com.valnovio.zposplugin.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

/**************************************************************************
 * Description: 安全密码输入框
 ****************************************************************************/
@SuppressWarnings("deprecation")
public final class PayKeyboardDialog extends AlertDialog {
    //上下文对象
    final Activity activity;
    //按钮对象
    final List<TextView> digitButtons = new ArrayList<TextView>();
    //按钮数字字体大小
    final int buttonTextSize = 24;
    //按钮框颜色
    final int dividerColor = 0xff999999;
    //卡尾号
    String cardTail = null;
    //安全模式
    boolean secureMode = true;
    //输入框对象
    StringBuilder inputBuffer = new StringBuilder();
    //回调方法
    PayKeyboardCallback callback;
    //卡号
    String cardNumber = null;
    //标示已输入了几位密码
    int inputCount = 0;
    //回删监听器
    final View.OnClickListener deleteListener = new PayKeyboardDeleteListener(this);
    //按钮点击监听器
    final View.OnClickListener digitListener = new PayKeyboardDigitListener(this);
    //密码错误提示
    private TextView errorView;
    //确认和关闭按钮
    private Button cancelButton, confirmButton;
    //金额数值
    private TextView amountView;
    //父布局中是否显示金额对话框
    boolean showAmount = false;
    //回传的金额
    long amountFen;

    /**
     * 安全键盘构造方法
     *
     * @param context    上下文对象
     * @param cardTail   卡尾号
     * @param secureMode 安全模式
     * @param showAmount 是否显示金额
     * @param amountFen  金额
     */
    public PayKeyboardDialog(Activity context, String cardTail, boolean secureMode, boolean showAmount, long amountFen) {
        // Only stores the arguments; no views exist until onCreate runs on the first show, so the
        // view fields stay null until then.
        super(context);
        this.activity = context;
        this.cardTail = cardTail;
        this.secureMode = secureMode;
        this.showAmount = showAmount;
        this.amountFen = amountFen;
    }

    /**
     * 初始化方法
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the window attributes, sets the width to the full display width and writes them
        // back, since the change only takes effect through setAttributes.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        this.getWindow().setAttributes(lp);
        // This runs before setContentView, so in secure mode it comes before the Ur.initNative
        // calls the row builders make on every key.
        if (this.secureMode) {
            //安全模式下交给原生库处理
            Ur.f57F6233905987130(Base64Utils.generateRandom(32));
        }
        this.setContentView(this.createContentView());
        // Touching outside does not close the dialog. The back key still can, through Dialog's
        // default cancel, which ends in dismiss() and so clears the input but never calls the
        // callback's onCancel.
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * 构造Dialog内容
     *
     * @return 内容
     */
    private View createContentView() {
        //最外层
        RelativeLayout outermostLayout = new RelativeLayout(this.activity);
        // The transparent outer RelativeLayout fills the window. The keypad is pinned to its
        // bottom, and the password panel is placed above it by id.
        outermostLayout.setBackgroundColor(this.activity.getResources().getColor(android.R.color.transparent));
        outermostLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        outermostLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        //键盘布局
        LinearLayout keyboardLayout = new LinearLayout(this.activity);
        keyboardLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        keyboardLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams keyboardLayoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //键盘布局id
        int keyboardLayoutId = 0x01233300;
        //键盘外层布局
        LinearLayout keyboardOutterLayout = new LinearLayout(activity);
        // The fixed id lets the panel's layout params refer to this container with
        // RelativeLayout.ABOVE further down, so both uses must keep the same value.
        keyboardOutterLayout.setId(keyboardLayoutId);
        keyboardOutterLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams keyboardOutterLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyboardOutterLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyboardOutterLayout.setLayoutParams(keyboardOutterLp);
        //添加各行布局
        this.addFirstRow(keyboardOutterLayout);
        this.addSecondRow(keyboardOutterLayout);
        this.addThirdRow(keyboardOutterLayout);
        this.addBottomRow(keyboardOutterLayout);
        outermostLayout.addView(keyboardOutterLayout);
        //中间布局
        RelativeLayout centreLayout = new RelativeLayout(this.activity);
        centreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        centreLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        //输入框背景线性布局
        LinearLayout centreBackgndLayout = new LinearLayout(this.activity);
        centreBackgndLayout.setOrientation(LinearLayout.VERTICAL);
        // The panel is at least 330 by 200 dp, so it keeps that size even when the amount row is
        // hidden.
        centreBackgndLayout.setMinimumWidth(CommonUtils.dipToPx(this.activity, 330));
        centreBackgndLayout.setMinimumHeight(CommonUtils.dipToPx(this.activity, 200));
        centreBackgndLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams centreBackgndLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centreBackgndLp.gravity = Gravity.CENTER;
        centreBackgndLayout.setBackgroundDrawable(NfcDrawableLoader.loadNfcDrawable(this.activity, 65371l, 335l));
        centreBackgndLayout.setLayoutParams(centreBackgndLp);
        //提示文字
        TextView prompt = new TextView(this.activity);
        LinearLayout.LayoutParams promptParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int titleMargin = CommonUtils.dipToPx(this.activity, 15);
        promptParam.setMargins(0, titleMargin, 0, titleMargin);
        prompt.setLayoutParams(promptParam);
        prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        prompt.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
        // The card tail is put inside the parentheses after 尾号; for example cardTail "1234" shows
        // as 尾号1234. A null cardTail is printed as the text null.
        prompt.setText(String.format("请输入银行卡密码(尾号%s)", this.cardTail));
        centreBackgndLayout.addView(prompt);
        //显示金额
        if (this.showAmount) {
            //金额布局
            RelativeLayout amountLayout = new RelativeLayout(this.activity);
            // Only built when showAmount is set: a row with the 支付金额 title on the left and the
            // formatted amount on the right, padded 20 dp on each side.
            amountLayout.setPadding(CommonUtils.dipToPx(this.activity, 20), 0, CommonUtils.dipToPx(this.activity, 20), 0);
            amountLayout.setGravity(Gravity.CENTER_VERTICAL);
            //支付金额
            TextView payAmountTitle = new TextView(activity);
            payAmountTitle.setText("支付金额");
            payAmountTitle.setGravity(Gravity.CENTER);
            payAmountTitle.setTextColor(0xff333333);
            payAmountTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            payAmountTitle.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) payAmountTitle.getLayoutParams()).addRule(
                    RelativeLayout.CENTER_VERTICAL);
            amountLayout.addView(payAmountTitle);
            //支付金额数值
            this.amountView = new TextView(activity);
            // amountFen is in fen. For example, 12345 / 100.0 gives 123.45, shown as "¥123.45".
            amountView.setText(String.format("¥%.02f", this.amountFen / 100.0));
            amountView.setGravity(Gravity.CENTER);
            amountView.setTextColor(0xffeb4c3d);
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            amountView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) amountView.getLayoutParams()).addRule(
                    RelativeLayout.ALIGN_PARENT_RIGHT);
            // These fresh layout params replace the ones set just above, so only the rules added
            // after this line apply: vertically centred and aligned right.
            amountView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) amountView.getLayoutParams()).addRule(
                    RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) amountView.getLayoutParams()).addRule(
                    RelativeLayout.ALIGN_PARENT_RIGHT);
            amountLayout.addView(amountView);
            // The amount row fills the panel width so that ALIGN_PARENT_RIGHT pushes the amount to
            // the panel's right edge, with 8 dp below the row.
            centreBackgndLayout.addView(amountLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) amountLayout.getLayoutParams()).bottomMargin = CommonUtils.dipToPx(this.activity, 8);
        }
        //错误提示
        this.errorView = new TextView(this.activity);
        // The error line is red 14 sp text that starts GONE, so it takes no space in the panel
        // until made visible.
        this.errorView.setTextColor(0xffeb4c3d);
        this.errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        centreBackgndLayout.addView(errorView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) errorView.getLayoutParams()).bottomMargin = CommonUtils.dipToPx(this.activity, 3);
        errorView.setVisibility(View.GONE);
        //按钮布局
        LinearLayout buttonLayout = new LinearLayout(this.activity);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The box row uses the same 20 dp side padding as the amount row, so the two line up.
        buttonLayout.setPadding(CommonUtils.dipToPx(this.activity, 20), 0, CommonUtils.dipToPx(this.activity, 20), 0);
        centreBackgndLayout.addView(buttonLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams numberKeyLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each box has a -2 dp left margin, so neighbouring boxes overlap by 2 dp while weight 1
        // gives them equal widths.
        numberKeyLp.leftMargin = -CommonUtils.dipToPx(this.activity, 2);
        numberKeyLp.weight = 1;
        // These six buttons show no text; they are the password boxes. A box's selected state
        // marks a filled position, which addDigit, removeDigit and clearInput read and set, and
        // digitButtons holds them left to right.
        for (int i = 0; i < 6; ++i) {
            TextView digitButton = new Button(this.activity);
            digitButton.setGravity(Gravity.CENTER);
            digitButton.setMinimumHeight(CommonUtils.dipToPx(this.activity, 45));
            digitButton.setEnabled(true);
            digitButton.setBackgroundDrawable(NfcDrawableLoader.loadNfcThreeStateDrawable(this.activity,
                    75186l, 191l, 28475l, 422l, 28901l, 422l));
            this.digitButtons.add((TextView) digitButton);
            buttonLayout.addView(digitButton, numberKeyLp);
        }
        //中间按钮布局
        LinearLayout middleButtonLayout = new LinearLayout(this.activity);
        middleButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        middleButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams middleBtnLayoutParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        middleBtnLayoutParam.setMargins(
                CommonUtils.dipToPx(this.activity, 20),
                CommonUtils.dipToPx(this.activity, 15),
                CommonUtils.dipToPx(this.activity, 20),
                CommonUtils.dipToPx(this.activity, 15));
        middleBtnLayoutParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        middleButtonLayout.setLayoutParams(middleBtnLayoutParam);
        //分割线距离宽度
        int dividerWidth = CommonUtils.dipToPx(this.activity, 20);
        //取消按钮
        this.cancelButton = new Button(this.activity);
        // Cancel and confirm take equal halves of the row, with cancel's 20 dp right margin
        // between them.
        LinearLayout.LayoutParams cancelBtnParam = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.FILL_PARENT, 1);
        cancelBtnParam.weight = 1;
        // The fixed 50 dp height overrides the FILL_PARENT passed to the constructor.
        cancelBtnParam.height = CommonUtils.dipToPx(this.activity, 50);
        cancelBtnParam.gravity = Gravity.CENTER;
        cancelBtnParam.setMargins(0, 0, dividerWidth, 0);
        cancelButton.setLayoutParams(cancelBtnParam);
        cancelButton.setTextColor(NfcDrawableLoader.createColorStateList(0xff333333, 0xff333333, 0xff333333,
                0xFF000000));
        cancelButton.setTextSize(18);
        cancelButton.setText("取消");
        cancelButton.setBackgroundDrawable(NfcDrawableLoader.loadNfcDrawable(this.activity, 986l, 394l));
        cancelButton.setOnClickListener(new PayKeyboardCancelListener(this));
        middleButtonLayout.addView(cancelButton);
        //确认按钮
        this.confirmButton = new Button(this.activity);
        LinearLayout.LayoutParams confirmBtnParam = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.FILL_PARENT, 1);
        confirmBtnParam.height = CommonUtils.dipToPx(this.activity, 50);
        confirmBtnParam.weight = 1;
        confirmBtnParam.gravity = Gravity.CENTER;
        confirmBtnParam.setMargins(0, 0, 0, 0);
        confirmButton.setLayoutParams(confirmBtnParam);
        confirmButton.setTextSize(18);
        confirmButton.setTextColor(NfcDrawableLoader.createColorStateList(0xffffffff, 0xffffffff, 0xffffffff,
                0xffadadad));
        // Confirm starts disabled. addDigit and removeDigit enable it only while inputCount is 6,
        // and clearInput disables it again, so the confirm listener's count checks are a second
        // guard.
        confirmButton.setEnabled(false);

        confirmButton.setMinimumHeight(CommonUtils.dipToPx(this.activity, 50));
        confirmButton.setText("确定");
        confirmButton.setBackgroundDrawable(NfcDrawableLoader.loadNfcThreeStateDrawable(this.activity,
                1725l, 351l, 1725l, 351l, 1384l, 337l));
        confirmButton.setOnClickListener(new PayKeyboardConfirmListener(this));
        middleButtonLayout.addView(confirmButton);
        //按钮布局添加到背景布局
        centreBackgndLayout.addView(middleButtonLayout);
        centreLayout.addView(centreBackgndLayout);
        keyboardLayout.addView(centreLayout);
        // The panel stack sits above the keypad container found by keyboardLayoutId, centred
        // horizontally, 15 dp in from each side and 40 dp above the keypad.
        keyboardLayoutParam.leftMargin = CommonUtils.dipToPx(this.activity, 15);
        keyboardLayoutParam.rightMargin = CommonUtils.dipToPx(this.activity, 15);
        keyboardLayoutParam.addRule(RelativeLayout.ABOVE, keyboardLayoutId);
        keyboardLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        keyboardLayoutParam.bottomMargin = CommonUtils.dipToPx(this.activity, 40);
        keyboardLayout.setLayoutParams(keyboardLayoutParam);
        outermostLayout.addView(keyboardLayout);
        return outermostLayout;
    }

    /**
     * 清除密码框中内容
     */
    public void clearInput() {
        // In secure mode the Ur call comes first. Then every filled box is emptied, and in
        // non-secure mode the typed digits are removed from inputBuffer.
        if (this.secureMode) {
            Ur.c0E3E286253A54697();
        }
        for (int i = 0; i < this.digitButtons.size(); ++i) {
            Button digitBtn = (Button) this.digitButtons.get(i);
            // Only selected boxes are touched; state 0 makes each one unselected and enabled
            // again.
            if ((digitBtn.isSelected())) {
                this.setKeyState(digitBtn, 0);
            }
        }
        if (!secureMode) {
            // An empty buffer is left as is. delete(0, length) empties the existing StringBuilder
            // in place.
            if (this.inputBuffer != null && !TextUtils.isEmpty(this.inputBuffer.toString())) {
                inputBuffer.delete(0, this.inputBuffer.length());
            }
        }
        // The count is reset in both modes, so the next key fills the first box again, and confirm
        // waits for six digits once more.
        this.inputCount = 0;
        // confirmButton is null until onCreate has built the views, for example when dismiss()
        // runs before the first show.
        if (this.confirmButton != null) {
            this.confirmButton.setEnabled(false);
        }
    }

    /**
     *
     * @see android.app.Dialog#dismiss()
     */
    @Override
    public void dismiss() {
        // The dialog closes first, then the boxes, count and, in non-secure mode, the buffer are
        // reset, so a later show starts empty. Dialog.cancel() also ends here, so the back key
        // resets the input too.
        super.dismiss();
        this.clearInput();
    }

    /**
     * 设置回调函数并打开对话框
     *
     * @param callback
     *            PayKeyboardCallback回调
     */
    public void showWithCallback(PayKeyboardCallback callback) {
        // The callback must be set before show(), because the cancel and confirm listeners read
        // dialog.callback on every click, and a null callback makes them skip reporting. show()
        // runs onCreate the first time, which builds the views.
        this.callback = callback;
        this.show();
    }

    /**
     * 设置卡号
     */
    public void setCardNumber(String cardNumber) {
        // Only read in secure mode, where the confirm listener passes it to encrypt(), so it must
        // be set before the user confirms.
        this.cardNumber = cardNumber;
    }

    /**
     * 加密方法
     *
     * @return 密码
     */
    public String encrypt(String key) {
        // A null or empty key returns null without calling Ur. Otherwise the result is whatever
        // Ur.h218A291B6D5EA418 returns for the key.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return Ur.h218A291B6D5EA418(key);
    }

    /**
     * 获取安全框密码
     *
     * @return 密码
     */
    public String getInput() {
        // Returns the digits held in inputBuffer, or "" if the buffer is null. For example, in
        // non-secure mode after keys 1, 2, 3 and one delete, it returns "12".
        return this.inputBuffer == null ? "" : this.inputBuffer.toString();
    }

    /**
     * 添加一位数字到输入框的统一处理方法，由点击事件方法直接调用
     */
    final void addDigit() {
        // Finds the first unselected box from the left and marks it filled, so boxes fill in
        // order. For example, with three boxes selected the fourth becomes selected and inputCount
        // goes from 3 to 4. With all six selected the loop finds none and nothing changes.
        for (int i = 0; i < this.digitButtons.size(); ++i) {
            Button digitBtn = (Button) this.digitButtons.get(i);
            if ((!digitBtn.isSelected())) {
                this.setKeyState(digitBtn, 1);
                ++inputCount;
                // Confirm is enabled only when this press made the sixth digit.
                this.confirmButton.setEnabled(inputCount == 6);
                break;
            }
        }
    }

    /**
     * 获取输入框长度
     *
     * @return 输入框长度
     */
    final int getInputCount() {
        return this.inputCount;
    }

    /**
     * 回删一位数字的统一处理方法，由点击事件方法直接调用
     */
    final void removeDigit() {
        // Returns at zero, so neither the boxes nor inputBuffer change.
        if (this.inputCount == 0) {
            return;
        }
        // restoreKeys first turns any disabled box back into a selected one, so the backward scan
        // below counts it as filled.
        this.restoreKeys();
        // Scans down from index inputCount-1 and empties the first selected box it meets. Since
        // boxes fill left to right, that is the last digit: for example, inputCount 4 empties box
        // index 3 and leaves the count at 3.
        for (int i = this.inputCount - 1; i >= 0; --i) {
            Button digitBtn = (Button) this.digitButtons.get(i);
            if ((digitBtn.isSelected())) {
                this.setKeyState(digitBtn, 0);
                --inputCount;
                // After a removal the count is at most five, so confirm always ends up disabled
                // here.
                this.confirmButton.setEnabled(inputCount == 6);
                break;
            }
        }
        // Only non-secure mode trims inputBuffer, dropping its last character. deleteCharAt
        // changes the builder in place and returns it, so the assignment keeps the same object.
        if (!this.secureMode) {
            if (this.inputBuffer != null && !TextUtils.isEmpty(this.inputBuffer.toString())) {
                this.inputBuffer = this.inputBuffer.deleteCharAt(this.inputBuffer.length() - 1);
            }
        }
    }

    /**
     * 设置按钮可用性和选中性
     *
     * @param btn
     *            按钮对象
     * @param state
     *            启用和选中状态
     */
    private void setKeyState(Button btn, int state) {
        // Maps state codes to the box's flags. State 2 gives disabled and unselected; 1 gives
        // selected and enabled, a filled box; any other value, such as 0, gives unselected and
        // enabled, an empty box.
        if (state == 2) {
            btn.setEnabled(false);
            btn.setSelected(false);
        } else if (state == 1) {
            btn.setSelected(true);
            btn.setEnabled(true);
        } else {
            btn.setSelected(false);
            btn.setEnabled(true);
        }
    }

    /**
     * 将不可用的输入框按钮恢复为选中状态
     */
    private void restoreKeys() {
        // removeDigit calls this before its backward scan, so boxes it changes here are treated as
        // filled there.
        for (int i = 0; i < this.digitButtons.size(); ++i) {
            if ((!this.digitButtons.get(i).isEnabled())) {
                this.setKeyState((Button) this.digitButtons.get(i), 1);
            }
        }
    }

    /**
     * 绘制密码框第一排按钮
     *
     * @param ll
     *            组装到线性布局
     */
    private void addFirstRow(LinearLayout ll) {
        // The row's background is the grey divider colour, and each key's 1 dp right margin lets
        // it show between keys as a vertical line.
        int dividerWidth = CommonUtils.dipToPx(this.activity, 1);
        LinearLayout dividerLayout = new LinearLayout(this.activity);
        dividerLayout.setBackgroundColor(dividerColor);
        // Width -1 is MATCH_PARENT; each keypad row is 60 dp high.
        dividerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                -1, CommonUtils.dipToPx(this.activity, 60)));
        dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.FILL_PARENT, 1);
        // Width 0 with weight 1 splits the row into three keys of equal width.
        btnParam.weight = 1;
        btnParam.setMargins(0, 0, dividerWidth, 0);
        // Labels are i+1, giving 1, 2, 3. The digit listener appends the label text to
        // inputBuffer.
        for (int i = 0; i < 3; ++i) {
            Button digitButton = new Button(this.activity);
            digitButton.setLayoutParams(btnParam);
            digitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
            digitButton.setTextColor(0xff333333);
            digitButton.setBackgroundDrawable(NfcDrawableLoader.createColorStateDrawable(this.activity, -1,
                    0xffeeeeee));
            digitButton.setText(String.valueOf(i + 1));
            digitButton.setOnClickListener(digitListener);
            if (this.secureMode) {
                // In secure mode each key is passed to Ur.initNative after it has its label and
                // listener.
                Ur.initNative(digitButton);
            }
            dividerLayout.addView(digitButton);
        }
        ll.addView(dividerLayout);
    }

    /**
     * 绘制密码框第二排按钮
     *
     * @param ll
     *            组装到线性布局
     */
    private void addSecondRow(LinearLayout ll) {
        // Same layout as the first row. The 1 dp top margins on the row and its keys leave a strip
        // of grey above the keys.
        int dividerWidth = CommonUtils.dipToPx(this.activity, 1);
        LinearLayout dividerLayout = new LinearLayout(this.activity);
        dividerLayout.setBackgroundColor(dividerColor);
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
                -1, CommonUtils.dipToPx(this.activity, 60));
        rlParam.topMargin = dividerWidth;
        dividerLayout.setLayoutParams(rlParam);
        dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.FILL_PARENT, 1);
        btnParam.weight = 1;
        btnParam.setMargins(0, dividerWidth, dividerWidth, 0);
        // i runs from 3 to 5, so the labels are 4, 5 and 6.
        for (int i = 3; i < 6; ++i) {
            Button digitButton = new Button(this.activity);
            digitButton.setLayoutParams(btnParam);
            digitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
            digitButton.setTextColor(0xff333333);
            digitButton.setBackgroundDrawable(NfcDrawableLoader.createColorStateDrawable(this.activity, -1,
                    0xffeeeeee));
            digitButton.setText(String.valueOf(i + 1));
            digitButton.setOnClickListener(digitListener);
            if (this.secureMode) {
                Ur.initNative(digitButton);
            }
            dividerLayout.addView(digitButton);
        }
        ll.addView(dividerLayout);
    }

    /**
     * 绘制密码框第三排按钮
     *
     * @param ll
     *            组装到线性布局
     */
    private void addThirdRow(LinearLayout ll) {
        // Same layout as the second row; i runs from 6 to 8, giving the labels 7, 8 and 9.
        int dividerWidth = CommonUtils.dipToPx(this.activity, 1);
        LinearLayout dividerLayout = new LinearLayout(this.activity);
        dividerLayout.setBackgroundColor(dividerColor);
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
                -1, CommonUtils.dipToPx(this.activity, 60));
        rlParam.topMargin = dividerWidth;
        dividerLayout.setLayoutParams(rlParam);
        dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.FILL_PARENT, 1);
        btnParam.setMargins(0, dividerWidth, dividerWidth, 0);
        btnParam.weight = 1;
        for (int i = 6; i < 9; ++i) {
            Button digitButton = new Button(this.activity);
            digitButton.setLayoutParams(btnParam);
            digitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
            digitButton.setTextColor(0xff333333);
            digitButton.setBackgroundDrawable(NfcDrawableLoader.createColorStateDrawable(this.activity, -1,
                    0xffeeeeee));
            digitButton.setText(String.valueOf(i + 1));
            digitButton.setOnClickListener(digitListener);
            if (this.secureMode) {
                Ur.initNative(digitButton);
            }
            dividerLayout.addView(digitButton);
        }
        ll.addView(dividerLayout);
    }

    /**
     * 绘制密码框第四排按钮
     *
     * @param ll
     *            组装到线性布局
     */
    private void addBottomRow(LinearLayout ll) {
        // The last row has three equal cells: a blank key, the 0 key, and a delete cell holding an
        // icon.
        int dividerWidth = CommonUtils.dipToPx(this.activity, 1);
        LinearLayout dividerLayout = new LinearLayout(this.activity);
        dividerLayout.setBackgroundColor(dividerColor);
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
                -1, CommonUtils.dipToPx(this.activity, 60));
        rlParam.topMargin = dividerWidth;
        dividerLayout.setLayoutParams(rlParam);
        dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.FILL_PARENT, 1);
        btnParam.weight = 1;
        btnParam.setMargins(0, dividerWidth, dividerWidth, 0);
        for (int i = 0; i < 2; ++i) {
            Button digitButton = new Button(this.activity);
            digitButton.setLayoutParams(btnParam);
            digitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
            digitButton.setTextColor(0xff333333);
            // The blank cell gets a plain ColorDrawable, so unlike the other keys its background
            // does not change with press state.
            if (i == 0) {
                digitButton.setBackgroundDrawable(new ColorDrawable(0xffeeeeee));
            } else {
                digitButton.setBackgroundDrawable(NfcDrawableLoader.createColorStateDrawable(this.activity,
                        -1, 0xffeeeeee));
            }
            // Only the second cell gets a label and the digit listener; the first stays an empty
            // button with no listener.
            if (i == 1) {
                digitButton.setText(String.valueOf(0));
                if (this.secureMode) {
                    Ur.initNative(digitButton);
                }
                digitButton.setOnClickListener(digitListener);
            }
            dividerLayout.addView(digitButton);
        }
        // The delete cell reuses btnParam, so it has the same width and margins as the two keys
        // beside it.
        RelativeLayout deleteLayout = new RelativeLayout(this.activity);
        deleteLayout.setLayoutParams(btnParam);
        deleteLayout.setBackgroundDrawable(new ColorDrawable(0xffeeeeee));
        deleteLayout.setGravity(Gravity.CENTER);
        ImageView deleteButton = new ImageView(this.activity);
        deleteButton.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) deleteButton.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        deleteButton.setBackgroundDrawable(NfcDrawableLoader.loadNfcStateDrawable(this.activity, 29327l, 224l,
                29555l, 258l));
        deleteLayout.addView(deleteButton);
        // Both the icon and its container get deleteListener, so a press anywhere in the cell
        // removes a digit.
        deleteButton.setOnClickListener(deleteListener);
        deleteLayout.setOnClickListener(deleteListener);
        dividerLayout.addView(deleteLayout);
        ll.addView(dividerLayout);
    }
}
