/*
 * Shows a dialog, hosted by a fragment, for contacting a dispatcher. It has a title, an optional
 * message, an optional dial row, the list of stored voice messages and a mic button. A mic tap
 * moves through a small state machine. IDLE asks for RECORD_AUDIO if needed, then records.
 * RECORDING counts seconds and stops by itself at the cap. Stopping uploads the file through
 * ApiClient. On success the file is copied into VoiceMessageStore's directory, a row is inserted
 * and appended to the list, and after one second the state returns to IDLE. Every error also
 * returns to IDLE. The static active field and the store's listener tie the open dialog to
 * permission results and to messages saved elsewhere. Dismissing the dialog clears both and frees
 * the recorder and the temp file.
 */
package uz.tezkortaxi.driver.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.json.JSONObject;

import uz.tezkortaxi.driver.R;
import uz.tezkortaxi.driver.adapter.VoiceMessageAdapter;
import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.driver.db.VoiceMessage;
import uz.tezkortaxi.driver.db.VoiceMessageStore;

/**
 * DispatcherContactDialog — dispetcher bilan aloqa oynasi.
 * <p>
 * Ovozli xabarlar ro'yxati + mikrofon.
 * Xabar yuborilganda VoiceMessageStore ga saqlanadi.
 */
public class DispatcherContactDialog {

    /**
     * The request code that marks a permission result as this dialog's.
     */
    private static final int PERM_CODE     = 3001;
    /**
     * After this many timer ticks the recording is stopped and sent without a tap.
     */
    private static final int MAX_RECORD_SEC = 60;

    // ── Active instance ───────────────────────────────────────────────────────
    private static DispatcherContactDialog active;

    /**
     * The constructor builds and shows the dialog. The instance stays reachable through active and
     * through the dialog's listeners.
     */
    public static void show(Fragment host, String title, String message, String dispatcherPhone) {
        new DispatcherContactDialog(host, title, message, dispatcherPhone);
    }

    /**
     * The host fragment must forward its permission results here. With no open dialog they are
     * dropped.
     */
    public static void onPermissionResult(int requestCode, int[] grantResults) {
        DispatcherContactDialog d = active;
        if (d != null) d.handlePermissionResult(requestCode, grantResults);
    }

    // ── State machine ─────────────────────────────────────────────────────────
    private enum State { IDLE, RECORDING, UPLOADING, SUCCESS }

    // ── Fields ────────────────────────────────────────────────────────────────
    private final Fragment    host;
    /**
     * Dismissing it runs the cleanup set up in the constructor.
     */
    private final AlertDialog dialog;

    /**
     * The cache file of the current or last recording. It is null once the file has been moved to
     * storage or deleted.
     */
    private File          audioFile;
    /**
     * Counts timer ticks, so it holds whole seconds elapsed, not the recorder's exact length.
     */
    private int           recordSeconds = 0;
    private MediaRecorder recorder;
    /**
     * Bound to the main looper so timer ticks and the delayed reset run on the UI thread and may
     * touch views.
     */
    private final Handler  handler = new Handler(Looper.getMainLooper());
    private Runnable       timerRunnable;
    private State          state   = State.IDLE;

    // Chat list
    private final RecyclerView          rvRecent;
    private final TextView              tvEmpty;
    private final VoiceMessageAdapter   recentAdapter;

    // Mic controls
    private final Button   btnMic;
    private final TextView tvStatus;
    private final TextView tvTimer;

    // ── Constructor ───────────────────────────────────────────────────────────
    private DispatcherContactDialog(Fragment host, String title, String message, String dispatcherPhone) {
        // requireContext throws if the host is not attached, so show must be called while the
        // fragment is attached.
        this.host = host;

        Context ctx = host.requireContext();
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_dispatcher_contact, null);

        // Title + message
        ((TextView) view.findViewById(R.id.tv_dc_title)).setText(title);
        TextView tvMsg = view.findViewById(R.id.tv_dc_message);
        // The message view is made visible only for a non-empty message. Otherwise it keeps the
        // visibility the layout gives it.
        if (message != null && !message.isEmpty()) {
            tvMsg.setText(message);
            tvMsg.setVisibility(View.VISIBLE);
        }

