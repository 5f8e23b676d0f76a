/*
 * Runs as a foreground location service: GPS fixes every two seconds go to TripManager and are
 * kept for the next sync, and a main-thread timer calls syncNow every ten seconds from onCreate
 * until onDestroy. syncNow is static and also used by MainActivity, so every reply passes
 * onSyncReply, which stores it, sends its pending SMS, alerts new offers or orders unless the
 * driver is hidden, and forwards it to the resumed MainActivity. The static state outlives the
 * service and is cleared by clearSavedSession.
 */
package uz.tezkortaxi.driver.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.tezkortaxi.driver.MainActivity;
import uz.tezkortaxi.driver.OfferOverlayActivity;
import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.driver.manager.TripManager;

/**
 * Foreground kuzatuv servisi: GPS joylashuvini TripManager'ga (taksometr) uzatadi, muntazam sync
 * qiladi va yangi buyurtma/taklif kelganda ovoz va bildirishnoma beradi.
 *
 * MainActivity.doSync ham shu yerdagi syncNow orqali o'tadi, shuning uchun oxirgi javob
 * (getLastSyncData) doim bitta joyda saqlanadi.
 */
public class DriverLocationService extends Service implements LocationListener {

    private static final String TAG = "DriverLocationService";
    private static final String CHANNEL_TRACKING = "driver_tracking";
    private static final String CHANNEL_ORDERS = "driver_orders";
    private static final int TRACKING_NOTIF_ID = 1001;
    private static final int ORDER_NOTIF_ID = 1002;
    private static final long SYNC_INTERVAL_MS = 10_000;
    private static final long LOCATION_INTERVAL_MS = 2_000;

    /**
     * Read by activities at any time; null before the first reply of a session and after
     * clearSavedSession.
     */
    private static volatile JSONObject lastSyncData;
    /**
     * Written only by onLocationChanged; syncs before the first fix go without coordinates.
     */
    private static Location lastLocation;
    /**
     * At most one activity, set in MainActivity.onResume and cleared in onPause.
     */
    private static MainActivity syncListener;
    private static OrderSoundPlayer soundPlayer;
    /** Orders and offers already alerted in this session, so each one sounds only once. */
    private static final Set<Integer> alertedOrderIds = new HashSet<>();
    /**
     * Kept apart from order ids, so the same order_id can alert once as an offer and once as an
     * order.
     */
    private static final Set<Integer> alertedOfferIds = new HashSet<>();
    /**
     * Lets cancelOrderNotification, which takes no Context, reach the notification manager; set by
     * onCreate, syncNow and clearSavedSession.
     */
    private static Context appContext;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each run; onCreate posts the first run and onDestroy removes the
     * pending one.
     */
    private final Runnable syncTick = new Runnable() {
        @Override public void run() {
            syncNow(DriverLocationService.this);
            handler.postDelayed(this, SYNC_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        createChannels(this);
        Notification n = new NotificationCompat.Builder(this, CHANNEL_TRACKING)
                .setContentTitle("Tezkor Taxi")
                .setContentText("Siz liniyadasiz — joylashuv kuzatilmoqda")
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentIntent(mainScreenIntent(this))
                .setOngoing(true)
                .build();
        // From API 29 the location type is passed to startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(TRACKING_NOTIF_ID, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(TRACKING_NOTIF_ID, n);
        }
        startLocationUpdates();
        handler.post(syncTick);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; onCreate then restarts
        // tracking and sync.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(syncTick);
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (lm != null) lm.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission no fixes arrive and syncs go without new coordinates.
            Log.w(TAG, "Joylashuv ruxsati yo'q — GPS kuzatilmaydi");
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (lm == null) return;
        try {
            // Every two seconds with no minimum distance, delivered on the main looper.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL_MS, 0f, this, Looper.getMainLooper());
        } catch (Exception e) {
            Log.e(TAG, "GPS so'rovi xatosi", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        TripManager.getInstance(this).updateLocation(location);
    }

    // ── Sync: one path for the service's timer and MainActivity.doSync ────

    public static void syncNow(Context context) {
        // Application context, so the callback keeps no activity alive.
        Context app = context.getApplicationContext();
        appContext = app;
        // The location is read once here; a fix arriving during the request goes with the next
        // sync.
        Location loc = lastLocation;
        ApiClient.ApiResponse cb = new ApiClient.ApiResponse() {
            @Override public void onSuccess(JSONObject data) { onSyncReply(app, data); }
            @Override public void onError(String error) { Log.w(TAG, "Sync xatosi: " + error); }
        };
        if (loc != null) {
            ApiClient.getInstance(app).syncWithLocation(loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), true, cb);
        } else {
            ApiClient.getInstance(app).sync(cb);
        }
    }

    private static void onSyncReply(Context context, JSONObject data) {
        // A reply that arrives after logout must not bring the old session back.
        if (!ApiClient.getInstance(context).isLoggedIn()) return;
        // Stored before the listener call so onResume and openScreen can replay it.
        lastSyncData = data;
        MainActivity.sendPendingSms(context, data);
        // While hidden no alert runs and no ids are recorded, so orders still listed after
        // unhiding alert then.
        if (!MainActivity.isAppHiddenLocally(context)) alertNew(context, data);
        // Read into a local once, so a setSyncListener(null) from onPause between check and call
        // cannot leave a null.
        MainActivity listener = syncListener;
        if (listener != null) listener.onSyncData(data);
    }

    private static void alertNew(Context context, JSONObject data) {
        JSONObject orders = data.optJSONObject("orders");
        if (orders == null) return;
        JSONArray offers = orders.optJSONArray("offers");
        JSONObject newOffer = null;
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject o = offers.optJSONObject(i);
            int id = o != null ? o.optInt("order_id", -1) : -1;
            // Offers without a positive order_id (missing gives -1) and the one last answered in
            // the overlay are skipped.
            if (id <= 0 || id == OfferOverlayActivity.lastRespondedOfferId) continue;
            // Every new offer id is recorded but only the first is shown; e.g. offers 5 (seen), 7
            // and 9 record 7 and 9 and show 7.
            if (alertedOfferIds.add(id) && newOffer == null) newOffer = o;
        }
        boolean newOrder = false;
        for (String key : new String[]{"active", "long"}) {
            JSONArray list = orders.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                // Active and long share one set, so an order that moves between the lists alerts
                // once.
                if (o != null && alertedOrderIds.add(o.optInt("order_id"))) newOrder = true;
            }
        }
        // An offer outranks orders that arrive with it: one sound, the offer's.
        if (newOffer != null) {
            // Orders recorded above in the same reply stay silent and are not alerted later.
            playSound(context, OrderSoundPlayer.SOUND_OFFER);
            showOffer(context, newOffer);
        } else if (newOrder) {
            playSound(context, OrderSoundPlayer.SOUND_NEW_ORDER);
            NotificationCompat.Builder b = orderNotification(context, "Yangi buyurtma", "Yangi buyurtma keldi")
                    .setContentIntent(mainScreenIntent(context));
            // Tapping the order notification brings MainActivity to the front.
            notify(context, b.build());
        }
    }

