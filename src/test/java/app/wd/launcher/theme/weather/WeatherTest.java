/*
 * Tests the weather feature against StubServer. The settings activity opens a city dialog, and its
 * search or its automatic row stores a location value of a name and an id joined by a comma.
 * WeatherHelper fetches the current weather and the forecast for that value and reports each
 * result to its observers. Alarms carrying the update action schedule the next fetch. Before each
 * test the weather singletons and the static result are reset, the network location provider is
 * turned on and GPS is turned off. Tests tap preference rows and list items, idling the main
 * looper after each step, and use TestPhone.await for results that arrive later.
 */
package app.wd.launcher.theme.weather;

import static app.wd.launcher.TestPhone.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;

import app.wd.launcher.R;
import app.wd.launcher.theme.weather.location.LocationChooseDialog;
import app.wd.launcher.theme.weather.location.WeatherLocationPreference;
import app.wd.launcher.theme.weather.utils.AppWeatherClient;
import app.wd.launcher.theme.weather.utils.WeatherHelper;
import app.wd.launcher.theme.weather.utils.WeatherUtil;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** Weather settings, choosing a city, fetching and scheduling, with the stand-in weather server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * An alarm counts as a weather alarm only if its saved intent has this action.
     */
    private static final String ACTION = WeatherHelper.ACTION_ALARM_UPDATE_WEATHER;

    private Application app;
    private LocationManager locationManager;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The app's weather singletons live as long as the process: each test is a new process. */
    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(AppWeatherClient.class, "me", null);
        ReflectionHelpers.setStaticField(WeatherHelper.class, "sSelf", null);
        // The result is static too, so it is reset; otherwise the previous test's outcome would
        // carry over.
        ReflectionHelpers.setStaticField(WeatherHelper.class, "mResult", WeatherHelper.RESULT.UNKOWN);
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Network on and GPS off is the starting setup. The GPS and failure tests change it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    private static SettingsActivity settings() {
        // Opens the activity with the DIY theme extra; setup takes it through create, start and
        // resume.
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra(SettingsActivity.EXTRA_THEME, SettingsActivity.THEME_DIY)).setup().get();
    }

    /** Taps a row of the settings as the list does. */
    private static void tap(SettingsActivity settings, int key) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        Preference preference = settings.findPreference(settings.getString(key));
        // Finds the preference's row in the root adapter and clicks it by position, as a list tap
        // would. A key with no row clicks nothing.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == preference) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        // Idling lets any dialog or activity the click starts be posted before the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the location row of the settings; the city dialog it opens. */
    private LocationChooseDialog openCityDialog(SettingsActivity settings) {
        tap(settings, R.string.pref_key_weather_location);
        // The location row starts the dialog as an activity. It is built from the recorded intent
        // because Robolectric does not launch it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationChooseDialog.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LocationChooseDialog.class, started).setup().get();
    }

    private static void pick(LocationChooseDialog dialog, int row) {
        ListView list = (ListView) dialog.findViewById(R.id.city_list);
        // performItemClick needs a view for the row, so getView builds a fresh one.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The weather alarms set (the app sets others). */
    private List<ShadowAlarmManager.ScheduledAlarm> weatherAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        // Scans every scheduled alarm and keeps those whose PendingIntent holds the weather
        // action.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    private static String summary(SettingsActivity settings, int key) {
        // String.valueOf turns a null summary into "null" instead of throwing.
        return String.valueOf(settings.findPreference(settings.getString(key)).getSummary());
    }

    @Test
    public void citySearchedByPartOfItsNameIsChosenAndStored() throws Exception {
        SettingsActivity settings = settings();
        assertEquals("Automatic", summary(settings, R.string.pref_key_weather_location));
        final LocationChooseDialog dialog = openCityDialog(settings);

        ((EditText) dialog.findViewById(R.id.location_query)).setText("YOR");
        // Typing YOR searches by part of a name. Idling 500 ms lets a delayed search run before
        // the wait for results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        final ListView list = (ListView) dialog.findViewById(R.id.city_list);
        // Waits until a first result exists; exactly one city must match.
        await(() -> list.getAdapter().getItem(0) != null);
        assertEquals(1, list.getAdapter().getCount());
        pick(dialog, 0);

        assertTrue(dialog.isFinishing());
        // The stored value is the display name and the id, joined by a comma.
        assertEquals("New York,5128581", WeatherUtil.getWeatherLocationSetting(app));
        assertEquals("New York", summary(settings, R.string.pref_key_weather_location));
    }

    @Test
    public void automaticCityIsFoundFromTheDeviceLocation() throws Exception {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.86);
        here.setLongitude(2.34);
        here.setTime(System.currentTimeMillis());
        // A fresh last-known network fix in Paris. Row 0 of the dialog is the automatic choice,
        // which looks the city up from this fix.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        final SettingsActivity settings = settings();

        pick(openCityDialog(settings), 0);

        // The setting stays empty until the lookup finishes.
        await(() -> !WeatherUtil.getWeatherLocationSetting(app).isEmpty());
        assertEquals("Paris,2988507", WeatherUtil.getWeatherLocationSetting(app));
        assertEquals("Paris", summary(settings, R.string.pref_key_weather_location));
    }

    /** What a WeatherHelper observer gets. */
    private static class Observer implements WeatherHelper.WeatherObserver {
        /**
         * Records every result in order, but keeps only the latest weather objects.
         */
        final List<WeatherHelper.RESULT> results = new ArrayList<>();
        CurrentWeather current;
        WeatherForecast forecast;

        @Override
        public void onCurrentWeatherUpdated(WeatherHelper.RESULT result, CurrentWeather weather) {
            results.add(result);
            current = weather;
        }

        @Override
        public void onForecastWeatherUpdated(WeatherHelper.RESULT result, WeatherForecast weather) {
            results.add(result);
            forecast = weather;
        }
    }

    @Test
    public void refreshFetchesWeatherAndForecastOfTheChosenCity() throws Exception {
        WeatherUtil.setWeatherLocationSetting(app, "London,2643743");
        final Observer observer = new Observer();
        WeatherHelper helper = WeatherHelper.getInstance(app);
        helper.addWeatherObserver(observer);
        // Adding the observer starts a first fetch for London. Waiting for both caches keeps that
        // fetch from landing after the reset below.
        await(() -> helper.hasCacheCurrentWeather() && helper.hasCacheForecastWeather());
        // London's results may have reached the observer: only Tokyo's count from here.
        observer.current = null;
        observer.forecast = null;

        WeatherUtil.setWeatherLocationSetting(app, "Tokyo,1850147");
        // The force-sync row refreshes for the setting stored now, which is Tokyo.
        tap(settings(), R.string.pref_key_sync_force);
        await(() -> observer.current != null && observer.forecast != null);

        assertEquals("Tokyo", observer.current.weather.location.getCity());
        assertEquals(701, observer.current.weather.currentCondition.getWeatherId());
        assertEquals(29.3, observer.current.weather.temperature.getTemp(), 0.01); // -1.5 °C in °F
        // The forecast has 7 entries, and the condition id at index 2 comes from the server's
        // Tokyo data.
        assertEquals(7, observer.forecast.getForecast().size());
        assertEquals(601, observer.forecast.getForecast(2).weather.currentCondition.getWeatherId());
    }

    @Test
    public void chosenFrequencyReschedulesTheAlarmAndDoneKeepsTheUnit() throws Exception {
        SettingsActivity settings = settings();

        tap(settings, R.string.pref_key_sync_frequency);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        long now = System.currentTimeMillis();

        assertEquals(1, weatherAlarms().size());
        // The next alarm is expected 3 h after now, within 1 s, because now is read after the tap.
        assertEquals(now + 3 * 3600 * 1000, weatherAlarms().get(0).triggerAtTime, 1000);
        assertEquals("3 hours", summary(settings, R.string.pref_key_sync_frequency));
        assertEquals("10800", WeatherUtil.getWeatherSyncSetting(app));

        tap(settings, R.string.pref_key_temp_unit);
        // The action bar's custom view acts as the Done button. Clicking it keeps the C unit and
        // finishes the activity.
        settings.getActionBar().getCustomView().performClick();
        assertEquals("C", WeatherUtil.getWeatherTempUnitSetting(app));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void locationValueRules() {
        // An empty value means automatic: the id is empty and the display reads "Automatic".
        // Otherwise the id is the part after the last comma, so "Washington, D.C.,4140963" splits
        // into "Washington, D.C." and 4140963.
        assertEquals("", WeatherLocationPreference.getWoeidFromValue(""));
        assertEquals("Automatic", WeatherLocationPreference.getDisplayValue(app, ""));
        assertEquals("4140963", WeatherLocationPreference.getWoeidFromValue("Washington, D.C.,4140963"));
        assertEquals("Washington, D.C.", WeatherLocationPreference.getDisplayValue(app, "Washington, D.C.,4140963"));
    }

    @Test
    public void automaticRefreshFindsTheCityByGpsWhenNetworkLocationIsOff() throws Exception {
        // With GPS on, network off and a GPS fix near London, the automatic city must come from
        // GPS.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.4);
        here.setLongitude(-0.3);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        final WeatherHelper helper = WeatherHelper.getInstance(app);
        final Observer observer = new Observer();
        helper.addWeatherObserver(observer);

        await(() -> observer.current != null && observer.forecast != null);
        assertEquals("London", observer.current.weather.location.getCity());
    }

    @Test
    public void failuresReachTheObserversWithoutWeather() throws Exception {
        // With both providers off and no city set, the settings show the location-set row and a
        // refresh ends with FAILED_NO_CITY.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SettingsActivity settings = settings();
        assertNotNull(settings.findPreference(settings.getString(R.string.pref_key_location_set)));
        final Observer observer = new Observer();
        WeatherHelper.getInstance(app).addWeatherObserver(observer);
        tap(settings, R.string.pref_key_sync_force);
        assertEquals(WeatherHelper.RESULT.FAILED_NO_CITY, observer.results.get(observer.results.size() - 1));

        // For this id the fetch ends with FAILED_CONN, and the observer never receives weather
        // objects.
        WeatherUtil.setWeatherLocationSetting(app, "Atlantis,1");
        tap(settings, R.string.pref_key_sync_force);
        await(() -> observer.results.contains(WeatherHelper.RESULT.FAILED_CONN));
        assertNull(observer.current);
        assertNull(observer.forecast);
    }

    @Test
    public void alarmFetchesAgainAndSetsTheNextOne() throws Exception {
        WeatherUtil.setWeatherLocationSetting(app, "Paris,2988507");
        final WeatherHelper helper = WeatherHelper.getInstance(app);
        final Observer observer = new Observer();
        helper.addWeatherObserver(observer);
        await(() -> observer.forecast != null);
        observer.current = null;
        observer.forecast = null;
        assertEquals(1, weatherAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = weatherAlarms().get(0);
        // The first alarm is one hour out, within 1 s.
        assertEquals(System.currentTimeMillis() + 3600 * 1000, alarm.triggerAtTime, 1000);

        // A frequency of -1 stops scheduling: firing the alarm fetches again but sets no next
        // alarm.
        WeatherUtil.setWeatherSyncSetting(app, "-1");
        // send() fires the PendingIntent the way the alarm would.
        alarm.operation.send();
        await(() -> observer.current != null && observer.forecast != null);
        assertEquals("Paris", observer.current.weather.location.getCity());
        assertTrue(weatherAlarms().isEmpty());
    }
}
