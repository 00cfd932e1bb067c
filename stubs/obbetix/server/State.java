/* Stand-in for the app's own backend server (which can't be had): the in-memory state every reply is
   computed from, loaded from seed.json on the class path, plus the JSON views the app's Gson models read. */
package obbetix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

final class State {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    /** Tables by seed name: users, dealers, cars, buys, sales, favourites, subscriptions, orders, trades,
     *  wallets, friends, groups, properties, shops, cities, models, configs. */
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final String privateKey;
    int seq = 1000;

    State() {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                State.class.getResourceAsStream("/obbetix/server/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet())
            for (JsonElement x : e.getValue().getAsJsonArray()) t(e.getKey()).add(x.getAsJsonObject());
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            privateKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    List<JsonObject> t(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

    int next() { return ++seq; }

    JsonObject find(String table, String key, String value) {
        for (JsonObject o : t(table)) if (s(o, key).equals(value)) return o;
        return null;
    }

    /** By UserId, with or without the dashes (the chat id is the UserId without "-"). */
    JsonObject user(String id) {
        for (JsonObject u : t("users")) if (!id.isEmpty() && s(u, "UserId").replace("-", "").equals(id.replace("-", ""))) return u;
        return null;
    }

    JsonObject dealer(int id) { return find("dealers", "DealerId", String.valueOf(id)); }

    JsonObject model(int id) { return find("models", "ModelId", String.valueOf(id)); }

    JsonObject city(int id) { return find("cities", "CityId", String.valueOf(id)); }

    JsonObject wallet(String userId) {
        JsonObject w = find("wallets", "UserId", userId);
        if (w == null) {
            w = new JsonObject();
            w.addProperty("UserId", userId);
            t("wallets").add(w);
        }
        return w;
    }

    /** A dealer is assured (车付宝) while its main account keeps a deposit of 3000 or more. */
    int assured(JsonObject dealer) { return dealer != null && d(wallet(s(dealer, "UserId")), "CashDeposit") >= 3000 ? 1 : 0; }

    String token(JsonObject u) {
        if (s(u, "rongcloud_token").isEmpty()) u.addProperty("rongcloud_token", "tk_" + s(u, "UserId").replace("-", ""));
        return s(u, "rongcloud_token");
    }

    JsonObject employee(JsonObject u, String base) {
        JsonObject o = u.deepCopy();
        o.remove("Password");
        o.addProperty("rongcloud_token", token(u));
        StringBuilder b = new StringBuilder();
        for (String p : s(u, "HeadPortrait").split("\\|")) if (!p.isEmpty()) b.append(b.length() > 0 ? "|" : "").append(abs(base, p));
        o.addProperty("HeadPortrait", b.toString());
        return o;
    }

    JsonObject dealerView(JsonObject d, String base) {
        JsonObject o = d.deepCopy();
        o.addProperty("IsAssure", assured(d));
        o.addProperty("Logo", abs(base, s(d, "Logo")));
        return o;
    }

    /** Stores an uploaded picture; returns its path under UploadFiles. */
    String store(byte[] img) {
        String rel = "/u/" + next() + ".jpg";
        files.put(rel, img);
        return rel;
    }

    /** The picture at a path under UploadFiles ("_m"/"_b" sizes are the stored one); seed pictures are drawn. */
    byte[] image(String path) throws IOException {
        String key = rel(path);
        if (!files.containsKey(key) && key.startsWith("/seed/")) {
            BufferedImage im = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((key.hashCode() & 255) / 255f, 0.5f, 0.85f)));
            g.fillRect(0, 0, 160, 120);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(im, "png", out);
            files.put(key, out.toByteArray());
        }
        return files.get(key);
    }

    static String abs(String base, String rel) { return rel.isEmpty() || rel.startsWith("http") ? rel : base + "UploadFiles" + rel; }

    /** The medium size ("_m") of a picture address, as lists and details give them. */
    static String mid(String url) { return url.isEmpty() || url.matches(".*_m\\.\\w+$") ? url : url.replaceAll("(\\.\\w+)$", "_m$1"); }

    /** A picture address back to its stored path: no host, no size suffixes (the photo viewer asks "x_m_b.jpg" of "x_m.jpg"). */
    static String rel(String url) {
        int i = url.indexOf("/UploadFiles");
        return (i >= 0 ? url.substring(i + 12) : url).replaceAll("(_[mb])+(\\.\\w+)$", "$2");
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String k) { return (int) d(o, k); }

    static String now() { return LocalDateTime.now().format(TIME); }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    /** A number as short text: 5.60 gives "5.6". */
    static String num(double v) { return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString(); }

    /** "2015-3", "2015-03-01" or "2015/3/1 ..." as "2015/03/01 00:00:00"; other text unchanged. */
    static String date(String v) {
        String[] p = v.trim().split("[-/ ]");
        if (!v.contains(":") && p.length >= 2 && p[0].matches("\\d{4}") && p[1].matches("\\d{1,2}"))
            return String.format(Locale.ROOT, "%s/%02d/%02d 00:00:00", p[0], Integer.parseInt(p[1]),
                    p.length > 2 && p[2].matches("\\d{1,2}") ? Integer.parseInt(p[2]) : 1);
        return v;
    }

    static JsonArray page(List<JsonObject> rows, int index, int size) {
        JsonArray a = new JsonArray();
        for (int k = Math.max(0, (index - 1) * size); k < rows.size() && k < index * size; k++) a.add(rows.get(k));
        return a;
    }
}
