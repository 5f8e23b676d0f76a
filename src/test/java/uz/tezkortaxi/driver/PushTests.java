/*
 * Tests the push service by calling onMessageReceived and onNewToken directly against a fresh stub
 * server for each test. Shadowed media players stand in for audio output: each one created is
 * recorded in order, so a test can wait for the n-th broadcast to play and then end it by hand.
 * Stored results are read back through VoiceMessageStore, the notification manager, the
 * started-service queue and the server's request log.
 */
package uz.tezkortaxi.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import uz.tezkortaxi.driver.db.VoiceMessage;
import uz.tezkortaxi.driver.db.VoiceMessageStore;
import uz.tezkortaxi.driver.service.DriverLocationService;
import uz.tezkortaxi.driver.service.VoiceBroadcastMessagingService;
import uz.tezkortaxi.stub.StubServer;

/**
 * Job: push messages (VoiceBroadcastMessagingService) — a voice broadcast is downloaded, played and
 * kept as received; a text broadcast is a notification; wake_up_tracking starts the tracking
 * service; a hidden driver gets none; a new FCM token reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTests {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private VoiceBroadcastMessagingService push;
    /**
     * Filled by the create listener in creation order. JUnit builds a new test instance per test,
     * so index 0 is always the first player of the current test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before public void setUp() throws Exception {
        server = TestSupport.startServer(TestSupport.seed());
        // Every data source reports a 3000 ms duration, which is why the first test expects
        // durationSec 3.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        push = Robolectric.buildService(VoiceBroadcastMessagingService.class).create().get();
    }

    @After public void tearDown() { server.stop(); }

    /**
     * Takes alternating keys and values; an odd count throws at keyValues[i + 1].
     */
    private void receive(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        push.onMessageReceived(new RemoteMessage(b));
    }

    private void voice(long id, String file, long createdAtMs) {
        receive("type", "voice_broadcast", "broadcast_id", String.valueOf(id),
                "audio_url", server.voiceUrl(file), "created_at", String.valueOf(createdAtMs));
    }

    /** Waits for the next broadcast to start playing and lets it finish. */
    private void playToEnd(int count) {
        // Waits for the count-th player to exist and really play, then fires its completion
        // listener so that clip ends at once.
        TestSupport.await("playback " + count, () -> players.size() >= count && players.get(count - 1).isReallyPlaying());
        players.get(count - 1).invokeCompletionListener();
    }

    private List<String> storedNames() {
        // Only file names are compared, so the assertions do not depend on the app's storage
        // directory.
        return VoiceMessageStore.getAll(app).stream().map(m -> new File(m.filePath).getName()).collect(Collectors.toList());
    }

    private void hide(boolean hidden) {   // the flag MainActivity keeps when the driver hides
        app.getSharedPreferences("DriverPrefs", 0).edit().putBoolean("app_hidden", hidden).commit();
    }

    @Test
    public void voiceBroadcastIsDownloadedPlayedAndKeptAsReceived() throws Exception {
        byte[] audio = "OggS fake voice".getBytes(StandardCharsets.UTF_8);
        server.putVoice("b1.ogg", audio);
        // Ten seconds old keeps the broadcast fresh, and still shows that the stored time is the
        // sender's created_at, not the time of receipt.
        long createdAt = System.currentTimeMillis() - 10_000;
        voice(1, "b1.ogg", createdAt);

        playToEnd(1);
        assertEquals(List.of("voice_broadcast_1.ogg"), storedNames());
        VoiceMessage m = VoiceMessageStore.getAll(app).get(0);
        assertFalse(m.isSent());
        assertEquals(createdAt, m.createdAtMs);
        assertEquals(3, m.durationSec);
        assertArrayEquals(audio, Files.readAllBytes(new File(m.filePath).toPath()));
    }

    @Test
    public void repeatedOldAndFailedBroadcastsAreSkipped() throws Exception {
        long now = System.currentTimeMillis();
        for (String f : new String[]{"b10.ogg", "b11.ogg", "b13.ogg"}) server.putVoice(f, f.getBytes(StandardCharsets.UTF_8));
        voice(10, "b10.ogg", now);
        playToEnd(1);
        voice(10, "b10.ogg", now);                     // delivered again
        voice(9, "b10.ogg", now);                      // older id
        voice(11, "b11.ogg", now - 4 * 60_000);        // sent more than 3 minutes ago
        voice(12, "missing.ogg", now);                 // the server has no such file (404)
        voice(13, "b13.ogg", now);
        // Waits on the second player only. The check on players.size() below then shows that ids
        // 10 (repeated), 9, 11 and 12 created no player at all.
        playToEnd(2);
        assertEquals(2, players.size());
        assertEquals(List.of("voice_broadcast_10.ogg", "voice_broadcast_13.ogg"), storedNames());
    }

    @Test
    public void textAndWakeUpPushesAndNothingWhileHidden() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        server.putVoice("h.ogg", new byte[]{1, 2, 3});

        hide(true);
        voice(20, "h.ogg", System.currentTimeMillis());
        receive("type", "text_broadcast", "message", "Yashirin");
        receive("type", "wake_up_tracking");
        // 3001 is the notification id that text broadcasts use, as the check after unhiding shows.
        assertNull(shadowOf(nm).getNotification(3001));
        assertNull(shadowOf(app).getNextStartedService());

        hide(false);
        receive("type", "text_broadcast", "message", "Bugun 18:00 da yig'ilish");
        Notification n = shadowOf(nm).getNotification(3001);
        assertEquals("Bugun 18:00 da yig'ilish", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        receive("type", "wake_up_tracking");
        // This queue is empty after the hidden phase, so the next started service can only come
        // from this wake-up push.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DriverLocationService.class.getName(), started.getComponent().getClassName());

        // The broadcast ignored while hidden was not taken as seen: sent again, it plays.
        voice(20, "h.ogg", System.currentTimeMillis());
        // While hidden, no player was created, so this broadcast's player is the first of this
        // test.
        playToEnd(1);
        assertEquals(List.of("voice_broadcast_20.ogg"), storedNames());
    }

    @Test
    public void newTokenIsRegisteredOnlyWhenLoggedIn() throws Exception {
        push.onNewToken("token-before-login");
        // openMain logs driver 101 in, and the token given before login must reach the server only
        // then.
        TestSupport.openMain();
        TestSupport.awaitAction(server, "register_fcm_token", 1);
        assertEquals("token-before-login", server.driverState("101").getString("fcm_token"));
        push.onNewToken("token-after-login");
        TestSupport.awaitAction(server, "register_fcm_token", 2);
        assertEquals("token-after-login", server.driverState("101").getString("fcm_token"));
        // Exactly two registrations means one per token and none sent before login.
        assertEquals(2, server.requests().stream().filter(r -> r.optString("action").equals("register_fcm_token")).count());
    }
}
