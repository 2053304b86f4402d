/*
 * Stands in for the app's server: the endpoints of the start path (SplashActivity and
 * GlobalApplication): app config, the ad-source switch, the old and the new ad APIs, the ad
 * tracking, images and landing pages they point at (this server itself), the open-app report
 * and the foreground report. Data: the "config", "ads" and "users" sections of backend.json.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.nio.charset.StandardCharsets;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

final class StartEndpoints {

    static void register() {
        BackendServer.route("app/queryAppConfig", StartEndpoints::appConfig);
        BackendServer.route("ad/queryAdControl", r -> ok(section("ads").optString("control")));
        BackendServer.route("ad/queryAdInfo", StartEndpoints::oldAds);
        BackendServer.route("ad/query", StartEndpoints::newAds);
        BackendServer.route("ad/event", StartEndpoints::adEvent);
        BackendServer.route("ad/image", StartEndpoints::adImage);
        BackendServer.route("ad/page", StartEndpoints::adPage);
        BackendServer.route("user/openApp", StartEndpoints::openApp);
        BackendServer.route("user/saveUserSomeInfo", StartEndpoints::saveUserSomeInfo);
    }

    /** {infoType, systemCode} → that system's config entry {customTel, nearbyParkingRange, county}. */
    private static Reply appConfig(Request r) throws Exception {
        JSONObject query = r.json();
        JSONArray configs = BackendServer.data().optJSONArray("config");
        for (int i = 0; configs != null && i < configs.length(); i++) {
            JSONObject config = configs.getJSONObject(i);
            if (config.optString("systemCode").equals(query.optString("systemCode"))
                    && config.optString("infoType").equals(query.optString("infoType"))) {
                return ok(config);
            }
        }
        return fail("404", "未找到应用配置");
    }

    /** The old ad API: an ad request of an app (mediaType "APP") → every ad, with its tracking. */
    static Reply oldAds(Request r) throws Exception {
        JSONObject query = r.json();
        if (!"APP".equals(query.optString("mediaType"))) {
            return fail("400", "mediaType 须为 APP");
        }
        String device = query.optJSONObject("user") == null ? "" : query.getJSONObject("user").optString("userId");
        JSONArray ads = section("ads").getJSONArray("list");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            String event = r.base() + "ad/event?id=" + ad.getString("id") + "&device=" + device + "&type=";
            JSONObject creative = new JSONObject(map(
                    "adm", new JSONObject(map("imgs", new JSONArray().put(new JSONObject(map("url", image(r, ad, 0)))))),
                    "interactionObject", new JSONObject(map("url", url(r, ad.getJSONArray("addresses").optString(0)),
                            "packageName", ad.optString("packageName"), "deepLink", url(r, ad.optString("deepLink")))),
                    "eventTrack", new JSONArray().put(new JSONObject(map("showUrl", event + "show", "clickUrl", event + "click",
                            "downloadUrl", ad.optString("packageName").isEmpty() ? "" : event + "download")))));
            answer.put(new JSONObject(map("adspaceLocation", ad.getString("position"), "adspaceNo", ad.getString("id"),
                    "creative", new JSONArray().put(creative))));
        }
        return ok(answer);
    }

    /** The new ad API: {adPosition} → the ads of that place, images and addresses as comma lists. */
    private static Reply newAds(Request r) throws Exception {
        String position = r.json().optString("adPosition");
        if (position.isEmpty()) {
            return fail("400", "缺少 adPosition");
        }
        JSONArray ads = section("ads").getJSONArray("list");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (ad.getString("position").equals(position)) {
                StringBuilder images = new StringBuilder();
                StringBuilder addresses = new StringBuilder();
                for (int n = 0; n < ad.getJSONArray("images").length(); n++) {
                    images.append(n == 0 ? "" : ",").append(image(r, ad, n));
                }
                for (int n = 0; n < ad.getJSONArray("addresses").length(); n++) {
                    addresses.append(n == 0 ? "" : ",").append(url(r, ad.getJSONArray("addresses").getString(n)));
                }
                answer.put(new JSONObject(map("id", ad.getString("id"), "adImgUrl", images.toString(),
                        "adAddress", addresses.toString(), "adDesc", ad.optString("desc"))));
            }
        }
        return ok(answer);
    }

    /** Tracking: ?id&type=show|click|download → counts the event on the ad. */
    private static Reply adEvent(Request r) throws Exception {
        JSONObject ad = ad(r.params.get("id"));
        String type = r.params.get("type");
        if (ad == null || type == null) {
            return fail("404", "无此广告或事件");
        }
        ad.put(type + "Count", ad.optInt(type + "Count") + 1);
        return ok(new JSONObject(map("id", ad.getString("id"), "type", type, "count", ad.getInt(type + "Count"))));
    }

    /** ?id&n → the ad's n-th image: a PNG of its size and colour. */
    private static Reply adImage(Request r) throws Exception {
        JSONObject ad = ad(r.params.get("id"));
        JSONObject spec = ad == null ? null : ad.getJSONArray("images").optJSONObject(Integer.parseInt(r.params.get("n")));
        if (spec == null) {
            return fail("404", "无此图片");
        }
        return BackendServer.png(spec.getInt("width"), spec.getInt("height"), Color.decode(spec.getString("color")));
    }

    /** ?id → the ad's landing page: its description and first image. */
    private static Reply adPage(Request r) throws Exception {
        JSONObject ad = ad(r.params.get("id"));
        if (ad == null) {
            return fail("404", "无此广告");
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + ad.optString("desc") + "</title></head><body><h3>"
                + ad.optString("desc") + "</h3><img style=\"width:100%\" src=\"" + image(r, ad, 0) + "\"></body></html>";
        return BackendServer.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** {userId, token, mobile} of a logged-in user → counts the app opening for that session. */
    private static Reply openApp(Request r) throws Exception {
        JSONObject query = r.json();
        JSONObject user = user(query.optString("token"));
        if (user == null || !user.getString("userId").equals(query.optString("userId"))) {
            return fail("2001", "登录已失效，请重新登录");
        }
        if (user.optBoolean("frozen")) {
            return fail("MB403", "账号已冻结");
        }
        user.put("opens", user.optInt("opens") + 1);
        return ok(new JSONObject(map("userId", user.getString("userId"), "opens", user.getInt("opens"))));
    }

    /** Header SESSIONNO, body {userId, userAccount, loginIP, deviceModel, deviceNo, topAccount} → kept on the user. */
    private static Reply saveUserSomeInfo(Request r) throws Exception {
        JSONObject user = user(r.header("SESSIONNO"));
        if (user == null) {
            return BackendServer.json(new JSONObject(map("resType", "09", "msg", "会话已失效，请重新登录")));
        }
        if (user.optBoolean("frozen")) {
            return fail("MB403", "账号已冻结");
        }
        user.put("device", r.json());
        return ok(user.getString("userId"));
    }

    private static JSONObject section(String name) {
        return BackendServer.data().optJSONObject(name);
    }

    private static JSONObject ad(String id) throws Exception {
        JSONArray ads = section("ads").getJSONArray("list");
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getString("id").equals(id)) {
                return ads.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user whose session token this is, or null. */
    static JSONObject user(String token) throws Exception {
        JSONArray users = BackendServer.data().getJSONArray("users");
        for (int i = 0; token != null && !token.isEmpty() && i < users.length(); i++) {
            if (users.getJSONObject(i).optString("token").equals(token)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static String image(Request r, JSONObject ad, int n) throws Exception {
        return r.base() + "ad/image?id=" + ad.getString("id") + "&n=" + n;
    }

    /** A link of the data: relative ones point at this server. */
    private static String url(Request r, String link) {
        return link.isEmpty() || link.contains("://") ? link : r.base() + link;
    }
}
