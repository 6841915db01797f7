/*
 * Robolectric tests for the DIY home-screen widgets. Widgets are added through
 * ShadowAppWidgetManager, and DiyWidgetService is created and fed the start intents the providers
 * queued. Each widget is then checked through the bitmap in its img_host ImageView: not blank, of
 * the expected size, and redrawn when the time, time zone or battery changes. Other tests cover
 * click routing through WidgetClickActivity, a widget loaded from the launcher's favorites, the
 * service's binder calls (previews, package checks, update callbacks), broken or file-based
 * layouts, saved layouts, and weather drawn for a chosen city.
 */
package app.wd.launcher.widgetdiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ImageView;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.TestPhone;
import app.wd.launcher.theme.weather.SettingsActivity;
import app.wd.launcher.theme.weather.utils.AppWeatherClient;
import app.wd.launcher.theme.weather.utils.WeatherHelper;
import app.wd.launcher.theme.weather.utils.WeatherUtil;
import app.wd.launcher.view.DiyWidgetHostView;
import app.wd.launcher.widgetdiy.provider.WidgetProvider;
import app.wd.launcher.widgetdiy.provider.WidgetProvider1;
import app.wd.launcher.widgetdiy.provider.WidgetProvider2;
import app.wd.launcher.widgetdiy.provider.WidgetProvider3;
import app.wd.launcher.widgetdiy.provider.WidgetProviderSdcard;
import app.wd.launcher.widgetdiy.receiver.BatteryChangedReceiver;
import app.wd.launcher.widgetdiy.receiver.ScreenOnOffReceiver;
import app.wd.launcher.widgetdiy.receiver.TimeChangedReceiver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;
import unnamed.DiyWidgetServiceManager;
import unnamed.IDiyWidgetService;
import unnamed.IDiyWidgetUpdateCallback;
import unnamed.WidgetDiyPrefs;

