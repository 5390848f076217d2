/*
 * A plain dialog whose layout holds one text line, which callers update through setMessage while
 * files are sent.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

/**
 * Progress dialog shown while files are sent. Back cancels it.
 */
public class UploadDialog extends Dialog {
    private final TextView mMessage;

    public UploadDialog(Context context) {
        super(context);
        // The layout must be set first, because findViewById searches only the content view.
        setContentView(R.layout.dialog_upload);
        mMessage = findViewById(R.id.tv_upload_msg);
    }

    public void setMessage(String msg) {
        mMessage.setText(msg);
    }
}
