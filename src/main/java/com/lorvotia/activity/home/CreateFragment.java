/*
 * Hosts the create screen: a four-tab RadioGroup whose tabs each have an underline view, plus a
 * content area holding two child fragments for manual entry and vehicle entry. Both children are
 * added once at setup, with the vehicle one hidden. Checking a tab thickens and recolours its
 * underline and resets the previous one, tracked in lastUpdatePos. The first two tabs also swap
 * which child is shown, while the other two only move the underline and leave the current child
 * visible.
 */
package com.lorvotia.activity.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.model.DepartItem;
import com.lorvotia.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增 fragment
 */
public class CreateFragment extends BaseFragment {

	@SuppressWarnings("unused")
	private TextView tv_title;
	private ImageView iv_go_back;
	private ListView lv_item;

	private List<DepartItem> list = null;

	private RadioGroup rg_department;
	private RadioButton rb_data, rb_car, rb_run, rb_supplement;

	private CreateDataFragment createData; // 手动录入
	private CreateCarFragment createCar; // 录入车辆

	private FragmentManager childManager; // 管理 CreateFragment 的子 Fragment

	private View line1, line2, line3, line4; // 自定义的 RadioButton 下方偏移线
	/**
	 * Defaults to 0, so line1 is the underline reset on the first tab change.
	 */
	private int lastUpdatePos; // 最后更新线的位置

	@Override
	public void initData(Bundle bundle) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_create;
	}

	@Override
	public void initView(View view) {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		iv_go_back = (ImageView) view.findViewById(R.id.iv_go_back);
		lv_item = (ListView) view.findViewById(R.id.lv_item);

		rg_department = (RadioGroup) view.findViewById(R.id.rg_department);
		rb_data = (RadioButton) view.findViewById(R.id.rb_data);
		rb_car = (RadioButton) view.findViewById(R.id.rb_car);
		rb_run = (RadioButton) view.findViewById(R.id.rb_run);
		rb_supplement = (RadioButton) view.findViewById(R.id.rb_supplement);

		line1 = view.findViewById(R.id.line1);
		line2 = view.findViewById(R.id.line2);
		line3 = view.findViewById(R.id.line3);
		line4 = view.findViewById(R.id.line4);

		list = new ArrayList<>();

		createData = new CreateDataFragment();
		createCar = new CreateCarFragment();
		childManager = getChildFragmentManager();
		FragmentTransaction transaction = childManager.beginTransaction();
		// Both children share create_content; hiding createCar in the same transaction leaves only
		// the manual entry form visible. Later tab changes use show/hide, so neither child is
		// recreated or loses its entries.
		transaction.add(R.id.create_content, createData).add(R.id.create_content, createCar).hide(createCar);
		transaction.commit();

	}

	@Override
	public void initListener() {
		iv_go_back.setOnClickListener(this);

		rg_department.setOnCheckedChangeListener(changeListener);
	}

	@Override
	public void initAdapter() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_go_back:
				// callBack is inherited from BaseFragment; without one the back icon does nothing.
				if (callBack != null) {
					callBack.goBack();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * RadioGroup 的监听事件
	 */
	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checked) {
			System.out.println("onCheckedChanged = " + checked);
			// Each case resets the old underline before highlighting the new one, so only one is
			// thick at a time; e.g. going from rb_car to rb_run resets line2 and highlights line3.
			switch (checked) {
				case R.id.rb_data:
					updateLine(lastUpdatePos, false);
					updateLine(0, true);
					lastUpdatePos = 0;

					// Show and hide go in one transaction so the two children never appear
					// together.
					FragmentTransaction transaction1 = childManager.beginTransaction();
					transaction1.show(createData).hide(createCar);
					transaction1.commit();
					break;
				case R.id.rb_car:
					updateLine(lastUpdatePos, false);
					updateLine(1, true);
					lastUpdatePos = 1;

					FragmentTransaction transaction2 = childManager.beginTransaction();
					transaction2.show(createCar).hide(createData);
					transaction2.commit();
					break;
				case R.id.rb_run:
					// No child fragment belongs to this tab, so whichever form was last shown
					// stays visible.
					updateLine(lastUpdatePos, false);
					updateLine(2, true);
					lastUpdatePos = 2;
					break;
				case R.id.rb_supplement:
					updateLine(lastUpdatePos, false);
					updateLine(3, true);
					lastUpdatePos = 3;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 修改自定义的 RadioButton 下方偏移线的颜色
	 * 
	 * @param position
	 */
	private void updateLine(int position, boolean isSelected) {
		System.out.println("updateLine");
		// Positions 0 to 3 map onto line1 to line4; any other value leaves every line unchanged.
		switch (position) {
			case 0:
				updateViewColor(line1, isSelected);
				break;
			case 1:
				updateViewColor(line2, isSelected);
				break;
			case 2:
				updateViewColor(line3, isSelected);
				break;
			case 3:
				updateViewColor(line4, isSelected);
				break;
			default:
				break;
		}
	}

	/**
	 * 修改控件的颜色
	 * 
	 * @param view
	 * @param isSelected
	 */
	private void updateViewColor(View view, boolean isSelected) {
		if (isSelected) {
			// Selected lines become 3 dp tall in orange_bar and others 1 dp in darkgray, converted
			// to pixels for the layout params.
			view.getLayoutParams().height = SizeUtil.dip2px(getActivity(), 3);
			// Editing the height field does not itself trigger a relayout, so requestLayout is
			// needed for the new height to show.
			view.requestLayout();
			view.setBackgroundColor(getResources().getColor(R.color.orange_bar));
		} else {
			view.getLayoutParams().height = SizeUtil.dip2px(getActivity(), 1);
			view.requestLayout();
			view.setBackgroundColor(getResources().getColor(R.color.darkgray));
		}
	}
}
