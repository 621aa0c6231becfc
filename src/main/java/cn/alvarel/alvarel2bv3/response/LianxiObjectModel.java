/*
 * Pairs a grade name with a list of LianxiBeikeModel entries; no field carries @Expose and the
 * class is not Serializable, unlike the parsed response models beside it.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiObjectModel {
    private String gradeName;

    private List<LianxiBeikeModel> lists;

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getLists.
     */
    public LianxiObjectModel(String gradeName, List<LianxiBeikeModel> lists) {
        this.gradeName = gradeName;
        this.lists = lists;
    }

    public LianxiObjectModel() {
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public List<LianxiBeikeModel> getLists() {
        return lists;
    }

    public void setLists(List<LianxiBeikeModel> lists) {
        this.lists = lists;
    }
}
