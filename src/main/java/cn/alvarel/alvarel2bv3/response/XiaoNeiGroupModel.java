/*
 * Holds one group's id, name, type and user count in a mutable object; every setter returns the
 * same instance, so values can be set in a chain.
 */
package cn.alvarel.alvarel2bv3.response;

public class XiaoNeiGroupModel {

    /**
     * Until set, the int fields read 0 and groupName reads null.
     */
    private int userCount;
    private int type;
    private String groupName;
    private int id;

    public int getType() {
        return type;
    }

    /**
     * Returning this allows chaining, e.g. new XiaoNeiGroupModel().setId(3).setType(1).
     */
    public XiaoNeiGroupModel setType(int type) {
        this.type = type;
        return this;
    }

    public String getGroupName() {
        return groupName;
    }

    public XiaoNeiGroupModel setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public int getId() {
        return id;
    }

    public XiaoNeiGroupModel setId(int id) {
        this.id = id;
        return this;
    }

    public int getUserCount() {
        return userCount;
    }

    public XiaoNeiGroupModel setUserCount(int userCount) {
        this.userCount = userCount;
        return this;
    }
}
