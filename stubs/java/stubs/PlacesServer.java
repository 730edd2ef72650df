// Stand-in for the Google Places web service (https://maps.googleapis.com/maps/api/place/), which
// cannot be reached here. Serves nearbysearch/json, details/json and photo on 127.0.0.1 from the
// places.json file and the photos/<photo_reference>.png files of a data folder.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesServer {
    private static final String PATH = "/maps/api/place";
    private static final String[] RESULT_KEYS = {"geometry", "icon", "name", "vicinity", "reference", "id", "types"};

    private final JSONArray places;
    private final Map<String, byte[]> photos = new HashMap<>();
    private final HttpServer server;

    private PlacesServer(File dir) throws IOException {
        try {
            places = new JSONArray(Files.readString(new File(dir, "places.json").toPath()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        File[] files = new File(dir, "photos").listFiles((d, name) -> name.endsWith(".png"));
        if (files != null) {
            for (File f : files) {
                photos.put(f.getName().replaceFirst("\\.png$", ""), Files.readAllBytes(f.toPath()));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PlacesServer start(String dataDir) throws IOException {
        return new PlacesServer(new File(dataDir));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The key parameter is never read, whereas the real service answers REQUEST_DENIED
            // when no valid key is given.
            Map<String, String> q = Http.query(ex.getRequestURI().getRawQuery());
            switch (ex.getRequestURI().getPath()) {
                case PATH + "/nearbysearch/json" -> sendJson(ex, nearby(q));
                case PATH + "/details/json" -> sendJson(ex, details(q));
                // Photos come back directly as the stored PNG bytes; maxwidth and maxheight, which
                // the real endpoint requires and scales the image to, are ignored.
                case PATH + "/photo" -> send(ex, "image/png", photos.get(q.get("photoreference")));
                default -> send(ex, null, null);
            }
        } catch (IllegalArgumentException e) {
            ex.sendResponseHeaders(400, -1);
        } catch (JSONException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JSONObject nearby(Map<String, String> q) throws JSONException {
        JSONArray results = new JSONArray();
        String type = q.get("types");
        double lat, lng, radius;
        try {
            String[] location = q.get("location").split(",");
            lat = Double.parseDouble(location[0]);
            lng = Double.parseDouble(location[1]);
            radius = Double.parseDouble(q.get("radius"));
        } catch (RuntimeException e) {
            return listing("INVALID_REQUEST", results);
        }
        // Here a missing types value gives INVALID_REQUEST, while the real Nearby Search treats
        // the type filter as optional.
        if (type == null || type.isEmpty()) {
            return listing("INVALID_REQUEST", results);
        }
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            JSONObject at = place.getJSONObject("geometry").getJSONObject("location");
            if (hasType(place, type) && distance(lat, lng, at.getDouble("lat"), at.getDouble("lng")) <= radius) {
                results.put(new JSONObject(place, RESULT_KEYS));
            }
        }
        // All matches are returned in file order in one response, with none of the 20-result pages
        // or next_page_token that the real service uses.
        return listing(results.length() > 0 ? "OK" : "ZERO_RESULTS", results);
    }

    private static JSONObject listing(String status, JSONArray results) throws JSONException {
        return new JSONObject().put("status", status).put("results", results);
    }

    private JSONObject details(Map<String, String> q) throws JSONException {
        String reference = q.get("reference");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("reference").equals(reference)) {
                return new JSONObject().put("status", "OK").put("result", place);
            }
        }
        return new JSONObject().put("status", reference == null ? "INVALID_REQUEST" : "NOT_FOUND");
    }

    private static boolean hasType(JSONObject place, String type) throws JSONException {
        JSONArray types = place.getJSONArray("types");
        for (int i = 0; i < types.length(); i++) {
            if (types.getString(i).equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static void sendJson(HttpExchange ex, JSONObject body) throws IOException {
        send(ex, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sends body with the given type, or an empty 404 when body is null. */
    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        Http.send(ex, 200, type, body);
    }
}
