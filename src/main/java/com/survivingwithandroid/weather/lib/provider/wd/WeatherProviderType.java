package com.survivingwithandroid.weather.lib.provider.wd;

import com.survivingwithandroid.weather.lib.provider.IProviderType;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapCodeProvider;

/**
 * The app's own weather provider for weatherlib's ClientBuilder: {@link WeatherProvider}, whose
 * condition codes are OpenWeatherMap's.
 */
public class WeatherProviderType implements IProviderType {

    @Override
    public String getProviderClass() {
        return WeatherProvider.class.getName();
    }

    @Override
    public String getCodeProviderClass() {
        return OpenweathermapCodeProvider.class.getName();
    }
}
