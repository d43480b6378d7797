/*
 * Builds an approval list screen with four radio tabs, each underlined by its own line view, and a
 * ListView fed by an ApproveAdapter over a locally built list of DepartItem entries. initView
 * looks up the views and creates the empty list, initListener wires the back button and the tab
 * group, and initAdapter fills the list and attaches the adapter, so initView has to run before
 * initAdapter. Changing tab only restyles the underlines; the list contents stay the same.
 */
package com.lorvotia.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.adapter.ApproveAdapter;
import com.lorvotia.model.DepartItem;
import com.lorvotia.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class ApproveFragment extends BaseFragment
{
	private TextView tv_title;
	private ImageView iv_go_back;
	private ListView lv_item;
    private RadioButton rb_order;
    private RadioButton rb_deliver;
    private RadioButton rb_unsubscribe;
    private RadioButton rb_return;
    private RadioGroup rg_department;
    private View line1;
    private View line2;
    private View line3;
    private View line4;
    private Button btn_last;
    private Button btn_next;
    
    private ApproveAdapter adapter;
    private List<DepartItem> list = null;
    /**
     * Index 0 to 3 of the underline currently highlighted; the int default of 0 treats the first
     * tab's line as selected before any change.
     */
    private int lastUpdatePos;
    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup rg, int checkId) {
			System.out.println("onCheckedChanged = " + checkId);
			switch(checkId)
			{
			case R.id.rb_order:
				updateLine(lastUpdatePos, false);
				updateLine(0, true);
				lastUpdatePos = 0;
				break;
			case R.id.rb_deliver:
				updateLine(lastUpdatePos, false);
				updateLine(1, true);
				lastUpdatePos = 1;
				break;
			case R.id.rb_unsubscribe:
				updateLine(lastUpdatePos, false);
				updateLine(2, true);
				lastUpdatePos = 2;
				break;
			case R.id.rb_return:
				updateLine(lastUpdatePos, false);
				updateLine(3, true);
				lastUpdatePos = 3;
				break;
			}
					
		}
	} ;
	@Override
	public void initData(Bundle arguments)
	{
		
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.approve_pool;
	}

	@Override
	public void initView(View view)
	{
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		iv_go_back = (ImageView) view.findViewById(R.id.iv_go_back);
		lv_item = (ListView) view.findViewById(R.id.lv_item);
		rg_department = (RadioGroup) view.findViewById(R.id.rg_department);
		rb_order = (RadioButton) view.findViewById(R.id.rb_order);
		rb_deliver = (RadioButton) view.findViewById(R.id.rb_deliver);
		rb_unsubscribe = (RadioButton) view.findViewById(R.id.rb_unsubscribe);
		rb_return = (RadioButton) view.findViewById(R.id.rb_return);
		line1 = view.findViewById(R.id.line1);
		line2 = view.findViewById(R.id.line2);
		line3 = view.findViewById(R.id.line3);
		line4 = view.findViewById(R.id.line4);
		btn_last = (Button) view.findViewById(R.id.btn_last);
		btn_next = (Button) view.findViewById(R.id.btn_next);
		
		tv_title.setText(R.string.approve_order);
		list = new ArrayList<DepartItem>();
	}

	@Override
	public void initListener()
	{
		iv_go_back.setOnClickListener(this);
		rg_department.setOnCheckedChangeListener(changeListener);
	}

	@Override
	public void initAdapter()
	{
		// addData writes into the list created in initView, so the adapter starts with six rows.
		addData();
		adapter = new ApproveAdapter(list,getActivity());
        lv_item.setAdapter(adapter);
	}
	
	private void addData()
	{
		// Six sample rows: the first three have level AO and state 2, the last three level O and
		// state 1.
		DepartItem item = new DepartItem();
		item.name="王小明";
		item.car="EC";
		item.time="15-10-09";
		item.level="AO";
		item.state=2;
		list.add(item);
		
		DepartItem item2 = new DepartItem();
		item2.name="王小明2";
		item2.car="F3";
		item2.time="15-10-09";
		item2.level="AO";
		item2.state=2;
		list.add(item2);
		
		DepartItem item3 = new DepartItem();
		item3.name="王小明3";
		item3.car="F6";
		item3.time="15-10-09";
		item3.level="AO";
		item3.state=2;
		list.add(item3);
		
		DepartItem item4 = new DepartItem();
		item4.name="王小明3";
		item4.car="F6";
		item4.time="15-10-09";
		item4.level="O";
		item4.state=1;
		list.add(item4);
		
		DepartItem item5 = new DepartItem();
		item5.name="王小明3";
		item5.car="F6";
		item5.time="15-10-09";
		item5.level="O";
		item5.state=1;
		list.add(item5);
		
		DepartItem item6 = new DepartItem();
		item6.name="王小明3";
		item6.car="F6";
		item6.time="15-10-09";
		item6.level="O";
		item6.state=1;
		list.add(item6);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_go_back:
				// callBack comes from BaseFragment and may be unset, in which case Back does
				// nothing.
				if (callBack != null){
					callBack.goBack();
				}
				break;
		}
	}
	
	private void updateLine(int position,boolean show)
	{
		System.out.println("updateLine");
		// Maps position 0 to 3 onto line1 to line4; any other value changes nothing.
		switch (position)
		{
		case 0:
			updateViewColor(line1, show);
			break;
		case 1:
			updateViewColor(line2, show);
			break;
		case 2:
			updateViewColor(line3, show);
			break;
		case 3:
			updateViewColor(line4, show);
			break;
		}
		
	}
	
	private void updateViewColor(View view,boolean show)
	{
		// The selected underline is 3 dp tall in orange_bar and others 1 dp in darkgray; the
		// height is changed on the existing LayoutParams, so requestLayout is needed for it to
		// take effect.
		if(show){
			view.getLayoutParams().height = SizeUtil.dip2px(getActivity(), 3);
			view.requestLayout();
			view.setBackgroundColor(getResources().getColor(R.color.orange_bar));
		}else{
			view.getLayoutParams().height = SizeUtil.dip2px(getActivity(), 1);
			view.requestLayout();
			view.setBackgroundColor(getResources().getColor(R.color.darkgray));
		}
		
	}
	

}
