/*
 * Pages through a list of gallery images, inflating viewpager_item for each position and loading
 * the file at the image's path with Picasso. The image is fitted to its view, and viewpagerload is
 * shown while it loads or if loading fails. The list sits in a static field, so every adapter
 * instance shares it and the most recently constructed adapter replaces it.
 */
package com.app.photo.facewarp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.photo.facewarp.R;
import com.app.photo.facewarp.model.GalleryImage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    LayoutInflater inflater;
    public static ArrayList<GalleryImage> images;
    Context context;


    public ImagePagerAdapter(Context context, ArrayList<GalleryImage> images) {
        this.context = context;
        ImagePagerAdapter.images = images;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.viewpager_item, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        // getPath is read as a file-system path; a missing or unreadable file leaves the error
        // drawable in place.
        File file = new File(images.get(position).getPath());
        Picasso.with(context).load(file)
                .placeholder(R.drawable.viewpagerload)
                .error(R.drawable.viewpagerload)
                .fit()
                .into(imageView);
        container.addView(itemView);
        return itemView;
    }

    // Removes the page view once the pager no longer needs it
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts to RelativeLayout, so the root of viewpager_item must be a RelativeLayout or this
        // throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so a page matches its
        // key only by reference identity.
        return view == ((RelativeLayout) object);
    }

}
