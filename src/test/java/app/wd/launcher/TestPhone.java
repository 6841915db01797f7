package app.wd.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.wd.launcher.datamode.LauncherProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.AppRegistry;

/**
 * The host's part for the tests and the start example: the apps a phone has installed, and a
 * fresh install of the launcher (its database made on the first start with those apps present).
 */
public class TestPhone {
    /** package, activity, label, intent kind, framework icon */
    public static final Object[][] APPS = {
            {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone", null, android.R.drawable.sym_action_call},
            {"com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts", "android.intent.category.APP_CONTACTS", android.R.drawable.ic_menu_my_calendar},
            {"com.android.messaging", "com.android.messaging.ui.conversationlist.ConversationListActivity", "Messaging", "android.intent.category.APP_MESSAGING", android.R.drawable.sym_action_chat},
            {"com.android.browser", "com.android.browser.BrowserActivity", "Browser", "browser", android.R.drawable.ic_menu_compass},
            {"com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery", null, android.R.drawable.ic_menu_gallery},
            {"com.android.camera2", "com.android.camera.CameraLauncher", "Camera", android.content.Intent.ACTION_CAMERA_BUTTON, android.R.drawable.ic_menu_camera},
            {"com.android.settings", "com.android.settings.Settings", "Settings", android.provider.Settings.ACTION_SETTINGS, android.R.drawable.ic_menu_preferences},
            {"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator", null, android.R.drawable.ic_menu_edit},
            {"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock", null, android.R.drawable.ic_lock_idle_alarm},
            {"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar", null, android.R.drawable.ic_menu_today},
            {"com.android.email", "com.android.email.activity.Welcome", "Email", "android.intent.category.APP_EMAIL", android.R.drawable.sym_action_email},
            {"com.android.music", "com.android.music.MusicBrowserActivity", "Music", null, android.R.drawable.ic_media_play},
    };

    /**
     * Runs what the launcher's worker thread and then the main thread have queued.
     */
    public static void idle() throws InterruptedException {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        LauncherApp.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs what the main thread has queued, every 5 ms, until done holds (a thousand tries at most). */
    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Installs the apps whose package is not in skip.
     */
    public static void installApps(Context context, String... skip) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        outer:
        for (Object[] app : APPS) {
            for (String s : skip) {
                if (s.equals(app[0])) {
                    continue outer;
                }
            }
            installApp(pm, (String) app[0], (String) app[1], (String) app[2], (String) app[3], (Integer) app[4]);
        }
    }

    public static void installApp(ShadowPackageManager pm, String pkg, String activity, String label,
                                  String kind, int icon) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        pm.installPackage(info);
        ComponentName cn = new ComponentName(pkg, activity);
        ActivityInfo ai = new ActivityInfo();
        ai.name = activity;
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.icon = icon;
        ai.exported = true;
        ai.applicationInfo = info.applicationInfo;
        pm.addOrUpdateActivity(ai);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(cn, launcher);
        if ("browser".equals(kind)) {
            IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
            view.addCategory(Intent.CATEGORY_BROWSABLE);
            view.addCategory(Intent.CATEGORY_DEFAULT);
            view.addDataScheme("http");
            pm.addIntentFilterForActivity(cn, view);
            kind = "android.intent.category.APP_BROWSER";
        }
        if (kind != null && kind.startsWith("android.intent.category.")) {
            IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(kind);
            main.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(cn, main);
        } else if (kind != null) {
            IntentFilter action = new IntentFilter(kind);
            action.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(cn, action);
        }
    }

    /** The system's part: a bind to the launcher's remote service reaches the service. */
    public static void bindRemoteService(Application app) {
        Intent intent = new Intent("app.wd.launcher.remote_service").setPackage("app.wd.launcher");
        LauncherRemoteService service = Robolectric.setupService(LauncherRemoteService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, LauncherRemoteService.class), service.onBind(intent));
    }

    /**
     * The launcher as on its first start with the phone's apps installed: the database is made
     * again (the provider Robolectric made at start-up saw no apps yet), and this returns when
     * its drawer rows are written.
     */
    public static LauncherProvider freshInstall(Context context, String... skip) throws InterruptedException {
        installApps(context, skip);
        // The flag is cleared before the database goes, so no flag outlives its database.
        context.getSharedPreferences(AppRegistry.getPrefsName(), 0).edit().clear().commit();
        // The first start's guide screen and clings (FirstRunTest) stay out of the other tests' way.
        Launcher.sFirstInstall = false;
        context.deleteDatabase("launcher.db");
        LauncherProvider provider = Robolectric.setupContentProvider(LauncherProvider.class, "app.wd.launcher.settings");
        // The first query makes the database, which starts writing the drawer rows.
        context.getContentResolver().query(android.net.Uri.parse("content://app.wd.launcher.settings/favorites"),
                null, null, null, null).close();
        // The drawer rows come in one transaction, then the flag. (Under Robolectric the flag written
        // from the loader's thread is sometimes lost; it is set again once the rows are there.)
        synchronized (LauncherProvider.dbLock) {
            for (int i = 0; i < 50 && !provider.isDrawersLoaded() && !hasDrawerRows(context); i++) {
                LauncherProvider.dbLock.wait(100);
            }
        }
        if (!provider.isDrawersLoaded() && hasDrawerRows(context)) {
            provider.markDrawersLoaded();
        }
        return provider;
    }

    private static boolean hasDrawerRows(Context context) {
        android.database.Cursor c = context.getContentResolver().query(
                android.net.Uri.parse("content://app.wd.launcher.settings/drawers"), null, null, null, null);
        boolean rows = c.getCount() > 0;
        c.close();
        return rows;
    }
}
