/*
 * Lists the conversations held by the conversation manager, reports their total unread count to an
 * optional listener, and updates a connection-status view. initData registers the fragment as a
 * conversation listener, fetches the shared connect handlers, sets up the views and then loads.
 * Each onChatChanged reloads the list and the count, while connection events pass their exception,
 * or null, to the handlers to redraw connectView.
 */
package com.eltetec.app.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.eltetec.android.GXClient;
import com.eltetec.android.exception.ImException;
import com.eltetec.android.listener.GXConversationListener;
import com.eltetec.android.model.GXConversation;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.BaseFragment;
import com.eltetec.app.GXApplication;
import com.eltetec.app.R;
import com.eltetec.app.chat.PSessionPager;
import com.eltetec.app.chat.adapter.ConversationAdapter;
import com.eltetec.app.widget.dialog.GlobalTopPopDialog;
import com.eltetec.app.widget.view.connectview.RecentConnectHandlers;

import java.util.List;

public class ConversationFragment extends BaseFragment<PSessionPager> implements GXConversationListener {

    @BindView(R.id.listView)
    RecyclerView listView;
    @BindView(R.id.menu_icon)
    ImageView menu_icon;
    @BindView(R.id.menu_title)
    TextView menu_title;
    @BindView(R.id.view_connect)
    View connectView;

    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }
    private RecentConnectHandlers connectHandleBuilders;
    /**
     * This may be null, in which case setData skips the unread count.
     */
    private NewMainActivity.OnUnreadMessageChanger unreadMessageChanger;

    @Override
    public void initData(Bundle savedInstanceState) {

        // The listener is added before the first load and removed in onDestroy.
        GXClient.getInstance().getConversationManager().addGXConversationListener(this);
        connectHandleBuilders= GXApplication.getInstance().getConnectHandleBuilders();
        setView();
        setStatusBar(getRootView().findViewById(R.id.app_bar_layout));
        setData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GXClient.getInstance().getConversationManager().removeGXConversationListener(this);
    }

    private void setData(){
        // The conversations are fetched again on each call, and a new adapter is built from them.
        List<GXConversation> conversations = GXClient.getInstance().getConversationManager().findAllConversation(0, 200);
        ConversationAdapter adapter = new ConversationAdapter(getActivity(), conversations);
        listView.setAdapter(adapter);
        if(unreadMessageChanger!=null){
            // The counts are summed over all conversations, and a null or empty list reports 0.
            // Example: unread counts 3, 0 and 2 report 5.
            int count=0;
            if (conversations != null && conversations.size() > 0) {
                for(GXConversation conversation:conversations){
                    count+=conversation.getUnreadMsgCount();
                }
            }
            unreadMessageChanger.onChange(count);
        }
    }

    /**
     * Set this before initData runs, or the first count is only reported on the next
     * onChatChanged.
     */
    public void setUnreadChangeListener(NewMainActivity.OnUnreadMessageChanger changeListener){
        this.unreadMessageChanger=changeListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_base_pager;
    }

    @Override
    public PSessionPager newP() {
        return new PSessionPager();
    }

    private void setView() {
        menu_title.setText(getResources().getString(R.string.app_name));
        menu_icon.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
    }

    @OnClick({R.id.menu_icon})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.menu_icon:
                GlobalTopPopDialog dialog=new GlobalTopPopDialog(context);
                dialog.show();
                break;
        }
    }

    @Override
    public void onClosed(ImException exception) {
        // Each connection event passes its exception to the shared handlers, which update
        // connectView.
        super.onClosed(exception);
        connectHandleBuilders.updateView(getActivity(),connectView,exception);
    }

    @Override
    public void onReconnectFailed(ImException exception) {
        super.onReconnectFailed(exception);
        connectHandleBuilders.updateView(getActivity(),connectView,exception);
    }

    @Override
    public void onConnected() {
        super.onConnected();
        // A successful connection passes null in place of an exception.
        connectHandleBuilders.updateView(getActivity(),connectView,null);
    }


    @Override
    public void onChatChanged() {
        setData();
        LoggerUtil.d("ConversationFragment onChatChanged");
    }

}
