/*
 * Presents an installed icon-pack package as a theme parser by reading that package's own
 * resources. The constructor opens a context for the package, and every resource lookup goes
 * through its Resources. parseInfoData builds the theme info once, taking the name from a
 * "themeinfo" or "themecfg" XML resource or else from the app label, and getThemeName reuses that
 * cached result. getPreviewPaths returns qualified resource names, and getPreviewBitmap turns each
 * one back into an image. Layout, font and dock getters return fixed values, while item lists,
 * streams, cover and launcher drawables return null.
 */
package app.wd.launcher.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.wd.launcher.LauncherApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.BitmapDecoder;
import unnamed.IoUtils;
import unnamed.Logger;

public class IconPackParser implements IThemeParser {

    private static final String TAG = "IconPackParser";
    private static boolean DEBUG = false;

    /**
     * Resources of the icon package, not of the launcher, so identifiers resolve against the
     * pack's own resource table.
     */
    Resources mResources;

    private final String mIconPkg;

    private Context mContext;

    /**
     * Cache filled by the first parseInfoData call; later calls return this same object without
     * reading the XML again.
     */
    private ThemeInfo mThemeInfo;

    /**
     * createPackageContext throws NameNotFoundException when the package is not installed, so a
     * parser only exists for an installed package.
     */
    public IconPackParser(Context context, String packageName) throws PackageManager.NameNotFoundException {
        mIconPkg = packageName;
        mContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        mResources = mContext.getResources();
    }

    @Override
    public ThemeInfo parseInfoData() {
        if (mThemeInfo != null) {
            return mThemeInfo;
        }
        ThemeInfo themeInfo = new ThemeInfo();
        ApplicationInfo ai = mContext.getApplicationInfo();
        // Source path and timestamp are best effort; any failure is swallowed and leaves those
        // fields at their defaults while the name is still looked up.
        try {
            themeInfo.sourceDir = ai.sourceDir;
            themeInfo.lastUpdateTime = new File(ai.sourceDir).lastModified();
        }
        catch (Exception e) {
        }

        // getIdentifier returns 0 when no resource matches, so "themecfg" is tried only after
        // "themeinfo" is absent.
        int resId = mResources.getIdentifier("themeinfo", "xml", mIconPkg);
        if (resId <= 0) {
            resId = mResources.getIdentifier("themecfg", "xml", mIconPkg);
        }
        if (resId > 0) {
            XmlResourceParser parser = mResources.getXml(resId);
            // The finally block closes the XML parser even if parsing throws.
            try {
                parseThemeInfo(parser, themeInfo);
            } finally {
                parser.close();
            }
        } else {
            Logger.logInfo(TAG, "not found icon theme info in pkg:" + mIconPkg);
            // 用应用名作为标题
            themeInfo.name = ai.loadLabel(LauncherApp.getAppPackageManager()).toString();
        }
        mThemeInfo = themeInfo;
        return mThemeInfo;
    }

