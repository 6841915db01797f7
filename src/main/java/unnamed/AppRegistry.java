package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import app.wd.launcher.Launcher;
import app.wd.launcher.LauncherApp;
import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.datamode.LauncherProvider;

import java.lang.ref.WeakReference;

/**
 * The launcher's shared state in the main process: the model, the icon cache, the device profile
 * and the database provider. Created by LauncherApp, or on first use from the context given to
 * setApplicationContext.
 */
public class AppRegistry {
    private static final String PREFS_NAME = "launcher_state";
    private static AppRegistry instance;
    private static Context appContext;
    private static WeakReference<LauncherProvider> providerRef;

    private final Context context;
    private final IconCache iconCache;
    private final LauncherModel model;
    private DeviceProfile deviceProfile;

    private AppRegistry(Context context) {
        this.context = context;
        iconCache = new IconCache(context);
        model = new LauncherModel(context, iconCache);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        context.registerReceiver(model, filter);
    }

    /**
     * Makes the registry of the application's process.
     */
    public static synchronized void init(Context context) {
        setApplicationContext(context);
        instance = new AppRegistry(appContext);
    }

    public static void setApplicationContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized AppRegistry getInstance() {
        if (instance == null) {
            if (appContext == null) {
                throw new IllegalStateException("AppRegistry used before setApplicationContext");
            }
            instance = new AppRegistry(appContext);
        }
        return instance;
    }

    public static AppRegistry peekInstance() {
        return instance;
    }

    /**
     * SharedPreferences file of the database's first-run flags.
     */
    public static String getPrefsName() {
        return PREFS_NAME;
    }

    public static void setLauncherProvider(LauncherProvider provider) {
        providerRef = new WeakReference<LauncherProvider>(provider);
    }

    public static LauncherProvider getLauncherProvider() {
        return providerRef != null ? providerRef.get() : null;
    }

    /**
     * Makes the device profile for a display of the given real size whose apps get width x
     * height.
     */
    public synchronized void initDisplay(Context context, int realWidth, int realHeight, int width, int height) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        deviceProfile = new DeviceProfile(context, width, height, dm.density,
                context.getResources().getConfiguration().smallestScreenWidthDp);
    }

    /**
     * Makes the device profile for the default display as the context sees it.
     */
    public synchronized void initDisplay(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point real = new Point();
        display.getRealSize(real);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        initDisplay(context, real.x, real.y, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Made from the default display on first use.
     */
    public synchronized DeviceProfile getDeviceProfile() {
        if (deviceProfile == null) {
            initDisplay(context);
        }
        return deviceProfile;
    }

    /**
     * The label and icon settings of the current theme live in the device profile too.
     */
    public DeviceProfile getTheme() {
        return getDeviceProfile();
    }

    public LauncherModel getModel() {
        return model;
    }

    public IconCache getIconTheme() {
        return iconCache;
    }

    /**
     * The context of the current icon pack's package; the launcher's own when the icon pack is
     * not an installed package.
     */
    public Context getIconPack() {
        try {
            return context.createPackageContext(LauncherPrefs.getCurrentIconRes(context),
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return context;
        }
    }

    public Launcher getLauncher() {
        LauncherApp app = LauncherApp.getInstance();
        return app != null ? app.getLauncher() : null;
    }

    public float getDensityScale() {
        return context.getResources().getDisplayMetrics().density;
    }

    public int getLongPressTimeout() {
        return ViewConfiguration.getLongPressTimeout();
    }

    public boolean isLargeScreen() {
        return getDeviceProfile().isLargeScreen();
    }

    public boolean showsLabelInLandscape() {
        return isLargeScreen();
    }

    public void release() {
        context.unregisterReceiver(model);
        synchronized (AppRegistry.class) {
            instance = null;
        }
    }
}
