/*
 * Fragment base that creates a progress dialog on its host activity in onCreate. mCallBack shows
 * or dismisses that dialog only while the host exists, is not finishing and the dialog is set.
 * onPause dismisses it, so a pending request cannot leave it on screen.
 */
package com.lorvotia.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.lorvotia.utils.DialogUtil;
import com.lorvotia.utils.RequestCallBackUtils.ProgressCallBack;

public class BaseDialogFragment extends Fragment {

	protected Dialog progresDialog;
	/**
	 * 请求的回调处理
	 */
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
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化dialog
	 */
	protected void initDialog() {
		// Called before super.onCreate; the fragment is already attached, so getActivity() returns
		// the host here.
		progresDialog = DialogUtil.showWithCancelProgressDialog(getActivity());
	}
	
	@Override
	public void onPause() {
		if(mCallBack != null)
		{
			mCallBack.close();
		}
		super.onPause();
	}
	
}
