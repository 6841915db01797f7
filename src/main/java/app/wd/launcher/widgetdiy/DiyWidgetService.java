package app.wd.launcher.widgetdiy;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.Telephony;
import android.util.SparseArray;

import app.wd.launcher.theme.weather.utils.WeatherHelper;
import app.wd.launcher.utils.WeatherFormat;
import app.wd.launcher.widgetdiy.provider.WidgetProvider;
import app.wd.launcher.widgetdiy.provider.WidgetProvider1;
import app.wd.launcher.widgetdiy.provider.WidgetProvider2;
import app.wd.launcher.widgetdiy.provider.WidgetProvider3;
import app.wd.launcher.widgetdiy.provider.WidgetProviderSdcard;
import app.wd.launcher.widgetdiy.receiver.BatteryChangedReceiver;
import app.wd.launcher.widgetdiy.receiver.ScreenOnOffReceiver;
import app.wd.launcher.widgetdiy.receiver.TimeChangedReceiver;


import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import unnamed.IDiyWidgetService;
import unnamed.IDiyWidgetUpdateCallback;
import unnamed.PackageUtils;
import unnamed.SmsUriProvider;
import unnamed.WidgetDiyPrefs;
import unnamed.WidgetElementHost;

/**
 * Draws the DIY home-screen widgets: one WidgetElementHost per widget id of the five providers,
 * redrawn on time ticks, battery changes, weather updates and new missed calls or messages. Bound with action
 * app.wd.launcher.diy_widget_service it renders previews and tells which packages hold widgets.
 */
public class DiyWidgetService extends Service {
    public static final String ACTION_RELAYOUT = "app.wd.launcher.widgetdiy.WIDGET_RELAYOUT";
    public static final String ACTION_CHANGE = "app.wd.launcher.widgetdiy.WIDGET_CHANGE";
    public static final String ACTION_DELETE = "app.wd.launcher.widgetdiy.WIDGET_DELETE";
    public static final String ACTION_BATTERY_TEST = "app.wd.launcher.widgetdiy.BATTERY_TEST";

    /** The message codes of WidgetElementHost. */
    private static final int REFRESH_ALL = 0, REFRESH_CALENDAR = 1, REFRESH_BATTERY = 2, REFRESH_WEATHER = 3,
            REFRESH_COMMUNICATION = 4;

    private static final Class<?>[] PROVIDERS = {WidgetProvider.class, WidgetProvider1.class, WidgetProvider2.class,
            WidgetProvider3.class, WidgetProviderSdcard.class};

    /**
     * What the widgets show. weatherInfo is never null: it stays empty until weather arrives.
     */
    public static class WidgetData {
        public long time;
        public WeatherFormat.WeatherInfo weatherInfo = new WeatherFormat.WeatherInfo();
        public int batteryLevel;
        /** Battery voltage in mV. */
        public int volt;
        public int missedCalls;
        public int unreadMessages;
    }

    private final SparseArray<WidgetElementHost> hosts = new SparseArray<>();
    private final WidgetData widgetData = new WidgetData();
    private final RemoteCallbackList<IDiyWidgetUpdateCallback> callbacks = new RemoteCallbackList<>();
    private AppWidgetManager appWidgetManager;
    private TimeChangedReceiver timeReceiver;
    private BatteryChangedReceiver batteryReceiver;
    private ScreenOnOffReceiver screenReceiver;
    private ContentObserver communicationObserver;

