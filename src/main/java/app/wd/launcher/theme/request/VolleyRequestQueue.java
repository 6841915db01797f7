/*
 * Provides three separate Volley request queues for theme, icon pack and wallpaper images, each
 * with its own disk cache under the app's cache directory. One shared instance comes from getIns;
 * each queue is built and started on the first call to its getter and reused afterwards. The
 * queues differ only in cache subdirectory and size.
 */
package app.wd.launcher.theme.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import org.apache.http.impl.client.HttpClientBuilder;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class VolleyRequestQueue {

    /**
     * Sizes are in megabytes; getImagesRequestQueue converts them to bytes, so 24 becomes
     * 25,165,824.
     */
    private static final int DEFAULT_IMAGES_THEME_DISK_SIZE = 24; // 24M
    private static final int DEFAULT_IMAGES_ICONPACK_DISK_SIZE = 16; // 16M
    private static final int DEFAULT_IMAGES_WALLPAPER_DISK_SIZE = 16; // 16M
    /**
     * Passed to RequestQueue as its thread pool size, so each queue runs three network dispatcher
     * threads.
     */
    private static final int DEFAULT_REQUEST_QUEUE = 3;

    private static final String IMGS_CACHE_DIR = "images" + File.separator;


    /**
     * Used only as the lock guarding creation of the singleton.
     */
    private static final Object mLock = new byte[0];

    private RequestQueue mImagesThemeRequestQueue;
    private RequestQueue mImagesIconpackRequestQueue;
    private RequestQueue mImagesWallpaperRequestQueue;

    private Context mCt;

    private static VolleyRequestQueue mIns = null;

    private VolleyRequestQueue(Context c) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an activity.
        mCt = c.getApplicationContext();
    }

    public static VolleyRequestQueue getIns(Context c) {
        if (mIns == null) {
            synchronized (mLock) {
                if (mIns == null) {
                    mIns = new VolleyRequestQueue(c);
                }
            }
        }
        return mIns;
    }


    /**
     * Builds and starts the queue on the first call; later calls return the same queue.
     */
    public RequestQueue getImagesThemeRequestQueue() {
        if (mImagesThemeRequestQueue == null) {
            mImagesThemeRequestQueue = getImagesRequestQueue("theme", DEFAULT_IMAGES_THEME_DISK_SIZE);
        }
        return mImagesThemeRequestQueue;
    }

    public RequestQueue getImagesIconRequestQueue() {
        if (mImagesIconpackRequestQueue == null) {
            mImagesIconpackRequestQueue = getImagesRequestQueue("iconpack", DEFAULT_IMAGES_ICONPACK_DISK_SIZE);
        }
        return mImagesIconpackRequestQueue;
    }

    public RequestQueue getImagesWallpaperRequestQueue() {
        if (mImagesWallpaperRequestQueue == null) {
            mImagesWallpaperRequestQueue = getImagesRequestQueue("wallpaper", DEFAULT_IMAGES_WALLPAPER_DISK_SIZE);
        }
        return mImagesWallpaperRequestQueue;
    }

    private RequestQueue getImagesRequestQueue(final String subDir, int cahceMb) {
        // For example the theme queue caches under images/theme inside the app cache directory.
        final File rootCache = new File(mCt.getCacheDir(), IMGS_CACHE_DIR + subDir);

        HttpStack stack = null;
        // Kept when the package lookup fails; otherwise it becomes package name, a slash and the
        // version code. Only the Apache client stack receives it; HurlStack is built without it.
        String userAgent = "volley/0";
        try {
            String packageName = mCt.getPackageName();
            PackageInfo info = mCt.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (Build.VERSION.SDK_INT >= 9) {
            stack = new HurlStack();
        } else {
            // Older platforms use the Apache HTTP client.
            stack = new HttpClientStack(HttpClientBuilder.create().setUserAgent(userAgent).build());
        }

        Network network = new BasicNetwork(stack);

        RequestQueue mQueue = new RequestQueue(new DiskBasedCache(rootCache, cahceMb * 1024 * 1024),
                network, DEFAULT_REQUEST_QUEUE);

        // Started here so requests that callers add are dispatched at once.
        mQueue.start();
        return mQueue;
    }
}
