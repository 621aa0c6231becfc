/*
 * Tracks one local file as it moves toward a QiNiu upload. It holds a local path, an optional
 * original path, a remote url, a type from Utils.TYPE and flags for uploaded, connected and
 * succeeded. Several fields are marked @Deprecated but are still read and written through their
 * accessors. toString prints only path, type, url and the uploaded and succeeded flags. The class
 * has no Gson annotations and is not Serializable.
 */
package cn.alvarel.alvarel2bv3.response;

import cn.alvarel.alvarel2bv3.utils.Utils;

public class QiNiuFileModel {
    /**
     * Int field with getter and setter only. No shown code gives its values a meaning.
     */
    private int m3u8;

    /**
     * Getter for the deprecated isuploaded field. It is named without the usual "get" or "is" plus
     * capital letter.
     */
    public boolean isuploaded() {
        return isuploaded;
    }

    public void setIsuploaded(boolean isuploaded) {
        this.isuploaded = isuploaded;
    }

    /**
     * Starts non-null, unlike path and url, which are null until set.
     */
    private String title = "";
    private int lianImgType;
    private int from;
    /**
     * The deprecated fields still work through their accessors. The annotation only makes the
     * compiler warn on use.
     */
    @Deprecated private int playtime;
    @Deprecated private String fileHZ;
    @Deprecated private String fileSize = "";
    @Deprecated private boolean isuploaded;
    /**
     * Read through isHasConnected and written through setHasConnected. It is false until set.
     */
    private boolean isHasConnected;
    private String path;
    /**
     * Also set by the three-argument constructor.
     */
    @Deprecated private Utils.TYPE type;
    private String url;

    public QiNiuFileModel() {
    }

    /**
     * Sets only path, type and url. The flags stay false and the ints stay 0.
     */
    public QiNiuFileModel(String path, Utils.TYPE type, String url) {
        this.path = path;
        this.type = type;
        this.url = url;
    }


    public int getM3u8() {
        return m3u8;
    }

    public void setM3u8(int m3u8) {
        this.m3u8 = m3u8;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLianImgType() {
        return lianImgType;
    }

    public void setLianImgType(int lianImgType) {
        this.lianImgType = lianImgType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getPlaytime() {
        return playtime;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public String getFileHZ() {
        return fileHZ;
    }

    public void setFileHZ(String fileHZ) {
        this.fileHZ = fileHZ;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isHasConnected() {
        return isHasConnected;
    }

    public void setHasConnected(boolean hasConnected) {
        isHasConnected = hasConnected;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Utils.TYPE getType() {
        return type;
    }

    public void setType(Utils.TYPE type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Leaves out title, lianImgType, from, fileSize, isHasConnected, m3u8 and originalPath, so log
     * lines built from it do not show those values.
     */
    @Override
    public String toString() {
        return "QiNiuFileModel{" +
                "path='" + path + '\'' +
                ", type=" + type +
                ", url='" + url + '\'' +
                ", isuploaded=" + isuploaded +
                ", successed=" + successed +
                '}';
    }

    /**
     * Declared after toString but read by it. Field order does not matter in Java.
     */
    private boolean successed;

    public boolean isSuccessed() {
        return successed;
    }

    public void setSuccessed(boolean successed) {
        this.successed = successed;
    }

    /**
     * Kept separately from path, so code can change path and still hold on to this second path.
     */
    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
