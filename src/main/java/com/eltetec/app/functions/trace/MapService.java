/*
 * Splits a time-ordered GPS trace into 5-minute windows and classifies each window as moving or
 * stopped. It then repeatedly merges and reclassifies neighbouring windows to produce the points
 * to draw. getTimeSegment builds and types the windows. getPointsFromSegment then joins runs of
 * the same type, turns short near-stationary moves into stops and very short stops into single
 * move points, and gives nearby stops one shared center. Finally it flattens the result into move
 * points plus stop centers. Segment lists are changed in place, and their previous/next links are
 * rebuilt after every merge.
 */
package com.eltetec.app.functions.trace;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.eltetec.android.h5.view.trace.model.GeoItemTrace;
import com.eltetec.android.h5.view.trace.model.MoveType;
import com.eltetec.android.h5.view.trace.model.PointStopTime;
import com.eltetec.android.h5.view.trace.model.PointType;
import com.eltetec.android.h5.view.trace.model.TimeSegment;

import java.util.ArrayList;
import java.util.Collections;

public class MapService {

	/**
	 * Cached instance: once set, newInstance returns it and ignores any later context, although
	 * the public constructor still creates separate instances.
	 */
	private static MapService mapService = null;
	private Context context;

	public static MapService newInstance(Context context) {
		if (mapService == null) {
			mapService = new MapService(context);
		}
		return mapService;
	}

	public MapService(Context context) {
		this.context = context;
	}

	public ArrayList<TimeSegment> getTimeSegment(ArrayList<GeoItemTrace> list)
			throws Exception {
		// 300000 ms is a 5-minute window.
		ArrayList<TimeSegment> segments = getSegment(list, 300000L);
		setDirectionType(segments);
		return segments;
	}

	public static void setDirectionType(ArrayList<TimeSegment> segmentList)
			throws Exception {
		for (TimeSegment segment : segmentList) {
			segment.setType();
		}
	}

	/**
	 * Expects segments already typed by getTimeSegment; the order of steps matters because each
	 * merge relies on the types and centers left by the previous one.
	 */
	public ArrayList<GeoItemTrace> getPointsFromSegment(
			ArrayList<TimeSegment> segments) throws Exception {
		merge(segments, MoveType.MOVE);
		merge(segments, MoveType.STOP);

		for (TimeSegment s : segments) {
			GeoItemTrace.setDirection(s.getPoints());
		}

		// mergeMove runs before mergeStop, so moves turned into stops here can still be shortened
		// back into single move points when they last under 5 minutes.
		mergeMove(segments);
		mergeStop(segments);
		mergeStopCenter(segments);

		ArrayList<GeoItemTrace> allPoint = new ArrayList<GeoItemTrace>();
		for (int i = 0; i < segments.size(); i++) {
			TimeSegment s = segments.get(i);
			s.getCenterPoint().setTimeSegment(s);
			for (GeoItemTrace geoItemTrace : s.getPoints()) {
				geoItemTrace.setTimeSegment(s);
			}
			// Segments with no type contribute nothing; a stop appears in the output only as its
			// one center point.
			if (s.getMoveType() != null) {
				if (s.getMoveType() == MoveType.MOVE) {
					allPoint.addAll(s.getPoints());
				}
				if (s.getMoveType() == MoveType.STOP) {
					allPoint.add(s.getCenterPoint());
				}
			}

		}

		// Links are rebuilt across the flattened list because getSpecialPoint reads each point's
		// predecessor.
		GeoItemTrace.setNearPoint(allPoint);
		getSpecialPoint(allPoint);
		return allPoint;
	}

