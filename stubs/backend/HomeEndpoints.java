/*
 * Stands in for the app's server: the home tab's own endpoints, the latest app version
 * (QUERY_VERSION_INFO), the news list (QUERY_MAIN_NEWS_LIST) with its cover images, and the
 * signed-in user's parking records by status and page (QUERY_PARKING_RECODE_LIST: in-park cards,
 * arrears). Data: the "home" section of backend.json; sessions are the "users" section's tokens.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

final class HomeEndpoints {

    static void register() {
        BackendServer.route("app/queryVersionInfo", HomeEndpoints::versionInfo);
        BackendServer.route("news/queryNewsList", HomeEndpoints::newsList);
        BackendServer.route("news/cover", HomeEndpoints::newsCover);
        BackendServer.route("record/queryParkingRecordList", HomeEndpoints::recordList);
    }

    /**
     * {topAccount} → that app's latest version {version, downloadUrl, forcedUpdate, remark, h5RemoteFuncSwitch};
     * the older clients' request (with appId) is answered by OldHomeEndpoints.versionInfo.
     */
    private static Reply versionInfo(Request r) throws Exception {
        String account = r.json().optString("topAccount");
        for (JSONObject version : list("versions")) {
            if (version.optString("topAccount").equals(account)) {
                if (r.json().has("appId")) {
                    return OldHomeEndpoints.versionInfo(r, version, url(r, version.optString("downloadUrl")));
                }
                JSONObject answer = new JSONObject(version.toString());
                answer.remove("topAccount");
                return ok(answer.put("downloadUrl", url(r, version.optString("downloadUrl"))));
            }
        }
        return fail("404", "无此应用的版本信息");
    }

    /** {source, status, topAccount} → the news of that source, status and account, newest first. */
    private static Reply newsList(Request r) throws Exception {
        JSONObject query = r.json();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject news : list("news")) {
            if (news.optString("source").equals(query.optString("source")) && news.optString("status").equals(query.optString("status"))
                    && news.optString("topAccount").equals(query.optString("topAccount"))) {
                found.add(news);
            }
        }
        Collections.sort(found, (a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        JSONArray answer = new JSONArray();
        for (JSONObject news : found) {
            answer.put(new JSONObject(map("newsNo", news.getString("newsNo"), "newsTitle", news.getString("newsTitle"),
                    "createTime", news.getString("createTime"), "coverImg", r.base() + "news/cover?newsNo=" + news.getString("newsNo"))));
        }
        return ok(answer);
    }

    /** ?newsNo → the news' cover: a 240x160 PNG of its colour. */
    private static Reply newsCover(Request r) throws Exception {
        String colour = null;
        for (JSONObject news : list("news")) {
            if (news.getString("newsNo").equals(r.params.get("newsNo"))) {
                colour = news.getString("cover");
            }
        }
        if (colour == null) {
            return fail("404", "无此资讯");
        }
        return BackendServer.png(240, 160, Color.decode(colour));
    }

    /**
     * Header SESSIONNO (or body token), body {orderStatus, currentPage, pageSize} → that user's records
     * of that status (all when empty), newest first, one page: data {parkingRecordBeanList, total}.
     * Each record carries the server's time as systemTime; an in-park one starts minutesAgo before it.
     */
    private static Reply recordList(Request r) throws Exception {
        JSONObject query = r.json();
        String token = r.header("SESSIONNO");
        JSONObject user = StartEndpoints.user(token == null || token.isEmpty() ? query.optString("token") : token);
        if (user == null) {
            return fail("MB100008", "用户未登录");
        }
        if (user.optBoolean("frozen")) {
            return fail("MB403", "账号已冻结");
        }
        int page = Integer.parseInt(query.optString("currentPage", "1"));
        int size = Integer.parseInt(query.optString("pageSize", "10"));
        if (page < 1 || size < 1) {
            return fail("400", "currentPage、pageSize 须为正整数");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        String status = query.optString("orderStatus");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : list("records")) {
            if (record.getString("userId").equals(user.getString("userId")) && (status.isEmpty() || status.equals(record.getString("orderStatus")))) {
                JSONObject bean = new JSONObject(record.toString()).put("systemTime", format.format(new Date(now)));
                if (record.has("minutesAgo")) {
                    bean.put("startTime", format.format(new Date(now - record.getLong("minutesAgo") * 60000)));
                    bean.remove("minutesAgo");
                }
                found.add(bean);
            }
        }
        Collections.sort(found, (a, b) -> b.optString("startTime").compareTo(a.optString("startTime")));
        JSONArray beans = new JSONArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            beans.put(found.get(i));
        }
        return ok(new JSONObject(map("parkingRecordBeanList", beans, "total", found.size(), "currentPage", page, "pageSize", size)));
    }

    private static List<JSONObject> list(String name) throws Exception {
        JSONArray items = BackendServer.data().getJSONObject("home").getJSONArray(name);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(items.getJSONObject(i));
        }
        return list;
    }

    /** A link of the data: relative ones point at this server. */
    private static String url(Request r, String link) {
        return link.isEmpty() || link.contains("://") ? link : r.base() + link;
    }
}
