/*
 * Writes the launcher's theme settings and layout into a folder named after the theme, then zips
 * that folder and returns the zip's path. Callers set the theme, the favorites list and, if
 * wanted, the icon-pack name before calling export. export clears the folder, writes
 * theme_config.xml and theme_favorites.xml, copies the wallpaper, the icon-pack file and the
 * widget config files into it, then zips it. The theme is held only weakly, so if it has been
 * collected the config file is skipped. The favorites list must be set, since both the favorites
 * and widget steps iterate over it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;

import app.wd.launcher.theme.ITheme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class ThemeExporter {

    private static final String TAG = ThemeExporter.class.getSimpleName();

    private String themeName;
    private Context context;
    private DisplayMetrics displayMetrics;
    /**
     * Weak, so the exporter does not keep the theme alive; saveThemeConfig does nothing once it is
     * cleared.
     */
    private WeakReference<ITheme> themeRef;
    private ArrayList<ItemInfo> favorites;
    /**
     * Optional; when null, no icon-pack file is copied and the config records an empty string.
     */
    private String iconPackName;

    private File outputDir;

    public ThemeExporter(Context context, String themeName) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        // The export folder and, later, themeName + ".zip" both live directly under
        // AppConfig.uploadThemeDir.
        outputDir = new File(AppConfig.uploadThemeDir, themeName);
        this.themeName = themeName;
    }

    public void setTheme(ITheme theme) {
        themeRef = new WeakReference<ITheme>(theme);
    }

    public void setFavorites(ArrayList<ItemInfo> favorites) {
        this.favorites = favorites;
    }

    public void setIconPackName(String iconPackName) {
        this.iconPackName = iconPackName;
    }

    public String export() {
        // Removes a leftover folder so files from an earlier export do not get into this zip; a
        // failure is only logged and the export continues.
        if (outputDir.exists()) {
            try {
                FileUtils.deleteRecursively(outputDir);
            } catch (IOException e) {
                Logger.logDebugError(TAG, "export", e);
            }
        }
        outputDir.mkdirs();
        // Every save step writes into outputDir, so all of them must finish before zipTheme reads
        // the folder.
        saveThemeConfig();
        saveFavorites();
        saveWallpaper();
        saveIconPack();
        saveWidgets();
        String path = zipTheme();
        return path;
    }

    private String zipTheme() {
        File zipFile = new File(AppConfig.uploadThemeDir, themeName + ".zip");
        // An existing zip with the same name is replaced.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        if (outputDir.exists()) {
            outputDir.delete();
        }
        new ZipHelper(zipFile, outputDir).zip();
        return zipFile.getPath();
    }

    private void saveWallpaper() {
        Bitmap bitmap = WallpaperUtils.loadWallpaperBitmap(context);
        // Saved as wallpaper.jpg at JPEG quality 90.
        ThemePaths.saveBitmapToFile("wallpaper.jpg", outputDir.getPath(), bitmap,
                Bitmap.CompressFormat.JPEG, 90);
    }

    private void saveIconPack() {
        if (iconPackName != null) {
            // A null merged path means there is nothing to copy; otherwise the file goes to
            // iconpack/<iconPackName> inside the folder.
            String path = ThemePaths.getMergedAppFilterPath(iconPackName);
            if (path != null) {
                File source = new File(path);
                File target = new File(outputDir, "iconpack/" + iconPackName);
                try {
                    FileUtils.copyFile(source, target);
                } catch (Exception e) {
                    Logger.logDebugError(TAG, "saveThemeIconPack", e);
                }
            }
        }
    }

    private void saveWidgets() {
        // Only type-3 items carry a widget config file. Items with an empty widgetConfig are
        // skipped, and a failed copy is logged without stopping the loop.
        for (ItemInfo t : favorites) {
            // item type 3: app widget
            if (t.itemType == 3) {
                AppWidgetInfo w = (AppWidgetInfo) t;
                String fileName = w.widgetConfig;
                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }
                File source = new File(ThemePaths.getInternalWidgetDir(), fileName);
                File target = new File(outputDir, "widget/" + fileName);
                try {
                    FileUtils.copyFile(source, target);
                } catch (Exception e) {
                    Logger.logDebugError(TAG, "saveThemeWidgets", e);
                }
            }
        }
    }

    private void saveThemeConfig() {
        if (themeRef == null) {
            return;
        }
        ITheme theme = themeRef.get();
        if (theme == null) {
            return;
        }

        // openOutputStream returns null when the file cannot be created, which the finally block
        // allows for.
        FileOutputStream out = openOutputStream("theme_config.xml");
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(out, "utf-8");
            // Declares UTF-8 output with standalone="yes" in the XML header.
            serializer.startDocument(null, Boolean.valueOf(true));

            serializer.startTag("", "resources");

            serializer.startTag("", "integer");
            serializer.attribute("", "name", "spanX");
            serializer.text(theme.getSpanX() + "");
            serializer.endTag("", "integer");

            serializer.startTag("", "integer");
            serializer.attribute("", "name", "spanY");
            serializer.text(theme.getSpanY() + "");
            serializer.endTag("", "integer");

            serializer.startTag("", "dimen");
            serializer.attribute("", "name", "font_offset");
            // Pixel values are stored as dp or sp through the device's display metrics, so the
            // exported file does not depend on the exporting screen density.
            serializer.text(ScreenUtils2.pxToDp(theme.getFontOffset(), displayMetrics) + "dp");
            serializer.endTag("", "dimen");

            serializer.startTag("", "dimen");
            serializer.attribute("", "name", "font_size");
            serializer.text(ScreenUtils2.pxToSp(theme.getFontSize(), displayMetrics) + "sp");
            serializer.endTag("", "dimen");

            serializer.startTag("", "color");
            serializer.attribute("", "name", "font_color");
            // Written as eight hex digits of ARGB; for example, 0x80FF0000 becomes "#80FF0000".
            serializer.text(String.format("#%08X", (0xFFFFFFFF & theme.getFontColor())));
            serializer.endTag("", "color");

            serializer.startTag("", "dimen");
            serializer.attribute("", "name", "paddingTop");
            serializer.text(ScreenUtils2.pxToDp(theme.getPaddingTop(), displayMetrics) + "dp");
            serializer.endTag("", "dimen");

            serializer.startTag("", "dimen");
            serializer.attribute("", "name", "paddingLeft");
            serializer.text(ScreenUtils2.pxToDp(theme.getPaddingLeft(), displayMetrics) + "dp");
            serializer.endTag("", "dimen");

            serializer.startTag("", "dimen");
            serializer.attribute("", "name", "paddingRight");
            serializer.text(ScreenUtils2.pxToDp(theme.getPaddingRight(), displayMetrics) + "dp");
            serializer.endTag("", "dimen");

            serializer.startTag("", "dimen");
            serializer.attribute("", "name", "paddingBottom");
            serializer.text(ScreenUtils2.pxToDp(theme.getPaddingBottom(), displayMetrics) + "dp");
            serializer.endTag("", "dimen");

            serializer.startTag("", "bool");
            serializer.attribute("", "name", "dock_show");
            serializer.text(theme.isDockShow() + "");
            serializer.endTag("", "bool");

            serializer.startTag("", "bool");
            serializer.attribute("", "name", "folder_black_bg");
            serializer.text(theme.isFolderBlackBg() + "");
            serializer.endTag("", "bool");

            serializer.startTag("", "integer");
            serializer.attribute("", "name", "dock_num");
            serializer.text(theme.getDockNum() + "");
            serializer.endTag("", "integer");

            serializer.startTag("", "integer");
            serializer.attribute("", "name", "dock_allapp_pos");
            serializer.text(theme.getAllAppPos() + "");
            serializer.endTag("", "integer");

            serializer.startTag("", "bool");
            serializer.attribute("", "name", "dock_only_show_allapp");
            serializer.text(theme.isOnlyShowDrawerIcon() + "");
            serializer.endTag("", "bool");

            serializer.startTag("", "fraction");
            serializer.attribute("", "name", "icon_scale");
            // A scale of 0.85 is written as "85%"; the int cast truncates any fraction of a
            // percent.
            serializer.text(((int) (theme.getIconScale() * 100)) + "%");
            serializer.endTag("", "fraction");

            serializer.startTag("", "fraction");
            serializer.attribute("", "name", "shortcut_scale");
            serializer.text(((int) (theme.getShortcutScale() * 100)) + "%");
            serializer.endTag("", "fraction");

            serializer.startTag("", "string");
            serializer.attribute("", "name", "icon_pack");
            // Null values are written as empty text, so each string element is always present.
            serializer.text(nullToEmpty(iconPackName));
            serializer.endTag("", "string");

            serializer.startTag("", "string");
            serializer.attribute("", "name", "full_icon_pack");
            serializer.text(nullToEmpty(theme.getFullIconPack()));
            serializer.endTag("", "string");

            serializer.startTag("", "string");
            serializer.attribute("", "name", "folder_style");
            serializer.text(nullToEmpty(theme.getFolderStyle()));
            serializer.endTag("", "string");

            serializer.startTag("", "string");
            serializer.attribute("", "name", "font_typeface");
            serializer.text(nullToEmpty(theme.getFontTypeface()));
            serializer.endTag("", "string");

            serializer.endTag("", "resources");

            serializer.endDocument();
            // Pushes buffered output to the stream before the finally block closes it.
            serializer.flush();
        } catch (IOException e) {
            Logger.logDebugError(TAG, "saveThemeConfig", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Logger.logDebugError(TAG, "saveThemeConfig", e);
            }
        }
    }

    private void saveFavorites() {
        FileOutputStream out = openOutputStream("theme_favorites.xml");
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(out, "utf-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            // Binds the launcher prefix to the res-auto namespace. The item attributes are then
            // written with literal "launcher:" names and an empty namespace.
            serializer.setPrefix("launcher", "http://schemas.android.com/apk/res-auto");
            serializer.startTag("", "favorites");

            for (ItemInfo t : favorites) {

                // Only items whose container equals -100 are written; all others are left out of
                // this file.
                if (t.container == -100L) {
                    writeItem(serializer, t);
                }
            }
            serializer.endTag("", "favorites");
            serializer.endDocument();
            serializer.flush();
        } catch (Exception e) {
            Logger.logError(TAG, "saveThemeFavorites", e);
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                Logger.logError(TAG, "saveThemeFavorites", e);
            }
        }
    }

    private void writeItem(XmlSerializer serializer, ItemInfo item) throws IOException {
        Logger.logDebug(TAG, item.toString());
        // Types 0 and 1 become favorite, 2 becomes a favorite without an intent, 3 becomes
        // appwidget, 4 becomes actionicon and 5 becomes diywidget. Any other type writes nothing.
        switch (item.itemType) {
            case 0:
            case 1:
                writeFavorite(serializer, item);
                break;
            case 2:
                writeShortcutlessFavorite(serializer, item);
                break;
            case 3:
                writeAppWidget(serializer, item);
                break;
            case 4:
                writeActionIcon(serializer, item);
                break;
            case 5:
                writeDiyWidget(serializer, item);
                break;
        }
    }

    private void writeFavorite(XmlSerializer s, ItemInfo t) throws IOException {
        AppInfo a = (AppInfo) t;
        s.startTag("", "favorite");
        s.attribute("", "launcher:screen", a.screenId + "");
        s.attribute("", "launcher:x", a.cellX + "");
        s.attribute("", "launcher:y", a.cellY + "");
        s.attribute("", "launcher:spanX", a.spanX + "");
        s.attribute("", "launcher:spanY", a.spanY + "");
        // Stored as an intent: URI, so the whole intent, extras included, fits in one attribute.
        s.attribute("", "launcher:intent", a.getIntent().toUri(Intent.URI_INTENT_SCHEME));
        s.endTag("", "favorite");
    }

    private void writeActionIcon(XmlSerializer s, ItemInfo t) throws IOException {
        ActionIconInfo a = (ActionIconInfo) t;
        s.startTag("", "actionicon");
        s.attribute("", "launcher:screen", a.screenId + "");
        s.attribute("", "launcher:x", a.cellX + "");
        s.attribute("", "launcher:y", a.cellY + "");
        s.attribute("", "launcher:spanX", a.spanX + "");
        s.attribute("", "launcher:spanY", a.spanY + "");
        s.attribute("", "launcher:intent", a.getIntent().toUri(Intent.URI_INTENT_SCHEME));
        // The action type is written as its numeric value.
        s.attribute("", "launcher:action", a.getType() + "");
        s.endTag("", "actionicon");
    }

    private void writeAppWidget(XmlSerializer s, ItemInfo t) throws IOException {
        AppWidgetInfo a = (AppWidgetInfo) t;
        s.startTag("", "appwidget");
        s.attribute("", "launcher:screen", a.screenId + "");
        s.attribute("", "launcher:x", a.cellX + "");
        s.attribute("", "launcher:y", a.cellY + "");
        s.attribute("", "launcher:spanX", a.spanX + "");
        s.attribute("", "launcher:spanY", a.spanY + "");
        s.attribute("", "launcher:className", a.provider.getClassName());
        s.attribute("", "launcher:packageName", a.provider.getPackageName());
        // widgetConfig is written only when set; it names the file saveWidgets copied into
        // widget/.
        if (!TextUtils.isEmpty(a.widgetConfig)) {
            s.attribute("", "launcher:widgetConfig", a.widgetConfig);
        }
        s.endTag("", "appwidget");
    }

    private void writeDiyWidget(XmlSerializer s, ItemInfo t) throws IOException {
        DiyWidgetInfo a = (DiyWidgetInfo) t;
        s.startTag("", "diywidget");
        s.attribute("", "launcher:screen", a.screenId + "");
        s.attribute("", "launcher:x", a.cellX + "");
        s.attribute("", "launcher:y", a.cellY + "");
        s.attribute("", "launcher:spanX", a.spanX + "");
        s.attribute("", "launcher:spanY", a.spanY + "");
        if (!TextUtils.isEmpty(a.widgetProvider)) {
            // The diy widget's provider is written under the same widgetConfig attribute name that
            // app widgets use.
            s.attribute("", "launcher:widgetConfig", a.widgetProvider);
        }
        s.endTag("", "diywidget");
    }

    private void writeShortcutlessFavorite(XmlSerializer s, ItemInfo t) throws IOException {
        // Treats type 2 as a folder and records only its position and span.
        FolderInfo a = (FolderInfo) t;
        s.startTag("", "favorite");
        s.attribute("", "launcher:screen", a.screenId + "");
        s.attribute("", "launcher:x", a.cellX + "");
        s.attribute("", "launcher:y", a.cellY + "");
        s.attribute("", "launcher:spanX", a.spanX + "");
        s.attribute("", "launcher:spanY", a.spanY + "");
        s.endTag("", "favorite");
    }

    private String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private FileOutputStream openOutputStream(String name) {
        File of = new File(outputDir, name);

        FileOutputStream out = null;
        try {
            // createNewFile leaves an existing file alone, and opening the stream truncates it. On
            // IOException the error is logged and null is returned.
            of.createNewFile();
            out = new FileOutputStream(of);
        } catch (IOException e) {
            Logger.logError(TAG, "generateFileOutputStream", e);
        }
        return out;
    }
}
