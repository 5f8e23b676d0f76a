/*
 * Receives Firebase Cloud Messaging data messages and routes each by its "type" field to one of
 * three handlers. Voice announcements go to the shared VoiceBroadcastPlayer queue. Text
 * announcements are shown as a high-importance notification that opens MainActivity. Wake-up
 * requests restart DriverLocationService in the foreground. Processing stops early when the data
 * map is null or MainActivity reports the app as hidden locally, and each new registration token
 * is passed to MainActivity.registerFcmToken.
 */
package uz.tezkortaxi.driver.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import uz.tezkortaxi.driver.MainActivity;

/**
 * Dispetcherdan keladigan FCM push xabarlarini qabul qiladi:
 *  - "voice_broadcast"  — ovozli e'lon (VoiceBroadcastPlayer navbatiga qo'shiladi)
 *  - "text_broadcast"   — matnli e'lon (notification sifatida ko'rsatiladi)
 *  - "wake_up_tracking" — DriverLocationService'ni qayta ishga tushirish
 */
public class VoiceBroadcastMessagingService extends FirebaseMessagingService {

    private static final String TAG = "VoiceBroadcastFCM";
    private static final String ELON_CHANNEL_ID = "elon_announcement";
    /**
     * A fixed notification id, so each new text announcement replaces the previous one instead of
     * stacking.
     */
    private static final int ELON_NOTIF_ID = 3001;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        if (data == null) return;

        // Haydovchi ilovani yashirgan bo'lsa, hech qanday push qayta ishlanmaydi.
        if (MainActivity.isAppHiddenLocally(getApplicationContext())) {
            Log.d(TAG, "Haydovchi yashiringan — push e'tiborsiz qoldirildi: " + data.get("type"));
            return;
        }

        // A missing or unknown type matches no branch and the message is silently ignored.
        String msgType = data.get("type");

        if ("voice_broadcast".equals(msgType)) {
            handleVoiceBroadcast(data);
        } else if ("text_broadcast".equals(msgType)) {
            handleTextBroadcast(data);
        } else if ("wake_up_tracking".equals(msgType)) {
            handleWakeUpTracking();
        }
    }

    /**
     * DriverLocationService'ni foreground servis sifatida qayta uyg'otadi.
     */
    private void handleWakeUpTracking() {
        try {
            Intent serviceIntent = new Intent(this, DriverLocationService.class);
            // ContextCompat picks startForegroundService or plain startService depending on the
            // platform version.
            ContextCompat.startForegroundService(this, serviceIntent);
            Log.d(TAG, "wake_up_tracking: DriverLocationService qayta ishga tushirildi");
        } catch (Exception e) {
            // Start failures are only logged; the push is consumed either way.
            Log.e(TAG, "wake_up_tracking xatosi: " + e.getMessage());
        }
    }

    private void handleVoiceBroadcast(Map<String, String> data) {
        try {
            // A missing id becomes 0, which the player drops because it is never greater than the
            // stored last id, itself 0 by default. A non-numeric value throws and is caught below.
            long broadcastId = Long.parseLong(data.getOrDefault("broadcast_id", "0"));
            String audioUrl = data.get("audio_url");
            // A missing created_at becomes 0, which makes the computed age huge, so the player
            // treats the item as expired.
            long createdAtMs = Long.parseLong(data.getOrDefault("created_at", "0"));

            // Parsing happens before this check, so bad numbers are caught even when the URL is
            // absent.
            if (audioUrl == null || audioUrl.isEmpty()) return;

            // The application context is passed because the player is a process-wide singleton
            // that outlives this service call.
            VoiceBroadcastPlayer.getInstance(getApplicationContext())
                    .offer(broadcastId, audioUrl, createdAtMs);
        } catch (Exception e) {
            Log.e(TAG, "Ratsiya push'ni o'qishda xatolik: " + e.getMessage());
        }
    }

    private void handleTextBroadcast(Map<String, String> data) {
        String messageText = data.get("message");
        if (messageText == null || messageText.isEmpty()) return;

        // Notification kanal orqali muhim xabar ko'rsatamiz.
        NotificationManager nm = getSystemService(NotificationManager.class);
        // The channel is created on every text message; creating an existing channel id again does
        // not reset settings the user has changed.
        NotificationChannel channel = new NotificationChannel(
                ELON_CHANNEL_ID,
                "Elon",
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription("Dispetcherdan matnli e'lonlar");
        nm.createNotificationChannel(channel);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required on newer Android versions; UPDATE_CURRENT keeps request code
        // 0 pointing at the latest intent.
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Big text style shows the whole message when expanded, public visibility shows it on the
        // lock screen, and auto-cancel dismisses it on tap.
        Notification notif = new NotificationCompat.Builder(this, ELON_CHANNEL_ID)
                .setContentTitle("📢 Ziyo taxi")
                .setContentText(messageText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentIntent(pending)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .build();
        nm.notify(ELON_NOTIF_ID, notif);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        MainActivity.registerFcmToken(getApplicationContext(), token);
    }
}
