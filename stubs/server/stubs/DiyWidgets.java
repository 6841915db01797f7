/*
 * Stand-in for the two servers of downloadable DIY widgets. The widget server
 * (http://widget-server.example/diywidgetbuild/phpService/widgetApi.php) lists every widget as
 * {"data":[{"zip","preiview"}]}, its zips holding the layout's files at their root. The launcher
 * server (http://server.example/launcher/getDiyWidgetList.php?page=N) lists them a page at a time as
 * {"now_page","total_page","data":[{"w","h","thb","link","md5"}]}, its zips holding them under a
 * folder of the widget's name. The widgets are the folders of stubs/widgets, one per widget, each
 * with widget.properties (w, h) and a folder of its name holding widget.xml and its images.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class DiyWidgets {

    /** Widgets on one page of getDiyWidgetList.php. */
    static final int PAGE_SIZE = 2;

    private static final String WIDGET_FILES = "http://widget-server.example/diywidgetbuild/widgets/";
    private static final String LAUNCHER_FILES = "http://server.example/launcher/diywidget/";

    private DiyWidgets() {
    }

    static void register() {
        StubServer.route("widget-server.example", "/diywidgetbuild/phpService/widgetApi.php", DiyWidgets::widgetApi);
        StubServer.route("widget-server.example", "/diywidgetbuild/widgets/", DiyWidgets::widgetApiFile);
        StubServer.route("server.example", "/launcher/getDiyWidgetList.php", DiyWidgets::list);
        StubServer.route("server.example", "/launcher/diywidget/", call -> call.file(StubServer.named("widgets", call.path)));
    }

    private static void widgetApi(StubServer.Call call) throws Exception {
        List<Map<String, Object>> items = new ArrayList<>();
        for (File widget : StubServer.folders("widgets")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("zip", WIDGET_FILES + widget.getName() + ".zip");
            item.put("preiview", WIDGET_FILES + widget.getName() + ".png");
            items.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", items);
        call.json(answer);
    }

    /** The preview as it is, or a zip of the layout's files at its root. */
    private static void widgetApiFile(StubServer.Call call) throws Exception {
        File file = StubServer.named("widgets", call.path);
        String name = file.getName();
        File layout = new File(file.getParentFile(), name.replaceFirst("\\.zip$", ""));
        if (!name.endsWith(".zip") || !layout.isDirectory()) {
            call.file(file);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StubServer.zipFiles(layout, bytes);
        call.send(200, "application/zip", bytes.toByteArray());
    }

    private static void list(StubServer.Call call) throws Exception {
        List<Map<String, Object>> items = new ArrayList<>();
        for (File widget : StubServer.folders("widgets")) {
            Properties p = StubServer.properties(new File(widget, "widget.properties"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("w", p.getProperty("w"));
            item.put("h", p.getProperty("h"));
            item.put("thb", LAUNCHER_FILES + widget.getName() + ".png");
            item.put("link", LAUNCHER_FILES + widget.getName() + ".zip");
            item.put("md5", StubServer.md5(new File(widget, widget.getName() + ".zip")));
            items.add(item);
        }
        call.json(StubServer.page(items, Integer.parseInt(call.param("page", "0")), PAGE_SIZE));
    }
}
