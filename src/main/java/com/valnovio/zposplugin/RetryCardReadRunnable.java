/*
 * Delayed step of the retry button that calls attachListener on the listener's activity, passing
 * that same activity as the argument.
 */
package com.valnovio.zposplugin;

class RetryCardReadRunnable implements Runnable {

    final RestartCardReaderClickListener listener;

    RetryCardReadRunnable(RestartCardReaderClickListener restartcardreaderclicklistener) {
        listener = restartcardreaderclicklistener;
    }

    @Override
    public void run() {
        listener.activity.attachListener(listener.activity);
    }
}
