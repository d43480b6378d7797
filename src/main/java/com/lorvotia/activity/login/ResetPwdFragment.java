/*
 * Final step of a password reset: the user types a new password twice, the fragment checks the
 * pair locally, and when both match it sends them with the phone number from setPhoneNo to the
 * server. Validation problems appear in a hint line that a delayed task hides again. A reply
 * handled with what 1 shows a toast and asks the host callback to finish the activity.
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

public class ResetPwdFragment extends BaseFragment {

    private ImageView iv_go_back;
    private TextView tv_title, tv_hint;
    private EditText et_new,et_confirm;
    private Button btn_finish;
    /**
     * Phone number the reset applies to; it must be set through setPhoneNo before the finish
     * button is pressed, because resetPwd sends it as relation_mobile.
     */
    private String phoneNo;
    private Handler handler;
    @Override
    public void initData(Bundle savedInstanceState) {
    }



    public void setPhoneNo(String phoneNo){
        this.phoneNo = phoneNo;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_reset_pwd;
    }

    @Override
    public void initView(View contentView) {
        tv_title = (TextView)contentView.findViewById(R.id.tv_title);
        tv_hint = (TextView)contentView.findViewById(R.id.tv_hint);
        et_new = (EditText)contentView.findViewById(R.id.et_new);
        et_confirm = (EditText) contentView.findViewById(R.id.et_confirm);
        btn_finish = (Button)contentView.findViewById(R.id.btn_finish);
        iv_go_back = (ImageView)contentView.findViewById(R.id.iv_go_back);
        tv_title.setText(R.string.reset_pwd);
        // Only used to schedule hideTask; a no-argument Handler is bound to the looper of the
        // thread that runs initView.
        handler = new Handler();
    }

    @Override
    public void initListener() {
        iv_go_back.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
    }

    @Override
    public void initAdapter() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_go_back:
                if(callBack!=null){
                    callBack.goBack();
                }
                break;
            case R.id.btn_finish:
                // Empty checks run first, so a mismatch is only reported once both are filled.
                String newPwd = et_new.getText().toString();
                String confirm = et_confirm.getText().toString();
                if(TextUtils.isEmpty(newPwd)){
                    tv_hint.setText(R.string.type_new_pwd);
                    delayUpdate();
                }else if(TextUtils.isEmpty(confirm)){
                    tv_hint.setText(R.string.type_confirm_pwd);
                    delayUpdate();
                }else if(!confirm.equals(newPwd)){
                    tv_hint.setText(R.string.pwd_not_same);
                    delayUpdate();
                }else{
                    // confirm equals newPwd at this point, so either value could be sent.
                    resetPwd(phoneNo,confirm);
                }break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops a pending hide so hideTask does not touch tv_hint after the fragment is destroyed.
        handler.removeCallbacks(hideTask);
        super.onDestroy();
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            tv_hint.setVisibility(View.GONE);
        }
    };
    private void delayUpdate() {
        // Only schedules a hide when the hint is not already showing; while it is visible only its
        // text changes, so rapid errors queue no extra hides and the first timer still hides it.
        if(tv_hint.getVisibility()!= View.VISIBLE) {
            tv_hint.setVisibility(View.VISIBLE);
            handler.postDelayed(hideTask, Interval.update);
        }
    }

    private void resetPwd(String phoneNo,String pwd){
        String url = "https://app.example:443/forgetpwmanage_json.php";
        Map<String, Object> map = new HashMap<>();
        map.put("act", "modify");
        map.put("relation_mobile", phoneNo);
        map.put("version", SystemUtil.getVersion(getActivity()));
        // The same password fills both the new and repeat fields, since onClick already checked
        // that they match.
        map.put("newuser_pw", pwd);
        map.put("new2user_pw", pwd);
        RequestCallBackUtils.resultHandle(getActivity(), url, map, mHandler, mCallBack);
    }
    /**
     * Receives replies passed through RequestCallBackUtils.resultHandle; only what 1 is acted on
     * and any other code is ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    Toast.makeText(getActivity(), R.string.reset_pwd_ok, Toast.LENGTH_SHORT).show();
                    if(callBack!=null){
                        callBack.finishActivity();
                    }
                    break;
            }
        }
    };
}
