package app.wd.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public interface IThemeParser {

    public class IconItem {
        public String intent;
        public int x;
        public int y;
        public int spanX;
        public int spanY;
        public int screen;
    }

    public class CategoryItem {
        public final ArrayList<IconItem> items = new ArrayList<>();
        public int x;
        public int y;
        public int spanX;
        public int spanY;
        public String title;
        public int screen;
    }

    public class WidgetItem implements Parcelable {

        public int screen;

        public int x;
        public int y;
        public int spanX;
        public int spanY;

        public String pkgName;
        public String className;
        public String widgetConfig;

        public WidgetItem() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(screen);
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeInt(spanX);
            dest.writeInt(spanY);
            dest.writeString(pkgName);
            dest.writeString(className);
            dest.writeString(widgetConfig);
        }

        protected WidgetItem(Parcel in) {
            this.screen = in.readInt();
            this.x = in.readInt();
            this.y = in.readInt();
            this.spanX = in.readInt();
            this.spanY = in.readInt();
            this.pkgName = in.readString();
            this.className = in.readString();
            this.widgetConfig = in.readString();
        }

        public static final Creator<WidgetItem> CREATOR = new Creator<WidgetItem>() {
            @Override
            public WidgetItem createFromParcel(Parcel source) {
                return new WidgetItem(source);
            }

            @Override
            public WidgetItem[] newArray(int size) {
                return new WidgetItem[size];
            }
        };

        @Override
        public String toString() {
            return "WidgetItem{" +
                    "screen=" + screen +
                    ", x=" + x +
                    ", y=" + y +
                    ", spanX=" + spanX +
                    ", spanY=" + spanY +
                    ", pkgName='" + pkgName + '\'' +
                    ", className='" + className + '\'' +
                    ", widgetConfig='" + widgetConfig + '\'' +
                    '}';
        }
    }

    public class FolderItem {
        public float iconX;
        public float iconY;
        public float iconScale;
        public int alpha;
    }

    public class DiyWidgetItem {
        public int screen;
        public int spanX;
        public int spanY;
        public int x;
        public int y;
        public String widgetConfig;
    }

    // Theme config file name
    static final String CONFIG_FILENAME = "theme_config.xml";

    // 主题favoriters配置文件
    static final String THEME_FAVORITES_FILENAME = "theme_favorites.xml";

    // folder style config file
    static final String FOLDER_STYLE_FILENAME = "folder_style.xml";

    static final String PREVIEW_NAME = "preview";
    static final String WALLPAPER_NAME = "wallpaper";
    static final String ICONBG_NAME = "icon_bg";
    static final String ICON_UPON = "iconupon";
    static final String ICON_MASK = "iconmask";
    static final String ICON_BACK = "iconback";
    static final String paid = "paid";
    static final String dockAllappPos = "dock_allapp_pos";
    static final String dockShow = "dock_show";
    static final String folderStyle = "folder_style";
    static final String iconPack = "icon_pack";
    static final String fullIconPack = "full_icon_pack";
    static final String dockNum = "dock_num";
    static final String iconScale = "icon_scale";
    static final String fontSize = "font_size";
    static final String fontColor = "font_color";
    static final String spanX = "spanX";
    static final String spanY = "spanY";
    static final String fontOffset = "font_offset";
    static final String folder_black_bg = "folder_black_bg";
    static final String dockOnlyShowAllapp = "dock_only_show_allapp";
    static final String shortCutScale = "shortcut_scale";
    static final String fontTypeface = "font_typeface";
    static final String shortcut_specify = "shortcut_specify";
    static final String paddingTop = "paddingTop";
    static final String paddingLeft = "paddingLeft";
    static final String paddingRight = "paddingRight";
    static final String paddingBottom = "paddingBottom";

    static final String LAUNCHER_DRAWABLE_PATH = "launcher/";

    static final String THEME_FAVORITES = "theme_favorites";

    static final String FOLDER_STYLE = "folder_style";

    public List<String> getPreviewPaths();

    /**
     * Get the preview picture
     *
     * @param key    One of the preview path list retrieved from the #getPreviewPaths
     * @param width  Requires the ultimate width of the Bitmap, if this value is less than or equal to 0, then the
     *               picture's original scale may be used.
     * @param height Requires the ultimate height of the Bitmap, if this value is less than or equal to 0, then the
     *               picture's original scale may be used.
     * @return Returns the preview picture Bitmap, or null.
     */
    public Bitmap getPreviewBitmap(String key, int width, int height);

    /**
     * Get cover Bitmap
     *
     * @param width  Get the Bitmap width
     * @param height Get the Bitmap height
     * @return Return to the Bitmap Can return will be null
     */
    public Bitmap parseCover(int width, int height);

    public ThemeInfo parseInfoData();

    /**
     * @param name      resource name without any extension
     * @param isPreview whether the theme is only being previewed
     * @return return Drawable, or else null
     */
    public Drawable parseLauncherDrawable(String name, boolean isPreview);

    /**
     * @param name resource name without any extension
     * @param opts This can be null
     * @return return Bitmap, or else null
     */
    public Bitmap parseLauncherBitmap(String name, BitmapFactory.Options opts);

    public InputStream loadWallpaper();

    public ArrayList<IconItem> getIconItems();

    public ArrayList<IconItem> getActionItems();

    public ArrayList<WidgetItem> getWidgetItems();

    public ArrayList<CategoryItem> getCategoryItems();

    public ArrayList<FolderItem> getFolderItems();

    public ArrayList<DiyWidgetItem> getDiyWidgetItems();

    public String getFolderStyle();

    public int getDockNum();

    public int getSpanX();

    public int getSpanY();

    public String getIconPack();

    public String getFullIconPack();

    public boolean isPaid();

    public int getAllAppPos();

    public boolean isOnlyShowDrawerIcon();

    public boolean isDockShow();

    public float getIconScale();

    public InputStream loadIconBg();

    public String getFontTypeface();

    public float getShortcutScale();

    public int getFontSize();

    public int getFontOffset();

    public int getFontColor();

    public int getPaddingTop();

    public int getPaddingLeft();

    public int getPaddingRight();

    public int getPaddingBottom();

    public String getThemeName();

    public boolean isShortSpecify();

    public boolean isFolderBlackBg();

    public String getChannel();
}
