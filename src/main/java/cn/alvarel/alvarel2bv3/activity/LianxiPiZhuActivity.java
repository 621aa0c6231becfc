package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.DirectoryManager;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.canvasview.PinchZoomCanvasView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_pizhu)
public class LianxiPiZhuActivity extends BaseActivity implements PinchZoomCanvasView.TextPositionListener {

    /**
     * Tool codes: 0 pen, 1 text, 2 rectangle, 3 move, 4 undo, 5 reset; 3 is the start, so move is
     * highlighted first.
     */
    private int currentMode = 3;
    /**
     * The tool whose button is currently highlighted; only unhighlightTool changes it.
     */
    private int lastMode = 3;
    private TextInputWatcher textWatcher;
    private InputMethodManager inputMethodManager;

    @ViewById(R.id.canvas_view)
    PinchZoomCanvasView canvasView;
    @ViewById(R.id.canvas_layout)
    RelativeLayout canvasLayout;
    @ViewById(R.id.text_pen)
    TextView penText;
    @ViewById(R.id.text_text)
    TextView textText;
    @ViewById(R.id.text_rectangle)
    TextView rectangleText;
    @ViewById(R.id.text_move)
    TextView moveText;
    @ViewById(R.id.text_undo)
    TextView undoText;
    @ViewById(R.id.text_reset)
    TextView resetText;
    @ViewById(R.id.icon_pen)
    IconTextView penIcon;
    @ViewById(R.id.icon_text)
    IconTextView textIcon;
    @ViewById(R.id.icon_rectangle)
    IconTextView rectangleIcon;
    @ViewById(R.id.icon_move)
    IconTextView moveIcon;
    @ViewById(R.id.icon_undo)
    IconTextView undoIcon;
    @ViewById(R.id.icon_reset)
    IconTextView resetIcon;
    @ViewById(R.id.input)
    EditText inputEdit;
    @ViewById(R.id.bottom_layout)
    LinearLayout bottomLayout;
    @ViewById(R.id.confirm)
    TextView confirmView;

    @ViewById(R.id.edit_layout)
    LinearLayout editLayout;

    @ViewById(R.id.text_layout)
    LinearLayout textLayout;


