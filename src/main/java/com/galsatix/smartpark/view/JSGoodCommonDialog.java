/*
 * Builds a themed two-button message dialog. The Builder setters store text, listeners and
 * cancelability, and return the builder for chaining. create() inflates the layout and fills or
 * hides the title and each button. It drops the divider when fewer than two buttons show, and
 * applies cancelability to both back presses and outside touches. Each create() call makes a new
 * dialog from the stored values.
 */
package com.galsatix.smartpark.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galsatix.smartpark.R;

/**
 * 通用提示框：标题、内容，左"取消"右"确定"两个按钮，用Builder构建。
 * 没设置的标题和按钮不显示。
 */
public class JSGoodCommonDialog extends Dialog {

    public JSGoodCommonDialog(Context context) {
        // Uses the JSGoodCommonDialog style for the window.
        super(context, R.style.JSGoodCommonDialog);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        /**
         * Defaults to true, so an unconfigured dialog closes on back and on an outside touch.
         */
        private boolean cancelable = true;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            // The listener is called only when this button's text is non-null.
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public JSGoodCommonDialog create() {
            final JSGoodCommonDialog dialog = new JSGoodCommonDialog(context);
            // Inflated without a parent; setContentView below attaches it to the dialog.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_js_good_common, null);
            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_title);
            TextView tvMessage = (TextView) layout.findViewById(R.id.tv_dialog_message);
            TextView tvPositive = (TextView) layout.findViewById(R.id.tv_dialog_positive);
            TextView tvNegative = (TextView) layout.findViewById(R.id.tv_dialog_negative);
            View line = layout.findViewById(R.id.view_dialog_btn_line);

            // A null or empty title hides the title view. The message is set as given, null
            // included.
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
            }
            tvMessage.setText(message);

            // Buttons are hidden only when their text is null. An empty string still shows a blank
            // button.
            if (positiveButtonText == null) {
                tvPositive.setVisibility(View.GONE);
            } else {
                tvPositive.setText(positiveButtonText);
                tvPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener gets this dialog and BUTTON_POSITIVE. Nothing here
                        // dismisses the dialog, so the listener must do that if the dialog should
                        // close.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (negativeButtonText == null) {
                tvNegative.setVisibility(View.GONE);
            } else {
                tvNegative.setText(negativeButtonText);
                tvNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Follows the same contract as the positive button, with BUTTON_NEGATIVE.
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // 只有一个按钮时去掉中间的分隔线
            if (positiveButtonText == null || negativeButtonText == null) {
                // Example: setting only the positive text leaves one button, so the divider is
                // hidden.
                line.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            // One flag governs both the back press here and the outside touch on the next line.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
