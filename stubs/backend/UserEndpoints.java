/*
 * Stands in for the app's server: the signed-in user's own page (QUERY_MY_PAGE_USER_INFO_URL),
 * read by the home tab's header and the "me" tab. Data: the "users" section of backend.json.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import org.json.JSONObject;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

final class UserEndpoints {

    static void register() {
        BackendServer.route("user/queryMyPageInfo", UserEndpoints::myPageInfo);
    }

    /** Header SESSIONNO → that user's counts, balance (fen) and names; an unknown session answers MB100008. */
    private static Reply myPageInfo(Request r) throws Exception {
        JSONObject user = StartEndpoints.user(r.header("SESSIONNO"));
        if (user == null) {
            return fail("MB100008", "用户未登录");
        }
        if (user.optBoolean("frozen")) {
            return fail("MB403", "账号已冻结");
        }
        return ok(new JSONObject(map("userId", user.getString("userId"), "mobile", user.getString("mobile"),
                "userName", user.optString("userName"), "portrait", user.optString("portrait").isEmpty() ? "" : r.base() + user.optString("portrait"),
                "couponCount", String.valueOf(user.optInt("couponCount")), "accumPoints", String.valueOf(user.optInt("accumPoints")),
                "parkingCount", String.valueOf(user.optInt("parkingCount")), "collectionCount", String.valueOf(user.optInt("collectionCount")),
                "balance", String.valueOf(user.optInt("balance")), "cerVerify", user.optBoolean("cerVerify") ? "Y" : "N")));
    }
}
