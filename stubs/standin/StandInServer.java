// Stand-in for the servers the app talks to (content.example, mood.example, push.example,
// accounts.example and the X stories API), which cannot be reached here. One small working HTTP
// server on the JDK's com.sun.net.httpserver: a request for scheme://host/path?query arrives as
// /host/path?query (see HttpClient and the system property tallerel.server). State lives in
// memory, seeded from stubs/server-data.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    static final String[] MOODS = {"happy", "sad", "angry", "dont_care", "inspired", "afraid", "amused", "annoyed"};
    private static final int PAGE_SIZE = 10;
    private static final long TOKEN_LIFETIME_MS = 600000;

    private final HttpServer server;
    private final List<JsonObject> articles = new ArrayList<>();
    private final List<JsonObject> menus = new ArrayList<>();
    private final Map<String, JsonObject> pushDevices = new LinkedHashMap<>();
    private final List<String> moodClients = new ArrayList<>();
    private final Map<String, String> moodSalts = new HashMap<>();
    private final String moodSecret;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, JsonObject> contributors = new LinkedHashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>();
    private final List<JsonObject> stories = new ArrayList<>();
    private final List<JsonObject> tags = new ArrayList<>();

    public StandInServer(File dataFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("articles")) articles.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("menus")) menus.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("accounts")) accounts.put(str(e.getAsJsonObject(), "uid"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("contributors")) contributors.put(str(e.getAsJsonObject(), "slug"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("tags")) tags.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("stories")) {
            JsonObject story = e.getAsJsonObject();
            story.addProperty("published", true);
            stories.add(story);
        }
        moodSecret = str(seed, "moodSecret");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server seeded from stubs/server-data.json on a free loopback port and points the
     * app at it through the system property tallerel.server.
     */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer(new File("stubs/server-data.json"));
        s.server.start();
        System.setProperty("tallerel.server", s.url());
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("tallerel.server");
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stand-in server at " + start().url());
    }

    // Routing ----------------------------------------------------------------------------------

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Reply ok(JsonElement json) {
        return new Reply(200, json.toString());
    }

    private static Reply fail(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        return new Reply(status, o.toString());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, String> form = "POST".equals(ex.getRequestMethod()) ? readForm(ex) : new HashMap<String, String>();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                reply = route(path, q, form, auth, "POST".equals(ex.getRequestMethod()));
            }
        } catch (Exception e) {
            reply = fail(400, String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String path, Map<String, String> q, Map<String, String> form, String auth, boolean post) throws Exception {
        String[] p = path.substring(1).split("/");
        switch (p[0]) {
            case "content.example":
                return content(q);
            case "push.example":
                return path.endsWith("/production/device/mobile") ? registerPush(form) : fail(404, "no such path");
            case "mood.example":
                return mood(p, q, form);
            case "accounts.example":
                return accounts(p, q, form);
            case "x.news.example":
                return x(p, q, form, auth, post);
            default:
                return fail(404, "unknown host " + p[0]);
        }
    }

    // content.example ----------------------------------------------------------------------------

    private Reply content(Map<String, String> q) {
        String task = q.get("task");
        if (task == null) return fail(404, "no task");
        switch (task) {
            case "rapplermobile.getTopStories": {
                JsonArray data = new JsonArray();
                for (JsonObject a : articles) if (a.has("top") && a.get("top").getAsBoolean()) data.add(summary(a));
                JsonObject o = new JsonObject();
                o.add("data", data);
                return ok(o);
            }
            case "rapplermobile.getarticlelist": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject a : articles) {
                    if (q.containsKey("catid") && !categories(a).contains(q.get("catid"))) continue;
                    if (q.containsKey("query") && !matches(a, q.get("query"))) continue;
                    found.add(a);
                }
                Collections.sort(found, (x, y) -> str(y, "publish_up").compareTo(str(x, "publish_up")));
                int start = intParam(q, "start", 0);
                int limit = intParam(q, "limit", PAGE_SIZE);
                JsonArray data = new JsonArray();
                for (int i = start; i < Math.min(found.size(), start + limit); i++) data.add(summary(found.get(i)));
                JsonObject o = new JsonObject();
                o.add("data", data);
                o.addProperty("total", found.size());
                return ok(o);
            }
            case "rapplermobile.getarticle": {
                JsonObject a = article(q.get("id"));
                if (a == null) return fail(404, "no article " + q.get("id"));
                JsonObject full = summary(a);
                full.addProperty("catid", str(a, "catid"));
                full.addProperty("fulltext", str(a, "fulltext"));
                return ok(full);
            }
            case "rapplermobile.getMoodNavigator":
                return ok(moodNavigator());
            case "rapplermobile.getMobileMenu": {
                JsonArray data = new JsonArray();
                for (JsonObject m : menus) {
                    if (String.valueOf(m.get("parent_id").getAsLong()).equals(q.get("parent_id"))) data.add(m);
                }
                JsonObject o = new JsonObject();
                o.add("data", data);
                return ok(o);
            }
            default:
                return fail(404, "unknown task " + task);
        }
    }

    private JsonObject summary(JsonObject a) {
        JsonObject s = a.deepCopy();
        s.remove("fulltext");
        s.remove("top");
        s.remove("moods");
        JsonObject meter = new JsonObject();
        JsonObject shares = new JsonObject();
        int total = votes(a);
        for (String m : MOODS) {
            shares.addProperty(m, total == 0 ? 0 : Math.round(a.getAsJsonObject("moods").get(m).getAsInt() * 100f / total));
        }
        meter.addProperty("moods", shares.toString());
        s.add("moodmeter", meter);
        s.addProperty("dominant_mood", dominantMood(a.getAsJsonObject("moods")));
        return s;
    }

    private JsonObject moodNavigator() {
        List<JsonObject> sorted = new ArrayList<>(articles);
        Collections.sort(sorted, (x, y) -> votes(y) - votes(x));
        JsonArray list = new JsonArray();
        int[] totals = new int[MOODS.length];
        String first = null;
        String last = null;
        for (JsonObject a : sorted) {
            list.add(summary(a));
            for (int i = 0; i < MOODS.length; i++) totals[i] += a.getAsJsonObject("moods").get(MOODS[i]).getAsInt();
            String date = str(a, "publish_up");
            if (first == null || date.compareTo(first) < 0) first = date;
            if (last == null || date.compareTo(last) > 0) last = date;
        }
        int top = 0;
        for (int i = 1; i < MOODS.length; i++) if (totals[i] > totals[top]) top = i;
        JsonObject info = new JsonObject();
        info.addProperty("topmood", MOODS[top].toUpperCase(Locale.US));
        info.addProperty("start", navigatorDate(first));
        info.addProperty("end", navigatorDate(last));
        JsonObject data = new JsonObject();
        data.add("moodnavigator", list);
        data.add("moodinfo", info);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static String navigatorDate(String publishUp) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(publishUp);
            return new SimpleDateFormat("HHmm dd MMMM, yyyy", Locale.US).format(d);
        } catch (Exception e) {
            return "";
        }
    }

    private static int votes(JsonObject a) {
        int n = 0;
        for (String m : MOODS) n += a.getAsJsonObject("moods").get(m).getAsInt();
        return n;
    }

    private static String dominantMood(JsonObject moods) {
        String best = "divided";
        int max = -1;
        for (String m : MOODS) {
            int v = moods.get(m).getAsInt();
            if (v > max) {
                max = v;
                best = m;
            } else if (v == max) {
                best = "divided";
            }
        }
        return best;
    }

    private static List<String> categories(JsonObject a) {
        List<String> ids = new ArrayList<>();
        for (String c : str(a, "catid").split(",")) ids.add(c.trim());
        return ids;
    }

    private static boolean matches(JsonObject a, String keywords) {
        String text = (str(a, "title") + " " + str(a, "fulltext")).toLowerCase(Locale.US);
        for (String word : keywords.toLowerCase(Locale.US).split("\\s+")) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    private JsonObject article(String id) {
        for (JsonObject a : articles) if (str(a, "id").equals(id)) return a;
        return null;
    }

    // push.example -------------------------------------------------------------------------------

    private Reply registerPush(Map<String, String> form) {
        JsonObject device = JsonParser.parseString(form.get("")).getAsJsonObject();
        if (str(device, "tokenId").isEmpty() || str(device, "deviceId").isEmpty()) return fail(400, "tokenId and deviceId are required");
        pushDevices.put(str(device, "deviceId"), device);
        JsonObject o = new JsonObject();
        o.addProperty("status", "registered");
        o.addProperty("devices", pushDevices.size());
        return ok(o);
    }

    // mood.example -------------------------------------------------------------------------------

    private Reply mood(String[] p, Map<String, String> q, Map<String, String> form) throws Exception {
        String rest = join(p, 1);
        if (rest.equals("api/client/generate-new")) {
            String hash = UUID.randomUUID().toString().replace("-", "");
            moodClients.add(hash);
            JsonObject o = new JsonObject();
            o.addProperty("status", "success");
            o.addProperty("client_hash", hash);
            return ok(o);
        }
        if (rest.equals("api/device/register") || rest.equals("api/device/generate-salt")) {
            String udid = form.get("udid");
            if (udid == null || !hmac("udid=" + udid + "&type=" + form.get("type"), moodSecret).equals(form.get("signature"))) {
                return fail(403, "bad signature");
            }
            String salt = UUID.randomUUID().toString().replace("-", "");
            moodSalts.put(udid, salt);
            JsonObject o = new JsonObject();
            o.addProperty("status", "success");
            o.addProperty("device_id", udid);
            o.addProperty("salt", salt);
            o.addProperty("signature", hmac("status=success&device_id=" + udid + "&salt=" + salt, moodSecret));
            return ok(o);
        }
        if (rest.startsWith("api/votes/breakdown/")) {
            String id = p[p.length - 1];
            if (!signed(q.get("udid"), "udid=" + q.get("udid") + "&content_id=" + id + "&ts=" + q.get("ts"), q.get("signature"))) {
                return fail(403, "bad signature");
            }
            JsonObject a = article(id);
            return a == null ? fail(404, "no article " + id) : ok(a.getAsJsonObject("moods"));
        }
        if (rest.equals("api/device/vote")) {
            String type = form.get("type");
            String raw = "udid=" + form.get("udid") + "&content_id=" + form.get("content_id") + "&type="
                    + URLEncoder.encode(type, "UTF-8") + "&ts=" + form.get("ts");
            if (!signed(form.get("udid"), raw, form.get("signature"))) return fail(403, "bad signature");
            return vote(form.get("content_id"), "don't care".equals(type) ? "dont_care" : type);
        }
        if (rest.equals("moodmeter/ranking")) {
            JsonObject a = article(q.get("content_id"));
            if (a == null) return fail(404, "no article");
            List<String> order = new ArrayList<>();
            Collections.addAll(order, MOODS);
            JsonObject moods = a.getAsJsonObject("moods");
            Collections.sort(order, (x, y) -> moods.get(y).getAsInt() - moods.get(x).getAsInt());
            JsonArray ranking = new JsonArray();
            for (String m : order) {
                JsonObject r = new JsonObject();
                r.addProperty("mood", m);
                r.addProperty("count", moods.get(m).getAsInt());
                ranking.add(r);
            }
            JsonObject o = new JsonObject();
            o.add("ranking", ranking);
            return ok(o);
        }
        if (rest.equals("moodmeter/vote")) {
            if (!moodClients.contains(form.get("hash"))) return fail(403, "unknown client");
            int index = intParam(form, "mood_type_id", 0);
            if (index < 1 || index > MOODS.length) return fail(400, "bad mood_type_id");
            return vote(form.get("content_id"), MOODS[index - 1]);
        }
        return fail(404, "no such path " + rest);
    }

    private boolean signed(String udid, String raw, String signature) throws Exception {
        String salt = udid == null ? null : moodSalts.get(udid);
        return salt != null && hmac(raw, salt).equals(signature);
    }

    private Reply vote(String contentId, String mood) {
        JsonObject a = article(contentId);
        if (a == null) return fail(404, "no article " + contentId);
        JsonObject moods = a.getAsJsonObject("moods");
        if (!moods.has(mood)) return fail(400, "unknown mood " + mood);
        moods.addProperty(mood, moods.get(mood).getAsInt() + 1);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("moods", moods);
        return ok(o);
    }

    static String hmac(String value, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // accounts.example ---------------------------------------------------------------------------

    private Reply accounts(String[] p, Map<String, String> q, Map<String, String> form) {
        if (p.length < 2 || !p[1].equals("users")) return fail(404, "no such path");
        if (p.length == 2) return register(form);
        JsonObject account = accounts.get(p[2]);
        if (account == null) return fail(404, "no user " + p[2]);
        if (!p[2].equals(q.get("uid")) || str(q, "gigya_signature").isEmpty() || str(q, "gigya_signature_timestamp").isEmpty()) {
            return fail(401, "uid and signature are required");
        }
        if (p.length == 3) return ok(account);
        JsonObject settings = account.getAsJsonObject("settings");
        if (p.length == 5 && p[3].equals("settings")) {
            JsonObject data = new JsonObject();
            data.addProperty("profile_value", str(settings, p[4]));
            JsonObject o = new JsonObject();
            o.add("data", settings.has(p[4]) ? data : new com.google.gson.JsonPrimitive(false));
            return ok(o);
        }
        if (p.length == 4 && p[3].equals("settings") && form.containsKey("settings")) {
            JsonObject update = JsonParser.parseString(form.get("settings")).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : update.entrySet()) settings.add(e.getKey(), e.getValue());
            JsonObject o = new JsonObject();
            o.addProperty("status", "success");
            o.add("settings", settings);
            return ok(o);
        }
        return fail(404, "no such path");
    }

    private Reply register(Map<String, String> form) {
        String uid = form.get("uid");
        if (str(form, "uid").isEmpty() || str(form, "first_name").isEmpty() || str(form, "gigya_signature").isEmpty()) {
            return fail(400, "uid, first_name and gigya_signature are required");
        }
        JsonObject account = accounts.containsKey(uid) ? accounts.get(uid) : new JsonObject();
        for (String key : new String[] {"first_name", "last_name", "provider", "email", "gender", "birthdate"}) {
            if (form.containsKey(key)) account.addProperty(key, form.get(key));
        }
        account.addProperty("login_id", str(form, "login_id"));
        if (!account.has("profile")) account.add("profile", new JsonArray());
        if (!account.has("settings")) account.add("settings", new JsonObject());
        accounts.put(uid, account);
        JsonObject o = account.deepCopy();
        o.addProperty("party_id", uid);
        o.addProperty("gigya_signature", form.get("gigya_signature"));
        o.addProperty("gigya_signature_timestamp", str(form, "gigya_signature_timestamp"));
        return new Reply(201, o.toString());
    }

    // x.news.example/api -------------------------------------------------------------------------

    private Reply x(String[] p, Map<String, String> q, Map<String, String> form, String auth, boolean post) {
        if (p.length < 3 || !p[1].equals("api")) return fail(404, "no such path");
        switch (p[2]) {
            case "token": {
                JsonObject c = contributors.get(str(form, "slug"));
                if (c == null || !str(c, "uid").equals(form.get("uid"))) return fail(403, "no contributor for this user");
                String token = UUID.randomUUID().toString();
                tokens.put(token, new String[] {str(c, "slug"), String.valueOf(System.currentTimeMillis() + TOKEN_LIFETIME_MS)});
                JsonObject o = new JsonObject();
                o.addProperty("token", token);
                o.addProperty("expires_in", TOKEN_LIFETIME_MS / 1000);
                return ok(o);
            }
            case "profile": {
                String slug = str(form, "slug");
                if (slug.isEmpty() || str(form, "byline").isEmpty()) return fail(400, "slug and byline are required");
                JsonObject existing = contributors.get(slug);
                if (existing != null && !str(existing, "uid").equals(form.get("uid"))) return fail(409, "slug taken");
                JsonObject c = new JsonObject();
                for (String key : new String[] {"slug", "byline", "bio", "uid", "username", "role", "first_name", "last_name"}) {
                    c.addProperty(key, str(form, key));
                }
                c.addProperty("anonymous_flag", 0);
                c.addProperty("photo", "");
                contributors.put(slug, c);
                for (JsonObject account : accounts.values()) {
                    if (accounts.get(form.get("uid")) == account) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("profile_key", "x_slug");
                        entry.addProperty("profile_value", slug);
                        account.getAsJsonArray("profile").add(entry);
                    }
                }
                return ok(c);
            }
            case "tags": {
                String word = str(q, "q").toLowerCase(Locale.US);
                JsonArray found = new JsonArray();
                for (JsonObject t : tags) if (str(t, "name").toLowerCase(Locale.US).contains(word)) found.add(t);
                return ok(found);
            }
            case "stories":
                return stories(p, q, form, auth, post);
            default:
                return fail(404, "no such path");
        }
    }

    private Reply stories(String[] p, Map<String, String> q, Map<String, String> form, String auth, boolean post) {
        if (p.length == 3 && !post) {
            List<JsonObject> published = new ArrayList<>();
            for (JsonObject s : stories) if (s.get("published").getAsBoolean()) published.add(s);
            Collections.sort(published, (x, y) -> str(y, "date_published").compareTo(str(x, "date_published")));
            int page = Math.max(1, intParam(q, "page", 1));
            JsonArray results = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(published.size(), page * PAGE_SIZE); i++) {
                results.add(storyJson(published.get(i)));
            }
            JsonObject o = new JsonObject();
            o.add("results", results);
            o.addProperty("count", published.size());
            o.addProperty("next", page * PAGE_SIZE < published.size() ? page + 1 : 0);
            return ok(o);
        }
        if (p.length == 4 && !post) {
            JsonObject s = story(p[3]);
            return s == null || !s.get("published").getAsBoolean() ? fail(404, "no story " + p[3]) : ok(storyJson(s));
        }
        String[] token = auth == null ? null : tokens.get(auth);
        if (token == null || Long.parseLong(token[1]) < System.currentTimeMillis()) return fail(401, "token missing or expired");
        if (p.length == 3) {
            if (str(form, "title").isEmpty() || str(form, "content").isEmpty()) return fail(400, "title and content are required");
            JsonObject s = new JsonObject();
            String base = str(form, "title").toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
            String slug = base;
            for (int n = 2; story(slug) != null; n++) slug = base + "-" + n;
            s.addProperty("slug", slug);
            s.addProperty("title", form.get("title"));
            s.addProperty("subhead", str(form, "subhead"));
            s.addProperty("content", form.get("content"));
            s.addProperty("user", token[0]);
            JsonArray tagSlugs = new JsonArray();
            for (JsonElement t : JsonParser.parseString(form.containsKey("tags") ? form.get("tags") : "[]").getAsJsonArray()) {
                JsonObject tag = t.getAsJsonObject();
                String tagSlug = str(tag, "slug").isEmpty() ? str(tag, "name").toLowerCase(Locale.US) : str(tag, "slug");
                if (tagBySlug(tagSlug) == null) {
                    JsonObject added = new JsonObject();
                    added.addProperty("name", str(tag, "name"));
                    added.addProperty("slug", tagSlug);
                    tags.add(added);
                }
                tagSlugs.add(tagSlug);
            }
            s.add("tags", tagSlugs);
            s.addProperty("photo", "");
            s.addProperty("date_published", "");
            s.addProperty("published", false);
            stories.add(s);
            JsonObject o = new JsonObject();
            o.addProperty("slug", slug);
            return new Reply(201, o.toString());
        }
        JsonObject s = story(p[3]);
        if (s == null) return fail(404, "no story " + p[3]);
        if (!str(s, "user").equals(token[0])) return fail(403, "not your story");
        if (p.length == 5 && p[4].equals("photo")) {
            if (!form.containsKey("photo") || form.get("photo").isEmpty()) return fail(400, "photo is required");
            s.addProperty("photo", "http://x.news.example/photos/" + s.get("slug").getAsString() + "/" + form.get("photo@name"));
            return ok(storyJson(s));
        }
        if (p.length == 5 && p[4].equals("publish")) {
            s.addProperty("published", true);
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            s.addProperty("date_published", iso.format(new Date()));
            return ok(storyJson(s));
        }
        return fail(404, "no such path");
    }

    private JsonObject story(String slug) {
        for (JsonObject s : stories) if (str(s, "slug").equals(slug)) return s;
        return null;
    }

    private JsonObject tagBySlug(String slug) {
        for (JsonObject t : tags) if (str(t, "slug").equals(slug)) return t;
        return null;
    }

    private JsonObject storyJson(JsonObject s) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"slug", "title", "subhead", "content", "date_published"}) o.addProperty(key, str(s, key));
        JsonObject c = contributors.get(str(s, "user"));
        JsonObject user = new JsonObject();
        user.addProperty("slug", str(c, "slug"));
        user.addProperty("byline", str(c, "byline"));
        user.addProperty("anonymous_flag", c.get("anonymous_flag").getAsInt());
        user.add("photos", photos("profile_large", str(c, "photo")));
        o.add("user", user);
        o.add("photos", photos("story_large", str(s, "photo")));
        JsonArray storyTags = new JsonArray();
        for (JsonElement t : s.getAsJsonArray("tags")) {
            JsonObject tag = tagBySlug(t.getAsString());
            if (tag != null) storyTags.add(tag);
        }
        o.add("tags", storyTags);
        return o;
    }

    private static JsonArray photos(String alias, String url) {
        JsonArray photos = new JsonArray();
        if (!url.isEmpty()) {
            JsonObject photo = new JsonObject();
            photo.addProperty("alias_name", alias);
            photo.addProperty("storage_url", url);
            photos.add(photo);
        }
        return photos;
    }

    // Helpers ------------------------------------------------------------------------------------

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String str(Map<String, String> m, String key) {
        return m.containsKey(key) ? m.get(key) : "";
    }

    private static int intParam(Map<String, String> m, String key, int fallback) {
        try {
            return Integer.parseInt(m.get(key));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String join(String[] p, int from) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < p.length; i++) b.append(i > from ? "/" : "").append(p[i]);
        return b.toString();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            m.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    /**
     * Reads a url-encoded form or a multipart form into a map (a file part's name goes under
     * "field@name"). Any other body, such as JSON, is kept whole under "".
     */
    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            return parseQuery(buffer.toString("UTF-8"));
        }
        Map<String, String> m = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            String body = buffer.toString("ISO-8859-1");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
                int fileAt = part.indexOf("filename=\"");
                if (fileAt >= 0 && fileAt < headerEnd) m.put(name + "@name", part.substring(fileAt + 10, part.indexOf('"', fileAt + 10)));
                m.put(name, new String(value.getBytes("ISO-8859-1"), StandardCharsets.UTF_8));
            }
            return m;
        }
        m.put("", buffer.toString("UTF-8"));
        return m;
    }
}
