/*
 * Base for the app's activities: it creates a progress dialog in onCreate, and mCallBack shows or
 * dismisses that dialog. onResume fills the shared SysApp.loginBean from saved JSON when it is
 * empty. resultHandle checks the network, shows the dialog through the given callback and posts
 * the request. It then turns the ResultBean reply into a Message for the caller's Handler, or into
 * a toast, and closes the dialog when the request finishes. The dialog exists only after onCreate;
 * before that the callbacks see null and do nothing.
 */
package com.lorvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gy.code.http.HttpCodeCallBack;
import com.gy.code.http.util.RequestUtils;
import com.lorvotia.R;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.LoginInfoBean;
import com.lorvotia.model.ResultBean;
import com.lorvotia.utils.DialogUtil;
import com.lorvotia.utils.NetWorkUtil;
import com.lorvotia.utils.PreferenceUtils;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.RequestCallBackUtils.ProgressCallBack;

import java.util.Map;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Set by initDialog during onCreate and shared by both callback methods.
	 */
	protected Dialog progresDialog;
	
	/**
	 * 请求的回调处理
	 */
	protected ProgressCallBack mCallBack = new ProgressCallBack() {
		@Override
		public void show() {
			// Skips the dialog while the activity is finishing, so it is not shown on a window
			// that is being torn down.
			if(this==null||isFinishing()) {
				return;
			}
			if (progresDialog != null && !progresDialog.isShowing()) {
				progresDialog.show();
			}
		}
		
		@Override
		public void close() {
			if(this==null||isFinishing()) {
				return;
			}
			if (progresDialog != null && progresDialog.isShowing()) {
				progresDialog.dismiss();
			}
		}
	};
	
	public <T extends View>T find(int id)
	{
		return (T)this.findViewById(id);
	}
	
	public void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化弹框
		initDialog();
		
	}

	/**
	 * 初始化dialog
	 */
	protected void initDialog() {
		progresDialog = DialogUtil.showWithCancelProgressDialog(this);
	}
	
	@Override
	protected void onResume() {
		//设置用户信息
		if(SysApp.loginBean == null) {
			// Parse errors are only printed and leave loginBean null, so the next onResume tries
			// again.
			try {
				String userInfo = PreferenceUtils.getUserInfo(this);
				if(!TextUtils.isEmpty(userInfo)) {
					SysApp.loginBean = JSON.parseObject(userInfo, LoginInfoBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
    	// Dismisses a dialog left open by a running request; the later onFinished close is then a
    	// no-op because the dialog is no longer showing.
    	mCallBack.close();
		super.onPause();
	}

	/**
	 * 处理响应返回的数据
	 * @param activity
	 * @param url 请求路径
	 * @param mapObj 请求参数对象
	 * @param mHandler 请求完毕的回调 更新ui的handler
	 * @param callBack 请求的回调处理
	 * @param type 判断handler携带的参数
	 */
	public void resultHandle(final Activity activity,String url,Map<String, Object> mapObj,final Handler mHandler ,ProgressCallBack callBack,final int type)
	{
		// A finished or missing activity returns silently, so the handler gets no message at all.
		if(activity==null||activity.isFinishing()) {
			return;
		}
		System.out.println("url = " + url);
		if(!NetWorkUtil.isNetworkAvailable(activity)) {
			RequestCallBackUtils.showMsg(activity, R.string.network_fail);
			return;
		}
		if(callBack != null)
		{
			callBack.show(); // 显示对话框
		}
		// One Message per request, filled and sent by whichever callback runs.
		final Message msg = new Message();
		RequestUtils.post(url, mapObj, new HttpCodeCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				if (result!=null) {
					System.out.println("result = " + result);
					ResultBean bean = JSON.parseObject(result,ResultBean.class);
					// Listed codes go to the handler, for example success 7 gives what=7,
					// obj=data, arg1=type, and then to RedirectUtils; any other code, such as 3,
					// only shows the server's msg as a toast.
					switch(bean.getSuccess())
					{
						case 1:
						case 2:
						case 6:
						case 7:
						case 9:
						case 10:
						case 11:
						case 2004:
							msg.what = bean.getSuccess();
							msg.obj = bean.getData();
							msg.arg1 = type;
							mHandler.sendMessage(msg); //发送消息
							RedirectUtils.handleMsg(activity, bean.getSuccess(), bean.getMsg()); // 页面路由
							break;
						default:
							if(activity!=null&&!activity.isFinishing()) {
								Toast.makeText(activity.getApplicationContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
							}
							break;
					}
				}else {
					// A null body is reported like onError: what=2 with obj null and arg1 left at
					// 0, not type.
					msg.what = 2;
					mHandler.sendMessage(msg); //发送消息
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				msg.what=2;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFinished() {
				// Runs after success or error, so the dialog closes on both paths.
				if(callBack != null)
				{
					callBack.close(); // 关闭对话框
				}
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
