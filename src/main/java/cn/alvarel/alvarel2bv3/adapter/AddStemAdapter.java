package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.photopick.ItemClickListener;
import cn.alvarel.alvarel2bv3.photopick.Photo;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AddStemAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private int itemSize;
    /**
     * The caller's list is kept by reference, so the item count and the bound images follow
     * whatever that list holds when RecyclerView next asks for them.
     */
    private final List<Photo> photos;
    private OnItemClickListener itemClickListener = null;
    private ItemClickListener photoPicker = null;
    private View.OnClickListener clickListener = null;

    public AddStemAdapter(Context context, List<Photo> photos) {

        this.photos = photos;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindHolder((AddStemHolder) holder, position);
    }

    /**
     * itemSize is written here and read in bindHolder, which works because RecyclerView creates a
     * holder before it binds one. On a display 1080 pixels wide, itemSize = 1080 / 4 = 270; the
     * integer division drops any remainder, so 1079 also gives 269.
     */
    public AddStemHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_add_stem, parent, false);
        AddStemHolder holder = new AddStemHolder(view);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        itemSize = width / 4;

        return holder;
    }

    public void bindHolder(AddStemHolder holder, final int position) {
        // Width and height both get itemSize, so every container is square whatever sizes the
        // layout file declares.
        ViewGroup.LayoutParams params2 = holder.photoContainer.getLayoutParams();
        params2.width = itemSize;
        params2.height = itemSize;
        holder.photoContainer.setLayoutParams(params2);
        holder.photoView.setImageURI(Utils.parseUri("file://" + photos.get(position).getPath()));

        // The click reports the position captured at bind time, not the holder's current adapter
        // position.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 条目点击事件
                itemClickListener.onItemClick(position);
            }
        });
    }

    // getItemCount覆盖就完事了，直接设置集合的长度为数量
    @Override
    public int getItemCount() {
        return photos.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 返回view的类型
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so all rows share one pool of recycled holders, and
        // createHolder ignores viewType.
        return 101;
    }

    // 增加条目的ViewHolder
    public static class AddStemHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView photoView;
        private LinearLayout photoContainer;

        /**
         * Both child views are looked up once per holder, so later binds reuse them without
         * searching the view tree again.
         */
        public AddStemHolder(View itemView) {
            super(itemView);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.iv_photo_two);
            photoContainer = (LinearLayout) itemView.findViewById(R.id.llPhoto);
        }
    }
}
