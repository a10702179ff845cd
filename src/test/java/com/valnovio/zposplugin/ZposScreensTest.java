/*
 * Drives the ZPOS plugin's entry points and screens under Robolectric. BrivoFen's request methods
 * must refuse bad input with code 26, and PayMentActivity must refuse a bad amount or a foreign
 * action. PayMentInfoActivity is checked for its card-data parsing, its reader-error texts and how
 * it handles missing extras and a missing signature. Each screen must open from its intent.
 * Callbacks collect their codes in codes, which is fresh for every test.
 */
package com.valnovio.zposplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.valnovio.example.Phone;
import com.valnovio.zposplugin.model.BrivoFen;
import com.valnovio.zposplugin.model.PaymentMethod;
import com.valnovio.zposplugin.model.type.RequestParams;
import com.valnovio.zposplugin.model.type.TransferInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZposScreensTest {
	final List<Integer> codes = new ArrayList<>();

	static Intent intent(Class<?> cls, String action) {
		// The explicit component uses the plugin's package, and the action is set to the string
		// each screen checks.
		return new Intent(action).setClassName("com.valnovio.zposplugin", cls.getName());
	}

	PayMentInfoActivity cardNoScreen() {
		return Robolectric.buildActivity(PayMentInfoActivity.class,
				intent(PayMentInfoActivity.class, "com.valnovio.wepayplatform_sdk.action.PayMentInfo").putExtra("PaymentMethod", 3))
				.setup().get();
	}

	@Test
	public void brivoFenRejectsEmptyOrMalformedParametersWith26() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Empty and truncated JSON each report 26 through the callback, for pay and query alike,
		// giving three entries in order.
		BrivoFen.getInstance().genWepayPayRequestJar(host, "", false, (m, code, id, msg) -> codes.add(code));
		BrivoFen.getInstance().genWepayPayRequestJar(host, "{\"totalAmount\":", false, (m, code, id, msg) -> codes.add(code));
		BrivoFen.getInstance().genWepayQueryRequestJar(host, "", (m, code, id, msg) -> codes.add(code), false);
		assertEquals(List.of(26, 26, 26), codes);
	}

	@Test
	public void payMentActivityRejectsABadAmountOrActionWith26() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The callback registered here is the one the two refused PayMentActivity launches below
		// report to. The expected list holds exactly those two 26s.
		BrivoFen.getInstance().genWepayCardNoRequestJar(host, (m, code, id, msg) -> codes.add(code));
		PayMentActivity bad = Robolectric.buildActivity(PayMentActivity.class,
				intent(PayMentActivity.class, "com.valnovio.wepayplatform_sdk.action.PAYMENT").putExtra("PaymentMethod", 1)
						.putExtra("totalAmount", "-5").putExtra("payParameters", "{}")).setup().get();
		PayMentActivity foreign = Robolectric.buildActivity(PayMentActivity.class,
				intent(PayMentActivity.class, "other").putExtra("PaymentMethod", 2)).setup().get();
		assertTrue(bad.isFinishing() && foreign.isFinishing());
		assertEquals(List.of(26, 26), codes);
	}

	@Test
	public void parseCardDataReadsSwipeAndChipAndRejectsBadData() {
		PayMentInfoActivity screen = cardNoScreen();
		// A trailing F on the masked PAN is expected to be dropped. Swipe data without
		// iccdatacipher leaves icData null, chip data without pinBlockcipher leaves pinBlock null,
		// and text that is not JSON gives null instead of throwing.
		RequestParams swipe = screen.parseCardData("{\"maskedPAN\":\"622202******0123F\",\"encTrackcipher\":\"AB\","
				+ "\"trackRandomNumber\":\"01\",\"pinBlockcipher\":\"CD\",\"pinRandomNumber\":\"02\"}");
		assertEquals("622202******0123", swipe.getAccountNo());
		assertEquals("AB", swipe.getTrackInfo());
		assertEquals("CD", swipe.getPinBlock());
		assertEquals("02", swipe.getPinRandom());
		assertNull(swipe.getIcData());
		RequestParams chip = screen.parseCardData("{\"maskedPAN\":\"622202******0123\",\"iccdatacipher\":\"9F02\",\"trackRandomNumber\":\"03\"}");
		assertEquals("9F02", chip.getIcData());
		assertEquals("03", chip.getTrackRandom());
		assertNull(chip.getPinBlock());
		assertNull(screen.parseCardData("not json"));
	}

	@Test
	public void readerErrorsShowTheirTexts() {
		PayMentInfoActivity screen = cardNoScreen();
		PayMentInfoHandler handler = new PayMentInfoHandler(screen);
		// Each row holds the reader error sent as what 6, the status line expected, and the text
		// the retry alert must contain. Only cancellation adds the question about swiping again.
		String[][] cases = { { "交易取消", "操作被用户取消", "操作被用户取消,是否重新刷卡？" },
				{ "装置没有回复", "刷卡操作超时", "刷卡操作超时" }, { "刷卡不良好", "刷卡不良好", "刷卡不良好" } };
		for (String[] c : cases) {
			handler.handleMessage(Message.obtain(handler, 6, c[0]));
			assertEquals(c[1], screen.statusView.getText().toString());
			assertTrue(Phone.find(screen.retryAlert.getWindow().getDecorView(), c[2]) != null);
		}
	}

	@Test
	public void payMentInfoTakesMissingExtrasAndDataAndRefusesABadOrder() {
		// A launch without PaymentMethod or orderInfo must get through setup without throwing.
		Robolectric.buildActivity(PayMentInfoActivity.class, new Intent("com.valnovio.wepayplatform_sdk.action.PayMentInfo")
				.setClassName("com.valnovio.zposplugin", PayMentInfoActivity.class.getName())).setup();
		Intent pay = intent(PayMentInfoActivity.class, "com.valnovio.wepayplatform_sdk.action.PayMentInfo").putExtra("PaymentMethod", 1);
		// A truncated orderInfo makes the screen finish at once.
		PayMentInfoActivity bad = Robolectric.buildActivity(PayMentInfoActivity.class, new Intent(pay).putExtra("orderInfo", "{\"totalAmount\":")).setup().get();
		assertTrue(bad.isFinishing());
		PayMentInfoActivity screen = Robolectric.buildActivity(PayMentInfoActivity.class,
				pay.putExtra("orderInfo", "{\"merchantCode\":\"M100\",\"totalAmount\":1250}")).setup().get();
		// Request 1 returning OK with no data intent is read as no handwritten signature and shown
		// in the status line.
		screen.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals("没有手写签名", screen.statusView.getText().toString());
	}

	@Test
	public void eachScreenOpensFromItsIntent() {
		TransferInfo info = new TransferInfo("00", "ok");
		// bankCode 1250 is the only amount-like value the balance screen receives, and that screen
		// is expected to show 余额:12.50.
		info.setBankCode("1250");
		info.setOutOrderId("O1");
		info.setCardNo("6222021234567890123");
		List<Activity> screens = List.of(
				Robolectric.buildActivity(PayMentActivity.class, intent(PayMentActivity.class, "x").putExtra("PaymentMethod", 3)).setup().get(),
				cardNoScreen(),
				Robolectric.buildActivity(SignatureActivity.class, intent(SignatureActivity.class, "com.valnovio.wepayplatform_sdk.action.Signature")).setup().get(),
				Robolectric.buildActivity(PayMentSuccessActivity.class, intent(PayMentSuccessActivity.class, "com.valnovio.wepayplatform_sdk.action.PayMentSuccess")
						.putExtra("Pay", (android.os.Parcelable) info).putExtra("orderInfo", "{\"merchantName\":\"M\",\"goodsName\":\"G\",\"totalAmount\":1250,\"orderCreateTime\":\"20261216120000\"}")).setup().get(),
				Robolectric.buildActivity(QueryBalanceSuccessActivity.class, intent(QueryBalanceSuccessActivity.class, "com.valnovio.wepayplatform_sdk.action.QueryBalanceSuccess")
						.putExtra("data", (java.io.Serializable) info)).setup().get());
		// subList(1, 5) leaves out the PayMentActivity opened with action x, so that screen is not
		// required to stay open.
		for (Activity screen : screens.subList(1, 5)) {
			assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
			assertNotNull(screen.getWindow().getDecorView());
		}
		assertTrue(Phone.find(screens.get(3).getWindow().getDecorView(), "12.50") != null);
		assertTrue(Phone.find(screens.get(4).getWindow().getDecorView(), "余额:12.50") != null);
	}
}
