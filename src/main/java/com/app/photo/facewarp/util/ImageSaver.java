package com.app.photo.facewarp.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap under "<external storage>/Face Warp", adds it to the media store where the store
 * accepts it and returns the file's path.
 */
public class ImageSaver {

    public static String saveImage(Bitmap bitmap, String name, ContentResolver resolver, String format)
            throws IOException {
        return saveImage(bitmap, "", name, resolver, format);
    }

    public static String saveImage(Bitmap bitmap, String folder, String name, ContentResolver resolver,
                                   String format) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Face Warp/" + folder);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot create " + dir);
        File file = new File(dir, name + "." + format);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + format);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        try {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException | SecurityException refused) {
            // a scoped-storage store refuses the _data row: the file stays saved all the same
        }
        return file.getAbsolutePath();
    }
}
