/*
 * Binds each image URL into a square SimpleDraweeView sized so that three cells fit across the
 * screen. The size is worked out again on every bind from the activity's display width. It is
 * written into the view's layout params and also passed to Utils.buildImageUrl, so the requested
 * image matches the cell.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class LianxiPictrueAdapter extends BaseQuickAdapter  {
    private Activity activity;
    public LianxiPictrueAdapter(@Nullable List<String> data,Activity activity) {
        super(R.layout.item_head_img_lianxi_detail, data);
        this.activity = activity;
    }


    @Override
    protected void convert(BaseViewHolder helper, final Object item) {
        loadImage(helper, (String) item);
    }


    protected void loadImage(BaseViewHolder helper, final String url) {
        final SimpleDraweeView imageView = (SimpleDraweeView) helper.getView(R.id.item_head_img_lianxi_detail_iv);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int padding_px=Utils.dpToPx(mContext,30.0F);
        // Three cells share the display width minus a 30-dp margin. For example, if dpToPx returns
        // 90 on a 1080-px display, each cell is (1080-90)/3 = 330 px, and integer division drops
        // any remainder.
        int item_width=(width-padding_px )/3;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width=item_width;
        lp.height=item_width;
        imageView.setLayoutParams(lp);
        String imgUrl = Utils.buildImageUrl(mContext, url, item_width, item_width, Utils.IMGTYPE.WH);
        imageView.setController(Utils.createDraweeController(Utils.parseUri(imgUrl)));
    }
}
