/*
 * Downloads a file through Volley. The constructor sets up and queues the request,
 * parseNetworkResponse writes the body to disk on Volley's worker thread, and deliverResponse
 * hands the saved path to the listener. The file is written and closed before any path is
 * delivered.
 */
package com.android.volley.mytoolbox;

import app.wd.launcher.LauncherApp;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads url into filePath (its folders are made) and delivers filePath. It goes on the app's
 * request queue as soon as it is made.
 */
public class CommonRequest extends Request<String> {

    private final String filePath;
    private final Response.Listener<String> listener;

    public CommonRequest(String url, String filePath, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.filePath = filePath;
        this.listener = listener;
        // Volley's cache does not keep this response, so each request fetches the body again.
        setShouldCache(false);
        // Creating the object starts the download; the caller does not queue it.
        LauncherApp.getRequestQueue().add(this);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        File file = new File(filePath);
        // Creates missing folders first; if the file still cannot be opened, the IOException below
        // handles it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(response.data);
        } catch (IOException e) {
            // Removes a partial file, and the error listener gets the IOException wrapped in a
            // VolleyError.
            file.delete();
            return Response.error(new VolleyError(e));
        }
        return Response.success(filePath, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
