/*
 * A Dialog showing R.layout.dialog_nifty, set up through chained with and set methods that each
 * return the same instance. getInstance always builds a new dialog, so settings never carry over
 * from one call to the next. Each method writes straight into the views found in the constructor,
 * and the caller still has to call show.
 */
package net.cylalix.app.eyu.ui.dialog.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

/**
 * Message dialog: a title, an optional message, a divider and up to two buttons. A button
 * without text stays hidden.
 */
public class NiftyDialogBuilder extends Dialog {
    private final TextView mTitle;
    private final TextView mMessage;
    private final View mDivider;
    private final Button mLeftButton;
    private final Button mRightButton;

    private NiftyDialogBuilder(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_nifty);
        mTitle = findViewById(R.id.dialog_title);
        mMessage = findViewById(R.id.dialog_message);
        mDivider = findViewById(R.id.dialog_divider);
        mLeftButton = findViewById(R.id.dialog_button_left);
        mRightButton = findViewById(R.id.dialog_button_right);
    }

    public static NiftyDialogBuilder getInstance(Context context) {
        return new NiftyDialogBuilder(context);
    }

    public NiftyDialogBuilder withTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    public NiftyDialogBuilder withMessage(CharSequence msg) {
        mMessage.setText(msg);
        // Null hides the message view; an empty string keeps it visible but blank.
        mMessage.setVisibility(msg == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withDividerColor(String color) {
        if (color != null) {
            // parseColor takes forms such as "#RRGGBB" and throws IllegalArgumentException for a
            // string it does not know; null keeps the layout's colour.
            mDivider.setBackgroundColor(Color.parseColor(color));
        }
        return this;
    }

    public NiftyDialogBuilder withButtonLeftText(CharSequence text) {
        mLeftButton.setText(text);
        // Setting text is what shows the button, even when the text is null or empty.
        mLeftButton.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withButtonRightText(CharSequence text) {
        mRightButton.setText(text);
        mRightButton.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder setButtonLeftClick(View.OnClickListener click) {
        // Only the listener runs on click; the dialog stays open unless the listener dismisses it.
        mLeftButton.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder setButtonRightClick(View.OnClickListener click) {
        mRightButton.setOnClickListener(click);
        return this;
    }
}
