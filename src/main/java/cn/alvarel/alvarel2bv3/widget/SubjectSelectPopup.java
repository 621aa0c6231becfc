/*
 * Shows a drop-down grid of courses, four per row, and reports which one the user picks. The
 * courses come either from a list passed in, or from a server request keyed by class and group
 * ids, which puts an entry with id "0" first. The window actually shown is the inner popupWindow
 * built in initView, not this object itself. Calling showAt dims the host activity to half
 * opacity, and dismissing restores it. Tapping a course stores its id, highlights it, posts
 * EventBus code 114 with the id under "course_id", calls selectListener and closes the popup.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.SelectSubjectPopAdapter;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CourseNameModel;
import cn.alvarel.alvarel2bv3.response.CourseNameModel.CourseBean;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SubjectSelectPopup extends PopupWindow {

    private SelectSubjectPopAdapter adapter;
    private View contentView;
    private RecyclerView recyclerView;
    private PopupWindow popupWindow;
    /**
     * Id of the highlighted course; it is replaced on every tap.
     */
    private String courseId;
    /**
     * Must be an Activity, because setWindowAlpha casts it to reach the window.
     */
    private Context context;
    private String classId;
    private String groupId;

    public interface OnCourseSelectedListener {
        void onCourseSelected(String courseName, String courseId);
    }

    public static SubjectSelectPopup newWithCourses(Context context, String currentCourseId, List<CourseBean> courses) {
        return new SubjectSelectPopup(context, currentCourseId, courses);
    }

    public static SubjectSelectPopup newWithGroup(Context context, String classId, String groupId, String courseId) {
        return new SubjectSelectPopup(context, classId, groupId, courseId);
    }

    public SubjectSelectPopup(Context context, String currentCourseId, List<CourseBean> courses) {
        super(context);
        this.context = context;
        this.courseId = currentCourseId;
        initView();
        setupCourses(courses);
    }

    /**
     * Leaves the grid empty until loadCourses gets a successful response.
     */
    public SubjectSelectPopup(Context context, String classId, String groupId, String courseId) {
        super(context);
        this.context = context;
        this.classId = classId;
        this.groupId = groupId;
        this.courseId = courseId;
        initView();
        loadCourses();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.item_select_subject_popwindow, null, true);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.item_second_lianxi_detail_rv);
        // The final true makes the popup focusable, so it takes key and touch focus while shown.
        popupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        // A background drawable is set so that outside touches can dismiss the popup on platform
        // versions that need one.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // This applies to this outer instance, not to the popupWindow that is actually displayed.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Restores full opacity however the popup closes, whether by a tap on a course or a touch
        // outside it.
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    private void setupCourses(final List<CourseBean> courses) {
        // Each call adds one more spacing decoration, so a second call would double the gaps.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        recyclerView.addItemDecoration(decoration);
        adapter = new SelectSubjectPopAdapter(courses, courseId);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The id is read from the adapter's data, while the name below is read from the
                // captured list. Both refer to the same list object here, so a position gives the
                // same course in each.
                courseId = ((CourseBean) adapter.getData().get(position)).getId();
                SubjectSelectPopup.this.adapter.setCurrentId(courseId);
                Bundle bundle = new Bundle();
                bundle.putString("course_id", courseId);
                EventBus.getDefault().post(new EventMessage(114, bundle));
                // selectListener is called without a null check, so it must be set before the user
                // can tap an item.
                selectListener.onCourseSelected(courses.get(position).getName(), courseId);
                popupWindow.dismiss();
            }
        });
    }

    public OnCourseSelectedListener selectListener;

    public void setSelectListener(OnCourseSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * 设置所在页面的透明度
     *
     * @param alpha
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public void showAt(View view) {
        popupWindow.showAsDropDown(view);
        // Dims the host only after the popup is shown; the dismiss listener undoes this.
        setWindowAlpha(0.5f);
    }

    public void loadCourses() {
        // Passes groupId and classId, which are null when the popup was built with a course list.
        RequestFactory.createRoutedRequestNoConvert(context, "15/", "exercise_new/object_course")
                .addHeader("k12av", "1.1")
                .addParams("group_id", groupId)
                .addParams("class_id", classId)
                .build()
                .execute(new NormalCallBack<BaseModel<CourseNameModel>>() {
                    @Override
                    public void onSuccess(BaseModel<CourseNameModel> data) {
                        onCoursesLoaded(data);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret errorBean) {
                        // Shows the server message as a toast anchored on the grid, which stays
                        // empty after a failure.
                        ToastUtils.show(recyclerView, errorBean.getMsg());
                    }

                    public void onCoursesLoaded(BaseModel<CourseNameModel> courses) {
                        // Changes the response's list in place, so index 0 becomes the id "0"
                        // entry and every server course shifts one place. For example, three
                        // courses become four grid cells.
                        courses.getData().getCourse().add(0, new CourseBean("0", "全部学科"));
                        setupCourses(courses.getData().getCourse());
                    }
                });
    }
}
