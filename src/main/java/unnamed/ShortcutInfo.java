/*
 * Shortcut entry wrapping an ActivityInfo; toString reads its package name, so the info must be
 * non-null.
 */
package unnamed;

import android.content.pm.ActivityInfo;

public class ShortcutInfo extends ComponentItemInfo {
    public ActivityInfo activityInfo;

    public ShortcutInfo(ActivityInfo info) {
        this.activityInfo = info;
    }

    @Override
    public String toString() {
        return "Shortcut: " + this.activityInfo.packageName;
    }

}
