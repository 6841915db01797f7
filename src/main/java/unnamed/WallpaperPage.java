/*
 * Holds one page of wallpapers parsed from JSON: page numbers plus items with size, thumbnail,
 * link and md5.
 */
package unnamed;

import java.util.ArrayList;

/** 壁纸列表模型
 */

public class WallpaperPage {
    @JsonKey(name = "now_page")
    public int nowPage;
    @JsonKey(name = "total_page")
    public int totalPage;
    @JsonKey(name = "data")
    public ArrayList<WallpaperItem> data;
    public static class WallpaperItem{
        /**
         * Width and height arrive as strings, not numbers.
         */
        @JsonKey(name = "w")
        public String width;
        @JsonKey(name = "h")
        public String height;
        @JsonKey(name = "thb")
        public String thumbnail;
        @JsonKey(name = "link")
        public String link;
        @JsonKey(name = "md5")
        public String md5;
    }
}
