/*
 * Hands out one shared RequestManager bound to the application context, which lazily builds and
 * starts a single Volley RequestQueue the first time one is asked for. That queue caches responses
 * on disk in a subdirectory of the app cache directory and sends requests through an HTTP stack
 * picked by the platform level.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import org.apache.http.impl.client.HttpClientBuilder;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestManager {
    /**
     * Created at most once, under lock, by getInstance.
     */
    private static RequestManager instance;
    private static Object lock = new Object();
    private Context context;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // holds no reference to a shorter-lived component such as an Activity.
        this.context = context.getApplicationContext();
    }

    public static RequestManager getInstance(Context context) {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops a second thread that waited on the lock from building another one.
        // Contexts passed after the first call are ignored.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RequestManager(context);
                }
            }
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on first use with a 24 MB disk cache, then reused on every later call.
            requestQueue = createRequestQueue(24);
        }
        return requestQueue;
    }

    private RequestQueue createRequestQueue(int diskCacheSizeMB) {
        final File rootCache = new File(context.getCacheDir(), "diy_images");
        String userAgent = "volley/0";
        // Megabytes to bytes: 24 × 1024 × 1024 = 25,165,824.
        final int DISK_IMAGECACHE_SIZE = diskCacheSizeMB * 1024 * 1024;

        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Gives, for example, "pkg/12" for version code 12; if the package lookup fails,
            // "volley/0" remains.
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default user agent
        }

        HttpStack stack;
        // Gingerbread and later use HurlStack; only the older branch passes the computed user
        // agent to its client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new HurlStack();
        } else {
            stack = new HttpClientStack(
                    HttpClientBuilder.create().setUserAgent(userAgent).build());
        }
        BasicNetwork network = new BasicNetwork(stack);

        RequestQueue netRequestQueue = new RequestQueue(new DiskBasedCache(
                rootCache, DISK_IMAGECACHE_SIZE), network);

        // Starts the cache and network dispatcher threads so that added requests are processed.
        netRequestQueue.start();
        return netRequestQueue;
    }
}
