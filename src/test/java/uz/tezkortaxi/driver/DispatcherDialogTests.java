/*
 * Drives the dispatcher contact dialog end to end against a local stub server. setUp seeds and
 * starts the server, clears the dialog's static active instance and logs driver 101 in; each test
 * then opens MainActivity, waits for its first sync and opens the trips screen. Helpers read the
 * dialog's views, replay the system permission round trip through the activity, reach the live
 * MediaRecorder by reflection on the active dialog, and filter the server's request log for voice
 * uploads. One test records and uploads a message; the other covers history order, the phone row,
 * broadcasts and microphone failures.
 */
package uz.tezkortaxi.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;

import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.driver.db.VoiceMessage;
import uz.tezkortaxi.driver.db.VoiceMessageStore;
import uz.tezkortaxi.driver.fragment.DispatcherContactDialog;
import uz.tezkortaxi.driver.fragment.MyTripsFragment;
import uz.tezkortaxi.stub.StubServer;

/**
 * Job: the dispatcher contact dialog (DispatcherContactDialog) from a trip card's mic button —
 * microphone permission, recording and upload to the dispatcher, the message history, the
 * dispatcher's phone row, and broadcasts that arrive while it is open.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatcherDialogTests {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private MyTripsFragment trips;
    private AlertDialog dialog;

    @Before public void setUp() throws Exception {
        server = TestSupport.startServer(TestSupport.seed());
        // Static fields keep their value from one test to the next, so the field is reset by
        // reflection before anything in this test can reach the stale instance.
        TestSupport.setStatic(DispatcherContactDialog.class, "active", null);   // a dialog of an earlier test
        TestSupport.login("101", "1234");
    }

    @After public void tearDown() { server.stop(); }

    /** MainActivity after its first sync, with the trips tile opened. */
    private void openTrips() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-empty dispatcher phone is the sign that the first sync reply has been applied.
        TestSupport.await("first sync", () -> !main.getDispatcherPhone().isEmpty());
        RecyclerView home = main.findViewById(R.id.recycler_home_menu);
        home.findViewHolderForAdapterPosition(3).itemView.performClick();   // "trips"
        trips = (MyTripsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Idling runs the fragment transaction and anything it posts before the test reads the
        // trips list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) { return dialog.findViewById(id); }

    private String status() { return ((TextView) view(R.id.tv_dc_status)).getText().toString(); }

    private int listed() { return ((RecyclerView) view(R.id.rv_dc_recent)).getAdapter().getItemCount(); }

    /**
     * Taps the mic and answers the system's permission screen the way Android does: the result goes
     * to the activity, which routes it to the fragment that asked.
     */
    private void tapMicAnswering(boolean grant) {
        view(R.id.btn_dc_mic).performClick();
        ShadowActivity.IntentForResult req;
        // Other activities may have been started earlier, so started-for-result intents are
        // skipped until one carries the system permission action. If none does, req becomes null
        // and the test fails on req.intent.
        do { req = shadowOf(main).getNextStartedActivityForResult(); }
        while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(req.intent.getAction()));
        String[] asked = req.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), List.of(asked));
        // The grant is made on the application shadow before the result is delivered, so a
        // permission check made while handling the result already sees it.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result carries the same names and one result code per name, which the activity turns
        // into onRequestPermissionsResult for the asking fragment.
        shadowOf(main).receiveResult(req.intent, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    private static MediaRecorder recorder() throws Exception {
        // Reads the private recorder field of the dialog held in the static active field, so this
        // only works while a dialog is open.
        Object active = TestSupport.getStatic(DispatcherContactDialog.class, "active");
        Field f = DispatcherContactDialog.class.getDeclaredField("recorder");
        f.setAccessible(true);
        return (MediaRecorder) f.get(active);
    }

    private JSONObject[] uploads() {
        // Each logged request is a JSON object with an action and params; only voice uploads to
        // the dispatcher are kept, in the order the server received them.
        return server.requests().stream().filter(r -> r.optString("action").equals("send_voice_to_dispatcher")).toArray(JSONObject[]::new);
    }

    @Test
    public void tripMicRecordsAndSendsAVoiceMessageToTheDispatcher() throws Exception {
        // Accepting order 1001 first gives the driver a trip, so the trips list has a card with a
        // mic button at position 0.
        ApiClient.getInstance(app).acceptOrder(1001, null);
        TestSupport.awaitAction(server, "accept_order", 1);
        openTrips();
        RecyclerView list = trips.getView().findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_contact_dispatcher_mic).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        tapMicAnswering(true);
        assertEquals("Gapiring...", status());
        // Robolectric's shadow recorder exposes the state and the output path of the recorder the
        // dialog created.
        ShadowMediaRecorder rec = shadowOf(recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        byte[] audio = "fake aac audio".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(rec.getOutputPath()).toPath(), audio);   // the shadow recorder writes nothing

        // The second tap stops recording and sends the file. The test then polls until the store
        // holds exactly one saved message.
        view(R.id.btn_dc_mic).performClick();
        TestSupport.await("saved", () -> VoiceMessageStore.getAll(app).size() == 1);
        // server.voice maps the upload's audio parameter to the bytes the server received, which
        // must equal what was written into the recorder's file.
        assertArrayEquals(audio, server.voice(uploads()[0].getJSONObject("params").getString("audio")));
        VoiceMessage m = VoiceMessageStore.getAll(app).get(0);
        assertTrue(m.isSent());
        // The stored message points at a local file that still holds the recorded bytes after the
        // upload.
        assertArrayEquals(audio, Files.readAllBytes(new File(m.filePath).toPath()));
        assertEquals(1, listed());
        assertEquals("\u2713 Yuborildi!", status());
    }

    /** A recorder whose start() fails, as Android's does while another app holds the microphone. */
    @Implements(MediaRecorder.class)
    public static class BusyMic extends ShadowMediaRecorder {
        /**
         * Static so the test can switch it while the shadow is installed. The test resets it
         * afterwards because it would otherwise carry into later tests.
         */
        static boolean busy;
        @Implementation @Override protected void start() {
            // MediaRecorder.start throws IllegalStateException when it cannot start, so the dialog
            // sees the same exception type.
            if (busy) throw new IllegalStateException("start failed");
            super.start();
        }
    }

    @Test
    @Config(shadows = BusyMic.class)
    public void historyPhoneRowBroadcastsAndMicErrors() throws Exception {
        // Inserted newest first (2_000, then 1_000) to show that getAll orders by createdAtMs
        // ascending, as the assertion below checks.
        VoiceMessageStore.insert(app, VoiceMessage.DIR_RECEIVED, "/late.ogg", 4, 2_000);
        VoiceMessageStore.insert(app, VoiceMessage.DIR_SENT, "/early.mp4", 3, 1_000);
        assertEquals(List.of(1_000L, 2_000L),
                VoiceMessageStore.getAll(app).stream().map(v -> v.createdAtMs).collect(Collectors.toList()));

        openTrips();
        // Shown directly with a title, message and phone rather than from a trip card, so the
        // phone row has a known number.
        DispatcherContactDialog.show(trips, "Ruxsat berilmagan", "Dispetcherga murojaat qiling", "+998 (71) 200-01-02");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, listed());
        assertEquals("Dispetcherga murojaat qiling", ((TextView) view(R.id.tv_dc_message)).getText().toString());

        // The spaces, brackets and dashes of the displayed phone are dropped in the tel URI, and
        // ACTION_DIAL only opens the dialer without calling.
        view(R.id.row_dispatcher_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+998712000102", dial.getData().toString());

        // A broadcast saved while the dialog is open (VoiceBroadcastPlayer tells the store) joins its list.
        VoiceMessageStore.notifyAdded(new VoiceMessage(7, VoiceMessage.DIR_RECEIVED, "/b7.ogg", 2, 3_000));
        // 3 = the two stored messages plus the broadcast one.
        assertEquals(3, listed());

        // Refused microphone, then a recording that captured nothing: errors, no upload.
        tapMicAnswering(false);
        // A denied permission ends with an error status and no recording.
        assertEquals("Xato: Mikrofon ruxsati berilmadi", status());
        tapMicAnswering(true);
        assertEquals("Gapiring...", status());
        // Stopping at once leaves the output file empty, because the shadow writes nothing, so the
        // dialog reports an empty file and sends nothing.
        view(R.id.btn_dc_mic).performClick();
        assertEquals("Xato: Fayl bo'sh", status());
        assertEquals(0, uploads().length);
        BusyMic.busy = true;                   // the microphone is taken, e.g. by a phone call
        // With busy set, start() throws and its message is shown after the dialog's error prefix.
        view(R.id.btn_dc_mic).performClick();
        assertEquals("Xato: Yozib bo'lmadi: start failed", status());
        BusyMic.busy = false;

        // Closed: later broadcasts no longer reach it.
        view(R.id.btn_dc_close).performClick();
        // Idling lets the dismissal and its listeners run before the next broadcast arrives.
        shadowOf(Looper.getMainLooper()).idle();
        VoiceMessageStore.notifyAdded(new VoiceMessage(8, VoiceMessage.DIR_RECEIVED, "/b8.ogg", 1, 4_000));
        // Still 3: once closed, the dialog no longer receives store notifications.
        assertEquals(3, listed());
    }
}
