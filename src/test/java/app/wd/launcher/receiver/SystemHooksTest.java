/*
 * Sends the app the broadcasts the system or another app would send, and checks what follows:
 * started activities, preferences, notifications, removed shortcuts, the Themes badge and the
 * search widget. deliver resolves each intent against the manifest, requires exactly one match and
 * calls that receiver's onReceive directly. The badge tests use sendBroadcast instead and let the
 * launcher settle. Before each test, static fields of ThemeNotificationObserver and AppPrefs are
 * cleared by reflection so nothing set by an earlier test carries over. Tests that need the home
 * screen build a Launcher after a fresh install.
 */
package app.wd.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.TestActivity;
import app.wd.launcher.TestPhone;
import app.wd.launcher.mvplist.ThemesActivity;
import app.wd.launcher.observer.ThemeNotificationObserver;
import app.wd.launcher.provider.WidgetProviderSearch;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppPrefs;
import unnamed.ItemInfo;
import unnamed.LauncherContract;
import unnamed.LauncherPrefs;

/**
 * The system hooks: broadcasts sent as the system or another app sends them, through the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemHooksTest {
    /**
     * Package of the stand-alone theme app that installTheme registers.
     */
    private static final String THEME = "app.wd.launcher.theme.sample";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test is a new process: the app's static singletons and caches start empty. */
    @Before
    public void newProcess() {
        // Cleared so a singleton built by an earlier test is not reused.
        ReflectionHelpers.setStaticField(ThemeNotificationObserver.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPrefs.class, "newThemePkgs", null);
        // Zeroed so an earlier test's report time cannot hold back this test's report.
        ReflectionHelpers.setStaticField(AppPrefs.class, "themeNumReportTime", 0L);
    }

    /**
     * The host's part: the one manifest receiver whose filter matches gets the broadcast (Robolectric's
     * own delivery ignores the data part of manifest filters).
     */
    private void deliver(Intent intent) throws Exception {
        // The query also matches the data part, and the size check fails when no receiver or
        // several match, so each test also checks the manifest's filters.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Another app on the phone that the launcher counts as a theme. */
    private void installTheme() {
        // Registered with the theme action, which is what makes the launcher count this app as a
        // theme.
        TestPhone.installApp(shadowOf(app.getPackageManager()), THEME, THEME + ".ThemeActivity", "Sample theme",
                "app.wd.launcher.theme.apk_action", android.R.drawable.ic_menu_gallery);
    }

    @Test
    public void bootStartsTheLauncher() throws Exception {
        // The boot broadcast must start the launcher.
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Launcher.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theSixHourlyAlarmReportsTheThemeCountOnceADay() throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm is already scheduled when the test runs; its repeat interval is 6 × 3,600,000
        // = 21,600,000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, alarm.interval);
        // The alarm's saved intent is delivered as the firing would deliver it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        deliver(fired);
        // no theme installed: nothing to report
        assertFalse(app.getSharedPreferences("common_pref", 0).contains("theme_num_time"));
        installTheme();
        deliver(fired);
        long reported = app.getSharedPreferences("common_pref", 0).getLong("theme_num_time", 0);
        // With one theme installed, the report time is stored and is within the last minute.
        assertTrue(System.currentTimeMillis() - reported < 60000);
    }

    @Test
    public void aThemeAppsConfigIsWrittenToTheLaunchersPrefs() throws Exception {
        Bundle config = new Bundle();
        // launcher_config_key names which entry of the bundle to copy; here the int 2 under
        // KEY_SHOW_DOCK_APP.
        config.putString("launcher_config_key", LauncherPrefs.KEY_SHOW_DOCK_APP);
        config.putInt(LauncherPrefs.KEY_SHOW_DOCK_APP, 2);
        deliver(new Intent("app.wd.launcher.ACTION_LAUNCHER_CONFIG").putExtra("launcher_config", config));
        assertEquals(2, LauncherPrefs.getPrefs(app).getInt(LauncherPrefs.KEY_SHOW_DOCK_APP, 0));
    }

    @Test
    public void aSharedThemeIsMarkedAndAConfigWithoutItsBundleIsIgnored() throws Exception {
        Bundle config = new Bundle();
        // theme_shared_value is a special key: it marks "fb_shared" + package as true and is not
        // stored itself.
        config.putString("launcher_config_key", "theme_shared_value");
        config.putString("theme_shared_value", THEME);
        deliver(new Intent("app.wd.launcher.ACTION_LAUNCHER_CONFIG").putExtra("launcher_config", config));
        assertTrue(LauncherPrefs.getPrefs(app).getBoolean("fb_shared" + THEME, false));
        assertFalse(LauncherPrefs.getPrefs(app).contains("theme_shared_value"));
        Object before = LauncherPrefs.getPrefs(app).getAll();
        // An intent without the bundle changes nothing; the map of every preference is compared
        // before and after.
        deliver(new Intent("app.wd.launcher.ACTION_LAUNCHER_CONFIG"));
        assertEquals(before, LauncherPrefs.getPrefs(app).getAll());
    }

    @Test
    public void theInstallReferrerStoresTheChannel() throws Exception {
        // Each referrer maps to a channel: utm_source=iconpack gives "iconpack",
        // utm_source=retro_theme gives "theme", no referrer gives "org", and a referrer without
        // those gives "others".
        deliver(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=iconpack&utm_medium=banner"));
        assertEquals("iconpack", LauncherPrefs.getChannel(app));
        deliver(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=retro_theme"));
        assertEquals("theme", LauncherPrefs.getChannel(app));
        deliver(new Intent("com.android.vending.INSTALL_REFERRER"));
        assertEquals("org", LauncherPrefs.getChannel(app));
        deliver(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "gclid=1"));
        assertEquals("others", LauncherPrefs.getChannel(app));
    }

    @Test
    public void theFeaturedThemeNotificationOpensTheThemeStore() throws Exception {
        // The requestCode is used as the notification id, so the notification is looked up under
        // 1.
        deliver(new Intent("app.wd.launcher.action.theme.featured.NEW").putExtra("requestCode", 1));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals(app.getString(R.string.notification_new_featured_title), shadowOf(n).getContentTitle().toString());
        // Firing the content intent opens the store with from="notification" and to equal to the
        // requestCode; the notification cancels itself when tapped.
        n.contentIntent.send();
        Intent opened = nextStarted();
        assertEquals(ThemesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("notification", opened.getStringExtra("from"));
        assertEquals(1, opened.getIntExtra("to", 0));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void theIconPackNotificationHasItsTextsAndASentTitleWins() throws Exception {
        // requestCode 2 gets the icon pack text; the title extra replaces the default title.
        deliver(new Intent("app.wd.launcher.action.theme.featured.NEW").putExtra("requestCode", 2)
                .putExtra("title", "Neon icons"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("Neon icons", shadowOf(n).getContentTitle().toString());
        assertEquals(app.getString(R.string.notification_new_iconpack_message), shadowOf(n).getContentText().toString());
    }

    private int countFavorites(String title) {
        // Counts favorites rows by exact title; the cursor is closed before returning.
        Cursor c = app.getContentResolver().query(LauncherContract.FavoritesContract.FAVORITES_NOTIFY_URI,
                new String[] {"_id"}, "title=?", new String[] {title}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private Intent uninstallShortcut(String name, Intent target) {
        return new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, name).putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
    }

    @Test
    public void uninstallShortcutDeletesTheMatchingDesktopShortcut() throws Exception {
        // The fresh install puts exactly one Gallery shortcut on the desktop.
        TestPhone.freshInstall(app);
        Intent gallery = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity"));
        assertEquals(1, countFavorites("Gallery"));
        // the same name for another app's shortcut leaves it
        deliver(uninstallShortcut("Gallery", new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com"))));
        assertEquals(1, countFavorites("Gallery"));
        assertNull(ShadowToast.getLatestToast());
        deliver(uninstallShortcut("Gallery", gallery));
        assertEquals(0, countFavorites("Gallery"));
        assertEquals(app.getString(R.string.shortcut_uninstalled, "Gallery"), ShadowToast.getTextOfLatestToast());
    }

    /** A fresh install's home screen, loaded. */
    private Launcher startLauncher() throws Exception {
        TestPhone.freshInstall(app);
        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        settle();
        return launcher;
    }

    @Test
    public void anUninstalledShortcutLeavesTheRunningHomeScreenAtOnce() throws Exception {
        Launcher launcher = startLauncher();
        // Cell (3,0) of screen 0 holds Settings; after the broadcast settles, the running home
        // screen must have dropped it.
        View settings = launcher.getWorkspace().getLayoutByScreenId(0).getShortcutsAndWidgets().getChildAt(3, 0);
        deliver(uninstallShortcut("Settings", ((ItemInfo) settings.getTag()).getIntent()));
        settle();
        assertNull(launcher.getWorkspace().getLayoutByScreenId(0).getShortcutsAndWidgets().getChildAt(3, 0));
    }

    @Test
    public void aShortcutIsRemovedOnlyOnceTheDragHasEnded() throws Exception {
        Launcher launcher = startLauncher();
        View camera = launcher.getWorkspace().getLayoutByScreenId(0).getShortcutsAndWidgets().getChildAt(2, 0);
        // The long click starts a drag of the Camera shortcut; removal waits until the drag ends.
        assertTrue(camera.performLongClick());
        deliver(uninstallShortcut("Camera", ((ItemInfo) camera.getTag()).getIntent()));
        assertEquals(1, countFavorites("Camera"));
        launcher.getDragController().cancelDrag();
        assertEquals(0, countFavorites("Camera"));
    }

    /** What the page's Themes shortcut draws: its badge number, or null. */
    private static String badge(View themes) {
        // Draws the view onto a 200×200 bitmap and returns the first drawn text made only of
        // digits.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        themes.draw(canvas);
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            String text = shadowOf(canvas).getDrawnTextEvent(i).text;
            if (text.matches("\\d+")) return text;
        }
        return null;
    }

    /** A broadcast's dispatch, the model's worker, the badge refresh on the worker, the badge message. */
    private static void settle() throws InterruptedException {
        // Three idle rounds cover the chain in the comment above: broadcast, worker, badge
        // refresh, then the badge message.
        for (int i = 0; i < 3; i++) {
            TestPhone.idle();
        }
    }

    @Test
    public void newThemesAndIconPacksBadgeTheThemeStoresShortcut() throws Exception {
        Launcher launcher = startLauncher();
        View themes = launcher.getWorkspace().getLayoutByScreenId(0).getShortcutsAndWidgets().getChildAt(0, 0);
        assertEquals(ThemesActivity.class.getName(), ((ItemInfo) themes.getTag()).getIntent().getComponent().getClassName());
        assertNull(badge(themes));
        installTheme();
        // A new theme package gives badge 1, a new icon pack raises it to 2, and the clear action
        // removes it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + THEME)));
        settle();
        assertEquals("1", badge(themes));
        app.sendBroadcast(new Intent("app.wd.launcher.action.theme.ADD_ICONPACK").putExtra("pkg", "com.example.iconpack"));
        settle();
        assertEquals("2", badge(themes));
        // the theme store was opened
        app.sendBroadcast(new Intent("app.wd.launcher.action.theme.CLEAR"));
        settle();
        assertNull(badge(themes));
    }

    /** The host's part: the phone's widget service gives a provider's views to each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetService extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards a provider-wide update to every widget id bound to that provider, so
            // getViewFor can return the views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @Config(shadows = WidgetService.class)
    public void theSearchWidgetOpensTheLaunchersSearch() throws Exception {
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(awm);
        widgets.setAllowedToBindAppWidgets(true);
        // Widget id 7 is bound to the search provider so the update below has a widget to fill.
        assertTrue(awm.bindAppWidgetIdIfAllowed(7, new ComponentName(app, WidgetProviderSearch.class)));
        // sent to the provider alone, as the system sends it
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, WidgetProviderSearch.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7}));
        TextView search = (TextView) widgets.getViewFor(7).findViewById(R.id.search_tv);
        assertEquals(app.getString(R.string.search_widget_name), search.getText().toString());
        search.performClick();
        Intent opened = nextStarted();
        // The widget's click starts the launcher with the open-search action; a Launcher built
        // with that intent shows its search view.
        assertEquals("action_open_search", opened.getAction());
        TestPhone.freshInstall(app);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, opened).setup().get();
        settle();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.app_search).getVisibility());
    }

    @Test
    public void secretCodeOpensTestActivity() throws Exception {
        // Delivered with its data URI so the manifest's data filter is matched; the started
        // TestActivity must be able to start itself.
        deliver(new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://8378")));
        Intent started = nextStarted();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(TestActivity.class, started).setup().get());
    }
}
