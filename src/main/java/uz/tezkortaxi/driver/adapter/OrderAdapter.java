/*
 * Shows offers and orders from two JSON arrays in one list, each kind with its own row layout and
 * buttons. setData flattens both arrays into items with offers first and tags each entry with a
 * type code. getItemViewType returns that code, so onCreateViewHolder picks the matching layout
 * and onBindViewHolder the matching bind. Button and row taps pass the entry's order_id to
 * OnOrderClickListener, while the map button opens an external navigation app at the client's
 * coordinates.
 */
package uz.tezkortaxi.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.tezkortaxi.driver.MainActivity;
import uz.tezkortaxi.driver.R;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnOrderClickListener {
        void onAcceptOffer(int orderId);
        void onRejectOffer(int orderId);
        void onAcceptOrder(int orderId);
    }

    private static final int TYPE_OFFER = 0;
    private static final int TYPE_ORDER = 1;

    /**
     * Each entry is a two-element array: index 0 holds the boxed TYPE_OFFER or TYPE_ORDER code,
     * and index 1 holds that row's JSONObject.
     */
    private final List<Object[]> items = new ArrayList<>(); // [type, json]
    private final OnOrderClickListener listener;

    public OrderAdapter(OnOrderClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces every row. A null array is skipped and elements that are not objects are dropped.
     * For example, 3 offers and 2 orders give 5 rows: positions 0 to 2 are offers and 3 to 4 are
     * orders. notifyDataSetChanged redraws the whole list because no per-row difference is worked
     * out.
     */
    public void setData(JSONArray orders, JSONArray offers) {
        items.clear();
        if (offers != null) {
            for (int i = 0; i < offers.length(); i++) {
                JSONObject o = offers.optJSONObject(i);
                if (o != null) items.add(new Object[]{TYPE_OFFER, o});
            }
        }
        if (orders != null) {
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.optJSONObject(i);
                if (o != null) items.add(new Object[]{TYPE_ORDER, o});
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Unboxes the Integer that setData stored, and this value reaches onCreateViewHolder as
        // viewType.
        return (int) items.get(position)[0];
    }

    @Override
    public int getItemCount() { return items.size(); }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than TYPE_OFFER gets the order layout.
        if (viewType == TYPE_OFFER) {
            return new OfferViewHolder(inflater.inflate(R.layout.item_offer, parent, false));
        } else {
            return new OrderViewHolder(inflater.inflate(R.layout.item_order, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JSONObject data = (JSONObject) items.get(position)[1];
        if (holder instanceof OfferViewHolder) {
            ((OfferViewHolder) holder).bind(data);
        } else if (holder instanceof OrderViewHolder) {
            ((OrderViewHolder) holder).bind(data);
        }
    }

    /**
     * This class is an inner (non-static) class, so bind can reach the adapter's listener.
     */
    class OfferViewHolder extends RecyclerView.ViewHolder {
        TextView tvPrice, tvFrom, tvTo;
        Button btnAccept, btnReject;

        OfferViewHolder(View v) {
            super(v);
            tvPrice = v.findViewById(R.id.tv_price);
            tvFrom = v.findViewById(R.id.tv_from);
            tvTo = v.findViewById(R.id.tv_to);
            btnAccept = v.findViewById(R.id.btn_accept_offer);
            btnReject = v.findViewById(R.id.btn_reject_offer);
        }

        void bind(JSONObject o) {
            tvPrice.setText(MainActivity.formatPrice(o.optDouble("price", 0)));
            tvFrom.setText(o.optString("from_zone", "-"));
            tvTo.setText(o.optString("to_zone", "-"));
            // optInt yields 0 when order_id is missing or not numeric, and the listener then
            // receives that 0.
            int orderId = o.optInt("order_id");
            btnAccept.setOnClickListener(v -> listener.onAcceptOffer(orderId));
            btnReject.setOnClickListener(v -> listener.onRejectOffer(orderId));
        }
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView tvBadge, tvService, tvOrderId, tvPrice, tvFrom, tvTo, tvPassengers;
        Button btnMap;

        OrderViewHolder(View v) {
            super(v);
            tvBadge = v.findViewById(R.id.tv_badge);
            tvService = v.findViewById(R.id.tv_service);
            tvOrderId = v.findViewById(R.id.tv_order_id);
            tvPrice = v.findViewById(R.id.tv_price);
            tvFrom = v.findViewById(R.id.tv_from);
            tvTo = v.findViewById(R.id.tv_to);
            tvPassengers = v.findViewById(R.id.tv_passengers);
            btnMap = v.findViewById(R.id.btn_map);
        }

        void bind(JSONObject o) {
            // Tariff badge
            String tariff = o.optString("tariff", "").toLowerCase();
            // Matching uses the lowercased tariff, so "Ekonom" and "ekonom_plus" both show
            // "EKONOM". A tariff that matches none of the checks keeps its original text, and a
            // missing tariff shows "Buyurtma". The checks run in order, so a value containing both
            // "ekonom" and "standart" shows "EKONOM".
            String badgeText = o.optString("tariff", "Buyurtma");
            if (tariff.contains("ekonom")) badgeText = "EKONOM";
            else if (tariff.contains("standart")) badgeText = "STANDART";
            else if (tariff.contains("uzoq")) badgeText = "UZOQ YO'L";
            tvBadge.setText(badgeText);

            // Service
            String serviceName = o.optString("service_name", "");
            if (!serviceName.isEmpty()) {
                tvService.setText(serviceName);
                tvService.setVisibility(View.VISIBLE);
            } else {
                tvService.setVisibility(View.GONE);
            }

            // A missing order_id prints as "#0".
            tvOrderId.setText("#" + o.optInt("order_id"));
            tvPrice.setText(MainActivity.formatPrice(o.optDouble("price", 0)));
            tvFrom.setText(o.optString("from_zone", "-"));
            tvTo.setText(o.optString("to_zone", "-"));

            int passengers = o.optInt("num_passengers", 0);
            if (passengers > 0) {
                tvPassengers.setText(passengers + " kishi");
                tvPassengers.setVisibility(View.VISIBLE);
            } else {
                tvPassengers.setVisibility(View.GONE);
            }

            // Navigation button
            double lat = o.optDouble("client_location_lat", 0);
            double lon = o.optDouble("client_location_lon", 0);
            // Missing coordinates default to 0, so the button appears only when both values are
            // non-zero, and a real coordinate of exactly 0 also hides it. Both branches set
            // visibility because the holder may be recycled from a row with a different location.
            if (lat != 0 && lon != 0) {
                btnMap.setVisibility(View.VISIBLE);
                btnMap.setOnClickListener(v -> openNavigation(itemView.getContext(), lat, lon));
            } else {
                btnMap.setVisibility(View.GONE);
            }

            int orderId = o.optInt("order_id");
            // A tap anywhere on an order row accepts it, while offer rows use separate accept and
            // reject buttons.
            itemView.setOnClickListener(v -> listener.onAcceptOrder(orderId));
        }

        /**
         * Tries three targets in order and stops at the first one that launches. The first is a
         * route to the point in the ru.yandex.yandexnavi package, the second a google.navigation
         * driving intent, and the last a geo: URI shown through a chooser. When resolveActivity
         * returns null, no installed app handles that intent, and the method moves on to the next
         * option.
         */
        private void openNavigation(Context ctx, double lat, double lon) {
            try {
                // An exception while building or starting this intent is swallowed, so the method
                // still falls through to the next option.
                Intent yandex = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("yandexnavi://build_route_on_map?lat_to=" + lat + "&lon_to=" + lon));
                yandex.setPackage("ru.yandex.yandexnavi");
                if (yandex.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(yandex);
                    return;
                }
            } catch (Exception ignored) {}

            try {
                Intent google = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + lat + "," + lon + "&mode=d"));
                if (google.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(google);
                    return;
                }
            } catch (Exception ignored) {}

            Intent fallback = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon));
            ctx.startActivity(Intent.createChooser(fallback, "Navigatsiya tanlang"));
        }
    }
}
