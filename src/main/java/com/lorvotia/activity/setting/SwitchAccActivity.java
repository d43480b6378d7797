/*
 * Screen for switching between the user's saved accounts, adding an account by username and
 * password, and deleting one. Each action builds a parameter map and passes it to resultHandle
 * with a tag from 0 to 4, and parseData switches on that same tag to handle the reply that reaches
 * the handler. The shared list holds the current account first, then the server's accounts, and is
 * rebuilt on every list reload. A successful switch replaces SysApp.loginBean, saves it to
 * preferences, posts LogoutEvent (which also finishes this screen) and opens the next screen for
 * the new account's module.
 */
package com.lorvotia.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.activity.MainActivity;
import com.lorvotia.activity.home.SelectActivity;
import com.lorvotia.activity.login.LoginActivity;
import com.lorvotia.activity.web.BrowserActivity2;
import com.lorvotia.adapter.SwitchAdapter;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.LoginInfoBean;
import com.lorvotia.model.SwitchItem;
import com.lorvotia.utils.Interval;
import com.lorvotia.utils.PreferenceUtils;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.SystemUtil;
import com.lorvotia.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchAccActivity extends BaseActivity implements OnClickListener {

	private TextView tv_title;
	private TextView tv_hint;
	private ImageView iv_go_back;
	private SwitchAdapter adapter;
	/**
	 * Shared by reference with SwitchAdapter, so clearing or adding here followed by
	 * notifyDataSetChanged is what redraws the rows.
	 */
	private List<LoginInfoBean> list = new ArrayList<LoginInfoBean>();
	private AutoListView lv_item;
	private LinearLayout ll_add;
	private EditText et_username, et_pwd;
	private Button btn_add;
	private int screenWidth;
	/**
	 * Kept as a field so a second 2004 reply does not stack another dialog, and so tag 4 can close
	 * it.
	 */
	private Dialog loginDialog;
	/**
	 * Position of the account being switched to; the re-enter-password dialog and hasChangeAcc
	 * read list.get(selectPos), so it must be set before setAcc is sent.
	 */
	private int selectPos;

	/**
	 * Routes replies: what 1 carries a JSON reply with its request tag in arg1, 2004 means the
	 * switch was refused (arg1 1 opens the re-enter-password dialog, arg1 2 shows a
	 * bad-credentials hint), and any other code goes to RedirectUtils.redirect.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String jsonString = (String) msg.obj;
				if (jsonString != null) {
					parseData(msg.arg1, jsonString);
				}
				break;
			case 2004:
				if (msg.arg1 == 1) {
					// 密码失效
					showLoginDialog();
				} else if (msg.arg1 == 2) {
					tv_hint.setText(R.string.username_pwd_error);
					delayUpdate();
				}
				break;
			default:
				RedirectUtils.redirect(SwitchAccActivity.this, msg.what);
				break;
			}
			// Returning false lets the Handler's own handleMessage run too; this Handler is built
			// without overriding it.
			return false;
		}
	});

	/**
	 * The adapter calls this with a row position, which opens the delete confirmation for that
	 * row.
	 */
	private SwitchAdapter.SwitchCallBack switchCallBack = new SwitchAdapter.SwitchCallBack() {

		@Override
		public void click(int position) {
			showDeleteDialog(position);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so the LogoutEvent this screen posts after a switch also reaches
		// onEventMainThread and closes it.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_switch_acc);
		initView();
		initListener();
		initAdapter();
		getList();
		initScreen();
	}

	/**
	 * Stores the pixel width that both dialogs use to size themselves.
	 */
	private void initScreen() {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		screenWidth = dm.widthPixels;
	}

	protected void onDestroy() {
		// Unregisters first so no LogoutEvent arrives while the list is being cleared.
		EventBus.getDefault().unregister(this);
		list.clear();
		super.onDestroy();
	}

	public void onEventMainThread(LogoutEvent event) {
		finish();
	}

	/**
	 * The placeholder row toggles the add form and clears both fields only when opening it; an
	 * unselected account row starts a switch, and tapping the current account does nothing.
	 */
	private OnItemClickListener clickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LoginInfoBean item = list.get(position);
			if (item.isLastItem) {
				int visibility = ll_add.getVisibility();
				if (visibility == View.VISIBLE) {
					ll_add.setVisibility(View.GONE);
				} else {
					ll_add.setVisibility(View.VISIBLE);
					et_username.setText("");
					et_pwd.setText("");
				}
			} else {
				if (!item.isSelect) {
					selectPos = position;
					// 切换
					setAcc(item);
				}
			}
			// Redraws the rows after either branch.
			adapter.notifyDataSetChanged();
		};
	};

	private void initView() {
		tv_title = (TextView) find(R.id.tv_title);
		tv_hint = (TextView) find(R.id.tv_hint);
		iv_go_back = (ImageView) find(R.id.iv_go_back);
		lv_item = (AutoListView) find(R.id.lv_item);
		ll_add = (LinearLayout) find(R.id.ll_add);
		et_username = (EditText) find(R.id.et_username);
		et_pwd = (EditText) find(R.id.et_pwd);
		btn_add = (Button) find(R.id.btn_add);
		tv_title.setText(R.string.switch_acc);
	}

	private void initListener() {
		iv_go_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		lv_item.setOnItemClickListener(clickListener);
	}

	private void initAdapter() {
		adapter = new SwitchAdapter(list, this);
		adapter.setCallBack(switchCallBack);
		lv_item.setAdapter(adapter);
	}

	/**
	 * The position is captured when the dialog is built, so confirm deletes whatever row sits at
	 * that index when it is tapped.
	 */
	private void showDeleteDialog(final int position) {
		final Dialog deleteDialog = new Dialog(this, R.style.mydialog);
		View view = View.inflate(this, R.layout.delete_dialog, null);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleteDialog != null && deleteDialog.isShowing()) {
					deleteDialog.dismiss();
				}
			}
		});
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleteDialog != null && deleteDialog.isShowing()) {
					deleteDialog.dismiss();
				}
				deleteAcc(list.get(position));
			}
		});
		deleteDialog.setContentView(view);
		deleteDialog.show();
		// Width is set after show(). For example, a 1080-pixel-wide screen gives 1080 * 0.8 = 864
		// pixels.
		LayoutParams params = deleteDialog.getWindow().getAttributes();
		params.width = (int) (screenWidth * 0.8);
		params.height = LayoutParams.WRAP_CONTENT;
		deleteDialog.getWindow().setAttributes(params);
	}

	private void showLoginDialog() {
		// Builds a new dialog only if none is showing, so repeated refusals reuse the one on
		// screen.
		if (loginDialog == null || !loginDialog.isShowing()) {
			loginDialog = new Dialog(this, R.style.mydialog);
			View view = View.inflate(this, R.layout.relogin_dialog, null);
			TextView tv_user = (TextView) view.findViewById(R.id.tv_user);
			final EditText ed_pwd = (EditText) view.findViewById(R.id.ed_pwd);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
			if (list.get(selectPos).getUser_name() != null) {
				tv_user.setText(list.get(selectPos).getUser_no());
			}
			tv_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loginDialog != null && loginDialog.isShowing()) {
						loginDialog.dismiss();
					}
				}
			});
			tv_confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String pwd = ed_pwd.getText().toString();
					// Resends the switch for the selectPos account with the typed password; the
					// dialog stays open until the tag 4 reply arrives.
					hasChangeAcc(list.get(selectPos), pwd);
				}
			});
			loginDialog.setContentView(view);
			loginDialog.show();
			LayoutParams params = loginDialog.getWindow().getAttributes();
			// At 90% of the width, a 1080-pixel screen gives 972 pixels.
			params.width = (int) (screenWidth * 0.9);
			params.height = LayoutParams.WRAP_CONTENT;
			loginDialog.getWindow().setAttributes(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_go_back:
			finish();
			break;
		case R.id.btn_add:
			String user = et_username.getText().toString();
			String pwd = et_pwd.getText().toString();
			// Checks the username before the password, so when both are empty only the username
			// hint appears; nothing is sent until both are non-empty.
			if (TextUtils.isEmpty(user)) {
				tv_hint.setText(R.string.type_username);
				delayUpdate();
			} else if (TextUtils.isEmpty(pwd)) {
				tv_hint.setText(R.string.type_password);
				delayUpdate();
			} else {
				addAccc(user, pwd);
			}
			break;
		}
	}

	/**
	 * 获取账户列表
	 * 
	 */
	private void getList() {
		// Tag 0 in the last argument matches the list-rebuild case in parseData.
		String url = "https://api.example:443/" + "userswitchmanage_json.php";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("act", "list");
		map.put("platform", "wap");
		map.put("version", SystemUtil.getVersion(this));
		map.put("org", "1");
		resultHandle(this, url, map, handler, mCallBack, 0);
	}

	/**
	 * 切换账户
	 * 
	 * @param bean
	 */
	private void setAcc(LoginInfoBean bean) {
		String url = "https://api.example:443/" + "index_json.php";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("act", "save");
		map.put("platform", "wap");
		map.put("version", SystemUtil.getVersion(this));
		// Unlike addAccc, which sends the string "1", this sends userswitch as the integer 1.
		map.put("userswitch", 1);
		map.put("groupidentify", bean.userswitch_groupidentify);
		map.put("id", bean.getUser_id());
		map.put("created_name", "mobile");
		map.put("autologin", "1");
		map.put("ltype", "c");
		// Tag 1 leads to the switch-and-navigate case in parseData.
		resultHandle(this, url, map, handler, mCallBack, 1);
	}

	/**
	 * 添加账户
	 * 
	 * @param user
	 * @param pwd
	 */
	private void addAccc(String user, String pwd) {
		String url = "https://api.example:443/" + "userswitchmanage_json.php";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("act", "save");
		map.put("platform", "wap");
		map.put("version", SystemUtil.getVersion(this));
		map.put("userswitch", "1");
		map.put("userno", user);
		map.put("userpw", pwd);
		// Tag 2 shows a success hint and reloads the list after a delay.
		resultHandle(this, url, map, handler, mCallBack, 2);
	}

	/**
	 * 删除账户
	 * 
	 * @param bean
	 */
	private void deleteAcc(LoginInfoBean bean) {
		String url = "https://api.example:443/" + "userswitchmanage_json.php";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("act", "delete");
		map.put("platform", "wap");
		map.put("version", SystemUtil.getVersion(this));
		map.put("id", bean.userswitch_id);
		// Tag 3 reloads the list on success.
		RequestCallBackUtils.resultHandle(this, url, map, handler, mCallBack, 3);
	}

	/**
	 * 切换密码修改过的账号
	 * 
	 * @param bean
	 * @param pwd
	 */
	private void hasChangeAcc(LoginInfoBean bean, String pwd) {
		String url = "https://api.example:443/" + "index_json.php";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("act", "save");
		map.put("platform", "wap");
		map.put("version", SystemUtil.getVersion(this));
		map.put("userswitch", 1);
		// Same request as setAcc, plus pwdchanged and the newly typed password; tag 4 handles the
		// reply.
		map.put("pwdchanged", 1);
		map.put("pwd", pwd);
		map.put("groupidentify", bean.userswitch_groupidentify);
		map.put("id", bean.getUser_id());
		map.put("created_name", "mobile");
		map.put("autologin", "1");
		map.put("ltype", "c");
		resultHandle(this, url, map, handler, mCallBack, 4);
	}

	private void parseData(int index, String jsonString) {
		switch (index) {
		case 0:
			// 用户列表
			list.clear();
			// Cleared before parsing, so a reply with no userList still leaves only the
			// current-account row and the placeholder.
			SwitchItem item = JSON.parseObject(jsonString, SwitchItem.class);
			// The current account is copied, so marking it selected does not change the global
			// loginBean.
			if (SysApp.loginBean != null) {
				LoginInfoBean copy = SysApp.loginBean.copy();
				copy.isSelect = true;
				list.add(copy);
			}
			if (item.userList != null) {
				list.addAll(item.userList);
			}
			// The add-account placeholder is appended only while fewer than two real rows exist.
			// For example, a current account plus one saved account gives 2 rows and no
			// placeholder, while a current account alone gives 1 and gets one, for 2 rows in
			// total.
			if (list.size() < 2) {
				LoginInfoBean lastItem = new LoginInfoBean();
				lastItem.setUser_name(getString(R.string.add_acct));
				lastItem.isLastItem = true;
				list.add(lastItem);
			}
			adapter.notifyDataSetChanged();
			break;
		case 1:
			// 切换账号
			LoginInfoBean bean = JSON.parseObject(jsonString, LoginInfoBean.class);
			if (bean != null) {
				System.out.println(bean.toString());
				// The new account becomes the global login before the list reload, so the reload
				// puts it in the selected top row.
				SysApp.loginBean = bean;
				getList();
				if (SysApp.loginBean != null) {
					String username = SysApp.loginBean.getUser_no();
					String userId = SysApp.loginBean.getUser_id();
					String bindPhone = SysApp.loginBean.getBind_phone();
					// The second argument is saved as an empty string; a second save below stores
					// the whole bean as JSON.
					PreferenceUtils.saveUserInfo(this, username, "", userId,
							bindPhone);
					Intent mIntent;
					String module = null;
					if (SysApp.loginBean != null) {
						PreferenceUtils.saveUserInfo(this,
								JSON.toJSONString(SysApp.loginBean));
						module = SysApp.loginBean.getModule();
					}
					if (module != null) {
						// Sent only when the reply names a module; without one the user stays on
						// this screen with the refreshed list.
						EventBus.getDefault().post(new LogoutEvent());
						// A general manager whose m0bsInterfaceMsg is "success" opens the browser
						// at the base address plus m0bsUrl when that URL is non-empty, and
						// otherwise goes to the module screen; any other message is shown in a
						// toast and the login screen opens.
						if (SysApp.loginBean.isGeneralManager()) {
							if ("success"
									.equals(SysApp.loginBean.m0bsInterfaceMsg)) {
								if (!TextUtils
										.isEmpty(SysApp.loginBean.m0bsUrl)) {
									BrowserActivity2.start(this,
											"https://api.example:443/"
													+ SysApp.loginBean.m0bsUrl);
								} else {
									// Modules whose name ends with the m2_suffix string go to
									// SelectActivity, and all others go to MainActivity.
									if (module.endsWith(getString(R.string.m2_suffix))) {
										mIntent = new Intent(this,
												SelectActivity.class);
									} else {
										mIntent = new Intent(this,
												MainActivity.class);
									}
									startActivity(mIntent);
								}
							} else {
								Toast.makeText(this,
										SysApp.loginBean.m0bsInterfaceMsg,
										Toast.LENGTH_SHORT).show();
								mIntent = new Intent(this, LoginActivity.class);
								startActivity(mIntent);
							}
						} else {
							if (module.endsWith(getString(R.string.m2_suffix))) {
								mIntent = new Intent(this, SelectActivity.class);
							} else {
								mIntent = new Intent(this, MainActivity.class);
							}
							startActivity(mIntent);
						}
					}
				}
			}
			break;
		case 2:
			// 添加账户
			tv_hint.setText(R.string.operation_ok);
			delayUpdate();
			// The form stays visible for Interval.logout so the success hint can be seen, then it
			// hides and the list reloads.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ll_add.setVisibility(View.GONE);
					getList();
				}
			}, Interval.logout);
			break;
		case 3:
			// 删除账户
			getList();
			break;
		case 4:
			// 切换密码修改过的账号
			LoginInfoBean loginInfoBean = JSON.parseObject(jsonString, LoginInfoBean.class);
			// 隐藏对话框
			if (loginDialog != null && loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
			// Unlike tag 1, this case does not reload the list, save the bean as JSON or check for
			// a general manager; it only chooses between SelectActivity and MainActivity.
			if (loginInfoBean != null) {
				System.out.println(loginInfoBean.toString());
				SysApp.loginBean = loginInfoBean;
				if (SysApp.loginBean != null) {
					String username = SysApp.loginBean.getUser_no();
					String userId = SysApp.loginBean.getUser_id();
					String bindPhone = SysApp.loginBean.getBind_phone();
					PreferenceUtils.saveUserInfo(this, username, "", userId,
							bindPhone);
					Intent mIntent;
					String module = null;
					if (SysApp.loginBean != null) {
						module = SysApp.loginBean.getModule();
					}
					if (module != null) {
						EventBus.getDefault().post(new LogoutEvent());
						if (module.endsWith(getString(R.string.m2_suffix))) {
							mIntent = new Intent(getApplicationContext(),
									SelectActivity.class);
						} else {
							mIntent = new Intent(getApplicationContext(),
									MainActivity.class);
						}
						startActivity(mIntent);
					}
				}
			}
			break;
		}
	}

	/**
	 * Shows the hint and schedules its hiding only when it is not already visible. A second hint
	 * while one is showing changes just the text and hides with the first timer.
	 */
	private void delayUpdate() {
		if (tv_hint.getVisibility() != View.VISIBLE) {
			tv_hint.setVisibility(View.VISIBLE);
			handler.postDelayed(hideTask, Interval.update);
		}
	}

	private Runnable hideTask = new Runnable() {

		@Override
		public void run() {
			// INVISIBLE rather than GONE, so the hint keeps its space and the layout does not
			// shift.
			tv_hint.setVisibility(View.INVISIBLE);

		}
	};
}