/**
 * The DIY home-screen widgets: the system's widget host is played by Robolectric's
 * AppWidgetManager, which binds widget ids to the providers and keeps the RemoteViews pushed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyWidgetTest {
    /**
     * The order matters: the bitmaps are checked by position, and WidgetProvider1 starts with the
     * default_1 layout, so index 2 holds the default_2 layout and index 3 the one that shows no
     * battery.
     */
    private static final Class<?>[] PROVIDERS = {WidgetProvider.class, WidgetProvider1.class, WidgetProvider2.class,
            WidgetProvider3.class, WidgetProviderSdcard.class};

    private Application app;
    private ShadowAppWidgetManager widgets;
    private ServiceController<DiyWidgetService> service;
    /**
     * Captured before any test changes it, so tearDown can restore the time zone the timezone test
     * replaces.
     */
    private TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The receivers are process singletons: each test process starts them afresh.
        for (Class<?> receiver : new Class<?>[]{BatteryChangedReceiver.class, TimeChangedReceiver.class, ScreenOnOffReceiver.class}) {
            // Cleared before each test so no receiver instance is left over from an earlier test.
            ReflectionHelpers.setStaticField(receiver, "instance", null);
        }
        // Sent as a sticky broadcast, so a receiver registered later, such as when the service
        // starts, gets level 80 at once.
        setBattery(80);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        if (service != null) {
            service.destroy();
        }
    }

    private void setBattery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000));
        // Sticky broadcasts are delivered through the main looper, so it is idled before the
        // battery level counts as applied.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private int addWidget(Class<?> provider) {
        // Binds a new widget id to the provider with the widget_element_host layout and runs the
        // provider's update, which queues the start intents that startService replays.
        return widgets.createWidget((Class<? extends AppWidgetProvider>) provider, R.layout.widget_element_host);
    }

    /** The service as the system starts it: with the intents the providers sent. */
    private void startService() {
        // Created first, then every queued start intent is delivered in order, each with start id
        // 1.
        service = Robolectric.buildService(DiyWidgetService.class).create();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
        idle();
    }

    private Bitmap widgetBitmap(int widgetId) {
        ImageView image = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.img_host);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // A copy, so a later redraw cannot change the bitmap kept for comparison.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private static boolean isBlank(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Blank means every pixel is 0, that is fully transparent; a bitmap with no pixels
                // counts as blank.
                if (bitmap.getPixel(x, y) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private int dp(int dp) {
        // For example, at density 2.0, dp(260) gives 520 pixels.
        return Math.round(dp * app.getResources().getDisplayMetrics().density);
    }

    @Test
    public void eachProviderDrawsItsLayoutAndRedrawsOnTimeAndBatteryChanges() {
        List<Integer> ids = new ArrayList<>();
        for (Class<?> provider : PROVIDERS) {
            // All widgets exist before the service starts, so its first pass draws every one.
            ids.add(addWidget(provider));
        }
        startService();
        List<Bitmap> before = new ArrayList<>();
        for (int id : ids) {
            Bitmap bitmap = widgetBitmap(id);
            assertFalse(isBlank(bitmap));
            before.add(bitmap);
        }
        // default_2 is 260dp x 120dp, the others 300dp x 110dp.
        assertEquals(dp(260), before.get(2).getWidth());
        assertEquals(dp(110), before.get(1).getHeight());
        assertFalse(before.get(1).sameAs(before.get(3)));

        setBattery(15);
        for (int i = 0; i < ids.size(); i++) {
            // default_3 shows no battery.
            assertEquals(i == 3, widgetBitmap(ids.get(i)).sameAs(before.get(i)));
        }

        // Snapshots taken after the battery change, so only the time zone differs from now on.
        Bitmap[] beforeTime = new Bitmap[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            beforeTime[i] = widgetBitmap(ids.get(i));
        }
        // Switches to a zone whose raw offset differs from the current one (GMT+05:30 when it was
        // 0, otherwise GMT), so the shown clock has to change.
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone.getRawOffset() == 0 ? "GMT+05:30" : "GMT"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        for (int i = 0; i < ids.size(); i++) {
            assertFalse(widgetBitmap(ids.get(i)).sameAs(beforeTime[i]));
        }
    }

    private Intent clickWidget(int widgetId) {
        widgets.getViewFor(widgetId).findViewById(R.id.img_host).performClick();
        idle();
        // The widget's click first opens WidgetClickActivity. Creating it gives either the
        // settings activity it starts or, when it shows a choice dialog, null.
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetClickActivity.class.getName(), click.getComponent().getClassName());
        Robolectric.buildActivity(WidgetClickActivity.class, click).create();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aClickOpensTheSettingsOfWhatTheWidgetShows() {
        int timeAndWeather = addWidget(WidgetProvider.class);
        int timeOnly = addWidget(WidgetProvider2.class);
        startService();

        assertEquals(Settings.ACTION_DATE_SETTINGS, clickWidget(timeOnly).getAction());

        // Both: a list of the two settings.
        assertEquals(null, clickWidget(timeAndWeather));
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        // Item 1 of the list is the weather setting, which opens the weather settings in DIY mode.
        shadowOf(list).performItemClick(1);
        Intent weather = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), weather.getComponent().getClassName());
        assertEquals(SettingsActivity.THEME_DIY, weather.getIntExtra(SettingsActivity.EXTRA_THEME, -1));
    }

    @Test
    public void aDiyWidgetOnTheDesktopShowsItsLayout() throws Exception {
        TestPhone.freshInstall(app);
        // A favorites row for screen 1 at cell (0, 2), spanning 4 by 2, whose provider is the
        // default_2 asset layout.
        ContentValues values = new ContentValues();
        values.put("_id", 1000);
        values.put("itemType", 5);
        values.put("container", -100);
        values.put("screen", 1);
        values.put("cellX", 0);
        values.put("cellY", 2);
        values.put("spanX", 4);
        values.put("spanY", 2);
        values.put("appWidgetProvider", "assets:widget/default_2");
        app.getContentResolver().insert(Uri.parse("content://app.wd.launcher.settings/favorites"), values);
        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        TestPhone.idle();

        DiyWidgetHostView widget = (DiyWidgetHostView) launcher.getWorkspace().getLayoutByScreenId(1)
                .getShortcutsAndWidgets().getChildAt(0, 2);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.img_host)).getDrawable()).getBitmap();
        // The default_2 layout's width is the proof that the desktop widget used that layout.
        assertEquals(dp(260), bitmap.getWidth());
        assertFalse(isBlank(bitmap));

        // default_2 shows the time and no weather.
        widget.performClick();
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetClickActivity.class.getName(), click.getComponent().getClassName());
        assertTrue(click.getBooleanExtra("hasCalendar", false));
        assertFalse(click.getBooleanExtra("hasWeather", true));
    }

    @Test
    public void previewRendersLayoutsAndPackagesAreReported() throws Exception {
        service = Robolectric.buildService(DiyWidgetService.class).create();
        Intent bind = new Intent("app.wd.launcher.diy_widget_service").setPackage("app.wd.launcher");
        // Any bindService call with an intent equal to bind is answered with the service's own
        // binder, which lets DiyWidgetServiceManager connect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DiyWidgetService.class), service.get().onBind(bind));
        DiyWidgetServiceManager manager = DiyWidgetServiceManager.getInstance(app);
        final boolean[] ready = new boolean[1];
        manager.connect(new DiyWidgetServiceManager.ServiceReadyListener() {
            @Override
            public void onReady() {
                ready[0] = true;
            }
        });
        // The connection is delivered on the main looper, so onReady can only have run after
        // idling.
        idle();
        assertTrue(ready[0]);
        IDiyWidgetService widgetService = manager.getService();

        Bitmap preview = widgetService.loadPreview("assets:widget/default_1");
        assertEquals(dp(300), preview.getWidth());
        assertFalse(isBlank(preview));
        assertTrue(widgetService.hasPackage("app.wd.launcher"));
        assertFalse(widgetService.hasPackage("no.such.package"));
        assertFalse(widgetService.isWidgetAvailable("no.such.package"));

        final List<String> removed = new ArrayList<>();
        manager.registerCallback(new IDiyWidgetUpdateCallback.Stub() {
            @Override
            public void onWidgetUpdated(String packageName, boolean enabled, boolean reload) {
                removed.add(packageName + " " + enabled);
            }
        });
        // The callback must report the removed package with enabled set to false.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.widgets")));
        idle();
        assertEquals("[com.example.widgets false]", removed.toString());
    }

    private File writeLayout(String name, String xml) throws IOException {
        // Layouts live at files/widget/<name>/widget.xml. A bare name and a "file:" path to the
        // same directory render the same bitmap.
        File dir = new File(app.getFilesDir(), "widget/" + name);
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "widget.xml"))) {
            writer.write(xml);
        }
        return dir;
    }

    @Test
    public void brokenLayoutsShowTheErrorTextAndFileConfigsAreRead() throws Exception {
        service = Robolectric.buildService(DiyWidgetService.class).create();
        IDiyWidgetService widgetService = IDiyWidgetService.Stub.asInterface(service.get().onBind(new Intent()));

        // An unknown root tag and bad XML: one line of error text in place of a crash.
        writeLayout("unknown_root", "<NoSuchElement layout_width=\"300dp\" layout_height=\"110dp\"/>");
        // Truncated XML: the element is never closed.
        writeLayout("bad_xml", "<AbsoluteElement layout_width=\"300dp\"");
        for (String config : new String[]{"unknown_root", "bad_xml"}) {
            Bitmap error = widgetService.loadPreview(config);
            assertFalse(isBlank(error));
            // Less than 30 dp high: the error text takes a single line.
            assertTrue(error.getHeight() < dp(30));
        }

        // An unknown child is left out and the rest is drawn.
        File dir = writeLayout("custom", "<AbsoluteElement layout_width=\"200dp\" layout_height=\"50dp\" background=\"#FF336699\">"
                + "<NoSuchElement/><TextElement type=\"BATTERY\" data='{\"batteryFormat\":\"L\"}'/></AbsoluteElement>");
        Bitmap custom = widgetService.loadPreview("custom");
        assertEquals(dp(200), custom.getWidth());
        assertTrue(widgetService.loadPreview("file:" + dir.getPath()).sameAs(custom));

        // A missing layout shows the default one; its retries must not crash the preview.
        Bitmap fallback = widgetService.loadPreview("assets:widget/no_such_widget");
        assertTrue(fallback.sameAs(widgetService.loadPreview("assets:widget/default")));
        // Runs ten minutes of scheduled main-looper work, so the fallback's retries execute within
        // the test.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(10));
    }

    @Test
    public void aChosenLayoutSurvivesTheProvidersUpdate() {
        int id = addWidget(WidgetProvider1.class);
        assertEquals("assets:widget/default_1", WidgetDiyPrefs.getWidgetLayout(app, id));
        WidgetDiyPrefs.saveWidgetLayout(app, id, "assets:widget/default_3");
        // Another onUpdate from the provider must keep the saved default_3 and not reset the
        // layout to default_1.
        widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});
        assertEquals("assets:widget/default_3", WidgetDiyPrefs.getWidgetLayout(app, id));
    }

    /** One line of text: a WEATHER element, or the text it should show written in. */
    private void writeTextLayout(String name, String element) throws IOException {
        // Every text layout has the same size and background, so two of them are pixel-equal
        // exactly when their text is drawn the same.
        writeLayout(name, "<AbsoluteElement layout_width=\"240dp\" layout_height=\"30dp\" background=\"#FF203048\">"
                + "<TextElement textSize=\"16sp\" " + element + "/></AbsoluteElement>");
    }

    @Test
    public void aWidgetShowingWeatherDrawsTheChosenCitysWeatherAfterARefresh() throws Exception {
        // Per-test here; the weather request needs the server.
        StubServer.start();
        // The weather singletons live as long as the process: this test is a new one.
        ReflectionHelpers.setStaticField(AppWeatherClient.class, "me", null);
        ReflectionHelpers.setStaticField(WeatherHelper.class, "sSelf", null);
        ReflectionHelpers.setStaticField(WeatherHelper.class, "mResult", WeatherHelper.RESULT.UNKOWN);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both location providers off, the only city the weather can come from is the saved
        // setting.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        writeTextLayout("weather", "type=\"WEATHER\" data='{\"weatherFormat\":\"A T U S W\"}'");
        // &lt; is the XML escape for <; this is what the WEATHER element shows when it has no
        // data.
        writeTextLayout("no_weather", "text=\"N/A N/A ℉ N/A &lt;5km/h\"");
        // Tokyo: -1.5 °C is 29.3 °F, wind 1.5 m/s is 3.4 mph or 5.4 km/h.
        writeTextLayout("tokyo", "text=\"Tokyo 29 ℉ Mist 5km/h\"");
        int id = addWidget(WidgetProvider.class);
        WidgetDiyPrefs.saveWidgetLayout(app, id, "weather");
        startService();
        IDiyWidgetService previews = IDiyWidgetService.Stub.asInterface(service.get().onBind(new Intent()));
        Bitmap tokyo = previews.loadPreview("tokyo");
        // Before a city is chosen, the weather widget looks exactly like the no-data text.
        assertTrue(widgetBitmap(id).sameAs(previews.loadPreview("no_weather")));

        WeatherUtil.setWeatherLocationSetting(app, "Tokyo,1850147");
        // The RETRY result in the alarm broadcast makes the weather refresh now.
        app.sendBroadcast(new Intent(WeatherHelper.ACTION_ALARM_UPDATE_WEATHER)
                .putExtra(WeatherHelper.RESULT_VALUE, WeatherHelper.RESULT.RETRY));
        // Polls until the widget redraws with Tokyo's weather, which matches the literal tokyo
        // layout pixel for pixel.
        TestPhone.await(() -> widgetBitmap(id).sameAs(tokyo));
    }
}