	// Groups stop segments whose centers lie within 300 m of each other and
	// gives every group a shared center point.
	private void mergeStopCenter(ArrayList<TimeSegment> segments)
			throws Exception {
		ArrayList<PositionEntry> pos = new ArrayList<MapService.PositionEntry>();
		for (int k = 0; k < segments.size(); k++) {
			TimeSegment s = segments.get(k);
			if (s.getMoveType() == null) {
				continue;
			}
			if (s.getMoveType() == MoveType.STOP) {
				s.setSegmentCenterPoint();
				pos.add(new PositionEntry(s.getCenterPoint().getLatitude(), s
						.getCenterPoint().getLongitude(), k, true));
			}
		}

		ArrayList<ArrayList<Integer>> stopGroups = new ArrayList<ArrayList<Integer>>();
		// Greedy clustering: each still-available stop claims every later available stop within
		// 300 m of itself, not of the whole group, so each stop joins at most one group; with A–B
		// 250 m and B–C 250 m but A–C 450 m, the group is {A, B}, and C stays free for later
		// stops.
		for (int i = 0; i < pos.size(); i++) {
			if (pos.get(i).available) {
				ArrayList<Integer> list = new ArrayList<Integer>();
				// coordinates are stored in micro-degrees
				LatLng l1 = new LatLng(pos.get(i).lat * 1.0 / 1000000,
						pos.get(i).lon * 1.0 / 1000000);
				for (int j = i + 1; j < pos.size(); j++) {
					if (pos.get(j).available) {
						LatLng l2 = new LatLng(pos.get(j).lat * 1.0 / 1000000,
								pos.get(j).lon * 1.0 / 1000000);
						// The distance is truncated to whole metres before the comparison.
						int distance = (int) DistanceUtil.getDistance(l1, l2);
						if (distance < 300) {
							if (!list.contains(pos.get(i).index)) {
								list.add(pos.get(i).index);
							}
							if (!list.contains(pos.get(j).index)) {
								list.add(pos.get(j).index);
							}
							pos.get(j).available = false;
						}
					}
				}
				pos.get(i).available = false;
				// A stop with no close neighbour keeps its own center.
				if (list.size() >= 2) {
					stopGroups.add(list);
				}
			}
		}

		for (ArrayList<Integer> group : stopGroups) {
			resetStopCenter(segments, group);
		}
	}

	/**
	 * Averages every raw point of the grouped segments, so a segment with more points pulls the
	 * center harder; all group members then get the same coordinates and the same combined stop
	 * list instance.
	 */
	private void resetStopCenter(ArrayList<TimeSegment> segments,
			ArrayList<Integer> group) throws Exception {
		// Sums are long because 1000 values near 100,000,000 already exceed the int range.
		long lat = 0;
		long lon = 0;
		int pointCount = 0;
		ArrayList<PointStopTime> l = new ArrayList<PointStopTime>();

		for (Integer index : group) {
			if(index>=0&&index<segments.size()){
				TimeSegment t = segments.get(index);
				for (GeoItemTrace point : t.getPoints()) {
					pointCount++;
					lat += point.getLatitude();
					lon += point.getLongitude();
				}

				if (t.getCenterPoint().getStopPointList() != null) {
					l.addAll(t.getCenterPoint().getStopPointList());
				}
			}
		}
		lat = lat / pointCount;
		lon = lon / pointCount;

		for (Integer index : group) {
			if(index>=0&&index<segments.size()){
				segments.get(index).getCenterPoint().setLatitude((int) lat);
				segments.get(index).getCenterPoint().setLongitude((int) lon);
				segments.get(index).getCenterPoint().setStopPointList(l);
			}
		}

	}

	/**
	 * A move that lasts under 10 minutes and ends under 100 m from where it started becomes a
	 * stop; a single-point move has zero distance, so it always converts when it is short enough.
	 */
	private void mergeMove(ArrayList<TimeSegment> segments) throws Exception {
		for (TimeSegment segment : segments) {
			if (segment.getMoveType() == MoveType.MOVE) {
				GeoItemTrace firstPoint = segment.getPoints().get(0);
				GeoItemTrace endPoint;
				if (segment.getPoints().size() > 1) {
					endPoint = segment.getPoints().get(
							segment.getPoints().size() - 1);
				} else {
					endPoint = firstPoint;
				}
				if (segment.getEndDate().getTime()
						- segment.getStartTime().getTime() < 10 * 60 * 1000) {
					if (GeoItemTrace.getDistance(firstPoint, endPoint) < 100) {
						segment.setMoveType(MoveType.STOP);
						segment.setSegmentCenterPoint();
						segment.getCenterPoint().setPointType(PointType.CENTER);
						segment.getCenterPoint().setTimeSegment(segment);
					}
				}
			}
		}
		// Newly created stops may sit next to existing ones, so stop runs are merged again.
		merge(segments, MoveType.STOP);
	}

	/**
	 * A stop shorter than 5 minutes is reclassified as a move and represented by one
	 * SPECIALCE_CENTER point; no merge follows, so the neighbouring moves stay separate segments.
	 */
	private void mergeStop(ArrayList<TimeSegment> segments) throws Exception {
		for (TimeSegment segment : segments) {
			if (segment.getMoveType() == MoveType.STOP) {
				if (segment.getEndDate().getTime()
						- segment.getStartTime().getTime() < 5 * 60 * 1000) {
					segment.setMoveType(MoveType.MOVE);
					segment.setSegmentCenterPoint();
					segment.getCenterPoint().setPointType(
							PointType.SPECIALCE_CENTER);
					segment.getCenterPoint().setTimeSegment(segment);
					// The center was already set from the raw points, so clearing them here keeps
					// only that center.
					segment.getPoints().clear();
					segment.getPoints().add(segment.getCenterPoint());
				}
			}
		}
	}

