/*
 * Shows the files in the app's folder on external storage as swipeable pages and lets the user
 * delete the one on screen. onCreate wires the toolbar, the banner ad, the views and the
 * listeners. Each onResume then calls loadImages, which rebuilds the list and adapter and switches
 * between the empty view and the delete button. The page listener tracks the visible page in
 * currentPosition and updates the "n / count" counter. Deleting removes that page's file and
 * restarts the activity, so the folder is read again.
 */
package com.app.photo.facewarp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.photo.facewarp.adapter.ImagePagerAdapter;
import com.app.photo.facewarp.model.GalleryImage;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MyCreationActivity extends AppCompatActivity {
    ImagePagerAdapter adapter;
    String appName;
    private ArrayList<GalleryImage> items;
    private File[] files;

    ImageView deleteButton;


    int currentPosition;
    /**
     * Empties items first, so repeated onResume calls never stack duplicate entries. Every entry
     * that listFiles returns becomes one GalleryImage, in the order given, with no filter on type.
     * If the folder is not a directory, items stays empty and the empty layout is shown. appName
     * must already be set, which onCreate does before the first onResume.
     */
    private void loadImages() {
        items.clear();
        folder = new File(Environment.getExternalStorageDirectory() + "/Face Warp"+"/"+appName);
        if (folder.isDirectory()) {
            files = folder.listFiles();

            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String path = file.getAbsolutePath();
                GalleryImage gi = new GalleryImage();
                gi.setPath(path);
                items.add(gi);
            }

        }
        adapter = new ImagePagerAdapter(this, items);
        viewPager.setAdapter(adapter);
        // The new adapter shows the first page again, so delete must act on that page too.
        currentPosition = 0;
        if (adapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    File folder;
    ViewPager viewPager;
    TextView num_frame;
    LinearLayout emptyLayout;

    /**
     * False after onCreate and onResume, true after onPause, onStop and onDestroy.
     */
    boolean paused;

    SharedPreferences prefs;

    /**
     * Compares the time saved in the preferences when the user last left the app through the
     * banner with the current time. The default "0" counts as never. Example: stored 1,000,000 ms
     * and now 1,050,000 ms gives a diff of 50,000, which is within the 100,000 ms (100 s) window,
     * so true is passed. Either way the banner is loaded.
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

    AdView adView;

    /**
     * Loads the banner into the adView built in onCreate and registers a listener. When the user
     * leaves the app from the ad, the current time is written as a string, which is the form
     * showBannerIfDue parses back with Long.valueOf. commit writes synchronously.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);

        // ShareActivity opens the same "myprefadmob" file, so both screens share the ad unit ID
        // and the banner timing.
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
            }
        });
        paused = false;

        // Until "Banner_Ad_Id" is stored, the empty default hides the banner.
        final String AD_UNIT_ID = prefs.getString("Banner_Ad_Id", "");

        final LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        // The AdView joins the layout even when its container is hidden just below.
        bottomLayout.addView(adView);
        if (AD_UNIT_ID.equals("") && AD_UNIT_ID.isEmpty()) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        showBannerIfDue();

        // Created here because loadImages, first run from onResume after onCreate, clears and
        // refills this list.
        items=new ArrayList<GalleryImage>();
        appName=getResources().getString(R.string.app_name);


        // These views must be found before onResume, because loadImages uses viewPager,
        // emptyLayout and deleteButton.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        num_frame = (TextView) findViewById(R.id.num_frame);
        emptyLayout = (LinearLayout) findViewById(R.id.emptycontent);
        deleteButton = (ImageView) findViewById(R.id.image_delete);


        // The confirm dialog cannot be dismissed by back or by an outside touch. Only "Yes"
        // deletes, and "No" just closes it.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyCreationActivity.this);


                    builder.setTitle("Confirm delete");
                    builder.setMessage("Are you sure you want to delete this photo?");
                    builder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // currentPosition is 0 after each load, which matches the first page.
                            // After that it changes only through the page listener below.
                            File fileDelete = new File(ImagePagerAdapter.images.get(currentPosition).getPath());

                            fileDelete.delete();

                            // also restart the MyCreationActivity now
                            Intent intent = new Intent(MyCreationActivity.this, MyCreationActivity.class);

                            // The new instance runs onCreate and onResume again, so loadImages
                            // rereads the folder without the deleted file. finish removes the old
                            // instance from the back stack.
                            startActivity(intent);
                            finish();

                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Shows a 1-based position over the total. Example: page index 0 of 3 pages shows
                // "1 / 3".
                num_frame.setText((position + 1)
                        + " / " + adapter.getCount());

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = true;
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
        // Reloading here picks up images saved elsewhere while this screen was in the background.
        loadImages();

    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;

    }


}
