/*
 * Sets up shared state once per process: static handles to the application, its PackageManager, a
 * worker-thread handler, a main-thread handler and a Volley request queue. onCreate first runs
 * setup common to every process, then reads the process name and branches. The main process
 * updates preferences, initializes AppRegistry, clears old crash logs on the worker thread and
 * schedules a repeating broadcast. An app process that is not the theme process initializes icon
 * management and gives AppRegistry the screen sizes. A Launcher can be registered and looked up
 * through a weak reference.
 */
package app.wd.launcher;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.wd.launcher.theme.ThemeManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import unnamed.AppRegistry;
import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.CrashHandler;
import unnamed.HttpLogger;
import unnamed.IconManagerProvider;
import unnamed.LauncherPrefs;
import unnamed.ProcessChecker;
import unnamed.ThemeManagerFactory;
import unnamed.ThemePaths;

public class LauncherApp extends Application {

    private static final String TAG = LauncherApp.class.getSimpleName();

    public static LauncherApp instance = null;
    public static PackageManager packageManager = null;
    /**
     * The thread is started in the static block before getLooper is called, because
     * HandlerThread.getLooper returns null for a thread that is not alive; this happens at class
     * load, so workerHandler exists before onCreate.
     */
    private static final HandlerThread workerThread = new HandlerThread("main_working");
    public static final Handler workerHandler;
    public static final Handler mainHandler;
    static {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }
    private static RequestQueue requestQueue;
    private CrashHandler dataStore = null;
    private WeakReference<Launcher> launcherRef;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static getters and the packageManager lookup below see this object.
        instance = this;
        Analytics.reportLaunch(this);
        dataStore = new CrashHandler();
        // The crash handler is installed with the version code of "app.wd.launcher" as a string.
        dataStore.install(String.valueOf(AppUtils.getVersionCode(this, "app.wd.launcher")));

        ThemeManagerFactory.initialize(this);
        HttpLogger.setTag("NoHttpSample");
        HttpLogger.setDebugEnabled(false);

        packageManager = instance.getPackageManager();
        ThemeManager.getIns(this);
        // The process name must be recorded before the isMainProcess, isThemeProcess and
        // isAppProcess checks below.
        ProcessChecker.setCurrentProcess(readProcessName());
        if (ProcessChecker.isMainProcess()) {
            LauncherPrefs.updateLauncherFlags(getApplicationContext());
            LauncherPrefs.touchFirstRunTime(this);
            AppRegistry.init(this);
            AppRegistry.getInstance();

            // File deletion runs on the worker thread, not the main thread, and is skipped when
            // the crash directory path is empty.
            workerHandler.post(new Runnable() { // clear old crash log files
                @Override
                public void run() {
                    final String crashDir = ThemePaths.getCrashDir();
                    if (!TextUtils.isEmpty(crashDir)) {
                        ThemePaths.deleteOldFiles(new File(crashDir), 2);
                    }
                }
            });

            scheduleAutoRequest();
        } else if (!ProcessChecker.isThemeProcess() && ProcessChecker.isAppProcess()) {
            IconManagerProvider.init(this);
            IconManagerProvider.getInstance();
            AppRegistry.init(getApplicationContext());
            AppRegistry appRegistry = AppRegistry.getInstance();
            Point point = new Point();
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // getRealSize gives the full display including system bars, while getMetrics gives the
            // area available to apps, so both pairs are passed.
            display.getRealSize(point);
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            appRegistry.initDisplay(this,
                    point.x,
                    point.y,
                    metrics.widthPixels,
                    metrics.heightPixels
            );
        }

        // Created last and in every process, whichever branch ran.
        requestQueue = Volley.newRequestQueue(instance);
    }

    public String readProcessName() {
        String processName = "";
        File file = new File("/proc/self/cmdline");
        // /proc/self/cmdline holds the process name followed by NUL bytes; the ApplicationInfo
        // name is used instead when the file is absent, when the read is empty, or on any
        // exception.
        if (!file.exists() || file.isDirectory()) {
            return getApplicationInfo().processName;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            processName = reader.readLine();
            if (TextUtils.isEmpty(processName)) {
                processName = getApplicationInfo().processName;
            } else {
                // trim strips every character up to the space character, which includes the
                // trailing NUL padding.
                processName = processName.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            processName = getApplicationInfo().processName;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return processName;
    }

    private void scheduleAutoRequest() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent autoRequest = new Intent("app.wd.launcher.ACTION_AUTO_REQUEST");
        PendingIntent pending = PendingIntent.getBroadcast(this, 1, autoRequest, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling the matching PendingIntent (same action, request code 1) first clears any
        // earlier schedule, so the alarm restarts from now.
        am.cancel(pending);
        // RTC alarms do not wake the device; the first broadcast comes 10 minutes (600,000 ms)
        // from now and then repeats every 6 hours (21,600,000 ms).
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 10 * 60 * 1000, 6 * 60 * 60 * 1000, pending);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppRegistry.getInstance().release();
        packageManager = null;
        instance = null;
        dataStore.uninstall();
    }

    public static LauncherApp getInstance() {
        return instance;
    }

    public static PackageManager getAppPackageManager() {
        return packageManager;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * A weak reference stops this process-lifetime object from keeping the Launcher in memory;
     * getLauncher returns null if none was set or it has been collected.
     */
    public void setLauncher(Launcher launcher) {
        launcherRef = new WeakReference<Launcher>(launcher);
    }

    public Launcher getLauncher() {
        return launcherRef != null ? launcherRef.get() : null;
    }
}
