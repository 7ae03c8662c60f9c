/*
 * Stand-in for the app's web server. The real server can't be had, so this small working server,
 * on the JDK's com.sun.net.httpserver and Gson, answers every endpoint the app calls (the Retrofit
 * APIService and the legacy ApiClient paths of APIConstants$APIPath), the pages of
 * APIConstants$WebViewURLPath, and the images its replies point at. Catalogue data ships in
 * stubs/data/catalogue.json; images are plain solid-colour PNGs made here. Accounts, sessions,
 * favourites, hand prints, user stamps, user designs and print registrations live in memory and
 * every reply is computed from the request. Binds 127.0.0.1 only. stubs/server/NOTES.md describes it.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StandInWebServer {

    /** Key of a text placeholder's id in template.php, the one DesignDataLoader reads. */
    static final String MESSAGE_ID_KEY = "message_id";
    private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] TEMPLATE_TEXT_KEYS = {"default_font", "default_text_color", "default_text_size",
            "default_text_position", "default_text_word", "default_dialog_word", "text_colors", "text_direction"};

    static final class Account {
        final String deviceId;
        String sid, email;
        boolean loggedIn;
        JsonObject info;
        final Map<Long, String> favorites = new LinkedHashMap<>();
        final Map<Long, JsonObject> handprints = new LinkedHashMap<>(), userStamps = new LinkedHashMap<>(),
                designs = new LinkedHashMap<>();
        final List<JsonObject> prints = new ArrayList<>();

        Account(String deviceId, String sid) {
            this.deviceId = deviceId;
            this.sid = sid;
        }
    }

    /** One request: its fields from the query, a form, a JSON body or multipart parts. */
    static final class Req {
        final JsonObject p = new JsonObject();
        final Map<String, byte[]> files = new HashMap<>();
        byte[] body = new byte[0];
    }

    private final JsonObject data;
    private final String loadedAt;
    private String templatesUpdated;
    private HttpServer http;
    private String baseUrl;
    private boolean maintenance;
    private String maintenanceMessage = "ただいまメンテナンス中です。しばらくお待ちください。";
    private String requiredVersion = "0";
    private String updateMessage = "新しいバージョンのアプリが公開されています。アップデートしてください。";
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<Long, JsonObject> pendingS3 = new HashMap<>();
    private final Map<String, byte[]> s3Files = new HashMap<>();
    private final Set<Long> hiddenTemplates = new HashSet<>();
    private final List<String> errorReports = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    /** Reads the catalogue from the system property stub.server.data, else stubs/data/catalogue.json. */
    public StandInWebServer() throws IOException {
        this(Paths.get(System.getProperty("stub.server.data", "stubs/data/catalogue.json")));
    }

    public StandInWebServer(Path catalogue) throws IOException {
        data = JsonParser.parseString(Files.readString(catalogue)).getAsJsonObject();
        loadedAt = templatesUpdated = now();
    }

    public static void main(String[] args) throws IOException {
        StandInWebServer server = new StandInWebServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getBaseUrl());
    }

    public synchronized void start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The address every API path, page and image is relative to; it ends in "/". */
    public String getBaseUrl() {
        return baseUrl;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    // ---- settings for tests ----

    /** While on, servicecheck.php answers service_status 0, which the app shows as maintenance. */
    public synchronized void setMaintenance(boolean on) { maintenance = on; }
    public synchronized void setMaintenanceMessage(String message) { maintenanceMessage = message; }
    /** check_app_version_and.php answers this version code; one above the app's forces an update. */
    public synchronized void setRequiredVersion(int versionCode) { requiredVersion = Integer.toString(versionCode); }
    /** A dotted version name instead of a code, e.g. "2.0.0". */
    public synchronized void setRequiredVersion(String versionName) { requiredVersion = versionName; }
    public synchronized void setUpdateMessage(String message) { updateMessage = message; }

    /** Discontinues (false) or restores a template; its designs then can't be ordered. */
    public synchronized void setTemplateDisplayed(long templateId, boolean displayed) {
        if (displayed) hiddenTemplates.remove(templateId); else hiddenTemplates.add(templateId);
        String next = now();
        templatesUpdated = next.compareTo(templatesUpdated) > 0 ? next
                : LocalDateTime.parse(templatesUpdated, DATE_TIME).plusSeconds(1).format(DATE_TIME);
    }

    // ---- state for tests ----

    public synchronized Set<String> deviceIds() { return new HashSet<>(accounts.keySet()); }
    public synchronized String sessionId(String deviceId) { return account(deviceId).sid; }
    public synchronized boolean isLoggedIn(String deviceId) { return account(deviceId).loggedIn; }
    public synchronized List<Long> favorites(String deviceId) { return new ArrayList<>(account(deviceId).favorites.keySet()); }
    public synchronized List<Long> handprintIds(String deviceId) { return new ArrayList<>(account(deviceId).handprints.keySet()); }
    public synchronized List<Long> designIds(String deviceId) { return new ArrayList<>(account(deviceId).designs.keySet()); }
    public synchronized JsonObject design(String deviceId, long designId) {
        JsonObject d = account(deviceId).designs.get(designId);
        return d == null ? null : d.deepCopy();
    }
    /** Print registrations (netprintservice.php) and uploads (sevennenga_upload.php), oldest first. */
    public synchronized List<JsonObject> prints(String deviceId) {
        return account(deviceId).prints.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }
    public synchronized List<String> errorReports() { return new ArrayList<>(errorReports); }
    /** Paths asked for, in order, e.g. "set_deviceid.php". */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    private Account account(String deviceId) {
        Account a = accounts.get(deviceId);
        if (a == null) throw new IllegalArgumentException("unknown device " + deviceId);
        return a;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Req r = parse(ex);
        synchronized (this) {
            requests.add(path);
        }
        if ("PUT".equals(ex.getRequestMethod())) {
            boolean known;
            synchronized (this) {
                String[] part = path.split("/");
                known = part.length == 3 && part[0].equals("s3") && pendingS3.containsKey(parseLong(part[1], -1));
                if (known) s3Files.put(part[1] + "/" + part[2], r.body);
            }
            send(ex, known ? 200 : 404, "text/plain", new byte[0]);
            return;
        }
        if (path.startsWith("img/") && path.endsWith(".png")) {
            byte[] png = image(path.substring(4, path.length() - 4));
            boolean jpeg = png != null && png.length > 1 && (png[0] & 0xFF) == 0xFF && (png[1] & 0xFF) == 0xD8;
            send(ex, png == null ? 404 : 200, jpeg ? "image/jpeg" : "image/png", png == null ? new byte[0] : png);
            return;
        }
        JsonObject reply = path.contains("/") ? null : api(path, r);
        if (reply != null) {
            send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = page(path, r.p);
        send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                (html == null ? html("Not Found", path) : html).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(r.p, ex.getRequestURI().getRawQuery());
        r.body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            multipart(r, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (text.startsWith("{")) {
            merge(r.p, text);
        } else if (!"PUT".equals(ex.getRequestMethod())) {
            form(r.p, text);
        }
        return r;
    }

    private static void form(JsonObject p, String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.addProperty(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static boolean merge(JsonObject p, String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            if (!e.isJsonObject()) return false;
            e.getAsJsonObject().entrySet().forEach(m -> p.add(m.getKey(), m.getValue()));
            return true;
        } catch (RuntimeException notJson) {
            return false;
        }
    }

    /** A field part becomes a field; a file part holding a JSON object is merged, any other is a file. */
    private static void multipart(Req r, String boundary) {
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("(\r\n)?--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            String text = new String(content, StandardCharsets.UTF_8);
            if (!head.contains("filename=")) r.p.addProperty(name, text);
            else if (!text.trim().startsWith("{") || !merge(r.p, text)) r.files.put(name, content);
        }
    }

    // ---- API ----

    private synchronized JsonObject api(String name, Req r) {
        JsonObject p = r.p;
        switch (name) {
            case "servicecheck.php":
                return o("service_status", maintenance ? 0 : 1, "message", maintenance ? maintenanceMessage : "");
            case "check_app_version_and.php":
                return o("version", requiredVersion, "update_message", updateMessage);
            case "check_version_and.php":
                return ok("category_updated", loadedAt, "template_updated", templatesUpdated, "stamp_updated", loadedAt);
            case "category_list.php":
                return ok("category", data.get("categories"));
            case "stamp_list.php":
                return ok("last_updated", loadedAt, "stamp_categories", stampCategories());
            case "news_list.php":
                return ok("contents", news());
            case "presentation_list.php":
                return ok("presentation", presentations());
            case "send_error_report.php":
                if (s(p, "error_report").isEmpty()) return err("エラーレポートがありません");
                errorReports.add(s(p, "error_report"));
                return ok();
            case "postcode.php": {
                JsonElement e = data.getAsJsonObject("postcodes").get(s(p, "post_code1") + s(p, "post_code2"));
                if (e == null) return err("郵便番号が見つかりません");
                JsonArray a = e.getAsJsonArray();
                return ok("code1", s(p, "post_code1"), "code2", s(p, "post_code2"), "pref_id", a.get(0),
                        "address1", a.get(1), "address2", a.get(2), "address3", a.get(3));
            }
            case "set_deviceid.php": {
                String id = s(p, "deviceid").isEmpty() ? hex() : s(p, "deviceid");
                if (!id.matches("[0-9a-fA-F]{32}")) return err("端末IDが正しくありません");
                Account a = accounts.computeIfAbsent(id, k -> new Account(k, hex()));
                a.info = p.deepCopy();
                return ok("deviceid", id);
            }
            default:
        }
        Account a = accounts.get(s(p, "deviceid"));
        if (a == null) return isApi(name) ? err("端末が登録されていません") : null;
        JsonObject reply = accountApi(name, a, r);
        if (reply == null) return null;
        reply.addProperty("sid", a.sid);
        reply.addProperty("session_status", 0);
        reply.addProperty("login_status", a.loggedIn ? 1 : 0);
        return reply;
    }

    private static boolean isApi(String name) {
        return name.endsWith(".php") && name.matches("(keep_alive|login_check|user_regist|user_withdrawal|logout"
                + "|user_forgot_password_notify|taste_list|template_list|template|template_recommend_list|phrase_list"
                + "|favorite|user_handprint|user_handprint_list|delete_user_handprint|user_stamp|user_stamp_list"
                + "|delete_user_stamp|user_design|upload_design_s3|upload_design_s3_complete|user_template_list"
                + "|user_template|delete_user_template|netprintservice|sevennenga_upload|send_user_design)\\.php");
    }

    private JsonObject accountApi(String name, Account a, Req r) {
        JsonObject p = r.p;
        switch (name) {
            case "keep_alive.php":
                return ok();
            case "login_check.php":
                if (s(p, "email").isEmpty() || !s(p, "password").equals(users.get(s(p, "email"))))
                    return err("メールアドレスまたはパスワードが違います");
                logIn(a, s(p, "email"), "1".equals(s(p, "sid_refresh_flg")));
                return ok("cart_id", "C" + a.deviceId.substring(0, 8));
            case "user_regist.php":
                if (!s(p, "email").contains("@") || s(p, "password").length() < 4) return err("入力内容に誤りがあります");
                if (users.containsKey(s(p, "email"))) return err("このメールアドレスは登録済みです");
                users.put(s(p, "email"), s(p, "password"));
                logIn(a, s(p, "email"), true);
                return ok();
            case "user_withdrawal.php":
                if (!a.loggedIn || !s(p, "password").equals(users.get(a.email))) return err("パスワードが違います");
                users.remove(a.email);
                a.loggedIn = false;
                return ok();
            case "logout.php":
                a.loggedIn = false;
                a.sid = hex();
                return ok();
            case "user_forgot_password_notify.php":
                return users.containsKey(s(p, "email")) ? ok() : err("このメールアドレスは登録されていません");
            case "taste_list.php": {
                JsonArray tastes = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("tastes")) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    t.addProperty("image_url", img("ts/" + t.remove("color").getAsString() + "/" + s(t, "taste_id")));
                    tastes.add(t);
                }
                return ok("taste_count", tastes.size(), "taste_group", data.get("taste_groups"), "taste", tastes);
            }
            case "template_list.php": {
                JsonArray all = data.getAsJsonArray("templates"), page = new JsonArray();
                long offset = parseLong(s(p, "offset"), 0), limit = parseLong(s(p, "limit"), all.size());
                for (int i = (int) Math.max(0, offset); i < all.size() && page.size() < limit; i++)
                    page.add(templateEntry(all.get(i).getAsJsonObject()));
                return ok("template_count", all.size(), "template", page);
            }
            case "template.php":
                return templateDetail(template(parseLong(s(p, "template_id"), -1)), (int) parseLong(s(p, "paper_type"), -1));
            case "template_recommend_list.php": {
                JsonArray ids = new JsonArray();
                data.getAsJsonArray("templates").asList().stream().map(JsonElement::getAsJsonObject)
                        .filter(t -> displayed(t) && !a.favorites.containsKey(id(t)))
                        .sorted((x, y) -> Long.compare(parseLong(s(x, "rank_order"), 9999), parseLong(s(y, "rank_order"), 9999)))
                        .limit(3).forEach(t -> ids.add(id(t)));
                return ok("recommend_templates", ids);
            }
            case "phrase_list.php":
                return template(parseLong(s(p, "template_id"), -1)) == null ? err("テンプレートが見つかりません")
                        : ok("phrase", data.get("phrases"));
            case "favorite.php":
                return favorite(a, p);
            case "user_handprint.php":
                return addPicture(a.handprints, "user_handprint_id", r);
            case "user_handprint_list.php":
                return ok("user_handprint", values(a.handprints));
            case "delete_user_handprint.php":
                return deletePicture(a.handprints, "user_handprint_id", p, "手形が見つかりません");
            case "user_stamp.php":
                return addPicture(a.userStamps, "user_stamp_id", r);
            case "user_stamp_list.php":
                return ok("user_stamp_list", values(a.userStamps));
            case "delete_user_stamp.php":
                return deletePicture(a.userStamps, "user_stamp_id", p, "スタンプが見つかりません");
            case "user_design.php":
                return saveDesign(a, p, r.files, ++nextId);
            case "upload_design_s3.php":
                return uploadDesignS3(a, p);
            case "upload_design_s3_complete.php":
                return completeDesignS3(a, p);
            case "user_template_list.php": {
                JsonArray list = new JsonArray();
                for (JsonObject d : a.designs.values()) {
                    JsonObject t = template(parseLong(s(d, "template_id"), -1));
                    list.add(o("design_id", d.get("design_id"), "thumb", d.get("thumb"), "regist_date", d.get("regist_date"),
                            "direction", d.get("direction"), "paper_type", d.getAsJsonObject("paper").get("type"),
                            "order_flg", displayed(t) ? 1 : 0, "display_flg", displayed(t) ? 1 : 0));
                }
                return ok("designs", list, "order_disable_message", "このデザインのテンプレートは掲載を終了しました");
            }
            case "user_template.php": {
                JsonObject d = a.designs.get(parseLong(s(p, "design_id"), -1));
                if (d == null) return err("デザインが見つかりません");
                JsonObject reply = ok();
                d.entrySet().forEach(m -> reply.add(m.getKey(), m.getValue().deepCopy()));
                return reply;
            }
            case "delete_user_template.php":
                return a.designs.remove(parseLong(s(p, "design_id"), -1)) == null ? err("デザインが見つかりません") : ok();
            case "netprintservice.php": {
                JsonObject d = a.designs.get(parseLong(s(p, "design_id"), -1));
                if (d == null) return err("指定されたデザインが見つかりません");
                if (!displayed(template(parseLong(s(d, "template_id"), -1)))) return err("このデザインは現在印刷できません");
                String printId = String.format("%08d", (++nextId * 7919) % 100000000);
                String endDate = ZonedDateTime.now(TOKYO).plusDays(7).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
                images.put("qr/" + printId, png(164, 164, "000000", null));
                JsonObject print = o("kind", "netprint", "design_id", d.get("design_id"), "print_id", printId,
                        "end_date", endDate, "qrcode_url", img("qr/" + printId));
                a.prints.add(print);
                return ok("print_id", printId, "end_date", endDate, "qrcode_url", print.get("qrcode_url"));
            }
            case "sevennenga_upload.php": {
                JsonObject d = a.designs.get(parseLong(s(p, "design_id"), -1));
                if (d == null) return err("指定されたデザインが見つかりません");
                String url = baseUrl + "netprint/" + s(d, "design_id") + "/";
                a.prints.add(o("kind", "upload", "design_id", d.get("design_id"), "access_url", url));
                return ok("access_url", url);
            }
            case "send_user_design.php": {
                JsonObject d = a.designs.get(parseLong(s(p, "design_id"), -1));
                if (d == null || !s(d, "template_id").equals(s(p, "template_id"))) return err("指定されたデザインが見つかりません");
                return ok("send_text", "年賀状を作りました。 " + d.get("thumb").getAsString());
            }
            default:
                return null;
        }
    }

    private void logIn(Account a, String email, boolean newSession) {
        a.loggedIn = true;
        a.email = email;
        if (newSession) a.sid = hex();
    }

    private JsonObject favorite(Account a, JsonObject p) {
        String mode = s(p, "mode");
        if (!mode.isEmpty()) {
            if (!mode.equals("0") && !mode.equals("1")) return err("モードが正しくありません");
            List<Long> ids = new ArrayList<>();
            for (String id : s(p, "template_id").split(",")) if (parseLong(id, -1) != -1) ids.add(parseLong(id, -1));
            if (ids.isEmpty()) return err("テンプレートが指定されていません");
            for (long id : ids) {
                if (mode.equals("0")) a.favorites.remove(id);
                else if (template(id) != null) a.favorites.putIfAbsent(id, now());
            }
        }
        JsonArray list = new JsonArray();
        a.favorites.forEach((id, date) -> list.add(o("template_id", id, "regist_date", date)));
        return ok("favorite", list);
    }

    private JsonObject addPicture(Map<Long, JsonObject> pictures, String idKey, Req r) {
        byte[] image = file(r.files, r.p, "user_img"), thumb = file(r.files, r.p, "thumbnail");
        if (image == null) return err("画像がありません");
        long id = ++nextId;
        JsonObject picture = o(idKey, id, "image_path", putImage(image), "thumbnail_path", putImage(thumb == null ? image : thumb),
                "width", parseLong(s(r.p, "width"), 0), "height", parseLong(s(r.p, "height"), 0), "is_deletable", 1);
        if (idKey.equals("user_stamp_id")) picture.addProperty("mask_id", parseLong(s(r.p, "mask_id"), 0));
        pictures.put(id, picture);
        return ok(idKey, id);
    }

    private static JsonObject deletePicture(Map<Long, JsonObject> pictures, String idKey, JsonObject p, String missing) {
        long id = parseLong(s(p, idKey), -1);
        return pictures.remove(id) == null ? err(missing) : ok(idKey, id);
    }

    // ---- catalogue ----

    private JsonObject template(long id) {
        for (JsonElement t : data.getAsJsonArray("templates")) if (id(t.getAsJsonObject()) == id) return t.getAsJsonObject();
        return null;
    }

    private static long id(JsonObject template) {
        return template.get("template_id").getAsLong();
    }

    private boolean displayed(JsonObject template) {
        return template != null && !hiddenTemplates.contains(id(template));
    }

    private JsonArray papers(JsonObject t) {
        JsonArray papers = new JsonArray();
        for (JsonElement type : t.getAsJsonArray("papers")) {
            JsonObject paper = data.getAsJsonObject("papers").getAsJsonObject(type.getAsString()).deepCopy();
            paper.add("type", type);
            papers.add(paper);
        }
        return papers;
    }

    private JsonObject paper(JsonObject t, int type) {
        for (JsonElement paper : papers(t)) if (paper.getAsJsonObject().get("type").getAsInt() == type) return paper.getAsJsonObject();
        return null;
    }

    private JsonObject templateEntry(JsonObject t) {
        long id = id(t);
        int photos = t.getAsJsonArray("photos").size();
        return o("template_id", id, "category_id", t.get("category_id"), "subcategory_id", t.get("subcategory_id"),
                "subcategory_order", t.get("subcategory_order"), "thumb", img("tt/" + id), "thumb_large", img("t/" + id),
                "flg_photoFrame", photos > 0 ? 1 : 0, "photo_frame_count", photos, "template_group_id", t.get("template_group_id"),
                "thumb_background_color", t.get("color"), "direction", t.get("direction"), "remarks", t.get("remarks"),
                "rank_order", t.get("rank_order"), "paper", papers(t), "display_flg", displayed(t) ? 1 : 0,
                "message_volume", t.get("message_volume"), "eto_signs", t.get("eto_signs"), "tastes", t.get("tastes"));
    }

    private JsonObject templateDetail(JsonObject t, int paperType) {
        if (t == null) return err("テンプレートが見つかりません");
        JsonObject paper = paper(t, paperType);
        if (paper == null) return err("用紙タイプが指定されていません");
        JsonArray messages = new JsonArray(), stamps = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.add(MESSAGE_ID_KEY, m.remove("message_id"));
            messages.add(m);
        }
        for (JsonElement e : t.getAsJsonArray("stamps")) {
            JsonObject st = e.getAsJsonObject().deepCopy();
            st.addProperty("stamp_url", img("s/" + s(st, "stamp_id")));
            stamps.add(st);
        }
        JsonObject reply = ok("last_update", loadedAt, "template_id", id(t), "remarks", t.get("remarks"), "direction",
                t.get("direction"), "image", img("t/" + id(t)), "photos", t.get("photos"), "messages", messages,
                "stamps", stamps, "paper", papers(t), "price", paper.get("price"), "price_with_tax", paper.get("price_with_tax"));
        copyTextKeys(t, reply);
        return reply;
    }

    private static void copyTextKeys(JsonObject from, JsonObject to) {
        for (String key : TEMPLATE_TEXT_KEYS) if (from.has(key)) to.add(key, from.get(key));
    }

    private JsonObject stamp(long id) {
        for (JsonElement c : data.getAsJsonArray("stamp_categories"))
            for (JsonElement st : c.getAsJsonObject().getAsJsonArray("stamps"))
                if (st.getAsJsonObject().get("stamp_id").getAsLong() == id) return st.getAsJsonObject();
        return null;
    }

    private JsonArray stampCategories() {
        JsonArray categories = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("stamp_categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            for (JsonElement st : c.getAsJsonArray("stamps")) {
                JsonObject stamp = st.getAsJsonObject();
                stamp.remove("color");
                stamp.addProperty("stamp_thumb_url", img("st/" + s(stamp, "stamp_id")));
                stamp.addProperty("stamp_url", img("s/" + s(stamp, "stamp_id")));
                if (!stamp.has("display_flg")) stamp.addProperty("display_flg", 1);
            }
            categories.add(c);
        }
        return categories;
    }

    private JsonArray news() {
        JsonArray news = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.remove("color");
            n.remove("body");
            n.addProperty("news_image_url", img("n/" + s(n, "news_id")));
            news.add(n);
        }
        return news;
    }

    private JsonArray presentations() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("presentations")) {
            JsonObject pr = e.getAsJsonObject().deepCopy();
            pr.remove("color");
            pr.remove("body");
            pr.addProperty("image_url", img("p/" + s(pr, "presentation_id")));
            pr.addProperty("url", baseUrl + "presentation/" + s(pr, "presentation_id") + "/");
            list.add(pr);
        }
        return list;
    }

    // ---- user designs ----

    /** user_design.php: a design under newId, or an overwrite when design_id names one of the account's. */
    private JsonObject saveDesign(Account a, JsonObject body, Map<String, byte[]> files, long newId) {
        JsonObject t = template(parseLong(s(body, "template_id"), -1));
        if (t == null) return err("テンプレートが見つかりません");
        long id = parseLong(s(body, "design_id"), -1);
        if (id != -1 && !a.designs.containsKey(id)) return err("デザインが見つかりません");
        JsonElement paperField = body.get("paper");
        JsonElement sent = paperField != null && paperField.isJsonArray() && paperField.getAsJsonArray().size() > 0
                ? paperField.getAsJsonArray().get(0) : paperField;
        JsonObject paper = sent != null && sent.isJsonObject() ? paper(t, (int) parseLong(s(sent.getAsJsonObject(), "type"), -1)) : null;
        if (paper == null) return err("用紙タイプが指定されていません");
        byte[] print = file(files, body, "print_image"), thumb = file(files, body, "thumbnail");
        if (print == null || thumb == null) return err("画像がありません");
        if (id == -1) id = newId;
        JsonObject d = o("design_id", id, "template_id", id(t), "remarks", t.get("remarks"), "direction", t.get("direction"),
                "paper", paper, "photo_provider", body.get("photo_provider"), "regist_date", now(),
                "thumb", putImage(thumb), "print_image", putImage(print));
        copyTextKeys(t, d);
        JsonArray photos = new JsonArray(), objects = new JsonArray();
        for (JsonElement e : arr(body, "photos")) {
            JsonObject ph = e.getAsJsonObject(), q = new JsonObject();
            for (JsonElement holder : t.getAsJsonArray("photos"))
                if (s(holder.getAsJsonObject(), "photo_id").equals(s(ph, "photo_id"))) q = holder.getAsJsonObject().deepCopy();
            if (q.size() == 0) return err("写真枠が見つかりません");
            q.addProperty("is_filter_enable", parseLong(s(ph, "is_filter_enable"), 0));
            q.addProperty("filter_type", parseLong(s(ph, "filter_type"), 0));
            for (String key : new String[] {"user_img", "user_img_original"}) {
                byte[] image = file(null, ph, key);
                if (image != null) q.addProperty(key, putImage(image));
            }
            for (String key : new String[] {"x", "y", "angle", "size", "width", "height"})
                if (ph.has("user_img_original_" + key)) q.addProperty("user_img_original_" + key, s(ph, "user_img_original_" + key));
            photos.add(q);
        }
        for (JsonElement e : arr(body, "user_design_objects")) {
            JsonObject obj = e.getAsJsonObject().deepCopy();
            if (obj.has("user_text_word")) {
                byte[] image = file(null, obj, "user_text_image");
                if (image == null) return err("文字の画像がありません");
                obj.addProperty("user_text_image", putImage(image));
            }
            if (obj.has("stamp_id") && stamp(parseLong(s(obj, "stamp_id"), -1)) != null) {
                obj.addProperty("stamp_url", img("s/" + s(obj, "stamp_id")));
                obj.addProperty("stamp_thumb_url", img("st/" + s(obj, "stamp_id")));
            }
            if (obj.has("user_handprint_id")) {
                JsonObject hp = a.handprints.get(parseLong(s(obj, "user_handprint_id"), -1));
                if (hp == null) return err("手形が見つかりません");
                obj.add("user_handprint_url", hp.get("image_path"));
                obj.add("user_handprint_thumb_url", hp.get("thumbnail_path"));
            }
            objects.add(obj);
        }
        d.add("photos", photos);
        d.add("user_design_objects", objects);
        a.designs.put(id, d);
        return ok("design_id", id, "order_flg", displayed(t) ? 1 : 0);
    }

    /** upload_design_s3.php: keeps the design body and hands out one PUT address per file. */
    private JsonObject uploadDesignS3(Account a, JsonObject body) {
        if (template(parseLong(s(body, "template_id"), -1)) == null) return err("テンプレートが見つかりません");
        long id = ++nextId;
        JsonObject pending = body.deepCopy();
        pending.addProperty("owner", a.deviceId);
        pendingS3.put(id, pending);
        String at = baseUrl + "s3/" + id + "/";
        JsonArray photos = new JsonArray(), objects = new JsonArray();
        for (JsonElement e : arr(body, "photos")) {
            String photoId = s(e.getAsJsonObject(), "photo_id");
            photos.add(o("photo_id", e.getAsJsonObject().get("photo_id"), "user_img", at + "photo_" + photoId,
                    "user_img_original", at + "photo_" + photoId + "_original"));
        }
        JsonArray all = arr(body, "user_design_objects");
        for (int i = 0; i < all.size(); i++)
            objects.add(o("user_text_image", all.get(i).getAsJsonObject().has("user_text_word") ? at + "text_" + i : null));
        return ok("design_id", id, "upload_urls", o("print_image", at + "print_image", "thumbnail", at + "thumbnail",
                "photos", photos, "user_design_objects", objects));
    }

    /** upload_design_s3_complete.php: the files PUT so far go into the design, which is then saved. */
    private JsonObject completeDesignS3(Account a, JsonObject p) {
        long id = parseLong(s(p, "design_id"), -1);
        JsonObject body = pendingS3.get(id);
        if (body == null || !s(body, "owner").equals(a.deviceId)) return err("デザインが見つかりません");
        Map<String, byte[]> files = new HashMap<>();
        s3Files.forEach((k, v) -> { if (k.startsWith(id + "/")) files.put(k.substring(k.indexOf('/') + 1), v); });
        for (JsonElement e : arr(body, "photos")) {
            JsonObject ph = e.getAsJsonObject();
            for (String suffix : new String[] {"", "_original"}) {
                byte[] b = files.get("photo_" + s(ph, "photo_id") + suffix);
                if (b != null) ph.addProperty("user_img" + suffix, Base64.getEncoder().encodeToString(b));
            }
        }
        JsonArray objects = arr(body, "user_design_objects");
        for (int i = 0; i < objects.size(); i++) {
            byte[] b = files.get("text_" + i);
            if (b != null) objects.get(i).getAsJsonObject().addProperty("user_text_image", Base64.getEncoder().encodeToString(b));
        }
        boolean overwrite = "1".equals(s(p, "overwrite"));
        if (overwrite) body.add("design_id", p.get("original_design_id"));
        else body.remove("design_id");
        JsonObject saved = saveDesign(a, body, files, id);
        if (saved.get("code").getAsInt() != 0) return saved;
        pendingS3.remove(id);
        int orderFlg = saved.get("order_flg").getAsInt();
        saved.addProperty("disable_message", orderFlg == 1 ? "" : "このデザインは現在ご注文いただけません");
        return saved;
    }

    // ---- files and images ----

    /** A file sent as a multipart part, or inline as Base64 (a data: prefix allowed). */
    private static byte[] file(Map<String, byte[]> files, JsonObject holder, String key) {
        if (files != null && files.containsKey(key)) return files.get(key);
        String v = s(holder, key);
        if (v.isEmpty()) return null;
        try {
            return Base64.getMimeDecoder().decode(v.substring(v.startsWith("data:") ? v.indexOf(',') + 1 : 0));
        } catch (IllegalArgumentException notBase64) {
            return v.getBytes(StandardCharsets.UTF_8);
        }
    }

    private String putImage(byte[] bytes) {
        String key = "u/" + (++nextId);
        images.put(key, bytes);
        return img(key);
    }

    private String img(String key) {
        return baseUrl + "img/" + key + ".png";
    }

    /** Uploaded images, or a solid placeholder made on first use for a catalogue key. */
    private synchronized byte[] image(String key) {
        byte[] stored = images.get(key);
        if (stored != null) return stored;
        String[] k = key.split("/");
        long id = parseLong(k[k.length - 1], -1);
        byte[] made = null;
        JsonObject t = k[0].startsWith("t") ? template(id) : null;
        JsonObject st = k[0].startsWith("s") ? stamp(id) : null;
        boolean portrait = t != null && "PORTRAIT".equals(s(t, "direction"));
        if (k[0].equals("t") && t != null) made = png(portrait ? 1181 : 1748, portrait ? 1748 : 1181, s(t, "color"), t.getAsJsonArray("photos"));
        else if (k[0].equals("tt") && t != null) made = png(portrait ? 118 : 175, portrait ? 175 : 118, s(t, "color"), null);
        else if (k[0].equals("s") && st != null) made = png((int) parseLong(s(st, "width"), 200), (int) parseLong(s(st, "height"), 200), s(st, "color"), null);
        else if (k[0].equals("st") && st != null) made = png(80, 80, s(st, "color"), null);
        else if (k[0].equals("ts") && k.length == 3 && k[1].matches("[0-9A-Fa-f]{6}")) made = png(48, 48, k[1], null);
        else if (k[0].equals("n") || k[0].equals("p")) {
            for (JsonElement e : data.getAsJsonArray(k[0].equals("n") ? "news" : "presentations"))
                if (parseLong(s(e.getAsJsonObject(), k[0].equals("n") ? "news_id" : "presentation_id"), -2) == id)
                    made = png(k[0].equals("n") ? 160 : 320, k[0].equals("n") ? 90 : 160, s(e.getAsJsonObject(), "color"), null);
        }
        if (made != null) images.put(key, made);
        return made;
    }

    /** A solid rectangle; holes (photo frames) are left transparent so photos show through. */
    static byte[] png(int w, int h, String hex, JsonArray holes) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(hex, 16)));
        g.fillRect(0, 0, w, h);
        g.setComposite(AlphaComposite.Clear);
        if (holes != null) for (JsonElement e : holes) {
            JsonObject hole = e.getAsJsonObject();
            g.fillRect(hole.get("photo_x").getAsInt(), hole.get("photo_y").getAsInt(),
                    hole.get("photo_width").getAsInt(), hole.get("photo_height").getAsInt());
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- web pages ----

    private synchronized String page(String path, JsonObject query) {
        if (path.equals("apps/7/news/news_detail.php")) {
            for (JsonElement e : data.getAsJsonArray("news"))
                if (s(e.getAsJsonObject(), "news_id").equals(s(query, "news_id")))
                    return html(s(e.getAsJsonObject(), "news_subject"), s(e.getAsJsonObject(), "news_publish_date")
                            + "<p>" + esc(s(e.getAsJsonObject(), "body")));
            return null;
        }
        if (path.equals("contact/")) {
            StringBuilder dl = new StringBuilder("<dl>");
            query.entrySet().forEach(m -> dl.append("<dt>").append(esc(m.getKey())).append("<dd>").append(esc(s(query, m.getKey()))));
            return html("お問い合わせ", dl + "</dl>");
        }
        String[] part = path.split("/");
        if (part.length == 2 && part[0].equals("netprint")) {
            for (Account a : accounts.values())
                for (JsonObject print : a.prints)
                    if (s(print, "kind").equals("upload") && s(print, "design_id").equals(part[1]) && a.designs.containsKey(parseLong(part[1], -1)))
                        return html("アップロード印刷", "デザイン " + part[1] + "<p><img src=\""
                                + s(a.designs.get(parseLong(part[1], -1)), "print_image") + "\" width=\"200\">");
            return null;
        }
        if (part.length == 2 && part[0].equals("presentation")) {
            for (JsonElement e : data.getAsJsonArray("presentations"))
                if (s(e.getAsJsonObject(), "presentation_id").equals(part[1]))
                    return html(s(e.getAsJsonObject(), "title"), esc(s(e.getAsJsonObject(), "body")));
            return null;
        }
        JsonElement title = data.getAsJsonObject("pages").get(path);
        return title == null ? null : html(title.getAsString(), esc(title.getAsString()) + "のページです。");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- JSON helpers ----

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return j;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject j = o(kv);
        j.addProperty("code", 0);
        j.add("error", new JsonArray());
        return j;
    }

    /** code 1 always carries the error list, which the app shows. */
    private static JsonObject err(String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        return o("code", 1, "error", errors);
    }

    private static String s(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray arr(JsonObject j, String key) {
        return j.get(key) != null && j.get(key).isJsonArray() ? j.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonArray values(Map<Long, JsonObject> map) {
        JsonArray a = new JsonArray();
        map.values().forEach(a::add);
        return a;
    }

    private static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    private static String now() {
        return ZonedDateTime.now(TOKYO).format(DATE_TIME);
    }

    private String hex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
