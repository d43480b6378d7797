/*
 * Shows an about page with the app version appended to a label, plus entries that open the
 * feedback page and the intro page. onCreate builds the views, wires the clicks and registers with
 * EventBus so that a LogoutEvent closes the page; onDestroy undoes the registration. resultHandle
 * posts a request and turns the server's success code into a Message for the handler. The handler
 * treats code 1 as carrying a VersionInfo and passes every other code to RedirectUtils.redirect.
 */
package com.lorvotia.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gy.code.http.HttpCodeCallBack;
import com.gy.code.http.util.RequestUtils;
import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.model.AndroidVersion;
import com.lorvotia.model.ResultBean;
import com.lorvotia.model.VersionInfo;
import com.lorvotia.utils.NetWorkUtil;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.SystemUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_go_back;
	private TextView tv_title;
	private TextView tv_version; // 版本号
	private LinearLayout ll_advice; // 意见反馈
	private LinearLayout ll_intro; // 知识库入口
	/**
	 * The Handler binds to the looper of the thread that builds the activity, so replies posted
	 * from the request callback are handled on the main thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// 更新版本信息
				VersionInfo data = (VersionInfo) msg.obj;
				if (data.data != null && data.data.android != null) {
					AndroidVersion android = data.data.android;

				}
				break;
			}
			default:
				// Codes 2, 6, 7 and 2004 from resultHandle end up here, including the 2 that is
				// sent for a null body or a request error.
				RedirectUtils.redirect(AboutActivity.this, msg.what);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// This registration must be matched by the unregister in onDestroy, or the bus keeps a
		// reference to a destroyed page.
		EventBus.getDefault().register(this);
		initView();
		initListener();
		initAdapter();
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
		tv_title = (TextView) find(R.id.tv_title);
		tv_version = (TextView) find(R.id.tv_version);
		ll_advice = (LinearLayout) find(R.id.ll_advice);
		ll_intro = (LinearLayout) find(R.id.ll_intro);
		iv_go_back = (ImageView) find(R.id.iv_go_back);
		tv_title.setText(R.string.about_us);
		// The label and the version are joined with no separator. For example, a label "Version"
		// and a version "1.0" give "Version1.0" unless the label string supplies its own space.
		String version = getString(R.string.version_info) + SystemUtil.getVersion(this);
		tv_version.setText(version);
	}

	private void initListener() {
		iv_go_back.setOnClickListener(this);
		ll_advice.setOnClickListener(this);
		ll_intro.setOnClickListener(this);
	}

	private void initAdapter() {

	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view fall to the default branch and do nothing.
		switch (v.getId()) {

		case R.id.ll_advice: {
			Intent intent = new Intent(this, AdviceActivity.class);
			startActivity(intent);
			break;
		}

		case R.id.ll_intro: {
			Intent intent = new Intent(this, IntroActivity.class);
			startActivity(intent);
			break;
		}

		case R.id.iv_go_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void getVersion() {
		String url = "https://app.service.example:443/appversion_json.php";
		Map<String, Object> map = new HashMap<String, Object>();
		// Type 1 is copied into msg.arg1. A server success of 1 also becomes msg.what 1, which the
		// handler treats as version data.
		resultHandle(this, url, map, handler, mCallBack, 1);
	}

	@Override
	public void resultHandle(final Activity c, String url, Map<String, Object> mapObj, final Handler mHandler,
			final RequestCallBackUtils.ProgressCallBack callBack, final int type) {
		// Once the activity is finishing, no progress indicator is shown and no request is sent.
		if (c == null || c.isFinishing())
			return;
		System.out.println("url = " + url);
		if (!NetWorkUtil.isNetworkAvailable(c)) { // 无网络连接
			// With no network, callBack.show() is never called, so there is nothing for onFinished
			// to close.
			RequestCallBackUtils.showMsg(c, R.string.network_fail);
		} else {
			if (callBack != null)
				callBack.show();
			// One Message is made per request, and whichever of onSuccess or onError runs fills it
			// in.
			final Message msg = new Message();
			RequestUtils.post(url, mapObj, new HttpCodeCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					if (result == null) {
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						System.out.println("result = " + result);
						ResultBean bean = JSON.parseObject(result, ResultBean.class);
						// Only these five codes reach the handler, with msg.what equal to the
						// code. For example, 2004 becomes what 2004 and goes to the redirect
						// branch. Any other code shows the server's own message text instead.
						switch (bean.getSuccess()) {
						case 1:
						case 2:
						case 6:
						case 7:
						case 2004:
							msg.what = bean.getSuccess();
							msg.obj = bean.zero;
							msg.arg1 = type;
							mHandler.sendMessage(msg);
							break;
						default:
							// By the time the response arrives the page may have started
							// finishing, so c is checked again before showing the message.
							if (c != null && !c.isFinishing()) {
								RequestCallBackUtils.showMsg(c, bean.getMsg());

							}
							break;
						}
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					msg.what = 2;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFinished() {
					// Pairs with the show() call before the post and closes the progress indicator
					// whatever the outcome.
					if (callBack != null)
						callBack.close();
				}
			});
		}

	}
}
