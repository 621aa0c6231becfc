/*
 * Mutable group node for the target chooser. The group has an id and a title, expanded says
 * whether its children are shown, and childs holds the PublishTargetModel entries under it. Fields
 * start at 0, null and false and change only through the setters.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * A group (admin classes or moving classes) of publish targets in the target chooser.
 */
public class JiaoXiaoTargetParentModel {
    private int id;
    private String title;
    private boolean expanded;
    private List<JiaXiaoPublishModel.PublishTargetModel> childs;

    public int getId() {
        return id;
    }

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

    public List<JiaXiaoPublishModel.PublishTargetModel> getChilds() {
        return childs;
    }

    /**
     * Stores the given list reference without a copy, so later changes to that list show through
     * getChilds.
     */
    public void setChilds(List<JiaXiaoPublishModel.PublishTargetModel> childs) {
        this.childs = childs;
    }
}
