/*
 * Lists group pages (notice, work group and, for non-leaders, a message row), opens a tapped row
 * in a BrowserFragment via the host's ChangeCallBack, and shows a count badge on the work-group
 * row. The isLeader argument picks both the rows and which count request onResume sends. Replies
 * arrive at handler, which parses the count, writes it into the counts field of the shared list
 * and refreshes the adapter; any other message code goes to RedirectUtils.
 */
package com.lorvotia.activity.top;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotia.R;
import com.lorvotia.activity.BaseDialogFragment;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.activity.web.BrowserFragment;
import com.lorvotia.adapter.RemindAdapter;
import com.lorvotia.model.MainListItem;
import com.lorvotia.utils.PreferenceUtils;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryFragment extends BaseDialogFragment{
	private ListView lv_item;

	private RemindAdapter adapter;
	private BaseFragment.ChangeCallBack callBack;
	private TextView tv_title;
	private boolean isLeader;
	private int type_id;
	/**
	 * Holds the localized work-group label that addData sets.
	 */
	private String workGroup;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Bundle arg = getArguments();
		if (arg != null) {
			isLeader = arg.getBoolean("isLeader");
			type_id = arg.getInt("type_id");
		}
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement ChangeCallBack, or this cast throws ClassCastException
		// on attach.
		callBack = (BaseFragment.ChangeCallBack) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.fragment_f3, null);
		bindView(parent);
		return parent;
	}

	private void bindView(View v) {
		lv_item = (ListView) v.findViewById(R.id.lv_item);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		initAdapter();
		tv_title.setText(R.string.discovery);
		initListner();
	}
	
	
	private void initListner(){
		lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The listener reads the same list the adapter shows, so position maps directly to
				// a row; rows without a url only show a toast.
				MainListItem item=list.get(position);
				if(item.url!=null)
					switchBrowse(item.url);
				else{
					Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void initAdapter() {
		// list is a field created with the fragment and outlives its view, so it is cleared before
		// refilling to avoid duplicate rows when onCreateView runs again.
		list.clear();
		addData();
		adapter = new RemindAdapter(list, getActivity());
		lv_item.setAdapter(adapter);
	}
	
	List<MainListItem> list=new ArrayList<MainListItem>();
	private void addData() {
		MainListItem item = new MainListItem();
		item.name = StringUtils.get().getString(R.string.notice);
		item.url = "group/notice.html";
		item.id = R.drawable.icon_notice;
		list.add(item);

		item = new MainListItem();;
		workGroup = StringUtils.get().getString(R.string.work_group);
		item.name = workGroup;
		// Leaders and advisers get different work-group pages; in both cases the row stays at
		// index 1, which the handler relies on.
		if (isLeader) {
			item.url = "group/workLeader.html";
		} else {
			item.url = "group/workUser.html";
		}
		item.id = R.drawable.icon_remind_count;
		list.add(item);
		// Only non-leaders get the message row, so leaders see two rows and others see three.
		if(!isLeader){
			item = new MainListItem();;
			item.name = StringUtils.get().getString(R.string.msg_model);
			item.url = "group/message.html";
			item.id = R.drawable.icon_msg;
			list.add(item);
		}
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so the badge is refreshed each time the fragment returns to the
		// foreground; adapter already exists because onCreateView precedes onResume.
		if (isLeader) {
			getLeader();
		} else {
			getAdviser();
		}
		adapter.notifyDataSetChanged();
	}

	private void switchBrowse(String url) {
		if (callBack != null){
			String orgId = PreferenceUtils.getOrgId(getActivity());
			url = "https://app.example:443/" + url;
			if (!orgId.equals("null")) {
				url += "?orgId=" + orgId;
			}
			BrowserFragment fragment = BrowserFragment.newInstance(url, null);
			callBack.change(fragment, null);
		}
	}
	
	private void getLeader() {
		String url = "https://app.example:443/interface/getWorkLeader.json";
		String orgId = PreferenceUtils.getOrgId(getActivity());
		Map<String, Object> map = new HashMap<String, Object>();
		// Same "null" text check as switchBrowse: without a real org id the request goes out with
		// an empty parameter map.
		if (!orgId.equals("null")) {
			map.put("orgId", orgId);
		}
		// Passes tag 1, the value that the handler's arg1 branch for the work-group badge checks;
		// getAdviser passes the same tag but no parameters.
		RequestCallBackUtils.resultHandle(this.getActivity(), url, map, handler, mCallBack, 1);
	}

	private void getAdviser() {
		String url = "https://app.example:443/interface/getWorkUser.json";
		RequestCallBackUtils.resultHandle(this.getActivity(), url, null, handler, mCallBack, 1);
	}
	

	private void getWaitLockOrderCount(){
		String url="https://app.example:443/interface/countorder.json";
		// Uses tag 2, which matches the handler's wait-lock branch.
		RequestCallBackUtils.resultHandle(this.getActivity(), url, null, handler, mCallBack, 2);
	}
	
	// arg1: 1 = work group count, 2 = orders waiting to be locked
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// what 1 carries the reply text in obj; every other code is handed to RedirectUtils.
			switch (msg.what) {
			case 1:
				String data = (String) msg.obj;
				if (data != null) {
					System.out.println(data);
					int count=0;
					// A reply that is not an integer leaves count at 0, so a reply of "abc" clears
					// the work-group badge while "3" sets it to "3".
					try {
						count = Integer.parseInt(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(msg.arg1==1){
						System.out.println(" 工作圈 = "+count);
						// Index 1 is the work-group row because addData adds the notice row first.
						// The badge keeps the raw reply text, and a count of zero or less hides
						// it.
						if(count>0)
							list.get(1).counts=""+data;
						else
							list.get(1).counts=null;
					}else if(msg.arg1==2){
						System.out.println(" 待锁车订单 = "+count);
						// Unlike the work-group branch, a count of zero or less leaves existing
						// badges unchanged, and rows are found by their display name instead of by
						// index.
						if(count>0){
							for (MainListItem item: list) {
								if(item.name.equals(StringUtils.get().getString(R.string.wait_lock_order))){
									item.counts=""+data;
								}
							}
						}
					}
					// The list is refreshed only when obj was non-null.
					adapter.notifyDataSetChanged();
					
				}
				break;
			default:
				RedirectUtils.redirect(getActivity(), msg.what);
				break;

			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
}
