/*
 * Shows a list of models in a drop-down popup anchored to a view, and dims the host activity while
 * the popup is open. The constructor inflates the layout, builds an inner PopupWindow around it
 * and fills the RecyclerView. showAt displays that inner window and sets the activity window's
 * alpha to 0.5, and the window's dismiss listener sets it back to 1. Picking a row posts the
 * picked model on the default EventBus, passes its name to selectListener and closes the popup.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ObjectListAdapter;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ObjectListPopup extends PopupWindow {

    private Context context;
    private RecyclerView recyclerView;
    private ObjectListAdapter adapter;
    /**
     * This is the window that is actually shown and dismissed: showAt and the item click both act
     * on it, not on this object.
     */
    private PopupWindow listPopup;
    private View contentView;

    public interface OnObjectSelectedListener {
        void onObjectSelected(String object);
    }

    /**
     * Must be set before any row is clicked, because the click handler calls it without a null
     * check.
     */
    public OnObjectSelectedListener selectListener;

    public void setSelectListener(OnObjectSelectedListener listener) {
        this.selectListener = listener;
    }


    public static ObjectListPopup create(Context context, List<ObjectListModel> models) {
        return new ObjectListPopup(context, models);
    }

    public ObjectListPopup(Context context, List<ObjectListModel> models) {
        super(context);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.activity_lianxidetail_popwindow, null, true);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_list);

        // The last argument makes the window focusable. With outside touch enabled and a
        // background set below, a tap outside the window dismisses it.
        listPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listPopup.setTouchable(true);
        listPopup.setOutsideTouchable(true);
        listPopup.getContentView().setFocusableInTouchMode(true);
        listPopup.getContentView().setFocusable(true);
        listPopup.setBackgroundDrawable(new ColorDrawable());

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Undoes the dimming from showAt however the popup closes, whether by a tap outside or
        // after a selection.
        listPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

        initList(models);
    }

    private void initList(final List<ObjectListModel> models) {

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(5);
        recyclerView.addItemDecoration(itemDecoration);


        adapter = new ObjectListAdapter(models);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter sparse, View view, int position) {

                Bundle bundle = new Bundle();
                // The model itself is passed in the bundle under "object_model", so it must be
                // Serializable or this cast throws.
                bundle.putSerializable("object_model", (Serializable) models.get(position));
                EventBus.getDefault().post(new EventMessage(115, bundle));
                selectListener.onObjectSelected(models.get(position).getName());
                listPopup.dismiss();

            }
        });
    }


    /**
     * The context must be an Activity, or the cast throws. The alpha applies to the whole activity
     * window: 0.5 while the popup is open and 1 after it closes.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public void showAt(View anchor) {
        listPopup.showAsDropDown(anchor);
        setWindowAlpha(0.5f);
    }
}
