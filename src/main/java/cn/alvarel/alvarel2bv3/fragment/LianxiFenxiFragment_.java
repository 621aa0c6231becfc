/*
 * Binds the analysis fragment's views by id, wires six of them to one click handler, and drops all
 * references when the view is destroyed. onCreate attaches this object to its own notifier, and
 * onCreateView yields the root view. onViewCreated then fires the notifier, so onViewChanged runs
 * against that root. Each wired click passes the clicked View to onActionClick in the parent
 * class, which has to tell the sources apart by that view.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiFenxiFragment_
    extends LianxiFenxiFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the inflated hierarchy for id lookups, separate from the view fields of the parent
     * class; it is null outside the span from onCreateView to onDestroyView.
     */
    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered during creation go to this fragment's own notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Called while this fragment's notifier is installed, so the registration lands there;
        // moving it after the final replaceNotifier would attach it elsewhere and leave every view
        // field null.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Yields null instead of throwing when no root exists, so a lookup before onCreateView or
        // after onDestroyView gives null fields.
        return ((rootView == null)?null:((T) rootView.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; only when it returns null is the fenxi layout
        // inflated, with attachToRoot false because the framework adds the returned view to
        // container itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lianxi_fenxi_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the root and each bound view releases the old hierarchy, and the click listeners
        // go with it because they are held only by those views.
        rootView = null;
        webView = null;
        filterAllIcon = null;
        checkText = null;
        titleText = null;
        addWeikeText = null;
        errorStudentText = null;
        analysisText = null;
        filterLayout = null;
        checkLayout = null;
        wrongLayout = null;
        lookText = null;
        rightStateText = null;
        analysisButtonLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated runs before binding, so the fields and click handlers are
        // unset during it; they are ready once this notification completes.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null, and a view of a different type throws
        // ClassCastException at the cast.
        webView = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        filterAllIcon = ((IconTextView) hasViews.internalFindViewById(R.id.itv_filter_all));
        checkText = ((TextView) hasViews.internalFindViewById(R.id.tv_check));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.lianxi_title));
        addWeikeText = ((TextView) hasViews.internalFindViewById(R.id.tv_add_wike));
        errorStudentText = ((TextView) hasViews.internalFindViewById(R.id.tv_error_student));
        analysisText = ((TextView) hasViews.internalFindViewById(R.id.tv_jiexie));
        filterLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_filter));
        checkLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_check));
        wrongLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_cuowu));
        lookText = ((TextView) hasViews.internalFindViewById(R.id.tv_look));
        rightStateText = ((TextView) hasViews.internalFindViewById(R.id.right_state));
        analysisButtonLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_fenxi_btn_layout));
        // Listeners are attached only to views that were found, so a layout lacking tv_check skips
        // this wiring instead of failing; titleText, webView, filterLayout, checkLayout, lookText,
        // rightStateText and analysisButtonLayout are bound but get no listener here.
        if (checkText!= null) {
            checkText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Every handler below forwards the same way, so onActionClick receives the
                    // clicked view and must branch on it, for instance by its id.
                    LianxiFenxiFragment_.this.onActionClick(view);
                }

            }
            );
        }
        if (addWeikeText!= null) {
            addWeikeText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiFenxiFragment_.this.onActionClick(view);
                }

            }
            );
        }
        if (errorStudentText!= null) {
            errorStudentText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiFenxiFragment_.this.onActionClick(view);
                }

            }
            );
        }
        if (analysisText!= null) {
            analysisText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiFenxiFragment_.this.onActionClick(view);
                }

            }
            );
        }
        if (filterAllIcon!= null) {
            filterAllIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiFenxiFragment_.this.onActionClick(view);
                }

            }
            );
        }
        // The layout itself is made clickable, so a tap inside it that no child consumes reaches
        // onActionClick with wrongLayout as the view.
        if (wrongLayout!= null) {
            wrongLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiFenxiFragment_.this.onActionClick(view);
                }

            }
            );
        }
    }

}
