/*
 * Builds HomepageFragmentActivity with setup and checks its NoSlideViewPager and pop-up ad. The
 * pager starts on item 0, a HomepageFragment whose view is shown, and the my tab moves it to item
 * 3, a UserPageFragment. showAlertAdd makes the ad overlay visible, and tapping the ad image
 * starts WebViewActivity with the ad's deep URL.
 */
package com.galsatix.smartpark.activity;

import android.content.Intent;
import android.view.View;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activity.homepage.HomepageFragment;
import com.galsatix.smartpark.activity.userinfo.UserPageFragment;
import com.galsatix.smartpark.adapter.HomePagerAdapter;
import com.galsatix.smartpark.bean.BannerAdInfo;
import com.galsatix.smartpark.view.NoSlideViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab host: home tab in front, tab switching, and the pop-up ad. */
@RunWith(RobolectricTestRunner.class)
public class HomepageFragmentActivityTest {

    @Test
    public void opensOnTheHomeTabAndTabsSwitchPages() {
        HomepageFragmentActivity host = Robolectric.buildActivity(HomepageFragmentActivity.class).setup().get();
        NoSlideViewPager pager = host.findViewById(R.id.viewpager_main);
        // The adapter is cast so its getItem returns the fragment each page index holds.
        HomePagerAdapter pages = (HomePagerAdapter) pager.getAdapter();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(pages.getItem(0) instanceof HomepageFragment);
        // isShown is true only if the view and all its ancestors are visible and attached, so the
        // home page really is in front.
        assertTrue(pages.getItem(0).getView().isShown());

        host.findViewById(R.id.rlayout_my).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(pages.getItem(3) instanceof UserPageFragment);
    }

    @Test
    public void popUpAdShowsAndItsTapOpensTheAdPage() {
        HomepageFragmentActivity host = Robolectric.buildActivity(HomepageFragmentActivity.class).setup().get();
        BannerAdInfo ad = new BannerAdInfo();
        ad.setBannerImageUrl("http://127.0.0.1:1/ad.png");
        ad.setInteractiondeepUrl("https://example.org/ad");

        host.showAlertAdd(ad);
        assertEquals(View.VISIBLE, host.findViewById(R.id.home_ad_dialog_view).getVisibility());
        host.findViewById(R.id.iv_home_ad).performClick();

        // The ad page is started through the application, so its intent is read from the
        // application's queue.
        Intent page = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/ad", page.getStringExtra("WEBVIEW_URL_INTENT"));
    }
}
