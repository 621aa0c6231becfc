/*
 * Checks, under Robolectric, the web pages the app opens. setUp gives each test its own AppDriver,
 * and tearDown stops it. Each test reaches a page in one of two ways: it signs in and clicks a
 * menu item through openFeature, or it taps a link on the login screen. It then inspects the
 * WebView through its Robolectric shadow, checking the loaded URL, JavaScript settings, cookies,
 * back navigation and title. find walks the view tree for visible text, and openFeature uses it to
 * reach both the tab and the menu row.
 */
package cn.alvarel.alvarel2bv3;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2bv3.activity.LoginActivity_;
import cn.alvarel.alvarel2bv3.activity.StuQingJiaIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.WebViewActivity_;
import cn.alvarel.alvarel2bv3.activity.WebViewForOneActivity_;
import cn.alvarel.alvarel2bv3.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web pages the app opens (menus, the login links, the leave pages), on the X5 stand-in (android.webkit). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The driver is rebuilt before every test, and JUnit runs tearDown even when a test fails.
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** The visible text view under the root that shows the text, or null. */
    private static View find(View root, String text) {
        // A hidden or gone view prunes its whole subtree, so a label on a hidden page is never
        // matched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match on the whole text counts, so "功能" does not match a longer label that
        // contains it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // The search is depth-first in child order, and the first match wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the index's 功能 tab and clicks its menu item that shows the name. */
    private void openFeature(IndexActivity_ index, String name) {
        ((View) find(index.findViewById(R.id.index_tabs), "功能").getParent()).performClick();
        View root = index.getWindow().getDecorView();
        // The menu may fill in later, so the test polls until the item's text shows up under the
        // laid-out decor view.
        app.waitUntil("the menu item " + name, () -> find(Screens.layout(root), name) != null);
        // This searches again without a layout pass and relies on the wait having already found
        // the item.
        View item = find(root, name);
        // The click goes to the row that is the RecyclerView's direct child, not to the inner text
        // view.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    @Test
    public void opensAMenusPageSignedInAsTheTeacher() {
        IndexActivity_ index = app.signIn();
        openFeature(index, "心理测评");
        WebViewActivity_ page = app.waitForActivity(WebViewActivity_.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://b.school.example/app/psychology/app_test/index", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
        // The cookies for the https origin must carry the school code, the version, and the token
        // taken from the stored relation.
        String cookies = CookieManager.getInstance().getCookie("https://school.example/");
        assertTrue(cookies, cookies.contains("k12code=s1") && cookies.contains("k12version=v2")
                && cookies.contains("k12token=" + Utils.getRelation(page).getSchool_token()));
        // the school code and token go over https only
        assertEquals("k12version=v2", CookieManager.getInstance().getCookie("http://school.example/"));

        // Once the WebView reports history, back calls goBack exactly once instead of finishing
        // the activity.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The close button finishes the activity even when there is page history.
        page.findViewById(R.id.webview_close_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void opensTheLoginLinksWithThePagesTitle() {
        app.launch(LauncherActivity_.class);
        LoginActivity_ login = app.waitForActivity(LoginActivity_.class);
        login.findViewById(R.id.reset_password).performClick();
        WebViewForOneActivity_ page = app.waitForActivity(WebViewForOneActivity_.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://school.example/mobile/mb_password", shadowOf(web).getLastLoadedUrl());
        // Robolectric loads no real page, so the test raises the title callback itself to see the
        // top bar copy it.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "找回密码");
        assertEquals("找回密码", ((TextView) page.findViewById(R.id.topbar_center_title)).getText().toString());
        // This single-page screen hides its close button.
        assertEquals(View.GONE, page.findViewById(R.id.webview_close_btn).getVisibility());
    }

    @Test
    public void showsTheLeavePagesOfTheClass() {
        openFeature(app.signIn(), "学生辅助请假");
        StuQingJiaIndexActivity_ leave = app.waitForActivity(StuQingJiaIndexActivity_.class);
        // The current ViewPager page is laid out first so that its nested WebView can be found.
        WebView current = (WebView) Screens.layout(leave.findViewById(R.id.viewpager)).findViewById(R.id.nestedscroll_webview);
        assertEquals("http://b.school.example/app/vacation/app_vacation_list?type=0&class_id=2", shadowOf(current).getLastLoadedUrl());
        assertEquals("一年级2班请假学生", ((TextView) leave.findViewById(R.id.topbar_center_title)).getText().toString());
    }
}
