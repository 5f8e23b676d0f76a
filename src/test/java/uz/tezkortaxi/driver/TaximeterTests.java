package uz.tezkortaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uz.tezkortaxi.driver.MyTripsTests.*;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import uz.tezkortaxi.driver.manager.TripManager;
import uz.tezkortaxi.driver.service.DriverLocationService;
import uz.tezkortaxi.stub.StubServer;

/**
 * Job 2: taximeter order 1002 ("Shahar"): GPS fixes through DriverLocationService grow TripManager's
 * distance, the card follows, complete sends that distance and price. Job 3: TripManager's rules and
 * show_min_price_before_start. @Config as in MyTripsTests: TripManager runs on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"uz.tezkortaxi.driver.fragment", "uz.tezkortaxi.driver.manager"})
public class TaximeterTests {
    private static final double LAT = 41.3, LON = 69.28;
    private StubServer server;
    private MainActivity main;
    private TripManager tm;

    @After public void tearDown() { if (server != null) server.stop(); }

    private void start(JSONObject seed) throws Exception { server = TestSupport.startServer(seed); }

    /** A fix `north` metres north of (LAT, LON), with the given accuracy and GPS speed (-1: none). */
    private static Location fix(double north, float accuracy, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT + north / 111_195.0);
        l.setLongitude(LON);
        l.setAccuracy(accuracy);
        if (speed >= 0) l.setSpeed(speed);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private static double metres(double fromNorth, double toNorth) {
        return fix(fromNorth, 1, -1).distanceTo(fix(toNorth, 1, -1));
    }

    private static void later(int seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); }

    /** Feeds a fix to TripManager and returns the distance after it. */
    private double feed(double north, float accuracy, float speed) {
        tm.updateLocation(fix(north, accuracy, speed));
        return tm.getDistanceMeters();
    }

    @Test
    public void gpsThroughTheServiceDrivesTheTaximeterAndComplete() throws Exception {
        start(TestSupport.seed());
        TestSupport.grantLocation();
        main = openTrips(server, 1002);
        assertEquals(View.GONE, card(main).findViewById(R.id.taximeter_layout).getVisibility());
        assertEquals("8 000 so'm", text(main, R.id.tv_main_price));   // min 10 000 less bonus
        tap(main, R.id.btn_action1);
        awaitText(main, R.id.btn_action1, "▶ Start");
        pastThrottle();
        tap(main, R.id.btn_action1);
        awaitText(main, R.id.btn_action1, "⏸ Pauza");
        assertEquals(View.VISIBLE, card(main).findViewById(R.id.taximeter_layout).getVisibility());
        assertEquals("🏙 Shahar: Shahar kunduzgi", text(main, R.id.tv_tariff_mode));
        assertEquals("3 000 so'm", text(main, R.id.tv_taximeter_price));   // base 5 000 less bonus

        // The service's first sync (no location yet) rebinds at 0 km; the next comes 10 s later.
        JSONObject before = DriverLocationService.getLastSyncData();
        Robolectric.buildService(DriverLocationService.class).create();
        TestSupport.await("service sync", () -> DriverLocationService.getLastSyncData() != before);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (int i = 0; i <= 4; i++) {          // an anchor, then 4 steps of 300 m, 2 s apart
            if (i > 0) later(2);
            shadowOf(lm).simulateLocation(fix(300 * i, 5, 20));
            shadowOf(Looper.getMainLooper()).idle();
        }
        double metres = TripManager.getInstance(main).getDistanceMeters();
        assertEquals(4 * metres(0, 300), metres, 1);
        assertEquals("1.20 km", text(main, R.id.tv_taximeter_dist));
        // From the start baseline (5 000 at 0 km) at price_per_km 1 500: 6 800, less the 2 000 bonus.
        assertEquals("4 800 so'm", text(main, R.id.tv_taximeter_price));
        // Home and back to my trips: the new card starts from the measured distance, not 0 km.
        main.onBackPressed();
        ((RecyclerView) main.findViewById(R.id.recycler_home_menu)).findViewHolderForAdapterPosition(3).itemView.performClick();
        TestSupport.await("trip card", () -> card(main) != null);
        assertEquals("1.20 km", text(main, R.id.tv_taximeter_dist));
        // Its baseline is the server's price at that distance: the stand-in has had no location
        // sync since the start, so 5 000 (a card that restarted at 0 km would bill the 1.2 km again).
        assertEquals("3 000 so'm", text(main, R.id.tv_taximeter_price));

        JSONObject params = complete(server, main);
        assertEquals(String.valueOf(metres / 1000.0), params.getString("distance_km"));
        assertEquals("5000.0", params.getString("final_price"));
        assertEquals(5000, server.trip(5001).optLong("total_price"));
        assertEquals(0, TripManager.getInstance(main).getDistanceMeters(), 0);
    }

    @Test
    public void hiddenMinPriceBeforeStart() throws Exception {
        JSONObject seed = TestSupport.seed();
        seed.getJSONObject("settings").put("show_min_price_before_start", false);
        start(seed);
        main = openTrips(server, 1002);
        assertEquals(View.GONE, card(main).findViewById(R.id.tv_main_price).getVisibility());
        assertEquals("Kutish: 0 so'm", text(main, R.id.tv_wait_info));
    }

    @Test
    public void tripManagerCountsOnlyMovingStepsOfGoodFixes() throws Exception {
        TestSupport.resetApp();
        tm = TripManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, feed(0, 5, 20), 0);             // not started: ignored
        tm.startNewTrip();
        later(3);
        assertEquals(0, feed(500, 60, 20), 0);          // accuracy 60 m: dropped, not an anchor
        assertEquals(0, feed(0, 50, -1), 0);            // first good fix: the anchor only
        later(3);
        assertEquals(0, feed(100, 5, -1), 0);           // first step: 100 m / "999 s" is no speed
        double d = feed(100, 5, 1);                      // GPS speed 1 m/s: counted
        assertEquals(metres(0, 100), d, 0.5);
        later(1);
        assertEquals(d, feed(200, 5, 20), 0);           // 1 s after the last counted step
        later(1);
        d = feed(200, 5, -1);                            // 2 s, computed 50 m/s
        assertEquals(metres(0, 200), d, 0.5);
        later(10);
        assertEquals(d, feed(206, 5, 20), 0);           // 6 m: under 7 m
        assertEquals(d, feed(800, 5, 20), 0);           // 600 m: too far
        assertEquals(d, feed(208, 5, -1), 0);           // 8 m in 10 s: 0.8 m/s, standing
        d = feed(208, 5, 0.9f);
        assertEquals(metres(0, 208), d, 0.5);
    }

    @Test
    public void pauseResumeResetAndTheSavedDistance() throws Exception {
        TestSupport.resetApp();
        tm = TripManager.getInstance(RuntimeEnvironment.getApplication());
        tm.startNewTrip();
        feed(0, 5, 20);
        later(2);
        double d = feed(300, 5, 20);
        assertEquals(metres(0, 300), d, 0.5);

        tm.stopTaximeter();                              // pause keeps the distance, ignores fixes
        later(2);
        assertEquals(d, feed(600, 5, 20), 0);
        tm.startTaximeter();                             // resume: the old anchor is gone
        assertTrue(tm.isRunning());
        later(2);
        assertEquals(d, feed(700, 5, 20), 0);            // 400 m from the old anchor, but only anchors
        later(2);
        double d2 = feed(850, 5, 20);             // 150 m: saved at once (100 m or more)
        assertEquals(d + metres(700, 850), d2, 0.5);

        TestSupport.setStatic(TripManager.class, "instance", null);   // as after a process restart
        TripManager restored = TripManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(d2, restored.getDistanceMeters(), 0.001);
        assertTrue(restored.isRunning());

        restored.reset();
        assertEquals(0, restored.getDistanceMeters(), 0);
        TestSupport.setStatic(TripManager.class, "instance", null);
        TripManager afterReset = TripManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, afterReset.getDistanceMeters(), 0);
        assertFalse(afterReset.isRunning());
    }
}
