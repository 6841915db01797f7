/*
 * Serves a launcher theme's settings, layout and images from files in the theme's own directory,
 * which is looked up from the theme name when the object is built. Scalar settings come from
 * theme_config.xml and are parsed once into a ParseResult on the first call of any config getter.
 * Home-screen positions come from theme_favorites.xml and fill five lists, and custom folder icon
 * slots come from folder_style.xml. Each getter checks whether its backing field is still null and
 * parses only then, so the first call in a group fills the whole group and later calls reuse it.
 * Images are opened as streams, trying a PNG file before a JPG of the same base name.
 */
package app.wd.launcher.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.BitmapDecoder;
import unnamed.FileUtils;
import unnamed.IoUtils;
import unnamed.Logger;
import unnamed.ScreenUtils2;
import unnamed.ThemePaths;
import unnamed.XmlParserUtils;

/**
 * Every cached field stays null until its file is read, and that null is the only marker the
 * getters use to decide whether to parse.
 */
public class ZipThemeParser implements IThemeParser {
    private static final String TAG = "ZipThemeParser";
    /**
     * Gates only the log line for a failed bitmap decode; the failure is swallowed either way.
     */
    private static boolean DEBUG = false;

    protected Context mContext;
    /**
     * Prefix for every theme file. Relative names are appended with no separator added, so the
     * string must already end with one: a directory ending in "/" plus "preview.png" gives the
     * file inside it.
     */
    protected String mThemeDir;
    protected String mThemeName;
    /**
     * Null until parseConfig runs. parseConfig creates it before reading the file, so after any
     * parse failure the getters see defaults rather than null.
     */
    private ParseResult mParseResult;
    /**
     * Captured once in the constructor and used to turn the sp and dp values in the config into
     * pixels.
     */
    private DisplayMetrics mDm;

    /**
     * Favorites placed outside any category. All five position lists are created together at the
     * start of parsePos, so a null in any of them means the favorites file has not been read yet.
     */
    ArrayList<IconItem> mIconItems;
    ArrayList<IconItem> mActionItems;
    ArrayList<WidgetItem> mWidgetItems;
    ArrayList<DiyWidgetItem> mDiyWidgetItems;

    ArrayList<CategoryItem> mCategoryItems;
    /**
     * Category whose tag is currently open while parsePos walks the file. While it is set,
     * favorite tags go into its items instead of mIconItems, and the closing category tag clears
     * it.
     */
    private CategoryItem mTmpCategory = null;
    /**
     * Stays null unless the folder style is "custom" and folder_style.xml opens; getFolderItems
     * then returns null.
     */
    ArrayList<FolderItem> mFolderItems;

    /**
     * Only stores the name, the directory and the metrics; no theme file is read until a getter or
     * loader runs.
     */
    public ZipThemeParser(Context context, String themeName) {
        mContext = context;
        mThemeName = themeName;
        mThemeDir = ThemePaths.getIconPackDir(mThemeName);
        mDm = mContext.getResources().getDisplayMetrics();
    }

