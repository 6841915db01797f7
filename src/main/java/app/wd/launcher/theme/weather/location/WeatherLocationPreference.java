package app.wd.launcher.theme.weather.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.wd.launcher.R;

/**
 * The weather location: "" for the automatic location, "name,id" for a chosen city. A click opens
 * LocationChooseDialog, which answers with a "set_value" (extra "value") or "canceled" broadcast.
 */
public class WeatherLocationPreference extends Preference {

    public WeatherLocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String getDisplayValue(Context context, String value) {
        if (TextUtils.isEmpty(getWoeidFromValue(value))) {
            return context.getString(R.string.pref_weather_location_automatic);
        }
        return value.substring(0, value.lastIndexOf(','));
    }

    /**
     * The city id of a "name,id" value, "" for the automatic location.
     */
    public static String getWoeidFromValue(String value) {
        if (value == null || value.lastIndexOf(',') < 0) {
            return "";
        }
        return value.substring(value.lastIndexOf(',') + 1);
    }

    @Override
    protected void onClick() {
        final Context context = getContext().getApplicationContext();
        IntentFilter filter = new IntentFilter("set_value");
        filter.addAction("canceled");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                context.unregisterReceiver(this);
                String value = intent.getStringExtra("value");
                if ("set_value".equals(intent.getAction()) && callChangeListener(value)) {
                    persistString(value);
                }
            }
        }, filter);
        getContext().startActivity(new Intent(getContext(), LocationChooseDialog.class));
    }
}
