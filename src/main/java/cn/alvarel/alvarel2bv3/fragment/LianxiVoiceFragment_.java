/*
 * Binds the view fields of LianxiVoiceFragment to the widgets of its layout by id. onCreate
 * briefly installs this instance's OnViewChangedNotifier as the current one, so init_ registers
 * the fragment as a listener on it, and then restores the previous notifier. onCreateView keeps
 * the root view, and onViewCreated fires the notifier so onViewChanged can look up every widget in
 * that root. onDestroyView clears the root and each bound field, so the fields are only set
 * between onViewCreated and onDestroyView.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiVoiceFragment_ extends LianxiVoiceFragment
        implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back whatever notifier was installed before, so it can be put back
        // once registration is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration has to happen while onViewChangedNotifier_ is installed, or this fragment
        // would be attached to a different notifier and never bound.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the old notifier back means listeners registered later elsewhere do not end up
        // on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup gives null
        // instead of throwing.
        if (rootView == null) {
            return null;
        }
        // The cast is unchecked, so a widget of the wrong type only fails with ClassCastException
        // at the typed cast in onViewChanged.
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A null from the parent falls back to inflating fragment_lianxi_voice; attachToRoot is
        // false because the fragment manager adds the view to the container itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lianxi_voice, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing happens after super.onDestroyView, so the parent still sees its widgets during
        // its own teardown.
        rootView = null;
        seekBar = null;
        coverImage = null;
        studentName = null;
        playButton = null;
        playText = null;
        startTime = null;
        endTime = null;
        evaluatedLayout = null;
        gradingLayout = null;
        unevaluatedLayout = null;
        optionA = null;
        optionB = null;
        optionC = null;
        optionD = null;
        nextButton = null;
        finishButton = null;
        editLayout = null;
        evaluationText = null;
        gradeText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The binding runs only after the parent's onViewCreated returns, so inside that method
        // the widget fields have not been set yet.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is missing from the layout leaves its field null, with no error.
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.mSeekBar));
        coverImage = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.simpleView));
        studentName = ((TextView) hasViews.internalFindViewById(R.id.stident_name));
        playButton = ((LinearLayout) hasViews.internalFindViewById(R.id.bofang));
        playText = ((TextView) hasViews.internalFindViewById(R.id.tv_bofang));
        startTime = ((TextView) hasViews.internalFindViewById(R.id.start));
        endTime = ((TextView) hasViews.internalFindViewById(R.id.end));
        evaluatedLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.liner_pingjia));
        gradingLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.liner_piyue));
        unevaluatedLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.liner_pingjia_nopi));
        optionA = ((TextView) hasViews.internalFindViewById(R.id.tv_A));
        optionB = ((TextView) hasViews.internalFindViewById(R.id.tv_B));
        optionC = ((TextView) hasViews.internalFindViewById(R.id.tv_C));
        optionD = ((TextView) hasViews.internalFindViewById(R.id.tv_D));
        nextButton = ((TextView) hasViews.internalFindViewById(R.id.bnt_piyue_next));
        finishButton = ((TextView) hasViews.internalFindViewById(R.id.bnt_finish));
        editLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.xiugai));
        evaluationText = ((TextView) hasViews.internalFindViewById(R.id.tv_pingjia));
        gradeText = ((TextView) hasViews.internalFindViewById(R.id.tv_piyue));
    }

}
