/*
 * Stand-in for the YouTube Data API v3 (https://www.googleapis.com/youtube/v3), which cannot be
 * had here. It answers the two requests the app makes, from the data file
 * stubs/server/data/youtube/videos.json:
 *   GET /youtube/v3/search?channelId=..&part=snippet,id&order=date&maxResults=N&pageToken=T
 *       the channel's videos, newest first for order=date, one page of maxResults (default 5)
 *       from the page that pageToken names, with nextPageToken while more remain;
 *   GET /youtube/v3/videos?id=a,b&part=snippet,contentDetails,statistics,status
 *       each video's snippet, contentDetails.duration (ISO-8601) and statistics.viewCount.
 * The data file holds each video's age in days; publishedAt is computed as now minus that age.
 * Thumbnails (/thumbnails/<videoId>/<default|medium|high>.png) are solid-colour PNGs (StubMedia).
 * The API key is not checked. start() listens on 127.0.0.1 on a free port and sets the system
 * property ssdm.youtube.api to its base address, which the app reads.
 */
package stub.youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import stub.webservice.StubMedia;

public final class YoutubeApiStub {
    public static final String PROPERTY = "ssdm.youtube.api";
    static final String DATA = "stubs/server/data/youtube/videos.json";

    private static String base;
    private static HttpServer server;
    private static String channelId;
    private static String channelTitle;
    private static final List<Video> videos = new ArrayList<>();

    /** One video of the data file. */
    static final class Video {
        String id, title, description, duration, color;
        int ageDays;
        long viewCount;
    }

    private YoutubeApiStub() {
    }

    /** Starts the server once; later calls return the same base address. */
    public static synchronized String start() {
        if (base != null) {
            return base;
        }
        try {
            load(new JSONObject(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", YoutubeApiStub::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "youtube-api-stub");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes the daemon flag of the thread that starts it: a daemon
            // starter keeps a running stand-in from holding the JVM open.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("YouTube API stand-in did not start", e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, base);
        return base;
    }

    private static void load(JSONObject data) throws JSONException {
        channelId = data.getString("channelId");
        channelTitle = data.getString("channelTitle");
        videos.clear();
        JSONArray all = data.getJSONArray("videos");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            Video v = new Video();
            v.id = o.getString("videoId");
            v.title = o.getString("title");
            v.description = o.getString("description");
            v.duration = o.getString("duration");
            v.color = o.getString("color");
            v.ageDays = o.getInt("ageDays");
            v.viewCount = o.getLong("viewCount");
            videos.add(v);
        }
    }

    static File dataFile() throws Exception {
        File f = new File(System.getProperty("user.dir"), DATA);
        URL code = YoutubeApiStub.class.getProtectionDomain().getCodeSource().getLocation();
        File dir = f.isFile() || code == null ? null : new File(code.toURI());
        while (!f.isFile() && dir != null) {
            f = new File(dir, DATA);
            dir = dir.getParentFile();
        }
        if (!f.isFile()) {
            throw new IOException("data file not found: " + DATA + " (run from the project folder)");
        }
        return f;
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/youtube/v3/search")) {
                search(ex, q);
            } else if (path.equals("/youtube/v3/videos")) {
                videos(ex, q);
            } else if (path.startsWith("/thumbnails/")) {
                thumbnail(ex, path.substring("/thumbnails/".length()));
            } else {
                error(ex, 404, "notFound", "Not Found");
            }
        } catch (Exception e) {
            try {
                error(ex, 500, "backendError", String.valueOf(e));
            } catch (Exception ignored) {
                // the answer had already begun: the client sees the connection end
            }
        } finally {
            ex.close();
        }
    }

