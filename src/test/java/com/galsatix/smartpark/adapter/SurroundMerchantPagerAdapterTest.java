/*
 * Instantiates one merchant card from SurroundMerchantPagerAdapter and grants CALL_PHONE. It taps
 * the telephone icon and checks that an ACTION_CALL intent starts for the merchant's number.
 */
package com.galsatix.smartpark.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.galsatix.qjtc.R;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.bean.MerchantInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The surround page's merchant cards: the telephone icon calls the merchant. */
@RunWith(RobolectricTestRunner.class)
public class SurroundMerchantPagerAdapterTest {

    @Test
    public void theTelephoneIconCallsTheMerchantOnceCallsAreAllowed() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MerchantInfo merchant = new MerchantInfo();
        merchant.setMerchantName("王府井小吃");
        merchant.setMerchantDistance("350");
        merchant.setMerchantTel("010-6512-3456");
        SurroundMerchantPagerAdapter adapter = new SurroundMerchantPagerAdapter(Collections.singletonList(merchant),
                GlobalApplication.instance(), activity, null);
        View card = (View) adapter.instantiateItem(new FrameLayout(activity), 0);
        // The permission is granted after the card is built and before the click, so it is checked
        // when the icon is tapped.
        shadowOf(GlobalApplication.instance()).grantPermissions(Manifest.permission.CALL_PHONE);
        card.findViewById(R.id.imgview_merchant_tel_logo).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // 010-6512-3456 becomes tel:01065123456: the dashes are removed before the number goes
        // into the URI.
        assertEquals("tel:01065123456", call.getDataString());
    }
}
