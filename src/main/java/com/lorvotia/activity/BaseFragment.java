/*
 * Template for fragments that swap pages through their host. onAttach stores the host as
 * ChangeCallBack. onCreate builds a progress dialog and hands any arguments to initData.
 * onCreateView inflates getLayoutId and runs initView, initListener and initAdapter in that order.
 * mCallBack shows or hides the dialog only while the host is alive, and onPause dismisses it.
 */
package com.lorvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvotia.utils.DialogUtil;
import com.lorvotia.utils.RequestCallBackUtils.ProgressCallBack;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected Dialog progresDialog;

	protected ChangeCallBack callBack;

	/**
	 * 用于fragment之间的跳转
	 */
	public interface ChangeCallBack {
		// 跳转到其他的fragment
		public void change(Fragment fragment, Bundle bundle);
		// 返回上一个fragment
		public void goBack();
		// 结束当前的activity
		public void finishActivity();
	}

	protected ProgressCallBack mCallBack = new ProgressCallBack() {
		@Override
		public void show() {
			if (getActivity()!=null&&!getActivity().isFinishing()&&progresDialog != null && !progresDialog.isShowing()) {
				progresDialog.show();
			}
		}

		@Override
		public void close() {
			if (getActivity()!=null&&!getActivity().isFinishing()&&progresDialog != null && progresDialog.isShowing()) {
				progresDialog.dismiss();
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// 初始化弹框
		initDialog();
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			// initData runs only when arguments were set, and before any view exists, so it must
			// not touch views.
			initData(bundle);
		}
		super.onCreate(savedInstanceState);

	}

	public abstract void initData(Bundle bundle);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// A null root means the layout's own root layout_ parameters are not applied from the
		// container.
		View view = inflater.inflate(getLayoutId(), null);
		bind(view);
		return view;
	}

	/**
	 * initView comes first so listeners and adapters can use the views it finds.
	 */
	public void bind(View view) {
		// 初始化页面数据
		initView(view);
		// 初始化监听器
		initListener();
		// 初始化适配器
		initAdapter();
	}

	public abstract int getLayoutId();

	public abstract void initView(View view);

	public abstract void initListener();

	public abstract void initAdapter();

	@Override
	public void onAttach(Activity context) {
		// The host activity must implement ChangeCallBack; otherwise this cast throws
		// ClassCastException during attach.
		this.callBack = (ChangeCallBack) context;
		super.onAttach(context);
	}

	/**
	 * 初始化dialog
	 */
	protected void initDialog() {
		progresDialog = DialogUtil.showWithCancelProgressDialog(getActivity());
	}

	@Override
	public void onPause() {
		if (mCallBack != null) {
			mCallBack.close();
		}
		super.onPause();
	}

}
