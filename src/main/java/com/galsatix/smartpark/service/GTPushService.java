package com.galsatix.smartpark.service;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务，在 AndroidManifest.xml 中声明，连接由个推 SDK 维护。
 */
public class GTPushService extends PushService {
}
