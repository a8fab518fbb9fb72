/*
 * Adds nothing to BaseViewHolder, so binding only records the message and sets padding.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.view.View;

public class HeadViewHolder extends BaseViewHolder {

    public HeadViewHolder(View itemView) {
        super(itemView);
    }

}
