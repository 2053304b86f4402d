/*
 * Stands in for the app's server: the park list around a point (QUERY_PARKING_LIST), used by the
 * home tab, both map tabs, the nearby-parking screen and the monthly-roads search. Data: the
 * "parks" section of backend.json (coordinates GCJ-02, gps "longitude,latitude" as the app reads it).
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Places;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

final class ParkEndpoints {

    static void register() {
        BackendServer.route("park/queryParkList", ParkEndpoints::parkList);
    }

    /**
     * {gps "lng,lat", range (metres), parkType ""/"01"/"02", ifSuportMonth} → the parks within range,
     * nearest first, each with its distance as "range" and its type as the app's tags read it
     * ("1" roadside, "2" car park): data {queryParkListBeanList, parklist}
     * (the same parks in the new and the old field names).
     */
    private static Reply parkList(Request r) throws Exception {
        JSONObject query = r.json();
        String[] gps = query.optString("gps").split(",");
        if (gps.length != 2) {
            return fail("400", "gps 格式应为 经度,纬度");
        }
        double lng = Double.parseDouble(gps[0]);
        double lat = Double.parseDouble(gps[1]);
        double range = query.optDouble("range", 5000);
        String parkType = query.optString("parkType");
        boolean monthOnly = "1".equals(query.optString("ifSuportMonth"));

        List<JSONObject> found = new ArrayList<>();
        JSONArray parks = BackendServer.data().getJSONArray("parks");
        for (int i = 0; i < parks.length(); i++) {
            JSONObject park = parks.getJSONObject(i);
            String[] at = park.getString("gps").split(",");
            double distance = Places.distance(lat, lng, Double.parseDouble(at[1]), Double.parseDouble(at[0]));
            if (distance <= range && (parkType.isEmpty() || parkType.equals(park.getString("parkType")))
                    && (!monthOnly || "1".equals(park.optString("ifMonth")))) {
                found.add(new JSONObject(park.toString()).put("range", String.valueOf(Math.round(distance)))
                        .put("parkType", park.getString("parkType").substring(1)));
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(a.optLong("range"), b.optLong("range")));

        JSONArray beans = new JSONArray();
        JSONArray parklist = new JSONArray();
        for (JSONObject park : found) {
            beans.put(park);
            parklist.put(new JSONObject(map("parkelecid", park.getString("parkNo"), "type", park.getString("parkType"),
                    "name", park.getString("parkName"), "adr", park.getString("address"), "gps", park.getString("gps"),
                    "carseatsum", park.getString("totalSpaceNum"), "carseatleft", park.getString("balanceSpaceNum"),
                    "ifelec", park.optString("ifelec", "0"), "ifsupportmonth", park.optString("ifMonth", "0"),
                    "carrieroperator", park.optString("carrieroperator"), "range", park.getString("range"))));
        }
        return ok(new JSONObject(map("queryParkListBeanList", beans, "parklist", parklist)));
    }
}
