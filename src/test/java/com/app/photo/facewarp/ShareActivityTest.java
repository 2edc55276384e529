/*
 * Checks ShareActivity with a 90 by 120 blue bitmap in BitmapHolder and two 91 by 121 meshes sent
 * as extras. It covers the play and pause thread, the seek bar's blend, back, sharing before
 * saving, saving and sharing through the file provider, a failed save and the xlarge layout. setUp
 * clears the static savedImagePath and sets a fresh bitmap before every test, since static state
 * would otherwise carry over. The thread tests read currentPoints, running and animThread directly
 * and join with a three-second limit.
 */
package com.app.photo.facewarp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import com.app.photo.facewarp.util.BitmapHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * The grid HomeActivity builds: 91 * 121 points, two floats each, 22022 in all.
     */
    static final int N = 91 * 121 * 2;
    Application app = RuntimeEnvironment.getApplication();
    float[] src = new float[N], dst = new float[N];
    Intent intent;
    ActivityController<ShareActivity> controller;
    ShareActivity share;

    @Before
    public void setUp() {
        app.getSharedPreferences("myprefadmob", 0).edit().putString("Banner_Ad_Id", "").commit();
        ShareActivity.savedImagePath = null;
        BitmapHolder.bitmap = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        BitmapHolder.bitmap.eraseColor(0xFF3366CC);
        // src is a unit grid where point p sits at (p % 91, p / 91). dst shifts x by i % 7 and y
        // by minus i % 5, where i is the array index, so point 1 (i = 2) goes from (1, 0) to (3,
        // -2).
        for (int i = 0; i < N; i += 2) {
            src[i] = i / 2 % 91;
            src[i + 1] = i / 2 / 91;
            dst[i] = src[i] + i % 7;
            dst[i + 1] = src[i + 1] - i % 5;
        }
        intent = new Intent(app, ShareActivity.class).putExtra("src", src).putExtra("dst", dst);
        // setup runs create, start and resume, so the screen is live in every test.
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        share = controller.get();
    }

    void click(int id) {
        share.findViewById(id).performClick();
    }

    @Test
    public void playMovesMeshAndPauseStopsIt() throws Exception {
        click(R.id.animate_play);
        // The lambda gives null while currentPoints still equals src and gives a copy once it
        // differs, which proves the thread has moved the mesh.
        float[] first = Waits.until(() -> Arrays.equals(src, share.currentPoints) ? null : share.currentPoints.clone());
        // A further change shows the animation keeps stepping rather than moving once.
        Waits.until(() -> !Arrays.equals(first, share.currentPoints));
        click(R.id.animate_pause);
        // The bounded join makes a thread that ignores pause fail the assertion instead of hanging
        // the test.
        share.animThread.join(3000);
        assertFalse(share.animThread.isAlive());
        float[] paused = share.currentPoints.clone();
        // Points unchanged 200 ms after the join show that nothing else writes them.
        Thread.sleep(200);
        assertArrayEquals(paused, share.currentPoints, 0);
    }

    @Test
    public void pauseThenPlayLeavesOnlyTheNewThread() throws Exception {
        click(R.id.animate_play);
        // Waiting for running makes sure the old thread has really started before it is paused.
        Waits.until(() -> share.running);
        Thread old = share.animThread;
        click(R.id.animate_pause);
        click(R.id.animate_play);
        // Checked right after play with no join, so the pause and play pair must already have
        // ended the old thread.
        assertFalse(old.isAlive());
        click(R.id.animate_pause);
        share.animThread.join(3000);
    }

    @Test
    public void leavingWhilePlayingEndsTheAnimationThread() throws Exception {
        click(R.id.animate_play);
        Waits.until(() -> share.running);
        // Destroying the screen while it plays must end the thread within the join's limit.
        controller.pause().stop().destroy();
        share.animThread.join(3000);
        assertFalse(share.animThread.isAlive());
    }

    @Test
    public void opensBeforeAnyBannerIdIsStored() {
        app.getSharedPreferences("myprefadmob", 0).edit().remove("Banner_Ad_Id").commit();
        ShareActivity fresh = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertEquals(View.GONE, fresh.findViewById(R.id.adView).getVisibility());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void extraLargeScreenOpensLargeLayout() {
        // 80 dp in pixels at the current density; the xlarge qualifier makes the screen use the
        // layout that gives the play button this width.
        assertEquals(Math.round(80 * share.getResources().getDisplayMetrics().density),
                share.findViewById(R.id.animate_play).getLayoutParams().width);
    }

    @Test
    public void seekBarAt25ShowsMidpoint() {
        SeekBar bar = share.findViewById(R.id.animSeekbar);
        // The listener is called directly as if the user moved the bar; at 25 every coordinate
        // must be the midpoint (src + dst) / 2, so point 1's x shows 2.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 25, true);
        for (int i = 0; i < N; i++)
            assertEquals((src[i] + dst[i]) / 2, share.currentPoints[i], 1e-4);
    }

    @Test
    public void backOpensHome() {
        share.onBackPressed();
        assertTrue(share.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareBeforeSaveAsksToSave() {
        click(R.id.animate_share);
        // No image has been saved yet, so only a toast appears and nothing is started.
        assertEquals("Please Save Image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void saveWritesPngThenShareSendsItThroughProvider() throws Exception {
        click(R.id.animate_save);
        // Save opens a confirmation dialog, and its yes button starts the write.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.save_dialog_yes).performClick();
        // The toast is waited for because it may appear after the click returns.
        assertEquals("Image Saved in Face Warp Folder!", Waits.until(ShadowToast::getTextOfLatestToast));
        assertFalse(share.isFinishing());

        // The file lands in Face Warp/Face Warp under external storage, and it must be the only
        // one there.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Face Warp/Face Warp").listFiles();
        assertEquals(1, saved.length);
        byte[] png = Files.readAllBytes(saved[0].toPath());
        // Every PNG file begins with the byte 0x89 followed by the letters PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        click(R.id.animate_share);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image leaves the app as a content URI under the app's provider authority, not as a
        // file URI.
        assertEquals("content", stream.getScheme());
        assertEquals("com.app.photo.facewarp.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Face Warp/Face Warp/" + saved[0].getName()));
    }

    @Test
    public void failedSaveSaysSoAndClosesScreen() throws Exception {
        // A plain file named Face Warp makes mkdirs fail for the folder inside it, so ImageSaver
        // throws IOException.
        File blocker = new File(Environment.getExternalStorageDirectory(), "Face Warp");
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        click(R.id.animate_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_dialog_yes).performClick();
        assertEquals("Image could not be saved!", Waits.until(ShadowToast::getTextOfLatestToast));
        // On failure the screen finishes and savedImagePath stays null.
        assertTrue(share.isFinishing());
        assertNull(ShareActivity.savedImagePath);
    }
}
