/*
 * Subclass that adds view lookup and click wiring to SelectAddTypeFragment. It inflates
 * fragment_select_add_layout when the superclass supplies no view. After onViewCreated it finds
 * four TextView fields plus a library view, and every one of them that is found sends clicks to
 * the same onTypeClick(view). A private OnViewChangedNotifier, registered during onCreate, starts
 * that lookup, and onDestroyView sets the stored fields back to null.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectAddTypeFragment_ extends SelectAddTypeFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SelectAddTypeFragment_()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This instance's notifier is the static current one while init_ registers, so the
        // registration is recorded on onViewChangedNotifier_; the previous notifier is put back
        // after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Null before the view is created or after it is destroyed; onViewChanged then leaves
        // every field null and attaches no listeners.
        if(contentView == null)
            return null;
        else
            return contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView == null)
            contentView = inflater.inflate(R.layout.fragment_select_add_layout, container, false);
        return contentView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The library view is only a local in onViewChanged, so just the four stored views are
        // cleared here.
        contentView = null;
        screenView = null;
        transcribeView = null;
        urlView = null;
        imgView = null;
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after super.onViewCreated, so during the superclass's own onViewCreated the
        // fields are null and no click listeners are attached.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Any lookup can return null if its id is missing from the layout; each listener below is
        // attached only when its view was found.
        screenView = (TextView)hasViews.internalFindViewById(R.id.tv_video_screen);
        transcribeView = (TextView)hasViews.internalFindViewById(R.id.tv_video_transcribe);
        urlView = (TextView)hasViews.internalFindViewById(R.id.tv_add_url);
        imgView = (TextView)hasViews.internalFindViewById(R.id.tv_add_img);
        // Held in a local because only its click listener is needed.
        View libraryView = hasViews.internalFindViewById(R.id.tv_weike_library);
        if(libraryView != null)
            libraryView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onTypeClick(view);
                }
            });
        if(imgView != null)
            imgView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onTypeClick(view);
                }
            });
        if(urlView != null)
            urlView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onTypeClick(view);
                }
            });
        if(transcribeView != null)
            transcribeView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onTypeClick(view);
                }
            });
        if(screenView != null)
            screenView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onTypeClick(view);
                }
            });
    }
}
