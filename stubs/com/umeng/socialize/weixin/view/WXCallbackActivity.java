/*
 * Stand-in for Umeng share's WXCallbackActivity: the WeChat callback screen Umeng hands
 * WeChat's share/login answers to. No share can be pending here (shares end as "app not
 * installed"), so an answer has nobody to go to: the screen closes at once, as it does after
 * handing one on.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
