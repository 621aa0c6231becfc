package cn.alvarel.alvarel2bv3.photopick;

import android.view.View;

/**
 * 图片格子的点击（showCamera 为 true 时第 0 格是拍照）
 */
public interface ItemClickListener {

    void onItemClick(View view, int position, boolean showCamera);
}
