package com.valnovio.zposplugin.widgets;

/**
 * 功    能：回调接口
 */
public interface PayKeyboardCallback {
    /**
     * 成功回调
     *
     * @param pwd 密码
     */
    void onConfirm(String pwd);

    /**
     * 取消回调
     */
    void onCancel();
}
