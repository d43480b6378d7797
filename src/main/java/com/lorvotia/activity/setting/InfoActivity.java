/*
 * Shows the user's account details. onCreate sets up the page and at once requests the user info.
 * On handler code 1, the JSON string in msg.obj is parsed into a LoginInfoBean. The name, account
 * number and group come from that response, while the phone, company and address come from the
 * cached SysApp.loginBean when one exists. Any other code goes to RedirectUtils.redirect, and a
 * LogoutEvent finishes the page.
 */
package com.lorvotia.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.LoginInfoBean;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;

import de.greenrobot.event.EventBus;

public class InfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_go_back;
	private TextView tv_title;
	private TextView tv_username; // 账号
	private TextView tv_name; // 姓名
	private TextView tv_mobile; // 手机号
	private TextView tv_company; // 公司
	private TextView tv_group; // 团队
	private TextView tv_address; // 地址

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				String data = (String) msg.obj;
				// 账号资料
				if (data != null) {
					try {
						// Malformed JSON is caught below and only printed, leaving the fields as
						// they were.
						LoginInfoBean bean = JSON.parseObject(data, LoginInfoBean.class);
						if (bean != null) {
							// The page title is set to the user's name; initView sets no fixed
							// title here.
							tv_title.setText(bean.getUser_name());
							tv_username.setText(bean.getUser_no());
							tv_name.setText(bean.getUser_name());
							// These fields come from the stored login rather than this response,
							// and they stay unset when no login is cached.
							if (SysApp.loginBean != null) {
								tv_mobile.setText(SysApp.loginBean.getBind_phone());
								tv_company.setText(SysApp.loginBean.getCompany_name());
							}
							tv_group.setText(bean.getGroup_name());
							if (SysApp.loginBean != null) {
								tv_address.setText(SysApp.loginBean.getAddress());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			}
			default:
				RedirectUtils.redirect(InfoActivity.this, msg.what);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_info);
		initView();
		initListener();
		initAdapter();
		// 获取账号信息
		getUserInfo();
	}

	public void onEventMainThread(LogoutEvent event) {
		System.out.println("LogoutEvent");
		finish();
	}

	private void initView() {
		tv_title = (TextView) find(R.id.tv_title);
		tv_username = (TextView) find(R.id.tv_username);
		tv_name = (TextView) find(R.id.tv_name);
		tv_mobile = (TextView) find(R.id.tv_mobile);
		tv_company = (TextView) find(R.id.tv_company);
		tv_group = (TextView) find(R.id.tv_group);
		tv_address = (TextView) find(R.id.tv_address);
		iv_go_back = (ImageView) find(R.id.iv_go_back);
	}

	private void initListener() {
		iv_go_back.setOnClickListener(this);
	}

	private void initAdapter() {

	}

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

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// 获取账号信息
	private void getUserInfo() {
		String url = "https://portal.service.example:443/interface/getUserInfo.json";
		// Sent with a null parameter map; on success the handler receives the body as a String
		// under code 1.
		RequestCallBackUtils.resultHandle(this, url, null, handler, mCallBack);
	}

}
