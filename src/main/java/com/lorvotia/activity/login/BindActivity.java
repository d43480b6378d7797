/*
 * Binds a mobile number to an account that is identified by account name and password. It takes
 * two requests to the same endpoint: one asks for a verification code, and the second saves the
 * binding with that code. Both requests go through RequestCallBackUtils.resultHandle with
 * mHandler. isCheck, set just before each request, tells mHandler which step a message 1 belongs
 * to. A successful code request disables the send button and starts a background countdown thread,
 * which updates the button through runOnUiThread and re-enables it when the time runs out or when
 * onDestroy clears startCount. Input errors appear in tv_hint, which delayUpdate hides again after
 * Interval.update through handler.
 */
package com.lorvotia.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.utils.Interval;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定
 */
public class BindActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_hint;
    private ImageView iv_go_back;
    private Button btn_bind;
    private Button btn_sendCode;
    private EditText ed_account;
    private EditText ed_pwd;
    private EditText ed_mobile;
    private EditText et_code;
    /**
     * Plain UI-thread handler, used only to post and cancel hideTask for the error hint.
     */
    private Handler handler;
    /**
     * Keeps the countdown loop running. It is set true when a code is sent and cleared in
     * onDestroy, so the background thread stops at its next check after a sleep of about half a
     * second.
     */
    private boolean startCount;
    /**
     * Tells mHandler which request a reply answers: 1 for the code request, 2 for the save
     * request. Each click overwrites it, so the latest request decides how any reply is handled.
     */
    private int isCheck = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        initView();
        initListener();
        initAdapter();
    }

    private void initView() {
        tv_title = (TextView) find(R.id.tv_title);
        tv_hint = (TextView) find(R.id.tv_hint);
        iv_go_back = (ImageView) find(R.id.iv_go_back);
        ed_account = (EditText) find(R.id.ed_account);
        ed_pwd = (EditText) find(R.id.ed_pwd);
        ed_mobile = (EditText) find(R.id.ed_mobile);
        et_code = (EditText) find(R.id.et_code);
        btn_bind = (Button) find(R.id.btn_bind);
        btn_sendCode = (Button) find(R.id.btn_sendCode);
        tv_title.setText(R.string.mobile_bind);
        // 延时隐藏错误提示
        handler = new Handler();
    }

    private void initListener() {
        iv_go_back.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        btn_sendCode.setOnClickListener(this);
    }

    private void initAdapter() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sendCode:
                // Set before the request so that the reply to getCheckPwd is treated as a
                // code-sent result.
                isCheck = 1;
                getCheckPwd();
                break;
            case R.id.btn_bind:
                String username = ed_account.getText().toString(); // 帐号
                String pwd = ed_pwd.getText().toString();// 密码
                String mobile = ed_mobile.getText().toString(); // 手机号
                String code = et_code.getText().toString(); // 验证码
                // Fields are checked in form order and only the first empty one is reported. The
                // hint is shown through delayUpdate and no request is sent.
                if (TextUtils.isEmpty(username)) {
                    tv_hint.setText(R.string.type_username);
                    delayUpdate();
                    return;
                } else if (TextUtils.isEmpty(pwd)) {
                    tv_hint.setText(R.string.type_password);
                    delayUpdate();
                    return;
                } else if (TextUtils.isEmpty(mobile)) {
                    tv_hint.setText(R.string.type_mobile);
                    delayUpdate();
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    tv_hint.setText(R.string.type_check_code);
                    delayUpdate();
                    return;
                } else { // 绑定手机号
                    // Marks the pending reply as the save step, so a success shows bind_ok and
                    // closes the screen.
                    isCheck = 2;
                    bindPhone(username, pwd, mobile, code);
                }
                break;
            case R.id.iv_go_back:
                BindActivity.this.finish();
                break;
        }
    }

    /**
     * Receives the results of both requests. Only what 1 is acted on, and the branch is chosen by
     * isCheck, not by anything carried in the message.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    switch (isCheck) {
                        case 1:// 点击的获取绑定验证码
                            Toast.makeText(BindActivity.this, R.string.check_code_sent, Toast.LENGTH_SHORT).show();
                            // Removing the listener and greying the button block a second code
                            // request until the countdown thread restores both.
                            btn_sendCode.setOnClickListener(null);
                            btn_sendCode.setBackgroundResource(R.drawable.btn_unable_bg);
                            startCount = true;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each pass subtracts the measured time of its roughly 500 ms
                                    // sleep instead of a fixed step, so a late wake-up still
                                    // shortens the remaining time. For example, 60000 ms shows 60,
                                    // then 59500 shows 59, then 59000 shows 59 again. Each second
                                    // label therefore appears about twice, and the last one shown
                                    // is 0.
                                    long millis = 60 * 1000;
                                    while (millis >= 0 && startCount) {
                                        // Captured as final so the Runnable posted to the UI
                                        // thread sees this pass's value; views may only be changed
                                        // on the UI thread.
                                        final long seconds = millis / 1000;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                btn_sendCode.setText(seconds + getString(R.string.second_get));
                                            }
                                        });
                                        long nowTime = System.currentTimeMillis();
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        long endTime = System.currentTimeMillis();
                                        millis -= endTime - nowTime;
                                    }

                                    // Runs once the loop ends, whether millis went below zero or
                                    // startCount was cleared. It puts back the label, the click
                                    // listener and the enabled background.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            btn_sendCode.setText(R.string.send_dymic_pwd);
                                            btn_sendCode.setOnClickListener(BindActivity.this);
                                            btn_sendCode.setBackgroundResource(R.drawable.pwd_btn);
                                        }
                                    });
                                }
                            }).start();
                            break;
                        case 2:
                            Toast.makeText(BindActivity.this, R.string.bind_ok, Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                            break;
                    }
                    break;
            }
        }

        ;
    };

    public void onDestroy() {
        // Cancels a pending hide so hideTask does not run after the activity is gone. Clearing
        // startCount ends the countdown loop at its next check.
        handler.removeCallbacks(hideTask);
        startCount = false;
        super.onDestroy();
    }

    /**
     * Schedules a hide only when the hint is not already visible. A second error within the delay
     * just replaces the text and disappears with the first timer.
     */
    private void delayUpdate() {
        if (tv_hint.getVisibility() != View.VISIBLE) {
            tv_hint.setVisibility(View.VISIBLE);
            handler.postDelayed(hideTask, Interval.update);
        }
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            tv_hint.setVisibility(View.GONE);
        }
    };

    /**
     * 获取绑定手机验证码
     */
    private void getCheckPwd() {
        String url = "https://app-server.example:443/bindmobilemanage_json.php";
        String userNo = ed_account.getText().toString();
        String userPw = ed_pwd.getText().toString();
        String phoneNo = ed_mobile.getText().toString();
        // Unlike the bind click, errors here are shown as toasts. The number must be exactly 11
        // characters; only the length is checked, not which characters they are.
        if (TextUtils.isEmpty(userNo)) {
            Toast.makeText(BindActivity.this, R.string.type_username, Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(userPw)) {
            Toast.makeText(BindActivity.this, R.string.type_password, Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(phoneNo) || 11 != phoneNo.length()) {
            Toast.makeText(BindActivity.this, R.string.type_11_len_mobile,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Same endpoint as bindPhone. This request uses act ajaxstatus with act_type
            // bindmobile_dynamiccode instead of act save, carries no code, and sends the account
            // name and password with the number.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("act", "ajaxstatus");
            map.put("act_type", "bindmobile_dynamiccode");
            map.put("user_no", userNo);
            map.put("user_pw", userPw);
            map.put("relation_mobile", phoneNo);
            map.put("created_name", "mobile");
            map.put("version", SystemUtil.getVersion(BindActivity.this));
            map.put("type", 2);
            // The reply goes to mHandler, where isCheck 1 starts the countdown.
            RequestCallBackUtils.resultHandle(BindActivity.this, url, map, mHandler, mCallBack);
        }
    }

    /**
     * 绑定手机
     */
    private void bindPhone(String userNo, String userPw, String phoneNo, String checkCode) {
        // The number is not length-checked on this path; onClick only requires each of the four
        // fields to be non-empty.
        String url = "https://app-server.example:443/bindmobilemanage_json.php";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("act", "save");
        map.put("user_no", userNo);
        map.put("user_pw", userPw);
        map.put("relation_mobile", phoneNo);
        map.put("dynamic_code", checkCode);
        map.put("version", SystemUtil.getVersion(BindActivity.this));
        map.put("created_name", "mobile");
        map.put("type", 2);
        RequestCallBackUtils.resultHandle(BindActivity.this, url, map, mHandler, mCallBack);
    }
}
