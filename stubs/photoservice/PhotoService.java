/*
 * Stand-in for the photo service's web host (www.instagram.com) and API host (i.instagram.com):
 * one local HTTP server (127.0.0.1) that answers the app's requests from a data folder, computing
 * every answer from the files at request time, and serves the media files themselves.
 *
 * Start: java -cp target/classes photoservice.PhotoService <dataFolder> <port>
 *        or PhotoService.start(dataFolder, port) in-process (port 0 = any free port).
 *
 * Data folder layout:
 *   <data>/<username>/                  one folder per user (names starting with "." are skipped)
 *     profile.jpg                       optional profile picture
 *     full_name.txt                     optional full name
 *     posts/<code>/                     one folder per post; <code> is the post's code in its links
 *                                       and must be unique across all users
 *       *.jpg|*.jpeg|*.png|*.mp4        the post's items in file name order; more than one item makes
 *                                       a carousel; an image named like a video (clip.jpg beside
 *                                       clip.mp4) is that video's cover, not an item
 *       caption.txt                     optional caption (UTF-8; hashtags are #words in it)
 *     stories/                          story items (same file rules), in name order
 *     highlights/<title>/               one folder per highlight (same file rules)
 *     saved.txt                         saved posts of this user, one "<owner>/<code>" a line
 * Posts are listed newest first, i.e. by folder name descending. A user's id is a stable number
 * computed from the username (SHA-256), the same on every run.
 *
 * Sign-in: /accounts/login/ (POST username=<user>) sets the cookies ds_user_id=<user's id> and
 * sessionid=<random token kept in memory>. The /api/v1/... requests and /<username>/ need both
 * cookies of one sign-in, else 404. Posts (/p/, /reel/, /reels/, /tv/) and media need none.
 */
