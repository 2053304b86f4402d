// Stand-in for the DCloud H5+ runtime's IFrameView: the container view that holds one webview.
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IFrameView {
    View obtainMainView();
}
