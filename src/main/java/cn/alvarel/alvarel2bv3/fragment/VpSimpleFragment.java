/*
 * Shows one centred line of text taken from its arguments, built in code with no layout file.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.annotations.EFragment;

/**
 * 首页里暂不支持的模块页：居中显示一行文字（如“无”）
 */
@EFragment
public class VpSimpleFragment extends BaseFragment {

    public static final String BUNDLE_TITLE = "title";

    private String title;

    /**
     * Returns VpSimpleFragment_ so the fragment is created through that subclass; the title
     * travels in the arguments bundle, which the system keeps when it recreates the fragment.
     */
    public static VpSimpleFragment_ newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        VpSimpleFragment_ fragment = new VpSimpleFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments the title stays null and the text view shows nothing.
        if (arguments != null) {
            title = arguments.getString(BUNDLE_TITLE);
        }
        TextView textView = new TextView(getActivity());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
