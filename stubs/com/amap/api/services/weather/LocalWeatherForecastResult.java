/*
 * Stand-in for AMap search SDK's LocalWeatherForecastResult. The app only names it in its
 * listener method and never asks for a forecast, so it has no members.
 */
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}
