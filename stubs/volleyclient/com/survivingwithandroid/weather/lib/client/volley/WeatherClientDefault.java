/*
 * Stand-in for weatherlib's Volley client (weatherlib_volleyclient 1.6.0, which no registry serves),
 * compiled into the app: the WeatherClient that AppWeatherClient builds. The calls the app makes
 * (city search by name and by location, current weather, daily forecast) fetch the provider's URL
 * with Volley and hand the answer to the provider's parser on the main thread; everything else,
 * finding the location among them, is weatherlib's StandardHttpClient.
 */
package com.survivingwithandroid.weather.lib.client.volley;

import android.content.Context;
import android.location.Location;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.exception.ApiKeyRequiredException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

public class WeatherClientDefault extends StandardHttpClient {

    private interface Parser {
        void parse(String answer) throws WeatherLibException;
    }

    private RequestQueue queue;

    @Override
    public void init(Context ctx) {
        super.init(ctx);
        queue = Volley.newRequestQueue(ctx);
    }

    private void get(String url, final WeatherClientListener listener, final Parser parser) {
        queue.add(new StringRequest(url, answer -> {
            try {
                parser.parse(answer);
            } catch (WeatherLibException e) {
                listener.onWeatherError(e);
            }
        }, listener::onConnectionError));
    }

    @Override
    public void searchCity(String pattern, CityEventListener listener) throws ApiKeyRequiredException {
        get(provider.getQueryCityURL(pattern), listener, answer -> listener.onCityListRetrieved(provider.getCityResultList(answer)));
    }

    @Override
    protected void searchCityByLocation(Location location, CityEventListener listener) throws ApiKeyRequiredException {
        get(provider.getQueryCityURLByLocation(location), listener, answer -> listener.onCityListRetrieved(provider.getCityResultList(answer)));
    }

    @Override
    public void getCurrentCondition(WeatherRequest request, WeatherEventListener listener) throws ApiKeyRequiredException {
        get(provider.getQueryCurrentWeatherURL(request), listener, answer -> listener.onWeatherRetrieved(provider.getCurrentCondition(answer)));
    }

    @Override
    public void getForecastWeather(WeatherRequest request, ForecastWeatherEventListener listener) throws ApiKeyRequiredException {
        get(provider.getQueryForecastWeatherURL(request), listener, answer -> listener.onWeatherRetrieved(provider.getForecastWeather(answer)));
    }
}
