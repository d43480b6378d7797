/*
 * Binds a mobile number to an account in two requests: one asks for a check code to be sent to the
 * number, the other saves account, password, number and code. Both go through
 * RequestCallBackUtils.resultHandle with mHandler, which reacts only to what 1. It uses isCheck to
 * choose between the code-sent toast and the bind-done toast, which also closes the screen.
 * Validation failures appear in tv_hint, which a second Handler hides after Interval.update by
 * running hideTask, and onDestroy removes that pending task.
 */
package com.lorvotia.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.utils.Interval;
import com.lorvotia.utils.RequestCallBackUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机
 */
public class RebindActivity extends BaseActivity implements OnClickListener {

    private TextView tv_title, tv_hint;
    private ImageView iv_go_back;

    private Button btn_bind, btn_sendCode;
    private EditText ed_account, ed_pwd, ed_mobile, et_code;

    /**
     * Used only to schedule hideTask.
     */
    private Handler handler;
    /**
     * Records which request was sent last, 1 for the check code and 2 for the bind, so mHandler
     * can pick the message. Both requests share mHandler, so a late reply is reported under the
     * last request sent.
     */
    private int isCheck = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    switch (isCheck) {
                        case 1:
                            Toast.makeText(RebindActivity.this, R.string.check_code_sent, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(RebindActivity.this, R.string.bind_ok, Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }
                    break;
            }
        }
    };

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
                // Set before getCheckPwd validates the number, so a rejected number still leaves
                // isCheck at 1.
                isCheck = 1;
                getCheckPwd();
                break;

            case R.id.btn_bind:
                String userNo = ed_account.getText().toString();
                String userPw = ed_pwd.getText().toString();
                String mobile = ed_mobile.getText().toString();
                String code = et_code.getText().toString();
                // Fields are checked in the order account, password, mobile, code, and only the
                // first empty one is reported before returning without a request. The mobile check
                // here tests only emptiness; the 11-character rule exists only in getCheckPwd.
                if (TextUtils.isEmpty(userNo)) {
                    tv_hint.setText(R.string.type_username);
                    delayUpdate();
                    return;
                }
                if (TextUtils.isEmpty(userPw)) {
                    tv_hint.setText(R.string.type_password);
                    delayUpdate();
                    return;
                }
                if (TextUtils.isEmpty(mobile)) {
                    tv_hint.setText(R.string.type_11_len_mobile);
                    delayUpdate();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    tv_hint.setText(R.string.type_check_code);
                    delayUpdate();
                    return;
                }
                // Set only when the bind request is sent, so a check code reply still pending is
                // not taken for the bind reply.
                isCheck = 2;
                bindPhone(userNo, userPw, mobile, code);
                break;
            case R.id.iv_go_back:
                finish();
                break;
        }
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            tv_hint.setVisibility(View.GONE);
        }
    };

    @Override
    public void onDestroy() {
        // Removes a hide task still pending so it does not run after the activity is destroyed.
        handler.removeCallbacks(hideTask);
        super.onDestroy();
    }

    /**
     * Shows the hint and schedules hiding only when it was hidden. If it is already visible, the
     * text still changes but no new hide task is posted, so the new message disappears when the
     * earlier task runs, possibly almost at once.
     */
    private void delayUpdate() {
        if (tv_hint.getVisibility() != View.VISIBLE) {
            tv_hint.setVisibility(View.VISIBLE);
            handler.postDelayed(hideTask, Interval.update);
        }
    }

    /**
     * 获取验证码
     */
    private void getCheckPwd() {
        String url = "https://app.example:443/bindmobilemanage_json.php";
        String phone = ed_mobile.getText().toString();
        // Rejects an empty number and any string whose length is not 11 characters before sending;
        // a 10-character entry shows the toast and no request goes out.
        if (TextUtils.isEmpty(phone) || 11 != phone.length()) {
            Toast.makeText(this, R.string.type_11_len_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("act", "ajaxstatus");
        map.put("act_type", "bindmobile_dynamiccode");
        map.put("relation_mobile", phone);
        map.put("created_name", "mobile");
        map.put("version", "5.0.0");
        map.put("type", 2);
        // A what 1 reply shows the code-sent toast while isCheck is still 1.
        RequestCallBackUtils.resultHandle(this, url, map, mHandler, mCallBack);
    }

    /**
     * 绑定手机号
     */
    private void bindPhone(String userNo, String userPw, String mobile, String code) {
        String url = "https://app.example:443/bindmobilemanage_json.php";
        Map<String, Object> map = new HashMap<>();
        map.put("act", "save");
        map.put("user_no", userNo);
        map.put("user_pw", userPw);
        map.put("relation_mobile", mobile);
        map.put("dynamic_code", code);
        map.put("version", "5.0.0");
        map.put("created_name", "mobile");
        map.put("type", 2);
        // A what 1 reply finishes this activity once isCheck is 2.
        RequestCallBackUtils.resultHandle(this, url, map, mHandler, mCallBack);
    }
}
