/*
 * Shrinks photos: each path is decoded at a power-of-two sample size so its longest side ends up
 * at most MAX_SIDE, then written as a quality-80 JPEG into a "compressed" folder in the app's
 * cache directory. compressedImagesPaths keeps the input order, and each image that fails falls
 * back to its original path.
 */
package net.cylalix.app.eyu.ui.archives.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.cylalix.app.eyu.EyuApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class CompressImage {
    /** Longest side of a compressed copy, in pixels. */
    private static final int MAX_SIDE = 1280;

    /**
     * Writes a scaled-down JPEG copy of each image and returns the copies' paths in the same
     * order. An image that can't be decoded or written keeps its own path.
     */
    public static ArrayList<String> compressedImagesPaths(ArrayList<String> paths) {
        ArrayList<String> result = new ArrayList<>();
        // Reads the static application instance, so EyuApplication.onCreate must have run first.
        File dir = new File(EyuApplication.I.getCacheDir(), "compressed");
        dir.mkdirs();
        for (String path : paths) {
            result.add(compress(path, dir));
        }
        return result;
    }

    private static String compress(String path, File dir) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size; for an unreadable file the width and height stay
        // non-positive and the path is returned as it is.
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return path;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles until the scaled side fits: a 4000-pixel side tries 1 and 2 and stops at 4,
        // decoding to about 1000 pixels; a side of 1280 or less keeps 1.
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Keeps the base name and swaps the extension, so "a.png" becomes "a.jpg"; a name whose
        // only dot is at index 0 keeps the whole name and gets ".jpg" added.
        File out = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            // Runs after the return value is chosen, so the bitmap is freed on both the success
            // and the failure path.
            bitmap.recycle();
        }
    }
}
