package uz.tezkortaxi.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import okhttp3.OkHttpClient;
import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.driver.manager.TripManager;
import uz.tezkortaxi.driver.service.DriverLocationService;
import uz.tezkortaxi.driver.service.OrderSoundPlayer;
import uz.tezkortaxi.stub.StubServer;

/**
 * Job: the tracking service (DriverLocationService) — in the foreground, GPS fixes to TripManager
 * and to sync, and the alerts (overlay, sound, notification) of new offers and orders on the sync
 * path that MainActivity.doSync shares. Its static helpers serve the other *Tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTests {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before public void setUp() throws Exception {
        JSONObject seed = TestSupport.seed();
        JSONArray orders = seed.getJSONArray("orders"), onlyOffer = new JSONArray();
        for (int i = 0; i < orders.length(); i++) if (orders.getJSONObject(i).has("offer_to")) onlyOffer.put(orders.get(i));
        server = TestSupport.startServer(seed.put("orders", onlyOffer));   // offer 1006, no open orders
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
    }

    @After public void tearDown() { server.stop(); }

    /** Syncs as MainActivity.doSync and the service's timer do, and waits until the reply is handled. */
    static JSONObject sync() {
        JSONObject before = DriverLocationService.getLastSyncData();
        DriverLocationService.syncNow(RuntimeEnvironment.getApplication());
        TestSupport.await("sync reply", () -> DriverLocationService.getLastSyncData() != before);
        return DriverLocationService.getLastSyncData();
    }

    /** Waits until ApiClient's OkHttp has no call left, then runs the callbacks it posted. */
    static void awaitNetworkIdle() throws Exception {
        Field f = ApiClient.class.getDeclaredField("client");
        f.setAccessible(true);
        OkHttpClient c = (OkHttpClient) f.get(ApiClient.getInstance(RuntimeEnvironment.getApplication()));
        TestSupport.await("network idle", () -> c.dispatcher().runningCallsCount() + c.dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the service's order/offer sound is playing. */
    static boolean soundPlaying() throws Exception {
        OrderSoundPlayer p = (OrderSoundPlayer) TestSupport.getStatic(DriverLocationService.class, "soundPlayer");
        return p != null && p.isPlaying();
    }

    private static Location fix(double lat, long atMs) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(69.24);
        l.setAccuracy(5f);
        l.setSpeed(10f);
        l.setTime(System.currentTimeMillis() + atMs);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + atMs * 1_000_000L);
        return l;
    }

    private int lastSound() {   // the raw resource the last MediaPlayer was given
        return Integer.parseInt(players.get(players.size() - 1).getSourceUri().getLastPathSegment());
    }

    private String notificationTitle() {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1002);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    private String nextStarted() {   // Robolectric hands out the latest first
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void quiet() {
        DriverLocationService.stopOrderSound();
        DriverLocationService.cancelOrderNotification();
    }

    private void assertQuiet() throws Exception {
        assertNull(nextStarted());
        assertFalse(soundPlaying());
        assertNull(notificationTitle());
    }

    @Test
    public void startedServiceIsForegroundAndSendsGpsToTaximeterAndSync() throws Exception {
        TestSupport.grantLocation();
        TestSupport.login("101", "1234");
        ShadowService service = shadowOf(Robolectric.buildService(DriverLocationService.class).create().get());
        assertEquals(1001, service.getLastForegroundNotificationId());
        assertEquals("Siz liniyadasiz — joylashuv kuzatilmoqda",
                service.getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        TripManager trip = TripManager.getInstance(app);
        trip.startNewTrip();
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        lm.simulateLocation(fix(41.3000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        lm.simulateLocation(fix(41.3009, 3000));   // about 100 m north, at 10 m/s
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, trip.getDistanceMeters(), 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // the service's sync timer
        TestSupport.await("sync with location", () -> server.driverState("101").has("latitude"));
        assertEquals(41.3009, server.driverState("101").getDouble("latitude"), 1e-6);
    }

    @Test
    public void newOfferOpensOverlayAndSoundsOnceAndNewOrderNotifies() throws Exception {
        TestSupport.login("101", "1234");
        sync();
        assertEquals(OfferOverlayActivity.class.getName(), nextStarted());
        assertTrue(soundPlaying());
        assertEquals(R.raw.taklif_signal, lastSound());
        assertEquals("Yangi taklif", notificationTitle());
        quiet();
        assertQuiet();

        sync();   // the same offer again
        assertQuiet();

        server.addOrder(new JSONObject("{order_id:1010, tariff:Ekonom, price:20000, from_zone:A, to_zone:B}"));
        sync();
        assertEquals("Yangi buyurtma", notificationTitle());
        assertTrue(soundPlaying());
        assertEquals(R.raw.yangi_buyurtma_ovozi, lastSound());
        quiet();

        // An offer the driver has already answered on the overlay does not alert.
        OfferOverlayActivity.lastRespondedOfferId = 1011;
        server.addOrder(new JSONObject("{order_id:1011, price:30000, from_zone:A, to_zone:B, offer_to:'101', offer_expires_in:600}"));
        assertEquals(2, sync().getJSONObject("orders").getJSONArray("offers").length());
        assertQuiet();
    }

    @Test
    public void hiddenDriverIsNotAlertedAndLogoutDropsTheLateSyncReply() throws Exception {
        TestSupport.login("101", "1234");
        // The flag MainActivity keeps when the driver hides (the server still lists the offer).
        app.getSharedPreferences("DriverPrefs", 0).edit().putBoolean("app_hidden", true).commit();
        JSONObject data = sync();
        assertEquals(1, data.getJSONObject("orders").getJSONArray("offers").length());
        assertQuiet();

        // MainActivity takes is_hidden=false from the reply; its own doSync then alerts the held-back offer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await("doSync reply on screen", () -> DriverLocationService.getLastSyncData() != data
                && ((TextView) main.findViewById(R.id.tv_callsign)).getText().toString().equals("#101"));
        assertFalse(MainActivity.isAppHiddenLocally(app));
        assertEquals(OfferOverlayActivity.class.getName(), nextStarted());
        assertTrue(soundPlaying());

        // Logout with a sync in flight: the late reply must not bring the session back.
        main.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.doSync();   // still logged in: the dialog has only posted its click
        shadowOf(Looper.getMainLooper()).idle();   // logout runs, then the reply whenever it comes
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertFalse(soundPlaying());
        assertNull(notificationTitle());
        awaitNetworkIdle();
        assertFalse(server.requests().get(server.requests().size() - 1).has("error"));   // that sync was answered
        assertNull(DriverLocationService.getLastSyncData());

        // The next session alerts the same offer again: the alerted ids went with the old one.
        TestSupport.login("101", "1234");
        sync();
        assertEquals(OfferOverlayActivity.class.getName(), nextStarted());
    }
}
