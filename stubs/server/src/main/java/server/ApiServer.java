/*
 * Stand-in for the app's server (api.example, music-app.example, payments.example and the feed
 * host), which can't be had here. A small working replacement over HTTPS on this machine: accounts,
 * sessions, at most two signed-in devices a user, the catalogue from stubs/server/catalogue.json,
 * files from stubs/server/files. Answers have the shapes the app's parsers read. The app reaches it
 * through the setting vallerix.server (see WebInterface).
 *
 * Start: ApiServer.main [port] [keystore] [password], or ApiServer.start from a test.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    static final String SESSION_SALT = "SESSION_SALT_PLACEHOLDER";
    static final int DEVICE_LIMIT = 2;
    static final File HOME = new File(System.getProperty("vallerix.stubs", "stubs/server"));

    static class User {
        int id;
        String firstName, lastName, email, password, registerType, socialId, profileImage = "";
        String pushNotification = "1", emailNotification = "1";
        final Set<String> purchasedAlbums = new HashSet<>();
        // what the user has paid and not yet spent on an album
        double credit;
    }

    static class Device {
        String uniqueId, deviceType, deviceName, deviceToken, session;
        boolean isLogin;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    // the profile photos that users uploaded, served at /profile/<userId>.jpg
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<Integer, Map<String, Device>> devices = new HashMap<>();
    private final JsonObject catalogue;
    private final SecureRandom random = new SecureRandom();
    private HttpsServer https;
    private boolean paymentsPaid = false;

    ApiServer() throws Exception {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File(HOME, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File keystore = new File(args.length > 1 ? args[1] : "target/stub-server/keystore.jks");
        ApiServer server = start(port, keystore, args.length > 2 ? args[2] : "changeit");
        System.out.println("Server stand-in at " + server.url());
    }

    public static ApiServer start(int port, File keystore, String password) throws Exception {
        ApiServer server = new ApiServer();
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.https.createContext("/", server::handle);
        server.https.start();
        return server;
    }

    public String url() {
        return "https://localhost:" + https.getAddress().getPort();
    }

    public void stop() {
        https.stop(0);
    }

    // The catalogue that the stand-in serves, for a test to change
    public JsonObject catalogue() {
        return catalogue;
    }

    // Only a test's own call makes the payment endpoints answer paid
    public void setPaymentsPaid(boolean paid) {
        paymentsPaid = paid;
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/profile/")) {
                byte[] photo;
                synchronized (this) {
                    photo = photos.get(path.substring("/profile/".length()));
                }
                send(exchange, photo == null ? 404 : 200, photo == null ? new byte[0] : photo);
                return;
            }
            if (path.startsWith("/files/")) {
                File file = new File(new File(HOME, "files"), path.substring("/files/".length()));
                if (!file.isFile() || !file.getParentFile().equals(new File(HOME, "files"))) {
                    send(exchange, 404, new byte[0]);
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Map<String, String> form = form(exchange);
            JsonObject answer;
            synchronized (this) {
                answer = path.contains("/media/recent") ? feed(exchange.getRequestURI().getPath(), form)
                        : answer(path.substring(path.lastIndexOf('/') + 1), form);
            }
            send(exchange, answer == null ? 404 : 200,
                    (answer == null ? "" : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, new byte[0]);
            } catch (Exception ignored) {
            }
        }
    }

    JsonObject answer(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "register": return register(p);
            case "login": return login(p);
            case "registerSocial": return registerSocial(p);
            case "forgetPassword": return forgetPassword(p);
            case "logout_user_device": return logoutDevice(p, false);
            case "logout": return logoutDevice(p, true);
            case "get_user_devices": return userDevices(p);
            case "tracks_with_album": return tracks(p);
            case "updateProfile": return updateProfile(p);
            case "getNotifications": return notifications(p);
            case "all": return theme(p);
            case "stripe":
            case "razorpay": return payment(p);
            case "subscription": return subscription(p);
            default: return null;
        }
    }

    private JsonObject register(Map<String, String> p) {
        if (findByEmail(p.get("email")) != null) {
            return status(0, "This email address is already registered.");
        }
        newUser(p);
        return status(1, "Registration successful. Please sign in.");
    }

    private User newUser(Map<String, String> p) {
        User user = new User();
        user.id = users.size() + 1;
        user.firstName = p.getOrDefault("firstName", "");
        user.lastName = p.getOrDefault("lastName", "");
        user.email = p.getOrDefault("email", "");
        user.password = p.getOrDefault("password", "");
        user.registerType = p.getOrDefault("registerType", "App");
        user.socialId = p.getOrDefault("socialId", "");
        user.profileImage = p.getOrDefault("profileImage", "");
        users.put(user.id, user);
        devices.put(user.id, new LinkedHashMap<String, Device>());
        return user;
    }

    private User findByEmail(String email) {
        for (User user : users.values()) {
            if (!user.email.isEmpty() && user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private JsonObject login(Map<String, String> p) {
        User user = findByEmail(p.get("email"));
        if (user == null || !"App".equals(user.registerType) || !user.password.equals(p.get("password"))) {
            return status(0, "Invalid email or password.");
        }
        return signIn(user, p);
    }

    private JsonObject registerSocial(Map<String, String> p) {
        User user = null;
        for (User u : users.values()) {
            if (u.socialId.equals(p.get("socialId")) && u.registerType.equals(p.get("registerType"))) user = u;
        }
        if (user == null) user = findByEmail(p.get("email"));
        if (user == null) user = newUser(p);
        return signIn(user, p);
    }

    // Signs the device in, unless the user has DEVICE_LIMIT others signed in: then 105 with their list
    private JsonObject signIn(User user, Map<String, String> p) {
        Map<String, Device> userDevices = devices.get(user.id);
        Device device = userDevices.get(p.getOrDefault("device_unique_id", ""));
        if (device == null) {
            device = new Device();
            device.uniqueId = p.getOrDefault("device_unique_id", "");
            userDevices.put(device.uniqueId, device);
        }
        device.deviceType = p.getOrDefault("deviceType", "1");
        device.deviceName = p.getOrDefault("device_name", "");
        device.deviceToken = p.getOrDefault("deviceToken", "");
        device.session = Long.toString(Math.abs(random.nextLong()));
        if (!device.isLogin && signedIn(user).size() >= DEVICE_LIMIT) {
            JsonObject answer = status(105, "You are signed in on " + DEVICE_LIMIT
                    + " devices already. Log one of them out to sign in here.");
            JsonObject userData = new JsonObject();
            userData.addProperty("userId", "" + user.id);
            userData.addProperty("session", device.session);
            answer.add("userData", userData);
            answer.add("deviceList", deviceList(user));
            return answer;
        }
        device.isLogin = true;
        JsonObject answer = status(1, "Signed in.");
        answer.add("userData", userData(user, device));
        return answer;
    }

    private JsonObject userData(User user, Device device) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", "" + user.id);
        data.addProperty("session", device.session);
        data.addProperty("firstName", user.firstName);
        data.addProperty("lastName", user.lastName);
        data.addProperty("email", user.email);
        data.addProperty("profileImage", user.profileImage);
        data.addProperty("emailNotification", user.emailNotification);
        data.addProperty("pushNotification", user.pushNotification);
        return data;
    }

    private List<Device> signedIn(User user) {
        List<Device> list = new ArrayList<>();
        for (Device device : devices.get(user.id).values()) {
            if (device.isLogin) list.add(device);
        }
        return list;
    }

    private JsonArray deviceList(User user) {
        JsonArray list = new JsonArray();
        for (Device device : signedIn(user)) {
            JsonObject item = new JsonObject();
            item.addProperty("deviceType", device.deviceType);
            item.addProperty("device_name", device.deviceName);
            item.addProperty("isLogin", "1");
            item.addProperty("device_unique_id", device.uniqueId);
            list.add(item);
        }
        return list;
    }

    private JsonObject forgetPassword(Map<String, String> p) {
        User user = findByEmail(p.get("email"));
        if (user == null) return status(0, "No account uses this email address.");
        return status(1, "A link to reset your password has been sent to " + user.email + ".");
    }

    /*
     * The device whose session the request carries: sessionStr is the MD5 of the salt and the
     * session, as the app builds it. A pending session (a sign-in refused with 105) may only log
     * devices out.
     */
    private Device session(Map<String, String> p, boolean signedInOnly) {
        User user = users.get(toInt(p.get("userId")));
        if (user == null) return null;
        for (Device device : devices.get(user.id).values()) {
            if (device.session != null && md5(SESSION_SALT + device.session).equals(p.get("sessionStr"))
                    && (device.isLogin || !signedInOnly)) {
                return device;
            }
        }
        return null;
    }

    private static final JsonObject SESSION_EXPIRED = status(104, "Your session has expired. Please sign in again.");

    private JsonObject logoutDevice(Map<String, String> p, boolean signedInOnly) {
        if (session(p, signedInOnly) == null) return SESSION_EXPIRED;
        Device target = devices.get(toInt(p.get("userId"))).get(p.getOrDefault("device_unique_id", ""));
        if (target == null || !target.isLogin) return status(0, "This device is not signed in.");
        target.isLogin = false;
        target.session = null;
        return status(1, "The device has been logged out.");
    }

    // Stores the names, the notification switches and a new photo (base64), and answers the profile
    private JsonObject updateProfile(Map<String, String> p) {
        Device device = session(p, true);
        if (device == null) return SESSION_EXPIRED;
        User user = users.get(toInt(p.get("userId")));
        user.firstName = p.get("firstName");
        user.lastName = p.getOrDefault("lastName", "");
        user.pushNotification = p.getOrDefault("pushNotification", user.pushNotification);
        user.emailNotification = p.getOrDefault("emailNotification", user.emailNotification);
        if (!p.getOrDefault("profileImage", "").isEmpty()) {
            photos.put(user.id + ".jpg", Base64.getDecoder().decode(p.get("profileImage")));
            user.profileImage = url() + "/profile/" + user.id + ".jpg";
        }
        JsonObject answer = status(1, "Profile updated.");
        answer.add("userData", userData(user, device));
        return answer;
    }

    private JsonObject userDevices(Map<String, String> p) {
        if (session(p, true) == null) return SESSION_EXPIRED;
        JsonObject answer = status(1, "Devices");
        answer.add("deviceList", deviceList(users.get(toInt(p.get("userId")))));
        return answer;
    }

    /*
     * The payment service: a billing service, not rebuilt. It answers unpaid, unless a test's own
     * call (setPaymentsPaid) makes it answer paid; a paid amount becomes the user's credit.
     */
    private JsonObject payment(Map<String, String> p) {
        if (session(p, true) == null) return SESSION_EXPIRED;
        if (!paymentsPaid) return status(0, "The payment was not completed.");
        users.get(toInt(p.get("userId"))).credit += toDouble(p.get("amount"));
        return status(1, "Thank you: the payment was received.");
    }

    // Records an album's purchase, paid for by the user's credit
    private JsonObject subscription(Map<String, String> p) {
        if (session(p, true) == null) return SESSION_EXPIRED;
        User user = users.get(toInt(p.get("userId")));
        for (JsonElement e : catalogue.getAsJsonArray("albums")) {
            JsonObject album = e.getAsJsonObject();
            double price = toDouble(album.get("price").getAsString());
            if (album.get("id").getAsString().equals(p.get("albumId")) && price > 0 && user.credit >= price) {
                user.credit -= price;
                user.purchasedAlbums.add(p.get("albumId"));
                return status(1, "The album " + album.get("title").getAsString() + " is yours.");
            }
        }
        return status(0, "No payment was received for this album.");
    }

    private JsonObject notifications(Map<String, String> p) {
        if (session(p, true) == null) return SESSION_EXPIRED;
        JsonObject answer = status(1, "Notifications");
        JsonArray all = catalogue.getAsJsonArray("notifications");
        answer.add("notificationData", changedSince(all, toLong(p.get("syncDate")), url()));
        answer.addProperty("NewSyncDate", "" + latest(all));
        return answer;
    }

    // The app's background pictures, when they changed since the app's sync date
    private JsonObject theme(Map<String, String> p) {
        JsonObject theme = catalogue.getAsJsonObject("theme");
        long updated = theme.get("updated").getAsLong();
        JsonObject answer = status(updated > toLong(p.get("syncDate")) ? 1 : 0, "Theme");
        answer.addProperty("themeSyncDate", "" + updated);
        JsonObject pictures = new JsonObject();
        for (String key : new String[]{"loginBackground", "registerBackground", "mainBackground"}) {
            pictures.addProperty(key, url() + theme.get(key).getAsString());
        }
        answer.add("theme", pictures);
        return answer;
    }

    // The feed's posts, FEED_PAGE a page from max_id on, in the shape of Instagram's recent media
    static final int FEED_PAGE = 2;

    private JsonObject feed(String path, Map<String, String> p) {
        JsonArray posts = catalogue.getAsJsonArray("feed");
        int from = p.containsKey("max_id") ? toInt(p.get("max_id")) : 0;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + FEED_PAGE, posts.size()); i++) {
            JsonObject post = posts.get(i).getAsJsonObject().deepCopy();
            for (JsonElement image : post.getAsJsonObject("images").entrySet().stream().map(Map.Entry::getValue)
                    .toArray(JsonElement[]::new)) {
                image.getAsJsonObject().addProperty("url", url() + image.getAsJsonObject().get("url").getAsString());
            }
            page.add(post);
        }
        JsonObject answer = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("code", from < 0 ? 400 : 200);
        answer.add("meta", meta);
        answer.add("data", page);
        if (from + FEED_PAGE < posts.size()) {
            JsonObject pagination = new JsonObject();
            pagination.addProperty("next_url", url() + path + "?access_token=" + p.getOrDefault("access_token", "")
                    + "&max_id=" + (from + FEED_PAGE));
            answer.add("pagination", pagination);
        }
        return answer;
    }

    // The catalogue changed since the app's sync dates, with each album's purchase for this user
    private JsonObject tracks(Map<String, String> p) {
        if (session(p, true) == null) return SESSION_EXPIRED;
        User user = users.get(toInt(p.get("userId")));
        String base = url();
        JsonObject answer = status(1, "Tracks");
        JsonArray albums = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("albums")) {
            JsonObject album = e.getAsJsonObject().deepCopy();
            album.addProperty("isPurchase", user.purchasedAlbums.contains(album.get("id").getAsString()) ? "1" : "0");
            album.addProperty("image", base + album.get("image").getAsString());
            albums.add(album);
        }
        answer.add("albumData", albums);
        answer.add("trackData", changedSince(catalogue.getAsJsonArray("tracks"), toLong(p.get("syncDate")), base));
        answer.add("broadcastData", changedSince(catalogue.getAsJsonArray("broadcasts"), toLong(p.get("BroadcastSyncDate")), base));
        answer.addProperty("NewTrackSyncDate", "" + latest(catalogue.getAsJsonArray("tracks")));
        answer.addProperty("NewBroadcastSyncDate", "" + latest(catalogue.getAsJsonArray("broadcasts")));
        answer.addProperty("AppVersion", catalogue.get("appVersion").getAsString());
        return answer;
    }

    private static JsonArray changedSince(JsonArray items, long since, String base) {
        JsonArray changed = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (item.get("updated").getAsLong() <= since) continue;
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                if (field.getValue().isJsonPrimitive() && field.getValue().getAsString().startsWith("/files/")) {
                    item.addProperty(field.getKey(), base + field.getValue().getAsString());
                }
            }
            changed.add(item);
        }
        return changed;
    }

    private static long latest(JsonArray items) {
        long latest = 0;
        for (JsonElement e : items) latest = Math.max(latest, e.getAsJsonObject().get("updated").getAsLong());
        return latest;
    }

    static JsonObject status(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    private static double toDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        InputStream in = exchange.getRequestBody();
        while ((count = in.read(buffer)) != -1) body.write(buffer, 0, count);
        String text = body.toString("UTF-8");
        if (exchange.getRequestURI().getRawQuery() != null) text += "&" + exchange.getRequestURI().getRawQuery();
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", code == 200 && body.length > 0 && body[0] == '{'
                ? "application/json; charset=UTF-8" : "application/octet-stream");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
