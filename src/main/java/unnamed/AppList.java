/*
 * Keeps an in-memory model of a device's launchable activities and records what changed in it.
 * Package loads and updates ask the package manager for MAIN/LAUNCHER activities, wrap each one in
 * an AppInfo and pass it through addApp, which applies the filter and rejects duplicate
 * components. Removals and refreshes move entries out of allApps and visibleApps into removedApps
 * or updatedApps and evict the matching IconCache entries. Callers read those change lists and
 * reset all four with clearAll.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class AppList {
    /**
     * Master list of accepted apps; 42 is only the initial capacity. visibleApps receives the same
     * objects on add and loses them on removal.
     */
    public ArrayList<AppInfo> allApps = new ArrayList<AppInfo>(42);
    public ArrayList<AppInfo> visibleApps = new ArrayList<AppInfo>(42);
    /**
     * removedApps and updatedApps are filled by removePackage and updatePackage and emptied by
     * clearAll, so they accumulate across calls until then.
     */
    public ArrayList<AppInfo> removedApps = new ArrayList<AppInfo>();
    public ArrayList<AppInfo> updatedApps = new ArrayList<AppInfo>();
    private IconCache iconCache;
    private AppFilter filter;

    public AppList(IconCache iconCache, AppFilter filter) {
        this.iconCache = iconCache;
        this.filter = filter;
    }

    public void addApp(AppInfo info) {
        // A null filter accepts every component. A component already in allApps, compared with
        // equals, is dropped, so reloading a package adds nothing twice. The entry goes into
        // visibleApps whatever its visible flag says.
        if (filter == null || filter.matches(info.componentName)) {
            if (containsComponent(allApps, info.componentName)) {
                return;
            }
            allApps.add(info);
            visibleApps.add(info);
        }
    }

    public void clearAll() {
        allApps.clear();
        visibleApps.clear();
        removedApps.clear();
        updatedApps.clear();
    }

    public void loadPackageApps(Context context, String packageName) {
        List<ResolveInfo> apps = queryLauncherActivities(context, packageName);
        int N = apps.size();
        if (N > 0) {
            for (ResolveInfo activity : apps) {
                final AppInfo application = new AppInfo(context.getPackageManager(),
                        activity, iconCache, null);
                // Entries loaded here are always flagged visible; loadPackageAppsVisible lets the
                // caller choose.
                application.visible = true;
                addApp(application);
            }
        }
    }

    public void loadPackageAppsVisible(Context context, String packageName, boolean visible) {
        List<ResolveInfo> apps = queryLauncherActivities(context, packageName);
        int N = apps.size();
        if (N > 0) {
            for (ResolveInfo activity : apps) {
                final AppInfo application = new AppInfo(context.getPackageManager(),
                        activity, iconCache, null);
                // Only the flag differs; addApp still adds the entry to visibleApps even when
                // visible is false.
                application.visible = visible;
                addApp(application);
            }
        }
    }

    public void removePackage(final String packageName) {
        final ArrayList<AppInfo> allApps = this.allApps;
        // Walks backwards so remove(i) only shifts entries that were already visited.
        for (int i = allApps.size() - 1; i >= 0; --i) {
            final AppInfo info = allApps.get(i);
            final ComponentName component = info.intent.getComponent();
            if (component != null && packageName.equals(component.getPackageName())) {
                removedApps.add(info);
                visibleApps.remove(info);
                allApps.remove(i);
            }
        }
        // Clears the whole icon cache, not just this package's entries, so every app's icon is
        // rebuilt on its next lookup.
        iconCache.clear();
    }

    public void updatePackage(Context context, String packageName) {
        List<ResolveInfo> matches = queryLauncherActivities(context, packageName);
        // If the package still exposes launcher activities, stale entries are dropped and the rest
        // refreshed; if it exposes none, every entry of the package is removed.
        if (matches.size() > 0) {
            // Find disabled/removed activities and remove them from the model
            final ArrayList<AppInfo> allApps = this.allApps;
            for (int i = allApps.size() - 1; i >= 0; --i) {
                final AppInfo infoInList = allApps.get(i);
                final ComponentName component = infoInList.intent.getComponent();
                // The package already matches here, so containsActivity only has to compare class
                // names against the fresh query.
                if (component != null && packageName.equals(component.getPackageName())
                        && !containsActivity(matches, component)) {
                    removedApps.add(infoInList);
                    visibleApps.remove(infoInList);
                    iconCache.removeEntry(component);
                    allApps.remove(i);
                }
            }
            // Find updated activities and update the model
            final int count = matches.size();
            for (int i = 0; i < count; ++i) {
                final ResolveInfo info = matches.get(i);
                AppInfo applicationInfo = findApp(info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name);
                // A matched activity not yet in the model is added as a new AppInfo; a known one
                // is refreshed in place and reported in updatedApps.
                if (applicationInfo == null) {
                    addApp(new AppInfo(context.getPackageManager(), info, iconCache,
                            null));
                } else {
                    // Evicting first makes getOrCreateEntry rebuild the label and icon instead of
                    // returning the old cache entry.
                    iconCache.removeEntry(applicationInfo.componentName);
                    iconCache.fillInfo(applicationInfo, info, null);
                    updatedApps.add(applicationInfo);
                }
            }
        } else {
            final ArrayList<AppInfo> allApps = this.allApps;

            for (int i = allApps.size() - 1; i >= 0; --i) {
                final AppInfo info = allApps.get(i);
                final ComponentName component = info.intent.getComponent();
                if (component != null && packageName.equals(component.getPackageName())) {
                    removedApps.add(info);
                    visibleApps.remove(info);
                    iconCache.removeEntry(component);
                    allApps.remove(i);
                }
            }
        }
    }

    /**
     * Queries MAIN/LAUNCHER activities restricted to packageName. A null query result becomes an
     * empty list, so callers can test size() without a null check.
     */
    public static List<ResolveInfo> queryLauncherActivities(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> async = packageManager.queryIntentActivities(intent, 0);
        if (async == null) {
            return new ArrayList<ResolveInfo>();
        }
        return async;
    }

    private static boolean containsActivity(List<ResolveInfo> activities,
                                            ComponentName component) {
        // Compares class names only; callers have already checked the package.
        String className = component.getClassName();
        for (ResolveInfo info : activities) {
            if (info.activityInfo.name.equals(className)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsComponent(ArrayList<AppInfo> activities,
                                             ComponentName component) {
        int size = activities.size();
        for (int i = 0; i < size; ++i) {
            final AppInfo info = activities.get(i);
            // Entries with a null componentName are skipped rather than compared.
            if (info.componentName != null && info.componentName.equals(component)) {
                return true;
            }
        }
        return false;
    }

    private AppInfo findApp(String packageName, String className) {
        // Returns the first entry whose intent component matches both names, or null. It reads
        // intent.getComponent() rather than the componentName field that containsComponent uses.
        for (AppInfo applicationInfo : allApps) {
            final ComponentName component = applicationInfo.intent.getComponent();
            if (packageName.equals(component.getPackageName())
                    && className.equals(component.getClassName())) {
                return applicationInfo;
            }
        }
        return null;
    }
}
