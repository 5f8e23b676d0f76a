/*
 * Renders zones as tiles that show a name and a count. Each tile's colour depends on whether the
 * count is above zero, and a tap sends the zone's name to a listener given at construction.
 * setData replaces the whole list and redraws every tile.
 */
package uz.tezkortaxi.driver.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

import uz.tezkortaxi.driver.R;

public class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder> {

    public interface OnZoneClickListener {
        void onZoneClick(String zoneName);
    }

    /**
     * An immutable name and count pair. The count sets both the number shown and the tile colour.
     */
    public static class Zone {
        public final String name;
        public final int count;
        public Zone(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    private final List<Zone> zones = new ArrayList<>();
    /**
     * This must be non-null, because the click handler calls it without a check.
     */
    private final OnZoneClickListener listener;

    public ZoneAdapter(OnZoneClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<Zone> newZones) {
        zones.clear();
        // Passing null leaves the list empty rather than throwing.
        if (newZones != null) zones.addAll(newZones);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zone_tile, parent, false);
        return new ZoneViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ZoneViewHolder holder, int position) {
        Zone z = zones.get(position);
        holder.tvName.setText(z.name);
        holder.tvCount.setText(String.valueOf(z.count));

        // A count of 0 or below gets the off colour, and 1 or more gets the on colour.
        int colorRes = z.count > 0 ? R.color.zone_tile_on : R.color.zone_tile_off;
        // The cast requires the root of item_zone_tile to be a MaterialCardView. Any other root
        // throws ClassCastException on bind.
        MaterialCardView card = (MaterialCardView) holder.itemView;
        card.setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), colorRes));

        // The zone name is captured at bind time, so the tap reports the zone this tile was last
        // bound to.
        holder.itemView.setOnClickListener(v -> listener.onZoneClick(z.name));
    }

    @Override
    public int getItemCount() {
        return zones.size();
    }

    static class ZoneViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvCount;
        ZoneViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_zone_name);
            tvCount = v.findViewById(R.id.tv_zone_count);
        }
    }
}
