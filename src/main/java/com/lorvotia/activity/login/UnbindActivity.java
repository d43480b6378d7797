/*
 * Unbinds a phone number from an account in three server round trips: request a verification code,
 * submit the number and code to learn which accounts are bound, then unbind the account the user
 * picks in a dialog. The check field records which step was last started, and the shared mHandler
 * reads it to decide how to treat each reply. After a code is sent, a background thread posts a
 * tick every second so the handler can count the resend button down from 60 before enabling it
 * again. Input problems show in a hint line that hideTask hides after a delay.
 */
package com.lorvotia.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.model.LoginCheckUserBean;
import com.lorvotia.utils.Interval;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnbindActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_go_back;
    private TextView tv_title,tv_hint;
    private Button btn_unbind,btn_sendCode;
    private EditText ed_mobile,et_code;
    /**
     * Current step: 1 is the code request, 2 the code check and account lookup, 3 the unbind of a
     * chosen account. mHandler branches on it, so it must be set before each request is sent.
     */
    private int check = 1;
    private Handler handler;
    private Dialog dialog = null;
    private Button btn_close = null; //取消选择
    private ListView lv_user_account;
    /**
     * Captured when unbind is pressed; the step 3 request reuses them, so edits made to the fields
     * afterwards are not sent.
     */
    private String mobile,code;
    private final int COUNT_CHECK_CODE = 111;
    /**
     * Seconds left before a code can be requested again; ThreadShow and the handler reset it, and
     * only the handler decrements it.
     */
    private int count = 60;
    /**
     * Keeps ThreadShow looping; it is cleared when the countdown reaches zero or when the activity
     * is destroyed.
     */
    private boolean flag = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind);
        initView();
        initListener();
        initAdapter();
    }

    private void initView() {
        tv_title = (TextView)find(R.id.tv_title);
        tv_hint = (TextView)find(R.id.tv_hint);
        iv_go_back = (ImageView)find(R.id.iv_go_back);
        ed_mobile = (EditText) find(R.id.ed_mobile);
        et_code = (EditText) find(R.id.et_code);
        btn_unbind = (Button) find(R.id.btn_unbind);
        btn_sendCode =(Button) find(R.id.btn_sendCode);
        tv_title.setText(R.string.mobile_unbind);
        handler = new Handler();
    }

    private void initListener() {
        iv_go_back.setOnClickListener(this);
        btn_unbind.setOnClickListener(this);
        btn_sendCode.setOnClickListener(this);
    }

    private void initAdapter() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_go_back:
                finish();
                break;
            case R.id.btn_sendCode:
                // Set before the empty check, so an empty number still leaves the step at 1.
                check = 1;
                String phoneNo = ed_mobile.getText().toString();
                if(TextUtils.isEmpty(phoneNo)) {
                    tv_hint.setText(R.string.type_11_len_mobile);
                    delayUpdate();
                }else{
                    getPhoneSolutionCode(phoneNo);
                }
                break;
            case R.id.btn_unbind:
                mobile = ed_mobile.getText().toString();
                code = et_code.getText().toString();
                if(TextUtils.isEmpty(mobile)){
                    tv_hint.setText(R.string.type_11_len_mobile);
                    delayUpdate();
                }
                else if(TextUtils.isEmpty(code)){
                    tv_hint.setText(R.string.type_check_code);
                    delayUpdate();
                }
                else {
                    // Step 2 is entered only once both fields are filled.
                    check = 2;
                    getPhoneSolutionAccount(mobile,code);
                }
                break;
            // Close button inside the chooser dialog, wired to this listener in chooseUserLogin.
            case R.id.btn_close:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(hideTask);
        // Ends the countdown loop; a thread that is mid-sleep still posts at most one more tick
        // before it exits.
        flag = false;
        super.onDestroy();
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            tv_hint.setVisibility(View.GONE);
        }
    };
    private void delayUpdate() {
        if(tv_hint.getVisibility()!= View.VISIBLE) {
            tv_hint.setVisibility(View.VISIBLE);
            handler.postDelayed(hideTask, Interval.update);
        }
    }

    /**
     * Shows a non-cancelable dialog listing the user numbers in map, whose keys are user ids and
     * whose values are user numbers. Picking a row sends the step 3 unbind for that account.
     */
    private void chooseUserLogin(Map<String,String> map) {
        List<Map<String,String>> list = new ArrayList<>();
        // Each value becomes a one-entry row map under userNo, the key that the SimpleAdapter
        // binds to tv_user_no.
        for(Map.Entry<String, String> entry : map.entrySet()) {
            Map<String,String> tmp = new HashMap<>();
            tmp.put("userNo",entry.getValue());
            list.add(tmp);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_dialog_get_user, null);
        // 创建提示框对象
        dialog = new AlertDialog.Builder(this).create();
        // The dialog can then only be left through btn_close or by picking a row.
        dialog.setCancelable(false);
        dialog.show();
        // Set after show() because AlertDialog installs its own layout when it is first shown,
        // which would replace content set before.
        dialog.getWindow().setContentView(layout);
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Sized from the screen: a 1080x1920 display gives h = 1152 and w = 702.
        int h = (int) (display.getHeight() * 0.6);
        int w = (int) (display.getWidth() * 0.65);
        dialog.getWindow().setLayout(w, h);
        // 监听选择事件
        btn_close = (Button) layout.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        lv_user_account = (ListView) layout.findViewById(R.id.lv_user_account);
        lv_user_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                check = 3;
                if (dialog != null) {
                    dialog.dismiss();
                }
                TextView tv_userNo = (TextView) view.findViewById(R.id.tv_user_no);
                String userNo = tv_userNo.getText().toString();
                String userId ="";
                // Reverse lookup from the shown number to its id. If several ids share a number,
                // the last one iterated wins, and userId stays empty when none match.
                for(Map.Entry<String, String> entry : map.entrySet()) {
                    if (userNo.equals(entry.getValue())) {
                        userId = entry.getKey();
                    }
                }
                phoneSolution(mobile,code,userId,userNo);
            }
        });
        SimpleAdapter listAdapter = new SimpleAdapter(this, list, R.layout.item_login_text, new String[] { "userNo" }, new int[] { R.id.tv_user_no });
        lv_user_account.setAdapter(listAdapter);
    }

    /**
     * Step 1 request: asks the server to send a code to phoneNo.
     */
    private void getPhoneSolutionCode(String phoneNo){
        String url = "https://app.example:443/bindmobilemanage_json.php";
        Map<String, Object> map = new HashMap<>();
        map.put("act", "ajaxstatus");
        map.put("act_type", "unbindmobile_dynamiccode");
        map.put("created_name", "mobile");
        map.put("relation_mobile", phoneNo);
        map.put("version", SystemUtil.getVersion(this));
        map.put("type", 3);
        RequestCallBackUtils.resultHandle(this, url, map, mHandler, mCallBack);
    }
    private void getPhoneSolutionAccount(String phoneNo,String code){
        String url = "https://app.example:443/bindmobilemanage_json.php";
        Map<String, Object> map = new HashMap<>();
        map.put("act", "easy");
        map.put("act_type", "unbindmobile_dynamiccode");
        map.put("created_name", "mobile");
        map.put("relation_mobile", phoneNo);
        map.put("dynamic_code", code);
        map.put("version", SystemUtil.getVersion(this));
        map.put("type", 3);
        // Asks for the reply to include the user numbers bound to this phone, which the step 2
        // branch of mHandler parses.
        map.put("getuserno",1);
        RequestCallBackUtils.resultHandle(this, url, map, mHandler, mCallBack);
    }
    private void phoneSolution(String phoneNo,String code,String userid,String userNo){
        String url = "https://app.example:443/bindmobilemanage_json.php";
        Map<String, Object> map = new HashMap<>();
        map.put("act", "modify");
        map.put("relation_mobile", phoneNo);
        map.put("dynamic_code", code);
        map.put("version", SystemUtil.getVersion(this));
        map.put("user_id", userid);
        map.put("user_no", userNo);
        RequestCallBackUtils.resultHandle(this, url, map, mHandler, mCallBack);
    }
    /**
     * Handles both server replies (what 1) and countdown ticks (COUNT_CHECK_CODE) on the thread
     * that created it, so the view updates here run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    String data = (String)msg.obj;
                    if(1 == check) {
                        // Resets the countdown and starts a new ticking thread; the send button is
                        // disabled next, so normally only one countdown runs at a time.
                        count = 60;
                        flag = true;
                        Toast.makeText(UnbindActivity.this,R.string.check_code_sent,Toast.LENGTH_SHORT).show();
                        btn_sendCode.setEnabled(false);
                        btn_sendCode.setText(count + getString(R.string.re_send));
                        btn_sendCode.setBackgroundResource(R.drawable.btn_enabled_state);
                        new Thread(new ThreadShow()).start();
                    }else if(check == 2){
                        if(data != null) {
                            // Parse failures are only printed, and the screen stays as it was.
                            try {
                                LoginCheckUserBean cBean = JSON.parseObject(data, LoginCheckUserBean.class);
                                if (cBean != null) {
                                    // Values 1 and 2 both open the chooser, 3 means no account is
                                    // bound, and any other value does nothing.
                                    switch (cBean.getExist_multiple_userno()) {
                                        case 1:
                                        case 2:
                                            if (cBean.getMultiple_userno() != null) {
                                                chooseUserLogin(cBean.getMultiple_userno());
                                            }
                                            break;
                                        case 3:  //无账号绑定
                                            Toast.makeText(UnbindActivity.this, R.string.bind_without_user, Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else if(check == 3){
                        // Step 3 succeeded: open the login screen and close this one.
                        Toast.makeText(UnbindActivity.this,R.string.unbind_ok,Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(UnbindActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case COUNT_CHECK_CODE: //倒计时
                    // Example: from 60 the first tick shows 59; the sixtieth tick brings count to
                    // 0, which clears flag, stops the thread and re-enables the button.
                    count--;
                    if (1 > count) {
                        flag = false;
                        btn_sendCode.setEnabled(true);
                        btn_sendCode.setText(R.string.get_check_code);
                        btn_sendCode.setBackgroundResource(R.drawable.pwd_btn);
                    } else {
                        btn_sendCode.setText(count + getString(R.string.re_send));
                    }
                    break;
            }
        }
    };
    /**
     * Background ticker that posts COUNT_CHECK_CODE once a second while flag is true. It only
     * sends messages and leaves every view change to mHandler.
     */
    class ThreadShow implements Runnable {

        @Override
        public void run() {
            // Repeats the reset the handler does just before starting this thread.
            count = 60;
            while (flag) {
                try {
                    Thread.sleep(1000);
                    Message m = new Message();
                    m.what = COUNT_CHECK_CODE;
                    mHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
