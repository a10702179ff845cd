/*
 * Checks HexUtils.parseResponse against a reader response built by hand, and checks that data cut
 * short throws IllegalArgumentException instead of returning partial fields.
 */
package com.valnovio.common.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HexUtilsTest {
	/** Fields in the reader's order: icc (2-byte length), two skipped bytes, then 14 one-byte-length fields. */
	static String response() {
		// The masked PAN is 16 ASCII characters, which is 32 hex characters and matches the field
		// length byte 10 (16) that precedes it.
		String masked = HexUtils.toHex("622202******0123".getBytes());
		// Trace of the fields: 0003 gives icc the three bytes 9F0201, then 0000 is skipped. Of the
		// fourteen fields, the second (A1B2) and third (C3) are expected joined as encTrackcipher
		// A1B2C3. The fifth is the PAN, the ninth is the pin block D4E5, the twelfth is F6 and the
		// thirteenth is 07.
		return "0003" + "9F0201" + "0000" + "00" + "02A1B2" + "01C3" + "00" + "10" + masked
				+ "00" + "00" + "00" + "02D4E5" + "00" + "00" + "01F6" + "0107" + "00";
	}

	@Test
	public void parseResponseReadsEachFieldInOrder() throws Exception {
		JSONObject json = HexUtils.parseResponse(response());
		assertEquals("9F0201", json.getString("iccdatacipher"));
		assertEquals("A1B2C3", json.getString("encTrackcipher"));
		assertEquals("622202******0123", json.getString("maskedPAN"));
		assertEquals("D4E5", json.getString("pinBlockcipher"));
		assertEquals("F6", json.getString("trackRandomNumber"));
		assertEquals("07", json.getString("pinRandomNumber"));
	}

	@Test
	public void parseResponseRejectsTruncatedData() {
		String whole = response();
		// A cut at 40 hex characters lands inside the PAN, whose length byte promised 16 bytes.
		// 00FF01 declares 255 icc bytes while only one follows.
		assertThrows(IllegalArgumentException.class, () -> HexUtils.parseResponse(whole.substring(0, 40)));
		assertThrows(IllegalArgumentException.class, () -> HexUtils.parseResponse("00FF01"));
	}
}
