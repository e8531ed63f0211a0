/*
 * Stand-in for the customer server ("ServCust", https://mobile.example/ServCustomer2/), which can't
 * be had here: a small HTTPS server with the endpoints the app calls. Accounts and platforms come
 * from <data dir>/accounts.json, report data from CSV files <data dir>/data/<platform>/<type>/<path>.
 * Sign-in is a plain check of id and password; expiry is not judged.
 *
 * Run: java -cp <class path> servcust.ServCust <data dir> <key store .p12> [port]
 */
package servcust;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServCust {
    private static final String BASE = "/ServCustomer2/rest/api/";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path dir;

    ServCust(Path dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args[0]);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ServCust servCust = new ServCust(dir);
        server.createContext(BASE, servCust::handle);
        server.start();
        System.out.println("ServCust stand-in on port " + port + ", data in " + dir);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String call = exchange.getRequestURI().getPath().substring(BASE.length());
            answer = answer(call, exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.isEmpty() ? 404 : 200, answer.isEmpty() ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    synchronized String answer(String call, String contentType, byte[] body) throws IOException {
        switch (call) {
            case "fah/userlogin":
                return userLogin(form(contentType, body));
            case "fah/platformlogin": {
                Map<String, String> form = form(contentType, body);
                JsonObject platform = platform(form.get("id"));
                return number(platform != null && str(platform, "password").equals(form.get("password")) ? 0 : 21);
            }
            case "fah/changepassword":
                return changePassword(form(contentType, body));
            case "fah/changeplatformname":
                return changeNames(json(body), "platforms", null);
            case "fah/changemachinename": {
                JsonObject request = json(body);
                return changeNames(request, "machines", platform(str(request, "id")));
            }
            case "data/get":
                return getData(json(body));
            case "data/save":
                return saveData(json(body));
            default:
                return "";
        }
    }

    private String userLogin(Map<String, String> form) throws IOException {
        JsonObject account = account(form.get("id"));
        if (account == null) return number(20);
        if (!str(account, "password").equals(form.get("password"))) return number(21);
        JsonArray platforms = new JsonArray();
        for (JsonElement id : account.getAsJsonArray("platforms")) {
            JsonObject platform = platform(id.getAsString()).deepCopy();
            platform.remove("password");
            platforms.add(platform);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("number", 0);
        reply.add("data", platforms);
        return reply.toString();
    }

    private String changePassword(Map<String, String> form) throws IOException {
        JsonObject accounts = accounts();
        JsonObject account = find(accounts.getAsJsonArray("accounts"), form.get("id"));
        if (account == null) return number(20);
        if (!str(account, "password").equals(form.get("password"))) return number(21);
        account.addProperty("password", form.get("newPassword"));
        write(accounts);
        return number(0);
    }

    /** Renames the platforms (inPlatform null) or the machines of one platform by their ids. */
    private String changeNames(JsonObject request, String listName, JsonObject inPlatform) throws IOException {
        JsonObject accounts = accounts();
        JsonArray targets = inPlatform == null ? accounts.getAsJsonArray("platforms")
                : find(accounts.getAsJsonArray("platforms"), str(inPlatform, "id")).getAsJsonArray("machines");
        for (JsonElement change : request.getAsJsonArray(listName)) {
            JsonObject target = find(targets, str(change.getAsJsonObject(), "id"));
            if (target == null) return number(1);
            target.addProperty("name", str(change.getAsJsonObject(), "name"));
        }
        write(accounts);
        return number(0);
    }

    /** Joins the rows of every file that the paths name; "A|~|B" names every file from A to B. */
    private String getData(JsonObject request) throws IOException {
        Path typeDir = dir.resolve("data").resolve(str(request, "id")).resolve(str(request, "type"));
        List<String> header = null;
        JsonArray rows = new JsonArray();
        for (JsonElement path : request.getAsJsonArray("path")) {
            for (Path file : files(typeDir, path.getAsString())) {
                List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
                if (lines.isEmpty()) continue;
                if (header == null) header = cells(lines.get(0));
                for (String line : lines.subList(1, lines.size())) {
                    if (!line.isEmpty()) rows.add(GSON.toJsonTree(cells(line)));
                }
            }
        }
        if (header == null) return number(1);
        Map<String, Integer> columns = new LinkedHashMap<>();
        for (int i = 0; i < header.size(); i++) columns.put(header.get(i), i);
        JsonObject data = new JsonObject();
        data.addProperty("id", str(request, "id"));
        data.addProperty("type", str(request, "type"));
        data.addProperty("version", "1.0");
        data.add("header", GSON.toJsonTree(columns));
        data.add("data", rows);
        JsonObject reply = new JsonObject();
        reply.addProperty("number", 0);
        reply.add("data", data);
        return reply.toString();
    }

    private static List<Path> files(Path typeDir, String path) throws IOException {
        String[] range = path.split("\\|~\\|");
        String from = relative(range[0]);
        String to = relative(range[range.length - 1]);
        if (!Files.isDirectory(typeDir)) return new ArrayList<>();
        try (Stream<Path> all = Files.walk(typeDir)) {
            return all.filter(Files::isRegularFile)
                    .filter(p -> {
                        String name = relative(typeDir.relativize(p).toString().replace(File.separatorChar, '/'));
                        return name.compareTo(from) >= 0 && name.compareTo(to) <= 0;
                    })
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    private static String relative(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** Writes each path's table as a CSV file, the header first. */
    private String saveData(JsonObject request) throws IOException {
        Path typeDir = dir.resolve("data").resolve(str(request, "id")).resolve(str(request, "type"));
        List<String> header = new ArrayList<>();
        request.getAsJsonArray("header").forEach(h -> header.add(h.getAsString()));
        JsonArray paths = request.getAsJsonArray("path");
        JsonArray tables = request.getAsJsonArray("data");
        for (int i = 0; i < paths.size(); i++) {
            StringBuilder csv = new StringBuilder(String.join(",", header)).append('\n');
            for (JsonElement row : tables.get(i).getAsJsonArray()) {
                List<String> cells = new ArrayList<>();
                row.getAsJsonArray().forEach(c -> cells.add(c.getAsString()));
                csv.append(String.join(",", cells)).append('\n');
            }
            Path file = typeDir.resolve(relative(paths.get(i).getAsString()));
            Files.createDirectories(file.getParent());
            Files.write(file, csv.toString().getBytes(StandardCharsets.UTF_8));
        }
        return number(0);
    }

    private static List<String> cells(String line) {
        List<String> cells = new ArrayList<>();
        for (String cell : line.split(",", -1)) cells.add(cell);
        return cells;
    }

    /** The fields of a multipart form (OkHttp's MultipartBody: each part "form-data; name=..."). */
    static Map<String, String> form(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        for (String part : new String(body, StandardCharsets.UTF_8).split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headersEnd < 0 || name < 0 || name > headersEnd) continue;
            String value = part.substring(headersEnd + 4);
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }

    private JsonObject accounts() throws IOException {
        return GSON.fromJson(Files.readString(dir.resolve("accounts.json")), JsonObject.class);
    }

    private void write(JsonObject accounts) throws IOException {
        Files.writeString(dir.resolve("accounts.json"), GSON.toJson(accounts));
    }

    private JsonObject account(String id) throws IOException {
        return find(accounts().getAsJsonArray("accounts"), id);
    }

    private JsonObject platform(String id) throws IOException {
        return find(accounts().getAsJsonArray("platforms"), id);
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject json(byte[] body) {
        return GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static String str(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String number(int number) {
        return "{\"number\":" + number + "}";
    }
}
