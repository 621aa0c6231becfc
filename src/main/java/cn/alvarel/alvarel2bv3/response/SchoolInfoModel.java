/*
 * Holds the activity_category list, with each entry an int id and a name. There are getters only,
 * so the list is null unless something outside the class fills it.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class SchoolInfoModel {
    private List<ActivityCategoryEntity> activity_category;

    public List<ActivityCategoryEntity> getActivity_category() {
        return activity_category;
    }

    public static class ActivityCategoryEntity {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
