/*
 * Binds order-history objects to rows in a RecyclerView, one row per object; setData replaces the
 * whole list and redraws it.
 */
package uz.tezkortaxi.driver.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.tezkortaxi.driver.MainActivity;
import uz.tezkortaxi.driver.databinding.ItemHistoryBinding;

/**
 * Rows of the order history: route, price, date and a status icon.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.VH> {

    /**
     * Holds the objects from the last setData call; only setData changes it.
     */
    private final List<JSONObject> items = new ArrayList<>();

    /** A null array empties the list; entries that are not objects are skipped. */
    public void setData(JSONArray data) {
        items.clear();
        // The null check sits in the loop condition, so a null array leaves the list empty after
        // clear.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            if (o != null) items.add(o);
        }
        // The whole list is redrawn, since rows are replaced rather than changed one by one.
        notifyDataSetChanged();
    }

    @Override public int getItemCount() { return items.size(); }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(ItemHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        JSONObject o = items.get(position);
        // Missing zones show as "-", e.g. only from_zone A gives "A → -".
        h.b.tvRoute.setText(o.optString("from_zone", "-") + " → " + o.optString("to_zone", "-"));
        h.b.tvPrice.setText(MainActivity.formatPrice(o.optDouble("price", 0)));
        h.b.tvDate.setText(o.optString("date", ""));
        // Only status "cancelled" shows ❌; any other status, or none, shows ✅.
        h.b.tvIcon.setText("cancelled".equals(o.optString("status")) ? "❌" : "✅");
    }

    static class VH extends RecyclerView.ViewHolder {
        final ItemHistoryBinding b;
        VH(ItemHistoryBinding b) {
            super(b.getRoot());
            this.b = b;
        }
    }
}
