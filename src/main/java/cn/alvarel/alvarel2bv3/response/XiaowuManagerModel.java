package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Read-only list of teachers with ids and names; checked is the only mutable field, so a loaded
 * entry's selection can be toggled.
 */
public class XiaowuManagerModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int teacher_id;
        private String teacher_name;
        /**
         * Defaults to false until setChecked is called or a value is filled in.
         */
        private boolean checked;

        public int getTeacher_id() {
            return teacher_id;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
