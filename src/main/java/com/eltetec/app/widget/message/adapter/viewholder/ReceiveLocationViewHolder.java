/*
 * Binds an incoming location message row. After checking that the content is a LocationMessage, it
 * sets sender name and avatar visibility by the message's position in a run, and shows a left view
 * only for start and center positions. It then draws the map snapshot, or a default map image, and
 * fills address, road and time. Tapping the location opens ShowLocationActivity with latitude,
 * longitude and address as extras. Instances come only from build, which inflates the left-side
 * location layout.
 */
package com.eltetec.app.widget.message.adapter.viewholder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

/*位置*/
public class ReceiveLocationViewHolder extends BaseViewHolder {
    private ImageView ivMapScreen; //地图截屏
    private View left;
    private TextView tvLocationSpecific;//位置概要
    private TextView tvLocationRoad;
    private TextView tvTime; //时间
    private TextView tvSender;
    private ImageView ivSenderIcon;
    private View locationContainer;

    /**
     * Looks up each child once so binds of this reused holder only update them.
     */
    private ReceiveLocationViewHolder(View itemView) {
        super(itemView);

        ivMapScreen = itemView.findViewById(R.id.iv_map_screen);

        tvLocationSpecific = itemView.findViewById(R.id.tv_location_specific);
        tvLocationRoad = itemView.findViewById(R.id.tv_location_road);
        tvTime = itemView.findViewById(R.id.tv_time);
        left = itemView.findViewById(R.id.left);
        tvSender = itemView.findViewById(R.id.tv_sender);
        ivSenderIcon = itemView.findViewById(R.id.iv_sender_icon);
        locationContainer = itemView.findViewById(R.id.fl_location_container);

    }


    @Override
    public void onBindMessage(GXMessage message, int msgLocation, GXConversationType type) {
        super.onBindMessage(message, msgLocation, type);
        if (!(message.getContent() instanceof LocationMessage)) {
            return;
        }
        // Same msgLocation rules as the other incoming rows: MSG_START name only, MSG_END avatar
        // only, MSG_SINGLE both, otherwise neither. INVISIBLE keeps the avatar's space.
        if (type != GXConversationType.SingleChat) {
            if (msgLocation == MSG_START) {
                tvSender.setVisibility(View.VISIBLE);
                ivSenderIcon.setVisibility(View.INVISIBLE);
            } else if (msgLocation == MSG_END) {
                tvSender.setVisibility(View.GONE);
                ivSenderIcon.setVisibility(View.VISIBLE);
            } else if (msgLocation == MSG_SINGLE) {
                tvSender.setVisibility(View.VISIBLE);
                ivSenderIcon.setVisibility(View.VISIBLE);
            } else {
                tvSender.setVisibility(View.GONE);
                ivSenderIcon.setVisibility(View.INVISIBLE);
            }
            // Name and icon are only set in non-single chats; in a single chat the sender views
            // keep the visibility from the layout or from an earlier bind of this reused holder.
            tvSender.setText(getSenderName());
            setSenderIcon(ivSenderIcon);
        }
        // The left view shows only for MSG_START or MSG_CENTER.
        if(msgLocation == MSG_CENTER || msgLocation == MSG_START){
            left.setVisibility(View.VISIBLE);
        }else {
            left.setVisibility(View.GONE);
        }
        // The cast cannot fail here because of the instanceof check at the top.
        LocationMessage locationMessage = (LocationMessage) message.getContent();
        // A null or empty snapshot uses default_map; non-empty bytes that do not decode as an
        // image give a null bitmap, which leaves the view empty.
        if (locationMessage.getMapSnapshot() != null && locationMessage.getMapSnapshot().length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(locationMessage.getMapSnapshot(), 0,
                    locationMessage.getMapSnapshot().length);
            ivMapScreen.setImageBitmap(bitmap);
        } else {
            ivMapScreen.setImageResource(R.mipmap.default_map);
        }

        tvLocationSpecific.setText(locationMessage.getAddress());
        tvLocationRoad.setText(locationMessage.getAddressRoad());
        tvTime.setText(DateUtil.dateToString(message.getMsgTime(), "HH:mm"));
        // The listener captures locationMessage from this bind, so each tap uses the coordinates
        // of the message now shown.
        locationContainer.setOnClickListener(v -> {
            Intent intent = new Intent(context, ShowLocationActivity.class);
            intent.putExtra("lat", locationMessage.getLatitude());
            intent.putExtra("lon", locationMessage.getLongitude());
            intent.putExtra("address", locationMessage.getAddress());
            // Uses the holder's context to start the activity.
            context.startActivity(intent);
        });
    }

    /**
     * Returns the base type so callers can pick a holder without knowing the concrete class.
     */
    public static BaseViewHolder build(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.chat_item_location_left, parent, false);
        return new ReceiveLocationViewHolder(view);
    }
}
