/*
 * Shows the photos of one folder as a grid of thumbnails and tracks which of them the user has
 * picked. The folder shown is currentFolder, an index into folders that getCurrentItems,
 * getItemCount and binding all read; setCurrentFolder only stores it, so the caller refreshes the
 * adapter afterwards. Each bind loads the thumbnail through Fresco at the view's layout size and
 * marks it selected if its item is in the selection list. A tap first asks the optional
 * PhotoSelectListener, then toggles the item and rebinds only that position. The selection holds
 * items, not positions, so it persists across folder changes.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.photopick.PhotoFolder2;
import cn.alvarel.alvarel2bv3.photopick.PhotoItem;
import cn.alvarel.alvarel2bv3.photopick.PhotoSelectListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class VideoGirdAdapter extends RecyclerView.Adapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, which only builds VideoHolder, so this cast holds.
        bindVideoHolder((VideoHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView thumbnail;
        private ImageView checkBox;

        public VideoHolder(View view) {
            super(view);
            thumbnail = (SimpleDraweeView) view.findViewById(R.id.iv_photo);
            checkBox = (ImageView) view.findViewById(R.id.cb_photo);
        }
    }


    /**
     * Index into folders of the folder on display; it is public, so it can also be changed without
     * setCurrentFolder.
     */
    public int currentFolder = 0;
    private Context context;
    private List<PhotoFolder2> folders;
    /**
     * Selected items across all folders, in the order they were picked; membership goes by
     * PhotoItem equality through contains and remove.
     */
    private List<PhotoItem> selectedItems = new ArrayList<>();
    private PhotoSelectListener selectListener;

    public VideoGirdAdapter(Context context, List<PhotoFolder2> folders) {
        this.context = context;
        this.folders = folders;
    }


    public VideoHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pthotoselector, parent, false);
        return new VideoHolder(view);
    }


    public void bindVideoHolder(final VideoHolder holder, final int position) {
        final PhotoItem item = this.getCurrentItems().get(position);
        Uri uri = Uri.parse("file://" + item.getPath());
        com.facebook.imagepipeline.common.ImageDecodeOptions decodeOptions = com.facebook.imagepipeline.common.ImageDecodeOptions.newBuilder()
                .build();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setImageDecodeOptions(decodeOptions)
                .setAutoRotateEnabled(true)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(holder.thumbnail.getLayoutParams().width, holder.thumbnail.getLayoutParams().height))
                .build();

        com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setOldController(holder.thumbnail.getController())
                .setImageRequest(request)
                .build();
        holder.thumbnail.setController(controller);


        // selected is captured at bind time, and notifyItemChanged rebinds after a toggle, so the
        // next click sees the updated state.
        final boolean selected = isSelected(item);
        holder.checkBox.setSelected(selected);
        holder.thumbnail.setSelected(selected);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean canSelect = true;
                if (selectListener != null) {
                    // The listener gets the state before the toggle and the current selection
                    // count. With nine items picked it receives 9 and can refuse a tenth by
                    // returning false, which leaves the selection unchanged.
                    canSelect = selectListener.onPhotoSelect(position, item, selected, getSelectedItems().size());
                }
                if (canSelect) {
                    toggleSelection(item);
                    notifyItemChanged(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // With no folders the count is zero without calling getCurrentItems, which would otherwise
        // index an empty list.
        return folders.size() == 0 ? 0 : getCurrentItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id serves as the view type, and onCreateViewHolder passes it on to
        // createHolder, which does not use it.
        return getItemLayoutId();
    }

    protected int getItemLayoutId() {
        return R.layout.item_pthotoselector;
    }

    public void setCurrentFolder(int folder) {
        this.currentFolder = folder;
    }

    public List<PhotoItem> getCurrentItems() {
        return folders.get(currentFolder).getPhotos();
    }

    public void setSelectListener(PhotoSelectListener selectListener) {
        this.selectListener = selectListener;
    }


    public boolean isSelected(PhotoItem item) {
        return getSelectedItems().contains(item);
    }

    public List<PhotoItem> getSelectedItems() {
        return this.selectedItems;
    }

    public void toggleSelection(PhotoItem item) {
        // Removes the item if it is present and adds it otherwise; remove(Object) drops the first
        // equal entry.
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
    }
}
