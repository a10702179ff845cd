/*
 * Converts between byte arrays and uppercase hex strings, and unpacks a device response hex into a
 * JSON object. parseResponse decodes the hex with fromHex and walks its length-prefixed fields
 * with fieldLength and copyField. Both throw IllegalArgumentException when a field runs past the
 * end. It then hex-encodes chosen fields with toHex.
 */
package com.valnovio.common.pos;

import org.json.JSONException;
import org.json.JSONObject;

public class HexUtils {

	private static final String DIGITS = "0123456789ABCDEF";

	public static String toHex(byte[] data) {
		if (data == null)
			return null;

		// Each byte becomes two digits, high nibble first: 0xA5 gives "A5".
		StringBuilder r = new StringBuilder(data.length * 2);
		for (byte b : data) {
			r.append(DIGITS.charAt((b & 0xF0) >> 4)).append(
					DIGITS.charAt((b & 0x0F)));
		}
		return r.toString();
	}

	public static byte[] fromHex(String hex) {
		byte[] b;
		if (hex == null || hex.equals("")) {
			b = new byte[0];
		} else {
			// An odd length gets a leading zero: "ABC" becomes "0ABC" and decodes to {0x0A, 0xBC}.
			if (hex.length() == 1 || (hex.length() % 2) != 0)
				hex = "0" + hex;
			// hexValue matches only uppercase digits, so lowercase input is upper-cased first.
			hex = hex.toUpperCase();
			b = new byte[hex.length() / 2];
			final char[] chars = hex.toCharArray();
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) ((hexValue(chars[i * 2]) << 4) | hexValue(chars[i * 2 + 1]));
			}
		}
		return b;
	}

	private static byte hexValue(final char hex) {
		return (byte) (DIGITS.indexOf(hex));
	}

	private static int fieldLength(byte[] data, int index) {
		if (index < 0 || index >= data.length)
			throw new IllegalArgumentException("Response truncated at offset " + index);
		return data[index] & 0xFF;
	}

	private static byte[] copyField(byte[] data, int index, int len) {
		// Comparing len with data.length - index, rather than index + len with data.length, avoids
		// int overflow for large lengths.
		if (len < 0 || index < 0 || index > data.length || len > data.length - index)
			throw new IllegalArgumentException("Response truncated at offset " + index);
		byte[] field = new byte[len];
		System.arraycopy(data, index, field, 0, len);
		return field;
	}

	public static int bytesToInt(byte[] bytes) {
		// Big-endian: {0x01, 0x02} gives 258, and only the last four bytes survive in an int.
		int addr = 0;
		for (int i = 0; i < bytes.length; i++) {
			addr <<= 8;
			addr |= bytes[i] & 0xFF;
		}
		return addr;
	}
	
	// Parses a sequence of length-prefixed fields; the first length is two bytes, the rest one byte
	public static JSONObject parseResponse(String hex) {
		// Layout: a two-byte big-endian length, that many bytes of chip data, two more bytes, then
		// fourteen fields with one-byte lengths. Example: "0002AABB..." gives len 2 and tlv
		// "AABB".
		byte[] tlvbyte = fromHex(hex);
		int index = 0;
		byte[] temp2 = copyField(tlvbyte, index, 2);
		index = index + 2;
		int len = bytesToInt(temp2);
		byte[] temp37 = copyField(tlvbyte, index, len);
		String tlv = toHex(temp37);
		
		// Moving past the chip data also skips the two bytes after it, which are not read.
		index = index + len + 2;
		// Each later field is one unsigned length byte (0 to 255) followed by its data. Every
		// field is read in order, since each one's offset depends on all the fields before it.
		int len38 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp38 = copyField(tlvbyte, index, len38);
		
		index += len38;
		int len39 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp39 = copyField(tlvbyte, index, len39);
		String csn = toHex(temp39);
		
		index = index + len39;
		int len17 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp17 = copyField(tlvbyte, index, len17);
		
		index += len17;
		int len3 = fieldLength(tlvbyte, index);
		   index = index + 1;
				byte[] track2Sn = copyField(tlvbyte, index, len3);
		   
		index = index + len3; // maskedPAN
		int len80 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp21 = copyField(tlvbyte, index, len80);
		String maskedPan = new String(temp21);
		
		index = index + len80;
		int len85 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp24 = copyField(tlvbyte, index, len85);
		
		index = index + len85;
		int len86 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp25 = copyField(tlvbyte, index, len86);
		
		index = index + len86;
		int len87 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp26 = copyField(tlvbyte, index, len87);
		
		index += len87;  //pin
		int len31 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp31 = copyField(tlvbyte, index, len31);
		String pin = toHex(temp31);
		
		
		index = index + len31;
		int len93 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp28 = copyField(tlvbyte, index, len93);
		
		index = index + len93;
		int len89 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp29 = copyField(tlvbyte, index, len89);
		
		index = index + len89;
		int len37 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp30 = copyField(tlvbyte, index, len37);
		String trackNumber = toHex(temp30);
		
		index = index + len37;
		int len36 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp36 = copyField(tlvbyte, index, len36);
		String pinNumber = toHex(temp36);
	
		index = index + len36;  
		int len32 = fieldLength(tlvbyte, index);
		index = index + 1;
		byte[] temp32 = copyField(tlvbyte, index, len32);

		JSONObject json = new JSONObject();
		// A truncated response throws IllegalArgumentException out of this method; only
		// JSONException is caught.
		try {
			// The track cipher joins the hex of the second and third one-byte-length fields.
			String track2 = csn + toHex(temp17);
			json.put("maskedPAN", maskedPan);
			json.put("encTrackcipher", track2.trim());
			json.put("pinBlockcipher", pin);
			json.put("trackRandomNumber", trackNumber);
			json.put("pinRandomNumber", pinNumber);
			json.put("iccdatacipher", tlv);
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
