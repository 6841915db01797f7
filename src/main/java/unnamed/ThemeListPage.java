/*
 * Holds one page of a theme list parsed from JSON, with the current page, a length and the items.
 */
package unnamed;

import java.util.ArrayList;

/** 主题Json的模型,用于解析
 */
public class ThemeListPage {
    public static class ThemeListItem {
        @JsonKey(name = "md5")
        public String md5;
        @JsonKey(name = "theme")
        public String theme;
        @JsonKey(name = "themeurl")
        public String themeUrl;
        @JsonKey(name = "thb", alternate = "preview_thb")
        public String previewThumbnail;
        @JsonKey(name = "previews")
        public String[] previews;
        /**
         * Both wallpaper fields start as empty strings, while the other fields start null.
         */
        @JsonKey(name = "wallpaper")
        public String wallpaper ="";
        @JsonKey(name = "wallpaper_thb")
        public String wallpaperThumbnail = "";
    }

    @JsonKey(name = "curr_page")
    public int currPage;
    @JsonKey(name = "len")
    public int length;
    @JsonKey(name = "data")
    public ArrayList<ThemeListItem> data;
}
