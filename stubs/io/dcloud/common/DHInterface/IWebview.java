// Stand-in for the DCloud H5+ runtime's IWebview: one H5+ webview (a real android.webkit.WebView
// inside a frame view), belonging to a web app.
package io.dcloud.common.DHInterface;

import android.view.View;
import android.webkit.WebView;

public interface IWebview {
    IApp obtainApp();

    IFrameView obtainFrameView();

    WebView obtainWebview();

    /**
     * Called by the host on each global layout of its root view: the webview's frame is fitted
     * to the part of the root view left visible (above the soft keyboard).
     */
    void onRootViewGlobalLayout(View rootView);
}
