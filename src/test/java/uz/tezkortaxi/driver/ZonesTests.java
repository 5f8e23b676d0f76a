/*
 * Tests the zones screen in two ways. The first two tests run it inside MainActivity against the
 * StubServer, with two extra orders added to the seed; they check the rayon tiles, opening a zone,
 * the back steps, refresh and accepting. The last two tests host ZoneOrdersFragment alone and call
 * updateOrders with hand-built arrays, which pins down the grouping rules without any network. The
 * helpers read the UI back as "name:count" strings and check that the tile screen and the zone
 * screen are never both visible.
 */
package uz.tezkortaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static uz.tezkortaxi.driver.OrdersTests.row;
import static uz.tezkortaxi.driver.OrdersTests.screen;
import static uz.tezkortaxi.driver.OrdersTests.text;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uz.tezkortaxi.driver.fragment.ZoneOrdersFragment;
import uz.tezkortaxi.stub.StubServer;

/**
 * Jobs: the zones screen (ZoneOrdersFragment from the "Rayonlar" tile: rayon tiles, a zone's
 * orders, back steps, refresh, accepting) and its grouping rules in updateOrders.
 */
@RunWith(RobolectricTestRunner.class)
public class ZonesTests {
    /**
     * Started fresh for each test and stopped in tearDown, so orders added by one test never reach
     * the next.
     */
    private StubServer server;

    @Before public void setUp() throws Exception {
        JSONObject seed = TestSupport.seed();
        // Order 1007 names a rayon outside the visible list and 1008 has no rayon_name; the first
        // test expects them as the new "Olmazor" and "Boshqa" tiles after the visible ones.
        seed.getJSONArray("orders")
                .put(new JSONObject().put("order_id", 1007).put("tariff", "Ekonom").put("price", 20000)
                        .put("from_zone", "Olmazor bozori").put("to_zone", "Chorsu").put("rayon_name", "Olmazor"))
                .put(new JSONObject().put("order_id", 1008).put("tariff", "Ekonom").put("price", 12000)
                        .put("from_zone", "Beruniy metro").put("to_zone", "Chorsu"));
        server = TestSupport.startServer(seed);
    }

    @After public void tearDown() { server.stop(); }

    /**
     * Requires the fragment's view to exist; before onCreateView, getView() is null and this
     * throws.
     */
    private static View view(Fragment f, int id) { return f.getView().findViewById(id); }

