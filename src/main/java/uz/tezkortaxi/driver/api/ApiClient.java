/*
 * A single shared HTTP client for the driver backend. Every call is a POST to one endpoint URL,
 * and a form field named "action" names the operation. post builds the form, adds the stored token
 * header and sends the request asynchronously through OkHttp. It hands the parsed JSON back on the
 * main thread and retries once after a network failure. A 401 status or an "Auth required" body
 * starts a one-time logout that stops the location service and opens the login screen. Session
 * state is split between SharedPreferences and an in-memory per-host cookie map that the cookie
 * jar fills and reads.
 */
package uz.tezkortaxi.driver.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.tezkortaxi.driver.BuildConfig;
import uz.tezkortaxi.driver.LoginActivity;

public class ApiClient {
    private static final String TAG = "ApiClient";
    /**
     * logout clears this whole preferences file, not just the three keys below.
     */
    private static final String PREFS = "DriverPrefs";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_DRIVER_ID = "driver_id";
    private static final String KEY_TOKEN = "driver_token";

    /**
     * Created on first use inside the lock of getInstance.
     */
    private static ApiClient instance;

    private final OkHttpClient client;
    private final Handler mainHandler;
    private final String baseUrl;
    private final SharedPreferences prefs;
    /**
     * The singleton outlives any single Activity, so it keeps only the application context.
     */
    private final Context appContext; // Context.getApplicationContext()

    /**
     * This flag makes sure that, when several responses come back unauthorized, only the first one
     * logs out and opens login. saveDriverId resets it after the next login.
     */
    private volatile boolean sessionExpiredHandled = false;

