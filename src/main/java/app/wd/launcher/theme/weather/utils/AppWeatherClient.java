/*
 * Holds the one weather-library client used to fetch weather, together with its config and the
 * last current and forecast results stored by callers. getInstance builds the client through the
 * library builder, using the API key from Const. If the build fails the client stays null, and the
 * next getInstance call builds a fresh instance, which also drops the stored weather and forecast.
 */
package app.wd.launcher.theme.weather.utils;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.volley.WeatherClientDefault;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.wd.WeatherProviderType;

import unnamed.Logger;

/**
 * App必须 使用此单例进行天气获取
 */
public class AppWeatherClient {

    private WeatherClient mClient;
    private WeatherConfig mConfig;

    private CurrentWeather mWeather;
    private WeatherForecast mForecast;

    private static AppWeatherClient me;

    public static synchronized AppWeatherClient getInstance(Context ctx) {
        // A null client marks a failed build, so the singleton is replaced instead of being
        // returned unusable.
        if (me == null || me.mClient == null) {
            me = new AppWeatherClient(ctx);
        }
        return me;
    }

    /**
     * If the builder throws, mClient stays null and getClient() returns null until the next
     * getInstance call rebuilds the singleton.
     */
    private AppWeatherClient(Context ctx) {
        if (mConfig == null) {
            mConfig = new WeatherConfig();
        }
        // The key is set before build so the client is created with it.
        mConfig.ApiKey = Const.ApiKeys.API_KEY_OPEN_WEATHER_MAP;
        // Create the client
        WeatherClient.ClientBuilder builder = new WeatherClient.ClientBuilder();
        try {
            WeatherClient client = builder.attach(ctx)
                    .provider(new WeatherProviderType()).httpClient(WeatherClientDefault.class).config(mConfig).build();
            mClient = client;
        } catch (WeatherProviderInstantiationException e) {
            Logger.logDebugError("AppWeatherClient", "Unable to create weather client", e);
        }
    }

    public WeatherClient getClient() {
        return mClient;
    }

    /**
     * Returns the mConfig object that was passed to the builder; callers such as WeatherHelper
     * change its fields and then hand it to updateWeatherConfig.
     */
    public WeatherConfig getConfig() {
        if (mConfig == null) {
            mConfig = new WeatherConfig();
        }
        return mConfig;
    }

    public CurrentWeather getCurrentWeather() {
        return mWeather;
    }

    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.mWeather = currentWeather;
    }

    public WeatherForecast getForecast() {
        return mForecast;
    }

    public void setForecast(WeatherForecast forecast) {
        this.mForecast = forecast;
    }
}
