/*
 * Binds a mobile number without asking for an account name or password, so only the number and a
 * verification code are entered. It takes two requests to one endpoint: a code request, then a
 * save carrying the code. The intent extras hasInitPwd and openLoginPage choose the layout and
 * decide whether a successful bind continues to InitPwdActivity. Each request passes a tag, 1 or
 * 2, to RequestCallBackUtils.resultHandle, and mHandler branches on those same values in msg.arg1.
 * A code-sent reply starts a background countdown that keeps the send button disabled for about 60
 * seconds, and input errors appear in tv_hint until Interval.update has passed.
 */
package com.lorvotia.activity.login;

import android.content.Intent;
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
import com.lorvotia.activity.setting.InitPwdActivity;
import com.lorvotia.utils.Interval;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录之后绑定页面
 */
public class BindWithLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_hint;
    private ImageView iv_go_back;
    private Button btn_bind;
    private Button btn_sendCode;
    private EditText et_mobile;
    private EditText et_code;
    private Handler handler;
    /**
     * Read from the intent. True selects the layout without password setup and skips
     * InitPwdActivity after binding.
     */
    private boolean hasInitPwd;
    /**
     * Only passed on to InitPwdActivity; this screen does not otherwise use it.
     */
    private boolean openLoginPage;
    /**
     * Keeps the countdown thread looping; cleared in onDestroy.
     */
    private boolean startCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras default to false, so a caller that sets neither gets the with-init layout
        // and the InitPwdActivity step.
        hasInitPwd = getIntent().getBooleanExtra("hasInitPwd", false);
        openLoginPage = getIntent().getBooleanExtra("openLoginPage", false);
        if (hasInitPwd) {
            setContentView(R.layout.activity_bind_without_init);
        } else {
            setContentView(R.layout.activity_bind_with_init);
        }
        initView();
        initListener();
        initAdapter();
    }

    private void initView() {
        tv_title = (TextView) find(R.id.tv_title);
        tv_hint = (TextView) find(R.id.tv_hint);
        iv_go_back = (ImageView) find(R.id.iv_go_back);
        et_mobile = (EditText) find(R.id.et_mobile);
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
                getCheckPwd();
                break;
            case R.id.btn_bind:
                String mobile = et_mobile.getText().toString(); // 手机号
                String code = et_code.getText().toString(); // 验证码
                // The bind click requires exactly 11 characters before the code is checked. Only
                // the first failing field is reported and nothing is sent.
                if (TextUtils.isEmpty(mobile)
                        || mobile.length() != 11) {
                    tv_hint.setText(R.string.type_11_len_mobile);
                    delayUpdate();
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    tv_hint.setText(R.string.type_check_code);
                    delayUpdate();
                    return;
                } else { // 绑定手机号
                    bindPhone(mobile, code);
                }
                break;
            case R.id.iv_go_back:
                finish();
                break;
        }
    }

    /**
     * Under what 1, the branch is chosen by the request tag in arg1. what 7 is handled the same
     * way as arg1 2, and other values are ignored.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {// 点击的获取绑定验证码
                        Toast.makeText(BindWithLoginActivity.this, R.string.check_code_sent, Toast.LENGTH_SHORT).show();
                        // With no listener and the disabled background, another code request is
                        // blocked until the countdown restores both.
                        btn_sendCode.setOnClickListener(null);
                        btn_sendCode.setBackgroundResource(R.drawable.btn_unable_bg);
                        startCount = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Remaining time drops by the measured length of each roughly 500
                                // ms sleep. For example, millis at 60000, 59500, 59000 and 58500
                                // shows 60, 59, 59 and 58. The loop ends once millis is below zero
                                // or startCount is false.
                                long millis = 60 * 1000;
                                while (millis >= 0 && startCount) {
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

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread after the loop, whether the time
                                        // ran out or onDestroy cleared startCount. It resets the
                                        // label, listener and background.
                                        btn_sendCode.setText(R.string.get_check_code);
                                        btn_sendCode.setOnClickListener(BindWithLoginActivity.this);
                                        btn_sendCode.setBackgroundResource(R.drawable.pwd_btn);
                                    }
                                });
                            }
                        }).start();
                    } else if (msg.arg1 == 2) {
                        Toast.makeText(BindWithLoginActivity.this, R.string.bind_ok, Toast.LENGTH_SHORT)
                                .show();
                        // When no password has been set up, the user continues to InitPwdActivity,
                        // which receives openLoginPage. In both cases this screen finishes.
                        if (!hasInitPwd) {
                            Intent intent = new Intent(BindWithLoginActivity.this, InitPwdActivity.class);
                            intent.putExtra("openLoginPage", openLoginPage);
                            startActivity(intent);
                        }
                        finish();
                    }
                    break;
                // Same follow-up as arg1 2 under what 1: the bind_ok toast, InitPwdActivity when
                // hasInitPwd is false, then finish.
                case 7:
                    Toast.makeText(BindWithLoginActivity.this, R.string.bind_ok, Toast.LENGTH_SHORT)
                            .show();
                    if (!hasInitPwd) {
                        Intent intent = new Intent(BindWithLoginActivity.this, InitPwdActivity.class);
                        intent.putExtra("openLoginPage", openLoginPage);
                        startActivity(intent);
                    }
                    finish();
                    break;
            }
        }

        ;
    };

    public void onDestroy() {
        // Removes a pending hide and stops the countdown loop, which checks startCount after each
        // sleep.
        handler.removeCallbacks(hideTask);
        startCount = false;
        super.onDestroy();
    }

    /**
     * Only the first error while the hint is hidden schedules hideTask. Later errors within the
     * delay change the text but keep the first timer.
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
        String url = "https://app-server.example:443/lbindmobilemanage_json.php";
        String phoneNo = et_mobile.getText().toString();
        // Same 11-character rule as the bind click, but the error is reported as a toast instead
        // of in tv_hint.
        if (TextUtils.isEmpty(phoneNo) || 11 != phoneNo.length()) {
            Toast.makeText(BindWithLoginActivity.this, R.string.type_11_len_mobile,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Unlike BindActivity, no account name or password is sent. The request holds the
            // number plus fixed act, act_type, created_name, version and type values.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("act", "ajaxstatus");
            map.put("act_type", "bindmobile_dynamiccode");
            map.put("relation_mobile", phoneNo);
            map.put("created_name", "mobile");
            map.put("version", SystemUtil.getVersion(BindWithLoginActivity.this));
            map.put("type", 2);
            // Tag 1 marks this reply so that mHandler's arg1 1 branch starts the countdown.
            RequestCallBackUtils.resultHandle(BindWithLoginActivity.this, url, map, mHandler, mCallBack, 1);
        }
    }

    /**
     * 绑定手机
     */
    private void bindPhone(String phoneNo, String checkCode) {
        String url = "https://app-server.example:443/lbindmobilemanage_json.php";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("act", "save");
        map.put("created_name", "mobile");
        map.put("relation_mobile", phoneNo);
        map.put("dynamic_code", checkCode);
        map.put("version", SystemUtil.getVersion(BindWithLoginActivity.this));
        map.put("type", 2);

        // Tag 2 marks this reply for the bind-success branch in mHandler.
        RequestCallBackUtils.resultHandle(BindWithLoginActivity.this, url, map, mHandler, mCallBack, 2);
    }
}
