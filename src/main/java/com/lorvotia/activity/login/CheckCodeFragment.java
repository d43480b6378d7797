/*
 * Requests a verification code for a mobile number, then submits the number with the entered code.
 * On a success reply it opens ResetPwdFragment with that number. The check field, set right before
 * each request, tells mHandler whether a message 1 is a code-sent reply or a submit reply. A
 * code-sent reply starts ThreadShow, which posts COUNT_CHECK_CODE to mHandler about once a second
 * while flag is true. mHandler then decrements count on the UI thread and restores the send button
 * when count runs out. Moving back or forward goes through callBack, and only when callBack is
 * set.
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
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.utils.Interval;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 验证手机号
 *
 */
public class CheckCodeFragment extends BaseFragment {
    private TextView tv_title;
    private TextView tv_hint;
    private EditText et_mobile;
    private EditText et_code;
    private Button btn_sendCode;
    private Button btn_next;
    private ImageView iv_go_back;
    /**
     * Tells mHandler which request a reply belongs to: 1 for the code request, 2 for the submit.
     * Each click resets it, so the latest click decides.
     */
    private int check = 1;
    /**
     * Saved on the submit click so that the success branch can pass the same number to
     * ResetPwdFragment.
     */
    private String mobile;

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_check_code;
    }

    @Override
    public void initView(View v) {
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_hint = (TextView) v.findViewById(R.id.tv_hint);
        et_mobile = (EditText) v.findViewById(R.id.et_mobile);
        et_code = (EditText) v.findViewById(R.id.et_code);
        btn_sendCode = (Button) v.findViewById(R.id.btn_sendCode);
        btn_next = (Button) v.findViewById(R.id.btn_next);
        iv_go_back = (ImageView) v.findViewById(R.id.iv_go_back);

        tv_title.setText(R.string.check_mobile);
        // 延时隐藏错误提示
        handler = new Handler();
    }

    public void initListener() {
        iv_go_back.setOnClickListener(this);
        btn_sendCode.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    public void initAdapter() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sendCode:// 点击获取校验码
                check = 1;
                String mobiles = et_mobile.getText().toString();
                // Only emptiness is checked before a code is requested; there is no 11-character
                // rule here, unlike the bind screens.
                if (TextUtils.isEmpty(mobiles)) {
                    tv_hint.setText(R.string.type_mobile);
                    delayUpdate();
                    return;
                } else {
                    getPhoneCehckCode(mobiles);
                }
                break;
            case R.id.btn_next:// 提交
                // Stored in the field rather than in a local, so mHandler can read it when the
                // reply arrives.
                mobile = et_mobile.getText().toString();
                String code = et_code.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    tv_hint.setText(R.string.type_mobile);
                    delayUpdate();
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    tv_hint.setText(R.string.type_check_code);
                    delayUpdate();
                    return;
                } else {
                    check = 2;
                    cehckPhone(mobile, code);
                }
                break;
            case R.id.iv_go_back:
                // Going back is left to the host through callBack; with no callBack the click does
                // nothing.
                if (callBack != null) {
                    callBack.goBack();
                }
                break;
        }
    }

    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (1 == check) {
                        // count and flag are reset before ThreadShow starts, so each countdown
                        // begins at 60 and the thread's loop condition holds.
                        count = 60;
                        flag = true;
                        Toast.makeText(getActivity(), R.string.check_code_sent, Toast.LENGTH_SHORT).show();
                        // The button is disabled rather than losing its listener. The label starts
                        // at 60 and each COUNT_CHECK_CODE tick lowers it.
                        btn_sendCode.setEnabled(false);
                        btn_sendCode.setText(count + getString(R.string.re_send));
                        btn_sendCode.setBackgroundResource(R.drawable.btn_enabled_state);
                        new Thread(new ThreadShow()).start();
                    } else if (2 == check) {
                        if (callBack != null) {
                            // A new ResetPwdFragment receives the number saved on the submit click
                            // and is handed to the host through callBack.change.
                            ResetPwdFragment fragment = new ResetPwdFragment();
                            fragment.setPhoneNo(mobile);
                            callBack.change(fragment, null);
                        }
                    }
                    break;
                case COUNT_CHECK_CODE:
                    // One tick per message. For example, 60 is shown at the start, 59 after the
                    // first tick, and after the sixtieth tick count is 0, so the button is reset.
                    count -= 1;
                    // The check is "count < 1" rather than "count == 0", so a tick that arrives
                    // after the reset, or after the fragment is destroyed, only resets the button.
                    if (1 > count || !flag) {
                        // Clearing flag also ends ThreadShow after its current sleep.
                        flag = false;
                        btn_sendCode.setEnabled(true);
                        btn_sendCode.setText(R.string.get_check_code);
                        btn_sendCode.setBackgroundResource(R.drawable.pwd_btn);
                    } else {
                        if (null != btn_sendCode) {
                            btn_sendCode.setText(count + getString(R.string.re_send));
                        }
                    }
                    break;
            }
        }
    };

    private Handler handler;
    /**
     * The what value for countdown ticks, kept apart from the 1 used for request replies.
     */
    private final int COUNT_CHECK_CODE = 111;
    /**
     * Seconds left in the resend countdown. It is changed only by mHandler, on the UI thread.
     */
    private int count = 60;
    /**
     * Loop condition for ThreadShow. It is cleared when the countdown ends or in onDestroy, and
     * the thread stops at its next check.
     */
    private boolean flag = true;

    class ThreadShow implements Runnable {
        @Override
        public void run() {
            // Sleeps first and sends afterwards, so the first tick arrives about one second after
            // the label shows 60.
            while (flag) {
                try {
                    Thread.sleep(1 * 1000);
                    Message msg = new Message();
                    msg.what = COUNT_CHECK_CODE;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onDestroy() {
        handler.removeCallbacks(hideTask);
        // Stops ThreadShow and cancels a pending hide of the hint.
        flag = false;
        super.onDestroy();
    }

    /**
     * Only the first error while the hint is hidden schedules hideTask. Later errors within the
     * delay replace the text but keep the first timer.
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
     * 获取手机验证码
     */
    private void getPhoneCehckCode(String phoneNo) {
        // Same endpoint as cehckPhone. This request uses act ajaxstatus with act_type
        // forgetpw_dynamiccode and type 4.
        String url = "https://app-server.example:443/forgetpwmanage_json.php";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("act", "ajaxstatus");
        map.put("act_type", "forgetpw_dynamiccode");
        map.put("created_name", "mobile");
        map.put("relation_mobile", phoneNo);
        map.put("version", SystemUtil.getVersion(getActivity()));
        map.put("type", 4);
        RequestCallBackUtils.resultHandle(getActivity(), url, map, mHandler, mCallBack);
    }

    /**
     * 验证手机
     */
    private void cehckPhone(String phoneNo, String checkCode) {
        String url = "https://app-server.example:443/forgetpwmanage_json.php";
        Map<String, Object> map = new HashMap<String, Object>();
        // The submit sends only act, the number, version and the code; unlike the code request it
        // carries no created_name or type.
        map.put("act", "save");
        map.put("relation_mobile", phoneNo);
        map.put("version", SystemUtil.getVersion(getActivity()));
        map.put("dynamic_code", checkCode);
        // The reply goes to mHandler, where check 2 opens ResetPwdFragment.
        RequestCallBackUtils.resultHandle(getActivity(), url, map, mHandler, mCallBack);
    }
}
