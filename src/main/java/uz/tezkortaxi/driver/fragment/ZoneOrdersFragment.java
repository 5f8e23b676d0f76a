/*
 * Shows orders grouped into area cards on a two-level screen: a grid of areas and, after a tap,
 * the list of orders in the chosen area. The fragment fetches no orders itself. The host calls
 * updateOrders with fresh data, and that call rebuilds zoneGroups and redraws the grid; if an area
 * is open, it also refreshes that list or closes it. Refresh gestures and the refresh button only
 * ask MainActivity.doSync to run. Order actions come back through the OrderAdapter listener
 * methods, which call ApiClient and, on success, sync and switch MainActivity to the trips tab.
 */
package uz.tezkortaxi.driver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.tezkortaxi.driver.MainActivity;
import uz.tezkortaxi.driver.R;
import uz.tezkortaxi.driver.adapter.OrderAdapter;
import uz.tezkortaxi.driver.adapter.ZoneAdapter;
import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.driver.service.DriverLocationService;

/**
 * Zone/Rayon orders fragment.
 * Orders are delivered through updateOrders and grouped by rayon or zone.
 */
public class ZoneOrdersFragment extends Fragment implements OrderAdapter.OnOrderClickListener {

    private RecyclerView recyclerOffers, recyclerZones, recyclerZoneOrders;
    private OrderAdapter offersAdapter, zoneOrdersAdapter;
    private ZoneAdapter  zoneAdapter;
    private SwipeRefreshLayout swipeZones, swipeZoneOrders;
    private TextView tvZonesEmpty, tvZoneOrdersEmpty, tvZoneTitle;
    private View btnZoneBack, btnZoneRefresh;
    /**
     * These are two sibling screens, and showZonesScreen and openZone each show one while hiding
     * the other.
     */
    private View screenZones, screenZoneOrders;

