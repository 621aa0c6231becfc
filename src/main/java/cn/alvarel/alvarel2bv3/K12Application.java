/*
 * Sets up process-wide services at startup and holds session data. onCreate records the singleton,
 * then starts push, Fresco, the X5 web core, the app directories and a shared OkHttp client. That
 * client's TLS is built from a bundled CA certificate and a client keystore. On large screens
 * onCreate also forces 400 dpi. Unread counts reach the launcher badge in two ways: TotalNumStore
 * calls onCountChanged, and each resumed activity starts ShortCutBadgerService while the stored
 * total is positive. User, relation and user info are plain fields set and read by other code.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.cookie.CookieJarImpl;
import android.jiang.com.library.cookie.store.MemoryCookieStore;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.alvarel.alvarel2bv3.pu.BadgeListener;
import cn.alvarel.alvarel2bv3.pu.PushCallback;
import cn.alvarel.alvarel2bv3.pu.PushClient;
import cn.alvarel.alvarel2bv3.pu.PushInitializer;
import cn.alvarel.alvarel2bv3.pu.TotalNumStore;
import cn.alvarel.alvarel2bv3.response.RelationModel;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.service.ShortCutBadgerService;
import cn.alvarel.alvarel2bv3.utils.DirectoryManager;
import cn.alvarel.alvarel2bv3.utils.ImagePipelineHolder;
import cn.alvarel.alvarel2bv3.utils.ssl.SslUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.alvarel.blecore.BLECoreApplication;
import com.tencent.smtt.sdk.QbSdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class K12Application extends BLECoreApplication implements BadgeListener {

    private User user;

    private RelationModel.RelationListEntity relation;

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RelationModel.RelationListEntity getRelation() {
        return relation;
    }

    public void setRelation(RelationModel.RelationListEntity relation) {
        this.relation = relation;
    }

    public static K12Application instance;

    /**
     * Returns the instance stored by onCreate. It is synchronized so that concurrent first calls
     * share one object.
     */
    public static synchronized K12Application getInstance() {
        if (instance == null) {
            instance = new K12Application();
        }
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any initializer runs, so code they trigger can already reach
        // getInstance.
        instance = this;
        PushInitializer.init("YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY");
        PushClient.init(this, false, new PushCallback(this));


        /**
         * 图片加载库
         */
        Fresco.initialize(this, ImagePipelineHolder.getImagePipeline(this));

        /**
         * x5内核
         */
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.i("aaa", "onViewInitFinished: x5 finish");
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(instance, cb);

        DirectoryManager directoryManager = DirectoryManager.getInstance();
        directoryManager.createDirectories(null, null, getApplicationContext());

        /**
         * OkHttp
         */
        initOkHttp();

        //大屏设备统一按400dpi显示
        if (K12Application.isLargeScreen(this)) {
            // Overwrites densityDpi in the current Configuration and applies it with
            // updateConfiguration. Resources loaded afterwards then scale for 400 dpi, whatever
            // density the device reports.
            Configuration configuration = getResources().getConfiguration();
            configuration.densityDpi = 400;
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            getBaseContext().getResources().updateConfiguration(configuration, displayMetrics);
        }


        //注册监听获取未读消息
        TotalNumStore.instance.register(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Checked on every resume, so the service can be started many times while unread
                // messages remain. Starting a service that is already running only delivers the
                // new intent to it.
                if (TotalNumStore.instance.getTotalNum() > 0) {
                    startService(new Intent(getApplicationContext(), ShortCutBadgerService.class));
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void initOkHttp() {
        try {
            // An IOException from opening ca.crt or client.bks is only printed, and then
            // OkHttpTask is not given a client here.
            OkHttpTask.getInstance(buildOkHttpClient());
            OkHttpTask.debug(false);
            OkHttpTask.exitLoginCode(403, 407);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private OkHttpClient buildOkHttpClient() throws IOException {
        // Both ca.crt and client.bks are read from the APK assets, and opening either may throw
        // IOException.
        InputStream[] ins = new InputStream[]{getAssets().open("ca.crt")};
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.MINUTES);
        builder.readTimeout(5, TimeUnit.MINUTES);
        builder.writeTimeout(5, TimeUnit.MINUTES);
        // Cookies are held only in memory, so they are lost when the process ends.
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Delegates to the platform default verifier, so the host name must match the
                // server certificate.
                return javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        SslUtils.SslParams sslParams = createSslConfig(ins,getAssets().open("client.bks"),"KEYSTORE_PASSWORD");
        // Limits HTTPS to TLS 1.1 and 1.2 with the listed ECDHE suites. The CLEARTEXT spec added
        // after it also lets plain HTTP URLs connect.
        ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(okhttp3.TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA).build();
        ConnectionSpec cleartext = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build();

        List<ConnectionSpec> connectionSpecs = new ArrayList<>();
        connectionSpecs.add(cs);
        connectionSpecs.add(cleartext);


        // The socket factory and the trust manager come together from SslUtils, built from the CA
        // stream and the client keystore.
        return builder.sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager).connectionSpecs(connectionSpecs).build();
    }

    public SslUtils.SslParams createSslConfig(InputStream[] certificates,InputStream bksFile,String password) {
        return SslUtils.getSslParams(certificates,bksFile,password);
    }

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the time initialization starts.
        MultiDex.install(base);
    }

    public static boolean isLargeScreen(final Context context) {
        // Masking screenLayout leaves only the size class: SMALL 1, NORMAL 2, LARGE 3, XLARGE 4.
        // An XLARGE tablet gives 4 >= 3 and counts as large, while a NORMAL phone gives 2 and does
        // not.
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 红点个数变化回调
     */
    @Override
    public void onCountChanged(final int badgeCount) {
        // Only a positive count is applied to the launcher badge. A count of zero or less makes no
        // call, so the badge number shown before is not changed.
        if (badgeCount > 0) {
            ShortcutBadger.applyCount(getApplicationContext(), badgeCount);
        }
    }
}
