/*
 * Sets an explicit height on a sticky-header GridView so it can sit inside a scrolling parent. The
 * height is computed from one measured header, one measured item and the grid's vertical spacing.
 */
package com.galsatix.smartpark.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

/**
 * 嵌在 ScrollView 中的列表/网格需要手动设定高度
 */
public class ListViewUtils {

    /**
     * 带分组头的网格高度 = 分组数 × 分组头高度 + 行数 × 行高 + (分组数 + 行数 - 1) × 行间距（分组头也占一行）
     *
     * @param headerNum 分组（头）个数
     * @param lineNum   网格总行数
     */
    public static void setGridViewHeight(GridView gridView, StickyGridHeadersSimpleAdapter adapter, int headerNum, int lineNum) {
        int totalHeight = 0;
        if (adapter.getCount() > 0) {
            // Only position 0 is measured, so all headers and rows are taken to be the same
            // height. measure(0, 0) passes unspecified specs, so each view reports its natural
            // height. Example: 2 headers of 40 px, 5 rows of 100 px and spacing 10 give 80 + 500 +
            // 6 × 10 = 640.
            View headerView = adapter.getHeaderView(0, null, gridView);
            headerView.measure(0, 0);
            View itemView = adapter.getView(0, null, gridView);
            itemView.measure(0, 0);
            totalHeight = headerNum * headerView.getMeasuredHeight() + lineNum * itemView.getMeasuredHeight()
                    + (headerNum + lineNum - 1) * gridView.getVerticalSpacing();
        }
        // With an empty adapter totalHeight stays 0, which collapses the grid.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }
}
