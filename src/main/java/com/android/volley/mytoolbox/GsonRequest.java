/*
 * Turns a Volley response into a typed object. The body is decoded with the charset from the
 * Content-Type header, or UTF-8 when there is none, and GsonMapper reads it as the target class.
 * Parsing runs on Volley's worker thread and the result reaches the listener through
 * deliverResponse. The protected constructor lets subclasses pick another HTTP method, as
 * PostGsonRequest does.
 */
package com.android.volley.mytoolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import unnamed.GsonMapper;

/**
 * A GET whose JSON answer is read into clazz by {@link GsonMapper}; a body that does not parse is a
 * ParseError. Either listener may be null.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * A mapper per request, used only from parseNetworkResponse.
     */
    private final GsonMapper mapper = new GsonMapper();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, headers, listener, errorListener);
    }

    protected GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers, an empty map.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset reads the charset parameter of Content-Type; a response without one is
            // read as UTF-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(mapper.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            // Either failure becomes a ParseError, which Volley sends to the error listener
            // instead of the success listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