    /**
     * Opens a file relative to mThemeDir. It returns null instead of throwing when opening fails
     * with an IOException, so callers must check for null and close any stream they get.
     */
    protected InputStream loadResourceStream(String path) {
        InputStream is = null;
        try {
            is = FileUtils.openInputStream(new File(mThemeDir + path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * The JPG is tried only when the PNG stream is null. For example, "wallpaper" opens
     * "wallpaper.png", or else "wallpaper.jpg", and the result is null when neither opens.
     */
    private InputStream loadPicResourceStream(String path) {
        InputStream is = loadResourceStream(path + '.' + "png");
        if (is == null) {
            is = loadResourceStream(path + '.' + "jpg");
        }
        return is;
    }

    @Override
    public Bitmap parseCover(int width, int height) {
        return null;
    }

    @Override
    public List<String> getPreviewPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        // The single path is returned without checking that the file exists.
        paths.add(mThemeDir + "preview.png");
        return paths;
    }

    @Override
    public Bitmap getPreviewBitmap(String path, int width, int height) {
        // The path is used as given, not resolved against the theme directory, and BitmapDecoder's
        // result is returned unchanged.
        Bitmap bitmap = BitmapDecoder.decodeFile(new File(path), width, height, false);
        return bitmap;
    }

    /**
     * Wraps the decoded bitmap in a BitmapDrawable bound to the app's resources. It returns null
     * when the decoder yields no bitmap or throws anything, because Throwable is caught.
     */
    protected Drawable getDrawableFromStream(InputStream is, boolean isCache) {
        Drawable drawable = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Equal source and target densities keep BitmapFactory from rescaling, so the bitmap keeps
        // the pixel size of its file on any screen.
        options.inDensity = 320;
        options.inTargetDensity = 320;

        Bitmap bitmap = null;
        try {
            bitmap = BitmapDecoder.decodeStream(is, options);
            if (bitmap != null) {
                drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            }
        } catch (Throwable t) {
            if (DEBUG) {
                Log.e(TAG, "Failed to decode the bitmap.", t);
            }
        }

        return drawable;
    }

    @Override
    public Drawable parseLauncherDrawable(String path, boolean isCache) {
        Drawable drawable = null;
        InputStream in = loadPicResourceStream(path);
        if (in != null) {
            drawable = getDrawableFromStream(in, isCache);
        }
        return drawable;
    }

    @Override
    public Bitmap parseLauncherBitmap(String path, BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        InputStream in = loadPicResourceStream(path);
        if (in != null) {
            bitmap = BitmapDecoder.decodeStream(in, opts);
        }
        return bitmap;
    }

    /**
     * Reads theme_config.xml into a new ParseResult. Each child of resources is a typed tag: its
     * first attribute, whatever its name, picks the setting, and its text is the value. Unknown
     * tags and keys are skipped. Any exception stops the walk, keys read so far stay set, the rest
     * keep their defaults, and the stream is closed in every case.
     */
    private void parseConfig() {
        mParseResult = new ParseResult();

        // A null stream from a missing file is not checked here. Any exception the parser raises
        // on it is caught below, and mParseResult keeps its defaults.
        InputStream is = loadResourceStream("theme_config.xml");

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "UTF-8");
            XmlParserUtils.advanceToTag(parser, "resources");
            // Depth of the resources element. The loop ends at the first end tag at this depth or
            // shallower, so end tags of nested elements do not stop it.
            int depth = parser.getDepth();
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                String tagName = parser.getName();
                // Index 0 makes attribute order matter: the key must be the first attribute, as in
                // name="spanX" placed before any other.
                String key = parser.getAttributeValue(0);
                // nextText consumes the element's text and leaves the parser on its end tag, so
                // the next loop step moves past that tag.
                String value = parser.nextText();

                // Integer.valueOf throws NumberFormatException on non-numeric text, and the
                // generic catch then ends parsing of the whole file.
                if ("integer".equals(tagName)) {
                    if ("spanX".equals(key)) {
                        mParseResult.mSpanX = Integer.valueOf(value);
                    } else if ("spanY".equals(key)) {
                        mParseResult.mSpanY = Integer.valueOf(value);
                    } else if ("dock_num".equals(key)) {
                        mParseResult.dockNum = Integer.valueOf(value);
                    } else if ("dock_allapp_pos".equals(key)) {
                        mParseResult.allAppPos = Integer.valueOf(value);
                    }
                } else if ("dimen".equals(tagName)) {
                    if ("font_size".equals(key)) {
                        // The last two characters are dropped as the unit, so "14sp" becomes 14f
                        // before it is converted to pixels with the screen's metrics.
                        float mFontSizeSp = Float.valueOf(value.substring(0, value.length() - 2));
                        mParseResult.mFontSize = ScreenUtils2.spToPx(mFontSizeSp, mDm);
                    } else if ("paddingTop".equals(key)) {
                        // Same unit stripping for dp values: "8dp" becomes 8f, then pixels through
                        // the display metrics.
                        float mPaddingTopDp = Float.valueOf(value.substring(0, value.length() - 2));
                        mParseResult.mPaddingTop = ScreenUtils2.dpToPx(mPaddingTopDp, mDm);
                    } else if ("paddingLeft".equals(key)) {
                        float mPaddingLeftDp = Float.valueOf(value.substring(0, value.length() - 2));
                        mParseResult.mPaddingLeft = ScreenUtils2.dpToPx(mPaddingLeftDp, mDm);
                    } else if ("paddingRight".equals(key)) {
                        float mPaddingRightDp = Float.valueOf(value.substring(0,
                                value.length() - 2));
                        mParseResult.mPaddingRight = ScreenUtils2.dpToPx(mPaddingRightDp, mDm);
                    } else if ("paddingBottom".equals(key)) {
                        float mPaddingBottomDp = Float.valueOf(value.substring(0,
                                value.length() - 2));
                        mParseResult.mPaddingBottom = ScreenUtils2.dpToPx(mPaddingBottomDp, mDm);
                    } else if ("font_offset".equals(key)) {
                        float mFontOffsetDp = Float.valueOf(value.substring(0, value.length() - 2));
                        mParseResult.mFontOffset = ScreenUtils2.dpToPx(mFontOffsetDp, mDm);
                    }
                } else if ("bool".equals(tagName)) {
                    if ("dock_show".equals(key)) {
                        mParseResult.isDockShow = Boolean.valueOf(value);
                    } else if ("folder_black_bg".equals(key)) {
                        mParseResult.isFolderBlackBg = Boolean.valueOf(value);
                    } else if ("paid".equals(key)) {
                        mParseResult.isPaid = Boolean.valueOf(value);
                    } else if ("dock_only_show_allapp".equals(key)) {
                        mParseResult.isOnlyShowDrawerIcon = Boolean.valueOf(value);
                    } else if ("shortcut_specify".equals(key)) {
                        mParseResult.isShortcutSpecify = Boolean.valueOf(value);
                    }
                } else if ("fraction".equals(tagName)) {
                    if ("icon_scale".equals(key)) {
                        // The trailing percent sign is dropped and the number divided by 100, so
                        // "85%" gives 0.85.
                        float scale = Float.valueOf(value.substring(0, value.length() - 1));
                        mParseResult.iconScale = scale / 100;
                    } else if ("shortcut_scale".equals(key)) {
                        float scale = Float.valueOf(value.substring(0, value.length() - 1));
                        mParseResult.shortcutScale = scale / 100;
                    }
                } else if ("string".equals(tagName)) {
                    if ("icon_pack".equals(key)) {
                        mParseResult.iconpack = value;
                    } else if ("folder_style".equals(key)) {
                        mParseResult.mFolderStyle = value;
                    } else if ("font_typeface".equals(key)) {
                        mParseResult.mFontTypeface = value;
                    } else if ("full_icon_pack".equals(key)) {
                        mParseResult.fullIconPack = value;
                    }
                } else if ("color".equals(tagName)) {
                    if ("font_color".equals(key)) {
                        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
                        // IllegalArgumentException otherwise, which the generic catch turns into
                        // the end of the parse.
                        mParseResult.mFontColor = Color.parseColor(value);
                    }
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }

    }

    @Override
    public int getSpanX() {
        // Every config getter repeats this check, so whichever one is called first triggers the
        // single parse for all of them.
        if (mParseResult == null) {
            parseConfig();
        }

        return mParseResult.mSpanX;
    }

    @Override
    public String getFolderStyle() {
        if (mParseResult == null) {
            parseConfig();
        }
        String folderStyle = mParseResult.mFolderStyle;
        // An absent folder_style falls back to "tilt_line", so this getter never returns null.
        if (folderStyle == null) {
            folderStyle = "tilt_line";
        }
        return folderStyle;
    }

    @Override
    public String getFontTypeface() {
        if (mParseResult == null) {
            parseConfig();
        }
        String typeFace = mParseResult.mFontTypeface;
        // An absent typeface becomes the empty string, so callers need no null check.
        if (typeFace == null) {
            typeFace = "";
        }
        return typeFace;
    }

    @Override
    public int getSpanY() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.mSpanY;
    }

    @Override
    public int getFontSize() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.mFontSize;
    }

