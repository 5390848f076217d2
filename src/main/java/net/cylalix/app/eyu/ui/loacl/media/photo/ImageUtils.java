/*
 * Loads the device's photos from the media store into albums keyed by bucket, and holds the
 * picker's shared state in two static lists. getAlbums runs one query and walks the cursor once,
 * building an ImageItem per row and appending it to the Album for that row's bucket. The statics
 * belong to the class rather than to any screen, so every screen that reads or writes them shares
 * them and they outlive any one activity. displayOptions gives the image loader its settings for
 * showing these photos.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageUtils {
    /**
     * The photos picked now, in the order they were picked.
     */
    public static ArrayList<ImageItem> sImageItems = new ArrayList<>();
    /**
     * The picker's album list, entry 0 being all albums; the preview reads it.
     */
    public static List<Album> sAlbums = Collections.emptyList();

    /**
     * Reads the media store's photos grouped by bucket. Slow: call it off the main thread.
     */
    public static List<Album> getAlbums(Context context) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        // LinkedHashMap keeps albums in the order their first photo appears in the cursor, so the
        // returned list follows the ascending date sort and the album holding the oldest photo
        // comes first.
        Map<String, Album> albums = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED);
        // A null cursor yields an empty, mutable list, so callers never receive null.
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                Album album = albums.get(bucketId);
                if (album == null) {
                    album = new Album();
                    album.setId(bucketId);
                    album.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                    albums.put(bucketId, album);
                }
                ImageItem item = new ImageItem();
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                // Keeps the text after the last slash, so "/sdcard/DCIM/a.jpg" gives "a.jpg"; with
                // no slash, lastIndexOf is -1 and the whole path is kept.
                item.setTitle(path.substring(path.lastIndexOf('/') + 1));
                item.setSubtitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                item.setPath(path);
                album.getImages().add(item);
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<>(albums.values());
    }

    public static DisplayImageOptions displayOptions() {
        // RGB_565 stores two bytes per pixel instead of four, halving the memory of cached
        // bitmaps; considerExifParams honours the photo's EXIF orientation.
        return new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}
