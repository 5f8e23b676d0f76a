/*
 * Shows the driver's profile. Each time the view is created, and again on each pull-to-refresh, it
 * asks ApiClient for the driver profile and writes the returned JSON fields into the text views.
 * The reply comes back through a callback, so each callback first checks that the fragment is
 * still attached before it touches views or the context. renderProfile turns the raw fields into
 * display text, with fallbacks for missing values, and formatDate reshapes the registration
 * timestamp. The back button does not pop the fragment; it asks the hosting MainActivity to close
 * the screen.
 */
package uz.tezkortaxi.driver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import uz.tezkortaxi.driver.MainActivity;
import uz.tezkortaxi.driver.R;
import uz.tezkortaxi.driver.api.ApiClient;

public class ProfileFragment extends Fragment {

    /**
     * These views are bound once in onCreateView and written only by renderProfile.
     */
    private TextView tvName, tvPhone, tvStatus, tvBalance;
    private TextView tvTodayOrders, tvTodayEarned, tvTotalOrders, tvTotalEarned;
    private TextView tvCar, tvPlate, tvTariff, tvCallsign, tvService, tvCommissionTotal, tvCreated;
    private SwipeRefreshLayout swipeRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Back tugmasi — MainActivity o'zidagi fragmentni yopadi
        view.findViewById(R.id.btn_profile_back).setOnClickListener(v -> {
            // The cast is guarded, so the tap does nothing when the host is not MainActivity or
            // the fragment is detached.
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).closeProfileScreen();
        });

        swipeRefresh      = view.findViewById(R.id.swipe_refresh_profile);
        tvCallsign        = view.findViewById(R.id.tv_profile_callsign);
        tvName            = view.findViewById(R.id.tv_profile_name);
        tvStatus          = view.findViewById(R.id.tv_profile_status);
        tvPhone           = view.findViewById(R.id.tv_profile_phone);
        tvBalance         = view.findViewById(R.id.tv_profile_balance);
        tvTodayOrders     = view.findViewById(R.id.tv_today_orders);
        tvTodayEarned     = view.findViewById(R.id.tv_today_earned);
        tvTotalOrders     = view.findViewById(R.id.tv_total_orders);
        tvTotalEarned     = view.findViewById(R.id.tv_total_earned);
        tvCar             = view.findViewById(R.id.tv_profile_car);
        tvPlate           = view.findViewById(R.id.tv_profile_plate);
        tvTariff          = view.findViewById(R.id.tv_profile_tariff);
        tvService         = view.findViewById(R.id.tv_profile_service);
        tvCommissionTotal = view.findViewById(R.id.tv_profile_commission_total);
        tvCreated         = view.findViewById(R.id.tv_profile_created);

        swipeRefresh.setColorSchemeResources(R.color.primary);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.card);
        // Pulling down re-runs loadProfile, and the spinner stays up until one of its callbacks
        // clears it.
        swipeRefresh.setOnRefreshListener(this::loadProfile);

        // The first load runs without the spinner showing, so the later setRefreshing(false) has
        // nothing to hide.
        loadProfile();
        return view;
    }

    private void loadProfile() {
        // requireContext throws when the fragment is not attached, so in that case the request is
        // skipped.
        if (!isAdded()) return;
        ApiClient.getInstance(requireContext()).getDriverProfile(new ApiClient.ApiResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                // The reply can arrive after the user has left the screen, and views and context
                // are then unusable, so the result is dropped.
                if (!isAdded()) return;
                renderProfile(data);
                // The spinner is cleared only after the new values are written.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                swipeRefresh.setRefreshing(false);
                Toast.makeText(getContext(), "Ma'lumot olinmadi: " + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void renderProfile(JSONObject d) {
        // ── Callsign ──────────────────────────────────────────
        String cid = d.optString("callsign_id", "");
        // An empty callsign_id shows a dash; any other value gets a prefix, so 42 becomes "#42".
        tvCallsign.setText(cid.isEmpty() ? "—" : "#" + cid);

        // ── Shaxsiy maʼlumotlar ───────────────────────────────
        tvName.setText(d.optString("full_name", "—"));
        tvPhone.setText("📞 " + d.optString("phone_number", "—"));

        // Status badge
        String status = d.optString("status", "active");
        // A missing status field counts as "active" because of the optString fallback, and any
        // unknown value falls to the default badge.
        switch (status) {
            case "active":
                tvStatus.setText("🟢 Faol (bo'sh)");
                tvStatus.setTextColor(0xFF34A853);
                break;
            case "busy":
                tvStatus.setText("🟡 Band (safarda)");
                tvStatus.setTextColor(0xFFF9AB00);
                break;
            case "blocked":
                tvStatus.setText("🔴 Bloklangan");
                tvStatus.setTextColor(0xFFEA4335);
                break;
            default:
                tvStatus.setText("⚪ Faol emas");
                tvStatus.setTextColor(0xFF9AA4B0);
        }

        // ── Balans ────────────────────────────────────────────
        double balance = d.optDouble("balance", 0);
        // A missing balance shows as a formatted zero.
        tvBalance.setText(MainActivity.formatPrice(balance));

        // ── Statistika ────────────────────────────────────────
        tvTodayOrders.setText(d.optInt("today_orders", 0) + " ta safar");
        tvTodayEarned.setText(MainActivity.formatPrice(d.optDouble("today_earned", 0)));
        tvTotalOrders.setText(d.optInt("total_orders", 0) + " ta safar");
        tvTotalEarned.setText(MainActivity.formatPrice(d.optDouble("total_earned", 0)));

        // ── Mashina ───────────────────────────────────────────
        tvCar.setText(d.optString("car_model", "—"));
        tvPlate.setText(d.optString("license_plate", "—"));

        // ── Tarif ─────────────────────────────────────────────
        String tariffName = d.optString("tariff_name", null);
        // The "null" comparison catches a JSON null, which optString returns as the text "null"
        // instead of the fallback.
        if (tariffName != null && !tariffName.equals("null") && !tariffName.isEmpty()) {
            String type  = d.optString("tariff_type", "");
            double value = d.optDouble("tariff_value", 0);
            // A percentage tariff prints the raw double, so a value of 10 shows as "10.0%". Any
            // other type, including a missing one, is shown as a money amount.
            String valueStr = "percentage".equals(type)
                    ? value + "%"
                    : MainActivity.formatPrice(value);
            tvTariff.setText(tariffName + " — " + valueStr + " komissiya");
        } else {
            tvTariff.setText("Tarif belgilanmagan");
        }

        // ── Xizmat turi ───────────────────────────────────────
        String serviceName = d.optString("service_name", null);
        // This uses the same empty-or-null rule as the tariff name, with a fixed placeholder word
        // as the fallback.
        tvService.setText("Xizmat: " + (serviceName != null && !serviceName.equals("null") && !serviceName.isEmpty()
                ? serviceName : "belgilanmagan"));

        // ── Jami комиссия ─────────────────────────────────────
        tvCommissionTotal.setText("Jami to'langan komissiya: " +
                MainActivity.formatPrice(d.optDouble("total_commission", 0)));

        // ── Ro'yxatdan o'tgan sana ────────────────────────────
        String createdAt = d.optString("created_at", "");
        // A missing created_at arrives here as an empty string.
        tvCreated.setText(formatDate(createdAt));
    }

    /** "2024-01-15 10:30:00" → "15.01.2024" */
    private String formatDate(String mysqlDate) {
        // Empty or null input shows a dash.
        if (mysqlDate == null || mysqlDate.isEmpty()) return "—";
        try {
            // Locale.US keeps parsing and output digits independent of the device language.
            SimpleDateFormat in  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date d = in.parse(mysqlDate);
            SimpleDateFormat out = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
            // For example, "2023-06-01 08:00:00" becomes "01.06.2023".
            return out.format(d);
        } catch (Exception e) {
            // Any text that does not begin with a full date and time, such as "2024-01-15" on its
            // own, fails to parse and is shown unchanged.
            return mysqlDate;
        }
    }
}
