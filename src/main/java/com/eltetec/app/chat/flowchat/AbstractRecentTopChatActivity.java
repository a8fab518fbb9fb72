/*
 * Lists the conversations that belong to one workflow group in a vertical RecyclerView. Subclasses
 * supply the group key and the toolbar title. Setup runs only when the launching intent carries a
 * conversation. It then registers this screen as a conversation listener, so each change reloads
 * the list. The listener is removed again when the activity is destroyed.
 */
package com.eltetec.app.chat.flowchat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.eltetec.android.GXClient;
import com.eltetec.android.listener.GXConversationListener;
import com.eltetec.android.model.GXConversation;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.chat.adapter.ConversationAdapter;

import java.util.List;

public abstract class AbstractRecentTopChatActivity extends BaseActivity implements GXConversationListener {

    public static final String CONVERSATION = "conversation";
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private ConversationAdapter mConversationAdapter;
    protected GXConversation conversation;

    /**
     * Loads at most 200 conversations from offset 0 for the subclass's group. The adapter is built
     * only once; later loads just replace its data, so the RecyclerView keeps a single adapter.
     */
    private void initData() {
        List<GXConversation> data = GXClient.getInstance().getConversationManager().findAllConversationToWorkFlow(getParentType(), 0, 200);
        if (mConversationAdapter == null) {
            mConversationAdapter = new ConversationAdapter(this, data);
            recyclerView.setAdapter(mConversationAdapter);
        } else {
            mConversationAdapter.update(data);
        }
    }

    @Override
    public void onChatChanged() {
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GXClient.getInstance().getConversationManager().removeGXConversationListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        conversation = (GXConversation) getIntent().getSerializableExtra(CONVERSATION);
        // Without a conversation extra nothing is set up: no listener, no layout manager and no
        // list load.
        if (conversation == null) {
            return;
        }
        GXClient.getInstance().getConversationManager().addGXConversationListener(this);
        setToolbarTitle(getTopName());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);//RecyclerView的布局方式（垂直）
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_default_list;
    }


    @Override
    public Object newP() {
        return null;
    }

    /**
     * Key passed to the conversation query to choose which conversations appear in the list.
     */
    protected abstract String getParentType();

    protected abstract String getTopName();
}
