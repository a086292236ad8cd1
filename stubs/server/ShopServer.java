package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stub shop server: a small working replacement of the shop's server, which cannot be had here.
 * It answers the API script api_mobile_&lt;version&gt;.php by its mode and the PNSServer scripts from
 * the data file beside it (shop-data.json), and serves the product images (one solid colour each)
 * and the update file. Answers are computed from each request and the data. Tests and the start
 * command run it in-process; on its own: ShopServer [port] (8080 by default).
 */
public class ShopServer {
    private static final Pattern API_SCRIPT = Pattern.compile("/api_mobile_([0-9.]+)\\.php");
    private static final Gson GSON = new Gson();

    /**
     * The data, loaded from the file; tests may change it while the server runs.
     */
    public final JsonObject data;
    /**
     * Tokens received by insertToken_4_0.php: token, udid and push_platform of each.
     */
    public final JsonArray tokens = new JsonArray();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private HttpServer httpServer;

    public ShopServer(File dataFile) throws IOException {
        try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one) and returns it.
     */
    public static ShopServer start(int port) throws IOException {
        ShopServer server = new ShopServer(new File("stubs/server/shop-data.json"));
        server.httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.httpServer.createContext("/", server::handle);
        server.httpServer.start();
        return server;
    }

    /**
     * The address to give the app as Constant.xtshopRemoteHost.
     */
    public String url() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
    }

    public void stop() {
        httpServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub shop server on " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            Matcher api = API_SCRIPT.matcher(path);
            if (api.matches()) {
                api(exchange, api.group(1), params, base);
            } else if (path.equals("/PNSServer/insertToken_4_0.php")) {
                reply(exchange, 200, "text/plain", insertToken(params));
            } else if (path.equals("/PNSServer/message_list.php")) {
                reply(exchange, 200, "text/plain", messageList(params));
            } else if (path.equals("/PNSServer/message_content.php")) {
                JsonObject message = find(data.getAsJsonArray("messages"), "id", params.get("idNum"));
                reply(exchange, 200, "text/plain", message == null ? "" : text(message, "content"));
            } else if (path.startsWith("/images/")) {
                image(exchange, path.substring("/images/".length()));
            } else if (path.startsWith("/apk/")) {
                sendBytes(exchange, 200, "application/vnd.android.package-archive",
                        ("stub update " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", e.toString());
        }
    }

    private void api(HttpExchange exchange, String appVersion, Map<String, String> params, String base)
            throws IOException {
        String mode = String.valueOf(params.get("mode"));
        JsonObject reply;
        switch (mode) {
            case "get_mobile_update_state":
                reply = updateState(appVersion, base);
                break;
            case "product_data":
                reply = productData(base);
                break;
            case "purchase_method_unsold_qty_array":
                reply = unsoldQtyArray(params.get("image_id"));
                break;
            case "purchase_method_unsold_qty":
                reply = unsoldQty(params.get("image_id"));
                break;
            case "about_img":
                reply = aboutImg(base);
                break;
            case "login_auth":
                reply = loginAuth(params.get("login_email"), params.get("login_pwd"));
                break;
            case "loginForOrderList":
                reply = loginForOrderList(params.get("login_email"), params.get("login_pwd"));
                break;
            case "go_checkout":
                reply(exchange, 200, "text/html", checkoutPage(params));
                return;
            case "not_take_goods_order_list":
                reply(exchange, 200, "text/html", orderListPage(params));
                return;
            default:
                reply(exchange, 400, "text/plain", "unknown mode " + mode);
                return;
        }
        reply(exchange, 200, "application/json", GSON.toJson(reply));
    }

    /**
     * 3: the app is the newest version (or newer); 1: it is below the lowest supported one; 2: a
     * newer one exists.
     */
    private JsonObject updateState(String appVersion, String base) {
        JsonObject versions = data.getAsJsonObject("versions");
        String newest = text(versions, "newest");
        int state = compareVersions(appVersion, newest) >= 0 ? 3
                : compareVersions(appVersion, text(versions, "lowest")) < 0 ? 1 : 2;
        JsonObject reply = new JsonObject();
        reply.addProperty("update_state", String.valueOf(state));
        reply.addProperty("android_apk_url", base + "apk/speed_catalog_" + newest + ".apk");
        return reply;
    }

    static int compareVersions(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? Integer.parseInt(as[i]) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }

    private JsonObject productData(String base) {
        JsonObject products = data.getAsJsonObject("products");
        JsonObject reply = new JsonObject();
        reply.addProperty("products_id", text(products, "products_id"));
        reply.addProperty("products_images_version", text(products, "products_images_version"));
        reply.add("products_images", images(products.getAsJsonArray("images"), base));
        return reply;
    }

    private JsonObject aboutImg(String base) {
        JsonObject about = data.getAsJsonObject("about");
        JsonObject reply = new JsonObject();
        reply.addProperty("about_images_version", text(about, "about_images_version"));
        reply.addProperty("error", "");
        reply.add("about_images", images(about.getAsJsonArray("images"), base));
        return reply;
    }

    private static JsonArray images(JsonArray images, String base) {
        JsonArray list = new JsonArray();
        for (JsonElement element : images) {
            JsonObject image = element.getAsJsonObject();
            JsonObject bean = new JsonObject();
            bean.addProperty("img_name", text(image, "img_name"));
            bean.addProperty("img_url", base + "images/" + text(image, "img_name"));
            bean.addProperty("image_id", text(image, "image_id"));
            if (image.has("purchase_method_id")) {
                bean.addProperty("purchase_method_id", text(image, "purchase_method_id"));
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * Up to three stock texts (n1 to n3) of the product image, one per purchase method.
     */
    private JsonObject unsoldQtyArray(String imageId) {
        JsonObject image = find(data.getAsJsonObject("products").getAsJsonArray("images"), "image_id", imageId);
        JsonObject words = new JsonObject();
        JsonObject reply = new JsonObject();
        reply.add("purchase_method_unsold_qty_word", words);
        if (image == null || !image.has("stock")) {
            reply.addProperty("error", "no stock for image " + imageId);
            return reply;
        }
        JsonArray stock = image.getAsJsonArray("stock");
        for (int i = 0; i < stock.size() && i < 3; i++) {
            JsonObject method = stock.get(i).getAsJsonObject();
            int qty = method.get("qty").getAsInt();
            words.addProperty("n" + (i + 1),
                    text(method, "name") + (qty > 0 ? ": " + qty + " left" : ": sold out"));
        }
        reply.addProperty("error", "");
        return reply;
    }

    private JsonObject unsoldQty(String imageId) {
        JsonObject image = find(data.getAsJsonObject("products").getAsJsonArray("images"), "image_id", imageId);
        int total = 0;
        if (image != null && image.has("stock")) {
            for (JsonElement method : image.getAsJsonArray("stock")) {
                total += method.getAsJsonObject().get("qty").getAsInt();
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("purchase_method_unsold_qty", String.valueOf(total));
        return reply;
    }

    private JsonObject member(String code, String password) {
        JsonObject member = find(data.getAsJsonArray("members"), "code", code);
        return member != null && text(member, "password").equals(password) ? member : null;
    }

    /**
     * A new session id for the member.
     */
    private String newSession(JsonObject member) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, member);
        return sid;
    }

    private JsonObject loginAuth(String code, String password) {
        JsonObject member = member(code, password);
        JsonObject reply = new JsonObject();
        if (member == null) {
            reply.addProperty("customers_id", "");
            reply.addProperty("sid", "");
            JsonArray error = new JsonArray();
            error.add("Wrong dealer code or password.");
            reply.add("error", error);
            reply.addProperty("message", "");
            return reply;
        }
        reply.addProperty("customers_id", text(member, "customers_id"));
        reply.addProperty("sid", newSession(member));
        reply.addProperty("customers_firstname", text(member, "firstname"));
        reply.addProperty("error", member.has("error") ? text(member, "error") : "");
        reply.addProperty("message", text(member, "message"));
        return reply;
    }

    private JsonObject loginForOrderList(String code, String password) {
        JsonObject member = member(code, password);
        JsonObject reply = new JsonObject();
        JsonArray resultCode = new JsonArray(), na02 = new JsonArray(), na03 = new JsonArray();
        reply.add("code", resultCode);
        reply.add("NA02", na02);
        reply.add("NA03", na03);
        if (member == null) {
            resultCode.add("101");
            reply.addProperty("sid", "");
            return reply;
        }
        resultCode.add("000");
        na02.add(text(member, "cid"));
        na03.add(text(member, "firstname"));
        reply.addProperty("sid", newSession(member));
        return reply;
    }

    private String checkoutPage(Map<String, String> params) {
        JsonObject member = params.get("sid") == null ? null : sessions.get(params.get("sid"));
        if (member == null || !text(member, "customers_id").equals(params.get("customers_id"))) {
            return page("Checkout", "<p>Please sign in again.</p>");
        }
        return page("Checkout", "<p>Customer " + escape(text(member, "firstname")) + " ("
                + escape(text(member, "customers_id")) + ")</p><p>Product "
                + escape(params.get("products_id")) + " &times; " + escape(params.get("products_quantity")) + "</p>");
    }

    private String orderListPage(Map<String, String> params) {
        JsonObject member = params.get("sid") == null ? null : sessions.get(params.get("sid"));
        if (member == null || !text(member, "cid").equals(params.get("customers_cid"))) {
            return page("Orders", "<p>Please sign in again.</p>");
        }
        StringBuilder rows = new StringBuilder("<p>Orders not yet taken for " + escape(text(member, "firstname")) + "</p><ul>");
        for (JsonElement element : data.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (text(order, "cid").equals(text(member, "cid"))) {
                rows.append("<li>").append(escape(text(order, "order_id"))).append(": ")
                        .append(escape(text(order, "product"))).append(" &times; ")
                        .append(order.get("qty").getAsInt()).append("</li>");
            }
        }
        return page("Orders", rows.append("</ul>").toString());
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * "000" when a token and a udid are given, and the token is kept; "001" otherwise.
     */
    private String insertToken(Map<String, String> params) {
        String token = params.get("token"), udid = params.get("udid");
        if (token == null || token.isEmpty() || udid == null || udid.isEmpty()) return "001";
        JsonObject entry = new JsonObject();
        entry.addProperty("token", token);
        entry.addProperty("udid", udid);
        entry.addProperty("push_platform", params.get("push_platform"));
        synchronized (tokens) {
            tokens.add(entry);
        }
        return "000";
    }

    /**
     * "id@title" of each message, joined by "||"; empty without a udid.
     */
    private String messageList(Map<String, String> params) {
        String udid = params.get("udid");
        if (udid == null || udid.isEmpty()) return "";
        StringBuilder list = new StringBuilder();
        for (JsonElement element : data.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (list.length() > 0) list.append("||");
            list.append(text(message, "id")).append('@').append(text(message, "title"));
        }
        return list.toString();
    }

    /**
     * A PNG of the image's colour, sized as the app's product photos (912x1976) at a quarter.
     */
    private void image(HttpExchange exchange, String name) throws IOException {
        JsonObject image = find(data.getAsJsonObject("products").getAsJsonArray("images"), "img_name", name);
        if (image == null) image = find(data.getAsJsonObject("about").getAsJsonArray("images"), "img_name", name);
        if (image == null) {
            reply(exchange, 404, "text/plain", "no image " + name);
            return;
        }
        BufferedImage picture = new BufferedImage(228, 494, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(text(image, "color")).getRGB();
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        sendBytes(exchange, 200, "image/png", png.toByteArray());
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && text(object, key).equals(value)) return object;
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    /**
     * The query's parameters, then those of a form body.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void decode(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        sendBytes(exchange, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
