/*
 * Builds a vehicle entry form with four tap-to-open selectors (brand, series, model, body colour).
 * Each selector is a drop-down PopupWindow over a ListView, built the first time it is opened, and
 * the row the user picks is written into the matching TextView. The click listener routes each row
 * to its window builder. The option lists are filled in initAdapter and wrapped by the adapters,
 * so they must exist before any popup is first opened. A hint TextView can be shown briefly
 * through a Handler-posted hide task, and onDestroy cancels that task and closes any open popup.
 */
package com.lorvotia.activity.home;

import android.os.Bundle;
import android.os.Handler;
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
import com.lorvotia.utils.Interval;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 汽车 fragment.
 */
public class CreateCarFragment extends BaseFragment2 {

	private LinearLayout ll_brand, ll_car, ll_carType, ll_color;
	private ListView lv_brand, lv_car, lv_carType, lv_color;
	private TextView tv_brand, tv_car, tv_carType, tv_color;
	private TextView tv_hint;

	/**
	 * Inflated popup contents, kept so each PopupWindow can be created from the same view that
	 * holds its ListView.
	 */
	private View brandView, carView, carTypeView, colorView;
	/**
	 * Each window is created on first open and reused, so it keeps the width measured at that
	 * moment.
	 */
	private PopupWindow brandWindow, carWindow, carTypeWindow, colorWindow;
	/**
	 * Option sources for the four selectors; carList and carTypeList hold only a prompt entry, so
	 * picking it writes the prompt text into the field.
	 */
	private List<String> brandList, carList, carTypeList, colorList;

	/**
	 * Bound to the creating thread's looper; it runs hideTask, which onDestroy removes so the hint
	 * is not touched after teardown.
	 */
	private Handler handler = new Handler();
	private Runnable hideTask = new Runnable() {
		public void run() {
			tv_hint.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void initData(Bundle bundle) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_create_car;
	}

	@Override
	public void initView(View view) {
		ll_brand = (LinearLayout) find(R.id.ll_brand, view);
		ll_car = (LinearLayout) find(R.id.ll_car, view);
		ll_carType = (LinearLayout) find(R.id.ll_carType, view);
		ll_color = (LinearLayout) find(R.id.ll_color, view);

		tv_brand = (TextView) find(R.id.tv_brand, view);
		tv_car = (TextView) find(R.id.tv_car, view);
		tv_carType = (TextView) find(R.id.tv_carType, view);
		tv_color = (TextView) find(R.id.tv_color, view);

		tv_hint = (TextView) find(R.id.tv_hint, view);
		// Text is set once here; delayUpdate only toggles the hint's visibility.
		tv_hint.setText("请选择品牌、车系、车型！");
	}

	@Override
	public void initListener() {
		ll_brand.setOnClickListener(this);
		ll_car.setOnClickListener(this);
		ll_carType.setOnClickListener(this);
		ll_color.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
		// The adapters built later hold these same list objects, so reassigning a list after its
		// popup exists would leave that popup showing the old one.
		addData();
	}

	@Override
	public void onClick(View view) {
		// Each row toggles only its own popup; opening one does not close another that is already
		// showing.
		switch (view.getId()) {
		case R.id.ll_brand: // 品牌
			initBrandWindow();
			break;
		case R.id.ll_car: // 车系
			initCarWindow();
			break;
		case R.id.ll_carType: // 车型
			initCarTypeWindow();
			break;
		case R.id.ll_color: // 车身颜色
			initColorWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * Lists are filled in display order, and a row's index is the position passed to onItemClick,
	 * so index 1 of brandList maps to 比亚迪.
	 */
	private void addData() {
		brandList = new ArrayList<>();
		brandList.add("本田(广汽本田)");
		brandList.add("比亚迪");
		brandList.add("大众");
		
		carList = new ArrayList<>();
		carList.add("请选择车系");

		carTypeList = new ArrayList<>();
		carTypeList.add("请选择车型");

		colorList = new ArrayList<>();
		colorList.add("红");
		colorList.add("橙");
		colorList.add("黄");
		colorList.add("绿");
		colorList.add("靛");
		colorList.add("蓝");
		colorList.add("紫");
		colorList.add("白");
		colorList.add("银");
		colorList.add("黑");
		colorList.add("棕");
	}

	/**
	 * 初始化品牌popupWindow
	 */
	private void initBrandWindow() {
		// lv_brand doubles as the built-once flag: the inflated view, listener and adapter are
		// created on the first tap only.
		if (lv_brand == null) {
			brandView = LayoutInflater.from(getActivity()).inflate(R.layout.drop_listview, null);
			lv_brand = (ListView) brandView.findViewById(R.id.lv_item);
			lv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes brandList directly because the adapter wraps that same
					// list.
					tv_brand.setText(brandList.get(position));
					if (null != brandWindow && brandWindow.isShowing()) {
						brandWindow.dismiss();
					}
				}
			});
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.create_drop_item, brandList);
			lv_brand.setAdapter(adapter);
		}

