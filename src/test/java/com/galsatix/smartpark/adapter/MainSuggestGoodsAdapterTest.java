/*
 * Binds goods cells from MainSuggestGoodsAdapter into a JSGridView. It binds position 0 twice into
 * the same view and then position 1 into that view. It checks that labels, price, sold-out cover
 * and image alpha match only the item last bound. A click on the reused cell opens the
 * channel-detail web page for the second goods.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.bean.MallChannelInfo;
import com.galsatix.smartpark.common.Constants;
import com.galsatix.smartpark.view.JSGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The old home page's "guess you like" cells, bound again as the grid lays out and recycles them. */
@RunWith(RobolectricTestRunner.class)
public class MainSuggestGoodsAdapterTest {

    private static MallChannelInfo goods(String id, String shopType, String labels, int stock) {
        MallChannelInfo info = new MallChannelInfo();
        info.setGoodsId(id);
        info.setGoodsName("商品" + id);
        info.setGoodsPicture("http://127.0.0.1/goods/" + id + ".png");
        // The selling price is divided by 100 for display: 1999 shows as ￥19.99.
        info.setSellingPrice("1999");
        info.setShopType(shopType);
        info.setGoodsLable(labels);
        info.setGoodsStock(stock);
        return info;
    }

    @Test
    public void aCellShowsOnlyItsOwnGoodsWhenBoundAgainOrRecycled() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        JSGridView grid = new JSGridView(activity);
        MainSuggestGoodsAdapter adapter = new MainSuggestGoodsAdapter(activity,
                Arrays.asList(goods("G1", "1", "新品;热卖", 0), goods("G2", "2", "包邮", 5)));
        View cell = adapter.getView(0, null, grid);
        // Binding the same position again into its own view must not append labels a second time,
        // so there are still two.
        adapter.getView(0, cell, grid);
        LinearLayout labels = cell.findViewById(R.id.ll_label);
        assertEquals(2, labels.getChildCount());
        assertEquals("热卖", ((TextView) labels.getChildAt(1)).getText().toString());
        assertEquals("￥19.99", ((TextView) cell.findViewById(R.id.tv_goods_price)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.rl_goods_sellout).getVisibility());

        adapter.getView(1, cell, grid);
        assertEquals(1, labels.getChildCount());
        // For G2 the price view is hidden and the alternative price view shown.
        assertEquals(View.GONE, cell.findViewById(R.id.tv_goods_price).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_goods_price_displaynone).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.rl_goods_sellout).getVisibility());
        // G2's stock of 5 leaves the image at full alpha, 255, after G1's sold-out binding.
        assertEquals(255, ((ImageView) cell.findViewById(R.id.iv_goods_img)).getImageAlpha());

        cell.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constants.MALL_HOMEPAGE_CHANNEL_DETAIL, page.getStringExtra("WEBVIEW_URL_INTENT"));
        // The page parameter is a JSON object carrying only the goods id of the item last bound.
        assertEquals("{\"goodsId\":\"G2\"}", page.getStringExtra("WEBVIEW_PARAM_INTENT"));
    }
}
