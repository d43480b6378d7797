/*
 * Lets a signed-in user change their password. save checks the three fields in a fixed order,
 * shows the first problem in tv_hint, and posts the old, new and confirmation values with the app
 * version only when every check passes. On handler code 1 the hint shows a success text, and after
 * Interval.logout RedirectUtils.logout runs; any other code goes to RedirectUtils.redirect.
 * delayUpdate and hideTask share tv_hint: delayUpdate makes it visible, and hideTask hides it
 * again after Interval.update.
 */
package com.lorvotia.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.utils.Interval;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.StringUtils;
import com.lorvotia.utils.SystemUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_go_back;
	private TextView tv_title;
	private EditText et_original; // 原密码
	private EditText et_newpwd; // 新密码
	private EditText et_confirm; // 重新输入新密码
	private LinearLayout ll_save; // 保存
	private TextView tv_hint;

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				tv_hint.setText("修改成功");
				delayUpdate();
				// 修改成功后退出到登陆界面
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						RedirectUtils.logout(ChangePwdActivity.this);
					}
				}, Interval.logout);

				break;
			}
			default:
				RedirectUtils.redirect(ChangePwdActivity.this, msg.what);
				break;
			}
			return false;
		}
	});

	/**
	 * A single instance is reused by every delayUpdate call. INVISIBLE keeps the hint's space in
	 * the layout so the form does not shift.
	 */
	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			tv_hint.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_change_pwd);
		initView();
		initListener();
		initAdapter();
	}

	private void initView() {
		tv_title = (TextView) find(R.id.tv_title);
		et_original = (EditText) find(R.id.et_original);
		et_newpwd = (EditText) find(R.id.et_newpwd);
		et_confirm = (EditText) find(R.id.et_confirm);
		iv_go_back = (ImageView) find(R.id.iv_go_back);
		ll_save = (LinearLayout) find(R.id.ll_save);
		tv_hint = (TextView) find(R.id.tv_hint);
		tv_title.setText(R.string.change_password);
	}

	private void initListener() {
		iv_go_back.setOnClickListener(this);
		ll_save.setOnClickListener(this);
	}

	private void initAdapter() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_go_back:
			finish();
			break;
		case R.id.ll_save:
			// 调接口修改密码
			save();
			break;

		default:
			break;
		}
	}

	// 调接口修改密码
	private void save() {
		String url = "https://app.service.example:443/userpwmanage_json.php";
		System.out.println("url = " + url);
		String original = et_original.getText().toString();
		String newpwd = et_newpwd.getText().toString();
		String confirm = et_confirm.getText().toString();
		// The checks run in this order and stop at the first failure. For example, an empty
		// confirmation with a valid new password shows type_confirm_pwd, not pwd_not_same.
		if (TextUtils.isEmpty(original)) {
			tv_hint.setText(R.string.type_old_pwd);
			delayUpdate();
		} else if (TextUtils.isEmpty(newpwd)) {
			tv_hint.setText(R.string.type_new_pwd);
			delayUpdate();
		} else if (!StringUtils.isMatchPassword(newpwd)) {
			tv_hint.setText(R.string.new_pwd_rule);
			delayUpdate();
		} else if (TextUtils.isEmpty(confirm)) {
			tv_hint.setText(R.string.type_confirm_pwd);
			delayUpdate();
		} else if (!confirm.equals(newpwd)) {
			tv_hint.setText(R.string.pwd_not_same);
			delayUpdate();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("act", "modify");
			map.put("olduser_pw", original);
			map.put("newuser_pw", newpwd);
			map.put("new2user_pw", confirm);
			map.put("version", SystemUtil.getVersion(this));
			// The three password fields go out as typed, with no trimming.
			RequestCallBackUtils.resultHandle(this, url, map, handler, mCallBack);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Removes any pending hide so it does not run against the hint after the page is
		// destroyed.
		handler.removeCallbacks(hideTask);
		super.onDestroy();
	}

	public void onEventMainThread(LogoutEvent event) {
		finish();
	}

	private void delayUpdate() {
		// If the hint is already visible, only its text changes and no new hide is scheduled. A
		// second error therefore disappears on the first error's timer.
		if (tv_hint.getVisibility() != View.VISIBLE) {
			tv_hint.setVisibility(View.VISIBLE);
			handler.postDelayed(hideTask, Interval.update);
		}
	}

}
