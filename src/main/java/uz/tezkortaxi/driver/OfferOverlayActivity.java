/*
 * Shows the first pending order offer from the location service's last sync data in a window that
 * can appear over the lock screen and turn the screen on. It fills in the route, the rounded price
 * and an optional comment. A once-a-second countdown runs toward the offer's expiry; when it hits
 * zero the buttons are hidden and the window closes two seconds later. A new intent re-reads the
 * cache: no offer closes the window, the same order id is ignored, and a different one replaces
 * the shown offer and restarts the countdown. Accepting or rejecting stops the order sound,
 * records the order id, brings the main screen forward, closes the window, and sends the request
 * through the API client using the application context.
 */
package uz.tezkortaxi.driver;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.driver.service.DriverLocationService;

/**
 * Kilitlangan ekran ustida ko'rinadigan taklif oynasi.
 *
 * Taklifni eng oxirgi sync ma'lumotidan (DriverLocationService.getLastSyncData()) oladi.
 */
public class OfferOverlayActivity extends AppCompatActivity {

    /**
     * -1 means no offer is shown; respond treats any id of zero or below as nothing to answer and
     * just closes.
     */
    private int orderId = -1;
    /**
     * One main-thread handler carries both the countdown ticks and every delayed close, so
     * clearing all its messages stops both at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countdownRunnable;
    /**
     * Epoch milliseconds of the offer deadline; 0 means unknown, and the countdown is then hidden.
     */
    private long expiresAtMs = 0;

    // Oxirgi marta javob berilgan (qabul/rad) taklifning order_id si.
    public static volatile int lastRespondedOfferId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showOverLockScreen();

        setContentView(R.layout.activity_offer_overlay);

        TextView tvRoute     = findViewById(R.id.tv_offer_route);
        TextView tvPrice     = findViewById(R.id.tv_offer_price);
        TextView tvComment   = findViewById(R.id.tv_offer_comment);
        TextView tvCountdown = findViewById(R.id.tv_countdown);
        TextView tvGone      = findViewById(R.id.tv_offer_gone);
        Button   btnAccept   = findViewById(R.id.btn_offer_accept);
        Button   btnReject   = findViewById(R.id.btn_offer_reject);

        // Keshda taklif bo'lmasa "taklif yo'q" yozuvi ko'rsatilib, oyna yopiladi.
        JSONObject offer = findFirstOffer();

        // With no cached offer, the window shows only the gone notice and closes itself after 2
        // 500 ms.
        if (offer == null) {
            tvGone.setVisibility(View.VISIBLE);
            btnAccept.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
            tvCountdown.setVisibility(View.GONE);
            handler.postDelayed(this::closeOverlay, 2_500);
            return;
        }

        // A missing order_id becomes -1, which respond later treats as nothing to send.
        orderId = offer.optInt("order_id", -1);
        Log.d("OfferOverlay", "onCreate: YANGI OYNA ochildi, order_id=" + orderId
                + " expires_at=" + offer.optString("offer_expires_at", "")
                + " lastResponded=" + lastRespondedOfferId);
        tvRoute.setText(offer.optString("from_zone", "-") + "  →  " + offer.optString("to_zone", "-"));
        // optDouble falls back to 0 and Math.round gives a whole number, so a price of 15000.6 is
        // shown as 15001 so'm.
        tvPrice.setText(Math.round(offer.optDouble("price", 0)) + " so'm");

        String comment = offer.optString("driver_comment", "");
        if (!comment.isEmpty()) {
            tvComment.setText(comment);
            tvComment.setVisibility(View.VISIBLE);
        }

        // Countdown
        expiresAtMs = parseExpiresAt(offer.optString("offer_expires_at", ""));
        startCountdown(tvCountdown);