    /**
     * Maps each area name to its orders and is rebuilt on every updateOrders call. LinkedHashMap
     * keeps the cards in insertion order: pre-filled visible rayons come first, then other areas
     * in the order their first order appears.
     */
    private final Map<String, List<JSONObject>> zoneGroups = new LinkedHashMap<>();
    /**
     * Holds the name of the area whose list is open, or null while the grid is shown; updateOrders
     * reads it to keep the open list current.
     */
    private String currentZoneName = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zone_orders, container, false);

        screenZones      = view.findViewById(R.id.screen_zones);
        screenZoneOrders = view.findViewById(R.id.screen_zone_orders);
        recyclerOffers       = view.findViewById(R.id.recycler_offers);
        recyclerZones        = view.findViewById(R.id.recycler_zones);
        recyclerZoneOrders   = view.findViewById(R.id.recycler_zone_orders);
        swipeZones           = view.findViewById(R.id.swipe_refresh_zones);
        swipeZoneOrders      = view.findViewById(R.id.swipe_refresh_zone_orders);
        tvZonesEmpty         = view.findViewById(R.id.tv_zones_empty);
        tvZoneOrdersEmpty    = view.findViewById(R.id.tv_zone_orders_empty);
        tvZoneTitle          = view.findViewById(R.id.tv_zone_title);
        btnZoneBack          = view.findViewById(R.id.btn_zone_back);
        btnZoneRefresh       = view.findViewById(R.id.btn_zone_refresh);

        // Adapters
        offersAdapter = new OrderAdapter(this);
        recyclerOffers.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerOffers.setAdapter(offersAdapter);

        // Tapping an area card opens its list through openZone.
        zoneAdapter = new ZoneAdapter(this::openZone);
        // Area cards are laid out three per row.
        recyclerZones.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerZones.setAdapter(zoneAdapter);

        zoneOrdersAdapter = new OrderAdapter(this);
        recyclerZoneOrders.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerZoneOrders.setAdapter(zoneOrdersAdapter);

        // Swipe refresh — calls MainActivity.doSync
        swipeZones.setColorSchemeResources(R.color.primary);
        swipeZones.setProgressBackgroundColorSchemeResource(R.color.card);
        swipeZones.setOnRefreshListener(() -> {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).doSync();
            // The spinner is cleared at once rather than waiting for the sync, and the lists here
            // change only on the next updateOrders call.
            swipeZones.setRefreshing(false);
        });

        swipeZoneOrders.setColorSchemeResources(R.color.primary);
        swipeZoneOrders.setProgressBackgroundColorSchemeResource(R.color.card);
        swipeZoneOrders.setOnRefreshListener(() -> {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).doSync();
            // This uses the same pattern as the area grid: it asks for a sync and hides the
            // spinner immediately.
            swipeZoneOrders.setRefreshing(false);
        });

        btnZoneBack.setOnClickListener(v -> showZonesScreen());
        btnZoneRefresh.setOnClickListener(v -> {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).doSync();
        });

        return view;
    }

    /**
     * Returns true if we were inside a rayon's order list and have now
     * returned to the rayon picker, so BACK steps one level back.
     */
    public boolean onBackPressed() {
        // Before onCreateView has run the screens are null, so false is returned and BACK is left
        // to the caller.
        if (screenZoneOrders != null && screenZoneOrders.getVisibility() == View.VISIBLE) {
            showZonesScreen();
            return true;
        }
        return false;
    }

    private void showZonesScreen() {
        // Clearing the name stops updateOrders from reopening the list.
        currentZoneName = null;
        screenZoneOrders.setVisibility(View.GONE);
        screenZones.setVisibility(View.VISIBLE);
    }

    private void openZone(String zoneName) {
        currentZoneName = zoneName;
        // A name that is not in zoneGroups gives an empty list, which shows the empty text instead
        // of throwing.
        List<JSONObject> orders = zoneGroups.get(zoneName);
        if (orders == null) orders = new ArrayList<>();
        // The adapter takes a JSONArray, so the grouped list is copied into one.
        JSONArray arr = new JSONArray();
        for (JSONObject o : orders) arr.put(o);
        zoneOrdersAdapter.setData(arr, null);
        // The title shows the count, so area "A" with four orders reads "A (4)".
        tvZoneTitle.setText(zoneName + " (" + orders.size() + ")");
        tvZoneOrdersEmpty.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerZoneOrders.setVisibility(orders.isEmpty() ? View.GONE : View.VISIBLE);
        screenZones.setVisibility(View.GONE);
        screenZoneOrders.setVisibility(View.VISIBLE);
    }

    /** updateOrders(activeOrders, offers, visibleRayons) */
    public void updateOrders(JSONArray orders, JSONArray offers, JSONArray visibleRayons) {
        if (!isAdded()) return;

        // Offers list is always hidden
        recyclerOffers.setVisibility(View.GONE);

        // ── Process orders — group by rayon ────────────────────
        zoneGroups.clear();

        // Pre-fill visible rayons
        if (visibleRayons != null) {
            // Pre-filled names get a card even with no orders, shown with a count of zero. Empty
            // names are skipped, and a repeated name still yields one card.
            for (int i = 0; i < visibleRayons.length(); i++) {
                String name = visibleRayons.optString(i, "");
                if (!name.isEmpty()) {
                    zoneGroups.put(name, new ArrayList<>());
                }
            }
        }

        // Check if any order has rayon_name
        boolean hasRayons = false;
        // The grouping key is chosen once for the whole list. If even one order has a non-empty
        // rayon_name, every order is grouped by rayon; otherwise every order is grouped by
        // from_zone.
        if (orders != null) {
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.optJSONObject(i);
                if (o != null && !o.isNull("rayon_name") && !o.optString("rayon_name", "").isEmpty()) {
                    hasRayons = true; break;
                }
            }
        }

        // Group orders into zones
        if (orders != null) {
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.optJSONObject(i);
                if (o == null) continue;
                String groupKey;
                if (hasRayons) {
                    // isNull is checked first because optString returns the text "null" for a JSON
                    // null. For example, with hasRayons true, orders whose rayon_name is "A", ""
                    // and null go to "A", "Boshqa" and "Boshqa".
                    groupKey = o.isNull("rayon_name") ? "" : o.optString("rayon_name", "");
                    if (groupKey.isEmpty()) groupKey = "Boshqa";
                } else {
                    // This is the from_zone branch, and it follows the same null and empty rule.
                    groupKey = o.isNull("from_zone") ? "" : o.optString("from_zone", "");
                    if (groupKey.isEmpty()) groupKey = "Boshqa";
                }
                // computeIfAbsent appends any key that is not among the pre-filled rayons to the
                // end of the map.
                zoneGroups.computeIfAbsent(groupKey, k -> new ArrayList<>()).add(o);
            }
        }

        // Build zone cards
        List<ZoneAdapter.Zone> zones = new ArrayList<>();
        for (Map.Entry<String, List<JSONObject>> e : zoneGroups.entrySet()) {
            // Each card carries its name and order count, and pre-filled areas with no orders
            // still appear.
            zones.add(new ZoneAdapter.Zone(e.getKey(), e.getValue().size()));
        }
        zoneAdapter.setData(zones);
        tvZonesEmpty.setVisibility(zones.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerZones.setVisibility(zones.isEmpty() ? View.GONE : View.VISIBLE);

        // If inside a zone, refresh zone orders
        if (currentZoneName != null) {
            // If the open area still exists, its list is redrawn with the new orders; if it
            // disappeared, the user goes back to the grid.
            if (zoneGroups.containsKey(currentZoneName)) {
                openZone(currentZoneName);
            } else {
                showZonesScreen();
            }
        }
    }

    // ── Order action callbacks ─────────────────────────────────────
    @Override
    public void onAcceptOrder(int orderId) {
        // Show confirmation dialog
        View dlgView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_accept_order, null);
        // A confirmation dialog guards the accept request, and the request is sent only from the
        // yes button.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(dlgView).create();

        dlgView.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            dialog.dismiss();
            // The order sound stops as soon as the driver confirms, before the server answers.
            DriverLocationService.stopOrderSound();
            // The reply may come after this fragment is detached, so it uses the application
            // context.
            final Context appCtx = requireContext().getApplicationContext();
            ApiClient api = ApiClient.getInstance(requireContext());
            api.acceptOrder(orderId, new ApiClient.ApiResponse() {
                @Override
                public void onSuccess(JSONObject data) {
                    // The SMS step uses the captured application context, so it runs even after
                    // the fragment is gone. The sync and tab switch need a MainActivity host and
                    // are skipped without one.
                    MainActivity.sendPendingSms(appCtx, data);
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).doSync();
                        ((MainActivity) getActivity()).goToTripsTab();
                    }
                }
                @Override
                public void onError(String error) {
                    // The error is shown only while the fragment is attached, because
                    // requireContext would throw otherwise.
                    if (isAdded()) new AlertDialog.Builder(requireContext())
                            .setMessage(error).setPositiveButton("OK", null).show();
                }
            });
        });
        // Cancelling only closes the dialog; it does not stop the order sound or send any request.
        dlgView.findViewById(R.id.btn_no).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onAcceptOffer(int orderId) {
        // Unlike onAcceptOrder, an offer is accepted at once, with no confirmation dialog.
        DriverLocationService.stopOrderSound();
        // The application context is captured before the request so the success callback can send
        // SMS after detach.
        final Context appCtx = requireContext().getApplicationContext();
        ApiClient api = ApiClient.getInstance(requireContext());
        api.acceptOffer(orderId, new ApiClient.ApiResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                // Offer accepted — send pending SMS, then doSync + switch to trips tab
                MainActivity.sendPendingSms(appCtx, data);
                // Success follows the same path as an accepted order: SMS first, then a sync and a
                // switch to the trips tab.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).doSync();
                    ((MainActivity) getActivity()).goToTripsTab();
                }
            }
            @Override
            public void onError(String error) {
                if (isAdded()) new AlertDialog.Builder(requireContext())
                        .setMessage(error).setPositiveButton("OK", null).show();
            }
        });
    }

    @Override
    public void onRejectOffer(int orderId) {
        // The sound stops before the reject request is sent, whatever the server answers.
        DriverLocationService.stopOrderSound();
        ApiClient api = ApiClient.getInstance(requireContext());
        api.rejectOffer(orderId, new ApiClient.ApiResponse() {
            @Override
            public void onSuccess(JSONObject data) { if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).doSync(); }
            @Override
            public void onError(String error) {}
        });
    }
}
