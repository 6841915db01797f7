/*
 * Finds the services a theme package exposes for the widget-service action and keeps them bound.
 * One shared instance holds the first Context it was given and a map from each component to its
 * ServiceConnection. Binding adds to the map and unbinding removes from it; a disconnect of a
 * component still in the map triggers an immediate rebind. A failed bind schedules one delayed
 * retry on the main handler, and platform exceptions from binding and unbinding are swallowed.
 */
package app.wd.launcher.theme.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import app.wd.launcher.LauncherApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Logger;

public class ThemeWidgetServiceRestartHelper {
    private static final String TAG = ThemeWidgetServiceRestartHelper.class.getSimpleName();
    private static final boolean DEG = false;

    private static ThemeWidgetServiceRestartHelper sInstance;
    private static final String ACTION_WIDGET_SERVICE = "app.wd.launcher.theme.widget_service";
    /**
     * Reused for every lookup: getWidgetUpdateService overwrites its package on each call.
     */
    private Intent mServiceIntent
            = new Intent(ACTION_WIDGET_SERVICE);
    private Context mContext;

    /**
     * Created lazily by the first bind. A key here means the helper holds a binding for that
     * component and will rebind it after a disconnect.
     */
    private Map<ComponentName, ServiceConnection> mServiceConnectionMap;
    private static final long BIND_WIDGET_SERVICE_RETRY_DELAY = 5000;

    private ThemeWidgetServiceRestartHelper(Context context) {
        mContext = context;
    }

    /**
     * Later calls return the instance built with the first context, whatever context they pass.
     */
    public static ThemeWidgetServiceRestartHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ThemeWidgetServiceRestartHelper.class) {
                if (sInstance == null) {
                    sInstance = new ThemeWidgetServiceRestartHelper(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Only packages with one of these three prefixes are candidates for widget-service binding.
     */
    public boolean needBindWidgetService(String pkg) {
        return pkg.startsWith("app.wd.launcher.theme") || pkg.startsWith("com.wunderlauncher")
                || pkg.startsWith("wunder.theme");
    }

    /**
     * Starts each matching service instead of binding it. Nothing is recorded in the map, so the
     * unbind methods do not affect services started here.
     */
    @Deprecated
    public void startWidgetService(String pkgName) {
        final List<ComponentName> componentNames = getWidgetUpdateService(pkgName);
        for (ComponentName componentName : componentNames) {
            Intent intent = new Intent(ACTION_WIDGET_SERVICE);
            intent.setComponent(componentName);
            startServiceSafely(intent);
        }
    }

    /**
     * Binds each component found, allowing one retry. Components already in the map are skipped
     * inside bindServiceSafely.
     */
    public void bindWidgetService(String pkgName) {
        final List<ComponentName> componentNames = getWidgetUpdateService(pkgName);
        for (final ComponentName componentName : componentNames) {
            final Intent intent = new Intent(ACTION_WIDGET_SERVICE);
            intent.setComponent(componentName);
            bindServiceSafely(intent, true);
        }
    }

    public void unbindWidgetService(String pkgName) {
        final List<ComponentName> componentNames = getWidgetUpdateService(pkgName);
        for (final ComponentName componentName : componentNames) {
            final Intent intent = new Intent(ACTION_WIDGET_SERVICE);
            intent.setComponent(componentName);
            unBindServiceSafely(intent);
        }
    }

    /**
     * Unbinds every tracked connection, then clears the map, so later disconnect callbacks find no
     * key and do not rebind.
     */
    public void unbindBoundWidgetServicesIfNeeded() {
        if (mServiceConnectionMap != null) {
            for (Map.Entry<ComponentName, ServiceConnection> connection : mServiceConnectionMap.entrySet()) {
                if (connection.getValue() != null) {
                    try {
                        mContext.unbindService(connection.getValue());
                    } catch (SecurityException e) {
                    } catch (Exception ignored) {
                    }
                }
            }
            mServiceConnectionMap.clear();
        }
    }

    private List<ComponentName> getWidgetUpdateService(String pkgName) {
        final PackageManager pm = mContext.getPackageManager();
        final List<ComponentName> componentNames = new ArrayList<ComponentName>(3);
        mServiceIntent.setPackage(pkgName);
        // Components are resolved fresh each time. A package that lacks the action or is not
        // installed yields an empty list, and the caller's loop then does nothing.
        final List<ResolveInfo> resolveInfos = pm.queryIntentServices(mServiceIntent, PackageManager.GET_SERVICES);
        if (resolveInfos != null) {
            for (ResolveInfo info : resolveInfos) {
                componentNames.add(
                        new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            }
        }
        return componentNames;
    }

    private void startServiceSafely(Intent intent) {
        try {
            mContext.startService(intent);
        } catch (SecurityException e) {
        } catch (Exception e) {
        }
    }

    private boolean bindServiceSafely(final Intent intent, final boolean retry) {
        boolean ret = false;
        if (mServiceConnectionMap == null) {
            mServiceConnectionMap = new HashMap<ComponentName, ServiceConnection>();
        }
        // Keeps one connection per component: binding a component already in the map returns false
        // without calling bindService.
        if (!mServiceConnectionMap.containsKey(intent.getComponent())) {
            final ServiceConnection serviceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    //ignored.
                }
                public void onServiceDisconnected(ComponentName name) {
                    Logger.logDebug(TAG, "onServiceDisconnected ComponentName: " + name.flattenToString());
                    // rebind services that were bound before and went away
                    if (mServiceConnectionMap.containsKey(name)) {
                        mServiceConnectionMap.remove(name);
                        try {
                            mContext.unbindService(this);
                        } catch (Exception ignored) {
                        }
                        Intent intent = new Intent(ACTION_WIDGET_SERVICE);
                        intent.setComponent(name);
                        bindServiceSafely(intent, true);
                    }
                }
            };
            try {
                ret = mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                if (ret) {
                    mServiceConnectionMap.put(intent.getComponent(), serviceConnection);
                } else {
                    // A failed bind schedules one retry with retry set to false, so each call
                    // makes at most two attempts. A bind that throws gets no retry and returns
                    // false.
                    if (retry) bindServiceSafelyRetry(intent);
                }
            } catch (SecurityException e) {
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * The retry runs on LauncherApp.mainHandler after BIND_WIDGET_SERVICE_RETRY_DELAY, which is
     * 5000 ms.
     */
    private void bindServiceSafelyRetry(final Intent intent) {
        LauncherApp.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindServiceSafely(intent, false);
            }
        }, BIND_WIDGET_SERVICE_RETRY_DELAY);
    }

    private void unBindServiceSafely(Intent intent) {
        if (mServiceConnectionMap != null && mServiceConnectionMap.containsKey(intent.getComponent())) {
            ServiceConnection connection = mServiceConnectionMap.get(intent.getComponent());
            if (connection != null) {
                // Removing the entry before unbinding makes onServiceDisconnected, if it fires,
                // skip its rebind.
                mServiceConnectionMap.remove(intent.getComponent());
                try {
                    mContext.unbindService(connection);
                } catch (SecurityException e) {
                } catch (Exception ignored) {
                }
            }
        }
    }
}
