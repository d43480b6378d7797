/*
 * Shows the detail screen for one message template, headed by the name passed in the "title"
 * extra. A back image finishes the activity, and an edit image opens SmsTempEditActivity. The
 * activity is the click listener for both images and dispatches on view id.
 */
package com.lorvotia.activity.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotia.R;

public class SmsDetailActivity extends Activity implements View.OnClickListener {
    private ImageView iv_go_back, iv_edit;
    private TextView tv_title, tv_sms_title, tv_sms_text, tv_sms_sender, tv_sms_tel, tv_sms_company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sms_detail);
        bindView();
        initListner();
    }

    private void bindView() {
        iv_go_back = find(R.id.iv_go_back);
        tv_title = find(R.id.tv_title);
        iv_edit = find(R.id.iv_edit);
        tv_sms_title = find(R.id.tv_sms_title);
        tv_sms_text = find(R.id.tv_sms_text);
        tv_sms_sender = find(R.id.tv_sms_sender);
        tv_sms_tel = find(R.id.tv_sms_tel);
        tv_sms_company = find(R.id.tv_sms_company);

        // The iv_edit view is given the edit drawable here, while SmsTempEditActivity uses the
        // same id with a save drawable.
        iv_edit.setBackgroundResource(R.drawable.edit);
        // The heading is the name of the template tapped in SmsTemplateActivity.
        tv_title.setText(getIntent().getStringExtra("title"));
    }

    private <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    private void initListner() {
        iv_go_back.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_go_back:
                finish();
                break;
            case R.id.iv_edit:
                // Opening the editor does not finish this screen, so going back from the editor
                // returns here.
                Intent intent = new Intent();
                intent.setClass(SmsDetailActivity.this, SmsTempEditActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
