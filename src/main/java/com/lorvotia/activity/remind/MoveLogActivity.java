/*
 * Shows two switchable tables of customers moved in and moved out, with a search box. onCreate
 * runs findView, initView and initAdapter in that order, then attaches listeners; the activity
 * itself handles clicks on the back button, both tab labels and the search icon. Tab state lives
 * only in the views: text colors, underline colors and which of the two ListViews is visible.
 * onClick toggles all of these together, using colors cached by initView.
 */
package com.lorvotia.activity.remind;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotia.R;
import com.lorvotia.adapter.MoveAdapter;
import com.lorvotia.model.TableFiveGrid;

import java.util.ArrayList;
import java.util.List;

public class MoveLogActivity extends Activity implements OnClickListener {

	private ImageView iv_go_back;
	private TextView tv_title;
	private TextView tv_in;
	private TextView tv_out;
	private View underline_1;
	private View underline_2;
	private ImageView iv_search;
	private EditText et_search;
	private TextView tv_table_title;
	private TextView tv_remind;
	private TextView tv_table_bar_1;
	private TextView tv_table_bar_2;
	private TextView tv_table_bar_3;
	private TextView tv_table_bar_4;
	private TextView tv_table_bar_5;
	private ListView lv_movein_table;
	private ListView lv_moveout_table;

	/**
	 * These resolved color values are cached once in initView so onClick can restyle tabs without
	 * repeated resource lookups; they stay 0 until initView runs.
	 */
	private int orange_text;
	private int grey_divider;
	private int black_title;
	private int orange_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_move_log);
		bindView();
		initListner();
	}

	/**
	 * Order matters: initView and initAdapter dereference the fields that findView assigns.
	 */
	private void bindView() {
		findView();
		initView();
		initAdapter();
	}

	private void initView() {
		orange_text = getResources().getColor(R.color.orange_text);
		grey_divider = getResources().getColor(R.color.grey_divider);
		black_title = getResources().getColor(R.color.black_title);
		orange_bar = getResources().getColor(R.color.orange_bar);
		tv_title.setText("转入");
		tv_in.setText("转入");
		tv_out.setText("转出");
		// Only the first tab is styled as selected here; the second label keeps its layout color
		// until a tab is clicked.
		tv_in.setTextColor(orange_text);
		underline_1.setBackgroundColor(orange_bar);
		underline_2.setBackgroundColor(grey_divider);
		tv_table_title.setText("共有客户：xx个");
		tv_table_bar_1.setText(R.string.customer);
		tv_table_bar_2.setText("车系");
		tv_table_bar_3.setText(R.string.level);
		tv_table_bar_4.setText("原顾问");
		tv_table_bar_5.setText("操作人");
	}

	private void findView() {
		iv_go_back = find(R.id.iv_go_back);
		tv_title = find(R.id.tv_title);
		tv_in = find(R.id.tv_in);
		tv_out = find(R.id.tv_out);
		underline_1 = find(R.id.underline_1);
		underline_2 = find(R.id.underline_2);
		iv_search = find(R.id.iv_search);
		et_search = find(R.id.et_search);
		tv_table_title = find(R.id.tv_table_title);
		tv_remind = find(R.id.tv_remind);
		tv_table_bar_1 = find(R.id.tv_table_bar_1);
		tv_table_bar_2 = find(R.id.tv_table_bar_2);
		tv_table_bar_3 = find(R.id.tv_table_bar_3);
		tv_table_bar_4 = find(R.id.tv_table_bar_4);
		tv_table_bar_5 = find(R.id.tv_table_bar_5);
		lv_movein_table = find(R.id.lv_movein_table);
		lv_moveout_table = find(R.id.lv_moveout_table);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(int id) {
		return (T) findViewById(id);
	}

	/**
	 * 初始化ListView的Adapter
	 */
	private void initAdapter() {
		// Each tab gets its own adapter and list, so switching tabs only flips visibility and
		// never rebuilds data.
		MoveAdapter adapter_in = new MoveAdapter(getMoveInData(),
				MoveLogActivity.this);
		lv_movein_table.setAdapter(adapter_in);
		MoveAdapter adapter_out = new MoveAdapter(getMoveOutData(),
				MoveLogActivity.this);
		lv_moveout_table.setAdapter(adapter_out);
	}

	/**
	 * 获取转入数据源
	 */
	private List<TableFiveGrid> getMoveInData() {
		List<TableFiveGrid> list = new ArrayList<TableFiveGrid>();
		TableFiveGrid item = new TableFiveGrid();
		item.text1 = "周六";
		item.text2 = "EC718";
		item.text3 = "H";
		item.text4 = "孙五";
		item.text5 = "吴七";
		list.add(item);
		return list;
	}

	/**
	 * 获取转出数据源
	 */
	private List<TableFiveGrid> getMoveOutData() {
		List<TableFiveGrid> list = new ArrayList<TableFiveGrid>();
		TableFiveGrid item = new TableFiveGrid();
		item.text1 = "孙五";
		item.text2 = "EC718";
		item.text3 = "H";
		item.text4 = "吴七";
		item.text5 = "郑八";
		list.add(item);
		return list;
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListner(){
		iv_go_back.setOnClickListener(this);
		tv_in.setOnClickListener(this);
		tv_out.setOnClickListener(this);
		// Focusing the search box hides the hint. Losing focus does nothing, so the hint stays
		// hidden until an empty search shows it again.
		et_search.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					tv_remind.setVisibility(View.GONE);
				}
			}
		});
		iv_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every tab branch sets both labels, both underlines and both list visibilities, so the
		// result is the same whichever tab was active before.
		switch (v.getId()) {
		case R.id.tv_in:
			tv_in.setTextColor(orange_text);
			tv_out.setTextColor(black_title);
			underline_1.setBackgroundColor(orange_bar);
			underline_2.setBackgroundColor(grey_divider);
			lv_movein_table.setVisibility(View.VISIBLE);
			lv_moveout_table.setVisibility(View.GONE);
			break;
		case R.id.tv_out:
			tv_in.setTextColor(black_title);
			tv_out.setTextColor(orange_text);
			underline_1.setBackgroundColor(grey_divider);
			underline_2.setBackgroundColor(orange_bar);
			lv_moveout_table.setVisibility(View.VISIBLE);
			lv_movein_table.setVisibility(View.GONE);
			break;
		case R.id.iv_search:
			// The text is compared as a String. An empty box reveals the hint in tv_remind, while
			// any other text, including only spaces, shows a toast instead.
			if("".equals(et_search.getText().toString())){
				tv_remind.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(MoveLogActivity.this, "搜索结果为...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_go_back:
			finish();
			break;
		}
	}
}
