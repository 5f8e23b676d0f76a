/*
 * Drives MyTripsFragment end to end under Robolectric against a StubServer that is started fresh
 * from the seed for each test and stopped afterwards. openTrips logs in, accepts an order through
 * the app's ApiClient and waits for a sync that carries the trip. It then clicks the fourth home
 * tile to reach the trip card. The other static helpers read and tap views on the first card of
 * that list, count server requests by action, and finish a trip through the confirm dialog. Tests
 * move server time with advanceTime and call doSync so the card's clocks and costs recompute. They
 * call pastThrottle between deliberate taps so the fragment accepts them.
 */
package uz.tezkortaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.driver.manager.TripManager;
import uz.tezkortaxi.driver.service.DriverLocationService;
import uz.tezkortaxi.stub.StubServer;

/**
 * Job 1: My trips (MyTripsFragment + TripAdapter): arrive, start, pause, resume, stop and the
 * receipt; soft and hard cancel; the waiting and parking clocks; the phone rows; replies that come
 * after the driver has left the screen. TaximeterTests uses the static helpers too.
 * Robolectric swaps System.currentTimeMillis for its looper clock only in instrumented classes, and
 * app classes are not instrumented by default: @Config instruments the fragment (tap throttle) and
 * TripManager (step times) so idleFor moves their clock. It starts near 0 (uptime), inside the
 * throttle's window for the first tap, so openTrips moves it on. TripAdapter and the stand-in server
 * keep the real clock, so the waiting and parking clocks match arrived_at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"uz.tezkortaxi.driver.fragment", "uz.tezkortaxi.driver.manager"})
public class MyTripsTests {
    private StubServer server;
    // Each test that opens the trips screen sets this field. The private helpers dialogText and
    // homeShown read it, so they only work after that assignment.
    private MainActivity main;

    // A new server per test means counts by action see only that test's requests, and trip numbers
    // follow the same seed every time.
    @Before public void setUp() throws Exception { server = TestSupport.startServer(TestSupport.seed()); }
    @After public void tearDown() { server.stop(); }

    /** Logs in as 101, accepts the order through ApiClient and opens the trips tile of MainActivity. */
    static MainActivity openTrips(StubServer server, int orderId) {
        MainActivity main = TestSupport.openMain();
        AtomicBoolean accepted = new AtomicBoolean();
        // Only onSuccess sets the flag that the next line polls.
        ApiClient.getInstance(main).acceptOrder(orderId, new ApiClient.ApiResponse() {
            @Override public void onSuccess(JSONObject data) { accepted.set(true); }
            @Override public void onError(String message) { throw new AssertionError(message); }
        });
        TestSupport.await("accept", accepted::get);
        // doSync asks for a fresh sync, and the await polls the last sync data until its trips
        // array has an entry, so the trips screen has something to show.
        main.doSync();
        TestSupport.await("trip synced", () -> DriverLocationService.getLastSyncData().optJSONArray("trips").length() > 0);
        RecyclerView tiles = main.findViewById(R.id.recycler_home_menu);
        // Adapter position 3 is taken to be the trips tile, as the trailing comment notes.
        tiles.findViewHolderForAdapterPosition(3).itemView.performClick();   // "trips"
        // card stays null until the list exists and has a child, so this waits for the first card
        // to be laid out.
        TestSupport.await("trip card", () -> card(main) != null);
        // This is done last so that each test's first tap on the card is accepted.
        pastThrottle();
        return main;
    }

    // Only child 0 is read, so every helper assumes the trip under test is the first card shown. A
    // null list means the trips screen is gone, as homeShown relies on.
    static View card(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        return list == null ? null : list.getChildAt(0);
    }

    // An empty string instead of a failure lets awaitText keep polling while the card is still
    // being built.
    static String text(MainActivity main, int id) {
        View c = card(main);
        return c == null ? "" : ((TextView) c.findViewById(id)).getText().toString();
    }

    // Unlike text, this throws when no card exists, so it must follow openTrips or an await for
    // the card.
    static void tap(MainActivity main, int id) { card(main).findViewById(id).performClick(); }

    // The expected string is also the label of the wait, so a timeout names the text that never
    // appeared.
    static void awaitText(MainActivity main, int id, String expected) {
        TestSupport.await(expected, () -> expected.equals(text(main, id)));
    }

    // Counts every recorded request with that action, answered or not, so it shows how many taps
    // actually reached the server.
    static long count(StubServer server, String action) {
        return server.requests().stream().filter(r -> action.equals(r.optString("action"))).count();
    }

    // Callers look for a specific view id, or check isShowing, to be sure this is the dialog they
    // expect.
    static Dialog lastDialog() { return ShadowDialog.getLatestDialog(); }

    /** Stop, then "Ha" in the confirm dialog; returns the params of the complete_order sent. */
    static JSONObject complete(StubServer server, MainActivity main) {
        // On a running trip this tap only opens the confirm AlertDialog. The positive button on
        // the next line is what sends complete_order.
        tap(main, R.id.btn_action2);
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.awaitAction(server, "complete_order", 1);
        // The await above guarantees one complete_order was logged, so findFirst always has a
        // value here.
        JSONObject r = server.requests().stream().filter(q -> "complete_order".equals(q.optString("action"))).findFirst().get();
        // The request's error field is the failure message, so a server rejection is reported with
        // its reason.
        assertFalse(r.optString("error"), r.has("error"));
        // The receipt is recognised by tv_net_price in the newest dialog, not by the dialog's
        // type.
        TestSupport.await("receipt", () -> lastDialog().findViewById(R.id.tv_net_price) != null);
        // Only the params are returned, so callers can check which fields the app sent, such as
        // final_price.
        return r.optJSONObject("params");
    }

    /** Moves the app's clock past MyTripsFragment's 2.5 s tap throttle. */
    static void pastThrottle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); }

    // Reads from the newest dialog, so call it only while the receipt or the dispatcher dialog is
    // that dialog.
    private String dialogText(int id) { return ((TextView) lastDialog().findViewById(id)).getText().toString(); }

    // Both conditions are needed: the tiles must be visible, and no recycler_view may be left in
    // the activity. An attached trips list keeps this false.
    private boolean homeShown() {
        return main.findViewById(R.id.recycler_home_menu).isShown() && main.findViewById(R.id.recycler_view) == null;
    }

    @Test
    public void fixedTripFromArrivalToReceipt() {
        main = openTrips(server, 1001);
        assertEquals("🚗 Yo'lda", text(main, R.id.tv_status_label));
        assertEquals("16 000 so'm", text(main, R.id.tv_main_price));   // 18 000 less the 2 000 bonus
        assertEquals("📍 Yetib keldim", text(main, R.id.btn_action1));

        tap(main, R.id.btn_action1);
        tap(main, R.id.btn_action1);            // a double tap: dropped (counted at the end)
        // The label does not change at once, so the test polls for it.
        awaitText(main, R.id.btn_action1, "▶ Start");
        assertEquals("Mijoz kutilmoqda", text(main, R.id.tv_timer_label));
        // Right after arrival, all three free waiting minutes remain.
        assertEquals("Bepul (3 daq qoldi)", text(main, R.id.tv_timer_cost));

        server.advanceTime(6 * 60_000);          // 6 minutes waited: 3 past the free ones
        // After the server's time moves, a new sync is needed before the card shows the new cost.
        main.doSync();
        // Three paid minutes give 1 500, which is 500 per waiting minute. The clock, counted from
        // arrived_at, reads six minutes.
        awaitText(main, R.id.tv_timer_cost, "1 500 so'm");
        assertTrue(text(main, R.id.tv_timer_clock).startsWith("06:"));

        tap(main, R.id.btn_action1);            // within 2.5 s of the arrival: dropped as well
        pastThrottle();
        tap(main, R.id.btn_action1);
        // This second tap falls inside the throttle again, so only one start_order is sent, as the
        // count at the end shows.
        tap(main, R.id.btn_action1);
        awaitText(main, R.id.btn_action1, "⏸ Pauza");
        // While the trip runs, the waiting block is hidden.
        assertEquals(View.GONE, card(main).findViewById(R.id.timer_layout).getVisibility());
        tap(main, R.id.btn_action1);
        awaitText(main, R.id.btn_action1, "▶ Davom");
        assertEquals("Stoyanka (Pauza)", text(main, R.id.tv_timer_label));
        assertEquals("0 so'm", text(main, R.id.tv_timer_cost));   // no free parking minutes
        server.advanceTime(2 * 60_000);
        main.doSync();
        // Two parking minutes from zero give 1 000, which is 500 per minute with none free.
        awaitText(main, R.id.tv_timer_cost, "1 000 so'm");
        tap(main, R.id.btn_action1);
        awaitText(main, R.id.btn_action1, "⏸ Pauza");

        assertFalse(complete(server, main).has("final_price"));   // not a taximeter trip
        // total 18 000 + 1 500 waiting + 1 000 parking = 20 500, bonus 2 000
        assertEquals("18 000 so'm", dialogText(R.id.tv_net_price));
        assertEquals("18 500 so'm", dialogText(R.id.tv_total_price));
        // The wait row sums the 1 500 waiting and the 1 000 parking.
        assertEquals("2 500 so'm", dialogText(R.id.tv_wait_cost));
        assertEquals(View.VISIBLE, lastDialog().findViewById(R.id.ll_wait_row).getVisibility());
        assertEquals(View.VISIBLE, lastDialog().findViewById(R.id.ll_bonus_row).getVisibility());
        assertEquals("-2 000 so'm", dialogText(R.id.tv_bonus_amount));
        // In this test, the server's trip 5001 belongs to order 1001.
        assertEquals("completed", server.trip(5001).optString("status"));
        TestSupport.await("empty list", () -> main.findViewById(R.id.tv_empty).isShown());
        // These counts show that the double taps earlier each reached the server only once.
        assertEquals(1, count(server, "driver_arrived"));
        assertEquals(1, count(server, "start_order"));
    }

    @Test
    public void softCancelBeforeArrivalReturnsHome() {
        main = openTrips(server, 1001);
        // Before arrival, btn_action2 opens the dialog with the cancel choices.
        tap(main, R.id.btn_action2);
        lastDialog().findViewById(R.id.btn_soft_cancel).performClick();
        // A soft cancel before arrival goes straight through: one cancel_order, the trip cancelled
        // on the server, and the home tiles back.
        TestSupport.await("home", this::homeShown);
        assertEquals("cancelled", server.trip(5001).optString("status"));
        assertEquals(1, count(server, "cancel_order"));
    }

    @Test
    public void cancelAfterArrivalNeedsDispatcherOrConfirmedHardCancel() {
        main = openTrips(server, 1001);
        tap(main, R.id.btn_action1);
        awaitText(main, R.id.btn_action1, "▶ Start");
        // Five minutes after arrival, with three free, leave two paid minutes at 500 each. That is
        // the 1 000 in the compensation message below.
        server.advanceTime(5 * 60_000);

        tap(main, R.id.btn_action2);
        lastDialog().findViewById(R.id.btn_soft_cancel).performClick();
        // After arrival the soft cancel is refused, and a dispatcher dialog appears instead, found
        // by tv_dc_message.
        TestSupport.await("dispatcher dialog", () -> lastDialog().findViewById(R.id.tv_dc_message) != null);
        assertEquals("Ruxsat berilmagan", dialogText(R.id.tv_dc_title));
        assertTrue(dialogText(R.id.tv_dc_message).startsWith("Siz mijoz oldiga yetib kelgansiz."));
        assertEquals("+998712000102", dialogText(R.id.tv_row_number));
        lastDialog().findViewById(R.id.btn_dc_close).performClick();
        // Closing the dispatcher dialog changes nothing on the server.
        assertEquals("assigned", server.trip(5001).optString("status"));

        tap(main, R.id.btn_action2);
        lastDialog().findViewById(R.id.btn_hard_cancel).performClick();
        // Hard cancel first asks for confirmation, and nothing is sent until btn_confirm_yes.
        assertEquals(0, count(server, "hard_cancel_order"));
        lastDialog().findViewById(R.id.btn_confirm_yes).performClick();
        // Waits for a showing AlertDialog with a positive button, which tells the compensation
        // dialog apart from the custom dialogs shown before it.
        TestSupport.await("compensation", () -> lastDialog() instanceof AlertDialog
                && ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && lastDialog().isShowing());
        String msg = ((TextView) lastDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(msg, msg.startsWith("Siz 5 daqiqa kutdingiz (1 000 so'm)."));
        assertEquals(1, count(server, "hard_cancel_order"));
        // The app stays on the trip screen until the driver dismisses the compensation dialog.
        assertFalse(homeShown());
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await("home", this::homeShown);
        assertEquals("cancelled", server.trip(5001).optString("status"));
    }

    /** Leaves for the home tiles before the reply to `action` comes, then waits until the app has taken it. */
    private void leaveBeforeReply(String action) {
        // Back leaves the trip screen while the request is still in flight.
        main.onBackPressed();
        TestSupport.awaitAction(server, action, 1);
    }

    /** Opens the trips tile again and waits for a sync to show the card with this first button. */
    private void reopen(String button) {
        RecyclerView tiles = main.findViewById(R.id.recycler_home_menu);
        tiles.findViewHolderForAdapterPosition(3).itemView.performClick();   // "trips"
        // The sync rebuilds the card after the screen was left, with the step the server now
        // holds.
        main.doSync();
        awaitText(main, R.id.btn_action1, button);
        // The previous tap may still be inside the 2.5 s window on the app clock.
        pastThrottle();
    }

    @Test
    public void repliesAfterLeavingTheScreenStillDriveTheTaximeterAndSms() throws Exception {
        ShadowSmsManager sms = OrdersTests.enableSms();
        main = openTrips(server, 1002);                       // a taximeter trip
        // The TripManager singleton keeps the taximeter state, checked after each reply taken off
        // screen.
        TripManager tm = TripManager.getInstance(main);
        tap(main, R.id.btn_action1);                          // arrived
        leaveBeforeReply("driver_arrived");
        // The arrival SMS is still sent although no trips screen was open when the reply came.
        assertTrue(String.join("", sms.getLastSentMultipartTextMessageParams().getParts()).startsWith("Haydovchi yetib keldi"));
        // Each row holds the first button label expected on the reopened card, the action its tap
        // sends, and whether the taximeter runs after that reply.
        Object[][] steps = {{"▶ Start", "start_order", true}, {"⏸ Pauza", "pause_trip", false}, {"▶ Davom", "resume_trip", true}};
        for (Object[] step : steps) {
            reopen((String) step[0]);
            tap(main, R.id.btn_action1);
            leaveBeforeReply((String) step[1]);
            // The action name is the assert message, so a failure names the step.
            assertEquals((String) step[1], step[2], tm.isRunning());
        }
        reopen("⏸ Pauza");
        tap(main, R.id.btn_action2);
        // Runs pending main-looper work so the confirm dialog is in place before its button is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();        // the dialog hands "Ha" on through the looper
        leaveBeforeReply("complete_order");
        // Completing with the screen closed still stops the taximeter and sends the closing SMS.
        assertFalse(tm.isRunning());
        assertTrue(String.join("", sms.getLastSentMultipartTextMessageParams().getParts()).startsWith("Safaringiz yakunlandi"));
    }

    @Test
    public void phoneRowsOpenTheDialer() {
        main = openTrips(server, 1001);
        ViewGroup phones = card(main).findViewById(R.id.phones_layout);
        // One row for the client and one for the dispatcher, in that order.
        assertEquals(2, phones.getChildCount());
        String[][] rows = {{"Mijoz bilan bog'lanish", "tel:+998901112233"}, {"Dispetcher", "tel:+998712000102"}};
        for (int i = 0; i < rows.length; i++) {
            View row = phones.getChildAt(i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.tv_row_label)).getText().toString());
            row.performClick();
            // Each click starts one ACTION_DIAL intent. It is taken off the queue so the next
            // row's check sees its own intent.
            Intent dial = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(rows[i][1], dial.getDataString());
        }
    }
}
