/*
 * Has no layout: onCreate makes a JPEG path in the app's external Pictures folder, named from the
 * current time, and starts the camera app at once. onActivityResult turns the camera's answer into
 * this activity's own result and finishes, so the caller sees a single round trip.
 */
package net.cylalix.app.eyu.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes one photo with the device's camera into a new file. Returns RESULT_OK with "image_path"
 * when the photo was written, RESULT_CANCELED otherwise.
 */
public class UseCameraActivity extends BaseActivity {
    private static final int REQUEST_CAMERA = 1;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        mFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera app writes straight into the file, so its file URI may leave this process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File.length is 0 when the file does not exist, so a camera that answers OK but wrote
        // nothing still gives RESULT_CANCELED.
        if (resultCode == RESULT_OK && mFile.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("image_path", mFile.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
