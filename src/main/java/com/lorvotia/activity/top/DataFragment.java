/*
 * Shows a fixed menu of data-report pages in a list and, when a row is tapped, opens that row's
 * page in a BrowserFragment through the hosting activity. The arguments read in onCreate decide
 * which rows addData builds. onCreateView then finds the views, fills the list and attaches the
 * click listener and the RemindAdapter. Taps go to switchBrowse, which turns the row's relative
 * path into a full address and hands the new fragment to the ChangeCallBack the activity supplied
 * in onAttach.
 */
package com.lorvotia.activity.top;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotia.R;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.activity.web.BrowserFragment;
import com.lorvotia.adapter.RemindAdapter;
import com.lorvotia.model.MainListItem;
import com.lorvotia.utils.PreferenceUtils;
import com.lorvotia.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DataFragment extends Fragment{
	
	private ListView lv_item;
	private RemindAdapter adapter;
	private List<MainListItem> list;
	private BaseFragment.ChangeCallBack callBack;
	private TextView tv_title;
	private boolean isLeader;
	/**
	 * Together with isLeader, this selects the extended row set; both stay false and 0 when no
	 * arguments are given.
	 */
	private int type_id;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Runs before super.onCreate; a missing bundle keeps the defaults, so only the base-data
		// and customer-view rows appear.
		Bundle arg = getArguments();
		if (arg != null) {
			isLeader = arg.getBoolean("isLeader");
			type_id = arg.getInt("type_id");
		}
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement ChangeCallBack, otherwise this cast throws
		// ClassCastException when the fragment attaches.
		callBack = (BaseFragment.ChangeCallBack)activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.fragment_data, null);
		bindView(parent);
		return parent;
	}

	private void bindView(View v) {
		lv_item = (ListView) v.findViewById(R.id.lv_item);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		initAdapter();
		tv_title.setText(R.string.data);
	}
	
	
	private void initAdapter() {
		// A new list is made on every view creation, so rows are not duplicated when the view is
		// rebuilt; the click listener and the adapter below share this one instance.
		list = new ArrayList<MainListItem>();
		addData();
		lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// position indexes straight into list because the adapter is built from the same
				// list; a row without a url shows a toast instead of navigating.
				MainListItem item=list.get(position);
				if(item.url!=null)
					switchBrowse(item.url);
				else{
					Toast.makeText(getActivity(), R.string.wait_open, Toast.LENGTH_SHORT).show();
				}
			}
		});
		adapter = new RemindAdapter(list, getActivity());
		lv_item.setAdapter(adapter);
	}
	
	
	
	private void addData() {
		MainListItem item = new MainListItem();
		item.name = StringUtils.get().getString(R.string.base_data);
		item.id=R.drawable.icon_base;
		item.url = "data/base_custom.html";
		list.add(item);
		
		// Both conditions must hold for the ten extra report rows: isLeader true with type_id 5
		// gives 12 rows in total, while any other combination gives 2.
		if(isLeader&&type_id==5){
			item = new MainListItem();
			item.name = StringUtils.get().getString(R.string.hero_list);
			item.id=R.drawable.icon_rank;
			item.url = "data/heroIndex.html";
			list.add(item);
			item = new MainListItem();
			item.name = StringUtils.get().getString(R.string.qingfen_list);
			item.id=R.drawable.icon_diligence;
			item.url = "data/industryIndex.html";
			list.add(item);
			item = new MainListItem();
			item.name = StringUtils.get().getString(R.string.efficiency);
			item.id=R.drawable.icon_analyse;
			item.url = "data/efficiencyIndex.html";
			list.add(item);
			item = new MainListItem();
			item.name = StringUtils.get().getString(R.string.intention_analysis);
			item.id=R.drawable.icon_intent;
			item.url = "data/intentionCustIndex.html";
			list.add(item);
			item = new MainListItem();
			item.name = getActivity().getString(R.string.jipan_presever);
			item.id=R.drawable.jipanliudang;
			item.url = "data/baseFailureIndex.html";
			list.add(item);
			item = new MainListItem();
			item.name = StringUtils.get().getString(R.string.consultant_index);
			item.id=R.drawable.icon_achievements;
			item.url = "data/saPerformanceIndex.html";
			list.add(item);
			item = new MainListItem();
			item.name = StringUtils.get().getString(R.string.customer_source);
			item.id=R.drawable.icon_source;
			item.url = "data/custSourceIndex.html";
			list.add(item);
			item = new MainListItem();
			item.name = getActivity().getString(R.string.entry_list);
			item.id=R.drawable.icon_shop;
			item.url = "data/enteringIndex.html";
			list.add(item);
			item = new MainListItem();
			item.name = StringUtils.get().getString(R.string.comments_list);
			item.id=R.drawable.icon_comment;
			item.url = "data/commentIndex.html";
			list.add(item);
			item = new MainListItem();
			item.name = StringUtils.get().getString(R.string.short_message_list);
			item.id=R.drawable.icon_note;
			item.url = "data/smsIndex.html";
			list.add(item);
			
		
		}
		
		
			// Added after the conditional block, so this is always the last row.
			item = new MainListItem();
			item.name = StringUtils.get().getString(R.string.custome_see);
			item.id=R.drawable.custome_see;
			item.url = "data/custViewIndex.html";
			list.add(item);
			
		
	}

	

	/**
	 * Does nothing until onAttach has set callBack.
	 */
	private void switchBrowse(String url) {
		if (callBack != null){
			String orgId = PreferenceUtils.getOrgId(getActivity());
			// The row's relative path is appended to the fixed https base address on port 443, and
			// an orgId query parameter may follow.
			url = "https://app.example:443/" + url;
			// A stored org id equal to the text "null" means none is set, so the query parameter
			// is left off.
			if (!orgId.equals("null")) {
				url += "?orgId=" + orgId;
			}
			BrowserFragment fragment = BrowserFragment.newInstance(url, null);
			callBack.change(fragment, null);
		}
	}
}
