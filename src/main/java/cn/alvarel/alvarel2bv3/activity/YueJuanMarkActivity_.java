/*
 * Runs the marking screen by subclassing YueJuanMarkActivity and wiring its many view fields,
 * click handlers and intent extras. onCreate registers this activity on its own notifier and calls
 * readExtras before super.onCreate, then sets the marking layout; setContentView fires the
 * notifier, and onViewChanged binds the canvas, pager, indicator, keyboard, score and navigation
 * views. It sends clicks from nine views to the single onViewClick handler and calls initViews
 * last. A nested builder creates the launch intent and starts the screen for a result from
 * whichever launcher is available.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.ViewPager;
import cn.alvarel.alvarel2bv3.indicator.CirclePageIndicator;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.MyKeyboardView;
import cn.alvarel.alvarel2bv3.widget.canvasview.PinchZoomCanvasView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class YueJuanMarkActivity_
    extends YueJuanMarkActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; every setContentView overload notifies it, so onViewChanged reruns
     * and rebinds all fields after each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is replaced only for the span of init_ and super.onCreate, so this
        // activity's registration in init_ lands on its own notifier and not on one shared with
        // other objects.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what triggers onViewChanged, so all view fields and click
        // listeners exist only after this line, never during the parent's onCreate.
        setContentView(R.layout.activity_yue_juan_mark);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a type mismatch shows up as ClassCastException in the assignment that
        // receives the view.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        showEmptyState();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static YueJuanMarkActivity_.MarkIntentBuilder intentBuilder(Context context) {
        return new YueJuanMarkActivity_.MarkIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout, so any of these fields can
        // be null; the listener setup below checks each one before use.
        stateView = ((MultiStateView) hasViews.internalFindViewById(R.id.msvJobTask));
        canvasView = ((PinchZoomCanvasView) hasViews.internalFindViewById(R.id.imgView));
        isReadText = ((TextView) hasViews.internalFindViewById(R.id.tvIsMark));
        haveReadText = ((TextView) hasViews.internalFindViewById(R.id.tvHaveMark));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        pageIndicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.indicator));
        previousText = ((TextView) hasViews.internalFindViewById(R.id.tvPrevious));
        nextText = ((TextView) hasViews.internalFindViewById(R.id.tvNext));
        commitText = ((TextView) hasViews.internalFindViewById(R.id.tvCommit));
        hidePreviousText = ((TextView) hasViews.internalFindViewById(R.id.hide_tvPrevious));
        hideNextText = ((TextView) hasViews.internalFindViewById(R.id.hide_tvNext));
        hideCommitText = ((TextView) hasViews.internalFindViewById(R.id.hide_tvCommit));
        numText = ((TextView) hasViews.internalFindViewById(R.id.tvNum));
        scoreText = ((TextView) hasViews.internalFindViewById(R.id.tvScore));
        viewPagerLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.viewpager_layout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rlvTwelve));
        inputLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_input_layout));
        inputNumText = ((TextView) hasViews.internalFindViewById(R.id.inputNum));
        hideInputNumText = ((TextView) hasViews.internalFindViewById(R.id.hide_inputNum));
        inputScoreText = ((TextView) hasViews.internalFindViewById(R.id.inputScore));
        hideInputScoreEdit = ((EditText) hasViews.internalFindViewById(R.id.hide_inputScore));
        bottomLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlBottom));
        keyboardView = ((MyKeyboardView) hasViews.internalFindViewById(R.id.view_keyboard));
        keyboardContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.hideKeyLayout));
        selectNumberText = ((TextView) hasViews.internalFindViewById(R.id.tvSelectNumber));
        topBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.all_topbar));
        // These two views are kept only as locals because they are needed just for attaching click
        // listeners.
        View iconBackView = hasViews.internalFindViewById(R.id.iconBack);
        View imgPiZhuView = hasViews.internalFindViewById(R.id.imgPiZhu);
        // Each listener forwards to the same onViewClick, so that method receives the clicked view
        // and must tell the back, navigation, commit, annotation and score-input buttons apart
        // itself.
        if (iconBackView!= null) {
            iconBackView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanMarkActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (previousText!= null) {
            previousText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanMarkActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (hidePreviousText!= null) {
            hidePreviousText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanMarkActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (nextText!= null) {
            nextText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanMarkActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (hideNextText!= null) {
            hideNextText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanMarkActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (commitText!= null) {
            commitText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanMarkActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (hideCommitText!= null) {
            hideCommitText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanMarkActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (imgPiZhuView!= null) {
            imgPiZhuView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanMarkActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (inputScoreText!= null) {
            inputScoreText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YueJuanMarkActivity_.this.onViewClick(view);
                }

            }
            );
        }
        // Runs after every field above is assigned and every listener attached, so initViews can
        // use the bound views.
        initViews();
    }

    private void showEmptyState() {
        getIntent().getExtras();
        // Reached from init_ before super.onCreate, so the extras are read before the parent's
        // onCreate body.
        readExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Rereads the extras each time the activity's intent is replaced.
        showEmptyState();
    }

    public static class MarkIntentBuilder
        extends ActivityIntentBuilder<YueJuanMarkActivity_.MarkIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public MarkIntentBuilder(Context context) {
            super(context, YueJuanMarkActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launcher priority is support fragment, then framework fragment, then an Activity
            // context through ActivityCompat; the result comes back to whichever of these started
            // it.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive results, so the request
                        // code is dropped and the screen is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned after any branch so the caller can chain a transition call on the same
            // context.
            return new PostActivityStarter(context);
        }

    }

}
