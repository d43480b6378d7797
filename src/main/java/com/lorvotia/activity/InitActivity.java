/*
 * Launch screen that decides where to send the user. When the stored login flag is set and the
 * network is up, it first requests the app version from the server, then posts an auto-login token
 * built from stored user data. Server replies come back through `resultHandle` as messages to one
 * `Handler`, which stores the parsed login bean in `SysApp` and calls `checkFinalWay` to open the
 * matching home, browser or login screen. Without the flag, a three-second delay leads to
 * `normalLoading`, which opens the guide page on first launch and the login page after that. The
 * `finish` field and `onDestroy` cleanup keep the routing from running twice or after the screen
 * is gone.
 */
package com.lorvotia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gy.code.comfig.SystemConfig;
import com.gy.code.http.HttpCodeCallBack;
import com.gy.code.http.util.RequestUtils;
import com.igexin.sdk.PushManager;
import com.lorvotia.R;
import com.lorvotia.activity.guidePage.GuidePageActivity;
import com.lorvotia.activity.home.SelectActivity;
import com.lorvotia.activity.login.BindWithLoginActivity;
import com.lorvotia.activity.login.LoginActivity;
import com.lorvotia.activity.setting.InitPwdActivity;
import com.lorvotia.activity.web.BrowserActivity2;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.AndroidVersion;
import com.lorvotia.model.LoginInfoBean;
import com.lorvotia.model.ResultBean;
import com.lorvotia.model.VersionInfo;
import com.lorvotia.push.getui.GeTuiIntentService;
import com.lorvotia.push.getui.GeTuiPushService;
import com.lorvotia.utils.NetWorkUtil;
import com.lorvotia.utils.NumUtils;
import com.lorvotia.utils.PreferenceUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.RomUtils;
import com.lorvotia.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;

public class InitActivity extends BaseActivity {

    /**
     * Opened lazily in `normalLoading`, which is the only place that reads or writes the
     * "app_info" preferences.
     */
    private SharedPreferences share = null;
    /**
     * Reused for whichever target screen is chosen last; each routing branch overwrites it before
     * calling `startActivity`.
     */
    private Intent mIntent = null;
    /**
     * Read from preferences in `onCreate`; it selects both the server round trip in `checkLogin`
     * and the branch taken in `checkFinalWay`.
     */
    private boolean isAutoLogin;
    private ImageView iv_init;
    /**
     * Taken from preferences saved on an earlier run; `initView` saves fresh metrics only after
     * this read.
     */
    private int screenWidth;
    private Dialog confirmDialog;
    private boolean isMobileLogin;
    /**
     * Holds the version string from the server reply; it becomes one Base64 segment of the
     * auto-login token.
     */
    private String version;
    private boolean isSuccessFullLogin; //自动登录是否成功
    private boolean finish; //是否已跳转并结束当前页面

