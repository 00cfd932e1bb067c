/* Stand-in for the app's own backend server (which can't be had): a small in-process replacement on the
   JDK's HttpServer. POST api.ashx?method=N with the form field data=JSON answers {"ret":1,"data":...} or
   {"ret":0,"msg":...}; multipart uploads to methods 12, 27 and 50 store a picture; it also serves the stored
   pictures (UploadFiles/...), the APK (down/app.apk), the help page (help/), the used-car valuation
   (service/getUsedCarPrice), and Alipay's notification of a paid trade (alipay/notify). */
package obbetix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class BackendServer {
    /** The version method 80 reports; tests may set it. */
    public static volatile String appVersion = "1.0.0";

    interface Api { JsonElement call(Req r, JsonObject out); }

    /** A refusal: the reply is {"ret":0,"msg":message}. */
    static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    /** One call: the parsed data field, the state and the base address the caller used. */
    static final class Req {
        final State st;
        final JsonElement body;
        final JsonObject o;
        final String base;

        Req(State st, JsonElement body, String base) {
            this.st = st;
            this.body = body;
            this.o = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            this.base = base;
        }

        String s(String k) { return State.s(o, k); }
        int i(String k) { return State.i(o, k); }
        int i(String k, int def) { return has(k) ? i(k) : def; }
        double d(String k) { return State.d(o, k); }
        boolean has(String k) { return !s(k).isEmpty(); }

        JsonObject user() {
            JsonObject u = st.user(s("UserId"));
            if (u == null) throw new Fail("用户不存在");
            return u;
        }
    }

    static final Map<Integer, Api> METHODS = new HashMap<>();
    static {
        AccountMethods.register(METHODS);
        CarMethods.register(METHODS);
        NoticeMethods.register(METHODS);
        WalletMethods.register(METHODS);
        SocialMethods.register(METHODS);
    }

    volatile State state = new State();
    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The back office's verdict on the certification of the store of the user with this phone (AuthStatus -1 failed, 1 passed). */
    public void reviewStore(String phone, int status) {
        synchronized (state) { state.dealer(State.i(state.find("users", "MobilePhone", phone), "DealerId")).addProperty("AuthStatus", status); }
    }

    public int port() { return http.getAddress().getPort(); }

    /** The base address, e.g. http://127.0.0.1:8080/ (the value for -Dobbetix.server). */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    /** Back to the seed data (tests start each job from it). */
    public void reset() { state = new State(); }

    /** The SMS code last sent to the phone and not yet used (what the user reads on the phone). */
    public String smsCode(String phone) {
        synchronized (state) { return state.sms.get(phone); }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if (type == null || !type.startsWith("multipart/")) q.putAll(form(new String(body, StandardCharsets.UTF_8)));
            if (path.endsWith("/api.ashx")) {
                send(ex, 200, "application/json; charset=utf-8", api(q, type, body, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/UploadFiles/")) {
                byte[] img;
                synchronized (state) { img = state.image(path); }
                if (img == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
            } else if (path.endsWith("/alipay/notify")) {
                String r;
                synchronized (state) { r = WalletMethods.alipayNotify(state, q); }
                send(ex, 200, "text/plain", r.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", ("APK " + appVersion).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/help")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>使用帮助</h3><p>发布车源、收购与批发信息，在车源中心查找车辆。</p></body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/service/getUsedCarPrice")) {
                String r;
                synchronized (state) { r = CarMethods.evaluate(state, q).toString(); }
                send(ex, 200, "application/json; charset=utf-8", r.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String api(Map<String, String> q, String type, byte[] body, String base) {
        int method = Integer.parseInt(q.getOrDefault("method", "0"));
        JsonObject reply = new JsonObject(), out = new JsonObject();
        synchronized (state) {
            try {
                JsonElement data;
                if (type != null && type.startsWith("multipart/")) {
                    data = upload(method, part(type, body), base);
                } else {
                    Api api = METHODS.get(method);
                    if (api == null) throw new Fail("未知接口 " + method);
                    String text = q.getOrDefault("data", "").trim();
                    JsonElement in;
                    try {
                        in = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                    } catch (JsonParseException e) {
                        throw new Fail("参数格式错误");
                    }
                    data = api.call(new Req(state, in, base), out);
                }
                reply.addProperty("ret", 1);
                reply.add("data", data == null ? new JsonPrimitive("") : data);
                for (Map.Entry<String, JsonElement> e : out.entrySet()) reply.add(e.getKey(), e.getValue());
            } catch (Fail f) {
                reply = new JsonObject();
                reply.addProperty("ret", 0);
                reply.addProperty("msg", f.getMessage());
            }
        }
        return reply.toString();
    }

    /** 12 (car photo) answers the text {"Md5","PicturePath"} (the app parses it itself); 27 (avatar) and 50 (ID card, licence) answer the address. */
    private JsonElement upload(int method, byte[] img, String base) {
        if (method != 12 && method != 27 && method != 50) throw new Fail("未知接口 " + method);
        if (img.length == 0) throw new Fail("图片为空");
        String url = State.abs(base, state.store(img));
        if (method != 12) return new JsonPrimitive(url);
        JsonObject photo = new JsonObject();
        try {
            photo.addProperty("Md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(img))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        photo.addProperty("PicturePath", State.mid(url));
        return new JsonPrimitive(photo.toString());
    }

    /** The file part of a multipart body (the first part with a file name or an image type, else the first part). */
    static byte[] part(String type, byte[] body) {
        int b = type.indexOf("boundary=");
        if (b < 0) return body;
        String text = new String(body, StandardCharsets.ISO_8859_1), first = null;
        for (String p : text.split(Pattern.quote("--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim()))) {
            int h = p.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = p.substring(0, h).toLowerCase(), content = p.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            if (head.contains("filename=") || head.contains("content-type: image")) return content.getBytes(StandardCharsets.ISO_8859_1);
            if (first == null && !content.isEmpty()) first = content;
        }
        return first == null ? new byte[0] : first.getBytes(StandardCharsets.ISO_8859_1);
    }

    static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        if (text == null) return m;
        try {
            for (String p : text.split("&")) {
                int e = p.indexOf('=');
                if (e > 0) m.put(URLDecoder.decode(p.substring(0, e), "UTF-8"), URLDecoder.decode(p.substring(e + 1), "UTF-8"));
            }
        } catch (IOException | IllegalArgumentException e) {
            return m;
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
