/*
 * Groups menus in two levels: menu holds MenuBean groups, and each group holds ListBean items with
 * a function id, a name, a url and a header flag.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * Feature tab menus in groups.
 */
public class FeatureMenuModel {
    private List<MenuBean> menu;

    public List<MenuBean> getMenu() {
        return menu;
    }

    public static class MenuBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Only the item type is Serializable; the group and outer types are not.
         */
        public static class ListBean implements Serializable {
            private int function_id;
            private String name;
            private String url;
            /**
             * header has a setter, unlike the other fields, so it can be changed after loading; it
             * is false until the data or a caller sets it.
             */
            private boolean header;

            public int getFunction_id() {
                return function_id;
            }

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }

            public boolean isHeader() {
                return header;
            }

            public void setHeader(boolean header) {
                this.header = header;
            }
        }
    }
}