    /**
     * Dispatches on `msg.what`, which `resultHandle` sets to the server's success code (1, 2, 6, 7
     * or 2004) or to 2 on failure; for code 1, `msg.arg1` carries the request type.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String data;

            switch (msg.what) {
                // Code 1 is success; arg1 tells which request answered: 1 normal login, 2
                // auto-login, 3 version query.
                case 1: //自动登录
                    switch (msg.arg1) {
                        case 1:
                            data = (String) msg.obj;
                            if (data != null) {
                                try {
                                    // A parse failure is only logged; the login still counts as
                                    // successful, so `checkFinalWay` runs with whatever bean
                                    // `SysApp` already held.
                                    SysApp.loginBean = JSON.parseObject(data, LoginInfoBean.class);

                                    if (SysApp.loginBean != null) {
                                        PreferenceUtils.saveUserInfo(InitActivity.this, JSON.toJSONString(SysApp.loginBean));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Must be set before `checkFinalWay`, which does nothing while an
                                // auto-login has not yet succeeded.
                                isSuccessFullLogin = true;

                                checkFinalWay();
                            }

                            break;
                        case 2:
                            data = (String) msg.obj;
                            if (data != null) {
                                try {
                                    // Unlike type 1, this reply is not written back to the saved
                                    // user info.
                                    SysApp.loginBean = JSON.parseObject(data, LoginInfoBean.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                isSuccessFullLogin = true;

                                checkFinalWay();
                            }

                            break;
                        case 3:
                            // The version reply starts the second request: only a non-null version
                            // string leads to `autoLoginParse`; otherwise no message follows and
                            // the screen stays up.
                            VersionInfo vinfo = (VersionInfo) msg.obj;

                            if (vinfo.data != null) {
                                if (vinfo.data.android != null) {
                                    AndroidVersion aversion = vinfo.data.android;
                                    version = aversion.version;
                                    if (version != null) {
                                        autoLoginParse(version, false);
                                    }
                                }
                            }

                            break;
                    }
                    break;
                // Code 6 asks the user to bind an account. `password_updated` equal to 2 means no
                // initial password exists, so the dialog's confirm step passes hasInitPwd=false to
                // the bind screen.
                case 6:  //是否修改密码
                    data = (String) msg.obj;
                    if (data != null) {
                        try {
                            SysApp.loginBean = JSON.parseObject(data, LoginInfoBean.class);

                            if (SysApp.loginBean != null) {
                                boolean hasInitPwd = true;
                                if (SysApp.loginBean.getPassword_updated() == 2) {
                                    hasInitPwd = false;
                                }

                                showConfirmDialog(false, hasInitPwd);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 7:
                // Codes 7 and 15 open the dialog in reset-password mode: isBind=true with
                // hasInitPwd=false selects the reset hint and routes confirm to `InitPwdActivity`.
                case 15: //弹出重设密码提示
                    data = (String) msg.obj;
                    if (data != null) {
                        try {
                            SysApp.loginBean = JSON.parseObject(data, LoginInfoBean.class);

                            if (SysApp.loginBean != null) {
                                showConfirmDialog(true, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // Failures arrive as what=2, which matches no case here, as do codes like 2004.
                // For example, a reply with success 2004 is forwarded as what=2004 and lands here,
                // opening the login page.
                default:
                    mIntent = new Intent(InitActivity.this, LoginActivity.class);
                    startActivity(mIntent);
                    finish();
                    break;
            }

            // Returning false leaves the message unconsumed, so the Handler's own `handleMessage`
            // also runs.
            return false;
        }
    });

    //自动登录校验
    private void autoLoginParse(String version, boolean check) {
        // Token layout: userId + random number + "_" + userName + first 30 chars of its MD5 + "_"
        // + Base64("wap") + "_" + Base64(version) + "_" + Base64(mobile).
        String userId = PreferenceUtils.getUserId(this);
        String randomNum = "" + NumUtils.createRandomNum();
        String userNameStr = PreferenceUtils.getUserName(this);

        // `substring(0, 30)` needs the digest string to be at least 30 characters long, or it
        // throws.
        String userNameMd5 = NumUtils.getMD5(userNameStr).substring(0, 30);
        String platBase64 = NumUtils.getBase64("wap");
        String verBase64 = NumUtils.getBase64(version);
        String mobileBase64 = NumUtils.getBase64(PreferenceUtils.getMobile(this));

        String mobileautologin_str = userId + randomNum + "_" + userNameStr + userNameMd5 + "_" + platBase64 + "_" + verBase64 + "_" + mobileBase64;

        // Removes CRLF and then lone LF line breaks that the Base64 pieces may carry, so the token
        // is sent as a single line.
        mobileautologin_str = mobileautologin_str.replaceAll("\r\n", "");
        mobileautologin_str = mobileautologin_str.replaceAll("\n", "");

        mobileAutoLogin(mobileautologin_str);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launcher starts the app while its task already exists, this copy closes itself
        // instead of stacking a second launch screen on the running task.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                Log.w("sss", "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_init);

        // Read before `initView` stores new metrics, so on the very first run this may still be
        // the stored default.
        screenWidth = PreferenceUtils.getScreenWidth(this);
        isAutoLogin = PreferenceUtils.getIsLogin(this);
        isMobileLogin = PreferenceUtils.getIsMobileLogin(this);
        initView();

        checkLogin();

        // Only the logged-out path is timed; the auto-login path waits for the server reply
        // instead of the three-second delay.
        if (!isAutoLogin) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkFinalWay();
                }
            }, 3000);
        }

        // Drops the shared request cookies so the fresh login does not carry an earlier session.
        if (SystemConfig.cookies != null) {
            SystemConfig.cookies.clear();
        }

        //如果是华为、小米、魅族手机，则不初始化个推
        if (!RomUtils.isHuaweiRom() && !RomUtils.isMiuiRom() && !RomUtils.isFlymeRom()) {
            // Push service registration uses the application context, so it is not tied to this
            // short-lived screen.
            PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);
        }
    }

    private void checkLogin() {
        if (isAutoLogin) {//描脸登录或手机登录
            // Offline with a stored login: shows a toast and falls back to the guide/login flow at
            // once instead of waiting.
            if (!NetWorkUtil.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                normalLoading();
            } else {
                getVersion();
            }
        }
    }

    private void initView() {
        iv_init = (ImageView) findViewById(R.id.iv_init);
        iv_init.setBackgroundResource(R.drawable.ico_init);

        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // Saves height, width and density for other screens; `screenWidth` in this class was
        // already read before this.
        PreferenceUtils.saveScreenInfo(this, dm.heightPixels, dm.widthPixels, dm.density);
    }

    /**
     * Posts the stored credentials as a form with act=save and platform wap; the reply comes back
     * with arg1=1, which the handler treats like an auto-login success and also saves.
     */
    private void normalCheck(String userName, String userPwd) {
        String url = "https://bs.example:443/index_json.php";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("act", "save");

        map.put("user_no", userName);
        map.put("user_pw", userPwd);
        map.put("version", SystemUtil.getVersion(this));
        map.put("platform", "wap");
        map.put("type", "c");

        RequestCallBackUtils.resultHandle(this, url, map, handler, mCallBack, 1);
    }

