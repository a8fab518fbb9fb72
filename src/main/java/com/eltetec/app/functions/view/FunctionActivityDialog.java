/*
 * Shows a grid of GXFunction entries in a dialog through a FunctionAdapter and closes the dialog
 * when any grid item is tapped. The four-argument constructor can also reveal a confirm text view.
 * Tapping it dismisses the dialog and then forwards the click to the caller's listener. When the
 * dialog stops, the adapter's download listener is removed, so the adapter gets no more download
 * callbacks after the dialog is gone.
 */
package com.eltetec.app.functions.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.eltetec.android.model.GXFunction;
import com.eltetec.app.R;
import com.eltetec.app.functions.FunctionAdapter;
import com.eltetec.app.widget.BaseDialog;

import java.util.List;

public class FunctionActivityDialog extends BaseDialog {

    private GridView myGrid;
    private FunctionAdapter functionAdapter;

    /**
     * Only looked up by the four-argument constructor; it stays null when the two-argument one is
     * used.
     */
    private TextView sureTv;

    public FunctionActivityDialog(Activity activity, List<GXFunction> mDatas) {
        super(activity);
        setContentView(R.layout.view_function_dialog);
        myGrid = findViewById(R.id.myGrid);
        functionAdapter = new FunctionAdapter(context, mDatas);
        myGrid.setAdapter(functionAdapter);
        myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissD();
            }
        });
    }

    public FunctionActivityDialog(Activity activity, List<GXFunction> mDatas, String sure, final View.OnClickListener onClickListener) {
        super(activity);
        setContentView(R.layout.view_function_dialog);
        myGrid = findViewById(R.id.myGrid);
        sureTv = findViewById(R.id.sure_tv);
        // With a null or empty label the confirm view keeps its layout-defined visibility and gets
        // no click handler.
        if (!TextUtils.isEmpty(sure)) {
            sureTv.setVisibility(View.VISIBLE);
            sureTv.setText(sure);
            sureTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, so the caller's listener runs while it is
                    // already closing; the listener receives the confirm view itself.
                    dismissD();
                    onClickListener.onClick(sureTv);
                }
            });
        }
        functionAdapter = new FunctionAdapter(context, mDatas);
        myGrid.setAdapter(functionAdapter);
        myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GXFunction function = mDatas.get(position);
                dismissD();
            }
        });
    }

    @Override
    protected void createView() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (functionAdapter != null)
            functionAdapter.removeAppDownloadListener();
    }
}
