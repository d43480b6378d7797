package com.lorvotia.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.webviewlocalserver.WebViewLocalServer;
import com.gy.code.comfig.SystemConfig;
import com.gy.code.common.Callback;
import com.gy.code.http.HttpCodeCallBack;
import com.gy.code.http.util.RequestUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorvotia.R;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.activity.MainActivity;
import com.lorvotia.activity.home.SelectActivity;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.AndroidVersion;
import com.lorvotia.model.GoHome;
import com.lorvotia.model.LoginInfoBean;
import com.lorvotia.model.ResultBean;
import com.lorvotia.model.VersionInfo;
import com.lorvotia.service.AudioManager;
import com.lorvotia.service.MediaManager;
import com.lorvotia.utils.NetWorkUtil;
import com.lorvotia.utils.NumUtils;
import com.lorvotia.utils.PreferenceUtils;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.SizeUtil;
import com.lorvotia.utils.StringUtils;
import com.lorvotia.utils.TimeUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

@SuppressLint("NewApi")
public class BrowserFragment extends BaseFragment {

	private TextView tv_title;
	/**
	 * iv_save_edit shows a save or an edit icon depending on the page title's marker; clicking it
	 * calls the matching page function.
	 */
	private ImageView iv_go_back, iv_save_edit;
	private WebView wv_browser;

	private AssetManager assets;
	/**
	 * Serves bundled assets for intercepted requests; assets are registered with
	 * hostAssets("common") in initView before the first page loads.
	 */
	private WebViewLocalServer localServer;
	private WebViewLocalServer.AssetHostingDetails details;
	private Toast networkFailToast;
	private boolean hasAction;
	/**
	 * Load progress from 0 to 100; timeoutTask shows the failure toast only if this is still below
	 * 99 when it fires.
	 */
	private int pageProgress;
	private Button btnTry;
	private LinearLayout llHint;

	private PopupWindow voicePopWindow;

	private String title = null;
	private String urls = null;
	private String pageUrl = null; // 正在显示的网页
	private String orgId;
	private String version;
	private Callback.Cancelable downLoadVoiceCancelable;
	private final int REQUEST_CONTACT = 121;
	/*--------短信发送逻辑 start --------*/
	private static final String ACTION_SMS_SEND = "lab.sample.sms.send";
	private static final String ACTION_SMS_DELIVERY = "lab.sample.sms.delivery";
	private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";

	private SMSReceiver sendReceiver;
	private SMSReceiver deliveryReceiver;
	private SMSReceiver smsReceiver;
	/*--------短信发送逻辑 end --------*/

	private int se = 0;
	/**
	 * 1 means the current page offers save, 2 means it offers edit; set by setTitle from the title
	 * marker and read by onClick.
	 */
	private int titleFlag = 1;
	/**
	 * Base page-load timeout in milliseconds; onPageStarted schedules timeoutTask at this plus
	 * 2000, so 62000 ms after each page starts.
	 */
	private long timeout = 60 * 1000;
	/**
	 * msgId and businessId are set by msgToAndriod before an SMS is sent; sendMsgCallBack reports
	 * results only when both are non-null.
	 */
	private String msgId;
	private String businessId;
	private LinkedList<String> urlList = new LinkedList<String>();
	private String lastUrl;
	private String lastTitle;
	/**
	 * Stack of received page titles, one entry per onReceivedTitle call; back navigation pops the
	 * top entry and shows the one below it.
	 */
	private ArrayList<String> titleList = new ArrayList<String>();
	private IWXAPI api;

