/*
 * Binds a picture grid with two item layouts: type 1 is an "add" tile whose click is registered as
 * a child click on the adapter, and type 2 is a square picture with a checkbox. Toggling a
 * checkbox adds the picture to or removes it from selectedPictures and reports to the
 * SelectionListener. The listener must be set before any checkbox is toggled, and setSelectable
 * takes effect on the next bind.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.PictrueModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ClassFengCaiAdapter extends BaseMultiItemQuickAdapter {
    private Activity activity;

    private SelectionListener selectionListener;
    /**
     * Shows or hides every picture's checkbox; it is read on each bind.
     */
    private Boolean selectable=false;
    private List<PictrueModel> selectedPictures = new ArrayList<>();


    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindPicture(baseViewHolder, (PictrueModel) o);
    }

    public ClassFengCaiAdapter(List<PictrueModel> data, Activity mActivity) {
        super(data);
        addItemType(1, R.layout.item_jiaxiao_publish_imgs_add);
        addItemType(2, R.layout.item_class_feng_cai);
        this.activity=mActivity;
    }

    public List<PictrueModel> getSelectedPictures() {
        return selectedPictures;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelectable(Boolean selectable) {
        this.selectable = selectable;
    }

    protected void bindPicture(BaseViewHolder helper, final PictrueModel item) {
        switch (helper.getItemViewType()) {
            case 1:
                helper.addOnClickListener(R.id.item_jiaxiao_publish_img_add);
                break;
            case 2:
                SimpleDraweeView image = helper.getView(R.id.iv_photo);
                // Detaches the old listener first, so that restoring the checked state on a
                // recycled view does not fire the previous item's callback and add or remove the
                // wrong picture.
                helper.setOnCheckedChangeListener(R.id.cb_photo, null);
                helper.setChecked(R.id.cb_photo, item.getCheck() || selectedPictures.contains(item)).setVisible(R.id.cb_photo, selectable);
                helper.setOnCheckedChangeListener(R.id.cb_photo, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener hears true on every check, but it hears false only when the
                        // last selected picture is unchecked.
                        if (isChecked) {
                            selectedPictures.add(item);
                            if (selectedPictures.size() > 0) {
                                selectionListener.onSelectionChanged(true);
                            }
                        } else {
                            selectedPictures.remove(item);
                            if (selectedPictures.size() == 0) {
                                selectionListener.onSelectionChanged(false);
                            }
                        }
                    }
                });
                WindowManager wm=activity.getWindowManager();
                // The usable width is split into three equal squares. For example, a 1080 px
                // screen with 6 dp equal to 18 px gives (1080 - 18) / 3 = 354 px per side.
                int width=wm.getDefaultDisplay().getWidth()- Utils.dpToPx(mContext,6.0F);
                int itemSize = width/3;
                ViewGroup.LayoutParams params=image.getLayoutParams();
                params.width= itemSize;
                params.height= itemSize;
                image.setLayoutParams(params);

                // Type 1 pictures load from a URL that requests the tile's exact size, while other
                // pictures are read as a local file path.
                if (item.getType() == 1) {
                    Utils.loadImage(image, Utils.parseUri(Utils.buildImageUrl(mContext, item.getUrl(), itemSize, itemSize, Utils.IMGTYPE.WH)));
                } else {
                    Utils.loadImage(image, Utils.parseUri("file://" + item.getUrl()));
                }

                break;
        }
    }


    /**
     * Implemented by the screen that owns the adapter, so it can react when the selection becomes
     * empty or non-empty.
     */
    public interface SelectionListener {

        void onSelectionChanged(boolean hasSelection);
    }
}
