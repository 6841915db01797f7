/*
 * Writes a launcher theme to disk as three XML files plus copied widget assets, all under one
 * directory chosen at construction. Callers fill the public settings fields and pass widget, icon
 * and folder lists through the setters, then call the save methods. Each save method reads only
 * what has been set by the time it runs, so setting must come first. saveThemeFavorites lays out
 * widgets and icons, and saveThemeConfig turns the settings fields into a resources document.
 * saveFolderConfig records folder icon placements, and saveWidgetLayouts copies each widget's
 * config and preview image out of the app assets. Size settings are converted with the display
 * metrics captured in the constructor.
 */
package app.wd.launcher.theme;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

import unnamed.AssetUtils;
import unnamed.IoUtils;
import unnamed.ThemePaths;
import unnamed.Logger;
import unnamed.ScreenUtils2;

/**
 * Theme保存时的数据类
 */
public class ThemeSaver {

    /**
     * Target directory for every saved file. getFileStream appends file names to it by plain
     * string concatenation, while saveWidgetLayouts uses File(parent, child), so it must end with
     * a separator for both to land in the same place.
     */
    private String mThemeDir;

    //widget/icon/folder数据
    ArrayList<IThemeParser.WidgetItem> mWidgetItems;
    ArrayList<IThemeParser.IconItem> mIconItems;
    ArrayList<IThemeParser.FolderItem> mFolderItems;

    //主题设置数据
    public int spanX;
    public int spanY;
    /**
     * mFontOffset, mFontSize and the four padding fields go through ScreenUtils2.pxToDp or pxToSp
     * with mDm in saveThemeConfig and are written with a dp or sp suffix.
     */
    public int mFontOffset;
    public int mFontSize;
    /**
     * Written as eight uppercase hex digits, alpha first; for example 0xFFFF0000 becomes
     * #FFFF0000.
     */
    public int mFontColor;
    public int paddingTop;
    public int paddingLeft;
    public int paddingRight;
    public int paddingBottom;
    public boolean isDockShow;
    /**
     * Saved under the key folder_black_bg, and false when never set.
     */
    public boolean isFolderBackgroundChange = false;
    public int dockNum;//dock数量
    /**
     * Saved under the key dock_allapp_pos.
     */
    public int allAppPos; //全部应用图标在dock中位置
    public boolean isOnlyShowDrawerIcon;//是否仅显示全部应用的图标
    /**
     * Written as a whole percentage truncated toward zero: 1.0f gives 100% and 0.755f gives 75%.
     */
    public float iconScale;//图标比例
    /**
     * Defaults to 1.0, so a saver that never sets it writes 100%.
     */
    public float shortcutScale = 1.0f; //快捷方式顶部图标比例
    public boolean shortcutSpecify = false; //快捷方式顶部小图标是否指定区块
    /**
     * These four string settings may stay null; getSafeString writes a null one as empty text.
     */
    public String iconpack;
    public String fullIconPack;
    public String folderStyle;//文件夹样式
    public String fontTypeface;//字体名称

    private String mThemeName;
    /**
     * Read once here and reused for every unit conversion in saveThemeConfig.
     */
    private DisplayMetrics mDm;

    public ThemeSaver(Context context, String name) {
        this(context, name, false);
    }

    /**
     * isFusion picks ThemePaths.getThemeSubDir over getIconPackDir for the target directory; the
     * two-argument constructor passes false.
     */
    public ThemeSaver(Context context, String name, boolean isFusion) {
        mDm = context.getResources().getDisplayMetrics();
        mThemeName = name;
        mThemeDir = isFusion ? ThemePaths.getThemeSubDir(mThemeName) : ThemePaths.getIconPackDir(mThemeName);
    }

    public void setWidgetItems(ArrayList<IThemeParser.WidgetItem> list) {
        mWidgetItems = list;
    }

    public void setIconItems(ArrayList<IThemeParser.IconItem> list) {
        mIconItems = list;
    }

