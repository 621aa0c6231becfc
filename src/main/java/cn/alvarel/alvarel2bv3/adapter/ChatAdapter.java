/*
 * Binds a list of chat messages to a ListView, and picks a sent or received row layout by whether
 * the message came from the current user. getView inflates or recycles a row and decides whether
 * to show a time header. It then fills in the sender's name and avatar, fills in text, image or
 * voice content by message type, and finishes with the send status for the user's own messages.
 * Voice rows share the playingPosition field and the isPlay flags in the message list. Player
 * callbacks update those flags and call notifyDataSetChanged so the rows redraw. Taps on the
 * resend icon are passed out through OnResendListener.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.utils.ChatLocalDao;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.AudioProgressView;
import cn.alvarel.alvarel2bv3.widget.AudioProgressViewRight;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, not copied. Both the caller and the audio callbacks
     * change items in it, and rows reflect those changes only after notifyDataSetChanged.
     */
    private List<SocketMsgModel> messages;
    private Context context;
    /**
     * Optional; while it is null, taps on the resend icon do nothing.
     */
    private OnResendListener resendListener;
    /**
     * Index of the voice message last started from this adapter, or -1 until a voice row is
     * tapped. It is used to clear that message's isPlay flag before another message starts
     * playing.
     */
    private int playingPosition = -1;
    /**
     * The current user's display data, read once in the constructor and reused for every
     * own-message row. Sex is held as a string because the source value is concatenated with an
     * empty string.
     */
    private String userName;
    private String userAvatar;
    private String userSex;

    /**
     * The user data is read from Utils at construction, so later changes to it do not reach an
     * existing adapter.
     */
    public ChatAdapter(List<SocketMsgModel> messages, Context context) {
        this.messages = messages;
        this.context = context;
        userName = Utils.getRelation(context).getName();
        userAvatar = Utils.getUserInfo(context).getDetails().getAvatar();
        userSex = Utils.getUserInfo(context).getDetails().getSex() + "";
    }

    public void setOnResendListener(OnResendListener listener) {
        resendListener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position itself, so ids shift when messages are inserted or removed.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 uses the send layout and type 1 the receive layout. Because getViewTypeCount
        // returns 2, the ListView only hands back a recycled row of the same type, which keeps
        // holder.isSelf matching the message being bound.
        SocketMsgModel message = messages.get(position);
        if (message.is_frome_me()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ChatViewHolder holder = null;
        final SocketMsgModel message = messages.get(position);
        boolean isSelf = message.is_frome_me();
        // A new row is inflated from the layout for its side. holder.isSelf is fixed here and
        // decides which side-specific views initViews looks up, so the fields for the other side
        // stay null.
        if (view == null) {
            holder = new ChatViewHolder();
            if (isSelf) {
                view = LayoutInflater.from(context).inflate(R.layout.item_chat_send_layout, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_chat_rec_layout, null);
            }
            holder.isSelf = isSelf;
            initViews(holder, view);
            view.setTag(holder);
        } else {
            holder = (ChatViewHolder) view.getTag();
        }
        // The first row shows its time whenever it has one. A later row shows it only when both
        // timestamps are present and the gap to the previous message is more than 60000 ms. For
        // example, previous 100000 and current 170000 differ by 70000, so the header appears,
        // while a gap of 30000 hides it.
        if (0 < position) {
            if (!TextUtils.isEmpty(message.getMsg_created()) && !TextUtils.isEmpty(messages.get(position - 1).getMsg_created())) {
                // msg_created must hold a decimal count of milliseconds, because Long.parseLong
                // throws NumberFormatException on anything else. Dividing by 1000 hands seconds to
                // formatRelativeTime.
                if (Long.parseLong(message.getMsg_created()) - Long.parseLong(messages.get(position - 1).getMsg_created()) > 60000) {
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.dateView.setText(Utils.formatRelativeTime(Long
                            .parseLong(message.getMsg_created()) / 1000));
                } else {
                    holder.dateView.setVisibility(View.GONE);
                }
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(message.getMsg_created())) {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(Utils.formatRelativeTime(Long.parseLong(message.getMsg_created()) / 1000));
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
        }
        bindSenderInfo(holder, message);
        // Each type branch sets the visibility of the text, image and voice views itself, because
        // a recycled row may still show another type's views. Only the voice views of the row's
        // own side are touched. Types other than 1, 2 and 3 match no case, so neither content nor
        // send status is updated for them.
        int msgType = message.getMsg_type();
        switch (msgType) {
            case 1:
                holder.contentView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                if (holder.isSelf) {
                    holder.rightVoiceView.setVisibility(View.GONE);
                } else {
                    holder.leftVoiceView.setVisibility(View.GONE);
                    holder.voiceTipView.setVisibility(View.GONE);
                }
                holder.contentView.setText(message.getContent());
                bindSendStatus(holder, message, position, msgType);
                break;
            case 2:
                holder.contentView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                if (holder.isSelf) {
                    holder.rightVoiceView.setVisibility(View.GONE);
                } else {
                    holder.leftVoiceView.setVisibility(View.GONE);
                    holder.voiceTipView.setVisibility(View.GONE);
                }
                // The controller is set only when the content is non-empty. The requested image
                // size is the view's current width and height, which are 0 before the view has
                // been laid out.
                if (!TextUtils.isEmpty(message.getContent())) {
                    holder.imageView.setController(Utils
                            .createDraweeController(Uri.parse(Utils.buildImageUrl(context, message.getContent(), holder.imageView.getWidth(),
                                    holder.imageView.getHeight(), Utils.IMGTYPE.WH))));
                }
                // The click listener gets the raw content string, not the URL built above.
                holder.imageView.setOnClickListener(new ImageClickListener(message.getContent()));
                bindSendStatus(holder, message, position, msgType);
                break;
            case 3:
                holder.contentView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                if (holder.isSelf) {
                    holder.rightVoiceView.setVisibility(View.VISIBLE);
                    holder.rightVoiceView.setAudioLength(message.getVoice_length());
                    if (messages.get(position).isPlay()) {
                        holder.rightVoiceView.setStartAnim(true);
                    } else {
                        holder.rightVoiceView.setStartAnim(false);
                    }
                    holder.rightVoiceView.setStartAnim(messages.get(position).isPlay());
                    // The previously playing message's flag is cleared first, then this position
                    // becomes playingPosition and the shared AudioPlayer prepares the file URL
                    // built from the content. The listener sets isPlay on start and clears it on
                    // complete or error. Each callback calls notifyDataSetChanged so getView
                    // redraws the animation from the flag.
                    holder.rightVoiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (playingPosition >= 0) {
                                messages.get(playingPosition).setIsPlay(false);
                            }
                            playingPosition = position;
                            AudioPlayer.getInstance()
                                    .prepare(context,
                                            Utils.getFileUrl(context, message.getContent()),
                                            true).setListener(new AudioPlayer.AudioPlayListener() {
                                @Override
                                public void onComplete() {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onStart() {
                                    messages.get(position).setIsPlay(true);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }
                            }).start();
                        }
                    });
                } else {
                    holder.leftVoiceView.setVisibility(View.VISIBLE);
                    holder.voiceTipView.setVisibility(View.GONE);
                    holder.leftVoiceView.setAudioLength(message.getVoice_length());
                    if (messages.get(position).isPlay()) {
                        holder.leftVoiceView.setStartAnim(true);
                    } else {
                        holder.leftVoiceView.setStartAnim(false);
                    }
                    // The unread tip stays visible until the received voice message is marked
                    // read.
                    if (messages.get(position).is_read()) {
                        holder.voiceTipView.setVisibility(View.GONE);
                    } else {
                        holder.voiceTipView.setVisibility(View.VISIBLE);
                    }
                    holder.leftVoiceView.setStartAnim(messages.get(position).isPlay());
                    holder.leftVoiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (playingPosition >= 0) {
                                messages.get(playingPosition).setIsPlay(false);
                            }
                            playingPosition = position;
                            AudioPlayer.getInstance()
                                    .prepare(context,
                                            Utils.getFileUrl(context, message.getContent()),
                                            true).setListener(new AudioPlayer.AudioPlayListener() {
                                @Override
                                public void onComplete() {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onStart() {
                                    // Playing a received voice message marks it read, both in the
                                    // list and in ChatLocalDao by msg_id. The check limits the
                                    // store update to the first play.
                                    if (!messages.get(position).is_read()) {
                                        messages.get(position).setIs_read(true);
                                        ChatLocalDao.markMsgRead(context, messages.get(position).getMsg_id());
                                    }
                                    messages.get(position).setIsPlay(true);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }
                            }).start();
                        }
                    });
                }
                // For received rows this call does nothing, since bindSendStatus only acts when
                // holder.isSelf is set.
                bindSendStatus(holder, message, position, msgType);
                break;
        }
        return view;
    }

    /**
     * Own rows use the cached user data. Received rows use the message's name, with the relation
     * label from Utils appended when parent_type is non-zero, together with the message's own sex
     * and avatar.
     */
    private void bindSenderInfo(ChatViewHolder holder, SocketMsgModel message) {
        if (holder.isSelf) {
            holder.nameView.setText(userName);
            Utils.loadAvatar(context, userName, userSex, holder.avatarView, userAvatar);
        } else {
            if (message.getParent_type() != 0) {
                holder.nameView.setText(message.getName()
                        + Utils.getRelationLabel(message.getParent_type()));
            } else {
                holder.nameView.setText(message.getName());
            }
            Utils.loadAvatar(context, message.getName(), message.getSex(), holder.avatarView, message.getAvatar());
        }
    }

    /**
     * Only sent rows have the status views. A msg_send_success of 0 shows the progress bar; any
     * other value hides the progress bar, resend icon and failure text. Separately, is_resend 1
     * shows the resend icon and a failure text chosen by type, where the text-message version
     * quotes the content. It also makes the icon report this position to the resend listener.
     */
    private void bindSendStatus(ChatViewHolder holder, SocketMsgModel message, final int position, int type) {
        if (holder.isSelf) {
            if (message.getMsg_send_success() == 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendStatusView.setVisibility(View.GONE);
                holder.resendFailView.setVisibility(View.GONE);
            }
            if (message.getIs_resend() == 1) {
                holder.sendStatusView.setVisibility(View.VISIBLE);
                holder.resendFailView.setVisibility(View.VISIBLE);
                switch (type) {
                    case 1:
                        holder.resendFailView.setText("可能由网络原因，\""
                                + message.getContent() + "\"的消息发送失败");
                        break;
                    case 2:
                        holder.resendFailView.setText("图片发送失败");
                        break;
                    case 3:
                        holder.resendFailView.setText("语音发送失败");
                        break;
                }
                holder.sendStatusView.setClickable(true);
                holder.sendStatusView.setOnClickListener(new ResendClickListener(position));
            } else {
                holder.sendStatusView.setVisibility(View.GONE);
                holder.resendFailView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the row's views once per inflation and gives image messages rounded corners of
     * radius 20. sendStatusView, progressBar, resendFailView and rightVoiceView are looked up only
     * on send rows, and leftVoiceView only on receive rows.
     */
    private void initViews(ChatViewHolder holder, View view) {
        holder.dateView = (TextView) view.findViewById(R.id.date);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
        holder.contentView = (TextView) view.findViewById(R.id.text_message);
        holder.imageView = (SimpleDraweeView) view.findViewById(R.id.img_message);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(20);
        holder.imageView.getHierarchy().setRoundingParams(roundingParams);
        holder.voiceTipView = (TextView) view.findViewById(R.id.voiceTip);
        if (holder.isSelf) {
            holder.sendStatusView = (ImageView) view.findViewById(R.id.sendStatus);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            holder.resendFailView = (TextView) view.findViewById(R.id.sendFalseContent);
            holder.rightVoiceView = (AudioProgressViewRight) view.findViewById(R.id.voice_message_right);
        } else {
            holder.leftVoiceView = (AudioProgressView) view.findViewById(R.id.voice_message_left);
        }
    }

    /**
     * Carries the row position captured at bind time to OnResendListener.
     */
    private class ResendClickListener implements View.OnClickListener {

        private int position;

        public ResendClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (null != resendListener) {
                resendListener.onResend(position);
            }
        }
    }

    /**
     * Opens the photo pager on a one-item list holding this message's content, starting at index
     * 0.
     */
    private class ImageClickListener implements View.OnClickListener {
        private String imageUrl;

        public ImageClickListener(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View view) {
            ArrayList<String> pictureUrls = new ArrayList<>();
            if (pictureUrls.size() != 0) {
                pictureUrls.clear();
            }
            pictureUrls.add(imageUrl);
            PhotoPagerActivity_
                    .intent(context)
                    .extra("files", (Serializable) pictureUrls)
                    .extra("position", 0)
                    .start();
        }

    }

    /**
     * Holds a row's views so that recycled rows skip findViewById. isSelf records which layout was
     * inflated.
     */
    class ChatViewHolder {
        TextView dateView;
        TextView nameView;
        TextView contentView;
        TextView voiceTipView;
        SimpleDraweeView avatarView;
        SimpleDraweeView imageView;
        // 重发相关
        ImageView sendStatusView;
        ProgressBar progressBar;
        TextView resendFailView;
        // 语音相关
        AudioProgressViewRight rightVoiceView;
        AudioProgressView leftVoiceView;
        boolean isSelf = true;
    }

    /**
     * Receives the adapter position of the message whose resend icon was tapped.
     */
    public interface OnResendListener {
        public void onResend(int position);
    }
}
