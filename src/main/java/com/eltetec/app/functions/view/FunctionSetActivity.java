/*
 * Lists the plugin functions named in the functions XML resource and lets the user toggle each
 * one's hidden flag, then writes the changes back through the plugins manager. onCreate starts a
 * daemon thread that loads every function from GXClient and walks the XML in document order. It
 * keeps the loaded functions whose id matches a function tag and hands that list to the inner
 * FunctionAdapter on the UI thread. Tapping a row's title flips that function's hide flag in
 * place. The top-bar confirm action then passes every listed function to updateFunction and
 * finishes the activity.
 */
package com.eltetec.app.functions.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXFunction;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;
import com.eltetec.app.widget.baseadapter.AbstractAdapter;
import com.eltetec.app.widget.baseadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionSetActivity extends BaseActivity {

    private ListView listView;
    private FunctionAdapter functionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If confirm is pressed before the background load reaches the UI thread, functionAdapter
        // is still null, so nothing is saved and the activity just closes.
        initTopView("功能设置", getResources().getString(R.string.sure), v -> {
            if (functionAdapter != null) {
                for (GXFunction function : functionAdapter.getSelectNodes()) {
                    GXClient.getInstance().getPluginsManager().updateFunction(function);
                }
            }
            this.finish();
        });
        listView = findViewById(R.id.listView);
        findViewById(R.id.title).setVisibility(View.VISIBLE);
        Thread thread = new Thread(() -> {
            List<GXFunction> functions = GXClient.getInstance().getPluginsManager().findAllFuntions();
            final List<GXFunction> itemList = new ArrayList<>();
            XmlResourceParser xrp = getResources().getXml(R.xml.functions);
            try {
                // Order follows the XML, not the loaded list. A loaded function whose id is absent
                // from the XML is never shown, and a tag whose id several loaded functions share
                // adds each of them.
                while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                    if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                        if (xrp.getName().equals("function")) {
                            String id = xrp.getAttributeValue(null, "id");
                            for (GXFunction function : functions) {
                                if (function.getId().equals(id)) {
                                    itemList.add(function);
                                }
                            }
                        }
                    }
                    xrp.next();
                }
                Map<String, GXFunction> functionMap = new HashMap<>();
                for (GXFunction f : functions) {
                    functionMap.put(f.getId(), f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
                functionAdapter = new FunctionAdapter(this, itemList);
                listView.setAdapter(functionAdapter);
            });
        });
        // Marked daemon so the loader thread does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_list;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Keeps the same list instance it was given, so toggles change the GXFunction objects that
     * getSelectNodes later returns.
     */
    public class FunctionAdapter extends AbstractAdapter {
        private List<GXFunction> list;

        private FunctionAdapter(Context context, List<GXFunction> functions) {
            super(context, functions, R.layout.voice_set_item);
            this.list = functions;
        }

        @Override
        public void convert(BaseViewHolder holder, Object item, int position) {
            holder.setText(R.id.title, ((GXFunction) item).getName());
            CheckBox checkBox = (CheckBox) holder.getView(R.id.box);
            // The box shows isHide directly, so a checked box means the function is marked hidden.
            checkBox.setChecked(((GXFunction) item).isHide());
            // Only the title reacts to taps. The position is the one captured when the row was
            // bound, and notifyDataSetChanged rebinds rows so it stays current.
            holder.getView(R.id.title)
                    .setOnClickListener(view -> selectBox(position));
        }

        private void selectBox(int position) {
            try {
                boolean isCheck = list.get(position).isHide();
                list.get(position).setHide(!isCheck);
                notifyDataSetChanged();
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns every listed function, toggled or not, so the confirm action updates all of
         * them.
         */
        public List<GXFunction> getSelectNodes() {
            return list;
        }
    }
}
