/*
 * Stand-in for the server of DIY theme covers for a photo (http://mgr.launcher.example/launcher/):
 * diythemeTitle.php gives the categories as tabs, {"data":[{"title","tag"}]}, from
 * stubs/covers/categories.csv; theme_cover.php?tag=T&color=#aarrggbb&page=N gives the covers of one
 * category, nearest the photo's colour first, a page at a time as
 * {"now_page","total_page","data":[{"md5","theme","themeurl","thb","previews"}]}; cover/ serves
 * the cover images. The covers are the folders of stubs/covers, each with cover.properties (tags,
 * color) and named after the DIY theme of stubs/diythemes it opens (DiyThemes serves its zip and
 * previews).
 */
package stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class DiyThemeCovers {

    /** Covers on one page: three rows of the app's three columns. */
    static final int PAGE_SIZE = 9;

    private static final String COVERS = "http://mgr.launcher.example/launcher/cover/";
    private static final String THEMES = "http://m.share-site.example/diy/";

    private DiyThemeCovers() {
    }

    static void register() {
        StubServer.route("mgr.launcher.example", "/launcher/diythemeTitle.php", DiyThemeCovers::titles);
        StubServer.route("mgr.content-host.example", "/launcher/diythemeTitle.php", DiyThemeCovers::titles);
        StubServer.route("mgr.launcher.example", "/launcher/theme_cover.php", DiyThemeCovers::covers);
        StubServer.route("mgr.launcher.example", "/launcher/cover/",
                call -> call.file(new File(StubServer.dir("covers"), call.path.substring("/launcher/cover/".length()))));
    }

    private static void titles(StubServer.Call call) throws Exception {
        List<Map<String, Object>> tabs = new ArrayList<>();
        for (String line : Files.readAllLines(new File(StubServer.dir("covers"), "categories.csv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                Map<String, Object> tab = new LinkedHashMap<>();
                tab.put("title", line.split(",", 2)[1]);
                tab.put("tag", line.split(",", 2)[0]);
                tabs.add(tab);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", tabs);
        call.json(answer);
    }

    private static void covers(StubServer.Call call) throws Exception {
        String tag = call.param("tag", "");
        final int color = parseColor(call.param("color", "#ff000000"));
        List<File> found = new ArrayList<>();
        final Map<File, Integer> colors = new LinkedHashMap<>();
        for (File cover : StubServer.folders("covers")) {
            Properties p = StubServer.properties(new File(cover, "cover.properties"));
            if (Arrays.asList(p.getProperty("tags").split("\\s+")).contains(tag)) {
                found.add(cover);
                colors.put(cover, distance(parseColor(p.getProperty("color")), color));
            }
        }
        Collections.sort(found, Comparator.comparing(colors::get));
        List<Map<String, Object>> items = new ArrayList<>();
        for (File cover : found) {
            String theme = cover.getName();
            File folder = new File(StubServer.dir("diythemes"), theme);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("md5", StubServer.md5(new File(folder, theme + ".zip")));
            item.put("theme", theme);
            item.put("themeurl", THEMES + theme + "/" + theme + ".zip");
            item.put("thb", COVERS + theme + "/cover.png");
            item.put("previews", StubServer.previews(folder, THEMES + theme + "/"));
            items.add(item);
        }
        call.json(StubServer.page(items, Integer.parseInt(call.param("page", "0")), PAGE_SIZE));
    }

    /** #aarrggbb or #rrggbb; anything else is an error of the request (500). */
    private static int parseColor(String color) {
        if (!color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
            throw new IllegalArgumentException("not a colour: " + color);
        }
        return (int) Long.parseLong(color.substring(1), 16);
    }

    private static int distance(int a, int b) {
        int distance = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int d = ((a >> shift) & 0xff) - ((b >> shift) & 0xff);
            distance += d * d;
        }
        return distance;
    }
}
