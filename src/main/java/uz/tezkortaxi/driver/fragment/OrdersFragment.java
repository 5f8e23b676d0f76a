/*
 * Lists open orders and offers for the driver, in a regular or long-trip mode chosen by a creation
 * argument, and sends accept and reject actions to the server. The lists are pushed in from
 * outside through updateOrders. Pull-to-refresh and each successful action ask the host
 * MainActivity to sync, and a successful accept also moves it to the trips tab. Before its
 * request, each accept or reject stops the order sound and cancels the order notification in
 * DriverLocationService. Orders need a confirmation dialog before acceptance, while offers are
 * accepted or rejected at once.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.tezkortaxi.driver.MainActivity;
import uz.tezkortaxi.driver.R;
import uz.tezkortaxi.driver.adapter.OrderAdapter;
import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.driver.service.DriverLocationService;

public class OrdersFragment extends Fragment implements OrderAdapter.OnOrderClickListener {

    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private SwipeRefreshLayout swipeRefresh;
    private OrderAdapter adapter;
    /**
     * Read from the arguments in onCreate; in long-trip mode it changes the empty text and shows a
     * top bar with a back button.
     */
    private boolean isLongTrip = false;

    /**
     * Passing the flag in the arguments Bundle lets it survive when the system recreates the
     * fragment, which a constructor argument would not.
     */
    public static OrdersFragment newInstance(boolean isLongTrip) {
        OrdersFragment f = new OrdersFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_long_trip", isLongTrip);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the fragment stays in regular mode.
            isLongTrip = getArguments().getBoolean("is_long_trip", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        tvEmpty = view.findViewById(R.id.tv_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OrderAdapter(this);
        recyclerView.setAdapter(adapter);

        // Set before any data arrives, so the empty text already matches the mode.
        tvEmpty.setText(isLongTrip ? R.string.no_long : R.string.no_orders);

        // Show top bar with back button for long trips
        if (isLongTrip) {
            View topBar = view.findViewById(R.id.orders_top_bar);
            topBar.setVisibility(View.VISIBLE);
            // The back button acts only when hosted by MainActivity, which closes the long-trips
            // screen.
            view.findViewById(R.id.btn_orders_back).setOnClickListener(v -> {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).closeLongTripsScreen();
                }
            });
        }

        swipeRefresh.setColorSchemeResources(R.color.primary);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.card);
        swipeRefresh.setOnRefreshListener(() -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).doSync();
            }
            // The spinner is cleared right after doSync is called, not when new data later arrives
            // through updateOrders.
            swipeRefresh.setRefreshing(false);
        });

        return view;
    }

    public void updateOrders(JSONArray orders, JSONArray offers) {
        // Data given before the view exists or after detach is dropped.
        if (adapter == null || !isAdded()) return;

        adapter.setData(orders, offers);

        // Empty only when both lists are empty; for example, no orders but one offer still shows
        // the list.
        boolean isEmpty = (orders == null || orders.length() == 0) &&
                (offers == null || offers.length() == 0);
        tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    // --- OrderAdapter.OnOrderClickListener ---

    @Override
    public void onAcceptOrder(int orderId) {
        View dlgView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_accept_order, null);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(dlgView).create();

        // Sound and notification stop only on "yes"; btn_no leaves them running.
        dlgView.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            dialog.dismiss();
            DriverLocationService.stopOrderSound();
            DriverLocationService.cancelOrderNotification();

            // The reply may come after this fragment is detached, so it uses the application
            // context.
            final Context appCtx = requireContext().getApplicationContext();
            ApiClient api = ApiClient.getInstance(requireContext());
            api.acceptOrder(orderId, new ApiClient.ApiResponse() {
                @Override
                public void onSuccess(JSONObject data) {
                    // sendPendingSms uses the application context and so runs even after detach,
                    // while the sync and tab switch need a live MainActivity host.
                    MainActivity.sendPendingSms(appCtx, data);
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).doSync();
                        ((MainActivity) getActivity()).goToTripsTab();
                    }
                }

                @Override
                public void onError(String error) {
                    // Shown only while attached, since requireContext would throw otherwise.
                    if (isAdded()) {
                        new AlertDialog.Builder(requireContext())
                                .setMessage(error)
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
            });
        });

        dlgView.findViewById(R.id.btn_no).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    @Override
    public void onAcceptOffer(int orderId) {
        // Offers are accepted with no confirmation dialog, and the sound and notification stop
        // before the request is sent.
        DriverLocationService.stopOrderSound();
        DriverLocationService.cancelOrderNotification();

        final Context appCtx = requireContext().getApplicationContext();
        ApiClient api = ApiClient.getInstance(requireContext());
        api.acceptOffer(orderId, new ApiClient.ApiResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                MainActivity.sendPendingSms(appCtx, data);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).doSync();
                    ((MainActivity) getActivity()).goToTripsTab();
                }
            }

            @Override
            public void onError(String error) {
                if (isAdded()) {
                    new AlertDialog.Builder(requireContext())
                            .setMessage(error)
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
        });
    }

    @Override
    public void onRejectOffer(int orderId) {
        DriverLocationService.stopOrderSound();
        DriverLocationService.cancelOrderNotification();

        ApiClient api = ApiClient.getInstance(requireContext());
        // On success the activity only syncs, with no tab switch.
        api.rejectOffer(orderId, new ApiClient.ApiResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).doSync();
                }
            }

            @Override
            public void onError(String error) {
                // Errors are ignored here
            }
        });
    }

}
