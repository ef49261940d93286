// Stand-in for the event app's API server, which the first commit does not have: it serves every
// URL of Constant_Api on this machine from data.json, keeps the changes while it runs, and stores
// and serves the uploaded pictures. Replies take the forms that the app's parsing code reads.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.util.Streams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Runs a local HTTP server that answers API paths from data.json, keeping its users, categories
 * and events, plus bookings, as in-memory JSON arrays that requests read and change. One
 * synchronized handler merges query fields with the POST body (url-encoded, or multipart through
 * Commons FileUpload), routes by path, and wraps each reply under EVENT_APP; unknown paths get 404
 * and exceptions 500. Uploaded pictures are written to a temp folder under random names and served
 * from /images/, falling back to bundled img/ resources, with thumb/ scaling wide ones to 128
 * pixels. New event ids continue from the highest seeded id.
 */
public class ApiServer {

    // how far "nearby" reaches
    static final double NEARBY_KM = 50;
    static final String[] EVENT_FIELDS = {"cat_id", "event_title", "event_description", "event_email", "event_phone",
            "event_website", "event_address", "event_map_latitude", "event_map_longitude", "event_start_date",
            "event_start_time", "event_end_date", "event_end_time"};

    private final HttpServer server;
    private final File pictures;
    private final JSONArray users, categories, events, bookings = new JSONArray();
    private int nextId;