    private ApiClient(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.baseUrl = "https://driver-backend.example/native/api/driver_native_api.php";
        // Every callback is posted through this handler, so callers receive results on the main
        // thread.
        this.mainHandler = new Handler(Looper.getMainLooper());

        // The timeouts are 15 s to connect, 20 s to read and 15 s to write. The connection specs
        // try modern TLS first, then compatible TLS, and also allow plain HTTP.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)  // avtomatik qayta urinish
                .connectionSpecs(java.util.Arrays.asList(
                        ConnectionSpec.MODERN_TLS,
                        ConnectionSpec.COMPATIBLE_TLS,
                        ConnectionSpec.CLEARTEXT))
                .cookieJar(new CookieJar() {
            // Cookies are kept in memory per host, and a response's cookies replace those of the
            // same name. Only PHPSESSID is also written to prefs, so the session survives a
            // process restart.
            @Override public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // compute merges one host's list atomically in the ConcurrentHashMap. For example,
                // stored [A=1, B=2] and response [B=3] give [A=1, B=3].
                cookieStore.compute(url.host(), (host, old) -> {
                    List<Cookie> merged = old != null ? new ArrayList<>(old) : new ArrayList<>();
                    for (Cookie c : cookies) merged.removeIf(o -> o.name().equals(c.name()));
                    merged.addAll(cookies);
                    return merged;
                });
                // session_id ni disk-ga yozib qo'yamiz
                for (Cookie c : cookies) {
                    if ("PHPSESSID".equals(c.name())) {
                        prefs.edit().putString(KEY_SESSION_ID, c.value()).apply();
                    }
                }
            }
            @Override public List<Cookie> loadForRequest(HttpUrl url) {
                // Cookies are keyed by host only, so every path on that host gets the same list.
                List<Cookie> cookies = cookieStore.get(url.host());
                if (cookies != null && !cookies.isEmpty()) return cookies;
                // Memory bo'sh - disk-dan session_id ni tiklaymiz
                String sid = prefs.getString(KEY_SESSION_ID, null);
                // The rebuilt cookie uses the request host and root path. It is returned without
                // being put back into cookieStore, so it is rebuilt on each request until a
                // response sets cookies.
                if (sid != null) {
                    List<Cookie> restored = new ArrayList<>();
                    restored.add(new Cookie.Builder()
                            .domain(url.host()).path("/").name("PHPSESSID").value(sid).build());
                    return restored;
                }
                return new ArrayList<>();
            }
        }).build();
    }

    public static synchronized ApiClient getInstance(Context context) {
        // The context is used only on the first call, and later calls ignore it.
        if (instance == null) instance = new ApiClient(context);
        return instance;
    }

    public interface ApiResponse {
        void onSuccess(JSONObject data);
        void onError(String message);
    }

    public interface ApiArrayResponse {
        void onSuccess(JSONArray data);
        void onError(String message);
    }

    public void post(String action, Map<String, String> params, ApiResponse callback) {
        // The public entry point always starts at attempt 0.
        postInternal(action, params, callback, 0);
    }

    private void postInternal(String action, Map<String, String> params, ApiResponse callback, int attempt) {
        // "action" is added first. A params entry with the key "action" is added as a second field
        // rather than replacing it.
        FormBody.Builder bodyBuilder = new FormBody.Builder().add("action", action);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        String finalUrl = baseUrl;
        if (!finalUrl.startsWith("https://")) finalUrl = finalUrl.replace("http://", "https://");
        Log.d(TAG, "Request URL: " + finalUrl + " (attempt=" + attempt + ")");

        Request.Builder reqBuilder = new Request.Builder()
                .url(finalUrl)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                .header("Accept", "application/json")
                .header("Referer", "https://driver-backend.example/")
                .header("Connection", "keep-alive");

        String token = getToken();
        // The header is sent only when a token has been saved. Before login, requests go out
        // without it.
        if (token != null) reqBuilder.header("X-Driver-Token", token);

        Request request = reqBuilder.post(bodyBuilder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Fail (attempt=" + attempt + "): " + e.getMessage());
                // A failure on attempt 0 queues one retry as attempt 1, and a failure on attempt 1
                // reports a fixed error. That makes at most two sends per post call, on top of
                // OkHttp's own connection retry.
                if (attempt == 0) {
                    mainHandler.post(() -> postInternal(action, params, callback, 1));
                    return;
                }
                mainHandler.post(() -> {
                    if (callback != null) callback.onError("Internet aloqasi yo'q. Tarmoqni tekshiring.");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread, before posting, because it can be read
                // only once and string() also closes the response.
                final String body = response.body().string();
                // Both the status and the body text are checked. A 200 response whose body
                // contains "Auth required" anywhere is also treated as an expired session.
                final boolean unauthorized = response.code() == 401 || body.contains("Auth required");

                mainHandler.post(() -> {
                    // An unauthorized response skips parsing. The callback still gets an error
                    // after the logout has been started.
                    if (unauthorized) {
                        handleSessionExpired();
                        if (callback != null) callback.onError("Sessiya tugagan, qayta kiring");
                        return;
                    }
                    if (callback != null) {
                        try {
                            // The choice depends on the first character after trimming. An object
                            // becomes an error or a success, and an array is wrapped as {"data":
                            // [...]} so ApiResponse callers always get a JSONObject. Anything
                            // else, such as HTML or an empty body, is reported as an error with
                            // the raw body.
                            if (body.trim().startsWith("{")) {
                                JSONObject json = new JSONObject(body);
                                // An "error" key makes the call fail even when the object has
                                // other fields.
                                if (json.has("error")) callback.onError(json.getString("error"));
                                else callback.onSuccess(json);
                            } else if (body.trim().startsWith("[")) {
                                JSONObject wrapper = new JSONObject();
                                wrapper.put("data", new JSONArray(body));
                                callback.onSuccess(wrapper);
                            } else {
                                callback.onError("Noto'g'ri javob: " + body);
                            }
                        } catch (Exception e) {
                            callback.onError("Parse xato: " + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public void login(String callsign, String password, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("callsign_id", callsign);
        params.put("password", password);
        post("login", params, callback);
    }

    public void sync(ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("app_version_code", String.valueOf(BuildConfig.VERSION_CODE));
        post("sync", params, callback);
    }

    public void syncWithLocation(double lat, double lon, double acc, boolean sendLoc, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("app_version_code", String.valueOf(BuildConfig.VERSION_CODE));
        // Location is added only when sendLoc is true and the latitude is not exactly 0. A
        // latitude of 0 leaves out all three fields, whatever the longitude.
        if (sendLoc && lat != 0) {
            params.put("latitude", String.valueOf(lat));
            params.put("longitude", String.valueOf(lon));
            params.put("accuracy", String.valueOf(acc));
        }
        post("sync", params, callback);
    }

    public void acceptOrder(int id, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", String.valueOf(id));
        post("accept_order", params, callback);
    }

    public void driverArrived(int gid, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("group_order_id", String.valueOf(gid));
        post("driver_arrived", params, callback);
    }

    public void startOrder(int gid, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("group_order_id", String.valueOf(gid));
        post("start_order", params, callback);
    }

    public void pauseTrip(int gid, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("group_order_id", String.valueOf(gid));
        post("pause_trip", params, callback);
    }

    public void resumeTrip(int gid, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("group_order_id", String.valueOf(gid));
        post("resume_trip", params, callback);
    }

    public void completeOrder(int gid, Double distance, Double price, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("group_order_id", String.valueOf(gid));
        // A null distance or price is left out of the form rather than sent as an empty value.
        if (distance != null) params.put("distance_km", String.valueOf(distance));
        if (price != null) params.put("final_price", String.valueOf(price));
        post("complete_order", params, callback);
    }

    public void cancelOrder(int gid, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("group_order_id", String.valueOf(gid));
        post("cancel_order", params, callback);
    }

    public void hardCancelOrder(int gid, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("group_order_id", String.valueOf(gid));
        post("hard_cancel_order", params, callback);
    }

    public void acceptOffer(int id, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", String.valueOf(id));
        post("accept_offer", params, callback);
    }

    public void rejectOffer(int id, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", String.valueOf(id));
        post("reject_offer", params, callback);
    }

    /**
     * With null params, only the action field is sent.
     */
    public void getOrderHistory(ApiResponse callback) { post("get_order_history", null, callback); }
    public void getDriverProfile(ApiResponse callback) { post("get_driver_profile", null, callback); }

    public void setAppHidden(boolean hidden, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        // The boolean is sent as "1" or "0".
        params.put("hidden", hidden ? "1" : "0");
        post("set_app_hidden", params, callback);
    }

    public void registerFcmToken(String token, ApiResponse callback) {
        Map<String, String> params = new HashMap<>();
        params.put("fcm_token", token);
        post("register_fcm_token", params, callback);
    }

    /**
     * This upload does not go through postInternal, so it has no token header, no retry and no 401
     * handling, and it accepts only a JSON object reply. Cookies still go out through the shared
     * client's cookie jar.
     */
    public void uploadVoiceToDispatcher(java.io.File audioFile, ApiResponse callback) {
        String finalUrl = baseUrl.startsWith("https://") ? baseUrl : baseUrl.replace("http://", "https://");
        // The file is read when the request is written, so it must still exist at that point.
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(
            okhttp3.MediaType.parse("audio/mp4"), audioFile);
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder()
            .setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("action", "send_voice_to_dispatcher")
            .addFormDataPart("audio", audioFile.getName(), fileBody)
            .build();
        Request request = new Request.Builder()
            .url(finalUrl)
            .header("User-Agent", "Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36")
            .post(body)
            .build();
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> { if (callback != null) callback.onError("Aloqa xatosi: " + e.getMessage()); });
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                final String bodyStr = response.body().string();
                mainHandler.post(() -> {
                    if (callback != null) {
                        try {
                            // An array or a non-JSON body throws here and is reported as a parse
                            // error.
                            JSONObject json = new JSONObject(bodyStr);
                            if (json.has("error")) callback.onError(json.getString("error"));
                            else callback.onSuccess(json);
                        } catch (Exception e) { callback.onError("Parse xato"); }
                    }
                });
            }
        });
    }

    /**
     * Saving a driver id resets the session-expiry flag, so a later 401 is handled again.
     */
    public void saveDriverId(String id) { prefs.edit().putString(KEY_DRIVER_ID, id).apply(); sessionExpiredHandled = false; }
    public String getDriverId() { return prefs.getString(KEY_DRIVER_ID, null); }
    public void saveToken(String token) { prefs.edit().putString(KEY_TOKEN, token).apply(); }
    public String getToken() { return prefs.getString(KEY_TOKEN, null); }
    /**
     * "Logged in" means only that a driver id is stored. The token and the cookies are not
     * consulted.
     */
    public boolean isLoggedIn() { return getDriverId() != null; }
    /**
     * This clears the driver id, token and saved session id together with the in-memory cookies.
     * After that, loadForRequest returns an empty list.
     */
    public void logout() { prefs.edit().clear().apply(); cookieStore.clear(); }

    /**
     * The lock and the flag together make the body run at most once until saveDriverId resets the
     * flag.
     */
    private synchronized void handleSessionExpired() {
        if (sessionExpiredHandled) return;
        sessionExpiredHandled = true;
        logout();
        // A failure to stop the service or clear its session is ignored, so the login screen still
        // opens.
        try {
            appContext.stopService(new Intent(appContext, uz.tezkortaxi.driver.service.DriverLocationService.class));
            uz.tezkortaxi.driver.service.DriverLocationService.clearSavedSession(appContext);
        } catch (Exception ignored) {}
        Intent i = new Intent(appContext, LoginActivity.class);
        // NEW_TASK is needed to start an activity from an application context. CLEAR_TASK removes
        // the existing activities, so Back cannot return to them.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(i);
    }

    /**
     * Field initializers run before the constructor body, so this map exists before the cookie jar
     * built there can use it. It is concurrent because OkHttp threads and logout can reach it at
     * the same time.
     */
    private final Map<String, List<Cookie>> cookieStore = new java.util.concurrent.ConcurrentHashMap<>();
}
