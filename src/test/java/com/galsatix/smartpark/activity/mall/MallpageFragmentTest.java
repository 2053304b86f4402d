/*
 * Runs MallpageFragment inside the old tab host under Robolectric, against a BackendServer that is
 * started on the inherited port before each test. open() attaches the page and waits for its
 * replies. Each test then reads the views, or taps them and reads the WebViewActivity intent the
 * tap started. Some tests edit the live JSON that BackendServer.data() serves and call resume() to
 * make the page load again, which covers empty and single-entry lists. opened() takes the next
 * started activity off the application's queue, so each tap is followed by exactly one opened()
 * call, in tap order.
 */
package com.galsatix.smartpark.activity.mall;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.qjtc.R;
import com.galsatix.smartpark.activity.base.WebViewActivity;
import com.galsatix.smartpark.activityold.HomepageFragmentOldActivity;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.common.Constants;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.ServerTest;

import static backend.ServerQuiet.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The mall page in the host its code names (the old tab host): banners, hot sale, categories, channels, cart, pages. */
@RunWith(RobolectricTestRunner.class)
public class MallpageFragmentTest extends ServerTest {

    /**
     * The shadow of this application records every started activity in a queue, and opened() reads
     * that queue.
     */
    private final GlobalApplication app = GlobalApplication.instance();
    /**
     * Both are set by open(), so every helper that reads a view needs open() to have run first.
     */
    private ActivityController<HomepageFragmentOldActivity> controller;
    private MallpageFragment mall;

    @Before
    public void freshServer() throws Exception {
        // Runs before each test, so the server is listening on the port ServerTest supplies when
        // the activity starts and sends its first requests.
        BackendServer.start(port);
    }

