package unnamed;

import android.content.Context;

import app.wd.launcher.LauncherApp;

/**
 * Icons for the DIY theme editor: its own IconCache (the editor sets a preview icon pack on it,
 * which must not change the desktop's icons) and the icon-pack loader.
 */
public class IconManagerProvider {
    private static IconManagerProvider instance;
    private static Context appContext;

    private final Context context;
    private IconCache iconCache;

    private IconManagerProvider(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Made on first use, from LauncherApp when init was not called.
     */
    public static synchronized IconManagerProvider getInstance() {
        if (instance == null) {
            instance = new IconManagerProvider(appContext != null ? appContext : LauncherApp.getInstance());
        }
        return instance;
    }

    public synchronized IconCache getIconCache() {
        if (iconCache == null) {
            iconCache = new IconCache(context);
        }
        return iconCache;
    }

    public IconPackageLoader getIconPackageLoader() {
        return IconPackageLoader.getInstance(context);
    }
}
