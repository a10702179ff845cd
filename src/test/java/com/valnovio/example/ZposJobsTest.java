/*
 * Runs the Bluetooth-reader SDK's jobs end to end through the example host and its Phone. The jobs
 * are pay in its plain, card-pinned and stream forms, balance query, masked card number, reader
 * discovery and choice, a card other than the pinned one, a wrong PIN, and PIN entry on the phone.
 * phone pairs one reader and presents a card with its PIN and whether the reader has a keypad.
 * Results come back as an operation name, code 25, a status text and, where there is data, JSON.
 */
package com.valnovio.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnovio.zposplugin.model.DeviceIdStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Bluetooth-reader SDK's jobs, run through the example host and its phone. */
@RunWith(RobolectricTestRunner.class)
public class ZposJobsTest {
	static final String CARD = "6222021234567890123";

	static String order(String outOrderId) {
		return "{\"merchantCode\":\"M100\",\"outOrderId\":\"" + outOrderId + "\",\"totalAmount\":1250,"
				+ "\"goodsName\":\"茶\",\"orderCreateTime\":\"20261216120000\"}";
	}

	Phone phone(String pan, String pin, boolean readerKeypad) throws Exception {
		Phone phone = new Phone();
		phone.pair("ZPOS-1", "00:11:22:33:44:01");
		phone.present(pan, pin, false, readerKeypad);
		return phone;
	}

	void assertPaid(Phone phone, long before, String outOrderId) throws Exception {
		assertTrue(phone.drive());
		assertEquals(25, phone.host.code);
		assertTrue(phone.host.result, phone.host.result.startsWith("Pay 25 支付成功 {"));
		// The JSON starts at the first brace, after the operation name, the code and the status
		// text.
		assertEquals(outOrderId, new JSONObject(phone.host.result.substring(phone.host.result.indexOf('{'))).getString("outOrderId"));
		assertEquals(before - 1250, Phone.gateway().balance(CARD));
	}

	@Test
	public void payDebitsTheCard() throws Exception {
		Phone phone = phone(CARD, "123456", true);
		long before = Phone.gateway().balance(CARD);
		phone.host.start("zpos-pay", order("P1"), null);
		assertPaid(phone, before, "P1");
		// The instructCode is cut out of the result with a regex, and the gateway must hold
		// non-empty signature bytes for it, so a paid job also uploads the signature.
		assertTrue(Phone.gateway().signature(phone.host.result.replaceAll(".*\"instructCode\":\"([^\"]+)\".*", "$1")).length > 0);
	}

	@Test
	public void payPinnedToItsCardGoesThrough() throws Exception {
		Phone phone = phone(CARD, "123456", true);
		long before = Phone.gateway().balance(CARD);
		// The third argument pins the payment to this card; the other-card test shows what happens
		// on a mismatch.
		phone.host.start("zpos-pay-card", order("P2"), CARD);
		assertPaid(phone, before, "P2");
	}

	@Test
	public void streamPayUsesTheStreamOrderEndpoint() throws Exception {
		Phone phone = phone(CARD, "123456", true);
		long before = Phone.gateway().balance(CARD);
		phone.host.start("zpos-pay-stream", order("P3"), null);
		assertPaid(phone, before, "P3");
		// A stream payment must reach the gateway through a path ending in
		// /order/stream/createOrder.do.
		assertTrue(Phone.gateway().requests.stream().anyMatch(path -> path.endsWith("/order/stream/createOrder.do")));
	}

	@Test
	public void balanceQueryShowsTheCardsBalance() throws Exception {
		Phone phone = phone("6214830000000001", "111111", true);
		phone.host.start("zpos-balance", "M100", null);
		assertTrue(phone.drive());
		assertTrue(phone.host.result, phone.host.result.startsWith("QueryBalance 25 查询成功"));
		// A balance query must leave this card's balance of 2000000 untouched.
		assertEquals(2000000, Phone.gateway().balance("6214830000000001"));
	}