	/**
	 * Marks non-CENTER points that jumped at least 2100 m, after truncation, from their
	 * predecessor; SPECIALCE_CENTER points are checked too.
	 */
	private void getSpecialPoint(ArrayList<GeoItemTrace> allPoint) {
		for (GeoItemTrace point : allPoint) {
			if (point != null) {
				if (point.getPointType() != PointType.CENTER) {
					if (point.getPrePoint() != null) {
						int distance = (int) GeoItemTrace.getDistance(point,
								point.getPrePoint());
						if (distance >= 2100) {
							point.setPointType(PointType.SPECIAL);
						}
					}
				}
			}
		}
	}

	/**
	 * Walks the list from left to right; when two neighbours share the type, the earlier segment's
	 * points are prepended to the later one and the earlier one is emptied, so a run of same-type
	 * segments collapses into its last member.
	 */
	public void merge(ArrayList<TimeSegment> segmentList, MoveType moveType)
			throws Exception {
		for (int i = 1; i < segmentList.size(); i++) {
			if (segmentList.get(i).getMoveType() == moveType
					&& segmentList.get(i - 1).getMoveType() == moveType) {
				if (moveType == MoveType.STOP) {
					// Centers are recomputed because the previous iteration may have added points
					// to these segments.
					segmentList.get(i).setSegmentCenterPoint();
					segmentList.get(i - 1).setSegmentCenterPoint();
					GeoItemTrace geo = segmentList.get(i).getPoints().get(0);
					// Stops join if their centers are under 200 m apart, or if the later stop's
					// first point follows its predecessor point by under 5 minutes, whatever the
					// distance.
					if (GeoItemTrace.getDistance(segmentList.get(i)
							.getCenterPoint(),
							segmentList.get(i - 1).getCenterPoint()) < 200
							|| (geo.getPrePoint() != null && geo
									.getTraceTime()
									.getTime()
									- geo.getPrePoint().getTraceTime().getTime() < 5 * 60 * 1000)) {
						segmentList.get(i).getPoints()
								.addAll(0, segmentList.get(i - 1).getPoints());
						segmentList.get(i - 1).getPoints().clear();
					}
				} else {
					segmentList.get(i).getPoints()
							.addAll(0, segmentList.get(i - 1).getPoints());
					segmentList.get(i - 1).getPoints().clear();
				}
			}

		}
		// Emptied segments are dropped, and times are reset from the surviving points.
		ArrayList<TimeSegment> list = new ArrayList<TimeSegment>();
		for (TimeSegment item : segmentList) {
			if (item.getPoints().size() > 0) {
				item.setStartTime(item.getPoints().get(0).getTraceTime());
				item.setEndDate(item.getPoints()
						.get(item.getPoints().size() - 1).getTraceTime());
				list.add(item);
			}
		}
		segmentList.clear();
		segmentList.addAll(list);
		TimeSegment.setNearSegment(list);
	}

