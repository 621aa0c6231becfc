/*
 * Built only through its constructor, which stores all three values as given; tab_name is the sole
 * value read back.
 */
package cn.alvarel.alvarel2bv3.response;

public class SuZhiPingJia {
    private String id;
    private String type;
    private String tab_name;

    public String getTab_name() {
        return tab_name;
    }

    public SuZhiPingJia(String id, String type, String tab_name) {
        this.id = id;
        this.type = type;
        this.tab_name = tab_name;
    }
}
