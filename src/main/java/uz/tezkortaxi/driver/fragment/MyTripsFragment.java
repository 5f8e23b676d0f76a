/*
 * Shows the driver's current trips in a list, turns each button press in that list into a server
 * request, and then asks the host MainActivity to sync. Trip data arrives from outside through
 * updateTrips. While the screen is resumed, a one-second main-thread loop refreshes the adapter's
 * timers, and TripManager pushes distance updates that are passed on to the adapter. Start, pause,
 * resume, complete and cancel each call ApiClient and, only on success, change TripManager state
 * (startNewTrip, stopTaximeter, startTaximeter, reset) before the sync. Completing ends with a
 * receipt, cancelling can end with a wait-compensation dialog, and error dialogs appear only while
 * the fragment is attached.
 */
package uz.tezkortaxi.driver.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import org.json.JSONArray;
import org.json.JSONObject;

import uz.tezkortaxi.driver.MainActivity;
import uz.tezkortaxi.driver.R;
import uz.tezkortaxi.driver.adapter.TripAdapter;
import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.driver.manager.TripManager;

public class MyTripsFragment extends Fragment implements TripAdapter.OnTripActionListener, TripManager.TripUpdateListener {

    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private TripAdapter adapter;
    /**
     * Created on the main looper in onCreateView, so timerRunnable always runs on the UI thread;
     * onResume and onPause both rely on it already existing.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;
    /**
     * Time of the last action that passed isThrottled; 0 means none yet, so the first action
     * always passes.
     */
    private long lastActionMs = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trips, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        tvEmpty = view.findViewById(R.id.tv_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TripAdapter(this);
        recyclerView.setAdapter(adapter);

        // Refresh the adapter's timers once per second
        timerHandler = new Handler(Looper.getMainLooper());
        // Reschedules itself 1000 ms after each run, so it loops until onPause removes it; it is
        // only built here and started from onResume.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.updateTimers();
                }
                timerHandler.postDelayed(this, 1000);
            }
        };

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts at once, so timers refresh as soon as the screen returns and then once a second;
        // paired with removeCallbacks in onPause, so one loop runs per resume.
        timerHandler.post(timerRunnable);
        // Registration is tied to the resumed state, so onDistanceUpdated only reaches the adapter
        // while the screen is visible.
        TripManager.getInstance(requireContext()).addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        timerHandler.removeCallbacks(timerRunnable);
        TripManager.getInstance(requireContext()).removeListener(this);
    }

    /**
     * Called when TripManager distance updates — live taximeter.
     */
    @Override
    public void onDistanceUpdated(double distanceMeters) {
        if (adapter != null) {
            adapter.updateDistance(distanceMeters);
        }
    }

    public void updateTrips(JSONArray trips) {
        // Returns early before onCreateView has built the adapter or after detach, so trips passed
        // at those times are dropped, not queued.
        if (adapter == null || !isAdded()) return;

        adapter.setData(trips);

        // A null array counts as empty: null or length 0 shows tvEmpty and hides the list, while
        // length 1 shows the list.
        boolean isEmpty = trips == null || trips.length() == 0;
        tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private MainActivity getMain() {
        // Null when detached or hosted by another activity, so every caller checks it before use.
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    /**
     * Allows one action per 2.5 seconds, measured from the last allowed one. Example: actions at
     * 10000, 11000 and 12600 ms. The first passes and stores 10000. The second is blocked (1000 <
     * 2500) without updating the time. The third passes (2600). Only onArrived and onStart use it.
     */
    private boolean isThrottled() {
        long now = System.currentTimeMillis();
        if (now - lastActionMs < 2500) return true;
        lastActionMs = now;
        return false;
    }

    @Override
    public void onArrived(int groupId) {
        // The timestamp is stored before the request is sent, so a failed request still blocks a
        // retry for the rest of the window.
        if (isThrottled()) return;
        // The reply may come after this fragment is detached, so it uses the application context.
        final Context appCtx = requireContext().getApplicationContext();
        ApiClient api = ApiClient.getInstance(requireContext());
        api.driverArrived(groupId, new ApiClient.ApiResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                MainActivity.sendPendingSms(appCtx, data);
                if (getMain() != null) getMain().doSync();
            }

            @Override
            public void onError(String error) {
                showError(error);
            }
        });
    }

    @Override
    public void onStart(int groupId) {
        if (isThrottled()) return;
        final Context appCtx = requireContext().getApplicationContext();
        ApiClient api = ApiClient.getInstance(requireContext());
        api.startOrder(groupId, new ApiClient.ApiResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                // startNewTrip runs only after the server accepts the start, so a rejected start
                // leaves TripManager untouched.
                TripManager.getInstance(appCtx).startNewTrip();
                if (getMain() != null) getMain().doSync();
            }

            @Override
            public void onError(String error) {
                showError(error);
            }
        });
    }

    @Override
    public void onPauseTrip(int groupId) {
        final Context appCtx = requireContext().getApplicationContext();
        ApiClient api = ApiClient.getInstance(requireContext());
        api.pauseTrip(groupId, new ApiClient.ApiResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                // stopTaximeter is called only on server success; on error only the dialog is
                // shown and TripManager is not touched.
                TripManager.getInstance(appCtx).stopTaximeter();
                // Keep distance accumulated — don't reset
                if (getMain() != null) getMain().doSync();
            }

            @Override
            public void onError(String error) {
                showError(error);
            }
        });
    }

    @Override
    public void onResumeTrip(int groupId) {
        final Context appCtx = requireContext().getApplicationContext();
        ApiClient api = ApiClient.getInstance(requireContext());
        api.resumeTrip(groupId, new ApiClient.ApiResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                // Same pattern as pause: the taximeter is started again only after the server
                // confirms the resume.
                TripManager.getInstance(appCtx).startTaximeter();
                if (getMain() != null) getMain().doSync();
            }

            @Override
            public void onError(String error) {
                showError(error);
            }
        });
    }

    @Override
    public void onComplete(int groupId) {
        // Nothing is sent until the driver confirms; the negative button just closes the dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.btn_complete)
                .setMessage(R.string.confirm_complete)
                .setPositiveButton("Ha", (d, w) -> {
                    // Get distance from TripManager
                    TripManager tripMgr = TripManager.getInstance(requireContext());
                    // Distance and price are read when the driver confirms, not when the dialog
                    // opened.
                    double actualDistanceKm = tripMgr.getDistanceKm();

                    // Get current taximeter price from adapter
                    Double clientPrice = null;
                    // clientPrice stays null when there is no adapter and is passed to
                    // completeOrder as null.
                    if (adapter != null) clientPrice = adapter.getCurrentTaximeterPrice();

                    final Context appCtx = requireContext().getApplicationContext();
                    ApiClient api = ApiClient.getInstance(requireContext());
                    api.completeOrder(groupId, actualDistanceKm, clientPrice, new ApiClient.ApiResponse() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            MainActivity.sendPendingSms(appCtx, data);

                            // Reset TripManager for next trip
                            // Reset happens only after the server accepts completion, so a failed
                            // request keeps the measured distance for a retry. The receipt is
                            // built from this same response.
                            TripManager.getInstance(appCtx).reset();

                            if (getMain() != null) getMain().doSync();
                            // showReceipt checks attachment itself, so a reply arriving after
                            // detach still resets and syncs but shows nothing.
                            showReceipt(data);
                        }

                        @Override
                        public void onError(String error) {
                            showError(error);
                        }
                    });
                })
                .setNegativeButton("Yo'q", null)
                .show();
    }

    @Override
    public void onCancel(int groupId) {
        // Dialog with soft cancel, hard cancel and dismiss buttons
        final Context appCtx = requireContext().getApplicationContext();
        View dlgView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_cancel_order, null);
        // Built with create() rather than show(), so the click listeners below can refer to it and
        // dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(dlgView)
                .create();

        // Soft cancel sends its request at once, with no second confirmation.
        dlgView.findViewById(R.id.btn_soft_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            ApiClient api = ApiClient.getInstance(requireContext());
            api.cancelOrder(groupId, new ApiClient.ApiResponse() {
                @Override
                public void onSuccess(JSONObject data) {
                    // TripManager is reset only on success; afterCancelSuccess then decides
                    // whether a wait-compensation dialog comes before restoreToActive.
                    TripManager.getInstance(appCtx).reset();
                    afterCancelSuccess(data);
                }

                @Override
                public void onError(String error) {
                    // Goes to showCancelError, which can open the dispatcher dialog instead of a
                    // plain message.
                    showCancelError(error);
                }
            });
        });

        // Hard cancel needs a second confirmation. The first dialog is dismissed before the second
        // opens, so only one is on screen.
        dlgView.findViewById(R.id.btn_hard_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            View confirmView = LayoutInflater.from(requireContext())
                    .inflate(R.layout.dialog_confirm, null);
            AlertDialog confirmDialog = new AlertDialog.Builder(requireContext())
                    .setView(confirmView)
                    .create();

            confirmView.findViewById(R.id.btn_confirm_yes).setOnClickListener(v2 -> {
                confirmDialog.dismiss();
                ApiClient api = ApiClient.getInstance(requireContext());
                api.hardCancelOrder(groupId, new ApiClient.ApiResponse() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        TripManager.getInstance(appCtx).reset();
                        afterCancelSuccess(data);
                    }

                    @Override
                    public void onError(String error) {
                        showCancelError(error);
                    }
                });
            });

            confirmView.findViewById(R.id.btn_confirm_no).setOnClickListener(v2 -> confirmDialog.dismiss());
            confirmDialog.show();
        });

        dlgView.findViewById(R.id.btn_dismiss).setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    @Override
    public void onCall(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call; if it cannot
        // start, for example with no dialer app, the failure is swallowed silently.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    @Override
    public void onContactDispatcher() {
        // Falls back to an empty phone string when the host is not MainActivity.
        DispatcherContactDialog.show(this, "Dispetcher bilan bog'lanish", "",
                getMain() != null ? getMain().getDispatcherPhone() : "");
    }

    private void afterCancelSuccess(JSONObject data) {
        // Show wait compensation if applicable
        double waitComp = data != null ? data.optDouble("wait_compensation", 0) : 0;
        int waitMin = data != null ? data.optInt("wait_minutes", 0) : 0;

        // The dialog cannot be cancelled, so restoreToActive runs only through OK. If detached,
        // the driver has already left the screen: no dialog, and nothing to restore.
        if (waitComp > 0 && isAdded()) {
            new AlertDialog.Builder(requireContext())
                    .setTitle("Kutish vaqti")
                    .setMessage("Siz " + waitMin + " daqiqa kutdingiz (" +
                            MainActivity.formatPrice(waitComp) +
                            "). Bu summa hisobingizga avtomatik qo'shilmadi — agar to'lov kerak bo'lsa, dispetcherga murojaat qiling.")
                    .setPositiveButton("OK", (d, w) -> {
                        if (getMain() != null) getMain().restoreToActive();
                    })
                    .setCancelable(false)
                    .show();
        } else {
            if (getMain() != null) getMain().restoreToActive();
        }
    }

    private void showCancelError(String error) {
        if (!isAdded()) return;
        // The prefix marks a refusal that needs the dispatcher. For example,
        // "DISPATCHER_REQUIRED::Call first" shows "Call first" in DispatcherContactDialog. Any
        // other error, or null, goes to the plain dialog.
        if (error != null && error.startsWith("DISPATCHER_REQUIRED::")) {
            String msg = error.substring("DISPATCHER_REQUIRED::".length());
            DispatcherContactDialog.show(this, "Ruxsat berilmagan", msg,
                    getMain() != null ? getMain().getDispatcherPhone() : "");
        } else {
            showError(error);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // DispatcherContactDialog is shown with this fragment as its host, so its permission
        // results arrive here and are passed on with the request code.
        DispatcherContactDialog.onPermissionResult(requestCode, grantResults);
    }

    private void showReceipt(JSONObject data) {
        if (!isAdded()) return;
        // Any exception, including the one thrown when data is null, is swallowed and no receipt
        // appears.
        try {
            double totalPrice = data.optDouble("total_price", 0);
            double waitCost = data.optDouble("wait_cost", 0);
            double bonusUsed = data.optDouble("bonus_used", 0);
            // Example: total_price 30000, wait_cost 5000 and bonus_used 2000 give a net price of
            // 25000 and a shown total of 28000, with the wait row visible and the bonus shown as
            // minus the formatted 2000.
            double netPrice = totalPrice - waitCost;

            // Inflate receipt view
            View receiptView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_receipt, null);

            // Fill data
            ((TextView) receiptView.findViewById(R.id.tv_net_price)).setText(MainActivity.formatPrice(netPrice));
            ((TextView) receiptView.findViewById(R.id.tv_total_price)).setText(MainActivity.formatPrice(totalPrice - bonusUsed));

            View llWait = receiptView.findViewById(R.id.ll_wait_row);
            if (waitCost > 0) {
                llWait.setVisibility(View.VISIBLE);
                ((TextView) receiptView.findViewById(R.id.tv_wait_cost)).setText(MainActivity.formatPrice(waitCost));
            } else {
                llWait.setVisibility(View.GONE);
            }

            // Bonus rows are only ever made visible here; when bonusUsed is 0 they keep whatever
            // visibility the layout gives them.
            if (bonusUsed > 0) {
                receiptView.findViewById(R.id.ll_bonus_row).setVisibility(View.VISIBLE);
                receiptView.findViewById(R.id.divider_bonus).setVisibility(View.VISIBLE);
                receiptView.findViewById(R.id.tv_bonus_note).setVisibility(View.VISIBLE);
                ((TextView) receiptView.findViewById(R.id.tv_bonus_amount)).setText(
                        "-" + MainActivity.formatPrice(bonusUsed));
            }

            // Not cancelable, so only btn_close dismisses the receipt.
            AlertDialog dialog = new AlertDialog.Builder(requireContext())
                    .setView(receiptView)
                    .setCancelable(false)
                    .create();

            receiptView.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        } catch (Exception ignored) {}
    }

    private void showError(String error) {
        // Skips when detached, since requireContext throws in that state.
        if (isAdded()) {
            new AlertDialog.Builder(requireContext())
                    .setMessage(error)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

}
