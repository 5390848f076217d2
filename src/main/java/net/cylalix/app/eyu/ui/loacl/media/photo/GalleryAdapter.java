/*
 * Feeds the picker grid from the adapter's own list, offset by one, so getItem, getCount and
 * getView all map grid position p to list index p - 1. Selection marks are stored on each
 * ImageItem. Tapping a mark calls the OnItemCheckListener first and then copies membership in
 * ImageUtils.sImageItems back into the item, so the listener is what actually adds or removes it.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.ViewHolder;

import java.util.ArrayList;

/**
 * The picker's grid: position 0 is the camera tile, positions 1..n are the images. In multiple
 * pick mode each image shows a check mark that can be tapped.
 */
public class GalleryAdapter extends BaseAdapter {

    public interface OnItemCheckListener {
        void onCheck(int position, ImageItem item);
    }

    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;
    /**
     * Filled only by addAll, which copies the items in, so later changes to the caller's list show
     * only after addAll runs again.
     */
    private final ArrayList<ImageItem> mData = new ArrayList<>();
    private boolean mMultiplePick;
    private OnItemCheckListener mListener;

    public GalleryAdapter(Context context, ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
    }

    public void setMultiplePick(boolean multiplePick) {
        mMultiplePick = multiplePick;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        mListener = listener;
    }

    /**
     * Shows these images in place of the ones shown before.
     */
    public void addAll(ArrayList<ImageItem> items) {
        mData.clear();
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void selectAll(boolean selected) {
        for (ImageItem item : mData) {
            item.setSelected(selected);
        }
        notifyDataSetChanged();
    }

    public void updateSelection(ImageItem selected) {
        for (ImageItem item : mData) {
            // Matches by path, not by object, and only ever marks items selected; clearing marks
            // takes selectAll(false).
            if (item.getPath().equals(selected.getPath())) {
                item.setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the images for the camera tile, so with no images the grid still shows
        // that tile.
        return mData.size() + 1;
    }

    @Override
    public boolean isEmpty() {
        // Counts images alone, so an AdapterView can show its empty view even though getCount is
        // 1.
        return mData.isEmpty();
    }

    /**
     * The image at a grid position; the camera tile (0) has none.
     */
    @Override
    public ImageItem getItem(int position) {
        return position == 0 ? null : mData.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the camera tile and the image cells in separate recycling pools, so
        // getView never gets a camera view back for an image position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The camera tile has no per-item data, so a recycled view is returned unchanged.
            return convertView != null ? convertView
                    : mInflater.inflate(R.layout.item_gallery_camera, parent, false);
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gallery_grid, parent, false);
        }
        final ImageItem item = getItem(position);
        ImageView image = ViewHolder.get(convertView, R.id.imgQueue);
        final ImageView check = ViewHolder.get(convertView, R.id.imgQueueMultiSelected);
        mImageLoader.displayImage("file://" + item.getPath(), image, ImageUtils.displayOptions());
        if (mMultiplePick) {
            check.setVisibility(View.VISIBLE);
            check.setImageResource(item.isSelected() ? R.drawable.icon_folder_check : R.drawable.icon_pic_unchecked);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // position is the grid position, one more than the image's index in the
                        // list.
                        mListener.onCheck(position, item);
                    }
                    // The mark follows the shared selection after the listener has run: if the
                    // listener refuses an add, the item stays unselected.
                    item.setSelected(ImageUtils.sImageItems.contains(item));
                    notifyDataSetChanged();
                }
            });
        } else {
            check.setVisibility(View.GONE);
        }
        return convertView;
    }
}
