/*
 * Plays a bundled alert sound on the alarm stream a fixed number of times, for one of three sound
 * types. play() picks the raw resource and the repeat count, raises the alarm stream to its
 * maximum and requests transient audio focus. It then hands off to playNext(), which builds a
 * fresh MediaPlayer for each pass and chains the next pass from the completion callback. release()
 * is the shared teardown: playback errors, the end of the last pass and outside callers all reach
 * it. It restores the saved alarm volume and abandons focus using the stored application context.
 */
package uz.tezkortaxi.driver.service;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import uz.tezkortaxi.driver.R;

/**
 * MediaPlayer asosida kuchli ovoz berish.
 *
 * MediaPlayer alarm oqimi (USAGE_ALARM) bilan ishlaydi, ovoz berish paytida
 * alarm oqimi vaqtincha maksimal qilinadi va audio focus olinadi.
 */
public class OrderSoundPlayer {

    private static final String TAG = "OrderSoundPlayer";

    /**
     * Sound type codes passed to play(); any other value falls to the default branch and plays
     * like SOUND_NEW_ORDER.
     */
    public static final int SOUND_NEW_ORDER = 0;
    public static final int SOUND_OFFER     = 1;
    public static final int SOUND_WAKEUP    = 2;

    private MediaPlayer mediaPlayer;
    private Context      appContext;
    /**
     * Set on entry to play() and cleared only in release(); volatile so isPlaying() sees the
     * latest value from any thread.
     */
    private volatile boolean isPlaying = false;
    /**
     * Passes still to play; playNext() decrements it before each pass and tears everything down
     * once it reaches zero.
     */
    private int          remainingRepeats = 0;

    /**
     * Ovozni boshlash.
     * Ekrandagi Activity/Service kontekstini ber — applicationContext ichki ishlatiladi.
     */
    public void play(Context context, int soundType) {
        // A call while a sound is already active is dropped, not queued, until release() clears
        // the flag.
        if (isPlaying) return;
        isPlaying = true;
        appContext = context.getApplicationContext();

        int resId;
        switch (soundType) {
            case SOUND_OFFER:
                resId = R.raw.taklif_signal;
                // An offer plays once; the other types play twice. Trace for SOUND_NEW_ORDER: the
                // count starts at 2, the first playNext() leaves 1, the second leaves 0, and the
                // third call sees 0 and releases.
                remainingRepeats = 1;
                break;
            case SOUND_WAKEUP:
                resId = R.raw.ovoz_1;
                remainingRepeats = 2;
                break;
            case SOUND_NEW_ORDER:
            default:
                resId = R.raw.yangi_buyurtma_ovozi;
                remainingRepeats = 2;
                break;
        }

        // Alarm oqimini vaqtincha maksimal qilamiz.
        boostAlarmVolume(context);
        // The result of the focus request is not checked, so playback starts whether or not focus
        // is granted.
        requestAudioFocus(context);

        try {
            playNext(context, resId);
        } catch (Exception e) {
            Log.e(TAG, "Sound play error", e);
            // A setup failure goes through release(), which also puts back the volume raised
            // above.
            release();
        }
    }

    /**
     * Alarm oqimini maksimal darajaga ko'tarish — release() paytida avvalgi daraja qaytariladi.
     */
    private int savedAlarmVolume = -1;
    private void boostAlarmVolume(Context context) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am == null) return;
            // The current level is saved before raising so restoreAlarmVolume() can put it back;
            // flag 0 changes the level without showing the system volume UI.
            savedAlarmVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            am.setStreamVolume(AudioManager.STREAM_ALARM, max, 0);
        } catch (Exception e) {
            Log.e(TAG, "boostAlarmVolume error", e);
        }
    }

    private void restoreAlarmVolume(Context context) {
        // -1 means no level was saved, so a second restore, or one where the boost never saved a
        // level, does nothing.
        if (savedAlarmVolume < 0) return;
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) am.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);
        } catch (Exception e) {
            Log.e(TAG, "restoreAlarmVolume error", e);
        }
        // Reset after restoring so a later release() cannot apply a stale level.
        savedAlarmVolume = -1;
    }

    /**
     * Audio focus — release() ichida abandonAudioFocusRequest orqali qaytariladi.
     */
    private AudioFocusRequest audioFocusRequest;
    private void requestAudioFocus(Context context) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am == null) return;
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // Transient gain asks other audio to yield only for the length of the alert; refusing
            // delayed gain means the request is answered at once instead of being granted later.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(attrs)
                    .setAcceptsDelayedFocusGain(false)
                    .build();
            am.requestAudioFocus(audioFocusRequest);
        } catch (Exception e) {
            Log.e(TAG, "requestAudioFocus error", e);
        }
    }

    private void releaseAudioFocus(Context context) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am == null) return;
            // The request object kept by requestAudioFocus() is needed here because abandoning
            // takes that same instance; nulling it makes repeat calls harmless.
            if (audioFocusRequest != null) {
                am.abandonAudioFocusRequest(audioFocusRequest);
                audioFocusRequest = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "releaseAudioFocus error", e);
        }
    }

    private void playNext(Context context, int resId) {
        if (remainingRepeats <= 0) {
            release();
            return;
        }
        remainingRepeats--;
        try {
            // Each pass gets a fresh player, and the previous one is released first so only one
            // native player is held at a time.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            mediaPlayer.setAudioAttributes(attrs);
            // The raw resource is addressed as an android.resource URI built from the package name
            // and the resource id.
            mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
            // prepare() is synchronous here, so start() below can follow without waiting for a
            // callback.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1.0f, 1.0f);
            // Completion starts the next pass with the same context and resource, forming the
            // repeat loop bounded by remainingRepeats.
            mediaPlayer.setOnCompletionListener(mp -> playNext(context, resId));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.e(TAG, "MediaPlayer error: " + what + ", " + extra);
                release();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "playNext error", e);
            release();
        }
    }

    public void release() {
        // Clearing the flag and the count first lets play() start again and stops any further
        // chained pass.
        isPlaying = false;
        remainingRepeats = 0;
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
        // appContext is null after the first release, so volume and focus are restored only once
        // per play().
        if (appContext != null) {
            restoreAlarmVolume(appContext);
            releaseAudioFocus(appContext);
            appContext = null;
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}
