/*
 * Builds four tab fragments once from the login flags and keeps them in one container, switching
 * between them by hide and show so each tab keeps its state. When a radio button is checked, its
 * id is mapped to an index, and showTab records the visible tab in currentIndex. A fragment can
 * call change() to push a page over the tabs on the back stack, and a back-stack listener hides
 * the tab bar while any entry exists. A back press goes first to a BrowserFragment in the
 * container, then pops the stack, then finishes; a posted LogoutEvent also finishes the activity.
 */
package com.lorvotia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorvotia.R;
import com.lorvotia.activity.top.DataFragment;
import com.lorvotia.activity.top.DiscoveryFragment;
import com.lorvotia.activity.top.HomeMgrFragment2;
import com.lorvotia.activity.top.HomeUserFragment2;
import com.lorvotia.activity.top.RemindFragment;
import com.lorvotia.activity.web.BrowserFragment;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.global.SysApp;

import de.greenrobot.event.EventBus;

/**
 * 主页面：底部四个tab（首页、提醒、发现、数据）
 * Tabs are shown and hidden in one container. A page opened with change() replaces them on the
 * back stack, so popping it adds the tabs back and the home fragment's onResume runs again.
 */
public class MainActivity extends BaseActivity implements BaseFragment.ChangeCallBack, HomeUserFragment2.MenuClickListener {

	private RadioGroup rg_tab;
	private RadioButton[] tabButtons;
	private Fragment[] fragments;
	/**
	 * -1 means no tab has been shown yet, so the first showTab call hides nothing and never takes
	 * the early return.
	 */
	private int currentIndex = -1;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Paired with unregister in onDestroy, so the LogoutEvent subscriber below receives events
		// only while this activity exists.
		EventBus.getDefault().register(this);
		fragmentManager = getSupportFragmentManager();
		initFragments();
		initView();
		initListener();
		// Must come after initFragments, initView and initListener, because the listener reads
		// tabButtons and fragments; checking the home button fires it, and that adds the home tab
		// through showTab.
		rg_tab.check(R.id.rb_tab_home);
	}

	private void initFragments() {
		// Without a login bean these defaults apply: the home tab is HomeUserFragment2 and the
		// other tabs get isLeader false and type_id 0.
		boolean isLeader = false;
		int type_id = 0;
		if (SysApp.loginBean != null) {
			isLeader = SysApp.loginBean.getIs_leader() == 1;
			type_id = SysApp.loginBean.getType_id();
		}
		// 首页：领导看管理首页，其他人看顾问首页
		Fragment home = isLeader ? new HomeMgrFragment2() : new HomeUserFragment2();
		// Each tab gets its own Bundle from getArgs, so no two fragments share one arguments
		// object.
		RemindFragment remind = new RemindFragment();
		remind.setArguments(getArgs(isLeader, type_id));
		DiscoveryFragment discovery = new DiscoveryFragment();
		discovery.setArguments(getArgs(isLeader, type_id));
		DataFragment data = new DataFragment();
		data.setArguments(getArgs(isLeader, type_id));
		// The order must match tabButtons in initView, because the checked button's position is
		// used as the index into this array.
		fragments = new Fragment[]{home, remind, discovery, data};
	}

	private Bundle getArgs(boolean isLeader, int type_id) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isLeader", isLeader);
		bundle.putInt("type_id", type_id);
		return bundle;
	}

	private void initView() {
		rg_tab = (RadioGroup) find(R.id.rg_tab);
		tabButtons = new RadioButton[]{
				(RadioButton) find(R.id.rb_tab_home),
				(RadioButton) find(R.id.rb_tab_remind),
				(RadioButton) find(R.id.rb_tab_discovery),
				(RadioButton) find(R.id.rb_tab_data)};
	}

	private void initListener() {
		rg_tab.setOnCheckedChangeListener(checkedChangeListener);
		// 打开的页面盖住tab时隐藏底部tab栏
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Any entry pushed by change() hides the bar, and popping back to an empty stack
				// shows it again.
				rg_tab.setVisibility(fragmentManager.getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
			}
		});
	}

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The match is by view id; a checkedId of -1, which RadioGroup sends when cleared,
			// matches no button and changes nothing.
			for (int i = 0; i < tabButtons.length; i++) {
				if (tabButtons[i].getId() == checkedId) {
					showTab(i);
				}
			}
		}
	};

	/**
	 * 切换tab：隐藏当前的，显示（第一次时添加）选中的
	 */
	private void showTab(int index) {
		for (int i = 0; i < tabButtons.length; i++) {
			// Colors are set before the early return, so re-checking the current tab still
			// repaints the labels.
			tabButtons[i].setTextColor(getResources().getColor(i == index ? R.color.orange_text : R.color.darkgray));
		}
		if (index == currentIndex) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (currentIndex >= 0) {
			// Hide rather than remove keeps the previous tab's view and state for when it is shown
			// again.
			transaction.hide(fragments[currentIndex]);
		}
		Fragment fragment = fragments[index];
		// A tab is added the first time it is selected; after that it is only shown.
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.container, fragment);
		}
		transaction.commitAllowingStateLoss();
		// Running the transaction now makes isAdded() true before the next switch builds its
		// transaction, so a quick second tap cannot add the same fragment twice.
		fragmentManager.executePendingTransactions();
		// Set only after the commit; the early return above depends on it.
		currentIndex = index;
	}

	@Override
	public void change(Fragment fragment, Bundle bundle) {
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// support-v4 19 的 replace 遇到容器里有多个fragment时会漏删一半，tab先逐个移除
		for (Fragment tab : fragments) {
			if (tab.isAdded()) {
				transaction.remove(tab);
			}
		}
		// The removals and this replace share one back-stack entry, so a single pop undoes all of
		// them together.
		transaction.replace(R.id.container, fragment);
		transaction.addToBackStack(null);
		// Allowing state loss lets this commit run after onSaveInstanceState without throwing, but
		// the change may then be missing from the saved state.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void goBack() {
		int stackCount = fragmentManager.getBackStackEntryCount();
		// With no page on the stack the tabs are the bottom layer, so going back leaves the
		// activity.
		if (stackCount > 0) {
			fragmentManager.popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	public void clickMenu() {
		// 首页菜单：首页目前不调用
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sends the back key through onBackPressed so the browser-first rule applies;
			// returning true consumes the key so default handling does not run as well.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// 网页先自己后退，退到第一页时再返回上一个fragment
		Fragment fragment = fragmentManager.findFragmentById(R.id.container);
		// findFragmentById gives the fragment most recently added to the container, normally the
		// page pushed by change().
		BrowserFragment browserFragment = fragment instanceof BrowserFragment ? (BrowserFragment) fragment : null;
		// Goes back when no browser page is on top, or when onBackPress returns true; false leaves
		// the back press to the browser.
		if (browserFragment == null || browserFragment.onBackPress()) {
			goBack();
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted LogoutEvent while the activity is
	 * registered.
	 */
	public void onEventMainThread(LogoutEvent logoutEvent) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
