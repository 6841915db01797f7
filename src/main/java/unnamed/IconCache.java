/*
 * Caches a label and a rendered icon bitmap for each activity component, and supplies fallback
 * icons and background drawables. getOrCreateEntry builds an entry on first lookup: the label
 * comes from an optional shared label map or the package manager, and the icon comes from an
 * icon-pack mapping or the activity's own resource, drawn through the theme or pack renderer.
 * fillInfo, getLabel, getIntentBitmap and getCachedBitmap read the map under a lock on entries,
 * and removeEntry and clear evict under the same lock. Entries stay until they are evicted, so a
 * new icon package only affects entries built afterwards.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.wd.launcher.R;
import app.wd.launcher.datamode.LauncherModel;

import java.util.HashMap;

public class IconCache {
    /**
     * Keyed by component and guarded by synchronizing on this map itself; getOrCreateEntry takes
     * no lock and relies on its callers holding it.
     */
    private final HashMap<ComponentName, CacheEntry> entries = new HashMap<ComponentName, CacheEntry>(50);
    /**
     * Rendered once in the constructor; isDefaultBitmap tests identity against this exact object.
     */
    private final Bitmap defaultBitmap;
    private final Context context;
    private final PackageManager packageManager;
    private int iconDensity;

    /**
     * Null or empty selects the theme path in getOrCreateEntry. setIconPackage does not clear
     * entries, so existing bitmaps keep the old source until they are evicted.
     */
    private String iconPackage;

    public void setIconPackage(String iconPack) {
        iconPackage = iconPack;
    }

    public IconCache(Context context) {
        // packageManager and iconDensity must be set before makeDefaultBitmap, which reaches
        // loadIconForDensity through getDefaultIcon.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.context = context;
        packageManager = context.getPackageManager();
        iconDensity = activityManager.getLauncherLargeIconDensity();
        defaultBitmap = makeDefaultBitmap();
    }

    /**
     * Remove any records for the supplied ComponentName.
     */
    public void removeEntry(ComponentName componentName) {
        synchronized (entries) {
            entries.remove(componentName);
        }
    }

    /**
     * Empty out the cache.
     */
    public void flush(boolean removeIcons) {
        // Delegates to clear, so every entry is dropped.
        clear();
    }

    public void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

    /**
     * Returns the system default application icon.
     */
    public Drawable getDefaultIcon() {
        return loadIconForDensity(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    public Drawable loadIconForDensity(Resources resources, int id) {
        Drawable icon = null;
        try {
            // A missing resource throws NotFoundException, which is swallowed here; the null check
            // below then falls back to the system default icon.
            icon = resources.getDrawableForDensity(id, iconDensity);
        } catch (Resources.NotFoundException e) {
        }

        if (icon == null) {
            icon = getDefaultIcon();
        }
        return icon;
    }

    public Drawable loadPackageIcon(String packageName, int resourceId) {
        Resources res = null;
        try {
            // An unknown package leaves res null. That case, and a resourceId of 0, yield the
            // default icon.
            res = packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (res != null && resourceId != 0) {
            return loadIconForDensity(res, resourceId);
        }
        return getDefaultIcon();
    }

    public Drawable getResolveIcon(final ResolveInfo info) {
        return getActivityIcon(info.activityInfo);
    }

    public Drawable getActivityIcon(final ActivityInfo info) {
        Resources res = null;
        try {
            res = packageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (res != null) {
            // getIconResource gives the activity's own icon or, if it has none, the application's
            // icon; 0 means neither is set.
            int resourceId = info.getIconResource();
            if (resourceId != 0) {
                return loadIconForDensity(res, resourceId);
            }
        }
        return getDefaultIcon();
    }

    private Bitmap makeDefaultBitmap() {
        final Drawable imageDrawable = getDefaultIcon();

        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so each dimension is clamped to at least 1 pixel.
        final int width = Math.max(imageDrawable.getIntrinsicWidth(), 1);
        final int height = Math.max(imageDrawable.getIntrinsicHeight(), 1);
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        imageDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageDrawable.draw(canvas);
        // Detaches the canvas so it no longer references the returned bitmap.
        canvas.setBitmap(null);
        return bitmap;
    }

    private Drawable notificationBackground = null;
    private Drawable placeholderIcon = null;
    private Drawable newBackground = null;

    public Drawable getNotificationBackground() {
        // Loaded on first use and then kept for the life of this cache; getNewBackground works the
        // same way.
        if (notificationBackground == null) {
            notificationBackground = context.getResources().getDrawable(
                    R.drawable.icon_notification_bg);
        }
        return notificationBackground;
    }

    public Drawable getNewBackground() {
        if (newBackground == null) {
            newBackground = context.getResources().getDrawable(R.drawable.new_bg);
        }
        return newBackground;
    }

    public void fillInfo(final AppInfo infoInOut, final ResolveInfo info,
                         HashMap<Object, CharSequence> lables) {
        synchronized (entries) {
            // The label map is optional; when given, it serves labels and is filled with newly
            // loaded ones.
            final CacheEntry entry = getOrCreateEntry(infoInOut.componentName, info, lables);
            infoInOut.title = entry.label;
            infoInOut.iconBitmap = entry.icon;
        }
    }

    public CharSequence getLabel(Intent intent) {
        synchronized (entries) {
            final ResolveInfo info = packageManager.resolveActivity(intent, 0);
            final ComponentName componentName = intent.getComponent();
            // Intents that do not resolve, or that have no explicit component, get an empty label
            // and create no entry.
            if (info == null || componentName == null) {
                return "";
            }
            final CacheEntry entry = getOrCreateEntry(componentName, info, null);
            return entry.label;
        }
    }

    public Bitmap getIntentBitmap(Intent intent) {
        synchronized (entries) {
            final ResolveInfo info = packageManager.resolveActivity(intent, 0);
            final ComponentName componentName = intent.getComponent();
            // Without a resolvable component, the per-component background is used if it is a
            // BitmapDrawable; otherwise the shared default bitmap is returned.
            if (info == null || componentName == null) {
                Drawable sub = getIntentDrawable(intent);
                if (sub != null && sub instanceof BitmapDrawable) {
                    return ((BitmapDrawable) sub).getBitmap();
                }
                return defaultBitmap;
            }
            final CacheEntry entry = getOrCreateEntry(componentName, info, null);
            return entry.icon;
        }
    }

    public Drawable getIntentDrawable(Intent intent) {
        int drawableIndex = 0;
        // Picks a background by component hash. With 3 backs and a hash of -7, -7 % 3 is -1, which
        // is flipped to index 1. With fewer than 2 backs, or with no component, index 0 is used.
        int size = LauncherPrefs.getIconBack(context).size();
        if (size >= 2 && intent != null && intent.getComponent() != null) {
            int index = intent.getComponent().hashCode() % size;
            if (index < 0) {
                index = -index;
            }
            drawableIndex = index;
        }
        return IconPackUtils.getBackDrawable(context, drawableIndex);
    }

    /**
     * One cached label and rendered icon per component; both fields are filled right after
     * creation.
     */
    static class CacheEntry {
        public Bitmap icon;
        public String label;

        private CacheEntry() {
        }
    }

    public Bitmap getCachedBitmap(final ComponentName componentName,
                                  final ResolveInfo resolveInfo, HashMap<Object, CharSequence> lables) {
        Bitmap result = null;
        synchronized (entries) {
            // Returns null when either argument is null, without touching the map.
            if (resolveInfo != null && componentName != null) {
                final CacheEntry entry = getOrCreateEntry(componentName,
                        resolveInfo, lables);
                result = entry.icon;
            }
        }
        return result;
    }

    public boolean isDefaultBitmap(Bitmap bitmap) {
        return defaultBitmap == bitmap;
    }

    private CacheEntry getOrCreateEntry(ComponentName componentName, ResolveInfo info,
                                        HashMap<Object, CharSequence> labelCache) {
        CacheEntry entry = entries.get(componentName);
        if (entry == null) {
            entry = new CacheEntry();
            // The entry is stored before it is filled; this is invisible to other threads only
            // because callers hold the lock on entries.
            entries.put(componentName, entry);

            // The label map is keyed by the component derived from the ResolveInfo, which need not
            // be the componentName argument.
            final ComponentName key = LauncherModel.getComponentName(info);

            if (labelCache != null && labelCache.containsKey(key)) {
                entry.label = labelCache.get(key).toString();
            } else {
                entry.label = info.loadLabel(packageManager).toString();
                if (labelCache != null) {
                    labelCache.put(key, entry.label);
                }
            }

            if (entry.label == null) {
                entry.label = info.activityInfo.name;
            }

            // from iconPack

            Drawable icon;
            boolean hasDrawable = true;
            // Source order: with no icon package, the mapping for the current icon resource; with
            // a package, that pack's mapping, where one literal package name takes the unbadged
            // loader and all others take the badged one.
            if (TextUtils.isEmpty(iconPackage)) {
                icon = loadComponentIcon(componentName);
            } else {
                if ("app.wd.launcher".equals(iconPackage)) {
                    icon = loadMappedIcon(componentName, iconPackage);
                } else {
                    icon = loadMappedIconBadged(componentName, iconPackage);
                }
            }

            // An unmapped component falls back to its activity icon, and hasDrawable false tells
            // the renderers to add a background.
            if (icon == null) {
                icon = getResolveIcon(info);
                hasDrawable = false;
            }

            // A background index is only chosen when no mapped icon was found. The hash rule
            // matches getIntentDrawable: a hash of 10 with 4 backs gives index 2.
            int drawableIndex = 0;
            if (TextUtils.isEmpty(iconPackage)) {
                if (!hasDrawable) {
                    int size = LauncherPrefs.getIconBack(context).size();
                    if (size >= 2) {
                        int index = componentName.hashCode() % size;
                        if (index < 0) {
                            index = -index;
                        }
                        drawableIndex = index;
                    }
                }
                entry.icon = IconRenderer.renderThemedIcon(icon, context, hasDrawable,
                        drawableIndex);
            } else {

                // The pack path counts backgrounds from the active IconPackageLoader instead of
                // the theme preference.
                IconPackageLoader loader = IconManagerProvider.getInstance().getIconPackageLoader();
                if (!hasDrawable) {
                    int size = loader.getIconBacks().size();
                    if (size >= 2) {
                        int index = componentName.hashCode() % size;
                        if (index < 0) {
                            index = -index;
                        }
                        drawableIndex = index;
                    }
                }
                entry.icon = IconCache2.createPackIcon(icon, context, iconPackage,
                        hasDrawable, drawableIndex);
            }
        }
        return entry;
    }

    private Drawable loadComponentIcon(ComponentName componentName) {
        // Maps the component through the icon resource currently set in preferences; returns null
        // when it is unmapped.
        Drawable loadIcon = loadMappedIcon(componentName, LauncherPrefs.getCurrentIconRes(context));

        if (loadIcon != null) {
            return loadIcon;
        }

        return null;
    }

    /**
     * Load the icon from icon pack
     * If component is unmapped return null.
     */
    private Drawable loadMappedIcon(ComponentName componentName, String pack) {
        // The component map comes from the IconPackageLoader singleton; pack only names where the
        // drawable resource is loaded from.
        HashMap<ComponentName, String> iconPackMap = IconPackageLoader.getInstance(context).getComponentDrawables();
        Drawable drawable = null;

        // Look for component in current icon mappings
        if (iconPackMap.containsKey(componentName)) {
            String drawables = iconPackMap.get(componentName);
            Logger.logInfo("IconCache", "has " + componentName + " drawable: " + drawables + " in " + pack);
            drawable = IconPackUtils.loadDrawable(context.getResources(), pack, drawables);
        }

        return drawable;
    }

    /**
     * Load the icon from icon pack
     * Returns {@code null} if no icon is defined for the provided component.
     */
    private Drawable loadMappedIconBadged(ComponentName componentName, String pack) {
        // Same lookup as loadMappedIcon, but it loads through loadIconPackDrawable with the flag
        // set to true.
        HashMap<ComponentName, String> iconPackMap = IconPackageLoader.getInstance(context).getComponentDrawables();
        Drawable drawable = null;

        // Look for component in current icon mappings
        if (iconPackMap.containsKey(componentName)) {
            String drawables = iconPackMap.get(componentName);
            Logger.logInfo("IconCache", "has " + componentName + " drawable: " + drawables + " in " + pack);
            drawable = IconPackUtils.loadIconPackDrawable(context.getResources(), pack, drawables, true);
        }

        return drawable;
    }
}
