/*
 * Holds one recent-chat entry: contact id, role code, date text and unread count, each readable
 * and settable.
 */
package cn.alvarel.alvarel2bv3.response;

/**
 * A recent chat contact (role 1 teacher, 2 student, 3 moving-class student).
 */
public class ImRecentModel {
    private String id;
    private int role;
    private String date;
    /**
     * unReadCount is a String, so showing or adding counts needs parsing, and an unset value stays
     * null rather than zero.
     */
    private String unReadCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(String unReadCount) {
        this.unReadCount = unReadCount;
    }
}
