/*
 * Sends jsonBody as a UTF-8 POST body and parses the JSON answer through GsonRequest's protected
 * constructor with Method.POST.
 */
package com.android.volley.mytoolbox;

import com.android.volley.Response;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * A POST of a JSON body whose JSON answer is read as in {@link GsonRequest}.
 */
public class PostGsonRequest<T> extends GsonRequest<T> {

    private final String jsonBody;

    public PostGsonRequest(String url, Class<T> clazz, String jsonBody, Map<String, String> headers,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, clazz, headers, listener, errorListener);
        this.jsonBody = jsonBody;
    }

    @Override
    public String getBodyContentType() {
        // Volley sends this as the Content-Type header; it names the same UTF-8 encoding that
        // getBody uses.
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null jsonBody gives a null body, so the POST carries no content.
        return jsonBody == null ? null : jsonBody.getBytes(Charset.forName("UTF-8"));
    }
}
