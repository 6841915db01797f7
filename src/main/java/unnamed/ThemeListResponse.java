package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import app.wd.launcher.mvplist.ThemeInfo;

/**
 * Answer of the theme search (api/searchTheme.php): the number of themes found and the themes.
 */
public class ThemeListResponse {
    @SerializedName("len")
    public int length;
    @SerializedName("data")
    public ArrayList<ThemeInfo> themes;
}
