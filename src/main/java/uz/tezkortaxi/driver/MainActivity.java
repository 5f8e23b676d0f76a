/*
 * Hosts the driver's home screen: a header with callsign, name and balance, a two-column grid of
 * tiles, and one screen at a time opened from a tile into the same container. Sync replies come
 * from DriverLocationService, which calls onSyncData while this activity is resumed and keeps the
 * last reply for onResume and openScreen to replay. onSyncData fills the header, badges and
 * settings, then hands the orders or trips to whichever screen is open. Static helpers for price
 * text, pending SMS, the hidden flag and the FCM token are also called from the service and other
 * screens.
 */
package uz.tezkortaxi.driver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.tezkortaxi.driver.adapter.HomeMenuAdapter;
import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.driver.databinding.ActivityMainBinding;
import uz.tezkortaxi.driver.fragment.MyTripsFragment;
import uz.tezkortaxi.driver.fragment.OrderHistoryFragment;
import uz.tezkortaxi.driver.fragment.OrdersFragment;
import uz.tezkortaxi.driver.fragment.ProfileFragment;
import uz.tezkortaxi.driver.fragment.ZoneOrdersFragment;
import uz.tezkortaxi.driver.service.DriverLocationService;

/**
 * Asosiy ekran: sarlavha (pozivnoy, ism, balans), bosh sahifa plitkalari va ular ochadigan
 * ekranlar. Sync javobi (docs/API.md) DriverLocationService orqali keladi va ochiq ekranga uzatiladi.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * One preferences file holds both the hidden flag and the FCM token, so the static helpers can
     * read it without an activity.
     */
    private static final String PREFS = "DriverPrefs";
    private static final String KEY_APP_HIDDEN = "app_hidden";
    private static final String KEY_FCM_TOKEN = "fcm_token";

    private ActivityMainBinding binding;
    /**
     * A plain view added to fragment_container, not a fragment, so fragment transactions on that
     * container leave it in place; it is hidden or shown instead.
     */
    private View homeView;
    private HomeMenuAdapter homeAdapter;
    /**
     * The hide tile must stay last: setHiddenLocally replaces and redraws the item at size() - 1.
     */
    private final List<HomeMenuAdapter.Tile> tiles = new ArrayList<>();
    /** The screen opened from a home tile, or null while the home tiles are shown. */
    private Fragment currentScreen;
    /**
     * Starts empty, so every settings getter returns its default until a sync reply carries a
     * settings object; a reply without one keeps the previous values.
     */
    private JSONObject settings = new JSONObject();

    /**
     * Fired when location providers change, e.g. the driver switches GPS off; registered only
     * between onResume and onPause.
     */
    private final BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) { updateGpsOverlay(); }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session, go to login and stop here; binding stays null and nothing below runs.
        if (!ApiClient.getInstance(this).isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnLogout.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_logout)
                .setPositiveButton("Ha", (d, w) -> logout())
                .setNegativeButton("Yo'q", null)
                .show());
        // Opens the system location settings; the overlay then hides through gpsReceiver or the
        // next onResume.
        binding.btnEnableGps.setOnClickListener(v ->
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));

        // setupHome creates homeAdapter, which onSyncData needs for the badges.
        setupHome();
        // A token saved earlier by registerFcmToken, possibly while logged out, is sent again now
        // that a driver is logged in.
        String fcmToken = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_FCM_TOKEN, null);
        if (fcmToken != null) registerFcmToken(this, fcmToken);
        // Starts the tracking service, whose onCreate begins GPS updates and the periodic sync;
        // doSync asks for one reply at once.
        ContextCompat.startForegroundService(this, new Intent(this, DriverLocationService.class));
        doSync();
    }

    private void setupHome() {
        homeView = getLayoutInflater().inflate(R.layout.fragment_home, binding.fragmentContainer, false);
        binding.fragmentContainer.addView(homeView);

        tiles.add(new HomeMenuAdapter.Tile("orders", "🚕", getString(R.string.tab_orders), R.drawable.bg_tile_gold, R.drawable.ic_taxi));
        tiles.add(new HomeMenuAdapter.Tile("long", "🛣", getString(R.string.tab_long), R.drawable.bg_tile_blue, R.drawable.ic_road));
        tiles.add(new HomeMenuAdapter.Tile("zones", "🗺", "Rayonlar", R.drawable.bg_tile_purple));
        tiles.add(new HomeMenuAdapter.Tile("trips", "🚗", getString(R.string.tab_trips), R.drawable.bg_tile_blue, R.drawable.ic_car));
        tiles.add(new HomeMenuAdapter.Tile("history", "🕘", getString(R.string.tab_history), R.drawable.bg_tile_gray, R.drawable.ic_history));
        tiles.add(new HomeMenuAdapter.Tile("profile", "👤", "Profil", R.drawable.bg_tile_purple));
        // The label follows the stored hidden flag, e.g. true gives the unhide label.
        tiles.add(hideTile(isAppHiddenLocally(this)));
        homeAdapter = new HomeMenuAdapter(tiles, this::onTileClick);

        RecyclerView recycler = homeView.findViewById(R.id.recycler_home_menu);
        // Two columns: the seven tiles fill four rows, the last holding the hide tile alone.
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        recycler.setAdapter(homeAdapter);

        SwipeRefreshLayout swipe = homeView.findViewById(R.id.swipe_refresh_home);
        swipe.setColorSchemeResources(R.color.primary);
        // syncNow only sends the request, so the spinner is stopped at once; the reply arrives
        // later through onSyncData.
        swipe.setOnRefreshListener(() -> {
            doSync();
            swipe.setRefreshing(false);
        });
    }

    private void onTileClick(String key) {
        // Keys match those given to the tiles in setupHome; orders and long share OrdersFragment,
        // told apart by its boolean argument. An unknown key does nothing.
        switch (key) {
            case "orders":  openScreen(OrdersFragment.newInstance(false)); break;
            case "long":    openScreen(OrdersFragment.newInstance(true)); break;
            case "zones":   openScreen(new ZoneOrdersFragment()); break;
            case "trips":   openScreen(new MyTripsFragment()); break;
            case "history": openScreen(new OrderHistoryFragment()); break;
            case "profile": openScreen(new ProfileFragment()); break;
            case "hide":    toggleHidden(); break;
            default: break;
        }
    }

    /** Opens a screen over the home tiles and hands it the last sync data at once. */
    private void openScreen(Fragment screen) {
        // Set before the transaction so deliverToScreen below finds the new screen; an earlier
        // screen is dropped by replace.
        currentScreen = screen;
        homeView.setVisibility(View.GONE);
        // commitNow creates the fragment's view synchronously; deliverToScreen skips screens whose
        // view is null, so a deferred commit would lose the replayed data.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, screen)
                .commitNow();
        // Fills the screen at once instead of waiting for the next sync; null before the first
        // reply or after logout.
        JSONObject last = DriverLocationService.getLastSyncData();
        if (last != null) deliverToScreen(last);
    }

    private void showHome() {
        if (currentScreen != null) {
            // commitNow so the fragment is gone before the home view reappears beneath it.
            getSupportFragmentManager().beginTransaction().remove(currentScreen).commitNow();
            currentScreen = null;
        }
        homeView.setVisibility(View.VISIBLE);
    }

    /**
     * Switches straight to trips, replacing whatever screen is open.
     */
    public void goToTripsTab() { openScreen(new MyTripsFragment()); }

    public void closeLongTripsScreen() { showHome(); }

    public void closeProfileScreen() { showHome(); }

    /** After a cancelled trip the driver is free again: back to the home tiles with fresh data. */
    public void restoreToActive() {
        // doSync only requests; header and badges change when the reply reaches onSyncData.
        showHome();
        doSync();
    }

    @Override
    public void onBackPressed() {
        // The zone screen gets the press first; when its onBackPressed returns true it handled the
        // press and stays open.
        if (currentScreen instanceof ZoneOrdersFragment && ((ZoneOrdersFragment) currentScreen).onBackPressed()) return;
        if (currentScreen != null) {
            showHome();
            return;
        }
        // Back reaches the default behaviour only from the home tiles.
        super.onBackPressed();
    }

    // ── Sync ──────────────────────────────────────────────────────────────

    public void doSync() {
        DriverLocationService.syncNow(this);
    }

    /** Called by DriverLocationService with every sync reply while this screen is resumed. */
    public void onSyncData(JSONObject data) {
        // Missing fields fall back to empty text and a zero balance, e.g. balance 12500 shows the
        // balance label followed by "12 500 so'm".
        JSONObject driver = data.optJSONObject("driver");
        if (driver != null) {
            binding.tvCallsign.setText("#" + driver.optString("callsign_id", ""));
            binding.tvDriverName.setText(driver.optString("full_name", ""));
            binding.tvBalance.setText(getString(R.string.balance_label) + " " + formatPrice(driver.optDouble("balance", 0)));
            // The server's flag overrides the local one only when the reply contains is_hidden;
            // this also redraws the hide tile.
            if (driver.has("is_hidden")) setHiddenLocally(driver.optBoolean("is_hidden"));
        }
        JSONObject s = data.optJSONObject("settings");
        if (s != null) settings = s;

        JSONObject orders = data.optJSONObject("orders");
        JSONArray active = orders != null ? orders.optJSONArray("active") : null;
        // Orders shows active plus offers while zones shows active alone, e.g. 2 active and 1
        // offer give 3 and 2; a missing array counts as 0.
        homeAdapter.setBadge("orders", count(active) + count(orders != null ? orders.optJSONArray("offers") : null));
        homeAdapter.setBadge("long", count(orders != null ? orders.optJSONArray("long") : null));
        homeAdapter.setBadge("zones", count(active));
        homeAdapter.setBadge("trips", count(data.optJSONArray("trips")));

        // Runs after the header and badges so an open screen gets the same reply.
        deliverToScreen(data);
    }

    private void deliverToScreen(JSONObject data) {
        // Nothing to update on the home tiles, or while the screen's view is not created or
        // already destroyed.
        if (currentScreen == null || currentScreen.getView() == null) return;
        JSONObject orders = data.optJSONObject("orders");
        // An empty object lets the lookups below return null arrays instead of failing.
        if (orders == null) orders = new JSONObject();
        if (currentScreen instanceof OrdersFragment) {
            // The long-trip screen is recognised by its is_long_trip argument and gets only the
            // long list, with no offers.
            boolean isLong = currentScreen.getArguments() != null
                    && currentScreen.getArguments().getBoolean("is_long_trip", false);
            if (isLong) ((OrdersFragment) currentScreen).updateOrders(orders.optJSONArray("long"), null);
            else ((OrdersFragment) currentScreen).updateOrders(orders.optJSONArray("active"), orders.optJSONArray("offers"));
        } else if (currentScreen instanceof ZoneOrdersFragment) {
            ((ZoneOrdersFragment) currentScreen).updateOrders(orders.optJSONArray("active"),
                    orders.optJSONArray("offers"), data.optJSONArray("visible_rayons"));
        } else if (currentScreen instanceof MyTripsFragment) {
            ((MyTripsFragment) currentScreen).updateTrips(data.optJSONArray("trips"));
        }
    }

    /**
     * Null counts as an empty list.
     */
    private static int count(JSONArray a) { return a != null ? a.length() : 0; }

    // ── Settings read by TripAdapter and MyTripsFragment ──────────────────

    public String getDispatcherPhone() { return settings.optString("dispatcher_phone", ""); }
    /**
     * Each getter reads the last settings from sync and falls back to the shown value when the key
     * is missing, e.g. no free_wait_minutes gives 3.
     */
    public int getFreeWaitMinutes() { return settings.optInt("free_wait_minutes", 3); }
    public int getWaitCostPerMinute() { return settings.optInt("wait_cost_per_minute", 500); }
    public int getFreeParkingMinutes() { return settings.optInt("free_parking_minutes", 0); }
    public int getParkingCostPerMinute() { return settings.optInt("parking_cost_per_minute", 500); }
    public boolean isShowMinPriceBeforeStart() { return settings.optBoolean("show_min_price_before_start", true); }

    // ── Hide / unhide ─────────────────────────────────────────────────────

    private void toggleHidden() {
        // The new state is the opposite of the stored flag; flag, tile and toast change only after
        // the server accepts it, and an error leaves them as they were.
        boolean hide = !isAppHiddenLocally(this);
        ApiClient.getInstance(this).setAppHidden(hide, new ApiClient.ApiResponse() {
            @Override public void onSuccess(JSONObject data) {
                setHiddenLocally(hide);
                Toast.makeText(MainActivity.this, hide ? "Siz yashirindingiz" : "Siz yana ko'rinasiz", Toast.LENGTH_SHORT).show();
                // A fresh sync brings the updated lists and the server's is_hidden.
                doSync();
            }
            @Override public void onError(String error) {
                Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setHiddenLocally(boolean hidden) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_APP_HIDDEN, hidden).apply();
        // Relies on the hide tile being the last element.
        tiles.set(tiles.size() - 1, hideTile(hidden));
        homeAdapter.notifyItemChanged(tiles.size() - 1);
    }

    private static HomeMenuAdapter.Tile hideTile(boolean hidden) {
        return new HomeMenuAdapter.Tile("hide", "⏻", hidden ? "Ko'rinish" : "Yashirinish",
                R.drawable.bg_tile_gray, R.drawable.ic_power_glyph);
    }

    /**
     * Also read by DriverLocationService, which skips sounds and alerts while this is true; false
     * when never set.
     */
    public static boolean isAppHiddenLocally(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_APP_HIDDEN, false);
    }

    // ── GPS overlay ───────────────────────────────────────────────────────

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter gpsFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // From API 33 registerReceiver takes an export flag; older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(gpsReceiver, gpsFilter, RECEIVER_EXPORTED);
        else registerReceiver(gpsReceiver, gpsFilter);
        // Checked now too, since providers may have changed while the receiver was not registered.
        updateGpsOverlay();
        // From here every sync reply reaches onSyncData; replaying the stored reply fills in what
        // arrived while paused.
        DriverLocationService.setSyncListener(this);
        JSONObject last = DriverLocationService.getLastSyncData();
        if (last != null) onSyncData(last);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(gpsReceiver);
        // Replies during the pause are still stored by the service and replayed by onResume.
        DriverLocationService.setSyncListener(null);
    }

    private void updateGpsOverlay() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider counts; network location alone still shows the overlay.
        boolean gpsOn = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        binding.gpsOffOverlay.setVisibility(gpsOn ? View.GONE : View.VISIBLE);
    }

    // ── Logout ────────────────────────────────────────────────────────────

    private void logout() {
        // Logs out first so onSyncReply drops any reply still in flight, then stops the service
        // and clears its saved data, sound and notification.
        ApiClient.getInstance(this).logout();
        stopService(new Intent(this, DriverLocationService.class));
        DriverLocationService.clearSavedSession(this);
        Intent i = new Intent(this, LoginActivity.class);
        // Clears the task so back from login cannot return to this screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    // ── Static helpers ────────────────────────────────────────────────────

    /** 12500 → "12 500 so'm" */
    public static String formatPrice(double amount) {
        // %,.0f rounds to whole units and groups thousands with commas in Locale.US, which become
        // spaces; e.g. 1234.5 gives "1,235", then "1 235 so'm".
        return String.format(Locale.US, "%,.0f", amount).replace(",", " ") + " so'm";
    }

    /**
     * Sends the SMS texts listed in a reply's pending_sms ({"phone","message"}), when SEND_SMS is
     * granted. Without the permission they are dropped.
     */
    public static void sendPendingSms(Context context, JSONObject data) {
        JSONArray list = data != null ? data.optJSONArray("pending_sms") : null;
        // No data, no list or an empty list: nothing to send.
        if (list == null || list.length() == 0) return;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) return;
        SmsManager sms = context.getSystemService(SmsManager.class);
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            // Entries that are not objects or have no phone are skipped; the rest are sent in
            // order.
            if (m == null || m.optString("phone").isEmpty()) continue;
            try {
                // divideMessage splits long text so it goes as one multipart message; no sent or
                // delivery intents are passed, so the outcome is not tracked.
                sms.sendMultipartTextMessage(m.optString("phone"), null, sms.divideMessage(m.optString("message")), null, null);
            } catch (Exception e) {
                // A failure for one entry is logged and the loop goes on with the next.
                Log.e(TAG, "SMS yuborilmadi", e);
            }
        }
    }

    /** Keeps the token for the next logged-in start and sends it now when a driver is logged in. */
    public static void registerFcmToken(Context context, String token) {
        // Saved first, even when logged out, so onCreate can send it after the next login.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_FCM_TOKEN, token).apply();
        ApiClient api = ApiClient.getInstance(context);
        // Without a session only the saved copy is kept; a send error is only logged.
        if (!api.isLoggedIn()) return;
        api.registerFcmToken(token, new ApiClient.ApiResponse() {
            @Override public void onSuccess(JSONObject data) {}
            @Override public void onError(String error) { Log.w(TAG, "FCM token yuborilmadi: " + error); }
        });
    }
}
