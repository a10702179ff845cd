package com.valnovio.zposplugin;

/**
 * UI hooks that the swiping flow calls to show reader, Bluetooth and bonding state. Each flag
 * turns its view state on or off.
 */
public interface SwipingCardCallback {
    void setLoading(boolean flag);

    void setSignatureEnabled(boolean flag);

    void setScanning(boolean flag);

    void setConnecting(boolean flag);

    void setCardReaderVisible(boolean flag);

    void setAmountVisible(boolean flag);

    void setSwipeEnabled(boolean flag);

    void showDeviceInfo(boolean flag, boolean flag1, DeviceItem item);

    void setPinEnabled(boolean flag);

    void dismissDialogs();

    void onSwipeStart();

    void onBonding();

    void onDeviceNotFound();

    void setBonded(boolean flag);
}
