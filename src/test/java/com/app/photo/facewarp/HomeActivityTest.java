/*
 * Checks HomeActivity under Robolectric in three ways: picking a registered 40 by 40 PNG and
 * dragging from its centre, the My Creation button, and the banner's visibility. start stores the
 * banner ID in myprefadmob before building the activity, because onCreate reads it once. The drag
 * test relies on the 90 by 120 mesh and on warp giving full weight at the touch point.
 */
package com.app.photo.facewarp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.photo.facewarp.util.BitmapHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    HomeActivity start(String bannerId) {
        // commit writes at once, before the activity is built and reads the value.
        app.getSharedPreferences("myprefadmob", 0).edit().putString("Banner_Ad_Id", bannerId).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void pickedPhotoDraggedThenNextOpensShareWithWarpedMesh() {
        HomeActivity home = start("");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver hands back these bytes when HomeActivity opens the URI.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        home.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the pick through onActivityResult, which decodes the PNG and lays out the mesh.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // Drag from the photo's centre, mesh point (45, 60), by (10, 5).
        float x = BitmapHolder.bitmap.getWidth() / 2f, y = BitmapHolder.bitmap.getHeight() / 2f;
        // The WarpView is the holder's only child after showPhoto.
        View warp = ((ViewGroup) home.findViewById(R.id.warpHolder)).getChildAt(0);
        // DOWN records the start point; the MOVE then warps by (10, 5) from it.
        warp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        warp.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 10, y + 5, 0));
        home.findViewById(R.id.btn_warp_done).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        float[] src = next.getFloatArrayExtra("src"), dst = next.getFloatArrayExtra("dst");
        assertEquals(91 * 121 * 2, src.length);
        // Point (45, 60) is entry 60 * 91 + 45 = 5505 in the row-major grid, doubled for x and y
        // pairs: k = 11010.
        int k = (60 * 91 + 45) * 2;
        // Column 45 of 90 lies exactly at the centre, so src x equals x; at distance 0 the weight
        // is 1, so dst moves by the whole drag.
        assertEquals(x, src[k], 1e-3);
        assertEquals(x + 10, dst[k], 1e-3);
        assertEquals(y + 5, dst[k + 1], 1e-3);
        // The corner is far from the drag and stays put.
        assertEquals(src[0], dst[0], 0);
        assertEquals(src[1], dst[1], 0);
    }

    @Test
    public void myCreationButtonOpensMyCreation() {
        HomeActivity home = start("");
        home.findViewById(R.id.btn_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerShowsWithAdIdAndIsGoneWithout() {
        // Two separate activities, each reading the ID stored just before it.
        assertEquals(View.VISIBLE, start("ca-app-pub-1/2").findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, start("").findViewById(R.id.adView).getVisibility());
    }
}
