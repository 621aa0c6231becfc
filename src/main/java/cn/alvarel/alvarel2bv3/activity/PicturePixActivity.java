/*
 * Shows a photographed score page, starts background work on it, and combines the per-page results
 * into one final score model for the detail screen. The static lists in ListHolder carry state
 * between camera round trips: secondList holds photo paths, firstList the response strings and
 * thirdList output paths, kept in page order. Views bind, then extras are read and loadImages
 * shows the newest photo and starts a result thread plus a progress thread that report to the main
 * thread through handler codes 1 to 3. The buttons cancel (clearing all lists), retake, add a page
 * or finish, where submitResults merges one or two pages into a StudentFinalScoreModel and starts
 * WorkDetailActivity_. onActivityResult appends the new photo and calls loadImages again.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.StudentFinalScoreModel;
import cn.alvarel.alvarel2bv3.response.StudentNameModel;
import cn.alvarel.alvarel2bv3.response.StudentScoreModel;
import cn.alvarel.alvarel2bv3.utils.ListHolder;

import com.google.gson.Gson;
import com.alvarel.blecore.opencv.OpenCVHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_picture_pix)
public class PicturePixActivity extends BaseActivity {
    /**
     * Matched in onActivityResult to recognise the camera result; being static, it is shared by
     * every instance.
     */
    private static int requestCode = 22;
    private String photoPath;
    @ViewById(R.id.image)
    ImageView imageView;
    @ViewById(R.id.bottom_state)
    RelativeLayout bottomState;
    @ViewById(R.id.linear_speed)
    LinearLayout speedLayout;
    @ViewById(R.id.my_progress)
    ProgressBar progressBar;

    @ViewById(R.id.tv_progress)
    TextView progressText;

    private OpenCVHelper openCVHelper;
    private String outputPath;
    private String storageDir;//sdcard本地路径


    private String title;
    private int total;
    private String workId;
    private String classId;
    private String content;
    private String time;
    private StudentNameModel studentNames;
    private StudentFinalScoreModel finalScore;
    private StudentScoreModel firstScore;
    private StudentScoreModel secondScore;
    private ArrayList<StudentNameModel.ListEntity> students = new ArrayList<>();
    private ArrayList<StudentScoreModel.ListDataEntity> scoreData = new ArrayList<>();
    private StudentFinalScoreModel.EntylistEntity.ListEntity entity;
    private ArrayList<StudentFinalScoreModel.EntylistEntity.ListEntity> entityList = new ArrayList<>();
    private String response;
    private Gson gson;
    /**
     * Shared by the progress and result threads: runProgress loops only while 0 <= progress < 100,
     * so the result thread's -1 (error) or 110 (success) ends the loop.
     */
    private int progress = 0;

    /**
     * Marshals updates from the worker threads onto the main thread: code 1 redraws the bar with
     * the current progress, code 2 hides both the bottom bar and the progress area after an error,
     * code 3 shows the bottom bar and hides the progress area after success.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    progressBar.setProgress(progress);
                    // For progress 30 the text reads "30%".
                    progressText.setText(progress + "%");
                    break;
                case 2:
                    bottomState.setVisibility(View.GONE);
                    speedLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    bottomState.setVisibility(View.VISIBLE);
                    speedLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @AfterViews
    void initViews() {
        // Runs after view binding, so imageView and the progress views are non-null when
        // loadImages touches them.
        readIntentExtras();
        loadImages();
    }

    private void readIntentExtras() {
        content = getIntent().getStringExtra("content");
        time = getIntent().getStringExtra("time");
        title = getIntent().getStringExtra("title");
        // When the caller sends no "total", 40 is used.
        total = getIntent().getIntExtra("total", 40);
        workId = getIntent().getStringExtra("id");
        classId = getIntent().getStringExtra("class_id");
        // The student list from this model is what submitResults pairs with score rows, so it must
        // be present before finishing.
        studentNames = (StudentNameModel) getIntent().getSerializableExtra("StudentName");
    }

    /**
     * The branch follows how many photos have been taken: one shows index 0, two shows index 1,
     * and any other size does nothing at all.
     */
    private void loadImages() {
        FileInputStream is = null;

        if (ListHolder.secondList.size() == 1) {
            // A fresh timestamped path under external storage is appended to thirdList, so
            // thirdList index 0 or 1 lines up with the page just loaded.
            outputPath = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg";
            ListHolder.thirdList .add(outputPath);
            try {
                is = new FileInputStream(ListHolder.secondList.get(0));
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                imageView.setImageBitmap(bitmap);
                // A response containing "Message" is treated as an error and its text is taken as
                // the fourth quote-delimited token: {"Message":"bad"} splits into {, Message, :,
                // bad, } so split[3] is "bad".
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        openCVHelper = new OpenCVHelper();
                        if (response.contains("Message")) {
                            progress = -1;
                            String[] split = response.split("\"");
                            showMessage(imageView, split[3]);
                            handler.sendEmptyMessage(2);
                        } else {
                            // 110 is above the loop bound of runProgress, stopping the simulated
                            // bar; the stored response becomes firstList's next entry, and the
                            // Gson created here is what submitResults parses with.
                            progress = 110;
                            ListHolder.firstList.add(response);
                            gson = new Gson();
                            handler.sendEmptyMessage(3);
                        }
                    }
                }).start();
                // The bottom bar stays hidden and the progress area visible until the result
                // thread sends code 2 or 3.
                bottomState.setVisibility(View.GONE);
                speedLayout.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runProgress();
                    }
                }).start();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Closing here is fine for the threads, since decodeStream has already read the
                // whole stream before they start.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (ListHolder.secondList.size() == 2) {
            outputPath = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg";
            ListHolder.thirdList.add(outputPath);
            try {
                is = new FileInputStream(ListHolder.secondList.get(1));
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                imageView.setImageBitmap(bitmap);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        openCVHelper = new OpenCVHelper();
                        if (response.contains("Message")) {
                            progress = -1;
                            String[] split = response.split("\"");
                            showMessage(imageView, split[3]);
                            handler.sendEmptyMessage(2);
                        } else {
                            progress = 110;
                            ListHolder.firstList.add(response);
                            gson = new Gson();
                            handler.sendEmptyMessage(3);
                        }
                    }
                }).start();
                bottomState.setVisibility(View.GONE);
                speedLayout.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runProgress();
                    }
                }).start();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resets to 0, then adds 10 every 500 ms; unchanged by the result thread it stops at 100 after
     * ten steps, about five seconds.
     */
    private void runProgress() {
        progress = 0;
        //模拟I/O操作
        while (progress < 100 && progress >= 0) {
            progress += 10;
            handler.sendEmptyMessage(1);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires gson, studentNames and one firstList entry per photo, all set by successful
     * loadImages runs; the single-page and two-page cases build one or two page entries in
     * finalScore.
     */
    private void submitResults() {
        if (ListHolder.secondList.size() == 1) {
            finalScore = new StudentFinalScoreModel();
            firstScore = gson.fromJson(ListHolder.firstList.get(0), StudentScoreModel.class);
            students = (ArrayList<StudentNameModel.ListEntity>) studentNames.getList();
            for (int i = 0; i < firstScore.getListData().size(); i++) {
                scoreData.add(firstScore.getListData().get(i));
            }
            ArrayList<StudentFinalScoreModel.EntylistEntity> list = new ArrayList<>();
            StudentFinalScoreModel.EntylistEntity entylistEntity = new StudentFinalScoreModel.EntylistEntity();
            entylistEntity.setOrder(1);
            // The placeholder order and url are overwritten on the next lines with the page order
            // from the response and the page's output path.
            entylistEntity.setUrl("www");
            entylistEntity.setList(null);
            list.add(entylistEntity);
            finalScore.setEntylist(list);
            finalScore.getEntylist().get(0).setOrder(firstScore.getPageOrder());
            finalScore.getEntylist().get(0).setUrl(ListHolder.thirdList.get(0));
            for (int i = 0; i < scoreData.size(); i++) {
                entity = new StudentFinalScoreModel.EntylistEntity.ListEntity();
                entity.setScore_line(scoreData.get(i).getScore_line());
                entity.setScore(scoreData.get(i).getScore());
                entity.setLine_number(scoreData.get(i).getLine_number());
                entity.setEvaluate(scoreData.get(i).getEvaluate());
                // Page order 1 pairs row i with student i; page order 2 pairs rows with the tail
                // of the class, at offset students.size() - scoreData.size(). With 40 students and
                // 15 rows, row 0 goes to student 25. Any other page order leaves the student
                // fields unset.
                if (firstScore.getPageOrder() == 1) {
                    entity.setSequence_no(students.get(i).getSequence_no());
                    entity.setStudent_id(students.get(i).getStudent_id());
                    entity.setStudent_name(students.get(i).getStudent_name());
                } else if (firstScore.getPageOrder() == 2) {
                    entity.setSequence_no(students.get(students.size() - scoreData.size() + i).getSequence_no());
                    entity.setStudent_id(students.get(students.size() - scoreData.size() + i).getStudent_id());
                    entity.setStudent_name(students.get(students.size() - scoreData.size() + i).getStudent_name());
                }
                entityList.add(entity);
            }
            finalScore.getEntylist().get(0).setList(entityList);
        } else if (ListHolder.secondList.size() == 2) {
            finalScore = new StudentFinalScoreModel();
            firstScore = gson.fromJson(ListHolder.firstList.get(0), StudentScoreModel.class);
            secondScore = gson.fromJson(ListHolder.firstList.get(1), StudentScoreModel.class);
            students = (ArrayList<StudentNameModel.ListEntity>) studentNames.getList();
            // The rows of whichever response reports page order 1 go first in scoreData, followed
            // by the other page's rows.
            if (firstScore.getPageOrder() == 1) {
                for (int i = 0; i < firstScore.getListData().size(); i++) {
                    scoreData.add(firstScore.getListData().get(i));
                }
                for (int i = 0; i < secondScore.getListData().size(); i++) {
                    scoreData.add(secondScore.getListData().get(i));
                }
            } else if (secondScore.getPageOrder() == 1) {
                for (int i = 0; i < secondScore.getListData().size(); i++) {
                    scoreData.add(secondScore.getListData().get(i));
                }
                for (int i = 0; i < firstScore.getListData().size(); i++) {
                    scoreData.add(firstScore.getListData().get(i));
                }
            }
            ArrayList<StudentFinalScoreModel.EntylistEntity> list = new ArrayList<>();
            // Two placeholder page entries, one per photo, filled in by the loop below.
            for (int i = 0; i < 2; i++) {
                StudentFinalScoreModel.EntylistEntity entylistEntity = new StudentFinalScoreModel.EntylistEntity();
                entylistEntity.setOrder(1);
                entylistEntity.setUrl("www");
                entylistEntity.setList(null);
                list.add(entylistEntity);
            }
            finalScore.setEntylist(list);
            // Each slot gets a new row list, the first response's page order and the output path
            // at index y, so slot y follows capture order.
            for (int y = 0; y < 2; y++) {
                entityList = new ArrayList<StudentFinalScoreModel.EntylistEntity.ListEntity>();
                finalScore.getEntylist().get(y).setOrder(firstScore.getPageOrder());
                finalScore.getEntylist().get(y).setUrl(ListHolder.thirdList.get(y));
                // When the first photo is page 1, slot 0 pairs its rows with students 0..n-1 and
                // slot 1 pairs the second photo's rows with students n to the end. With 40
                // students and n = 22, slot 1 covers students 22–39 using second-page rows 0–17.
                if (y == 0 && firstScore.getPageOrder() == 1) {
                    for (int i = 0; i < firstScore.getListData().size(); i++) {
                        entity = new StudentFinalScoreModel.EntylistEntity.ListEntity();
                        entity.setScore_line(firstScore.getListData().get(i).getScore_line());
                        entity.setScore(firstScore.getListData().get(i).getScore());
                        entity.setLine_number(firstScore.getListData().get(i).getLine_number());
                        entity.setEvaluate(firstScore.getListData().get(i).getEvaluate());
                        entity.setSequence_no(students.get(i).getSequence_no());
                        entity.setStudent_id(students.get(i).getStudent_id());
                        entity.setStudent_name(students.get(i).getStudent_name());
                        entityList.add(entity);
                    }
                    finalScore.getEntylist().get(y).setList(entityList);
                } else if (y == 1 && firstScore.getPageOrder() == 1) {
                    for (int i = firstScore.getListData().size(); i < students.size(); i++) {
                        entity = new StudentFinalScoreModel.EntylistEntity.ListEntity();
                        entity.setScore_line(secondScore.getListData().get(i - firstScore.getListData().size()).getScore_line());
                        entity.setScore(secondScore.getListData().get(i - firstScore.getListData().size()).getScore());
                        entity.setLine_number(secondScore.getListData().get(i - firstScore.getListData().size()).getLine_number());
                        entity.setEvaluate(secondScore.getListData().get(i - firstScore.getListData().size()).getEvaluate());
                        entity.setSequence_no(students.get(i).getSequence_no());
                        entity.setStudent_id(students.get(i).getStudent_id());
                        entity.setStudent_name(students.get(i).getStudent_name());
                        entityList.add(entity);
                    }
                    finalScore.getEntylist().get(y).setList(entityList);
                }
                // Mirror case when the second photo is page 1: slot 0 takes its rows from the
                // start of the class and slot 1 takes the first photo's rows, offset by the second
                // page's row count. If neither response reports page 1, both slots keep a null row
                // list.
                if (y == 0 && secondScore.getPageOrder() == 1) {
                    for (int i = 0; i < secondScore.getListData().size(); i++) {
                        entity = new StudentFinalScoreModel.EntylistEntity.ListEntity();
                        entity.setScore_line(secondScore.getListData().get(i).getScore_line());
                        entity.setScore(secondScore.getListData().get(i).getScore());
                        entity.setLine_number(secondScore.getListData().get(i).getLine_number());
                        entity.setEvaluate(secondScore.getListData().get(i).getEvaluate());
                        entity.setSequence_no(students.get(i).getSequence_no());
                        entity.setStudent_id(students.get(i).getStudent_id());
                        entity.setStudent_name(students.get(i).getStudent_name());
                        entityList.add(entity);
                    }
                    finalScore.getEntylist().get(y).setList(entityList);
                } else if (y == 1 && secondScore.getPageOrder() == 1) {
                    for (int i = secondScore.getListData().size(); i < students.size(); i++) {
                        entity = new StudentFinalScoreModel.EntylistEntity.ListEntity();
                        entity.setScore_line(firstScore.getListData().get(i - secondScore.getListData().size()).getScore_line());
                        entity.setScore(firstScore.getListData().get(i - secondScore.getListData().size()).getScore());
                        entity.setLine_number(firstScore.getListData().get(i - secondScore.getListData().size()).getLine_number());
                        entity.setEvaluate(firstScore.getListData().get(i - secondScore.getListData().size()).getEvaluate());
                        entity.setSequence_no(students.get(i).getSequence_no());
                        entity.setStudent_id(students.get(i).getStudent_id());
                        entity.setStudent_name(students.get(i).getStudent_name());
                        entityList.add(entity);
                    }
                    finalScore.getEntylist().get(y).setList(entityList);
                }
            }
        }

        // Hands the merged scores on with type 1, together with the title, id, content, time and
        // class id received from the caller, and closes this screen.
        WorkDetailActivity_.createBuilder(this).
                extra("StudentFinalScore", finalScore).
                extra("type", 1).
                extra("title", title).
                extra("id", workId).
                extra("content", content).
                extra("time", time).
                extra("content", content).
                extra("class_id", classId).
                start();
        finish();
    }

    /**
     * Handles the four bottom-bar buttons.
     */
    @Click({R.id.cancel, R.id.finish, R.id.re_photo, R.id.go_photo})
    void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Cancelling empties all three shared lists so the next capture session starts
                // from an empty state.
                ListHolder.firstList.clear();
                ListHolder.secondList.clear();
                ListHolder.thirdList.clear();
                finish();
                break;
            case R.id.finish:
                submitResults();
                finish();
                break;
            case R.id.re_photo:
                // With two pages, only the second page's entries are dropped (its response only if
                // one was stored) and page one is kept; otherwise everything is cleared and
                // capture restarts from the first page.
                if(ListHolder.secondList.size() == 2) {
                    ListHolder.secondList.remove(1);
                    if (ListHolder.firstList.size() == 2) {
                        ListHolder.firstList.remove(1);
                    }
                    ListHolder.thirdList.remove(1);
                }else {
                    ListHolder.firstList.clear();
                    ListHolder.secondList.clear();
                    ListHolder.thirdList.clear();
                }
                openCamera();
                break;
            case R.id.go_photo:
                // Adds a photo without removing anything; loadImages reacts only when the list
                // then holds one or two photos.
                openCamera();
                break;
        }
    }

    private void openCamera() {
        storageDir = Environment.getExternalStorageDirectory().getPath();
        // The capture target is the external storage root plus the current time, kept in photoPath
        // for onActivityResult.
        photoPath = storageDir + "/" + System.currentTimeMillis() + "png";
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(photoPath);
        if (Build.VERSION.SDK_INT > 23) {
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file));
        } else {
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        startActivityForResult(photoIntent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or another request code leaves the lists untouched.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // The path must be appended before loadImages, since loadImages chooses which photo to
            // show from the list size.
            ListHolder.secondList.add(photoPath);
            loadImages();
        }
    }
}
