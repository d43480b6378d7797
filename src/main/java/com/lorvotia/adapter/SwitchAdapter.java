/*
 * Lists saved LoginInfoBean accounts in switch_list_item rows, styled by each item's isLastItem
 * and isSelect flags. A delete tap reports the row position through SwitchCallBack, set by the
 * host with setCallBack; until then taps do nothing.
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
import com.lorvotia.model.LoginInfoBean;
import com.lorvotia.utils.HolderUtils;

import java.util.List;

public class SwitchAdapter extends BaseAdapter{

	private List<LoginInfoBean> list;
	private Context context;
	private LayoutInflater inflater;
	private SwitchCallBack mCallBack;
	/**
	 * Colours read once in the constructor: lastColor for the item flagged isLastItem, normalColor
	 * for every other name.
	 */
	private int lastColor;
	private int normalColor;
	
	public interface SwitchCallBack{
		void click(int position);
	}
	
	public SwitchAdapter(List<LoginInfoBean> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		lastColor = context.getResources().getColor(R.color.light_blue);
		normalColor = context.getResources().getColor(R.color.black_title);
	}

	public void setCallBack(SwitchCallBack callBack){
		this.mCallBack = callBack;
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
		if(convertView == null){
			convertView = inflater.inflate(R.layout.switch_list_item, null);
		}
		TextView tv_item = HolderUtils.get(convertView, R.id.tv_item);
		ImageView iv_select = HolderUtils.get(convertView, R.id.iv_select);
		TextView tv_hint = HolderUtils.get(convertView, R.id.tv_hint);
		final Button btn_delete = HolderUtils.get(convertView, R.id.btn_delete);
		View divider = HolderUtils.get(convertView, R.id.divider);
		
		// Replaced on every bind so a recycled row reports its current position.
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCallBack != null){
					mCallBack.click(position);
				}
			}
		});
		
		LoginInfoBean item = list.get(position);
		tv_item.setText(item.getUser_name());
		// Three looks: a last item shows only its name in lastColor; a selected item shows the
		// check mark; any other shows the hint and delete button. isLastItem wins over isSelect.
		if(item.isLastItem)
		{
			tv_item.setTextColor(lastColor);
			// INVISIBLE keeps the check mark's space, so names stay aligned whether or not it
			// shows.
			iv_select.setVisibility(View.INVISIBLE);
			divider.setVisibility(View.GONE);
			tv_hint.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
		}else
		{
			// The colour and divider are reset here because a recycled view may come from the
			// last-item row.
			tv_item.setTextColor(normalColor);
			divider.setVisibility(View.VISIBLE);
			if(item.isSelect)
			{
				iv_select.setVisibility(View.VISIBLE);
				tv_hint.setVisibility(View.GONE);
				btn_delete.setVisibility(View.GONE);
			}else
			{
				iv_select.setVisibility(View.INVISIBLE);
				tv_hint.setVisibility(View.VISIBLE);
				btn_delete.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}

}