        // Dispatcher phone row
        View phoneRow = view.findViewById(R.id.row_dispatcher_phone);
        if (dispatcherPhone != null && !dispatcherPhone.isEmpty()) {
            ((TextView) phoneRow.findViewById(R.id.tv_row_icon)).setText("\uD83C\uDFA7");
            ((TextView) phoneRow.findViewById(R.id.tv_row_label)).setText("Dispetcher");
            ((TextView) phoneRow.findViewById(R.id.tv_row_number)).setText(dispatcherPhone);
            // Keeps only digits and plus signs, for example "+1 (23) 45-67" becomes "+1234567".
            final String dialNum = dispatcherPhone.replaceAll("[^0-9+]", "");
            phoneRow.setOnClickListener(v -> {
                // ACTION_DIAL opens the dialer with the number filled in without placing a call. A
                // failure such as no dialer app is ignored.
                try { ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNum))); }
                catch (Exception ignored) {}
            });
            phoneRow.setVisibility(View.VISIBLE);
        } else {
            phoneRow.setVisibility(View.GONE);
        }

        // Chat list — DB dan tiklash
        rvRecent = view.findViewById(R.id.rv_dc_recent);
        tvEmpty  = view.findViewById(R.id.tv_dc_empty);
        rvRecent.setLayoutManager(new LinearLayoutManager(ctx));

        recentAdapter = new VoiceMessageAdapter();
        rvRecent.setAdapter(recentAdapter);

        // Loads every stored message, oldest first, on the calling thread.
        List<VoiceMessage> all = VoiceMessageStore.getAll(ctx);
        recentAdapter.setData(all);
        updateEmptyState();
        scrollToBottom();

        // Mic UI
        btnMic   = view.findViewById(R.id.btn_dc_mic);
        tvStatus = view.findViewById(R.id.tv_dc_status);
        tvTimer  = view.findViewById(R.id.tv_dc_timer);
        btnMic.setOnClickListener(v -> onMicClick());

        dialog = new AlertDialog.Builder(ctx).setView(view).create();

        view.findViewById(R.id.btn_dc_close).setOnClickListener(v -> dialog.dismiss());

        // The dial row's listener is gone by now, but the mic state may still be live. This stops
        // playback, the timer and the recorder and deletes an unsent temp file. active and the
        // store listener are cleared only if they still point at this dialog, so a newer dialog
        // keeps its hooks.
        dialog.setOnDismissListener(d -> {
            recentAdapter.stopPlayback();
            stopTimer();
            releaseRecorder();
            if (audioFile != null) { audioFile.delete(); audioFile = null; }
            if (active == this) { active = null; VoiceMessageStore.setListener(null); }
        });

        // Replaces any earlier dialog as the target of permission results.
        active = this;
        // A broadcast saved while the dialog is open is appended to its list.
        VoiceMessageStore.setListener(msg -> { recentAdapter.addMessage(msg); updateEmptyState(); scrollToBottom(); });
        dialog.show();
    }

    // ── Chat helpers ──────────────────────────────────────────────────────────
    private void updateEmptyState() {
        // The list and the empty text are shown in turn, never both.
        boolean empty = recentAdapter.getItemCount() == 0;
        rvRecent.setVisibility(empty ? View.GONE    : View.VISIBLE);
        tvEmpty.setVisibility(empty  ? View.VISIBLE : View.GONE);
    }

    private void scrollToBottom() {
        // Guarded because an empty list would give position -1.
        if (recentAdapter.getItemCount() > 0)
            rvRecent.scrollToPosition(recentAdapter.getItemCount() - 1);
    }

    // ── Click handler ─────────────────────────────────────────────────────────
    private void onMicClick() {
        // Taps during UPLOADING and SUCCESS do nothing.
        switch (state) {
            case IDLE:      startRecording(); break;
            case RECORDING: stopAndSend();   break;
            default:        break;
        }
    }

    // ── Recording ─────────────────────────────────────────────────────────────
    private void startRecording() {
        if (ContextCompat.checkSelfPermission(host.requireContext(),
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The result goes to the host's onRequestPermissionsResult, which must call
            // onPermissionResult. Recording then starts from handlePermissionResult.
            host.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERM_CODE);
            return;
        }
        doStartRecording();
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // An empty grantResults array, such as from a cancelled request, is treated as a denial.
        // Results of other requests are not this dialog's and are ignored.
        if (requestCode == PERM_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doStartRecording();
        } else if (requestCode == PERM_CODE) {
            showError("Mikrofon ruxsati berilmadi");
        }
    }

    private void doStartRecording() {
        Context ctx = host.requireContext();
        // A temp file left by a recording that was empty or failed to upload is deleted first.
        if (audioFile != null) audioFile.delete();
        // The current time in milliseconds in the name gives each recording its own file.
        audioFile = new File(ctx.getCacheDir(), "dispatcher_voice_" + System.currentTimeMillis() + ".mp4");
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs the source, then the format, then the encoder and the output
            // file before prepare, and prepare before start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Settings used: AAC at 44.1 kHz and 96 kbps in an MPEG-4 container.
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(96000);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // A busy microphone, e.g. during a phone call, fails setAudioSource or start() with a
            // RuntimeException.
            showError("Yozib bo'lmadi: " + e.getMessage());
            // Frees a recorder that failed partway through setup.
            releaseRecorder();
            return;
        }
        // The state changes only after start succeeds, so a failed start leaves the dialog in
        // IDLE.
        state = State.RECORDING;
        recordSeconds = 0;
        setUiRecording();
        startTimer();
    }

    private void stopAndSend() {
        // The timer stops first so no tick can run while the file is being finished.
        // releaseRecorder stops the recorder, which finalizes the file before the check below.
        stopTimer();
        releaseRecorder();
        // Sets UPLOADING and disables the button before the asynchronous upload, which blocks a
        // second send.
        setUiUploading();

        // Stopping right after start can leave the file missing or empty. showError returns to
        // IDLE, and the file is replaced by the next recording.
        if (audioFile == null || !audioFile.exists() || audioFile.length() == 0) {
            showError("Fayl bo'sh");
            return;
        }

        // Captured now because the timer is stopped and the callback runs later. For example, a
        // stop after 7 ticks saves 7 even if the audio ran a little longer.
        int savedDuration = recordSeconds;

        ApiClient.getInstance(host.requireContext())
                .uploadVoiceToDispatcher(audioFile, new ApiClient.ApiResponse() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Once the host is detached, callbacks skip all UI work and the history
                        // save.
                        if (!host.isAdded()) return;
                        // Voice faylni persistent storage ga ko'chirib, DB ga saqlash
                        saveSentMessageToHistory(savedDuration);
                        setUiSuccess();
                        // The success state stays visible for 1000 ms, then the dialog returns to
                        // IDLE if the host is still attached.
                        handler.postDelayed(() -> {
                            if (host.isAdded()) resetToIdle();
                        }, 1000);
                    }
                    @Override
                    public void onError(String error) {
                        if (!host.isAdded()) return;
                        showError(error);
                    }
                });
    }

    // ── Timer ─────────────────────────────────────────────────────────────────
    private void startTimer() {
        // Each tick adds one second and shows it as mm:ss, for example 75 gives "01:15". At
        // MAX_RECORD_SEC the runnable calls stopAndSend and stops posting itself. Otherwise it
        // posts itself again after 1000 ms.
        timerRunnable = new Runnable() {
            @Override public void run() {
                recordSeconds++;
                tvTimer.setText(String.format("%02d:%02d", recordSeconds / 60, recordSeconds % 60));
                if (recordSeconds >= MAX_RECORD_SEC) {
                    stopAndSend();
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(timerRunnable, 1000);
    }

    private void stopTimer() {
        // removeCallbacks drops a pending tick, and the null marks the timer as stopped, so
        // repeated calls do no harm.
        if (timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
            timerRunnable = null;
        }
    }

    // ── UI helpers ────────────────────────────────────────────────────────────
    private void setUiRecording() {
        tvStatus.setText("Gapiring...");
        tvStatus.setTextColor(0xFF7BA8DD);
        tvTimer.setVisibility(View.VISIBLE);
        tvTimer.setText("00:00");
        btnMic.setText("\u23F9");
        // The drawable background is cleared before the flat color is set. resetToIdle and
        // showError restore the drawable.
        btnMic.setBackgroundResource(0); btnMic.setBackgroundColor(0xFFD32F2F);
    }

    private void setUiUploading() {
        state = State.UPLOADING;
        tvStatus.setText("Yuborilmoqda...");
        // Disabled until resetToIdle or showError enables it again.
        btnMic.setText("\u23F3"); btnMic.setEnabled(false);
        btnMic.setBackgroundColor(0xFF607D8B);
    }

    private void setUiSuccess() {
        state = State.SUCCESS;
        tvStatus.setText("\u2713 Yuborildi!");
        tvStatus.setTextColor(0xFF4CAF50);
        tvTimer.setVisibility(View.GONE);
        btnMic.setText("\u2713");
        btnMic.setBackgroundColor(0xFF388E3C);
    }

    private void saveSentMessageToHistory(int durationSec) {
        // Dialog closed during upload: the temp file is already gone
        if (audioFile == null) return;
        try {
            Context ctx = host.requireContext();
            // Keeps the temp file's name inside the store's directory and overwrites any file with
            // the same name.
            File persistent = new File(VoiceMessageStore.getStorageDir(ctx), audioFile.getName());
            Files.copy(audioFile.toPath(), persistent.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The temp copy is deleted only after a successful copy.
            audioFile.delete();
            audioFile = null;

            long now = System.currentTimeMillis();
            // The new row is appended to the adapter directly, not through notifyAdded, so the
            // store listener, which also appends, does not add it twice.
            long id  = VoiceMessageStore.insert(ctx, VoiceMessage.DIR_SENT,
                    persistent.getAbsolutePath(), durationSec, now);
            recentAdapter.addMessage(
                    new VoiceMessage(id, VoiceMessage.DIR_SENT,
                            persistent.getAbsolutePath(), durationSec, now));
            updateEmptyState();
            scrollToBottom();
        } catch (IOException ignored) {
        }
    }

    private void resetToIdle() {
        state = State.IDLE;
        tvStatus.setText("Mikrofon tugmasini bosing");
        tvStatus.setTextColor(0xFF7BA8DD);
        tvTimer.setVisibility(View.GONE);
        btnMic.setText("\uD83C\uDF99"); btnMic.setEnabled(true);
        btnMic.setBackgroundResource(R.drawable.bg_mic_circle);
        // Deletes a temp file left behind, for example after a failed copy in
        // saveSentMessageToHistory.
        if (audioFile != null) { audioFile.delete(); audioFile = null; }
    }

    private void showError(String msg) {
        // Returns to IDLE so the mic can be tapped again. audioFile is deleted and replaced by the
        // next recording.
        state = State.IDLE;
        tvStatus.setText("Xato: " + msg);
        tvStatus.setTextColor(0xFFE53935);
        btnMic.setText("\uD83C\uDF99"); btnMic.setEnabled(true);
        btnMic.setBackgroundResource(R.drawable.bg_mic_circle);
        tvTimer.setVisibility(View.GONE);
    }

    // ── Cleanup ───────────────────────────────────────────────────────────────
    private void releaseRecorder() {
        // stop can throw, for example when called very soon after start. Each call is guarded so
        // that release still runs, and the null makes later calls do nothing.
        if (recorder != null) {
            try { recorder.stop(); }    catch (Exception ignored) {}
            try { recorder.release(); } catch (Exception ignored) {}
            recorder = null;
        }
    }
}
