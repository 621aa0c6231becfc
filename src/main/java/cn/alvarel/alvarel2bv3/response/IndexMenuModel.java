/*
 * Carries a list of menu entries, each a function_id with a display name.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * Teaching management menus.
 */
public class IndexMenuModel {
    private List<MenuBean> menu;

    public List<MenuBean> getMenu() {
        return menu;
    }

    /**
     * Only the entry type is Serializable, so single entries can be passed on but the wrapper
     * cannot.
     */
    public static class MenuBean implements Serializable {
        private int function_id;
        private String name;

        public int getFunction_id() {
            return function_id;
        }

        public String getName() {
            return name;
        }
    }
}
