/*
 * Stand-in for the DIY theme server: the theme info (http://m.share-site.example/api/getsharethemeinfo.php),
 * the themes' zips, wallpapers and previews (http://m.share-site.example/diy/<path>), the upload
 * (POST http://m.themes.example/diytheme_upload/diyThemeUpload.php, multipart; its files are stored in
 * stubs/diythemes/uploads/, where the theme info then finds them) and the terms page (http://terms.example/term.html).
 * Its themes are the folders of stubs/diythemes, one per theme name, each with theme.properties and the files it makes.
 */
package stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DiyThemes {

    private static final String FILES = "http://m.share-site.example/diy/";

    private DiyThemes() {
    }

    static void register() {
        StubServer.route("m.share-site.example", "/api/getsharethemeinfo.php", DiyThemes::info);
        StubServer.route("m.share-site.example", "/diy/",
                call -> call.file(new File(StubServer.dir("diythemes"), call.path.substring("/diy/".length()))));
        StubServer.route("m.themes.example", "/diytheme_upload/diyThemeUpload.php",
                call -> call.json(call.upload(uploads())));
        StubServer.route("terms.example", "/term.html", call -> call.file(new File(StubServer.dir("pages"), "term.html")));
    }

    private static File uploads() {
        return new File(StubServer.dir("diythemes"), "uploads");
    }

    /**
     * {"md5","theme","themeurl","previews":[...],"wallpaper"} of a sample or uploaded theme; the
     * uploaded preview (preview=) and wallpaper (wp_upload=), or the sample's wallpaper (wallpaper=),
     * when named and there. 404 when there is no such theme.
     */
    private static void info(StubServer.Call call) throws Exception {
        String theme = new File(call.param("theme", "")).getName();
        File folder = new File(StubServer.dir("diythemes"), theme);
        File zip = new File(folder, theme + ".zip");
        if (!zip.isFile()) {
            folder = uploads();
            zip = new File(folder, theme + ".zip");
        }
        if (theme.isEmpty() || !zip.isFile()) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        List<String> previews = new ArrayList<>();
        File preview = new File(uploads(), new File(call.param("preview", "")).getName());
        if (preview.isFile()) {
            previews.add(url(preview));
        } else if (!folder.equals(uploads())) {
            previews.addAll(StubServer.previews(folder, url(folder) + "/"));
        }
        File wallpaper = new File(uploads(), new File(call.param("wp_upload", "")).getName());
        if (!wallpaper.isFile()) {
            wallpaper = new File(folder, new File(call.param("wallpaper", "wallpaper.jpg")).getName());
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("md5", StubServer.md5(zip));
        answer.put("theme", theme);
        answer.put("themeurl", url(zip));
        answer.put("previews", previews);
        answer.put("wallpaper", wallpaper.isFile() ? url(wallpaper) : "");
        call.json(answer);
    }

    private static String url(File file) {
        return FILES + StubServer.dir("diythemes").toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }
}
