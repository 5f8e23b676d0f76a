/*
 * Robolectric tests that start the app from its launcher activity against a stub server seeded by
 * TestSupport. One checks that a new user passes the permissions screen to login; the other that a
 * logged-in driver with location granted skips to MainActivity, whose header fills after a real
 * sync reply.
 */
package uz.tezkortaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import uz.tezkortaxi.stub.StubServer;

/** Job 1: the manifest's launcher opens and routes as each onCreate says. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StubServer server;

    /**
     * Each test gets a freshly seeded stub server, stopped after the test.
     */
    @Before public void setUp() throws Exception { server = TestSupport.startServer(TestSupport.seed()); }
    @After public void tearDown() { server.stop(); }

    private Class<?> launcherClass() throws Exception {
        // Resolves the launcher from the manifest, so the test follows the manifest rather than a
        // fixed class.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher activity is expected.
        assertEquals(1, found.size());
        return Class.forName(found.get(0).activityInfo.name);
    }

    @Test
    public void newUserGoesFromLauncherToLogin() throws Exception {
        @SuppressWarnings("unchecked")
        Class<PermissionsActivity> launcher = (Class<PermissionsActivity>) launcherClass();
        assertEquals(PermissionsActivity.class, launcher);
        TestSupport.grantLocation();
        PermissionsActivity perms = Robolectric.buildActivity(launcher).setup().get();
        perms.findViewById(R.id.btn_continue).performClick();
        // The intent started by the click is reused to build the next screen.
        Intent next = shadowOf(perms).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.et_callsign));
        // Login must stay open for a driver without a session.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void loggedInDriverWithLocationSkipsToMainScreen() throws Exception {
        TestSupport.grantLocation();
        // A logged-in driver is what sends PermissionsActivity to MainActivity, as asserted below.
        TestSupport.login("101", "1234");
        // finish() in onCreate: Android goes straight to onDestroy, so only create runs here.
        PermissionsActivity perms = Robolectric.buildActivity(PermissionsActivity.class).create().get();
        assertTrue(perms.isFinishing());
        Intent next = shadowOf(perms).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The header is set only in onSyncData, so "#101" appears once a sync reply from the stub
        // server has reached the resumed activity.
        TestSupport.await("sync", () -> ((android.widget.TextView) main.findViewById(R.id.tv_callsign)).getText().toString().equals("#101"));
    }
}
