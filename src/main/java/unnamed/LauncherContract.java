/*
 * Content URIs for the launcher settings provider's favorites, drawers and workspace-screens
 * tables. The notify query flag separates URIs whose changes should be announced from silent ones.
 * getFavoritesUri picks one of the two prebuilt favorites constants. buildUri composes a per-row
 * URI on the same authority: table favorites, id 5 and notify false give the path favorites/5 with
 * notify=false.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public class LauncherContract {
    public interface LauncherBaseColumns extends BaseColumns {
    }

    public interface FavoritesColumns extends LauncherBaseColumns {
    }

    public static final class FavoritesContract implements FavoritesColumns {
        public static final Uri FAVORITES_NOTIFY_URI =
                Uri.parse("content://app.wd.launcher.settings/favorites?notify=true");
        public static final Uri DRAWERS_NOTIFY_URI =
                Uri.parse("content://app.wd.launcher.settings/drawers?notify=true");
        public static final Uri FAVORITES_SILENT_URI =
                Uri.parse("content://app.wd.launcher.settings/favorites?notify=false");
        public static final Uri DRAWERS_SILENT_URI =
                Uri.parse("content://app.wd.launcher.settings/drawers?notify=false");

        public static Uri getFavoritesUri(boolean notify) {
            return notify ? FAVORITES_NOTIFY_URI : FAVORITES_SILENT_URI;
        }

        public static Uri buildUri(String table, long id, boolean notify) {
            return Uri.parse("content://app.wd.launcher.settings/"
                    + table + "/" + id + "?notify=" + notify);
        }
    }

    public static final class WorkspaceScreensContract implements LauncherBaseColumns {
        public static final Uri WORKSPACE_SCREENS_URI =
                Uri.parse("content://app.wd.launcher.settings/workspaceScreens?notify=true");
    }
}
