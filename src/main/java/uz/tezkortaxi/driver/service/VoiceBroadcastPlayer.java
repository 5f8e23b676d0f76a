/*
 * Plays dispatcher voice announcements one after another in arrival order. offer() filters by a
 * persisted last-seen id and a three-minute age limit, appends accepted items to a queue and
 * starts the chain when idle. playNextInQueue() takes the next item, downloadAndPlay() fetches its
 * audio into the cache on a worker thread, and startPlayback() plays it on the main thread.
 * Completion or error callbacks call playNextInQueue() again. The alarm stream is raised for the
 * first item and restored only when the queue is found empty, and each played file is moved into
 * VoiceMessageStore history.
 */
package uz.tezkortaxi.driver.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import uz.tezkortaxi.driver.db.VoiceMessage;
import uz.tezkortaxi.driver.db.VoiceMessageStore;

/**
 * Dispetcherdan keladigan ovozli e'lonni (voice_broadcast FCM push orqali) yuklab olib,
 * birma-bir ketma-ketlikda eshittiradi.
 *
 *  - Yangi e'lon kelganda oldingisini bekor qilmaydi — kelgan tartibida navbatga tushadi.
 *  - Oxirgi ko'rilgan IDdan katta bo'lmagan e'lonlar e'tiborga olinmaydi.
 *  - 3 daqiqadan eski e'lonlar eshittirilmaydi.
 *  - Eshittirilgan e'lon ovozli xabarlar tarixiga saqlanadi.
 */
public class VoiceBroadcastPlayer {

    private static final String TAG = "VoiceBroadcastPlayer";
    /**
     * Three minutes, 180000 ms; checked once on arrival and again just before download.
     */
    private static final long MAX_AGE_MS = TimeUnit.MINUTES.toMillis(3);
    private static final String PREFS = "DriverPrefs";
    private static final String KEY_LAST_BROADCAST_ID = "last_broadcast_id";

    /**
     * Single process-wide instance, so every push shares one queue and one player.
     */
    private static VoiceBroadcastPlayer instance;

    private final Context appContext;
    /**
     * Downloads run on a background thread and post back here, so MediaPlayer setup and its
     * callbacks happen on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One client is reused for all downloads, with 10 s to connect and 15 s allowed between reads.
     */
    private final OkHttpClient downloadClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Touched only while holding this object's lock, in offer() and playNextInQueue().
     */
    private final LinkedList<BroadcastItem> queue = new LinkedList<>();
    private final SharedPreferences prefs;

    private MediaPlayer mediaPlayer;
    /**
     * True from the moment an item is taken until playNextInQueue() finds the queue empty,
     * including download time, so offer() does not start a second chain.
     */
    private boolean isPlaying = false;
    /**
     * -1 means the alarm stream has not been raised; any other value is the level to restore.
     */
    private int savedAlarmVolume = -1;

