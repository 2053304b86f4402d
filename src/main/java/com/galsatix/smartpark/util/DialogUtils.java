/*
 * Builds two confirmation dialogs with the project's common dialog builder and sends button
 * presses to a DialogListener. The positive button calls confirm and the negative one calls
 * cancel. Each handler dismisses the dialog before calling the listener. The update dialog leaves
 * out the negative button when the update is mandatory.
 */
package com.galsatix.smartpark.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.VersionInfo;
import com.galsatix.smartpark.listener.DialogListener;
import com.galsatix.smartpark.view.JSGoodCommonDialog;

/**
 * 常用对话框：拨打电话、新版本提示
 */
public class DialogUtils {

    /**
     * 拨打电话确认框，内容为电话号码
     */
    public static void callPthoneDialg(Activity activity, String phone, final DialogListener listener) {
        // The listener must be non-null. It is used when a button is clicked, not when the dialog
        // is built.
        new JSGoodCommonDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dialog_call_phone_title))
                .setMessage(phone)
                .setPositiveButton(activity.getString(R.string.dialog_call_phone_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing first means the listener runs with the dialog already closed,
                        // so it can open another dialog or leave the activity.
                        dialog.dismiss();
                        listener.confirm();
                    }
                })
                .setNegativeButton(activity.getString(R.string.dialog_util_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * 新版本提示框：版本号和更新说明；强制更新时只有"立即更新"。
     * 只能通过按钮关闭，保证调用方总能收到回调
     */
    public static void showNewVersionDialog(Activity activity, VersionInfo versionInfo, final DialogListener listener) {
        JSGoodCommonDialog.Builder builder = new JSGoodCommonDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dialog_new_version_title, versionInfo.getAppLatestVersion()))
                .setMessage(versionInfo.getVersionDesc())
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.dialog_update_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.confirm();
                    }
                });
        // Boolean.TRUE.equals treats a null flag as false. Null or false adds the "later" button;
        // only TRUE hides it, and in that case cancel() is never called.
        if (!Boolean.TRUE.equals(versionInfo.getIsMandatory())) {
            builder.setNegativeButton(activity.getString(R.string.dialog_update_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listener.cancel();
                }
            });
        }
        // The dialog is shown straight away, so activity must still be running when this is
        // called.
        builder.create().show();
    }
}
