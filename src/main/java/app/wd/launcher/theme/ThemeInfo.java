/*
 * Plain holder for a theme package's descriptive fields, all public and set directly.
 */
package app.wd.launcher.theme;

/**
 * 主题包信息
 *
 */
public class ThemeInfo {
    public String name;
    public String author;
    public String version;
    public String size;
    public long lastUpdateTime;
    public String sourceDir;
}
