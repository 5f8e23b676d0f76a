/*
 * Exercises LoginActivity and PermissionsActivity against a stub server started fresh for each
 * test. Login tests type a callsign and password and click the button. They then read the next
 * started activity, the saved driver id and token, and the session cookies from ApiClient's
 * OkHttpClient, which is reached by reflection. The watchdog test swaps the stub for a listener
 * that accepts connections and never answers, and advances the main looper past 40 seconds. It
 * then brings a server back, so the retried login succeeds late and must be ignored. The
 * permission tests check each row's request code, requested permissions or settings page, and when
 * Continue moves on.
 */
package uz.tezkortaxi.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.Manifest.permission.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uz.tezkortaxi.driver.api.ApiClient;
import uz.tezkortaxi.stub.StubServer;

/** Jobs: login (success, wrong password, empty fields, 40 s watchdog), the register link and the permissions screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTests {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before public void setUp() throws Exception { server = TestSupport.startServer(TestSupport.seed()); }
    @After public void tearDown() { server.stop(); }

    /**
     * Fills both fields and clicks login, so validation and, if it passes, the request both start
     * from the same click.
     */
    private static void type(LoginActivity a, String callsign, String password) {
        ((EditText) a.findViewById(R.id.et_callsign)).setText(callsign);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Returns null when nothing was started, so tests can assert that no screen opened.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void loginSavesSessionAndOpensMainOrPermissions() throws Exception {
        // Granting location first sends a successful login to MainActivity rather than to the
        // permissions screen.
        TestSupport.grantLocation();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The spaces around the callsign are trimmed: the logged request below carries plain 101.
        type(login, " 101 ", "1234");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());   // no second attempt while one is in flight
        // The activity finishes only once the login reply has been handled, so await polls for
        // that.
        TestSupport.await("login", login::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login));
        ApiClient api = ApiClient.getInstance(app);
        // Driver id 7 and the token come from the seeded stub state for callsign 101.
        assertEquals("7", api.getDriverId());
        assertEquals(server.driverState("101").optString("token"), api.getToken());
        assertEquals("101", server.requests().get(0).optJSONObject("params").optString("callsign_id"));
        // Another cookie from a later reply keeps the session cookie that login set.
        okhttp3.HttpUrl url = okhttp3.HttpUrl.get(StubServer.BASE_URL + StubServer.API_PATH);
        // Saving only a lang cookie from a later reply must leave PHPSESSID in the jar. The names
        // are sorted so the expected list does not depend on the jar's order.
        okHttp().cookieJar().saveFromResponse(url, List.of(okhttp3.Cookie.parse(url, "lang=uz; path=/")));
        assertEquals(List.of("PHPSESSID=" + server.driverState("101").optString("session_id"), "lang=uz"),
                okHttp().cookieJar().loadForRequest(url).stream().map(c -> c.name() + "=" + c.value()).sorted().collect(java.util.stream.Collectors.toList()));

        // Without location permission a fresh login leads to the permissions screen.
        api.logout();
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        LoginActivity noGps = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(noGps, "102", "5678");
        TestSupport.await("second login", noGps::isFinishing);
        assertEquals(PermissionsActivity.class.getName(), next(noGps));
        // Callsign 102 maps to driver 8 in the seed, which shows that the new login replaced the
        // old id.
        assertEquals("8", api.getDriverId());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldsSendNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText callsign = login.findViewById(R.id.et_callsign), password = login.findViewById(R.id.et_password);
        // An empty callsign sets an error on its field and sends nothing.
        type(login, "", "1234");
        assertEquals("ID kiriting", String.valueOf(callsign.getError()));
        // A password of only spaces also counts as empty, so the input is trimmed before the
        // check.
        type(login, "101", "   ");
        assertEquals("Parol kiriting", String.valueOf(password.getError()));
        // Idling first lets any posted work run, so an empty request log really means no request
        // was made.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests().isEmpty());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        // A wrong password shows the server's message and re-enables the button, with no session
        // and no next screen.
        type(login, "101", "0000");
        TestSupport.await("error", () -> login.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        assertEquals("ID yoki parol noto'g'ri", text(login, R.id.tv_error));
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertFalse(login.isFinishing());
        assertFalse(ApiClient.getInstance(app).isLoggedIn());
        assertNull(next(login));
    }

    @Test
    public void watchdogResetsAfter40SecondsAndIgnoresTheLateReply() throws Exception {
        TestSupport.grantLocation();
        server.stop();
        List<Socket> held = new CopyOnWriteArrayList<>();
        // After the stub is stopped, this raw socket binds the same host and port 443. It accepts
        // connections and never replies, so the login request hangs; reuse-address lets it bind
        // the port the stub just released.
        ServerSocket silent = new ServerSocket();
        silent.setReuseAddress(true);
        silent.bind(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), 443));
        Thread acceptor = new Thread(() -> {
            // accept throws once the socket is closed, which ends the loop and the thread.
            try { while (true) held.add(silent.accept()); } catch (Exception closed) { /* done */ }
        });
        // As a daemon, the thread cannot keep the JVM alive if the join in finally times out.
        acceptor.setDaemon(true);
        acceptor.start();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, "101", "1234");
            // Waiting for an accepted connection makes sure the request is in flight before the
            // clock moves.
            TestSupport.await("connection", () -> !held.isEmpty());
            // The paused main looper runs on a fake clock: at 39 s the button is still disabled,
            // and one more second makes the 40 s watchdog fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
            assertFalse(login.findViewById(R.id.btn_login).isEnabled());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("Aloqa juda sekin. Internetni tekshirib, qaytadan urinib ko'ring.", text(login, R.id.tv_error));
            assertTrue(login.findViewById(R.id.btn_login).isEnabled());

            // The server answers at last: ApiClient retries and gets a successful login, which is dropped.
            silent.close();
            // Closing the held sockets makes the hanging call fail.
            acceptor.join();   // the listener is really closed and every accepted connection is in held
            for (Socket s : held) s.close();
            // A new stub with the same seed listens again, so the retry gets a successful reply.
            server = new StubServer(TestSupport.seed());
            server.start();
            okhttp3.Dispatcher calls = okHttp().dispatcher();
            // A logged request plus no running OkHttp call means the reply has been posted to the
            // main looper, which idle() then runs.
            TestSupport.await("late reply", () -> !server.requests().isEmpty() && calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            // The late reply is dropped: no finish, no saved session, no next screen, and the
            // slow-connection error stays.
            assertFalse(login.isFinishing());
            assertFalse(ApiClient.getInstance(app).isLoggedIn());
            assertNull(next(login));
            assertTrue(text(login, R.id.tv_error).startsWith("Aloqa juda sekin"));
        } finally {
            // Repeats the cleanup so that a failed assertion cannot leave port 443 bound or
            // sockets open. Closing twice has no effect, and the join is bounded at 5 s.
            silent.close();
            acceptor.join(5000);
            for (Socket s : held) s.close();
        }
    }

    /** ApiClient's OkHttpClient: no running call means every reply is posted to the main looper. */
    static okhttp3.OkHttpClient okHttp() throws Exception {
        // The client is a private field of the ApiClient singleton, so it can only be read by
        // reflection.
        java.lang.reflect.Field f = ApiClient.class.getDeclaredField("client");
        f.setAccessible(true);
        return (okhttp3.OkHttpClient) f.get(ApiClient.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void registerLinkOpensTheRegistrationPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        Intent i = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("https://driver-portal.example/driver/driver_register.php"), i.getData());
    }

    @Test
    public void permissionRowsAskForTheirPermissionOrOpenSettings() {
        PermissionsActivity perms = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(perms);
        // Each row gives the clicked view id, the expected request code, and then the permissions
        // that request must list, in order.
        Object[][] rows = {{R.id.status_location, 2001, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                {R.id.status_call, 2003, CALL_PHONE}, {R.id.status_sms, 2004, SEND_SMS}, {R.id.status_notif, 2005, POST_NOTIFICATIONS}};
        for (Object[] row : rows) {
            perms.findViewById((Integer) row[0]).performClick();
            assertEquals(row[1], shadow.getLastRequestedPermission().requestCode);
            // subList(2, length) drops the id and code, leaving only the permission names.
            assertEquals(Arrays.asList(row).subList(2, row.length), Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        }
        // Background location waits for foreground location.
        perms.findViewById(R.id.status_bg_location).performClick();
        // Without fine location the background row asks nothing, so the last request is still 2005
        // from the notifications row.
        assertEquals(2005, shadow.getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        perms.findViewById(R.id.status_bg_location).performClick();
        // Once fine location is granted, the same row requests with code 2002.
        assertEquals(2002, shadow.getLastRequestedPermission().requestCode);

        // These two rows open system settings pages instead of asking at runtime.
        Object[][] settingsRows = {{R.id.status_fullscreen, "android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT"},
                {R.id.status_battery, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS}};
        for (Object[] row : settingsRows) {
            perms.findViewById((Integer) row[0]).performClick();
            Intent page = shadow.getNextStartedActivity();
            assertEquals(row[1], page.getAction());
            // The data URI names this app's package so the settings page opens on its entry.
            assertEquals("package:" + app.getPackageName(), page.getDataString());
        }
    }

    @Test
    public void rowsRefreshOnResultAndResumeAndContinueNeedsBothLocations() {
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity perms = controller.get();
        TextView location = perms.findViewById(R.id.status_location);
        // Before any grant the location row shows its request label and is clickable.
        assertEquals("Ruxsat ber", location.getText().toString());
        assertTrue(location.isEnabled());

        perms.findViewById(R.id.btn_continue).performClick();
        // Continue starts nothing while location is missing.
        assertNull(next(perms));

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // The result callback is called directly with code 2001 and a granted result of 0. The
        // screen re-reads the permission state, so the row shows as given and is disabled.
        perms.onRequestPermissionsResult(2001, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});
        assertEquals("✓ Berilgan", location.getText().toString());
        assertFalse(location.isEnabled());
        perms.findViewById(R.id.btn_continue).performClick();
        assertNull(next(perms));                           // background location still missing
        assertFalse(perms.isFinishing());

        // Battery exemption and background location are granted outside the activity, so only the
        // pause and resume cycle refreshes those rows.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app).grantPermissions(ACCESS_BACKGROUND_LOCATION);
        controller.pause().resume();
        assertEquals("✓ Berilgan", text(perms, R.id.status_battery));
        assertEquals("✓ Berilgan", text(perms, R.id.status_bg_location));
        perms.findViewById(R.id.btn_continue).performClick();
        // With these granted, Continue opens LoginActivity and finishes this screen.
        assertEquals(LoginActivity.class.getName(), next(perms));
        assertTrue(perms.isFinishing());
    }
}
