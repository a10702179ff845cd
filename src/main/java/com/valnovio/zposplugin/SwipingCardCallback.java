package com.valnovio.zposplugin;

/**
 * UI hooks that the swiping flow calls to show reader, Bluetooth and bonding state. audio tells
 * whether the reader is on the audio jack.
 */
public interface SwipingCardCallback {
    void onReadingDeviceInfo(boolean audio);

    void onConnecting(boolean audio);

    void onConnectFailed(boolean audio);

    void onDeviceInfoFailed(boolean audio);

    void onReaderConnectFailed(boolean audio);

    void onInitializing(boolean audio);

    void onInitialized(boolean audio);

    void onDeviceChosen(boolean audio, boolean cancelled, DeviceItem device);

    void onTradeStarting(boolean audio);

    void onScanStarted();

    void onScanEnded();

    void onBonding();

    void onAddCancelled();

    void onBondResult(boolean bonded);
}
