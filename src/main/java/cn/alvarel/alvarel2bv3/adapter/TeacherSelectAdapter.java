/*
 * Binds teacher entries to selectable rows with an avatar, a name, a check mark and an optional
 * letter header. getView shows a header on a row when getPositionForSection, given the section
 * that getSectionForPosition computes for that row, returns that same row. Check state is read
 * from each entry, and a tap only reports the opposite state and the position to the listener. The
 * mark on screen changes only after the owner updates the entry's flag and the list is redrawn.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 即时通信 -- 教师列表选择adapter
 */
public class TeacherSelectAdapter extends android.widget.BaseAdapter implements SectionIndexer {
    private Context context;

    /**
     * Held by reference; headers come out right only when entries sharing a first letter sit next
     * to each other.
     */
    private List<TeacherModel.TeacherEntity> teachers;

    /**
     * Stays null until setListener is called, and the check handler calls it directly.
     */
    private OnCheckChangeListener listener;

    public TeacherSelectAdapter(Context context, List<TeacherModel.TeacherEntity> classes) {
        this.context = context;
        this.teachers = classes;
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
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        SelectHolder holder;
        if (convertView == null) {
            holder = new SelectHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_select, viewGroup, false);
            holder.checkBox = (ImageButton) convertView.findViewById(R.id.select_checkbox);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.select_avartar);
            holder.nameView = (TextView) convertView.findViewById(R.id.select_name);
            holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(holder);
        } else {
            holder = (SelectHolder) convertView.getTag();
        }

        if (TextUtils.isEmpty(teachers.get(position).getAvatar())) {
            holder.avatarView.setImageDrawable(Utils.createAvatarDrawable(context, teachers.get(position).getName(),
                    String.valueOf(teachers.get(position).getSex())));
        } else {
            holder.avatarView.setImageURI(Uri.parse(Utils.buildImageUrl(context, teachers.get(position).getAvatar(),
                    holder.avatarView.getWidth(), holder.avatarView.getHeight(), Utils.IMGTYPE.WH)));
        }
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        holder.avatarView.getHierarchy().setRoundingParams(roundingParams);



        // The section is the char code of the entry's first letter, so "L" gives 76.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            holder.catalogView.setVisibility(View.VISIBLE);
            // The header shows the first character of first_letter as stored.
            holder.catalogView.setText(teachers.get(position).getFirst_letter().substring(0, 1));
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }

        holder.nameView.setText(teachers.get(position).getName());

        // Captured as final so the handler sends the inverse of the state drawn at bind time.
        final boolean checked = teachers.get(position).isChecked();
        if (checked) {
            holder.checkBox.setBackgroundResource(R.mipmap.check_box_check);
        } else {
            holder.checkBox.setBackgroundResource(R.mipmap.check_box_uncheck);
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checked) {
                    listener.onCheckChanged(false, position);
                } else {
                    listener.onCheckChanged(true, position);
                }
            }
        });

        return convertView;
    }

    @Override
    public Object[] getSections() {
        // Returns null; getView relies only on the two position lookups below.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndexer) {
        // Linear scan for the first entry whose upper-cased first letter equals the given char
        // code; -1 when nothing matches, which no row position can equal.
        for (int i = 0; i < this.getCount(); i++) {
            if (teachers.get(i).getFirst_letter().toUpperCase().charAt(0) == sectionIndexer) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int i) {
        // A null or empty list gives -1; otherwise the code of the first character of
        // first_letter, without changing its case.
        if (teachers == null || teachers.size() == 0) {
            return -1;
        }
        return teachers.get(i).getFirst_letter().charAt(0);
    }

    class SelectHolder {
        ImageButton checkBox;
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView catalogView;
    }

    public void setListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The owner receives the requested new state and the position, and updates the entry itself.
     */
    public interface OnCheckChangeListener {
        void onCheckChanged(boolean is_check, int position);
    }
}
