/*
 * Shows the driver's current trips as RecyclerView cards built from JSON objects, each card
 * switching between a status-and-price view and a live taximeter view depending on the trip's
 * status and flags. setData replaces the list and fully rebinds every row, while updateTimers and
 * updateDistance trigger partial rebinds with string payloads so only the clock or the taximeter
 * figures are recomputed. Adapter-level fields hold the tariff settings read from the hosting
 * activity, the latest driven distance, and a price baseline that bind sets and updateTaximeter
 * extends for each kilometre added. Card buttons and phone rows report user actions back through
 * the listener given to the constructor.
 */
package uz.tezkortaxi.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.tezkortaxi.driver.MainActivity;
import uz.tezkortaxi.driver.R;

public class TripAdapter extends RecyclerView.Adapter<TripAdapter.TripViewHolder> {

    /**
     * Holds only non-null JSON objects, because setData skips array entries that are not objects;
     * positions match adapter positions.
     */
    private final List<JSONObject> trips = new ArrayList<>();
    /**
     * These four tariff values and the two fields below are defaults, overwritten each time a
     * holder is created inside MainActivity; waiting and parking costs are per paid minute.
     */
    private int freeWaitMin = 3;
    private int waitCostMin = 500;
    private int freeParkMin = 0;
    private int parkCostMin = 500;
    private boolean showMinPriceBeforeStart = true;
    private String dispatcherPhone = "";
    /**
     * Shared by all rows, not kept per trip; bind may reset it to 0 when the bound taximeter group
     * changes.
     */
    private double currentDistanceMeters = 0;
    /**
     * Stays null until updateTaximeter has priced a taximeter row, so callers must handle null.
     */
    private Double currentTaximeterPrice = null;

    /**
     * Stores the new distance and asks every row for a "distance_update" payload bind, which
     * reaches updateTaximeter instead of a full bind.
     */
    public void updateDistance(double meters) {
        this.currentDistanceMeters = meters;
        notifyItemRangeChanged(0, trips.size(), "distance_update");
    }

    public Double getCurrentTaximeterPrice() {
        return currentTaximeterPrice;
    }
    // Server bilan sinxronlangan hozirgi narx baseline'lari
    private double lastSyncDistanceMeters = -1;
    /**
     * Ride cost without waiting, taken from the server's total_price minus wait_cost at the last
     * taximeter bind; updateTaximeter adds only the distance driven since then.
     */
    private double lastSyncRideCost = 0;
    /**
     * Group id of the last trip bound in taximeter mode; -1 means none yet, which bind uses to
     * keep the distance on the first bind.
     */
    private int lastBoundGroupId = -1;

    /**
     * Charges the first tiers one kilometre each and the last tier, or the first one flagged
     * isRest, for all remaining km. Example: base 5000, tiers priced 2000, 1500 and 1000, 2.5 km
     * gives 5000+2000+1500+0.5×1000 = 9000, then raised to minPrice if lower.
     */
    static double calcTieredPrice(double distKm, double basePrice, String tiersJson, double minPrice, double fallbackPerKm) {
        try {
            JSONArray tiers = new JSONArray(tiersJson);
            // An empty tier list, and any parse failure in the catch below, fall back to a flat
            // base plus distance times fallbackPerKm.
            if (tiers.length() == 0) return Math.max(minPrice, basePrice + distKm * fallbackPerKm);
            double total = basePrice, km = distKm;
            for (int i = 0; i < tiers.length() && km > 0; i++) {
                JSONObject t = tiers.getJSONObject(i);
                // A tier is open-ended if it is the last one or carries isRest, so tiers after an
                // isRest entry are never reached.
                boolean isLast = i == tiers.length() - 1 || t.optBoolean("isRest", false);
                if (isLast) { total += km * t.optDouble("price", 0); break; }
                // Non-final tiers cover at most one kilometre each; a trip shorter than a
                // kilometre ends the loop because km reaches 0.
                double part = Math.min(km, 1.0);
                total += part * t.optDouble("price", 0);
                km -= part;
            }
            return Math.max(total, minPrice);
        } catch (Exception e) { return Math.max(minPrice, basePrice + distKm * fallbackPerKm); }
    }


