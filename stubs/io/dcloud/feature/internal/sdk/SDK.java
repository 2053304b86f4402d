// Stand-in for the DCloud H5+ runtime's SDK facade (integration API). initSDK takes the core
// EntryProxy started; requestAllFeature creates the feature plug-ins listed in
// assets/data/dcloud_properties.xml (<feature name="..." value="class"/>); startWebApp loads
// file:///android_asset/<basePath>/www/<launch_path of its manifest.json> in a real WebView;
// createWebview loads a given URL; attach puts a webview's frame into a view group.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class SDK {

    public enum IntegratedMode {
        WEBAPP,
        WEBVIEW
    }

    static final String FEATURES_FILE = "data/dcloud_properties.xml";

    private static Core core;
    // Feature plug-ins by the name JS uses in plus.bridge.exec; one instance per process.
    private static final Map<String, StandardFeature> features = new LinkedHashMap<>();

    public static void initSDK(ICore iCore) {
        core = (Core) iCore;
    }

    public static void requestAllFeature() {
        if (core == null) {
            throw new IllegalStateException("SDK.initSDK must be called before requestAllFeature");
        }
        Map<String, String> declared = new LinkedHashMap<>();
        try (InputStream in = core.activity.getAssets().open(FEATURES_FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
                    declared.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (IOException e) {
            // No feature file: the app declares no feature plug-ins.
            return;
        } catch (XmlPullParserException e) {
            throw new IllegalStateException("bad " + FEATURES_FILE, e);
        }
        for (Map.Entry<String, String> entry : declared.entrySet()) {
            synchronized (features) {
                if (features.containsKey(entry.getKey())) {
                    continue;
                }
            }
            StandardFeature feature;
            try {
                feature = (StandardFeature) Class.forName(entry.getValue()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create feature " + entry.getValue(), e);
            }
            feature.onStart(core.activity, core.savedInstanceState, new String[0]);
            synchronized (features) {
                features.put(entry.getKey(), feature);
            }
        }
    }

    static StandardFeature feature(String name) {
        synchronized (features) {
            return features.get(name);
        }
    }

    public static IApp startWebApp(Activity activity, String basePath, String args,
                                   IWebviewStateListener listener, IOnCreateSplashView splash) {
        String url;
        String appid;
        if (isUrl(basePath)) {
            url = basePath;
            appid = basePath;
        } else {
            String base = trimSlashes(basePath);
            appid = base.substring(base.lastIndexOf('/') + 1);
            url = "file:///android_asset/" + base + "/www/" + launchPath(activity, base);
        }
        WebApp app = new WebApp(activity, appid, args);
        FrameLayout root = new FrameLayout(activity);
        app.rootView = root;
        Core owner = Core.of(activity);
        if (owner != null) {
            owner.startApp(app);
        }
        app.openSplash(splash);
        Webview webview = new Webview(activity, app, listener);
        // Index 0: a splash view the host returned stays on top until the first page has loaded.
        root.addView(webview.frame, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onCallBack(-1, webview);
        webview.load(url);
        return app;
    }

    public static IWebview createWebview(Activity activity, String url, String appid, IWebviewStateListener listener) {
        WebApp app = new WebApp(activity, appid, "");
        Webview webview = new Webview(activity, app, listener);
        app.rootView = webview.frame;
        Core owner = Core.of(activity);
        if (owner != null) {
            owner.apps.add(app);
        }
        listener.onCallBack(-1, webview);
        webview.load(url);
        return webview;
    }

    public static void attach(ViewGroup parent, IWebview webview) {
        View frame = webview.obtainFrameView().obtainMainView();
        if (frame.getParent() != null) {
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
        parent.addView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static boolean isUrl(String path) {
        return path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://");
    }

    private static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }

    // The entry page named by the web app's manifest.json ("launch_path"), index.html without one.
    private static String launchPath(Activity activity, String base) {
        try (InputStream in = activity.getAssets().open(base + "/www/manifest.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            String path = new JSONObject(bytes.toString("UTF-8")).optString("launch_path", "index.html");
            return trimSlashes(path);
        } catch (IOException | JSONException e) {
            return "index.html";
        }
    }
}
