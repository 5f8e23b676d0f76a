/*
 * Keeps a taximeter distance in meters that is built from GPS fixes and stored in
 * SharedPreferences, so the running flag and distance survive a process restart. One shared
 * instance loads both values when it is created. startNewTrip, startTaximeter, stopTaximeter and
 * reset change that state and save it. updateLocation adds the straight-line distance from the
 * last counted fix only when its filters judge the car to be moving, saving along the way.
 * Listeners get the total when they register, and again after a counted step, a new trip or a
 * reset.
 */
package uz.tezkortaxi.driver.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TripManager {
    private static final String TAG = "TripManager";
    private static final String PREFS_NAME = "TaximeterPrefs";
    private static final String KEY_DISTANCE = "total_distance";
    private static final String KEY_IS_RUNNING = "is_running";
    private static final double SAVE_DISTANCE_THRESHOLD = 100.0;
    /**
     * Milliseconds, so a save is due after 30 s even if less than SAVE_DISTANCE_THRESHOLD meters
     * were added.
     */
    private static final long SAVE_TIME_THRESHOLD = 30000;

    private static TripManager instance;
    private SharedPreferences prefs;

    private Location lastLocation;
    private Location lastCountedLocation; // Oxirgi hisoblangan joy (snap reference)
    /**
     * Zero means no step has been counted since the last anchor, and updateLocation then treats
     * the elapsed time as 999 s.
     */
    private long lastCountedTimeMs = 0; // Oxirgi hisoblangan vaqt
    private double lastSavedDistance = 0;
    private long lastSaveTime = 0;
    private boolean isTaximeterRunning = false;
    private double totalDistance = 0.0;

    private final List<TripUpdateListener> listeners = new ArrayList<>();

    private TripManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        isTaximeterRunning = prefs.getBoolean(KEY_IS_RUNNING, false);
        // Distance is stored as a string; an unparsable value falls back to 0 m.
        String distanceStr = prefs.getString(KEY_DISTANCE, "0");
        try {
            totalDistance = Double.parseDouble(distanceStr);
        } catch (Exception e) {
            totalDistance = 0.0;
        }
        Log.d(TAG, "TripManager initialized. Running=" + isTaximeterRunning + " Distance=" + totalDistance + "m");
    }

    public static synchronized TripManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the long-lived instance holds no Activity.
            instance = new TripManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static synchronized TripManager getInstance() {
        return instance;
    }

    // ====================================================================
    // 🚕 NAZORAT FUNKSIYALARI
    // ====================================================================

    public void startNewTrip() {
        Log.d(TAG, "=== YANGI SAFAR BOSHLANDI ===");
        isTaximeterRunning = true;
        totalDistance = 0.0;
        lastLocation = null;
        lastCountedLocation = null;
        lastCountedTimeMs = 0;
        lastSavedDistance = 0;
        lastSaveTime = System.currentTimeMillis();
        saveState();
        notifyListeners();
    }

    public void startTaximeter() {
        Log.d(TAG, "Taksometr davom ettirildi (resume)");
        // Unlike startNewTrip, totalDistance is kept, and listeners are not notified.
        isTaximeterRunning = true;
        // Eski joylardan masofa hisoblanmasin — state toza bo'lsin
        lastLocation = null;
        lastCountedLocation = null;
        lastCountedTimeMs = 0;
        saveState();
    }

    public void stopTaximeter() {
        Log.d(TAG, "Taksometr to'xtatildi (pauza). Masofa: " + totalDistance + "m");
        isTaximeterRunning = false;
        saveState();
    }

    public void reset() {
        Log.d(TAG, "Taksometr to'liq tozalandi (reset)");
        isTaximeterRunning = false;
        totalDistance = 0.0;
        lastLocation = null;
        lastCountedLocation = null;
        lastCountedTimeMs = 0;
        saveState();
        notifyListeners();
    }

    public boolean isRunning() {
        return isTaximeterRunning;
    }

    // ====================================================================
    // 📍 GPS ORQALI MASOFA HISOBLASH
    // ====================================================================
    public void updateLocation(Location location) {
        // Fixes that arrive while paused, and null fixes, are dropped without touching any state.
        if (!isTaximeterRunning || location == null) return;

        // 1. Signal sifatini tekshirish (50m dan yomon signal tashlanadi)
        float accuracy = location.getAccuracy();
        if (accuracy > 50.0f) { 
            Log.d(TAG, "Signal sifatsiz: " + accuracy + "m - tashlab yuborildi");
            return;
        }

        // The first good fix after a start, resume or reset only sets the anchor;
        // lastCountedTimeMs stays 0.
        if (lastCountedLocation == null) {
            // Safar birinchi nuqtasi belgilanadi
            lastLocation = location;
            lastCountedLocation = location;
            return;
        }

        // 2. Masofa va Real vaqtni hisoblash
        float dist = lastCountedLocation.distanceTo(location);
        long now = System.currentTimeMillis();
        // Whole seconds, truncated, so 1.9 s becomes 1 and fails the timeDiff >= 2 check below.
        // For the first step after anchoring, 999 s makes calculatedSpeed almost zero, so movement
        // there must come from the GPS speed.
        long timeDiff = lastCountedTimeMs > 0 ? (now - lastCountedTimeMs) / 1000 : 999;
        
        // 3. Faqat yurganda hisoblanadi
        float gpsSpeed = location.hasSpeed() ? location.getSpeed() : -1f;
        // Example: 20 m over 4 s gives 5 m/s, which passes the 0.83 m/s limit.
        float calculatedSpeed = timeDiff > 0 ? (dist / timeDiff) : 0;

        // Juda qattiq shart: Avtomobil harakatda bo'lishligi aniq bo'lishi kerak
        boolean isMoving = gpsSpeed > 0.83f || calculatedSpeed > 0.83f; // Minimal 3 km/h

        // A step counts only if it is 7 to under 500 m long and at least 2 s after the last
        // counted one. Otherwise the anchor does not move, so later fixes are still measured from
        // it.
        if (isMoving && dist >= 7.0f && dist < 500.0f && timeDiff >= 2) {
            totalDistance += dist;
            lastCountedLocation = location;
            lastCountedTimeMs = now;
            lastLocation = location;

            Log.d(TAG, String.format("HISOBLANDI: +%.1f m | Jami: %.2f km", dist, totalDistance / 1000.0));

            // Saves once 100 m have been added since the last save, or 30 s have passed. Only the
            // distance is written, not the running flag.
            if (totalDistance - lastSavedDistance >= SAVE_DISTANCE_THRESHOLD ||
                now - lastSaveTime >= SAVE_TIME_THRESHOLD) {
                saveDistance();
            }
            notifyListeners();
        } else {
            lastLocation = location; // Joylashuvni yangilash kerak lekin kilometr qo'shilmaydi
            if (!isMoving) {
                Log.d(TAG, "TO'XTAGAN: Masofa qo'shilmadi (GPS Drift himoyasi)");
            }
        }
    }

    public double getDistanceKm() {
        return totalDistance / 1000.0;
    }

    public double getDistanceMeters() {
        return totalDistance;
    }

    private void saveState() {
        // apply() writes asynchronously. Resetting the save markers here keeps updateLocation's
        // thresholds measured from this write.
        prefs.edit()
                .putBoolean(KEY_IS_RUNNING, isTaximeterRunning)
                .putString(KEY_DISTANCE, String.valueOf(totalDistance))
                .apply();
        lastSavedDistance = totalDistance;
        lastSaveTime = System.currentTimeMillis();
    }

    private void saveDistance() {
        prefs.edit().putString(KEY_DISTANCE, String.valueOf(totalDistance)).apply();
        lastSavedDistance = totalDistance;
        lastSaveTime = System.currentTimeMillis();
    }

    public void addListener(TripUpdateListener listener) {
        // A duplicate registration is ignored. A new listener right away receives the current
        // total in meters.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listener.onDistanceUpdated(totalDistance);
        }
    }

    public void removeListener(TripUpdateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (TripUpdateListener l : listeners) {
            // Each call is wrapped so that one failing listener does not stop the rest from being
            // notified.
            try {
                l.onDistanceUpdated(totalDistance);
            } catch (Exception e) {
                Log.e(TAG, "Listener xatosi", e);
            }
        }
    }

    public interface TripUpdateListener {
        void onDistanceUpdated(double distanceMeters);
    }
}