    /**
     * Scans start tags below the parser's current depth and copies the text of the first
     * "themeName" element into the info; parse or IO errors are only logged, so the name keeps its
     * previous value.
     */
    private void parseThemeInfo(XmlPullParser parser, ThemeInfo themeInfo) {
        final int depth = parser.getDepth();
        int type;
        String tag;
        try {
            // Runs until an end tag at or above the starting depth, or the end of the document. A
            // parser fresh from getXml starts at depth 0, so the root's end tag (depth 1) does not
            // stop it and the scan goes on to END_DOCUMENT.
            while (((type = parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    Logger.logInfo(TAG, "name:"+tag);
                    if ("themeName".equals(tag)) {
                        themeInfo.name = parser.nextText();
                        // Only the first themeName counts; any later one is never read.
                        break;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Logger.logInfo(TAG, e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logInfo(TAG, e.toString());
        }
    }

    @Override
    public Bitmap parseCover(int width, int height) {
        return null;
    }

    /**
     * Keys use the "package:drawable/name" form so getIdentifier can resolve them with null type
     * and package. The five preview names are checked in a fixed order, and the two icon names are
     * tried only while the list is still empty. Example: a pack with only "preview" and
     * "ic_launcher" yields just "pkg:drawable/preview".
     */
    @Override
    public List<String> getPreviewPaths() {
        List<String> list = new ArrayList<String>();

        String var = mIconPkg + ":drawable/preview1";
        int resId = mResources.getIdentifier(var, null, null);
        if (DEBUG) {
            Logger.logInfo(TAG, "iconPkg:" + mIconPkg + ", iconResId：" + resId);
        }
        if (resId > 0) {
            list.add(var);
        }

        var = mIconPkg + ":drawable/preview2";
        resId = mResources.getIdentifier(var, null, null);
        if (resId > 0) {
            list.add(var);
        }

        var = mIconPkg + ":drawable/theme_preview1";
        resId = mResources.getIdentifier(var, null, null);
        if (resId > 0) {
            list.add(var);
        }

        var = mIconPkg + ":drawable/theme_preview2";
        resId = mResources.getIdentifier(var, null, null);
        if (resId > 0) {
            list.add(var);
        }

        var = mIconPkg + ":drawable/preview";
        resId = mResources.getIdentifier(var, null, null);

        if (resId > 0) {
            list.add(var);
        }
        // ic_launcher is used only when no preview resource exists.
        if (list.size() == 0) {
            var = mIconPkg + ":drawable/ic_launcher";
            resId = mResources.getIdentifier(var, null, null);
            if (resId > 0) {
                list.add(var);
            }
        }
        // "icon" is the last resort, reached only if ic_launcher is also missing.
        if (list.size() == 0) {
            var = mIconPkg + ":drawable/icon";
            resId = mResources.getIdentifier(var, null, null);
            if (resId > 0) {
                list.add(var);
            }
        }
        return list;
    }

    @Override
    public Bitmap getPreviewBitmap(String key, int width, int height) {
        int resId = mResources.getIdentifier(key, null, null);
        Bitmap bitmap = null;
        // The drawable's bitmap is returned directly only when both sizes are non-positive. With
        // width 200 and height 0, this is skipped and the raw resource is decoded unscaled by the
        // else branch below.
        if (width <= 0 && height <= 0) {
            Drawable drawable = mResources.getDrawable(resId);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        // fall back to decoding the raw resource
        InputStream is = null;
        // Failures while opening or decoding are logged and yield null.
        try {
            is = mResources.openRawResource(resId);
            // Scaling needs both sizes to be positive; otherwise the image keeps its original
            // size.
            if (width > 0 && height > 0) {
                bitmap = BitmapDecoder.decodeScaled(is, width, height, true);
            } else {
                bitmap = BitmapDecoder.decode(is, true);
            }
        }
        catch (Exception e) {
            Logger.logDebugError(TAG, "Generate bitmap failed.", e);
        }
        finally {
            IoUtils.closeQuietly(is);
        }
        return bitmap;
    }

    @Override
    public Drawable parseLauncherDrawable(String name, boolean isPreview) {
        return null;
    }

    @Override
    public Bitmap parseLauncherBitmap(String name, BitmapFactory.Options opts) {
        return null;
    }

    /**
     * From here on, layout, dock and font settings are constants that do not depend on the pack's
     * contents, for example a 4×4 grid.
     */
    @Override
    public int getSpanX() {
        return 4;
    }

    @Override
    public int getSpanY() {
        return 4;
    }

    @Override
    public String getFolderStyle() {
        return "tilt_line";
    }

    @Override
    public String getFontTypeface() {
        return "";
    }

    @Override
    public int getFontSize() {
        return 15;
    }

    @Override
    public int getFontOffset() {
        return 0;
    }

    @Override
    public int getFontColor() {
        return 0;
    }

    @Override
    public int getPaddingTop() {
        return 0;
    }

    @Override
    public int getPaddingLeft() {
        return 0;
    }

    @Override
    public int getPaddingRight() {
        return 0;
    }

    @Override
    public int getPaddingBottom() {
        return 0;
    }

    @Override
    public boolean isDockShow() {
        return true;
    }

    @Override
    public boolean isFolderBlackBg() {
        return false;
    }

    @Override
    public int getDockNum() {
        return 5;
    }

    @Override
    public int getAllAppPos() {
        return 2;
    }

    @Override
    public boolean isOnlyShowDrawerIcon() {
        return false;
    }

    @Override
    public float getIconScale() {
        return 1.0F;
    }

    /**
     * Both icon-pack getters return the same package, so the plain and full icon pack are one
     * source.
     */
    @Override
    public String getIconPack() {
        return mIconPkg;
    }

    @Override
    public String getFullIconPack() {
        return mIconPkg;
    }

    @Override
    public float getShortcutScale() {
        return 1.0F;
    }

    @Override
    public boolean isPaid() {
        return false;
    }

    @Override
    public boolean isShortSpecify() {
        return false;
    }

    /**
     * Item lists come back as null rather than empty, so any caller iterating them has to check
     * for null.
     */
    @Override
    public ArrayList<IconItem> getIconItems() {
        return null;
    }

    @Override
    public ArrayList<IconItem> getActionItems() {
        return null;
    }

    @Override
    public ArrayList<WidgetItem> getWidgetItems() {
        return null;
    }

    @Override
    public ArrayList<CategoryItem> getCategoryItems() {
        return null;
    }

    @Override
    public ArrayList<FolderItem> getFolderItems() {
        return null;
    }

    @Override
    public ArrayList<DiyWidgetItem> getDiyWidgetItems() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    /**
     * The first call triggers parseInfoData; later calls read the cached info.
     */
    @Override
    public String getThemeName() {
        return parseInfoData().name;
    }

    @Override
    public InputStream loadWallpaper() {
        return null;
    }

    @Override
    public InputStream loadIconBg() {
        return null;
    }
}
