/*
 * Stand-in for AMap search SDK's PoiSearch (keyword search). The real one asks AMap's cloud; this
 * one matches the keyword against the names and addresses in standin.Places (in the query's city
 * when one is given, of the given types when any), cuts out the asked page (pages count from 0)
 * and answers onPoiSearched on the main thread with code 1000, or 1901 when the keyword is empty.
 * The result carries a copy of the query as it was when the search started.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import standin.Places;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        /** type: AMap category names, several joined by "|"; empty for any. city: empty for the whole country. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type == null ? "" : type;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = Math.max(1, pageSize);
        }

        public void setPageNum(int pageNum) {
            this.pageNum = Math.max(0, pageNum);
        }

        Query copy() {
            Query c = new Query(keyword, type, city);
            c.pageSize = pageSize;
            c.pageNum = pageNum;
            return c;
        }

        /** Same keyword, type, city and page. */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Query)) {
                return false;
            }
            Query q = (Query) o;
            return keyword.equals(q.keyword) && type.equals(q.type) && city.equals(q.city)
                    && pageSize == q.pageSize && pageNum == q.pageNum;
        }

        @Override
        public int hashCode() {
            return ((keyword.hashCode() * 31 + type.hashCode()) * 31 + city.hashCode()) * 31 + pageSize * 1000 + pageNum;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Query asked = query.copy();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (asked.keyword.trim().isEmpty()) {
                    listener.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                } else {
                    listener.onPoiSearched(new PoiResult(asked, search(asked)), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(Query q) {
        List<Places.Place> found = new ArrayList<>();
        for (Places.Place p : Places.search(q.keyword, q.city, Integer.MAX_VALUE)) {
            if (ofType(p, q.type)) {
                found.add(p);
            }
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = q.pageNum * q.pageSize;
        for (int i = from; i < found.size() && i < from + q.pageSize; i++) {
            Places.Place p = found.get(i);
            String street = p.address.startsWith(p.district) ? p.address.substring(p.district.length()) : p.address;
            page.add(new PoiItem(String.valueOf(Places.all().indexOf(p)), new LatLonPoint(p.lat, p.lng), p.name, street, p.district));
        }
        return page;
    }

    private static boolean ofType(Places.Place p, String types) {
        if (types.isEmpty()) {
            return true;
        }
        for (String t : types.split("\\|")) {
            if (!t.isEmpty() && p.type.contains(t)) {
                return true;
            }
        }
        return false;
    }
}
