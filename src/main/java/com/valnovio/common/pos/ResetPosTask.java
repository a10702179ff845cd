/*
 * Runnable that resets the given QposDevice's posService status through resetPosStatus, then logs
 * the reset.
 */
package com.valnovio.common.pos;

import android.util.Log;

class ResetPosTask implements Runnable {
	final QposDevice manager;

	ResetPosTask(QposDevice manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.posService.resetPosStatus();
		Log.d("ZPOS", "resetQpos");
	}
}
