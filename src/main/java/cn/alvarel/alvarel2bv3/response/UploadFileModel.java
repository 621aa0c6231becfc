/*
 * Read-only holder of one url string, null until filled.
 */
package cn.alvarel.alvarel2bv3.response;

public class UploadFileModel {
    private String url;

    public String getUrl() {
        return url;
    }
}
