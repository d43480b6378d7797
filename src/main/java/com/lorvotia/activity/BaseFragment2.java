/*
 * Same page template as BaseFragment without the progress dialog or host callback. onCreate passes
 * non-null arguments to initData, and onCreateView inflates getLayoutId and runs initView,
 * initListener, initAdapter in order.
 */
package com.lorvotia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment2 extends Fragment implements View.OnClickListener {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			initData(bundle);
		}
		super.onCreate(savedInstanceState);

	}
	public abstract void initData(Bundle bundle);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), null);
		bind(view);
		return view;
	}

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

	/**
	 * Unchecked cast to the caller's type; a mismatched view type fails with ClassCastException at
	 * the assignment.
	 */
	public <T extends View> T find(int id, View view) {
		return ((T) view.findViewById(id));
	}
}
