/*
 * Shows a group-wide customer list with two tabs, DepartItem rows built in code, and two spinners
 * of province and city names. initView finds the widgets and creates the row list. initAdapter
 * fills the rows and the spinner entries, then binds GroupAdapter and one ArrayAdapter per
 * spinner. Switching tabs flips each row's isFail flag, restyles the underline bars, and swaps the
 * search hint and two header labels before redrawing. The back button defers to callBack when one
 * is set.
 */
package com.lorvotia.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.adapter.GroupAdapter;
import com.lorvotia.model.DepartItem;
import com.lorvotia.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *@描述 集团潜客
 *
 */
public class GroupFragment extends BaseFragment {

	private ImageView iv_go_back;
	private RadioGroup rg_department;
	private RadioButton rb_timeout;
	private RadioButton rb_fail;
	private View line1;
	private View line2;
	private EditText et_search;
	private ImageView iv_search;
	private Button btn_last;
	private Button btn_next;
	private TextView tv_title;
	private ListView lv_item;
	
	/**
	 * Created in initView and filled by addData, so initAdapter depends on initView having run
	 * first.
	 */
	private List<DepartItem> list = null;
	private GroupAdapter adapter;
	
	/**
	 * Both stay null until addData runs, which is why the spinner adapters are built after it.
	 */
	private List<String> cityList = null;
	private List<String> provinceList = null;
	
	private Spinner sp_province;
	private Spinner sp_citiy;
	
	private TextView tv_switch;
	private TextView tv_label3;

	@Override
	public void initData(Bundle arguments) {
	
	}

	@Override
	public int getLayoutId() {
		return R.layout.group_pool;
	}

	@Override
	public void initView(View view) {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_switch = (TextView) view.findViewById(R.id.tv_switch);
		tv_label3= (TextView) view.findViewById(R.id.tv_label3);
		iv_go_back = (ImageView) view.findViewById(R.id.iv_go_back);
		lv_item = (ListView) view.findViewById(R.id.lv_item);
		
		rg_department = (RadioGroup) view.findViewById(R.id.rg_department);
		rb_timeout = (RadioButton) view.findViewById(R.id.rb_timeout);
		rb_fail = (RadioButton) view.findViewById(R.id.rb_fail);
		
		line1 = view.findViewById(R.id.line1);
		line2 = view.findViewById(R.id.line2);
		et_search = (EditText) view.findViewById(R.id.et_search);
		iv_search = (ImageView) view.findViewById(R.id.iv_search);
		btn_last = (Button) view.findViewById(R.id.btn_last);
		btn_next = (Button) view.findViewById(R.id.btn_next);
		
		sp_province = (Spinner) view.findViewById(R.id.sp_province);
		sp_citiy = (Spinner) view.findViewById(R.id.sp_citiy);
		
		tv_title.setText(R.string.groups);
		
		list = new ArrayList<DepartItem>();
	}

	@Override
	public void initListener() {
		iv_go_back.setOnClickListener(this);
		rg_department.setOnCheckedChangeListener(changeListener);
	}

