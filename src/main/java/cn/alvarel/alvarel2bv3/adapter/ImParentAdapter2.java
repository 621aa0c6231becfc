/*
 * Binds a list of teacher entries to rows that each show a circular avatar, the name and a delete
 * icon. getView reuses rows through a holder kept in the view's tag, then fills each row from the
 * entry at its position. Tapping the delete icon reports that position to the listener given to
 * setListener, and the click handler calls that listener directly, so it must be set before any
 * tap. The adapter keeps the caller's list by reference, so edits to that list show once the list
 * view is told to refresh.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 即时通讯 -- 家长adapter
 */
public class ImParentAdapter2 extends android.widget.BaseAdapter {

    private Context context;

    /**
     * Read directly by getCount, getItem and getView, so it must not be null.
     */
    private List<TeacherModel.TeacherEntity> teachers;

    /**
     * Stays null until setListener is called.
     */
    private OnItemDeleteListener listener;


    public void setListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    public ImParentAdapter2(Context context, List<TeacherModel.TeacherEntity> teachers) {
        this.context = context;
        this.teachers = teachers;
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int i) {
        return teachers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an entry's id shifts when entries before it are
        // removed.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ParentHolder holder;
        // With no recycled row, one is inflated and its child views are cached in a holder stored
        // as the tag, so later reuse skips the findViewById lookups.
        if (convertView == null) {
            holder = new ParentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_im_parent, viewGroup, false);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.item_parent_avartar);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            holder.deleteView = (IconTextView) convertView.findViewById(R.id.icon_delete);
            convertView.setTag(holder);
        } else {
            holder = (ParentHolder) convertView.getTag();
        }

        // A null or empty avatar path gets a drawable generated from the name and sex; otherwise
        // the URL is built from the view's current width and height, which are 0 before the view
        // has been laid out.
        if (TextUtils.isEmpty(teachers.get(i).getAvatar())) {
            holder.avatarView.setImageDrawable(Utils.createAvatarDrawable(context, teachers.get(i).getName(),
                    String.valueOf(teachers.get(i).getSex())));
        } else {
            holder.avatarView.setImageURI(Uri.parse(Utils.buildImageUrl(context, teachers.get(i).getAvatar(),
                    holder.avatarView.getWidth(), holder.avatarView.getHeight(), Utils.IMGTYPE.WH)));
        }
        // Rounding is applied on every bind, so the avatar is drawn as a circle whichever branch
        // above set the image.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        holder.avatarView.getHierarchy().setRoundingParams(roundingParams);

        holder.nameView.setText(teachers.get(i).getName());

        holder.deleteView.setVisibility(View.VISIBLE);
        // Each bind sets a new click handler that replaces the one from the row's previous
        // position; the captured final i is the position passed on.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemDelete(i);
            }
        });

        return convertView;
    }

    class ParentHolder {
        SimpleDraweeView avatarView;
        TextView nameView;
        IconTextView deleteView;
    }

    /**
     * Implemented by the owner, which receives the position of the row whose delete icon was
     * tapped.
     */
    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }
}