    private void checkFinalWay() {
        // The `finish` flag keeps this from routing twice, for example if more than one success
        // reply reaches the handler.
        if (!finish) {
            if (isAutoLogin) {
                // With auto-login on but no success yet, nothing happens; a later reply calls this
                // method again.
                if (isSuccessFullLogin) {
                    String module = null;
                    if (SysApp.loginBean != null) {
                        module = SysApp.loginBean.getModule();
                    }

                    //如果是总经理版，判断一下总经理的展业网接口是否通过
                    if (SysApp.loginBean.isGeneralManager()) {
                        // The general-manager case needs its interface check to return exactly
                        // "success"; any other text is shown as a toast and the user goes to
                        // login.
                        if ("success".equals(SysApp.loginBean.m0bsInterfaceMsg)) {
                            if (!TextUtils.isEmpty(SysApp.loginBean.m0bsUrl)) {
                                // A non-empty `m0bsUrl` is a relative path appended to the server
                                // base and opened in the in-app browser.
                                BrowserActivity2.start(this, "https://bs.example:443/" + SysApp.loginBean.m0bsUrl);
                            } else {
                                // Modules whose name ends with the `m2_suffix` string get the
                                // selection screen; all others go to the main screen.
                                if (module != null && module.endsWith(getString(R.string.m2_suffix))) {
                                    mIntent = new Intent(InitActivity.this, SelectActivity.class);
                                } else {
                                    mIntent = new Intent(InitActivity.this, MainActivity.class);
                                }
                                startActivity(mIntent);
                            }
                        } else { //返回的信息不是success。这种情况下不管是什么版本，都跳转到登录页
                            Toast.makeText(this, SysApp.loginBean.m0bsInterfaceMsg, Toast.LENGTH_SHORT).show();
                            mIntent = new Intent(InitActivity.this, LoginActivity.class);
                            startActivity(mIntent);
                        }
                    } else {
                        if (module != null && module.endsWith(getString(R.string.m2_suffix))) {
                            mIntent = new Intent(InitActivity.this, SelectActivity.class);
                        } else {
                            mIntent = new Intent(InitActivity.this, MainActivity.class);
                        }
                        startActivity(mIntent);
                    }

                    finish();
                    // Set after `finish()` so later calls see the screen as already routed.
                    finish = true;
                }
            } else {
                normalLoading();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Drops the pending three-second routing and any queued replies, so nothing calls
        // `startActivity` after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void normalLoading() {
        share = getSharedPreferences("app_info", Context.MODE_PRIVATE);

        // "flag" is false only until the first logged-out launch. That launch shows the guide page
        // and stores true, and later launches go straight to login.
        boolean flag = share.getBoolean("flag", false);

        if (flag) {
            mIntent = new Intent(InitActivity.this, LoginActivity.class);
        } else {
            mIntent = new Intent(InitActivity.this, GuidePageActivity.class);

            SharedPreferences.Editor editor = share.edit();
            editor.putBoolean("flag", true);
            // `commit` writes synchronously, so the flag is already stored before this screen
            // finishes.
            editor.commit();
        }

        startActivity(mIntent);
        finish();
    }

    private void mobileAutoLogin(String mobileautologin_str) {
        String url = "https://bs.example:443/index_json.php";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("act", "mobile_autologin");
        map.put("mobileautologin_str", mobileautologin_str);

        // Sent with type 2, which the handler reads as the auto-login reply.
        RequestCallBackUtils.loginHandle(this, url, map, handler, mCallBack, 2);
    }

    private void getVersion() {
        String url = "https://bs.example:443/appversion_json.php";
        // Posts with no parameters and no progress callback, through this class's `resultHandle`,
        // with type 3.
        resultHandle(this, url, null, handler, null, 3);
    }

    @Override
    public void resultHandle(Activity c, String url, Map<String, Object> mapObj, final Handler mHandler, final RequestCallBackUtils.ProgressCallBack callBack, final int type) {
        // Skips the request if the screen is already closing, so no reply is delivered to a
        // finished activity.
        if (null == c || c.isFinishing()) {
            return;
        }

        System.out.println("url = " + url);

        // Offline: only a message is shown and no handler message is sent, so the caller gets no
        // callback at all.
        if (!NetWorkUtil.isNetworkAvailable(c)) {
            RequestCallBackUtils.showMsg(c, R.string.network_fail);
        } else {
            if (callBack != null) {
                callBack.show();
            }

            // One message is created per request and filled in by whichever callback fires.
            final Message msg = new Message();

            RequestUtils.post(url, mapObj, new HttpCodeCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        System.out.println("result = " + result);

                        ResultBean bean = JSON.parseObject(result, ResultBean.class);
                        // Listed codes are forwarded with the code as `what`, the `zero` payload
                        // as `obj` and the request type as `arg1`; any other code shows the
                        // server's message and is reported as what=2.
                        switch (bean.getSuccess()) {
                            case 1:  //成功
                            case 2:
                            case 6:
                            case 7:
                            case 2004:
                                msg.what = bean.getSuccess();
                                msg.obj = bean.zero;
                                msg.arg1 = type;
                                mHandler.sendMessage(msg);
                                break;
                            default:
                                RequestCallBackUtils.showMsg(c, bean.getMsg());
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                                break;
                        }
                    } else {
                        // A null body counts as failure (what=2), which the handler turns into a
                        // jump to the login page.
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFinished() {
                    // Runs after success or error, so the progress indicator is always closed once
                    // it has been shown.
                    if (callBack != null) {
                        callBack.close();
                    }
                }
            });
        }
    }

    /*
     * 获取应用版本名称
     */
    public String getVerName(Context _context,String _package)
    {
        String verName = null;
        try {
            // Looks up the `versionName` of the given package; an unknown package is swallowed and
            // the method returns null.
            verName = _context.getPackageManager().getPackageInfo(_package, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }

    /**
     * 判断网络是否连接
     *
     * @param context
     * @return
     */
    public boolean isConnect(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when a manager exists, an active network is reported, and that network
        // is both connected and in the CONNECTED state; every other case returns false.
        if (connectivity != null) {
            // 获取网络连接管理的对象
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // 判断当前网络是否已经连接
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showConfirmDialog(boolean isBind, boolean hasInitPwd) {
        // Only builds a new dialog when none is showing, so repeated replies cannot stack dialogs;
        // the field is then replaced with the new one.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new Dialog(this, R.style.mydialog);

            View view = View.inflate(this, R.layout.confirm_login_dialog, null);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
            TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);

            // The reset-password hint appears only for isBind=true with hasInitPwd=false; every
            // other pairing shows the bind hint.
            if (isBind && !hasInitPwd) {
                tv_hint.setText(R.string.confirm_reset_pwd_page);
            } else {
                tv_hint.setText(R.string.confirm_bind_page);
            }

            tv_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }

                    // Cancelling always abandons the automatic flow and sends the user to the
                    // normal login page.
                    Intent intent = new Intent(InitActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            tv_confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }

                    // Bind mode (isBind=false) opens the bind screen and passes hasInitPwd on;
                    // reset mode opens the password screen marked as coming from binding.
                    if (!isBind) {
                        Intent intent = new Intent(InitActivity.this, BindWithLoginActivity.class);
                        intent.putExtra("hasInitPwd", hasInitPwd);
                        intent.putExtra("openLoginPage", false);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(InitActivity.this, InitPwdActivity.class);
                        intent.putExtra("openLoginPage", false);
                        intent.putExtra("fromBind", true);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            confirmDialog.setContentView(view);
            confirmDialog.show();

            // Size is changed after `show()`. With screenWidth 1080, for example, the dialog is
            // (int)(1080 * 0.9) = 972 pixels wide, with wrap-content height.
            WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
            params.width = (int) (screenWidth * 0.9);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            confirmDialog.getWindow().setAttributes(params);
        }
    }
}
