/*
 * Lists the entries of the internal theme directory and returns the names of those that contain
 * theme_config.xml.
 */
package app.wd.launcher.theme;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ThemePaths;
import unnamed.Logger;

public class ZipThemeLoader {

    private static final String TAG = "ZipThemeLoader";

    private static final boolean DEG = false;

    /**
     * A path counts only when theme_config.xml exists directly inside it, the same file name that
     * ThemeSaver.saveThemeConfig writes.
     */
    public static boolean isFileIntegrity(String themePath){
        File effectConfig = new File(themePath+"/theme_config.xml");
        effectConfig.exists();
        return effectConfig.exists();
    }

    public static List<String> loadZipThemes() {
        String pathName = ThemePaths.getInternalThemeDir();
        File[] files = new File(pathName).listFiles();
        Logger.logInfo(TAG, "list files theme:" + files);
        // listFiles gives null when the directory is missing or unreadable, so callers get null
        // rather than an empty list.
        if( files == null)
            return null;
        ArrayList<String> themes = new ArrayList<String>();
        for (File file : files) {
            if (file.getName().startsWith(".")) { //过滤以点开头的文件
                continue;
            }
            if (isFileIntegrity(file.getAbsolutePath())) {
                Logger.logInfo(TAG, "zip theme:" + file.getName());
                themes.add(file.getName());
            }
        }
        return themes;
    }
}
