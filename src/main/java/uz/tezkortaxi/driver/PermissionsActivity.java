/*
 * Lists the runtime permissions and system settings the driver app asks for. Each has a status
 * label that also works as its request button. Labels refresh on every resume and after every
 * permission result, so grants made in system settings screens show up when the user returns.
 * Continue requires fine location and, from Android 10, background location, and then opens the
 * login screen. A driver who is already logged in and has fine location skips this screen and goes
 * to the main one.
 */
package uz.tezkortaxi.driver;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import uz.tezkortaxi.driver.api.ApiClient;

public class PermissionsActivity extends AppCompatActivity {

    /**
     * Each permission group has its own request code, but the result handler ignores the code and
     * refreshes every label.
     */
    private static final int REQ_LOCATION      = 2001;
    private static final int REQ_BG_LOCATION   = 2002;
    private static final int REQ_CALL          = 2003;
    private static final int REQ_SMS           = 2004;
    private static final int REQ_NOTIF         = 2005;

    private TextView statusLocation, statusBgLocation, statusCall, statusSms, statusNotif,
            statusFullscreen, statusBattery;
    private View rowBgLocation, rowFullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Agar foydalanuvchi tizimga kirgan bo'lsa va joylashuv ruxsati bor bo'lsa MainActivity ga o'tkazish
        ApiClient api = ApiClient.getInstance(this);
        // Fine location alone decides the skip, the same check the login screen uses to choose
        // between this screen and the main one.
        if (api.isLoggedIn() &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_permissions);

        statusLocation = findViewById(R.id.status_location);
        statusBgLocation = findViewById(R.id.status_bg_location);
        statusCall     = findViewById(R.id.status_call);
        statusSms      = findViewById(R.id.status_sms);
        statusNotif    = findViewById(R.id.status_notif);
        statusFullscreen = findViewById(R.id.status_fullscreen);
        statusBattery  = findViewById(R.id.status_battery);
        rowBgLocation  = findViewById(R.id.row_bg_location);
        rowFullscreen  = findViewById(R.id.row_fullscreen);

        // Background location ruxsati faqat Android 10+ da
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            rowBgLocation.setVisibility(View.GONE);
        }
        // Full-screen intent ruxsati faqat Android 14+ da
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            rowFullscreen.setVisibility(View.GONE);
        }

        // Fine and coarse location are requested in one call, but only fine location is checked
        // anywhere on this screen.
        statusLocation.setOnClickListener(v ->
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQ_LOCATION));

        statusBgLocation.setOnClickListener(v -> {
            // Background location is requested only once fine location is held; otherwise a toast
            // tells the user to grant fine location first.
            if (!isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, "Avval oddiy joylashuv ruxsatini bering", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        REQ_BG_LOCATION);
            }
        });

        statusCall.setOnClickListener(v ->
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE}, REQ_CALL));

        statusSms.setOnClickListener(v ->
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.SEND_SMS}, REQ_SMS));

        statusNotif.setOnClickListener(v -> {
            // Below Android 13 there is no runtime notification permission, so the tap does
            // nothing and refreshStatuses shows the item as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQ_NOTIF);
            }
        });

        statusFullscreen.setOnClickListener(v -> {
            // The action string opens this app's full-screen intent setting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // This opens a settings screen rather than a dialog, so no permission result
                // arrives; onResume picks up the change when the user returns.
                Intent i = new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT",
                        Uri.parse("package:" + getPackageName()));
                startActivity(i);
            }
        });

        statusBattery.setOnClickListener(v -> {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // When battery optimisation is already ignored, the tap does nothing; setStatus has
            // then already disabled the label.
            if (pm != null && !pm.isIgnoringBatteryOptimizations(getPackageName())) {
                try {
                    Intent i = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                            Uri.parse("package:" + getPackageName()));
                    startActivity(i);
                } catch (Exception e) {
                    // If the direct request screen cannot be started, the general battery
                    // optimisation list opens instead.
                    startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                }
            }
        });

        findViewById(R.id.btn_continue).setOnClickListener(v -> {
            // Joylashuv ruxsati IKKALASIDA ham bo'lishi SHART
            boolean hasForeground = isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!hasForeground) {
                Toast.makeText(this, "Davom etish uchun Joylashuv ruxsati shart!", Toast.LENGTH_LONG).show();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    Toast.makeText(this, "Orqa fonda joylashuv ruxsati shart!", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // Continue always leads to the login screen, which sends an already logged-in driver
            // straight on.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStatuses();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code and the results are not read; every label is recomputed from the
        // current permission state.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        refreshStatuses();
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A granted item turns green and is disabled so it cannot be tapped again; an item not granted
     * stays blue and clickable. The colours are ARGB literals.
     */
    private void setStatus(TextView tv, boolean granted) {
        if (granted) {
            tv.setText("✓ Berilgan");
            tv.setTextColor(0xFF34A853);
            tv.setEnabled(false);
        } else {
            tv.setText("Ruxsat ber");
            tv.setTextColor(0xFF1A73E8);
            tv.setEnabled(true);
        }
    }

    private void refreshStatuses() {
        setStatus(statusLocation, isGranted(Manifest.permission.ACCESS_FINE_LOCATION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setStatus(statusBgLocation, isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        }
        setStatus(statusCall, isGranted(Manifest.permission.CALL_PHONE));
        setStatus(statusSms, isGranted(Manifest.permission.SEND_SMS));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setStatus(statusNotif, isGranted(Manifest.permission.POST_NOTIFICATIONS));
        } else {
            // Shown as granted because Android versions below 13 have no runtime notification
            // permission.
            setStatus(statusNotif, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            boolean fsi = nm != null && nm.canUseFullScreenIntent();
            setStatus(statusFullscreen, fsi);
        }
        // Unlike the background-location and full-screen rows, battery status is checked on every
        // Android version.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean battOk = pm != null && pm.isIgnoringBatteryOptimizations(getPackageName());
        setStatus(statusBattery, battOk);
    }
}
