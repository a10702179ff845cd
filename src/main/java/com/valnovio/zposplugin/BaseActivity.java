/*
 * Supplies the shared base for the plugin's screens. onCreate registers the activity with
 * ActivityCollector, picks landscape or portrait from the screen diagonal and stores itself in
 * context, and onDestroy undoes that registration. Subclasses build their views in code.
 * layoutInflaterTitle creates the title bar, whose titleView and returnButton fields later feed
 * setTitleText and the listener attached in onResume. layoutInflaterServiceTel builds the
 * service-number row that pairs with onIntentServiceTel.
 */
package com.valnovio.zposplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.common.util.CommonUtils;
import com.valnovio.common.util.Logger;
import com.valnovio.common.volley.VolleyUtils;
import com.valnovio.wepayplatform.ValnovioCrypto;
import com.valnovio.zposplugin.model.ActivityCollector;
import com.valnovio.zposplugin.model.MResource;
import com.valnovio.zposplugin.model.PaymentMethod;
import com.valnovio.zposplugin.model.R.ResourceUtils;
import com.valnovio.zposplugin.widgets.PayAlertDialog;

public abstract class BaseActivity extends Activity {
	
    /**
     * Set to this activity in onCreate and used by every view builder and by hasTelephony, so
     * those only work after onCreate has run.
     */
    protected Context context;
    /**
     * Read in onCreate before any orientation is requested; a subclass can turn it off from a
     * field initializer, because initializers run before onCreate.
     */
    protected boolean autoOrientation = true;
    /**
     * Left null here; subclasses such as PayMentActivity fill it from the launching intent.
     */
    protected PaymentMethod paymentMethod;
    /**
     * Created only by layoutInflaterTitle, so they stay null until a subclass builds the title
     * bar; setTitleText and onResume check for that.
     */
    TextView titleView;
    ImageView returnButton;
    /**
     * Shared with subclasses, which show and cancel it.
     */
    PayAlertDialog alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Registered before anything else in onCreate; onDestroy removes the same instance.
    	ActivityCollector.getInstance().addActivity(this);
        // Screens with a diagonal over 7 inches are locked to landscape, and all others to
        // portrait.
        if (autoOrientation) {
            if (isLargeScreen()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        context = this; 
        super.onCreate(savedInstanceState);
    	// The first touch of ValnovioCrypto in the process runs its System.loadLibrary, so a
    	// missing native library fails here while the first screen is created.
    	Logger.debug("加密 Version: " + ValnovioCrypto.getVersion());
    }

    /**
     * Estimates the diagonal in inches by dividing the pixel diagonal by 160 times density. For
     * example, 1280x800 at density 1.0 gives about 1509 / 160 ≈ 9.4, so true; 1080x1920 at density
     * 3.0 gives about 2203 / 480 ≈ 4.6, so false.
     */
    public boolean isLargeScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double h = Math.sqrt(Math.pow(displayMetrics.widthPixels, 2) + Math.pow(displayMetrics.heightPixels, 2)) / (160 * displayMetrics.density);
        return h > 7;
    }
    
    /**
     * Every phone type other than PHONE_TYPE_NONE (GSM, CDMA or SIP) counts as able to dial. The
     * method reads context, so it needs onCreate to have run.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = tm.getPhoneType();
        if (type == TelephonyManager.PHONE_TYPE_NONE) {
            return false;
        } else {
            return true;
        }
    }
    @Override
    protected void onDestroy() {
    	// Unregisters the activity and asks VolleyUtils to cancel requests for it before
    	// super.onDestroy runs.
    	ActivityCollector.getInstance().removeActivity(this);
    	VolleyUtils.cancelRequests(this);
    	super.onDestroy();
    }
    
    // 加载标题栏
    protected View layoutInflaterTitle() {
    	// The default title bar shows the return button.
    	return layoutInflaterTitle(true);
    }
    protected View layoutInflaterTitle(boolean showReturnButton) {
        RelativeLayout rl = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Minimum width is 35dp converted to pixels, while the padding and margins set directly
        // below are raw pixels and do not scale with density.
        rl.setMinimumWidth(CommonUtils.dipToPx(context, 35));

        rl.setBackgroundResource(MResource.getDrawableId(context, "zpos_pay_title_bar_reg"));
        rl.setPadding(0, 15, 0, 15);
        rl.setLayoutParams(params);

        //添加返回键
        returnButton = new ImageView(context);
        // The button is kept in the returnButton field so onResume can attach the cancel listener;
        // if no title bar is built, no listener is set.
        returnButton.setImageResource(MResource.getDrawableId(context, "zpos_pay_return"));
        
        RelativeLayout.LayoutParams returnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
         returnParams.leftMargin = 5;
         returnParams.topMargin = 5;
         returnParams.bottomMargin = 5;
        returnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(returnButton, returnParams);
        // INVISIBLE keeps the button's space in the layout; the title is centered on the whole bar
        // either way.
        if(! showReturnButton)returnButton.setVisibility(View.INVISIBLE);
       
        RelativeLayout.LayoutParams textparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Holds placeholder text until setTitleText replaces it.
        titleView = new TextView(context);
        titleView.setText("标题");
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        textparams.setMargins(CommonUtils.dipToPx(context, 10), CommonUtils.dipToPx(context, 10), CommonUtils.dipToPx(context, 10), CommonUtils.dipToPx(context, 10));
        textparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(titleView, textparams);
        return rl;
    }
    

    @Override
	protected void onResume() {
    	super.onResume();
		// A new listener is created on every resume, and only when a title bar exists;
		// CancelPayClickListener receives this activity.
		if(returnButton != null)
			returnButton.setOnClickListener(new CancelPayClickListener(this));
	}

    //service tel
    protected View layoutInflaterServiceTel() {
        // Builds a centered horizontal row: grey tip text followed by a transparent-background
        // green button showing the service number.
        LinearLayout ll = new LinearLayout(context);
       LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setOrientation(LinearLayout.HORIZONTAL);
       ll.setGravity(Gravity.CENTER);
       ll.setLayoutParams(params);

        //add textTips
       TextView tipsView = new TextView(context);
       tipsView = new TextView(context);
       tipsView.setText(ResourceUtils.getStringByName("servicetel_tips"));
        tipsView.setTextColor(0xff777777);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
       LinearLayout.LayoutParams tipsviewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.addView(tipsView, tipsviewparams);

        //add servicetel
        TextView serviceTelView = null;
       LinearLayout.LayoutParams serviceTelViewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
       Button b = new Button(context);
        // The button label and the number dialed by onIntentServiceTel both come from the
        // servicetel_num string, so they always match.
        b.setText(ResourceUtils.getStringByName("servicetel_num"));
        b.setTextColor(0xff2fcc3a);
        b.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        b.setOnClickListener(new ServiceTelClickListener(this));
        ll.addView(b,serviceTelViewparams);
        return ll;
    }
    // 设置标题 
    protected void setTitleText(String text) {
        // Does nothing when no title bar has been built.
        if(titleView != null)
            titleView.setText(text);
    }
    
    // 打开拨号
    public void onIntentServiceTel(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in and the user still places
        // the call, so no call permission is needed; devices without telephony get a toast
        // instead.
        if (hasTelephony()) {
        	Uri data = Uri.parse("tel:" + ResourceUtils.getStringByName("servicetel_num"));
        	startActivity(new Intent(Intent.ACTION_DIAL, data));
        } else {
            CommonUtils.showToast(this, "你的设备不支持拨打电话");
        }
    }
}
