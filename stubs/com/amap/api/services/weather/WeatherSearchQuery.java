/*
 * Stand-in for AMap search SDK's WeatherSearchQuery: a city name and the kind of weather asked.
 */
package com.amap.api.services.weather;

public class WeatherSearchQuery {
    public static final int WEATHER_TYPE_LIVE = 1;

    private final String city;
    private final int type;

    public WeatherSearchQuery(String city, int type) {
        this.city = city;
        this.type = type;
    }

    String city() {
        return city;
    }

    int type() {
        return type;
    }
}
