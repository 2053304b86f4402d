/*
 * Stand-in data for the map SDK stand-ins (AMap and Baidu): the geocoding, POI, input-tip
 * and weather services of those SDKs are servers that can't be had here. They answer from
 * places.json beside this file, by real keyword and distance matching. Coordinates are GCJ-02.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    public static final class Place {
        public final String name, address, province, city, district, adcode, type;
        public final double lat, lng;

        Place(JSONObject o) {
            name = o.optString("name");
            address = o.optString("address");
            province = o.optString("province");
            city = o.optString("city");
            district = o.optString("district");
            adcode = o.optString("adcode");
            type = o.optString("type");
            lat = o.optDouble("lat");
            lng = o.optDouble("lng");
        }
    }

    private static JSONObject data;
    private static List<Place> places;

    private Places() {
    }

    private static synchronized JSONObject data() {
        if (data == null) {
            try (InputStream in = Places.class.getResourceAsStream("places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                data = new JSONObject(out.toString("UTF-8"));
                JSONArray arr = data.getJSONArray("places");
                places = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) places.add(new Place(arr.getJSONObject(i)));
            } catch (Exception e) {
                throw new IllegalStateException("places.json", e);
            }
        }
        return data;
    }

    public static List<Place> all() {
        data();
        return Collections.unmodifiableList(places);
    }

    /** Places whose name or address holds the keyword, in the given city when one is given. */
    public static List<Place> search(String keyword, String city, int max) {
        List<Place> found = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) return found;
        String key = keyword.trim().toLowerCase();
        for (Place p : all()) {
            if (city != null && !city.isEmpty() && !sameCity(city, p.city)) continue;
            if (p.name.toLowerCase().contains(key) || p.address.toLowerCase().contains(key)) found.add(p);
            if (found.size() == max) break;
        }
        return found;
    }

    /** Places within radius metres of the point, nearest first. */
    public static List<Place> near(final double lat, final double lng, double radius, int max) {
        List<Place> found = new ArrayList<>();
        for (Place p : all()) if (distance(lat, lng, p.lat, p.lng) <= radius) found.add(p);
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
            }
        });
        return found.size() > max ? new ArrayList<>(found.subList(0, max)) : found;
    }

    /** The nearest known place: what reverse geocoding answers. */
    public static Place nearest(double lat, double lng) {
        List<Place> one = near(lat, lng, Double.MAX_VALUE, 1);
        return one.isEmpty() ? null : one.get(0);
    }

    /** Live weather of a city (keys city, province, adcode, weather, temperature, windDirection, windPower, humidity, reportTime), or null. */
    public static JSONObject weather(String city) {
        if (city == null) return null;
        JSONArray arr = data().optJSONArray("weather");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject w = arr.optJSONObject(i);
            if (sameCity(city, w.optString("city"))) return w;
        }
        return null;
    }

    public static boolean sameCity(String a, String b) {
        return strip(a).equals(strip(b));
    }

    private static String strip(String city) {
        String c = city == null ? "" : city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371008.8;
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