    /**
     * Callbacks fired from card buttons and phone rows; each trip action passes the trip's
     * group_order_id.
     */
    public interface OnTripActionListener {
        void onArrived(int groupId);
        void onStart(int groupId);
        void onComplete(int groupId);
        void onCancel(int groupId);
        void onCall(String phone);
        void onPauseTrip(int groupId);
        void onResumeTrip(int groupId);
        void onContactDispatcher();
    }

    private final OnTripActionListener listener;

    public TripAdapter(OnTripActionListener listener) {
        this.listener = listener;
    }

    /**
     * A null array clears the list; entries that are not JSON objects are dropped, so positions
     * can shift against the source array.
     */
    public void setData(JSONArray data) {
        trips.clear();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.optJSONObject(i);
                if (o != null) trips.add(o);
            }
        }
        // A full refresh is needed because the item count and contents may both change.
        notifyDataSetChanged();
    }

    /**
     * Intended to be called on a periodic tick; the "timer_update" payload lets rows refresh only
     * their wait or pause clock.
     */
    public void updateTimers() {
        notifyItemRangeChanged(0, trips.size(), "timer_update");
    }

    @Override public int getItemCount() { return trips.size(); }

    @Override
    public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each card is forced to fill the parent in both directions, whatever the item layout
        // declares.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip, parent, false);
        v.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Settings are re-read on every holder creation, so changed activity settings only take
        // effect once new holders are created; outside MainActivity the field defaults stay.
        if (parent.getContext() instanceof MainActivity) {
            MainActivity ma = (MainActivity) parent.getContext();
            freeWaitMin = ma.getFreeWaitMinutes();
            waitCostMin = ma.getWaitCostPerMinute();
            freeParkMin = ma.getFreeParkingMinutes();
            parkCostMin = ma.getParkingCostPerMinute();
            showMinPriceBeforeStart = ma.isShowMinPriceBeforeStart();
            dispatcherPhone = ma.getDispatcherPhone();
        }
        return new TripViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TripViewHolder h, int pos) { h.bind(trips.get(pos)); }

    /**
     * Payloads from updateTimers and updateDistance may arrive merged in one list, so each is
     * handled in turn; unknown payloads are ignored, while an empty list means a full bind.
     */
    @Override
    public void onBindViewHolder(TripViewHolder h, int pos, List<Object> payloads) {
        if (!payloads.isEmpty()) {
            for (Object p : payloads) {
                if ("timer_update".equals(p)) h.updateTimer(trips.get(pos));
                else if ("distance_update".equals(p)) h.updateTaximeter(trips.get(pos));
            }
        } else {
            h.bind(trips.get(pos));
        }
    }


    /**
     * Inner, not static, so it reads the adapter's listener, tariff settings, distance and
     * baseline fields directly.
     */
    class TripViewHolder extends RecyclerView.ViewHolder {
        TextView tvBadge, tvOrderIds, tvFrom, tvTo, tvMainPrice, tvStatusLabel, tvWaitInfo, tvTimerLabel, tvTimerClock, tvTimerCost, tvTaximeterPrice, tvTaximeterDist, tvTaximeterWait, tvTariffMode, tvTaximeterBonus, tvMainBonus;
        LinearLayout standardInfoLayout, timerLayout, taximeterLayout, phonesLayout;
        Button btnAction1, btnAction2, btnMap;
        View statusStrip, btnContactMic;

        TripViewHolder(View v) {
            super(v);
            tvBadge = v.findViewById(R.id.tv_badge);
            tvOrderIds = v.findViewById(R.id.tv_order_ids);
            tvFrom = v.findViewById(R.id.tv_from);
            tvTo = v.findViewById(R.id.tv_to);
            standardInfoLayout = v.findViewById(R.id.standard_info_layout);
            tvMainPrice = v.findViewById(R.id.tv_main_price);
            tvStatusLabel = v.findViewById(R.id.tv_status_label);
            tvWaitInfo = v.findViewById(R.id.tv_wait_info);
            timerLayout = v.findViewById(R.id.timer_layout);
            tvTimerLabel = v.findViewById(R.id.tv_timer_label);
            tvTimerClock = v.findViewById(R.id.tv_timer_clock);
            tvTimerCost = v.findViewById(R.id.tv_timer_cost);
            taximeterLayout = v.findViewById(R.id.taximeter_layout);
            tvTaximeterPrice = v.findViewById(R.id.tv_taximeter_price);
            tvTaximeterDist = v.findViewById(R.id.tv_taximeter_dist);
            tvTaximeterWait = v.findViewById(R.id.tv_taximeter_wait);
            tvTariffMode = v.findViewById(R.id.tv_tariff_mode);
            tvTaximeterBonus = v.findViewById(R.id.tv_taximeter_bonus);
            tvMainBonus = v.findViewById(R.id.tv_main_bonus);
            phonesLayout = v.findViewById(R.id.phones_layout);
            btnAction1 = v.findViewById(R.id.btn_action1);
            btnAction2 = v.findViewById(R.id.btn_action2);
            btnMap = v.findViewById(R.id.btn_map);
            statusStrip = v.findViewById(R.id.status_strip);
            btnContactMic = v.findViewById(R.id.btn_contact_dispatcher_mic);
            // Wired once here rather than in bind, since the dispatcher action does not depend on
            // which trip the card shows.
            btnContactMic.setOnClickListener(mic -> listener.onContactDispatcher());
        }

        /**
         * Rebuilds the whole card from one trip: header, price or taximeter block, phone rows, map
         * button, then a status branch that sets the label, colours, timer and two action buttons.
         */
        void bind(JSONObject trip) {
            int groupId    = trip.optInt("group_order_id");
            String status  = trip.optString("status", "assigned");
            boolean isArrived = trip.optBoolean("is_arrived", false);
            boolean isEkonom  = trip.optBoolean("is_ekonom", false);
            boolean isSelfTaximeter = trip.optBoolean("is_self_taximeter", false);

            // Bitta bind() da bir marta o'qiymiz
            double totalPrice = trip.optDouble("total_price", 0);
            double waitCost   = trip.optDouble("wait_cost", 0);
            double bonusUsed  = trip.optDouble("bonus_used", 0);

            tvBadge.setText(isEkonom ? "EKONOM" : "SAFAR");

            // If order_ids is missing the previous text is left as it was, so a recycled card can
            // keep another trip's ids.
            JSONArray ids = trip.optJSONArray("order_ids");
            if (ids != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ids.length(); i++) {
                    if (i > 0) sb.append(", ");
                    sb.append(ids.optString(i));
                }
                tvOrderIds.setText(sb.toString());
            }

            tvFrom.setText(trip.optString("start_zone", "-"));
            tvTo.setText(trip.optString("end_zone", "-"));

            // Taksimetr rejimi faqat haydovchi IN_PROGRESS yoki PAUSED holatida bo'lsagina ko'rinadi
            boolean isTaximeter = trip.optInt("is_taximeter") == 1;
            // A taximeter trip that is still assigned falls into the standard layout below, where
            // its price may be hidden.
            boolean isTaximeterMode = isTaximeter &&
                    ("in_progress".equals(status) || "paused".equals(status));

            if (isTaximeterMode) {
                taximeterLayout.setVisibility(View.VISIBLE);
                standardInfoLayout.setVisibility(View.GONE);

                // Buyurtma yoki guruh o'zgardi — baseline qayta boshlanadi
                if (groupId != lastBoundGroupId) {
                    // A different group restarts the distance at 0 so the previous trip's
                    // kilometres are not billed. A new list's first trip keeps the distance
                    // TripManager has already handed it.
                    if (lastBoundGroupId != -1) currentDistanceMeters = 0;
                    // Any group change starts a new baseline; rebinding the same group keeps the
                    // distance.
                    lastBoundGroupId = groupId;
                }
                // Start zahoti darrov bazaviy narxni ko'rsatish — kilometr eshitilishini kutmaymiz
                lastSyncRideCost = totalPrice - waitCost;
                // Pairs the baseline cost with the current distance, so updateTaximeter adds cost
                // only for metres driven after this bind.
                lastSyncDistanceMeters = currentDistanceMeters;

                // Runs after the layout is made visible, because updateTaximeter returns early
                // unless the taximeter block is showing.
                updateTaximeter(trip);
            } else {
                taximeterLayout.setVisibility(View.GONE);
                standardInfoLayout.setVisibility(View.VISIBLE);

                // "Haydovchi boshlamaguncha narx ko'rsatilsinmi" (taksimetr-only)
                boolean hideForTaximeterBeforeStart = isTaximeter && "assigned".equals(status) && !showMinPriceBeforeStart;
                // The minimum price is hidden only for taximeter trips not yet started and only
                // when the activity setting turns it off.
                if (hideForTaximeterBeforeStart) {
                    tvMainPrice.setVisibility(View.GONE);
                } else {
                    tvMainPrice.setVisibility(View.VISIBLE);
                    // The main price is shown net of the bonus, while the bonus line below shows
                    // the deducted amount.
                    tvMainPrice.setText(MainActivity.formatPrice(totalPrice - bonusUsed));
                }
                tvWaitInfo.setText("Kutish: " + MainActivity.formatPrice(waitCost));
                // Bonus ko'rsatkichi
                if (bonusUsed > 0) {
                    tvMainBonus.setText("🎁 Bonus: -" + MainActivity.formatPrice(bonusUsed));
                    tvMainBonus.setVisibility(View.VISIBLE);
                } else {
                    tvMainBonus.setVisibility(View.GONE);
                }
            }

            // Phones
            phonesLayout.removeAllViews();
            JSONArray clients = trip.optJSONArray("clients_info");
            if (clients != null) {
                for (int i = 0; i < clients.length(); i++) {
                    JSONObject c = clients.optJSONObject(i);
                    if (c != null) {
                        String rawPhone = c.optString("phone", "");
                        // Raqamdan faqat raqamlar va "+" qoldiriladi
                        String cleanPhone = rawPhone.replaceAll("[^0-9+]", "");
                        // Numbers that strip down to nothing get no row; a row dials the cleaned
                        // number but displays the raw text.
                        if (!cleanPhone.isEmpty()) {
                            addPhoneRow("Mijoz bilan bog'lanish", rawPhone, cleanPhone, null);
                        }
                    }
                }
            }
            // The dispatcher row is appended after client rows on every card whenever the activity
            // supplied a number.
            if (!dispatcherPhone.isEmpty()) {
                String cleanDis = dispatcherPhone.replaceAll("[^0-9+]", "");
                addPhoneRow("Dispetcher", dispatcherPhone, cleanDis, "🎧");
            }

            final double clientLat = trip.optDouble("client_location_lat", 0);
            final double clientLon = trip.optDouble("client_location_lon", 0);
            // Coordinates of exactly 0 are treated as absent; once the driver has arrived the map
            // button is hidden.
            if (!isArrived && clientLat != 0 && clientLon != 0) {
                btnMap.setVisibility(View.VISIBLE);
                btnMap.setOnClickListener(v -> openNavigation(itemView.getContext(), clientLat, clientLon));
            } else {
                btnMap.setVisibility(View.GONE);
            }

            // Hidden first so only the waiting and paused branches can show the timer; updateTimer
            // relies on this visibility.
            timerLayout.setVisibility(View.GONE);
            // Statuses matching no branch leave the label, strip colour and buttons as a recycled
            // card had them.
            if ("assigned".equals(status) && !isArrived) {
                tvStatusLabel.setText("🚗 Yo'lda"); tvStatusLabel.setTextColor(0xFFE37400); statusStrip.setBackgroundColor(0xFFF9AB00);
                setupButton(btnAction1, "\uD83D\uDCCD Yetib keldim", 0xFFFF9800, v -> listener.onArrived(groupId));
                setupButton(btnAction2, "Bekor", 0xFFEA4335, v -> listener.onCancel(groupId));
            }
            else if ("assigned".equals(status) && isArrived) {
                tvStatusLabel.setText("⏳ Kutilmoqda"); tvStatusLabel.setTextColor(0xFFE37400); statusStrip.setBackgroundColor(0xFFF9AB00);
                timerLayout.setVisibility(View.VISIBLE); tvTimerLabel.setText("Mijoz kutilmoqda");
                updateTimer(trip);
                setupButton(btnAction1, "▶ Start", 0xFF34A853, v -> listener.onStart(groupId));
                setupButton(btnAction2, "Bekor", 0xFFEA4335, v -> listener.onCancel(groupId));
            }
            else if ("in_progress".equals(status)) {
                tvStatusLabel.setText("▶ SAFARDA"); tvStatusLabel.setTextColor(0xFF34A853); statusStrip.setBackgroundColor(0xFF34A853);
                // Self-taximeter trips offer no pause, so the first button is hidden and only Stop
                // remains.
                if (isSelfTaximeter) {
                    // O'z taksimetri — PAUSE yo'q, faqat STOP
                    btnAction1.setVisibility(View.GONE);
                    setupButton(btnAction2, "🏁 Stop", 0xFF1A73E8, v -> listener.onComplete(groupId));
                } else {
                    setupButton(btnAction1, "⏸ Pauza", 0xFFFF9800, v -> listener.onPauseTrip(groupId));
                    setupButton(btnAction2, "🏁 Stop", 0xFF1A73E8, v -> listener.onComplete(groupId));
                }
            }
            else if ("paused".equals(status)) {
                tvStatusLabel.setText("⏸ PAUZADA"); tvStatusLabel.setTextColor(0xFFEA4335); statusStrip.setBackgroundColor(0xFFEA4335);
                String pauseTime = trip.optString("pause_start_time", null);
                // Both Java null and the text "null" count as absent, so the pause timer stays
                // hidden without a start time.
                if (pauseTime != null && !pauseTime.equals("null")) {
                    timerLayout.setVisibility(View.VISIBLE);
                    tvTimerLabel.setText("Stoyanka (Pauza)");
                    updateTimer(trip);
                }
                setupButton(btnAction1, "▶ Davom", 0xFF34A853, v -> listener.onResumeTrip(groupId));
                setupButton(btnAction2, "\uD83C\uDFC1 Stop", 0xFF1A73E8, v -> listener.onComplete(groupId));
            }
        }

        void updateTaximeter(JSONObject trip) {
            // Only a row that bind put in taximeter mode is updated, so a trip not yet started
            // does not overwrite the running trip's price with the shared baseline.
            if (trip.optInt("is_taximeter") != 1 || taximeterLayout.getVisibility() != View.VISIBLE) return;

            // Every price field defaults to 0 when missing, so a trip without pricing shows only
            // waiting costs.
            double minPrice    = trip.optDouble("min_price", 0);
            double basePrice   = trip.optDouble("base_price", 0);
            double pricePerKm  = trip.optDouble("price_per_km", 0);
            double waitCost    = trip.optDouble("wait_cost", 0);
            double pendingWaitCost = trip.optDouble("pending_wait_cost", 0); // pending jarima

            // Server bilan sinxronlangan momentdan beri qo'shilgan qo'shimcha kilometrlar
            // uchun kutilayotgan tarif bo'yicha qo'shimcha xarajatni hisoblaymiz
            double curDist = currentDistanceMeters / 1000.0;
            double rideCost;
            // The baseline path is taken once bind has set it and the distance has not dropped
            // below it; otherwise the full tiered price is computed from the whole distance with
            // no minimum.
            if (lastSyncDistanceMeters >= 0 && currentDistanceMeters >= lastSyncDistanceMeters) {
                double addedKm = (currentDistanceMeters - lastSyncDistanceMeters) / 1000.0;
                // Added kilometres are charged at the flat price_per_km, not by tier. Example:
                // baseline 12000 at 3000 m, now 4500 m, 2000 per km gives 12000 + 1.5×2000 =
                // 15000.
                rideCost = lastSyncRideCost + addedKm * pricePerKm;
            } else {
                // Hali baseline yo'q — to'liq masofa bo'yicha km_tiers asosida hisoblash
                rideCost = calcTieredPrice(curDist, basePrice,
                        trip.optString("km_tiers", "[]"),
                        0, pricePerKm);
            }

            // Continuing the example with wait_cost 1000 and pending_wait_cost 500, the total is
            // 16500 before rounding.
            double total = rideCost + waitCost + pendingWaitCost;
            int roundStep = trip.optInt("price_round_step", 100);
            if (roundStep <= 0) roundStep = 100;
            // Rounds to the nearest multiple of price_round_step, halves going up; a missing or
            // non-positive step becomes 100. With step 1000, 16500 becomes 17000, and with 100 it
            // stays 16500.
            total = Math.round(total / roundStep) * roundStep;
            // Saved before the bonus is subtracted, so the getter returns the full fare while the
            // card shows the net amount.
            currentTaximeterPrice = total;
            double bonusUsed   = trip.optDouble("bonus_used", 0);
            double displayTotal = total - bonusUsed;

            // Tarif rejimi label
            String mode       = trip.optString("tariff_mode", "normal");
            String tariffName = trip.optString("active_tariff_name", "");
            // Any mode other than zagorod or night, including a missing one, is shown as the city
            // tariff.
            if ("zagorod".equals(mode)) {
                tvTariffMode.setText("🌳 Zagorod: " + tariffName);
                tvTariffMode.setBackgroundColor(0x3300C853);
                tvTariffMode.setTextColor(0xFF69F0AE);
            } else if ("night".equals(mode)) {
                tvTariffMode.setText("🌙 Tungi: " + tariffName);
                tvTariffMode.setBackgroundColor(0x337C4DFF);
                tvTariffMode.setTextColor(0xFFCE93D8);
            } else {
                tvTariffMode.setText("🏙 Shahar: " + tariffName);
                tvTariffMode.setBackgroundColor(0x331A73E8);
                tvTariffMode.setTextColor(0xFF90CAF9);
            }
            tvTariffMode.setVisibility(View.VISIBLE);

            // Summa va ko'rsatkichlar
            tvTaximeterPrice.setText(MainActivity.formatPrice(displayTotal));
            // Locale.US keeps a dot as the decimal separator whatever the device language.
            tvTaximeterDist.setText(String.format(Locale.US, "%.2f km", curDist));
            // Kutish + pending jarima yig'indisini ko'rsatamiz
            tvTaximeterWait.setText("Kutish: " + MainActivity.formatPrice(waitCost + pendingWaitCost));

            // Haydovchi bonusi ko'rsatkichi (taksimetr)
            if (bonusUsed > 0) {
                tvTaximeterBonus.setText("🎁 Bonus: -" + MainActivity.formatPrice(bonusUsed));
                tvTaximeterBonus.setVisibility(View.VISIBLE);
            } else {
                tvTaximeterBonus.setVisibility(View.GONE);
            }
        }

        /**
         * Shows elapsed time since arrival while waiting, or since pause start while paused, and
         * charges each whole minute beyond the free minutes.
         */
        void updateTimer(JSONObject trip) {
            // Only cards that bind gave a visible timer are updated, so "timer_update" payloads on
            // other rows do nothing.
            if (timerLayout.getVisibility() != View.VISIBLE) return;

            String status = trip.optString("status", "");
            String timeStr = null;
            int freeMin = 0;
            int costMin = 0;

            // Kutish va Pauza taymerlari alohida boshlanadi va hisoblanadi
            if ("assigned".equals(status) && trip.optBoolean("is_arrived")) {
                timeStr = trip.optString("arrived_at", null);
                freeMin = freeWaitMin;
                costMin = waitCostMin;
            } else if ("paused".equals(status)) {
                // Pauza uchun pause_start_time olinadi
                timeStr = trip.optString("pause_start_time", null);
                freeMin = freeParkMin;
                costMin = parkCostMin;
            }

            // Statuses with no timer, and missing or empty start times, leave the clock as last
            // drawn.
            if (timeStr == null || timeStr.equals("null") || timeStr.isEmpty()) return;

            try {
                // The server time is read as Asia/Tashkent wall-clock time, and a T separator is
                // turned into a space so ISO-style strings parse too.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tashkent"));
                Date start = sdf.parse(timeStr.replace("T", " "));
                if (start == null) return;

                long diffMs = System.currentTimeMillis() - start.getTime();
                long diffSec = diffMs / 1000;
                // A start time in the future, for example from clock skew, shows 00:00 instead of
                // a negative time.
                if (diffSec < 0) diffSec = 0;

                long min = diffSec / 60;
                long sec = diffSec % 60;
                tvTimerClock.setText(String.format(Locale.US, "%02d:%02d", min, sec));

                // Example: 7 min 30 s elapsed, 3 free minutes, 500 per minute gives clock 07:30
                // and cost 4×500 = 2000; partial minutes are not charged.
                long paidMin = Math.max(0, min - freeMin);
                long totalCost = paidMin * costMin;

                // Within the free period the remaining free minutes are shown instead, e.g. 1
                // minute elapsed of 3 shows 2 left.
                if (min < freeMin) {
                    tvTimerCost.setText("Bepul (" + (freeMin - min) + " daq qoldi)");
                    tvTimerCost.setTextColor(0xFF34A853);
                } else {
                    tvTimerCost.setText(MainActivity.formatPrice(totalCost));
                    tvTimerCost.setTextColor(0xFFEA4335);
                }
            } catch (Exception ignored) {}
        }

        /**
         * Tries a route URI bound to one navigator package, then a turn-by-turn navigation URI,
         * and finally a geo: chooser; each step returns as soon as an activity resolves.
         */
        private void openNavigation(Context ctx, double lat, double lon) {
            try {
                Intent yandexIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("yandexnavi://build_route_on_map?lat_to=" + lat + "&lon_to=" + lon));
                yandexIntent.setPackage("ru.yandex.yandexnavi");
                // Checking resolveActivity first avoids starting an intent that no installed app
                // handles.
                if (yandexIntent.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(yandexIntent);
                    return;
                }
            } catch (Exception ignored) {}

            try {
                Intent googleIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + lat + "," + lon + "&mode=d"));
                if (googleIntent.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(googleIntent);
                    return;
                }
            } catch (Exception ignored) {}

            // The geo: intent goes through a chooser so the driver can pick any map app; unlike
            // the first two attempts it is not wrapped in a try.
            Intent fallback = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon));
            ctx.startActivity(Intent.createChooser(fallback, "Navigatsiya tanlang"));
        }

        /**
         * Makes the button visible every time, undoing a GONE set for a self-taximeter trip on a
         * recycled card.
         */
        private void setupButton(Button btn, String text, int color, View.OnClickListener click) {
            btn.setText(text); btn.setBackgroundColor(color);
            btn.setTextColor(0xFFFFFFFF); btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(click);
        }

        /**
         * Inflates a row into phonesLayout without attaching it, then adds it last so rows appear
         * in call order.
         */
        private void addPhoneRow(String label, String displayNumber, String dialNumber, String iconOverride) {
            View row = LayoutInflater.from(itemView.getContext())
                    .inflate(R.layout.item_phone_row, phonesLayout, false);
            ((TextView) row.findViewById(R.id.tv_row_label)).setText(label);
            ((TextView) row.findViewById(R.id.tv_row_number)).setText(displayNumber);
            if (iconOverride != null) {
                ((TextView) row.findViewById(R.id.tv_row_icon)).setText(iconOverride);
            }
            // The cleaned number is captured here, so taps always dial what the row was built
            // with.
            row.setOnClickListener(v -> listener.onCall(dialNumber));
            phonesLayout.addView(row);
        }
    }
}
