/*
 * Stands in for the app's server: what the old tab host (activityold) asks beyond the home tab's
 * endpoints: the device and IP ban check (QUERY_BANNED_INFO), and the older clients' form of the
 * version check (QUERY_VERSION_INFO with appId and the installed version; HomeEndpoints hands
 * those requests here). Data: the "oldhome" section of backend.json (bans per account, help
 * phone); versions are the "home" section's.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import static backend.BackendServer.json;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

final class OldHomeEndpoints {

    static void register() {
        BackendServer.route("user/queryBannedInfo", OldHomeEndpoints::bannedInfo);
    }

    /**
     * {deviceNo, loginIP, topAccount} → data {deviceStatus, ipstatus, helpPhone}: a status is "2"
     * when that account has banned the device or the IP, else "1".
     */
    private static Reply bannedInfo(Request r) throws Exception {
        JSONObject query = r.json();
        JSONObject section = BackendServer.data().getJSONObject("oldhome");
        JSONArray bans = section.getJSONArray("bans");
        String deviceStatus = "1", ipStatus = "1";
        for (int i = 0; i < bans.length(); i++) {
            JSONObject ban = bans.getJSONObject(i);
            if (ban.getString("topAccount").equals(query.optString("topAccount"))) {
                if (ban.has("deviceNo") && ban.getString("deviceNo").equals(query.optString("deviceNo"))) {
                    deviceStatus = "2";
                }
                if (ban.has("loginIP") && ban.getString("loginIP").equals(query.optString("loginIP"))) {
                    ipStatus = "2";
                }
            }
        }
        return ok(new JSONObject(map("deviceStatus", deviceStatus, "ipstatus", ipStatus, "helpPhone", section.getString("helpPhone"))));
    }

    /**
     * {appId, version (installed), topAccount} against latest, that account's entry of the home
     * section: a newer one answers 200 {appId, appLatestVersion, downLoadUrl, isMandatory "1"/"0",
     * versionDesc, upgradeType}; otherwise code "201" (no update) with data {appId, upgradeType}.
     * upgradeType "1" = the H5 pages come from the server (h5RemoteFuncSwitch ON), "2" = local.
     */
    static Reply versionInfo(Request r, JSONObject latest, String downloadUrl) throws Exception {
        JSONObject query = r.json();
        JSONObject data = new JSONObject(map("appId", query.optString("appId"),
                "upgradeType", "ON".equals(latest.optString("h5RemoteFuncSwitch")) ? "1" : "2"));
        if (compare(latest.getString("version"), query.optString("version")) <= 0) {
            return json(new JSONObject(map("code", "201", "msg", "已是最新版本", "data", data)));
        }
        return ok(data.put("appLatestVersion", latest.getString("version")).put("downLoadUrl", downloadUrl)
                .put("isMandatory", "Y".equals(latest.optString("forcedUpdate")) ? "1" : "0").put("versionDesc", latest.optString("remark")));
    }

    /** Dotted versions compared part by part as numbers ("3.1" > "3.0.9"); a missing part is 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
