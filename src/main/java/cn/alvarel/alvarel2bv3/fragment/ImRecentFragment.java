/*
 * Shows the recent conversations list, one row per recent contact with its latest message, and
 * handles deleting and opening rows. loadRecent reads the recent contacts from ChatLocalDao and
 * fetches each one's latest message by role. refreshAdapter then copies those messages into
 * displayMsgs, the list that ImRecentAdapter holds. recentModels and displayMsgs are kept
 * index-aligned, so a row position addresses both. Reloads happen on resume, on socket messages
 * with cmd "fromMsg", and on sticky EventBus codes 700001, 700002 and 700003. Each change to read
 * state posts a code-102 event whose is_show flag is true while any recent contact is unread.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseCommuncationFragment;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.SocketContactActivity_;
import cn.alvarel.alvarel2bv3.adapter.ImRecentAdapter;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.ImRecentModel;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ChatLocalDao;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.TouchableRecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 最近会话列表
 */
@EFragment(R.layout.fragment_im_recent)
public class ImRecentFragment extends BaseCommuncationFragment {

    @ViewById(R.id.im_recent_recyclerview)
    TouchableRecyclerView recyclerView;
    @ViewById(R.id.recent_im_stateview)
    MultiStateView stateView;


    private ImRecentAdapter adapter;

    /**
     * The current user's id, set in onActivityCreated and used as one side of every latest-chat
     * query.
     */
    private String userId;
    /**
     * Rebuilt on each load with one message per named recent contact.
     */
    private ArrayList<SocketMsgModel> recentMsgs = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled rather than
     * replaced, which keeps the adapter's reference valid.
     */
    private ArrayList<SocketMsgModel> displayMsgs = new ArrayList<>();

    /**
     * Replaced on each load; after nameless entries are removed, it lines up index-for-index with
     * recentMsgs and displayMsgs.
     */
    private List<ImRecentModel> recentModels = new ArrayList<>();

