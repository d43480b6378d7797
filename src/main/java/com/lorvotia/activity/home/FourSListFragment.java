/*
 * Lets the user pick an organization from a two-level list loaded from the server. initView starts
 * the first-level request, and its JSON reply comes back through handler and replaces the shared
 * list. Tapping a row remembers that row's id and name and requests the next level for it. A
 * second-level reply with flag 0 replaces the list with its orglist. A reply with flag 1 saves the
 * remembered org, clears the cached lead info and goes back.
 */
package com.lorvotia.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvotia.R;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.adapter.FoursAdapter;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.CommonBean;
import com.lorvotia.model.FirstListData;
import com.lorvotia.utils.CacheUtil;
import com.lorvotia.utils.PreferenceUtils;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *@描述 4S店设置Fragment
 *
 */
public class FourSListFragment extends BaseFragment {

	private ImageView iv_go_back;
	private TextView tv_title;
	private ListView lv_item;
	
	private List<FirstListData> list = new ArrayList<FirstListData>();
	private FoursAdapter adapter;
	private boolean isSecond;
	/**
	 * Set on each row tap just before getSecond, so they name the most recently tapped org when a
	 * flag-1 reply saves them.
	 */
	private String lastOrgId;
	private String lastOrgName;
	@Override
	public void initData(Bundle arguments) {
	
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment4s_list;
	}

	@Override
	public void initView(View view) {
		iv_go_back = (ImageView) view.findViewById(R.id.iv_go_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		lv_item = (ListView) view.findViewById(R.id.lv_item);
		// Keeps the layout's own title text when the login bean has no group name.
		if (SysApp.loginBean.getGroup_name() != null)
			tv_title.setText(SysApp.loginBean.getGroup_name());
		
		getFirst();
	}

	@Override
	public void initListener() {
		lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly, so the rows must match what the adapter is
				// showing.
				FirstListData data = list.get(position);
				lastOrgId = data.org_id;
				lastOrgName = data.org_name;
				System.out.println("lastOrgName = " + lastOrgName);
				getSecond(data.org_id); 
				
			}
		});
		
		iv_go_back.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {

		adapter = new FoursAdapter(list, getActivity());
		lv_item.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_go_back:
			if (callBack != null) {
				callBack.goBack();
			}
			break;

		default:
			break;
		}
	}
	
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				String data = (String) msg.obj;
				System.out.println(data);
				// arg1 picks the parse branch; getFirst and getSecond pass 1 and 2 as the last
				// argument to resultHandle.
				parse(data, msg.arg1);
				
				break;
			case 2004:
				break;
			default:
				// Any what other than 1 and 2004 goes to RedirectUtils.redirect, while 2004 is
				// dropped without action.
				RedirectUtils.redirect(getActivity(), msg.what);
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}
	});
	
	private void parse(String data,int type){
		
		switch (type) {
		case 1:
			// Skips the update once the fragment has been detached.
			if (!isDetached()){
				try {
					// Cleared before parsing, so a null result or a parse exception leaves the
					// list empty rather than stale.
					list.clear();
					List<FirstListData> orgList = JSON.parseArray(data, FirstListData.class);
					if (orgList != null) {
						list.addAll(orgList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
			
			break;
			
		case 2:
			if (!isDetached()){
				try {
					list.clear();
					CommonBean bean = JSON.parseObject(data, CommonBean.class);
					// flag 0 with an orglist shows that level. flag 1 commits lastOrgId and
					// lastOrgName as the chosen org and closes the screen. Any other flag leaves
					// the list empty.
					if (bean != null && bean.orglist!= null && bean.flag == 0) {
						list.addAll(bean.orglist);
					}else if (bean != null && bean.flag == 1) {
						System.out.println("bean.flag = " + bean.flag);
						PreferenceUtils.saveOrgData(getActivity().getApplicationContext(),lastOrgId,lastOrgName);
						// 换了机构，丢掉首页缓存，回到首页时按新机构加载
						CacheUtil.getInstance().setLeadInfo(null);
						if (callBack != null)
							callBack.goBack();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	
	private void getFirst() {
		String url = "https://api.example:443/interface/getIndexFirstOrg.json";
		RequestCallBackUtils.resultHandle(getActivity(), url, null, handler, mCallBack, 1);
	}

	
	private void getSecond(String orgId) {
		String url = "https://api.example:443/interface/getIndexNextOrg.json";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orgId", orgId);
		RequestCallBackUtils.resultHandle(getActivity(), url, map, handler, mCallBack, 2);
	}
}
