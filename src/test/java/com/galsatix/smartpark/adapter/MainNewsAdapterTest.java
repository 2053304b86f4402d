/*
 * Binds two news rows through MainNewsAdapter.getView, the second into the first row's view as a
 * recycling list would. It checks that a row whose item has no picture URL no longer shows the
 * picture requested for the earlier article.
 */
package com.galsatix.smartpark.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.bean.MainNewsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home page's news rows, bound again as the list recycles them. */
@RunWith(RobolectricTestRunner.class)
public class MainNewsAdapterTest {

    private static MainNewsInfo news(String id, String picture) {
        MainNewsInfo info = new MainNewsInfo();
        info.setNewsId(id);
        info.setNewsName("资讯" + id);
        info.setNewsTime("2024-01-01");
        info.setNewsPicture(picture);
        return info;
    }

    @Test
    public void aRecycledRowWithoutAPictureShowsNoOtherArticlesPicture() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(activity);
        // The second item has an empty picture, the case where a reused row could keep the first
        // article's image.
        MainNewsAdapter adapter = new MainNewsAdapter(activity, Arrays.asList(news("N1", "http://127.0.0.1/news/cover?newsNo=N1"), news("N2", "")));
        View row = adapter.getView(0, null, list);
        SimpleDraweeView picture = row.findViewById(R.id.iv_news_img);
        // The request is read from the drawee controller's string form, which the assert expects
        // to contain the requested URL.
        assertTrue(String.valueOf(picture.getController()).contains("newsNo=N1"));
        // Passing the same row as convertView reuses it, so title and picture must be rewritten
        // for N2.
        adapter.getView(1, row, list);
        assertEquals("资讯N2", ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());
        assertFalse(String.valueOf(picture.getController()).contains("newsNo=N1"));
    }
}
