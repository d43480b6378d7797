/*
 * Shows a single web page in a WebView, taking its address and caption from Intent extras, with
 * JavaScript on and a bridge object exposed to pages as "custmerInterface". Cookies from
 * SystemConfig are written into the CookieManager before the first load, and again before any
 * overridden navigation to the same host as the starting URL. Page titles drive the toolbar: a
 * "|1" or "|2" marker shows a save or edit button that runs script in the page. A page can ask for
 * a contact through the bridge, and the picked contact's numbers return to it as phoneToWeb calls
 * from onActivityResult.
 */
package com.lorvotia.activity.web;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gy.code.comfig.SystemConfig;
import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.utils.RedirectUtils;

/**
 * 通用web页面
 */
@SuppressLint("JavascriptInterface")
public class BrowserActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_title;
	private ImageView iv_go_back;
	
	private ImageView iv_save_edit;
	private WebView wv_browser;
	
	private String title = null;
	private String urls = null;
	
	private ProgressDialog proDialog = null;
	
	private final int REQUEST_CONTACT = 121;
	
	private int se = 0;
	/**
	 * Written by onReceivedTitle and read by onClick to pick the page function the toolbar button
	 * runs; it starts at 1, so save is the default before any marked title arrives.
	 */
	private int titleFlag = 1;  //1-保存
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_browser);
		initView();
		initListener();
	}
	
	private void initView(){
		
		title = getIntent().getStringExtra("title");
		// When no "url" extra is given, urls stays null and nothing is loaded.
		urls = getIntent().getStringExtra("url");
		se = getIntent().getIntExtra("se", 0);
		System.out.println("title = " + title + ", urls = " + urls);
		
		tv_title = (TextView)find(R.id.tv_title);
		iv_go_back = (ImageView)find(R.id.iv_go_back);
		iv_save_edit = (ImageView)find(R.id.iv_save_edit);
		wv_browser = (WebView)find(R.id.wv_browser);
		
		wv_browser.getSettings().setJavaScriptEnabled(true);
		
		// The bridge is added before loadUrl so the first page can already reach it as
		// window.custmerInterface.
		wv_browser.addJavascriptInterface(new AndroidInteractiveJs(this), "custmerInterface");
	
		
		// setCookie calls CookieSyncManager.getInstance(), which requires createInstance to have
		// run, so this has to come before the first setCookie.
		CookieSyncManager.createInstance(this);
		
		if(urls != null){
			// Cookies are set before loadUrl so the first request already carries them.
			setCookie(urls);
			wv_browser.loadUrl(urls);
		}
	}
	
	private void initListener(){
		iv_go_back.setOnClickListener(this);
		iv_save_edit.setOnClickListener(this);
		wv_browser.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("OverrideUrl = " + url);
				// Only the host part is compared: a link to another path on the starting host gets
				// the cookies, a link to any other host does not.
				if(TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(urls).getHost())){ //会话 Cookie 只给本页的站点
					setCookie(url);
				}
				// Any URL containing this path is never loaded; the title is cleared,
				// RedirectUtils.logout runs and the activity closes.
				if(url.contains("site/mnlogin.php")){ //退出
					tv_title.setText("");
					RedirectUtils.logout(BrowserActivity.this);
					finish();
				}else{
					view.loadUrl(url);
				}
				// Returning true after loading the URL ourselves keeps every link inside this
				// WebView instead of handing it to another app.
				return true;
			}
			
		});
		wv_browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				System.out.println("title = " + title);
				if(title != null){
					// The markers are checked in order, so a title holding both counts as save;
					// for "Order|2" the flag becomes 2, the edit icon shows and the caption reads
					// "Order".
					if(title.contains("|1")){  //保存
						titleFlag = 1;
						iv_save_edit.setVisibility(View.VISIBLE);
						iv_save_edit.setImageResource(R.drawable.ico_save);
					}else if(title.contains("|2")){  //编辑
						titleFlag = 2;
						iv_save_edit.setVisibility(View.VISIBLE);
						iv_save_edit.setImageResource(R.drawable.ico_edit);
					}else{
						iv_save_edit.setVisibility(View.GONE);
					}
					// Both markers are stripped whichever one matched, so the caption never shows
					// them.
					String str = title.replace("|1", "").replace("|2", "");
					tv_title.setText(str);
				}
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(100 == newProgress){
					if(proDialog != null){
						proDialog.dismiss();
					}
				}else{
					if(proDialog == null){
					}
				}
			}
		   
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_go_back:
			// Mirrors the hardware back key: step back through WebView history first, and close
			// only when there is none.
			if(wv_browser.canGoBack()){
				wv_browser.goBack();
			}else{
				finish();
			}
			break;
		case R.id.iv_save_edit:
			if(1 == titleFlag){
				// addSave() and edit() must be defined by the loaded page; the Java side only
				// triggers them.
				wv_browser.loadUrl("javascript:addSave()");
			}else if(2 == titleFlag){
				wv_browser.loadUrl("javascript:edit()");
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(wv_browser.canGoBack()){
				wv_browser.goBack();
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setCookie(String url){
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Each entry is set against the given URL, then sync() pushes the store to disk.
		for (String cookie : SystemConfig.cookies) { // 一次设一个 "name=value"
			cookieManager.setCookie(url, cookie);
		}
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Started from the page through the bridge; the picker's answer comes back in
	 * onActivityResult.
	 */
	private void startContact(){
		Intent pickIntent = new Intent();
		pickIntent.setAction(Intent.ACTION_PICK);
		pickIntent.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(pickIntent, REQUEST_CONTACT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every RESULT_OK result is handled as a contact pick, whatever its request code.
		if(resultCode == RESULT_OK){
			ContentResolver resolver = getContentResolver();
			Uri uri = data.getData();
			Cursor cursor = managedQuery(uri, null, null, null, null);
			cursor.moveToFirst();
			String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId =  cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			// Phone rows are selected by the _ID read from the picked contact row.
			Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			// One phoneToWeb call is made per number, so a contact with three numbers causes three
			// calls with the same name.
			while(phone.moveToNext()){
				String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// Both values are escaped so a quote in a name cannot end the JavaScript string
				// literal early.
				wv_browser.loadUrl("javascript:phoneToWeb('" + escapeJs(username) + "', '" + escapeJs(usernumber) + "')");
			}
			phone.close();
		}
	}
	
	// escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value){
		if(value == null){
			return null;
		}
		// Backslashes are doubled first; done last, the backslash added for a quote would be
		// doubled too, turning a'b into a\\'b instead of a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	public class AndroidInteractiveJs {  
        private Context mContext;  
          
        public AndroidInteractiveJs(Context context) {  
            mContext = context;  
        }  
          
        @JavascriptInterface  
        public void customerToPhone() {     
        	startContact();
        }  
    }

}
