/*
 * Subclass that inflates fragment_kechengbiao when the parent returns no view. Once the view
 * exists, it fills the parent's tableLayout and tagLayout fields. onCreate registers this object
 * with a notifier while that notifier is current. onViewCreated fires it, which calls
 * onViewChanged to look the views up through internalFindViewById. onDestroyView clears the stored
 * view and both fields, so nothing keeps the destroyed layout.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.flowlayout.TagFlowLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeChengBiaoFragment_
    extends KeChengBiaoFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, then the previous one
        // is restored, so the registration lands on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            // Before onCreateView or after onDestroyView there is no layout, so lookups return
            // null.
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_kechengbiao, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent's onDestroyView runs while the fields still hold views; they are cleared only
        // afterwards.
        super.onDestroyView();
        contentView_ = null;
        tableLayout = null;
        tagLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tableLayout = ((TableLayout) hasViews.internalFindViewById(R.id.kechengbiao_table));
        tagLayout = ((TagFlowLayout) hasViews.internalFindViewById(R.id.id_flowlayout));
    }

}
