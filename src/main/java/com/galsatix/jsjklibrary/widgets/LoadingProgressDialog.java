/*
 * A loading dialog built on the shared progress style and layout. An optional prompt replaces the
 * layout's text, and each onStart restarts a rotation animation looked up by resource name.
 */
package com.galsatix.jsjklibrary.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.galsatix.jsjklibrary.R;

/**
 * 加载中对话框：旋转的图标加提示文字
 */
public class LoadingProgressDialog extends Dialog {

    public LoadingProgressDialog(Context context) {
        // A null prompt keeps the default text from the layout.
        this(context, null);
    }

    /**
     * @param prompt 提示文字，为空时显示默认的"加载中…"
     */
    public LoadingProgressDialog(Context context, String prompt) {
        super(context, R.style.progress_dialog);
        setContentView(R.layout.progress_dialog);
        // TextUtils.isEmpty treats null and "" the same way; both leave the layout's own text in
        // place.
        if (!TextUtils.isEmpty(prompt)) {
            ((TextView) findViewById(R.id.tv_loading_progress_prompty)).setText(prompt);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 每次显示时开始旋转。aapt要求attr是第一个资源类型，R.anim的固定id(0x7f01...)无法保留，
        // 所以按名字取anim_progressing
        int animId = getContext().getResources().getIdentifier("anim_progressing", "anim",
                getContext().getPackageName());
        // If no anim_progressing resource exists, getIdentifier returns 0 and loadAnimation then
        // throws Resources.NotFoundException.
        findViewById(R.id.imgview_loading_progress).startAnimation(
                AnimationUtils.loadAnimation(getContext(), animId));
    }
}