    @AfterViews
    void initView() {
        String uri = getIntent().getStringExtra("URL");
        final int degree = getIntent().getIntExtra("degree", 0);
        // Defaults to -1; the text tool stays visible only when the caller passed 111.
        final int requestCode = getIntent().getIntExtra("REQUEST_CODE", -1);

        if (!TextUtils.isEmpty(uri)) {
            canvasView.setImageUri(uri);
        }

        // Rotation runs 50 ms later on the main thread using whatever drawable the canvas has
        // then. If none is set yet, the image stays unrotated; a drawable that is not a
        // BitmapDrawable would fail the cast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable bd = (BitmapDrawable) canvasView.getDrawable();
                if (bd == null) {
                    return;
                }
                Bitmap bitmap = bd.getBitmap();
                Bitmap rotateBitmap = LianxiCorrectActivity.rotateBitmap(degree, bitmap);
                canvasView.setImageBitmap(rotateBitmap);
            }
        }, 50);

        // Hides the text tool for every caller except request code 111.
        if (requestCode != 111){
            textLayout.setVisibility(View.GONE);
        }
        // Highlights move at start; lastMode equals currentMode, so nothing is greyed.
        highlightTool(currentMode);
        // Registers this activity as the canvas's TextPositionListener, so onTextPosition receives
        // taps in text mode.
        canvasView.setOnKeyBoardListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A single watcher instance is attached in onTextPosition and removed in finishTextInput.
        textWatcher = new TextInputWatcher();


    }

    @Click({R.id.cancel, R.id.confirm, R.id.finish, R.id.pen_layout, R.id.text_layout, R.id.rectangle_layout, R.id.move_layout, R.id.icon_undo, R.id.icon_reset})
    void onToolClick(View v) {

        switch (v.getId()) {
            case R.id.cancel:
                // Asks for confirmation before leaving only when there are unsaved marks.
                if (canvasView.isModified()) {
                    MessageDialog.builder(LianxiPiZhuActivity.this)
                            .setMessage(getString(R.string.piyue_back_hint))
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel))
                            .create()
                            .show();
                } else {
                    onBackPressed();
                }

                break;
            case R.id.confirm:

                finishTextInput();

                break;
            case R.id.finish:
                // Switches the canvas to the same interaction mode the move tool uses before the
                // save check.
                canvasView.setInteractionMode(1);
                //判断canvasView是否操作过，后进行保存

                if (canvasView.isModified()) {
                    showProgressMessage("正在保存图片...");
                    try {
                        String path = saveCanvasImage();
                        Intent intent = new Intent();
                        intent.putExtra("path", "file://" + path);
                        // Result code is 2, not RESULT_OK, so the caller has to test for 2 to read
                        // "path".
                        setResult(2, intent);
                        dismissProgress();
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showMessage(canvasView, "保存图片失败");
                        // On failure the progress is dismissed and the screen stays open with the
                        // drawing intact.
                        dismissProgress();
                    }
                } else {
                    // An unmodified canvas leaves through back without setting a result.
                    onBackPressed();
                }

                break;
            case R.id.pen_layout:
                currentMode = 0;
                canvasView.setPenMode(4);
                highlightTool(currentMode);
                break;
            case R.id.text_layout:
                currentMode = 1;
                // Tapping text while it is already the highlighted tool exits before resetting the
                // pen mode or repeating the toast.
                if (lastMode == currentMode) {
                    return;
                }
                canvasView.setPenMode(6);
                Toast.makeText(getApplicationContext(), "请点击输入的位置", Toast.LENGTH_LONG).show();
                highlightTool(currentMode);
                break;
            case R.id.rectangle_layout:
                currentMode = 2;
                canvasView.setPenMode(5);
                highlightTool(currentMode);
                break;
            case R.id.move_layout:
                currentMode = 3;
                canvasView.setInteractionMode(1);
                highlightTool(currentMode);
                break;
            case R.id.icon_undo:
                // Undo and reset change currentMode without calling highlightTool, so the earlier
                // tool stays highlighted and lastMode is unchanged.
                currentMode = 4;
                canvasView.undo();
                break;
            case R.id.icon_reset:
                currentMode = 5;
                showResetDialog();
                break;
        }
    }

    // 保存图片
    private String saveCanvasImage() throws IOException {
        // Second-precision timestamp, so two saves within the same second share a name and the
        // later overwrites the earlier.
        String fileName = "PIZHU_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = DirectoryManager.getInstance().getUserDir();
        if (!storageDir.exists()) {
            // mkdir creates only the last directory; if its parent is missing it returns false and
            // the save fails with IOException.
            boolean flag = storageDir.mkdir();
            if (!flag) {
                throw new IOException();
            }
        }
        File imageFile = new File(storageDir, fileName + ".jpg");
        FileOutputStream fos = new FileOutputStream(imageFile);
        canvasView.getCanvasBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();

        return storageDir + "/" + fileName + ".jpg";
    }

    private void showResetDialog() {
        MessageDialog.builder(LianxiPiZhuActivity.this)
                .setTitle(getString(R.string.piyue_reset_title))
                .setMessage(getString(R.string.piyue_reset_hint))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        canvasView.clearDrawing();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel))
                .create()
                .show();
    }

    /**
     * The watcher is removed before the field is cleared, so the setText("") does not reach the
     * canvas as an updateText(""). The tool bar then returns, and the canvas is set to expect a
     * tap for the next text.
     */
    private void finishTextInput() {
        inputEdit.removeTextChangedListener(textWatcher);
        inputEdit.setText("");
        bottomLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        canvasView.setTextExpectTouch(true);
    }

    /**
     * Paints the tool for `which` red, then greys lastMode if it differs. Codes 4 and 5 match no
     * case. Example: from move (3), tapping pen sets currentMode 0, reddens pen, greys move, and
     * lastMode becomes 0.
     */
    private void highlightTool(int which) {

        switch (which) {

            case 0:
                penIcon.setBackgroundResource(R.drawable.circle_red);
                penText.setTextColor(getResources().getColor(R.color.red1));
                break;
            case 1:
                textIcon.setBackgroundResource(R.drawable.circle_red);
                textText.setTextColor(getResources().getColor(R.color.red1));

                break;
            case 2:
                rectangleIcon.setBackgroundResource(R.drawable.circle_red);
                rectangleText.setTextColor(getResources().getColor(R.color.red1));
                break;
            case 3:
                moveIcon.setBackgroundResource(R.drawable.circle_red);
                moveText.setTextColor(getResources().getColor(R.color.red1));
                break;
        }
        if (lastMode != currentMode) {
            unhighlightTool(lastMode);
        }
    }

    private void unhighlightTool(int which) {

        switch (which) {

            case 0:
                penIcon.setBackgroundResource(R.drawable.circle_gray);
                penText.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case 1:
                textIcon.setBackgroundResource(R.drawable.circle_gray);
                textText.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case 2:
                rectangleIcon.setBackgroundResource(R.drawable.circle_gray);
                rectangleText.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case 3:
                moveIcon.setBackgroundResource(R.drawable.circle_gray);
                moveText.setTextColor(getResources().getColor(R.color.text_color));
                break;
        }

        // Runs only when the highlighted tool changed, recording the new one.
        lastMode = currentMode;
    }


    @Override
    public void onTextPosition(float startX, float startY) {
        editLayout.setVisibility(View.VISIBLE);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        inputMethodManager.showSoftInput(inputEdit, 0);
        inputEdit.addTextChangedListener(textWatcher);
        bottomLayout.setVisibility(View.GONE);
        canvasView.setTextExpectTouch(false);
    }


    /**
     * Only afterTextChanged acts, sending the field's whole current text to the canvas on each
     * edit, so the canvas receives replacement text rather than deltas.
     */
    public class TextInputWatcher implements TextWatcher {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            canvasView.updateText(s.toString());
        }


    }
}