    public static ImRecentFragment newInstance() {
        return new ImRecentFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the activity, so it waits until onActivityCreated; loadRecent relies on it being
        // set.
        userId = String.valueOf(Utils.getRelation(getActivity()).getUser_id());

        stateView.setViewState(MultiStateView.ViewState.LOADING);
        EventBus.getDefault().register(this);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
        // Clearing the adapter makes the next refreshAdapter build a new one with listeners on the
        // recyclerView bound after the view is recreated.
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadRecent() {

        recentModels = ChatLocalDao.getRecentContacts(getActivity());

        recentMsgs.clear();

        SocketMsgModel msgModel = new SocketMsgModel();

        int recentCount = recentModels.size();

        for (int i = 0; i < recentCount; i++) {
            // The contact's role chooses which latest-chat query is run: 1, 2 or 3.
            if (recentModels.get(i).getRole() == 1) {
                msgModel = ChatLocalDao.getLatestTeacherChat(getActivity(), userId, recentModels.get(i).getId());
            } else if (recentModels.get(i).getRole() == 2) {
                msgModel = ChatLocalDao.getLatestStudentChat(getActivity(), userId, recentModels.get(i).getId());
            } else if (recentModels.get(i).getRole() == 3) {
                msgModel = ChatLocalDao.getLatestMovingStudentChat(getActivity(), userId, recentModels.get(i).getId());
            }

            // Copies the unread count from the recent-contact row onto the message shown for it.
            msgModel.setUnreadCount(recentModels.get(i).getUnReadCount());

            // A contact whose latest message has no name is removed, and i and recentCount are
            // stepped back so the element shifted into slot i is not skipped. Example: with 3
            // contacts where the second has no name, it is removed at index 1, i returns to 1 and
            // the third contact is handled there, leaving 2 entries in both lists.
            if (TextUtils.isEmpty(msgModel.getName())) {
                recentModels.remove(i);
                i--;
                recentCount--;
            } else {
                recentMsgs.add(msgModel);
            }

        }

        refreshAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLogger.logVerbose("recent fragment onresume");

        // Reloads on every resume, so returning from a chat shows new messages and unread counts.
        loadRecent();

        Bundle bund = new Bundle();
        // The badge flag is true when at least one recent contact is unread.
        if (ChatLocalDao.isAllRecentRead(getActivity())) {
            bund.putBoolean("is_show", false);
        } else {
            bund.putBoolean("is_show", true);
        }
        EventMessage eventMessage = new EventMessage(102, bund);
        EventBus.getDefault().post(eventMessage);
    }


    /**
     * The empty state hides the icon and sets the hint text; otherwise the content is shown.
     */
    private void updateViewState(boolean isEmpty) {

        if (isEmpty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            ((IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_icon_text)).setVisibility(View.GONE);
            TextView emptyHintTv = (TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text);
            emptyHintTv.setText("暂无最近会话");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }

    }

    private void refreshAdapter() {

        // With no messages, only the empty state is shown, and displayMsgs and the adapter are
        // left untouched.
        int count = recentMsgs.size();
        if (recentMsgs == null || count == 0) {
            updateViewState(true);
            return;
        }

        displayMsgs.clear();


        displayMsgs.addAll(recentMsgs);


        updateViewState(false);

        // The first call after view creation sets up the layout manager, adapter and listeners;
        // later calls only notify the existing adapter.
        if (adapter == null) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new ImRecentAdapter(getActivity(), displayMsgs);
            adapter.setDeleteListener(new ImRecentAdapter.OnDeleteListener() {
                @Override
                public void onDelete(int pos) {

                    // pos indexes both recentModels and displayMsgs. The contact is deleted from
                    // storage, then removed at the same position in both lists to keep them
                    // aligned, and any swiped-open row is closed before the adapter refreshes.
                    ChatLocalDao.deleteRecentContact(getActivity(), recentModels.get(pos).getId());

                    Bundle bund = new Bundle();

                    displayMsgs.remove(pos);
                    recentModels.remove(pos);
                    adapter.closeOpenedItems();
                    adapter.notifyDataSetChanged();
                    // Switches to the empty state once the last row is deleted.
                    if (displayMsgs == null || displayMsgs.size() == 0) {
                        updateViewState(true);
                    }

                    // Recomputes the code-102 badge flag after the deletion, since the deleted
                    // contact may have been the only unread one.
                    if (ChatLocalDao.isAllRecentRead(getActivity())) {

                        bund.putBoolean("is_show", false);

                        EventMessage eventMessage = new EventMessage(102, bund);

                        EventBus.getDefault().post(eventMessage);
                    } else {
                        bund.putBoolean("is_show", true);

                        EventMessage eventMessage = new EventMessage(102, bund);

                        EventBus.getDefault().post(eventMessage);
                    }


                }
            });

            adapter.setItemClickListener(new ImRecentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {

                    // Unread is reset to "0" with the current time before the badge check, so the
                    // tapped contact already counts as read.
                    ChatLocalDao.updateRecentUnread(getActivity(), recentModels.get(pos).getId(), "0", String.valueOf(System.currentTimeMillis()));

                    Bundle bund = new Bundle();

                    if (ChatLocalDao.isAllRecentRead(getActivity())) {

                        bund.putBoolean("is_show", false);

                        EventMessage eventMessage = new EventMessage(102, bund);

                        EventBus.getDefault().post(eventMessage);
                    } else {
                        bund.putBoolean("is_show", true);

                        EventMessage eventMessage = new EventMessage(102, bund);

                        EventBus.getDefault().post(eventMessage);
                    }

                    // The chat type extra is the contact's stored role; the name, sex and avatar
                    // come from the displayed message.
                    SocketContactActivity_
                            .intent(getActivity())
                            .extra("otherId", recentModels.get(pos).getId())
                            .extra("type", recentModels.get(pos).getRole())
                            .extra("name", displayMsgs.get(pos).getName())
                            .extra("sex", displayMsgs.get(pos).getSex())
                            .extra("avatar", displayMsgs.get(pos).getAvatar())
                            .start();

                }
            });

            recyclerView.setAdapter(adapter);

        } else {

            AppLogger.logVerbose("im recent adapter notifyDataSetChanged");

            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Parses msg as JSON and reloads only when cmd is "fromMsg". A parse failure is caught and its
     * stack trace printed, so a malformed message changes nothing.
     */
    public void handleCommand(String msg) {

        AppLogger.logVerbose("RecentContactFragment msg = " + msg);

        JSONObject json;
        try {
            json = new JSONObject(msg);
            String cmd = json.optString("cmd");


            if ("fromMsg".equals(cmd)) {

                loadRecent();
            }

        } catch (Exception e) {


            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    protected void onMessageReceived(String s) {
        handleCommand(s);
    }


    /**
     * Sticky and delivered on the main thread, so the last matching event is handled as soon as
     * onActivityCreated registers. Codes 700001, 700002 and 700003 all reload the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveEventBus(EventMessage event) {

        if (event.getCode() == 700001) {

            AppLogger.logVerbose("receiveEventBus");

            loadRecent();
        } else if (event.getCode() == 700003) {

            loadRecent();

        } else if (event.getCode() == 700002) {

            loadRecent();
        }


    }


}
