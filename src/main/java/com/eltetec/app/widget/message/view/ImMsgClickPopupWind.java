/*
 * Scans a chat message's text for phone numbers, email addresses and web addresses, and lets the
 * user act on one of them. The constructor runs three regex scans that append ImMsgClickPopItem
 * entries to mData in phone, email, website order. With exactly one entry it acts at once through
 * handTxt and shows nothing. With several entries it fills the list through MyAdapter and shows
 * itself at the bottom of the screen, and choosing a row passes that entry to handTxt. Any
 * exception in the constructor is printed and swallowed, which leaves the popup unshown.
 */
package com.eltetec.app.widget.message.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltetec.android.h5.view.telcall.CallPhoneDialog;
import com.eltetec.android.model.GXMessage;
import com.eltetec.app.R;
import com.eltetec.app.utils.EmailUtil;
import com.eltetec.app.utils.OpenUrlUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc Message text click tool.
 */
public class ImMsgClickPopupWind extends PopupWindow {
	private ListView listView;
	/**
	 * Matches from all three scans in scan order; the list rows and the click handler both refer
	 * to entries by their index here.
	 */
	private ArrayList<ImMsgClickPopItem> mData;
	private View mMenuView;
	public ImMsgClickPopupWind(final Activity activity, GXMessage imMessage){
		super(activity);
		try {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.im_msg_click_popwind, null);
			// Set the popup content view
			this.setContentView(mMenuView);
			// Set the popup width
			this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			// Set the popup height
			this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			// Make the popup focusable
			this.setFocusable(true);
			// Set the popup animation
			this.setAnimationStyle(R.style.popuStyle);
			// Every touch is consumed; lifting the finger above the top of R.id.lin (y smaller
			// than its top) dismisses the popup, so that strip acts as the outside area.
			mMenuView.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					try {
						int height=mMenuView.findViewById(R.id.lin).getTop();  
						int y=(int) event.getY();  
						if(event.getAction()==MotionEvent.ACTION_UP){  
							if(y<height){  
								dismiss();  
							}  
						}  
					} catch (Exception e) {
						e.printStackTrace();
					} 
					return true;
				}
			});
			listView = (ListView) mMenuView.findViewById(R.id.listView);
			mData = new ArrayList<ImMsgClickPopItem>();
			// The scans must run before the count check below; each appends only its own matches,
			// and matches from different scans are not merged.
			addPhoneItems(imMessage.getText());
			addEmailItems(imMessage.getText());
			addWebsiteItems(imMessage.getText());
			if(mData!=null&&mData.size()!=0){
				// A single match skips the menu: text holding only 13812345678 calls handTxt
				// directly for that PHONE entry.
				if(mData.size()==1){
					handTxt(activity,mData.get(0));
				}else{
					MyAdapter myAdapter= new MyAdapter(activity, mData);
					listView.setAdapter(myAdapter);
					ImMsgClickPopupWind.this.showAtLocation(mMenuView,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					listView.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							try {
								// Dismissing first means the popup closes even if handTxt then
								// throws.
								ImMsgClickPopupWind.this.dismiss();  
								handTxt(activity, mData.get(position));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Dispatches on type, and an entry whose coutent is null or empty does nothing; exceptions
	 * from the helpers propagate to the caller, which catches and prints them.
	 */
	public void handTxt(Activity activity,ImMsgClickPopItem imMsgClickPopItem)throws Exception {
		if (imMsgClickPopItem.type==ImMsgClickPopItemType.PHONE) {
			if (!TextUtils.isEmpty(imMsgClickPopItem.coutent)) {
				CallPhoneDialog callPhoneDialog = new CallPhoneDialog(activity, imMsgClickPopItem.coutent, "");
            	callPhoneDialog.setCanceledOnTouchOutside(true);
            	callPhoneDialog.showD();
			}
		}else if(imMsgClickPopItem.type==ImMsgClickPopItemType.EMAIL){
			if (!TextUtils.isEmpty(imMsgClickPopItem.coutent)) {
				EmailUtil.sendEmail(activity, imMsgClickPopItem.coutent);
			}
		}else if(imMsgClickPopItem.type==ImMsgClickPopItemType.WEBSIT){
			if (!TextUtils.isEmpty(imMsgClickPopItem.coutent)) {
				new OpenUrlUtil(activity, imMsgClickPopItem.coutent).open();
			}
		}
	}
	
	/**
	 * Each getView call inflates a new row that shows only the entry's coutent, not its type; the
	 * list is the same instance the outer class fills.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<ImMsgClickPopItem> mData;
		private Activity activity;
		public MyAdapter(Activity activity,ArrayList<ImMsgClickPopItem> mData) {
			this.mInflater = LayoutInflater.from(activity);
			this.mData = mData;
			this.activity=activity;
		}

		public int getCount() {
			return mData.size();
		}

		public ImMsgClickPopItem getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ImMsgClickPopItem item = mData.get(position);
			View view = mInflater.inflate(R.layout.im_msg_click_popwind_adapter_item, null);
			TextView name = (TextView) view.findViewById(R.id.title);
			try {
				name.setText(item.coutent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	};
	public void addPhoneItems(String text)throws Exception {
		ArrayList<ImMsgClickPopItem> list=new ArrayList<ImMsgClickPopItem>();
		// First alternative: a 1 followed by ten digits, as in 13812345678. Second: an optional +
		// with 2-4 digits, then optional digits, possibly in parentheses, with an optional hyphen,
		// then 7-8 digits, so 010-12345678 matches whole.
		Pattern p = Pattern.compile("1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}"); 
		Matcher m = p.matcher(text); 
 	    
		while (m.find() ) { 
			ImMsgClickPopItem item=new ImMsgClickPopItem();
			item.coutent=m.group();
			item.type=ImMsgClickPopItemType.PHONE;
			list.add(item);
	    }
		
		if (list.size()>0) {
			mData.addAll(list);
		}
	}
	
	public void addEmailItems(String text)throws Exception {
		ArrayList<ImMsgClickPopItem> list=new ArrayList<ImMsgClickPopItem>();
		Pattern p = Pattern.compile("[0-9[a-zA-Z]]+[@][0-9[a-zA-Z]]+[.][0-9[a-zA-Z]]+"); 
		Matcher m = p.matcher(text); 
		
		while (m.find() ) { 
			ImMsgClickPopItem item=new ImMsgClickPopItem();
			item.coutent=m.group();
			item.type=ImMsgClickPopItemType.EMAIL;
			list.add(item);
	    }
		
		if (list.size()>0) {
			mData.addAll(list);
		}
	}
	
	public void addWebsiteItems(String text)throws Exception {
		ArrayList<ImMsgClickPopItem> list=new ArrayList<ImMsgClickPopItem>();
		String WEB_REX = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*"; 
		Pattern p = Pattern.compile(WEB_REX);
		Matcher m = p.matcher(text); 
		
		while (m.find()) {
			ImMsgClickPopItem item=new ImMsgClickPopItem();
			item.coutent=m.group();
			item.type=ImMsgClickPopItemType.WEBSIT;
			list.add(item);
		}
		
		if (list.size()>0) {
			mData.addAll(list);
		}
	}
}
