// Stand-in for the DCloud H5+ runtime's IOnCreateSplashView: the host's splash hooks. The runtime
// calls onCreateSplash when a web app starts (a returned View is shown over the app) and
// onCloseSplash when its first page has finished loading.
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IOnCreateSplashView {
    Object onCreateSplash(Context context);

    void onCloseSplash();
}
