// Stand-in for the school backend that the app talks to, which can't be had here: a plain JDK
// HttpServer on loopback that answers the calls the app makes, with only what the app reads.
// Its starting data comes from stubs/backend-data.json, or from the JSON file whose path is given.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    /** The port that res/values/strings.xml names in base_url and profil_url. */
    public static final int PORT = 8765;
    public static final String DEFAULT_DATA = "stubs/backend-data.json";

    /** users, schools, classes and home, as read from the data file and changed by the calls. */
    public final JSONObject data;
    /** The path of each call, in order, and the text fields that each path last received. */
    public final List<String> requests = new ArrayList<>();
    public final Map<String, Map<String, String>> received = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, byte[]> profileImages = new HashMap<>();
    private final HttpServer server;

    public static Backend start(String dataPath) throws IOException, JSONException {
        return new Backend(new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8)));
    }

    private Backend(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/api/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "{\"status\":0}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type, params, files);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), params);
        }
        requests.add(path);
        received.put(path, params);

        Matcher profile = Pattern.compile("profil/(\\d+)/image").matcher(path);
        if (profile.matches() || path.endsWith("image/")) {
            byte[] image = profile.matches() ? profileImages.get(profile.group(1)) : images.get(params.get("name"));
            reply(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
            return;
        }
        if (path.equals("login")) {
            JSONObject user = find(data.getJSONArray("users"), "email", params.get("email"));
            if (user == null || !user.getString("password").equals(params.get("password"))) {
                json(exchange, 200, new JSONObject().put("status", 0));
                return;
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, user);
            json(exchange, 200, new JSONObject().put("status", 1).put("token", token).put("user", person(user)));
            return;
        }
        JSONObject user = sessions.get(params.get("token"));
        if (user == null) {
            json(exchange, 401, new JSONObject().put("status", 0));
            return;
        }
        String[] parts = path.split("/");
        boolean post = exchange.getRequestMethod().equals("POST");
        if (path.equals("home") && !post) {
            JSONObject menu = new JSONObject()
                    .put("school", entries(data.getJSONArray("schools"), user.getJSONArray("schools")))
                    .put("class", entries(data.getJSONArray("classes"), user.getJSONArray("classes")));
            json(exchange, 200, new JSONObject().put("status", 1).put("news", data.getJSONArray("home"))
                    .put("can_post", user.getBoolean("can_post")).put("menu", menu));
        } else if (path.equals("home")) {
            if (!user.getBoolean("can_post")) {
                json(exchange, 403, new JSONObject().put("status", 0));
                return;
            }
            JSONObject news = newPost(data.getJSONArray("home"), params, user, true).put("html", "");
            if (files.containsKey("Bild")) {
                String name = UUID.randomUUID() + ".jpg";
                images.put(name, files.get("Bild"));
                news.put("image", name);
            }
            json(exchange, 200, new JSONObject().put("status", 1));
        } else if ((parts[0].equals("schule") || parts[0].equals("klasse")) && parts.length == 2) {
            JSONObject group = group(parts[0], parts[1], user);
            if (group == null) {
                json(exchange, 403, new JSONObject().put("status", 0));
                return;
            }
            JSONArray news = new JSONArray();
            JSONArray posts = group.getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject item = new JSONObject(posts.getJSONObject(i).toString());
                item.put("user", person(find(data.getJSONArray("users"), "id", item.getString("user_id"))));
                if (parts[0].equals("klasse")) {
                    item.put("class_id", group.getInt("id"));
                }
                JSONArray comments = item.optJSONArray("comments");
                for (int j = 0; comments != null && j < comments.length(); j++) {
                    JSONObject comment = comments.getJSONObject(j);
                    comment.put("user", person(find(data.getJSONArray("users"), "id", comment.getString("user_id"))));
                }
                item.put("comments", comments == null ? new JSONArray() : comments);
                news.put(item);
            }
            JSONObject answer = new JSONObject().put("status", 1).put("news", news);
            json(exchange, 200, parts[0].equals("klasse") ? answer.put("can_comment", true) : answer);
        } else if (post && parts.length == 6 && parts[0].equals("klasse") && parts[5].equals("add")) {
            JSONObject group = group("klasse", parts[1], user);
            JSONObject news = group == null ? null : find(group.getJSONArray("posts"), "id", parts[3]);
            String text = params.get("text");
            if (news == null || text == null || text.trim().isEmpty()) {
                json(exchange, news == null ? 404 : 400, new JSONObject().put("status", 0));
                return;
            }
            if (!news.has("comments")) {
                news.put("comments", new JSONArray());
            }
            newPost(news.getJSONArray("comments"), params, user, false);
            json(exchange, 200, new JSONObject().put("status", 1));
        } else if (path.equals("notifications")) {
            json(exchange, 200, new JSONObject().put("status", 1).put("notifications", user.getJSONArray("notifications")));
        } else if (post && path.equals("einstellungen/updateProfilImage") && files.containsKey("Bild")) {
            profileImages.put(user.getString("id"), files.get("Bild"));
            json(exchange, 200, new JSONObject().put("status", 1));
        } else if (post && path.equals("push") && params.containsKey("key")) {
            user.put("push_key", params.get("key"));
            json(exchange, 200, new JSONObject().put("status", 1));
        } else {
            json(exchange, 404, new JSONObject().put("status", 0));
        }
    }

    /** Adds a post (first) or comment (last) by the user to the list, with the next free id. */
    private JSONObject newPost(JSONArray list, Map<String, String> params, JSONObject user, boolean first) throws JSONException {
        int id = 1;
        for (int i = 0; i < list.length(); i++) {
            id = Math.max(id, list.getJSONObject(i).getInt("id") + 1);
        }
        JSONObject item = new JSONObject().put("id", id).put("text", params.get("text")).put("user_id", user.getInt("id"))
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (params.containsKey("headline")) {
            item.put("headline", params.get("headline"));
        }
        for (int i = list.length(); first && i > 0; i--) {
            list.put(i, list.get(i - 1));
        }
        list.put(first ? 0 : list.length(), item);
        return item;
    }

    /** The school ("schule") or class ("klasse") with that id, when the user belongs to it. */
    private JSONObject group(String kind, String id, JSONObject user) throws JSONException {
        boolean school = kind.equals("schule");
        JSONArray mine = user.getJSONArray(school ? "schools" : "classes");
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getString(i).equals(id)) {
                return find(data.getJSONArray(school ? "schools" : "classes"), "id", id);
            }
        }
        return null;
    }

    private static JSONArray entries(JSONArray all, JSONArray ids) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject entry = find(all, "id", ids.getString(i));
            result.put(new JSONObject().put("id", entry.getInt("id")).put("name", entry.getString("name")));
        }
        return result;
    }

    private static JSONObject person(JSONObject user) throws JSONException {
        return new JSONObject().put("id", user.getInt("id")).put("vorname", user.getString("vorname"))
                .put("nachname", user.getString("nachname"));
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static void readForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, Math.max(eq, 0)), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body into text fields and files, byte for byte. */
    private static void readMultipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headerEnd).contains("filename=")) {
                files.put(name.group(1), content);
            } else {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