    /** Starts the old tab host, puts the mall page in it and waits for the replies. */
    private void open() throws Exception {
        // setup() takes the host through create, start and resume; window focus is then given as
        // it would be on a device.
        controller = Robolectric.buildActivity(HomepageFragmentOldActivity.class).setup().windowFocusChanged(true);
        mall = new MallpageFragment();
        // commitNow attaches the fragment synchronously, so mall.getView() is non-null once this
        // returns.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mall).commitNow();
        settle();
        // Empties the queue of activities the host starts by itself, so the next opened() sees
        // only the page a tap started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the host's own start-ups
        }
    }

    /** Back to the page: it asks the server again. */
    private void resume() throws Exception {
        // The pause and resume cycle runs the page's onResume again, which sends every query once
        // more.
        controller.pause().resume();
        settle();
    }

    private <T extends View> T view(int id) {
        return mall.getView().findViewById(id);
    }

    private JSONArray data(String list) throws Exception {
        // Returns the live array the server answers from, so removing entries changes what the
        // next load receives.
        return BackendServer.data().getJSONObject("mall").getJSONArray(list);
    }

    /** The page opened last: its URL, its param and whether it is internal. */
    private List<Object> opened() {
        // Takes the oldest activity start still queued and checks that it is the web view page
        // before reading the extras.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // A missing internal flag reads as false, so external pages compare equal to page(url,
        // param, false).
        return Arrays.<Object>asList(page.getStringExtra("WEBVIEW_URL_INTENT"), page.getStringExtra("WEBVIEW_PARAM_INTENT"),
                page.getBooleanExtra("IS_INTERNAL_H5_WEBVIEW", false));
    }

    /**
     * Builds the expected value in the same three-element shape that opened() returns, so a single
     * assertEquals compares URL, param and flag together.
     */
    private static List<Object> page(String url, String param, boolean internal) {
        return Arrays.<Object>asList(url, param, internal);
    }

    /** The goods cells of the channel grid, in order. */
    private List<View> cells() {
        List<View> cells = new ArrayList<>();
        // Only laid-out children are visited, so a cell below the grid's bottom edge would be
        // missed.
        GridView grid = view(R.id.st_mall_channel_content);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Header views lack rl_channel_item, so they are skipped and only goods cells are
            // collected, in the order they appear in the grid.
            View cell = grid.getChildAt(i).findViewById(R.id.rl_channel_item);
            if (cell != null) {
                cells.add(cell);
            }
        }
        return cells;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> labels(View cell) {
        // Every child of the label row is read as a TextView, and its text is taken in order.
        LinearLayout row = cell.findViewById(R.id.ll_label);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            labels.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /** Turns the carousel to banner k of the list and taps the page in front. */
    private void tapBanner(int k) {
        ViewPager pager = view(R.id.vp_image_cycle);
        // Moves to the start of the current group of five pages, then forward k, without
        // animation. For example, with current item 503 and k = 1: 503 - 503 % 5 + 1 = 501. This
        // relies on the carousel repeating five banners.
        pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % 5 + k, false);
        // Lets the pager lay out the page it moved to before the children's positions are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the page in front, and
            // only that page gets the click.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
    }

    private static void touch(View view, int action, float y) {
        // Builds an event at x = 20 and the given y, with no meta state; the down and up time are
        // both the current uptime.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 20, y, 0);
        // The event goes through dispatchTouchEvent, so the view's own touch handling sees it, as
        // a finger would.
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void carouselShowsTheBannersAndHotSaleTheFirstThreeHotItems() throws Exception {
        open();
        assertEquals(View.VISIBLE, view(R.id.ad_view).getVisibility());
        assertEquals(View.GONE, view(R.id.imgview_single_ad_view).getVisibility());
        // There is one indicator dot per banner, so five dots means the carousel holds five
        // banners.
        assertEquals(5, ((ViewGroup) view(R.id.ll_image_cycle_indicator)).getChildCount());

        assertEquals(View.VISIBLE, view(R.id.rl_mall_hot_sell).getVisibility());
        GridView hot = view(R.id.grid_mall_hot_view);
        assertEquals(3, hot.getChildCount());
        // The tap goes to the image inside the second hot item, not to the cell around it.
        hot.getChildAt(1).findViewById(R.id.simple_hot_img).performClick();
        assertEquals(page(Constants.MALL_HOMEPAGE_CHANNEL_DETAIL, "{\"goodsId\":\"G2001\"}", true), opened());
    }

    @Test
    public void categoriesShowTheFirstThreeAndOpenTheirList() throws Exception {
        open();
        assertEquals(View.VISIBLE, view(R.id.rl_mall_classification).getVisibility());
        assertEquals(Arrays.asList("葡萄酒", "洋酒", "白酒"), Arrays.asList(text(mall.getView(), R.id.tv_classification1),
                text(mall.getView(), R.id.tv_classification2), text(mall.getView(), R.id.tv_classification3)));
        // A drawable on the third icon shows that the category's image was set.
        assertNotNull(((ImageView) view(R.id.iv_classification3)).getDrawable());
        view(R.id.rl_mall_classification3).performClick();
        // The list page receives both the name and the id of the tapped category.
        assertEquals(page(Constants.MALL_HOMEPAGE_CLASSIFICATION_LIST, "{\"categoryName\":\"白酒\",\"categoryId\":\"K03\"}", true), opened());
    }

    @Test
    public void channelsFillTheStickyGridWithFourGoodsEachThatOpenTheirPages() throws Exception {
        open();
        List<View> cells = cells();
        List<String> names = new ArrayList<>();
        for (View cell : cells) {
            names.add(text(cell, R.id.tv_goods_name));
        }
        // Seven cells across the channels, in grid order; the first four belong to the first
        // channel.
        assertEquals(Arrays.asList("拉菲传奇波尔多红葡萄酒", "张裕解百纳干红", "长城五星赤霞珠", "奔富Bin389", "轩尼诗VSOP", "芝华士12年", "百龄坛特醇"), names);
        assertEquals("￥199.00", text(cells.get(0), R.id.tv_goods_price));
        assertEquals(Arrays.asList("包邮", "热卖"), labels(cells.get(0)));
        // The second cell carries the sold-out overlay, and the third shows the hidden-price text
        // instead of its price.
        assertEquals(View.VISIBLE, cells.get(1).findViewById(R.id.rl_goods_sellout).getVisibility());
        assertEquals(View.VISIBLE, cells.get(2).findViewById(R.id.tv_goods_price_displaynone).getVisibility());
        assertEquals(View.GONE, cells.get(2).findViewById(R.id.tv_goods_price).getVisibility());
        GridView grid = view(R.id.st_mall_channel_content);
        // The grid is as tall as its last child reaches, so every row is laid out and cells() sees
        // every goods cell.
        assertEquals(grid.getHeight(), grid.getChildAt(grid.getChildCount() - 1).getBottom());

        // The fifth cell opens goods G2001 as an internal detail page.
        cells.get(4).performClick();
        assertEquals(page(Constants.MALL_HOMEPAGE_CHANNEL_DETAIL, "{\"goodsId\":\"G2001\"}", true), opened());
        // The seventh child is taken as the second channel's header.
        View secondHeader = grid.getChildAt(6);
        // The header is tapped with a raw down and up pair on the grid, 10 px below the header's
        // top, rather than with performClick.
        touch(grid, MotionEvent.ACTION_DOWN, secondHeader.getTop() + 10);
        touch(grid, MotionEvent.ACTION_UP, secondHeader.getTop() + 10);
        // Idling for a second runs the callbacks the tap posted, so the page they start is queued
        // before opened() reads it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(page(Constants.MALL_HOMEPAGE_CHANNEL_MORE, "{\"channelName\":\"洋酒馆\",\"channelId\":\"C02\"}", true), opened());
    }

    @Test
    public void cartBadgeShowsTheSignedInUsersCountRoundUpToNineThenWide() throws Exception {
        open();
        // With no one signed in, the cart query still goes out, with an empty SESSIONNO header.
        assertEquals("", BackendServer.requests("mall/queryCartNum").get(0).header("SESSIONNO"));
        assertEquals(View.GONE, view(R.id.rl_cart_num_round).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_cart_num_ellipse).getVisibility());

        PreferencesUtils.putAppString(app, "TOKEN", "TK-10003-A");
        PreferencesUtils.putAppString(app, "USERINFO", "{\"userId\":\"10003\"}");
        // The stored token and user info are read again, so the next load goes out as the
        // signed-in user.
        GlobalApplication.reloadPreferences();
        resume();
        assertEquals(View.VISIBLE, view(R.id.rl_cart_num_round).getVisibility());
        // A count of 3 shows in the round badge.
        assertEquals("3", text(mall.getView(), R.id.tv_mall_cart_num_round));

        PreferencesUtils.putAppString(app, "TOKEN", "TK-10001-A");
        // Only the token changes; the server answers 12 for it, and that count is expected in the
        // wide badge with the round one hidden.
        GlobalApplication.reloadPreferences();
        resume();
        assertEquals(View.GONE, view(R.id.rl_cart_num_round).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_cart_num_ellipse).getVisibility());
        assertEquals("12", text(mall.getView(), R.id.tv_mall_cart_num_ellipse));
    }

    @Test
    public void searchAllCategoriesAndCartOpenTheirPages() throws Exception {
        open();
        view(R.id.rl_mall_search_cell).performClick();
        assertEquals(page(Constants.MALL_HOMEPAGE_SEARCH, "{}", true), opened());
        view(R.id.rl_mall_classification_other).performClick();
        assertEquals(page(Constants.MALL_HOMEPAGE_CLASSIFICATION_SELECT, "{}", true), opened());
        view(R.id.iv_cart_tip).performClick();
        assertEquals(page(Constants.MALL_HOMEPAGE_CART, "{}", true), opened());
    }

    @Test
    public void eachBannerOpensThePageOfItsJumpType() throws Exception {
        open();
        tapBanner(0);
        assertEquals(page(Constants.MALL_HOMEPAGE_CHANNEL_DETAIL, "{\"goodsId\":\"G1001\"}", true), opened());
        tapBanner(1);
        assertEquals(page(Constants.MALL_HOMEPAGE_CHANNEL_MORE, "{\"channelName\":\"洋酒馆\",\"channelId\":\"C02\"}", true), opened());
        tapBanner(2);
        assertEquals(page(Constants.PARK_SHOP_INFO, "{\"shopId\":\"S01\"}", true), opened());
        tapBanner(3);
        assertEquals(page(Constants.MAIN_MALL_SHOP_CHANNEL, "{\"searchValue\":\"白酒\",\"channelId\":\"C03\",\"shopId\":\"S01\"}", true), opened());
        tapBanner(4);
        // The fifth banner opens a server page with an empty param, and not as an internal page.
        assertEquals(page("http://127.0.0.1:" + port + "/ad/page?id=INDEX-1", "{}", false), opened());
    }

    @Test
    public void oneBannerShowsStillAndOpensItsPageNoBannerShowsThePlaceholderThatOpensNothing() throws Exception {
        open();
        JSONArray banners = data("banners");
        // Removing from the end backwards keeps the lower indexes valid, and only the banner at
        // index 2 is left.
        for (int i = 4; i >= 0; i--) {
            if (i != 2) {
                banners.remove(i);
            }
        }
        resume();
        // With one banner, the carousel is hidden and the still image shows it and opens its shop
        // page.
        assertEquals(View.GONE, view(R.id.ad_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.imgview_single_ad_view).getVisibility());
        view(R.id.imgview_single_ad_view).performClick();
        assertEquals(page(Constants.PARK_SHOP_INFO, "{\"shopId\":\"S01\"}", true), opened());

        // Removes the last banner, so the next load gets an empty list.
        banners.remove(0);
        resume();
        assertEquals(View.VISIBLE, view(R.id.imgview_single_ad_view).getVisibility());
        // With no banners, the still image shows the built-in placeholder, and tapping it starts
        // no activity.
        assertEquals(R.drawable.ic_mall_banner, shadowOf(((ImageView) view(R.id.imgview_single_ad_view)).getDrawable()).getCreatedFromResId());
        view(R.id.imgview_single_ad_view).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noHotItemHidesHotSaleAndNoChannelShowsNoGoods() throws Exception {
        open();
        JSONArray banners = data("banners");
        // Keeps only the first five entries of the list; with the rest gone, the hot-sale section
        // is expected to be hidden.
        while (banners.length() > 5) {
            banners.remove(5);
        }
        // An empty channel list should swap the goods grid for the no-data view.
        BackendServer.data().getJSONObject("mall").put("channels", new JSONArray());
        resume();
        assertEquals(View.GONE, view(R.id.rl_mall_hot_sell).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_channel_no_data).getVisibility());
        assertEquals(View.GONE, view(R.id.st_mall_channel_content).getVisibility());
    }

    /** The requests to path whose body has key at value ("" also when it lacks key). */
    private static int asked(String path, String key, String value) throws Exception {
        int n = 0;
        for (BackendServer.Request request : BackendServer.requests(path)) {
            // optString gives "" for a missing key, so asking for value "" counts both requests
            // without the key and requests where it is empty.
            n += request.json().optString(key).equals(value) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aPageNotYetAttachedOrGoneIsLeftAlone() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        // Every thread's uncaught exceptions are collected here, so a crash on a reply thread is
        // caught by the final assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // A pager shows its page before attaching it.
        new MallpageFragment().setUserVisibleHint(true);

        // The user leaves the page while its queries are still out.
        open();
        CountDownLatch gate = new CountDownLatch(1);
        // The classification reply is held until the gate opens, or 5 s at most, and is then
        // answered as a 500 failure.
        BackendServer.route("mall/queryClassification", r -> {
            gate.await(5, TimeUnit.SECONDS);
            return BackendServer.fail("500", "busy");
        });
        controller.pause().resume();
        // The page is removed while that reply is still held.
        controller.get().getSupportFragmentManager().beginTransaction().remove(mall).commitNow();
        // Releasing the gate lets the failure arrive after the fragment is gone; settle then waits
        // for it to be handled.
        gate.countDown();
        settle();
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    @Test
    public void eachLoadAsksEveryQueryOnce() throws Exception {
        open();
        // open() loads twice and resume() once, so each query is expected three times; the two ad
        // queries are told apart by their type field.
        resume();
        // Opening loads twice (initData, onResume) and coming back once: each load asks each query once.
        assertEquals(Arrays.asList(3, 3, 3, 3, 3), Arrays.asList(BackendServer.requests("mall/queryClassification").size(), asked("ad/queryAdInfo", "type", "2"),
                asked("ad/queryAdInfo", "type", "3"), asked("mall/queryChannel", "isRecommend", ""), BackendServer.requests("mall/queryCartNum").size()));
    }

    @Test
    public void aRecycledGoodsCellShowsOnlyItsOwnLabelsPriceAndStock() throws Exception {
        open();
        StickyGridHeadersGridView grid = view(R.id.st_mall_channel_content);
        ListAdapter adapter = grid.getAdapter();
        // The view at child 3 is passed as convertView for adapter position 2, so the adapter must
        // undo that view's earlier state: the sold-out overlay must be hidden and the image alpha
        // set back to 255.
        View soldOut = adapter.getView(2, grid.getChildAt(3), grid).findViewById(R.id.rl_channel_item);
        assertEquals(View.GONE, soldOut.findViewById(R.id.rl_goods_sellout).getVisibility());
        assertEquals(255, ((ImageView) soldOut.findViewById(R.id.iv_goods_img)).getImageAlpha());
        // Reusing child 4 in the same way must show the item's own labels and its price, and hide
        // the hidden-price text.
        View priceHidden = adapter.getView(2, grid.getChildAt(4), grid).findViewById(R.id.rl_channel_item);
        assertEquals(Arrays.asList("包邮", "热卖"), labels(priceHidden));
        assertEquals(View.VISIBLE, priceHidden.findViewById(R.id.tv_goods_price).getVisibility());
        assertEquals(View.GONE, priceHidden.findViewById(R.id.tv_goods_price_displaynone).getVisibility());
    }
}
