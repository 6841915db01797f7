/*
 * Static helpers for the weather screens. They choose a language code, build the PendingIntent
 * that opens SettingsActivity, pick and describe a location provider, and format times and
 * temperatures. They also read and write three string settings through one private
 * SharedPreferences file. Each getter supplies its own default when the stored value is missing or
 * empty, so nothing has to be written before it is read.
 */
package app.wd.launcher.theme.weather.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationManager;
import android.text.TextUtils;

import app.wd.launcher.theme.weather.SettingsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherUtil {

    /**
     * Name of the preferences file used by every getter and setter below; renaming it leaves
     * values saved under the old name unread.
     */
    private static final String WEATHER_PREF = "weather_pref";
    private static final int REQUEST_ID = 2;

    /**
     * Returns "en" for null and the device language for "system" in any letter case; any other
     * name, such as "fr", returns null, so callers must handle null.
     */
    public static String getLanguage(String name) {
        String ret = null;

        if(name == null) {
            ret = "en";
        } else if (name.equalsIgnoreCase("system")) {
            ret = Locale.getDefault().getLanguage();
        }

        return ret;
    }

    /**
     * The request code is fixed and extras are not part of PendingIntent matching, so calls with
     * different widget ids resolve to the same PendingIntent; the flag value decides whether its
     * extra is replaced.
     */
    public static PendingIntent getWeatherConfigActivityIntent(Context context, int widgeId) {
        Intent weatherIntent = new Intent(context, SettingsActivity.class);
        weatherIntent.putExtra("theme", widgeId);
        return PendingIntent.getActivity(context, REQUEST_ID, weatherIntent, 0x08000000);
    }

    /**
     * Network wins when both providers are enabled; returns null when neither is, so callers must
     * check for null.
     */
    public static String getBestProvider(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        String bestProvider = null;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Prefer network location
            bestProvider = LocationManager.NETWORK_PROVIDER;
        } else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Fall back to gps location
            bestProvider = LocationManager.GPS_PROVIDER;
        }
        return bestProvider;
    }

    /**
     * A Criteria for which LocationManager.getBestProvider picks the given provider: fine accuracy
     * picks gps, low power picks network.
     */
    public static Criteria getCriteria(String provider) {
        Criteria criteria = new Criteria();
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
        } else {
            criteria.setPowerRequirement(Criteria.POWER_LOW);
        }
        return criteria;
    }

    /**
     * Returns false for a null context or when no LocationManager is available; otherwise returns
     * true if either gps or network is enabled.
     */
    public static boolean hasProvider(Context context) {
        if(context != null) {
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = false;
            boolean isNetworkEnabled = false;
            if (locationManager != null) {
                // Check for the GPS
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // Check for the Network Provider
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }

            if (isGPSEnabled || isNetworkEnabled) {
                return true;
            }
        }

        return false;
    }

    /**
     * time is in seconds and is scaled to milliseconds; the formatter uses the calendar's zone,
     * which is the device default, so 0 gives "08:00" in a UTC+8 zone and "00:00" in UTC.
     */
    public static String convertDate(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000L);
        TimeZone tz = calendar.getTimeZone();
        simpleDateFormat.setTimeZone(tz);

        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * temp is taken as Fahrenheit. For Celsius, adding 0.5 before the int cast rounds positive
     * results to nearest, e.g. 75 gives 23.89 + 0.5 = 24.39, printed "24". The cast truncates
     * toward zero for negatives.
     */
    public static String convertTempUnits(int temp, boolean isCentigrade) {
        if(isCentigrade) {
            float value = (temp-32)/1.8f;
            value += 0.5f;
            return ""+(int)value;
        } else {
            return ""+temp;
        }
    }

    public static String getWeatherSyncSetting(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(WEATHER_PREF, Context.MODE_PRIVATE);
        String frequency = prefs.getString("sync_frequency", "");
        if (TextUtils.isEmpty(frequency)) {
            // 3600s == 1hours
            frequency = "3600";
        }
        return frequency;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following get sees the new value.
     */
    public static void setWeatherSyncSetting(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(WEATHER_PREF, Context.MODE_PRIVATE);
        prefs.edit().putString("sync_frequency", value).apply();
    }

    public static String getWeatherLocationSetting(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(WEATHER_PREF, Context.MODE_PRIVATE);
        String s = prefs.getString("weather_location", "" );
        if( TextUtils.isEmpty(s)) {
            s = "";
        }
        return s;
    }

    public static void setWeatherLocationSetting(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(WEATHER_PREF, Context.MODE_PRIVATE);
        prefs.edit().putString("weather_location", value).apply();
    }

    /**
     * Defaults to "F"; WeatherFormat compares this value with "C" to pick Celsius, so any other
     * stored value means Fahrenheit.
     */
    public static String getWeatherTempUnitSetting(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(WEATHER_PREF, Context.MODE_PRIVATE);
        String s = prefs.getString("temp_unit", "");
        if( TextUtils.isEmpty(s)) {
            s = "F";
        }
        return s;
    }

    public static void setWeatherTempUnitSetting(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(WEATHER_PREF, Context.MODE_PRIVATE);
        prefs.edit().putString("temp_unit", value).apply();
    }

}
