/*
 * Builds the launcher's directory and file paths under external storage and the app's internal
 * files directory, most of them creating the directory as a side effect and several adding a
 * .nomedia marker so the media scanner skips their contents. Most external-storage getters first
 * check FileUtils.isExternalStorageAvailable() and return null when it reports false. It also
 * removes files older than a number of days and writes bitmaps to disk.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import app.wd.launcher.LauncherApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ThemePaths {

    public static final String getThemeDir() {
        String dir = Environment.getExternalStorageDirectory() + File.separator + "theme" + File.separator;
        File f = new File(dir);
        if (!f.isDirectory()) {
            // mkdir creates only the final theme level.
            f.mkdir();
        }
        return dir;
    }


    /**
     * Recursively deletes files and directories whose last-modified time is more than expire days
     * old and returns how many were removed.
     */
    public static int deleteOldFiles(File dir, int expire) {
        if (dir == null || !dir.isDirectory()) {
            return 0;
        }
        int total = 0;
        try {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    total += deleteOldFiles(file, expire);
                }

                // expire 以天为单位
                if (file.lastModified() < (new Date()).getTime() - expire * 86400000L && file.delete()) {
                    total++;
                }
            }
        } catch (Exception e) {
            // Any exception, such as the NullPointerException when listFiles returns null, stops
            // scanning this directory and keeps the count gathered so far.
            Logger.logVerbose("FileCacheUtils", String.format("Failed to clean the cache, error %s", e.getMessage()));
        }
        return total;
    }

    public static final String getCrashDir() {
        String str = null;
        if (FileUtils.isExternalStorageAvailable()) {
            str = Environment.getExternalStorageDirectory() + File.separator + "wunderlauncher" + File.separator + "crash" + File.separator;
            File dir = new File(str);
            if (!dir.isDirectory()) {
                // mkdirs creates the intermediate launcher directory as well as crash.
                dir.mkdirs();
            }
        }
        return str;
    }

    public static final String getSettingsPath(String name) {
        // Only builds the path; neither the file nor its directory is created.
        return LauncherApp.getInstance().getFilesDir() + File.separator + name + ".xml";
    }

    public static final String getNoMediaThemeDir() {
        String dir = null;
        if (FileUtils.isExternalStorageAvailable()) {
            dir = Environment.getExternalStorageDirectory() + File.separator + "wunderlauncher" + File.separator + "theme" + File.separator;
            File file = new File(dir);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            try {
                // createNewFile leaves an existing marker untouched, and failures to create it are
                // ignored.
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
            }
        }
        return dir;
    }

    public static final String getThemeSubDir(String prefix) {
        String dir = null;
        if (FileUtils.isExternalStorageAvailable()) {
            // Same path as getThemeSubDirPath, but this version also creates the directory.
            dir = Environment.getExternalStorageDirectory() + File.separator + "wunderlauncher" + File.separator + "theme" + File.separator + prefix + File.separator;
            File file = new File(dir);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
        return dir;
    }


    public static final String getThemeAppFilterPath(String prefix) {
        return getThemeSubDirPath(prefix) + "appfilter.xml";
    }

    public static final String getAppFilterPath(String prefix) {
        return getMergedAppFilterPath(prefix) + "appfilter.xml";
    }

    public static final String getThemeSubDirPath(String prefix) {
        // Builds the path without touching the filesystem.
        return FileUtils.isExternalStorageAvailable() ? Environment.getExternalStorageDirectory() + File.separator + "wunderlauncher"
                + File.separator + "theme" + File.separator + prefix + File.separator : null;
    }

    public static final String getMergedAppFilterPath(String prefix) {
        // Both getters create their directories if absent; the iconpack candidate is passed to
        // FileUtils.firstExistingPath before the theme candidate.
        String internalIconPackDir = getInternalIconPackDir();
        String internalThemeDir = getInternalThemeDir();
        return FileUtils.firstExistingPath(internalIconPackDir + prefix + File.separator, internalThemeDir + prefix + File.separator);
    }

    public static final String getDiyWidgetDir() {
        String str;
        if (FileUtils.isExternalStorageAvailable()) {
            // Built on getNoMediaThemeDir, so the parent theme directory is created and marked
            // with .nomedia; the diy_widget directory itself is not created here.
            str = getNoMediaThemeDir() + "diy_widget" + File.separator;
        } else {
            str = null;
        }
        return str;
    }

    public static final String getIconPackDir(String iconpack) {
        String dir = LauncherApp.getInstance().getFilesDir() + File.separator + "theme" + File.separator + iconpack + File.separator;
        File file = new File(dir);
        if (!file.isDirectory()) {
            // mkdirs also creates the intermediate theme directory inside internal storage.
            file.mkdirs();
        }
        return dir;
    }

    public static final String getInternalThemeDir() {
        String dir = LauncherApp.getInstance().getFilesDir() + File.separator + "theme" + File.separator;
        File file = new File(dir);
        if (!file.isDirectory()) {
            file.mkdir();
        }
        return dir;
    }

    public static final String getInternalWidgetDir() {
        String dir = LauncherApp.getInstance().getFilesDir() + File.separator + "widget" + File.separator;
        File file = new File(dir);
        if (!file.isDirectory()) {
            file.mkdir();
        }
        return dir;
    }

    public static final String getInternalIconPackDir() {
        String dir = LauncherApp.getInstance().getFilesDir() + File.separator + "iconpack" + File.separator;
        File file = new File(dir);
        if (!file.isDirectory()) {
            file.mkdir();
        }
        return dir;
    }

    public static final String getHiddenThemeDir() {
        String str;
        if (FileUtils.isExternalStorageAvailable()) {
            // Only builds the path; nothing is created.
            str = Environment.getExternalStorageDirectory() + File.separator + "wunderlauncher" + File.separator + ".theme" + File.separator;
        } else {
            str = null;
        }
        return str;
    }

    public static final String getCacheDir() {
        String str = null;
        if (FileUtils.isExternalStorageAvailable()) {
            str = Environment.getExternalStorageDirectory() + File.separator + "wunderlauncher" + File.separator + "cache" + File.separator;
            // Creates the cache directory and a .nomedia file inside it.
            ensureNoMediaDir(str);
        }
        return str;
    }

    private static void ensureNoMediaDir(String dir) {
        FileUtils.ensureDir(dir);
        File noMediaFile = new File(dir + ".nomedia");
        // The exists check skips creation when the marker is already present; creation errors are
        // ignored.
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
            }
        }

    }

    public static final String getWallpaperDir() {
        // Returns the "wallpaper" path without creating it or checking storage availability,
        // unlike getWalpaperDir, which uses the "walpaper" folder.
        return Environment.getExternalStorageDirectory() + File.separator + "wunderlauncher" + File.separator + "wallpaper" + File.separator;
    }


    public static final String getWalpaperDir() {
        // Storage availability is not checked; the directory and its .nomedia marker are created
        // on every call where missing.
        String dir = Environment.getExternalStorageDirectory() + File.separator + "wunderlauncher" + File.separator + "walpaper/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        //添加一个文件，避免媒体检索到
        File noMediaFile = new File(file, ".nomedia");
        try {
            noMediaFile.createNewFile();
        } catch (IOException e) {
        }

        return dir;
    }


    public static String saveBitmapToFile(String filename, String dir, Bitmap bitmap) {
        // Returns null at once for a null bitmap or an empty filename or directory; otherwise the
        // absolute path of the written file, or null if any step throws.
        if (bitmap == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(dir)) {
            return null;
        }
        BufferedOutputStream bufferedOutputStream = null;
        try {
            FileUtils.ensureDir(dir);
            File file = new File(dir, filename);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file), 10240);
            // PNG is lossless, so the quality of 100 has no effect; the 10240-byte buffer is
            // flushed before the path is returned and closed in finally.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
            bufferedOutputStream.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.logWarning("FileCacheUtils", "saveToFile " + e.toString());
            return null;
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static String saveBitmapToFile(String filename, String dir, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || TextUtils.isEmpty(filename) || TextUtils.isEmpty(dir)) {
            return null;
        }
        BufferedOutputStream bufferedOutputStream = null;
        try {
            FileUtils.ensureDir(dir);
            File file = new File(dir, filename);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file), 10240);
            // Same flow as the PNG overload, with format and quality from the caller; quality is a
            // 0 to 100 hint that lossless formats ignore.
            bitmap.compress(format, quality, bufferedOutputStream);
            bufferedOutputStream.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.logWarning("FileCacheUtils", "saveToFile " + e.toString());
            return null;
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
