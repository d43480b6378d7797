/*
 * Sets a new password for the account named by the cached login's u value. onCreate reads the
 * openLoginPage and fromBind extras and picks the layout from fromBind. The finish button checks
 * the two fields and then calls resetPwd. Two handlers work together: mHandler receives the
 * request's reply codes, and handler runs the delayed tasks. On code 1, a success hint appears and
 * after 2200 ms the page finishes, first opening LoginActivity unless openLoginPage is set. Codes
 * other than 1 and 9 are ignored.
 */
package com.lorvotia.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.activity.login.LoginActivity;
import com.lorvotia.global.SysApp;
import com.lorvotia.utils.Interval;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.StringUtils;
import com.lorvotia.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;

public class InitPwdActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_go_back;
	private EditText et_new;
	private EditText et_confirm;
	private TextView tv_title;
	private TextView tv_hint;
	private Button btn_finish;
	/**
	 * Created in initView, so gotoLogin and delayUpdate need initView to have run first.
	 */
	private Handler handler;
	/**
	 * When true, gotoLogin skips starting LoginActivity and code 9 simply finishes the page.
	 */
	private boolean openLoginPage;
	private String phoneNo;
	private boolean fromBind;

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	/**
	 * Because dispatchMessage is overridden, any Runnable or callback sent to mHandler would never
	 * run; only the switch on msg.what is applied.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tv_hint.setText(R.string.change_ok);
				delayUpdate();
				gotoLogin();
				break;
			case 9:
				if (openLoginPage)
					finish();
				else
					RedirectUtils.redirect(InitPwdActivity.this, msg.what);
				break;
			default:
				break;
			}
		}

	};

	private void gotoLogin() {
		// Posted on handler rather than mHandler, because mHandler's dispatchMessage override
		// would drop a Runnable.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!openLoginPage) {
					Intent intent = new Intent(InitPwdActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				finish();
			}
		}, 2200);
	}

	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			tv_hint.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		// Both extras default to false when the intent does not carry them.
		openLoginPage = getIntent().getBooleanExtra("openLoginPage", false);
		fromBind = getIntent().getBooleanExtra("fromBind", false);
		// fromBind has to be read before this line because getLayoutId depends on it.
		setContentView(getLayoutId());
		initView();
		initListener();
	}

	public int getLayoutId() {
		// When fromBind is true, the frombind variant of the layout is used.
		return !fromBind ? R.layout.activity_init_pwd : R.layout.activity_init_pwd_frombind;
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		et_new = (EditText) findViewById(R.id.et_new);
		et_confirm = (EditText) findViewById(R.id.et_confirm);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		iv_go_back = (ImageView) findViewById(R.id.iv_go_back);
		tv_title.setText(R.string.change_password);
		handler = new Handler();
		openLoginPage = getIntent().getBooleanExtra("openLoginPage", false);
	}

	public void initListener() {
		iv_go_back.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_finish: {
			String newPwd = et_new.getText().toString();
			String confirm = et_confirm.getText().toString();
			// The same ordered checks as a normal password change, minus the old password,
			// stopping at the first failure.
			if (TextUtils.isEmpty(newPwd)) {
				tv_hint.setText(R.string.type_new_pwd);
				delayUpdate();
			} else if (!StringUtils.isMatchPassword(newPwd)) {
				tv_hint.setText(R.string.new_pwd_rule);
				delayUpdate();
			} else if (TextUtils.isEmpty(confirm)) {
				tv_hint.setText(R.string.type_confirm_pwd);
				delayUpdate();
			} else if (!newPwd.equals(confirm)) {
				tv_hint.setText(R.string.pwd_not_same);
				delayUpdate();
			} else {
				resetPwd(phoneNo, newPwd);
			}
			break;
		}

		case R.id.iv_go_back: // 回退按钮
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Removes the pending hide so it cannot touch tv_hint after the page is destroyed.
		handler.removeCallbacks(hideTask);
		super.onDestroy();
	}

	private void delayUpdate() {
		// While the hint is already showing, only its text changes; the hide timer started by the
		// first message stays in effect.
		if (tv_hint.getVisibility() != View.VISIBLE) {
			tv_hint.setVisibility(View.VISIBLE);
			handler.postDelayed(hideTask, Interval.update);
		}
	}

	private void resetPwd(String phoneNo, String pwd) {
		String url = "https://app.service.example:443/initpwmanage_json.php";
		// Requires SysApp.loginBean to be set, since the request names the account only by its u
		// value.
		String u = SysApp.loginBean.getU();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("act", "modify");
		map.put("u", u);
		map.put("version", SystemUtil.getVersion(this));
		map.put("newuser_pw", pwd);
		// The same value goes out as both the new password and the confirmation, because onClick
		// has already checked that the two fields match.
		map.put("new2user_pw", pwd);
		RequestCallBackUtils.resultHandle(this, url, map, mHandler, mCallBack);
	}

}
