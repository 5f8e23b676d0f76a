package uz.tezkortaxi.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in of the driver server (driver-backend.example) for local runs and tests. It is NOT the
 * real server: it keeps drivers, orders, offers, trips, SMS and voice files in memory, built from a
 * seed (stubs/seed.json, format in stubs/README.md), and answers as docs/API.md describes.
 *
 * HTTPS on 127.0.0.1:443 (system properties stub.host, stub.port) with the key store stubs/tls/server.p12
 * (stub.keystore, stub.keystorePassword; path relative to the working directory). POST
 * /native/api/driver_native_api.php takes form or multipart bodies with an "action" field;
 * GET /voice/NAME serves the voice files it holds. All state is guarded by this object's lock.
 */
public class StubServer {
    public static final String API_PATH = "/native/api/driver_native_api.php";
    public static final String BASE_URL = "https://driver-backend.example";
    private static final TimeZone TASHKENT = TimeZone.getTimeZone("Asia/Tashkent");
    private static final String[] SETTINGS = {"dispatcher_phone", "free_wait_minutes", "wait_cost_per_minute",
            "free_parking_minutes", "parking_cost_per_minute", "show_min_price_before_start"};
    private static final String[] ORDER_FIELDS = {"order_id", "tariff", "service_name", "price", "from_zone",
            "to_zone", "rayon_name", "num_passengers", "client_location_lat", "client_location_lon"};

    /** A refused request: answered as {"error": message}. */
    private static final class Failure extends RuntimeException {
        Failure(String message) { super(message); }
    }

    private record Upload(String filename, byte[] data) {}

    private static final class Order {
        final JSONObject data;
        final int id;
        String state = "open";          // open | offered | taken | done | cancelled | rejected
        String offerTo;                 // callsign of the one driver an offer is for
        long offerExpiresMs;
        Order(JSONObject data) { this.data = data; this.id = data.optInt("order_id"); }
    }

    private static final class Trip {
        final int id;
        final String callsign;
        final Order order;
        final JSONObject tariff;
        String status = "assigned";     // assigned | in_progress | paused | completed | cancelled
        long arrivedAt, startedAt, pauseStart, endedAt;   // server clock ms, 0 = not (yet)
        long waitCost, parkingCost;     // settled: waiting before the start, finished pauses
        double km;                      // tracked from sync locations while in_progress
        double lastLat = Double.NaN, lastLon = Double.NaN;
        long finalTotal = -1, finalBonus, commission;
        Trip(int id, String callsign, Order order, JSONObject tariff) {
            this.id = id; this.callsign = callsign; this.order = order; this.tariff = tariff;
        }
        boolean active() { return !status.equals("completed") && !status.equals("cancelled"); }
    }

    private final JSONObject settings;
    private final JSONObject tariffs;
    private final JSONArray visibleRayons;
    private final Map<String, JSONObject> drivers = new LinkedHashMap<>();   // callsign -> state
    private final Map<String, String> sessions = new HashMap<>();           // PHPSESSID or token -> callsign
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, Trip> trips = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> pendingSms = new HashMap<>();
    private final Map<String, byte[]> voices = new HashMap<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private int nextTripId = 5001, nextVoiceId = 1;
    private HttpsServer server;
    private ExecutorService pool;

    public StubServer(JSONObject seed) {
        settings = copy(seed.optJSONObject("settings"));
        tariffs = copy(seed.optJSONObject("tariffs"));
        JSONArray rayons = seed.optJSONArray("visible_rayons");
        visibleRayons = rayons != null ? rayons : new JSONArray();
        JSONArray ds = seed.optJSONArray("drivers");
        for (int i = 0; ds != null && i < ds.length(); i++) {
            JSONObject d = copy(ds.optJSONObject(i));
            String cs = d.optString("callsign_id");
            put(d, "callsign_id", cs);
            if (!d.has("id")) put(d, "id", i + 1);
            for (String k : new String[]{"balance", "bonus", "total_commission"}) put(d, k, d.optLong(k));
            put(d, "is_hidden", d.optBoolean("is_hidden"));
            if (d.optJSONArray("history") == null) put(d, "history", new JSONArray());
            for (String k : new String[]{"session_id", "token"}) if (!d.optString(k).isEmpty()) sessions.put(d.optString(k), cs);
            drivers.put(cs, d);
        }
        JSONArray os = seed.optJSONArray("orders");
        for (int i = 0; os != null && i < os.length(); i++) addOrder(os.optJSONObject(i));
    }

