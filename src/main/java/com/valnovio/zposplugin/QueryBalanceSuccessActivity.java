/*
 * Shows the result of a balance query, with the view tree built in code. onCreate builds the
 * layout, then hasValidIntent checks the action and reads a serializable TransferInfo from the
 * "data" extra into a field. Only after that does populateData show the balance, a batch-number
 * and card-type line, and the formatted card number. The confirm button and the back key report
 * the result through BrivoFen.getInstance().OnResult and call finishAll on the ActivityCollector
 * instance, while the detail button starts PayMentInfoActivity with the merchant code. onDestroy
 * clears the static session fields on PayConfig.
 */
package com.valnovio.zposplugin;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.Base64Utils;
import com.valnovio.common.util.CommonUtils;
import com.valnovio.zposplugin.model.MResource;
import com.valnovio.zposplugin.model.PayConfig;
import com.valnovio.zposplugin.model.PaymentMethod;
import com.valnovio.zposplugin.model.R.ResourceUtils;
import com.valnovio.zposplugin.model.BrivoFen;
import com.valnovio.zposplugin.model.ActivityCollector;
import com.valnovio.zposplugin.model.type.TransferInfo;

/**
 * 功能描述:余额查询
 */
public final class QueryBalanceSuccessActivity extends BaseActivity implements OnClickListener {

    /**
     * Filled with the balance text, which populateData takes from transferInfo's bankCode value.
     */
    TextView balanceView;
    // 确定按钮
    Button confirmButton;
    // 查看明细按钮
    Button detailButton;
    //卡类型及批次号
    TextView cardTypeView;
    //卡号
    TextView cardNumberView;
    // 回传数据对象
    TransferInfo transferInfo;

    /**
     * The layout is built before the check because populateData writes into its views.
     * hasValidIntent also loads transferInfo, which populateData needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置窗口铺满.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 加载控件布局文件
        setContentView(buildLayout());

        if (!hasValidIntent()) return;

        populateData();
    }

    /**
     * Reads only from transferInfo, which hasValidIntent has set to a non-null value. The batch
     * number comes from getBatchNo, and the card-type code comes from getTerminalId.
     */
    private void populateData() {
        this.setTitleText("查询结果");

        confirmButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        // bankCode must hold a decimal integer string for Long.parseLong to accept it.
        String balance = Base64Utils.formatAmount(Long.parseLong(transferInfo.getBankCode()));
        // The shown text is "余额:" followed by whatever formatAmount returns for the parsed value.
        balanceView.setText("余额" + ":" + balance);
        // The two fields are separated by two spaces. Example: batch number "B01" with terminal id
        // "2" is shown as "B01  贷记卡".
        cardTypeView.setText(String.format("%s  %s", transferInfo.getBatchNo(),
                cardTypeName(transferInfo.getTerminalId())));
        cardNumberView.setText(CommonUtils.formatCardNo(transferInfo.getCardNo()));
    }

