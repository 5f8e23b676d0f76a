/*
 * Tests TripAdapter's money and clock display on a single RecyclerView in a bare themed activity.
 * Each check puts one or two trip JSON objects through setData, lets the main looper bind them,
 * and reads the text views of the first row. The tests cover calcTieredPrice directly, then the
 * taximeter card as updateDistance and a rebind from sync move it, then the waiting and parking
 * timers built from timestamps a set number of seconds in the past.
 */
package uz.tezkortaxi.driver.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import uz.tezkortaxi.driver.R;

/**
 * Job 3: TripAdapter's pricing and clock rules: calcTieredPrice, the taximeter card (baseline plus
 * price_per_km, tiers when the distance falls below the baseline, price_round_step rounding) and the
 * waiting / parking clock with free minutes. Hosted outside MainActivity, so the adapter keeps its
 * defaults: 3 free waiting minutes, 0 free parking minutes, 500 a minute.
 */
@RunWith(RobolectricTestRunner.class)
public class TripAdapterTests {
    /**
     * First km at 2000, second at 1500, and every km after that at 1000 through the isRest tier.
     */
    private static final String TIERS = "[{\"price\":2000},{\"price\":1500},{\"price\":1000,\"isRest\":true}]";
    private TripAdapter adapter;
    private RecyclerView list;

