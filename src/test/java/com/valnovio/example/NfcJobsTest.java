/*
 * Runs each NFC SDK job end to end through the example host on a simulated Phone with a card and a
 * gateway. The jobs are pay (plain, with the host's token and from a fragment), balance query,
 * card number, a refusal from the gateway, abandoning, and a card that leaves before the read. A
 * Phone gets NFC (nfc(true, true)) and a held card with its PIN. host.start names the job. drive
 * returns true once the host has its answer and false when it stops without one, such as at an
 * alert.
 */
package com.valnovio.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The NFC SDK's jobs, run through the example host and its phone. */
@RunWith(RobolectricTestRunner.class)
public class NfcJobsTest {
	static final String CARD = "6222021234567890123";

	static String order(String outOrderId) {
		// Unlike the Bluetooth-reader orders, this order also carries nonceStr and sign.
		return "{\"merchantCode\":\"M100\",\"outOrderId\":\"" + outOrderId + "\",\"totalAmount\":1250,\"goodsName\":\"茶\","
				+ "\"nonceStr\":\"n1\",\"orderCreateTime\":\"20261216120000\",\"sign\":\"s\"}";
	}

	Phone phone(String pan, String pin) throws Exception {
		Phone phone = new Phone();
		phone.nfc(true, true);
		phone.hold(pan, pin);
		return phone;
	}

	/**
	 * A paid job must make drive return true and give a result starting with the request code and
	 * 25 success. The data must echo the outOrderId, and the card's gateway balance must drop by
	 * the 1250 total.
	 */
	void assertPaid(Phone phone, String requestCode, long before, String outOrderId) throws Exception {
		assertTrue(phone.drive());
		assertTrue(phone.host.result, phone.host.result.startsWith(requestCode + " 25 success"));
		assertEquals(outOrderId, new JSONObject(phone.host.data).getString("outOrderId"));
		assertEquals(before - 1250, Phone.gateway().balance(CARD));
	}

	@Test
	public void payDebitsTheCard() throws Exception {
		Phone phone = phone(CARD, "123456");
		long before = Phone.gateway().balance(CARD);
		phone.host.start("nfc-pay", order("N1"), null);
		// Plain pay answers with request code 500, and the fragment variant expects the same code
		// prefixed with fragment.
		assertPaid(phone, "500", before, "N1");
	}

	@Test
	public void payWithTheHostsTokenDebitsTheCard() throws Exception {
		Phone phone = phone(CARD, "123456");
		long before = Phone.gateway().balance(CARD);
		phone.host.start("nfc-pay-token", order("N2"), null);
		assertPaid(phone, "500", before, "N2");
	}

	@Test
	public void payFromAFragmentAnswersTheFragment() throws Exception {
		Phone phone = phone(CARD, "123456");
		long before = Phone.gateway().balance(CARD);
		phone.host.start("nfc-pay-fragment", order("N3"), null);
		assertPaid(phone, "fragment 500", before, "N3");
	}

	@Test
	public void balanceQueryGivesTheAccountsBalance() throws Exception {
		// This card's balance at the gateway is 2000000, which is returned as a string beside the
		// card number.
		Phone phone = phone("6214830000000001", "111111");
		phone.host.start("nfc-balance", "{\"merchantCode\":\"M100\",\"outOrderId\":\"Q1\",\"nonceStr\":\"n\",\"noticeUrl\":\"u\",\"sign\":\"s\"}", null);
		assertTrue(phone.drive());
		JSONObject data = new JSONObject(phone.host.data);
		assertEquals(25, phone.host.code);
		assertEquals("2000000", data.getString("balance"));
		assertEquals("6214830000000001", data.getString("cardNo"));
	}

	@Test
	public void cardNumberIsRead() throws Exception {
		// Reading the card number needs no PIN. Its answer uses request code 501 and carries only
		// cardNo.
		Phone phone = phone(CARD, "");
		phone.host.start("nfc-cardno", "", null);
		assertTrue(phone.drive());
		assertEquals("501 25 success {\"cardNo\":\"" + CARD + "\"}", phone.host.result);
	}

	@Test
	public void aGatewayRefusalOffersARetry() throws Exception {
		// This card holds 500, less than the 1250 total. The gateway refuses, its code 51 appears
		// in brackets in the retry alert, and the balance stays 500.
		Phone phone = phone("6225880012345678", "654321");
		phone.host.start("nfc-pay", order("N4"), null);
		assertFalse(phone.drive());
		assertEquals("余额不足【51】", phone.alert);
		assertEquals(500, Phone.gateway().balance("6225880012345678"));
	}

	@Test
	public void abandoningThePaymentAnswers24() throws Exception {
		// No card is held, so the first drive stops without an answer. Back then raises the
		// abandon question, and confirming it answers the host with 24.
		Phone phone = new Phone();
		phone.nfc(true, true);
		phone.host.start("nfc-pay", order("N5"), null);
		assertFalse(phone.drive(3000));
		phone.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(phone.drive());
		assertEquals("您确定放弃本次支付？", phone.alert);
		phone.press("确定");
		assertTrue(phone.drive());
		assertEquals(24, phone.host.code);
	}

	@Test
	public void aCardTakenAwayBeforeTheReadIsReadOnTheNextTap() throws Exception {
		Phone phone = phone(CARD, "123456");
		// Holding the same card again, set to leave on the next tap, makes the first tap fail with
		// the card-left toast. The payment then completes on the tap after it.
		phone.hold(CARD, "123456").leaveOnNextTap();
		long before = Phone.gateway().balance(CARD);
		phone.host.start("nfc-pay", order("N6"), null);
		assertPaid(phone, "500", before, "N6");
		assertTrue(ShadowToast.showedToast("卡已离开，请重新刷卡"));
	}
}
