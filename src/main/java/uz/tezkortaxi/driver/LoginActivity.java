/*
 * Signs a driver in with a callsign and password, or moves straight on when the API client already
 * reports a session. A tap on the login button checks both fields, locks the UI, starts a
 * 40-second watchdog and calls the client's login. Whichever comes first, a callback or the
 * watchdog, unlocks the UI, and a per-attempt id turns the later one into a no-op. On success the
 * driver id and any returned token are saved through the client. The app then opens the main
 * screen, or the permissions screen when fine location is not granted.
 */
package uz.tezkortaxi.driver;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;

import uz.tezkortaxi.driver.api.ApiClient;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    private TextInputEditText etCallsign, etPassword;
    private MaterialButton btnLogin;
    private CircularProgressIndicator progressBar;
    private TextView tvError;
    private ApiClient api;

    // Login so'rovi uchun watchdog: belgilangan vaqt ichida na onSuccess, na onError
    // chaqirilmasa, UI'ni qo'lda tiklaydi.
    private static final long LOGIN_WATCHDOG_MS = 40_000;
    /**
     * Bound to the main looper, so the watchdog runs on the UI thread and may change views
     * directly.
     */
    private final Handler watchdogHandler = new Handler(Looper.getMainLooper());
    /**
     * Held so that a new attempt or onDestroy can remove exactly the pending timeout; it is null
     * when none is scheduled.
     */
    private Runnable watchdogRunnable;

    // Har urinish uchun alohida ID — kechikib kelgan eski callback'lar
    // yangi urinishni buzmasligi uchun.
    private int loginRequestId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = ApiClient.getInstance(this);

        // Agar avval avtorizatsiya qilingan bo'lsa, to'g'ridan-to'g'ri asosiy ekranga yo'naltirish
        if (api.isLoggedIn()) {
            // This runs before setContentView, so the view fields stay null; nothing touches them
            // because goToMain finishes the activity.
            goToMain();
            return;
        }

        setContentView(R.layout.activity_login);
        etCallsign = findViewById(R.id.et_callsign);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);
        progressBar = findViewById(R.id.progress_bar);
        tvError = findViewById(R.id.tv_error);

        btnLogin.setOnClickListener(v -> doLogin());

        View btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(v -> {
            // Open driver registration web page
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://driver-portal.example/driver/driver_register.php"));
            startActivity(browserIntent);
        });

        Log.d(TAG, "Login screen opened. API URL: " + BuildConfig.BASE_URL);
    }

    private void doLogin() {
        // Both inputs are trimmed, so a field holding only spaces counts as empty and is rejected
        // below. The callsign is checked first, so when both are empty only it gets the error and
        // focus.
        String callsign = etCallsign.getText() != null ? etCallsign.getText().toString().trim() : "";
        String password = etPassword.getText() != null ? etPassword.getText().toString().trim() : "";

        if (callsign.isEmpty()) {
            etCallsign.setError("ID kiriting");
            etCallsign.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            etPassword.setError("Parol kiriting");
            etPassword.requestFocus();
            return;
        }

        // Disabling the button here stops a second tap from sending a parallel request while this
        // one is pending.
        setLoading(true);
        hideError();

        Log.d(TAG, "Login attempt: callsign=" + callsign);

        // O'tgan so'rovning hali ishlamagan watchdog'ini bekor qilamiz
        cancelWatchdog();

        // Watchdog: javob kelmasa UI'ni qo'lda tiklaymiz. Keyin kelib qolgan
        // eski callback'lar yangi urinishni buzmasligi uchun ID oshiramiz.
        final int requestId = ++loginRequestId;
        // Example: the first attempt captures id 1. If the watchdog fires, it bumps the counter to
        // 2, so a late onSuccess carrying 1 returns early, and the next tap gets id 3.
        watchdogRunnable = () -> {
            Log.e(TAG, "Login watchdog: javob kelmadi, UI majburan tiklanadi");
            loginRequestId++; // kutilayotgan callback'larni "eski" deb belgilash
            setLoading(false);
            showError("Aloqa juda sekin. Internetni tekshirib, qaytadan urinib ko'ring.");
        };
        // After 40 000 ms with no callback, this restores the button and shows a slow-connection
        // message.
        watchdogHandler.postDelayed(watchdogRunnable, LOGIN_WATCHDOG_MS);

        api.login(callsign, password, new ApiClient.ApiResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                // The id check comes before cancelWatchdog, so a stale reply cannot cancel the
                // timer of a newer attempt.
                if (requestId != loginRequestId) return; // watchdog qoplab ketgan buyruq
                cancelWatchdog();
                setLoading(false);
                Log.d(TAG, "Login response: success=" + data.optBoolean("success"));
                try {
                    if (data.optBoolean("success")) {
                        // String.valueOf keeps the id whether the server sends it as a number or
                        // as a string.
                        String driverId = String.valueOf(data.opt("driver_id"));
                        api.saveDriverId(driverId);
                        // Server token qaytarsa — saqlab qo'yamiz
                        String token = data.optString("token", null);
                        if (token != null && !token.isEmpty()) {
                            api.saveToken(token);
                        }
                        Log.d(TAG, "Login SUCCESS. Driver ID: " + driverId);
                        Toast.makeText(LoginActivity.this, "Xush kelibsiz!", Toast.LENGTH_SHORT).show();
                        goToMain();
                    } else {
                        // The shown text falls back from message to error to a generic line, so a
                        // failure reply with neither key still shows something.
                        String msg = data.optString("message", data.optString("error", "Xatolik yuz berdi"));
                        Log.w(TAG, "Login failed: " + msg);
                        showError(msg);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Login parse error", e);
                    showError("Javobni o'qishda xatolik");
                }
            }

            @Override
            public void onError(String error) {
                // This is the same stale-attempt guard as in onSuccess, so a late error after the
                // watchdog changes nothing on screen.
                if (requestId != loginRequestId) return;
                cancelWatchdog();
                setLoading(false);
                Log.e(TAG, "Login ERROR: " + error);
                showError(error);
            }
        });
    }

    /**
     * Clearing the field after removal makes repeated calls harmless, for example a new attempt
     * followed by onDestroy.
     */
    private void cancelWatchdog() {
        if (watchdogRunnable != null) {
            watchdogHandler.removeCallbacks(watchdogRunnable);
            watchdogRunnable = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending watchdog so it cannot update views after the activity is gone.
        cancelWatchdog();
    }

    private void setLoading(boolean loading) {
        btnLogin.setEnabled(!loading);
        // The label switches between the loading and login string resources together with the
        // enabled state.
        btnLogin.setText(loading ? R.string.loading : R.string.btn_login);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void showError(String msg) {
        tvError.setText(msg);
        tvError.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        tvError.setVisibility(View.GONE);
    }

    private void goToMain() {
        // Only fine location is checked here; without it the permissions screen opens instead of
        // the main one.
        boolean hasLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (hasLocation) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, PermissionsActivity.class));
        }
        // Finishing removes the login screen from the back stack, so Back from the next screen
        // does not return here.
        finish();
    }
}
