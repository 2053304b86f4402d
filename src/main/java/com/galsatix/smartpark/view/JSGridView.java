/*
 * Expands a GridView to the full height of all its rows when it is measured, for use inside a
 * scrolling parent. The public isOnMeasure flag stays true from onMeasure until the next onLayout.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在ScrollView中的GridView：测量时展开全部行。
 * 测量期间isOnMeasure为true，适配器据此跳过图片加载（测量时取的item只用来算高度）。
 */
public class JSGridView extends GridView {

    /**
     * 是否正在测量
     */
    public boolean isOnMeasure;

    public JSGridView(Context context) {
        super(context);
    }

    public JSGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JSGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        isOnMeasure = true;
        // Integer.MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec, so AT_MOST with it
        // lets the grid take whatever height its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 布局时才真正绑定数据
        isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}