	@Test
	public void cardNumberComesBackMasked() throws Exception {
		Phone phone = phone(CARD, "123456", true);
		phone.host.start("zpos-cardno", "", null);
		assertTrue(phone.drive());
		// The 19-digit number comes back as 6 digits, 9 asterisks and 4 digits under bankCardNo.
		assertEquals("QueryCardNo 25 查询成功 {\"bankCardNo\":\"622202*********0123\"}", phone.host.result);
	}

	@Test
	public void readerFoundOnASecondScanIsPairedAndUsed() throws Exception {
		Phone phone = new Phone();
		phone.present(CARD, "123456", false, true);
		long before = Phone.gateway().balance(CARD);
		phone.host.start("zpos-pay", order("P4"), null);
		// With no paired reader the job stops at the rescan alert. A reader is then put nearby and
		// rescan is pressed, and the payment goes through with exactly one reader choice.
		assertFalse(phone.drive());
		assertEquals("无配对支付设备，是否需要重新扫描设备?", phone.alert);
		phone.nearby.put("ZPOS-9", "00:11:22:33:44:09");
		phone.press("重新扫描");
		assertPaid(phone, before, "P4");
		assertEquals(1, phone.readerChoices);
	}

	@Test
	public void theReaderChosenAmongSeveralIsStoredAndTakenNextTime() throws Exception {
		Phone phone = phone(CARD, "123456", true);
		// Three paired readers, one of them without a name, force a choice. The chosen address is
		// stored through DeviceIdStore.
		phone.pair("ZPOS-2", "00:11:22:33:44:02");
		phone.pair(null, "00:11:22:33:44:0A");
		long before = Phone.gateway().balance(CARD);
		phone.host.start("zpos-pay", order("P8"), null);
		assertPaid(phone, before, "P8");
		String chosen = DeviceIdStore.getDeviceId(RuntimeEnvironment.getApplication());
		assertTrue(chosen, chosen.startsWith("00:11:22:33:44:0"));
		// Clearing the result stops the second check from passing on the first job's answer.
		phone.host.result = null;
		phone.host.start("zpos-pay", order("P9"), null);
		// The second payment starts from before - 1250 because the first one already debited the
		// card. readerChoices staying 1 shows the stored reader was taken without asking again.
		assertPaid(phone, before - 1250, "P9");
		assertEquals(1, phone.readerChoices);
	}

	@Test
	public void anotherCardThanThePinnedOneIsRefused() throws Exception {
		Phone phone = phone("6225880012345678", "654321", true);
		phone.host.start("zpos-pay-card", order("P5"), CARD);
		assertFalse(phone.drive());
		// The refusal names the pinned card's last four digits, 0123, and the other card's 500
		// stays untouched.
		assertEquals("请使用尾号为0123的银行卡刷卡", phone.alert);
		assertEquals(500, Phone.gateway().balance("6225880012345678"));
	}

	@Test
	public void aWrongPinReachesTheRetryAlert() throws Exception {
		// 999999 is not the card's PIN. The gateway's wrong-PIN text shows in the retry alert and
		// nothing is debited.
		Phone phone = phone(CARD, "999999", true);
		long before = Phone.gateway().balance(CARD);
		phone.host.start("zpos-pay", order("P6"), null);
		assertFalse(phone.drive());
		assertEquals("支付失败【密码错误】", phone.alert);
		assertEquals(before, Phone.gateway().balance(CARD));
	}

	@Test
	public void thePinIsTypedOnThePhoneWhenTheReaderHasNoKeypad() throws Exception {
		// With readerKeypad false the PIN has to come from the phone's own entry, and the payment
		// must still complete.
		Phone phone = phone(CARD, "123456", false);
		long before = Phone.gateway().balance(CARD);
		phone.host.start("zpos-pay", order("P7"), null);
		assertPaid(phone, before, "P7");
	}
}
