/*
 * Manual-entry form with one drop-down selector for the lead source. Tapping the row toggles a
 * PopupWindow listing fixed source options, and a chosen row is written into tv_select and closes
 * the window. The list, adapter and window are built on the first tap and reused afterwards.
 */
package com.lorvotia.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * (手动录入fragment).
 */
public class CreateDataFragment extends BaseFragment2 {

	private LinearLayout ll_source;
	private ListView lv_item;
	/**
	 * Inflated popup content that the PopupWindow is built from.
	 */
	private View view;
	private PopupWindow window;
	/**
	 * Stays null until the first popup is built, since the options are filled inside initPopwindow
	 * rather than in initAdapter.
	 */
	private List<String> list;
	private TextView tv_select;

	@Override
	public void initData(Bundle bundle) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_create_data;
	}

	@Override
	public void initView(View view) {
		ll_source = (LinearLayout) find(R.id.ll_source, view);
		tv_select = (TextView) find(R.id.tv_select, view);
	}

	@Override
	public void initListener() {
		ll_source.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_source:
				initPopwindow();
				break;
			default:
				break;
		}
	}

	private void initPopwindow() {

		// lv_item being null marks the first open; list and adapter are created together here, so
		// the listener's list.get(position) always has data to read.
		if (lv_item == null) {
			this.view = LayoutInflater.from(getActivity()).inflate(R.layout.drop_listview, null);
			lv_item = (ListView) view.findViewById(R.id.lv_item);
			lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tv_select.setText(list.get(position));
					if (null != window && window.isShowing()) {
						window.dismiss();
					}
				}
			});

			list = new ArrayList<>();
			list.add("网络");
			list.add("平面");
			list.add("电视");
			list.add("展会");
			list.add("外拓");
			list.add("推荐");
			list.add("路过");
			list.add("其他");
			list.add("搜狐汽车");
			list.add("太平洋汽车网");
			list.add("易车他");
			list.add("汽车之家");

			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.create_drop_item, list);
			lv_item.setAdapter(adapter);
		}

		if (null == window) {
			// Width is taken from ll_source's measured width at first open and kept for every
			// later open.
			window = new PopupWindow(view, ll_source.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Tapping the row again while the popup is open closes it.
		if (window.isShowing()) {
			window.dismiss();
		} else {
			window.showAsDropDown(ll_source);
		}
	}

}
