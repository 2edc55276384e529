/*
 * Plays a warp animation of the bitmap held in BitmapHolder, moving between the mesh points passed
 * as the "src" and "dst" intent extras. The user can also scrub the warp by hand, save the framed
 * view as a PNG and share the saved file. MeshView draws the bitmap through currentPoints. Both
 * the seek bar listener and the animation thread in run rewrite currentPoints and then request a
 * redraw. Saving captures viewHolder in an AsyncTask and stores the path in the static
 * savedImagePath, which share needs to build a FileProvider URI.
 */
package com.app.photo.facewarp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.app.photo.facewarp.util.BitmapHolder;
import com.app.photo.facewarp.util.ImageSaver;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener, Runnable {
    /**
     * Static, so it keeps the path of the last save made in this process, including one made by an
     * earlier instance of this screen.
     */
    public static String savedImagePath;
    ImageView shareButton;
    ImageView playButton;
    ImageView pauseButton;
    ImageView saveButton;
    View meshView;
    Bitmap bitmap;
    Thread animThread;
    /**
     * srcPoints and dstPoints come unchanged from the intent. The animation and the seek bar only
     * ever write into currentPoints.
     */
    float[] srcPoints;
    float[] dstPoints;
    /**
     * The vertex array that MeshView draws. It starts as a copy of dstPoints, so the first frame
     * shows the full warp, matching seek bar progress 50.
     */
    float[] currentPoints;

    SeekBar seekBar;
    RelativeLayout animLayout;
    FrameLayout viewHolder;// for saving image
    int shareClicks;
    boolean paused;
    AdView adView;

    String appName;

    /**
     * The output is sized to BitmapHolder.bitmap, not to the view, so any part of the view beyond
     * those dimensions is clipped. RGB_565 keeps 16 bits per pixel and no alpha.
     */
    public static Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(BitmapHolder.bitmap.getWidth(),
                BitmapHolder.bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        v.draw(c);

        return b;
    }

    /**
     * Play checks this flag to avoid starting a second run, pause clears it, and run sets it when
     * it begins.
     */
    boolean running = false;
    /**
     * Step counter for run. It counts 1 to 100 in each cycle, then returns to 0.
     */
    int frame = 0;

    /**
     * Play always restarts from src at frame 0, wherever pause stopped. A thread that a pause left
     * sleeping is stopped first, so only one thread steps the points and the frame.
     */
    private void startAnimation() {
        if (animThread != null) {
            animThread.interrupt();
            try {
                animThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        animThread = new Thread(this);
        // Cloned so that the in-place steps in run never change srcPoints.
        currentPoints = srcPoints.clone();
        frame = 0;
        animThread.start();
    }

    SharedPreferences prefs;

    /**
     * Uses the same 100-second rule and the same preferences as MyCreationActivity.
     */
    private void showBannerIfDue() {
        String str = prefs.getString("last_banner_timing", "0");
        long bannerTiming = Long.valueOf(str);
        long currentTiming = System.currentTimeMillis();
        long diff = (currentTiming - bannerTiming);
        if (diff <= 100000 && bannerTiming != 0)
            loadBannerAd(true);
        else
            loadBannerAd(false);

    }

    /**
     * Loads the banner into the AdView built in onCreate. If the user leaves the app through the
     * ad, the current time is saved as a string for showBannerIfDue to parse on a later screen.
     */
    public void loadBannerAd(boolean ifObstructed) {

        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").addTestDevice("").build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                String currentTimeStr = Long.toString(System.currentTimeMillis());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last_banner_timing", currentTimeStr);
                editor.commit();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

        });

    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch, so the user must choose. It
     * is shown only while the activity is not finishing, because showing a window for a finishing
     * activity can fail.
     */
    @SuppressLint("InlinedApi")
    public void showSaveDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_save_dialog);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        ImageView dialogSave = (ImageView) dialog
                .findViewById(R.id.save_dialog_yes);
        dialogSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveImageAsync();
                dialog.dismiss();
            }
        });
        ImageView dialogCancel = (ImageView) dialog
                .findViewById(R.id.save_dialog_no);
        dialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        if (!isFinishing())
            dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    public void saveImageAsync() {

        // onPreExecute shows the progress dialog on the main thread. doInBackground captures and
        // saves the image. onPostExecute closes the dialog and reports the outcome, so the
        // ProgressDialog field is always set before it is dismissed.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;
            boolean failed;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    appName = getResources().getString(R.string.app_name);

                    // The name is "camerafile" followed by the local time in year, month and day,
                    // an underscore, then hour, minute and second. Two saves within the same
                    // second therefore get the same name.
                    String imgName = "camerafile"
                            + new SimpleDateFormat("yyyyMMdd_HHmmss")
                            .format(new Date());
                    // An empty app name selects the ImageSaver overload without the name argument.
                    // Any other value is passed along with the image name.
                    if (appName != null && appName.isEmpty()) {

                        savedImagePath = ImageSaver.saveImage(
                                captureView(viewHolder), imgName, getContentResolver(), "png");
                    } else {

                        savedImagePath = ImageSaver.saveImage(
                                captureView(viewHolder), appName, imgName, getContentResolver(), "png");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure onPostExecute says so and finishes the activity on the main thread.
                    failed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Closed before either toast, so the spinner never stays up once the save has
                // ended.
                progressDialog.dismiss();
                if (failed) {
                    Toast.makeText(getApplicationContext(), "Image could not be saved!",
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                Toast.makeText(getApplicationContext(), "Image Saved in Face Warp Folder!",
                        Toast.LENGTH_LONG).show();

            }

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(ShareActivity.this, "Loading...", "Saving photo to album...");
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {

        // Back does not return to the previous screen. It closes this one and opens HomeActivity.
        finish();
        startActivity(new Intent(ShareActivity.this,HomeActivity.class));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each button gives itself the circle background and clears it from the other three, so
        // only the last action tapped is marked.
        switch (v.getId()) {

            case R.id.animate_play:
                playButton.setBackgroundResource(R.drawable.circle);
                pauseButton.setBackgroundResource(0);
                saveButton.setBackgroundResource(0);
                shareButton.setBackgroundResource(0);
                // Guarded so that tapping play again during playback does not restart the cycle.
                if (!running)
                    startAnimation();
                break;

            case R.id.animate_pause:
                playButton.setBackgroundResource(0);
                pauseButton.setBackgroundResource(R.drawable.circle);
                saveButton.setBackgroundResource(0);
                shareButton.setBackgroundResource(0);
                // run sees the cleared flag at its next loop check and exits. The points stay
                // where they stopped until play restarts from src.
                running = false;
                break;
            case R.id.animate_save:
                playButton.setBackgroundResource(0);
                pauseButton.setBackgroundResource(0);
                saveButton.setBackgroundResource(R.drawable.circle);
                shareButton.setBackgroundResource(0);
                showSaveDialog();
                break;
            case R.id.animate_share:
                playButton.setBackgroundResource(0);
                pauseButton.setBackgroundResource(0);
                saveButton.setBackgroundResource(0);
                shareButton.setBackgroundResource(R.drawable.circle);

                shareClicks = shareClicks + 1;

                // Sharing requires a previous save, because only a file on disk can be attached.
                if (savedImagePath != null) {
                    intent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    intent.setType("image/png");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

                    Uri imageUri;
                    File file = new File(savedImagePath);
                    // The authority is the package name plus ".provider". FileProvider throws if
                    // no provider with that authority is declared or if the file lies outside its
                    // configured paths.
                    imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);

                    startActivity(Intent.createChooser(intent, "Share Image!"));
                } else {
                    Toast.makeText(
                            this,
                            "Please Save Image",
                            Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MeshView's constructor copies BitmapHolder.bitmap into the bitmap field, so the holder
        // must be filled before this screen opens. requestWindowFeature must come before
        // setContentView, because the platform rejects feature requests once content is set.
        meshView = new MeshView(ShareActivity.this);

        // hide the window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // pick the layout by screen size
        switch (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) {
            // Large and extra-large screens use the large layout. Normal, small and undefined
            // sizes all use activity_share.
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                setContentView(R.layout.activity_share_large);
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                setContentView(R.layout.activity_share);
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            default:
                setContentView(R.layout.activity_share);
                break;
        }

        prefs = getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(ShareActivity.this,HomeActivity.class));
            }
        });

        paused = false;
        final String AD_UNIT_ID = prefs.getString("Banner_Ad_Id", "");

        final LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        bottomLayout.addView(adView);
        if (AD_UNIT_ID.equals("") && AD_UNIT_ID.isEmpty()) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        showBannerIfDue();

        this.playButton = (ImageView) findViewById(R.id.animate_play);
        this.playButton.setOnClickListener(this);

        this.pauseButton = (ImageView) findViewById(R.id.animate_pause);
        this.pauseButton.setOnClickListener(this);

        this.saveButton = (ImageView) findViewById(R.id.animate_save);
        this.saveButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.animate_share);
        shareButton.setOnClickListener(this);

        Intent intent;
        intent = getIntent();
        // Both extras must be present: with "dst" missing, the clone below fails on null. The two
        // arrays need the same length, because every loop indexes srcPoints, dstPoints and
        // currentPoints together.
        srcPoints = intent.getFloatArrayExtra("src");
        dstPoints = intent.getFloatArrayExtra("dst");
        currentPoints = dstPoints.clone();

        seekBar = (SeekBar) findViewById(R.id.animSeekbar);
        // The range 0 to 50 maps linearly onto the warp: 0 is src and 50 is dst. The
        // setProgress(50) below matches the initial copy of dst.
        seekBar.setMax(50);

        animLayout = (RelativeLayout) findViewById(R.id.animLayout);
        viewHolder = (FrameLayout) findViewById(R.id.animViewHolder);

        seekBar.setProgress(50);
        // Index 0 draws the mesh before any other children of viewHolder, so they appear on top of
        // it and are captured with it on save.
        viewHolder.addView(meshView, 0);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Only drags while stopped are handled. The setProgress calls in run report
                // fromUser as false, so the thread's updates do not feed back here. Example: src
                // 10, dst 30, progress 25 gives 10 + 20 × 0.5 = 20.
                if (fromUser && !running) {

                    for (int i = 0; i < currentPoints.length; i++) {
                        currentPoints[i] = srcPoints[i]
                                + (dstPoints[i] - srcPoints[i]) * (progress / 50.0f);
                        meshView.invalidate();

                    }

                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = true;
        // Ends the animation thread, which would otherwise keep stepping after the screen is gone.
        running = false;
        // Releases the AdView created in onCreate.
        adView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    public void run() {
        running = true;

        try {
            // frame is reset to 0 at 100, so the 101 bound is never reached. Only running = false,
            // set by pause and at destroy and checked once per step, or an interrupt from the next
            // play ends the loop.
            while (frame++ < 101 && running) {
                if (frame < 50) {
                    seekBar.setProgress(frame);
                    for (int i = 0; i < currentPoints.length; i++)
                        currentPoints[i] += (dstPoints[i] - srcPoints[i]) / 50;
                    meshView.postInvalidate();
                } else if (frame > 50 && frame < 100) {
                    for (int i = 0; i < currentPoints.length; i++)
                        currentPoints[i] += (srcPoints[i] - dstPoints[i]) / 50;
                    meshView.postInvalidate();
                    seekBar.setProgress(50 - (frame - 50));
                } else if (frame == 50) {
                    // This swaps in a new array instead of stepping the old one. MeshView reads
                    // the field at every draw, so it picks up the new array.
                    currentPoints = dstPoints.clone();
                    meshView.postInvalidate();
                    Thread.sleep(1000);
                } else if (frame == 100) {
                    currentPoints = srcPoints.clone();
                    meshView.postInvalidate();
                    Thread.sleep(1000);
                    frame = 0;
                }
                Thread.sleep(50);

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * An inner class, so each draw reads the activity's bitmap and currentPoints fields at that
     * moment.
     */
    class MeshView extends View {
        public MeshView(Context context) {
            super(context);
            bitmap = BitmapHolder.bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // A mesh of 90 × 120 cells has 91 × 121 = 11,011 vertices. That needs 22,022 floats
            // from currentPoints, starting at offset 0. No colours or paint are used.
            canvas.drawBitmapMesh(bitmap, 90, 120, currentPoints, 0, null, 0,
                    null);
        }
    }
}
