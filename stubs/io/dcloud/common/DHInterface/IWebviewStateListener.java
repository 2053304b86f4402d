// Stand-in for the DCloud H5+ runtime's IWebviewStateListener. pType: -1 webview created (pArgs
// is the IWebview), 0 page started (the IWebview), 3 loading progress (Integer percent),
// 1 page finished (the IWebview).
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
    Object onCallBack(int pType, Object pArgs);
}
