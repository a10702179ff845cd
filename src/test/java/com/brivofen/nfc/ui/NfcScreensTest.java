/*
 * Drives the NFC payment screens under Robolectric. It covers PayStartActivity's entry checks,
 * PayPassDialog's six-digit rule, SwiperCardActivity's tap gate and result handling, and that each
 * screen opens from a well-formed intent. Phone.gateway() runs before every test. The start and
 * swiper helpers build intents with the extras the screens are launched with. refusal runs a start
 * screen until its error dialog appears, confirms the dialog and returns the code the screen
 * finished with.
 */
package com.brivofen.nfc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.brivofen.nfc.model.PayResultResponse;
import com.brivofen.nfc.ui.widget.CardReadListener;
import com.brivofen.nfc.ui.widget.PayPassDialog;
import com.valnovio.example.Phone;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcScreensTest {
	/**
	 * totalAmount is counted in hundredths: 1250 is expected to show as ￥12.50 on the result
	 * screen.
	 */
	static final String ORDER = "{\"merchantCode\":\"M100\",\"outOrderId\":\"N1\",\"totalAmount\":1250,\"goodsName\":\"茶\"}";

	@Before
	public void gateway() throws Exception {
		Phone.gateway();
	}

	static Intent start(String params) {
		// The extra names, including the spelling parames, must match the keys the start screen
		// reads; a renamed key would make every start fail its check.
		return new Intent(RuntimeEnvironment.getApplication(), PayStartActivity.class).putExtra("ispay", true)
				.putExtra("mode", true).putExtra("parames", params);
	}

	/** Opens the start screen, lets its check run and confirms its error dialog; the result code. */
	static int refusal(Intent intent, String message) {
		PayStartActivity screen = Robolectric.buildActivity(PayStartActivity.class, intent).setup().get();
		// This advances the main looper's clock by 200 ms and runs every task that falls due, so
		// work the screen posts with a delay of up to 200 ms has run before the dialog is fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// Confirming the dialog and idling again lets the screen set its result and finish. The
		// result intent carries the message under result and the code under code, and 0 is
		// returned if code is absent.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(message, shadowOf(screen).getResultIntent().getStringExtra("result"));
		return shadowOf(screen).getResultIntent().getIntExtra("code", 0);
	}

	static SwiperCardActivity swiper() {
		return Robolectric.buildActivity(SwiperCardActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SwiperCardActivity.class).putExtra("ispay", true).putExtra("PAYPARAM_KEY", ORDER)).setup().get();
	}

	@Test
	public void payStartRefusesWith26() {
		// NFC hardware is declared present, so the first case gets past the hardware check and is
		// refused only because the adapter is switched off.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
		shadowOf(adapter).setEnabled(false);
		assertEquals(26, refusal(start(ORDER), "手机NFC功能未开启，请先开启"));
		shadowOf(adapter).setEnabled(true);
		// Replacing 1250 with 0 makes totalAmount zero, and that is refused with the same
		// malformed-request text as the cut-off JSON on the next line.
		assertEquals(26, refusal(start(ORDER.replace("1250", "0")), "非法请求，数据格式异常"));
		assertEquals(26, refusal(start("{\"merchantCode\":"), "非法请求，数据格式异常"));
		// The no-hardware case runs with the adapter enabled, so it isolates the hardware check.
		// The static setting is restored afterwards.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		assertEquals(26, refusal(start(ORDER), "手机不支持NFC功能，无法使用"));
		ShadowNfcAdapter.setNfcHardwareExists(true);
	}

	@Test
	public void payPassDialogConfirmsOnlySixDigits() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PayPassDialog dialog = new PayPassDialog(activity, "0123");
		String[] entered = new String[1];
		dialog.showWithAmount(new CardReadListener() {
			public void resetReader() {
			}

			public void onCardRead(String pinBlock) {
				entered[0] = pinBlock;
			}
		}, 1250f, true);
		View root = dialog.getWindow().getDecorView();
		View confirm = Phone.find(root, "确定");
		// Five digits leave confirm disabled and the sixth enables it. The backspace, which is the
		// ImageView's clickable parent, drops the entry back to five and disables confirm again.
		for (char digit : "12345".toCharArray())
			Phone.find(root, String.valueOf(digit)).performClick();
		assertFalse(confirm.isEnabled());
		Phone.find(root, "6").performClick();
		assertTrue(confirm.isEnabled());
		View backspace = (View) Phone.findType(root, ImageView.class).getParent();
		backspace.performClick();
		assertFalse(confirm.isEnabled());
		// Pressing 9 refills the sixth digit. After setPendingPassword, confirm passes the
		// listener a 32-character pin block, the same length as the pending value and not the
		// typed digits.
		Phone.find(root, "9").performClick();
		dialog.setPendingPassword("0123456789abcdef0123456789ABCDEF");
		confirm.performClick();
		assertEquals(32, entered[0].length());
	}

	@Test
	public void theTapGateStaysShutWhileAskingToAbandonAndReopensWithoutNetwork() {
		SwiperCardActivity swiper = swiper();
		// Back raises the question about abandoning the payment. While that question is open,
		// isCardRead must stay false so that a tap is not accepted.
		swiper.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(swiper.isCardRead);
		ConnectivityManager network = (ConnectivityManager) swiper.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, onCardRead is expected to leave isCardRead true, which reopens
		// the gate instead of blocking it.
		shadowOf(network).setActiveNetworkInfo(null);
		swiper.onCardRead("0123456789ABCDEF");
		assertTrue(swiper.isCardRead);
	}

	@Test
	public void aResultScreenLeftWithoutDataFinishesTheSwiper() {
		SwiperCardActivity swiper = swiper();
		// Request code 657 arriving with RESULT_CANCELED and a null intent must make the swiper
		// finish, not wait for more data.
		swiper.onActivityResult(657, Activity.RESULT_CANCELED, null);
		assertTrue(swiper.isFinishing());
	}

	@Test
	public void eachScreenOpensFromItsIntent() {
		Activity start = Robolectric.buildActivity(PayStartActivity.class, start(ORDER)).setup().get();
		Activity swiper = swiper();
		PayResultResponse result = new PayResultResponse("00", "成功", null);
		// The result screen needs both the order, here with merchantName spliced in before the
		// closing brace, and a PayResultResponse under PAYRESULT_KEY.
		Activity payResult = Robolectric.buildActivity(PayResultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PayResultActivity.class).putExtra("PAYPARAM_KEY", ORDER.replace("}", ",\"merchantName\":\"示例商户\"}"))
				.putExtra("PAYRESULT_KEY", result)).setup().get();
		for (Activity screen : new Activity[] { start, swiper, payResult })
			assertFalse(screen.isFinishing());
		assertEquals("请将银行卡置于手机NFC感应区", ((SwiperCardActivity) swiper).txtContent.getText().toString());
		assertTrue(Phone.find(payResult.getWindow().getDecorView(), "商户名称：示例商户") != null);
		// totalAmount 1250 must render as ￥12.50, so the screen shows the amount divided by 100
		// with two decimals.
		assertTrue(Phone.find(payResult.getWindow().getDecorView(), "金额：￥12.50") != null);
	}
}
