/*
 * Decodes into the inherited output buffer and records the decoded length.
 */
package com.valnovio.common.util;

import android.util.Base64;

/**
 * Base64 decoding into output, handed on to android.util.Base64.
 */
class Decoder extends Coder {
	private final int flags;

	Decoder(int flags, byte[] output) {
		this.flags = flags;
		this.output = output;
	}

	/**
	 * Decodes len bytes of input from offset; false when they are not valid Base64.
	 */
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		byte[] decoded;
		try {
			// The finish flag is not used; each call decodes its slice in one go.
			decoded = Base64.decode(input, offset, len, flags);
		} catch (IllegalArgumentException e) {
			return false;
		}
		// A result larger than the buffer replaces it. Otherwise the result is copied into the
		// front, and length marks how many bytes are valid. For example, "AAAA" into a 3-byte
		// buffer copies 3 bytes.
		if (decoded.length > output.length) {
			output = decoded;
		} else {
			System.arraycopy(decoded, 0, output, 0, decoded.length);
		}
		length = decoded.length;
		return true;
	}
}
