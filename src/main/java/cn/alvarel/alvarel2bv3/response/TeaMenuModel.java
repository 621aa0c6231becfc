/*
 * Read-only menu tree: menu holds groups of items, each item a name, parameter and url, and
 * top_menu holds names. Every class in the tree is Serializable, because Java serialization of the
 * root walks all reachable objects and throws NotSerializableException on any that is not.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

public class TeaMenuModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The List implementation held here must itself be serializable at runtime for the whole model
     * to serialize.
     */
    private List<MenuEntity> menu;
    private List<TopMenuEntity> top_menu;

    public List<MenuEntity> getMenu() {
        return menu;
    }

    public List<TopMenuEntity> getTop_menu() {
        return top_menu;
    }

    public static class MenuEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        private int menu_id;
        private String name;
        private List<ItemListEntity> item_list;

        public int getMenu_id() {
            return menu_id;
        }

        public String getName() {
            return name;
        }

        public List<ItemListEntity> getItem_list() {
            return item_list;
        }

        public static class ItemListEntity implements Serializable {
            private static final long serialVersionUID = 1L;
            private String item_name;
            /**
             * Kept as a raw string; the class neither parses nor validates parameter or url.
             */
            private String parameter;
            private String url;

            public String getItem_name() {
                return item_name;
            }

            public String getParameter() {
                return parameter;
            }

            public String getUrl() {
                return url;
            }
        }
    }

    public static class TopMenuEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;

        public String getName() {
            return name;
        }
    }
}