	/**
	 * Resolves each UNDEFINED segment by classifying a temporary segment made of its points plus
	 * up to five neighbouring points on each side; if that segment is still undefined, the result
	 * is STOP.
	 */
	public void setSegmentType(ArrayList<TimeSegment> segmentList)
			throws Exception {
		for (int i = 0; i < segmentList.size(); i++) {
			if (segmentList.get(i).getMoveType() == MoveType.UNDEFINED) {
				ArrayList<GeoItemTrace> startList = new ArrayList<GeoItemTrace>();
				ArrayList<GeoItemTrace> endList = new ArrayList<GeoItemTrace>();
				TimeSegment preSegment = segmentList.get(i)
						.getPreTimeSegment();
				TimeSegment nextSegment = segmentList.get(i)
						.getNextTimeSegment();
				TimeSegment newTimeSegment;
				GeoItemTrace sGeo = segmentList.get(i).getPoints().get(0);
				GeoItemTrace eGeo;
				if (segmentList.get(i).getPoints().size() == 1) {
					eGeo = sGeo;
				} else {
					eGeo = segmentList.get(i).getPoints()
							.get(segmentList.get(i).getPoints().size() - 1);
				}
				if (preSegment != null) {
					// Points from the previous segment are borrowed only when the gap into this
					// segment is under 5 minutes; the same rule applies to the next segment.
					if (sGeo.getPrePoint() != null
							&& sGeo.getTraceTime().getTime()
									- sGeo.getPrePoint().getTraceTime()
											.getTime() < 5 * 60 * 1000) {
						// Collects the last five points backwards, then reverses them; for a
						// previous segment p1..p8, this gives p4..p8 in time order.
						for (int s = preSegment.getPoints().size() - 1; s >= 0; s--) {
							if (startList.size() < 5) {
								startList.add(preSegment.getPoints().get(s));
							}
						}
						Collections.reverse(startList);
					}
				}
				if (nextSegment != null) {
					if (eGeo.getNextpoint() != null
							&& eGeo.getNextpoint().getTraceTime().getTime()
									- eGeo.getTraceTime().getTime() < 5 * 60
									* 1000) {
						for (int s = 0; s < nextSegment.getPoints().size(); s++) {
							if (endList.size() < 5) {
								endList.add(nextSegment.getPoints().get(s));
							}
						}
					}
				}

				startList.addAll(segmentList.get(i).getPoints());
				startList.addAll(endList);
				newTimeSegment = new TimeSegment();
				newTimeSegment.setMoveType(MoveType.UNDEFINED);
				newTimeSegment.setPoints(startList);
				newTimeSegment.setType();
				MoveType moveType;
				if (newTimeSegment.getMoveType() == MoveType.UNDEFINED) {
					moveType = MoveType.STOP;
				} else {
					moveType = newTimeSegment.getMoveType();
				}
				segmentList.get(i).setMoveType(moveType);
			}
		}
	}

	/**
	 * Needs a non-empty, time-ordered list; with a 12-minute span and 5-minute windows, len = 12/5
	 * + 1 = 3, giving windows (t0, t0+5], (t0+5, t0+10] and (t0+10, t0+15].
	 */
	public ArrayList<TimeSegment> getSegment(ArrayList<GeoItemTrace> list,
			long timeSegmrnt) throws Exception {
		ArrayList<TimeSegment> segmentList = new ArrayList<TimeSegment>();
		long minTime, maxTime;
		int len = (int) ((list.get(list.size() - 1).getTraceTime().getTime() - list
				.get(0).getTraceTime().getTime()) / timeSegmrnt) + 1;
		for (int i = 1; i <= len; i++) {
			TimeSegment segment = new TimeSegment();
			segment.setPoints(new ArrayList<GeoItemTrace>());
			minTime = list.get(0).getTraceTime().getTime() + (i - 1)
					* timeSegmrnt;
			maxTime = list.get(0).getTraceTime().getTime() + i * timeSegmrnt;
			int accuracy = 0;
			for (int j = 0; j < list.size(); j++) {
				// Windows are open at the start, so the first point at t0 is included only by this
				// special case.
				if ((i == 1 && j == 0)
						|| (list.get(j).getTraceTime().getTime() > minTime && list
								.get(j).getTraceTime().getTime() <= maxTime)) {
					segment.getPoints().add(list.get(j));
					accuracy += list.get(j).getAccuracy();
				}

			}
			if (segment.getPoints().size() > 0) {
				// Times are taken before filtering, so a point dropped below still sets the
				// window's bounds.
				segment.setStartTime(segment.getPoints().get(0).getTraceTime());
				segment.setEndDate(segment.getPoints()
						.get(segment.getPoints().size() - 1).getTraceTime());
				segmentList.add(segment);
				ArrayList<GeoItemTrace> l = new ArrayList<GeoItemTrace>();
				// drop points whose accuracy is far worse than the segment average
				accuracy = accuracy / segment.getPoints().size();
				for (GeoItemTrace point : segment.getPoints()) {
					// Nine points of accuracy 10 and one of 500 give a mean of 590/10 = 59 and a
					// cutoff of 295, so the 500 point is dropped; a mean of zero keeps every
					// point.
					if (accuracy == 0 || point.getAccuracy() < accuracy * 5)
						l.add(point);

				}
				GeoItemTrace.setNearPoint(l);
				segment.getPoints().clear();
				segment.getPoints().addAll(l);
			}
		}
		TimeSegment.setNearSegment(segmentList);
		for (TimeSegment segment : segmentList) {
			segment.setSegmentCenterPoint();
		}
		return segmentList;
	}

	/**
	 * Holds one stop center and that segment's index in the list; available is cleared once the
	 * entry has been grouped or used as a group seed.
	 */
	static class PositionEntry {
		public int lat;
		public int lon;
		public int index;
		private boolean available;

		PositionEntry(int lat, int lon, int index, boolean available) {
			this.lat = lat;
			this.lon = lon;
			this.index = index;
			this.available = available;
		}

	}
}
