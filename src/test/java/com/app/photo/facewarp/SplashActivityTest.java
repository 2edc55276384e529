/*
 * Robolectric tests that drive SplashActivity through its startup branches: asking for storage
 * permission and finishing on denial, fetching ad IDs from the local BackendServer, showing the
 * server's refusal, reporting a failed request, the offline delay, refusing a device with a listed
 * package, and keeping referral extras. Each test builds the activity with setup(), which runs it
 * up to resumed. Network answers arrive on the main looper, so the tests poll through Waits.until.
 * A test that needs the server starts it itself, and tearDown stops it.
 */
package com.app.photo.facewarp;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.app.photo.facewarp.help.KeyProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Gives each test a fresh directory that is deleted afterwards; one test writes its own server
     * data file here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app;
    SharedPreferences prefs;
    BackendServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tests read the ad IDs and referral values from this preferences file; mode 0 is
        // MODE_PRIVATE.
        prefs = app.getSharedPreferences("myprefadmob", 0);
    }

    @After
    public void tearDown() {
        // Tests that need no network leave server null; stopping it releases the fixed port 18765
        // so the next test can bind it again.
        if (server != null)
            server.stop();
    }

    void grantStorage() {
        // With both permissions already granted, the activity goes past the permission request to
        // its network and device checks.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Makes Robolectric's package manager report the package as installed, which is how the
        // tests switch on the package checks.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    String alertMessage() throws Exception {
        // The dialog only appears after the HTTP answer reaches the main looper, so Waits.until
        // idles the looper and polls for up to 10 s.
        return Waits.until(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog == null ? null : shadowOf(dialog).getMessage().toString();
        });
    }

    @Test
    public void firstStartAsksForStorageAndDenialFinishes() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Request code 1 and the activity's own storagePermissions array, with both permissions
        // denied.
        activity.onRequestPermissionsResult(1, activity.storagePermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied, Please allow to proceed !", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineStoresAdIdsAndOpensHome() throws Exception {
        grantStorage();
        // The key comes from KeyProvider, so the server decrypts requests and encrypts answers
        // with the key the app uses.
        server = BackendServer.start(new KeyProvider(app).getKey());
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = Waits.until(() -> shadowOf(app).peekNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // These IDs are the ones the default data file lists for this app.
        assertEquals("ca-app-pub-0000000000000000/1000000001", prefs.getString("Banner_Ad_Id", null));
        assertEquals("ca-app-pub-0000000000000000/1000000002", prefs.getString("Full_Ad_Id", null));
    }

    @Test
    public void unknownAppShowsTheServersMessage() throws Exception {
        grantStorage();
        File data = folder.newFile("data.json");
        // With an empty apps list, adConfig matches nothing and answers Status false with the
        // refusal message.
        Files.write(data.toPath(), "{\"apps\": [], \"quizzes\": []}".getBytes("utf-8"));
        server = BackendServer.start(new KeyProvider(app).getKey(), data);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("This application is not registered.", alertMessage());
        // Peek, not get: after a refusal, no activity has been started.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void failedRequestAsksToCheckTheConnection() throws Exception {
        grantStorage();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("Please check your Internet connection", alertMessage());
    }

    @Test
    public void offlineClearsAdIdsAndOpensHomeAfterThreeSeconds() {
        grantStorage();
        prefs.edit().putString("Banner_Ad_Id", "old").putString("Full_Ad_Id", "old").commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity take its offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();

        // 2900 ms is just under the 3 s delay; the further 200 ms brings the total to 3100 ms,
        // past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The offline path overwrites the stale "old" IDs with empty strings.
        assertEquals("", prefs.getString("Banner_Ad_Id", null));
        assertEquals("", prefs.getString("Full_Ad_Id", null));
    }

    @Test
    public void rootedDeviceIsRefused() throws Exception {
        grantStorage();
        install("com.topjohnwu.magisk");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("Application Not Supported in this Device.", alertMessage());
    }

    @Test
    public void referralExtrasAreKeptOnlyWithTheDailyTaskAppInstalled() {
        // The same intent is used for both launches, so only the installed package differs between
        // them.
        Intent referral = new Intent(app, SplashActivity.class).putExtra("RegisterId", 11).putExtra("DeviceId", 22)
                .putExtra("UniqueId", "u-33").putExtra("OfferId", 44);
        Robolectric.buildActivity(SplashActivity.class, referral).setup();
        // The first launch gives 0 and "" rather than the defaults -1 and null, so without the
        // package the activity still writes these keys, with empty values.
        assertEquals(0, prefs.getInt("RegisterId", -1));
        assertEquals("", prefs.getString("UniqueId", null));

        install("com.dailytaskapp");
        Robolectric.buildActivity(SplashActivity.class, referral).setup();
        assertEquals(11, prefs.getInt("RegisterId", -1));
        assertEquals(22, prefs.getInt("DeviceId", -1));
        assertEquals("u-33", prefs.getString("UniqueId", null));
        assertEquals(44, prefs.getInt("OfferId", -1));
    }
}
