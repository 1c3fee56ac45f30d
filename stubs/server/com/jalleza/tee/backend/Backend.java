// Stand-in for the app's backend: the HTTP server of the backend replacement (see README, stubs/).
package com.jalleza.tee.backend;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * The backend replacement the app talks to: a small HTTP server on 127.0.0.1 over an in-memory {@link Store}.
 * <pre>
 *   Backend b = Backend.start();      // port of res/raw/config's baseUrl (or -Dtee.config=FILE); start(0) = any free port
 *   b.store.versionCode = 8;          // settings and seed data: see Store
 *   b.stop();
 * </pre>
 * Paths: POST /api (JSON envelope), POST /upload (multipart), GET /img/*, /attach/*, /teepic/*, /guests/*,
 * POST /bill/notify and /alipay/notify (Alipay-style form: out_trade_no = billNo, trade_status = TRADE_SUCCESS).
 */
public final class Backend {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_APP_KEY = "tee2015appkey";
    /** Prints one line per request to stderr. */
    public static volatile boolean verbose = false;

    private static volatile Backend current;

    public final Store store;
    private final Ops ops;
    private final HttpServer server;
    private final ExecutorService pool;
    private final Gson envelopeGson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Backend(int port, String appKey) throws IOException {
        File dir = Files.createTempDirectory("tee-backend").toFile();
        store = new Store(dir, appKey);
        ops = new Ops(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(6, r -> {
            Thread t = new Thread(r, "tee-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port of the config's baseUrl (18080 when there is none). */
    public static Backend start() {
        return start(configPort());
    }

    /** Starts on the given port (0 = any free port); the appKey comes from the config (default tee2015appkey). */
    public static Backend start(int port) {
        try {
            Backend b = new Backend(port, config().getProperty("appKey", DEFAULT_APP_KEY));
            current = b;
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend on port " + port, e);
        }
    }

    /** The last backend started in this JVM (null if none). */
    public static Backend current() {
        return current;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        if (current == this) {
            current = null;
        }
        try (Stream<java.nio.file.Path> walk = Files.walk(store.dir.toPath())) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignore) {
            // temp files only
        }
    }

    /** res/raw/config as properties: -Dtee.config, else src/main/res/raw/config under the working directory. */
    static Properties config() {
        Properties p = new Properties();
        File f = new File(System.getProperty("tee.config", "src/main/res/raw/config"));
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException ignore) {
                // defaults
            }
        }
        return p;
    }

    static int configPort() {
        try {
            int port = new URL(config().getProperty("baseUrl", "")).getPort();
            return port > 0 ? port : DEFAULT_PORT;
        } catch (IOException e) {
            return DEFAULT_PORT;
        }
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        Backend b = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
        System.out.println("tee backend on " + b.baseUrl() + " (data in " + b.store.dir + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        Thread.currentThread().join();
    }

    // ---- HTTP ----------------------------------------------------------------------------------------------------
    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String method = x.getRequestMethod();
        try {
            if (verbose) {
                System.err.println("[backend] " + method + " " + x.getRequestURI());
            }
            if (path.equals("/api")) {
                api(x);
            } else if (path.equals("/upload")) {
                upload(x);
            } else if (path.equals("/bill/notify") || path.equals("/alipay/notify")) {
                notify(x);
            } else if (path.startsWith("/img/")) {
                serve(x, "img", path.substring(5));
            } else if (path.startsWith("/attach/")) {
                serve(x, "attach", path.substring(8));
            } else if (path.startsWith("/teepic/")) {
                serve(x, "teepic", path.substring(8));
            } else if (path.startsWith("/guests/")) {
                guests(x, path.substring(8));
            } else {
                send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            if (verbose) {
                e.printStackTrace();
            }
            envelope(x, new Ops.Reply(Ops.ERROR, "server error: " + e, null));
        } finally {
            x.close();
        }
    }

    private static byte[] read(HttpExchange x) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = x.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange x, int status, String type, byte[] data) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(x.getRequestMethod())) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            x.sendResponseHeaders(status, -1);
            return;
        }
        x.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = x.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private void envelope(HttpExchange x, Ops.Reply r) throws IOException {
        JsonObject header = new JsonObject();
        header.addProperty("rspcode", r.code);
        header.addProperty("rspdesc", r.desc);
        JsonObject env = new JsonObject();
        env.add("responseHeader", header);
        env.add("responseBody", r.body == null ? JsonNull.INSTANCE : r.body);
        if (verbose) {
            System.err.println("[backend]   -> " + r.code + " " + r.desc);
        }
        send(x, 200, "application/json;charset=UTF-8", envelopeGson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject object(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private void api(HttpExchange x) throws IOException {
        JsonObject req;
        try {
            req = object(JsonParser.parseString(new String(read(x), StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            req = null;
        }
        if (req == null || object(req.get("requestHeader")) == null) {
            envelope(x, new Ops.Reply(Ops.BAD, "request is not a JSON envelope", null));
            return;
        }
        JsonObject header = req.getAsJsonObject("requestHeader");
        envelope(x, ops.handle(Ops.str(header, "optcode"), Ops.str(header, "token"), object(req.get("requestBody"))));
    }

    private void upload(HttpExchange x) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        Map<String, Part> parts = type == null ? null : multipart(read(x), type);
        Part json = parts == null ? null : parts.get("json");
        if (json == null) {
            envelope(x, new Ops.Reply(Ops.BAD, "multipart with a json part expected", null));
            return;
        }
        JsonObject req;
        try {
            req = object(JsonParser.parseString(json.text()));
        } catch (RuntimeException e) {
            req = null;
        }
        JsonObject header = req == null ? null : object(req.get("requestHeader"));
        if (header == null) {
            envelope(x, new Ops.Reply(Ops.BAD, "json part is not a request envelope", null));
            return;
        }
        Part pic = parts.get("uploadPic");
        envelope(x, ops.upload(Ops.str(header, "token"), object(req.get("requestBody")),
                pic == null ? null : pic.data, pic == null ? null : pic.fileName));
    }

    private void serve(HttpExchange x, String area, String name) throws IOException {
        File base = new File(store.dir, area).getCanonicalFile();
        File f = new File(base, URLDecoder.decode(name, "UTF-8")).getCanonicalFile();
        if (!f.getPath().startsWith(base.getPath() + File.separator) || !f.isFile()) {
            send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getName().toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".zip") ? "application/zip" : n.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(x, 200, type, Files.readAllBytes(f.toPath()));
    }

    private void guests(HttpExchange x, String name) throws IOException {
        synchronized (store) {
            File f = store.file("guests", name);
            if (name.equals(store.packageUrl) && !name.contains("/") && !f.isFile()) {
                f.getParentFile().mkdirs();
                Art.apk(f, store.versionName, store.apkSize);
            }
        }
        serve(x, "guests", name);
    }

    /**
     * Alipay-style asynchronous notify: a paid trade, signed with the PayTask stand-in's key and
     * for the bill's total, marks the bill paid. Answers "success" or "fail".
     */
    private void notify(HttpExchange x) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        parseForm(x.getRequestURI().getRawQuery(), form);
        parseForm(new String(read(x), StandardCharsets.UTF_8), form);
        String billNo = form.get("out_trade_no");
        String status = form.get("trade_status");
        boolean ok;
        synchronized (store) {
            Store.Bill bill = billNo == null ? null : store.billByNo(billNo);
            try {
                ok = bill != null && signed(form)
                        && Math.abs(Float.parseFloat(form.get("total_fee")) - bill.billTotal) < 0.005f;
            } catch (NullPointerException | NumberFormatException e) {
                ok = false;
            }
            if (ok && ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))) {
                ok = store.payBill(billNo, form.get("trade_no"));
            }
        }
        if (verbose) {
            System.err.println("[backend]   notify " + form + " -> " + ok);
        }
        send(x, 200, "text/plain;charset=UTF-8", (ok ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
    }

    /** Alipay's check: the sign verifies over PayTask.signedContent(form) with the stand-in's key. */
    private static boolean signed(Map<String, String> form) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(PayTask.notifyKey());
            signature.update(PayTask.signedContent(form).getBytes(StandardCharsets.UTF_8));
            return form.get("sign") != null && signature.verify(Base64.getDecoder().decode(form.get("sign")));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int k = pair.indexOf('=');
            if (k > 0) {
                String v = URLDecoder.decode(pair.substring(k + 1), "UTF-8");
                if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                into.put(URLDecoder.decode(pair.substring(0, k), "UTF-8"), v);
            }
        }
    }

    // ---- multipart/form-data -------------------------------------------------------------------------------------
    static final class Part {
        String name, fileName, contentType;
        byte[] data;

        String text() {
            Charset cs = StandardCharsets.UTF_8;
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).contains("charset=")) {
                try {
                    cs = Charset.forName(contentType.substring(contentType.toLowerCase(Locale.ROOT)
                            .indexOf("charset=") + 8).replace("\"", "").split(";")[0].trim());
                } catch (RuntimeException ignore) {
                    // keep UTF-8
                }
            }
            return new String(data, cs);
        }
    }

    static Map<String, Part> multipart(byte[] body, String contentType) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return null;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<String, Part>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLine(body, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) {
                break;
            }
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            Part part = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(line, "name");
                    part.fileName = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            if (part.name != null) {
                parts.put(part.name, part);
            }
            pos = next;
        }
        return parts;
    }

    private static String param(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int skipLine(byte[] b, int from) {
        while (from < b.length && b[from] != '\n') {
            from++;
        }
        return from + 1;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
