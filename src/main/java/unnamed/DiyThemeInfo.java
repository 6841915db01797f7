/*
 * Maps a theme description (md5, name, download URL, preview URLs, wallpaper) to and from JSON
 * through one GsonMapper shared by all instances. parse and toJson are the ways in and out, and
 * toString is for logging.
 */
package unnamed;

import com.google.gson.JsonParseException;

import java.util.Arrays;

/**
 * Theme info parsed from json.
**/
public class DiyThemeInfo {
    private static final GsonMapper jsonMapper = new GsonMapper();

    @JsonKey(name = "md5")
    public String md5;
    @JsonKey(name = "theme")
    public String themeName;
    @JsonKey(name = "themeurl")
    public String themeUrl;
    @JsonKey(name = "previews")
    public String[] previews;
    @JsonKey(name = "wallpaper")
    public String wallpaper;

    /**
     * Returns null instead of throwing when the mapper reports a JsonParseException; other
     * exception types still propagate to the caller.
     */
    public static DiyThemeInfo parse(String json){
        DiyThemeInfo themeInfo = null;
        try {
            themeInfo = jsonMapper.fromJson(json, DiyThemeInfo.class);
        } catch (JsonParseException ex) { }

        return  themeInfo;
    }

    public static String toJson(DiyThemeInfo themeInfo){
        return  jsonMapper.toJson(themeInfo);
    }



    @Override
    public String toString() {
        return "DiyThemeInfo{" +
                "themeName='" + themeName + '\'' +
                ", themeUrl='" + themeUrl + '\'' +
                ", md5='" + md5 + '\'' +
                ", wallpaper='" + wallpaper + '\'' +
                ", previews=" + Arrays.toString(previews) +
                '}';
    }
}
