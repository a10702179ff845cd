/*
 * Same behaviour as CancelListener.
 */
package com.brivofen.nfc.ui.widget;

/**
 * Cancel (portrait layout).
 */
class PortraitCancelListener extends CancelListener {
	PortraitCancelListener(PayPassDialog dialog) {
		super(dialog);
	}
}
