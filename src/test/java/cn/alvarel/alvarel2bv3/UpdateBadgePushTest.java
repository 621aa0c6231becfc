/*
 * Covers three app services against the driver's HTTP server: an update offer whose APK is
 * downloaded and handed to the package installer, an unread count delivered by push and cleared
 * through the badge service, and push taps or push links that open a detail screen. setUp points
 * the request factory at the server, resets static state that survives between tests in one
 * process, and serves a fixed APK body. tearDown clears the registration id and the stored count.
 * Tests put records into the server's JSON data and click through dialogs. They then take started
 * intents off Robolectric's application shadow and run intent services by hand.
 */
package cn.alvarel.alvarel2bv3;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2bv3.activity.SetSystemActivity_;
import cn.alvarel.alvarel2bv3.pu.TotalNumStore;
import cn.alvarel.alvarel2bv3.service.ApkDownLoadService;
import cn.alvarel.alvarel2bv3.service.ShortCutBadgerService;
import cn.alvarel.alvarel2bv3.utils.DirectoryManager;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import push.vendor.PushVendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new version downloaded to a file, the unread count on the launcher badge, a push opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateBadgePushTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // The field is static, so each test sets it to its own driver's server before any screen
        // starts.
        RequestFactory.appServerUrl = app.server.url("/");
        // static state of an earlier test's process: push switched off by a log-out, file roots of another sandbox
        PushVendor.setEnabled(true);
        // FileProvider keeps its file roots in this private static map, so clearing it through
        // reflection makes it build them again for this test's directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The download link published below is answered with this fixed body, which installed()
        // later compares.
        app.server.path("/file/k12-3.1.apk", call -> new MockResponse().setBody("apk 3.1"));
    }

    @After
    public void tearDown() throws Exception {
        // Static push and count state is reset so that the next test starts with no registration
        // id and no leftover count.
        PushVendor.setRegistrationId(null);
        TotalNumStore.instance.clearCount();
        app.stop();
    }

    /** Publishes a newer version of the app on the update server. */
    private void publishVersion(int mandatory) {
        JsonObject version = new JsonObject();
        version.addProperty("region_id", "1993");
        version.addProperty("app_id", "2");
        version.addProperty("platform_id", "1");
        version.addProperty("number", 2);
        version.addProperty("version", "3.1");
        version.addProperty("url", app.server.url("/file/k12-3.1.apk"));
        version.addProperty("mandatory", mandatory);
        // Added straight into the server's data, so the next update check finds it; mandatory is 0
        // for an optional update and 1 for a forced one, as the two update tests use it.
        app.server.data().getAsJsonArray("app_versions").add(version);
    }

    private AlertDialog waitForDialog(String message) {
        // isShowing is checked so that a dialog that was shown earlier and then dismissed cannot
        // match.
        app.waitUntil(message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the app to hand an APK to the installer and gives the file's content. */
    private String installed() throws Exception {
        final Intent[] install = new Intent[1];
        app.waitUntil("the installer", () -> {
            // Each poll takes one started activity off the shadow's queue; only a VIEW intent is
            // kept, and once found it stays, since later polls may return null.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The last segment of the data URI is the file name, and the file is read from the user
        // directory, so the download must have written it there.
        String name = install[0].getData().getLastPathSegment();
        return new String(Files.readAllBytes(new File(DirectoryManager.getInstance().getUserDir(), name).toPath()), "UTF-8");
    }

    private SetSystemActivity_ openSettings(IndexActivity_ index) {
        ((View) HomeTabsTest.find(index.findViewById(R.id.index_tabs), "动态").getParent()).performClick();
        app.waitUntil("the drawer", () -> index.findViewById(R.id.nav_view) != null);
        ((NavigationView) index.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.drawer_xtsz_layout).performClick();
        return app.waitForActivity(SetSystemActivity_.class);
    }

    @Test
    public void aNewVersionIsDownloadedToAFileAndHandedToTheInstaller() throws Exception {
        SetSystemActivity_ settings = openSettings(app.signIn());
        // Published only after sign-in, so the start-up check does not find it and the offer comes
        // from the settings button.
        publishVersion(0);
        settings.findViewById(R.id.update_btn).performClick();
        AlertDialog offer = waitForDialog("发现新版本,版本号:3.1");
        // For an optional version the negative button cancels; the mandatory test expects an exit
        // button in its place.
        assertEquals("取消", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] started = new Intent[1];
        // Robolectric only records started services without running them, so the intent is taken
        // from the queue and the IntentService is built and driven by hand below.
        app.waitUntil("the download", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(ApkDownLoadService.class.getName()));
        Intent download = started[0];
        assertEquals(ApkDownLoadService.class.getName(), download.getComponent().getClassName());
        // handleIntent runs onHandleIntent on the test thread, so the download has finished before
        // installed() looks for the installer.
        Robolectric.buildIntentService(ApkDownLoadService.class, download).create().handleIntent();
        assertEquals("apk 3.1", installed());
    }

    @Test
    public void aMandatoryVersionOffersNoCancelAndDownloadsAtOnce() throws Exception {
        // Published before the launcher starts, so the start-up check finds it without any
        // sign-in.
        publishVersion(1);
        app.launch(LauncherActivity_.class);
        AlertDialog offer = waitForDialog("发现新版本,版本号:3.1");
        assertEquals("退出", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unlike the optional case, the installer is reached here without the test driving a
        // download service.
        assertEquals("apk 3.1", installed());
    }

    @Test
    public void thePushedUnreadCountShowsOnTheBadgeUntilTheAppClearsIt() {
        IndexActivity_ index = app.signIn();
        Bundle message = new Bundle();
        // total_num carries the count, 5 here, which the store must hold right after delivery.
        message.putInt("total_num", 5);
        PushVendor.deliver(message);
        assertEquals(5, TotalNumStore.instance.getTotalNum());

        // Any screen coming up starts the badge service; the settings screen is simply a
        // convenient one to open.
        openSettings(index);
        Intent badge = null;
        // Drains every queued service intent and keeps the last ShortCutBadgerService one, because
        // other services may be queued around it.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            badge = ShortCutBadgerService.class.getName().equals(next.getComponent().getClassName()) ? next : badge;
        }
        assertTrue("the badge service started when a screen came up", badge != null);
        Robolectric.buildIntentService(ShortCutBadgerService.class, badge).create().handleIntent();
        // After the wait the server's stored message count is checked as well, so the clearing
        // must have reached the server and not just the local store.
        app.waitUntil("the cleared count", () -> TotalNumStore.instance.getTotalNum() == 0);
        assertEquals(0, app.server.module("home").getAsJsonObject("s1").getAsJsonObject("message_numbers").get("12").getAsInt());
    }

    @Test
    public void aTappedPushOrAPushLinkOpensItsScreen() {
        app.signIn();
        // Set before the tap; the assertion below expects the server's teacher record at index 1
        // to hold this id afterwards.
        PushVendor.setRegistrationId("reg-100002");
        Bundle tapped = new Bundle();
        tapped.putInt("jpush", 2);
        tapped.putInt("id", 7);
        // The tap brings up the launcher, which must start the detail screen chosen by the jpush
        // value and pass the id on.
        PushVendor.tap(tapped);
        app.waitForActivity(LauncherActivity_.class);
        Intent detail = nextStarted("cn.alvarel.alvarel2bv3.activity.JiaXiaoDetailsActivity_");
        assertEquals(7, detail.getIntExtra("id", 0));
        assertEquals("reg-100002", app.server.school("s1").getAsJsonArray("teachers").get(1).getAsJsonObject()
                .get("registration_id").getAsString());

        // A push link takes the same route: jpush=1 leads to a different detail screen than
        // jpush=2, and the query's id becomes the intent extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("push://k12?jpush=1&id=3"));
        link.setClass(RuntimeEnvironment.getApplication(), LauncherActivity_.class);
        Robolectric.buildActivity(LauncherActivity_.class, link).setup();
        assertEquals(3, nextStarted("cn.alvarel.alvarel2bv3.activity.XiaoNeiDetailsActivity_").getIntExtra("id", 0));
    }

    private Intent nextStarted(String screen) {
        final Intent[] found = new Intent[1];
        app.waitUntil(screen, () -> {
            // Each poll drains all queued activity intents and keeps the last one for this class;
            // intents without a component are skipped.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
