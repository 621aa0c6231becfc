/*
 * Read-only release record pairing an int number with a version string, a url and a mandatory flag
 * held as an int.
 */
package cn.alvarel.alvarel2bv3.response;

/**
 * The newest published version of the app (/v1/public/getLast).
 */
public class UpdateVersionModel {

    private int number;
    private String version;
    private String url;
    private int mandatory;

    public int getNumber() {
        return number;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public int getMandatory() {
        return mandatory;
    }
}
