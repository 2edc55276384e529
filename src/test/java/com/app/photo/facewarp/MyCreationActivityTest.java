/*
 * Checks MyCreationActivity against images written with ImageSaver. It covers the page label, the
 * empty state, delete with confirmation, delete after leaving and returning, and a missing banner
 * ID. Each test stores an empty banner ID first and tears its screen down afterwards, because
 * ImagePagerAdapter keeps its image list in a static field. The delete tests press the dialog's
 * positive button and idle the main looper, then check that only the shown file is gone.
 */
package com.app.photo.facewarp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.photo.facewarp.adapter.ImagePagerAdapter;
import com.app.photo.facewarp.util.ImageSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MyCreationActivity> controller;

    @Before
    public void setUp() {
        app.getSharedPreferences("myprefadmob", 0).edit().putString("Banner_Ad_Id", "").commit();
    }

    /** Saves as ShareActivity does, under "Face Warp/<app_name>". */
    String save(String name) throws Exception {
        // The folder "Face Warp" is joined to ImageSaver's own "/Face Warp/", so files land in
        // Face Warp/Face Warp; saving the same name again overwrites the file.
        return ImageSaver.saveImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "Face Warp", name,
                app.getContentResolver(), "png");
    }

    MyCreationActivity start() {
        // controller is kept so tearDown can end this screen.
        controller = Robolectric.buildActivity(MyCreationActivity.class).setup();
        return controller.get();
    }

    /** The pagers share ImagePagerAdapter's static list: a screen left open would see a later one's. */
    @After
    public void tearDown() {
        // A test that never starts a screen leaves controller null, since each test gets a fresh
        // instance.
        if (controller != null)
            controller.pause().stop().destroy();
    }

    @Test
    public void twoSavedImagesShowFirstOfTwo() throws Exception {
        save("a");
        save("b");
        TextView label = start().findViewById(R.id.num_frame);
        // The label is the 1-based page number over the image count.
        assertEquals("1 / 2", label.getText().toString());
    }

    @Test
    public void noSavedImagesShowEmptyLayoutWithoutDelete() {
        MyCreationActivity screen = start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptycontent).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.image_delete).getVisibility());
    }

    @Test
    public void deleteYesRemovesShownImageAndReopens() throws Exception {
        save("a");
        save("b");
        MyCreationActivity screen = start();
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // The paths are read before deleting, while the static list still holds them.
        File shown = new File(ImagePagerAdapter.images.get(1).getPath());
        File other = new File(ImagePagerAdapter.images.get(0).getPath());

        screen.findViewById(R.id.image_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the delete posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shown.exists());
        assertTrue(other.exists());
        // After a delete the screen finishes and starts itself again to reload the list.
        assertTrue(screen.isFinishing());
        assertEquals(MyCreationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterLeavingAndReturningDeleteRemovesTheFirstPageShown() throws Exception {
        save("a");
        save("b");
        MyCreationActivity screen = start();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        // After the restart the pager is back on page 0, and delete must act on that page, not on
        // the one chosen before leaving.
        controller.pause().stop().restart().start().resume();
        assertEquals(0, pager.getCurrentItem());
        File shown = new File(ImagePagerAdapter.images.get(0).getPath());
        File other = new File(ImagePagerAdapter.images.get(1).getPath());

        screen.findViewById(R.id.image_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shown.exists());
        assertTrue(other.exists());
    }

    @Test
    public void opensBeforeAnyBannerIdIsStored() {
        // remove, unlike the empty string stored in setUp, leaves no key at all.
        app.getSharedPreferences("myprefadmob", 0).edit().remove("Banner_Ad_Id").commit();
        assertEquals(View.GONE, start().findViewById(R.id.adView).getVisibility());
    }
}
