/*
 * Nests functions two levels deep: the outer list holds menu groups, and each group holds its own
 * list of functions with an id, a name and int status and power values.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Class card functions of one class.
 */
public class ClassCardMenuClassModel {
    private List<MenuBean> menu;

    public List<MenuBean> getMenu() {
        return menu;
    }

    public static class MenuBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int function_id;
            private String function_name;
            /**
             * Status and power are bare ints with no meaning defined here; both read 0 if never
             * filled.
             */
            private int status;
            private int power;

            public int getFunction_id() {
                return function_id;
            }

            public String getFunction_name() {
                return function_name;
            }

            public int getStatus() {
                return status;
            }

            public int getPower() {
                return power;
            }
        }
    }
}
