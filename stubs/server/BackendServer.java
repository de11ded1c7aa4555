// Stand-in for the app's HTTP backend (the server behind HYContent's URLs): a small in-memory
// replacement on the JDK's com.sun.net.httpserver. POST <base>api/<HYContent constant name> runs
// that endpoint (Api); GET <base>files/<name> serves uploads and the update package, GET
// <base>static/<name>.png a solid-colour PNG, GET <base>update.html the update notes page, GET
// <base>app/userAgreement.html and <base>app/privacyAgreement.html the agreements.
// Tests and the start runner start it in-process; main() runs it by hand.
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Listens on the loopback address only, with a cached pool of daemon threads, and routes every
 * request through serve, which picks a handler by method and path prefix and closes the exchange
 * in a finally block whatever happens. For POSTs to api/, request builds an Api.Req from the query
 * string first and then the body, so a body field overwrites a query field of the same name; in a
 * multipart body, only the last part with a filename is kept as the upload. The answer from
 * Api.handle is written as JSON with status 200, while a RuntimeException from it gives status 500
 * with the Api.fail body. png writes the signature, IHDR, IDAT and IEND chunks by hand, each with
 * its CRC32, from rows of raw RGB bytes compressed with Deflater.
 */
public final class BackendServer {

    private final Api api = new Api();
    private final HttpServer http;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the backend on the port (0 = a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code the SMS gateway stand-in sent to a phone number or for a userId, or null. */
    public String smsCode(String key) {
        return api.smsCode(key);
    }

    /** The version the update check offers; clients older than it are told to update. */
    public void setLatestVersion(String versionName, boolean force) {
        api.setLatestVersion(versionName, force);
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/api/") && "POST".equals(method)) {
                String endpoint = path.substring(5);
                if (!api.knows(endpoint)) {
                    send(ex, 404, "text/plain; charset=utf-8", ("unknown endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Api.Req r = request(ex);
                Object answer;
                try {
                    answer = api.handle(endpoint, r);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "application/json; charset=utf-8", JSON.toJSONBytes(Api.fail("服务器繁忙，请稍后重试")));
                    return;
                }
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONBytes(answer));
            } else if ("GET".equals(method) && path.startsWith("/static/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(8, path.length() - 4)));
            } else if ("GET".equals(method) && path.startsWith("/files/")) {
                Api.Upload f = api.file(URLDecoder.decode(path.substring(7), "UTF-8"));
                if (f == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = f.type != null ? f.type : URLConnection.guessContentTypeFromName(f.name);
                    send(ex, 200, type != null ? type : "application/octet-stream", f.data);
                }
            } else if ("GET".equals(method) && path.equals("/update.html")) {
                send(ex, 200, "text/html; charset=utf-8", api.updatePage().getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && (path.equals("/app/userAgreement.html") || path.equals("/app/privacyAgreement.html"))) {
                String type = path.equals("/app/userAgreement.html") ? "service_agreement" : "privacy_policy";
                send(ex, 200, "text/html; charset=utf-8", api.agreementPage(type).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form fields of a urlencoded or multipart/form-data body (plus the query string), and the base URL. */
    private static Api.Req request(HttpExchange ex) throws IOException {
        Api.Req r = new Api.Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        parseForm(r, ex.getRequestURI().getRawQuery());
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(r, body, type);
        } else {
            parseForm(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void parseForm(Api.Req r, String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!key.isEmpty()) {
                r.form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to the form; the part with a filename is the uploaded file. */
    private static void parseMultipart(Api.Req r, byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2;
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            String name = attribute(head, "name"), fileName = attribute(head, "filename");
            if (fileName != null) {
                r.file = data;
                r.fileName = fileName;
            } else if (name != null) {
                r.form.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        for (String piece : head.split("[;\r\n]")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- PNG

    /** A 64x64 PNG of one colour derived from the name (no java.awt: this runs inside Robolectric). */
    static byte[] png(String name) {
        int hash = name.hashCode();
        int red = 80 + (hash & 0x7f), green = 80 + ((hash >> 8) & 0x7f), blue = 80 + ((hash >> 16) & 0x7f);
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            for (int x = 0; x < size; x++) {
                raw[row + 1 + x * 3] = (byte) red;
                raw[row + 2 + x * 3] = (byte) green;
                raw[row + 3 + x * 3] = (byte) blue;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            z.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
