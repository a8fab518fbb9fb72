/*
 * Holds a shared location (latitude, longitude, address, road address and static map image) as one
 * kind of message content. handle() uses the client's entity service to load the stored
 * GXImMessageContent for a GXMessage's id. It copies the location attributes from that record's
 * protocol Message into a new instance and leaves the receiver untouched. accept() answers true
 * only for GXMessageContentType.LOCATION, so a dispatcher can choose this handler by type before
 * calling handle().
 */
package com.eltetec.android.model.msg;

import com.eltetec.android.GXClient;
import com.eltetec.android.enums.GXMessageContentType;
import com.eltetec.android.model.GXMessage;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImMessageContent;
import com.eltetec.base.message.MessageAttribute;
import com.eltetec.im.protocol.packets.Message;

import java.io.Serializable;

public class LocationMessage implements GXMessageContent,GXMessageContentHandle,Serializable{
	/**
	 * Coordinates are kept as the raw ints stored in the message attributes; nothing here scales
	 * or converts them.
	 */
	private int latitude;
	private int longitude;
	private String address;
	/**
	 * Static map image bytes, filled from attribute key 37 in handle().
	 */
	private byte[] mapSnapshot;//静态图
	private String addressRoad;//地址

	public byte[] getMapSnapshot() {
		return mapSnapshot;
	}

	public void setMapSnapshot(byte[] mapSnapshot) {
		this.mapSnapshot = mapSnapshot;
	}

	public String getAddressRoad() {
		return addressRoad;
	}

	public void setAddressRoad(String addressRoad) {
		this.addressRoad = addressRoad;
	}

	public LocationMessage(){}
    /**
     * Leaves addressRoad and mapSnapshot null.
     */
    public LocationMessage(int latitude, int longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

	public LocationMessage(int latitude, int longitude,String address,String addressRoad,byte[] mapSnapshot) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.mapSnapshot=mapSnapshot;
        this.addressRoad=addressRoad;
	}

	@Override
	public LocationMessage handle(GXMessage message) {
		 // The result starts empty, so a missing content row or a PersistException gives the
		 // caller zero coordinates and null strings rather than a null object.
		 LocationMessage locationMessage = new LocationMessage();
		GXImMessageContent content;
		try {
			content = GXClient.getInstance().getGxService().getEntityService().get(GXImMessageContent.class, message.getMsgId());
			if(content!=null){
				Message msg = content.getMessage();
                Integer latitude = msg.getIntAttribute(MessageAttribute.ATTR_LOCATION_LAT);
                Integer longitude =  msg.getIntAttribute(MessageAttribute.ATTR_LOCATION_LON);
                // getIntAttribute returns an Integer that may be null; a missing value is mapped
                // to 0 because the fields are primitive ints.
                locationMessage.setLatitude(latitude == null ? 0 : latitude);
                locationMessage.setLongitude(longitude == null ? 0 : longitude);
                locationMessage.setAddress(msg.getStringAttribute(MessageAttribute.ATTR_LOCATION_ADDRESS));
                locationMessage.setAddressRoad(msg.getStringAttribute(MessageAttribute.ATTR_LOCATION_ADDRESS_ROAD));
                locationMessage.setMapSnapshot(msg.getByteArrayAttribute(37));//静态图

			}
		} catch (PersistException e) {
			// The failure is only logged, and the empty result below is still returned.
			e.printStackTrace();
		}
		return locationMessage;
	}

	@Override
	public boolean accept(GXMessageContentType type) {
		return getType()==type;
	}

	@Override
	public GXMessageContentType getType() {
		return GXMessageContentType.LOCATION;
	}
	

	public int getLatitude() {
		return latitude;
	}
	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}
	public int getLongitude() {
		return longitude;
	}
	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
}
