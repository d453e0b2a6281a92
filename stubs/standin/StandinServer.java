// Stand-in for the app's backend and push servers: one localhost program serving root (/app/), root_safe (/safe/), root_apk, the update check, and the dispatcher's own /dispatch/ calls.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * HTTP on localhost:18080 and the push socket on localhost:18090 unless the system properties
 * standin.http.port / standin.push.port say otherwise. Requests that come through the JVM proxy
 * setting (http.proxyHost=localhost, http.proxyPort=18080) arrive in absolute form, so routing
 * goes by the URI's path only.
 */
public final class StandinServer {
    private static final String UPDATE_DIR = "/resource/app/update/yuantong/";
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private HttpServer http;
    private ExecutorService pool;
    private PushServer push;
    private Backend backend;
    private byte[] apk;
    private int boundHttp;
    private int boundPush;

    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer();
        server.start(Integer.getInteger("standin.http.port", 18080), Integer.getInteger("standin.push.port", 18090));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[standin] http://localhost:" + server.httpPort() + "/  push localhost:" + server.pushPort());
        Thread.currentThread().join();
    }

    /** Starts both servers on fresh state from the seed; a port of 0 picks a free one. */
    public synchronized StandinServer start(int httpPort, int pushPort) throws IOException {
        backend = new Backend(Backend.loadSeed());
        push = new PushServer(backend);
        backend.push = push;
        apk = apk();
        boundPush = push.start(pushPort);
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 64);
        } catch (IOException e) {
            stop();
            throw e;
        }
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        boundHttp = http.getAddress().getPort();
        backend.ports(boundHttp, boundPush);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        if (push != null) push.stop();
        http = null;
        pool = null;
        push = null;
    }

    public int httpPort() {
        return boundHttp;
    }

    public int pushPort() {
        return boundPush;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            List<Backend.FilePart> files = new ArrayList<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type, p, files);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            Object answer = null;
            if (path.equals("/apk/yuantongerp.apk") || path.equals(UPDATE_DIR + "yuantongerp.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
                return;
            } else if (path.equals(UPDATE_DIR + "app_driver_version.txt")) {
                answer = backend.update();
            } else if (path.equals("/app/paycode")) {
                send(ex, 200, "image/png", payCode(String.valueOf(p.get("cashNumber"))));
                return;
            } else if (path.startsWith("/app/")) {
                answer = backend.app(path.substring(5), p, files);
            } else if (path.startsWith("/safe/")) {
                answer = backend.safe(path.substring(6), p, files);
            } else if (path.startsWith("/dispatch/")) {
                answer = backend.dispatch(path.substring(10), p);
            }
            log(ex, path, answer);
            if (answer == null) {
                send(ex, 404, "text/plain; charset=UTF-8", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", backend.gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Always answer: the app waits up to 100 s for a body.
            e.printStackTrace();
            send(ex, 200, "application/json; charset=UTF-8", backend.gson.toJson(Backend.fail(-1, "stand-in error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void log(HttpExchange ex, String path, Object answer) {
        Object result = answer instanceof Map ? ((Map<?, ?>) answer).get("result") : answer == null ? "404" : "ok";
        System.out.println("[standin] " + ex.getRequestMethod() + " " + path + " -> " + result);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: parts without a filename become parameters, the others files. */
    private static void multipart(byte[] body, String type, Map<String, String> p, List<Backend.FilePart> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd < 0) break;
            int next = indexOf(body, mark, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = NAME.matcher(head);
            Matcher filename = FILENAME.matcher(head);
            if (filename.find()) {
                Backend.FilePart f = new Backend.FilePart();
                f.name = name.find() ? name.group(1) : "file";
                f.filename = filename.group(1);
                f.data = data;
                files.add(f);
            } else if (name.find()) {
                p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The package served for the update download: a small archive, not an installable app. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("standin.txt"));
            zip.write("Update package served by the stand-in server.\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A 21x21-cell code image drawn from the hash of the settlement number. */
    private static byte[] payCode(String number) throws IOException {
        BufferedImage image = new BufferedImage(210, 210, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 210, 210);
        g.setColor(Color.BLACK);
        long bits = number.hashCode() * 0x9E3779B97F4A7C15L;
        for (int y = 0; y < 21; y++) {
            for (int x = 0; x < 21; x++) {
                bits = bits * 6364136223846793005L + 1442695040888963407L;
                if ((bits >>> 63) == 1) g.fillRect(x * 10, y * 10, 10, 10);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