    private VoiceBroadcastPlayer(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized VoiceBroadcastPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceBroadcastPlayer(context);
        }
        return instance;
    }

    /**
     * FCM orqali e'lon kelganda chaqiriladi. Agar ID oxirgi ko'rilgan IDdan katta
     * bo'lmasa — e'tiborga olinmaydi.
     */
    public synchronized void offer(long broadcastId, String audioUrl, long createdAtMs) {
        long lastId = prefs.getLong(KEY_LAST_BROADCAST_ID, 0L);
        // Ids must strictly increase; a redelivered push, or any id not above the stored one, is
        // dropped.
        if (broadcastId <= lastId) {
            Log.d(TAG, "Eski/dublikat broadcast e'tiborga olinmadi: id=" + broadcastId
                    + " (oxirgisi=" + lastId + ")");
            return;
        }
        // Trace: with lastId 10, id 11 created 240000 ms ago exceeds 180000, so 11 is stored as
        // seen and the item is dropped.
        long age = System.currentTimeMillis() - createdAtMs;
        if (age > MAX_AGE_MS) {
            Log.d(TAG, "Eskirgan broadcast (3 daqiqadan oshgan) e'tiborga olinmadi: id="
                    + broadcastId);
            // Eskirgan bo'lsa ham oxirgi ko'rilgan IDni yangilab qo'yamiz.
            prefs.edit().putLong(KEY_LAST_BROADCAST_ID, broadcastId).apply();
            return;
        }

        // The id is persisted as soon as the item is queued, so a duplicate is rejected even while
        // this item is still waiting.
        queue.add(new BroadcastItem(broadcastId, audioUrl, createdAtMs));
        prefs.edit().putLong(KEY_LAST_BROADCAST_ID, broadcastId).apply();

        if (!isPlaying) {
            // This first playNextInQueue() runs on the caller's thread; later ones run on the main
            // thread from callbacks.
            playNextInQueue();
        }
    }

    private void playNextInQueue() {
        BroadcastItem item;
        synchronized (this) {
            // Taking the item and setting the flag under the same lock as offer() stops both paths
            // from starting a chain.
            item = queue.poll();
            if (item == null) {
                isPlaying = false;
                // Volume is restored only here, after the last item, so back-to-back announcements
                // keep the raised level.
                restoreAlarmVolume();
                return;
            }
            isPlaying = true;
        }

        // Navbatda kutib turib muddati o'tib ketgan bo'lsa — yuklamasdan o'tkazib yuboramiz.
        long age = System.currentTimeMillis() - item.createdAtMs;
        if (age > MAX_AGE_MS) {
            Log.d(TAG, "Navbatda kutib eskirib qolgan broadcast o'tkazib yuborildi: id=" + item.id);
            // An expired item is skipped without downloading and the next one is tried at once.
            playNextInQueue();
            return;
        }

        downloadAndPlay(item);
    }

    private void downloadAndPlay(BroadcastItem item) {
        // Raised before downloading; boostAlarmVolume() ignores repeat calls, so the level saved
        // for the first item lasts the whole run.
        boostAlarmVolume();

        new Thread(() -> {
            // The cache name combines the broadcast id and the URL's extension; for example, id 42
            // with a .ogg URL gives voice_broadcast_42.ogg.
            File outFile = new File(appContext.getCacheDir(), "voice_broadcast_" + item.id + extractExtension(item.audioUrl));
            try {
                Request request = new Request.Builder()
                        .url(item.audioUrl)
                        .get()
                        .build();
                try (Response response = downloadClient.newCall(request).execute()) {
                    // A non-2xx status or a missing body is turned into an exception, so it takes
                    // the same failure path as network errors.
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new RuntimeException("Yuklab bo'lmadi: HTTP " + response.code());
                    }
                    try (InputStream in = response.body().byteStream();
                         FileOutputStream out = new FileOutputStream(outFile)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                }
                mainHandler.post(() -> startPlayback(outFile, item));
            } catch (Exception e) {
                Log.e(TAG, "Broadcast yuklashda xato: id=" + item.id, e);
                // On failure the chain moves to the next item on the main thread, so one bad
                // download does not stall the queue.
                mainHandler.post(() -> playNextInQueue());
            }
        }).start();
    }

    private void startPlayback(File file, BroadcastItem item) {
        try {
            // Any leftover player is released before a new one is created.
            releaseMediaPlayer();
            mediaPlayer = new MediaPlayer();
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            mediaPlayer.setAudioAttributes(attrs);
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setOnCompletionListener(mp -> {
                // Ijro tugagach — e'lonni tarixga yozib, navbatdagisiga o'tamiz.
                int durationSec = mp.getDuration() / 1000;
                releaseMediaPlayer();
                saveReceivedMessageToHistory(file, item, durationSec);
                playNextInQueue();
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.e(TAG, "Ijro xatosi: id=" + item.id + " what=" + what + " extra=" + extra);
                releaseMediaPlayer();
                // A file that fails to play is deleted and not added to history.
                file.delete();
                playNextInQueue();
                return true;
            });
            // prepare() is synchronous on the local file; if it throws, the catch below deletes
            // the file and moves on.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "Ijro boshlanmadi: id=" + item.id, e);
            file.delete();
            playNextInQueue();
        }
    }

    /**
     * Ijro qilingan ovozli xabarni tarixga yozadi: kesh fayl doimiy saqlov jildiga
     * ko'chiriladi va store'ga qo'shiladi.
     */
    private void saveReceivedMessageToHistory(File cacheFile, BroadcastItem item, int durationSec) {
        try {
            // The history copy keeps the cache file's name inside the store's directory.
            File dest = new File(VoiceMessageStore.getStorageDir(appContext), cacheFile.getName());
            try (InputStream in = new FileInputStream(cacheFile);
                 FileOutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            }
            // The cache file is deleted after the copy completes, and also in the catch when
            // copying fails, so played files do not linger in the cache.
            cacheFile.delete();
            // The id returned by insert is reused for the notified VoiceMessage, so listeners see
            // the same record that was stored.
            long id = VoiceMessageStore.insert(appContext, VoiceMessage.DIR_RECEIVED,
                    dest.getAbsolutePath(), durationSec, item.createdAtMs);
            VoiceMessageStore.notifyAdded(new VoiceMessage(id, VoiceMessage.DIR_RECEIVED,
                    dest.getAbsolutePath(), durationSec, item.createdAtMs));
        } catch (Exception e) {
            Log.e(TAG, "Tarixga saqlashda xato: id=" + item.id, e);
            cacheFile.delete();
        }
    }

    private static String extractExtension(String url) {
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        // The extension is kept only when the last dot follows the last slash and is at most five
        // characters including the dot. For example, .../b.ogg gives .ogg, .../f.m4a?x=1 gives
        // .mp3 because .m4a?x=1 is eight characters, and .../v1.2/file gives .mp3.
        if (dot > slash && dot != -1 && (url.length() - dot) <= 5) {
            return url.substring(dot);
        }
        return ".mp3";
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                // Errors from stop or release are ignored, and the reference is cleared
                // regardless.
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            mediaPlayer = null;
        }
    }

    private void boostAlarmVolume() {
        // If the stream is already raised, the original saved level is kept rather than
        // overwritten with the maximum.
        if (savedAlarmVolume >= 0) return;
        try {
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (am == null) return;
            savedAlarmVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
            am.setStreamVolume(AudioManager.STREAM_ALARM, am.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
        } catch (Exception e) {
            Log.e(TAG, "boostAlarmVolume error", e);
        }
    }

    private void restoreAlarmVolume() {
        if (savedAlarmVolume < 0) return;
        try {
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) am.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);
        } catch (Exception e) {
            Log.e(TAG, "restoreAlarmVolume error", e);
        }
        // Reset so the next run saves the current level fresh.
        savedAlarmVolume = -1;
    }

    /**
     * Immutable holder for one queued announcement: its id, download URL and creation time in
     * milliseconds.
     */
    public static class BroadcastItem {
        public final long id;
        public final String audioUrl;
        public final long createdAtMs;

        public BroadcastItem(long id, String audioUrl, long createdAtMs) {
            this.id = id;
            this.audioUrl = audioUrl;
            this.createdAtMs = createdAtMs;
        }
    }
}
