/*
 * Stand-in for the DIY wallpaper server: getDiyWallpaperList.php?page=N (on mgr.launcher.example and
 * mgr.content-host.example) answers a page of wallpaper names as {"now_page","total_page","data":[{"img"}]},
 * and http://wallpaper.example/wp/w<width>/<first two letters>/<name> the wallpaper scaled to that
 * width, as JPEG. The wallpapers are the pictures named in stubs/wallpapers/wallpapers.properties.
 */
package stubs;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Wallpapers {

    /** Wallpapers on one page of the list. */
    static final int PAGE_SIZE = 6;

    private static final Pattern PICTURE = Pattern.compile("/wp/w(\\d+)/([^/]{2})/([^/]+)");

    private Wallpapers() {
    }

    static void register() {
        StubServer.route("mgr.launcher.example", "/launcher/getDiyWallpaperList.php", Wallpapers::list);
        StubServer.route("mgr.content-host.example", "/launcher/getDiyWallpaperList.php", Wallpapers::list);
        StubServer.route("wallpaper.example", "/wp/", Wallpapers::picture);
    }

    private static void list(StubServer.Call call) throws Exception {
        List<Map<String, Object>> items = new ArrayList<>();
        for (String name : names()) {
            items.add(Collections.singletonMap("img", name));
        }
        call.json(StubServer.page(items, Integer.parseInt(call.param("page", "0")), PAGE_SIZE));
    }

    private static void picture(StubServer.Call call) throws Exception {
        Matcher m = PICTURE.matcher(call.path);
        if (!m.matches() || !m.group(3).startsWith(m.group(2)) || !names().contains(m.group(3))) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage source = ImageIO.read(new File(StubServer.dir("wallpapers"), m.group(3)));
        int width = Integer.parseInt(m.group(1));
        int height = Math.max(1, width * source.getHeight() / source.getWidth());
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "jpeg", out);
        call.send(200, "image/jpeg", out.toByteArray());
    }

    private static List<String> names() throws Exception {
        return Arrays.asList(StubServer.properties(new File(StubServer.dir("wallpapers"), "wallpapers.properties"))
                .getProperty("make").split("\\s+"));
    }
}
