/*
 * Starts NFC payment, payment-with-token, query and card-number flows for a host Activity or
 * Fragment. Each full overload initializes the Volley request queue from the activity, writes the
 * debug flag into the static AppConfig.debug, builds a new NfcPayer and hands it the request.
 * Overloads without a debug argument forward with debug set to false. The latest NfcPayer lives in
 * a static field shared by all calls, so each new request replaces the previous payer.
 */
package com.brivofen.nfcstd;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.valnovio.common.volley.VolleyUtils;
import com.brivofen.nfc.NfcPayer;
import com.brivofen.nfc.config.AppConfig;

public final class BrivoFen{
	public final static String merchantCode = "merchantCode";  //商户编码
	public final static String outUserId = "outUserId";  //用户唯一ID
	public final static String nonceStr = "nonceStr";  //随机字符串
	public final static String outOrderId = "outOrderId";  //订单号
	public final static String orderCreateTime = "orderCreateTime";  //订单创建时间
	public final static String totalAmount = "totalAmount";  //订单金额
	public final static String lastPayTime = "lastPayTime";  //最晚支付时间
	public final static String sign = "sign";  //签名
	public final static String payNotifyUrl = "payNotifyUrl";  //支付结果通知地址
	public final static String goodsName = "goodsName";  //商品名称
	public final static String goodsExplain = "goodsExplain";  //商品说明
	/**
	 * These return codes are public and not final, so any code can reassign them for every later
	 * caller.
	 */
	public static int reqCod = 500;  //发起支付的返回码
	public static int cardNoCod = 501;  //获取卡号的返回码
	public final static String token = "token";  //token
	public final static String noticeUrl = "noticeUrl";  //通知地址
	public final static String versionName = "1.0.12";  //jar的当前版本
	
	private static BrivoFen instance = null;  //利用单例来实现

	/**
	 * The instance is created on the first call and reused afterwards; there is no locking around
	 * the null check.
	 */
	public static BrivoFen getInstance() {
		if (instance == null) {
			instance = new BrivoFen();
		}
		return instance;
	}
	
	public void genWepayPayRequestJar(Activity act , String reqMap, boolean isLandScape){
		// Forwards with debug false; the token overload below does the same.
		genWepayPayRequestJar(act , reqMap, isLandScape,false);
	}
	public void genWepayPayRequestJar(Activity act , String reqMap,String token, boolean isLandScape){
		genWepayPayRequestJar(act , reqMap,token, isLandScape,false);
	}
	public void genWepayQueryRequestJar(Activity act , String requestStr, boolean isLandScape){
		genWepayQueryRequestJar(act , requestStr, isLandScape ,false);
	}
	
	public void genWepayCardNoRequestJar(Activity act ){
		genWepayCardNoRequestJar(act ,false);
	}
	
	/**
	 * 获取到卡号后，通过code=501通知调用方法
	 * @param act
	 * @param debug 是否调试模式
	 */
	public void genWepayCardNoRequestJar(Activity act ,boolean debug) {
		// 初始化Volley请求队列初始化
		VolleyUtils.init(act);
		// AppConfig.debug is static, so this value also applies to any payer built earlier.
		AppConfig.debug = debug;
		payer = new NfcPayer(act);
		payer.requestCardNo();		
	}

	/**
	 * Holds only the most recently created payer and stays null until one of the gen methods runs.
	 */
	private static NfcPayer payer;
	/**
	 * 方法一：生成完整的支付请求jar
	 * @param act 拉起支付页面的主界面
	 * @param reqMap 支付请求串
	 * @param isLandScape 是否横屏显示
	 * @param debug 是否调试模式
	 */
	public void genWepayPayRequestJar(Activity act , String reqMap, boolean isLandScape, boolean debug) {
		// 初始化Volley请求队列初始化
		VolleyUtils.init(act);
		AppConfig.debug = debug;
		payer = new NfcPayer(act);
		payer.pay(reqMap, isLandScape);
	}
	/**
	 * 方法一：生成完整的支付请求jar
	 * @param act 拉起支付页面的主界面
	 * @param reqMap 支付请求串
	 * @param token token
	 * @param isLandScape 是否横屏显示
	 * @param debug 是否调试模式
	 */
	public void genWepayPayRequestJar(Activity act , String reqMap,String token, boolean isLandScape, boolean debug) {
		// 初始化Volley请求队列初始化
		VolleyUtils.init(act);
		AppConfig.debug = debug;
		payer = new NfcPayer(act);
		payer.payWithToken(reqMap,token, isLandScape);
	}
	/**
	 * 方法二：生成完整的查询请求jar
	 * @param act 拉起查询页面的主界面
	 * @param requestStr 查询请求串
	 * @param isLandScape 是否横屏显示
	 * @param debug 是否调试模式
	 */
	public void genWepayQueryRequestJar(Activity act , String requestStr, boolean isLandScape, boolean debug) {
		// 初始化Volley请求队列初始化
		VolleyUtils.init(act);
		AppConfig.debug = debug;
		payer = new NfcPayer(act);
		payer.query(requestStr, isLandScape);
	}
	public void genWepayPayRequestJarFrag(Fragment frg , String reqMap, boolean isLandScape){
		genWepayPayRequestJarFrag(frg , reqMap, isLandScape,false);
	}
	public void genWepayPayRequestJarFrag(Fragment frg , String reqMap, boolean isLandScape, boolean debug) {
		// 初始化Volley请求队列初始化
		VolleyUtils.init(frg.getActivity());
		AppConfig.debug = debug;
		// Unlike the other flows, the payer here is built from the fragment rather than the
		// activity.
		payer = new NfcPayer(frg);
		payer.pay(reqMap, isLandScape);
	}
	
	public NfcPayer getValnovioNfcPayer() {
		// Returns null before any request has been started.
		return payer;
	}
}