        btnAccept.setOnClickListener(v -> respond(true));
        btnReject.setOnClickListener(v -> respond(false));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery; the offer itself is read
        // from the service cache, not from the intent.
        setIntent(intent);
        refreshOffer();
    }

    /**
     * Yangi intent kelganda keshdagi taklifni qayta o'qiydi: taklif yo'q bo'lsa oyna
     * yopiladi, boshqa taklif bo'lsa oyna shu taklif bilan yangilanadi.
     */
    private void refreshOffer() {
        JSONObject offer = findFirstOffer();
        if (offer == null) {
            // Keshda taklif yo'q — ovoz ham to'xtatiladi.
            DriverLocationService.stopOrderSound();
            closeOverlay();
            return;
        }
        int newOrderId = offer.optInt("order_id", -1);
        Log.d("OfferOverlay", "refreshOffer (onNewIntent): kelgan order_id=" + newOrderId
                + " joriy orderId=" + orderId
                + (newOrderId == orderId ? " — BIR XIL, e'tiborsiz qoldirildi" : " — YANGI"));
        // The comparison uses order_id only, so a changed price or expiry for the same order does
        // not redraw the window.
        if (newOrderId == orderId) return; // o'sha taklif hali turibdi — hech narsa qilmaslik

        // Yangi, boshqa taklif — oldingi oyna holatini tozalab, yangi ma'lumotni yoz.
        orderId = newOrderId;
        // The old ticker, and a close still pending from the old offer's expiry or absence, are
        // removed before a new one starts. Otherwise two runnables would update the same countdown
        // view each second, or the window would close under the new offer.
        handler.removeCallbacksAndMessages(null);

        TextView tvRoute     = findViewById(R.id.tv_offer_route);
        TextView tvPrice     = findViewById(R.id.tv_offer_price);
        TextView tvComment   = findViewById(R.id.tv_offer_comment);
        TextView tvCountdown = findViewById(R.id.tv_countdown);
        TextView tvGone      = findViewById(R.id.tv_offer_gone);
        Button   btnAccept   = findViewById(R.id.btn_offer_accept);
        Button   btnReject   = findViewById(R.id.btn_offer_reject);

        // Views are reset explicitly because the previous offer may have expired, leaving the gone
        // notice shown and the buttons hidden.
        tvGone.setVisibility(View.GONE);
        tvRoute.setVisibility(View.VISIBLE);
        tvPrice.setVisibility(View.VISIBLE);
        tvCountdown.setVisibility(View.VISIBLE);

        tvRoute.setText(offer.optString("from_zone", "-") + "  →  " + offer.optString("to_zone", "-"));
        tvPrice.setText(Math.round(offer.optDouble("price", 0)) + " so'm");
        String comment = offer.optString("driver_comment", "");
        tvComment.setVisibility(comment.isEmpty() ? View.GONE : View.VISIBLE);
        if (!comment.isEmpty()) tvComment.setText(comment);

        btnAccept.setVisibility(View.VISIBLE);
        btnReject.setVisibility(View.VISIBLE);
        // Resetting the enabled state, labels and listeners returns the buttons to the state
        // onCreate leaves them in.
        btnAccept.setEnabled(true);
        btnReject.setEnabled(true);
        btnAccept.setText("✅ QABUL QILISH");
        btnReject.setText("❌ RAD ETISH");
        btnAccept.setOnClickListener(v -> respond(true));
        btnReject.setOnClickListener(v -> respond(false));

        expiresAtMs = parseExpiresAt(offer.optString("offer_expires_at", ""));
        startCountdown(tvCountdown);
    }

    private void showOverLockScreen() {
        // From Android 8.1 the activity methods replace the window flags; keyguard dismissal is
        // only requested, so the system may still ask for an unlock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (km != null) km.requestDismissKeyguard(this, null);
        } else {
            // Older versions use window flags, which also keep the screen on while the window is
            // shown.
            getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }
    }

    private void closeOverlay() {
        // Errors while undoing the lock-screen settings are swallowed, so finish always runs.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(false);
                setTurnScreenOn(false);
            } else {
                getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                );
            }
        } catch (Exception ignored) {}
        finish();
    }

    /**
     * Walks data.orders.offers and returns its first element. Any missing level, an empty array,
     * or a first element that is not an object gives null.
     */
    private JSONObject findFirstOffer() {
        JSONObject data = DriverLocationService.getLastSyncData();
        if (data == null) return null;
        JSONObject orders = data.optJSONObject("orders");
        if (orders == null) return null;
        JSONArray offers = orders.optJSONArray("offers");
        if (offers == null || offers.length() == 0) return null;
        return offers.optJSONObject(0);
    }

    /**
     * Reads the "yyyy-MM-dd HH:mm:ss" text as Asia/Tashkent local time, so the result compares
     * with System.currentTimeMillis whatever the phone's time zone. An empty, null or unparseable
     * value returns 0.
     */
    private long parseExpiresAt(String raw) {
        if (raw == null || raw.isEmpty()) return 0;
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("Asia/Tashkent"));
            Date d = fmt.parse(raw);
            return d != null ? d.getTime() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private void startCountdown(TextView tvCountdown) {
        if (expiresAtMs <= 0) {
            tvCountdown.setVisibility(View.GONE);
            return;
        }
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Integer division truncates: 95 400 ms left gives 95 s and shows 01:35, while 999
                // ms left gives 0 and ends the countdown.
                long remainingSec = (expiresAtMs - System.currentTimeMillis()) / 1_000;
                if (remainingSec <= 0) {
                    tvCountdown.setText("00:00");
                    onOfferExpiredVisually();
                    return;
                }
                long m = remainingSec / 60;
                long s = remainingSec % 60;
                tvCountdown.setText(String.format(Locale.US, "%02d:%02d", m, s));
                // Reposting itself every second keeps the tick going until expiry or until the
                // handler's messages are cleared.
                handler.postDelayed(this, 1_000);
            }
        };
        handler.post(countdownRunnable);
    }

    /** Taymer nolga yetdi — tugmalar yashiriladi va oyna 2 sekunddan keyin yopiladi. */
    private void onOfferExpiredVisually() {
        findViewById(R.id.tv_offer_gone).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_offer_accept).setVisibility(View.GONE);
        findViewById(R.id.btn_offer_reject).setVisibility(View.GONE);
        // The countdown does not reschedule after expiry, so the only work left pending is this
        // close, 2 000 ms later.
        handler.postDelayed(this::closeOverlay, 2_000);
    }

    private void respond(boolean accept) {
        // The sound is stopped first on every path, including the early close just below.
        DriverLocationService.stopOrderSound();

        if (orderId <= 0) {
            closeOverlay();
            return;
        }

        // Oyna yopilgandan keyin ham callback'lar ishlatishi uchun saqlab olinadi.
        final int respondingOrderId = orderId;
        // The application context outlives this activity, which is finished below while the
        // request may still be pending.
        final Context appCtx = getApplicationContext();
        Log.d("OfferOverlay", "respond: order_id=" + respondingOrderId + " accept="
                + accept + " — oyna yopilmoqda, so'rov fonda ketadi");

        // Set before the main screen is brought forward and the window closes, so the value is
        // already in place when that screen appears.
        lastRespondedOfferId = respondingOrderId;

        // Avval asosiy ekran ochiladi, oyna yopiladi, so'rov esa fonda yuboriladi.
        openMainActivity();

        // The window closes before the request is sent, so the result is not shown here; only a
        // failed accept surfaces, as a toast, and a failed reject is only logged.
        closeOverlay();

        ApiClient api = ApiClient.getInstance(appCtx);
        ApiClient.ApiResponse cb = new ApiClient.ApiResponse() {
            @Override public void onSuccess(JSONObject data) {
                Log.d("OfferOverlay", "respond onSuccess: order_id=" + respondingOrderId
                        + " accept=" + accept + " server javobi=" + data.toString());
                // Only an accepted offer's success reply is passed on for SMS sending; a
                // rejection's reply is just logged.
                if (accept) {
                    // Server qabulni tasdiqladi — javobdagi SMS bo'lsa yuboriladi.
                    MainActivity.sendPendingSms(appCtx, data);
                }
            }
            @Override public void onError(String error) {
                Log.d("OfferOverlay", "respond onError: order_id=" + respondingOrderId
                        + " accept=" + accept + " xato=" + error);
                if (accept) {
                    Toast.makeText(appCtx, "Taklif qabul qilinmadi: " + error, Toast.LENGTH_LONG).show();
                }
            }
        };
        // The captured id is sent, not the field, so the value is fixed at the moment of the tap.
        if (accept) api.acceptOffer(respondingOrderId, cb);
        else api.rejectOffer(respondingOrderId, cb);
    }

    private void openMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking
        // another copy; NEW_TASK lets the start come from this lock-screen window's task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownRunnable != null) handler.removeCallbacks(countdownRunnable);
        // Clearing every handler message also drops a pending delayed close, so no close or tick
        // runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // Every destroy, whether after an answer, an expiry or a missing offer, stops the sound
        // and cancels the order notification.
        DriverLocationService.stopOrderSound();
        DriverLocationService.cancelOrderNotification();
    }
}
