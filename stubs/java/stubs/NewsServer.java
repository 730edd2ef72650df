// Stand-in for the Google News RSS search: a local HTTP server answering /news/feeds from stubs/news.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsServer {
    private final File dir;
    private final JSONArray items;
    private final HttpServer server;

    private NewsServer(String dataDir) throws IOException {
        dir = new File(dataDir);
        try {
            items = new JSONArray(new String(Files.readAllBytes(new File(dir, "news.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static NewsServer start(String dataDir) throws IOException {
        return new NewsServer(dataDir);
    }

    public String feedsUrl() {
        return base() + "/news/feeds";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        if (!x.getRequestMethod().equals("GET")) {
            Http.send(x, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/news/feeds")) {
            Http.send(x, 200, "application/rss+xml; charset=UTF-8", feed(x.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/news/thumbs/[\\w-]+\\.png") && new File(dir, path.substring(6)).isFile()) {
            Http.send(x, 200, "image/png", Files.readAllBytes(new File(dir, path.substring(6)).toPath()));
        } else {
            Http.send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String feed(String rawQuery) {
        // Only q, ned and num are read; other parameters the real feed takes, such as hl, have no
        // effect here.
        Map<String, String> params = Http.query(rawQuery);
        String q = params.getOrDefault("q", "").trim();
        String[] words = q.toLowerCase(Locale.ROOT).split("\\s+");
        int num = Integer.parseInt(params.getOrDefault("num", "100"));

        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String text = (item.optString("title") + " " + item.optString("text")).toLowerCase(Locale.ROOT);
            boolean match = item.optString("edition").equals(params.get("ned"));
            for (String w : words) {
                match &= text.contains(w);
            }
            if (match) {
                found.add(item);
            }
        }
        found.sort((a, b) -> date(b).compareTo(date(a)));

        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>").append(esc(q)).append(" - News</title><link>").append(base())
                .append("/news</link><description>Search results</description>\n");
        for (JSONObject item : found.subList(0, Math.min(num, found.size()))) {
            String html = item.has("thumb")
                    ? "<img src=\"//127.0.0.1:" + server.getAddress().getPort() + "/news/thumbs/" + item.optString("thumb") + "\"> "
                    : "";
            s.append("<item><title>").append(esc(item.optString("title")))
                    .append("</title><link>").append(base()).append("/news/url?url=")
                    .append(URLEncoder.encode(item.optString("article"), StandardCharsets.UTF_8)).append("</link>")
                    .append(item.has("pubDate") ? "<pubDate>" + DateTimeFormatter.RFC_1123_DATE_TIME.format(date(item).atOffset(ZoneOffset.UTC)) + "</pubDate>" : "")
                    .append("<description>").append(esc(html + "<p>" + esc(item.optString("text")) + "</p>"))
                    .append("</description></item>\n");
        }
        return s.append("</channel></rss>\n").toString();
    }

    /** An item without a date sorts last. */
    private static Instant date(JSONObject item) {
        return item.has("pubDate") ? Instant.parse(item.optString("pubDate")) : Instant.EPOCH;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
