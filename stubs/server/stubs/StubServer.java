/*
 * Stand-in for the servers the app talks to (theme store, theme info, URL shortener, and those the
 * other online parts add): one in-process server on 127.0.0.1, HTTP on port 80 and HTTPS on port 443.
 * The app's URLs stay as written: stubs/hosts, given to the JVM as -Djdk.net.hosts.file, sends every
 * host the code names here, and a self-signed certificate made at start with the JDK's keytool, kept
 * in the file named by -Djavax.net.ssl.trustStore, serves and is trusted for all of them.
 * Every answer is computed from the sample folders under stubs/ (one per kind), copied at start to a
 * fresh working folder where the placeholders they list are made and uploads are stored.
 *
 * Start: StubServer.start() (once per JVM; later calls return at once). Endpoint: a route(host, path,
 * Endpoint) line in start(), answering from dir(kind); a path ending in '/' takes everything below it.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Answers one request. */
    public interface Endpoint {
        void answer(Call call) throws Exception;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Endpoint> ROUTES = new HashMap<>();

    private StubServer() {
    }

    /**
     * Copies the samples, makes their placeholders and starts listening. Robolectric may load this
     * class more than once, so "started" is a system property: stubs.work, the working folder.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stubs.work") != null) {
            return;
        }
        File stubs = new File(System.getProperty("stubs.dir", "stubs"));
        Path work = Files.createTempDirectory("stubs");
        try (Stream<Path> files = Files.walk(stubs.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = work.resolve(stubs.toPath().relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else if (!from.toString().endsWith(".java")) {
                    Files.copy(from, to);
                }
            }
        }
        try (Stream<Path> files = Files.walk(work)) {
            for (Path info : files.filter(p -> p.toString().endsWith(".properties")).collect(Collectors.toList())) {
                for (String name : properties(info.toFile()).getProperty("make", "").split("\\s+")) {
                    if (!name.isEmpty()) {
                        placeholder(info.resolveSibling(name).toFile(), work.relativize(info.resolveSibling(name)).toString());
                    }
                }
            }
        }
        System.setProperty("stubs.work", work.toString());

        ThemeStore.register();
        UrlShortener.register();
        Weather.register();
        DiyThemes.register();
        DiyWidgets.register();
        DiyThemeCovers.register();
        IconPacks.register();
        Wallpapers.register();

        InetAddress loopback = InetAddress.getLoopbackAddress();
        final HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        final HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(new File(stubs, "hosts"))));
        for (HttpServer server : Arrays.asList(http, https)) {
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
        }
        // The servers' dispatcher threads take the daemon state of the thread that starts them, so
        // they do not keep the JVM alive.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** The working folder of one kind of sample (themes, ...). */
    public static File dir(String kind) {
        return new File(System.getProperty("stubs.work"), kind);
    }

    static void route(String host, String path, Endpoint endpoint) {
        ROUTES.put(host + path, endpoint);
    }

    /** The sample folders of one kind, sorted by name. */
    static List<File> folders(String kind) {
        File[] all = dir(kind).listFiles(File::isDirectory);
        List<File> folders = new ArrayList<>(Arrays.asList(all == null ? new File[0] : all));
        folders.sort(null);
        return folders;
    }

    /** The file named by the last part of a path, <name>.<type>, in the sample folder <name> of the kind. */
    static File named(String kind, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return new File(new File(dir(kind), name.replaceFirst("\\.[^.]*$", "")), name);
    }

    static Properties properties(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return properties;
    }

    /** Hex MD5 of a file, null when there is no such file. */
    static String md5(File file) throws Exception {
        if (!file.isFile()) {
            return null;
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The URLs, below url, of the folder's files whose name begins with "preview", by name. */
    static List<String> previews(File folder, String url) {
        List<String> previews = new ArrayList<>();
        for (String name : new TreeSet<>(Arrays.asList(folder.list()))) {
            if (name.startsWith("preview")) {
                previews.add(url + name);
            }
        }
        return previews;
    }

    /** One page (counted from 0) of items as the list endpoints answer it. */
    static Map<String, Object> page(List<?> items, int page, int size) {
        int from = Math.min(Math.max(page, 0) * size, items.size());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("now_page", page);
        answer.put("total_page", (items.size() + size - 1) / size);
        answer.put("data", items.subList(from, Math.min(from + size, items.size())));
        return answer;
    }

    /** Zips the folder's files, at the zip's root, into out. */
    static void zipFiles(File folder, OutputStream out) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File part : folder.listFiles(File::isFile)) {
                zip.putNextEntry(new ZipEntry(part.getName()));
                zip.write(Files.readAllBytes(part.toPath()));
            }
        }
    }

    /**
     * A tiny stand-in file: an 8x8 image of one colour (.jpg, .png; the colour comes from its place
     * among the samples, so it is the same in every run), an APK holding only a manifest naming its
     * package (.apk), or a zip of the folder beside it with the zip's base name (.zip).
     */
    private static void placeholder(File file, String sample) throws IOException {
        String name = file.getName();
        String base = name.substring(0, name.lastIndexOf('.'));
        String type = name.substring(name.lastIndexOf('.') + 1);
        if (type.equals("jpg") || type.equals("png")) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new Color(sample.hashCode() & 0xffffff));
            g.fillRect(0, 0, 8, 8);
            ImageIO.write(image, type.equals("jpg") ? "jpeg" : "png", file);
            return;
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            if (type.equals("apk")) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"" + base + "\"/>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path folder = file.toPath().resolveSibling(base);
            try (Stream<Path> files = Files.walk(folder)) {
                for (Path p : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    zip.putNextEntry(new ZipEntry(folder.getParent().relativize(p).toString()));
                    zip.write(Files.readAllBytes(p));
                }
            }
        }
    }

    /** TLS for every name of the hosts file, with a key made by keytool when the store is missing. */
    private static SSLContext tls(File hosts) throws Exception {
        File store = new File(System.getProperty("javax.net.ssl.trustStore", "target/stubs/keystore.p12"));
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        if (!store.exists()) {
            store.getAbsoluteFile().getParentFile().mkdirs();
            StringBuilder names = new StringBuilder("SAN=dns:localhost");
            for (String line : Files.readAllLines(hosts.toPath())) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    for (String host : line.trim().split("\\s+")) {
                        if (!Character.isDigit(host.charAt(0))) {
                            names.append(",dns:").append(host);
                        }
                    }
                }
            }
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                    "-storepass", password, "-keypass", password, "-alias", "stubs", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=stubs", "-ext", names.toString())
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) {
        try {
            Call call = new Call(exchange);
            Endpoint endpoint = ROUTES.get(call.host + call.path);
            for (Map.Entry<String, Endpoint> e : ROUTES.entrySet()) {
                if (endpoint == null && e.getKey().endsWith("/") && (call.host + call.path).startsWith(e.getKey())) {
                    endpoint = e.getValue();
                }
            }
            if (endpoint == null) {
                call.send(404, "text/plain", ("no stand-in for " + call.host + call.path).getBytes(StandardCharsets.UTF_8));
            } else {
                endpoint.answer(call);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the answer had begun
            }
        } finally {
            exchange.close();
        }
    }

    /** One request and the means to answer it. */
    public static final class Call {
        public final HttpExchange exchange;
        /** Host without port, and path, as the app wrote them. */
        public final String host;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            this.path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        public String param(String name, String otherwise) {
            return query.containsKey(name) ? query.get(name) : otherwise;
        }

        public byte[] body() throws IOException {
            InputStream in = exchange.getRequestBody();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        public void json(Object answer) throws IOException {
            send(200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }

        /** The file's bytes, from the offset of a "Range: bytes=N-" request on; 404 when missing. */
        public void file(File file) throws IOException {
            if (!file.isFile()) {
                send(404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            String type = URLConnection.guessContentTypeFromName(file.getName());
            type = type == null ? "application/octet-stream" : type;
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (from > 0 && from < bytes.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
                send(206, type, Arrays.copyOfRange(bytes, from, bytes.length));
            } else {
                send(200, type, bytes);
            }
        }

        public void redirect(String url) throws IOException {
            exchange.getResponseHeaders().set("Location", url);
            send(301, "text/plain", url.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Reads a multipart/form-data body: each file part is stored in folder under its file name
         * (without any folders), each text part is returned (a file part returns its stored name).
         */
        public Map<String, String> upload(File folder) throws IOException {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                    .getBytes(StandardCharsets.ISO_8859_1);
            byte[] body = body();
            byte[] all = new byte[body.length + 2];
            all[0] = '\r';
            all[1] = '\n';
            System.arraycopy(body, 0, all, 2, body.length);
            Map<String, String> fields = new LinkedHashMap<>();
            folder.mkdirs();
            int start = indexOf(all, boundary, 0);
            while (start >= 0) {
                int headers = start + boundary.length + 2;
                int content = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
                int end = indexOf(all, boundary, headers);
                if (content < 0 || end < 0) {
                    break;
                }
                String head = new String(all, headers, content - headers, StandardCharsets.UTF_8);
                String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                byte[] value = Arrays.copyOfRange(all, content + 4, end);
                if (head.contains("filename=\"")) {
                    String fileName = new File(head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1")).getName();
                    // Written aside, then moved: a reader never sees half a file.
                    java.nio.file.Path part = Files.write(new File(folder, fileName + ".part").toPath(), value);
                    Files.move(part, new File(folder, fileName).toPath(),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
                    fields.put(name, fileName);
                } else {
                    fields.put(name, new String(value, StandardCharsets.UTF_8));
                }
                start = end;
            }
            return fields;
        }

        public void send(int status, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = from; i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) {
                    if (data[i + j] != part[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
