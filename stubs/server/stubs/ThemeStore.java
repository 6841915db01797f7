/*
 * Stand-in for the theme store: the theme search (https://master.themes.example/api/searchTheme.php),
 * the themes' previews and APKs (http://themes.example/theme/<package>/<file>) and the theme info
 * (http://m.share-site.example/api/getTheme.php?themepkg=<package>). Its themes are the folders of
 * stubs/themes, one per theme package, each with theme.properties and the files it makes.
 */
package stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

final class ThemeStore {

    private ThemeStore() {
    }

    static void register() {
        StubServer.route("master.themes.example", "/api/searchTheme.php", ThemeStore::search);
        StubServer.route("themes.example", "/theme/",
                call -> call.file(new File(StubServer.dir("themes"), call.path.substring("/theme/".length()))));
        StubServer.route("m.share-site.example", "/api/getTheme.php", ThemeStore::info);
    }

    /** The themes whose title holds q, in any case: {"len":n,"data":[{id,vc,pkg,t,gp,md5}]}. */
    private static void search(StubServer.Call call) throws Exception {
        String q = call.param("q", "").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (File theme : StubServer.folders("themes")) {
            Properties p = StubServer.properties(new File(theme, "theme.properties"));
            if (p.getProperty("t").toLowerCase(Locale.ROOT).contains(q)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", Integer.parseInt(p.getProperty("id")));
                item.put("vc", p.getProperty("vc"));
                item.put("pkg", theme.getName());
                item.put("t", p.getProperty("t"));
                item.put("gp", Integer.parseInt(p.getProperty("gp")));
                item.put("md5", StubServer.md5(apk(theme)));
                found.add(item);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("len", found.size());
        answer.put("data", found);
        call.json(answer);
    }

    /** {"name","dn" (1 when the APK is there),"pkg","apkurl","previews":[...]} of one theme; 404 if unknown. */
    private static void info(StubServer.Call call) throws Exception {
        File theme = new File(StubServer.dir("themes"), call.param("themepkg", ""));
        File info = new File(theme, "theme.properties");
        if (!info.isFile()) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        String url = "http://themes.example/theme/" + theme.getName() + "/";
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("name", StubServer.properties(info).getProperty("t"));
        answer.put("dn", apk(theme).isFile() ? 1 : 0);
        answer.put("pkg", theme.getName());
        answer.put("apkurl", url + apk(theme).getName());
        answer.put("previews", StubServer.previews(theme, url));
        call.json(answer);
    }

    private static File apk(File theme) {
        return new File(theme, theme.getName() + ".apk");
    }
}
