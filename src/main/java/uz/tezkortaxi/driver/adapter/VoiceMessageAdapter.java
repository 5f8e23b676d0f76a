/*
 * Shows voice messages as chat bubbles and plays at most one of them at a time through a single
 * shared MediaPlayer. playingId records which message is playing, and onBindViewHolder reads it to
 * choose between the play and pause icon, so every change to playback is followed by
 * notifyDataSetChanged to redraw the icons. Tapping the playing item stops it, while tapping
 * another item first releases the current player and then starts a new one for that message's
 * file.
 */
package uz.tezkortaxi.driver.adapter;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uz.tezkortaxi.driver.R;
import uz.tezkortaxi.driver.db.VoiceMessage;

public class VoiceMessageAdapter extends RecyclerView.Adapter<VoiceMessageAdapter.VH> {
    /**
     * The adapter keeps its own list: setData copies the entries in, so later changes to the
     * caller's list do not show here.
     */
    private final List<VoiceMessage> items = new ArrayList<>();
    private MediaPlayer player;
    /**
     * -1 means nothing is playing. Otherwise it holds the id of the message whose player was
     * started.
     */
    private long playingId = -1;
    /**
     * Shows day, month, hours and minutes, with no year.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault());

    public void setData(List<VoiceMessage> data) {
        items.clear();
        items.addAll(data);
        // The whole list is replaced, so every row is redrawn.
        notifyDataSetChanged();
    }

    public void addMessage(VoiceMessage msg) {
        items.add(msg);
        // The new item is appended, so its index is size minus one, and only that position is
        // announced.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Errors from stop() or release() are ignored, so player is nulled and playingId reset even
     * when the player is in a bad state. Each call is wrapped separately so release() always runs.
     * With nothing playing, only playingId is reset.
     */
    public void stopPlayback() {
        if (player != null) {
            try { player.stop(); }    catch (Exception ignored) {}
            try { player.release(); } catch (Exception ignored) {}
            player = null;
        }
        playingId = -1;
    }

    @Override public int getItemCount() { return items.size(); }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_message, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        VoiceMessage msg = items.get(position);

        // Sent messages sit at the end of the row and received ones at the start. Each side also
        // gets its own bubble colour.
        holder.row.setGravity(msg.isSent() ? Gravity.END : Gravity.START);
        holder.cardBubble.setCardBackgroundColor(msg.isSent() ? 0xFF1E5BA8 : 0xFF2A3650);
        // For durationSec 75, 75 / 60 = 1 and 75 % 60 = 15, so the text is "01:15". Minutes are
        // not capped, so 3600 seconds shows "60:00".
        holder.tvDuration.setText(String.format(Locale.US, "%02d:%02d", msg.durationSec / 60, msg.durationSec % 60));
        holder.tvTime.setText(timeFormat.format(new Date(msg.createdAtMs)));

        boolean isPlayingThis = playingId == msg.id;
        holder.btnPlay.setImageResource(isPlayingThis ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);

        // The listener is set again on every bind, so a recycled holder always acts on the message
        // it currently shows.
        holder.btnPlay.setOnClickListener(v -> togglePlay(msg, holder));
    }

    private void togglePlay(VoiceMessage msg, VH holder) {
        // Tapping the message that is already playing acts as a stop.
        if (playingId == msg.id) {
            stopPlayback();
            notifyDataSetChanged();
            return;
        }
        // Releasing any earlier player first keeps only one MediaPlayer alive.
        stopPlayback();
        try {
            player = new MediaPlayer();
            player.setDataSource(msg.filePath);
            player.setOnCompletionListener(mp -> {
                stopPlayback();
                notifyDataSetChanged();
            });
            // prepare() blocks until the file is ready. playingId is set only after start()
            // returns, so a file that fails never shows the pause icon.
            player.prepare();
            player.start();
            playingId = msg.id;
        } catch (Exception e) {
            // Any failure, such as a missing file or a format that cannot be played, releases the
            // half-built player and leaves playingId at -1.
            stopPlayback();
        }
        // The redraw turns the previous item's icon back to play and shows pause on the new one.
        notifyDataSetChanged();
    }

    /**
     * Each view is looked up once when the row is inflated, not on every bind.
     */
    static class VH extends RecyclerView.ViewHolder {
        LinearLayout row;
        CardView cardBubble;
        ImageButton btnPlay;
        TextView tvDuration, tvTime;
        VH(View v) {
            super(v);
            row = v.findViewById(R.id.row_voice_message);
            cardBubble = v.findViewById(R.id.card_bubble);
            btnPlay = v.findViewById(R.id.btn_play);
            tvDuration = v.findViewById(R.id.tv_duration);
            tvTime = v.findViewById(R.id.tv_time);
        }
    }
}
