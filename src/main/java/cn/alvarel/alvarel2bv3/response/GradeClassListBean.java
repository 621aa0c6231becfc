package cn.alvarel.alvarel2bv3.response;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A class group header (e.g. 行政班, 选修班) in the publish-target list; its sub items are the classes.
 */
public class GradeClassListBean extends AbstractExpandableItem<PublishObejectModel.GradeBean.CourseBean.ClassListBean>
        implements MultiItemEntity {
    public String title;
    public boolean isSelect;

    public GradeClassListBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
