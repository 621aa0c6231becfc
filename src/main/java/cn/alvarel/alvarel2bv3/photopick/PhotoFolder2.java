package cn.alvarel.alvarel2bv3.photopick;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频相册：名称、目录路径和其中的视频（新的在前）
 */
public class PhotoFolder2 {

    private String name;
    private String path;
    private List<PhotoItem> photos = new ArrayList<>();

    public PhotoFolder2(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }
}
