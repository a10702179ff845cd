/*
 * Enumerates failure kinds: invalid intent or parameters, an IC card read failure, and NFC that is
 * missing, unsupported or switched off.
 */
package com.valnovio.zposplugin.model;

public enum WepayErrorType {
    /*无效的intent*/
    INVALID_INTENT,
    /*无效的参数*/
    INVALID_VALUES_ERROR,
    /*ic卡读卡失败*/
    READ_ICCARD_FAIL,
    /*没找到nfc设备*/
    NOT_FIND_NFCDEVICE,
    /*手机不支持nfc*/
    NOT_SUPPORT_NFC,
    /*手机没有打开nfc*/
    NOT_OPEN_NFC,
}
