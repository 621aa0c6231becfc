/*
 * Offers a set of ways to attach a lesson to one question item, and starts the matching activity
 * when one is tapped. The host builds it through newInstance, whose ids are read back in
 * onActivityCreated, and must call setData and setListener before any tap, since every launch
 * reads the question item and its content entry, and every tap ends in the listener. Each launch
 * looks up the content entry in contentMap by the item's uuid. Most launches pass class_id and
 * grade_id according to whether groupId equals "105".
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.AddWeiKeActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKeChengActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKeStemActivity_;
import cn.alvarel.alvarel2bv3.photopick.VideoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailDetailsModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailNetModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import java.io.Serializable;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates the SelectAddTypeFragment_ subclass that newInstance returns, and
 * that subclass inflates this layout and binds the views and clicks.
 */
@EFragment(R.layout.fragment_select_add_layout)
public class SelectAddTypeFragment extends BaseLazyFragment {

    @ViewById(R.id.tv_video_screen)
    TextView screenView;
    @ViewById(R.id.tv_video_transcribe)
    TextView transcribeView;
    @ViewById(R.id.tv_add_url)
    TextView urlView;
    @ViewById(R.id.tv_add_img)
    TextView imgView;

    /**
     * All five ids are null until onActivityCreated copies them from the arguments.
     */
    private String courseId;
    private String classId;
    private String gradeId;
    private String groupId;
    private String exerciseId;
    /**
     * This is the question item the taps act on, and its uuid is the key into contentMap. Both are
     * null until setData runs.
     */
    private LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity child;
    private Map<String, DaoxueDetailDetailsModel.ListEntity> contentMap;

    /**
     * The listener is called after every handled tap, so a tap before setListener throws here.
     */
    public ActionListener listener;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setData(LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity child, Map<String, DaoxueDetailDetailsModel.ListEntity> contentMap) {
        this.child = child;
        this.contentMap = contentMap;
    }

    /**
     * The five ids are stored under the same keys that onActivityCreated reads, so a key renamed
     * in one place must be renamed in the other.
     */
    public static SelectAddTypeFragment_ newInstance(String courseId, String groupId, String gradeId, String classId, String exerciseID) {
        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        args.putString("group_id", groupId);
        args.putString("grade_id", gradeId);
        args.putString("class_id", classId);
        args.putString("mExerciseID", exerciseID);
        SelectAddTypeFragment_ fragment = new SelectAddTypeFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments returns null when the fragment was created without newInstance, and these
        // reads then throw.
        courseId = getArguments().getString("course_id");
        groupId = getArguments().getString("group_id");
        gradeId = getArguments().getString("grade_id");
        classId = getArguments().getString("class_id");
        exerciseId = getArguments().getString("mExerciseID");
    }

    /**
     * Dispatches on the tapped view's id, then notifies the listener.
     */
    @Click({R.id.tv_video_screen, R.id.tv_video_transcribe, R.id.tv_add_url, R.id.tv_add_img, R.id.tv_weike_library})
    void onTypeClick(View view) {
        switch (view.getId()) {
            case R.id.tv_video_screen:
                onSelectChanged();
                break;
            case R.id.tv_video_transcribe:
                onFirstHidden();
                break;
            case R.id.tv_add_url:
                openAddWeiKe();
                break;
            case R.id.tv_add_img:
                openVideoPicker();
                break;
            case R.id.tv_weike_library:
                openWeiKeLibrary();
                break;
        }
        // This line runs for each of the five ids, after the activity start has been requested.
        listener.onAction();
    }

    /**
     * No data is loaded lazily, since the fragment does all its work in response to taps.
     */
    @Override
    protected void onLazyLoad() {
    }

    @Override
    protected void onLazyResume() {
    }

    @Override
    protected void onLazyPause() {

    }

