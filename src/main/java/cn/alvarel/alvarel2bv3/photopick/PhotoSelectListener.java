package cn.alvarel.alvarel2bv3.photopick;

/**
 * 选中/取消一张图片或一个视频前的询问，返回 false 则不改变选中状态。
 * onPhotoCheck（PhotoGridAdapter 的叫法）同 onPhotoSelect；以视频调用的 onPhotoSelect（VideoGirdAdapter）同 onItemSelect。
 */
public interface PhotoSelectListener {

    boolean onPhotoSelect(int position, Photo photo, boolean isCheck, int selectedTotal);

    boolean onItemSelect(int position, PhotoItem item, boolean isCheck, int selectedTotal);

    default boolean onPhotoCheck(int position, Photo photo, boolean isCheck, int selectedTotal) {
        return onPhotoSelect(position, photo, isCheck, selectedTotal);
    }

    default boolean onPhotoSelect(int position, PhotoItem item, boolean isCheck, int selectedTotal) {
        return onItemSelect(position, item, isCheck, selectedTotal);
    }
}
