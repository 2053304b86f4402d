/*
 * Stands in for the app's server: the park search by name (PARK_SEARCH_KEYVALUE), used by the
 * place search screen (SearchParkingActivity), which puts these parks above the map's places.
 * Data: the "parks" section of backend.json (gps "longitude,latitude", GCJ-02).
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import static backend.BackendServer.map;
import static backend.BackendServer.ok;

final class SearchEndpoints {

    static void register() {
        BackendServer.route("park/searchPark", SearchEndpoints::searchPark);
    }

    /** {parkName, topAccount} → data [{parkName, parkAddr, longitude, latitude, parkType}] of the parks whose name holds parkName. */
    private static Reply searchPark(Request r) throws Exception {
        String keyword = r.json().optString("parkName").trim();
        JSONArray found = new JSONArray();
        JSONArray parks = BackendServer.data().getJSONArray("parks");
        for (int i = 0; i < parks.length() && !keyword.isEmpty(); i++) {
            JSONObject park = parks.getJSONObject(i);
            if (park.getString("parkName").contains(keyword)) {
                String[] gps = park.getString("gps").split(",");
                found.put(new JSONObject(map("parkName", park.getString("parkName"), "parkAddr", park.getString("address"),
                        "longitude", Double.parseDouble(gps[0]), "latitude", Double.parseDouble(gps[1]),
                        "parkType", park.getString("parkType"))));
            }
        }
        return ok(found);
    }
}
