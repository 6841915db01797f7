/*
 * Page of a wallpaper listing whose fields carry the JSON keys for page count, current page and
 * image URLs.
 */
package unnamed;

import java.util.ArrayList;

public class WallpaperList {
    @JsonKey(value = "total_page")
    public int pageCount;
    @JsonKey(value = "now_page")
    public int page;
    @JsonKey(value = "data")
    public ArrayList<Item> items;

    public static class Item {
        @JsonKey(value = "img")
        public String url;
    }
}
