/*
 * Wraps a file path and defines equality and hash by that path alone, so two Photo objects for the
 * same file match in sets and lookups.
 */
package cn.alvarel.alvarel2bv3.photopick;

/**
 * 媒体库中的一张图片（同一路径即同一张）
 */
public class Photo {

    private String path;

    public Photo(String path) {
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
        if (!(o instanceof Photo)) {
            return false;
        }
        Photo other = (Photo) o;
        // Null-safe: two photos with null paths are equal and both hash to 0.
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
