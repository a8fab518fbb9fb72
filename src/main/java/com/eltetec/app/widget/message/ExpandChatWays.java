/*
 * Shows a four-column grid of chat options, each an icon with a label, and reports taps to a
 * callback the caller supplies. setClick must run before addItem or any tap, because it creates
 * the adapter, makes this view its own item-click listener and stores the callback. The grid and
 * its ChatAdapter hold the same ArrayList, so addItem appends once and the adapter shows the new
 * entry after notifyDataSetChanged. A tap at position p reads entry p from that list and passes
 * its chat type and p to the callback.
 */
package com.eltetec.app.widget.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.utils.GXStringUtils;
import com.eltetec.app.R;
import com.eltetec.app.chat.ChatTypeEnum;

import java.util.ArrayList;

public class ExpandChatWays extends GridView implements AdapterView.OnItemClickListener {

    private ItemClickL itemClickL;
    /**
     * This is the caller's list itself, not a copy, and the adapter holds the same list, so
     * changes made from outside show in the grid after the next data-set notification.
     */
    private ArrayList<ItemInfo> mDate;
    private ChatAdapter chatAdapter;

    public ExpandChatWays(Context context) {
        super(context);
        initGraidView(context);
    }

    public ExpandChatWays(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGraidView(context);
    }

    public ExpandChatWays(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGraidView(context);
    }


    /**
     * Calling this again replaces both the adapter and the callback. The activity is used only to
     * get the inflater for item views.
     */
    public void setClick(Activity activity, ItemClickL itemClickL, ArrayList<ItemInfo> date) {
        mDate = date;
        chatAdapter = new ChatAdapter(activity, mDate);
        setAdapter(chatAdapter);
        setOnItemClickListener(this);
        this.itemClickL = itemClickL;
    }

    /**
     * Call setClick first: until then mDate and chatAdapter are null, so the append or the notify
     * call would throw a NullPointerException.
     */
    public void addItem(ItemInfo itemInfo) {
        mDate.add(itemInfo);
        chatAdapter.notifyDataSetChanged();
    }

    private void initGraidView(Context context) {
        setNumColumns(4);
        // A fully transparent selector and cache color hint stop pressed or scrolling cells from
        // drawing a highlight or a tinted background.
        setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        setCacheColorHint(Color.parseColor("#00000000"));
        setHorizontalSpacing(1);
        setVerticalSpacing(1);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.FILL_PARENT));
        setGravity(Gravity.CENTER);


    }


    /**
     * The position comes straight from the grid and indexes the shared list, so the entry passed
     * back is the one drawn in that cell.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemClickL.onItemClickL(mDate.get(position).getChatType(), position);
    }


    private class ChatAdapter extends BaseAdapter {
        private ArrayList<ItemInfo> mDate;
        private LayoutInflater inflater;

        public ChatAdapter(Activity context, ArrayList<ItemInfo> date) {
            super();
            mDate = date;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDate.size();
        }

        @Override
        public ItemInfo getItem(int position) {
            return mDate.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled cell is reused through its ViewHold tag, so findViewById runs only once for
         * each inflated view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold holder;
            if (convertView == null) {
                holder = new ViewHold();
                convertView = inflater.inflate(R.layout.expand_chat_ways_adapter_item, null);
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.expand_chat_ways_adapter_item_icon);
                holder.textName = (TextView) convertView.findViewById(R.id.expand_chat_ways_adapter_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHold) convertView.getTag();
            }

            ItemInfo item = mDate.get(position);
            holder.imgIcon.setImageResource(item.getDrawableRes());
            String value = item.getValue();
            // An entry built without a label, such as one from the two-argument ItemInfo
            // constructor, shows text derived from its chat type instead.
            if (TextUtils.isEmpty(value)) {
                value = GXStringUtils.getEnumFieldValue(item.getChatType());
            }
            holder.textName.setText(value);
            return convertView;
        }
    }

    public interface ItemClickL {
        void onItemClickL(ChatTypeEnum chatTypeEnum, int currentPositon);
    }


    /**
     * Holds the icon and label views of one cell and is stored as that cell's tag.
     */
    static class ViewHold {
        ImageView imgIcon;
        TextView textName;
    }


}
