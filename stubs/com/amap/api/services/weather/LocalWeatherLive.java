/*
 * Stand-in for AMap search SDK's LocalWeatherLive: a city's current weather, from the weather
 * table of standin.Places.
 */
package com.amap.api.services.weather;

import org.json.JSONObject;

public class LocalWeatherLive {
    private final String weather;
    private final String temperature;

    LocalWeatherLive(JSONObject live) {
        weather = live.optString("weather");
        temperature = live.optString("temperature");
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }
}
