/*
 * Lets the user pick an image, fits it to the warp area, lays a 90 by 120 cell grid of mesh points
 * over it and lets drags pull nearby points, then hands both meshes to ShareActivity.
 * onActivityResult decodes the picked image and calls showPhoto. showPhoto stores the scaled
 * bitmap in BitmapHolder, builds srcPoints and a copy in dstPoints, and adds a WarpView.
 * WarpView's touches call warp on dstPoints and its onDraw draws BitmapHolder.bitmap through them.
 * Before any photo is shown both arrays are null. A banner ad is loaded from the stored unit ID.
 */
package com.app.photo.facewarp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.photo.facewarp.util.BitmapHolder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;

/**
 * The hub: picks a photo, lets the user warp it by dragging on it, then opens ShareActivity with
 * the regular mesh ("src") and the warped one ("dst"). It also opens My Creation.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that ties the GET_CONTENT result back to onActivityResult.
     */
    static final int PICK_IMAGE = 1;
    // ShareActivity draws the same 90 by 120 mesh, so each array holds (91 * 121) * 2 floats.
    static final int MESH_WIDTH = 90;
    static final int MESH_HEIGHT = 120;

    /**
     * The undistorted grid, row by row, with x then y for each point.
     */
    float[] srcPoints;
    /**
     * Starts as a copy of srcPoints; warp edits it in place and WarpView draws with it.
     */
    float[] dstPoints;
    FrameLayout warpHolder;
    Button doneButton;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        warpHolder = (FrameLayout) findViewById(R.id.warpHolder);
        doneButton = (Button) findViewById(R.id.btn_warp_done);
        doneButton.setOnClickListener(this);
        findViewById(R.id.btn_pick).setOnClickListener(this);
        findViewById(R.id.btn_creation).setOnClickListener(this);

        // SplashActivity stores the banner ID; an empty one hides the banner's container.
        SharedPreferences prefs = getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
        // The default empty string makes a missing key behave like an empty one.
        String adUnitId = prefs.getString("Banner_Ad_Id", "");
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        bottomLayout.addView(adView);
        bottomLayout.setVisibility(adUnitId.isEmpty() ? View.GONE : View.VISIBLE);
        // The ad is requested even when its container is gone.
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pick:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
                break;
            case R.id.btn_warp_done:
                Intent share = new Intent(this, ShareActivity.class);
                // If no photo was picked yet, both extras carry null arrays.
                share.putExtra("src", srcPoints);
                share.putExtra("dst", dstPoints);
                startActivity(share);
                break;
            case R.id.btn_creation:
                startActivity(new Intent(this, MyCreationActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and replies without a URI.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Bitmap picked = null;
        // Any failure to open or decode leaves picked null; decodeStream also returns null for
        // data that is not an image.
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            picked = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (picked == null) {
            Toast.makeText(this, "Cannot open this photo", Toast.LENGTH_SHORT).show();
            return;
        }
        showPhoto(picked);
    }

    /**
     * Scales the photo to fit the warp area (the screen before the first layout), makes it the
     * shared bitmap and lays a regular mesh over it.
     */
    void showPhoto(Bitmap picked) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Before the first layout the holder measures 0, so the screen size is used instead.
        float width = warpHolder.getWidth() > 0 ? warpHolder.getWidth() : dm.widthPixels;
        float height = warpHolder.getHeight() > 0 ? warpHolder.getHeight() : dm.heightPixels;
        // The smaller ratio fits the whole photo inside the area at its own proportions: a 40 by
        // 40 photo in a 480 by 800 area gets scale min(12, 20) = 12 and becomes 480 by 480.
        float scale = Math.min(width / picked.getWidth(), height / picked.getHeight());
        // Math.max(1, ...) keeps each side at least one pixel, since createScaledBitmap rejects
        // zero.
        BitmapHolder.bitmap = Bitmap.createScaledBitmap(picked, Math.max(1, Math.round(picked.getWidth() * scale)),
                Math.max(1, Math.round(picked.getHeight() * scale)), true);

        // 91 by 121 points, two floats each: (90 + 1) * (120 + 1) * 2 = 22022 floats.
        srcPoints = new float[(MESH_WIDTH + 1) * (MESH_HEIGHT + 1) * 2];
        int k = 0;
        for (int row = 0; row <= MESH_HEIGHT; row++) {
            for (int col = 0; col <= MESH_WIDTH; col++) {
                // Point (col, row) sits at col/90 of the width and row/120 of the height, so the
                // last column and row lie on the right and bottom edges; in a 480-wide bitmap
                // column 45 is at x 240.
                srcPoints[k++] = BitmapHolder.bitmap.getWidth() * col / (float) MESH_WIDTH;
                srcPoints[k++] = BitmapHolder.bitmap.getHeight() * row / (float) MESH_HEIGHT;
            }
        }
        // clone gives dst its own array, so warping never alters src.
        dstPoints = srcPoints.clone();
        // Removing old views makes a second pick replace the WarpView instead of stacking another.
        warpHolder.removeAllViews();
        warpHolder.addView(new WarpView(this));
        doneButton.setEnabled(true);
    }

    /**
     * Moves the mesh points near (x, y) by (dx, dy): fully at the touch, less with distance, and
     * not at all past a quarter of the photo's shorter side.
     */
    void warp(float x, float y, float dx, float dy) {
        // For a 480 by 480 bitmap the radius is 120. The weight falls linearly from 1 at the touch
        // to 0 at the radius, so a point 60 pixels away moves by half of (dx, dy).
        float radius = Math.min(BitmapHolder.bitmap.getWidth(), BitmapHolder.bitmap.getHeight()) / 4f;
        // Distance is measured from the already warped positions, so repeated drags build on each
        // other.
        for (int i = 0; i < dstPoints.length; i += 2) {
            float distance = (float) Math.hypot(dstPoints[i] - x, dstPoints[i + 1] - y);
            if (distance < radius) {
                float weight = 1 - distance / radius;
                dstPoints[i] += dx * weight;
                dstPoints[i + 1] += dy * weight;
            }
        }
    }

    /**
     * Turns drags into warp calls and draws the photo through dstPoints.
     */
    class WarpView extends View {
        float lastX, lastY;

        public WarpView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only moves warp; the offset is from the previous event's position, which DOWN and
            // each MOVE record below.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                warp(lastX, lastY, event.getX() - lastX, event.getY() - lastY);
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The mesh sizes must match the grid built in showPhoto, or drawBitmapMesh finds too
            // few points in the array.
            canvas.drawBitmapMesh(BitmapHolder.bitmap, MESH_WIDTH, MESH_HEIGHT, dstPoints, 0, null, 0, null);
        }
    }
}
