package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.SocketContactActivity_;
import cn.alvarel.alvarel2bv3.adapter.SectionAdapter;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ChatLocalDao;
import cn.alvarel.alvarel2bv3.utils.TeacherComparator;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists teachers from the local store, sorted by first letter, with a letter side bar and a
 * section header pinned at the top of the list. The view fields are bound by ImTeacherFragment_,
 * so they are usable only between that class's view binding and onDestroyView.
 */
@EFragment(R.layout.fragment_im_teacher)
public class ImTeacherFragment extends BaseFragment {
    @ViewById(R.id.country_lvcountry)
    ListView countryListView;
    @ViewById(R.id.sidrbar)
    SideBar sideBar;
    @ViewById(R.id.dialog)
    TextView dialogText;
    @ViewById(R.id.top_layout)
    LinearLayout topLayout;
    @ViewById(R.id.top_char)
    TextView topCharText;
    @ViewById(R.id.im_teacher_stateview)
    MultiStateView stateView;
    private List<TeacherModel.TeacherEntity> teacherList;
    private TeacherComparator teacherComparator;
    private SectionAdapter adapter;
    /**
     * Starts at -1, which is never a first visible index, so the first onScroll always resets the
     * header margin and letter.
     */
    private int lastScrollPosition = -1;

    public static ImTeacherFragment newInstance() {
        // Returns the generated subclass because it binds the @ViewById fields; a plain
        // ImTeacherFragment would leave them null.
        return new ImTeacherFragment_();
    }

    private List<TeacherModel.TeacherEntity> loadTeachers() {
        teacherList = (ArrayList<TeacherModel.TeacherEntity>) ChatLocalDao.getTeachers(getActivity());
        return teacherList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows loading until event 700002 triggers populateList. The side bar stays hidden until
        // there is at least one teacher.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        sideBar.setVisibility(View.GONE);
        sideBar.setTextView(dialogText);
        // Registration comes after the views are bound. The sticky subscription delivers a 700002
        // posted before this point, so the list still fills in.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Reduces each first letter to one upper-case character, for example "zhang" to "Z". Null or
     * empty becomes "#". This runs before the sort and the adapter so both see the reduced
     * letters.
     */
    private void normalizeFirstLetters() {
        for (TeacherModel.TeacherEntity entity : teacherList) {
            if (TextUtils.isEmpty(entity.getFirst_letter())) {
                entity.setFirst_letter("#");
            } else {
                entity.setFirst_letter(entity.getFirst_letter().substring(0, 1).toUpperCase());
            }
        }
    }

    void populateList() {
        loadTeachers();
        if (teacherList.size() > 0) {
            updateViewState(false);
            sideBar.setVisibility(View.VISIBLE);
            normalizeFirstLetters();
            teacherComparator = new TeacherComparator();
            Collections.sort(teacherList, teacherComparator);
            adapter = new SectionAdapter(getActivity(), teacherList);
            countryListView.setAdapter(adapter);
        } else {
            updateViewState(true);
            topLayout.setVisibility(View.GONE);
        }
        // Listeners are attached in both branches. onScroll checks for a null adapter, since the
        // empty branch never creates one.
        setupListeners();
    }

    @ItemClick(R.id.country_lvcountry)
    void onTeacherItemClick(int position) {
        // The position indexes teacherList directly. This is valid because the adapter was built
        // from this same sorted list.
        String  userId = String.valueOf(teacherList.get(position).getUser_id());
        // An existing recent contact gets its unread count reset to "0" and its time refreshed;
        // otherwise a new entry is saved with the current time.
        if (ChatLocalDao.hasRecentContact(getActivity(), String.valueOf(userId))) {
            ChatLocalDao.updateRecentUnread(getActivity(), String.valueOf(userId), "0", String.valueOf(System.currentTimeMillis()));
        } else {
            ChatLocalDao.saveRecentContact(getActivity(), String.valueOf(userId), 1, 0, String.valueOf(System.currentTimeMillis()));
        }

        // Event 102 reports whether any recent contact is still unread: is_show is false only when
        // all are read.
        Bundle bundle = new Bundle();
        if (ChatLocalDao.isAllRecentRead(this.getActivity())) {
            bundle.putBoolean("is_show", false);
            EventBus.getDefault().post(new EventMessage(102, bundle));
        } else {
            bundle.putBoolean("is_show", true);
            EventBus.getDefault().post(new EventMessage(102, bundle));
        }

        SocketContactActivity_
                .intent(getActivity()).extra("otherId", String.valueOf(userId))
                .extra("type", 1).extra("name", teacherList.get(position).getName())
                .extra("sex", teacherList.get(position).getSex() + "")
                .extra("avatar", teacherList.get(position).getAvatar())
                .start();
    }

    private void setupListeners() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Sections are keyed by the letter's char code. A result of -1 means no teacher
                // has that letter, and the list is left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    countryListView.setSelection(position);
                }
            }
        });

        countryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter == null) return;
                int section = adapter.getSectionForPosition(firstVisibleItem);
                // The first visible row has no section, so the pinned header is hidden.
                if (section == -1) {
                    topLayout.setVisibility(View.GONE);
                    return;
                }
                int nextSecPosition = adapter.getPositionForSection(section + 1);
                // The header is reset only when the first visible row changes, not on every scroll
                // frame. This clears any push-up offset left by the previous section.
                if (firstVisibleItem != lastScrollPosition) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                    lp.topMargin = 0;
                    topLayout.setLayoutParams(lp);
                    // The section is a char code turned back into text, for example 65 becomes
                    // "A".
                    topCharText.setText(String.valueOf((char) section));
                }

                // The next row starts a new section, so the header is shifted up by the overlap.
                // With a header height of 60 and a first-row bottom of 40, topMargin becomes -20.
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = topLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams fvl = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            fvl.topMargin = (int) pushedDistance;
                            topLayout.setLayoutParams(fvl);
                        } else {
                            if (fvl.topMargin != 0) {
                                fvl.topMargin = 0;
                                topLayout.setLayoutParams(fvl);
                            }
                        }
                    }
                }
                lastScrollPosition = firstVisibleItem;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveEventBus(EventMessage eventMessage) {
        AppLogger.logVerbose("teacher event bus code = " + eventMessage.getCode());
        switch (eventMessage.getCode()) {
            // Only code 700002 triggers a reload; all other codes are only logged.
            case 700002:
                populateList();
                break;
        }
    }

    private void updateViewState(boolean isEmpty) {
        if (isEmpty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            IconTextView iconTextView = (IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_icon_text);
            iconTextView.setVisibility(View.GONE);
            ((TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text)).setText("暂无老师列表");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }
}
