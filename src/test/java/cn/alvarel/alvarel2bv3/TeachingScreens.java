package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;

import cn.alvarel.alvarel2bv3.response.TeaMenuModel;

/** What the guided learning, micro-lesson and work task tests do on the way: the index tabs, menus and lists. */
class TeachingScreens {

    /** Switches the index screen to the tab labelled so, once the laid-out screen shows the text. */
    static void openTab(AppDriver app, Activity index, String label, String shown) {
        // The label sits inside the clickable tab, so the click goes to its parent.
        View tab = HomeTabsTest.find(index.findViewById(R.id.index_tabs), label);
        ((View) tab.getParent()).performClick();
        // Lays the screen out on each check, so newly added views can be found.
        app.waitUntil(shown, () -> HomeTabsTest.find(Screens.layout(index.getWindow().getDecorView()), shown) != null);
    }

    /** Clicks the n-th class item (0-based) of the teaching tab's menu with this name (the only menu left open). */
    static void clickMenuClass(AppDriver app, Activity index, String menu, int item) {
        // "新作业" only shows once the teaching tab is open.
        openTab(app, index, "教学", "新作业");
        app.waitUntil("the menu " + menu, () -> index.findViewById(R.id.expand_listview) != null
                && HomeTabsTest.find(Screens.layout(index.findViewById(R.id.expand_listview)), menu) != null);
        ExpandableListView menus = (ExpandableListView) index.findViewById(R.id.expand_listview);
        int group = -1;
        // Collapses every group and remembers the one with this name, so it is the only one left
        // open. The wait above makes sure it exists.
        for (int i = 0; i < menus.getExpandableListAdapter().getGroupCount(); i++) {
            menus.collapseGroup(i);
            if (menu.equals(((TeaMenuModel.MenuEntity) menus.getExpandableListAdapter().getGroup(i)).getName())) {
                group = i;
            }
        }
        menus.expandGroup(group);
        // The expanded group's rows exist only after a layout pass.
        Screens.layout(index.getWindow().getDecorView());
        // The flat position of the group's first child, minus the first visible position, gives
        // its index among the list's children.
        int position = menus.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        GridView classes = menus.getChildAt(position - menus.getFirstVisiblePosition()).findViewById(R.id.child_gridview);
        // The item index serves as both position and id.
        classes.performItemClick(classes.getChildAt(item), item, item);
    }

    /** Clicks the list item (the child of its RecyclerView) that shows the text. */
    static void clickItem(Activity index, String text) {
        View view = HomeTabsTest.find(index.getWindow().getDecorView(), text);
        // Walks up to the direct child of a RecyclerView. The text must be inside a list item.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Clicks the item with this name under the group (a role's class or grade) with this name on the 组班 tab. */
    static void clickGroupItem(AppDriver app, Activity index, String group, String item) {
        openTab(app, index, "组班", group);
        RecyclerView menu = list(app, index, R.id.recycler_view, 1);
        boolean inGroup = false;
        // Rows other than manager_child_rl are group headers. An item row belongs to the last
        // header above it, and texts must match whole.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (row.getId() != R.id.manager_child_rl) {
                inGroup = AppDriver.texts(row).contains(group);
            } else if (inGroup && AppDriver.texts(row).contains(item)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + item + " in the group " + group);
    }

    /** The shown list with this id, once it holds at least this many items, laid out. */
    static RecyclerView list(AppDriver app, Activity activity, int id, int items) {
        final RecyclerView[] found = new RecyclerView[1];
        app.waitUntil("a list with " + items + " items", () -> {
            // Lays out and searches on every check, because the list appears only after the server
            // replies.
            found[0] = shown(Screens.layout(activity.getWindow().getDecorView()), id, items);
            return found[0] != null;
        });
        return Screens.layout(found[0]);
    }

    private static RecyclerView shown(View view, int id, int items) {
        // A hidden view's whole subtree is skipped, so a same-id list on another tab is never
        // picked.
        if (!view.isShown()) {
            return null;
        }
        // At least this many items, not exactly.
        if (view.getId() == id && view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() >= items) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shown(((ViewGroup) view).getChildAt(i), id, items);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
