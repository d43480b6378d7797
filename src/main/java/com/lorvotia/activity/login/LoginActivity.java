/*
 * Drives a login screen with two tabs: account-and-password login, and phone login with a dynamic
 * code. Each request goes through RequestCallBackUtils with mHandler as the reply target. The
 * handler parses the JSON reply into beans, stores the login in SysApp.loginBean, saves
 * preferences and opens the next screen. Phone login takes two steps: mobileCheck asks which user
 * numbers belong to the phone, chooseUserLogin lets the user pick one, and mobileLogin sends the
 * final login. The fields userName, userPwd, useMobileLogin, count and flag are written on the
 * click path and read again when replies or countdown ticks reach the handler.
 */
package com.lorvotia.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.activity.MainActivity;
import com.lorvotia.activity.home.SelectActivity;
import com.lorvotia.activity.setting.InitPwdActivity;
import com.lorvotia.activity.web.BrowserActivity2;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.LoginCheckUserBean;
import com.lorvotia.model.LoginInfoBean;
import com.lorvotia.utils.PreferenceUtils;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.SizeUtil;
import com.lorvotia.utils.SystemUtil;
import com.lorvotia.widget.DrawableCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The activity itself is the click listener for the five views registered in initListener, and
 * onClick dispatches on the view id.
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
    private Button btn_login_normal, btn_login_mobile, btn_get_pwd;
    private Intent mIntent = null;
    private EditText ed_account, ed_pwd, ed_phone, ed_d_pwd;
    private DrawableCheckBox ck_forget, ck_forget_mobile;
    private TextView tv_forget, tv_unbind, tv_title, tv_list, tvSelect;

    private View dropView;
    /**
     * Sent unchanged as the autologin parameter in both phone-login requests, because nothing in
     * this class reassigns it.
     */
    private int autologin = 1;
    private List<String> vlist = new ArrayList<String>();

    /**
     * dialog holds the account-selection dialog built by chooseUserLogin. confirmDialog holds the
     * bind or initial-password confirmation built by showConfirmDialog.
     */
    private Dialog dialog = null, confirmDialog;
    private PopupWindow window;
    private SharedPreferences sharedPreferences;
    private Editor editor;
    /**
     * userName is filled either from saved preferences in onCreate or from the account field in
     * normalCheck, and the login reply writes it back to preferences. tempUserNo holds the row
     * currently picked in the selection dialog.
     */
    private String userName, tempUserNo;

    /**
     * The what code for countdown ticks posted by ThreadShow. It must differ from the other what
     * values the handler switches on (1, 6, 7 and 15).
     */
    private final int COUNT_CHECK_CODE = 111;
    private TextView tv_cancel, tv_confirm;
    private ListView listView1, lv_user_account;
    private LinearLayout ll_list;

    private RadioGroup rg_login;
    private View normal, mobile;
    private View line1, line2;
    private FrameLayout container;
    /**
     * isMobileLogin is the saved preference that picks the starting tab and blocks the credential
     * restore. useMobileLogin records which login button was pressed last, so the handler knows
     * which remember checkbox to read and what to save.
     */
    private boolean isMobileLogin, useMobileLogin;
    /**
     * Read from preferences, not from the display, and used to make the confirmation dialog 90% of
     * this width.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initLoginPage runs, because that method uses it to decide which tab view to
        // attach first.
        isMobileLogin = PreferenceUtils.getIsMobileLogin(this);
        setContentView(R.layout.activity_login);
        // Order matters: initView finds the container, radio group and indicator lines that
        // initLoginPage uses. initListener needs the buttons that initLoginPage inflates.
        initView();
        initLoginPage();
        initListener();
        RedirectUtils.clear(this);
        // Saved account credentials are filled in only when the account tab is the starting mode
        // and the remember checkbox is checked after inflation.
        if (ck_forget.isChecked() && !isMobileLogin) {
            // The same "userInfos" file the handler writes after an account login. There userPwd
            // is stored only when remember was checked and is null otherwise, so an empty password
            // field here means it was not remembered.
            sharedPreferences = getSharedPreferences("userInfos", Context.MODE_PRIVATE);
            userName = sharedPreferences.getString("userName", null);
            userPwd = sharedPreferences.getString("userPwd", null);
            if (!TextUtils.isEmpty(userName)) {
                ed_account.setText(userName);
            }
            if (!TextUtils.isEmpty(userPwd)) {
                ed_pwd.setText(userPwd);
            }
        }
    }

    private void initView() {
        tv_title = find(R.id.tv_title);
        rg_login = find(R.id.rg_login);
        line1 = find(R.id.line1);
        line2 = find(R.id.line2);
        container = find(R.id.container);
        tv_title.setText(R.string.login_title);

        screenWidth = PreferenceUtils.getScreenWidth(this);
    }

    /**
     * Both tab layouts are inflated once, with attachToRoot false, so the radio listener can swap
     * the same instances in and out of the container. Text typed in one tab therefore survives
     * switching tabs.
     */
    private void initLoginPage() {
        LayoutInflater inflater = LayoutInflater.from(this);

        /* 常规登陆 */
        normal = inflater.inflate(R.layout.login_normal, container, false);
        btn_login_normal = (Button) normal.findViewById(R.id.btn_login_normal);
        ed_account = (EditText) normal.findViewById(R.id.ed_account);
        ed_pwd = (EditText) normal.findViewById(R.id.ed_pwd);
        tv_forget = (TextView) normal.findViewById(R.id.tv_forget);
        ck_forget = (DrawableCheckBox) normal.findViewById(R.id.ck_forget);

        /* 手机快捷登陆 */
        mobile = inflater.inflate(R.layout.login_mobile, container, false);
        btn_login_mobile = (Button) mobile.findViewById(R.id.btn_login_mobile);
        ck_forget_mobile = (DrawableCheckBox) mobile.findViewById(R.id.ck_forget_mobile);
        tv_unbind = (TextView) mobile.findViewById(R.id.tv_unbind);
        ed_phone = (EditText) mobile.findViewById(R.id.ed_phone);
        ed_d_pwd = (EditText) mobile.findViewById(R.id.ed_d_pwd);
        btn_get_pwd = (Button) mobile.findViewById(R.id.btn_get_pwd);

        // rg_login.check runs here before initListener attaches changeListener, so the listener
        // does not fire. refreshMobile is called directly to move the indicator to the phone tab.
        if (isMobileLogin) {
            refreshMobile();
            container.addView(mobile);
            rg_login.check(R.id.rb_mobile);
        } else {
            container.addView(normal);
        }
    }

    private void initListener() {
        btn_login_normal.setOnClickListener(this);
        btn_login_mobile.setOnClickListener(this);
        tv_unbind.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        btn_get_pwd.setOnClickListener(this);
        rg_login.setOnCheckedChangeListener(changeListener);
    }

    /**
     * The tv_confirm case only dismisses dialog. The get-code, phone-login and account-login cases
     * send network requests. The unbind and forget cases open their own screens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_confirm:
            if (dialog != null) {
                dialog.dismiss();
            }
            break;
        case R.id.btn_get_pwd:
            getDynamicPwd();
            break;
        case R.id.btn_login_mobile:
            // Set before the request so the reply handled later in mHandler knows this was a phone
            // login. The phone-mode preference is saved here already, before any reply arrives, so
            // the next launch opens the phone tab even if this login fails.
            useMobileLogin = true;
            PreferenceUtils.saveIsMobileLogin(this, true);
            mobileCheck();
            break;
        case R.id.tv_unbind:
            mIntent = new Intent(this, UnbindActivity.class);
            startActivity(mIntent);
            break;
        case R.id.tv_forget:
            mIntent = new Intent(this, ForgetActivity.class);
            startActivity(mIntent);
            break;
        case R.id.btn_login_normal:
            // Marks the coming reply as an account login, and passes 0 so normalCheck reads and
            // validates both input fields.
            useMobileLogin = false;
            normalCheck(0);
            break;
        }

    }

    /**
     * Switching tabs moves the thick orange indicator, then empties the container and attaches the
     * matching prebuilt view. The container therefore holds exactly one tab at a time.
     */
    OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
            case R.id.rb_normal:
                refreshNormal();
                container.removeAllViews();
                container.addView(normal);
                break;
            case R.id.rb_mobile:
                refreshMobile();
                container.removeAllViews();
                container.addView(mobile);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Account tab selected: line1 becomes 3dp and orange, line2 1dp and gray. requestLayout is
     * needed because changing the LayoutParams height in place does not by itself trigger a new
     * layout.
     */
    private void refreshNormal() {
        line1.getLayoutParams().height = SizeUtil.dip2px(this, 3);
        line2.getLayoutParams().height = SizeUtil.dip2px(this, 1);
        line1.requestLayout();
        line2.requestLayout();
        line1.setBackgroundColor(getResources().getColor(R.color.orange_bar));
        line2.setBackgroundColor(getResources().getColor(R.color.darkgray));
    }

    /**
     * The mirror of refreshNormal: line1 1dp gray, line2 3dp orange, marking the phone tab.
     */
    private void refreshMobile() {
        line1.getLayoutParams().height = SizeUtil.dip2px(this, 1);
        line2.getLayoutParams().height = SizeUtil.dip2px(this, 3);
        line1.requestLayout();
        line2.requestLayout();
        line1.setBackgroundColor(getResources().getColor(R.color.darkgray));
        line2.setBackgroundColor(getResources().getColor(R.color.orange_bar));
    }

    /**
     * Map keys are user ids and values are user numbers, as the confirm handler's reverse lookup
     * shows. The display list puts the please-select placeholder at index 0, so a map of two
     * entries gives three rows.
     */
    private void chooseUserLogin(Map<String, String> map) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        final List<String> userNameList = new ArrayList<String>();
        userNameList.add(getString(R.string.please_select));
        for (Entry<String, String> entry : map.entrySet()) {
            Map<String, String> tmp = new HashMap<String, String>();
            tmp.put("userNo", entry.getValue());
            userNameList.add(entry.getValue());
            list.add(tmp);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_select_user, null);
        ll_list = (LinearLayout) layout.findViewById(R.id.ll_list);
        tv_list = (TextView) layout.findViewById(R.id.tv_list);
        tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) layout.findViewById(R.id.tv_confirm);
        tvSelect = (TextView) layout.findViewById(R.id.tvSelect);
        listView1 = (ListView) layout.findViewById(R.id.listView1);

        // The adapter shows the user numbers, so a clicked position indexes straight into
        // userNameList, with position 0 being the placeholder.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.create_drop_item, userNameList);
        listView1.setAdapter(adapter);

        // Tapping the header only toggles the dropdown list's visibility, through initPopListView.
        ll_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopListView(userNameList);
            }
        });

        listView1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Picking a row collapses the list and records the value. Picking the placeholder
                // clears tvSelect, but tempUserNo keeps the placeholder text, which confirm then
                // rejects.
                if (listView1.getVisibility() == View.VISIBLE) {
                    listView1.setVisibility(View.GONE);
                }
                tempUserNo = userNameList.get(position);
                tv_list.setText(tempUserNo);
                if (tempUserNo.equals(getString(R.string.please_select))) {
                    tvSelect.setText("");
                } else {
                    tvSelect.setText(tempUserNo);
                }
            }
        });

        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        tv_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm needs a real pick. The user number is then mapped back to its key by
                // scanning every entry, and the last matching entry wins. For example, with
                // {"17":"A01","23":"B02"} and "B02" picked, userId becomes "23". If no entry
                // matches, userId stays "".
                if (TextUtils.isEmpty(tempUserNo) || tempUserNo.equals(getString(R.string.please_select))) {
                    Toast.makeText(LoginActivity.this, R.string.select_accout, Toast.LENGTH_SHORT).show();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String userNo = LoginActivity.this.tempUserNo;
                    String userId = "";
                    for (Entry<String, String> entry : map.entrySet()) {
                        if (userNo.equals(entry.getValue())) {
                            userId = entry.getKey();
                        }
                    }
                    mobileLogin(userId, userNo);
                }
            }
        });

        // Not cancelable, so only the cancel and confirm views close it. The custom layout is set
        // on the window after show(), once AlertDialog has installed its own content, so this
        // layout replaces it. The width is 90% of the display, for example 972px on a 1080px
        // display, and the height is fixed at 240dp.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(layout);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        int width = (int) (d.getWidth() * 0.9); //设置dialog
        dialog.getWindow().setLayout(width, SizeUtil.dip2px(this, 240));
    }

    /**
     * Flips listView1 between VISIBLE and GONE. The list passed in is not read here.
     */
    private void initPopListView(final List<String> userNameList) {
        if (listView1.getVisibility() == View.VISIBLE) {
            listView1.setVisibility(View.GONE);
        } else {
            listView1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 普通登陆
     * 登录校验
     *
     * @param checks 0 直接普通登陆，读取输入框中的账号密码
     */
    private void normalCheck(int checks) {
        // With any checks value other than 0, the method sends the userName and userPwd already
        // held in the fields, without validating them. This class itself only calls it with 0.
        String url = "https://api.example:443/index_json.php";
        if (checks == 0) {       // 直接普通登陆
            userName = ed_account.getText().toString();
            userPwd = ed_pwd.getText().toString();
            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(this, R.string.type_username, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(userPwd)) {
                Toast.makeText(this, R.string.type_password, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The password is Base64-encoded from its bytes in the platform default charset. The
        // DEFAULT flag adds line breaks, including a trailing newline, so "abc" is sent as "YWJj"
        // followed by a newline.
        String enToStr = Base64.encodeToString(userPwd.getBytes(), Base64.DEFAULT);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("act", "save");
        map.put("user_no", userName);
        map.put("user_pw", enToStr);
        map.put("version", SystemUtil.getVersion(this));
        map.put("platform", "wap");
        map.put("type", "c");

        // Sent with tag 1, which the handler treats as a login reply: it parses it into
        // LoginInfoBean and routes to the next screen.
        RequestCallBackUtils.loginHandle(this, url, map, mHandler, mCallBack, 1);
    }

    /**
     * 手机快捷登录
     */
    private void mobileCheck() {
        // First phone step, with act "easy" and getuserno 1. It only checks that both fields are
        // non-empty; the 11-character rule applies only when requesting a code. The reply, tagged
        // 3, may open the account chooser.
        String url = "https://api.example:443/index_json.php";
        String phone = ed_phone.getText().toString();
        String pwd = ed_d_pwd.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.type_11_len_mobile, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.type_dymic_pwd, Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("act", "easy");
            map.put("relation_mobile", phone);
            map.put("dynamic_code", pwd);
            map.put("version", SystemUtil.getVersion(this));
            map.put("platform", "wap");
            map.put("created_name", "mobile");
            map.put("ltype", "m");
            map.put("autologin", autologin);
            map.put("getuserno", 1);
            RequestCallBackUtils.resultHandle(this, url, map, mHandler, mCallBack, 3);
        }
    }

    /**
     * Final phone step after an account is chosen. Phone and code are read again from the fields,
     * so edits made while the dialog was open are sent. The parameters match mobileCheck apart
     * from act "save" and the added user_id and user_no, and the reply goes to the login case with
     * tag 1.
     */
    private void mobileLogin(String userId, String userNo) {
        String url = "https://api.example:443/index_json.php";
        String phone = ed_phone.getText().toString();
        String pwd = ed_d_pwd.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.type_11_len_mobile, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.type_dymic_pwd, Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("act", "save");
            map.put("relation_mobile", phone);
            map.put("dynamic_code", pwd);
            map.put("version", SystemUtil.getVersion(this));
            map.put("platform", "wap");
            map.put("created_name", "mobile");
            map.put("ltype", "m");
            map.put("autologin", autologin);
            map.put("getuserno", 1);
            map.put("user_id", userId);
            map.put("user_no", userNo);
            RequestCallBackUtils.loginHandle(this, url, map, mHandler, mCallBack, 1);
        }
    }

    /**
     * 发动态验证码
     */
    private void getDynamicPwd() {
        // The number must be exactly 11 characters, so a 10- or 12-character entry only shows the
        // toast. Only length is checked, not digits. A reply tagged 2 starts the resend countdown.
        String url = "https://api.example:443/bindmobilemanage_json.php";
        String phone = ed_phone.getText().toString();
        if (TextUtils.isEmpty(phone) || 11 != phone.length()) {
            Toast.makeText(this, R.string.type_11_len_mobile, Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("act", "ajaxstatus");
            map.put("act_type", "mobilelogin_dynamiccode");
            map.put("relation_mobile", phone);
            map.put("created_name", "mobile");
            map.put("version", SystemUtil.getVersion(this));
            map.put("type", 1);
            RequestCallBackUtils.resultHandle(this, url, map, mHandler, mCallBack, 2);
        }
    }

    /**
     * 跳转绑定页、初始密码页前的确认框
     *
     * @param isBind      true  初始密码页   false  绑定页
     * @param hasInitPwd  传给绑定页的 hasInitPwd
     */
    private void showConfirmDialog(boolean isBind, boolean hasInitPwd) {
        // Builds a new dialog unless one is already showing, which stops two confirmations from
        // stacking. The hint reads reset-password only when isBind is true and hasInitPwd is
        // false; every other combination shows the bind hint.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new Dialog(this, R.style.mydialog);
            View view = View.inflate(this, R.layout.confirm_login_dialog, null);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
            TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
            if (isBind && !hasInitPwd) {
                tv_hint.setText(R.string.confirm_reset_pwd_page);
            } else {
                tv_hint.setText(R.string.confirm_bind_page);
            }
            tv_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                }
            });
            tv_confirm.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    // isBind false opens the bind screen and passes hasInitPwd through. isBind
                    // true opens the initial-password screen marked as coming from bind. Both tell
                    // the next screen the login page is open.
                    if (!isBind) {
                        Intent intent = new Intent(LoginActivity.this, BindWithLoginActivity.class);
                        intent.putExtra("hasInitPwd", hasInitPwd);
                        intent.putExtra("openLoginPage", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LoginActivity.this, InitPwdActivity.class);
                        intent.putExtra("openLoginPage", true);
                        intent.putExtra("fromBind", true);
                        startActivity(intent);
                    }
                }
            });
            confirmDialog.setContentView(view);
            confirmDialog.show();

            // The window attributes are changed after show() so they apply to the created window:
            // the width is 90% of the stored screenWidth and the height wraps the content.
            LayoutParams params = confirmDialog.getWindow().getAttributes();
            params.width = (int) (screenWidth * 0.9);
            params.height = LayoutParams.WRAP_CONTENT;
            confirmDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Shared by the onCreate restore, normalCheck and the login reply handler, which saves it only
     * when the account remember box is checked.
     */
    private String userPwd = null;


    /**
     * Created without a Looper on the activity's construction thread, so every case runs on the
     * main thread and can touch views. It overrides dispatchMessage rather than handleMessage, so
     * a Runnable posted to this handler would not run.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // what 1 carries request replies, split by arg1 into login (1), code sent (2) and
            // phone account check (3). Values 6, 7 and 15 carry JSON that opens the confirmation
            // dialog. COUNT_CHECK_CODE is the countdown tick.
            switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                case 1:                // 登陆
                    String data = (String) msg.obj;
                    if (data != null) {
                        try {
                            // The global login bean is replaced first. If user id, name or number
                            // is empty, the bean is reset to null and the activity stays open.
                            SysApp.loginBean = JSON.parseObject(data, LoginInfoBean.class);
                            LoginInfoBean loginBean = SysApp.loginBean;
                            if (loginBean == null || TextUtils.isEmpty(loginBean.getUser_id()) || TextUtils.isEmpty(loginBean.getUser_name()) || TextUtils.isEmpty(loginBean.getUser_no())) {
                                SysApp.loginBean = null;
                                Toast.makeText(LoginActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //返回正常后保存信息
                            PreferenceUtils.saveUserInfo(LoginActivity.this, JSON.toJSONString(loginBean));
                            // Account login always writes userName, and writes the password only
                            // when remember is checked, otherwise null. Checking remember also
                            // marks the session as logged in, in account mode. Phone login saves
                            // only when its own remember box is checked, and then stores an empty
                            // password.
                            if (!useMobileLogin) {
                                editor = getSharedPreferences("userInfos", Context.MODE_PRIVATE).edit();
                                if (ck_forget.isChecked()) {
                                    PreferenceUtils.saveIsLogin(LoginActivity.this, true);
                                    PreferenceUtils.saveIsMobileLogin(LoginActivity.this, false);

                                    if (SysApp.loginBean != null) {        //记住密码时，保存返回数据中的用户信息
                                        String username = SysApp.loginBean.getUser_no();
                                        String userId = SysApp.loginBean.getUser_id();
                                        String bindPhone = SysApp.loginBean.getBind_phone();
                                        PreferenceUtils.saveUserInfo(LoginActivity.this, username, userPwd, userId, bindPhone);
                                    }
                                }
                                editor.putString("userName", userName);
                                editor.putString("userPwd", ck_forget.isChecked() ? userPwd : null);
                                // commit writes synchronously, so the values are on disk before
                                // finish() below ends the activity.
                                editor.commit();
                            } else if (ck_forget_mobile.isChecked()) {
                                PreferenceUtils.saveIsLogin(LoginActivity.this, true);
                                PreferenceUtils.saveIsMobileLogin(LoginActivity.this, true);

                                if (SysApp.loginBean != null) {        //记住密码时，保存返回数据中的用户信息
                                    String username = SysApp.loginBean.getUser_no();
                                    String userId = SysApp.loginBean.getUser_id();
                                    String bindPhone = SysApp.loginBean.getBind_phone();
                                    PreferenceUtils.saveUserInfo(LoginActivity.this, username, "", userId, bindPhone);
                                }
                            }

                            // A module ending with the m2_suffix string opens SelectActivity; any
                            // other or null module opens MainActivity.
                            String module = null;
                            if (SysApp.loginBean != null) {
                                module = SysApp.loginBean.getModule();
                            }

                            // For a general manager, the reply's interface message must equal
                            // "success", otherwise its text is shown and the activity stays open.
                            // When a non-empty path is present it is opened in the browser screen,
                            // otherwise routing follows the module.
                            if (SysApp.loginBean.isGeneralManager()) {
                                if (!"success".equals(SysApp.loginBean.m0bsInterfaceMsg)) {
                                    Toast.makeText(LoginActivity.this, SysApp.loginBean.m0bsInterfaceMsg, Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    if (!TextUtils.isEmpty(SysApp.loginBean.m0bsUrl)) {
                                        BrowserActivity2.start(LoginActivity.this, "https://api.example:443/"
                                                + SysApp.loginBean.m0bsUrl);
                                    } else {
                                        if (module != null && module.endsWith(getString(R.string.m2_suffix))) {
                                            mIntent = new Intent(LoginActivity.this, SelectActivity.class);
                                        } else {
                                            mIntent = new Intent(LoginActivity.this, MainActivity.class);
                                        }
                                        startActivity(mIntent);
                                    }
                                }

                            } else {
                                if (module != null && module.endsWith(getString(R.string.m2_suffix))) {
                                    mIntent = new Intent(LoginActivity.this, SelectActivity.class);
                                } else {
                                    mIntent = new Intent(LoginActivity.this, MainActivity.class);
                                }
                                startActivity(mIntent);
                            }
                            // Reached after any successful navigation, so back does not return to
                            // the login screen.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:            // 发送动态密码
                    // count and flag are reset before the thread starts, so each send begins a
                    // fresh 60-step countdown. The button is disabled and shows 60 followed by the
                    // resend text.
                    count = 60;
                    flag = true;
                    Toast.makeText(LoginActivity.this, R.string.dymic_pwd_sent, Toast.LENGTH_SHORT).show();
                    btn_get_pwd.setEnabled(false);
                    btn_get_pwd.setText(count + getString(R.string.re_send));
                    btn_get_pwd.setBackgroundResource(R.drawable.btn_enabled_state);
                    new Thread(new ThreadShow()).start();
                    break;
                case 3:            // 手机快捷登录 返回数据
                    try {
                        String result = (String) msg.obj;
                        LoginCheckUserBean bean = JSON.parseObject(result, LoginCheckUserBean.class);
                        if (bean != null) {
                            // 0 does nothing, 1 or 2 open the chooser when the map is present, and
                            // 3 reports that no user is bound. Any other value is ignored.
                            switch (bean.getExist_multiple_userno()) {
                            case 0:
                                break;
                            case 1:
                            case 2:
                                if (bean.getMultiple_userno() != null) {
                                    chooseUserLogin(bean.getMultiple_userno());
                                }
                                break;
                            case 3:
                                Toast.makeText(LoginActivity.this, R.string.bind_without_user, Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
                }
                break;
            case 6: // 弹出确定框
                String pwdResult = (String) msg.obj;
                if (pwdResult != null) {
                    try {
                        SysApp.loginBean = JSON.parseObject(pwdResult, LoginInfoBean.class);
                        if (SysApp.loginBean != null) {
                            // hasInitPwd is false only when password_updated is 2. Because isBind
                            // is false, the bind hint is shown either way, and confirm opens the
                            // bind screen carrying that flag.
                            showConfirmDialog(false, SysApp.loginBean.getPassword_updated() == 2 ? false : true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 7:
            case 15:
                String bindResult = (String) msg.obj;
                if (bindResult != null) {
                    try {
                        SysApp.loginBean = JSON.parseObject(bindResult, LoginInfoBean.class);
                        if (SysApp.loginBean != null) {
                            // isBind true with hasInitPwd false shows the reset-password hint, and
                            // confirm opens the initial-password screen.
                            showConfirmDialog(true, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case COUNT_CHECK_CODE:
                // Starting from 60, the 59th tick shows 1 and the 60th brings count to 0, which
                // re-enables the button and clears flag so ThreadShow leaves its loop. A tick
                // already in flight only repeats this reset.
                count--;
                if (count < 1) {            //重新获取密码
                    flag = false;
                    btn_get_pwd.setEnabled(true);
                    btn_get_pwd.setText(R.string.send_dymic_pwd);
                    btn_get_pwd.setBackgroundResource(R.drawable.pwd_btn);
                } else {
                    btn_get_pwd.setText(count + getString(R.string.re_send));
                }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Shared between the handler on the main thread and ThreadShow: count is changed only in the
     * handler, and flag ends the ticking thread's loop.
     */
    private int count = 60;
    private boolean flag = true;

    /**
     * A background ticker that only posts messages. Every view change happens in mHandler on the
     * main thread, because views cannot be touched from this thread.
     */
    class ThreadShow implements Runnable {
        @Override
        public void run() {
            // flag is checked once per loop after the message is sent, so the thread ends at most
            // one sleep after the handler clears it.
            while (flag) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = COUNT_CHECK_CODE;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
