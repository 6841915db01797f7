/*
 * Holds one page of downloadable themes parsed from JSON: page numbers plus items with md5, theme
 * name, theme URL, thumbnail and preview URLs.
 */
package unnamed;

import java.util.ArrayList;

/** 下载主题的模型
 */
public class ThemePage {

    @JsonKey(name = "now_page")
    public int nowPage;
    @JsonKey(name = "total_page")
    public int totalPage;
    @JsonKey(name = "data")
    public ArrayList<ThemeItem> data;
    public class ThemeItem{
        @JsonKey(name = "md5")
        public String md5;
        @JsonKey(name = "theme")
        public String theme; //主题名称
        @JsonKey(name = "themeurl")
        public String themeUrl; // 主题url地址
        @JsonKey(name = "thb")
        public String thumbnail;
        @JsonKey(name = "previews")
        public String[] previews; //多张预览图的url
    }

}
