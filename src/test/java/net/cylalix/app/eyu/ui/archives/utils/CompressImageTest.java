/*
 * Runs CompressImage.compressedImagesPaths on a real 1400x700 PNG and on a text file named .jpg,
 * in native graphics mode so that bitmaps are truly encoded and decoded.
 */
package net.cylalix.app.eyu.ui.archives.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressImageTest {

    @Test
    public void largeImagesAreScaledDownAndUnreadableOnesKeepTheirPath() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File big = new File(dir, "big.png");
        try (FileOutputStream out = new FileOutputStream(big)) {
            Bitmap.createBitmap(1400, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File text = new File(dir, "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        // Results come back in input order: the big image as a new JPEG under cache/compressed
        // beside the files dir, and the unreadable file as its own path.
        ArrayList<String> result = CompressImage.compressedImagesPaths(
                new ArrayList<>(Arrays.asList(big.getPath(), text.getPath())));
        assertEquals(new File(dir.getParentFile(), "cache/compressed/big.jpg").getPath(), result.get(0));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the bounds of the output; a width of 700 means the 1400-pixel side was
        // halved.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.get(0), options);
        assertEquals(700, options.outWidth);
        assertEquals(text.getPath(), result.get(1));
    }
}
