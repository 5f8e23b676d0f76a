/*
 * Shows home-menu tiles from a list the caller supplies and reports each tap by the tile's key
 * through OnTileClickListener. The adapter keeps the list reference it is given, so setBadge
 * changes a Tile in that same list and asks RecyclerView to rebind only that row, where
 * onBindViewHolder reads the new badgeCount. Each tile shows either a drawable icon or an emoji
 * text icon, never both, and shows a badge only when its count is above zero.
 */
package uz.tezkortaxi.driver.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uz.tezkortaxi.driver.R;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.TileViewHolder> {

    public interface OnTileClickListener {
        void onTileClick(String key);
    }

    /**
     * All fields are fixed at construction except badgeCount, which setBadge changes later.
     */
    public static class Tile {
        public final String key;
        public final String icon;   // emoji (fallback)
        public final String label;
        public final int bgRes;
        public final int iconDrawableRes; // 0 = emoji, boshqa = drawable
        public int badgeCount;

        /**
         * Passes 0 as iconDrawableRes, so this tile always falls back to its emoji text.
         */
        public Tile(String key, String icon, String label, int bgRes) {
            this(key, icon, label, bgRes, 0);
        }

        public Tile(String key, String icon, String label, int bgRes, int iconDrawableRes) {
            this.key = key;
            this.icon = icon;
            this.label = label;
            this.bgRes = bgRes;
            this.iconDrawableRes = iconDrawableRes;
            this.badgeCount = 0;
        }
    }

    private final List<Tile> tiles;
    private final OnTileClickListener listener;

    public HomeMenuAdapter(List<Tile> tiles, OnTileClickListener listener) {
        this.tiles = tiles;
        this.listener = listener;
    }

    /**
     * Only the first tile whose key equals the given key is updated, and the loop stops there. An
     * unknown key changes nothing and triggers no redraw. A count of 0 or less hides the badge on
     * the next bind. A tile with a null key throws, because equals is called on it.
     */
    public void setBadge(String key, int count) {
        for (int i = 0; i < tiles.size(); i++) {
            if (tiles.get(i).key.equals(key)) {
                tiles.get(i).badgeCount = count;
                notifyItemChanged(i);
                return;
            }
        }
    }

    @NonNull
    @Override
    public TileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_tile, parent, false);
        return new TileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TileViewHolder holder, int position) {
        Tile tile = tiles.get(position);
        holder.tileBg.setBackgroundResource(tile.bgRes);
        holder.tvLabel.setText(tile.label);

        // Each branch sets both visibilities because a recycled holder may still have the icon
        // state of a different tile.
        if (tile.iconDrawableRes != 0) {
            holder.tvIcon.setVisibility(View.GONE);
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.ivIcon.setImageResource(tile.iconDrawableRes);
        } else {
            holder.tvIcon.setVisibility(View.VISIBLE);
            holder.ivIcon.setVisibility(View.GONE);
            holder.tvIcon.setText(tile.icon);
        }

        if (tile.badgeCount > 0) {
            holder.tvBadge.setText(String.valueOf(tile.badgeCount));
            holder.tvBadge.setVisibility(View.VISIBLE);
        } else {
            holder.tvBadge.setVisibility(View.GONE);
        }

        // The lambda captures this tile, so a click reports the key of the tile most recently
        // bound into the holder.
        holder.itemView.setOnClickListener(v -> listener.onTileClick(tile.key));
    }

    @Override
    public int getItemCount() { return tiles.size(); }

    static class TileViewHolder extends RecyclerView.ViewHolder {
        FrameLayout tileBg;
        TextView tvIcon, tvLabel, tvBadge;
        ImageView ivIcon;

        TileViewHolder(@NonNull View v) {
            super(v);
            tileBg = v.findViewById(R.id.tile_bg);
            tvIcon = v.findViewById(R.id.tv_tile_icon);
            ivIcon = v.findViewById(R.id.iv_tile_icon);
            tvLabel = v.findViewById(R.id.tv_tile_label);
            tvBadge = v.findViewById(R.id.tv_tile_badge);
        }
    }
}
