/*
 * Pops up a dialog listing the titles of several ImMarker entries and hands row taps to the
 * listener given to the constructor. The caller builds it, calls setAdapter with the markers,
 * which also sets a count title, and then showD to display it. The content view is set in the
 * constructor so both of those calls can find their views.
 */
package com.eltetec.app.functions.trace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.app.R;

import java.util.List;

/**
 * 一个地址，多个人的弹窗
 */
public class SubLocationDialog extends Dialog {
    /**
     * Used for the display size in showD and as the inflater context for the adapter.
     */
    private Activity activity;
    private AdapterView.OnItemClickListener onItemClickListener;

    public SubLocationDialog(Activity context, int themeResId, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, themeResId);
        this.activity = context;
        this.onItemClickListener = onItemClickListener;
        this.setContentView(R.layout.sublocation_dialog_view);
    }

    /**
     * Outside touches and the default back handling cannot close it; only the key handler below
     * does.
     */
    public void showD() {
        setCancelable(false);
        show();
        //设置弹窗的宽度
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is set after show() to 82% of the screen width, truncated, e.g. a 1080 px
        // screen gives 885 px.
        lp.width = (int) (point.x * 0.82);
        getWindow().setAttributes(lp);
        //点击回退键关闭弹窗
        setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
    }

    public void setAdapter(List<ImMarker> mData) {
        ListView listView = (ListView) findViewById(R.id.listView);
        SubLocationAdapter subLocationAdapter = new SubLocationAdapter(activity, mData);
        listView.setAdapter(subLocationAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        // The title includes the number of markers, e.g. 3 gives "查询到3人的位置信息".
        this.setTitle("查询到" + mData.size() + "人的位置信息");
    }

    /**
     * Writes into the layout's own title TextView rather than the window title.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
    }

    static class ViewHold {
        TextView title;
    }

    class SubLocationAdapter extends BaseAdapter {
        private List<ImMarker> mData;
        private LayoutInflater inflater;

        public SubLocationAdapter(Context context, List<ImMarker> mData) {
            this.mData = mData;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ImMarker getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are reused through the holder stored in the view tag, and a row is only filled
            // when its marker has a non-empty title.
            ViewHold hold = null;
            if (view == null) {
                hold = new ViewHold();
                view = inflater.inflate(R.layout.sublocation_adapter_item, null);
                hold.title = (TextView) view.findViewById(R.id.title);
                view.setTag(hold);
            } else {
                hold = (ViewHold) view.getTag();
            }
            try {
                final ImMarker item = mData.get(position);
                if (null != item && !TextUtils.isEmpty(item.getTitle())) {
                    hold.title.setText(item.getTitle());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
