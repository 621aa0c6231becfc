package cn.alvarel.alvarel2bv3.response;

/**
 * A classroom video in the video list and whether it is the one playing.
 */
public class KetangFenxiVideoModel {
    private int id;
    private String url;
    private boolean check;

    public KetangFenxiVideoModel(int id, String url, boolean check) {
        this.id = id;
        this.url = url;
        this.check = check;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
