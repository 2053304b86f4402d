/*
 * Starts third-party SDKs in one fixed sequence against the GlobalApplication instance, taking the
 * WeChat, Umeng and QQ identifiers from its app config, then makes sure a device id exists.
 * lateInitComponent is the entry point and calls initBugly, which asks getProcessName for the
 * current process name read from /proc. Crash reports then upload only from the process named like
 * the package, or when that name cannot be read. The device id is kept in the static deviceId
 * field and in app preferences under PreferenceConstants.DEVICE_ID.
 */
package com.galsatix.smartpark.common;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.iflytek.cloud.SpeechUtility;
import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.util.IdentificationUtils;
import com.galsatix.smartpark.util.LocationUtil;
import com.galsatix.smartpark.util.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class LateInitHelper {

    /**
     * Passed to CrashReport.initCrashReport as its debug flag.
     */
    static boolean isDebug = true;

    private static String appID = "YOUR_BUGLY_APP_ID";
    private static String deviceId;

    public static void lateInitComponent() {

        //微信SDK
        GlobalApplication.api = WXAPIFactory.createWXAPI(GlobalApplication.instance(), GlobalApplication.instance().getAppConfig().getWxAppId(), true);
        // The created API is kept in the static GlobalApplication.api and registered with the same
        // WeChat app id it was created with.
        GlobalApplication.api.registerApp(GlobalApplication.instance().getAppConfig().getWxAppId());

        //百度地图
        SDKInitializer.initialize(GlobalApplication.instance());

        //腾讯bugly
        initBugly();

        //友盟SDK
        UMConfigure.init(GlobalApplication.instance(), GlobalApplication.instance().getAppConfig().getUmengKey(), "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin(GlobalApplication.instance().getAppConfig().getWxAppId(), GlobalApplication.instance().getAppConfig().getWxSecretKey());
        PlatformConfig.setQQZone(GlobalApplication.instance().getAppConfig().getQQAppId(), GlobalApplication.instance().getAppConfig().getQQSecretKey());
        UMShareAPI.get(GlobalApplication.instance());

        //科大讯飞语音
        SpeechUtility.createUtility(GlobalApplication.instance(), "appid=YOUR_IFLYTEK_APP_ID");

        //初始化定位
        LocationUtil.instance().getLocation(GlobalApplication.instance());

        // The empty-string default makes a missing key fall into the same emptiness check as an
        // empty stored id.
        deviceId = PreferencesUtils.getAppString(GlobalApplication.instance(), PreferenceConstants.DEVICE_ID, "");
        if (StringUtils.isEmpty(deviceId)) {
            // A new id is derived only when none is stored, and it is written back so later
            // launches reuse it instead of deriving again.
            deviceId = IdentificationUtils.getPhoneSign(GlobalApplication.instance());
            PreferencesUtils.putAppString(GlobalApplication.instance(), PreferenceConstants.DEVICE_ID, deviceId);
        }
    }

    private static void initBugly() {
        Context context = GlobalApplication.instance();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // With package com.x.app, process com.x.app gives true, process com.x.app:push gives
        // false, and an unreadable name (null) gives true.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        //bugly 初始化赋值
        CrashReport.initCrashReport(context, appID, isDebug, strategy);
    }

    // 获取进程号对应的进程名
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the command line with NUL separators, and for an app process the first
            // part is the process name; trim below strips characters at or below space, NUL
            // included, so com.x.app followed by NULs becomes com.x.app.
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // A close failure is only printed, and a value already returned from the try block
            // still stands.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
