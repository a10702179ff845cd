/*
 * Runs QposDevice through PosManager against a scripted QPOSService, with results read as Handler
 * messages whose what codes are pinned. Connect gives 8 and loading a work key gives 5. A swipe
 * gives 4, a chip card gives 3 then 2, a reader error gives 6 and a PIN result gives 10. Every
 * test first connects and loads a work key whose check value is computed here. next idles the main
 * looper and takes the oldest copied message, failing if none came.
 */
package com.valnovio.common.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dspread.xpos.QPOSService;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QposDeviceTest {
	static final String KEY = "0123456789ABCDEFFEDCBA9876543210";
	final List<Message> messages = new ArrayList<>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message is copied because the looper recycles the original after dispatch, which
			// would otherwise wipe what and obj before the test reads them.
			messages.add(Message.obtain(msg));
		}
	};
	PosManager manager;
	QposDevice device;

	@Before
	public void connectAndLoadWorkKey() throws Exception {
		manager = PosManager.getInstance(RuntimeEnvironment.getApplication(), false);
		device = manager.getSdk();
		manager.connect(handler, "00:11:22:33:44:55");
		assertEquals(8, next().what);
		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		// The 16-byte key is made up to the 24 bytes DESede wants by repeating its first 8 bytes,
		// that is KEY followed by its first 16 hex characters.
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexUtils.fromHex(KEY + KEY.substring(0, 16)), "DESede"));
		// Encrypting one block of eight zero bytes and keeping the first 8 hex characters gives a
		// 4-byte check value. updateWorkKey receives it appended after the key.
		String check = HexUtils.toHex(des.doFinal(new byte[8])).substring(0, 8);
		manager.updateWorkKey(handler, KEY + check);
		assertEquals(5, next().what);
	}

	Message next() {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no message", !messages.isEmpty());
		return messages.remove(0);
	}

	@Test
	public void swipeGivesTracksThroughWhat4() throws Exception {
		// In these tests the two booleans choose the card kind: (false, true) gives a swipe result
		// and (true, false) gives a chip result.
		QPOSService.presentCard("6222021234567890123", "2512", "123456", false, true);
		device.pay(handler, "1250", "156", "20261216120000");
		Message msg = next();
		assertEquals(4, msg.what);
		JSONObject json = new JSONObject((String) msg.obj);
		// The 19-digit PAN is kept as its first 6 and last 4 digits with 9 asterisks between them,
		// so the length stays 19.
		assertEquals("622202*********0123", json.getString("maskedPAN"));
		// A 16-character pin block is 8 bytes; the track cipher only has to be longer than 32
		// characters.
		assertEquals(16, json.getString("pinBlockcipher").length());
		assertTrue(json.getString("encTrackcipher").length() > 32);
	}

	@Test
	public void chipCardGivesIccDataThroughWhat2() throws Exception {
		QPOSService.presentCard("6222021234567890123", "2512", "123456", true, false);
		device.pay(handler, "1250", "156", "20261216120000");
		// A chip read posts what 3 first, and only after it what 2 with the data.
		assertEquals(3, next().what);
		Message msg = next();
		assertEquals(2, msg.what);
		JSONObject json = new JSONObject((String) msg.obj);
		// The ICC data must start with tag 9F02, length 06 and the amount 1250 padded to 12
		// digits, so the amount passed to pay reaches the chip data.
		assertTrue(json.getString("iccdatacipher").startsWith("9F0206000000001250"));
		assertEquals("622202*********0123", json.getString("maskedPAN"));
		// Chip data carries an empty pin block instead of leaving the key out.
		assertEquals("", json.getString("pinBlockcipher"));
		// The online outcome is sent back with the same ICC data. Each idle delivers it to the
		// scripted service, whose lastOnlineApproved must follow approve, then decline.
		manager.sendOnlineApproved(json.getString("iccdatacipher"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, QPOSService.lastOnlineApproved);
		manager.sendOnlineDeclined(json.getString("iccdatacipher"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, QPOSService.lastOnlineApproved);
	}

	@Test
	public void noCardIsAReaderErrorThroughWhat6() {
		// Presenting no PAN means no card appears, and the reader's no-reply text comes back as
		// what 6.
		QPOSService.presentCard(null, null, null, false, true);
		device.inquire(handler, "156", "20261216120000");
		Message msg = next();
		assertEquals(6, msg.what);
		assertEquals("装置没有回复", msg.obj);
	}

	@Test
	public void pinKeyResultComesThroughWhat10() {
		// The result of sendPin must arrive as what 10 in a string of exactly 36 characters.
		device.sendPin(handler, "06123456FFFFFFFF", false);
		Message msg = next();
		assertEquals(10, msg.what);
		assertEquals(36, ((String) msg.obj).length());
	}
}
