/*
 * Stands in for the app's server: scan-to-charge (QUERY_SCAN_CHARGE), called by the scanner in its
 * charge mode (CaptureActivity) with the charger number it read. Data: the "scan" section of
 * backend.json: chargers (sn, operator account, park) and charge orders (ordstatus "3" or "4" =
 * charging, the statuses the home page asks QUERY_CHARGE_STATUS for).
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

final class ScanEndpoints {

    static void register() {
        BackendServer.route("charge/scanCharge", ScanEndpoints::scanCharge);
    }

    /**
     * Header SESSIONNO and {sn, topAccount} → a new charging order of that user on that charger:
     * data {ordid, sn, parkNo}. Unknown session MB100008; no such charger of that account 1404;
     * the user already charging 1438; the charger busy with another order 1439.
     */
    private static Reply scanCharge(Request r) throws Exception {
        JSONObject user = StartEndpoints.user(r.header("SESSIONNO"));
        if (user == null) {
            return fail("MB100008", "用户未登录");
        }
        JSONObject query = r.json();
        JSONObject scan = BackendServer.data().getJSONObject("scan");
        JSONObject charger = null;
        JSONArray chargers = scan.getJSONArray("chargers");
        for (int i = 0; i < chargers.length(); i++) {
            JSONObject c = chargers.getJSONObject(i);
            if (c.getString("sn").equals(query.optString("sn")) && c.getString("topAccount").equals(query.optString("topAccount"))) {
                charger = c;
            }
        }
        if (charger == null) {
            return fail("1404", "未找到该充电桩");
        }
        JSONArray orders = scan.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if ("3".equals(order.optString("ordstatus")) || "4".equals(order.optString("ordstatus"))) {
                if (order.getString("userId").equals(user.getString("userId"))) {
                    return fail("1438", "您有充电中的订单");
                }
                if (order.getString("sn").equals(charger.getString("sn"))) {
                    return fail("1439", "该充电桩正在使用中");
                }
            }
        }
        String ordid = String.format("CD%08d", orders.length() + 1);
        orders.put(new JSONObject(map("ordid", ordid, "userId", user.getString("userId"), "sn", charger.getString("sn"),
                "ordstatus", "3", "starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))));
        return ok(new JSONObject(map("ordid", ordid, "sn", charger.getString("sn"), "parkNo", charger.getString("parkNo"))));
    }
}