package photoservice;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PhotoService {
    private static final int PAGE_SIZE = 12;
    private static final List<String> POST_KINDS = Arrays.asList("p", "reel", "reels", "tv");

    private final File data;
    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // sessionid -> user id
    private final SecureRandom random = new SecureRandom();

    private PhotoService(File data, int port) throws IOException {
        this.data = data.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "photoservice");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PhotoService start(File dataFolder, int port) throws IOException {
        return new PhotoService(dataFolder, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java photoservice.PhotoService <dataFolder> <port>");
            System.exit(2);
        }
        PhotoService service = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("PhotoService serving " + service.data + " at " + service.getAddress());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
            } else if (path.equals("/accounts/login/") || path.equals("/accounts/login")) {
                login(ex);
            } else {
                Object answer = route(ex, path);
                if (answer == null) {
                    send(ex, 404, "application/json; charset=utf-8", "{\"status\":\"fail\"}");
                } else {
                    StringBuilder b = new StringBuilder();
                    json(b, answer);
                    send(ex, 200, "application/json; charset=utf-8", b.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private Object route(HttpExchange ex, String path) throws IOException {
        List<String> seg = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) seg.add(s);
        }
        String host = "http://" + (ex.getRequestHeaders().containsKey("Host")
                ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + getPort());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if (seg.size() == 2 && POST_KINDS.contains(seg.get(0))) {
            File post = findPost(seg.get(1));
            return post == null ? null
                    : obj("items", list(postJson(post.getParentFile().getParentFile(), post, host)),
                    "num_results", 1, "more_available", false, "status", "ok");
        }
        String me = sessionUser(ex);
        if (me == null || seg.isEmpty()) return null;
        if (seg.size() == 1) return profile(user(seg.get(0)), me, host);
        if (seg.size() < 4 || !seg.get(0).equals("api") || !seg.get(1).equals("v1")) return null;
        String what = seg.get(2) + "/" + (seg.size() == 5 ? "*/" + seg.get(4) : seg.get(3));
        switch (what) {
            case "users/*/full_detail_info":
                return detail(user(seg.get(3)), query.get("max_id"), host);
            case "highlights/*/highlights_tray":
                return tray(user(seg.get(3)), host);
            case "feed/reels_media":
                // Only the last reel_ids value is used, since form keeps one value per key, and it
                // is matched as a single id; the Instagram endpoint takes several reel ids in one
                // request.
                return reelsMedia(query.get("reel_ids"), host);
            default:
                return null;
        }
    }

    // ---- answers ----

    private Object detail(File user, String maxId, String host) throws IOException {
        if (user == null) return null;
        List<File> posts = posts(user);
        List<Object> items = new ArrayList<>();
        int rest = 0;
        String last = null;
        for (File post : posts) {
            if (maxId != null && !maxId.isEmpty() && post.getName().compareTo(maxId) >= 0) continue;
            if (items.size() == PAGE_SIZE) {
                rest++;
                continue;
            }
            items.add(postJson(user, post, host));
            last = post.getName();
        }
        Map<String, Object> feed = obj("items", items, "num_results", items.size(), "more_available", rest > 0);
        if (rest > 0) feed.put("next_max_id", last);
        List<Object> stories = new ArrayList<>();
        // Every file under stories is listed whatever its age, whereas Instagram stories expire 24
        // hours after posting.
        for (Media m : media(new File(user, "stories"))) {
            Map<String, Object> item = mediaJson(user, m, host);
            item.put("code", "story_" + user.getName() + "_" + base(m.file));
            item.put("user", userJson(user, host));
            stories.add(item);
        }
        return obj("feed", feed,
                "user_story", obj("reel", obj("id", userId(user), "items", stories, "user", userJson(user, host))),
                "user_detail", obj("user", userJson(user, host)), "status", "ok");
    }

    private Object tray(File user, String host) {
        if (user == null) return null;
        List<Object> tray = new ArrayList<>();
        for (File h : sorted(new File(user, "highlights"))) {
            List<Media> ms = media(h);
            if (!h.isDirectory() || ms.isEmpty()) continue;
            String cover = url(host, ms.get(0).cover != null ? ms.get(0).cover : ms.get(0).file);
            tray.add(obj("id", highlightId(h), "title", h.getName(), "media_count", ms.size(),
                    "user", userJson(user, host), "cover_media", obj("cropped_image_version", obj("url", cover))));
        }
        return obj("tray", tray, "show_empty_state", tray.isEmpty(), "status", "ok");
    }

    private Object reelsMedia(String reelId, String host) {
        List<Object> reels = new ArrayList<>();
        for (File user : users()) {
            for (File h : sorted(new File(user, "highlights"))) {
                if (!h.isDirectory() || !highlightId(h).equals(reelId)) continue;
                List<Object> items = new ArrayList<>();
                for (Media m : media(h)) items.add(mediaJson(user, m, host));
                reels.add(obj("id", reelId, "title", h.getName(), "user", userJson(user, host), "items", items));
            }
        }
        return obj("reels_media", reels, "status", "ok");
    }

    /** The /<username>/ page; edge_saved_media only on the signed-in user's own page. */
    private Object profile(File user, String me, String host) throws IOException {
        if (user == null) return null;
        Map<String, Object> u = obj("id", String.valueOf(userId(user)), "username", user.getName(),
                "full_name", fullName(user), "profile_pic_url", url(host, new File(user, "profile.jpg")));
        if (me.equals(String.valueOf(userId(user)))) {
            List<Object> edges = new ArrayList<>();
            File saved = new File(user, "saved.txt");
            List<String> lines = saved.isFile() ? Files.readAllLines(saved.toPath(), StandardCharsets.UTF_8)
                    : Collections.<String>emptyList();
            for (String line : lines) {
                String[] p = line.trim().split("/");
                File owner = p.length == 2 ? user(p[0]) : null;
                File post = owner == null ? null : new File(owner, "posts/" + p[1]);
                if (post == null || media(post).isEmpty()) continue;
                List<Media> ms = media(post);
                Media first = ms.get(0);
                String type = ms.size() > 1 ? "GraphSidecar" : first.video ? "GraphVideo" : "GraphImage";
                Map<String, Object> node = obj("__typename", type, "shortcode", post.getName(),
                        "owner", obj("id", String.valueOf(userId(owner)), "username", owner.getName()),
                        "display_url", url(host, first.cover != null ? first.cover : first.file));
                if (type.equals("GraphVideo")) node.put("video_url", url(host, first.file));
                String caption = caption(post);
                if (caption != null) {
                    node.put("edge_media_to_caption", obj("edges", list(obj("node", obj("text", caption)))));
                }
                edges.add(obj("node", node));
            }
            u.put("edge_saved_media", obj("count", edges.size(), "edges", edges));
        }
        return obj("graphql", obj("user", u));
    }

    /** One post as an item of the API (items[0] of a post, feed.items[] of a user). */
    private Map<String, Object> postJson(File user, File post, String host) throws IOException {
        List<Media> ms = media(post);
        Map<String, Object> o = mediaJson(user, ms.get(0), host);
        o.put("code", post.getName());
        o.put("id", stableId(rel(post)) + "_" + userId(user));
        if (ms.size() > 1) {
            o.remove("video_versions");
            o.put("media_type", 8);
            o.put("product_type", "carousel_container");
            List<Object> children = new ArrayList<>();
            for (Media m : ms) children.add(mediaJson(user, m, host));
            o.put("carousel_media_count", ms.size());
            o.put("carousel_media", children);
        } else {
            o.put("product_type", ms.get(0).video ? "clips" : "feed");
        }
        o.put("user", userJson(user, host));
        String caption = caption(post);
        if (caption != null) o.put("caption", obj("text", caption));
        return o;
    }

    private Map<String, Object> mediaJson(File user, Media m, String host) {
        Map<String, Object> o = obj("id", stableId(rel(m.file)) + "_" + userId(user), "media_type", m.video ? 2 : 1,
                "image_versions2", obj("candidates", list(obj("url", url(host, m.cover != null ? m.cover : m.file)))));
        if (m.video) o.put("video_versions", list(obj("type", 101, "url", url(host, m.file))));
        return o;
    }

    /**
     * is_private is fixed to false here; Instagram reports true for private accounts.
     */
    private Map<String, Object> userJson(File user, String host) {
        return obj("pk", userId(user), "username", user.getName(), "full_name", fullName(user),
                "profile_pic_url", url(host, new File(user, "profile.jpg")), "is_private", false);
    }

    // ---- the data folder ----

    private static final class Media {
        final File file;
        final File cover;
        final boolean video;

        Media(File file, File cover) {
            this.file = file;
            this.cover = cover;
            this.video = file.getName().toLowerCase().endsWith(".mp4");
        }
    }

    /** The media items of a folder in name order; an image named like a video is its cover. */
    private static List<Media> media(File dir) {
        Map<String, File> images = new HashMap<>();
        List<String> videos = new ArrayList<>();
        List<File> files = sorted(dir);
        for (File f : files) {
            String type = f.isFile() ? type(f) : null;
            if (type != null && type.startsWith("image/")) images.put(base(f), f);
            if (type != null && type.startsWith("video/")) videos.add(base(f));
        }
        List<Media> out = new ArrayList<>();
        for (File f : files) {
            String type = f.isFile() ? type(f) : null;
            if (type != null && type.startsWith("video/")) {
                out.add(new Media(f, images.get(base(f))));
            } else if (type != null && !videos.contains(base(f))) {
                out.add(new Media(f, null));
            }
        }
        return out;
    }

    private List<File> users() {
        List<File> out = new ArrayList<>();
        for (File f : sorted(data)) {
            if (f.isDirectory() && !f.getName().startsWith(".")) out.add(f);
        }
        return out;
    }

    /** A user by folder name, else by numeric id; null when unknown. */
    private File user(String idOrName) {
        for (File u : users()) {
            if (u.getName().equals(idOrName)) return u;
        }
        for (File u : users()) {
            if (String.valueOf(userId(u)).equals(idOrName)) return u;
        }
        return null;
    }

    private List<File> posts(File user) {
        List<File> out = new ArrayList<>();
        for (File p : sorted(new File(user, "posts"))) {
            if (p.isDirectory() && !media(p).isEmpty()) out.add(p);
        }
        Collections.reverse(out);
        return out;
    }

    private File findPost(String code) {
        for (File u : users()) {
            File p = new File(u, "posts/" + code);
            if (!code.startsWith(".") && p.isDirectory() && !media(p).isEmpty()) return p;
        }
        return null;
    }

    private static String caption(File post) throws IOException {
        return text(new File(post, "caption.txt"));
    }

    private static String fullName(File user) {
        try {
            String name = text(new File(user, "full_name.txt"));
            return name == null ? "" : name;
        } catch (IOException e) {
            return "";
        }
    }

    private static String text(File f) throws IOException {
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : null;
    }

    private static List<File> sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return new ArrayList<>();
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    private static String base(File f) {
        String n = f.getName();
        return n.lastIndexOf('.') > 0 ? n.substring(0, n.lastIndexOf('.')) : n;
    }

    private static String type(File f) {
        String n = f.getName().toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        return null;
    }

    private String rel(File f) {
        return data.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private String url(String host, File f) {
        StringBuilder b = new StringBuilder(host).append("/media");
        for (String s : rel(f).split("/")) {
            b.append('/').append(enc(s));
        }
        return b.toString();
    }

    private String highlightId(File highlight) {
        return "highlight:" + stableId(rel(highlight));
    }

    private static long userId(File user) {
        return stableId(user.getName());
    }

    /** A positive number below 10^12 from SHA-256 of the text: stable across runs. */
    static long stableId(String s) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            long v = 0;
            for (int i = 0; i < 8; i++) v = (v << 8) | (h[i] & 0xff);
            return 1 + (v & Long.MAX_VALUE) % 999_999_999_999L;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- media files ----

    private void media(HttpExchange ex, String relPath) throws IOException {
        File f = new File(data, relPath).getCanonicalFile();
        if (!f.getPath().startsWith(data.getPath() + File.separator) || !f.isFile() || type(f) == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        long len = f.length();
        String etag = "\"" + Long.toHexString(len) + "-" + Long.toHexString(f.lastModified()) + "\"";
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type(f));
        h.set("Accept-Ranges", "bytes");
        h.set("ETag", etag);
        Headers req = ex.getRequestHeaders();
        String ifMatch = req.getFirst("If-Match");
        if (ifMatch != null && !ifMatch.trim().equals("*") && !ifMatch.contains(etag)) {
            ex.sendResponseHeaders(412, -1);
            return;
        }
        long from = 0;
        long to = len - 1;
        int code = 200;
        String range = req.getFirst("Range");
        String ifRange = req.getFirst("If-Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")
                && (ifRange == null || ifRange.equals(etag))) {
            String[] r = range.substring(6).trim().split("-", -1);
            try {
                if (r[0].isEmpty()) {
                    from = Math.max(0, len - Long.parseLong(r[1]));
                } else {
                    from = Long.parseLong(r[0]);
                    if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
                }
            } catch (NumberFormatException e) {
                from = len; // unsatisfiable below
            }
            if (from >= len || from > to) {
                h.set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        long n = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            h.set("Content-Length", String.valueOf(n));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, n > 0 ? n : -1);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[64 * 1024];
            while (n > 0) {
                int k = in.read(buf, 0, (int) Math.min(buf.length, n));
                if (k < 0) break;
                out.write(buf, 0, k);
                n -= k;
            }
        }
    }

    // ---- sign-in ----

    private void login(HttpExchange ex) throws IOException {
        String message = "";
        if (ex.getRequestMethod().equals("POST")) {
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String name = form(body).get("username");
            File user = name == null ? null : user(name.trim());
            // Sign-in needs only a known username here; Instagram also checks the account's
            // password.
            if (user != null && user.getName().equals(name.trim())) {
                byte[] token = new byte[16];
                random.nextBytes(token);
                StringBuilder sid = new StringBuilder();
                for (byte b : token) sid.append(String.format("%02x", b));
                String id = String.valueOf(userId(user));
                sessions.put(sid.toString(), id);
                ex.getResponseHeaders().add("Set-Cookie", "ds_user_id=" + id + "; Path=/");
                ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + sid + "; Path=/");
                send(ex, 200, "text/html; charset=utf-8", page("Logged in",
                        "<p id=\"logged-in\">Logged in as " + html(user.getName()) + ".</p>"));
                return;
            }
            message = "<p id=\"error\">No such user.</p>";
        }
        send(ex, 200, "text/html; charset=utf-8", page("Log in", message
                + "<form method=\"post\" action=\"/accounts/login/\">"
                + "<input type=\"text\" name=\"username\" placeholder=\"Username\" autocapitalize=\"off\">"
                + "<button type=\"submit\">Log in</button></form>"));
    }

    /** The signed-in user's id when the request carries both cookies of one sign-in, else null. */
    private String sessionUser(HttpExchange ex) {
        Map<String, String> cookies = new HashMap<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String c : header.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        String id = cookies.get("ds_user_id");
        String sid = cookies.get("sessionid");
        return id != null && sid != null && id.equals(sessions.get(sid)) ? id : null;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- HTTP and JSON helpers ----

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static void json(StringBuilder b, Object v) {
        if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                json(b, String.valueOf(e.getKey()));
                b.append(':');
                json(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                b.append(sep);
                json(b, o);
                sep = ",";
            }
            b.append(']');
        } else if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
