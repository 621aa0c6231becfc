/*
 * Shows one teacher per ListView row and puts a letter header only on the first teacher of each
 * run that shares a first letter. A section is the character code of the first character of a
 * teacher's first_letter. The SectionIndexer lookups scan the list from the start, so headers come
 * out right only when the list is sorted by first letter. Row views are kept in a holder stored in
 * the view's tag.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 即时通信 -- 按首字母分段的教师列表
 */
public class SectionAdapter extends android.widget.BaseAdapter implements SectionIndexer {

    private Context context;
    private List<TeacherModel.TeacherEntity> teachers;

    public SectionAdapter(Context context, List<TeacherModel.TeacherEntity> teachers) {
        this.context = context;
        this.teachers = teachers;
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionHolder holder;
        if (convertView == null) {
            holder = new SectionHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_select, parent, false);
            // The shared row layout has a checkbox, which this list hides because it only shows
            // teachers.
            convertView.findViewById(R.id.select_checkbox).setVisibility(View.GONE);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.select_avartar);
            holder.nameView = (TextView) convertView.findViewById(R.id.select_name);
            holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            // Rounding is set once when the row is inflated; later binds reuse the holder's view,
            // which keeps it.
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            holder.avatarView.getHierarchy().setRoundingParams(roundingParams);
            convertView.setTag(holder);
        } else {
            holder = (SectionHolder) convertView.getTag();
        }
        TeacherModel.TeacherEntity teacher = teachers.get(position);
        if (TextUtils.isEmpty(teacher.getAvatar())) {
            holder.avatarView.setImageDrawable(Utils.createAvatarDrawable(context, teacher.getName(), String.valueOf(teacher.getSex())));
        } else {
            holder.avatarView.setImageURI(Uri.parse(Utils.buildImageUrl(context, teacher.getAvatar(),
                    holder.avatarView.getWidth(), holder.avatarView.getHeight(), Utils.IMGTYPE.WH)));
        }
        // A header shows only when this row is the first index of its section. With letters
        // "A","A","B", row 1 maps to 'A', whose first index is 0, so it has no header; row 2 is
        // the first 'B' and shows "B".
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(teacher.getFirst_letter().substring(0, 1));
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }
        holder.nameView.setText(teacher.getName());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Each call scans from index 0 and returns the first teacher whose upper-cased first
        // character equals the section code, or -1 if none does; getView calls it once for every
        // row it binds.
        for (int i = 0; i < getCount(); i++) {
            if (teachers.get(i).getFirst_letter().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A null or empty list yields -1 instead of indexing into nothing.
        if (teachers == null || teachers.size() == 0) {
            return -1;
        }
        // The section is the raw character code; for example 'B' is returned as 66.
        return teachers.get(position).getFirst_letter().charAt(0);
    }

    /**
     * Cached in the row's tag so that rebinding skips the findViewById lookups.
     */
    class SectionHolder {
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView catalogView;
    }
}
