/*
 * Read-only holder of one uuid string, null until filled.
 */
package cn.alvarel.alvarel2bv3.response;

public class WeiKeUuidModel {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
