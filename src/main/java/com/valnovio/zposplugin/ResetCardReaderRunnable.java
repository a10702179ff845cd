/*
 * Runnable that resets the SwipingCardActivity's reader device, passing null to resetDevice.
 */
package com.valnovio.zposplugin;

class ResetCardReaderRunnable
        implements Runnable {

    final SwipingCardActivity activity;

    ResetCardReaderRunnable(SwipingCardActivity swipingcardactivity) {
        activity = swipingcardactivity;
    }

    @Override
    public void run() {
        activity.reader.resetDevice(null);
    }
}
