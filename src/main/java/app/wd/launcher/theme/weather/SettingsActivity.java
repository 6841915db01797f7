/*
 * Runs the weather settings screen, which also serves as the app widget configure step. onCreate
 * reads the widget id and a theme code from the launching intent, builds the preference list from
 * XML, and registers a receiver that writes an automatically found location into the location
 * summary. Sync frequency and location are stored as soon as they change, through one shared
 * change listener. The temperature unit lives only in a field until the Done button in the action
 * bar saves it. Refresh broadcasts and alarm rescheduling happen only when the theme code is
 * THEME_DIY or PULL_RING.
 */
package app.wd.launcher.theme.weather;

import android.Manifest;
import android.app.ActionBar;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.wd.launcher.R;
import app.wd.launcher.theme.weather.location.WeatherLocationPreference;
import app.wd.launcher.theme.weather.utils.AlarmHelper;
import app.wd.launcher.theme.weather.utils.WeatherHelper;
import app.wd.launcher.theme.weather.utils.WeatherUtil;

import unnamed.CompatUtils;
import unnamed.Logger;
import unnamed.PermissionHelper;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "SettingsActivity";
    /**
     * Request code passed with the location permission request and matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQ_PERMISSION = 1;

    /**
     * Theme codes arrive in EXTRA_THEME. Only THEME_DIY and PULL_RING trigger weather refreshes
     * and alarm rescheduling here.
     */
    public static final int THEME_0 = 0;
    public static final int THEME_1 = 1;
    public static final int THEME_2 = 2;
    public static final int THEME_DIY = 3;
    public static final int PULL_RING = 4;

    public static final String EXTRA_THEME = "theme";

    /**
     * Action handled by mLocationReceiver. Its EXTRA_VALUE string becomes the location summary
     * text.
     */
    public static final String ACTION_SET_AUTOMATIC_VALUE = "set_automatic_value";
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_HAS_PROVIDER = "has_provider";

    /**
     * Stays INVALID_APPWIDGET_ID unless the activity was started with the widget configure action.
     */
    private int mNewWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Stays -1 when the intent has no theme extra. That matches no theme code, so every refresh
     * and reschedule check fails.
     */
    private int mFromTheme = -1;

    /**
     * Built lazily by buildListener and then shared by every preference passed to
     * bindPreferenceSummaryToValue.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = null;

    /**
     * Holds "C" or "F". It is replaced by the stored setting in setupPreferencesScreen, flipped by
     * clicks on the unit row, and written back only when Done is pressed.
     */
    private String tempUnitStatus = "F";


    /**
     * Changes only the displayed summary of the location preference. Nothing is stored here.
     */
    private BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SET_AUTOMATIC_VALUE.equals(intent.getAction())) {
                String v = intent.getStringExtra(EXTRA_VALUE);
                setValue(v);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent it = getIntent();
        if (it != null) {
            if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(it.getAction())) {
                mNewWidgetId = it.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                // Reports cancellation for this widget id up front, so leaving any way other than
                // Done tells the host the configuration did not finish.
                setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mNewWidgetId));
            }
        }
        if (it != null) {
            // Read whether or not this is a configure launch, so a plain settings launch can still
            // carry a theme code.
            mFromTheme = it.getIntExtra(EXTRA_THEME, -1);
            Logger.logInfo(TAG, "mFromTheme:" + mFromTheme);
        }

        ActionBar bar = getActionBar();
        if (bar != null) {
            setupActionBar(bar);
        }

        // The screen is built before the receiver is registered, because setValue looks up the
        // location preference on that screen.
        setupPreferencesScreen();
        IntentFilter filter = new IntentFilter(ACTION_SET_AUTOMATIC_VALUE);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mLocationReceiver, filter);


        // Runtime permissions exist only from API 23. On older versions nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //查询权限授予状况
            int floc = PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            Logger.logInfo(TAG, "floc:" + floc);
            if (floc != PackageManager.PERMISSION_GRANTED) {
                Logger.logInfo(TAG, "request permission");
                CompatUtils.requestPermissionsCompat(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQ_PERMISSION);
            } else {
                Logger.logInfo(TAG, " permission ok");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQ_PERMISSION:
                // The outcome is only logged. A denial leaves the screen unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.logInfo(TAG, "onRequestPermissionsResult permission ok");
                }
            default:
                break;
        }
    }

    /**
     * Casts the location preference to WeatherLocationPreference and sets only its summary. The
     * stored location value is not touched.
     */
    private void setValue(String v) {
        WeatherLocationPreference pref = (WeatherLocationPreference) findPreference(
                getString(R.string.pref_key_weather_location));
        pref.setSummary(v);
    }

    /**
     * Registered in onResume and unregistered in onPause, but it reacts to no key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    private void setupActionBar(ActionBar bar) {
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowCustomEnabled(true);

        // Inflated without a parent and used as the whole custom action bar view, since the title
        // and home icon are hidden above.
        Button button = (Button) getLayoutInflater().inflate(R.layout.include_ab_done, null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done saves the unit, returns RESULT_OK with the widget id (still
                // INVALID_APPWIDGET_ID for a plain launch), asks for a refresh when the theme
                // matches, and then closes.
                WeatherUtil.setWeatherTempUnitSetting(SettingsActivity.this, tempUnitStatus);
                if (mNewWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                }
                setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mNewWidgetId));
                startUpdateWidget();
                finish();
            }
        });
        bar.setCustomView(button);
    }

    private void startUpdateWidget() {
        if (mFromTheme == THEME_DIY || mFromTheme == PULL_RING) {
            updateWeather();
        }
    }

    @SuppressWarnings("deprecation")
    private void setupPreferencesScreen() {
        PreferenceScreen screen = getPreferenceManager()
                .createPreferenceScreen(this);
        // The empty screen is installed first so that addPreferencesFromResource adds the XML
        // entries to it.
        setPreferenceScreen(screen);

        addPreferencesFromResource(R.xml.pref_data_sync);

        // The set-location entry is removed from the screen but kept in locationPref. It is put
        // back near the end only when WeatherUtil.hasProvider returns false.
        Preference locationPref = findPreference(getString(R.string.pref_key_location_set));
        screen.removePreference(locationPref);
        screen.removePreference(locationPref);


        setupRefreshNowOnClickListener(findPreference(getString(R.string.pref_key_sync_force)));

        bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_sync_frequency)));

        bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_key_weather_location)));

        // Loaded before the click toggle is bound and before the icon is picked, so both start
        // from the stored unit.
        tempUnitStatus = WeatherUtil.getWeatherTempUnitSetting(this);
        Preference temperatureUnitPref = findPreference(getString(R.string.pref_key_temp_unit));


        // The stored sync setting is expected to be one of the list's values. Its index sets both
        // the shown label and the selected entry.
        ListPreference pref = (ListPreference) findPreference(getString(R.string.pref_key_sync_frequency));
        int index = pref.findIndexOfValue(WeatherUtil.getWeatherSyncSetting(this));
        pref.setSummary(pref.getEntries()[index]);
        pref.setValueIndex(index);

        Preference prefLocation = findPreference(getString(R.string.pref_key_weather_location));
        String locationSetting = WeatherUtil.getWeatherLocationSetting(this);
        // The summary shows the display form of the stored location rather than the raw stored
        // value.
        prefLocation.setSummary(WeatherLocationPreference.getDisplayValue(getApplicationContext(), locationSetting));


        // Binds the click toggle that flips tempUnitStatus and swaps the icon.
        bindPreferenceSwitchTempUnit(temperatureUnitPref);

        if (!WeatherUtil.hasProvider(this)) {
            screen.addPreference(locationPref);
            setupSetLocation(locationPref);
            bindPreferenceSummaryToValue(locationPref);
        }


        // The icon reflects the current unit: "C" shows the Celsius icon, and any other value
        // shows the Fahrenheit one.
        if ("C".equals(tempUnitStatus)) {
            temperatureUnitPref.setIcon(R.drawable.temp_unit_c);
        } else {
            temperatureUnitPref.setIcon(R.drawable.temp_unit_f);
        }
    }

    /**
     * Each click flips the unit: "C" becomes "F", and anything else becomes "C". For example, a
     * stored "F" clicked twice ends as "F" again. Nothing is saved until Done.
     */
    private void bindPreferenceSwitchTempUnit(Preference preference) {

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if ("C".equals(tempUnitStatus)) {
                    preference.setIcon(R.drawable.temp_unit_f);
                    tempUnitStatus = "F";
                } else {
                    preference.setIcon(R.drawable.temp_unit_c);
                    tempUnitStatus = "C";
                }
                return true;
            }
        });
    }

    private void setupRefreshNowOnClickListener(Preference pref) {
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The toast shows the row's own title. The refresh still happens only for the two
                // matching themes.
                Toast.makeText(getApplicationContext(), preference.getTitle(), Toast.LENGTH_LONG).show();
                updateWeatherNow();
                return true;
            }
        });
    }

    private void setupSetLocation(Preference pref) {
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                goLocationSetting();
                return true;
            }
        });
    }

    private void goLocationSetting() {
        // Opens the system location source settings, so the user can turn on a location provider.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    private void updateWeatherNow() {
        if (mFromTheme == THEME_DIY || mFromTheme == PULL_RING) {
            updateWeather();
        }
    }

    /**
     * Sends an app-defined broadcast asking the weather alarm handler to update, tagged with the
     * RETRY status.
     */
    private void updateWeather() {
        Intent intent = new Intent();
        intent.setAction("app.wd.launcher.action.ACTION_ALARM_UPDATE_WEATHER");
        intent.putExtra("Status", WeatherHelper.RESULT.RETRY);
        sendBroadcast(intent);
    }

    /**
     * Every bound preference gets the same listener instance, created on first use.
     */
    public void bindPreferenceSummaryToValue(Preference preference) {
        if (sBindPreferenceSummaryToValueListener == null) {
            buildListener();
        }
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
    }

    private void buildListener() {
        if (sBindPreferenceSummaryToValueListener == null) {
            sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String stringValue;
                    if (preference.getKey().equals("sync_frequency")) {
                        stringValue = value.toString();
                        if (!preference.getSharedPreferences().getString("sync_frequency", "-1").equals(stringValue)) {
                        }
                    }
                    // For a list, the summary becomes the entry label of the new value and the
                    // sync setting is saved. A value not in the list gives index -1, so the
                    // summary is cleared and null is stored. The alarm is then rescheduled.
                    if (preference instanceof ListPreference) {
                        String stringValue1 = value.toString();
                        ListPreference listPreference = (ListPreference) preference;
                        int prefIndex = listPreference.findIndexOfValue(stringValue1);
                        preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
                        WeatherUtil.setWeatherSyncSetting(SettingsActivity.this, (prefIndex >= 0) ? stringValue1 : null);
                        rescheduleAlarm();
                    } else if (preference instanceof WeatherLocationPreference) {
                        stringValue = value.toString();
                        preference.setSummary(WeatherLocationPreference.getDisplayValue(preference.getContext(), stringValue));
                        WeatherUtil.setWeatherLocationSetting(SettingsActivity.this, stringValue);
                    } else {
                        preference.setSummary(value.toString());
                    }
                    // Returning true lets the preference persist the new value itself, in addition
                    // to the WeatherUtil writes above.
                    return true;
                }
            };
        }
    }

    private void rescheduleAlarm() {
        // Without a matching theme code, sync changes are saved but no alarm is rescheduled.
        if (mFromTheme == THEME_DIY || mFromTheme == PULL_RING) {
            AlarmHelper.rescheduleAlarm(this, "app.wd.launcher.action.ACTION_ALARM_UPDATE_WEATHER");
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Together with onResume, this keeps the shared preference listener active only while the
        // screen is in front.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, for example when onCreate
        // ended before registering it. That exception is swallowed.
        try {
            unregisterReceiver(mLocationReceiver);
        } catch (Exception e) {
        }
    }
}
