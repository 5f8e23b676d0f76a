/*
 * Tests the main screen and its tiles against a stub server seeded by TestSupport, which also
 * opens a logged-in MainActivity after its first sync. Tiles are read from the home RecyclerView
 * by position through named indices, and their badges and labels are checked after syncs. Pull to
 * refresh is simulated by calling the SwipeRefreshLayout's private listener. Logout and a 401
 * reply both must clear the session and the cached sync data, stop DriverLocationService and open
 * LoginActivity. Other tests cover the GPS overlay, pending SMS, the history list and the profile
 * screen, with request counts taken from the stub's log filtered by action.
 */
package uz.tezkortaxi.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.driver.fragment.*;
import uz.tezkortaxi.driver.service.DriverLocationService;
import uz.tezkortaxi.stub.StubServer;

/**
 * Jobs: the main screen (header, tile badges, tiles and back, pull to refresh, logout, hide, GPS
 * overlay, pending SMS), order history, profile, and session expiry after a 401.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTests {
    /**
     * Adapter positions of the home tiles; the first test loops from ORDERS to PROFILE, so these
     * must follow the tile order.
     */
    private static final int ORDERS = 0, LONG = 1, ZONES = 2, TRIPS = 3, HISTORY = 4, PROFILE = 5, HIDE = 6;
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before public void setUp() throws Exception { server = TestSupport.startServer(TestSupport.seed()); }
    @After public void tearDown() { server.stop(); }

    private static MainActivity openMain() { return TestSupport.openMain(); }

    private static String text(Activity a, int id) { return text(a.findViewById(id)); }
    private static String text(View v) { return ((TextView) v).getText().toString(); }

    /** Lays a RecyclerView out (binding pending changes) and returns the row at a position. */
    static View row(RecyclerView rv, int pos) { return TestSupport.row(rv, pos); }

    private static View tile(MainActivity main, int pos) { return row(main.findViewById(R.id.recycler_home_menu), pos); }

    /** A tile's badge number, or "" when the badge is hidden. */
    private static String badge(MainActivity main, int pos) {
        View b = tile(main, pos).findViewById(R.id.tv_tile_badge);
        // A hidden badge reads as the empty string, so a badge with no count can be compared with
        // "".
        return b.getVisibility() == View.VISIBLE ? text(b) : "";
    }

    /** A pull-to-refresh gesture as the layout reports it: its listener's onRefresh. */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // mListener is private in SwipeRefreshLayout, so this depends on that field name.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private long count(String action) {
        // Counts the logged requests whose action matches; r.optString gives "" for a request
        // without one.
        return server.requests().stream().filter(r -> action.equals(r.optString("action"))).count();
    }

    @Test
    public void syncFillsHeaderAndBadgesAndEachTileOpensItsScreenUntilBack() throws Exception {
        MainActivity main = openMain();
        assertEquals("Aliyev Jasur Karimovich", text(main, R.id.tv_driver_name));
        assertEquals("Balans: 150 000 so'm", text(main, R.id.tv_balance));
        assertEquals("5", badge(main, ORDERS));   // four open orders + the offer
        assertEquals("1", badge(main, LONG));
        assertEquals("4", badge(main, ZONES));
        // No accepted trip yet, so the trips badge is hidden.
        assertEquals("", badge(main, TRIPS));

        // Indexed by tile position. Both order tiles open OrdersFragment and are told apart by the
        // is_long_trip argument.
        Class<?>[] screens = {OrdersFragment.class, OrdersFragment.class, ZoneOrdersFragment.class,
                MyTripsFragment.class, OrderHistoryFragment.class, ProfileFragment.class};
        View home = main.findViewById(R.id.swipe_refresh_home);
        for (int i = ORDERS; i <= PROFILE; i++) {
            tile(main, i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], screen(main).getClass());
            // The home list is hidden while a tile's screen fills the fragment container.
            assertEquals(View.GONE, home.getVisibility());
            if (i <= LONG) assertEquals(i == LONG, screen(main).requireArguments().getBoolean("is_long_trip"));
            // A full back press is a key down followed by a key up. It must pop the screen and
            // show the home list again.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertNull(screen(main));
            assertEquals(View.VISIBLE, home.getVisibility());
        }
    }

    @Test
    public void pullToRefreshSyncsAgain() throws Exception {
        MainActivity main = openMain();
        // One more open order should raise the orders badge from 5 to 6 on the next sync.
        server.addOrder(new JSONObject().put("order_id", 1100).put("tariff", "Ekonom").put("price", 20000)
                .put("from_zone", "Chorsu").put("to_zone", "Olmazor").put("rayon_name", "Chilonzor"));
        pullToRefresh(main.findViewById(R.id.swipe_refresh_home));
        TestSupport.await("second sync", () -> badge(main, ORDERS).equals("6"));
        // Two syncs: one when the screen opened and one from the pull.
        assertEquals(2, count("sync"));
    }

    @Test
    public void logoutAfterConfirmReturnsToLoginAndClearsSession() {
        MainActivity main = openMain();
        // The location service caches the last sync statically, and logout must clear it.
        assertNotNull(DriverLocationService.getLastSyncData());
        // Earlier starts are dropped, so the next started activity read below is the one logout
        // starts.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(ApiClient.getInstance(app).isLoggedIn());
        assertNull(DriverLocationService.getLastSyncData());
        assertEquals(DriverLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void hideTileHidesOnServerAndLocallyAndSecondTapUnhides() {
        MainActivity main = openMain();
        tile(main, HIDE).performClick();
        // Hiding sets both a local flag and the server's is_hidden, and await polls for the local
        // flag.
        TestSupport.await("hidden", () -> MainActivity.isAppHiddenLocally(main));
        assertTrue(server.driverState("101").optBoolean("is_hidden"));
        TestSupport.await("sync while hidden", () -> badge(main, ORDERS).isEmpty());   // a hidden driver gets no orders
        // The tile label switches to its unhide text, and the second tap switches it back.
        assertEquals("Ko'rinish", text(tile(main, HIDE).findViewById(R.id.tv_tile_label)));

        tile(main, HIDE).performClick();
        TestSupport.await("shown", () -> !MainActivity.isAppHiddenLocally(main));
        assertFalse(server.driverState("101").optBoolean("is_hidden"));
        // After unhiding, the next sync brings the five orders back.
        TestSupport.await("sync while shown", () -> badge(main, ORDERS).equals("5"));
        assertEquals("Yashirinish", text(tile(main, HIDE).findViewById(R.id.tv_tile_label)));
    }

    @Test
    public void gpsOffShowsOverlayWhoseButtonOpensLocationSettings() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        // GPS is switched off before the screen opens, so the overlay shows on start.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = openMain();
        View overlay = main.findViewById(R.id.gps_off_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.btn_enable_gps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);   // broadcasts PROVIDERS_CHANGED
        shadowOf(Looper.getMainLooper()).idle();
        // The activity reacts to the provider change and hides the overlay.
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void withoutLoginMainScreenOpensLogin() {
        // Only create() runs: with no saved session the activity finishes at once and sends no
        // request.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.requests().isEmpty());
    }

    /**
     * A phone has the system "isms" service that SmsManager.divideMessage asks for the SMS
     * subscription; Robolectric has none, so one answering subscription 1 is registered.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void pendingSmsIsSentOnlyWithSendSmsPermission() throws Exception {
        TestSupport.login("101", "1234");
        List<JSONObject> reply = new ArrayList<>();
        // Accepting order 1001 returns a reply whose pending_sms list holds the message to send.
        ApiClient.getInstance(app).acceptOrder(1001, new ApiClient.ApiResponse() {
            @Override public void onSuccess(JSONObject data) { reply.add(data); }
            @Override public void onError(String message) { throw new AssertionError(message); }
        });
        TestSupport.await("accept", () -> !reply.isEmpty());
        JSONObject sms = reply.get(0).getJSONArray("pending_sms").getJSONObject(0);
        TestSupport.giveSmsService();
        ShadowSmsManager sent = shadowOf(app.getSystemService(SmsManager.class));

        // Without SEND_SMS nothing is sent.
        MainActivity.sendPendingSms(app, reply.get(0));
        assertNull(sent.getLastSentMultipartTextMessageParams());

        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // With the permission, the text goes as a multipart SMS to the number from the pending
        // entry, and joining the parts gives back the whole message.
        MainActivity.sendPendingSms(app, reply.get(0));
        assertEquals("+998901112233", sent.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(sms.getString("message"), String.join("", sent.getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void historyTileListsRoutesPricesDatesAndIcons() throws Exception {
        JSONObject seed = TestSupport.seed();
        // The first seeded driver gets two history entries, one completed and one cancelled. The
        // stub is restarted with this seed before the screen opens.
        seed.getJSONArray("drivers").getJSONObject(0).put("history", new JSONArray()
                .put(new JSONObject("{order_id:1,from_zone:Chorsu,to_zone:Olmazor,price:18000,status:completed,date:'2024-05-02 14:10:00'}"))
                .put(new JSONObject("{order_id:2,from_zone:Sergeli,to_zone:Aeroport,price:25000,status:cancelled,date:'2024-05-01 09:00:00'}")));
        server.stop();
        server = TestSupport.startServer(seed);
        MainActivity main = openMain();
        tile(main, HISTORY).performClick();
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        TestSupport.await("history", () -> rv.getAdapter().getItemCount() == 2);
        // Per row: the route joined by an arrow, the price with a space as thousands separator,
        // the date as sent, and the status icon.
        String[][] rows = {{"Chorsu → Olmazor", "18 000 so'm", "2024-05-02 14:10:00", "✅"},
                {"Sergeli → Aeroport", "25 000 so'm", "2024-05-01 09:00:00", "❌"}};
        int[] ids = {R.id.tv_route, R.id.tv_price, R.id.tv_date, R.id.tv_icon};
        for (int i = 0; i < 2; i++)
            for (int k = 0; k < ids.length; k++) assertEquals(rows[i][k], text(row(rv, i).findViewById(ids[k])));
        assertEquals(View.GONE, main.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void emptyHistoryShowsNoHistoryAndAFailedRefreshShowsTheError() throws Exception {
        MainActivity main = openMain();
        tile(main, HISTORY).performClick();
        TextView empty = main.findViewById(R.id.tv_empty);
        TestSupport.await("empty", () -> empty.getVisibility() == View.VISIBLE);
        // With no history, the empty view shows the no-history string.
        assertEquals(main.getString(R.string.no_history), text(empty));

        // Stopping the server makes the refresh fail, so the same empty view now shows the network
        // error text.
        server.stop();
        pullToRefresh(main.findViewById(R.id.swipe_refresh));
        TestSupport.await("error", () -> text(empty).startsWith("Internet aloqasi"));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void profileTileShowsProfileRefreshesAndBackReturnsHome() throws Exception {
        MainActivity main = openMain();
        tile(main, PROFILE).performClick();
        // The callsign appears with a hash prefix once the profile reply has been applied.
        TestSupport.await("profile", () -> text(main, R.id.tv_profile_callsign).equals("#101"));
        assertEquals("Aliyev Jasur Karimovich", text(main, R.id.tv_profile_name));
        assertEquals("🟢 Faol (bo'sh)", text(main, R.id.tv_profile_status));
        assertEquals("150 000 so'm", text(main, R.id.tv_profile_balance));
        assertEquals("Standart — 10.0% komissiya", text(main, R.id.tv_profile_tariff));
        assertEquals("Xizmat: Tezkor Taksi", text(main, R.id.tv_profile_service));
        assertEquals("15.01.2024", text(main, R.id.tv_profile_created));

        ApiClient.getInstance(app).acceptOrder(1001, null);          // busy from now on
        TestSupport.awaitAction(server, "accept_order", 1);
        // The pull fetches the profile again, so two profile requests in all, and the status
        // switches to the busy text.
        pullToRefresh(main.findViewById(R.id.swipe_refresh_profile));
        TestSupport.await("refreshed profile", () -> text(main, R.id.tv_profile_status).equals("🟡 Band (safarda)"));
        assertEquals(2, count("get_driver_profile"));

        // The back button on the profile pops the screen and shows the home list.
        main.findViewById(R.id.btn_profile_back).performClick();
        assertNull(screen(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.swipe_refresh_home).getVisibility());
    }

    @Test
    public void unauthorizedRepliesLogOutOnceStopTrackingAndOpenLoginOnce() throws Exception {
        openMain();
        server.stop();
        server = new StubServer(TestSupport.seed());   // same seed: the app's saved session and token are unknown
        server.start();
        // Earlier starts are dropped so that the counts below only see what the 401 replies cause.
        shadowOf(app).clearNextStartedActivities();
        List<String> errors = new ArrayList<>();
        ApiClient.ApiResponse cb = new ApiClient.ApiResponse() {
            @Override public void onSuccess(JSONObject data) { fail("no 401"); }
            @Override public void onError(String message) { errors.add(message); }
        };
        // Both calls get a 401, and the test checks that the logout work happens once, not once
        // per reply.
        ApiClient.getInstance(app).sync(cb);
        ApiClient.getInstance(app).getDriverProfile(cb);
        TestSupport.await("two 401s", () -> errors.size() == 2);
        assertFalse(ApiClient.getInstance(app).isLoggedIn());
        assertNull(DriverLocationService.getLastSyncData());
        assertEquals(DriverLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A second stop would show up here; the null proves the service was stopped only once.
        assertNull(shadowOf(app).getNextStoppedService());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK removes the activities behind LoginActivity, so back cannot return to the
        // logged-out main screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Null here means LoginActivity was started only once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
