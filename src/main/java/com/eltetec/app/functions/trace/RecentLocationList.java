/*
 * Holds the parsed reply list in a field named messages, exposed through the recent-locations
 * accessors.
 */
package com.eltetec.app.functions.trace;

import java.io.Serializable;
import java.util.List;

public class RecentLocationList implements Serializable {
	List<RecentLocation> messages;

	public List<RecentLocation> getRecentLocations() {
		return messages;
	}
	public void setRecentLocations(List<RecentLocation> list) {
		messages = list;
	}
}
