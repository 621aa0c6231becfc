/*
 * Screen that shows a bundled HTML page in a WebView, fills it with the title passed in, and lets
 * the user zoom it with a SeekBar. "Next" captures the whole rendered page as a JPEG and opens a
 * recording screen with it. Intent extras are read into fields and copied, with the saved image
 * path, into the next screen's intent. EventBus registration in initViews is paired with
 * unregistration in onDestroy, and an event with code 100000 closes the screen. Storage permission
 * is requested on create, but its result is only logged.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.utils.DirectoryManager;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@EActivity
public class WeiKeStemActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = WeiKeStemActivity.class.getSimpleName();
    @ViewById(R.id.all_topbar)
    RelativeLayout topBar;
    @ViewById(R.id.topbar_center_title)
    TextView titleView;
    @ViewById(R.id.topbar_left_icon)
    IconTextView leftIcon;
    @ViewById(R.id.topbar_right_icon)
    IconTextView rightIcon;

    @ViewById(R.id.mStemWebView)
    WebView stemWebView;
    @ViewById(R.id.mSeekBar)
    SeekBar seekBar;
    @ViewById(R.id.bottomView)
    RelativeLayout bottomView;

    private static Map<String, Drawable> drawableCache = new HashMap<>();

    private String exerciseId;
    private String courseId;
    private String classId;
    private String number;
    private String title;
    private String knowledge;
    private String knowledgePoint;
    private String grade;
    private String subject;
    private String gradeId;
    private String uuid;
    /**
     * 2 selects BLECoreVideoRecordActivity as the next screen; any other value, including the 0
     * read when the extra is absent, selects BLERecordWithoutPenActivity.
     */
    private int fromType;

    //进度，默认16
    private int progress = 16;
    /**
     * Derived from the seek position divided by 16, so position 16 gives 1.0 and position 8 gives
     * 0.5.
     */
    private double zoomScale = 1.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, because enableSlowWholeDocumentDraw only takes effect
        // if called before any WebView is created; it makes draw() render the whole document, not
        // just the visible part, which captureWebView depends on.
        enableSlowDraw();

        setContentView(R.layout.activity_weike_stem);
        // Request code 200 is the one onRequestPermissionsResult checks.
        requestStoragePermission();
    }


    //android 6.0解决读写sd卡权限问题
    private void requestStoragePermission() {
        // Above 22 means API 23 and up, where write access must be granted at runtime.
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            }
        }
    }

    private void enableSlowDraw() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    @AfterViews
    void initViews() {
        // Registered here, once the views exist, and unregistered in onDestroy.
        EventBus.getDefault().register(this);

        setupTopBar();
        setupWebView();
    }

    private void setupWebView() {
        //进度条拖动
        seekBar.setOnSeekBarChangeListener(this);
        // A start value of 16 corresponds to zoom 1.0 under the mapping in onProgressChanged.
        seekBar.setProgress(progress);
        stemWebView.getSettings().setSupportZoom(true);
        stemWebView.getSettings().setJavaScriptEnabled(true);
        stemWebView.setDrawingCacheEnabled(true);
        // The title is injected only once this page reports finished, in
        // StemWebViewClient.onPageFinished.
        stemWebView.loadUrl("file:///android_asset/WeiKeHtml.html");
        // loadUrl is asynchronous, so this client, set right after it on the same thread, still
        // gets the callbacks for that load.
        stemWebView.setWebViewClient(new StemWebViewClient());
    }


    @AfterExtras
    void readExtras() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        number = getIntent().getStringExtra("number");
        classId = getIntent().getStringExtra("class_id");
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("course_id");
        knowledge = getIntent().getStringExtra("knowledge");
        knowledgePoint = getIntent().getStringExtra("knowledge_point");
        grade = getIntent().getStringExtra("grade");
        subject = getIntent().getStringExtra("subject");
        // getInt yields 0 when from_type is absent.
        fromType = getIntent().getExtras().getInt("from_type");
        uuid = getIntent().getExtras().getString("uuid");
        gradeId = getIntent().getExtras().getString("grade_id");
    }

    private void setupTopBar() {
        titleView.setText("添加题干");
        topBar.setBackgroundColor(getResources().getColor(R.color.black));
        leftIcon.setText(R.string.cancel);
        leftIcon.setTextSize(16);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setText("下一步");
        rightIcon.setTextSize(16);
        rightIcon.setTextColor(Color.parseColor("#FF3B30"));
    }

    @Click({R.id.topbar_left_icon, R.id.topbar_right_icon})
    void onTopBarClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_left_icon: {
                finish();
                break;
            }
            case R.id.topbar_right_icon: {
                saveAndNext();
                break;
            }
        }
    }

    /**
     * 截图webview
     */

    private Bitmap captureWebView() {
        float scale = stemWebView.getScale(); //得到缩放倍数
        // Content height times the current scale, plus 0.5 before int truncation, rounds to the
        // nearest pixel: 333 × 1.5 = 499.5 becomes 500. A page not yet laid out gives 0, and the
        // null returned makes saveAndNext do nothing.
        int height = (int) (stemWebView.getContentHeight() * scale + 0.5);
        if (height <= 0) {
            return null;
        }
        // View width by full content height at 4 bytes per pixel, for example 1080 × 500 is about
        // 2.2 MB.
        Bitmap bitmap = Bitmap.createBitmap(stemWebView.getWidth(), height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        stemWebView.draw(canvas);
        return bitmap;
    }

    private void saveAndNext() {
        Bitmap bmp = captureWebView();
        if (bmp == null) {
            return;
        }
        String fileName = "";
        boolean saved = false;
        try {
            // The timestamp resolves to the second, so two captures within the same second share a
            // file name.
            String captureName = "/webview_capture" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
            fileName = DirectoryManager.getInstance().getUserDir() + captureName;
            FileOutputStream out = new FileOutputStream(fileName);
            // JPEG at quality 70; afterwards only the file path is passed on, and the bitmap is
            // recycled in finally.
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
            saved = true;
        } catch (Exception e) {
            Toast.makeText(WeiKeStemActivity.this, "图片保存失败，请重试！", Toast.LENGTH_LONG).show();
            Log.d(TAG, e.getMessage());
        } finally {
            if (bmp != null) {
                bmp.recycle();
            }
            // After a failure the toast has already been shown; returning here skips navigation
            // entirely.
            if (!saved) {
                return;
            }
            Intent intent;
            if (fromType == 2) {
                intent = new Intent(WeiKeStemActivity.this, BLECoreVideoRecordActivity.class);
            } else {
                intent = new Intent(WeiKeStemActivity.this, BLERecordWithoutPenActivity.class);
            }
            // The next screen receives only the saved file's path under this key, plus the extras
            // this screen received.
            intent.putExtra("bleCoreVedioRecordBg", fileName);
            intent.putExtra("exercise_id", exerciseId);
            intent.putExtra("number", number);
            intent.putExtra("class_id", classId);
            intent.putExtra("title", title);
            intent.putExtra("course_id", courseId);
            intent.putExtra("knowledge", knowledge);
            intent.putExtra("knowledge_point", knowledgePoint);
            intent.putExtra("grade", grade);
            intent.putExtra("subject", subject);
            intent.putExtra("uuid", uuid);
            intent.putExtra("grade_id", gradeId);
            startActivity(intent);

        }

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "" + progress);
        // Position 8 gives zoom 0.5, and the stored progress becomes 9; position 0 would give zoom
        // 0, so it is raised to 0.2 instead.
        this.progress = progress + 1;
        this.zoomScale = progress / 16.0;
        if (this.zoomScale == 0) {
            this.zoomScale = 0.2;
        }
        // Applies the zoom by running JavaScript that sets CSS zoom on the page body, for example
        // document.body.style.zoom=0.5.
        stemWebView.loadUrl("javascript:document.body.style.zoom=" + this.zoomScale);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    //sd卡读写权限问题
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            // A denied permission is only logged; nothing on this screen is blocked by it.
            boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Log.d(TAG, " " + isGranted);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        // Any other code is ignored.
        if (eventMessage.getCode() == 100000) {
            finish();
        }
    }

    private class StemWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this same WebView instead of being handed to another
            // app; returning true marks the navigation as handled here.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // the title is passed as an escaped string literal
            stemWebView.loadUrl("javascript:fillContent(" + JSONObject.quote(String.valueOf(title)).replace("%", "\\u0025") + ")");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity itself, and the EventBus registration from
        // initViews is released last.
        stemWebView.destroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
