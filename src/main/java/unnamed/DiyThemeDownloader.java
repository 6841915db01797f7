/*
 * Downloads a theme zip and an optional wallpaper, unpacks and completes the theme on a background
 * thread, and reports progress and the result to a listener on the main thread. Overall progress
 * is split into bands: 0–89 for the zip, 90–98 for the wallpaper, and 99 once extraction is done.
 * A single static executor is shared by the HTTP client and the post-processing task. The
 * post-processing task is queued after the download requests, so it runs once they finish.
 * importTheme later moves an extracted theme from the download area into the internal theme,
 * widget and icon-pack directories.
 */
package unnamed;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class DiyThemeDownloader {
    
    /**
     * Shared by every instance and used both as the HTTP client's thread pool and for the
     * post-download and import tasks. Because it has one thread, these tasks run one at a time in
     * the order they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final String TAG = DiyThemeDownloader.class.getSimpleName();
    
    /**
     * Holds the application context, not the caller's context, so an Activity passed in is not
     * kept alive.
     */
    private Context context;
    private AsyncHttpClient httpClient;
    
    /**
     * Every listener callback that is posted goes through this main-looper handler.
     */
    private Handler mainHandler;
    
    /**
     * Percentages passed to onProgress are overall values, not per file: 0–89 for the zip, 90–98
     * for the wallpaper and 99 after extraction.
     */
    public static interface DiyThemeDownloaderListener {
        void onStart();
        void onProgress(int percent);
        void onComplete(boolean success);
    }

    public DiyThemeDownloader(Context context) {
        this.context = context.getApplicationContext();
        httpClient = new AsyncHttpClient();
        // Binds the client to the static single-thread executor so that requests and the later
        // executor tasks are serialized.
        httpClient.setThreadPool(executor);
        mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Cancels requests by the URLs that downloadTheme set as their tags; the true flag asks the
     * client to interrupt requests that are already running.
     */
    public void cancelRequests(final DiyThemeInfo info) {
        httpClient.cancelRequestsByTAG(info.themeUrl, true);
        httpClient.cancelRequestsByTAG(info.wallpaper, true);
    }
    
    public void downloadTheme(final DiyThemeInfo info, final DiyThemeDownloaderListener listener) {
        
        // The method returns without any callback, since there is no listener to tell.
        if (info == null || listener == null) {
            Logger.logVerbose(TAG, "DiyThemeInfo and DiyThemeDownloaderListener should not be null");
            return;
        }
        
        // onStart runs synchronously on the caller's thread, before validation; an invalid name
        // therefore produces onStart followed directly by onComplete(false), without posting.
        listener.onStart();
        
        // Rejects theme names whose path resolves outside downloadThemeDir. For example, "../x"
        // canonicalizes to the parent directory, so nothing is downloaded.
        if (!isWithin(new File(AppConfig.downloadThemeDir, "."), new File(AppConfig.downloadThemeDir, info.themeName))) {
            Logger.logVerbose(TAG, "invalid theme name: " + info.themeName);
            listener.onComplete(false);
            return;
        }
        
        // theme
        final File t = new File(AppConfig.downloadThemeDir, info.themeName + ".zip");
        // The existing zip is reused only when it exists and either no MD5 was supplied or the MD5
        // matches, ignoring case. With a null info.md5, any existing zip counts as valid.
        final String localMd5 = FileUtils.getFileMd5(t);
        if (!t.exists() || (info.md5 != null && !info.md5.equalsIgnoreCase(localMd5))) {
            // Removes the stale or corrupt zip so the handler writes a fresh file.
            FileUtils.deleteFile(t);
            // The zip maps to 0–89. For example, half downloaded gives 0 + (int)(0.5 × 89) = 44.
            ThemeFileResponseHandler handler = new ThemeFileResponseHandler(t, 0, 89) {

                @Override
                public void onFailure(int responseCode, Header[] requestHeaders, Throwable exception, File response) {
                    super.onFailure(responseCode, requestHeaders, exception, response);
                    Toast.makeText(LauncherApp.getInstance(), R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPercent(final int percent) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onProgress(percent);
                        }
                    });
                }
                
                @Override
                public void onSuccess(int statusCode, Header[] requestHeaders, File response) {
                    super.onSuccess(statusCode, requestHeaders, response);
                }
                
            };
            // The URL is used as the tag so that cancelRequests can find this request.
            handler.setTag(info.themeUrl);
            // An AssertionError while starting the request is only logged; the method still goes
            // on to the wallpaper step and queues the post-processing task.
            try {
                httpClient.get(context, info.themeUrl, handler);
            } catch (AssertionError e) {
                Logger.logVerbose(TAG, "download theme error: " + e.getMessage());
            }
        } else {
            // A valid cached zip jumps progress straight to the end of the zip band.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(89);
                }
            });
        }
        
        // wallpaper
        if (isHttpUrl(info.wallpaper)
                && isWithin(new File(AppConfig.downloadWallpaperDir, "."), new File(AppConfig.downloadWallpaperDir, FilePathUtils.getName(info.wallpaper)))) {
            File w = new File(AppConfig.downloadWallpaperDir, FilePathUtils.getName(info.wallpaper));
            // Unlike the zip, the wallpaper has no cache check and is downloaded again each time.
            if (w.exists()) {
                w.delete();
            }
            // The wallpaper maps to 90–98 with a range of 8. For example, 50% gives 90 + 4 = 94.
            ThemeFileResponseHandler handler = new ThemeFileResponseHandler(w, 90, 98) {

                @Override
                public void onFailure(int responseCode, Header[] requestHeaders, Throwable exception, File response) {
                    super.onFailure(responseCode, requestHeaders, exception, response);
                    Toast.makeText(LauncherApp.getInstance(), R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPercent(final int percent) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percent);
                        }
                    });
                }
                
            };
            handler.setTag(info.wallpaper);
            try {
                httpClient.get(context, info.wallpaper, handler);
            } catch (AssertionError e) {
                Logger.logVerbose(TAG, "download theme error: " + e.getMessage());
            }
        }
        
        // Runs after the queued download requests on the single executor thread, so the zip is
        // complete or deleted by the time this checks it.
        executor.execute(new Runnable() {
            
            @Override
            public void run() {
                final File themeFile = new File(AppConfig.downloadThemeDir, info.themeName + ".zip");
                final File dir = new File(AppConfig.downloadThemeDir, info.themeName);
                // The target is always named wallpaper.jpg inside the extracted theme folder,
                // whatever the source extension is.
                final File wallpaperFile = new File(AppConfig.downloadThemeDir, info.themeName + File.separator + "wallpaper.jpg");
                // If the zip is missing, for example because a failed download deleted it,
                // extraction and the wallpaper copy are skipped. The final existence check below
                // then decides the result.
                if (themeFile.exists()) {
                    // Extracts into downloadThemeDir itself; the check below expects a folder
                    // named after the theme to exist there afterwards.
                    ZipExtractor.extractZip(themeFile.getAbsolutePath(), AppConfig.downloadThemeDir);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(99);
                        }
                    });
                    // copy the wallpaper into the extracted theme folder
                    if (!TextUtils.isEmpty(info.wallpaper)) {
                        if (isLocalUri(info.wallpaper)) {
                            File old = new File(Uri.parse(info.wallpaper).getPath());
                            try {
                                FileUtils.copyLocalFile(old, wallpaperFile);
                            } catch (IOException e) {
                                Logger.logVerbose(TAG, "copy local wallpaper file error: " + e.getMessage());
                            }
                        } else {
                            // The source name is derived the same way as in the download step, so
                            // this file is the one just downloaded.
                            File old = new File(AppConfig.downloadWallpaperDir, FilePathUtils.getName(info.wallpaper));
                            if (isWithin(new File(AppConfig.downloadWallpaperDir, "."), old)) {
                                try {
                                    FileUtils.copyDownloadedFile(old, wallpaperFile);
                                } catch (IOException e) {
                                    Logger.logVerbose(TAG, "copy online wallpaper file error: " + e.getMessage());
                                }
                            }
                        }
                    }
                }
                
                // load preview
                for (int i = 0; info.previews != null && i < info.previews.length; i++) {
                    try {
                        String previewUrl = info.previews[i];
                        String name = "preview" + i + "." + FilePathUtils.getExtension(previewUrl);
                        Bitmap b = Picasso.with(context).load(previewUrl).get();
                        BitmapDecoder.saveBitmap(dir.getAbsolutePath(), name, b);
                    } catch (IOException e) {
                        Logger.logError(TAG, "startDownloadTheme", e);
                    }
                }
                
                // Success requires both the extracted folder and wallpaper.jpg. The wallpaper can
                // come from the zip or from the copy above.
                if (dir.exists() && wallpaperFile.exists()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(true);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(false);
                        }
                    });
                }
            }
        });
    }
    
    private boolean isLocalUri(String uri) {
        return uri != null && uri.startsWith("file://");
    }

    private boolean isHttpUrl(String uri) {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved. A separator is appended
     * so that "/d/themes2" is not counted as inside "/d/themes". A file equal to the base is not
     * "within" it, and any IOException gives false.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public interface ImportListener {
        void onImportFinished(boolean success);
    }
    
    /**
     * On the executor thread, moves the extracted folder tmpName into the internal theme directory
     * as themeName. If an internal folder with the same wallpaper already exists, it is renamed
     * instead. The result is posted to the listener on the main thread.
     */
    public void importTheme(final String tmpName, final String themeName, final ImportListener listener) {
        executor.execute(new Runnable() {
            
            @Override
            public void run() {
                
                boolean success;
                try {
                    File tmpDir = new File(AppConfig.downloadThemeDir, tmpName);
                    // Matches names made of tmpName, "_", an optional minus sign and at least 10
                    // digits, for example "Ocean_1234567890". Pattern.quote keeps regex characters
                    // in tmpName literal. listFiles returns null if the directory is missing or
                    // cannot be read.
                    File[] themeDirs = new File(ThemePaths.getInternalThemeDir()).listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String fileName) {
                            return Pattern.matches(Pattern.quote(tmpName) + "_-?\\d{10,}$", fileName);
                        }
                    });
                    // check md5
                    File ex = null;
                    if (themeDirs != null) {
                        // The MD5 of the new wallpaper is the identity key. When it is null, no
                        // existing folder can match.
                        String md5 = FileUtils.getFileMd5(new File(tmpDir, "wallpaper.jpg"));
                        for (File f : themeDirs) {
                            File w = new File(f, "wallpaper.jpg");
                            if (md5 != null && md5.equalsIgnoreCase(FileUtils.getFileMd5(w))) {
                                ex = f;
                                break;
                            }
                        }
                    }

                    if (ex != null) {
                        // For a matching folder, success is simply the result of renameTo, and
                        // tmpDir is not copied.
                        success = ex.renameTo(new File(ThemePaths.getInternalThemeDir(), themeName));
                    } else {
                        // Widget and icon-pack subfolders go to the shared internal directories,
                        // then the whole tmpDir, subfolders included, is copied as the theme. Any
                        // IOException part-way through reports failure.
                        FileUtils.copyDirectory(new File(tmpDir, "widget"),new File(ThemePaths.getInternalWidgetDir()));
                        FileUtils.copyDirectory(new File(tmpDir, "iconpack"),new File(ThemePaths.getInternalIconPackDir()));
                        FileUtils.copyDirectory(tmpDir, new File(ThemePaths.getInternalThemeDir(), themeName));
                        success = true;
                    }
                } catch (IOException e) {
                    Logger.logVerbose(TAG, e.getMessage());
                    success = false;
                }
                
                // An effectively final copy is needed so the posted Runnable can capture the
                // result.
                final boolean result = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImportFinished(result);
                    }
                });
            }
        });
    }
    
    /**
     * Maps the download progress of one file onto a sub-range of the overall percentage.
     */
    abstract static class ThemeFileResponseHandler extends FileAsyncHttpResponseHandler {
        
        /**
         * Start of this file's band in the overall percentage.
         */
        private int basePercent = 0;
        /**
         * Width of the band, that is, end minus start.
         */
        private int percentRange = 0;
        /**
         * Starts at -1 so the first computed percentage differs from it and is reported.
         */
        private int lastPercent = -1;
        
        public ThemeFileResponseHandler(File file, int start, int end) {
            super(file);
            this.basePercent = start;
            this.percentRange = end - start;
            this.lastPercent = -1;
        }
        
        @Override
        public void onFailure(int responseCode, Header[] requestHeaders, Throwable exception, File response) {
            // Removes the partly written file so a later attempt does not reuse it.
            deleteTargetFile();
        }
        
        /**
         * The file is already written by the base class; subclasses may still override this.
         */
        @Override
        public void onSuccess(int statusCode, Header[] requestHeaders, File response) {
        }
        
        @Override
        public void onProgress(long progress, long contentLen) {
            // An unknown or zero content length would make the ratio meaningless, so no progress
            // is reported.
            if (contentLen <= 0) {
                return;
            }
            // The result is truncated, not rounded. For example, 500 of 1000 bytes with base 90
            // and range 8 gives 90 + (int)(0.5 × 8) = 94.
            int percent = basePercent + (int)(progress / (contentLen * 1.0) * percentRange);
            // Only changes are forwarded, so many small chunks produce one callback per whole
            // percent.
            if (lastPercent != percent) {
                lastPercent = percent;
                onPercent(percent);
            }
        }
        
        @Override
        public void onCancel() {
            // A cancelled download also deletes its partial file.
            deleteTargetFile();
        }
        
        public abstract void onPercent(int percent);
        
    }
}
