/*
 * Dialog that lists stop periods, one row per PointStopTime, each shown as start---end with a
 * duration. The caller constructs it with an item click listener, calls setAdapter to fill the
 * list and set the heading, then calls showD. cutSegment folds stops shorter than ten minutes into
 * a close neighbour, drops them, and compacts the list in place.
 */
package com.eltetec.app.functions.trace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.android.h5.view.trace.model.PointStopTime;
import com.eltetec.app.R;
import com.eltetec.app.utils.DateUtil;
import com.eltetec.app.utils.sys.ScreenUtil;

import java.util.ArrayList;

public class StopSegmentDialog extends Dialog {

	private Activity activity;
	private AdapterView.OnItemClickListener onItemClickListener;

	public StopSegmentDialog(Activity activity, int theme,
			AdapterView.OnItemClickListener listener) {
		super(activity, theme);
		this.activity = activity;
		onItemClickListener = listener;
		// The content view is set in the constructor, so setAdapter and setTitle can find their
		// views before show is called.
		setContentView(R.layout.sublocation_dialog_view);
	}

	public void showD() {
		setCancelable(true);
		show();
		// 获取Dialog的window对象
		activity.getWindowManager();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is 82 % of the display, set after show; for example, 1080 px gives 885 px.
		lp.width = (int) (ScreenUtil.getDisplayWidth() * 0.82);// 设置宽度
		getWindow().setAttributes(lp);

		// 返回键关闭dialog
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The back key dismisses the dialog; other keys are left to default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					StopSegmentDialog.this.dismiss();
					return true;
				} else
					return false;
			}
		});
	}

	public void setAdapter(ArrayList<PointStopTime> arrayList) throws Exception {
		ListView listView = (ListView) findViewById(R.id.listView);
		Adapter adapter = new Adapter(activity, arrayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		setTitle("停留时间段(大约)");
	}

	/**
	 * Every element needs non-null start and end times. Stops are walked left to right, so a stop
	 * whose start was pulled earlier by a merge is then measured at its new length: stop 0 at
	 * 10:00 to 10:05 and stop 1 at 10:08 to 10:15 give stop 1 a start of 10:00 and 15 minutes, so
	 * stop 1 is kept.
	 */
	private void cutSegment(ArrayList<PointStopTime> arrayList) throws Exception {


		for(int i=0;i<arrayList.size();i++){
			// 停留不足10分钟的时间段并入相邻时间段
			if((arrayList.get(i).getEndTime().getTime() - arrayList.get(i).getStartTime().getTime()) / 60000L < 10){
				if(i==0){
					// A lone short stop has no neighbour, so it is simply dropped.
					if(arrayList.size()>1){
						long gapAfter = arrayList.get(i+1).getStartTime().getTime() - arrayList.get(i).getEndTime().getTime();
						if(gapAfter<10*60*1000)
							arrayList.get(i + 1).setStartTime(arrayList.get(i).getStartTime());
					}
				}else if(i == (arrayList.size()-1)){
					// Only the nearest kept earlier stop is tried; the break ends the search
					// whether or not the gap was small enough.
					for(int j=i-1;j>=0;j--)
						if(!arrayList.get(j).isLose()){
							long gapBefore = arrayList.get(i).getStartTime().getTime() - arrayList.get(j).getEndTime().getTime();
							if(gapBefore<10*60*1000){
								arrayList.get(j).setEndTime(arrayList.get(i).getEndTime());
							}
							break;
						}
				}else{
					// gapBefore is the gap to the nearest earlier kept stop and gapAfter the gap to the next
					// stop; the short stop joins the closer side. Example: the previous stop ends
					// at 9:58, this one runs 10:00 to 10:05, and the next starts at 10:12. gapBefore is 2
					// minutes and gapAfter is 7, so the previous stop now ends at 10:05. When gapBefore equals gapAfter,
					// it joins neither.
					long gapBefore = -1;
					long gapAfter = arrayList.get(i+1).getStartTime().getTime() - arrayList.get(i).getEndTime().getTime();
					for(int j=i-1;j>=0;j--){
						if(arrayList.get(j).isLose()){
							continue;
						}
						gapBefore = arrayList.get(i).getStartTime().getTime()
								- arrayList.get(j).getEndTime().getTime();
						if(gapBefore<gapAfter && gapBefore<10*60*1000){
							arrayList.get(j).setEndTime(
									arrayList.get(i).getEndTime());
						}
						break;
					}
					// gapBefore stays -1 when no earlier stop is kept.
					if(gapBefore<0 || gapBefore>gapAfter)
						if(gapAfter<10*60*1000){
							arrayList.get(i+1).setStartTime(arrayList.get(i).getStartTime());
						}
				}
				// Each short stop is marked lost whether or not it was merged, so none survive the
				// compaction.
				arrayList.get(i).setLose(true);
			}
		}

		// Refills the same list object, so the caller's reference sees the result.
		ArrayList<PointStopTime> temp = new ArrayList<>();

		for(PointStopTime pt : arrayList){
			if(!pt.isLose()){
				temp.add(pt);
			}
		}
		arrayList.clear();
		arrayList.addAll(temp);
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.dialog_title))
				.setText(title);
	}

	class Adapter extends BaseAdapter {
		private ArrayList<PointStopTime> mData;

		private LayoutInflater inflater;

		public Adapter(Context context, ArrayList<PointStopTime> data) {
			mData = data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public PointStopTime getItem(final int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(final int id) {
			// Each item's id is simply its position.
			return id;
		}

		@Override
		public View getView(final int position, final View view,
				final ViewGroup parent) {
			ViewHold holder;

			View v = view;
			if (v == null) {
				holder = new ViewHold();

				v = inflater.inflate(R.layout.stop_segment_adapter_item, null);

				holder.title = v.findViewById(R.id.title);
				v.setTag(holder);
			} else{
				holder = (ViewHold) v.getTag();
			}

			try {

				PointStopTime item = mData.get(position);
				// A row is filled only when both times are present.
				if (item != null && item.getStartTime() != null && item.getEndTime() !=null) {
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(DateUtil.dateToString(item.getStartTime(), "H:mm"))
							    .append("---")
							    .append(DateUtil.dateToString(item.getEndTime(), "H:mm"));

					stringBuffer.append("(").append(DateUtil.duration(item.getStartTime(), item.getEndTime())).append(")");
					holder.title.setText(stringBuffer.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}

	static class ViewHold {
		TextView title;
	}
}
