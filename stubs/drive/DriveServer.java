/*
 * Stand-in for the Google Drive v3 service (not part of the app): a small HTTP server on loopback
 * that keeps, in memory, the files that the app's Drive client creates, and serves them back in
 * Drive's JSON shape. The app reaches it through the "drive_root_url" setting
 * (http://127.0.0.1:PORT/; default Drive.DEFAULT_ROOT_URL), under the client's service path
 * "drive/v3/" and upload path "upload/drive/v3/". Only the calls the app makes:
 *
 *   GET    /drive/v3/files?q=..&spaces=..&fields=..   files.list (q: 'ID' in parents, trashed,
 *                                                     mimeType, name, sharedWithMe joined by "and")
 *   POST   /drive/v3/files                            files.create (metadata only, e.g. folders)
 *   POST   /upload/drive/v3/files?uploadType=resumable   files.create with content (the client's
 *                                                     default upload: a start, then the PUT below)
 *   GET    /drive/v3/files/ID[?alt=media]             files.get (metadata, or the content; Range)
 *   PATCH  /drive/v3/files/ID                         files.update (metadata)
 *   PATCH  /upload/drive/v3/files/ID?uploadType=resumable   files.update with content
 *   PUT    /upload/drive/v3/files?upload_id=..        the content of a resumable upload
 *   DELETE /drive/v3/files/ID                         files.delete
 *   GET    /drive/v3/about?fields=user                about.get (the account it was started with)
 *
 * The client sends PATCH as POST with X-HTTP-Method-Override, and may gzip request bodies; both are
 * understood. Every call needs an "Authorization: Bearer ..." header (401 otherwise). "root" and
 * "appDataFolder" are aliases of two folders made at start; files under appDataFolder are in the
 * appDataFolder space, the others in "drive". Nothing is shared with the account.
 *
 * Tests: DriveServer.start(0, "reader@example.com") and rootUrl(server) for the setting.
 * A run: java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
 *          stubs/drive/DriveServer.java [port] [account email]
 * then set drive_root_url to the printed address.
 */
