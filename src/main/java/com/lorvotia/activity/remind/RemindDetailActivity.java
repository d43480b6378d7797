/*
 * Shows today's reminders split into incomplete and complete tabs. onCreate calls bindView, which
 * runs findView, initView and initAdapter in order; initListner then registers this activity as
 * the click handler for the back button and both tab labels. initView stamps the current date,
 * sets the table headers, caches four colors and styles the incomplete tab as selected. onClick
 * later reuses those colors to swap tab styling and toggle which of the two ListViews is visible.
 */
package com.lorvotia.activity.remind;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.adapter.RemindDetailAdapter;
import com.lorvotia.model.RemindDetailItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemindDetailActivity extends Activity implements OnClickListener{
	
	private ImageView iv_go_back;
	private TextView tv_title;
	private TextView tv_incomplete_task;
	private TextView tv_complete_task;
	private View underline_1;
	private View underline_2;
	private TextView tv_date;
	private ListView lv_incomplete;
	private ListView lv_complete;
	private TextView tv_table_bar_1;
	private TextView tv_table_bar_2;
	private TextView tv_table_bar_3;
	private TextView tv_table_bar_4;
	
	/**
	 * These are filled in initView from resources and read by onClick; they are 0 until initView
	 * has run.
	 */
	private int orange_text;
	private int grey_divider;
	private int black_title;
	private int orange_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, as window features cannot be requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remind_detail);
		bindView();
		initListner();
	}
	
	private void bindView(){
		findView();
		initView();
		initAdapter();
	}
	
	private void initView(){
		tv_title.setText(R.string.remind_detail);
		tv_incomplete_task.setText("本日未完成");
		tv_complete_task.setText("本日已完成");
		// SimpleDateFormat uses the device's default locale and time zone, so the shown day
		// follows the device clock. It is written as a four-digit year, two-digit month and
		// two-digit day joined by hyphens.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");    
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);   
		tv_date.setText(date);
		tv_table_bar_1.setText("客户");
		tv_table_bar_2.setText("级别");
		tv_table_bar_3.setText("顾问");
		tv_table_bar_4.setText("计划日期");
		orange_text = getResources().getColor(R.color.orange_text);
		grey_divider = getResources().getColor(R.color.grey_divider);
		black_title = getResources().getColor(R.color.black_title);
		orange_bar = getResources().getColor(R.color.orange_bar);
		// Only the incomplete tab is given the selected look here; this method does not set either
		// list's visibility.
		tv_incomplete_task.setTextColor(orange_text);
		underline_1.setBackgroundColor(orange_bar);
		underline_2.setBackgroundColor(grey_divider);
	}
	
	private void findView(){
		iv_go_back = find(R.id.iv_go_back);
		tv_title = find(R.id.tv_title);
		tv_incomplete_task = find(R.id.tv_incomplete_task);
		tv_complete_task = find(R.id.tv_complete_task);
		underline_1 = find(R.id.underline_1);
		underline_2 = find(R.id.underline_2);
		tv_date = find(R.id.tv_date);
		lv_incomplete = find(R.id.lv_incomplete);
		lv_complete = find(R.id.lv_complete);
		tv_table_bar_1 = find(R.id.tv_table_bar_1);
		tv_table_bar_2 = find(R.id.tv_table_bar_2);
		tv_table_bar_3 = find(R.id.tv_table_bar_3);
		tv_table_bar_4 = find(R.id.tv_table_bar_4);
	}
	
	@SuppressWarnings("unchecked")
	private <T extends View> T find(int id){
		return (T) findViewById(id);
	}
	
	/**
	 * 把数据源放入ListView的Adapter
	 */
	private void initAdapter(){
		// The two lists get separate adapters, so switching tabs changes only visibility and never
		// reloads data.
		RemindDetailAdapter incompleteAdapter = new RemindDetailAdapter(getIncompelteData(), RemindDetailActivity.this);
		lv_incomplete.setAdapter(incompleteAdapter);
		RemindDetailAdapter completeAdapter = new RemindDetailAdapter(getCompelteData(), RemindDetailActivity.this);
		lv_complete.setAdapter(completeAdapter);
	}
	
	/**
	 * 获取未完成数据源
	 */
	private List<RemindDetailItem> getIncompelteData(){
		List<RemindDetailItem> list = new ArrayList<RemindDetailItem>();
		// isComplete is set per item to match the list it goes into: false here and true in
		// getCompelteData.
		RemindDetailItem item = new RemindDetailItem();
		item.text1 = "孙五";
		item.text2 = "H";
		item.text3 = "周六";
		item.text4 = "04-04-12";
		item.isComplete = false;
		list.add(item);
		return list;
	}
	
	/**
	 * 获取已完成数据源
	 */
	private List<RemindDetailItem> getCompelteData(){
		List<RemindDetailItem> list = new ArrayList<RemindDetailItem>();
		RemindDetailItem item = new RemindDetailItem();
		item.text1 = "钱九";
		item.text2 = "H";
		item.text3 = "吴七";
		item.text4 = "04-04-12";
		item.isComplete = true;
		list.add(item);
		return list;
	}
	
	private void initListner(){
		iv_go_back.setOnClickListener(this);
		tv_incomplete_task.setOnClickListener(this);
		tv_complete_task.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both tab branches write every label color, underline color and list visibility, so each
		// click leaves one consistent state regardless of the previous one.
		switch (v.getId()) {
			case R.id.tv_incomplete_task:
				tv_incomplete_task.setTextColor(orange_text);
				tv_complete_task.setTextColor(black_title);
				underline_1.setBackgroundColor(orange_bar);
				underline_2.setBackgroundColor(grey_divider);
				lv_incomplete.setVisibility(View.VISIBLE);
				lv_complete.setVisibility(View.GONE);
				break;
			case R.id.tv_complete_task:
				tv_incomplete_task.setTextColor(black_title);
				tv_complete_task.setTextColor(orange_text);
				underline_1.setBackgroundColor(grey_divider);
				underline_2.setBackgroundColor(orange_bar);
				lv_incomplete.setVisibility(View.GONE);
				lv_complete.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_go_back:
				finish();
				break;
		}
	}
}
