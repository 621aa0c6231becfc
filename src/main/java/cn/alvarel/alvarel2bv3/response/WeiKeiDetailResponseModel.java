/*
 * Read-only record of an int source, a local_key and a file_url; the class does not choose between
 * them.
 */
package cn.alvarel.alvarel2bv3.response;

public class WeiKeiDetailResponseModel {
    private int source;
    private String local_key;
    private String file_url;

    public int getSource() {
        return source;
    }

    public String getLocal_key() {
        return local_key;
    }

    public String getFile_url() {
        return file_url;
    }
}