    /** Keeps the fetched weather in widgetData; a failed fetch (null weather) keeps what was shown. */
    private final WeatherHelper.WeatherObserver weatherObserver = new WeatherHelper.WeatherObserver() {
        @Override
        public void onCurrentWeatherUpdated(WeatherHelper.RESULT result, CurrentWeather weather) {
            if (weather == null) {
                return;
            }
            WeatherFormat.WeatherInfo info = widgetData.weatherInfo;
            info.weatherId = weather.weather.currentCondition.getWeatherId();
            info.humidity = weather.weather.currentCondition.getHumidity();
            // Fetched in imperial units: mph, while WeatherFormat reads km/h.
            info.windSpeed = weather.weather.wind.getSpeed() * 1.609344f;
            info.temperature = String.valueOf((int) weather.weather.temperature.getTemp());
            info.maxTemperature = String.valueOf((int) weather.weather.temperature.getMaxTemp());
            info.minTemperature = String.valueOf((int) weather.weather.temperature.getMinTemp());
            info.weatherStatus = weather.weather.currentCondition.getCondition();
            info.location = weather.weather.location.getCity();
            refresh(REFRESH_WEATHER);
        }

        @Override
        public void onForecastWeatherUpdated(WeatherHelper.RESULT result, WeatherForecast forecast) {
            if (forecast != null) {
                widgetData.weatherInfo.dayForecastList = forecast.getForecast();
                refresh(REFRESH_WEATHER);
            }
        }
    };

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getData().getSchemeSpecificPart();
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            boolean added = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
            if (added ? !isWidgetAvailable(packageName) : replacing) {
                return;
            }
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).onWidgetUpdated(packageName, added, replacing);
                } catch (RemoteException ignore) {
                }
            }
            callbacks.finishBroadcast();
            // Widgets showing a layout of this package load it again (or the default once it is gone).
            for (int i = 0; i < hosts.size(); i++) {
                if (hosts.valueAt(i).getWidgetConfig().startsWith(packageName + ":")) {
                    relayout(hosts.keyAt(i));
                }
            }
        }
    };

    private final IDiyWidgetService.Stub binder = new IDiyWidgetService.Stub() {
        @Override
        public Bitmap loadPreview(String config) {
            WidgetElementHost host = new WidgetElementHost(DiyWidgetService.this, config);
            host.setSize(1, 1);
            host.refreshByType(REFRESH_ALL, widgetData);
            return host.getBitmap();
        }

        @Override
        public boolean hasPackage(String packageName) {
            return PackageUtils.isPackageInstalled(packageName);
        }

        @Override
        public boolean isWidgetAvailable(String packageName) {
            return DiyWidgetService.this.isWidgetAvailable(packageName);
        }

        @Override
        public void registerCallback(IDiyWidgetUpdateCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(IDiyWidgetUpdateCallback callback) {
            callbacks.unregister(callback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appWidgetManager = AppWidgetManager.getInstance(this);
        widgetData.time = System.currentTimeMillis();
        countCommunication();
        for (Class<?> provider : PROVIDERS) {
            for (int widgetId : appWidgetManager.getAppWidgetIds(new ComponentName(this, provider))) {
                relayout(widgetId);
            }
        }

        timeReceiver = TimeChangedReceiver.getInstance(getApplicationContext());
        timeReceiver.setListener(new TimeChangedReceiver.TimeChangeListener() {
            @Override
            public void onTimeChanged() {
                widgetData.time = System.currentTimeMillis();
                refresh(REFRESH_CALENDAR);
            }
        });
        timeReceiver.register();

        batteryReceiver = BatteryChangedReceiver.getInstance(getApplicationContext());
        batteryReceiver.setListener(new BatteryChangedReceiver.BatteryLevelListener() {
            @Override
            public void onLevelChanged(int level) {
                readBattery();
                refresh(REFRESH_BATTERY);
            }
        });
        batteryReceiver.register();
        readBattery();

        // While the screen is off the clock is not ticked; turning it on redraws the time at once.
        screenReceiver = ScreenOnOffReceiver.getInstance(getApplicationContext());
        screenReceiver.setListener(new ScreenOnOffReceiver.ScreenStateListener() {
            @Override
            public void onScreenChanged(boolean on) {
                if (on) {
                    timeReceiver.register();
                } else {
                    timeReceiver.unregister();
                }
            }
        });
        screenReceiver.register();

        communicationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                countCommunication();
                refresh(REFRESH_COMMUNICATION);
            }
        };
        getContentResolver().registerContentObserver(SmsUriProvider.getMmsSmsUri(), true, communicationObserver);
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, communicationObserver);

        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);

        WeatherHelper weatherHelper = WeatherHelper.getInstance(this);
        weatherHelper.addWeatherObserver(weatherObserver);
        weatherHelper.loadCacheWeather(weatherObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (ACTION_RELAYOUT.equals(action)) {
                relayout(widgetId);
            } else if (ACTION_CHANGE.equals(action)) {
                // Sizes in dp: the width of portrait mode and its height.
                int width = intent.getIntExtra(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
                int height = intent.getIntExtra(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
                WidgetDiyPrefs.saveWidgetWidth(this, widgetId, width);
                WidgetDiyPrefs.saveWidgetHeight(this, widgetId, height);
                WidgetElementHost host = hosts.get(widgetId);
                if (host != null) {
                    host.setSize(width, height);
                    host.obtainMessage(REFRESH_ALL, widgetData).sendToTarget();
                }
            } else if (ACTION_DELETE.equals(action)) {
                hosts.remove(widgetId);
                WidgetDiyPrefs.clearWidgetConfig(this, widgetId);
            } else if (ACTION_BATTERY_TEST.equals(action)) {
                widgetData.batteryLevel = (widgetData.batteryLevel + 10) % 110;
                refresh(REFRESH_BATTERY);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        timeReceiver.unregister();
        batteryReceiver.unregister();
        screenReceiver.unregister();
        getContentResolver().unregisterContentObserver(communicationObserver);
        unregisterReceiver(packageReceiver);
        WeatherHelper.getInstance(this).removeWeatherObserver(weatherObserver);
        callbacks.kill();
        hosts.clear();
        super.onDestroy();
    }

    /**
     * Loads the widget's layout again and draws it with the current data.
     */
    private void relayout(int widgetId) {
        WidgetElementHost host = new WidgetElementHost(this, appWidgetManager, widgetId, WidgetDiyPrefs.getWidgetLayout(this, widgetId));
        host.setSize(WidgetDiyPrefs.getWidgetWidth(this, widgetId, 1), WidgetDiyPrefs.getWidgetHeight(this, widgetId, 1));
        hosts.put(widgetId, host);
        host.obtainMessage(REFRESH_ALL, widgetData).sendToTarget();
    }

    private void refresh(int what) {
        for (int i = 0; i < hosts.size(); i++) {
            hosts.valueAt(i).obtainMessage(what, widgetData).sendToTarget();
        }
    }

    private void readBattery() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            widgetData.batteryLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            widgetData.volt = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        }
    }

    private void countCommunication() {
        widgetData.missedCalls = count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                String.valueOf(CallLog.Calls.MISSED_TYPE), "1");
        widgetData.unreadMessages = count(Telephony.Sms.Inbox.CONTENT_URI, "read=?", "0")
                + count(Telephony.Mms.Inbox.CONTENT_URI, "read=?", "0");
    }

    /**
     * 0 when the provider is missing or the permission was not granted.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{BaseColumns._ID}, selection, args, null)) {
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Whether the installed package holds a DIY widget layout (assets widget/widget.xml).
     */
    boolean isWidgetAvailable(String packageName) {
        try {
            createPackageContext(packageName, 0).getAssets().open("widget/widget.xml").close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
