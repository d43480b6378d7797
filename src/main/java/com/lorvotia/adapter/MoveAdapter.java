/*
 * Binds a list of TableFiveGrid to item_move rows, copying text1 through text5 into five columns
 * in order; a null list gives zero rows.
 */
package com.lorvotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.model.TableFiveGrid;
import com.lorvotia.utils.HolderUtils;

import java.util.List;

/**
 * 转入转出记录表格：客户、车系、级别、原顾问、操作人五列
 */
public class MoveAdapter extends BaseAdapter {

	private List<TableFiveGrid> list;
	private Context context;
	private LayoutInflater inflater;

	public MoveAdapter(List<TableFiveGrid> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is none to recycle.
			convertView = inflater.inflate(R.layout.item_move, parent, false);
		}
		TextView tv_item_1 = HolderUtils.get(convertView, R.id.tv_item_1);
		TextView tv_item_2 = HolderUtils.get(convertView, R.id.tv_item_2);
		TextView tv_item_3 = HolderUtils.get(convertView, R.id.tv_item_3);
		TextView tv_item_4 = HolderUtils.get(convertView, R.id.tv_item_4);
		TextView tv_item_5 = HolderUtils.get(convertView, R.id.tv_item_5);
		TableFiveGrid item = list.get(position);
		// The columns map one to one, text1 to tv_item_1 through text5 to tv_item_5, so whatever
		// fills the items must use that column order.
		tv_item_1.setText(item.text1);
		tv_item_2.setText(item.text2);
		tv_item_3.setText(item.text3);
		tv_item_4.setText(item.text4);
		tv_item_5.setText(item.text5);
		return convertView;
	}

}
