/*
 * Drives a RecyclerView photo grid over the current folder held by the base SelectableAdapter.
 * While folder index 0 is shown, position 0 is a camera cell and every photo position shifts by
 * one; photo cells show a check mark and toggle selection when tapped. Each tap first goes to
 * PhotoSelectListener, which can veto the change, and then the cell is rebound to show its new
 * state. Photos whose paths are passed in at construction start out selected, and
 * getSelectedPhotoPaths reads the selection back out.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的九宫格：“全部”相册第一格是拍照，其余格子点击选中/取消（先问 PhotoSelectListener），
 * 打开时已选的本地图片（ImgEntity 的 path）预先选中
 */
public class HuoDongPhotoGridAdapter extends SelectableAdapter {

    private static final int TYPE_CAMERA = 100;
    private static final int TYPE_PHOTO = 101;

    private LayoutInflater inflater;
    private int itemSize;
    private View.OnClickListener cameraClickListener;
    private PhotoSelectListener selectListener;

    public HuoDongPhotoGridAdapter(Context context, List<PhotoFolder> folders,
                                   List<JiaXiaoPublishModel.ImgEntity> selected) {
        this.inflater = LayoutInflater.from(context);
        this.photoFolders = folders;
        // Cell side is a third of the screen width less 2 dp; for example 1080 px wide at density
        // 3.0 gives 360 - 6 = 354 px, and the same value sets the decode size.
        this.itemSize = context.getResources().getDisplayMetrics().widthPixels / 3
                - (int) (2 * context.getResources().getDisplayMetrics().density);
        if (selected != null) {
            for (JiaXiaoPublishModel.ImgEntity entity : selected) {
                if (!TextUtils.isEmpty(entity.getPath())) {
                    // Photo equality is by path, so these entries match the Photo objects loaded
                    // from the media store for the same files; entities with an empty path are
                    // skipped.
                    selectedPhotos.add(new Photo(entity.getPath()));
                }
            }
        }
    }

    public void setOnCameraClickListener(View.OnClickListener listener) {
        this.cameraClickListener = listener;
    }

    public void setOnPhotoSelectListener(PhotoSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Returns a new list of paths in the iteration order of selectedPhotos; changing the list does
     * not change the selection.
     */
    public ArrayList<String> getSelectedPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>(selectedPhotos.size());
        for (Photo photo : selectedPhotos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    private boolean isCameraVisible() {
        // Only folder index 0 gets the camera cell.
        return currentFolderIndex == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isCameraVisible() && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        // With an empty folder list there are no photos to count, but the camera cell still
        // appears if index 0 is current; for example 5 photos in folder 0 give 6 items, and 5
        // photos in another folder give 5.
        int count = photoFolders.isEmpty() ? 0 : getCurrentPhotos().size();
        return isCameraVisible() ? count + 1 : count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use the same layout and holder class; only the binding differs.
        View view = inflater.inflate(R.layout.item_pthotoselector, parent, false);
        PhotoHolder holder = new PhotoHolder(view);
        ViewGroup.LayoutParams params = holder.photo.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        holder.photo.setLayoutParams(params);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final PhotoHolder holder = (PhotoHolder) viewHolder;
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.checkBox.setVisibility(View.GONE);
            // Clears the Fresco controller and resets scale type and selected state, since this
            // cell shows a static camera drawable instead of a loaded photo.
            holder.photo.setController(null);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER);
            holder.photo.setImageResource(R.drawable.camera);
            holder.photo.setSelected(false);
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraClickListener != null) {
                        cameraClickListener.onClick(v);
                    }
                }
            });
            // Returning here skips the photo binding below, which would otherwise look up a photo
            // for the camera position.
            return;
        }
        // Undoes the camera cell's shift: with the camera shown, position 3 maps to photo index 2.
        final int photoIndex = isCameraVisible() ? position - 1 : position;
        final Photo photo = getCurrentPhotos().get(photoIndex);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + photo.getPath()))
                .setResizeOptions(new ResizeOptions(itemSize, itemSize))
                .build();
        holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.photo.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(holder.photo.getController())
                .setImageRequest(request)
                .build());
        // checked is captured at bind time, so the click handler sees the state the cell
        // displayed; the rebind after each toggle captures the new state.
        final boolean checked = isSelected(photo);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setImageResource(checked ? R.drawable.check_circle : R.drawable.circle_not_select);
        holder.checkBox.setSelected(checked);
        holder.photo.setSelected(checked);
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enable = true;
                if (selectListener != null) {
                    // The listener receives the current checked state and the selection size
                    // before the change; returning false leaves the selection untouched.
                    enable = selectListener.onPhotoSelect(holder.getAdapterPosition(), photo, checked, selectedPhotos.size());
                }
                if (enable) {
                    toggleSelection(photo);
                    // Rebinds only this cell so its check mark and captured state follow the
                    // toggle.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        };
        holder.photo.setOnClickListener(toggle);
        // The image and the check mark share one handler, so a tap on either toggles the same
        // photo.
        holder.checkBox.setOnClickListener(toggle);
    }

    private static class PhotoHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView photo;
        ImageView checkBox;

        PhotoHolder(View itemView) {
            super(itemView);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.iv_photo);
            checkBox = (ImageView) itemView.findViewById(R.id.cb_photo);
        }
    }
}