    /** The rayon tiles as "name:count". */
    private static List<String> tiles(Fragment f) {
        // Each entry joins the tile's two text views, e.g. "Chilonzor:1", in adapter order, so a
        // whole screen can be compared with a single assertEquals.
        RecyclerView rv = (RecyclerView) view(f, R.id.recycler_zones);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View t = row(rv, i);
            out.add(text(t, R.id.tv_zone_name) + ":" + text(t, R.id.tv_zone_count));
        }
        return out;
    }

    /**
     * Matches on name plus ":" so that a name which is only the start of another tile's name picks
     * the exact tile. If no tile matches, t.get runs past the end and throws
     * IndexOutOfBoundsException, which fails the test.
     */
    private static void openTile(Fragment f, String name) {
        List<String> t = tiles(f);
        int i = 0;
        while (!t.get(i).startsWith(name + ":")) i++;
        row((RecyclerView) view(f, R.id.recycler_zones), i).performClick();
    }

    /**
     * The assert also checks that the two screens swap cleanly, with exactly one of them visible,
     * whichever state is returned.
     */
    private static boolean zoneOpen(Fragment f) {
        boolean open = view(f, R.id.screen_zone_orders).getVisibility() == View.VISIBLE;
        assertEquals(open, view(f, R.id.screen_zones).getVisibility() != View.VISIBLE);
        return open;
    }

    /**
     * Goes through the home tile as a driver would, so the fragment under test is the one
     * MainActivity created and feeds.
     */
    private static ZoneOrdersFragment openZonesTile(MainActivity main) {
        OrdersTests.tile(main, "Rayonlar");
        assertTrue(screen(main) instanceof ZoneOrdersFragment);
        return (ZoneOrdersFragment) screen(main);
    }

    // ── job 3: the zones screen ──────────────────────────────────────────

    @Test
    public void zonesTileGroupsOrdersAndBackStepsOutOfAZoneFirst() {
        MainActivity main = OrdersTests.openMain();
        ZoneOrdersFragment f = openZonesTile(main);
        // Visible rayons in server order (Yakkasaroy's only order is an offer), then new groups.
        assertEquals(Arrays.asList("Chilonzor:1", "Yunusobod:1", "Sergeli:1", "Mirzo Ulug'bek:1", "Yakkasaroy:0",
                "Olmazor:1", "Boshqa:1"), tiles(f));

        // The tile count and the zone title must agree: one Chilonzor tile holding order #1001.
        openTile(f, "Chilonzor");
        assertTrue(zoneOpen(f));
        assertEquals("Chilonzor (1)", text(f.getView(), R.id.tv_zone_title));
        RecyclerView list = (RecyclerView) view(f, R.id.recycler_zone_orders);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("#1001", text(row(list, 0), R.id.tv_order_id));
        // The in-screen back button returns to the tiles but keeps the same fragment.
        view(f, R.id.btn_zone_back).performClick();
        assertFalse(zoneOpen(f));

        openTile(f, "Boshqa");
        assertEquals("Boshqa (1)", text(f.getView(), R.id.tv_zone_title));
        // The first system back only leaves the open zone, because the same fragment is still on
        // screen. The second removes the fragment and shows the home menu again.
        main.onBackPressed();
        assertSame(f, screen(main));
        assertFalse(zoneOpen(f));
        main.onBackPressed();
        assertNull(screen(main));
        assertTrue(main.findViewById(R.id.recycler_home_menu).isShown());
    }

    @Test
    public void zoneRefreshSyncsAndAcceptingFromAZoneOpensTrips() throws Exception {
        MainActivity main = OrdersTests.openMain();
        ZoneOrdersFragment f = openZonesTile(main);
        // The order is added on the server only. The tiles change after the refresh button's sync,
        // which is why the next line polls instead of reading at once.
        server.addOrder(new JSONObject().put("order_id", 1009).put("tariff", "Ekonom").put("price", 14000)
                .put("from_zone", "Chilonzor 19-kvartal").put("to_zone", "Chorsu").put("rayon_name", "Chilonzor"));
        view(f, R.id.btn_zone_refresh).performClick();
        TestSupport.await("tiles of a new sync", () -> tiles(f).get(0).equals("Chilonzor:2"));

        openTile(f, "Chilonzor");
        assertEquals("Chilonzor (2)", text(f.getView(), R.id.tv_zone_title));
        // Row 1 is 1009 because the server lists orders in insertion order (1001 first); the next
        // assert confirms the accepted id.
        OrdersTests.acceptRow(server, (RecyclerView) view(f, R.id.recycler_zone_orders), 1);
        assertEquals("1009", OrdersTests.orderIdOf(server, "accept_order"));
        OrdersTests.awaitTrips(main, 1);
    }

    // ── job 4: grouping rules of updateOrders ────────────────────────────

    private static ZoneOrdersFragment hosted() {
        // Hosted in a themed activity without MainActivity, so nothing but the test calls
        // updateOrders.
        ZoneOrdersFragment f = new ZoneOrdersFragment();
        OrdersTests.themedHost().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    /**
     * rayon "NULL" stores a JSON null, while a Java null leaves the key out entirely; every order
     * shares order_id 1, since grouping does not look at it.
     */
    private static JSONObject order(String rayon, String fromZone) throws Exception {
        JSONObject o = new JSONObject().put("order_id", 1);
        if (rayon != null) o.put("rayon_name", rayon.equals("NULL") ? JSONObject.NULL : rayon);
        if (fromZone != null) o.put("from_zone", fromZone);
        return o;
    }

    @Test
    public void groupingByRayonByFromZoneAndEmpty() throws Exception {
        ZoneOrdersFragment f = hosted();
        // The visible list repeats Chilonzor and holds an empty name; the expected tiles show one
        // Chilonzor and no empty tile.
        JSONArray visible = new JSONArray(Arrays.asList("Chilonzor", "", "Sergeli", "Chilonzor"));
        // One real rayon switches the batch to rayons: a JSON null or empty name goes to "Boshqa";
        // new groups follow the visible ones in the order of their first order.
        f.updateOrders(new JSONArray().put(order("NULL", "Chorsu")).put(order("Olmazor", "Chorsu"))
                        .put(order("", "Chorsu")).put(order("Sergeli", null)).put("not an order"),
                new JSONArray().put(order(null, "Offer")), visible);
        // Traced: JSON null and "" both go to Boshqa (2), Olmazor 1, Sergeli 1, and Chilonzor
        // stays at 0. The string entry is skipped, and the offer passed in the second array leaves
        // the offers list hidden.
        assertEquals(Arrays.asList("Chilonzor:0", "Sergeli:1", "Boshqa:2", "Olmazor:1"), tiles(f));
        assertEquals(View.GONE, view(f, R.id.recycler_offers).getVisibility());

        // No rayon at all: from_zone groups (missing or empty -> "Boshqa"); visible rayons stay first.
        f.updateOrders(new JSONArray().put(order("NULL", "Chorsu")).put(order("", "Chorsu"))
                .put(order(null, "")).put(order(null, null)), null, visible);
        // The null and empty rayons do not switch to rayon grouping here, so from_zone decides:
        // two Chorsu, and one empty plus one missing from_zone make Boshqa 2.
        assertEquals(Arrays.asList("Chilonzor:0", "Sergeli:0", "Chorsu:2", "Boshqa:2"), tiles(f));
        assertEquals(View.GONE, view(f, R.id.tv_zones_empty).getVisibility());

        // All three arrays null counts as an empty batch: the empty text shows and the tile list
        // is hidden.
        f.updateOrders(null, null, null);
        assertEquals(View.VISIBLE, view(f, R.id.tv_zones_empty).getVisibility());
        assertEquals(View.GONE, view(f, R.id.recycler_zones).getVisibility());
    }

    @Test
    public void anOpenZoneFollowsRefreshesAndClosesWhenItDisappears() throws Exception {
        ZoneOrdersFragment f = hosted();
        JSONArray visible = new JSONArray().put("Chilonzor");
        f.updateOrders(new JSONArray().put(order("Olmazor", "A")), null, visible);
        openTile(f, "Olmazor");
        assertEquals("Olmazor (1)", text(f.getView(), R.id.tv_zone_title));
        // Olmazor is not a visible rayon, so with no orders its group vanishes and the open zone
        // closes.
        f.updateOrders(new JSONArray(), null, visible);
        assertFalse(zoneOpen(f));

        // A visible rayon stays open with zero orders and picks up the next refresh's orders.
        openTile(f, "Chilonzor");
        assertEquals("Chilonzor (0)", text(f.getView(), R.id.tv_zone_title));
        assertEquals(View.VISIBLE, view(f, R.id.tv_zone_orders_empty).getVisibility());
        assertEquals(View.GONE, view(f, R.id.recycler_zone_orders).getVisibility());
        // The zone that stays open is refilled in place: its title count and list follow the new
        // batch, and the empty text hides again.
        f.updateOrders(new JSONArray().put(order("Chilonzor", "B")).put(order("Chilonzor", "C")), null, visible);
        assertTrue(zoneOpen(f));
        assertEquals("Chilonzor (2)", text(f.getView(), R.id.tv_zone_title));
        assertEquals(View.GONE, view(f, R.id.tv_zone_orders_empty).getVisibility());
        assertEquals(2, ((RecyclerView) view(f, R.id.recycler_zone_orders)).getAdapter().getItemCount());
    }
}
