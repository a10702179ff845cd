/*
 * A WeakHandler over any given reference that also keeps a direct final field to
 * SwiperCardActivity.
 */
package com.brivofen.nfc.ui;

import com.valnovio.common.util.WeakHandler;

class SwiperCardHandlerBase extends WeakHandler {

	final SwiperCardActivity activity;
	
	SwiperCardHandlerBase(SwiperCardActivity activity,Object reference) {
		super(reference);
		this.activity=activity;
	}
}
