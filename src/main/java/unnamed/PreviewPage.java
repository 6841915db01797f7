/*
 * Holds one page of preview images parsed from JSON: current and total page numbers plus items
 * with thumbnail, link and md5.
 */
package unnamed;

import java.util.ArrayList;

/**预览图模型
 */

public class PreviewPage {
    @JsonKey(name = "now_page")
    public int nowPage;
    @JsonKey(name = "total_page")
    public int totalPage;
    @JsonKey(name = "data")
    public ArrayList<PreviewItem> data;
    public static class  PreviewItem{
        @JsonKey(name = "thb")
        public String  thumbnail;
        @JsonKey(name = "link")
        public String  link;
        @JsonKey(name = "md5")
        public String  md5;
    }
}
