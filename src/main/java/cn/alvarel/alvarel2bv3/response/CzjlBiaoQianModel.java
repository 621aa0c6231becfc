/*
 * Holds labels, each with an id, name, description, count and a list of child labels; each child
 * has its own id, name and count. Both levels carry a selection flag starting false, and that flag
 * is the only state their setters change. Label and child entries are Serializable, but the
 * wrapper is not.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * Growth record labels and their sub labels.
 */
public class CzjlBiaoQianModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable {
        private int id;
        private String name;
        private String describe;
        private int count;
        /**
         * Marks selection of the whole label, separate from the flags on its children; nothing
         * here keeps the two in step.
         */
        private boolean outis_select;
        private List<ChildEntity> child;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescribe() {
            return describe;
        }

        public int getCount() {
            return count;
        }

        public boolean isOutis_select() {
            return outis_select;
        }

        public void setOutis_select(boolean outis_select) {
            this.outis_select = outis_select;
        }

        public List<ChildEntity> getChild() {
            return child;
        }

        public static class ChildEntity implements Serializable {
            private int id;
            private String name;
            private int count;
            /**
             * The field is named is_select, so its getter reads isIs_select and its setter
             * setIs_select.
             */
            private boolean is_select;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getCount() {
                return count;
            }

            public boolean isIs_select() {
                return is_select;
            }

            public void setIs_select(boolean is_select) {
                this.is_select = is_select;
            }
        }
    }
}
