/*
 * Button callbacks for two-button dialogs: confirm for the positive button, cancel for the
 * negative one.
 */
package com.galsatix.smartpark.listener;

/**
 * 确认对话框的按钮回调
 */
public interface DialogListener {

    void confirm();

    void cancel();
}
