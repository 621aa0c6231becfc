/*
 * Fills an image grid that has two kinds of tiles, chosen by the item type each PictrueModel
 * reports. Type 1 is an add tile that uses the add layout. Type 2 is an image tile with a delete
 * button, and the deleteVisible flag decides whether that button shows. Clicks on the add view and
 * the delete view go to the adapter's item-child click listener. An image comes from a remote URL
 * or from a local file, depending on the model's own type.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.PictrueModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class LianxiDetailAnswerAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Read only at bind time, so changing it affects only the rows bound after the change.
     */
    private Boolean deleteVisible = false;
    private Activity activity;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindImage(baseViewHolder, (PictrueModel)o);
    }

    public LianxiDetailAnswerAdapter(@Nullable List<PictrueModel> data, Activity activity) {
        super(data);
        addItemType(1, R.layout.item_jiaxiao_publish_imgs_add);
        addItemType(2, R.layout.item_jiaxiao_publish_imgs);
        this.activity = activity;
    }

    public void setDeleteVisible(Boolean deleteVisible) {
        this.deleteVisible = deleteVisible;
    }

    public Boolean getDeleteVisible() {
        return deleteVisible;
    }

    protected void bindImage(BaseViewHolder baseViewHolder, PictrueModel pictrueModel) {
        // The switch is on the holder's view type, which matches the two layouts set up in the
        // constructor. Any other type binds nothing.
        switch (baseViewHolder.getItemViewType()) {
            case 1:
                baseViewHolder.addOnClickListener(R.id.item_jiaxiao_publish_img_add);
                break;
            case 2:
                baseViewHolder.setVisible(R.id.item_jiaxiao_publish_img_delete, this.deleteVisible).addOnClickListener(R.id.item_jiaxiao_publish_img_delete);
                SimpleDraweeView draweeView = (SimpleDraweeView)baseViewHolder.getView(R.id.item_jiaxiao_publish_img_bg);
                if (pictrueModel.getType() == 1) {
                    // A model type of 1 builds a remote URL sized to the view's current width and
                    // height.
                    Utils.loadImage(draweeView, Utils.parseUri(Utils.buildImageUrl(mContext, pictrueModel.getUrl(), draweeView.getWidth(), draweeView.getHeight(), Utils.IMGTYPE.WH)));
                } else {
                    Utils.loadImage(draweeView, Utils.parseUri("file://"+pictrueModel.getUrl()));
                }
                break;
        }
    }

}
