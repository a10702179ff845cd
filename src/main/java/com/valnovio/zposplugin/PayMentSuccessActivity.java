/*
 * Shows the result screen after a successful payment, with the whole view tree built in code.
 * onCreate builds the layout first, then checks that the intent has the expected action and a
 * "Pay" parcelable, and only then fills the views. The values come from that parcelable and from
 * an "orderInfo" JSON string in the extras. The confirm button and the back key both report the
 * same result through BrivoFen.getInstance().OnResult, using the TransferInfo's toString as the
 * payload, and then call finishAll on the ActivityCollector instance. onDestroy clears the three
 * static session fields on PayConfig.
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

import com.valnovio.common.util.Base64Utils;
import com.valnovio.common.util.CommonUtils;
import com.valnovio.zposplugin.model.MResource;
import com.valnovio.zposplugin.model.PayConfig;
import com.valnovio.zposplugin.model.PaymentMethod;
import com.valnovio.zposplugin.model.R.ResourceUtils;
import com.valnovio.zposplugin.model.BrivoFen;
import com.valnovio.zposplugin.model.ActivityCollector;
import com.valnovio.zposplugin.model.type.TransferInfo;

import org.json.JSONObject;

/**
 * 功能描述:消费成功结果显示界面
 */
public final class PayMentSuccessActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Created in buildLayout and filled in populateData with the formatted totalAmount from
     * orderInfo. Every view field here is created in buildLayout and written later, so
     * populateData must not run before buildLayout.
     */
    TextView amountView;
    // 确定按钮
    Button confirmButton;
    //收单商户名称
    TextView merchantNameView;
    //商品名称
    TextView goodsNameView;
    //订单号
    TextView orderIdView;
    //交易日期
    TextView tradeDateView;
    // 回传数据对象
    TransferInfo transferInfo;

    /**
     * requestWindowFeature is called before setContentView because Android rejects window features
     * requested after the content has been set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗口铺满.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 加载控件布局文件
        setContentView(buildLayout());
        // When hasValidIntent returns false it has already shown a toast and called finish().
        // populateData is skipped because it reads the "Pay" extra without checking it.
        if (!hasValidIntent())
            return;
        populateData();
    }

    /**
     * Sets transferInfo and the click listener first, then parses orderInfo. Any exception in the
     * try block is caught and printed, such as a missing "orderInfo" extra or malformed JSON. In
     * that case the detail views keep the empty text set in buildLayout, while the button and
     * transferInfo stay usable.
     */
    private void populateData() {
        setTitleText("交易详情");

        // hasValidIntent has already confirmed that the extras and the "Pay" parcelable are present.
        transferInfo = (TransferInfo) this.getIntent().getExtras()
                .getParcelable("Pay");
        // The listener is registered outside the try block so the confirm button still works when
        // orderInfo fails to parse.
        confirmButton.setOnClickListener(this);
        try {
            Bundle extras = getIntent().getExtras();
            String orderInfo = extras.getString("orderInfo");
            JSONObject jsonObject = new JSONObject(orderInfo);
            if (jsonObject != null) {

                //按各字段中最长的长度设置显示宽度
                int merchantNameleng = Base64Utils.textLength(jsonObject.optString("merchantName"));
                int goodsNameLeng = Base64Utils.textLength(jsonObject.optString("goodsName"));
                int orderCreateTimeLeng = Base64Utils.textLength(jsonObject.optString("orderCreateTime"));
                int outOrderIdLeng = Base64Utils.textLength(transferInfo.getOutOrderId());
                // leng starts at 1, so the shared width is never below one em. Example: if
                // textLength returns 8, 6, 19 and 20 for the four values, leng ends at 20. If all
                // four return 0, leng stays 1.
                int leng = 1;
                if (merchantNameleng > leng) {
                    leng = merchantNameleng;
                }
                if (goodsNameLeng > leng) {
                    leng = goodsNameLeng;
                }
                if (orderCreateTimeLeng > leng) {
                    leng = orderCreateTimeLeng;
                }
                if (outOrderIdLeng > leng) {
                    leng = outOrderIdLeng;
                }
                // All four value views get the same ems width, so their right-aligned text lines
                // up in one column.
                merchantNameView.setEms(leng);
                goodsNameView.setEms(leng);
                tradeDateView.setEms(leng);
                orderIdView.setEms(leng);

                merchantNameView.setText(jsonObject.optString("merchantName"));//商户名称
                goodsNameView.setText(jsonObject.optString("goodsName"));//商品名称
                //交易日期 格式化为yyyy-MM-dd HH:mm:ss
                String trans_date = CommonUtils.formatDate(jsonObject.optString("orderCreateTime"), "yyyy-MM-dd HH:mm:ss");
                // The width above is measured on the raw orderCreateTime string, while the text
                // shown here is the reformatted date.
                tradeDateView.setText(trans_date);
                // org.json's optLong returns 0 when "totalAmount" is missing or not a number, so
                // the amount is then formatted from 0.
                String amount = Base64Utils.formatAmount(jsonObject.optLong("totalAmount"));
                amountView.setText(amount);//交易金额
                // The order number comes from the "Pay" parcelable, not from the orderInfo JSON.
                orderIdView.setText(transferInfo.getOutOrderId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only confirmButton is given this listener. setResult runs before finish so the calling
     * activity receives RESULT_OK.
     */
    @Override
    public void onClick(View v) {
        if (confirmButton == v) {
            setResult(RESULT_OK);
            BrivoFen.getInstance().OnResult(PaymentMethod.Pay,
                    25, "支付成功", transferInfo.toString());
            finish();
            ActivityCollector.getInstance().finishAll();
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports the same result as the confirm button but does not call setResult.
        // The event is still passed on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BrivoFen.getInstance().OnResult(PaymentMethod.Pay,
                    25, "支付成功", transferInfo.toString());
            ActivityCollector.getInstance().finishAll();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when the action matches and the extras hold a non-null "Pay" parcelable.
     * Each failure shows the same toast and finishes the activity. "orderInfo" is not checked
     * here; populateData deals with it inside its try block.
     */
    protected boolean hasValidIntent() {
        // 检查组件调用是否合法
        if (!"com.valnovio.wepayplatform_sdk.action.PayMentSuccess".equals(getIntent().getAction())) {
            CommonUtils.showToast(this, "非法请求");
            finish();
            return false;
        }
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null || bundle.getParcelable("Pay") == null) {
            CommonUtils.showToast(this, "非法请求");
            finish();
            return false;
        }
        return true;
    }

    /**
     * Builds a RelativeLayout root with the title bar at the top, the service-tel view pinned to
     * the bottom, and a vertical content column placed between them by id. The column holds a card
     * (success icon, caption, amount, dashed line, four label-value rows) followed by the confirm
     * button. The value TextViews and confirmButton are kept in fields so populateData can fill
     * them.
     */
    protected View buildLayout() {
        RelativeLayout root = null;
        View titleView = null;
        View serviceTelView = null;
        LinearLayout mainView = null;
        RelativeLayout rl = null;
        ImageView imgSuccess = null;
        TextView txtSuccess = null;
        View line = null;
        LinearLayout llay2 = null;
        TextView txtKey2 = null;
        LinearLayout llay3 = null;
        TextView txtKey3 = null;
        LinearLayout llay4 = null;
        TextView txtKey4 = null;

        // 整个界面的容器
        root = new RelativeLayout(context);
        root.setBackgroundColor(0xfff5f5f5);
        root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // 上标题栏
        titleView = layoutInflaterTitle(false);
        // The title and service-tel views need ids because the content column's BELOW and ABOVE
        // rules further down refer to them.
        titleView.setId(0x10000200);
        root.addView(titleView);
        // 底部hotline
        RelativeLayout.LayoutParams serviceTelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        serviceTelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        serviceTelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        serviceTelView = layoutInflaterServiceTel();
        serviceTelView.setId(0x10000201);
        root.addView(serviceTelView, serviceTelParams);
        // 正文容器
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        mainView = new LinearLayout(context);
        mainView.setId(0x10000213);// 注意填左右时，左右距离
        mainView.setOrientation(LinearLayout.VERTICAL);
        mainView.setMinimumHeight(CommonUtils.dipToPx(context, 200));
        mainView.setBackgroundResource(MResource.getDrawableId(context,
                "zpos_pay_style_background"));
        mainView.setGravity(0x00000008);

        // 支付成功图标和text和金额
        rl = new RelativeLayout(context);
        imgSuccess = new ImageView(context);
        imgSuccess.setImageResource(MResource.getDrawableId(context,
                "zpos_pay_success"));
        RelativeLayout.LayoutParams LP_ImgSuccess = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both the caption and the amount use this id in RIGHT_OF rules. The amount also sits
        // BELOW the caption's id, so it ends up to the right of the icon, under the caption.
        imgSuccess.setId(0x10000210);
        imgSuccess.setLayoutParams(LP_ImgSuccess);
        rl.addView(imgSuccess);
        // 支付成功
        txtSuccess = new TextView(context);
        txtSuccess.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        txtSuccess.setTextColor(getResources().getColor(
                android.R.color.black));
        txtSuccess.setText("支付成功");
        txtSuccess.setId(0x10000211);
        RelativeLayout.LayoutParams LP_Success = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LP_Success.leftMargin = CommonUtils.dipToPx(context, 10);
        LP_Success.addRule(RelativeLayout.RIGHT_OF, 0x10000210);
        txtSuccess.setLayoutParams(LP_Success);
        rl.addView(txtSuccess);
        // 金额
        amountView = new TextView(context);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        amountView.setTextColor(0xffff0000);
        RelativeLayout.LayoutParams LP_Amount = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LP_Amount.leftMargin = CommonUtils.dipToPx(context, 10);
        LP_Amount.topMargin = CommonUtils.dipToPx(context, 5);
        LP_Amount.addRule(RelativeLayout.RIGHT_OF, 0x10000210);
        LP_Amount.addRule(RelativeLayout.BELOW, 0x10000211);
        amountView.setLayoutParams(LP_Amount);
        rl.addView(amountView);

        // These are LinearLayout params because rl's parent, mainView, is a LinearLayout.
        LayoutParams LP_TxtSuccess = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        LP_TxtSuccess.topMargin = CommonUtils.dipToPx(context, 30);
        rl.setGravity(0x00000001);
        rl.setLayoutParams(LP_TxtSuccess);
        mainView.addView(rl);

        // 虚线
        line = new View(context);
        line.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
        line.setBackgroundResource(MResource.getDrawableId(context,
                "zpos_pay_line"));
        // 画虚线
        LayoutParams lpLine = (LayoutParams) line.getLayoutParams();
        // getLayoutParams returns the object set just above, so the margins change it in place
        // before the line is added to mainView.
        lpLine.setMargins(CommonUtils.dipToPx(context, 10),
                CommonUtils.dipToPx(context, 30), CommonUtils.dipToPx(context, 10),
                CommonUtils.dipToPx(context, 10));

        mainView.addView(line);

        // 收单商户名称标题
        llay2 = new LinearLayout(context);
        // One lpKey object is shared by all four label TextViews, so its 15/10/15/15 dp margins
        // apply to every row. Reassigning lpKey to the button's params later only rebinds the
        // variable; the labels keep this object.
        LayoutParams lpKey = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        llay2.setOrientation(LinearLayout.HORIZONTAL);
        txtKey2 = new TextView(context);
        txtKey2.setText(ResourceUtils.getStringByName("merchantname_tips"));
        txtKey2.setTextColor(getResources().getColor(
                android.R.color.black));
        txtKey2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        lpKey.setMargins(CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 10), CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15));
        llay2.addView(txtKey2, lpKey);
        //收单商户名称
        merchantNameView = new TextView(context);
        merchantNameView.setText("");
        merchantNameView.setTextColor(getResources().getColor(
                android.R.color.black));
        merchantNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        merchantNameView.setGravity(Gravity.RIGHT);
        // lp1 is used only by the merchant-name value. lp2 below has the same margins and is
        // shared by the goods-name, order-number and trade-date values.
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp1.setMargins(CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 5), CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15));
        llay2.addView(merchantNameView, lp1);
        mainView.addView(llay2);

        //商品名称标题
        llay3 = new LinearLayout(context);
        llay3.setOrientation(LinearLayout.HORIZONTAL);
        txtKey3 = new TextView(context);
        txtKey3.setText(ResourceUtils.getStringByName("merchandisename_tips"));
        txtKey3.setTextColor(getResources().getColor(
                android.R.color.black));
        txtKey3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        llay3.addView(txtKey3, lpKey);
        // 商品名称
        goodsNameView = new TextView(context);
        goodsNameView.setText("");
        goodsNameView.setTextColor(getResources().getColor(
                android.R.color.black));
        goodsNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        goodsNameView.setGravity(Gravity.RIGHT);
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp2.setMargins(CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 5), CommonUtils.dipToPx(context, 15),
                CommonUtils.dipToPx(context, 15));
        llay3.addView(goodsNameView, lp2);
        mainView.addView(llay3);

        //订单号标题
        llay4 = new LinearLayout(context);
        llay4.setOrientation(LinearLayout.HORIZONTAL);
        txtKey4 = new TextView(context);
        txtKey4.setText(ResourceUtils.getStringByName("order_tips"));
        txtKey4.setTextColor(getResources().getColor(
                android.R.color.black));
        txtKey4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        llay4.addView(txtKey4, lpKey);
        //订单号
        orderIdView = new TextView(context);
        orderIdView.setText("");
        orderIdView.setTextColor(getResources().getColor(
                android.R.color.black));
        orderIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        orderIdView.setGravity(Gravity.RIGHT);
        llay4.addView(orderIdView, lp2);
        mainView.addView(llay4);

        // The trade-date row is added last, after the order-number row, so that is the order on
        // screen.
        LinearLayout llay5 = new LinearLayout(context);
        llay5.setOrientation(LinearLayout.HORIZONTAL);
        TextView txtKey5 = new TextView(context);
        txtKey5.setText(ResourceUtils.getStringByName("tradedate_tips"));
        txtKey5.setTextColor(getResources().getColor(
                android.R.color.black));
        txtKey5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        llay5.addView(txtKey5, lpKey);
        // 交易日期 trans_date
        tradeDateView = new TextView(context);
        tradeDateView.setText("");
        tradeDateView.setTextColor(getResources().getColor(
                android.R.color.black));
        tradeDateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tradeDateView.setGravity(Gravity.RIGHT);
        llay5.addView(tradeDateView, lp2);
        mainView.addView(llay5);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(lp3);
        mainView.setPadding(CommonUtils.dipToPx(context, 20), 0,
                CommonUtils.dipToPx(context, 20), 0);
        contentView.addView(mainView, lp3);

        confirmButton = new Button(context);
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
        // After addView the button's params are the lp4 object, and the 40/50/40/20 dp margins are
        // applied to it.
        lpKey = (LayoutParams) confirmButton.getLayoutParams();
        lpKey.setMargins(CommonUtils.dipToPx(context, 40),
                CommonUtils.dipToPx(context, 50), CommonUtils.dipToPx(context, 40),
                CommonUtils.dipToPx(context, 20));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The content column is placed between the title bar and the service-tel view, using the
        // ids set earlier.
        lp.addRule(RelativeLayout.BELOW, titleView.getId());
        lp.addRule(RelativeLayout.ABOVE, serviceTelView.getId());
        root.addView(contentView, lp);

        return root;
    }

    /**
     * Runs on every destroy of this activity, including the case where hasValidIntent rejected the
     * intent, so the PayConfig session fields are cleared either way.
     */
    @Override
    protected void onDestroy() {
        // 回收Config参数
        PayConfig.sessionConfig = null;
        PayConfig.sessionParams = null;
        PayConfig.sessionData = null;
        super.onDestroy();
    }
}
