/*
 * Holds one content child plus three state views, and among these four keeps only the view of the
 * current state visible, driven by setViewState. The constructor inflates and attaches the state
 * views. The first other child added afterwards, usually from the XML layout, becomes the content
 * view. Visibility is reapplied after each addView and on every state change.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.alvarel.alvarel2bv3.R;

/**
 * Layout that shows one of four states: its content child, a loading view, an empty view or an error view.
 * The state views are inflated from R.layout.multystateview_loading_view / _empty_view / _error_view, so
 * callers can find R.id.empty_root_layout, R.id.empty_icon_text, R.id.empty_text, R.id.error_root_layout and
 * R.id.error_text through findViewById or getView(ViewState).
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, ERROR, EMPTY
    }

    private View contentView;
    private View loadingView;
    private View errorView;
    private View emptyView;
    /**
     * Starts in CONTENT, so the state views stay hidden until the caller switches.
     */
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflateStateView(inflater, R.layout.multystateview_loading_view);
        emptyView = inflateStateView(inflater, R.layout.multystateview_empty_view);
        errorView = inflateStateView(inflater, R.layout.multystateview_error_view);
        // All three state views exist at this point, so they are hidden at once; the content view
        // is not yet known.
        updateVisibility();
    }

    private View inflateStateView(LayoutInflater inflater, int layoutId) {
        // Inflating with this parent but without attaching gives the view layout params for a
        // FrameLayout.
        View view = inflater.inflate(layoutId, this, false);
        // super.addView is used because the field is assigned only after this returns, so the
        // override would mistake the view for content.
        super.addView(view, -1, view.getLayoutParams());
        return view;
    }

    /**
     * The other ViewGroup addView overloads end up here.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the first non-state child becomes content; later children are not managed and stay
        // visible in every state.
        if (contentView == null && !isStateView(child)) {
            contentView = child;
        }
        super.addView(child, index, params);
        updateVisibility();
    }

    private boolean isStateView(View view) {
        return view == loadingView || view == emptyView || view == errorView;
    }

    public View getView(ViewState state) {
        switch (state) {
            case LOADING:
                return loadingView;
            case EMPTY:
                return emptyView;
            case ERROR:
                return errorView;
            default:
                return contentView;
        }
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        // Null or the current state changes nothing.
        if (state != null && state != viewState) {
            viewState = state;
            updateVisibility();
        }
    }

    private void updateVisibility() {
        // Does nothing until all three state views exist.
        if (loadingView == null || emptyView == null || errorView == null) {
            return;
        }
        loadingView.setVisibility(viewState == ViewState.LOADING ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(viewState == ViewState.EMPTY ? View.VISIBLE : View.GONE);
        errorView.setVisibility(viewState == ViewState.ERROR ? View.VISIBLE : View.GONE);
        if (contentView != null) {
            contentView.setVisibility(viewState == ViewState.CONTENT ? View.VISIBLE : View.GONE);
        }
    }
}
