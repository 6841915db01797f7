package unnamed;

import android.content.Context;
import android.graphics.Color;

/**
 * Sizes of the home screen for one display: the grid of the desktop and drawer pages, the dock,
 * the icons and their labels.
 */
public class DeviceProfile {
    public final int widthPx;
    public final int heightPx;
    public final boolean isLandscape;
    private final boolean largeScreen;
    private final Context context;

    public int columnCount = 4;
    public int rowCount = 5;
    public int allAppsColumns;
    public int allAppsRows;
    /** Dock cell of the all-apps button. */
    public int allAppsRank = 2;
    public float hotseatIconCount = 5;

    public int iconSizePx;
    /** Scale of a dock icon relative to the icon size IconRenderer draws. */
    public float iconSize = 1.0f;
    public int iconOffsetTopPx;
    /** Size of the icon box under which a label sits, e.g. a folder's preview. */
    public int fontRowOffsetPx;
    public int negativeFontOffset = 0;

    public float defaultFontSize = 12;
    public int fontColor = Color.WHITE;
    public int fontOffset;
    public float shortcutScale = 1.0f;

    public DeviceProfile(Context context, int widthPx, int heightPx, float density, int smallestWidthDp) {
        this.context = context.getApplicationContext();
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        isLandscape = widthPx > heightPx;
        largeScreen = smallestWidthDp >= 600;
        allAppsColumns = columnCount;
        allAppsRows = rowCount;
        iconSizePx = Math.round(48 * density);
        fontRowOffsetPx = iconSizePx;
        iconOffsetTopPx = Math.round(8 * density);
        fontOffset = Math.round(4 * density);
    }

    public boolean isLargeScreen() {
        return largeScreen;
    }

    /**
     * True while the dock shows its apps; a long press on the all-apps button then hides them.
     */
    public boolean shouldShowDockApps() {
        return LauncherPrefs.getShowDockApp(context) != 1;
    }

    public static int divideOrFour(int total, int count) {
        return total / (count > 0 ? count : 4);
    }

    public static int divideOrSix(int total, int count) {
        return total / (count > 0 ? count : 6);
    }
}
