/*
 * Shared logic for fetching a JSON resource of type T through Volley and Gson, with a copy on disk
 * as fallback. request queues a GsonRequest when the device is online; on success the parsed
 * object is saved as JSON at the subclass's path, passed to handleResponse and announced to
 * listeners, while on failure the subclass is asked to load the saved copy. When offline,
 * waitingNetworkRequest defers the request until NetChangedReceiver reports a connection. The
 * server base URLs are static and rewritten by every constructor call.
 */
package app.wd.launcher.theme.request;

import android.content.Context;

import app.wd.launcher.LauncherApp;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.CarrierUtils;
import unnamed.FileUtils;
import unnamed.GsonMapper;
import unnamed.NetworkUtils;

abstract public class RequestBase<T> {

    public static final String EN_REQ_URL_BASE = "http://www.theme-service.example/";
    public static final String CN_REQ_URL_BASE = "http://203.0.113.10/";

    /**
     * Starts as the EN base; the constructor may switch it to the CN base, and nothing switches it
     * back.
     */
    public static String REQ_URL_BASE = EN_REQ_URL_BASE;
    public static String ICON_URL_BASE = REQ_URL_BASE + "lc/icon/";
    public static String CATE_ICON_BASE = REQ_URL_BASE + "lc/cover/";
    public static String PACK_ICON_BASE = REQ_URL_BASE + "lc/cover/";

    private static final String TAG = "RequestBase";
    private static final boolean DEG = false;

    public interface RequestListener {
        void onRequestDone();
    }

    private ArrayList<RequestListener> mRequestListenerList = new ArrayList<RequestListener>();

    /**
     * Runs before subclass constructors, so a subclass reading REQ_URL_BASE in its own constructor
     * sees the carrier-selected value and the recomputed icon bases.
     */
    RequestBase(Context ctx) {
        if (CarrierUtils.isChinaMcc(ctx)) {
            REQ_URL_BASE = CN_REQ_URL_BASE;
        }
        ICON_URL_BASE = REQ_URL_BASE + "lc/icon/";
        CATE_ICON_BASE = REQ_URL_BASE + "lc/cover/";
        PACK_ICON_BASE = REQ_URL_BASE + "lc/cover/";

    }

    public void addRequestListener(RequestListener l) {
        if (mRequestListenerList.contains(l) == false) {
            mRequestListenerList.add(l);
        }
    }

    public void removeRequestListener(RequestListener l) {
        mRequestListenerList.remove(l);
    }

    /**
     * Iterates the live list, so a listener must not add or remove listeners from inside
     * onRequestDone.
     */
    public void notifyListener() {
        for (RequestListener l : mRequestListenerList) {
            l.onRequestDone();
        }
    }

    protected abstract String getJsonPath(String url);
    protected abstract boolean loadJsonFromLocal(String url);
    protected abstract void handleResponse(T response, String url);

    /**
     * Adds a network listener and requests the url again once connected; the listener is then
     * removed.
     */
    public void waitingNetworkRequest(final String url, final Class<T> clazz) {
        NetChangedReceiver.getIns(LauncherApp.getInstance())
                .addNetChangedListener(new NetChangedReceiver.NetChangedListener() {
                    @Override
                    public void onConnected() {
                        // Removed before requesting, so a later connectivity broadcast cannot
                        // issue the same request again; the result of request is not checked here.
                        NetChangedReceiver.getIns(LauncherApp.getInstance()).removeNetChangedListener(this);
                        request(url, clazz);
                    }
                });
    }

    /**
     * Returns false, queuing nothing, when there is no network; true only means the request was
     * handed to the app's queue, not that it succeeded.
     */
    protected boolean request(final String url, Class<T> clazz) {
        boolean ifRequest = true;

        if (NetworkUtils.isNetworkConnected(LauncherApp.getInstance()) == false) {
            ifRequest = false;
        } else {
            GsonRequest<T> rq = new GsonRequest<T>(url,
                    clazz, null,
                    new Response.Listener<T>() {
                        @Override
                        public void onResponse(T response) {
                            saveToJson(response, url);
                            handleResponse(response, url);
                            notifyListener();

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                           // When the saved copy loads, the subclass is expected to notify, as
                           // ZipThemeRequest does; otherwise listeners are told here, so a failed
                           // fetch still ends with one onRequestDone.
                           if (!loadJsonFromLocal(url)) {
                               notifyListener();
                           }
                        }
                    });
            // Volley's own response cache is bypassed; the file written by saveToJson serves as
            // the stored copy.
            rq.setShouldCache(false);
            // 2500 ms initial timeout with up to two retries, the timeout growing by the default
            // backoff multiplier on each retry.
            rq.setRetryPolicy(new DefaultRetryPolicy(2500,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            LauncherApp.getRequestQueue().add(rq);
        }
      return ifRequest;
    }

    private void saveToJson(T response, String url) {
        String str = new GsonMapper().toJson(response);
        final String path = getJsonPath(url);
        try {
            // A write failure is only printed; handleResponse and notification still follow in the
            // response listener.
            FileUtils.writeString(new File(path), str);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
