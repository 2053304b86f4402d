/*
 * A full-screen popup from the popup_overtime_tip layout, shown from the constructor at the bottom
 * center with the anim_menu_bottombar animation. It sets GlobalApplication.showTipOverTime to
 * false just before showing. onClick, reached from the ok button or the root view, dismisses the
 * popup and sets the flag back to true.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;

/**
 * 描述：超时泊车界面
 */
public class ParkingOverTimePopupWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private View rootView;

    //好的 按钮
    private TextView mTvOkBtn;

    public ParkingOverTimePopupWindow(Context context) {
        super();
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        rootView = mLayoutInflater.inflate(R.layout.popup_overtime_tip, null);
        setContentView(rootView);

        //好的
        mTvOkBtn = (TextView) rootView.findViewById(R.id.tv_ok);
        mTvOkBtn.setOnClickListener(this);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.anim_menu_bottombar);
        setClippingEnabled(false);
        setOutsideTouchable(false);
        setFocusable(false);

        setContentView(rootView);
        // Registering the root means a tap anywhere on the popup, not only on the ok button,
        // closes it and restores the flag.
        rootView.setOnClickListener(this);

        // Only onClick sets the flag back to true, so it stays false as long as this popup has not
        // been clicked.
        GlobalApplication.showTipOverTime=false;
        showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        GlobalApplication.showTipOverTime = true;
    }
}
