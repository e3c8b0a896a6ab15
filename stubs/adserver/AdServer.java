// Stand-in for the in-house ad servers (adserver.example, promo.example, ads.example), which can't
// be reached here. It answers what the ad library's parsers read, from a small inventory, over
// HTTPS on 127.0.0.1:443 (stubs/hosts points the three names there), with the key and certificate
// in the PKCS12 keystore given as its argument (password "adserver").
// Run: java stubs/adserver/AdServer.java target/adserver.p12
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {
    static final String IMAGES = "https://adserver.example/images/";
    /** Publishers with creatives on this server; others get ads whose images are missing. */
    static final List<String> DEVELOPERS = Arrays.asList("swiss", "testdev");
    static final String[] APPS = { "com.example.notes", "com.example.weather", "com.example.camera" };
    static final String[] GAMES = { "com.example.racing", "com.example.puzzle", "com.example.chess" };

    public static void main(String[] args) throws Exception {
        char[] password = "adserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/promotion/interstitialad.php", e -> reply(e, "application/json", interstitial(query(e)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/promotion/iconad.php", e -> reply(e, "application/json", icon(query(e)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/adnetwork/downloads.php", e -> reply(e, "text/plain", download(query(e)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/images/", AdServer::image);
        server.start();
        System.out.println("ad server stand-in on https://127.0.0.1:443");
    }

    static Map<String, String> query(HttpExchange e) {
        Map<String, String> params = new HashMap<>();
        String raw = e.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return params;
    }

    static int requestCount(Map<String, String> q) {
        try {
            return Math.max(1, Integer.parseInt(q.getOrDefault("requestcount", "1")));
        } catch (NumberFormatException ex) {
            return 1;
        }
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String interstitial(Map<String, String> q) {
        String pkg = q.get("pkg_name"), type = q.get("adtype");
        if (pkg == null || pkg.isEmpty() || type == null || type.isEmpty())
            return "{\"error\":\"pkg_name and adtype are required\"}";
        int count = requestCount(q);
        if (type.equals("smartad"))
            type = count % 2 == 1 ? "fullscreen" : "moreapp";
        String folder = IMAGES + q.getOrDefault("developerid", "") + "/";
        String adjson;
        if (type.equals("fullscreen")) {
            String campaign = GAMES[(count - 1) % GAMES.length];
            adjson = "{\"interstitial_image_url\":" + quote(folder + "full_" + campaign + ".png")
                    + ",\"pkg_name\":" + quote(campaign)
                    + ",\"orientation\":" + quote(q.getOrDefault("orientation", "1")) + "}";
        } else if (type.equals("moreapp")) {
            adjson = "{\"aspectratio\":2.0,\"apps\":" + list(APPS, pkg, folder) + ",\"games\":" + list(GAMES, pkg, folder) + "}";
        } else {
            return "{\"error\":" + quote("unknown adtype " + type) + "}";
        }
        return "{\"adserve\":" + quote(type) + ",\"adjson\":" + quote(adjson) + "}";
    }

    /** The entries of one list, leaving out the requesting app itself. */
    static String list(String[] packages, String requester, String folder) {
        List<String> entries = new ArrayList<>();
        for (String p : packages)
            if (!p.equals(requester))
                entries.add("{\"pkg_name\":" + quote(p) + ",\"appname\":" + quote(p.substring(p.lastIndexOf('.') + 1))
                        + ",\"iconurl\":" + quote(folder + "icon_" + p + ".png")
                        + ",\"featureurl\":" + quote(folder + "feature_" + p + ".png") + "}");
        return "[" + String.join(",", entries) + "]";
    }

    static String icon(Map<String, String> q) {
        String pkg = q.get("pkg_name");
        if (pkg == null || pkg.isEmpty())
            return "{\"error\":\"pkg_name is required\"}";
        String campaign = APPS[(requestCount(q) - 1) % APPS.length];
        return "{\"iconurl\":" + quote(IMAGES + q.getOrDefault("developerid", "") + "/icon_" + campaign + ".png")
                + ",\"pkg_name\":" + quote(campaign) + "}";
    }

    /** The install referral: "success" followed by the utm values as this server received them. */
    static String download(Map<String, String> q) {
        if (q.get("imei") == null || q.get("imei").isEmpty() || q.get("package_name") == null || q.get("package_name").isEmpty())
            return "failure: imei and package_name are required";
        StringBuilder stored = new StringBuilder("success");
        for (String key : new String[] { "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign" })
            if (q.containsKey(key))
                stored.append('\n').append(key).append('=').append(q.get(key));
        return stored.toString();
    }

    /** GET /images/<developer>/<kind>_<package>.png: a solid shape coloured from the package name. */
    static void image(HttpExchange e) throws IOException {
        String[] parts = e.getRequestURI().getPath().split("/");
        if (parts.length != 4 || !DEVELOPERS.contains(parts[2]) || !parts[3].matches("(full|icon|feature)_[\\w.]+\\.png")) {
            reply(e, "text/plain", 404, "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String kind = parts[3].substring(0, parts[3].indexOf('_'));
        int width = kind.equals("full") ? 240 : kind.equals("icon") ? 96 : 320;
        int height = kind.equals("full") ? 400 : kind.equals("icon") ? 96 : 160;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((parts[3].hashCode() & 0xff) / 255f, 0.7f, 0.9f));
        if (kind.equals("icon"))
            g.fillOval(0, 0, width, height);
        else
            g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        reply(e, "image/png", png.toByteArray());
    }

    static void reply(HttpExchange e, String type, byte[] body) throws IOException {
        reply(e, type, 200, body);
    }

    static void reply(HttpExchange e, String type, int status, byte[] body) throws IOException {
        e.getResponseHeaders().set("Content-Type", type);
        e.sendResponseHeaders(status, body.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(body);
        }
    }
}
