/*
 * Runnable that calls onDestroy on the given QposDevice's posService when run.
 */
package com.valnovio.common.pos;

class DestroyPosTask implements Runnable {
	final QposDevice manager;

	DestroyPosTask(QposDevice manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.posService.onDestroy();
	}
}
