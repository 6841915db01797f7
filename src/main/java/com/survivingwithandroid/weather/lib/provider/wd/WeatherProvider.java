package com.survivingwithandroid.weather.lib.provider.wd;

import android.location.Location;
import android.net.Uri;

import com.survivingwithandroid.weather.lib.exception.ApiKeyRequiredException;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProvider;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

/**
 * The app's weather server speaks OpenWeatherMap's 2.5 JSON (city search by name or position,
 * current weather, daily forecast): OpenweathermapProvider builds the queries and reads the
 * answers, and the queries go to {@link #SERVER}.
 */
public class WeatherProvider extends OpenweathermapProvider {
    private static final String OPEN_WEATHER_MAP = "http://api.openweathermap.org/";
    public static final String SERVER = "http://weather.example/";

    private static String onServer(String url) {
        return url.replace(OPEN_WEATHER_MAP, SERVER);
    }

    @Override
    public String getQueryCityURL(String cityNamePattern) {
        return onServer(super.getQueryCityURL(Uri.encode(cityNamePattern)));
    }

    @Override
    public String getQueryCityURLByLocation(Location location) throws ApiKeyRequiredException {
        return onServer(super.getQueryCityURLByLocation(location));
    }

    @Override
    public String getQueryCurrentWeatherURL(WeatherRequest request) throws ApiKeyRequiredException {
        return onServer(super.getQueryCurrentWeatherURL(request));
    }

    @Override
    public String getQueryForecastWeatherURL(WeatherRequest request) throws ApiKeyRequiredException {
        return onServer(super.getQueryForecastWeatherURL(request));
    }
}
