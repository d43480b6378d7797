/*
 * Lists per-adviser rows in a single table: onCreate sets the layout without a title bar, and
 * bindView finds the back button, title and list, then sets an IncompleteAdapter over the one-row
 * list from getData.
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
import com.lorvotia.adapter.IncompleteAdapter;
import com.lorvotia.model.TableFiveGrid;

import java.util.ArrayList;
import java.util.List;

public class IncompleteActivity extends Activity{
	
	private ImageView iv_go_back;
	private TextView tv_title;
	private ListView lv_incomplete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required before setContentView, otherwise Android throws on the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_incomplete);
		bindView();
		initListner();
	}
	
	private void bindView(){
		iv_go_back = find(R.id.iv_go_back);
		tv_title = find(R.id.tv_title);
		lv_incomplete = find(R.id.lv_incomplete);
		tv_title.setText(R.string.incomplete);
		initAdapter();
	}
	
	@SuppressWarnings("unchecked")
	private <T extends View> T find(int id){
		return (T) findViewById(id);
	}
	
	/**
	 * 初始化Adapter
	 */
	private void initAdapter(){
		// getData builds a fresh list on each call, and this activity keeps no reference to it
		// after handing it to the adapter.
		IncompleteAdapter adapter = new IncompleteAdapter(getData(), this);
		lv_incomplete.setAdapter(adapter);
	}
	
	/**
	 * 获得测试数据
	 */
	private List<TableFiveGrid> getData(){
		List<TableFiveGrid> list = new ArrayList<TableFiveGrid>();
		TableFiveGrid item = new TableFiveGrid();
		item.text1 = "销售顾问1";
		item.text2 = "6";
		item.text3 = "3";
		item.text4 = "0";
		item.text5 = "0";
		list.add(item);
		return list;
	}
	
	private void initListner(){
		iv_go_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing the activity is the back button's only action.
				finish();
			}
		});
	}
}
