/*
 * Stand-in for the URL shortener (POST https://www.googleapis.com/urlshortener/v1/url with
 * {"longUrl":...}): each new long URL gets the next short one, https://www.googleapis.com/s/<n>,
 * kept in memory for the run; a GET of a short URL redirects to its long URL.
 */
package stubs;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class UrlShortener {

    private static final String SHORT = "https://www.googleapis.com/s/";
    private static final List<String> LONG_URLS = new ArrayList<>();

    private UrlShortener() {
    }

    static void register() {
        StubServer.route("www.googleapis.com", "/urlshortener/v1/url", UrlShortener::shorten);
        StubServer.route("www.googleapis.com", "/s/", UrlShortener::expand);
    }

    private static void shorten(StubServer.Call call) throws Exception {
        String longUrl = JsonParser.parseString(new String(call.body(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("longUrl").getAsString();
        int n;
        synchronized (LONG_URLS) {
            n = LONG_URLS.indexOf(longUrl);
            if (n < 0) {
                n = LONG_URLS.size();
                LONG_URLS.add(longUrl);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("kind", "urlshortener#url");
        answer.put("id", SHORT + n);
        answer.put("longUrl", longUrl);
        call.json(answer);
    }

    private static void expand(StubServer.Call call) throws Exception {
        String n = call.path.substring("/s/".length());
        synchronized (LONG_URLS) {
            if (n.matches("\\d{1,9}") && Integer.parseInt(n) < LONG_URLS.size()) {
                call.redirect(LONG_URLS.get(Integer.parseInt(n)));
                return;
            }
        }
        call.send(404, "text/plain", new byte[0]);
    }
}
