/*
 * Contract through which SignaturePad reports the change between an empty pad and a signed one.
 */
package com.valnovio.zposplugin.widgets.Signature;

/**
 * Told when the pad gets its first stroke and when it is cleared.
 */
public interface SignatureListener {
	public void onSigned();

	public void onCleared();
}
