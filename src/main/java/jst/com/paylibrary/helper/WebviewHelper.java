package jst.com.paylibrary.helper;

import android.app.Activity;

/**
 * Holds an Activity given at construction and offers openWindow, which takes a URL string.
 */
public class WebviewHelper {
	private Activity mActivity;
	private String mTitleStr;//webview标题

	public WebviewHelper(Activity activity){
		this.mActivity = activity;
	}

	public void openWindow(String url){
	}
}
