/*
 * Binds a list of DeviceBean to device_list_item rows with the device name, a check mark for the
 * device whose curr_login is "Yes", and a delete button. A delete tap reports the row position
 * through DeviceCallBack, which the host registers with setCallBack; taps before that are ignored.
 */
package com.lorvotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.model.DeviceBean;
import com.lorvotia.utils.HolderUtils;

import java.util.List;

public class DeviceInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<DeviceBean> list;
	private DeviceCallBack mCallBack;
	private int lastColor;
	private int normalColor;
	public interface DeviceCallBack{
		void click(int position);
	}
	
	public DeviceInfoAdapter(List<DeviceBean> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		lastColor = context.getResources().getColor(R.color.light_blue);
		normalColor = context.getResources().getColor(R.color.black_title);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the XML root's layout_ attributes are not applied to
			// the row.
			convertView = inflater.inflate(R.layout.device_list_item, null);
		}
		TextView tv_item = HolderUtils.get(convertView, R.id.tv_item);
		ImageView iv_select = HolderUtils.get(convertView, R.id.iv_select);
		final Button btn_delete = HolderUtils.get(convertView, R.id.btn_delete);
		View divider = HolderUtils.get(convertView, R.id.divider);
		DeviceBean item = list.get(position);
		tv_item.setText(item.name);

		// A new listener is set on every bind so a recycled button reports the row it now shows,
		// not the one it was made for.
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.click(position);
				}
			}
		});

		// Only the final row hides its divider; with three items, position 2 hides it and
		// positions 0 and 1 show it.
		if (position == list.size() - 1) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}
		// Only the exact string "Yes" counts; "yes" or null shows the delete button, and the
		// current device never shows one.
		if("Yes".equals(item.curr_login)){
			iv_select.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.GONE);
		}else{
			iv_select.setVisibility(View.INVISIBLE);
			btn_delete.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public void setCallBack(DeviceCallBack callBack) {
		this.mCallBack = callBack;
	}
}
