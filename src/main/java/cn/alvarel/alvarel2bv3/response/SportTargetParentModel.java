/*
 * Group header for SportPublishTargetInnerModel children, with an id, a title and an expanded
 * flag. The children list is null until setChilds is called, and setChilds keeps the list it is
 * given rather than a copy.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class SportTargetParentModel {
    /**
     * id has a setter but no getter, so it cannot be read back through this class.
     */
    private int id;
    private String title;
    private boolean expanded;
    private List<SportPublishTargetInnerModel> childs;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<SportPublishTargetInnerModel> getChilds() {
        return childs;
    }

    public void setChilds(List<SportPublishTargetInnerModel> childs) {
        this.childs = childs;
    }
}
