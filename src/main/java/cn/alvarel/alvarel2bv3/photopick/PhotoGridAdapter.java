/*
 * Feeds a RecyclerView grid with the photos of the currently chosen folder, optionally preceded by
 * a camera tile, using the folder list, folder index and selection set inherited from
 * SelectableAdapter. getItemViewType picks camera (100) or photo (101). onCreateViewHolder passes
 * that type on to createPhotoViewHolder. bindPhotoViewHolder removes the one-slot camera offset
 * before looking up the photo. Each photo loads through a Fresco request sized to its cell. Photo
 * taps go to the item listener, and checkbox taps ask the check listener for permission before
 * toggling the selection and redrawing that cell.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.alvarel.alvarel2bv3.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends SelectableAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * All three listeners stay null until their setters are called, and each use checks for null
     * first.
     */
    private PhotoSelectListener checkListener = null;
    private ItemClickListener itemClickListener = null;
    private View.OnClickListener cameraClickListener = null;
    /**
     * Read only by isCameraVisible, which also requires the first folder to be selected.
     */
    private boolean showCamera = true;

    /**
     * Stores the caller's list reference as the inherited photoFolders. The inflater is cached for
     * every createPhotoViewHolder call.
     */
    public PhotoGridAdapter(Context context, List<PhotoFolder> pfs) {
        this.photoFolders = pfs;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    // 100 is the camera item shown first, 101 a photo
    @Override
    public int getItemViewType(int position) {
        return isCameraVisible() && position == 0 ? 100 : 101;
    }

    /**
     * The position parameter receives the view type from onCreateViewHolder, so 100 marks the
     * camera cell. That cell hides its checkbox, centres the icon without scaling and forwards
     * taps to cameraClickListener. Photo cells get their listeners in bindPhotoViewHolder, because
     * those listeners depend on the bound photo.
     */
    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, final int position) {
        View view = inflater.inflate(R.layout.item_pthotoselector, parent, false);
        final PhotoViewHolder holder = new PhotoViewHolder(view);
        if (position == 100) {
            holder.checkBox.setVisibility(View.GONE);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER);
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cameraClickListener != null) {
                        cameraClickListener.onClick(view);
                    }
                }
            });
        }
        return holder;
    }

    public void bindPhotoViewHolder(final PhotoViewHolder holder, final int position) {
        if (getItemViewType(position) == 101) {
            final List<Photo> photos = getCurrentPhotos();
            final Photo photo;
            // With the camera tile in slot 0, adapter position 5 shows photos.get(4). In any other
            // folder the position is used as is.
            if (isCameraVisible()) {
                photo = photos.get(position - 1);
            } else {
                photo = photos.get(position);
            }
            // Photo paths are local file paths, so the file scheme is prefixed to form a loadable
            // URI.
            Uri uri = Uri.parse("file://" + photo.getPath());
            ImageDecodeOptions mCustomCIo = ImageDecodeOptions.newBuilder().build();
            // Resize options take the cell's layout width and height so the decoder downsamples to
            // cell size. Auto-rotate applies the stored orientation, and SMALL routes the result
            // to Fresco's small-image cache.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setImageDecodeOptions(mCustomCIo)
                    .setAutoRotateEnabled(true)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setResizeOptions(new ResizeOptions(holder.photo.getLayoutParams().width,
                            holder.photo.getLayoutParams().height)).build();
            // Passing the recycled view's old controller lets Fresco reuse it rather than build a
            // fresh one.
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(holder.photo.getController()).build();
            holder.photo.setController(controller);
            final boolean checked = isSelected(photo);
            holder.checkBox.setSelected(checked);
            holder.photo.setSelected(checked);

            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Passes the adapter position together with the camera flag, which tells
                        // the receiver whether that position includes the one-slot offset.
                        itemClickListener.onItemClick(view, position, isCameraVisible());
                    }
                }
            });

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no check listener every tap toggles. Otherwise the listener gets the
                    // state from bind time and the current selected count, and returning false
                    // leaves the selection unchanged. notifyItemChanged rebinds the cell so the
                    // checkbox shows the new state.
                    boolean isEnable = true;
                    if (checkListener != null) {
                        isEnable = checkListener.onPhotoCheck(position, photo, checked, getSelectedPhotos().size());
                    }
                    if (isEnable) {
                        toggleSelection(photo);
                        notifyItemChanged(position);
                    }
                }
            });
        } else {
            holder.photo.setImageResource(R.drawable.camera);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        int count;
        // An empty folder list gives zero photos without calling getCurrentPhotos. With the camera
        // tile visible the count is still 1.
        count = photoFolders.size() == 0 ? 0 : getCurrentPhotos().size();
        if (isCameraVisible()) {
            return count + 1;
        } else {
            return count;
        }
    }

    public void setCheckListener(PhotoSelectListener listener) {
        this.checkListener = listener;
    }

    public void setCameraClickListener(View.OnClickListener listener) {
        this.cameraClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView photo;
        private ImageView checkBox;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.iv_photo);
            checkBox = (ImageView) itemView.findViewById(R.id.cb_photo);
        }
    }

    /**
     * Paths follow the iteration order of the inherited selectedPhotos. The list is presized to
     * the selected count.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>(getSelectedItemCount());
        for (Photo photo : selectedPhotos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    public boolean isCameraVisible() {
        return showCamera && currentFolderIndex == 0;
    }
}
