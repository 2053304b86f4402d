/*
 * Stands in for the app's server: the "me" tab's share info (SHAREINFO_QUERY_URL), the title,
 * text and link the tab's share popup hands to the share SDK, and the users' portraits (the
 * avatar the tab loads). Data: the "share" section of backend.json, one entry per app type and
 * top account, and the "users" section.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

final class MeEndpoints {

    static void register() {
        BackendServer.route("app/queryShareInfo", MeEndpoints::shareInfo);
        BackendServer.route("user/portrait", MeEndpoints::portrait);
    }

    /** ?userId= → a 96x96 PNG: one colour of the user id. */
    private static Reply portrait(Request r) throws Exception {
        JSONArray users = BackendServer.data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("userId").equals(r.params.get("userId"))) {
                return BackendServer.png(96, 96, new Color(Color.HSBtoRGB(Math.abs(user.getString("userId").hashCode() % 360) / 360f, 0.5f, 0.8f)));
            }
        }
        return fail("404", "无此用户");
    }

    /** {appType, topAccount} → {title, description, h5Url}; a relative h5Url points at this server. */
    private static Reply shareInfo(Request r) throws Exception {
        JSONObject query = r.json();
        JSONArray shares = BackendServer.data().optJSONArray("share");
        for (int i = 0; shares != null && i < shares.length(); i++) {
            JSONObject share = shares.getJSONObject(i);
            if (share.optString("appType").equals(query.optString("appType"))
                    && share.optString("topAccount").equals(query.optString("topAccount"))) {
                String link = share.optString("h5Url");
                return ok(new JSONObject(map("title", share.optString("title"), "description", share.optString("description"),
                        "h5Url", link.isEmpty() || link.contains("://") ? link : r.base() + link)));
            }
        }
        return fail("404", "未找到分享信息");
    }
}
