/*
 * Backs a list of albums: each row shows a folder's cover image, its name and its photo count,
 * plus a marker on the row whose position equals selectedIndex. The adapter keeps the caller's
 * folder list by reference, so that list must only change with a notifyDataSetChanged call after
 * it. setSelectedIndex moves the marker and redraws, and getView recycles rows through a
 * ViewHolder kept in each row's tag.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

/**
 * 相册列表：封面、名称、张数，标出当前选中的相册
 */
public class AlbumAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PhotoFolder> folders;
    /**
     * Starts at 0, so the first folder carries the marker before any call to setSelectedIndex.
     */
    private int selectedIndex = 0;
    private int coverSize;

    public AlbumAdapter(Context context, List<PhotoFolder> folders) {
        this.inflater = LayoutInflater.from(context);
        this.folders = folders;
        // The cover decode size is 60 dp in pixels, truncated to int; for example a screen density
        // of 3.0 gives 180 px.
        this.coverSize = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public PhotoFolder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever rows are added or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_album, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoFolder folder = folders.get(position);
        holder.name.setText(folder.getName());
        holder.count.setText(folder.getPhotos().size() + "张");
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the row is
        // selected.
        holder.selected.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        String cover = folder.getCoverPath();
        if (cover != null) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + cover))
                    .setResizeOptions(new ResizeOptions(coverSize, coverSize))
                    .build();
            // Passing the old controller lets Fresco reuse it when a recycled row is given a new
            // image.
            holder.cover.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.cover.getController())
                    .setImageRequest(request)
                    .build());
        } else {
            // Clearing the controller stops a recycled row from still showing the previous album's
            // cover.
            holder.cover.setController(null);
        }
        return convertView;
    }

    private static class ViewHolder {
        SimpleDraweeView cover;
        TextView name;
        TextView count;
        ImageView selected;

        ViewHolder(View view) {
            cover = (SimpleDraweeView) view.findViewById(R.id.iv_album_cover);
            name = (TextView) view.findViewById(R.id.tv_album_name);
            count = (TextView) view.findViewById(R.id.tv_album_count);
            selected = (ImageView) view.findViewById(R.id.iv_album_selected);
        }
    }
}
