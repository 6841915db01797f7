/*
 * Stand-in for the icon-pack list of the DIY theme editor:
 * http://m.api-host.example/api/getDiyIconList.php?...&page=N answers a page of packs as
 * {"now_page","total_page","data":[{"thb","link","md5"}]}. The packs are the folders of
 * stubs/iconpacks, each with its cover <name>.png and a folder of its name holding appfilter.xml
 * and its pictures; at start each folder is zipped, its files at the zip's root, into <name>.zip.
 */
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class IconPacks {

    /** Packs on one page of getDiyIconList.php. */
    static final int PAGE_SIZE = 6;

    private static final String FILES = "http://m.api-host.example/api/iconpack/";

    private IconPacks() {
    }

    static void register() throws Exception {
        for (File pack : StubServer.folders("iconpacks")) {
            StubServer.zipFiles(new File(pack, pack.getName()), new FileOutputStream(new File(pack, pack.getName() + ".zip")));
        }
        StubServer.route("m.api-host.example", "/api/getDiyIconList.php", IconPacks::list);
        StubServer.route("m.api-host.example", "/api/iconpack/", call -> call.file(StubServer.named("iconpacks", call.path)));
    }

    private static void list(StubServer.Call call) throws Exception {
        List<Map<String, Object>> items = new ArrayList<>();
        for (File pack : StubServer.folders("iconpacks")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("thb", FILES + pack.getName() + ".png");
            item.put("link", FILES + pack.getName() + ".zip");
            item.put("md5", StubServer.md5(new File(pack, pack.getName() + ".zip")));
            items.add(item);
        }
        call.json(StubServer.page(items, Integer.parseInt(call.param("page", "0")), PAGE_SIZE));
    }
}