    private static void search(HttpExchange ex, Map<String, String> q) throws Exception {
        // Unlike the real API, which allows maxResults only from 0 to 50, any page size is taken
        // here, and a value that is not a number ends in a 500 backendError.
        int max = Integer.parseInt(q.getOrDefault("maxResults", "5"));
        int offset = 0;
        String token = q.getOrDefault("pageToken", "");
        if (!token.isEmpty()) {
            offset = decodeToken(token);
            if (offset < 0) {
                error(ex, 400, "invalidPageToken", "The request specifies an invalid page token.");
                return;
            }
        }
        List<Video> found = new ArrayList<>();
        String channel = q.get("channelId");
        if (channel == null || channel.equals(channelId)) {
            found.addAll(videos);
        }
        // Any order other than date keeps the data file's order here, while the real API's default
        // order, relevance, ranks the results instead.
        if ("date".equals(q.get("order"))) {
            found.sort(Comparator.comparingInt(v -> v.ageDays));
        }
        boolean snippet = parts(q).contains("snippet");
        JSONArray items = new JSONArray();
        int end = Math.min(found.size(), offset + max);
        for (int i = offset; i < end; i++) {
            Video v = found.get(i);
            JSONObject item = new JSONObject();
            item.put("kind", "youtube#searchResult");
            item.put("id", new JSONObject().put("kind", "youtube#video").put("videoId", v.id));
            if (snippet) {
                item.put("snippet", snippet(ex, v));
            }
            items.put(item);
        }
        JSONObject res = new JSONObject();
        res.put("kind", "youtube#searchListResponse");
        if (end < found.size()) {
            res.put("nextPageToken", encodeToken(end));
        }
        res.put("pageInfo", new JSONObject().put("totalResults", found.size()).put("resultsPerPage", max));
        res.put("items", items);
        send(ex, 200, "application/json; charset=UTF-8", res.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    private static void videos(HttpExchange ex, Map<String, String> q) throws Exception {
        String ids = q.get("id");
        if (ids == null) {
            error(ex, 400, "missingRequiredParameter", "No filter selected. Expected one of: id, chart, myRating");
            return;
        }
        // The status part is ignored here, so items never carry the status object that the real
        // API adds when it is asked for.
        List<String> parts = parts(q);
        JSONArray items = new JSONArray();
        for (String id : ids.split(",")) {
            for (Video v : videos) {
                if (!v.id.equals(id.trim())) {
                    continue;
                }
                JSONObject item = new JSONObject().put("kind", "youtube#video").put("id", id.trim());
                if (parts.contains("snippet")) {
                    item.put("snippet", snippet(ex, v));
                }
                if (parts.contains("contentDetails")) {
                    item.put("contentDetails", new JSONObject().put("duration", v.duration));
                }
                if (parts.contains("statistics")) {
                    item.put("statistics", new JSONObject().put("viewCount", String.valueOf(v.viewCount)));
                }
                items.put(item);
            }
        }
        JSONObject res = new JSONObject();
        res.put("kind", "youtube#videoListResponse");
        res.put("pageInfo", new JSONObject().put("totalResults", items.length()).put("resultsPerPage", items.length()));
        res.put("items", items);
        send(ex, 200, "application/json; charset=UTF-8", res.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The snippet built here holds only these fields, fewer than the real API returns (it has no
     * liveBroadcastContent, for one).
     */
    private static JSONObject snippet(HttpExchange ex, Video v) throws JSONException {
        String published = ZonedDateTime.now().minusDays(v.ageDays).truncatedTo(ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        String host = ex.getRequestHeaders().getFirst("Host");
        String thumbs = (host == null ? base : "http://" + host) + "/thumbnails/" + v.id + "/";
        JSONObject t = new JSONObject();
        t.put("default", new JSONObject().put("url", thumbs + "default.png").put("width", 120).put("height", 90));
        t.put("medium", new JSONObject().put("url", thumbs + "medium.png").put("width", 320).put("height", 180));
        t.put("high", new JSONObject().put("url", thumbs + "high.png").put("width", 480).put("height", 360));
        return new JSONObject().put("publishedAt", published).put("channelId", channelId)
                .put("title", v.title).put("description", v.description)
                .put("thumbnails", t).put("channelTitle", channelTitle);
    }

    private static void thumbnail(HttpExchange ex, String rest) throws Exception {
        String[] p = rest.split("/");
        Map<String, int[]> sizes = new HashMap<>();
        sizes.put("default.png", new int[]{120, 90});
        sizes.put("medium.png", new int[]{320, 180});
        sizes.put("high.png", new int[]{480, 360});
        for (Video v : videos) {
            if (p.length == 2 && sizes.containsKey(p[1]) && v.id.equals(p[0])) {
                int[] s = sizes.get(p[1]);
                send(ex, 200, "image/png", StubMedia.png(s[0], s[1], Integer.parseInt(v.color.substring(1), 16)));
                return;
            }
        }
        error(ex, 404, "notFound", "No such thumbnail");
    }

    private static String encodeToken(int offset) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("page:" + offset).getBytes(StandardCharsets.UTF_8));
    }

    /** The offset a page token names, or -1 for a token this server did not make. */
    private static int decodeToken(String token) {
        try {
            String s = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
            return s.startsWith("page:") ? Math.max(-1, Integer.parseInt(s.substring(5))) : -1;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /**
     * A missing part parameter gives an empty list here, so items carry only their ids, whereas
     * the real API refuses the request because part is required.
     */
    private static List<String> parts(Map<String, String> q) {
        List<String> parts = new ArrayList<>();
        for (String s : q.getOrDefault("part", "").split(",")) {
            parts.add(s.trim());
        }
        return parts;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                q.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void error(HttpExchange ex, int code, String reason, String message) throws Exception {
        JSONObject e = new JSONObject().put("code", code).put("message", message)
                .put("errors", new JSONArray().put(new JSONObject().put("message", message).put("domain", "youtube.api").put("reason", reason)));
        send(ex, code, "application/json; charset=UTF-8", new JSONObject().put("error", e).toString(2).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
