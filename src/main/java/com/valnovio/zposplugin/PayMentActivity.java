/*
 * Runs the start-up step of a payment or query: it shows a loading screen, validates the launching
 * intent, then either forwards straight to PayMentInfoActivity or talks to the server first.
 * Through PaymentApi it verifies the merchant and decrypts the returned work key into PayConfig.
 * For a payment it then creates an order and merges the order's identifiers into payParameters
 * before forwarding. Both requests answer through onSuccess and onError, which tell them apart by
 * request flag, and every failure reports code 26 to BrivoFen and finishes this activity.
 */
package com.valnovio.zposplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.Base64Utils;
import com.valnovio.common.util.CommonUtils;
import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.Logger;
import com.valnovio.common.volley.RequestCallback;
import com.valnovio.common.volley.RequestException;
import com.valnovio.common.volley.RequestTimeoutException;
import com.valnovio.wepayplatform.ValnovioCrypto;
import com.valnovio.zposplugin.model.MResource;
import com.valnovio.zposplugin.model.PayConfig;
import com.valnovio.zposplugin.model.PaymentApi;
import com.valnovio.zposplugin.model.PaymentMethod;
import com.valnovio.zposplugin.model.R.ResourceUtils;
import com.valnovio.zposplugin.model.BrivoFen;
import com.valnovio.zposplugin.model.type.ExtraInfo;
import com.valnovio.zposplugin.model.type.SimpleInfo;
import com.valnovio.zposplugin.widgets.PayAlertDialog;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayMentActivity extends BaseActivity implements OnClickListener,RequestCallback{
	private String totalAmount;
	/**
	 * Parsed from the payParameters extra; onSuccess adds memberId, orderId and merchantName to it
	 * and forwards it as orderInfo.
	 */
	private JSONObject payParameters;
	/**
	 * Request flags passed to PaymentApi and echoed back to the callbacks: 259 for a payment's key
	 * request, 257 for a balance query's key request, and 261 for order creation.
	 */
	final int queryKeyCode = 257;
	final int payKeyCode = 259;
	final int orderCode = 261;
	/**
	 * The back key posts message 1 to this handler instead of finishing directly.
	 */
	Handler handler = new PayMentHandler(this);
	
	@Override
	protected void onCreate(Bundle arg0) {
		// super.onCreate runs first so BaseActivity sets context before the view builders use it.
		super.onCreate(arg0);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        
        // The loading screen is shown before validation so it stays visible during the network
        // requests.
        View view = createContentView();
        setContentView(view);
       
        // Clears keys from any earlier session, so createOrder can only send a workKeyId obtained
        // by this activity's own verifyMerchant reply.
        PayConfig.masterKey = null;
        PayConfig.workKeyId = null;
        PayConfig.workKey = null;
		// On a rejected intent checkIntent has already reported and finished, so nothing is
		// requested.
		if (!checkIntent()) return;

		requestKey();
    }
	
	protected boolean checkIntent() {
    	Intent intent = getIntent();
        // Example mapping: extra 1 gives Pay, 2 gives QueryBalance, and any other value, including
        // a missing extra read as 0, gives QueryCardNo.
        paymentMethod = intent.getIntExtra("PaymentMethod", 0) == 1 ? PaymentMethod.Pay
        				:(intent.getIntExtra("PaymentMethod", 0) == 2 ?PaymentMethod.QueryBalance
        						:PaymentMethod.QueryCardNo);
        // Card-number queries skip every check below, including the action check and the mode, so
        // ValnovioCrypto.Mode is not called on that path.
        if (paymentMethod == PaymentMethod.QueryCardNo) 
        	return true;
        
        // Pay and QueryBalance must arrive with this exact action; every rejection shows a toast,
        // reports code 26 and finishes.
        if (!"com.valnovio.wepayplatform_sdk.action.PAYMENT".equals(intent.getAction())) {
    		CommonUtils.showToast(this, "非法请求");
    		BrivoFen.getInstance().OnResult(paymentMethod,26,"非法请求", null);;
    		finish();
    		return false;
    	}
    	
    	if (intent.getExtras()==null) {
    		CommonUtils.showToast(this, "非法请求，数据格式不正确");
    		BrivoFen.getInstance().OnResult(paymentMethod,26,"非法请求，数据格式不正确", null);;
    		finish();
    		return false;
    	}
    	// A missing mode extra reads as false and sets native mode 0.
    	PayConfig.mode = intent.getExtras().getBoolean("mode");
    	ValnovioCrypto.Mode(PayConfig.mode ? 1 : 0);
    	// A balance query needs only merchantCode, which requestKey and onSuccess later read back
    	// from the extras.
    	if(paymentMethod == PaymentMethod.QueryBalance){
    		if(!intent.getExtras().containsKey("merchantCode")) {
    			CommonUtils.showToast(this, "非法请求，数据格式不正确");
        		BrivoFen.getInstance().OnResult(paymentMethod,26,"非法请求，数据格式不正确", null);;
        		finish();
        		return false;
    		}
    		return true;
    	}
    	// A payment needs both totalAmount and payParameters to be present.
    	if (!intent.getExtras().containsKey("totalAmount") ||
    			!intent.getExtras().containsKey("payParameters")) {
    		CommonUtils.showToast(this, "非法请求，数据格式不正确");
    		BrivoFen.getInstance().OnResult(paymentMethod,26,"非法请求，数据格式不正确", null);;
    		finish();
    		return false;
    	}
    	
    	// A parse failure leaves payParameters null, which the check below turns into a rejection.
    	try {
    		payParameters = new JSONObject(intent.getExtras().getString("payParameters"));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	totalAmount = intent.getExtras().getString("totalAmount");

    	ValnovioCrypto.Mode(PayConfig.mode ? 1 : 0);
    	// totalAmount must also pass CommonUtils.isValidAmount.
    	if(payParameters == null || !CommonUtils.isValidAmount(totalAmount)) {
			CommonUtils.showToast(this, "非法请求，数据格式不正确");
    		BrivoFen.getInstance().OnResult(paymentMethod,26,"非法请求，数据格式不正确", null);;
    		finish();
    		return false;
    	}
		return true;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the handler and super.onKeyDown is skipped for it; other keys keep
		// their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.sendEmptyMessage(1);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	 
    // 显示取消 dialog
	void showCancelDialog() {
        // Any dialog still showing is cancelled first, so only one is on screen at a time.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
        // The message says payment for Pay and query for both query methods.
        alertDialog = PayAlertDialog.show(this,
                "提示",
                String.format("你确定要取消本次%s?", (paymentMethod == PaymentMethod.Pay ? "支付" : "查询")),
                "确定", "取消", false);
        // The confirm and dismiss actions are handled by listener classes that receive this
        // activity.
        alertDialog.setPositiveClickListener(new PayMentCancelClickListener(this));
        alertDialog.setNegativeClickListener(new PayMentDismissClickListener(this));
    }
	
	@Override
	protected void onDestroy() {
		// Cancels a visible dialog before the window goes away.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.cancel();
        }
		super.onDestroy();
	}
	
	private void requestKey(){
		// Card-number queries need no key: the activity forwards with PaymentMethod 3 and finishes
		// at once.
		if (paymentMethod == PaymentMethod.QueryCardNo) {
			Bundle bl = new Bundle();
			bl.putInt("PaymentMethod", 3);
			ActivityLauncher.startActivity(
	        		this, 
	        		PayMentInfoActivity.class, 
	        		"com.valnovio.wepayplatform_sdk.action.PayMentInfo", 
	        		bl, 
	        		-1, 
	        		-1);
			finish();
			return;
		}
		// The flag and merchant code follow the method. Pay uses payKeyCode and the merchantCode
		// inside payParameters; QueryBalance uses queryKeyCode and the merchantCode extra checked
		// in checkIntent. Results arrive in onSuccess or onError.
		PaymentApi.verifyMerchant(this, 
				paymentMethod == PaymentMethod.Pay ? payKeyCode : queryKeyCode,
				this, 
				paymentMethod == PaymentMethod.Pay ? payParameters.optString("merchantCode") : getIntent().getExtras().getString("merchantCode"));
    }
	
	private void requestOrder(){
		// Depends on onSuccess having stored PayConfig.workKeyId, and sends the whole
		// payParameters JSON with the order.
		PaymentApi.createOrder(this, orderCode, this, payParameters.optString("merchantCode"), PayConfig.workKeyId, payParameters.toString());
    }

	@Override
	public void onError(int requestFlag, RequestException error, String... excInfo) {
		// Ignores callbacks for flags this activity did not issue.
		if(requestFlag != payKeyCode && queryKeyCode != requestFlag && orderCode != requestFlag)
			return;
		
		// The error text is chosen in this order: a null error means no connection, then a
		// timeout, then an SSL handshake failure as cause (reported as a wrong device clock, since
		// certificate validity depends on the date), then a generic create-order error. All cases
		// finish with code 26.
		if(error == null){
			finishWithResult(26, "【网络错误，服务器连接失败】");
		}
		else if(error instanceof RequestTimeoutException){
			finishWithResult(26, "【服务器连接超时】");
		} 
		else if(error.getCause() != null && error.getCause() instanceof SSLHandshakeException ){
	    	finishWithResult(26, "【手机时间错误，请重新正确的设置手机时间】");
	    } 
		else{
			finishWithResult(26, "【创建订单错误】");
		}
	
	}

	@Override
	public void onSuccess(int requestFlag, ApiResult result, String... excInfo) {
		// Any reply that is not a key reply lands here, and only orderCode does work; other flags
		// are ignored.
		if(requestFlag != payKeyCode && queryKeyCode != requestFlag){
			if(requestFlag == orderCode){
				ExtraInfo mOrderInfo = (ExtraInfo)result;
				Logger.debug("mKey.Code"+mOrderInfo.getCode()+"mKey.Msg"+mOrderInfo.getMsg());
				// Only code 00 counts as success.
				if (mOrderInfo.getCode().equals("00")) {
					try {
						// The order reply's title, value and hint become memberId, orderId and
						// merchantName in payParameters.
						payParameters.put("memberId", mOrderInfo.title);
						payParameters.put("orderId", mOrderInfo.value);
						payParameters.put("merchantName", mOrderInfo.hint);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Bundle bl = new Bundle();
					// cardNo is forwarded only when the caller supplied it.
					if (getIntent().getExtras().containsKey("cardNo")) {
						bl.putString("cardNo", getIntent().getExtras().getString("cardNo"));
					}
					bl.putInt("PaymentMethod", 1);
					bl.putString("orderInfo", payParameters.toString());
					
					ActivityLauncher.startActivity(
			        		this, 
			        		PayMentInfoActivity.class, 
			        		"com.valnovio.wepayplatform_sdk.action.PayMentInfo", 
			        		bl, 
			        		-1, 
			        		-1);
					finish();

				}else {
					// The failure message joins code and text with a colon; for example, code 12
					// and msg Busy give 12:Busy.
					finishWithResult(26, mOrderInfo.getCode() + ":" + mOrderInfo.getMsg());
				}

			}
			return;
		}
		
		
		// In a key reply, title is the key id and hint holds the encrypted work key.
		SimpleInfo mKey = (SimpleInfo)result;
		try {
			// The key id is stored as both workKeyId and token.
			PayConfig.workKeyId = PayConfig.token = mKey.getTitle();
			// Base64-decodes the hint and triple-DES-decrypts it with the bytes of
			// PayConfig.randomKey in the platform default charset. Any exception, such as a null
			// hint or bad Base64, ends the flow with code 26.
			String workPlain = ValnovioCrypto.TripleDes_Decrypt(Base64Utils.decode(mKey.getHint()), PayConfig.randomKey.getBytes());
			PayConfig.workKey = PayConfig.cryptoKey = workPlain;
		} catch (Exception e) {
			e.printStackTrace();
			finishWithResult(26,"网络或服务器错误");
			return;
		}
			
		// A payment goes on to createOrder, whose reply returns with orderCode; a balance query
		// forwards with PaymentMethod 2 and its merchantCode.
		if (paymentMethod == PaymentMethod.Pay) {
			requestOrder();
		}else {
			Bundle bl = new Bundle();
			bl.putInt("PaymentMethod", 2);
			bl.putString("merchantCode", getIntent().getExtras().getString("merchantCode"));
			ActivityLauncher.startActivity(
					this, 
					PayMentInfoActivity.class, 
					"com.valnovio.wepayplatform_sdk.action.PayMentInfo", 
					bl, 
					-1, 
					-1);
			finish();
		}
	}

	/**
	 * Required by the OnClickListener interface; clicks do nothing here.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	 /**
	  * The second argument is the text reported back: it goes into the result under data only when
	  * non-empty, while BrivoFen always receives it. The activity result is always RESULT_OK, and
	  * the outcome lives in the result entry.
	  */
	 private void finishWithResult(int resCode, String orderId) {
	        Bundle bl = new Bundle();
	        bl.putInt("result", resCode);
	        if (!TextUtils.isEmpty(orderId)) {
	        	bl.putString("data", orderId);
	        }
	        BrivoFen.getInstance().OnResult(paymentMethod,resCode, orderId, null);
	        ActivityLauncher.setResultAndFinish(this, Activity.RESULT_OK, bl);
	}
	
	protected View createContentView() {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout rl = new RelativeLayout(context);

        rl.setBackgroundColor(0xaaf5f5f5);
        rl.setLayoutParams(rlp);

        LinearLayout vll = new LinearLayout(context);
        vll.setOrientation(LinearLayout.VERTICAL);
        vll.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView paylogo = null;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


       paylogo = new ImageView(context);
        paylogo.setImageResource(MResource.getDrawableId(context, "platform_pay_ic_unionpay"));
        // These margins are raw pixels, unlike the dp-converted ones further down.
        llp.topMargin = 50;
        llp.bottomMargin = 10;
        vll.addView(paylogo, llp);

        TextView textView = new TextView(context);
        // A copy, so the logo keeps its own 50 and 10 margins.
        llp = new LinearLayout.LayoutParams(llp);
        llp.topMargin = 3;
        llp.bottomMargin = 5;
        textView.setText(ResourceUtils.getStringByName("platform_copyright"));
        vll.addView(textView, llp);

        TextView textVersion = new TextView(context);
        // textVersion reuses the same LayoutParams object as textView, so both share these margins
        // and any later change applies to both.
        llp.topMargin = 3;
        llp.bottomMargin = 5;
        // The version format string is filled with PayConfig.version.
        textVersion.setText(String.format(ResourceUtils.getStringByName("zpos_version"), PayConfig.version));
       vll.addView(textVersion, llp);

        RelativeLayout.LayoutParams vllrlp = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        vllrlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(vll, vllrlp);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout lnll = new RelativeLayout(context);

       lnll.setBackgroundResource(MResource.getDrawableId(context, "platform_pay_logo_bk"));
       lnll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView pallogo = null;

        pallogo = new ImageView(context);
        pallogo.setImageResource(MResource.getDrawableId(context, "platform_pay_logo_tips"));

        pallogo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams)pallogo.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        lnll.addView(pallogo);
       ll.addView(lnll);

        TextView textTips = new TextView(context);
        textTips.setGravity(Gravity.CENTER_HORIZONTAL);
        textTips.setText("正在启动安全支付\n请稍后");
        textTips.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams)textTips.getLayoutParams()).topMargin = CommonUtils.dipToPx(context, 15);
        ll.addView(textTips);
        ProgressBar pb = null;
        pb = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        pb.setIndeterminateDrawable(getResources().getDrawable(MResource.getDrawableId(context, "zpos_pay_loading_gray_ani")));
        pb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams)pb.getLayoutParams()).topMargin = CommonUtils.dipToPx(context, 5);
        ll.addView(pb);

        RelativeLayout.LayoutParams llrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       // The params object is attached before its margin and rule are set; because it is the same
       // object, the later settings still apply.
       ll.setLayoutParams(llrlp);
        llrlp.topMargin = CommonUtils.dipToPx(context, 50);
        llrlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rl.addView(ll);

        return rl;
    }
}
