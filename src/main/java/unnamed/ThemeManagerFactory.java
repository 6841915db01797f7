package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Entry of the download queue: initialize once per process, then createTask and hand the task to
 * ThemeManagerHolder.addTask.
 */
public class ThemeManagerFactory {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        ThemeManagerHolder.getInstance();
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * @param range     continue a partial earlier download of the same file with a Range request
     * @param deleteOld download again even when the file is already complete
     */
    public static DownloadHandle createTask(String url, String dir, String fileName, boolean range, boolean deleteOld) {
        return new DownloadHandle(url, new File(dir, fileName), range, deleteOld);
    }
}
