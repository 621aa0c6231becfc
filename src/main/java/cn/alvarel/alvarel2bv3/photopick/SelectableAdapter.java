package cn.alvarel.alvarel2bv3.photopick;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按相册显示图片并记住选中图片的 RecyclerView 适配器
 */
public abstract class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<PhotoFolder> photoFolders = new ArrayList<>();
    protected List<Photo> selectedPhotos = new ArrayList<>();
    protected int currentFolderIndex = 0;

    public List<Photo> getCurrentPhotos() {
        return photoFolders.get(currentFolderIndex).getPhotos();
    }

    public void setCurrentFolderIndex(int index) {
        this.currentFolderIndex = index;
    }

    public boolean isSelected(Photo photo) {
        return selectedPhotos.contains(photo);
    }

    public void toggleSelection(Photo photo) {
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
    }

    public List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }

    public int getSelectedItemCount() {
        return selectedPhotos.size();
    }
}
