/*
 * Detects fast repeat taps using a single static record of the last accepted tap, shared by all
 * views.
 */
package com.galsatix.smartpark.aop;

import android.os.SystemClock;
import android.view.View;

public class AopClickUtil {

    private static int mLastClickViewId;

    private static long mLastClickTime;

    public static boolean isFastDoubleClick(View v, long time) {
        int viewId = v.getId();
        long timeD = SystemClock.elapsedRealtime();
        // With time 1000, taps on id 5 at 10000 and again at 10600 return true and leave the
        // record alone, so rejected taps never extend the window.
        if (Math.abs(timeD - mLastClickTime) < time && viewId == mLastClickViewId) {
            return true;
        }
        mLastClickTime = timeD;
        mLastClickViewId = viewId;
        return false;
    }
}
