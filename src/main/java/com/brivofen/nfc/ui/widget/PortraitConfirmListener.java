/*
 * Same behaviour as ConfirmListener.
 */
package com.brivofen.nfc.ui.widget;

/**
 * Confirm (portrait layout).
 */
class PortraitConfirmListener extends ConfirmListener {
	PortraitConfirmListener(PayPassDialog dialog) {
		super(dialog);
	}
}
