/*
 * Stand-in for AMap search SDK's Inputtips. The app only implements its listener interface and
 * never starts a suggestion query, so only the interface is here.
 */
package com.amap.api.services.help;

import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
