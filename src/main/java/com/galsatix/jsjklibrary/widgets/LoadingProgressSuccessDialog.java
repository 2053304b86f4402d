/*
 * A success-notice dialog that uses the shared progress style with its own layout. A non-empty
 * prompt overrides the prompt text view.
 */
package com.galsatix.jsjklibrary.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.galsatix.jsjklibrary.R;

/**
 * 加载成功提示对话框：图标加提示文字
 */
public class LoadingProgressSuccessDialog extends Dialog {

    public LoadingProgressSuccessDialog(Context context) {
        // A null prompt keeps the success text from the layout.
        this(context, null);
    }

    /**
     * @param prompt 提示文字，为空时显示默认的"加载成功"
     */
    public LoadingProgressSuccessDialog(Context context, String prompt) {
        super(context, R.style.progress_dialog);
        setContentView(R.layout.progress_success_dialog);
        // TextUtils.isEmpty treats null and "" the same way, so both leave the layout's text. The
        // view id matches the one used by the other loading dialogs.
        if (!TextUtils.isEmpty(prompt)) {
            ((TextView) findViewById(R.id.tv_loading_progress_prompty)).setText(prompt);
        }
    }
}
