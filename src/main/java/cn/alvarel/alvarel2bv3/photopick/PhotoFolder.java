package cn.alvarel.alvarel2bv3.photopick;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片相册：名称、目录路径和其中的图片（新的在前）
 */
public class PhotoFolder {

    private String name;
    private String path;
    private List<Photo> photos = new ArrayList<>();

    public PhotoFolder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public String getCoverPath() {
        return photos.isEmpty() ? null : photos.get(0).getPath();
    }

    public void addPhoto(String path) {
        photos.add(0, new Photo(path));
    }
}
