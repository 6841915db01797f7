/*
 * Plain holder of three public strings: img, thb and owner.
 */
package app.wd.launcher.theme.bean;

public class WallpaperImage
{
    public String img;
    public String thb;

    public String owner;
}
