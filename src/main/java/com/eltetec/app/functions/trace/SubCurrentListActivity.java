/*
 * Shows a list of people passed in through the "CurrentLocs" intent extra as a serialized list of
 * LocationPoint, one row per person with avatar, name and optional recent time. onCreate reads the
 * list, puts its size in the title and binds MyAdapter to it. Tapping a row opens
 * SingleGeoTraceActivity for that person's session, and tapping the avatar opens their contact
 * details; the adapter and both click handlers read the same list instance.
 */
package com.eltetec.app.functions.trace;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.contact.ui.ContactDetailInfoActivity;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.ToastUtil;

import java.util.List;

/**
 * 当前所有人提列表
 */
public class SubCurrentListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra there is nothing to list, so a failure toast is shown and the activity
        // is asked to finish.
        if (!getIntent().hasExtra("CurrentLocs")) {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
            finish();
        }
        // Errors while reading the extra or binding views are caught and printed instead of
        // crashing the screen.
        try {
            initTopView();
            ListView listview = (ListView) findViewById(R.id.listView);
            List<LocationPoint> mData = (List<LocationPoint>) getIntent().getSerializableExtra("CurrentLocs");
            TextView title = (TextView) findViewById(R.id.exsys_topview_title);
            // Replaces the plain title set by initTopView with one that includes the count, e.g. 5
            // entries give "人员清单 5 人".
            title.setText("人员清单 " + mData.size() + " 人");
            MyAdapter adapter = new MyAdapter(this, mData);
            listview.setAdapter(adapter);
            // The click position indexes mData directly, matching getItemId, which returns the
            // position.
            listview.setOnItemClickListener((parent, view, position, id) -> {
                SingleGeoTraceActivity.start(context, mData.get(position).sessionId, mData.get(position).imNumber, mData.get(position).imName);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Sets the default title, hides the confirm button and makes the back image close the
     * activity.
     */
    private void initTopView() {
        TextView tv = (TextView) findViewById(R.id.exsys_topview_title);
        tv.setText("人员清单");
        findViewById(R.id.exsys_topview_btnOk).setVisibility(View.GONE);
        findViewById(R.id.exsys_topview_backimg).setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHold {
        ImageView icon;
        TextView txtName;
    }

    class MyAdapter extends BaseAdapter {
        private List<LocationPoint> mData;
        private LayoutInflater inflater;

        public MyAdapter(Activity activity, List<LocationPoint> mData) {
            this.mData = mData;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public LocationPoint getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A null convertView means a new row must be inflated; otherwise the holder stored in
            // its tag is reused.
            ViewHold hold = null;
            if (view == null) {
                hold = new ViewHold();
                view = inflater.inflate(R.layout.activity_adapter_item, null);
                hold.txtName = (TextView) view.findViewById(R.id.name);
                hold.icon = (ImageView) view.findViewById(R.id.icon);
                view.setTag(hold);
            } else {
                hold = (ViewHold) view.getTag();
            }
            try {
                final LocationPoint item = mData.get(position);
                if (null != item) {
                    hold.icon.setVisibility(View.VISIBLE);
                    AvatarUtil.setAvatar(item.imNumber, hold.icon);
                    // The row text is the name alone, or the name followed by the recent time in
                    // parentheses formatted "yyyy-M-d H:m:ss", where month, day and hour are not
                    // zero-padded.
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(item.imName);
                    if (null != item.recentTime) {
                        buffer.append(" (");
                        buffer.append(DateUtil.dateToString(item.recentTime, "yyyy-M-d H:m:ss"));
                        buffer.append(")");
                    }
                    hold.txtName.setText(buffer.toString());
                    hold.icon.setOnClickListener(v -> {
                        //点击查看个人信息
                        ContactDetailInfoActivity.start(getOuterActivity().context, item.imNumber);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Gives the avatar listener access to the enclosing activity's context field.
         */
        private SubCurrentListActivity getOuterActivity() {
            return SubCurrentListActivity.this;
        }
    }

    /**
     * Supplies the layout that holds listView and the top-view title and buttons looked up in
     * onCreate and initTopView.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_subcurrentlist;
    }

    @Override
    public Object newP() {
        return null;
    }
}
