/*
 * Stand-in for the tour guide's account and sync server (https://www.tourguide.example/inapp/index.php and
 * https://sync.example/inapp/index.php), run on this machine (127.0.0.1:443) for the tests and the app run.
 * It keeps accounts, sessions and each user's backups per city and answers every command the app sends from
 * them: the status goes back in the X-WS header, data in the body. Premium is never granted (licence side).
 * Call start() from inside a test, not in @BeforeClass, and stop() in @AfterClass.
 */
package com.calvaza.android.u33;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SyncServer {

    public static final class Account {
        public final int userId;
        public final String screenName;
        public final String email;
        public final String password;
        /** by city (locationId) */
        public final Map<Integer, Backup> backups = new TreeMap<>();

        Account(int userId, String screenName, String email, String password) {
            this.userId = userId;
            this.screenName = screenName;
            this.email = email;
            this.password = password;
        }
    }

    /** One user's backed-up items of one city: every upload's items merged, the latest copy of each item kept. */
    public static final class Backup {
        public final int guideId;
        public final int locationId;
        public final String name;
        public final Map<String, Map<String, JsonObject>> sections = new LinkedHashMap<>();
        public final Map<String, byte[]> images = new LinkedHashMap<>();
        public long unixTime;
        public long size;

        Backup(int guideId, int locationId, String name) {
            this.guideId = guideId;
            this.locationId = locationId;
            this.name = name;
        }

        /** The retrieve json: each section's items as uploaded. */
        JsonObject json() {
            JsonObject json = new JsonObject();
            for (Map.Entry<String, Map<String, JsonObject>> section : sections.entrySet()) {
                JsonArray items = new JsonArray();
                for (JsonObject item : section.getValue().values()) {
                    items.add(item);
                }
                json.add(section.getKey(), items);
            }
            return json;
        }
    }

    /** The fields that tell one item of a section from another; a later upload of the same item replaces it. */
    private static final Map<String, String[]> ITEM_KEYS = Map.of(
            "post_cs_tours", new String[]{"cs_id"},
            "post_cs_locations", new String[]{"cs_id"},
            "post_stamp_visits", new String[]{"attr_cs_flag", "attr_cs_id"},
            "post_taken_visits", new String[]{"tour_cs_flag", "tour_cs_id"},
            "post_bookmarks", new String[]{"attr_cs_flag", "attr_cs_id"},
            "post_personal_photos", new String[]{"img_fname"},
            "post_user_tracks", new String[]{"tr_id"});

    private static HttpsServer server;
    private static final List<Account> accounts = new ArrayList<>();
    /** sid -> the account signed in on it (null until acc_login/acc_register) */
    private static final Map<String, Account> sessions = new HashMap<>();
    /** the guide catalogue: guideId (the pack_id of the backup json) -> locationId, name */
    private static final Map<Integer, Integer> guideCities = new HashMap<>();
    private static final Map<Integer, String> guideNames = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("src/test/tls/server.p12")) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/inapp/index.php", SyncServer::handle);
        server.start();
    }

    /** Stops the server and forgets everything it held. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        accounts.clear();
        sessions.clear();
        guideCities.clear();
        guideNames.clear();
    }

    /** A guide of the catalogue: backups name it by guideId (pack_id), the app lists and retrieves them by locationId. */
    public static synchronized void addGuide(int guideId, int locationId, String name) {
        guideCities.put(guideId, locationId);
        guideNames.put(guideId, name);
    }

    public static synchronized Account addAccount(String screenName, String email, String password) {
        Account account = new Account(accounts.size() + 1, screenName, email, password);
        accounts.add(account);
        return account;
    }

    /** The account with this email or screen name, or null. */
    public static synchronized Account account(String login) {
        for (Account account : accounts) {
            if (account.email.equalsIgnoreCase(login) || account.screenName.equalsIgnoreCase(login)) {
                return account;
            }
        }
        return null;
    }

    /** Forgets every sid, as the server does when a session expires. */
    public static synchronized void expireSessions() {
        sessions.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        JsonObject ws = new JsonObject();
        byte[] data;
        try {
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, form, files);
            } else {
                parseForm(new String(body, UTF_8), form);
            }
            synchronized (SyncServer.class) {
                data = answer(form, files, ws);
            }
        } catch (Exception e) {
            ws = new JsonObject();
            data = reply(ws, 0, e.toString());
        }
        exchange.getResponseHeaders().set("X-WS", ws.toString());
        exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] answer(Map<String, String> form, Map<String, byte[]> files, JsonObject ws) throws IOException {
        String command = form.getOrDefault("do", "");
        if (command.equals("auth")) {
            String sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, null);
            ws.addProperty("sid", sid);
            return reply(ws, 1, "ok");
        }
        String sid = form.get("sid");
        if (sid == null || !sessions.containsKey(sid)) {
            return reply(ws, -1, "!auth or expired sid");
        }
        Account user = sessions.get(sid);
        switch (command) {
            case "acc_login": {
                Account account = account(form.getOrDefault("user_email", ""));
                if (account == null || !account.password.equals(form.get("user_password"))) {
                    return reply(ws, 0, "Invalid login or password");
                }
                sessions.put(sid, account);
                putAccount(ws, account);
                return reply(ws, 1, "ok");
            }
            case "acc_register": {
                String screenName = form.getOrDefault("screen_name", "");
                String email = form.getOrDefault("user_email", "");
                for (Account account : accounts) {
                    if (account.screenName.equalsIgnoreCase(screenName)) {
                        ws.addProperty("err", 1);
                        return reply(ws, 2, "screen name taken");
                    }
                }
                for (Account account : accounts) {
                    if (account.email.equalsIgnoreCase(email)) {
                        ws.addProperty("err", 0);
                        return reply(ws, 2, "email exists");
                    }
                }
                Account account = addAccount(screenName, email, form.getOrDefault("user_password", ""));
                sessions.put(sid, account);
                ws.addProperty("err", 0);
                putAccount(ws, account);
                return reply(ws, 1, "ok");
            }
            case "acc_logout":
                sessions.put(sid, null);
                return reply(ws, 1, "ok");
            case "acc_recovery":
                return account(form.getOrDefault("user_email", "")) != null
                        ? reply(ws, 1, "password sent") : reply(ws, 0, "not found");
            default:
                break;
        }
        if (user == null) {
            return reply(ws, 0, "!login");
        }
        switch (command) {
            case "get_backup_list": {
                JsonArray cities = new JsonArray();
                for (Backup backup : user.backups.values()) {
                    JsonObject city = new JsonObject();
                    city.addProperty("locationId", backup.locationId);
                    city.addProperty("guideId", backup.guideId);
                    city.addProperty("cityName", backup.name);
                    city.addProperty("locationName", backup.name);
                    city.addProperty("bk_unix_date", String.valueOf(backup.unixTime));
                    city.addProperty("data_size", String.valueOf(backup.size));
                    cities.add(city);
                }
                reply(ws, 1, "ok");
                return cities.toString().getBytes(UTF_8);
            }
            case "get_backup": {
                JsonObject json = new JsonObject();
                Map<String, byte[]> images = new LinkedHashMap<>();
                for (String id : form.getOrDefault("city_ids", "").split(",")) {
                    Backup backup = id.trim().matches("\\d+") ? user.backups.get(Integer.parseInt(id.trim())) : null;
                    if (backup == null) {
                        continue;
                    }
                    for (Map.Entry<String, JsonElement> section : backup.json().entrySet()) {
                        if (!json.has(section.getKey())) {
                            json.add(section.getKey(), new JsonArray());
                        }
                        json.getAsJsonArray(section.getKey()).addAll(section.getValue().getAsJsonArray());
                    }
                    images.putAll(backup.images);
                }
                if (json.size() == 0) {
                    return reply(ws, 0, "No backup found");
                }
                reply(ws, 1, "ok");
                return zip(json, images);
            }
            case "post_backup":
                return storeBackup(user, files.get("file"), ws);
            default:
                return reply(ws, 0, "unknown command");
        }
    }

    /** Files the items of the uploaded json.txt, and its images, under the city of each item's pack_id. */
    private static byte[] storeBackup(Account user, byte[] file, JsonObject ws) throws IOException {
        if (file == null) {
            return reply(ws, 0, "No file");
        }
        String text = null;
        Map<String, byte[]> images = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (name.equals("json.txt")) {
                    text = new String(zip.readAllBytes(), UTF_8);
                } else if (!entry.isDirectory() && name.startsWith("images/")) {
                    images.put(name.substring(name.lastIndexOf('/') + 1), zip.readAllBytes());
                }
            }
        }
        if (text == null) {
            return reply(ws, 0, "No json.txt in the backup");
        }
        Map<Integer, Map<String, List<JsonObject>>> packs = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> section : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
            if (!section.getValue().isJsonArray()) {
                continue;
            }
            for (JsonElement item : section.getValue().getAsJsonArray()) {
                int pack = item.getAsJsonObject().get("pack_id").getAsInt();
                if (!guideCities.containsKey(pack)) {
                    return reply(ws, 0, "Unknown guide " + pack);
                }
                packs.computeIfAbsent(pack, k -> new LinkedHashMap<>())
                        .computeIfAbsent(section.getKey(), k -> new ArrayList<>()).add(item.getAsJsonObject());
            }
        }
        if (packs.isEmpty()) {
            return reply(ws, 0, "Nothing to back up");
        }
        long now = System.currentTimeMillis() / 1000;
        for (Map.Entry<Integer, Map<String, List<JsonObject>>> pack : packs.entrySet()) {
            int locationId = guideCities.get(pack.getKey());
            Backup backup = user.backups.computeIfAbsent(locationId,
                    k -> new Backup(pack.getKey(), locationId, guideNames.get(pack.getKey())));
            for (Map.Entry<String, List<JsonObject>> section : pack.getValue().entrySet()) {
                Map<String, JsonObject> items = backup.sections.computeIfAbsent(section.getKey(), k -> new LinkedHashMap<>());
                for (JsonObject item : section.getValue()) {
                    items.put(itemKey(section.getKey(), item), item);
                }
            }
            backup.images.putAll(images);
            backup.unixTime = now;
            backup.size = zip(backup.json(), backup.images).length;
        }
        ws.addProperty("bk_unix_date", String.valueOf(now));
        return reply(ws, 1, "ok");
    }

    private static String itemKey(String section, JsonObject item) {
        String[] fields = ITEM_KEYS.get(section);
        if (fields == null) {
            return item.toString();
        }
        StringBuilder key = new StringBuilder();
        for (String field : fields) {
            JsonElement value = item.get(field);
            key.append(value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString()).append('|');
        }
        return key.toString();
    }

    /** json.txt and the images/ dir, as the app unzips them into its retrieve folder. */
    private static byte[] zip(JsonObject json, Map<String, byte[]> images) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("json.txt"));
            zip.write(json.toString().getBytes(UTF_8));
            zip.putNextEntry(new ZipEntry("images/"));
            for (Map.Entry<String, byte[]> image : images.entrySet()) {
                zip.putNextEntry(new ZipEntry("images/" + image.getKey()));
                zip.write(image.getValue());
            }
        }
        return bytes.toByteArray();
    }

    private static void putAccount(JsonObject ws, Account account) {
        ws.addProperty("screen_name", account.screenName);
        ws.addProperty("user_id", account.userId);
        ws.addProperty("user_premium", 0);
        ws.addProperty("ur_premium_exp", "");
        ws.addProperty("user_points", 0);
        ws.addProperty("used_user_points", 0);
        ws.addProperty("user_codes", "");
    }

    /** Sets status and msg on the X-WS object; the body is empty. */
    private static byte[] reply(JsonObject ws, int status, String msg) {
        ws.addProperty("status", status);
        ws.addProperty("msg", msg);
        return new byte[0];
    }

    private static void parseForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    /** Parts are "--boundary CRLF headers CRLF CRLF value CRLF"; the app leaves off the closing "--". */
    private static void parseMultipart(byte[] body, String type, Map<String, String> form, Map<String, byte[]> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int next = indexOf(body, delimiter, at + delimiter.length);
            if (next < 0) {
                break;
            }
            int start = at + delimiter.length + 2;
            int end = next - 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (headEnd >= 0 && headEnd + 4 <= end) {
                String head = new String(body, start, headEnd - start, ISO_8859_1);
                Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    byte[] value = Arrays.copyOfRange(body, headEnd + 4, end);
                    if (head.contains("filename=")) {
                        files.put(name.group(1), value);
                    } else {
                        form.put(name.group(1), new String(value, UTF_8).trim());
                    }
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return -1;
    }
}
