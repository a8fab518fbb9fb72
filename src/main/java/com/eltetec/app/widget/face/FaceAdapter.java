/*
 * Grid adapter for one page of the emoji panel. Each ChatEmoji becomes an ImageView of fixed
 * height that is recycled between positions and shows the cell's drawable, or nothing when its id
 * is 0. The list is used as given, so its size is the page's cell count.
 */
package com.eltetec.app.widget.face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Cells of one emoji page: each shows its drawable, a blank filler shows nothing.
 */
public class FaceAdapter extends BaseAdapter {

    private Context context;
    private List<ChatEmoji> data;
    private int cellSize;

    public FaceAdapter(Context context, List<ChatEmoji> data) {
        this.context = context;
        this.data = data;
        // 40dp converted to pixels once; at density 3 that is 120px.
        this.cellSize = (int) (context.getResources().getDisplayMetrics().density * 40);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A sixth of the cell on each side, e.g. 20px for a 120px cell, so the icon is drawn
            // inside the remaining space.
            int padding = cellSize / 6;
            imageView.setPadding(padding, padding, padding, padding);
        } else {
            imageView = (ImageView) convertView;
        }
        ChatEmoji emoji = data.get(position);
        // A recycled view may still show an earlier image, so blank cells clear it explicitly.
        if (emoji.getId() == 0) {
            imageView.setImageDrawable(null);
        } else {
            imageView.setImageResource(emoji.getId());
        }
        return imageView;
    }
}