    // ---------------------------------------------------------------- lifecycle

    /** Binds 127.0.0.1:443 (or -Dstub.host, -Dstub.port) with TLS; throws if it can't. */
    public synchronized void start() throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        SSLContext ctx;
        try {
            String path = System.getProperty("stub.keystore", "stubs/tls/server.p12");
            char[] pw = System.getProperty("stub.keystorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(path)) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pw);
            // Under Robolectric Conscrypt is installed first and the JDK's own TLS engine hangs;
            // in a plain JVM the JDK's context is used.
            ctx = Security.getProvider("Conscrypt") != null
                    ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS setup failed: " + e, e);
        }
        HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), Integer.getInteger("stub.port", 443)), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.createContext(API_PATH, this::handleApi);
        s.createContext("/voice/", this::handleVoice);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        s.setExecutor(pool);
        s.start();
        server = s;
    }

    public synchronized void stop() {
        if (server != null) { server.stop(0); pool.shutdownNow(); server = null; }
    }

    public static void main(String[] args) throws Exception {
        String seedPath = args.length > 0 ? args[0] : "stubs/seed.json";
        StubServer s = new StubServer(new JSONObject(Files.readString(Paths.get(seedPath))));
        s.start();
        InetSocketAddress bound = s.server.getAddress();
        System.out.println("StubServer (stand-in, not the real driver server) on "
                + bound.getAddress().getHostAddress() + ":" + bound.getPort() + " as " + BASE_URL + API_PATH + ", seed " + seedPath);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- for tests and the README

    public String voiceUrl(String name) { return BASE_URL + "/voice/" + name; }

    /** Holds audio under a name, e.g. for a voice broadcast whose audio_url is voiceUrl(name). */
    public synchronized void putVoice(String name, byte[] data) { voices.put(name, data.clone()); }

    /** A voice file held (uploaded by a driver or put), or null. */
    public synchronized byte[] voice(String name) { byte[] v = voices.get(name); return v == null ? null : v.clone(); }

    /** Every API request so far: {action, params, driver_id, callsign_id, error?}, oldest first. */
    public synchronized List<JSONObject> requests() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : requests) out.add(copy(r));
        return out;
    }

    /** A copy of a driver's state (seed fields plus balance, bonus, is_hidden, fcm_token, history, location), or null. */
    public synchronized JSONObject driverState(String callsign) {
        JSONObject d = drivers.get(callsign);
        return d == null ? null : copy(d);
    }

    /** A trip as sync shows it (also after it ended, with status completed|cancelled), or null. */
    public synchronized JSONObject trip(int groupOrderId) {
        Trip t = trips.get(groupOrderId);
        return t == null ? null : tripJson(t);
    }

    /** Adds an order in the seed's format (with offer_to for an offer). */
    public synchronized void addOrder(JSONObject order) {
        Order o = new Order(copy(order));
        if (!o.data.optString("offer_to").isEmpty()) {
            o.state = "offered";
            o.offerTo = o.data.optString("offer_to");
            o.offerExpiresMs = o.data.has("offer_expires_at") ? parseTime(o.data.optString("offer_expires_at"))
                    : now() + o.data.optLong("offer_expires_in", 60) * 1000;
        }
        orders.put(o.id, o);
    }

    /** Lets time pass for the server: arrival, start, pause and offer-expiry times move back by millis. */
    public synchronized void advanceTime(long millis) {
        for (Trip t : trips.values()) {
            if (t.arrivedAt > 0) t.arrivedAt -= millis;
            if (t.startedAt > 0) t.startedAt -= millis;
            if (t.pauseStart > 0) t.pauseStart -= millis;
        }
        for (Order o : orders.values()) if (o.offerExpiresMs > 0) o.offerExpiresMs -= millis;
    }

    // ---------------------------------------------------------------- HTTP

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().equals(API_PATH)) { sendJson(ex, 404, obj("error", "Topilmadi")); return; }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) { sendJson(ex, 405, obj("error", "Faqat POST")); return; }
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> p = new LinkedHashMap<>();
            Map<String, Upload> files = new HashMap<>();
            if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) parseMultipart(body, ct, p, files);
            else parseForm(new String(body, StandardCharsets.UTF_8), p);
            int code = 200;
            Object reply;
            synchronized (this) {
                String action = p.getOrDefault("action", "");
                String cs = authenticate(ex.getRequestHeaders());
                JSONObject d = cs == null ? null : drivers.get(cs);
                if (d == null && !action.equals("login")) {
                    code = 401;
                    reply = obj("error", "Auth required");
                } else {
                    try {
                        reply = dispatch(action, p, files, d, ex);
                    } catch (Failure f) {
                        reply = obj("error", f.getMessage());
                    }
                }
                JSONObject params = new JSONObject();
                for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("action")) put(params, e.getKey(), e.getValue());
                JSONObject entry = obj("action", action, "params", params,
                        "driver_id", d == null ? null : d.opt("id"), "callsign_id", cs);
                if (reply instanceof JSONObject && ((JSONObject) reply).has("error")) put(entry, "error", ((JSONObject) reply).opt("error"));
                requests.add(entry);
            }
            sendJson(ex, code, reply);
        } catch (Exception e) {
            sendJson(ex, 500, obj("error", "Server xatosi: " + e));
        }
    }

    private void handleVoice(HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/voice/".length()), StandardCharsets.UTF_8);
        byte[] data = "GET".equalsIgnoreCase(ex.getRequestMethod()) ? voice(name) : null;
        if (data == null) { sendJson(ex, 404, obj("error", "Topilmadi")); return; }
        String n = name.toLowerCase(Locale.ROOT);
        send(ex, 200, n.endsWith(".ogg") ? "audio/ogg" : n.endsWith(".mp3") ? "audio/mpeg"
                : n.endsWith(".mp4") || n.endsWith(".m4a") ? "audio/mp4" : "application/octet-stream", data);
    }

    private static void sendJson(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    /** The driver named by X-Driver-Token or the PHPSESSID cookie, or null. */
    private String authenticate(Headers h) {
        String token = h.getFirst("X-Driver-Token");
        if (token != null && sessions.containsKey(token)) return sessions.get(token);
        for (String cookies : h.getOrDefault("Cookie", List.of()))
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        return null;
    }

    private static void parseForm(String body, Map<String, String> p) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** multipart/form-data: text parts go to p, file parts to files. Bytes map 1:1 through ISO-8859-1. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> p, Map<String, Upload> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) throw new Failure("multipart boundary yo'q");
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = s.indexOf("\r\n", pos) + 2, end = s.indexOf("\r\n" + delim, start);
            if (start < 2 || end < 0) break;
            String part = s.substring(start, end);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = attr(headers, "name"), filename = attr(headers, "filename");
                if (name != null && filename != null) files.put(name, new Upload(filename, content));
                else if (name != null) p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    // ---------------------------------------------------------------- actions (called under the lock)

    private Object dispatch(String action, Map<String, String> p, Map<String, Upload> files, JSONObject d, HttpExchange ex) throws Exception {
        switch (action) {
            case "login": return login(p, ex);
            case "sync": return sync(d, p);
            case "accept_order": case "accept_offer": return accept(d, intParam(p, "order_id"), action.equals("accept_offer"));
            case "reject_offer": {
                Order o = orders.get(intParam(p, "order_id"));
                if (o == null || !o.state.equals("offered") || !d.optString("callsign_id").equals(o.offerTo)) throw new Failure("Taklif topilmadi");
                o.state = "rejected";
                return obj("success", true);
            }
            case "driver_arrived": {
                Trip t = trip(d, p);
                if (!t.status.equals("assigned")) throw new Failure("Safar allaqachon boshlangan");
                if (t.arrivedAt > 0) throw new Failure("Siz allaqachon yetib kelgansiz");
                t.arrivedAt = now();
                smsToClient(t, "Haydovchi yetib keldi va sizni kutmoqda: " + car(d) + ".");
                return withSms(d, obj("success", true));
            }
            case "start_order": {
                Trip t = trip(d, p);
                if (!t.status.equals("assigned")) throw new Failure("Safar allaqachon boshlangan");
                if (t.arrivedAt == 0) throw new Failure("Avval mijoz oldiga yetib keling");
                t.startedAt = now();
                t.waitCost = cost(t.arrivedAt, t.startedAt, "free_wait_minutes", "wait_cost_per_minute");
                t.status = "in_progress";
                t.lastLat = d.optDouble("latitude", Double.NaN);
                t.lastLon = d.optDouble("longitude", Double.NaN);
                return withSms(d, obj("success", true));
            }
            case "pause_trip": {
                Trip t = trip(d, p);
                if (!t.status.equals("in_progress")) throw new Failure("Faqat safar davomida pauza qilish mumkin");
                if (t.tariff.optBoolean("is_self_taximeter")) throw new Failure("O'z taksimetri bilan pauza qilib bo'lmaydi");
                t.status = "paused";
                t.pauseStart = now();
                return withSms(d, obj("success", true));
            }
            case "resume_trip": {
                Trip t = trip(d, p);
                if (!t.status.equals("paused")) throw new Failure("Safar pauzada emas");
                endPause(t);
                t.status = "in_progress";
                return withSms(d, obj("success", true));
            }
            case "complete_order": return complete(d, trip(d, p), p);
            case "cancel_order": case "hard_cancel_order": return cancel(d, trip(d, p), action.equals("hard_cancel_order"));
            case "get_order_history": return d.optJSONArray("history");
            case "get_driver_profile": return profile(d);
            case "set_app_hidden": {
                boolean hidden = p.getOrDefault("hidden", "").matches("1|true");
                put(d, "is_hidden", hidden);
                return obj("success", true, "hidden", hidden);
            }
            case "register_fcm_token": {
                String token = p.getOrDefault("fcm_token", "");
                if (token.isEmpty()) throw new Failure("fcm_token ko'rsatilmagan");
                put(d, "fcm_token", token);
                return obj("success", true);
            }
            case "send_voice_to_dispatcher": {
                Upload u = files.get("audio");
                if (u == null || u.data().length == 0) throw new Failure("Audio fayl yuborilmadi");
                int id = nextVoiceId++;
                String fn = u.filename(), ext = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')) : "";
                String name = "driver_" + d.optString("callsign_id") + "_" + id + ext;
                voices.put(name, u.data());
                p.put("audio", name);
                p.put("audio_filename", fn);
                return obj("success", true, "id", id);
            }
            default: throw new Failure("Noma'lum amal: " + action);
        }
    }

    private JSONObject login(Map<String, String> p, HttpExchange ex) {
        JSONObject d = drivers.get(p.getOrDefault("callsign_id", "").trim());
        if (d == null || !d.optString("password").equals(p.getOrDefault("password", "")))
            return obj("success", false, "message", "ID yoki parol noto'g'ri");
        String sid = UUID.randomUUID().toString().replace("-", ""), token = UUID.randomUUID().toString();
        sessions.put(sid, d.optString("callsign_id"));
        sessions.put(token, d.optString("callsign_id"));
        put(d, "session_id", sid);
        put(d, "token", token);
        ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
        return obj("success", true, "driver_id", d.opt("id"), "token", token);
    }

    private JSONObject sync(JSONObject d, Map<String, String> p) {
        String cs = d.optString("callsign_id");
        if (p.containsKey("app_version_code")) put(d, "app_version_code", p.get("app_version_code"));
        if (p.containsKey("latitude") && p.containsKey("longitude")) {
            double lat = number(p, "latitude"), lon = number(p, "longitude");
            put(d, "latitude", lat);
            put(d, "longitude", lon);
            if (p.containsKey("accuracy")) put(d, "accuracy", number(p, "accuracy"));
            for (Trip t : trips.values()) {
                if (!t.callsign.equals(cs) || !t.active()) continue;
                if (t.status.equals("in_progress") && !Double.isNaN(t.lastLat)) t.km += km(t.lastLat, t.lastLon, lat, lon);
                t.lastLat = lat;
                t.lastLon = lon;
            }
        }
        JSONArray active = new JSONArray(), lng = new JSONArray(), offers = new JSONArray(), myTrips = new JSONArray();
        long now = now();
        if (!d.optBoolean("is_hidden")) {
            for (Order o : orders.values()) {
                if (o.state.equals("open")) (o.data.optBoolean("is_long") ? lng : active).put(orderJson(o));
                else if (o.state.equals("offered") && cs.equals(o.offerTo) && o.offerExpiresMs > now)
                    offers.put(obj("order_id", o.id, "price", price(o), "from_zone", o.data.optString("from_zone"),
                            "to_zone", o.data.optString("to_zone"), "driver_comment", o.data.optString("driver_comment"),
                            "offer_expires_at", time(o.offerExpiresMs)));
            }
        }
        for (Trip t : trips.values()) if (t.callsign.equals(cs) && t.active()) myTrips.put(tripJson(t));
        JSONObject s = new JSONObject();
        for (String k : SETTINGS) if (settings.has(k)) put(s, k, settings.opt(k));
        return withSms(d, obj("success", true,
                "driver", obj("callsign_id", cs, "full_name", d.optString("full_name"), "balance", d.optLong("balance"),
                        "bonus", d.optLong("bonus"), "is_hidden", d.optBoolean("is_hidden")),
                "orders", obj("active", active, "long", lng, "offers", offers),
                "trips", myTrips, "visible_rayons", visibleRayons, "settings", s));
    }

    private JSONObject accept(JSONObject d, int orderId, boolean offer) {
        String cs = d.optString("callsign_id");
        Order o = orders.get(orderId);
        if (offer) {
            if (o == null || !o.state.equals("offered") || !cs.equals(o.offerTo)) throw new Failure("Taklif topilmadi");
            if (o.offerExpiresMs <= now()) throw new Failure("Taklif muddati tugagan");
        } else {
            if (o == null || o.state.equals("offered") || o.state.equals("rejected")) throw new Failure("Buyurtma topilmadi");
            if (!o.state.equals("open")) throw new Failure("Bu buyurtma allaqachon olingan");
        }
        o.state = "taken";
        Trip t = new Trip(nextTripId++, cs, o, tariff(o));
        trips.put(t.id, t);
        smsToClient(t, "Buyurtmangiz qabul qilindi. Sizga " + car(d) + " yo'lga chiqdi.");
        return withSms(d, obj("success", true, "group_order_id", t.id));
    }

    private JSONObject complete(JSONObject d, Trip t, Map<String, String> p) {
        if (t.status.equals("assigned")) throw new Failure("Safar hali boshlanmagan");
        if (t.status.equals("paused")) endPause(t);
        long wait = t.waitCost + t.parkingCost, total;
        if (t.tariff.optBoolean("is_taximeter")) {
            // The app's final_price is its taximeter total, which already holds waiting and parking.
            if (p.containsKey("final_price")) total = Math.round(number(p, "final_price"));
            else {
                double km = p.containsKey("distance_km") ? number(p, "distance_km") : t.km;
                total = roundStep(Math.max(tiered(km, t.tariff), t.tariff.optDouble("min_price", 0)), t.tariff) + wait;
            }
        } else {
            total = price(t.order) + wait;
        }
        if (p.containsKey("distance_km")) t.km = number(p, "distance_km");
        t.finalBonus = bonus(d, total);
        put(d, "bonus", d.optLong("bonus") - t.finalBonus);
        double rate = d.optDouble("tariff_value", 0);
        t.commission = "percentage".equals(d.optString("tariff_type")) ? Math.round(total * rate / 100) : Math.round(rate);
        put(d, "balance", d.optLong("balance") - t.commission);
        put(d, "total_commission", d.optLong("total_commission") + t.commission);
        t.finalTotal = total;
        t.status = "completed";
        t.endedAt = now();
        t.order.state = "done";
        addHistory(d, t, total, "completed");
        smsToClient(t, "Safaringiz yakunlandi. To'lov: " + money(total - t.finalBonus) + ". Rahmat!");
        return withSms(d, obj("success", true, "total_price", total, "wait_cost", wait, "bonus_used", t.finalBonus));
    }

    private JSONObject cancel(JSONObject d, Trip t, boolean hard) {
        if (!hard && (t.arrivedAt > 0 || !t.status.equals("assigned")))
            throw new Failure("DISPATCHER_REQUIRED::Siz mijoz oldiga yetib kelgansiz. Buyurtmani bekor qilish uchun dispetcherga murojaat qiling.");
        long end = now(), minutes = t.arrivedAt == 0 ? 0 : ((t.startedAt > 0 ? t.startedAt : end) - t.arrivedAt) / 60000;
        long compensation = t.arrivedAt == 0 ? 0 : cost(t.arrivedAt, t.startedAt > 0 ? t.startedAt : end, "free_wait_minutes", "wait_cost_per_minute");
        t.status = "cancelled";
        t.endedAt = end;
        t.pauseStart = 0;
        // A soft cancel hands the order back to everyone; a hard cancel ends it.
        t.order.state = hard ? "cancelled" : "open";
        t.order.offerTo = null;
        addHistory(d, t, price(t.order), "cancelled");
        return obj("success", true, "wait_compensation", compensation, "wait_minutes", minutes);
    }

    private JSONObject profile(JSONObject d) {
        String cs = d.optString("callsign_id"), today = ((String) time(now())).substring(0, 10);
        long todayOrders = 0, todayEarned = 0, totalOrders = 0, totalEarned = 0;
        JSONArray h = d.optJSONArray("history");
        for (int i = 0; i < h.length(); i++) {
            JSONObject r = h.optJSONObject(i);
            if (r == null || !"completed".equals(r.optString("status"))) continue;
            totalOrders++;
            totalEarned += r.optLong("price");
            if (r.optString("date").startsWith(today)) { todayOrders++; todayEarned += r.optLong("price"); }
        }
        boolean busy = trips.values().stream().anyMatch(t -> t.callsign.equals(cs) && t.active());
        return obj("callsign_id", cs, "full_name", d.optString("full_name"), "phone_number", d.optString("phone_number"),
                "status", d.has("status") ? d.optString("status") : busy ? "busy" : "active",
                "balance", d.optLong("balance"), "today_orders", todayOrders, "today_earned", todayEarned,
                "total_orders", totalOrders, "total_earned", totalEarned, "car_model", d.optString("car_model"),
                "license_plate", d.optString("license_plate"), "tariff_name", d.opt("tariff_name"),
                "tariff_type", d.optString("tariff_type"), "tariff_value", d.optDouble("tariff_value", 0),
                "service_name", d.opt("service_name"), "total_commission", d.optLong("total_commission"),
                "created_at", d.optString("created_at"));
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject orderJson(Order o) {
        JSONObject out = new JSONObject();
        for (String k : ORDER_FIELDS) if (o.data.has(k)) put(out, k, o.data.opt(k));
        put(out, "price", price(o));
        return out;
    }

    private JSONObject tripJson(Trip t) {
        JSONObject o = t.order.data, tf = t.tariff, d = drivers.get(t.callsign);
        long now = now(), wait = t.waitCost + t.parkingCost, pending = 0;
        if (t.status.equals("paused")) pending = cost(t.pauseStart, now, "free_parking_minutes", "parking_cost_per_minute");
        else if (t.status.equals("assigned") && t.arrivedAt > 0) pending = cost(t.arrivedAt, now, "free_wait_minutes", "wait_cost_per_minute");
        boolean taximeter = tf.optBoolean("is_taximeter");
        // Before the start the order's price (a taximeter order's minimum); on the road the
        // tiered price of the tracked distance, unrounded and without the minimum, as the app adds to it.
        long ride = taximeter && !t.status.equals("assigned") ? Math.round(tiered(t.km, tf)) : price(t.order);
        long total = t.finalTotal >= 0 ? t.finalTotal : ride + wait;
        JSONArray clients = new JSONArray();
        if (!o.optString("client_phone").isEmpty()) clients.put(obj("phone", o.optString("client_phone")));
        String tariffName = o.optString("tariff");
        return obj("group_order_id", t.id, "order_ids", new JSONArray().put(t.order.id), "status", t.status,
                "is_arrived", t.arrivedAt > 0, "arrived_at", time(t.arrivedAt), "pause_start_time", time(t.pauseStart),
                "start_zone", o.optString("from_zone"), "end_zone", o.optString("to_zone"),
                "total_price", total, "wait_cost", wait, "pending_wait_cost", pending,
                "bonus_used", t.finalTotal >= 0 ? t.finalBonus : bonus(d, total),
                "is_ekonom", tf.optBoolean("is_ekonom", tariffName.toLowerCase(Locale.ROOT).contains("ekonom")),
                "is_self_taximeter", tf.optBoolean("is_self_taximeter"), "is_taximeter", taximeter ? 1 : 0,
                "base_price", tf.optLong("base_price"), "price_per_km", tf.optLong("price_per_km"),
                "km_tiers", tiers(tf).toString(), "min_price", tf.optLong("min_price"),
                "price_round_step", tf.optInt("price_round_step", 100), "tariff_mode", tf.optString("tariff_mode", "normal"),
                "active_tariff_name", tf.optString("active_tariff_name", tariffName), "clients_info", clients,
                "client_location_lat", o.opt("client_location_lat"), "client_location_lon", o.opt("client_location_lon"),
                "distance_km", t.km);
    }

    private Trip trip(JSONObject d, Map<String, String> p) {
        Trip t = trips.get(intParam(p, "group_order_id"));
        if (t == null || !t.callsign.equals(d.optString("callsign_id"))) throw new Failure("Safar topilmadi");
        if (t.status.equals("completed")) throw new Failure("Safar allaqachon yakunlangan");
        if (t.status.equals("cancelled")) throw new Failure("Safar bekor qilingan");
        return t;
    }

    private void endPause(Trip t) {
        t.parkingCost += cost(t.pauseStart, now(), "free_parking_minutes", "parking_cost_per_minute");
        t.pauseStart = 0;
    }

    private void addHistory(JSONObject d, Trip t, long price, String status) {
        JSONArray old = d.optJSONArray("history"), h = new JSONArray();
        h.put(obj("order_id", t.order.id, "from_zone", t.order.data.optString("from_zone"),
                "to_zone", t.order.data.optString("to_zone"), "price", price, "status", status, "date", time(t.endedAt)));
        for (int i = 0; i < old.length(); i++) h.put(old.opt(i));
        put(d, "history", h);
    }

    private void smsToClient(Trip t, String text) {
        String phone = t.order.data.optString("client_phone");
        if (!phone.isEmpty()) pendingSms.computeIfAbsent(t.callsign, k -> new ArrayList<>()).add(obj("phone", phone, "message", text));
    }

    /** Hands out (once) the SMS queued for this driver. */
    private JSONObject withSms(JSONObject d, JSONObject reply) {
        List<JSONObject> list = pendingSms.remove(d.optString("callsign_id"));
        put(reply, "pending_sms", new JSONArray(list == null ? List.of() : list));
        return reply;
    }

    /** Whole minutes from..to past the free ones, times the per-minute cost (settings keys). */
    private long cost(long from, long to, String freeKey, String rateKey) {
        long minutes = Math.max(0, to - from) / 60000;
        return Math.max(0, minutes - settings.optLong(freeKey)) * settings.optLong(rateKey);
    }

    private long bonus(JSONObject d, long total) {
        return Math.max(0, Math.min(Math.min(d.optLong("bonus"), settings.optLong("bonus_max_per_trip")), total));
    }

    private JSONObject tariff(Order o) {
        JSONObject tf = tariffs.optJSONObject(o.data.optString("tariff"));
        return tf != null ? tf : new JSONObject();
    }

    private long price(Order o) {
        return o.data.has("price") ? o.data.optLong("price") : tariff(o).optLong("min_price");
    }

    private static JSONArray tiers(JSONObject tf) {
        Object v = tf.opt("km_tiers");
        if (v instanceof JSONArray) return (JSONArray) v;
        try { return v instanceof String ? new JSONArray((String) v) : new JSONArray(); } catch (JSONException e) { return new JSONArray(); }
    }

    /** base + one km per tier, the last (or isRest) tier for the rest; no tiers: base + km × price_per_km. */
    private static double tiered(double km, JSONObject tf) {
        JSONArray tiers = tiers(tf);
        double total = tf.optDouble("base_price", 0);
        if (tiers.length() == 0) return total + km * tf.optDouble("price_per_km", 0);
        for (int i = 0; i < tiers.length() && km > 0; i++) {
            JSONObject t = tiers.optJSONObject(i);
            double price = t == null ? 0 : t.optDouble("price", 0);
            if (i == tiers.length() - 1 || (t != null && t.optBoolean("isRest"))) { total += km * price; break; }
            double part = Math.min(km, 1.0);
            total += part * price;
            km -= part;
        }
        return total;
    }

    private static long roundStep(double v, JSONObject tf) {
        int step = tf.optInt("price_round_step", 100);
        if (step <= 0) step = 100;
        return Math.round(v / step) * step;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String car(JSONObject d) {
        return d.optString("car_model") + ", " + d.optString("license_plate");
    }

    private static String money(long v) {
        return String.format(Locale.US, "%,d", v).replace(',', ' ') + " so'm";
    }

    private static int intParam(Map<String, String> p, String name) {
        try { return Integer.parseInt(p.getOrDefault(name, "").trim()); }
        catch (NumberFormatException e) { throw new Failure(name + " noto'g'ri yoki ko'rsatilmagan"); }
    }

    private static double number(Map<String, String> p, String name) {
        try {
            double v = Double.parseDouble(p.getOrDefault(name, "").trim());
            if (Double.isNaN(v) || Double.isInfinite(v)) throw new NumberFormatException();
            return v;
        } catch (NumberFormatException e) { throw new Failure(name + " noto'g'ri"); }
    }

    private long now() { return System.currentTimeMillis(); }

    /** Tashkent wall-clock time, or JSON null for 0. */
    private static Object time(long ms) {
        if (ms == 0) return JSONObject.NULL;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TASHKENT);
        return f.format(new Date(ms));
    }

    private static long parseTime(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(TASHKENT);
            return f.parse(s).getTime();
        } catch (Exception e) { throw new IllegalArgumentException("Bad time: " + s, e); }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try { o.put(key, value == null ? JSONObject.NULL : value); }
        catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    private static JSONObject copy(JSONObject o) {
        try { return o == null ? new JSONObject() : new JSONObject(o.toString()); }
        catch (JSONException e) { throw new IllegalArgumentException(e); }
    }
}
