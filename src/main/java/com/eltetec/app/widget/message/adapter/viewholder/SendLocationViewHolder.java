/*
 * Binds an outgoing location message into a right-side chat row: a map snapshot, two address
 * lines, the send time with a status icon, and a tap handler that opens the location screen. build
 * inflates chat_item_location_right and passes it to the private constructor, which looks up the
 * child views once. The list then calls onBindMessage each time the row is used. Each bind runs
 * the base bind first and stops if the content is not a LocationMessage. Otherwise it resets every
 * child view, so nothing from a previously bound message stays visible.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.android.enums.GXConversationType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.android.model.msg.LocationMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.widget.location.ShowLocationActivity;

/**
 * 发送位置信息
 */
public class SendLocationViewHolder extends BaseViewHolder {


    private ImageView ivMapScreen;
    private TextView tvLocationSpecific;
    private TextView tvLocationRoad;
    private TextView tvTimeStatus;
    private View right;
    private View locationContainer;


    /**
     * Private, so holders come only from build. Each ID must exist in the inflated layout, or
     * findViewById returns null for that field.
     */
    private SendLocationViewHolder(View itemView) {
        super(itemView);
        ivMapScreen = (ImageView) itemView.findViewById(R.id.iv_map_screen);
        tvLocationSpecific = (TextView) itemView.findViewById(R.id.tv_location_specific);
        tvLocationRoad = (TextView) itemView.findViewById(R.id.tv_location_road);
        tvTimeStatus = (TextView) itemView.findViewById(R.id.tv_time_status);
        right = itemView.findViewById(R.id.right);
        locationContainer = itemView.findViewById(R.id.fl_location_container);
    }


    /**
     * For content that is not a LocationMessage, the child views keep whatever the last bound
     * message left in them.
     */
    @Override
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);

        if (!(message.getContent() instanceof LocationMessage)) {
            return;
        }
        // MSG_START or MSG_CENTER shows the right view. Any other value uses GONE, so it takes no
        // space in the row.
        if (msgLocation == MSG_CENTER || msgLocation == MSG_START) {
            right.setVisibility(View.VISIBLE);
        } else {
            right.setVisibility(View.GONE);
        }
        LocationMessage locationMessage = (LocationMessage) message.getContent();
        // A null or zero-length snapshot falls back to the default_map image. A non-empty array is
        // decoded whole, from offset 0 to its length.
        if (locationMessage.getMapSnapshot() != null && locationMessage.getMapSnapshot().length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(locationMessage.getMapSnapshot(), 0, locationMessage.getMapSnapshot().length);
            ivMapScreen.setImageBitmap(bitmap);
        } else {
            ivMapScreen.setImageResource(R.mipmap.default_map);
        }

        tvLocationSpecific.setText(locationMessage.getAddress());
        tvLocationRoad.setText(locationMessage.getAddressRoad());
        Drawable drawableStatus = null;
        // Any status outside these four cases leaves the icon null, which clears any icon a reused
        // row may still show.
        switch (message.getStatus()) {
            case SentToServer:
                // 发送到服务器
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.msg_white_status_c2s);
                break;
            case SentToClient:
                // 发送到客户端
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.msg_white_status_c2c);
                break;
            case Sending:
                // 发送中
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.exsys_msg_sending);
                break;
            case SendFailed:
                // 发送失败
                drawableStatus = ContextCompat.getDrawable(context, R.mipmap.msg_unsend);
                break;
        }
        // setCompoundDrawables draws each drawable with the bounds it already has, so they are set
        // to its minimum size. For example, a 24x24 icon gets bounds 0,0,24,24.
        if (drawableStatus != null) {
            drawableStatus.setBounds(0, 0, drawableStatus.getMinimumWidth(), drawableStatus.getMinimumHeight());
        }
        tvTimeStatus.setCompoundDrawables(null, null, drawableStatus, null);
        // The time uses the 24-hour HH:mm pattern, so a quarter past two in the afternoon shows as
        // 14:15.
        tvTimeStatus.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        // The listener is replaced on every bind and captures this bind's message. A tap therefore
        // opens ShowLocationActivity with the lat, lon and address of the row's current message.
        locationContainer.setOnClickListener(v ->{
            Intent intent = new Intent(context, ShowLocationActivity.class);
            intent.putExtra("lat",locationMessage.getLatitude());
            intent.putExtra("lon",locationMessage.getLongitude());
            intent.putExtra("address",locationMessage.getAddress());
            context.startActivity(intent);
        });
    }

    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.chat_item_location_right, parent, false);
        return new SendLocationViewHolder(itemView);
    }

}
