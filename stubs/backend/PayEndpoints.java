/*
 * Stands in for the app's server: the signed-in user's in-park orders as the in-park order cards
 * act on them: lock / unlock the car (QUERY_LOCK_CAR) and the pay voucher that opens the H5 pay
 * page (QUERY_PARKING_VOUCHER). Data: the "inParkOrders" section of backend.json (orderId, the
 * owner's userId, carNo, iflockcar "0" no lock / "1" unlocked / "2" locked, currentamt in fen due
 * now); a lock or a voucher updates the order in memory.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

final class PayEndpoints {

    static void register() {
        BackendServer.route("record/lockCar", PayEndpoints::lockCar);
        BackendServer.route("record/queryParkingVoucher", PayEndpoints::parkingVoucher);
    }

    /** {orderId, carNo, lockCarStatus "1" lock / "0" unlock}, header SESSIONNO → data {orderId, iflockcar}. */
    private static Reply lockCar(Request r) throws Exception {
        JSONObject query = r.json();
        JSONObject user = StartEndpoints.user(r.header("SESSIONNO"));
        Reply refused = refuse(user);
        if (refused != null) {
            return refused;
        }
        JSONObject order = order(user, query.optString("orderId"));
        if (order == null) {
            return fail("MB200001", "订单不存在");
        }
        if (!order.getString("carNo").equals(query.optString("carNo"))) {
            return fail("MB200002", "车牌号与订单不符");
        }
        String now = order.getString("iflockcar");
        String status = query.optString("lockCarStatus");
        if ("0".equals(now)) {
            return fail("MB200003", "该停车场不支持锁车");
        } else if ("1".equals(status)) {
            if (!"1".equals(now)) {
                return fail("MB200004", "车辆已锁定");
            }
            order.put("iflockcar", "2");
        } else if ("0".equals(status)) {
            if (!"2".equals(now)) {
                return fail("MB200005", "车辆未锁定");
            }
            order.put("iflockcar", "1");
        } else {
            return fail("400", "lockCarStatus 应为 1 或 0");
        }
        return ok(new JSONObject(map("orderId", order.getString("orderId"), "iflockcar", order.getString("iflockcar"))));
    }

    /**
     * {orderId, payreqtype "11" pay / "12" overdue pay, amt (fen, as the card shows it)}, header
     * SESSIONNO → data {parkpayssn, orderId, amt, payreqtype}; the amount must be the order's due now.
     */
    private static Reply parkingVoucher(Request r) throws Exception {
        JSONObject query = r.json();
        JSONObject user = StartEndpoints.user(r.header("SESSIONNO"));
        Reply refused = refuse(user);
        if (refused != null) {
            return refused;
        }
        JSONObject order = order(user, query.optString("orderId"));
        if (order == null) {
            return fail("MB200001", "订单不存在");
        }
        String payReqType = query.optString("payreqtype");
        if (!"11".equals(payReqType) && !"12".equals(payReqType)) {
            return fail("400", "payreqtype 应为 11 或 12");
        }
        int due = order.getInt("currentamt");
        if (due <= 0) {
            return fail("MB200007", "该订单无需缴费");
        }
        if (query.optInt("amt", -1) != due) {
            return fail("MB200008", "缴费金额已变化，请刷新");
        }
        int vouchers = order.optInt("vouchers") + 1;
        order.put("vouchers", vouchers);
        String parkPaySsn = "PS" + order.getString("orderId") + String.format("%02d", vouchers);
        return ok(new JSONObject(map("parkpayssn", parkPaySsn, "orderId", order.getString("orderId"),
                "amt", String.valueOf(due), "payreqtype", payReqType)));
    }

    private static Reply refuse(JSONObject user) {
        if (user == null) {
            return fail("MB100008", "用户未登录");
        }
        if (user.optBoolean("frozen")) {
            return fail("MB403", "账号已冻结");
        }
        return null;
    }

    /** The user's own in-park order with this id, or null. */
    private static JSONObject order(JSONObject user, String orderId) throws Exception {
        JSONArray orders = BackendServer.data().getJSONArray("inParkOrders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("orderId").equals(orderId) && order.getString("userId").equals(user.getString("userId"))) {
                return order;
            }
        }
        return null;
    }
}