    /**
     * Sends from_type 1, with the title built from the file base URL plus the content entry's key.
     * If groupId is "105" and gradeId is "g", it sends class_id "" and grade_id "g". For any other
     * groupId, both class_id and grade_id are set to classId. A null groupId throws.
     */
    public void onSelectChanged() {
        WeiKeStemActivity_.intentFor(this)
                .extra("title", Utils.getFileBaseUrl(getActivity()) + contentMap.get(child.getUuid()).getKey())
                .extra("number", child.getNumber())
                .extra("course_id", courseId)
                .extra("from_type", 1)
                .extra("uuid", child.getUuid())
                .extra("class_id", groupId.equals("105") ? "" : classId)
                .extra("grade_id", groupId.equals("105") ? gradeId : classId)
                .extra("exercise_id", exerciseId)
                .start()  ;
    }

    /**
     * Sends from_type 2. The title is the entry's own title, or, when that title is empty, the
     * login user's file value followed by title_key, for example "F/" plus "k" gives "F/k".
     */
    public void onFirstHidden() {

        WeiKeStemActivity_.intentFor(this).extra("from_type", 2)
                .extra("title", TextUtils.isEmpty(contentMap.get(child.getUuid()).getTitle()) ?
                        Utils.getLoginUser(getActivity()).getFile() + contentMap.get(child.getUuid()).getTitle_key() : contentMap.get(child.getUuid()).getTitle())
                .extra("number", child.getNumber())
                .extra("course_id", courseId)
                .extra("uuid", child.getUuid())
                .extra("class_id", groupId.equals("105") ? "" : classId)
                .extra("grade_id", groupId.equals("105") ? gradeId : "")
                .extra("exercise_id", exerciseId)
                .start();
    }

    /**
     * Uses the same title and id rules as onFirstHidden, but sends from_type 3 and passes the
     * exercise under the key "mExerciseID".
     */
    public void openAddWeiKe() {
        AddWeiKeActivity_.intentBuilder(this)
                .extra("from_type", 3)
                .extra("title", TextUtils.isEmpty(contentMap.get(child.getUuid()).getTitle()) ?
                        Utils.getLoginUser(getActivity()).getFile() + contentMap.get(child.getUuid()).getTitle_key() : contentMap.get(child.getUuid()).getTitle())
                .extra("number", child.getNumber())
                .extra("course_id", courseId)
                .extra("uuid", child.getUuid())
                .extra("class_id", groupId.equals("105") ? "" : classId)
                .extra("grade_id", groupId.equals("105") ? gradeId : "")
                .extra("mExerciseID", exerciseId)
                .start();
    }

    /** The micro-lessons of the class and course, one of which the teacher chooses for the question. */
    public void openWeiKeLibrary() {
        // Passes classId as class_id with no groupId check, and passes the entry's title as it is,
        // without the title_key fallback.
        WeiKeChengActivity_.getIntentBuilder(getActivity())
                .extra("class_id", classId)
                .extra("course_id", courseId)
                .extra("exercise_id", exerciseId)
                .extra("number", child.getNumber())
                .extra("title", contentMap.get(child.getUuid()).getTitle())
                .extra("uuid", child.getUuid())
                .start();
    }

    /**
     * Caps the picker at one item and passes a new request model's attachment as entity, along
     * with the same question extras as openAddWeiKe.
     */
    public void openVideoPicker(){
        JiaXiaoPublishModel mRequestModel = new JiaXiaoPublishModel();
        VideoPickerActivity_.intent(getActivity())
                .extra("from_weike", 1)
                .extra("MAX_COUNT", 1)
                .extra("entity", (Serializable) mRequestModel.getAttachment())
                .extra("title", TextUtils.isEmpty(contentMap.get(child.getUuid()).getTitle()) ?
                        Utils.getLoginUser(getActivity()).getFile() + contentMap.get(child.getUuid()).getTitle_key() : contentMap.get(child.getUuid()).getTitle())
                .extra("number", child.getNumber())
                .extra("course_id", courseId)
                .extra("uuid", child.getUuid())
                .extra("class_id", groupId.equals("105") ? "" : classId)
                .extra("grade_id", groupId.equals("105") ? gradeId : "")
                .extra("mExerciseID", exerciseId)
                .start();
    }

    /**
     * The host implements this callback, and it fires once per tap, after the chosen activity is
     * started.
     */
    public interface ActionListener{
        void onAction();
    }
}