    private ApiServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(resource("data.json"), StandardCharsets.UTF_8));
        users = data.getJSONArray("users");
        categories = data.getJSONArray("categories");
        events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            nextId = Math.max(nextId, events.getJSONObject(i).getInt("id"));
        }
        pictures = Files.createTempDirectory("eventapp-pictures").toFile();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with the seed data on localhost:port. */
    public static ApiServer start(int port) throws IOException, JSONException {
        return new ApiServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        return bytes(in);
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Streams.copy(in, out, true);
        return out.toByteArray();
    }

    // one request at a time, as the data has no other guard
    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("/images/")) {
                picture(exchange, path.substring("/images/".length()));
                return;
            }
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> fileNames = new HashMap<>();
            form(exchange.getRequestURI().getRawQuery(), fields);
            if (exchange.getRequestMethod().equals("POST")) {
                read(exchange, fields, files, fileNames);
            }
            Object reply;
            switch (path) {
                case "/api/category":
                    reply = categories(base);
                    break;
                case "/api/sub_category":
                    reply = eventsWhere("cat_id", fields.get("cat_id"), base);
                    break;
                case "/api/my_event":
                    reply = eventsWhere("user_id", fields.get("user_id"), base);
                    break;
                case "/api/trending_nearby":
                    reply = trendingNearby(fields.get("user_lat"), fields.get("user_long"), base);
                    break;
                case "/api/event_detail":
                    reply = eventDetail(fields.get("event_id"), base);
                    break;
                case "/api/event_delete":
                    reply = delete(fields.get("event_id"));
                    break;
                case "/api/profile":
                    reply = profile(fields.get("user_id"), base);
                    break;
                case "/api/login":
                    reply = login(fields.get("email"), fields.get("password"), base);
                    break;
                case "/api/upload_event":
                    reply = save(null, fields, files, fileNames);
                    break;
                case "/api/edit_event":
                    reply = save(find(fields.get("event_id")), fields, files, fileNames);
                    break;
                case "/api/event_booking":
                    reply = booking(fields);
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json", new JSONObject().put("EVENT_APP", reply).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void form(String encoded, Map<String, String> fields) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    // a POST body: multipart (with pictures) or url-encoded
    private static void read(final HttpExchange exchange, Map<String, String> fields, Map<String, byte[]> files,
                             Map<String, String> fileNames) throws Exception {
        final String type = exchange.getRequestHeaders().getFirst("Content-Type");
        final byte[] body = bytes(exchange.getRequestBody());
        if (type == null || !type.toLowerCase(Locale.US).startsWith("multipart/")) {
            form(new String(body, StandardCharsets.UTF_8), fields);
            return;
        }
        FileItemIterator items = new FileUpload().getItemIterator(new UploadContext() {
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            public String getContentType() {
                return type;
            }

            public int getContentLength() {
                return body.length;
            }

            public long contentLength() {
                return body.length;
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(body);
            }
        });
        while (items.hasNext()) {
            FileItemStream item = items.next();
            if (item.isFormField()) {
                fields.put(item.getFieldName(), Streams.asString(item.openStream(), "UTF-8"));
            } else {
                files.put(item.getFieldName(), bytes(item.openStream()));
                fileNames.put(item.getFieldName(), item.getName());
            }
        }
    }

    // a stored picture, or at "thumb/NAME" the same picture at most 128 pixels wide
    private void picture(HttpExchange exchange, String name) throws IOException {
        boolean thumb = name.startsWith("thumb/");
        name = new File(thumb ? name.substring("thumb/".length()) : name).getName();
        File file = new File(pictures, name);
        byte[] bytes = file.exists() ? Files.readAllBytes(file.toPath()) : resource("img/" + name);
        if (bytes == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = thumb ? ImageIO.read(new ByteArrayInputStream(bytes)) : null;
        if (image != null && image.getWidth() > 128) {
            int height = Math.max(1, image.getHeight() * 128 / image.getWidth());
            BufferedImage small = new BufferedImage(128, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = small.createGraphics();
            graphics.drawImage(image, 0, 0, 128, height, null);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "png", out);
            bytes = out.toByteArray();
        }
        send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
    }

    private JSONArray categories(String base) throws JSONException {
        JSONArray reply = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            reply.put(new JSONObject().put("cid", category.getString("cid"))
                    .put("category_name", category.getString("category_name"))
                    .put("category_image", base + "images/" + category.getString("category_image")));
        }
        return reply;
    }

    private JSONArray eventsWhere(String field, String value, String base) throws JSONException, ParseException {
        JSONArray reply = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString(field).equals(value)) {
                reply.put(event(events.getJSONObject(i), base));
            }
        }
        return reply;
    }

    // an event as the app reads it: dates as "dd, Mon yyyy", times as "h:mm am", pictures as URLs
    private static JSONObject event(JSONObject stored, String base) throws JSONException, ParseException {
        JSONObject event = new JSONObject().put("id", stored.getString("id"));
        for (String field : EVENT_FIELDS) {
            event.put(field, stored.getString(field));
        }
        for (String field : new String[]{"event_start_date", "event_end_date"}) {
            event.put(field, new SimpleDateFormat("dd, MMM yyyy", Locale.US).format(date(stored.getString(field))));
        }
        for (String field : new String[]{"event_start_time", "event_end_time"}) {
            event.put(field, new SimpleDateFormat("h:mm a", Locale.US).format(time(stored.getString(field))).toLowerCase(Locale.US));
        }
        for (String picture : new String[]{"event_logo", "event_banner"}) {
            event.put(picture, base + "images/" + stored.getString(picture));
            event.put(picture + "_thumb", base + "images/thumb/" + stored.getString(picture));
        }
        return event;
    }

    private static java.util.Date date(String value) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setLenient(false);
        return format.parse(value);
    }

    private static java.util.Date time(String value) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
        format.setLenient(false);
        return format.parse(value);
    }

    private JSONObject find(String id) throws JSONException {
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("id").equals(id)) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray eventDetail(String id, String base) throws JSONException, ParseException {
        JSONObject stored = find(id);
        if (stored == null) {
            return new JSONArray();
        }
        stored.put("views", stored.getInt("views") + 1);
        return new JSONArray().put(event(stored, base));
    }

    // trending: most viewed first; nearby: within NEARBY_KM of the user, nearest first
    private JSONObject trendingNearby(String latitude, String longitude, String base) throws JSONException, ParseException {
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            all.add(events.getJSONObject(i));
        }
        List<JSONObject> trending = new ArrayList<>(all);
        Collections.sort(trending, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("views") - a.optInt("views");
            }
        });
        final Map<JSONObject, Double> distances = new HashMap<>();
        try {
            double lat = Double.parseDouble(String.valueOf(latitude)), lng = Double.parseDouble(String.valueOf(longitude));
            for (JSONObject event : all) {
                double km = distance(lat, lng, Double.parseDouble(event.getString("event_map_latitude")),
                        Double.parseDouble(event.getString("event_map_longitude")));
                if (km <= NEARBY_KM) {
                    distances.put(event, km);
                }
            }
        } catch (NumberFormatException noPosition) {
            distances.clear();
        }
        List<JSONObject> nearby = new ArrayList<>(distances.keySet());
        Collections.sort(nearby, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distances.get(a), distances.get(b));
            }
        });
        JSONArray trendingReply = new JSONArray(), nearbyReply = new JSONArray();
        for (JSONObject event : trending) {
            trendingReply.put(event(event, base));
        }
        for (JSONObject event : nearby) {
            nearbyReply.put(event(event, base));
        }
        return new JSONObject().put("trending_events", trendingReply).put("nearby_events", nearbyReply);
    }

    // great-circle distance in km
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JSONArray message(boolean success, String msg) throws JSONException {
        return new JSONArray().put(new JSONObject().put("success", success ? "1" : "0").put("msg", msg));
    }

    private JSONArray delete(String id) throws JSONException {
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("id").equals(id)) {
                events.remove(i);
                return message(true, "Event deleted");
            }
        }
        return message(false, "Event not found");
    }

    private JSONObject user(String field, String value) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString(field).equals(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static String image(JSONObject user, String base) throws JSONException {
        return user.getString("image").isEmpty() ? "" : base + "images/" + user.getString("image");
    }

    private JSONArray profile(String id, String base) throws JSONException {
        JSONObject user = user("id", id);
        if (user == null) {
            return new JSONArray();
        }
        return new JSONArray().put(new JSONObject().put("user_image", image(user, base)).put("name", user.getString("name"))
                .put("email", user.getString("email")).put("phone", user.getString("phone")));
    }

    private JSONArray login(String email, String password, String base) throws JSONException {
        JSONObject user = user("email", email);
        if (user == null || !user.getString("password").equals(password)) {
            return message(false, "Email or password is wrong");
        }
        JSONArray reply = message(true, "Login successful");
        reply.getJSONObject(0).put("user_id", user.getString("id")).put("name", user.getString("name")).put("user_image", image(user, base));
        return reply;
    }

    // upload (event == null) or edit: every field is checked; a picture sent as "" is kept
    private JSONArray save(JSONObject event, Map<String, String> fields, Map<String, byte[]> files,
                           Map<String, String> fileNames) throws JSONException, IOException {
        JSONObject user = user("id", String.valueOf(fields.get("user_id")));
        if (user == null) {
            return message(false, "Please log in");
        }
        if (fields.containsKey("event_id") && (event == null || !event.getString("user_id").equals(user.getString("id")))) {
            return message(false, "Event not found");
        }
        for (String field : EVENT_FIELDS) {
            if (fields.get(field) == null || fields.get(field).trim().isEmpty()) {
                return message(false, "Missing " + field);
            }
        }
        boolean knownCategory = false;
        for (int i = 0; i < categories.length(); i++) {
            knownCategory |= categories.getJSONObject(i).getString("cid").equals(fields.get("cat_id"));
        }
        if (!knownCategory) {
            return message(false, "Unknown category");
        }
        try {
            Double.parseDouble(fields.get("event_map_latitude"));
            Double.parseDouble(fields.get("event_map_longitude"));
            date(fields.get("event_start_date"));
            date(fields.get("event_end_date"));
            time(fields.get("event_start_time"));
            time(fields.get("event_end_time"));
        } catch (NumberFormatException | ParseException e) {
            return message(false, "Wrong location, date or time");
        }
        for (String picture : new String[]{"event_logo", "event_banner"}) {
            if (event == null && files.get(picture) == null) {
                return message(false, "Missing " + picture);
            }
        }
        if (event == null) {
            event = new JSONObject().put("id", String.valueOf(++nextId)).put("user_id", user.getString("id")).put("views", 0);
            events.put(event);
        }
        for (String field : EVENT_FIELDS) {
            event.put(field, fields.get(field));
        }
        for (String picture : new String[]{"event_logo", "event_banner"}) {
            if (files.get(picture) != null) {
                String name = fileNames.get(picture);
                String stored = UUID.randomUUID() + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
                Files.write(new File(pictures, stored).toPath(), files.get(picture));
                event.put(picture, stored);
            }
        }
        return message(true, fields.containsKey("event_id") ? "Event updated" : "Event uploaded");
    }

    private JSONArray booking(Map<String, String> fields) throws JSONException {
        if (find(fields.get("event_id")) == null) {
            return message(false, "Event not found");
        }
        for (String field : new String[]{"name", "email", "phone"}) {
            if (fields.get(field) == null || fields.get(field).trim().isEmpty()) {
                return message(false, "Missing " + field);
            }
        }
        bookings.put(new JSONObject().put("event_id", fields.get("event_id")).put("name", fields.get("name"))
                .put("email", fields.get("email")).put("phone", fields.get("phone")));
        return message(true, "Your booking is confirmed");
    }
}