    /**
     * Maps the codes "1" to "4" to their card-type labels. Any other value falls back to the same
     * label as "1". Calling equals on the literal means a null code also falls through to the
     * default instead of throwing.
     */
    private String cardTypeName(String cardType) {
        if ("1".equals(cardType)) {
            return "借记卡";
        } else if ("2".equals(cardType)) {
            return "贷记卡";
        } else if ("3".equals(cardType)) {
            return "预付费卡";
        } else if ("4".equals(cardType)) {
            return "准贷记卡";
        } else {
            return "借记卡";
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons are registered with this listener in populateData. The confirm branch calls
        // setResult before finish so the caller receives RESULT_OK. The detail branch only passes
        // PaymentMethod 2 and the merchant code to PayMentInfoActivity under the given action,
        // then finishes this screen without calling OnResult or finishAll.
        if (confirmButton == v) {
            setResult(RESULT_OK);
            BrivoFen.getInstance().OnResult(PaymentMethod.QueryBalance, 25,"查询成功", this.transferInfo.toString());
            finish();
            ActivityCollector.getInstance().finishAll();
        } else if(detailButton == v){
            // 查询明细
            Bundle bundle = new Bundle();
            bundle.putInt("PaymentMethod", 2);
            //将商户号传入明细页面
            bundle.putString("merchantCode", transferInfo.getMerchantCode());
            ActivityLauncher.startActivity(QueryBalanceSuccessActivity.this, PayMentInfoActivity.class,
                    "com.valnovio.wepayplatform_sdk.action.PayMentInfo",bundle, -1, -1);
            finish();
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports the same result as the confirm button but does not call setResult,
        // then passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BrivoFen.getInstance().OnResult(PaymentMethod.QueryBalance, 25,"查询成功", this.transferInfo.toString());
            ActivityCollector.getInstance().finishAll();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 检查组件调用是否合法
    protected boolean hasValidIntent() {
        // Three checks run in order: the action string, the presence of a "data" key, and a
        // non-null value for it. Each failure shows a toast and finishes the activity. containsKey
        // passes even when "data" maps to null, which is why the third check exists.
        if (!"com.valnovio.wepayplatform_sdk.action.QueryBalanceSuccess".equals(getIntent().getAction())) {
            CommonUtils.showToast(this, "非法请求");
            this.finish();
            return false;
        }

        if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("data")) {
            CommonUtils.showToast(this, "非法请求");
            this.finish();
            return false;
        }

        transferInfo = (TransferInfo) getIntent().getExtras().getSerializable("data");
        if (transferInfo == null) {
            CommonUtils.showToast(this, "非法数据请求");
            this.finish();
            return false;
        }
        // Sets the trans type on the received object before populateData or any result report uses
        // transferInfo.
        transferInfo.setTransType(1);
        return true;
    }

    /**
     * Same frame as the payment screen: title on top, service-tel view at the bottom, and the
     * content column between them. The card holds the icon, caption, balance, dashed line,
     * card-type line and card-number line. Below the card come the confirm button and the detail
     * button; the detail button is built but hidden.
     */
    protected View buildLayout() {
        RelativeLayout root;
        View titleView;
        View serviceTelView;
        LinearLayout mainView;
        RelativeLayout rl;
        ImageView imgSuccess;
        TextView txtSuccess;
        View line;

        // 整个界面的容器
        root = new RelativeLayout(context);
        root.setBackgroundColor(0xfff5f5f5);
        root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 上标题栏
        titleView = layoutInflaterTitle(false);
        titleView.setId(0x10000200);
        root.addView(titleView);
        // 底部hotline
        RelativeLayout.LayoutParams serviceTelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        serviceTelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        serviceTelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        serviceTelView = layoutInflaterServiceTel();
        serviceTelView.setId(0x10000201);
        root.addView(serviceTelView, serviceTelParams);
        // 正文容器
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        mainView = new LinearLayout(context);
        mainView.setId(0x10000213);//注意填左右时，左右距离
        mainView.setOrientation(LinearLayout.VERTICAL);
        mainView.setMinimumHeight(CommonUtils.dipToPx(context, 200));
        mainView.setBackgroundResource(MResource.getDrawableId(context, "zpos_pay_style_background"));
        mainView.setGravity(0x00000008);

        //查询成功图标和text和余额
        rl = new RelativeLayout(context);

        imgSuccess = new ImageView(context);
        imgSuccess.setImageResource(MResource.getDrawableId(context, "zpos_pay_success"));
        RelativeLayout.LayoutParams LP_ImgSuccess = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imgSuccess.setId(0x10000210);
        imgSuccess.setLayoutParams(LP_ImgSuccess);
        rl.addView(imgSuccess);
        //查询成功
        txtSuccess = new TextView(context);

        txtSuccess.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtSuccess.setTextColor(getResources().getColor(
                android.R.color.black));
        txtSuccess.setText("查询成功");
        txtSuccess.setId(0x10000211);
        RelativeLayout.LayoutParams LP_Success = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LP_Success.leftMargin = CommonUtils.dipToPx(context, 10);
        LP_Success.addRule(RelativeLayout.RIGHT_OF, 0x10000210);
        txtSuccess.setLayoutParams(LP_Success);
        rl.addView(txtSuccess);
        //余额
        balanceView = new TextView(context);

        balanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        balanceView.setTextColor(0xffff0000);
        RelativeLayout.LayoutParams LP_Amount = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LP_Amount.leftMargin = CommonUtils.dipToPx(context, 10);
        LP_Amount.topMargin = CommonUtils.dipToPx(context, 5);
        LP_Amount.addRule(RelativeLayout.RIGHT_OF, 0x10000210);
        LP_Amount.addRule(RelativeLayout.BELOW, 0x10000211);
        balanceView.setLayoutParams(LP_Amount);
        rl.addView(balanceView);

        LayoutParams LP_TxtSuccess = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LP_TxtSuccess.topMargin = CommonUtils.dipToPx(context, 30);
        rl.setGravity(0x00000001);
        rl.setLayoutParams(LP_TxtSuccess);
        mainView.addView(rl);

        //虚线
        line = new View(context);
        line.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, 2));
        line.setBackgroundResource(MResource.getDrawableId(context, "zpos_pay_line"));
        //画虚线
        LayoutParams lpLine = (LayoutParams) line.getLayoutParams();
        lpLine.setMargins(CommonUtils.dipToPx(context, 10),
                CommonUtils.dipToPx(context, 30), CommonUtils.dipToPx(context, 10),
                CommonUtils.dipToPx(context, 10));
        mainView.addView(line);

        //银行卡类型
        cardTypeView = new TextView(context);
        // This placeholder text is replaced by populateData once the intent has been accepted.
        cardTypeView.setText("银行卡类型");
        cardTypeView.setTextColor(getResources().getColor(
                android.R.color.black));
        cardTypeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cardTypeView.setGravity(Gravity.CENTER);
        LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cardTypeView.setLayoutParams(l);
        //画边距
        LayoutParams lpl = (LayoutParams) cardTypeView.getLayoutParams();
        lpl.setMargins(CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15), CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 5));
        mainView.addView(cardTypeView);
        //卡号
        cardNumberView = new TextView(context);
        cardNumberView.setTextColor(getResources().getColor(
                android.R.color.black));
        cardNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cardNumberView.setGravity(Gravity.CENTER);
        // A fresh params object is created here, so the card number's 15/5/15/25 dp margins do not
        // alter those of cardTypeView.
        l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cardNumberView.setLayoutParams(l);
        //画边距
        lpl = (LayoutParams) cardNumberView.getLayoutParams();
        lpl.setMargins(CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 5), CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 25));
        mainView.addView(cardNumberView);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(lp3);
        mainView.setPadding(CommonUtils.dipToPx(context, 10), 0,
                CommonUtils.dipToPx(context, 10), 0);
        contentView.addView(mainView, lp3);

        //确定按钮
        confirmButton = new Button(context);
        // This id is what the detail button's BELOW rule refers to.
        confirmButton.setId(0x10000214);
        confirmButton.setText(ResourceUtils.getStringByName("btn_ok_tips"));
        confirmButton.setTextColor(getResources().getColor(
                android.R.color.white));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setMinHeight(CommonUtils.dipToPx(context, 45));
        confirmButton.setBackgroundResource(MResource.getDrawableId(context,
                "zpos_pay_btn_ensure_selector"));
        RelativeLayout.LayoutParams confirmLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        confirmLP.addRule(RelativeLayout.BELOW, 0x10000213);
        confirmButton.setLayoutParams(confirmLP);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentView.addView(confirmButton, lp4);
        // After addView the confirm button's params are the lp4 object, so the margins are applied
        // to it.
        LayoutParams lpKey = (LayoutParams) confirmButton.getLayoutParams();
        lpKey.setMargins(CommonUtils.dipToPx(context, 40),
                CommonUtils.dipToPx(context, 50), CommonUtils.dipToPx(context, 40),
                CommonUtils.dipToPx(context, 20));

        //查询按钮
        detailButton = new Button(context);
        detailButton.setText(ResourceUtils.getStringByName("btn_query_tips"));
        detailButton.setTextColor(getResources().getColor(
                android.R.color.white));
        detailButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        detailButton.setGravity(Gravity.CENTER);
        detailButton.setMinHeight(CommonUtils.dipToPx(context, 45));
        detailButton.setBackgroundResource(MResource.getDrawableId(context,
                "zpos_pay_btn_cancle_selector"));
        RelativeLayout.LayoutParams cancleLP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cancleLP.addRule(RelativeLayout.BELOW, 0x10000214);
        detailButton.setLayoutParams(cancleLP);
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentView.addView(detailButton, lp5);
        lpKey = (LayoutParams) detailButton.getLayoutParams();
        lpKey.setMargins(CommonUtils.dipToPx(context, 40), 0,
                CommonUtils.dipToPx(context, 40), CommonUtils.dipToPx(context, 20));
        // GONE hides the detail button and removes it from layout space. Its click listener is
        // still registered in populateData.
        detailButton.setVisibility(View.GONE);


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, titleView.getId());
        lp.addRule(RelativeLayout.ABOVE, serviceTelView.getId());
        root.addView(contentView, lp);
        return root;
    }

    /**
     * Clears the PayConfig session fields on every destroy of this activity, including when
     * hasValidIntent rejected the intent.
     */
    @Override
    protected void onDestroy() {

        //回收Config参数
        PayConfig.sessionConfig = null;
        PayConfig.sessionParams = null;
        PayConfig.sessionData = null;


        super.onDestroy();

    }
}
