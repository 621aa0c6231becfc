package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;

/** What the guided learning, micro-lesson and work task tests do on the way: the index tabs, menus and lists. */
class TeachingScreens {

    /** Switches the index screen to the tab labelled so, once the laid-out screen shows the text. */
    static void openTab(AppDriver app, Activity index, String label, String shown) {
        View tab = HomeTabsTest.find(index.findViewById(R.id.index_tabs), label);
        ((View) tab.getParent()).performClick();
        app.waitUntil(shown, () -> HomeTabsTest.find(Screens.layout(index.getWindow().getDecorView()), shown) != null);
    }

    /** Clicks the n-th class item (0-based) of the teaching tab's menu with this name. */
    static void clickMenuClass(AppDriver app, Activity index, String menu, int item) {
        openTab(app, index, "教学", "新作业");
        app.waitUntil("the menu " + menu, () -> index.findViewById(R.id.expand_listview) != null
                && HomeTabsTest.find(Screens.layout(index.findViewById(R.id.expand_listview)), menu) != null);
        ExpandableListView menus = (ExpandableListView) index.findViewById(R.id.expand_listview);
        for (int i = 0; i < menus.getExpandableListAdapter().getGroupCount(); i++) {
            menus.expandGroup(i);
        }
        Screens.layout(index.getWindow().getDecorView());
        for (int i = 1; i < menus.getChildCount(); i++) {
            GridView classes = menus.getChildAt(i).findViewById(R.id.child_gridview);
            if (classes != null && AppDriver.texts(menus.getChildAt(i - 1)).contains(menu)) {
                classes.performItemClick(classes.getChildAt(item), item, item);
                return;
            }
        }
        throw new AssertionError("no menu " + menu);
    }

    /** The shown list with this id, once it holds at least this many items, laid out. */
    static RecyclerView list(AppDriver app, Activity activity, int id, int items) {
        final RecyclerView[] found = new RecyclerView[1];
        app.waitUntil("a list with " + items + " items", () -> {
            found[0] = shown(Screens.layout(activity.getWindow().getDecorView()), id, items);
            return found[0] != null;
        });
        return Screens.layout(found[0]);
    }

    private static RecyclerView shown(View view, int id, int items) {
        if (!view.isShown()) {
            return null;
        }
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
