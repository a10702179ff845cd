/*
 * Handler that holds its target only weakly; getReference returns null once that object has been
 * collected.
 */
package com.valnovio.common.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler extends Handler {
	private WeakReference reference;

	public WeakHandler(Object obj) {
		reference = new WeakReference(obj);
	}

	public Object getReference() {
		return reference.get();
	}

}
