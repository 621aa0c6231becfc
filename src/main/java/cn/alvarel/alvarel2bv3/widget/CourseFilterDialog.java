/*
 * A full-width drop-down PopupWindow with a title and a three-column grid of courses, shown by a
 * CeyanPopAdapter that also gets the current course id and grade mode. Picking a course closes the
 * popup and passes that course's name, id and grade mode, turned into text, to the listener.
 * show(anchor) toggles: it closes an open popup and otherwise drops it below the anchor.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.CeyanPopAdapter;
import cn.alvarel.alvarel2bv3.response.CourseNameCCModel;

/**
 * Drop-down that lets the quiz analysis choose its course; reports the chosen course's name, id and grade mode.
 */
public class CourseFilterDialog extends PopupWindow {

    public interface OnCourseSelectedListener {
        void onCourseSelected(String courseName, String courseId, String gradeMode);
    }

    private OnCourseSelectedListener listener;

    /**
     * The only way to create the popup, since the constructor is private.
     */
    public static CourseFilterDialog newInstance(Context context, String courseId, String gradeMode,
                                                 List<CourseNameCCModel.CourseBean> courses) {
        return new CourseFilterDialog(context, courseId, gradeMode, courses);
    }

    private CourseFilterDialog(Context context, String courseId, String gradeMode,
                               final List<CourseNameCCModel.CourseBean> courses) {
        super(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(context.getResources().getColor(R.color.white));

        TextView title = new TextView(context);
        title.setText("选择课程");
        title.setTextColor(context.getResources().getColor(R.color._999999));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.addView(title);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        CeyanPopAdapter adapter = new CeyanPopAdapter(courses, courseId, gradeMode);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks the course up in the same list the adapter shows, so the position matches
                // the tapped cell.
                CourseNameCCModel.CourseBean course = courses.get(position);
                // Closed before reporting, so the listener runs with this popup already gone.
                dismiss();
                if (listener != null) {
                    // String.valueOf turns the grade mode into text, whatever its type.
                    listener.onCourseSelected(course.getName(), course.getId(), String.valueOf(course.getGrade_mode()));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        content.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable (colour 0) is what lets a PopupWindow close on outside
        // touches on older Android versions.
        setBackgroundDrawable(new ColorDrawable(0));
        // Focusable with outside touch on, so the back key or a tap outside closes it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnCourseSelectedListener(OnCourseSelectedListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // A second show while it is open closes it instead.
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }
}
