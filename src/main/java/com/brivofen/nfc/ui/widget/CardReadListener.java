/*
 * Callback the PIN dialog uses to report how entry ended.
 */
package com.brivofen.nfc.ui.widget;

/**
 * Told when the PIN entry ends: reset to read another card, or the PIN block to send.
 */
public interface CardReadListener {
	public void resetReader();

	public void onCardRead(String pinBlock);
}
