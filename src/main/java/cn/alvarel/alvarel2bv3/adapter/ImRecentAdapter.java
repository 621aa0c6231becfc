/*
 * Shows recent chat sessions in a RecyclerView whose rows are built in code. Each row is a
 * swipeable root holding a red delete button under a white content row with avatar, name, last
 * message, time and an unread badge. openedItems tracks the rows swiped open. Starting a swipe on
 * any row closes every open one first, and closeOpenedItems lets callers do the same. Taps on the
 * content or the delete button report the row's current adapter position to the item or delete
 * listener, which own any change to messages and the refresh after it.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.SwipeItemRecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时通信 -- 最近会话列表，左滑显示删除
 */
public class ImRecentAdapter extends RecyclerView.Adapter<ImRecentAdapter.RecentHolder> {

    private Context context;
    private List<SocketMsgModel> messages;
    /**
     * Rows currently swiped open, added and removed through each row's swipe delegate.
     */
    private List<SwipeItemRecyclerView> openedItems = new ArrayList<>();
    private OnDeleteListener deleteListener;
    private OnItemClickListener itemClickListener;

    public ImRecentAdapter(Context context, List<SocketMsgModel> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void closeOpenedItems() {
        for (SwipeItemRecyclerView item : openedItems) {
            item.close();
        }
        // The list is cleared after the loop, so no item stays listed even if its close did not
        // report back through onClosed.
        openedItems.clear();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 12dp padding, used both around the content row and as the gap between the avatar and the
        // text column.
        int padding = Utils.dpToPx(context, 12);
        SwipeItemRecyclerView root = new SwipeItemRecyclerView(context);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView deleteView = new TextView(context);
        deleteView.setText("删除");
        deleteView.setTextColor(Color.WHITE);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setBackgroundColor(ContextCompat.getColor(context, R.color.red1));
        // Added before the content, so the content, added later and drawn on top, covers the 80dp
        // delete button until the row is swiped.
        root.addView(deleteView, new FrameLayout.LayoutParams(Utils.dpToPx(context, 80), ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(padding, padding, padding, padding);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        SimpleDraweeView avatarView = new SimpleDraweeView(context);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        avatarView.getHierarchy().setRoundingParams(roundingParams);
        int avatarSize = Utils.dpToPx(context, 44);
        content.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 gives the text column all the width left between the avatar and
        // the time column, so a long name or message cannot push the time off screen.
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textsParams.leftMargin = padding;
        content.addView(texts, textsParams);

        TextView nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(ContextCompat.getColor(context, R.color.font_color));
        nameView.setSingleLine(true);
        texts.addView(nameView);

        TextView contentView = new TextView(context);
        contentView.setTextSize(14);
        contentView.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        contentView.setSingleLine(true);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(contentView);

        LinearLayout right = new LinearLayout(context);
        right.setOrientation(LinearLayout.VERTICAL);
        right.setGravity(Gravity.RIGHT);
        content.addView(right);

        TextView timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        right.addView(timeView);

        TextView unreadView = new TextView(context);
        unreadView.setTextSize(11);
        unreadView.setTextColor(Color.WHITE);
        unreadView.setGravity(Gravity.CENTER);
        // The badge is 18dp high with a 9dp corner radius and an 18dp minimum width, so it is
        // round for one character and a pill for longer counts.
        GradientDrawable badge = new GradientDrawable();
        badge.setCornerRadius(Utils.dpToPx(context, 9));
        badge.setColor(ContextCompat.getColor(context, R.color.red1));
        unreadView.setBackground(badge);
        unreadView.setMinWidth(Utils.dpToPx(context, 18));
        LinearLayout.LayoutParams unreadParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dpToPx(context, 18));
        unreadParams.gravity = Gravity.RIGHT;
        right.addView(unreadView, unreadParams);

        return new RecentHolder(root, content, deleteView, avatarView, nameView, contentView, timeView, unreadView);
    }

    @Override
    public void onBindViewHolder(final RecentHolder holder, int position) {
        SocketMsgModel message = messages.get(position);
        if (TextUtils.isEmpty(message.getAvatar())) {
            holder.avatarView.setImageDrawable(Utils.createAvatarDrawable(context, message.getName(), message.getSex()));
        } else {
            holder.avatarView.setImageURI(Uri.parse(Utils.buildImageUrl(context, message.getAvatar(),
                    holder.avatarView.getWidth(), holder.avatarView.getHeight(), Utils.IMGTYPE.WH)));
        }
        holder.nameView.setText(message.getName());
        holder.contentView.setText(describeContent(message));
        // An empty creation time shows no text. Otherwise the value is parsed as a long and
        // divided by 1000 before formatting, so "1500000" becomes 1500. A non-numeric value throws
        // NumberFormatException.
        if (TextUtils.isEmpty(message.getMsg_created())) {
            holder.timeView.setText("");
        } else {
            holder.timeView.setText(Utils.formatRelativeTime(Long.parseLong(message.getMsg_created()) / 1000));
        }
        String unread = message.getUnreadCount();
        // The badge is hidden for an empty or "0" count. Any other count is shown exactly as
        // received.
        if (TextUtils.isEmpty(unread) || "0".equals(unread)) {
            holder.unreadView.setVisibility(View.GONE);
        } else {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(unread);
        }

        // A new delegate is set on each bind, so a recycled root keeps reporting to this adapter's
        // openedItems.
        holder.swipeItem.setDelegate(new SwipeItemRecyclerView.SwipeDelegate() {
            @Override
            public void onOpened(SwipeItemRecyclerView swipeItem) {
                openedItems.add(swipeItem);
            }

            @Override
            public void onClosed(SwipeItemRecyclerView swipeItem) {
                openedItems.remove(swipeItem);
            }

            @Override
            public void onSwipeStart(SwipeItemRecyclerView swipeItem) {
                // Other open rows are closed as soon as a new swipe begins.
                closeOpenedItems();
            }
        });
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time and NO_POSITION is skipped, so a tap on a row
                // that is being removed or not yet laid out is ignored.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(pos);
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (deleteListener != null && pos != RecyclerView.NO_POSITION) {
                    deleteListener.onDelete(pos);
                }
            }
        });
    }

    private String describeContent(SocketMsgModel message) {
        // Message type 2 shows an image placeholder and type 3 a voice placeholder. Any other type
        // shows the raw content text.
        switch (message.getMsg_type()) {
            case 2:
                return "[图片]";
            case 3:
                return "[语音]";
            default:
                return message.getContent();
        }
    }

    /**
     * Holds direct references to the views made in onCreateViewHolder, since those views are
     * created without ids and cannot be found by id.
     */
    static class RecentHolder extends RecyclerView.ViewHolder {
        SwipeItemRecyclerView swipeItem;
        /**
         * The white content row, which receives item taps. Taps on the root itself are not
         * handled.
         */
        View contentLayout;
        TextView deleteView;
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
        TextView unreadView;

        RecentHolder(SwipeItemRecyclerView swipeItem, View contentLayout, TextView deleteView, SimpleDraweeView avatarView,
                     TextView nameView, TextView contentView, TextView timeView, TextView unreadView) {
            super(swipeItem);
            this.swipeItem = swipeItem;
            this.contentLayout = contentLayout;
            this.deleteView = deleteView;
            this.avatarView = avatarView;
            this.nameView = nameView;
            this.contentView = contentView;
            this.timeView = timeView;
            this.unreadView = unreadView;
        }
    }

    public interface OnDeleteListener {
        void onDelete(int pos);
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
