/*
 * Shows a five-row menu and opens the fragment for the tapped row in the container over it. The
 * fragments call back through change(), goBack() and finishActivity(). change() pushes one
 * back-stack entry per page, and a back-stack listener hides the list layout while any entry
 * exists. A posted LogoutEvent finishes the activity.
 */
package com.lorvotia.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.event.LogoutEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * M2版本的首页：公司潜客、部门潜客、集团潜客、订单审批、新增
 * Each row opens its fragment over the list with change(); the list is hidden while a fragment
 * is on the back stack.
 */
public class SelectActivity extends BaseActivity implements BaseFragment.ChangeCallBack {

	private LinearLayout ll_list;
	private ListView lv_item;
	private ImageView iv_go_back;
	private TextView tv_title;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the layout is set and unregistered in onDestroy, so the logout
		// subscriber below is active for the whole life of the activity.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_select);
		fragmentManager = getSupportFragmentManager();
		initView();
		initListener();
		initAdapter();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this on the main thread for each posted LogoutEvent.
	 */
	public void onEventMainThread(LogoutEvent event) {
		finish();
	}

	private void initView() {
		ll_list = (LinearLayout) find(R.id.ll_list);
		lv_item = (ListView) find(R.id.lv_item);
		tv_title = (TextView) find(R.id.tv_title);
		iv_go_back = (ImageView) find(R.id.iv_go_back);
		tv_title.setText(R.string.tab_home);
		// 首页没有上一页
		iv_go_back.setVisibility(View.GONE);
	}

	private void initListener() {
		lv_item.setOnItemClickListener(clickListener);
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// A count above zero means a fragment covers the container, so the list is hidden;
				// popping the last entry brings it back.
				ll_list.setVisibility(fragmentManager.getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
			}
		});
	}

	private void initAdapter() {
		// The order of these rows fixes the positions the click listener switches on; reordering
		// them means reordering the cases too.
		List<String> mData = new ArrayList<String>();
		mData.add(getString(R.string.firms));
		mData.add(getString(R.string.departments));
		mData.add(getString(R.string.groups));
		mData.add(getString(R.string.approve_order));
		mData.add(getString(R.string.select_create));
		lv_item.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mData));
	}

	private OnItemClickListener clickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A position outside 0..4 leaves this null, and the click is ignored.
			Fragment fragment = null;
			switch (position) {
				case 0:
					// A new fragment is made on each tap, so reopening a row starts it fresh.
					fragment = new CompanyFragment();
					break;
				case 1:
					fragment = new DepartmentFragment();
					break;
				case 2:
					fragment = new GroupFragment();
					break;
				case 3:
					fragment = new ApproveFragment();
					break;
				case 4:
					fragment = new CreateFragment();
					break;
			}
			if (fragment != null) {
				change(fragment, null);
			}
		}

	};

	@Override
	public void change(Fragment fragment, Bundle bundle) {
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Together with addToBackStack, a later popBackStack restores what the container showed
		// before.
		transaction.replace(R.id.container, fragment);
		transaction.addToBackStack(null);
		// Allowing state loss avoids an exception when this runs after the state has been saved.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void goBack() {
		int stackCount = fragmentManager.getBackStackEntryCount();
		// With an empty stack only the list is showing, so going back closes the activity.
		if (stackCount > 0) {
			fragmentManager.popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public void finishActivity() {
		// Lets a fragment close the activity whatever the back stack holds.
		finish();
	}
}
