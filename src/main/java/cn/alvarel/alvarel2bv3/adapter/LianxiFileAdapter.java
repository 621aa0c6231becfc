/*
 * Shows a list of attached file resources, one row each. A row shows the title, an icon chosen
 * from the file type, and the size in kilobytes.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.LianxiDetailResponse;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LianxiFileAdapter extends BaseQuickAdapter {

    /**
     * The context given to the constructor is kept here.
     */
    private Context context;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindFile(baseViewHolder, (LianxiDetailResponse.ResourceBean)o);
    }

    public LianxiFileAdapter(Context context, @Nullable List<LianxiDetailResponse.ResourceBean> data) {
        super(R.layout.item_lianxi_top_others, data);
        this.context = context;
    }

    protected void bindFile(BaseViewHolder baseViewHolder, LianxiDetailResponse.ResourceBean resourcesBean) {
        ImageView imageView = (ImageView)baseViewHolder.getView(R.id.item_lianxi_others_icon);
        TextView textView = (TextView)baseViewHolder.getView(R.id.item_lianxi_others_title);
        TextView sizeView = (TextView)baseViewHolder.getView(R.id.tv_size);
        textView.setText(resourcesBean.getTitle());
        // Utils.getFileIconRes maps the file_type value to a drawable resource id for the icon.
        imageView.setImageResource(Utils.getFileIconRes(resourcesBean.getFile_type()));
        // Divides by 1000, not 1024, and adds "kb". With an integer size the remainder is dropped,
        // so 25600 shows "25kb" and any size below 1000 shows "0kb".
        sizeView.setText((resourcesBean.getFile_size()/1000)+"kb");
    }
}
