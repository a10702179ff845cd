package com.valnovio.common.util;

public class Base64Decoder {

	private Base64Decoder() {
	}

	/**
	 * Decode the Base64-encoded data in input and return the data in a new byte
	 * array.
	 * 
	 * @param str
	 *            the input String to decode
	 * @param flags
	 *            controls certain features of the decoded output.
	 * 
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64
	 */
	public static byte[] decodeString(String str, int flags) {
		// getBytes uses the platform default charset. Base64 text is ASCII, so any
		// ASCII-compatible charset gives the same bytes.
		return decodeBytes(str.getBytes(), flags);
	}

	/**
	 * Decode the Base64-encoded data in input and return the data in a new byte
	 * array.
	 * 
	 * @param input
	 *            the input array to decode
	 * @param flags
	 *            controls certain features of the decoded output.
	 * 
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64
	 */
	public static byte[] decodeBytes(byte[] input, int flags) {
		return decodeRange(input, 0, input.length, flags);
	}
	
	/**
	 * Decode the Base64-encoded data in input and return the data in a new byte
	 * array.
	 * 
	 * @param input
	 *            the data to decode
	 * @param offset
	 *            the position within the input array at which to start
	 * @param len
	 *            the number of bytes of input to decode
	 * 
	 * @param flags
	 *            controls certain features of the decoded output.
	 * 
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64
	 */
	public static byte[] decodeRange(byte[] input, int offset, int len, int flags) {
		// Allocate space for the most data the input could represent.
		Decoder decoder = new Decoder(flags, new byte[len * 3 / 4]);

		// Input the decoder rejects surfaces as IllegalArgumentException, never as a partial
		// result.
		if (!decoder.process(input, offset, len, true)) {
			throw new IllegalArgumentException("bad base-64");
		}

		// Maybe we got lucky and allocated exactly enough output space.
		if (decoder.length == decoder.output.length) {
			return decoder.output;
		}

		// Need to shorten the array, so allocate a new one of the
		// right size.
		byte[] temp = new byte[decoder.length];
		// Padding means fewer bytes are written. For example, 8 characters ending in "==" get a
		// 6-byte buffer but decode to 4 bytes.
		System.arraycopy(decoder.output, 0, temp, 0, decoder.length);
		return temp;
	}

}
