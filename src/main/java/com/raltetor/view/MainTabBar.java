/*
 * Bottom tab bar with four selectable tabs, a separate add tab and a new-message dot. Clicks on
 * the four tabs go through onTabClick, which can highlight the tapped tab and then forwards it to
 * the registered listener; setSelectedTab drives the same path from code. The add tab is kept out
 * of the highlight list and reports through its own callback. updateUI sets the dot from the count
 * held by MessageCenter, so it has to be called whenever that count changes.
 */
package com.raltetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.raltetor.R;
import com.raltetor.message.MessageCenter;

import java.util.ArrayList;
import java.util.List;

import me.xiaonian.android.ioc.ContentView;
import me.xiaonian.android.ioc.ViewInject;
import me.xiaonian.android.ioc.ViewInjectUtils;
import me.xiaonian.android.ioc.event.OnClick;

@ContentView(R.layout.view_main_tab_bar)
public class MainTabBar extends RelativeLayout{

    @ViewInject(R.id.tab_home)
    View homeTab;

    @ViewInject(R.id.tab_mentor)
    View mentorTab;

    @ViewInject(R.id.tab_add)
    View addTab;

    @ViewInject(R.id.tab_notice)
    View noticeTab;

    @ViewInject(R.id.tab_me)
    View meTab;

    @ViewInject(R.id.dot_view)
    View messageDot;

    private List<View> tabs;

    private boolean lightIconEnable=true;

    private OnTabBarSelectedListener listener;

    public MainTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewInjectUtils.inject(context,this);
        // Only these four tabs are reset by lightIcon; addTab is left out, so it never takes the
        // orange highlight.
        tabs = new ArrayList<>();
        tabs.add(homeTab);
        tabs.add(mentorTab);
        tabs.add(noticeTab);
        tabs.add(meTab);
    }

    public void updateUI(){
        // Any positive count shows the dot; zero hides it with GONE, which also frees its layout
        // space.
        boolean hasNewMessage=MessageCenter.getInstance().getMessageCount()>0;
        if(hasNewMessage){
            messageDot.setVisibility(VISIBLE);
        }else {
            messageDot.setVisibility(GONE);
        }
    }

    public void setLightIconEnable(boolean val){
        lightIconEnable=val;
    }

    @OnClick({R.id.tab_home,R.id.tab_mentor,R.id.tab_notice,R.id.tab_me})
    public void onTabClick(View view){
        // When highlighting is disabled the backgrounds stay as they were, but the listener still
        // fires.
        if(lightIconEnable) {
            lightIcon(view);
        }
        if(listener!=null){
            listener.onTabBarSelected(view);
        }
    }

    public void setAddTabClickListener(final AddTabClickListener addTabClickListener){
        addTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addTabClickListener.click();
            }
        });
    }

    public void setOnTabBarSelectedListener(OnTabBarSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a view id, not an index, and fires the listener just as a real tap would.
     */
    public void setSelectedTab(int id){
        onTabClick(findViewById(id));
    }

    private void lightIcon(View v){
        // Resetting all four first leaves exactly one tab orange after each call.
        for(View view : tabs){
            view.setBackgroundResource(R.color.dark_gray);
        }

        v.setBackgroundResource(R.color.orange);
    }


    public interface OnTabBarSelectedListener{
        public void onTabBarSelected(View view);
    }

    public interface AddTabClickListener{
        public void click();
    }
}