    public void setFolderItems(ArrayList<IThemeParser.FolderItem> list) {
        mFolderItems = list;
    }

    /**
     * Opens the named file under mThemeDir for writing and truncates any existing content. A
     * failed createNewFile is only logged, because FileOutputStream creates a missing file itself.
     * If opening the stream fails as well, null is returned and handed straight to the caller's
     * serializer.
     */
    private FileOutputStream getFileStream(String filename) {
        FileOutputStream fos = null;
        String filePath = mThemeDir + filename;
        File file = new File(filePath);

        try {
            file.createNewFile();
        } catch (IOException e) {
            Logger.logVerbose("IOException", "exception in createNewFile() method");
        }

        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Logger.logVerbose("FileNotFoundException", "can't create FileOutputStream");
        }

        return fos;
    }

    /**
     * 保存widget主题的widget配置xml和对应缩略图
     */
    public void saveWidgetLayouts(Context context) {
        // Must follow setWidgetItems, and a null list throws NullPointerException out of this
        // method because there is no try block here. For each item it copies asset
        // widget/<widgetConfig> and widget/<widgetConfig>.png into mThemeDir under the same names;
        // a config named clock.xml yields clock.xml and clock.xml.png.
        for (IThemeParser.WidgetItem item : mWidgetItems) {
            File file = new File(mThemeDir, item.widgetConfig);
            AssetUtils.copyAssetToFile(context, "widget/" + item.widgetConfig, file);

            file = new File(mThemeDir, item.widgetConfig + ".png");
            AssetUtils.copyAssetToFile(context, "widget/" + item.widgetConfig + ".png", file);
        }
    }

    /**
     * 保存批量的widget和icon数据
     */
    public void saveThemeFavorites() {
        // Overwrites theme_favorites.xml. setWidgetItems and setIconItems must both be called
        // first. Any serializer error is logged, and can leave a partly written file.
        FileOutputStream fos = getFileStream("theme_favorites.xml");
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(fos, "UTF-8");
            // A null encoding reuses the UTF-8 given to setOutput; true marks the declaration
            // standalone.
            serializer.startDocument(null, Boolean.valueOf(true));

            // Declares xmlns:launcher on the root element; the attributes below carry that prefix
            // in their literal names, so readers resolve them through this declaration.
            serializer.setPrefix("launcher", "http://schemas.android.com/apk/res-auto");
            serializer.startTag("", "favorites");

            // Widgets are emitted before icons, each in list order; an empty list just produces no
            // elements of that kind.
            for (IThemeParser.WidgetItem item : mWidgetItems) {
                serializer.startTag("", "appwidget");
                serializer.attribute("", "launcher:className", item.className);
                serializer.attribute("", "launcher:packageName", item.pkgName);
                // TextUtils.isEmpty is true for both null and "", so a widget without a config
                // gets no widgetConfig attribute rather than an empty one.
                if (!TextUtils.isEmpty(item.widgetConfig)) {
                    serializer.attribute("", "launcher:widgetConfig", item.widgetConfig);
                }
                serializer.attribute("", "launcher:screen", String.valueOf(item.screen));
                serializer.attribute("", "launcher:spanX", String.valueOf(item.spanX));
                serializer.attribute("", "launcher:spanY", String.valueOf(item.spanY));
                serializer.attribute("", "launcher:x", String.valueOf(item.x));
                serializer.attribute("", "launcher:y", String.valueOf(item.y));
                serializer.endTag("", "appwidget");
            }

            for (IThemeParser.IconItem item : mIconItems) {
                serializer.startTag("", "favorite");
                serializer.attribute("", "launcher:screen", String.valueOf(item.screen));
                serializer.attribute("", "launcher:spanX", String.valueOf(item.spanX));
                serializer.attribute("", "launcher:spanY", String.valueOf(item.spanY));
                serializer.attribute("", "launcher:x", String.valueOf(item.x));
                serializer.attribute("", "launcher:y", String.valueOf(item.y));
                // Same rule as widgetConfig: an icon with a null or empty intent is written
                // without the attribute.
                if (!TextUtils.isEmpty(item.intent)) {
                    serializer.attribute("", "launcher:intent", item.intent);
                }
                serializer.endTag("", "favorite");
            }

            serializer.endTag("", "favorites");
            serializer.endDocument();
            // Pushes buffered output into fos before the finally block closes it.
            serializer.flush();
        } catch (Exception e) {
            Logger.logVerbose("ThemeSaver", "saveThemeFavorites() error:" + e.getMessage());
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    public void saveThemeConfig() {
        // Overwrites theme_config.xml as a resources document. Errors are logged, as in
        // saveThemeFavorites.
        FileOutputStream fos = getFileStream("theme_config.xml");
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            // Each setting becomes one named integer, dimen, color, bool, fraction or string
            // element, in the shape of an Android values resource file.
            serializer.startTag("", "resources");

            //设置列数
            serializer.startTag("", "integer");
            serializer.attribute("", "name", "spanX");
            serializer.text(String.valueOf(spanX));
            serializer.endTag("", "integer");

            //设置行数
            serializer.startTag("", "integer");
            serializer.attribute("", "name", "spanY");
            serializer.text(String.valueOf(spanY));
            serializer.endTag("", "integer");

            //设置字体偏移量
            serializer.startTag("", "dimen");
            serializer.attribute("", "name", "font_offset");
            // The converted number is suffixed with dp here and on the paddings, and with sp for
            // font_size.
            serializer.text(ScreenUtils2.pxToDp(mFontOffset, mDm) + "dp");
            serializer.endTag("", "dimen");

            //设置字体大小
            serializer.startTag("", "dimen");
            serializer.attribute("", "name", "font_size");
            serializer.text(ScreenUtils2.pxToSp(mFontSize, mDm) + "sp");
            serializer.endTag("", "dimen");

            //设置字体颜色
            serializer.startTag("", "color");
            serializer.attribute("", "name", "font_color");
            // Pads to eight hex digits, so a color int of -1 is written as #FFFFFFFF.
            serializer.text(String.format("#%08X",  ( 0xFFFFFFFF & mFontColor)));
            serializer.endTag("", "color");

            //设置paddingTop
            serializer.startTag("", "dimen");
            serializer.attribute("", "name", "paddingTop");
            serializer.text(ScreenUtils2.pxToDp(paddingTop, mDm) + "dp");
            serializer.endTag("", "dimen");

            //设置paddingLeft
            serializer.startTag("", "dimen");
            serializer.attribute("", "name", "paddingLeft");
            serializer.text(ScreenUtils2.pxToDp(paddingLeft, mDm) + "dp");
            serializer.endTag("", "dimen");

            //设置paddingRight
            serializer.startTag("", "dimen");
            serializer.attribute("", "name", "paddingRight");
            serializer.text(ScreenUtils2.pxToDp(paddingRight, mDm) + "dp");
            serializer.endTag("", "dimen");

            //设置paddingBottom
            serializer.startTag("", "dimen");
            serializer.attribute("", "name", "paddingBottom");
            serializer.text(ScreenUtils2.pxToDp(paddingBottom, mDm) + "dp");
            serializer.endTag("", "dimen");

            //设置dock栏是否显示
            serializer.startTag("", "bool");
            serializer.attribute("", "name", "dock_show");
            serializer.text(String.valueOf(isDockShow));
            serializer.endTag("", "bool");

            //文件夹背景是否改变
            serializer.startTag("", "bool");
            serializer.attribute("", "name", "folder_black_bg");
            serializer.text(String.valueOf(isFolderBackgroundChange));
            serializer.endTag("", "bool");

            //dock数量
            serializer.startTag("", "integer");
            serializer.attribute("", "name", "dock_num");
            serializer.text(String.valueOf(dockNum));
            serializer.endTag("", "integer");

            //全部应用图标在dock中位置
            serializer.startTag("", "integer");
            serializer.attribute("", "name", "dock_allapp_pos");
            serializer.text(String.valueOf(allAppPos));
            serializer.endTag("", "integer");

            //是否仅显示全部应用的图标
            serializer.startTag("", "bool");
            serializer.attribute("", "name", "dock_only_show_allapp");
            serializer.text(String.valueOf(isOnlyShowDrawerIcon));
            serializer.endTag("", "bool");

            //设置图标比例
            serializer.startTag("", "fraction");
            serializer.attribute("", "name", "icon_scale");
            // The scale is multiplied by 100 and cast to int before the percent sign is added, so
            // fractions of a percent are dropped.
            serializer.text((int) (iconScale * 100) + "%");
            serializer.endTag("", "fraction");

            //设置快捷方式顶部小图标比例
            serializer.startTag("", "fraction");
            serializer.attribute("", "name", "shortcut_scale");
            serializer.text((int) (shortcutScale * 100) + "%");
            serializer.endTag("", "fraction");

            //图标包
            serializer.startTag("", "string");
            serializer.attribute("", "name", "icon_pack");
            // Goes through getSafeString because iconpack may be null.
            serializer.text(getSafeString(iconpack));
            serializer.endTag("", "string");

            //全局图标包
            serializer.startTag("", "string");
            serializer.attribute("", "name", "full_icon_pack");
            serializer.text(getSafeString(fullIconPack));
            serializer.endTag("", "string");

            //文件夹样式
            serializer.startTag("", "string");
            serializer.attribute("", "name", "folder_style");
            serializer.text(getSafeString(folderStyle));
            serializer.endTag("", "string");

            //字体样式
            serializer.startTag("", "string");
            serializer.attribute("", "name", "font_typeface");
            serializer.text(getSafeString(fontTypeface));
            serializer.endTag("", "string");

            //快捷方式顶部小图标是否指定
            serializer.startTag("", "bool");
            serializer.attribute("", "name", "shortcut_specify");
            serializer.text(String.valueOf(shortcutSpecify));
            serializer.endTag("", "bool");


            serializer.endTag("", "resources");
            serializer.endDocument();
            serializer.flush();
        } catch (Exception e) {
            Logger.logVerbose("ThemeSaver", "saveThemeConfig() error:" + e.getMessage());
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Maps null to "" so serializer.text is never handed null; non-null values pass through
     * unchanged.
     */
    private String getSafeString(String s) {
        return s == null ? "" : s;
    }

    /**
     * 将文件夹配置保存到folder_style文件
     */
    public void saveFolderConfig() {
        // Overwrites folder_style.xml. setFolderItems must be called first. Like the other save
        // methods, this one logs errors.
        FileOutputStream fos = getFileStream("folder_style.xml");
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            // Binds the folder prefix used in the literal icon attribute names below.
            serializer.setPrefix("folder", "http://schemas.android.com/apk/res-auto");
            serializer.startTag("", "folder");

            // Each folder item becomes one icon element whose four values are written with
            // String.valueOf; an empty list leaves the folder root empty.
            for (IThemeParser.FolderItem item : mFolderItems) {
                serializer.startTag("", "icon");
                serializer.attribute("", "folder:iconX", String.valueOf(item.iconX));
                serializer.attribute("", "folder:iconY", String.valueOf(item.iconY));
                serializer.attribute("", "folder:iconScale", String.valueOf(item.iconScale));
                serializer.attribute("", "folder:alpha", String.valueOf(item.alpha));
                serializer.endTag("", "icon");
            }

            serializer.endTag("", "folder");
            serializer.endDocument();
            serializer.flush();
        } catch (Exception e) {
            Logger.logVerbose("ThemeSaver", "saveFolderConfig() error:" + e.getMessage());
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

}
