package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import app.wd.launcher.theme.ITheme;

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
    private final float density;

    public int columnCount;
    public int rowCount;
    public int allAppsColumns;
    public int allAppsRows;
    /** Dock cell of the all-apps button. */
    public int allAppsRank;
    public float hotseatIconCount;
    public boolean dockShown;
    /** The dock shows only the all-apps button until the user's long press says otherwise. */
    public boolean dockOnlyShowsAllApps;

    public int iconSizePx;
    /** Scale of a dock icon relative to the icon size IconRenderer draws. */
    public float iconSize;
    public int iconOffsetTopPx;
    /** Size of the icon box under which a label sits, e.g. a folder's preview. */
    public int fontRowOffsetPx;
    public int negativeFontOffset = 0;

    public float defaultFontSize;
    public Typeface typeface;
    public int fontColor;
    public int fontOffset;
    public float shortcutScale;

    public DeviceProfile(Context context, int widthPx, int heightPx, float density, int smallestWidthDp) {
        this.context = context.getApplicationContext();
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        isLandscape = widthPx > heightPx;
        largeScreen = smallestWidthDp >= 600;
        this.density = density;
        // the defaults, which the drawer's grid keeps
        applyTheme(null);
        allAppsColumns = columnCount;
        allAppsRows = rowCount;
        iconSizePx = Math.round(48 * density);
        fontRowOffsetPx = iconSizePx;
        iconOffsetTopPx = Math.round(8 * density);
    }

    /**
     * The current theme's grid, dock, labels and icon scale where it gives them, else the
     * defaults: an APK theme without a value throws, a zip theme reads 0 (a colour of 0 too).
     * The drawer's grid stays.
     */
    public void applyTheme(ITheme theme) {
        columnCount = 4;
        rowCount = 5;
        hotseatIconCount = 5;
        allAppsRank = 2;
        dockShown = true;
        dockOnlyShowsAllApps = false;
        typeface = null;
        defaultFontSize = 12;
        fontColor = Color.WHITE;
        fontOffset = Math.round(4 * density);
        iconSize = 1.0f;
        shortcutScale = 1.0f;
        if (theme == null) {
            return;
        }
        try {
            if (theme.getSpanX() > 0 && theme.getSpanY() > 0) {
                columnCount = theme.getSpanX();
                rowCount = theme.getSpanY();
            }
        } catch (RuntimeException e) {
            // not given
        }
        try {
            if (theme.getDockNum() > 0) {
                hotseatIconCount = theme.getDockNum();
                // inside the dock, also when the theme gives no cell for the button
                allAppsRank = Math.min(allAppsRank, theme.getDockNum() - 1);
                allAppsRank = Math.max(0, Math.min(theme.getAllAppPos(), theme.getDockNum() - 1));
            }
        } catch (RuntimeException e) {
            // not given
        }
        try {
            dockShown = theme.isDockShow();
            dockOnlyShowsAllApps = theme.isOnlyShowDrawerIcon();
        } catch (RuntimeException e) {
            // not given
        }
        try {
            if (theme.getFontColor() != 0) {
                fontColor = theme.getFontColor();
            }
        } catch (RuntimeException e) {
            // not given
        }
        try {
            if (theme.getFontSize() > 0) {
                defaultFontSize = theme.getFontSize() / context.getResources().getDisplayMetrics().scaledDensity;
            }
        } catch (RuntimeException e) {
            // not given
        }
        try {
            if (theme.getIconScale() > 0) {
                iconSize = theme.getIconScale();
            }
        } catch (RuntimeException e) {
            // not given
        }
        try {
            if (theme.getFontOffset() != 0) {
                fontOffset = theme.getFontOffset();
            }
        } catch (RuntimeException e) {
            // not given
        }
        try {
            if (!TextUtils.isEmpty(theme.getFontTypeface())) {
                typeface = Typeface.create(theme.getFontTypeface(), Typeface.NORMAL);
            }
        } catch (RuntimeException e) {
            // not given
        }
        try {
            if (theme.getShortcutScale() > 0) {
                shortcutScale = theme.getShortcutScale();
            }
        } catch (RuntimeException e) {
            // not given
        }
    }

    public boolean isLargeScreen() {
        return largeScreen;
    }

    /**
     * True while the dock shows its apps; a long press on the all-apps button then hides them.
     */
    public boolean shouldShowDockApps() {
        int show = LauncherPrefs.getShowDockApp(context);
        return show == -1 ? !dockOnlyShowsAllApps : show != 1;
    }

    public static int divideOrFour(int total, int count) {
        return total / (count > 0 ? count : 4);
    }

    public static int divideOrSix(int total, int count) {
        return total / (count > 0 ? count : 6);
    }
}
