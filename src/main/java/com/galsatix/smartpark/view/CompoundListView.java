/*
 * Only the height spec is replaced; the width spec passes through to ListView unchanged.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在ScrollView中的ListView：测量时展开全部行，高度等于所有行之和，不再自己滚动。
 */
public class CompoundListView extends ListView {

    public CompoundListView(Context context) {
        super(context);
    }

    public CompoundListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompoundListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST加最大值，让ListView按全部行的高度测量
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // A MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to
        // fit the remaining bits. AT_MOST with that bound lets ListView measure every row.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
