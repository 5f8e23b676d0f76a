package uz.tezkortaxi.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uz.tezkortaxi.driver.TrackingServiceTests.soundPlaying;
import static uz.tezkortaxi.driver.TrackingServiceTests.sync;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import uz.tezkortaxi.stub.StubServer;

/**
 * Job: the offer overlay (OfferOverlayActivity) — shows the offer of the last sync, answers it on
 * the server, shows "offer gone" when there is none or it runs out, and follows a newer offer.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferOverlayTests {
    private StubServer server;

    @Before public void setUp() throws Exception {
        server = TestSupport.startServer(TestSupport.seed());
        // Over the lock screen, as the overlay is meant to be (Robolectric's unlocked keyguard
        // rejects the null dismiss callback the app passes).
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        TestSupport.login("101", "1234");
        sync();   // holds the seed's offer 1006 (600 s) and starts its sound
    }

    @After public void tearDown() { server.stop(); }

    private static String text(OfferOverlayActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static boolean shown(OfferOverlayActivity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

    private static void assertGone(OfferOverlayActivity a, boolean gone) {
        assertEquals(gone, shown(a, R.id.tv_offer_gone));
        assertEquals(!gone, shown(a, R.id.btn_offer_accept));
        assertEquals(!gone, shown(a, R.id.btn_offer_reject));
    }

    private JSONObject lastRequest(String action) {
        TestSupport.awaitAction(server, action, 1);
        return server.requests().stream().filter(r -> action.equals(r.optString("action"))).reduce((x, y) -> y).get();
    }

    private void addOffer(int id, long price, int expiresInSec) throws Exception {
        server.addOrder(new JSONObject().put("order_id", id).put("price", price).put("from_zone", "Chorsu")
                .put("to_zone", "Sergeli").put("offer_to", "101").put("offer_expires_in", expiresInSec));
    }

    private static OfferOverlayActivity open() { return Robolectric.buildActivity(OfferOverlayActivity.class).setup().get(); }

    private static void assertOpensMain(OfferOverlayActivity a) {
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheOfferAndAcceptsItOnTheServer() throws Exception {
        OfferOverlayActivity a = open();
        assertEquals("Yakkasaroy, Shota Rustaveli  →  Chilonzor 1-kvartal", text(a, R.id.tv_offer_route));
        assertEquals("25000 so'm", text(a, R.id.tv_offer_price));
        assertEquals("Mijoz bolali, bagaj bor", text(a, R.id.tv_offer_comment));
        assertTrue(text(a, R.id.tv_countdown), text(a, R.id.tv_countdown).matches("09:[0-5]\\d"));
        assertGone(a, false);

        a.findViewById(R.id.btn_offer_accept).performClick();
        assertEquals(1006, OfferOverlayActivity.lastRespondedOfferId);
        assertFalse(soundPlaying());
        assertOpensMain(a);
        assertEquals("1006", lastRequest("accept_offer").getJSONObject("params").getString("order_id"));
        assertEquals("assigned", server.trip(5001).getString("status"));
    }

    @Test
    public void rejectReachesServerThenOfferGoneAndAFailedAcceptIsToasted() throws Exception {
        OfferOverlayActivity a = open();
        a.findViewById(R.id.btn_offer_reject).performClick();
        assertEquals(1006, OfferOverlayActivity.lastRespondedOfferId);
        assertOpensMain(a);
        JSONObject reject = lastRequest("reject_offer");
        assertEquals("1006", reject.getJSONObject("params").getString("order_id"));
        assertFalse(reject.has("error"));

        // The next sync has no offer: "offer gone", and the window closes by itself.
        sync();
        OfferOverlayActivity b = open();
        assertGone(b, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(b.isFinishing());

        // The offer runs out on the server while the window is open: the accept fails, the driver is told.
        addOffer(1007, 12500, 600);
        sync();
        OfferOverlayActivity c = open();
        assertEquals("12500 so'm", text(c, R.id.tv_offer_price));
        assertFalse(shown(c, R.id.tv_offer_comment));
        server.advanceTime(11 * 60_000);
        c.findViewById(R.id.btn_offer_accept).performClick();
        TestSupport.await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Taklif qabul qilinmadi: Taklif muddati tugagan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countdownEndsTheOfferAndANewIntentBringsTheNextOrCloses() throws Exception {
        server.advanceTime(11 * 60_000);
        addOffer(1009, 15000, 5);
        sync();
        ActivityController<OfferOverlayActivity> c = Robolectric.buildActivity(OfferOverlayActivity.class).setup();
        OfferOverlayActivity a = c.get();
        assertEquals("Chorsu  →  Sergeli", text(a, R.id.tv_offer_route));
        TestSupport.await("countdown to end", () -> {   // it ticks on the main looper's clock, counts on the wall clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shown(a, R.id.tv_offer_gone);
        });
        assertEquals("00:00", text(a, R.id.tv_countdown));
        assertGone(a, true);

        // The next offer arrives right after: the same window shows it and stays open.
        server.advanceTime(10_000);
        addOffer(1010, 40000, 600);
        sync();
        c.newIntent(new Intent(a, OfferOverlayActivity.class));
        assertEquals("40000 so'm", text(a, R.id.tv_offer_price));
        assertGone(a, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(a.isFinishing());
        assertTrue(text(a, R.id.tv_countdown), text(a, R.id.tv_countdown).matches("09:[0-5]\\d"));

        // With no offer left, a new intent closes the window and stops the sound.
        assertTrue(soundPlaying());
        server.advanceTime(11 * 60_000);
        sync();
        c.newIntent(new Intent(a, OfferOverlayActivity.class));
        assertTrue(a.isFinishing());
        assertFalse(soundPlaying());
    }
}
