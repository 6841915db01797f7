package unnamed;

import java.util.ArrayList;

/**
 * Paged response holding the page counters and this page's image entries.
 */
public class PageResult {
    @JsonKey(value = "total_page")
    public int totalPage;
    @JsonKey(value = "now_page")
    public int nowPage;
    @JsonKey(value = "data")
    public ArrayList<ImageEntry> items;

    public class ImageEntry {
        @JsonKey(value = "img")
        public String imageUrl;
    }
}
