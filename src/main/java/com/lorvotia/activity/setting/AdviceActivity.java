/*
 * Collects free-text feedback and posts it along with the platform and the app version. When the
 * handler gets code 1, it shows a thank-you dialog that cannot be cancelled; after Interval.logout
 * the dialog is dismissed and the page finishes. Any other code goes to RedirectUtils.redirect.
 * onDestroy unregisters from EventBus, clears pending handler work and dismisses the dialog, so
 * the page can close through the back button or a LogoutEvent without leaving the dialog or the
 * delayed task behind.
 */
package com.lorvotia.activity.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.utils.Interval;
import com.lorvotia.utils.PreferenceUtils;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.SystemUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class AdviceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_go_back;
	private TextView tv_title;
	private Button btn_sumbit;
	private EditText et_content;
	/**
	 * Holds the most recent thank-you dialog so onDestroy can dismiss it. It stays null until the
	 * first successful submit.
	 */
	private Dialog thankDialog;
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showThankDialog();
				break;
			default:
				RedirectUtils.redirect(AdviceActivity.this, msg.what);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_advice);
		initView();
		initListener();
		initAdapter();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// A thank-you dialog still showing closes with the page, and its pending close is dropped.
		handler.removeCallbacksAndMessages(null);
		if (thankDialog != null) {
			thankDialog.dismiss();
		}
		super.onDestroy();
	}

	public void onEventMainThread(LogoutEvent event) {
		finish();
	}

	private void initView() {
		tv_title = (TextView) find(R.id.tv_title);
		iv_go_back = (ImageView) find(R.id.iv_go_back);
		btn_sumbit = (Button) find(R.id.btn_sumbit);
		et_content = (EditText) find(R.id.et_content);
		tv_title.setText(R.string.app_review);
	}

	private void initListener() {
		iv_go_back.setOnClickListener(this);
		btn_sumbit.setOnClickListener(this);
	}

	private void initAdapter() {

	}

	// thank-you dialog shown after the advice has been sent, then closes the page
	private void showThankDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		// Stored before showing so that, if the page is destroyed before the delayed task runs,
		// onDestroy can still close the dialog.
		thankDialog = dialog;
		View view = View.inflate(this, R.layout.dialog_idea_thank, null);
		dialog.setContentView(view);
		// The dialog is not cancelable, so only the delayed task below or onDestroy closes it.
		dialog.setCancelable(false);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog is 60% of the stored screen width; for example, 1080 px gives 648. The
		// attributes are applied after show(), once the dialog's window is set up.
		params.width = (int) (PreferenceUtils.getScreenWidth(this) * 0.6);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		// Posted on the same handler that onDestroy clears, so the delayed dismiss and finish are
		// dropped if the page goes away first.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
				finish();
			}
		}, Interval.logout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sumbit: {
			String content = et_content.getText().toString();
			// Empty input sends nothing and shows no hint. Text made only of spaces is not empty
			// and is sent as is.
			if (!TextUtils.isEmpty(content))
				sendContent(content);
			break;
		}

		case R.id.iv_go_back: {
			finish();
			break;
		}

		default:
			break;
		}
	}

	private void sendContent(String content) {
		String url = "https://app.service.example:443/suggestmanage_json.php";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("act", "save");
		map.put("content", content);
		map.put("platform", "wap");
		map.put("version", SystemUtil.getVersion(this));
		// Request code 1 matches the handler case that shows the thank-you dialog.
		RequestCallBackUtils.resultHandle(this, url, map, handler, mCallBack, 1);
	}

}
