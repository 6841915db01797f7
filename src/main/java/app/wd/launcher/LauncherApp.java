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



import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import unnamed.HttpLogger;

import unnamed.ProcessChecker;
import unnamed.ThemeManagerFactory;
import unnamed.ThemePaths;

public class LauncherApp extends Application {

    private static final String TAG = LauncherApp.class.getSimpleName();

    public static LauncherApp instance = null;
    public static PackageManager packageManager = null;
    /**
     * Started in the static initializer so workerHandler works before onCreate runs. The thread is
     * never quit.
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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        packageManager = getPackageManager();
        requestQueue = Volley.newRequestQueue(this);
    }

    public String readProcessName() { return getApplicationInfo().processName; }

    public static LauncherApp getInstance() {
        return instance;
    }

    public static PackageManager getAppPackageManager() {
        return packageManager;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

}
