/*
 * Binds TableFiveGrid items to five text columns of incomplete_list_item rows. The first column is
 * underlined through HTML and, when tapped, opens RemindDetailActivity.
 */
package com.lorvotia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.remind.RemindDetailActivity;
import com.lorvotia.model.TableFiveGrid;
import com.lorvotia.utils.HolderUtils;

import java.util.List;

public class IncompleteAdapter extends BaseAdapter {

	private List<TableFiveGrid> list;
	private Context context;
	private LayoutInflater inflater;

	public IncompleteAdapter(List<TableFiveGrid> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
			// Inflated without a parent, so the XML root's layout_ attributes are not applied to
			// the row.
			convertView = inflater.inflate(R.layout.incomplete_list_item, null);
		}
		TextView tv_item_1 = HolderUtils.get(convertView, R.id.tv_item_1);
		TextView tv_item_2 = HolderUtils.get(convertView, R.id.tv_item_2);
		TextView tv_item_3 = HolderUtils.get(convertView, R.id.tv_item_3);
		TextView tv_item_4 = HolderUtils.get(convertView, R.id.tv_item_4);
		TextView tv_item_5 = HolderUtils.get(convertView, R.id.tv_item_5);
		TableFiveGrid item = list.get(position);
		// text1 is placed into markup unescaped, so any tags inside it are parsed too, and a null
		// text1 shows as an underlined "null".
		tv_item_1.setText(Html.fromHtml("<u>" + item.text1 + "</u>"));
		tv_item_2.setText(item.text2);
		tv_item_3.setText(item.text3);
		tv_item_4.setText(item.text4);
		tv_item_5.setText(item.text5);
		// The listener is set again on each bind; it does not depend on the position, so recycled
		// rows behave the same.
		tv_item_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Intent carries no extras, so the detail screen receives nothing about the
				// tapped row.
				Intent intent = new Intent(context, RemindDetailActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