    @Override
    public int getFontOffset() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.mFontOffset;
    }

    @Override
    public int getFontColor() {
        if (mParseResult == null) {
            parseConfig();
        }
        // Returns 0 when font_color is absent, which as a color int is fully transparent black.
        return mParseResult.mFontColor;
    }

    @Override
    public int getPaddingTop() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.mPaddingTop;
    }

    @Override
    public int getPaddingLeft() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.mPaddingLeft;
    }

    @Override
    public int getPaddingRight() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.mPaddingRight;
    }

    @Override
    public int getPaddingBottom() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.mPaddingBottom;
    }

    @Override
    public boolean isDockShow() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.isDockShow;
    }

    @Override
    public boolean isFolderBlackBg() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.isFolderBlackBg;
    }

    @Override
    public int getDockNum() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.dockNum;
    }

    @Override
    public int getAllAppPos() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.allAppPos;
    }

    @Override
    public boolean isOnlyShowDrawerIcon() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.isOnlyShowDrawerIcon;
    }

    /**
     * Reads folder_style.xml into mFolderItems, one FolderItem per icon tag under folder, each
     * holding the position, scale and alpha of one slot. The list is created only after the file
     * opens, so a missing file leaves it null, and each later getFolderItems call tries again.
     */
    private void parseFolderPos() {
        InputStream is = loadResourceStream("folder_style.xml");
        if (is == null)
            return;

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "UTF-8");
            XmlParserUtils.advanceToTag(parser, "folder");
            if (mFolderItems == null) {
                mFolderItems = new ArrayList<FolderItem>();
            }
            // The walk stops at the closing folder tag at this depth, as in parseConfig.
            int depth = parser.getDepth();
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                String tagName = parser.getName();
                if ("icon".equals(tagName)) {
                    FolderItem ii = new FolderItem();
                    // All four attributes are looked up in the namespace of the first attribute,
                    // so they must share it.
                    String nameSpace = parser.getAttributeNamespace(0);
                    String iconX = parser.getAttributeValue(nameSpace, "iconX");
                    String iconY = parser.getAttributeValue(nameSpace, "iconY");
                    String iconScale = parser.getAttributeValue(nameSpace, "iconScale");
                    String alpha = parser.getAttributeValue(nameSpace, "alpha");

                    // A missing or non-numeric attribute ends parsing. Items already added stay in
                    // the list, and later icons are skipped.
                    ii.iconX = Float.valueOf(iconX);
                    ii.iconY = Float.valueOf(iconY);
                    ii.iconScale = Float.valueOf(iconScale);
                    // Float.valueOf(null) throws NullPointerException while Integer.valueOf(null)
                    // throws NumberFormatException, which is why both are caught below.
                    ii.alpha = Integer.valueOf(alpha);

                    mFolderItems.add(ii);
                }
            }
        } catch (XmlPullParserException e) {
            Logger.logInfo(TAG, "exception:" + e.toString());
        } catch (IOException e) {
            Logger.logError(TAG, "Got exception parsing favorites.", e);
        } catch (NumberFormatException | NullPointerException e) {
            Logger.logInfo(TAG, "exception:" + e.toString());
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Reads theme_favorites.xml and sorts each tag by name into its list: favorite, actionicon,
     * appwidget, category and diywidget. All five lists are created before the file is opened, so
     * a missing file leaves them empty rather than null and no getter parses again. Unlike the
     * config walk, this loop runs to the end of the document, not just to the closing favorites
     * tag.
     */
    private void parsePos() {
        if (mIconItems == null)
            mIconItems = new ArrayList<IconItem>();
        if (mActionItems == null)
            mActionItems = new ArrayList<IconItem>();
        if (mWidgetItems == null)
            mWidgetItems = new ArrayList<WidgetItem>();
        if (mCategoryItems == null)
            mCategoryItems = new ArrayList<CategoryItem>();
        if (mDiyWidgetItems == null) {
            mDiyWidgetItems = new ArrayList<DiyWidgetItem>();
        }

        InputStream is = loadResourceStream("theme_favorites.xml");
        if (is == null)
            return;

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "UTF-8");
            XmlParserUtils.advanceToTag(parser, "favorites");

            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.END_TAG) {
                    // Favorites after a closed category belong to the screen again
                    if ("category".equals(parser.getName())) {
                        mTmpCategory = null;
                    }
                    continue;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                String tagName = parser.getName();
                if ("favorite".equals(tagName)) {
                    IconItem ii = new IconItem();
                    // Position attributes are read in the namespace of the first attribute, as in
                    // every branch below.
                    String nameSpace = parser.getAttributeNamespace(0);
                    String screenStr = parser.getAttributeValue(nameSpace, "screen");
                    String xStr = parser.getAttributeValue(nameSpace, "x");
                    String yStr = parser.getAttributeValue(nameSpace, "y");
                    String spanXStr = parser.getAttributeValue(nameSpace, "spanX");
                    String spanYStr = parser.getAttributeValue(nameSpace, "spanY");
                    String Intent = parser.getAttributeValue(nameSpace, "intent");

                    ii.screen = Integer.valueOf(screenStr);
                    ii.x = Integer.valueOf(xStr);
                    ii.y = Integer.valueOf(yStr);
                    // A missing or empty span defaults to 1 cell. A missing screen, x or y ends
                    // parsing.
                    ii.spanX = TextUtils.isEmpty(spanXStr) ? 1 : Integer.valueOf(spanXStr);
                    ii.spanY = TextUtils.isEmpty(spanYStr) ? 1 : Integer.valueOf(spanYStr);
                    ii.intent = Intent;

                    Logger.logInfo(TAG, "nameSpace:" + nameSpace + ", x:" + ii.x + ", y:" + ii.y
                            + ", intent:" + ii.intent);
                    // A favorite inside a category goes only into that category, never also into
                    // mIconItems.
                    if (mTmpCategory != null) {
                        mTmpCategory.items.add(ii);
                    } else {
                        mIconItems.add(ii);
                    }
                } else if ("actionicon".equals(tagName)) {
                    IconItem ii = new IconItem();
                    String nameSpace = parser.getAttributeNamespace(0);
                    String screenStr = parser.getAttributeValue(nameSpace, "screen");
                    String xStr = parser.getAttributeValue(nameSpace, "x");
                    String yStr = parser.getAttributeValue(nameSpace, "y");
                    String spanXStr = parser.getAttributeValue(nameSpace, "spanX");
                    String spanYStr = parser.getAttributeValue(nameSpace, "spanY");
                    String Intent = parser.getAttributeValue(nameSpace, "intent");

                    ii.screen = Integer.valueOf(screenStr);
                    ii.x = Integer.valueOf(xStr);
                    ii.y = Integer.valueOf(yStr);
                    ii.spanX = TextUtils.isEmpty(spanXStr) ? 1 : Integer.valueOf(spanXStr);
                    ii.spanY = TextUtils.isEmpty(spanYStr) ? 1 : Integer.valueOf(spanYStr);
                    ii.intent = Intent;

                    Logger.logInfo(TAG, "nameSpace:" + nameSpace + ", x:" + ii.x + ", y:" + ii.y
                            + ", intent:" + ii.intent);
                    // Action icons always go to mActionItems, even when they sit inside a
                    // category.
                    mActionItems.add(ii);
                } else if ("appwidget".equals(tagName)) {
                    WidgetItem wi = new WidgetItem();
                    String nameSpace = parser.getAttributeNamespace(0);
                    // Widgets of themes made for the old package point to this app's package
                    String pkg = parser.getAttributeValue(nameSpace, "packageName");
                    if ("app.cobo.launcher".equals(pkg)) {
                        pkg = "app.wd.launcher";
                    }
                    String screenStr = parser.getAttributeValue(nameSpace, "screen");
                    String xStr = parser.getAttributeValue(nameSpace, "x");
                    String yStr = parser.getAttributeValue(nameSpace, "y");
                    String spanXStr = parser.getAttributeValue(nameSpace, "spanX");
                    String spanYStr = parser.getAttributeValue(nameSpace, "spanY");
                    String clsName = parser.getAttributeValue(nameSpace, "className");
                    if (!TextUtils.isEmpty(clsName)
                            && clsName.startsWith("app.cobo.launcher")) {
                        // Only the leading package prefix is swapped; the rest of the class name
                        // is kept.
                        clsName = clsName.replaceFirst("app.cobo.launcher",
                                "app.wd.launcher");
                    }
                    String widgetConfig = parser.getAttributeValue(nameSpace,
                            "widgetConfig");

                    wi.screen = Integer.valueOf(screenStr);
                    wi.x = Integer.valueOf(xStr);
                    wi.y = Integer.valueOf(yStr);
                    wi.spanX = TextUtils.isEmpty(spanXStr) ? 1 : Integer.valueOf(spanXStr);
                    wi.spanY = TextUtils.isEmpty(spanYStr) ? 1 : Integer.valueOf(spanYStr);
                    wi.pkgName = pkg;
                    wi.className = clsName;
                    // widgetConfig is stored as read, so it is null when the attribute is absent.
                    wi.widgetConfig = widgetConfig;
                    Logger.logInfo(TAG, "nameSpace:" + nameSpace + ", pkg:" + pkg + wi.screen
                            + ", className:" + wi.className + ",widgetConfig:" + wi.widgetConfig);
                    mWidgetItems.add(wi);
                } else if ("category".equals(tagName)) {
                    CategoryItem ci = new CategoryItem();
                    String nameSpace = parser.getAttributeNamespace(0);
                    String screenStr = parser.getAttributeValue(nameSpace, "screen");
                    String mTitle = parser.getAttributeValue(nameSpace, "title");
                    // A missing or empty title is stored as the empty string.
                    if (TextUtils.isEmpty(mTitle)) {
                        mTitle = "";
                    }
                    String xStr = parser.getAttributeValue(nameSpace, "x");
                    String yStr = parser.getAttributeValue(nameSpace, "y");
                    String spanXStr = parser.getAttributeValue(nameSpace, "spanX");
                    String spanYStr = parser.getAttributeValue(nameSpace, "spanY");

                    ci.screen = Integer.valueOf(screenStr);
                    ci.title = mTitle;
                    ci.x = Integer.valueOf(xStr);
                    ci.y = Integer.valueOf(yStr);
                    ci.spanX = TextUtils.isEmpty(spanXStr) ? 1 : Integer.valueOf(spanXStr);
                    ci.spanY = TextUtils.isEmpty(spanYStr) ? 1 : Integer.valueOf(spanYStr);

                    Logger.logInfo(TAG, "nameSpace:" + nameSpace + " category: " + ", x:" + ci.x
                            + ", y:" + ci.y);
                    mCategoryItems.add(ci);
                    // Opens the category: favorite tags that follow attach to ci until its end tag
                    // clears mTmpCategory.
                    mTmpCategory = ci;
                } else if ("diywidget".equals(tagName)) {
                    DiyWidgetItem diyItem = new DiyWidgetItem();
                    String nameSpace = parser.getAttributeNamespace(0);
                    String screenStr = parser.getAttributeValue(nameSpace, "screen");
                    String xStr = parser.getAttributeValue(nameSpace, "x");
                    String yStr = parser.getAttributeValue(nameSpace, "y");
                    String spanXStr = parser.getAttributeValue(nameSpace, "spanX");
                    String spanYStr = parser.getAttributeValue(nameSpace, "spanY");
                    String widgetConfig = parser.getAttributeValue(nameSpace,
                            "widgetConfig");

                    diyItem.screen = Integer.valueOf(screenStr);
                    diyItem.x = Integer.valueOf(xStr);
                    diyItem.y = Integer.valueOf(yStr);
                    diyItem.spanX = TextUtils.isEmpty(spanXStr) ? 1 : Integer.valueOf(spanXStr);
                    diyItem.spanY = TextUtils.isEmpty(spanYStr) ? 1 : Integer.valueOf(spanYStr);
                    // No package or class is read for these widgets; only position, span and
                    // widgetConfig are kept.
                    diyItem.widgetConfig = widgetConfig;

                    mDiyWidgetItems.add(diyItem);
                }
            }
        } catch (XmlPullParserException e) {
            Logger.logInfo(TAG, "exception:" + e.toString());
        } catch (IOException e) {
            Logger.logError(TAG, "Got exception parsing favorites.", e);
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught here, which covers a missing screen, x or y
            // because Integer.valueOf(null) throws it. Items added before the failure stay in
            // their lists.
            Logger.logInfo(TAG, "exception:" + e.toString());
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    @Override
    public ArrayList<IconItem> getIconItems() {
        // One parsePos call fills all five lists, so once any of these getters has run, the others
        // return without parsing.
        if (mIconItems == null) {
            parsePos();
        }

        return mIconItems;
    }

    @Override
    public ArrayList<IconItem> getActionItems() {
        if (mActionItems == null) {
            parsePos();
        }

        return mActionItems;
    }

    @Override
    public ArrayList<WidgetItem> getWidgetItems() {
        if (mWidgetItems == null) {
            parsePos();
        }
        return mWidgetItems;
    }

    @Override
    public ArrayList<CategoryItem> getCategoryItems() {
        if (mCategoryItems == null) {
            parsePos();
        }
        return mCategoryItems;
    }

    @Override
    public ArrayList<FolderItem> getFolderItems() {
        if (mFolderItems == null) {
            // Folder slots are read only for the "custom" style, and getFolderStyle may itself
            // trigger parseConfig first. Any other style leaves the result null.
            if ("custom".equals(getFolderStyle())) {
                parseFolderPos();
            }
        }
        return mFolderItems;
    }

    @Override
    public ArrayList<DiyWidgetItem> getDiyWidgetItems() {
        if (mDiyWidgetItems == null) {
            parsePos();
        }
        return mDiyWidgetItems;
    }

    @Override
    public float getIconScale() {
        // Returns 0 when icon_scale is absent, unlike getShortcutScale, which substitutes 1.
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.iconScale;
    }

    @Override
    public String getIconPack() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.iconpack;
    }

    @Override
    public String getFullIconPack() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.fullIconPack;
    }

    @Override
    public float getShortcutScale() {
        if (mParseResult == null) {
            parseConfig();
        }
        // An absent key or "0%" leaves the scale at 0, which becomes 1 and is written back, so
        // later calls skip the check. For example, a missing key gives 1.0 and "90%" gives 0.9.
        if (mParseResult.shortcutScale == 0) {
            mParseResult.shortcutScale = 1;
        }
        return mParseResult.shortcutScale;
    }

    @Override
    public boolean isPaid() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.isPaid;
    }

    @Override
    public boolean isShortSpecify() {
        if (mParseResult == null) {
            parseConfig();
        }
        return mParseResult.isShortcutSpecify;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public ThemeInfo parseInfoData() {
        return null;
    }

    @Override
    public InputStream loadWallpaper() {
        // Opens wallpaper.png, or else wallpaper.jpg. The caller owns the stream and must close
        // it, and gets null if neither file opens.
        InputStream is = loadPicResourceStream("wallpaper");
        return is;
    }

    @Override
    public String getThemeName() {
        return mThemeName;
    }

    @Override
    public InputStream loadIconBg() {
        // Same PNG-then-JPG lookup for the icon background; the caller closes the stream.
        InputStream is = loadPicResourceStream("icon_bg");
        return is;
    }

    /**
     * Holds the settings from theme_config.xml. Keys that are absent keep Java defaults: 0, false
     * or null; but the dock shows unless dock_show says otherwise.
     */
    public static class ParseResult {
        int mSpanX;
        int mSpanY;
        /**
         * Pixels, already converted from the sp value in the config.
         */
        int mFontSize;
        int mFontOffset;
        int mFontColor;
        /**
         * All four paddings and the font offset are pixels converted from dp.
         */
        int mPaddingTop;
        int mPaddingLeft;
        int mPaddingRight;
        int mPaddingBottom;
        boolean isDockShow = true;
        boolean isFolderBlackBg;
        int dockNum;
        int allAppPos;
        boolean isOnlyShowDrawerIcon;
        String mFolderStyle;
        String mFontTypeface;
        /**
         * Fraction derived from a percent string, such as 0.85 for "85%".
         */
        float iconScale;
        float shortcutScale;
        boolean isPaid;
        boolean isShortcutSpecify;
        String iconpack;
        String fullIconPack;
    }
}
