/*
 * A plain record of one person's latest position, with public fields and matching accessors. It is
 * Serializable, and its coordinates are integers that the map screen divides by 1e6 to get
 * degrees.
 */
package com.eltetec.app.functions.trace;

import java.io.Serializable;

/**
 * One person's latest position as parsed from the server reply. imMarker is not part of the reply;
 * MarkerClusterActivity.buildMarkers fills it in.
 */
public class RecentLocation implements Serializable {

	public String imNumber;
	public String userGlobalId;
	public String userName;	//名字

	/**
	 * Millionths of a degree: 39915000 is read as 39.915 on the map.
	 */
	public int latitude;	//纬度
	public int longitude;	//经度

	/**
	 * Kept as text; the map screen appends it to the name for titles and parses it with DateUtil
	 * when handing the list on.
	 */
	public String traceTime;	//时间
	/**
	 * Passed to SingleGeoTraceActivity to open this person's trace.
	 */
	public String sessionId;

	public ImMarker imMarker; //需要加上的信息

	public String getImNumber() {
		return imNumber;
	}

	public void setImNumber(String imNumber) {
		this.imNumber = imNumber;
	}

	public String getUserGlobalId() {
		return userGlobalId;
	}

	public void setUserGlobalId(String userGlobalId) {
		this.userGlobalId = userGlobalId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getTraceTime() {
		return traceTime;
	}

	public void setTraceTime(String traceTime) {
		this.traceTime = traceTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public ImMarker getImMarker() {
		return imMarker;
	}

	public void setImMarker(ImMarker imMarker) {
		this.imMarker = imMarker;
	}
}
