/*
 * Output buffer, plus how many of its bytes hold decoded data.
 */
package com.valnovio.common.util;

abstract class Coder {
	public byte[] output;
	public int length;
}
