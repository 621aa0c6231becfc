/*
 * Lazy-loading fragment that AndroidAnnotations binds to the fragment_set_answer layout; its view
 * comes from that layout alone.
 */
package cn.alvarel.alvarel2bv3.fragment;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_set_answer)
public class SetAnswerFragment extends BaseLazyFragment {
    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }
}
