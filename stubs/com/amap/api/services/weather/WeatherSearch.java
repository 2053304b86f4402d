/*
 * Stand-in for AMap search SDK's WeatherSearch. The real one asks AMap's cloud; this one looks
 * the query's city up in standin.Places' weather table and answers on the main thread:
 * onWeatherLiveSearched(result, 1000) with the city's live weather, or with a null live record
 * when the city is unknown; 1901 (invalid parameter) when no city is given. The stand-in has no
 * forecasts: a forecast query is answered with 1901 and no result.
 */
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import org.json.JSONObject;

import standin.Places;

public class WeatherSearch {

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeatherSearchQuery query;
    private OnWeatherSearchListener listener;

    public WeatherSearch(Context context) {
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public void searchWeatherAsyn() {
        final WeatherSearchQuery asked = query;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                boolean noCity = asked == null || asked.city() == null || asked.city().trim().isEmpty();
                if (asked != null && asked.type() != WeatherSearchQuery.WEATHER_TYPE_LIVE) {
                    listener.onWeatherForecastSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                } else if (noCity) {
                    listener.onWeatherLiveSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                } else {
                    JSONObject live = Places.weather(asked.city().trim());
                    listener.onWeatherLiveSearched(new LocalWeatherLiveResult(asked,
                            live == null ? null : new LocalWeatherLive(live)), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
