/*
 * Checks AopClickUtil.isFastDoubleClick, which tracks click times per view. A second call on the
 * same view within 1000 ms counts as a fast double click, while another view is judged on its own.
 * After the clock moves 1001 ms, the same view passes again.
 */
package com.galsatix.smartpark.aop;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The debounce rule behind @AopOnclick: a repeat on the same view inside the window is dropped. */
@RunWith(RobolectricTestRunner.class)
public class AopClickUtilTest {

    @Test
    public void repeatOnSameViewInsideWindowIsDroppedOthersPass() {
        View a = new View(RuntimeEnvironment.getApplication());
        a.setId(1);
        View b = new View(RuntimeEnvironment.getApplication());
        b.setId(2);
        assertFalse(AopClickUtil.isFastDoubleClick(a, 1000));
        assertTrue(AopClickUtil.isFastDoubleClick(a, 1000));
        assertFalse(AopClickUtil.isFastDoubleClick(b, 1000));
        assertTrue(AopClickUtil.isFastDoubleClick(b, 1000));
        // Advances the shadowed system clock just past the 1000 ms window, so b's next click
        // counts as a new one.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        assertFalse(AopClickUtil.isFastDoubleClick(b, 1000));
    }
}
