/*
 * Dialog builder that presets the title and message from the location-settings string resources
 * and inherits everything else from JSGoodCommonDialog.Builder.
 */
package com.galsatix.smartpark.view;

import android.content.Context;

import com.galsatix.smartpark.R;

/**
 * 定位未开启时的提示框："去设置"打开系统设置，"不了，谢谢"关闭。
 * 外观与JSGoodCommonDialog相同，标题和内容固定为定位提示。
 */
public class JSLocationSysSetDialog {

    public static class Builder extends JSGoodCommonDialog.Builder {

        public Builder(Context context) {
            super(context);
            setTitle(context.getString(R.string.location_sys_set_title));
            setMessage(context.getString(R.string.location_sys_set_message));
        }
    }
}
