package com.galsatix.qjtc.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/*
此类为微信分享回调界面
 */
public class WXEntryActivity extends WXCallbackActivity {}