	@Override
	public void initAdapter() {
		// This call must come first, because it fills list, cityList and provinceList, which the
		// adapters below take.
		addData();
		adapter = new GroupAdapter(list,getActivity());
		lv_item.setAdapter(adapter);
		
		// group_spinner styles the closed spinner and group_spinner2 styles its dropdown rows.
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.group_spinner, cityList);
		ArrayAdapter<String> privinceAdapter = new ArrayAdapter<String>(getActivity(), R.layout.group_spinner, provinceList);
		cityAdapter.setDropDownViewResource(R.layout.group_spinner2);
		privinceAdapter.setDropDownViewResource(R.layout.group_spinner2);
		sp_citiy.setAdapter(cityAdapter);
		sp_province.setAdapter(privinceAdapter);
		
	}

	/**
	 * Index 0 of each spinner list is a prompt entry, so a real province or city sits at position
	 * 1 or higher; for example, position 1 of cityList is 深圳市.
	 */
	private void addData() {
		
		provinceList = new ArrayList<String>();
		provinceList.add("省份");
		provinceList.add("广东省");
		provinceList.add("湖南省");
		
		cityList = new ArrayList<String>();
		cityList.add("选择城市");
		cityList.add("深圳市");
		cityList.add("广州市");
		cityList.add("东莞市");
		
		
		// Six rows follow, with counts 1, 2, 3, 4, 1, 1 and levels H, H, A, A, A, A.
		DepartItem item = new DepartItem();
		item.name = "张三";
		item.car = "EC";
		item.counts = "1";
		item.time = "10-09 13:25";
		item.level = "H";
		list.add(item);
		
		DepartItem item1 = new DepartItem();
		item1.name = "张三2";
		item1.car = "F3";
		item1.counts = "2";
		item1.time = "10-09 13:25";
		item1.level = "H";
		list.add(item1);
		
		
		DepartItem item2 = new DepartItem();
		item2.name = "张三3";
		item2.car = "F6";
		item2.time = "10-09 13:25";
		item2.level = "A";
		item2.counts = "3";
		list.add(item2);
		
		DepartItem item3 = new DepartItem();
		item3.name = "张三3";
		item3.car = "F6";
		item3.time = "10-09 13:25";
		item3.level = "A";
		item3.counts = "4";
		list.add(item3);
		
		
		DepartItem item4 = new DepartItem();
		item4.name = "张三3";
		item4.car = "F6";
		item4.time = "10-09 13:25";
		item4.level = "A";
		item4.counts = "1";
		list.add(item4);
		

		DepartItem item5 = new DepartItem();
		item5.name = "张三3";
		item5.car = "F6";
		item5.time = "10-09 13:25";
		item5.counts = "1";
		item5.level = "A";
		list.add(item5);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_go_back:
			// A null callBack makes the back tap a no-op.
			if (callBack != null)
				callBack.goBack();
			break;

		default:
			break;
		}
	}

	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_timeout:
				// Flips every row's isFail. Since the group has two buttons, each real switch
				// keeps the flags alternating in step with the tab.
				change();
				// The active tab's bar is 3dp orange and the other 1dp gray. requestLayout is
				// needed because editing a LayoutParams height in place does not re-measure the
				// view.
				line1.getLayoutParams().height = SizeUtil.dip2px(getActivity(), 3);
				line2.getLayoutParams().height = SizeUtil.dip2px(getActivity(), 1);
				line1.requestLayout();
				line2.requestLayout();
				line1.setBackgroundColor(getResources().getColor(R.color.orange_bar));
				line2.setBackgroundColor(getResources().getColor(R.color.darkgray));
				et_search.setHint("请输入顾问/级别/电话");
				tv_switch.setText("级别");
				// Unlike DepartmentFragment, this screen also renames the tv_label3 header:
				// overdue time here, lost time on the rb_fail tab.
				tv_label3.setText("超期时间");
				adapter.notifyDataSetChanged();
				break;
				
			case R.id.rb_fail:
				change();
				line1.getLayoutParams().height = SizeUtil.dip2px(getActivity(), 1);
				line2.getLayoutParams().height = SizeUtil.dip2px(getActivity(), 3);
				line1.requestLayout();
				line2.requestLayout();
				line1.setBackgroundColor(getResources().getColor(R.color.darkgray));
				line2.setBackgroundColor(getResources().getColor(R.color.orange_bar));
				// The rb_fail hint here also lists level, unlike DepartmentFragment's name/phone
				// hint.
				et_search.setHint("请输入姓名/级别/电话");
				tv_label3.setText("流失时间");
				tv_switch.setText("次数");
				// Redraws the rows after their flags and the header labels changed.
				adapter.notifyDataSetChanged();
				break;
				
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Inverts isFail on each row in place, and does nothing on an empty list. No tab state is kept
	 * here, so calls must pair one-to-one with tab switches.
	 */
	private void change(){
		for (int i=0; i<list.size(); i++) {
			DepartItem item = list.get(i);
			if (item.isFail) {
				item.isFail = false;
			}else {
				item.isFail = true;
			}
		}
	}
}