    /** A new offer: a full-screen notification, and the overlay opened at once when allowed. */
    private static void showOffer(Context context, JSONObject offer) {
        Intent i = new Intent(context, OfferOverlayActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1 keeps this PendingIntent separate from mainScreenIntent's, which uses 0.
        PendingIntent pi = PendingIntent.getActivity(context, 1, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // E.g. from A to B at 15000 gives "A → B · 15 000 so'm".
        String text = offer.optString("from_zone", "-") + " → " + offer.optString("to_zone", "-")
                + " · " + MainActivity.formatPrice(offer.optDouble("price", 0));
        notify(context, orderNotification(context, "Yangi taklif", text)
                .setContentIntent(pi)
                .setFullScreenIntent(pi, true)
                .build());
        try {
            // Opening from the background can be refused; then the full-screen notification alone
            // shows the offer.
            context.startActivity(i);
        } catch (Exception e) {
            Log.w(TAG, "Taklif oynasi ochilmadi, faqat bildirishnoma", e);
        }
    }

    private static NotificationCompat.Builder orderNotification(Context context, String title, String text) {
        // Channels are created here too, since this static path does not wait for the service's
        // onCreate; creating an existing channel again keeps it.
        createChannels(context);
        return new NotificationCompat.Builder(context, CHANNEL_ORDERS)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setAutoCancel(true);
    }

    private static void notify(Context context, Notification n) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // One fixed id for order and offer alerts, so each new one replaces the previous and
        // cancelOrderNotification removes it.
        if (nm != null) nm.notify(ORDER_NOTIF_ID, n);
    }

    /**
     * synchronized with stopOrderSound, since both use the one lazily created player.
     */
    private static synchronized void playSound(Context context, int type) {
        if (soundPlayer == null) soundPlayer = new OrderSoundPlayer();
        soundPlayer.play(context, type);
    }

    private static PendingIntent mainScreenIntent(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        // Reuses an existing MainActivity instead of starting a second one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void createChannels(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null) return;
        // Low importance for the ongoing tracking notice, high for orders and offers.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_TRACKING, "Kuzatuv", NotificationManager.IMPORTANCE_LOW));
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ORDERS, "Buyurtmalar", NotificationManager.IMPORTANCE_HIGH));
    }

    // ── Static calls of the other screens ─────────────────────────────────

    public static JSONObject getLastSyncData() { return lastSyncData; }

    public static void setSyncListener(MainActivity activity) { syncListener = activity; }

    public static synchronized void stopOrderSound() {
        // Does nothing before the first sound has been played.
        if (soundPlayer != null) soundPlayer.release();
    }

    public static void cancelOrderNotification() {
        Context context = appContext;
        // Null until onCreate, syncNow or clearSavedSession has run; then there is nothing to
        // cancel.
        if (context == null) return;
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm != null) nm.cancel(ORDER_NOTIF_ID);
    }

    /** Forgets what this session kept: the last sync reply, location and alerted ids. */
    public static void clearSavedSession(Context context) {
        appContext = context.getApplicationContext();
        lastSyncData = null;
        lastLocation = null;
        // With the ids cleared, orders still listed in the next session's first reply alert again.
        alertedOrderIds.clear();
        alertedOfferIds.clear();
        stopOrderSound();
        cancelOrderNotification();
    }
}