		if (null == brandWindow) {
			// Width copies ll_brand's measured width, e.g. 720 px if the row measured 720 px, so
			// the drop-down lines up under the row; height wraps the list.
			brandWindow = new PopupWindow(brandView, ll_brand.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A second tap on the row while the window is open closes it instead of showing it again.
		if (brandWindow.isShowing()) {
			brandWindow.dismiss();
		} else {
			brandWindow.showAsDropDown(ll_brand);
		}
	}

	/**
	 * 初始化车系popupWindow
	 */
	private void initCarWindow() {
		// Same build-once and toggle pattern as the brand selector, reading from carList.
		if (lv_car == null) {
			carView = LayoutInflater.from(getActivity()).inflate(R.layout.drop_listview, null);
			lv_car = (ListView) carView.findViewById(R.id.lv_item);
			lv_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tv_car.setText(carList.get(position));
					if (null != carWindow && carWindow.isShowing()) {
						carWindow.dismiss();
					}
				}
			});
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.create_drop_item, carList);
			lv_car.setAdapter(adapter);
		}

		if (null == carWindow) {
			carWindow = new PopupWindow(carView, ll_car.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (carWindow.isShowing()) {
			carWindow.dismiss();
		} else {
			carWindow.showAsDropDown(ll_car);
		}

	}

	/**
	 * 初始化车型popupWindow
	 */
	private void initCarTypeWindow() {
		// Same pattern again, reading from carTypeList and anchored to ll_carType.
		if (lv_carType == null) {
			carTypeView = LayoutInflater.from(getActivity()).inflate(R.layout.drop_listview, null);
			lv_carType = (ListView) carTypeView.findViewById(R.id.lv_item);
			lv_carType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tv_carType.setText(carTypeList.get(position));
					if (null != carTypeWindow && carTypeWindow.isShowing()) {
						carTypeWindow.dismiss();
					}
				}
			});
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.create_drop_item, carTypeList);
			lv_carType.setAdapter(adapter);
		}

		if (null == carTypeWindow) {
			carTypeWindow = new PopupWindow(carTypeView, ll_carType.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (carTypeWindow.isShowing()) {
			carTypeWindow.dismiss();
		} else {
			carTypeWindow.showAsDropDown(ll_carType);
		}
	}

	/**
	 * 初始化颜色popupWindow
	 */
	private void initColorWindow() {
		// Same pattern; with eleven colours this list is the longest of the four, and its height
		// still wraps content.
		if (lv_color == null) {
			colorView = LayoutInflater.from(getActivity()).inflate(R.layout.drop_listview, null);
			lv_color = (ListView) colorView.findViewById(R.id.lv_item);
			lv_color.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					tv_color.setText(colorList.get(position));
					if (null != colorWindow && colorWindow.isShowing()) {
						colorWindow.dismiss();
					}
				}
			});
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.create_drop_item, colorList);
			lv_color.setAdapter(adapter);
		}

		if (null == colorWindow) {
			colorWindow = new PopupWindow(colorView, ll_color.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (colorWindow.isShowing()) {
			colorWindow.dismiss();
		} else {
			colorWindow.showAsDropDown(ll_color);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Drops a pending hideTask so it cannot run against this fragment's view after
		// destruction.
		handler.removeCallbacks(hideTask);
		// A selector popup still showing closes with the fragment.
		if (null != brandWindow && brandWindow.isShowing()) {
			brandWindow.dismiss();
		}
		if (null != carWindow && carWindow.isShowing()) {
			carWindow.dismiss();
		}
		if (null != carTypeWindow && carTypeWindow.isShowing()) {
			carTypeWindow.dismiss();
		}
		if (null != colorWindow && colorWindow.isShowing()) {
			colorWindow.dismiss();
		}
		// Base teardown runs last, after every popup anchored to this fragment's rows has been
		// dismissed.
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	private void delayUpdate() {
		// The visibility check stops repeated calls from stacking extra hide posts while the hint
		// is already up; postDelayed treats Interval.update as milliseconds.
		if (tv_hint.getVisibility() != View.VISIBLE) {
			tv_hint.setVisibility(View.VISIBLE);
			handler.postDelayed(hideTask, Interval.update);
		}
	}
}
