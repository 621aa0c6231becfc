/*
 * Supplies the view and view references for GongGaoListFragment. onCreateView takes the
 * superclass's view, or inflates activity_gonggao_list into rootView_ when that is null. After
 * onViewCreated, the notifier calls onViewChanged, which looks up refreshLayout, stateView and
 * recyclerView through internalFindViewById. These fields are therefore set before the
 * superclass's onActivityCreated uses them. onDestroyView clears the root and all three
 * references.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.view.HasViews;

public final class GongGaoListFragment_
		extends GongGaoListFragment
		implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

	private View rootView_;
	private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This fragment's notifier is current only while init_ and super.onCreate run, so the
		// registration in init_ attaches this listener to it. The previous notifier is restored
		// afterwards.
		org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// rootView_ is null before onCreateView and after onDestroyView, so lookups made then
		// return null and leave the bound fields null.
		if (rootView_ == null) {
			return null;
		}
		return ((T) rootView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView_ == null) {
			rootView_ = inflater.inflate(R.layout.activity_gonggao_list, container, false);
		}
		return rootView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView_ = null;
		// Clearing these keeps the fragment from holding views of a destroyed hierarchy. They are
		// bound again on the next onViewCreated.
		refreshLayout = null;
		stateView = null;
		recyclerView = null;
	}

	private void init_(Bundle savedInstanceState) {
		org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		refreshLayout = (com.cjj.MaterialRefreshLayout) hasViews.internalFindViewById(R.id.ketang_list_refresh);
		stateView = (cn.alvarel.alvarel2bv3.widget.MultiStateView) hasViews.internalFindViewById(R.id.lianxi_index_mv);
		recyclerView = (android.support.v7.widget.RecyclerView) hasViews.internalFindViewById(R.id.lianxi_index_rv);

	}

}