package drive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveServer {
    public static final String FOLDER = "application/vnd.google-apps.folder";

    /** A stored file: its metadata in Drive's field names, and its content. */
    static final class Stored {
        final JsonObject meta;
        byte[] content = new byte[0];

        Stored(JsonObject meta) {
            this.meta = meta;
        }
    }

    /** A resumable upload: the file it creates (id null) or updates, the metadata sent, and the
     * query of its start (fields, parents to move). */
    static final class Session {
        final String fileId;
        final JsonObject meta;
        final Map<String, String> query;

        Session(String fileId, JsonObject meta, Map<String, String> query) {
            this.fileId = fileId;
            this.meta = meta;
            this.query = query;
        }
    }

    private final Map<String, Stored> files = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final String account;
    private final String rootId = newId();
    private final String appDataId = newId();
    private final Gson gson = new Gson();

    private DriveServer(String account) {
        this.account = account;
        files.put(rootId, new Stored(folder(rootId, "My Drive", "drive")));
        files.put(appDataId, new Stored(folder(appDataId, "Application Data", "appDataFolder")));
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one) for one account. */
    public static HttpServer start(int port, String account) throws IOException {
        DriveServer drive = new DriveServer(account);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                drive.handle(exchange);
            } catch (RuntimeException e) {
                drive.error(exchange, 400, "invalid", String.valueOf(e.getMessage()));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** The value for the "drive_root_url" setting. */
    public static String rootUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? args[1] : "reader@example.com");
        System.out.println("Drive stand-in at " + rootUrl(server) + " (set drive_root_url to it)");
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private static JsonObject folder(String id, String name, String space) {
        JsonObject meta = new JsonObject();
        meta.addProperty("kind", "drive#file");
        meta.addProperty("id", id);
        meta.addProperty("name", name);
        meta.addProperty("mimeType", FOLDER);
        meta.add("parents", new JsonArray());
        JsonArray spaces = new JsonArray();
        spaces.add(space);
        meta.add("spaces", spaces);
        meta.addProperty("trashed", false);
        return meta;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) {
            method = override;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty bearer token is accepted and never checked against the account, unlike
        // Drive, which answers 401 for a token it does not know.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() == "Bearer ".length()) {
            error(exchange, 401, "authError", "Request is missing required authentication credential.");
            return;
        }
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = body(exchange);

        if (path.equals("/drive/v3/about") && method.equals("GET")) {
            JsonObject user = new JsonObject();
            user.addProperty("kind", "drive#user");
            user.addProperty("displayName", account.substring(0, account.indexOf('@') < 0 ? account.length() : account.indexOf('@')));
            user.addProperty("emailAddress", account);
            user.addProperty("me", true);
            JsonObject about = new JsonObject();
            about.addProperty("kind", "drive#about");
            about.add("user", user);
            json(exchange, 200, about, query.get("fields"));
        } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
            list(exchange, query);
        } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
            json(exchange, 200, create(parse(body), new byte[0]).meta, query.get("fields"));
        } else if (path.startsWith("/drive/v3/files/")) {
            String id = resolve(URLDecoder.decode(path.substring("/drive/v3/files/".length()), StandardCharsets.UTF_8));
            Stored file = files.get(id);
            if (file == null) {
                error(exchange, 404, "notFound", "File not found: " + id + ".");
            } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                media(exchange, file);
            } else if (method.equals("GET")) {
                json(exchange, 200, file.meta, query.get("fields"));
            } else if (method.equals("PATCH")) {
                update(file, parse(body), query);
                json(exchange, 200, file.meta, query.get("fields"));
            } else if (method.equals("DELETE")) {
                delete(id);
                exchange.sendResponseHeaders(204, -1);
            } else {
                error(exchange, 405, "methodNotAllowed", "Method not allowed: " + method);
            }
        } else if (path.startsWith("/upload/drive/v3/files")) {
            upload(exchange, method, path.substring("/upload/drive/v3/files".length()), query, body);
        } else {
            error(exchange, 404, "notFound", "Not Found");
        }
    }

    /** files.list: the files of the asked spaces matching every term of q. */
    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        // Every match comes back in one response with no nextPageToken, and pageSize and pageToken
        // are ignored, whereas Drive pages its results.
        List<String> spaces = List.of(query.getOrDefault("spaces", "drive").split(","));
        List<String[]> terms = terms(query.getOrDefault("q", ""));
        JsonArray found = new JsonArray();
        for (Stored file : files.values()) {
            String id = file.meta.get("id").getAsString();
            if (id.equals(rootId) || id.equals(appDataId) || !spaces.contains(space(file))) {
                continue;
            }
            boolean match = true;
            for (String[] term : terms) {
                match &= matches(file, term);
            }
            if (match) {
                found.add(file.meta);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.addProperty("incompleteSearch", false);
        result.add("files", found);
        json(exchange, 200, result, query.get("fields"));
    }

    private static final Pattern IN_PARENTS = Pattern.compile("'([^']*)'\\s+in\\s+parents");
    private static final Pattern COMPARE = Pattern.compile("(\\w+)\\s*(=|!=|contains)\\s*('([^']*)'|true|false)");

    /** The terms of a query joined by "and": {"parent", id} or {field, operator, value}. */
    private List<String[]> terms(String q) {
        List<String[]> terms = new ArrayList<>();
        // Only terms joined by "and" are read here, and "or", "not" or any field other than those
        // matches() knows throws and so answers 400, where Drive accepts them.
        for (String part : q.split("(?i)\\s+and\\s+")) {
            String term = part.trim().replaceAll("^\\(+|\\)+$", "").trim();
            if (term.isEmpty()) {
                continue;
            }
            Matcher in = IN_PARENTS.matcher(term);
            Matcher compare = COMPARE.matcher(term);
            if (in.matches()) {
                terms.add(new String[] {"parent", resolve(in.group(1))});
            } else if (compare.matches()) {
                terms.add(new String[] {compare.group(1), compare.group(2),
                        compare.group(4) != null ? compare.group(4) : compare.group(3)});
            } else {
                throw new IllegalArgumentException("Invalid Value: " + term);
            }
        }
        return terms;
    }

    private boolean matches(Stored file, String[] term) {
        if (term[0].equals("parent")) {
            for (JsonElement parent : file.meta.getAsJsonArray("parents")) {
                if (parent.getAsString().equals(term[1])) {
                    return true;
                }
            }
            return false;
        }
        String value;
        switch (term[0]) {
            case "sharedWithMe":
                // sharedWithMe is always false here because nothing is ever shared, whereas Drive
                // reports files that others share with the account.
                value = "false";
                break;
            case "trashed":
            case "mimeType":
            case "name":
                value = file.meta.get(term[0]).getAsString();
                break;
            default:
                throw new IllegalArgumentException("Invalid Value: " + term[0]);
        }
        switch (term[1]) {
            case "=":
                return value.equals(term[2]);
            case "!=":
                return !value.equals(term[2]);
            default:
                // contains matches anywhere in the value here, while Drive's contains on name only
                // matches from the start of a word.
                return value.contains(term[2]);
        }
    }

    /** files.create: a new file under the asked parents (My Drive when none). */
    private Stored create(JsonObject asked, byte[] content) {
        String id = newId();
        JsonObject meta = new JsonObject();
        meta.addProperty("kind", "drive#file");
        meta.addProperty("id", id);
        meta.addProperty("name", asked.has("name") ? asked.get("name").getAsString() : "Untitled");
        meta.addProperty("mimeType", asked.has("mimeType") ? asked.get("mimeType").getAsString() : "application/octet-stream");
        JsonArray parents = new JsonArray();
        if (asked.has("parents")) {
            for (JsonElement parent : asked.getAsJsonArray("parents")) {
                parents.add(resolve(parent.getAsString()));
            }
        } else {
            parents.add(rootId);
        }
        meta.add("parents", parents);
        meta.addProperty("trashed", false);
        meta.addProperty("createdTime", Instant.now().toString());
        Stored file = new Stored(meta);
        JsonArray spaces = new JsonArray();
        spaces.add(parents.size() > 0 && space(files.get(parents.get(0).getAsString())).equals("appDataFolder") ? "appDataFolder" : "drive");
        meta.add("spaces", spaces);
        setContent(file, content);
        files.put(id, file);
        return file;
    }

    /** files.update: the writable fields sent, the parents moved as asked. */
    private void update(Stored file, JsonObject asked, Map<String, String> query) {
        for (String field : new String[] {"name", "mimeType", "trashed", "description"}) {
            if (asked.has(field)) {
                file.meta.add(field, asked.get(field));
            }
        }
        JsonArray parents = file.meta.getAsJsonArray("parents");
        if (query.containsKey("removeParents")) {
            for (String parent : query.get("removeParents").split(",")) {
                parents.remove(new com.google.gson.JsonPrimitive(resolve(parent)));
            }
        }
        if (query.containsKey("addParents")) {
            for (String parent : query.get("addParents").split(",")) {
                parents.add(resolve(parent));
            }
        }
        file.meta.addProperty("modifiedTime", Instant.now().toString());
    }

    private void setContent(Stored file, byte[] content) {
        file.content = content;
        file.meta.addProperty("modifiedTime", Instant.now().toString());
        if (!file.meta.get("mimeType").getAsString().equals(FOLDER)) {
            file.meta.addProperty("size", String.valueOf(content.length));
        }
    }

    /** files.delete: the file and everything under it. */
    private void delete(String id) {
        files.remove(id);
        for (Stored child : new ArrayList<>(files.values())) {
            for (JsonElement parent : child.meta.getAsJsonArray("parents")) {
                if (parent.getAsString().equals(id)) {
                    delete(child.meta.get("id").getAsString());
                    break;
                }
            }
        }
    }

    /** Uploads: resumable (start, then PUT of the content), the client's only kind. */
    private void upload(HttpExchange exchange, String method, String rest, Map<String, String> query, byte[] body)
            throws IOException {
        String fileId = rest.startsWith("/") ? resolve(URLDecoder.decode(rest.substring(1), StandardCharsets.UTF_8)) : null;
        if (fileId != null && !files.containsKey(fileId)) {
            error(exchange, 404, "notFound", "File not found: " + fileId + ".");
            return;
        }
        String type = query.getOrDefault("uploadType", "");
        // The whole PUT body is taken as the complete content in one request; chunks with
        // Content-Range and Drive's 308 replies for an unfinished upload are not handled.
        if (method.equals("PUT") && query.containsKey("upload_id")) {
            Session session = sessions.remove(query.get("upload_id"));
            if (session == null) {
                error(exchange, 404, "notFound", "Upload session not found.");
                return;
            }
            finish(exchange, session.fileId, session.meta, body, session.query);
        } else if (type.equals("resumable")) {
            String uploadId = newId();
            JsonObject meta = parse(body);
            String contentType = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
            if (fileId == null && !meta.has("mimeType") && contentType != null) {
                meta.addProperty("mimeType", contentType);
            }
            sessions.put(uploadId, new Session(fileId, meta, query));
            String location = "http://127.0.0.1:" + exchange.getLocalAddress().getPort()
                    + exchange.getRequestURI().getRawPath() + "?uploadType=resumable&upload_id=" + uploadId;
            exchange.getResponseHeaders().add("Location", location);
            exchange.sendResponseHeaders(200, -1);
        } else {
            // Only resumable uploads are served; uploadType=multipart or media, which Drive
            // accepts, answers 400 here.
            error(exchange, 400, "invalid", "Invalid uploadType: " + type);
        }
    }

    private void finish(HttpExchange exchange, String fileId, JsonObject meta, byte[] content, Map<String, String> query)
            throws IOException {
        Stored file;
        if (fileId == null) {
            file = create(meta, content);
        } else {
            file = files.get(fileId);
            update(file, meta, query);
            setContent(file, content);
        }
        json(exchange, 200, file.meta, query.get("fields"));
    }

    /** alt=media: the content, or the asked byte range of it (206). */
    private void media(HttpExchange exchange, Stored file) throws IOException {
        byte[] content = file.content;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = content.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=") && content.length > 0) {
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            // A suffix range such as bytes=-500, which Drive honours, has an empty start here,
            // fails to parse and answers 400.
            from = Integer.parseInt(ends[0]);
            if (ends.length > 1 && !ends[1].isEmpty()) {
                to = (int) Math.min(to, Long.parseLong(ends[1]));
            }
            if (from > to) {
                error(exchange, 416, "requestedRangeNotSatisfiable", "Request range not satisfiable");
                return;
            }
            status = 206;
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }
        exchange.getResponseHeaders().add("Content-Type", file.meta.get("mimeType").getAsString());
        int length = to - from + 1;
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content, from, length);
            }
        }
    }

    private String resolve(String id) {
        if (id.equals("root")) {
            return rootId;
        }
        return id.equals("appDataFolder") ? appDataId : id;
    }

    private String space(Stored file) {
        return file.meta.getAsJsonArray("spaces").get(0).getAsString();
    }

    private JsonObject parse(byte[] body) {
        if (body.length == 0) {
            return new JsonObject();
        }
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            byte[] raw = in.readAllBytes();
            if (raw.length == 0) {
                return raw;
            }
            in = new GZIPInputStream(new ByteArrayInputStream(raw));
        }
        return in.readAllBytes();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** Answers a JSON object, cut down to the asked fields ("id,name", "files(id, name)"). */
    private void json(HttpExchange exchange, int status, JsonObject object, String fields) throws IOException {
        // With no fields parameter the whole stored metadata is sent, while Drive v3 answers only
        // a default subset (kind, id, name, mimeType).
        byte[] bytes = gson.toJson(fields == null || fields.trim().equals("*") ? object : select(object, fields))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The partial response of a "fields" selection. */
    private static JsonObject select(JsonObject object, String fields) {
        JsonObject selected = new JsonObject();
        for (String field : splitTop(fields)) {
            int open = field.indexOf('(');
            String name = (open < 0 ? field : field.substring(0, open)).trim();
            JsonElement value = object.get(name);
            if (value == null) {
                continue;
            }
            if (open >= 0) {
                String inner = field.substring(open + 1, field.lastIndexOf(')'));
                if (value.isJsonArray()) {
                    JsonArray items = new JsonArray();
                    for (JsonElement item : value.getAsJsonArray()) {
                        items.add(select(item.getAsJsonObject(), inner));
                    }
                    value = items;
                } else {
                    value = select(value.getAsJsonObject(), inner);
                }
            }
            selected.add(name, value);
        }
        return selected;
    }

    private static List<String> splitTop(String fields) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        StringBuilder current = new StringBuilder();
        for (char c : fields.toCharArray()) {
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                parts.add(current.toString().trim());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (current.toString().trim().length() > 0) {
            parts.add(current.toString().trim());
        }
        return parts;
    }

    private void error(HttpExchange exchange, int code, String reason, String message) throws IOException {
        JsonObject item = new JsonObject();
        item.addProperty("domain", "global");
        item.addProperty("reason", reason);
        item.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(item);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject wrapper = new JsonObject();
        wrapper.add("error", error);
        json(exchange, code, wrapper, null);
    }
}
