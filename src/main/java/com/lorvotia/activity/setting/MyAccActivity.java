/*
 * Shows the signed-in user's name and number, links to the switch-account, info and
 * change-password screens, and performs logout. The exit button posts a logout request through
 * RequestCallBackUtils.resultHandle, and the reply arrives in handler as message 1. Handler
 * requests each returned logout_url and then calls RedirectUtils.logout. The activity registers
 * with EventBus in onCreate, unregisters in onDestroy, and closes itself on any LogoutEvent.
 */
package com.lorvotia.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.CommonBean;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.SystemUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的账户设置
 */
public class MyAccActivity extends BaseActivity implements OnClickListener{

	private TextView tv_title,tv_hint,tv_hint2,tv_switch,tv_changePwd;
	private ImageView iv_go_back;
	private Button btn_exit;
	private LinearLayout ll_info;
	/**
	 * Receives the reply to pendingLogout. For what 1, msg.obj is the reply text, parsed into
	 * CommonBean. Each logout_url entry is requested in list order, then RedirectUtils.logout
	 * runs, even when the bean or its list is null. If parsing throws, the exception is printed
	 * and RedirectUtils.logout is skipped. Other codes are ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String data = (String) msg.obj;
				try {
					CommonBean bean = JSON.parseObject(data, CommonBean.class);
					//逐个调用返回的注销地址
					if (bean != null && bean.logout_url != null) {
						for (int i = 0; i < bean.logout_url.size(); i++) {
							String url = bean.logout_url.get(i);
							RequestCallBackUtils.logout(url);
						}
					}
					RedirectUtils.logout(MyAccActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; while registered, onEventMainThread finishes
		// this screen.
		EventBus.getDefault().register(this);
		setContentView(R.layout.setting_my_acount);
		initView();
		initListener();
		initAdapter();
	}

	private void initView() {
		tv_title=(TextView) find(R.id.tv_title);
		tv_hint=(TextView) find(R.id.tv_hint);
		tv_hint2=(TextView) find(R.id.tv_hint2);
		tv_changePwd=(TextView) find(R.id.tv_changePwd);
		tv_switch=(TextView) find(R.id.tv_switch);
		ll_info=(LinearLayout) find(R.id.ll_info);
		iv_go_back=(ImageView) find(R.id.iv_go_back);
		btn_exit=(Button) find(R.id.btn_exit);
		tv_title.setText(R.string.my_account);
	}

	private void initListener() {
		iv_go_back.setOnClickListener(this);
		ll_info.setOnClickListener(this);
		tv_switch.setOnClickListener(this);
		tv_changePwd.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}


	private void initAdapter() {
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_switch://切换帐号
			Intent intent = new Intent(MyAccActivity.this,SwitchAccActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_info:
			Intent info = new Intent(MyAccActivity.this,InfoActivity.class);
			startActivity(info);
			break;
		case R.id.tv_changePwd://修改密码
			Intent changepwd = new Intent(MyAccActivity.this,ChangePwdActivity.class);
			startActivity(changepwd);
			break;
		case R.id.btn_exit://退出登陆
			pendingLogout();
			break;
		case R.id.iv_go_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so values changed in SysApp.loginBean while another screen was on
		// top are shown on return. A null bean or field leaves the label's previous text. A user
		// number such as 1001 is shown as (1001).
		if(SysApp.loginBean!=null){
			if(SysApp.loginBean.getUser_name()!=null)
				tv_hint.setText(SysApp.loginBean.getUser_name());
			if(SysApp.loginBean.getUser_no()!=null)
				tv_hint2.setText("("+SysApp.loginBean.getUser_no()+")");
		} 
	}
	private void pendingLogout() {
		String url = "https://app.example:443/logout_json.php";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("act", "modify");
		map.put("version", SystemUtil.getVersion(this));
		// The reply goes to handler, whose case 1 performs the local logout; mCallBack is
		// inherited from BaseActivity.
		RequestCallBackUtils.resultHandle(this,url,map,handler,mCallBack);
	}
	
	public void onEventMainThread(LogoutEvent event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
