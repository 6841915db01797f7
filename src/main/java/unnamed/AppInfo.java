package unnamed;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * An app (itemType 0) or a shortcut (itemType 1): on the desktop, in the hotseat, in a folder or
 * on a drawer page.
 */
public class AppInfo extends ItemInfo {
    /** Set in flags for an app the user installed, which can be uninstalled. */
    public static final int DOWNLOADED_FLAG = 1;
    /** Set in flags for an update of a system app. */
    public static final int UPDATED_SYSTEM_APP_FLAG = 2;

    public Intent intent;
    public Bitmap iconBitmap;
    public int flags;
    public int launchCount;
    public long lastLaunchTime;
    public boolean checked;
    public boolean visible = true;

    public AppInfo() {
    }

    public AppInfo(PackageManager pm, ResolveInfo info, IconCache iconCache,
                   HashMap<Object, CharSequence> labelCache) {
        String packageName = info.activityInfo.applicationInfo.packageName;
        componentName = new ComponentName(packageName, info.activityInfo.name);
        container = -1;
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        flags = initFlags(info.activityInfo.applicationInfo.flags);
        iconCache.fillInfo(this, info, labelCache);
    }

    /**
     * A new item of the given type for the same app (intent, component, title, icon, flags), with
     * no id or place yet.
     */
    public AppInfo copyAs(int type) {
        AppInfo copy = new AppInfo();
        copy.itemType = type;
        copy.intent = intent;
        copy.componentName = componentName;
        copy.title = title;
        copy.iconBitmap = iconBitmap;
        copy.flags = flags;
        return copy;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /**
     * The upper-case first letter of the title's pinyin (a Chinese title is spelled out first), or
     * "#" when the title starts with something else. The drawer groups apps by it.
     */
    public String getFirstPinyin() {
        String text = title == null ? "" : title.toString().trim();
        if (text.length() > 0) {
            text = TextFormatter.getInstance().resolveText(text);
        }
        char first = text.length() > 0 ? Character.toUpperCase(text.charAt(0)) : '#';
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /**
     * Reads the label and icon again, e.g. after the icon theme changed.
     */
    public void loadIcon(Context context, IconCache iconCache) {
        iconBitmap = iconCache.getIntentBitmap(intent);
    }

    public Bitmap getIconBitmap(IconCache iconCache) {
        if (iconBitmap == null && iconCache != null) {
            iconBitmap = iconCache.getIntentBitmap(intent);
        }
        return iconBitmap;
    }

    /**
     * Returns null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int initFlags(PackageInfo pi) {
        return pi == null || pi.applicationInfo == null ? 0 : initFlags(pi.applicationInfo.flags);
    }

    private static int initFlags(int appFlags) {
        int result = 0;
        if ((appFlags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            result |= DOWNLOADED_FLAG;
        } else if ((appFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            result |= UPDATED_SYSTEM_APP_FLAG;
        }
        return result;
    }

    @Override
    public void addToContentValues(ContentValues values) {
        super.addToContentValues(values);
        values.put("title", title != null ? title.toString() : null);
        values.put("intent", intent != null ? intent.toUri(0) : null);
        values.put("calledNums", launchCount);
        values.put("lastCalledTime", lastLaunchTime);
    }

    @Override
    public String toString() {
        return "AppInfo(title=" + title + " id=" + id + " container=" + container + " screen=" + screenId
                + " cellX=" + cellX + " cellY=" + cellY + " hidden=" + hidden + ")";
    }
}
