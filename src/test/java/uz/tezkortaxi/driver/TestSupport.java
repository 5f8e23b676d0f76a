package uz.tezkortaxi.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.stub.StubServer;

/**
 * Shared by the tests: a fresh stand-in server, a clean app (the app's singletons outlive one
 * Robolectric test, so they are dropped), a logged-in driver, and waiting for replies that OkHttp
 * posts to the paused main looper.
 */
public final class TestSupport {
    private TestSupport() {}

    public static JSONObject seed() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8"));
    }

    /** Resets the app's static state and starts a server on the given seed. */
    public static StubServer startServer(JSONObject seed) throws Exception {
        resetApp();
        StubServer server = new StubServer(seed);
        server.start();
        return server;
    }

    public static void resetApp() throws Exception {
        setStatic(ApiClient.class, "instance", null);
        setStatic(uz.tezkortaxi.driver.manager.TripManager.class, "instance", null);
        setStatic(uz.tezkortaxi.driver.service.VoiceBroadcastPlayer.class, "instance", null);
        setStatic(uz.tezkortaxi.driver.db.VoiceMessageStore.class, "helper", null);
        setStatic(uz.tezkortaxi.driver.db.VoiceMessageStore.class, "listener", null);
        Class<?> dls = uz.tezkortaxi.driver.service.DriverLocationService.class;
        for (String f : new String[]{"lastSyncData", "lastLocation", "syncListener", "soundPlayer", "appContext"}) {
            setStatic(dls, f, null);
        }
        for (String f : new String[]{"alertedOrderIds", "alertedOfferIds"}) ((Set<?>) getStatic(dls, f)).clear();
        OfferOverlayActivity.lastRespondedOfferId = -1;
    }

    public static void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Logs in through ApiClient and saves the session the way LoginActivity does. */
    public static void login(String callsign, String password) {
        ApiClient api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        api.login(callsign, password, new ApiClient.ApiResponse() {
            @Override public void onSuccess(JSONObject data) { reply.set(data); }
            @Override public void onError(String message) { fail("login: " + message); }
        });
        await("login", () -> reply.get() != null);
        api.saveDriverId(String.valueOf(reply.get().opt("driver_id")));
        api.saveToken(reply.get().optString("token"));
    }

    /** Logs driver 101 in with location granted, opens the main screen and waits for its first sync. */
    public static MainActivity openMain() {
        grantLocation();
        login("101", "1234");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        await("first sync", () -> uz.tezkortaxi.driver.service.DriverLocationService.getLastSyncData() != null);
        return main;
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits until the server has answered `count` calls of the action and the app has taken every reply. */
    public static void awaitAction(StubServer server, String action, int count) {
        okhttp3.Dispatcher calls;
        try { calls = LoginTests.okHttp().dispatcher(); } catch (Exception e) { throw new AssertionError(e); }
        await(action, () -> server.requests().stream().filter(r -> action.equals(r.optString("action"))).count() >= count
                && calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out in a tall box and returns the item view at the position. */
    public static android.view.View row(androidx.recyclerview.widget.RecyclerView rv, int pos) {
        int w = android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY);
        rv.measure(w, android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        androidx.recyclerview.widget.RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        org.junit.Assert.assertNotNull("no row " + pos, h);
        return h.itemView;
    }

    /**
     * Robolectric has no "isms" system service, so SmsManager.divideMessage throws "Sms is not
     * supported" and the app's SMS never reach ShadowSmsManager. This registers a do-nothing one.
     */
    public static void giveSmsService() throws Exception {
        Class<?> iSms = Class.forName("com.android.internal.telephony.ISms");
        android.os.Binder binder = new android.os.Binder();
        android.os.IInterface impl = (android.os.IInterface) java.lang.reflect.Proxy.newProxyInstance(iSms.getClassLoader(),
                new Class<?>[]{iSms}, (p, m, a) -> m.getName().equals("asBinder") ? binder
                        : m.getReturnType() == int.class ? (Object) 1 : m.getReturnType() == boolean.class ? (Object) false : null);
        binder.attachInterface(impl, iSms.getName());
        @SuppressWarnings("unchecked") Class<? extends android.os.IInterface> cls = (Class<? extends android.os.IInterface>) iSms;
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", cls, impl);
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
