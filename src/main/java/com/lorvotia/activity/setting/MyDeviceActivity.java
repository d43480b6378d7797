/*
 * Lists the user's signed-in devices and lets one be removed. getOnlineDevice and deleteDevice
 * both post to the same endpoint through resultHandle with a trailing tag, 1 for list and 2 for
 * delete, and handler tells the replies apart by msg.arg1. A list reply rebuilds list, which
 * DeviceInfoAdapter was given. A delete reply starts a fresh list request instead of removing the
 * row locally. The adapter's delete callback is the only path into deleteDevice.
 */
package com.lorvotia.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.adapter.DeviceInfoAdapter;
import com.lorvotia.adapter.DeviceInfoAdapter.DeviceCallBack;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.model.CommonBean;
import com.lorvotia.model.DeviceBean;
import com.lorvotia.model.WapBean;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.SystemUtil;
import com.lorvotia.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的设备管理
 */
public class MyDeviceActivity extends BaseActivity implements OnClickListener{
	
	private List<DeviceBean> list = new ArrayList<>();
	private DeviceInfoAdapter adapter;
	private TextView tv_title;
	private ImageView iv_go_back;
	private AutoListView lv_item;
	
	/**
	 * Replies with what 1 and non-null text are split by arg1. For arg1 1 the list is cleared,
	 * then the wap device and the web device from equipment_list are added in that order when
	 * present with a non-null name, so it holds zero to two entries. The adapter is refreshed even
	 * when nothing parsed. For arg1 2 the list is fetched again. Any other what is passed to
	 * RedirectUtils.redirect.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String data = (String) msg.obj;
				if(data != null){
					if(msg.arg1 == 1){
						list.clear();
					    CommonBean bean = JSON.parseObject(data,CommonBean.class);
					    if(bean != null){
					    	if(bean.equipment_list != null){
					    		WapBean wapbean = bean.equipment_list;
					    		if(wapbean != null){
					    			if(wapbean.wap != null){
						    			if(wapbean.wap.name != null){
						    				list.add(wapbean.wap);
						    			}
					    			}
					    			if(wapbean.web != null){
						    			if(wapbean.web.name != null){
						    				list.add(wapbean.web);
						    			}
					    			}
					    		}
					    	}
					    }
					    adapter.notifyDataSetChanged();
					}else if(msg.arg1 == 2){
					    getOnlineDevice();
					}
				}
				break;
			default:
				RedirectUtils.redirect(MyDeviceActivity.this, msg.what);
				break;
			}

			return false;
		}
	});
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_device_list);
		initView();
		initListener();
		initAdapter();
		// Called after initAdapter because the list reply calls adapter.notifyDataSetChanged, so
		// the adapter must already exist.
		getOnlineDevice();
	}
	
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
	public void onEventMainThread(LogoutEvent event) {
		finish();
	}
	
	private void initView() {
		tv_title = (TextView)find(R.id.tv_title);
		iv_go_back = (ImageView)find(R.id.iv_go_back);
		lv_item = (AutoListView)find(R.id.lv_item);
		tv_title.setText(R.string.my_device);
	}

	private void initListener() {
		iv_go_back.setOnClickListener(this);
		lv_item.setOnItemClickListener(clickListener);
	}

	private void initAdapter() {
		adapter = new DeviceInfoAdapter(list,this);
		adapter.setCallBack(new DeviceCallBack() {
			@Override
			public void click(int position) {
				// The position is used as an index into list; an entry with a null code is ignored
				// and no delete request is sent.
				DeviceBean bean = list.get(position);
				if(bean.code != null){
					System.out.println(bean.toString());
					deleteDevice(bean.code);
				}
			}
		});
		lv_item.setAdapter(adapter);
		
	}
	
	private OnItemClickListener clickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_go_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 *  获取在线的设备
	 */
	private void getOnlineDevice() {
		String url = "https://app.example:443/equipmentmanage_json.php";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("act", "list");
		map.put("version", SystemUtil.getVersion(this));
		// Tag 1 selects the handler branch that rebuilds the list from the reply.
		resultHandle(this, url, map, handler, mCallBack,1);
	}
	
	/**
	 *  删除在线的设备
	 */
	private void deleteDevice(String code) {
		System.out.println("code= "+code);
		String url = "https://app.example:443/equipmentmanage_json.php";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("act", "delete");
		map.put("code", code);
		map.put("platform", "web");
		map.put("version", SystemUtil.getVersion(this));
		// Tag 2 selects the handler branch that reloads the list, so the deleted device disappears
		// only once the server's new list arrives.
		resultHandle(this, url, map, handler, mCallBack,2);
	}
	
}
