package cn.alvarel.alvarel2bv3.response;

/**
 * Reply of saving a new teacher group: the new group's id.
 */
public class AddGroupResponseModel {
    private int id;

    public int getId() {
        return id;
    }
}
