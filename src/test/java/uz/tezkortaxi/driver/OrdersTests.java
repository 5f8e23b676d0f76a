/*
 * Exercises the orders list, the long-trips list and OrderAdapter's row binding under Robolectric,
 * each test against a StubServer seeded by TestSupport and stopped afterwards. Tests open
 * MainActivity, click a home tile by its label, then act on rows of the RecyclerView inside the
 * fragment in fragment_container. They wait on the server's request log and read results from
 * server trips, dialogs, the SMS shadow and NotificationManager. takeAs skips the app and calls
 * the server's API over OkHttp as a second driver, so a race for the same order can be staged. The
 * row-rules test binds OrderAdapter directly in a bare themed activity, with no server call.
 */
package uz.tezkortaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;
import java.util.stream.Collectors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import uz.tezkortaxi.driver.adapter.OrderAdapter;
import uz.tezkortaxi.driver.fragment.MyTripsFragment;
import uz.tezkortaxi.driver.fragment.OrdersFragment;
import uz.tezkortaxi.stub.StubServer;

/**
 * Jobs: the orders list (orders tile: offers, orders, accept / reject, errors, navigation, empty
 * text, accepts answered after leaving it or the zones screen), the long-trips screen, and
 * OrderAdapter's row rules.
 * The static helpers below (openMain, tile, row, enableSms, takeAs, ...) are shared with ZonesTests.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTests {
    private StubServer server;

    /**
     * A new seeded server per test keeps request counts and trip numbers the same in every test.
     */
    @Before public void setUp() throws Exception { server = TestSupport.startServer(TestSupport.seed()); }
    @After public void tearDown() { server.stop(); }

    // ── shared helpers ────────────────────────────────────────────────────

    static MainActivity openMain() { return TestSupport.openMain(); }

    static View row(RecyclerView rv, int pos) { return TestSupport.row(rv, pos); }

    /** Clicks the home tile with this label. */
    static void tile(MainActivity main, String label) {
        RecyclerView rv = main.findViewById(R.id.recycler_home_menu);
        // Compares each tile's visible label, so callers pass the exact shown string, often a
        // resource string. The first match is clicked, and an unknown label fails the test.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            if (label.equals(((TextView) v.findViewById(R.id.tv_tile_label)).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /**
     * Grants SEND_SMS and registers a do-nothing "isms" service: SmsManager.divideMessage asks it for
     * the subscription, and Robolectric has none ("Sms is not supported"). Returns the shadow that
     * records what MainActivity.sendPendingSms sends.
     */
    static ShadowSmsManager enableSms() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        TestSupport.giveSmsService();
        ShadowSmsManager sms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SmsManager.class));
        // Clears any message recorded earlier, so a later null from
        // getLastSentMultipartTextMessageParams means nothing was sent since this call.
        sms.clearLastSentMultipartTextMessageParams();
        return sms;
    }

    /** A bare activity with the app's theme, to host a screen or rows without MainActivity. */
    static AppCompatActivity themedHost() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so it is in place when the activity is created.
        c.get().setTheme(R.style.AppTheme);
        return c.setup().get();
    }

    static Fragment screen(MainActivity main) {
        // Null when nothing is in fragment_container. Tests use that to recognise the home tiles.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static List<JSONObject> calls(StubServer server, String action) {
        // Returns every recorded request with that action, in the order recorded.
        return server.requests().stream().filter(r -> action.equals(r.optString("action"))).collect(Collectors.toList());
    }

    /** order_id of the action's last call. */
    static String orderIdOf(StubServer server, String action) {
        List<JSONObject> c = calls(server, action);
        // The last element is the latest call. With no call logged, the index is -1 and this
        // throws.
        return c.get(c.size() - 1).optJSONObject("params").optString("order_id");
    }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /** Taps an order row and confirms in dialog_accept_order; waits for the server's answer. */
    static void acceptRow(StubServer server, RecyclerView rv, int pos) {
        // Earlier accepts are counted first, so the wait below is for this tap's request and not
        // one already logged.
        int before = calls(server, "accept_order").size();
        row(rv, pos).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // The confirm dialog must open on the row click and close as soon as yes is pressed,
        // before any reply.
        assertTrue(dlg.isShowing());
        dlg.findViewById(R.id.btn_yes).performClick();
        assertFalse(dlg.isShowing());
        TestSupport.awaitAction(server, "accept_order", before + 1);
    }

    /** Waits until MainActivity shows the trips screen with this many trips from a sync. */
    static void awaitTrips(MainActivity main, int count) {
        // Passes only when the trips fragment is shown and its list holds the count, so it covers
        // both the screen switch and the sync.
        TestSupport.await("trips screen", () -> screen(main) instanceof MyTripsFragment
                && ((RecyclerView) screen(main).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == count);
    }

    /** Another driver (from the seed) accepts the order straight over HTTPS. */
    static void takeAs(String callsign, String password, int orderId) throws Exception {
        OkHttpClient http = new OkHttpClient();
        Request.Builder req = new Request.Builder().url(StubServer.BASE_URL + StubServer.API_PATH);
        // Logs in with form fields to get a token. The same builder then carries that token in
        // X-Driver-Token for the accept call to the same URL.
        JSONObject login = new JSONObject(http.newCall(req.post(new FormBody.Builder().add("action", "login")
                .add("callsign_id", callsign).add("password", password).build()).build()).execute().body().string());
        String reply = http.newCall(req.header("X-Driver-Token", login.getString("token")).post(new FormBody.Builder()
                .add("action", "accept_order").add("order_id", "" + orderId).build()).build()).execute().body().string();
        // Fails with the raw reply as its message unless success is true.
        assertTrue(reply, new JSONObject(reply).optBoolean("success"));
    }

    private static RecyclerView ordersList(MainActivity main) {
        // Checks that the orders fragment is the current screen before reaching into its view.
        assertTrue(screen(main) instanceof OrdersFragment);
        return screen(main).getView().findViewById(R.id.recycler_view);
    }

    // ── job 1: orders list ───────────────────────────────────────────────

    @Test
    public void ordersTileListsOffersFirstAndAcceptingAnOrderSendsSmsAndOpensTrips() throws Exception {
        MainActivity main = openMain();
        ShadowSmsManager sms = enableSms();
        tile(main, main.getString(R.string.tab_orders));
        RecyclerView rv = ordersList(main);
        // The offer 1006 first, then the four open short orders; the long 1005 is not here.
        assertEquals(5, rv.getAdapter().getItemCount());
        // Only the offer row has btn_accept_offer, so its presence marks row 0 as the offer card.
        assertNotNull(row(rv, 0).findViewById(R.id.btn_accept_offer));
        // Order rows follow, with 1001 at row 1 through 1004 at row 4.
        assertEquals("#1001", text(row(rv, 1), R.id.tv_order_id));
        assertEquals("#1004", text(row(rv, 4), R.id.tv_order_id));

        // "No" only closes the dialog.
        row(rv, 1).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.btn_no).performClick();
        assertFalse(dlg.isShowing());
        // No accept request is logged after No.
        assertTrue(calls(server, "accept_order").isEmpty());

        // The first sync's offer alert is cancelled as soon as the driver confirms.
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());
        row(rv, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(0, shadowOf(nm).size());
        TestSupport.awaitAction(server, "accept_order", 1);
        assertEquals("1001", orderIdOf(server, "accept_order"));
        awaitTrips(main, 1);
        assertEquals("assigned", server.trip(5001).optString("status"));
        // The SMS must go to the client of order 1001, and its joined parts must contain the
        // seed's text checked below.
        ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        assertNotNull("accept SMS not sent", sent);
        assertEquals("+998901112233", sent.getDestinationAddress());
        assertTrue(String.join("", sent.getParts()).contains("01 A 123 BC"));
    }

    @Test
    public void offerCardRejectAndAcceptReachTheServer() throws Exception {
        MainActivity main = openMain();
        tile(main, main.getString(R.string.tab_orders));
        RecyclerView rv = ordersList(main);
        assertEquals("Yakkasaroy, Shota Rustaveli", text(row(rv, 0), R.id.tv_from));

        // The reject button on the offer card sends reject_offer for 1006 without a dialog.
        row(rv, 0).findViewById(R.id.btn_reject_offer).performClick();
        TestSupport.awaitAction(server, "reject_offer", 1);
        assertEquals("1006", orderIdOf(server, "reject_offer"));
        // After a sync the offer row is gone, so the count drops from 5 to 4 and row 0 is an order
        // row.
        TestSupport.await("offer gone after a sync", () -> rv.getAdapter().getItemCount() == 4);
        assertNull(row(rv, 0).findViewById(R.id.btn_accept_offer));

        // A new offer for driver 101 with 600 s left; after a sync it is back on top and the count
        // is 5 again.
        server.addOrder(new JSONObject().put("order_id", 1007).put("price", 30000).put("offer_to", "101").put("offer_expires_in", 600));
        main.doSync();
        TestSupport.await("new offer", () -> rv.getAdapter().getItemCount() == 5);
        // The offer card accepts at once, with no confirm dialog, unlike order rows.
        row(rv, 0).findViewById(R.id.btn_accept_offer).performClick();
        TestSupport.awaitAction(server, "accept_offer", 1);
        assertEquals("1007", orderIdOf(server, "accept_offer"));
        awaitTrips(main, 1);
    }

    /** Steps back to the home tiles before the reply to `action` comes; its SMS still goes to the client. */
    private void leaveBeforeReply(MainActivity main, ShadowSmsManager sms, String action, int count, String phone) {
        while (screen(main) != null) main.onBackPressed();
        // count is the total for this action so far, since earlier calls in the test stay logged.
        TestSupport.awaitAction(server, action, count);
        // The latest SMS shows that the reply, taken with no orders screen open, still reached the
        // client's number.
        assertEquals(phone, sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void acceptsAnsweredAfterLeavingTheOrdersOrZonesScreenStillSendTheSms() throws Exception {
        MainActivity main = openMain();
        ShadowSmsManager sms = enableSms();
        tile(main, main.getString(R.string.tab_orders));
        row(ordersList(main), 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        leaveBeforeReply(main, sms, "accept_order", 1, "+998901112233");
        tile(main, main.getString(R.string.tab_orders));
        // In the reopened list the offer card is still row 0.
        row(ordersList(main), 0).findViewById(R.id.btn_accept_offer).performClick();
        leaveBeforeReply(main, sms, "accept_offer", 1, "+998909990011");

        // The zones tile is found by its literal label, not by a resource string.
        tile(main, "Rayonlar");
        View zones = screen(main).getView();
        row(zones.findViewById(R.id.recycler_zones), 1).performClick();    // Yunusobod
        row(zones.findViewById(R.id.recycler_zone_orders), 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // This is the second accept_order of the test, hence the count of 2.
        leaveBeforeReply(main, sms, "accept_order", 2, "+998907778899");
    }

    @Test
    public void acceptingAnOrderAnotherDriverTookShowsTheError() throws Exception {
        MainActivity main = openMain();
        tile(main, main.getString(R.string.tab_orders));
        RecyclerView rv = ordersList(main);
        // Driver 102 takes order 1001 first, so the app's own accept of that row must fail.
        takeAs("102", "5678", 1001);
        acceptRow(server, rv, 1);
        Dialog err = ShadowDialog.getLatestDialog();
        assertTrue(err.isShowing());
        // The server's message is shown in the dialog, the orders screen stays, and the server has
        // no trip 5002.
        assertEquals("Bu buyurtma allaqachon olingan", text(err.getWindow().getDecorView(), android.R.id.message));
        assertTrue(screen(main) instanceof OrdersFragment);
        assertNull(server.trip(5002));
    }

    @Test
    public void mapButtonOpensTheGeoChooser() {
        MainActivity main = openMain();
        tile(main, main.getString(R.string.tab_orders));
        View btn = row(ordersList(main), 1).findViewById(R.id.btn_map);
        assertEquals(View.VISIBLE, btn.getVisibility());
        btn.performClick();
        Intent chooser = null;  // the first sync's offer overlay was started too
        // Drains every started activity and keeps the last chooser, because the offer overlay was
        // started before it.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) chooser = i;
        }
        assertNotNull("no chooser", chooser);
        // The chooser wraps the geo ACTION_VIEW intent in EXTRA_INTENT.
        Intent geo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo URI repeats the same coordinates as both the point and the query.
        assertEquals("geo:41.2856,69.2044?q=41.2856,69.2044", geo.getDataString());
    }

    // ── job 2: long trips ────────────────────────────────────────────────

    @Test
    public void longTripsTileListsLongOrdersAndBackReturnsHome() {
        MainActivity main = openMain();
        tile(main, main.getString(R.string.tab_long));
        View v = screen(main).getView();
        // The long-trips screen shows its top bar, which holds the back button.
        assertEquals(View.VISIBLE, v.findViewById(R.id.orders_top_bar).getVisibility());
        RecyclerView rv = ordersList(main);
        // Only the long order 1005 is listed here.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("#1005", text(row(rv, 0), R.id.tv_order_id));
        v.findViewById(R.id.btn_orders_back).performClick();
        // The back button removes the fragment and leaves the home tiles.
        assertNull(screen(main));
        assertTrue(main.findViewById(R.id.recycler_home_menu).isShown());
    }

    @Test
    public void hiddenDriverGetsTheEmptyTextOfEachList() throws Exception {
        // Restarts the server with the first seeded driver marked is_hidden, before openMain logs
        // in.
        server.stop();
        JSONObject seed = TestSupport.seed();
        seed.getJSONArray("drivers").getJSONObject(0).put("is_hidden", true);
        server = TestSupport.startServer(seed);
        MainActivity main = openMain();
        // Each pair is a tile label and the empty text its list must show.
        int[][] cases = {{R.string.tab_orders, R.string.no_orders}, {R.string.tab_long, R.string.no_long}};
        for (int[] c : cases) {
            tile(main, main.getString(c[0]));
            View v = screen(main).getView();
            assertEquals(View.VISIBLE, v.findViewById(R.id.tv_empty).getVisibility());
            assertEquals(main.getString(c[1]), text(v, R.id.tv_empty));
            // With no rows, the list is GONE and only the empty text is visible.
            assertEquals(View.GONE, v.findViewById(R.id.recycler_view).getVisibility());
            // Back returns to the tiles so the next tile can be clicked.
            main.onBackPressed();
        }
    }

    // ── job 4: OrderAdapter row rules ────────────────────────────────────

    @Test
    public void orderRowBadgeServicePassengersAndMapRules() throws Exception {
        // The constructor gets null. Rows here are only bound and read, never clicked.
        OrderAdapter adapter = new OrderAdapter(null);
        adapter.setData(new JSONArray()
                .put(new JSONObject().put("tariff", "Ekonom standart").put("service_name", "Tezkor").put("num_passengers", 3)
                        .put("client_location_lat", 41.3).put("client_location_lon", 69.2))
                .put(new JSONObject().put("tariff", "STANDART plus").put("service_name", "").put("num_passengers", 0)
                        .put("client_location_lat", 0).put("client_location_lon", 69.2))
                .put(new JSONObject().put("tariff", "Uzoq yo'l").put("client_location_lat", 41.3).put("client_location_lon", 0))
                .put(new JSONObject().put("tariff", "Shahar"))
                .put(new JSONObject()), null);
        // badge | service | passengers | map button ("-" = hidden)
        String[] expected = {"EKONOM|Tezkor|3 kishi|map", "STANDART|-|-|-", "UZOQ YO'L|-|-|-", "Shahar|-|-|-", "Buyurtma|-|-|-"};
        // Inflation needs a parent with the app's theme, so a FrameLayout inside themedHost is
        // used.
        FrameLayout parent = new FrameLayout(themedHost());
        for (int i = 0; i < expected.length; i++) {
            // Each holder is created and bound by hand, as RecyclerView would do, with no
            // RecyclerView involved.
            RecyclerView.ViewHolder h = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(h, i);
            View r = h.itemView;
            // Row 2, with latitude 0, and row 3, with longitude 0, both hide the map button. The
            // empty service and 0 passengers of row 2 hide those views too.
            assertEquals(expected[i], text(r, R.id.tv_badge) + "|" + shown(r, R.id.tv_service) + "|"
                    + shown(r, R.id.tv_passengers) + "|" + (r.findViewById(R.id.btn_map).getVisibility() == View.VISIBLE ? "map" : "-"));
        }
    }

    /**
     * Gives the text only for a VISIBLE view and "-" otherwise, matching the dashes in expected.
     */
    private static String shown(View r, int id) { return r.findViewById(id).getVisibility() == View.VISIBLE ? text(r, id) : "-"; }
}
