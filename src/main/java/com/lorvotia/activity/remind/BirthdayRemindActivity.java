/*
 * Shows a birthday reminder table. onCreate inflates the layout, and bindView looks up the views,
 * sets the header text and fills both the list and the level spinner; initListner then wires the
 * click handlers. getData produces the rows once, and initAdapter hands that same list to the list
 * adapter and to getSpinnerData. The spinner therefore offers one leading label followed by one
 * level per row.
 */
package com.lorvotia.activity.remind;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.adapter.RemindDetailAdapter;
import com.lorvotia.model.RemindDetailItem;

import java.util.ArrayList;
import java.util.List;

public class BirthdayRemindActivity extends Activity{
	
	private ImageView iv_go_back;
	private TextView tv_title;
	private ListView lv_table_birthday;
	private TextView tv_table_bar_1;
	private TextView tv_table_bar_2;
	private TextView tv_table_bar_3;
	private TextView tv_table_bar_4;
	private Spinner spin_level;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window feature requests
		// once the content view has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_birthday_remind);
		// Views are bound before listeners are attached, since initListner dereferences the fields
		// that bindView assigns.
		bindView();
		initListner();
	}
	
	private void bindView(){
		iv_go_back = find(R.id.iv_go_back);
		tv_title = find(R.id.tv_title);
		lv_table_birthday = find(R.id.lv_table_birthday);
		tv_table_bar_1 = find(R.id.tv_table_bar_1);
		tv_table_bar_2 = find(R.id.tv_table_bar_2);
		tv_table_bar_3 = find(R.id.tv_table_bar_3);
		tv_table_bar_4 = find(R.id.tv_table_bar_4);
		spin_level = find(R.id.spin_level);
		tv_title.setText(R.string.birthday_remind);
		tv_table_bar_1.setText(R.string.customer);
		tv_table_bar_2.setText(R.string.level);
		tv_table_bar_3.setText(R.string.adviser);
		tv_table_bar_4.setText("出生日期");
		// This runs last so the list and spinner are filled only after their fields are assigned.
		initAdapter();
	}
	
	/**
	 * The generic return lets each field be assigned without a cast; a wrong id-to-type pairing
	 * surfaces as a ClassCastException at the assigning line, not inside this method.
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T find(int id){
		return (T) findViewById(id);
	}
	
	/**
	 * 初始化adapter
	 */
	private void initAdapter(){
		// One list feeds both adapters, so spinner entries line up with table rows: position 0 is
		// the extra leading label and position i+1 carries row i's level.
		List<RemindDetailItem> items = getData();
		RemindDetailAdapter adapter = new RemindDetailAdapter(items, BirthdayRemindActivity.this);
		lv_table_birthday.setAdapter(adapter);
		ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getSpinnerData(items));
		spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_level.setAdapter(spinAdapter);
	}
	
	/**
	 * 取得spinner数据源
	 */
	private List<String> getSpinnerData(List<RemindDetailItem> list){
		// Returns null when list is null; otherwise it returns the leading label plus one text2
		// per item in order, e.g. a single row with level "H" yields two entries. Levels are not
		// deduplicated, so two rows at the same level give two identical entries.
		List<String> spinnerList = null;
		if(list != null){
			spinnerList = new ArrayList<String>();
			spinnerList.add("全部");
			for(int i = 0, size = list.size(); i < size; i ++){
				spinnerList.add(list.get(i).text2);
			}
		}
		return spinnerList;
	}
	
	/**
	 * 生成提醒详细数据源
	 */
	private List<RemindDetailItem> getData(){
		List<RemindDetailItem> list = new ArrayList<RemindDetailItem>();
		RemindDetailItem item = new RemindDetailItem();
		item.text1 = "张三";
		item.text2 = "H";
		item.text3 = "赵四";
		item.text4 = "01-12-23";
		item.isComplete = true;
		list.add(item);
		return list;
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListner(){
		iv_go_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish closes this screen and returns to whichever activity started it.
				finish();
			}
		});
		lv_table_birthday.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		spin_level.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
	}
}
