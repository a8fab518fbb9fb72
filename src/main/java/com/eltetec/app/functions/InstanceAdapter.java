/*
 * Lists organizations in a RecyclerView, one row per entry showing its instance name, a divider
 * and a check icon, and keeps one selected instance name in checked. A row click stores that row's
 * instance as checked, redraws all rows so rows matching it show the checked icon, then passes the
 * clicked view, tagged with its organization, to the listener given to setOnClickListener.
 * setChecked lets a caller change the selection from outside with the same redraw.
 */
package com.eltetec.app.functions;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.model.GXOrganization;
import com.eltetec.app.R;

import java.util.List;

public class InstanceAdapter extends RecyclerView.Adapter<InstanceAdapter.ViewHolder> {

    private List<GXOrganization> organizations;
    private View.OnClickListener onClickListener;
    /**
     * Selected instance name, compared by value with TextUtils.equals, so every row whose instance
     * equals it is drawn as checked.
     */
    private String checked;

    public InstanceAdapter(List<GXOrganization> organizations) {
        this.organizations = organizations;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivCheckStatus;
        View divide;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_instance);
            ivCheckStatus = itemView.findViewById(R.id.iv_check_status);
            divide = itemView.findViewById(R.id.divide);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_instance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GXOrganization organization = organizations.get(position);

        holder.tvName.setText(organization.getInstance());
        // Hides the divider only under the last row; with 3 items, position 2 gets GONE and
        // positions 0 and 1 stay VISIBLE.
        holder.divide.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

        // The listener is set again on every bind, so the closure always refers to the
        // organization this recycled holder currently shows.
        holder.itemView.setOnClickListener(v -> {
            checked = organization.getInstance();
            // A full refresh is needed because the previously checked row, wherever it sits in the
            // list, must switch back to the unchecked icon.
            notifyDataSetChanged();
            if (onClickListener != null) {
                // The organization rides on the view tag, since View.OnClickListener only receives
                // the view.
                v.setTag(organization);
                onClickListener.onClick(v);
            }
        });

        if (TextUtils.equals(checked, organization.getInstance())) {
            holder.ivCheckStatus.setBackgroundResource(R.drawable.icon_default_bg);
        }
        else {
            holder.ivCheckStatus.setBackgroundResource(R.drawable.uncheck_status);
        }
    }

    public void setChecked(String checked) {
        // Skips the full redraw when the selection is unchanged.
        if (!TextUtils.equals(this.checked, checked)) {
            this.checked = checked;
            notifyDataSetChanged();
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound against it.
        return organizations == null ? 0 : organizations.size();
    }
}
