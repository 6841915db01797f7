/*
 * Holds wallpaper data: err and len fields plus entries that each carry img and owner strings.
 */
package app.wd.launcher.theme;

import app.wd.launcher.theme.bean.IThemeAdInfo;

/**
 * 壁纸类
 */

public class WallpaperObj {

    protected int err;

    protected int len;

    public WallpaperData[] data;

    public static class WallpaperData implements IThemeAdInfo{
        public String img;
        public String owner;
    }
}