    @Before
    public void setUp() {
        // The theme is set so the item layouts that use theme attributes inflate.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // A dynamic proxy whose handler returns null for every call, so button callbacks do
        // nothing.
        adapter = new TripAdapter((TripAdapter.OnTripActionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TripAdapter.OnTripActionListener.class}, (p, m, a) -> null));
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
    }

    /**
     * setData only posts the update; idling the main looper makes the rows bind before anything is
     * read.
     */
    private void show(JSONObject trip) {
        adapter.setData(new JSONArray().put(trip));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Always reads row 0, so checks on a second trip go through getCurrentTaximeterPrice instead.
     */
    private String text(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /**
     * Every trip starts as group 5001; later key/value pairs override it, as the second trip does
     * with 5002.
     */
    private static JSONObject trip(Object... kv) throws Exception {
        JSONObject o = new JSONObject().put("group_order_id", 5001);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * Uses the same Tashkent "yyyy-MM-dd HH:mm:ss" wall-clock form that StubServer.time writes for
     * arrived_at and pause_start_time.
     */
    private static String ago(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tashkent"));
        return f.format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void tieredPriceTiersRestFloorAndFallback() {
        assertEquals(10000, TripAdapter.calcTieredPrice(3.5, 5000, TIERS, 0, 1500), 0.001);   // 5000+2000+1500+1.5×1000
        // Half a km of the first tier: 5000 + 0.5 × 2000 = 6000.
        assertEquals(6000, TripAdapter.calcTieredPrice(0.5, 5000, TIERS, 0, 1500), 0.001);
        assertEquals(10000, TripAdapter.calcTieredPrice(0.5, 5000, TIERS, 10000, 1500), 0.001); // min price
        assertEquals(5000, TripAdapter.calcTieredPrice(0, 5000, TIERS, 0, 1500), 0.001);
        String restInMiddle = "[{\"price\":2000},{\"price\":1000,\"isRest\":true},{\"price\":9000}]";
        // The isRest tier takes everything after the first km: 5000 + 2000 + 2 × 1000, so the 9000
        // tier is never reached.
        assertEquals(9000, TripAdapter.calcTieredPrice(3, 5000, restInMiddle, 0, 1500), 0.001);
        // With no tiers the last argument is the per-km rate: 5000 + 2 × 1500.
        assertEquals(8000, TripAdapter.calcTieredPrice(2, 5000, "[]", 0, 1500), 0.001);         // flat rate
        assertEquals(8000, TripAdapter.calcTieredPrice(2, 5000, "not json", 0, 1500), 0.001);
        // Min price wins over the flat 8000.
        assertEquals(9000, TripAdapter.calcTieredPrice(2, 5000, "[]", 9000, 1500), 0.001);
    }

    @Test
    public void taximeterCardFollowsDistanceAndRounding() throws Exception {
        JSONObject t = trip("status", "in_progress", "is_taximeter", 1, "total_price", 12349, "wait_cost", 0,
                "base_price", 5000, "price_per_km", 1000, "km_tiers", TIERS, "price_round_step", 0,
                "tariff_mode", "night", "active_tariff_name", "Tun");
        show(t);
        // 12349 rounds to the nearest 100.
        assertEquals("12 300 so'm", text(R.id.tv_taximeter_price));   // step 0 counts as 100
        assertEquals("🌙 Tungi: Tun", text(R.id.tv_tariff_mode));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.standard_info_layout).getVisibility());

        adapter.updateDistance(1500);                                  // +1.5 km at price_per_km
        // 12349 + 1.5 × 1000 = 13849, which rounds to 13800.
        assertEquals("13 800 so'm", text(R.id.tv_taximeter_price));
        assertEquals("1.50 km", text(R.id.tv_taximeter_dist));
        assertEquals(13800, adapter.getCurrentTaximeterPrice(), 0);

        // A sync rebinds: the ride cost (total less waiting) becomes the baseline at 1.5 km.
        show(t.put("total_price", 16000).put("wait_cost", 2000).put("pending_wait_cost", 600)
                .put("price_round_step", 1000).put("bonus_used", 1000));
        assertEquals("16 000 so'm", text(R.id.tv_taximeter_price));   // 16 600 → 17 000, less 1 000 bonus
        assertEquals("Kutish: 2 600 so'm", text(R.id.tv_taximeter_wait));
        assertEquals(17000, adapter.getCurrentTaximeterPrice(), 0);

        adapter.updateDistance(500);            // below the baseline: tiers over 0.5 km, + waiting
        assertEquals("8 000 so'm", text(R.id.tv_taximeter_price));    // 6 000 + 2 600 → 9 000, less bonus

        // A taximeter trip not yet started, on screen below the running one, keeps out of its price.
        adapter.setData(new JSONArray().put(t).put(trip("group_order_id", 5002, "status", "assigned", "is_taximeter", 1, "price_per_km", 9000)));
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolls so the second, not-yet-started trip is bound as well, while updateDistance runs.
        list.scrollBy(0, list.getHeight() / 2);
        adapter.updateDistance(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals(18000, adapter.getCurrentTaximeterPrice(), 0);   // 14 000 at 0.5 km + 1 000 + 2 600 waiting
    }

    @Test
    public void waitingAndParkingClocks() throws Exception {
        // 70 s after arrival, one whole minute has passed, so 2 of the 3 free minutes are left.
        show(trip("status", "assigned", "is_arrived", true, "arrived_at", ago(70)));
        assertEquals("Mijoz kutilmoqda", text(R.id.tv_timer_label));
        assertEquals("Bepul (2 daq qoldi)", text(R.id.tv_timer_cost));

        show(trip("status", "assigned", "is_arrived", true, "arrived_at", ago(440)));
        // 440 s is 7 min 20 s; only the prefix is checked because the seconds keep ticking.
        assertTrue(text(R.id.tv_timer_clock).startsWith("07:2"));
        assertEquals("2 000 so'm", text(R.id.tv_timer_cost));          // 7 − 3 free minutes × 500

        // The 'T' separator checks that the ISO-style form is parsed as well; 125 s is 2 whole
        // minutes × 500.
        show(trip("status", "paused", "pause_start_time", ago(125).replace(' ', 'T')));
        assertEquals("Stoyanka (Pauza)", text(R.id.tv_timer_label));
        assertEquals("1 000 so'm", text(R.id.tv_timer_cost));          // no free parking minutes

        // With no pause start the timer is hidden, but the action button still offers resuming.
        show(trip("status", "paused", "pause_start_time", JSONObject.NULL));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.timer_layout).getVisibility());
        assertEquals("▶ Davom", text(R.id.btn_action1));
    }
}
