/*
 * Full-screen pager over ImageItems shared with the picker through ImageUtils's static lists.
 * onCreate copies the chosen list; every button then goes through onClick, which moves the index
 * or changes the selection and calls show to redraw the image, the counter, the checkbox and the
 * done label. The selection itself lives in ImageUtils.sImageItems, so checks made here are
 * already in place when the picker resumes.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of the picker's photos, one at a time. "pos" -1 shows the selection, any other value
 * the album at that index of the picker's album list; "p" is the photo shown first. The shown
 * photo can be checked or unchecked within "limit". Returns RESULT_OK with "complete": true from
 * the done button, false on back.
 */
public class CustomGalleryPreActivity extends BaseActivity implements View.OnClickListener {
    private List<ImageItem> mImages;
    private int mCurrent;
    private int mLimit;
    private ImageView mImage;
    private TextView mIndex;
    private CheckBox mCheck;
    private Button mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery_pre);
        int pos = getIntent().getIntExtra("pos", -1);
        // A copy, so unchecking photos while previewing the selection (pos -1) removes them from
        // sImageItems without shifting the pages being shown.
        mImages = new ArrayList<>(pos < 0 ? ImageUtils.sImageItems : ImageUtils.sAlbums.get(pos).getImages());
        mCurrent = getIntent().getIntExtra("p", 0);
        // Falls back to the picker's static limit when the caller passes none.
        mLimit = getIntent().getIntExtra("limit", CustomGalleryActivity.limit);
        mImage = findViewById(R.id.pre_image);
        mIndex = findViewById(R.id.pre_index);
        mCheck = findViewById(R.id.pre_check);
        mDone = findViewById(R.id.pre_done);
        findViewById(R.id.pre_back).setOnClickListener(this);
        findViewById(R.id.pre_prev).setOnClickListener(this);
        findViewById(R.id.pre_next).setOnClickListener(this);
        mCheck.setOnClickListener(this);
        mDone.setOnClickListener(this);
        show();
    }

    private void show() {
        ImageItem item = mImages.get(mCurrent);
        ImageLoader.getInstance().displayImage("file://" + item.getPath(), mImage, ImageUtils.displayOptions());
        // One-based for display: the first of 5 photos shows "1/5".
        mIndex.setText((mCurrent + 1) + "/" + mImages.size());
        // Read from the selection on every redraw, which also undoes the CheckBox's own toggle
        // when a check is refused.
        mCheck.setChecked(ImageUtils.sImageItems.contains(item));
        int size = ImageUtils.sImageItems.size();
        mDone.setEnabled(size > 0);
        // With 3 chosen and a limit of 9 the label ends in "(3/9)"; with none chosen the button is
        // disabled and shows no count.
        mDone.setText(size > 0 ? "完成(" + size + "/" + mLimit + ")" : "完成");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_back:
                onBackPressed();
                return;
            case R.id.pre_done:
                close(true);
                return;
            case R.id.pre_prev:
                // Clamped at both ends, so prev on the first photo or next on the last leaves the
                // index as it is and only redraws.
                mCurrent = Math.max(0, mCurrent - 1);
                break;
            case R.id.pre_next:
                mCurrent = Math.min(mImages.size() - 1, mCurrent + 1);
                break;
            case R.id.pre_check:
                ImageItem item = mImages.get(mCurrent);
                if (ImageUtils.sImageItems.contains(item)) {
                    ImageUtils.sImageItems.remove(item);
                } else if (ImageUtils.sImageItems.size() >= mLimit) {
                    ToastUtil.showToast(this, getString(R.string.zone_choose_pic_num, "" + mLimit));
                } else {
                    ImageUtils.sImageItems.add(item);
                }
                break;
            default:
                break;
        }
        show();
    }

    @Override
    public void onBackPressed() {
        close(false);
    }

    /**
     * Both exits set RESULT_OK, so callers must read "complete", not the result code, to know
     * whether picking is finished.
     */
    private void close(boolean complete) {
        setResult(RESULT_OK, new Intent().putExtra("complete", complete));
        finish();
    }
}
