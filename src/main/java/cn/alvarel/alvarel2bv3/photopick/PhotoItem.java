package cn.alvarel.alvarel2bv3.photopick;

/**
 * 媒体库中的一个视频文件（同一路径即同一个）
 */
public class PhotoItem {

    private String path;

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoItem)) {
            return false;
        }
        PhotoItem other = (PhotoItem) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