	/**
	 * Receives the result Messages of resultVersion and RequestCallBackUtils.resultHandle; arg1
	 * carries the request type passed as their last argument (2 auto-login, 3 version lookup, 1
	 * message callback). Any what value other than 1 and 666 goes to RedirectUtils.redirect, so
	 * error codes such as 2 or 2004 are handled there. Returning false lets the Handler's own
	 * handleMessage run afterward.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 666:
				showTimeOut();
				break;
			case 1:
				// Auto-login reply: the JSON becomes the global login bean, and a module ending in
				// "M2" opens SelectActivity and posts a logout event, while any other module posts
				// GoHome. A parse failure leaves the previous loginBean in place, and that bean
				// decides the branch.
				if (msg.arg1 == 2) {
					String data = (String) msg.obj;
					if (data != null) {
						try {
							SysApp.loginBean = JSON.parseObject(data,
									LoginInfoBean.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String module = null;
						if (SysApp.loginBean != null) {
							module = SysApp.loginBean.getModule();
						}
						if (module != null && module.endsWith("M2")) {
							Intent intent = new Intent(getActivity(),
									SelectActivity.class);
							startActivity(intent);
							EventBus.getDefault().post(new LogoutEvent());
						} else {
							EventBus.getDefault().post(new GoHome());
						}

					}
				} else if (msg.arg1 == 3) {
					// Version reply: resultVersion puts bean.zero in msg.obj. A non-null Android
					// version is stored and then used to start the auto-login request.
					VersionInfo vinfo = (VersionInfo) msg.obj;
					if (vinfo.data != null && vinfo.data.android != null) {
						AndroidVersion aversion = vinfo.data.android;
						version = aversion.version;
						if (aversion.version != null) {
							autoLoginParse(aversion.version, false);
						}
					}
				}
				break;
			default:
				RedirectUtils.redirect(getActivity(), msg.what);
				break;
			}
			return false;
		}
	});

	/**
	 * Runs after the delay set in onPageStarted. It always closes the progress callback and only
	 * shows the failure toast when the page did not get near completion.
	 */
	private Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			if (mCallBack != null) {
				mCallBack.close();
			}
			if (pageProgress < 99) {
				showTimeOut();
			}
		}
	};

	/**
	 * 显示网络失败提示
	 * 
	 */
	private void showTimeOut() {
		// Shows the toast only while the host activity is alive, since timeouts and errors can
		// arrive after the activity starts finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (networkFailToast != null)
				networkFailToast.show();
		}
	}

	@SuppressWarnings("unused")
	private void autoLoginParse(String version, boolean check) {
		String userId = PreferenceUtils.getUserId(getActivity());
		String randomNum = NumUtils.createRandomNum() + "";
		String userNameStr = PreferenceUtils.getUserName(getActivity());
		String userNameMd5 = NumUtils.getMD5(userNameStr).substring(0, 30);
		String platBase64 = NumUtils.getBase64("wap");
		String verBase64 = NumUtils.getBase64(version);
		String mobileBase64 = NumUtils.getBase64(PreferenceUtils
				.getMobile(getActivity()));

		String str = userId + randomNum + "_" + userNameStr + userNameMd5 + "_"
				+ platBase64 + "_" + verBase64 + "_" + mobileBase64;
		// 将回车换行去掉
		str = str.replaceAll("\r\n", "").replaceAll("\n", "");

		mobileAutoLogin(str);
	}

	private void mobileAutoLogin(String str) {

		// Posts the token with act=mobile_autologin; the reply comes back to handler as request
		// type 2.
		String url = "https://api.example:443/index_json.php";

		Map<String, Object> map = new HashMap<>();
		map.put("act", "mobile_autologin");
		map.put("mobileautologin_str", str);
		RequestCallBackUtils.resultHandle(getActivity(), url, map, handler,
				mCallBack, 2);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Receivers are registered on the host activity, not the fragment, and each must be
		// unregistered in onDestroy. Unregistering a receiver that was never registered throws
		// IllegalArgumentException, so the two methods must stay paired.
		super.onCreate(savedInstanceState);

		networkFailToast = Toast.makeText(getActivity(), R.string.network_fail,
				Toast.LENGTH_SHORT);
		localServer = new WebViewLocalServer(getActivity());
		sendReceiver = new SMSReceiver();
		IntentFilter sendFilter = new IntentFilter(ACTION_SMS_SEND);
		getActivity().registerReceiver(sendReceiver, sendFilter);

		deliveryReceiver = new SMSReceiver();
		IntentFilter deliveryFilter = new IntentFilter(ACTION_SMS_DELIVERY);
		getActivity().registerReceiver(deliveryReceiver, deliveryFilter);

		smsReceiver = new SMSReceiver();
		IntentFilter receiverFilter = new IntentFilter(ACTION_SMS_RECEIVER);
		getActivity().registerReceiver(smsReceiver, receiverFilter);

	}

	@Override
	public void onDestroy() {
		// Undoes the three registrations from onCreate and cancels any voice download still
		// running, so its callbacks no longer reach this fragment.
		getActivity().unregisterReceiver(sendReceiver);
		getActivity().unregisterReceiver(deliveryReceiver);
		getActivity().unregisterReceiver(smsReceiver);
		if (downLoadVoiceCancelable != null) {
			downLoadVoiceCancelable.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Puts the start URL and organisation id in the arguments bundle; initData reads them back
	 * under the same keys.
	 */
	public static BrowserFragment newInstance(String urls, String orgId) {

		BrowserFragment fragment = new BrowserFragment();
		Bundle bundle = new Bundle();
		bundle.putString("urls", urls);
		bundle.putString("orgId", orgId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void initData(Bundle arguments) {
		urls = arguments.getString("urls");
		orgId = arguments.getString("orgId");
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_web_browser;
	}

	@Override
	public void initView(View view) {
		System.out.println("title = " + title + ", urls = " + urls);

		assets = getActivity().getAssets();

		tv_title = (TextView) find(view, R.id.tv_title);
		iv_go_back = (ImageView) find(view, R.id.iv_go_back);
		iv_save_edit = (ImageView) find(view, R.id.iv_save_edit);

		wv_browser = (WebView) find(view, R.id.wv_browser);

		llHint = (LinearLayout) find(view, R.id.llHint);
		btnTry = (Button) find(view, R.id.btnTry);

		// Software rendering and the file and content access flags apply to every page. File-URL
		// access flags exist only from Jelly Bean on, so they are set behind the SDK check.
		wv_browser.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings settings = wv_browser.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(true);
			settings.setAllowUniversalAccessFromFileURLs(true);
		}

		// The page reaches these objects as window.local_obj and window.custmerInterface; only
		// their @JavascriptInterface methods are callable from script.
		wv_browser.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");
		wv_browser.addJavascriptInterface(new AndroidInteractiveJs(
				getActivity()), "custmerInterface");

		// With no start URL nothing loads and api stays null. shareToAndriod relies on api being
		// set here.
		if (urls != null) {

			details = localServer.hostAssets("common");

			System.out.println("urls = " + urls);
			setCookie(urls);
			wv_browser.loadUrl(urls);

			api = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER");
			api.registerApp("WX_APP_ID_PLACEHOLDER");
		}
	}

	/**
	 * Lets a page send HTML back to be logged under the tag "HTML".
	 */
	final class InJavaScriptLocalObj {

		@JavascriptInterface
		public void showSource(String html) {
			Log.d("HTML", html);
		}
	}

	@Override
	public void initListener() {

		iv_go_back.setOnClickListener(this);
		iv_save_edit.setOnClickListener(this);
		btnTry.setOnClickListener(this);

		// Routes page events back into the fragment: resource interception, link handling, load
		// progress, timeouts and error display.
		wv_browser.setWebViewClient(new WebViewClient() {


			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				System.out.println("WebResourceResponse = " + url);
				if (url.contains("localcss") && url.contains(".png")) {
					try {
						url = url.replace("localcss://",
								"http://androidplatform.net/assets/images/");
						System.out.println("resource = " + url);
						return localServer.shouldInterceptRequest(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (url.contains("localcss") && !url.contains(".png")) {

					try {
						url = url
								.replace("localcss://",
										"http://androidplatform.net/assets/style/");
						System.out.println("resource = " + url);
						return localServer.shouldInterceptRequest(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (url.contains("myapp")) {

					try {
						url = url.replace("myapp://",
								"http://androidplatform.net/assets/js/");
						System.out.println("resource = " + url);
						return localServer.shouldInterceptRequest(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (url.contains("androidplatform.net")) {
					try {
						System.out.println("resource = " + url);
						return localServer.shouldInterceptRequest(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				System.out.println("onFormResubmission =");
				super.onFormResubmission(view, dontResend, resend);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				System.out.println("doUpdateVisitedHistory = " + url);
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel(); // 证书校验失败时取消加载
			} 
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the URL itself. The login page
				// triggers a native logout, and tel: links place a call directly.
				boolean flag = false;
				if (url.contains("site/mnlogin.php")) {
					RedirectUtils.logout(getActivity());
					tv_title.setText("");
					flag = true;
				} else if (url.startsWith("tel:")) {
					// Before dialling, records into the StringUtils singleton a file name made of
					// the timestamp "yyyyMMddHHmmssSS", "_", a 3-digit random value and ".amr",
					// plus a goToCall flag and the bare number.
					StringUtils.get().fileName  = TimeUtils.getNowTimeString("yyyyMMddHHmmssSS")
							+ "_"
							+ NumUtils.getRamdom(3)
							+ ".amr";
					StringUtils.get().goToCall =  true;
					StringUtils.get().number  =  url.replace("tel:", "");
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse(url));
					startActivity(intent);
					flag = true;
				}

				return flag;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				System.out.println("onPageStarted = " + url);
				pageUrl = url;

				if (mCallBack != null) {
					mCallBack.show();
				}

				// Each new page restarts the timeout. Removing the pending task first keeps only
				// one timeout scheduled when pages start one after another.
				pageProgress = 0;
				handler.removeCallbacks(timeoutTask);
				handler.postDelayed(timeoutTask, timeout + 2000);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				System.out.println("onPageFinished");
				// Setting progress to 100 makes a later timeoutTask run close the progress
				// indicator without showing the failure toast.
				pageProgress = 100;
				hasAction = false;
				if (mCallBack != null) {
					mCallBack.close();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					// Stops and blanks the failed page and shows the hint panel; its retry button
					// (btnTry in onClick) hides the panel and reloads.
					showTimeOut();
					view.stopLoading();
					view.clearView();
					llHint.setVisibility(View.VISIBLE);
				}
			}

		});

		wv_browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				System.out.println("title = " + title);
				// Titles are pushed onto titleList so back navigation can restore the previous
				// one.
				if (title != null) {
					titleList.add(title);
					System.out.println("size =" + titleList.size());
					setTitle(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pageProgress = newProgress;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				new AlertDialog.Builder(getActivity())
						.setTitle("提示消息")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
										if (message.equals("登录超时，请重新登录！")
												|| message.equals("账号已在其他地方登录，自动退出！")
												|| message.equals("您已被管理人员踢出！")
												|| message.equals("密码已被修改，请重新登录！")
												|| message.equals("账号解绑手机退出！")
												|| message.equals("您不是总经理，访问受限！")
												|| message.equals("该总经理帐号未初始化，请与管理员联系！")
												|| message.equals("该总经理帐号密码未初始化，请先初始化！")) {
											RedirectUtils.logout(getActivity());
										}
									}
								}).setCancelable(false).create().show();
				return true;
			}

			// 处理confirm弹出框
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				final AlertDialog.Builder b = new AlertDialog.Builder(
						getActivity());
				b.setTitle("提示消息");
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				b.setNegativeButton(android.R.string.cancel,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}

		});
	}

	private void setTitle(String title) {

		// Titles carry an action marker: "|1" selects save and "|2" selects edit. For example,
		// "Order|2" sets titleFlag to 2, shows the edit icon and displays "Order". With no marker
		// the icon is hidden and titleFlag keeps its last value. Titles containing "/" still set
		// the icon but leave the displayed text unchanged.
		if (title.contains("|1")) {
			titleFlag = 1;
			iv_save_edit.setVisibility(View.VISIBLE);
			iv_save_edit.setImageResource(R.drawable.ico_save);
		} else if (title.contains("|2")) {
			titleFlag = 2;
			iv_save_edit.setVisibility(View.VISIBLE);
			iv_save_edit.setImageResource(R.drawable.ico_edit);
		} else {
			iv_save_edit.setVisibility(View.GONE);
		}
		String str = title.replace("|1", "").replace("|2", "");
		System.out.println("str = " + str);
		if (!str.contains("/")) {
			tv_title.setText(str);
		}
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the network-failure toast right away when offline, instead of waiting for the load
		// timeout.
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			showTimeOut();
		}
	}

	/**
	 * Returns false after navigating back in WebView history and true when there is no history to
	 * go back to. The cache mode is switched only around goBack, so the back step may use cached
	 * copies while other loads keep the default policy. Title trace: with titleList [A, B, C], C
	 * is removed and B (index size-2) is shown.
	 */
	public boolean onBackPress() {
					if (wv_browser.canGoBack()) {
						wv_browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
						wv_browser.goBack();
						wv_browser.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
						int size = titleList.size();
						if (size > 1) {
							titleList.remove(size - 1);
							String currTitle = titleList.get(size - 2);
							setTitle(currTitle);
						}
						return false;
					}else {
					   return true;
					}
	}

	// 页面接收数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result with RESULT_OK is treated as a picked contact. Its display name and id are
		// read from the first row, then each phone number stored for that contact id is pushed to
		// the page's phoneToWeb function, one call per number.
		if (resultCode == getActivity().RESULT_OK) {
			try {
				ContentResolver resolver = getActivity()
						.getContentResolver();
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = getActivity().managedQuery(contactData, null,
						null, null, null);
				cursor.moveToFirst();
				int nameIndex = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				int idIndex = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);

				String username = cursor.getString(nameIndex);
				String contactId = cursor.getString(idIndex);
				// 转义后再拼入脚本，避免名字中的引号破坏脚本
				String safeName = String.valueOf(username).replace("\\", "\\\\")
						.replace("'", "\\'");
				Cursor phone = resolver
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null, null);
				while (phone.moveToNext()) {
					String usernumber = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Spaces are removed from the number, and backslashes and single quotes are
					// escaped for the single-quoted script argument. For example, O'Neil becomes
					// O\'Neil.
					usernumber = usernumber.replace(" ", "");
					usernumber = usernumber.replace("\\", "\\\\").replace("'", "\\'");
					wv_browser.loadUrl("javascript:phoneToWeb('" + safeName
							+ "', '" + usernumber + "')");

				}
				phone.close();
			} catch (Exception e) {
				// Any failure, such as a null intent, an empty cursor or a missing column, ends in
				// this toast, and no number is sent to the page.
				Toast.makeText(getActivity(), "添加失败，请重试", Toast.LENGTH_LONG)
						.show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTry:
			llHint.setVisibility(View.GONE);
			wv_browser.reload();
			break;
		case R.id.iv_go_back:
			// Same history and title handling as onBackPress. When there is no history, control
			// passes to the host through callBack.goBack().
			if (wv_browser.canGoBack()) {
				wv_browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				wv_browser.goBack();
				wv_browser.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				int size = titleList.size();
				if (size > 1) {
					titleList.remove(size - 1);
					String currTitle = titleList
							.get(size - 2);
					setTitle(currTitle);
				}
			}else {
				if (callBack != null) {
					callBack.goBack();
				}
			}
			
			break;
		case R.id.iv_save_edit:
			// Calls addSave() or edit() in the page, depending on the marker of the last title
			// set.
			if (1 == titleFlag) {
				// 保存
				wv_browser.loadUrl("javascript:addSave()");
			} else if (2 == titleFlag) {
				// 编辑
				wv_browser.loadUrl("javascript:edit()");
			}
			break;
		}
	}

	private void setCookie(String url) {
		try {
			// Clears every stored cookie before applying the app's cookies to the given URL, so
			// the WebView session matches SystemConfig.cookies only. The cookies are joined with
			// ", " into one setCookie call. Exceptions are ignored and the page still loads.
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeAllCookie();
			String cookies = null;
			if (SystemConfig.cookies != null) {
				cookies = TextUtils.join(", ", SystemConfig.cookies);
				cookieManager.setCookie(url, cookies);
			}
			CookieSyncManager.getInstance().sync();

		} catch (Exception e) {
		}
	}

	// 选择联系人
	private void startContact() {
		// The picked contact arrives in onActivityResult.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.PICK");
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, REQUEST_CONTACT);
	}

	/**
	 * Chooses the next screen from the module of the logged-in user: a module ending in the
	 * m2_suffix string opens SelectActivity, and any other module opens MainActivity. The host
	 * activity is then finished through callBack.
	 */
	private void enterMainAct() {
		String module = null;
		if (SysApp.loginBean != null) {
			module = SysApp.loginBean.getModule();
		}

		Intent mIntent = null;
		if (module != null && module.endsWith(getString(R.string.m2_suffix))) {
			mIntent = new Intent(getActivity(), SelectActivity.class);
		} else {
			mIntent = new Intent(getActivity(), MainActivity.class);
		}
		startActivity(mIntent);

		if (callBack != null) {
			callBack.finishActivity();
		}
	}

	/**
	 * The file name is the last path segment of voicePath. For example, ".../v/123.amr" is looked
	 * up as AUDIO_DIR/123.amr. A local file opens the player popup unless one is already showing.
	 * A missing file is downloaded when isDownLoad is true, and on success playVoice is called
	 * again with false, so a second miss shows the failure toast instead of downloading again.
	 */
	private void playVoice(final String voicePath, final boolean isDownLoad) {
		if (!TextUtils.isEmpty(voicePath)) {
			String[] strs = voicePath.split("/");
			if (strs != null && strs.length > 0) {
				String voiceName = strs[strs.length - 1];
				if (!TextUtils.isEmpty(voiceName)) {
					final String localVoicePath = AudioManager.AUDIO_DIR + "/"
							+ voiceName;
					File file = new File(localVoicePath);
					if (file.exists()) {
						if (voicePopWindow == null
								|| !voicePopWindow.isShowing()) {
							View view = View.inflate(getActivity(),
									R.layout.popu_play_voice, null);
							final SeekBar seekBar = (SeekBar) view
									.findViewById(R.id.seekBar);
							final TextView tv_maxTime = (TextView) view
									.findViewById(R.id.tv_maxTime);
							final TextView tv_time = (TextView) view
									.findViewById(R.id.tv_time);
							final Button btn_control = (Button) view
									.findViewById(R.id.btn_control);
							// The popup spans the screen width and is 150dp tall. A background
							// drawable and outside-touchable setting let a tap outside dismiss it,
							// and dismissing releases the shared player.
							int width = getResources().getDisplayMetrics().widthPixels;
							voicePopWindow = new PopupWindow(view, width,
									SizeUtil.dip2px(SysApp.mApplication, 150f));
							voicePopWindow.setContentView(view);
							voicePopWindow.setBackgroundDrawable(new BitmapDrawable());
							voicePopWindow.setAnimationStyle(-1);
							voicePopWindow.setFocusable(true);
							voicePopWindow.setOutsideTouchable(true);
							voicePopWindow
									.setOnDismissListener(new PopupWindow.OnDismissListener() {

										@Override
										public void onDismiss() {
											MediaManager.getInstance()
													.release();
										}
									});
							voicePopWindow.showAtLocation(wv_browser,
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

							// Treats a millisecond count as a date and prints its minutes and
							// seconds. For example, 75000 ms shows as 01:15 in a time zone with a
							// whole-hour offset.
							final SimpleDateFormat formatter = new SimpleDateFormat(
									"mm:ss");
							// 监听播放进度
							MediaManager
									.getInstance()
									.setListener(
											new MediaManager.OnControlListener() {

												@Override
												public void onStartListener(
														MediaPlayer mp,
														int maxLength) {
													if (seekBar != null
															&& tv_maxTime != null) {
														// The seek bar's range is the clip length, and
														// position updates from MediaManager move the bar
														// within it.
														seekBar.setMax(maxLength);
														String ms = formatter
																.format(maxLength);
														tv_maxTime.setText("/"
																+ ms);
													}

												}

												@Override
												public void onCompletionListener(
														MediaPlayer mp) {
													if (seekBar != null
															&& btn_control != null) {
														seekBar.setProgress(seekBar
																.getMax());
														btn_control
																.setBackgroundResource(R.drawable.ic_pause);
													}
												}

												@Override
												public void onPositionChangeListener(
														MediaPlayer mp,
														int position) {
													if (seekBar != null) {
														seekBar.setProgress(position);
													}
												}
											});

							// 播放控制
							btn_control
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// 0: 空闲, 2: 播放中, 3: 已暂停
											switch (MediaManager.getInstance()
													.getState()) {
											case MediaManager.STATE_IDLE:
												MediaManager.getInstance()
														.playSound(
																localVoicePath);
												btn_control
														.setBackgroundResource(R.drawable.ic_play);
												break;
											case MediaManager.STATE_PLAYING:
												MediaManager.getInstance()
														.pause();
												btn_control
														.setBackgroundResource(R.drawable.ic_pause);
												break;
											case MediaManager.STATE_PAUSED:
												MediaManager.getInstance()
														.resume();
												btn_control
														.setBackgroundResource(R.drawable.ic_play);
												break;
											default:
												break;
											}
										}
									});

							// seekBar拖动事件
							seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

								@Override
								public void onProgressChanged(SeekBar seekBar,
										int progress, boolean fromUser) {
									String ms = formatter.format(progress);
									tv_time.setText(ms);
								}

								@Override
								public void onStartTrackingTouch(
										SeekBar seekBar) {
									// While the user drags the bar, MediaManager is told a drag is
									// in progress. On release it seeks to the dragged position.
									MediaManager.getInstance()
											.setSeekBarIsChanging(true);
								}

								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
									MediaManager.getInstance()
											.setSeekBarIsChanging(false);
									MediaManager.getInstance().seekTo(
											seekBar.getProgress());
								}
							});

							// Playback starts as soon as the popup is built, so the idle branch of
							// the button is needed only after playback returns to idle.
							MediaManager.getInstance().playSound(localVoicePath);
						}
					} else {
						if (!isDownLoad) {
							Toast.makeText(getActivity(), R.string.voice_down_fail,
									Toast.LENGTH_SHORT).show();
						} else {
							final ProgressDialog pd = new ProgressDialog(
									getActivity());
							pd.setMessage("加载中...");
							pd.setCanceledOnTouchOutside(false);
							pd.show();

							// The handle is kept so onDestroy can cancel the download. onFinished
							// and onCancelled both dismiss the loading dialog.
							downLoadVoiceCancelable = RequestUtils
									.downLoadFile(
											voicePath,
											AudioManager.AUDIO_DIR + "/"
													+ voiceName,
											new Callback.ProgressCallback<File>() {

												@Override
												public void onStarted() {

												}

												@Override
												public void onLoading(
														long total,
														long current,
														boolean isDownloading) {

												}

												@Override
												public void onSuccess(File result) {
													playVoice(voicePath, false);
												}

												@Override
												public void onError(
														Throwable ex,
														boolean isOnCallback) {
													Toast.makeText(
															getActivity(),
															R.string.voice_down_fail,
															Toast.LENGTH_SHORT)
															.show();
												}

												@Override
												public void onCancelled(
														Callback.CancelledException cex) {
													if (pd != null
															&& pd.isShowing()) {
														pd.dismiss();
													}
												}

												@Override
												public void onFinished() {
													if (pd != null
															&& pd.isShowing()) {
														pd.dismiss();
													}
												}

												@Override
												public void onWaiting() {

												}
											});
						}
					}
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Releases the shared player when the view goes away, even if the popup was never
		// dismissed.
		MediaManager.getInstance().release();
		super.onDestroyView();
	}

	/**
	 * Reports an SMS outcome only after the page has supplied both ids through msgToAndriod;
	 * before that, results are dropped.
	 */
	private void sendMsgCallBack(String resultId, String result) {
		if (businessId != null && msgId != null)
			getMsgCallBack(resultId, result, businessId, msgId);
	}

	/**
	 * Returns the type followed by the current millisecond count, or the count alone when type is
	 * null, giving each share request a distinct id.
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void getMsgCallBack(String resultId, String result,
			String bussinessId, String msgId) {

		// The reply arrives at handler with request type 1.
		String url = "https://callback.example:443/interface/callBackMsg.json";
		Map<String, Object> map = new HashMap<>();
		map.put("resultId", resultId);
		map.put("result", result);
		map.put("bussinessId", bussinessId);
		map.put("msgId", msgId);
		RequestCallBackUtils.resultHandle(getActivity(), url, map, handler,
				mCallBack, 1);
	}

	private void sendSms(final String customermobile, final String msg_content) {
		// All chunks share the same send and delivery PendingIntents, which broadcast to the
		// receivers registered in onCreate. Each chunk's result is reported separately, so a
		// message sent as three chunks produces three toasts and three callbacks.
		final SmsManager smsMag = SmsManager.getDefault();
		Intent sendIntent = new Intent(ACTION_SMS_SEND);
		final PendingIntent sendPI = PendingIntent.getBroadcast(getActivity()
				.getApplicationContext(), 0, sendIntent, 0);

		Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
		final PendingIntent deliveryPI = PendingIntent.getBroadcast(
				getActivity().getApplicationContext(), 0, deliveryIntent, 0);
		
			// Chunks are sent one second apart: the first right away, then after 1000 ms, 2000 ms
			// and so on. An empty message produces no chunks and sends nothing.
			ArrayList<String> contentList = getDivLines(msg_content, 68);
			long delay = 0;
			for (final String message : contentList) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						smsMag.sendTextMessage(customermobile, null, message,
								sendPI, deliveryPI);
					}
				}, delay);
				delay += 1000;
			}

	}

	/**
	 * Splits text into pieces of the given length, with the remainder as the last piece. For
	 * example, 150 characters with length 68 gives 68, 68 and 14. A length that divides evenly
	 * adds no empty remainder.
	 */
	private ArrayList<String> getDivLines(String inputString, int length) {
		ArrayList<String> divList = new ArrayList<String>();
		int difLength = inputString.length() % length;
		int number = (int) Math.floor(inputString.length() / length);
		for (int index = 0; index < number; index++) {
			String childStr = inputString.substring(index * length,
					(index + 1) * length);
			System.out.println(childStr);
			divList.add(childStr);
		}
		if (difLength > 0) {
			String cStr = inputString.substring(number * length,
					inputString.length());
			divList.add(cStr);
		}
		return divList;
	}

	/**
	 * One class serves all three registrations and branches on the intent action. Send success
	 * reports result "1". Every listed send or delivery failure goes through fail(), which reports
	 * "2". An incoming SMS only has the service-center number of its first PDU logged.
	 */
	public class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String actionName = intent.getAction();
			final int resultCode = this.getResultCode();
			if (actionName.equals(ACTION_SMS_SEND)) {
				switch (resultCode) {
				case Activity.RESULT_OK:
					Toast.makeText(getActivity(), R.string.msg_sent_ok,
							Toast.LENGTH_SHORT).show();
					sendMsgCallBack("1", StringUtils.get().getString(R.string.sent_ok));
					System.out.println("/n[Send]SMS Send:Successed!");
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					fail();
					System.out
							.println("/n[Send]SMS Send:RESULT_ERROR_GENERIC_FAILURE!");
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					fail();
					System.out.println("/n[Send]SMS Send:RESULT_ERROR_NO_SERVICE!");
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					fail();
					System.out.println("/n[Send]SMS Send:RESULT_ERROR_NULL_PDU!");
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					fail();
					break;
				}
			} else if (actionName.equals(ACTION_SMS_DELIVERY)) {
				switch (resultCode) {
				case Activity.RESULT_OK:
					System.out.println("/n[Delivery]SMS Delivery:Successed!");
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					fail();
					System.out
							.println("/n[Delivery]SMS Delivery:RESULT_ERROR_GENERIC_FAILURE!");
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					fail();
					System.out
							.println("/n[Delivery]SMS Delivery:RESULT_ERROR_NO_SERVICE!");
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					fail();
					System.out
							.println("/n[Delivery]SMS Delivery:RESULT_ERROR_NULL_PDU!");
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					fail();
					System.out
							.println("/n[Delivery]SMS Delivery:RESULT_ERROR_RADIO_OFF!");
					break;
				}
				System.out.println("/n正在等待下行短信...");
			} else if (actionName.equals(ACTION_SMS_RECEIVER)) {
				System.out.println("[Receiver]result = " + resultCode);
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Object[] myOBJpdus = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[myOBJpdus.length];
					for (int i = 0; i < myOBJpdus.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) myOBJpdus[i]);
					}
					SmsMessage message = messages[0];
					System.out.println("/n短信服务中心号码为："
							+ message.getServiceCenterAddress());
				}

			}
		}
	}

	/**
	 * Used for both send and delivery failures, so one failed chunk can produce two failure
	 * reports.
	 */
	private void fail() {
		Toast.makeText(getActivity(), R.string.msg_sent_fail,
				Toast.LENGTH_SHORT).show();
		sendMsgCallBack("2", StringUtils.get().getString(R.string.sent_fail));
	}

	/**
	 * Unchecked cast: the caller's target type must match the view with that id, or a
	 * ClassCastException occurs at the assignment.
	 */
	public <T extends View> T find(View view, int id) {
		return (T) view.findViewById(id);
	}

	// 版本号
	private void getVersion() {

		String url = "https://api.example:443/appversion_json.php";
		resultVersion(getActivity(), url, null, handler, mCallBack, 3);
	}

	/**
	 * Posts the request and turns the JSON "success" code into handler.what: 1, 6 and 7 keep their
	 * value, and 2 and 2004 map to themselves. Any other code shows the server message and sends
	 * nothing. A null body or a network error sends what=2. Only what=1 reaches the parsing branch
	 * in handler; the other codes go to RedirectUtils.redirect. The check for a live activity
	 * happens before any request is made.
	 */
	public void resultVersion(final Activity c, String url, Map<String, Object> mapObj, final Handler mHandler,
			final RequestCallBackUtils.ProgressCallBack callBack, final int type) {
		if (c == null || c.isFinishing()) {
			return;
		}
		System.out.println("url = " + url);
		if (!NetWorkUtil.isNetworkAvailable(c)) {
			RequestCallBackUtils.showMsg(c, R.string.network_fail);
			return;
		} else {
			if (callBack != null) {
				callBack.show();
			}

			final Message msg = new Message();
			RequestUtils.post(url, mapObj, new HttpCodeCallBack<String>() {

				@Override
				public void onFinished() {
					if (callBack != null) {
						callBack.close();
					}
				}

				@Override
				public void onSuccess(String result) {
					if (result != null) {
						System.out.println("result = " + result);
						ResultBean bean = JSON.parseObject(result,
								ResultBean.class);
						switch (bean.getSuccess()) {
						case 2:
							msg.what = 2;
							break;
						case 1:
						case 6:
						case 7:
							msg.what = bean.getSuccess();
							break;
						case 2004:
							msg.what = 2004;
							break;
						default:
							if (c != null && !c.isFinishing())
								RequestCallBackUtils
										.showMsg(c, bean.getMsg());
							return;
						}
						msg.obj = bean.zero;
						msg.arg1 = type;
						mHandler.sendMessage(msg);
					} else {
						msg.what = 2;
						mHandler.sendMessage(msg);
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			});
		}

	}

	/**
	 * Bridge methods run on the WebView's JavaBridge thread, not the main thread.
	 */
	public class AndroidInteractiveJs {
		private Context mContext;

		public AndroidInteractiveJs(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void brandToAndriod() {
			enterMainAct();
		}

		@JavascriptInterface
		public void custToAndriod(String customerid, String customername) {
			// The chosen customer is stored in the StringUtils singleton for use elsewhere in the
			// app.
			StringUtils.get().customName = customername;
			StringUtils.get().customId = customerid;
		}

		@JavascriptInterface
		public void playVoiceToAndroid(final String voicePath) {
			// 网页桥的方法在 JavaBridge 线程上调用，弹窗和对话框要在主线程上建
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					playVoice(voicePath, true);
				}
			});
		}

		@JavascriptInterface
		public void customerToPhone() {
			startContact();
		}

		@JavascriptInterface
		public void msgToAndriod(String business_id, String msg_id,
				String customermobile, String msg_content) {
			System.out.println(business_id + "," + msg_id + ","
					+ customermobile + " , " + msg_content);
			// Sends SMS only when the current page's host matches the host of the start URL. If no
			// page has started yet, pageUrl is null and the check is skipped.
			if (pageUrl != null && !TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(urls).getHost())) {
				return; // 只替本应用打开的站点上的网页发短信
			}
			businessId = business_id;
			msgId = msg_id;
			sendSms(customermobile, msg_content);
		}

		@JavascriptInterface
		public void shareToAndriod(String text) {
			// 初始化一个WXTextObject对象
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;
			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = text;

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			req.scene = 0;
			// 调用api接口发送数据到微信
			api.sendReq(req);

		}

		@JavascriptInterface
		public void phoneToAndriod(String name, String remark, String phone) {
			System.out.println("aa= " + phone);
			// Dashes are removed from the number. A non-empty remark is added to the name in
			// parentheses, so "Store" with remark "north" is saved as "Store(north)". The system
			// insert screen opens prefilled, and the user confirms there.
			phone = phone.replace("-", "");
			Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			if (!TextUtils.isEmpty(remark)) {
				intent.putExtra(ContactsContract.Intents.Insert.NAME, name + "(" + remark + ")");
			} else {
				intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
			}
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
			startActivity(intent);
		}
	}

}
