/*
 * Parses BER-TLV card data into one static map from tag to value, both in hex. It recurses into
 * constructed tags, so nested tags are stored as well as their parent. The map is shared across
 * parses and only clear() empties it, so a later parse adds to or overwrites earlier tags.
 */
package com.brivofen.nfc.card.emv;

import com.valnovio.common.pos.HexUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The EMV tags read from the card, by tag (hex), as hex values. Constructed tags are read into
 * their parts.
 */
public class EmvTagHelper {
	private static final Map<String, String> tags = new HashMap<>();

	public static String getTag(String tag) {
		// The asked tag is upper-cased before lookup.
		return tags.get(tag.toUpperCase());
	}

	public static void clear() {
		tags.clear();
	}

	/** Reads the BER-TLV objects in hex and keeps each tag's value; throws on truncated data. */
	public static void parse(String hex) {
		byte[] data = HexUtils.fromHex(hex);
		parse(data, 0, data.length);
	}

	private static void parse(byte[] data, int from, int to) {
		int i = from;
		while (i < to) {
			// Bytes 00 and FF between objects are skipped as padding.
			if (data[i] == 0x00 || data[i] == (byte) 0xFF) {
				i++;
				continue;
			}
			int tagStart = i;
			// Bit 0x20 of the first tag byte marks a constructed tag; for example, 0x70 has it
			// set.
			boolean constructed = (data[i] & 0x20) != 0;
			// Low five bits all set means more tag bytes follow: each byte with bit 0x80 set
			// continues the tag, and the first one without it ends it. Example: 9F 02 is a
			// two-byte tag.
			if ((data[i++] & 0x1F) == 0x1F) {
				while (i < to && (data[i] & 0x80) != 0)
					i++;
				i++;
			}
			String tag = HexUtils.toHex(java.util.Arrays.copyOfRange(data, tagStart, i));
			int length = data[i++] & 0xFF;
			// Above 0x80, the low bits count the length bytes that follow: 81 B4 means one byte,
			// so the length is 180.
			if (length > 0x80) {
				int bytes = length & 0x7F;
				length = 0;
				for (int k = 0; k < bytes; k++)
					length = (length << 8) | (data[i++] & 0xFF);
			}
			if (i + length > to)
				throw new IllegalArgumentException("TLV truncated at " + tag);
			// A nested tag that was seen before overwrites the earlier value.
			tags.put(tag, HexUtils.toHex(java.util.Arrays.copyOfRange(data, i, i + length)));
			if (constructed)
				parse(data, i, i + length);
			i += length;
		}
	}
}
