/*
 * Base activity that adds runtime permission checks and one shared progress dialog.
 * checkPermissions either reports success at once or asks the system for the whole array; the
 * system's answer arrives in onRequestPermissionsResult, which calls one of the two hooks
 * subclasses override. showDialog creates one UploadDialog lazily and reuses it, and the
 * cancel-listener and dismiss helpers act on that same dialog.
 */
package net.cylalix.app.eyu.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import net.cylalix.app.eyu.ui.work.UploadDialog;

public class BaseActivity extends Activity {
    private UploadDialog mDialog;

    /**
     * Asks for the permissions that are not granted yet. The answer comes back through
     * onRequestPermissionsSuccess or onRequestPermissionsFailed with the same request code.
     */
    public void checkPermissions(int requestCode, String[] permissions) {
        for (String permission : permissions) {
            // One missing permission is enough to request the whole array again, including the
            // ones already granted.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, requestCode);
                return;
            }
        }
        // Reached only when every permission is already granted, or the array is empty; the
        // success hook then runs synchronously inside this call.
        onRequestPermissionsSuccess(true, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as a failure, not a success.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // Any single denial turns granted false: results of granted and denied go to
            // onRequestPermissionsFailed.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onRequestPermissionsSuccess(true, requestCode);
        } else {
            onRequestPermissionsFailed(requestCode, grantResults);
        }
    }

    protected void onRequestPermissionsSuccess(boolean hasAllGranted, int requestCode) {
    }

    protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
    }

    public void showDialog(String msg) {
        if (mDialog == null) {
            mDialog = new UploadDialog(this);
        }
        mDialog.setMessage(msg);
        mDialog.show();
    }

    public void setOnDialogCancelListener(DialogInterface.OnCancelListener listener) {
        // Does nothing before the first showDialog, since the dialog is created there.
        if (mDialog != null) {
            mDialog.setOnCancelListener(listener);
        }
    }

    public void dismissdialog() {
        // Skips a dialog that was never created or is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Reports a failed request. The report service is not part of this code, so the report goes
     * to the log.
     */
    public static void addHttpErrAction(int code, String api, String params, String url, String result) {
        Log.e("HttpErr", "code=" + code + " api=" + api + " params=" + params + " url=" + url
                + " result=" + result);
    }
}
