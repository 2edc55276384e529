package com.app.photo.facewarp;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.app.photo.facewarp.help.KeyProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    Application app;
    BackendServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    @Test
    public void onlineStoresAdIdsAndOpensHome() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        server = BackendServer.start(new KeyProvider(app).getKey());
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = Waits.until(() -> shadowOf(app).peekNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("myprefadmob", 0);
        assertEquals("ca-app-pub-0000000000000000/1000000001", prefs.getString("Banner_Ad_Id", null));
        assertEquals("ca-app-pub-0000000000000000/1000000002", prefs.getString("Full_Ad_Id", null));
    }
}
