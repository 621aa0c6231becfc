/*
 * Holds the user filters and groups in one shared instance. The getters return the live lists, so
 * callers add and remove entries in place, and clearAll empties both for every holder of those
 * lists.
 */
package cn.alvarel.alvarel2bv3.utils;

import cn.alvarel.alvarel2bv3.response.XiaoNeiGroupModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiUserModel;

import java.util.ArrayList;
import java.util.List;

public class XiaoNeiFilterStore {
    private static XiaoNeiFilterStore instance;
    private List<XiaoNeiUserModel.UserFilterModel> userFilters;
    private List<XiaoNeiGroupModel> groups;

    public static XiaoNeiFilterStore getInstance() {
        if (instance == null) {
            instance = new XiaoNeiFilterStore();
        }

        return instance;
    }


    private XiaoNeiFilterStore() {
        userFilters = new ArrayList<>();
        groups = new ArrayList<>();
    }


    public List<XiaoNeiUserModel.UserFilterModel> getUserFilters() {
        return userFilters;
    }

    public void clearAll() {
        userFilters.clear();
        groups.clear();
    }

    public List<XiaoNeiGroupModel> getGroups() {
        return groups;
    }

    public void removeGroupFromFilters(int groupId) {
        for (int i = 0; i < getInstance().getUserFilters().size(); i++) {
            if (getInstance().getUserFilters().get(i).getGroupids().contains(Integer.valueOf(groupId))) {
                // remove by value, not by index
                getInstance().getUserFilters().get(i).getGroupids().remove(Integer.valueOf(groupId));
                // Stepping back rechecks the same filter, so every copy of groupId is removed:
                // [3,5,3] loses one 3 per pass and becomes [5] before the loop moves on.
                i--;
            }
        }
    }
}
