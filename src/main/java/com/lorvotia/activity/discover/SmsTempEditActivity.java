/*
 * Shows the template editing screen with a fixed heading and the save drawable on its iv_edit
 * image; only the back image gets a listener, which finishes the activity.
 */
package com.lorvotia.activity.discover;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotia.R;

public class SmsTempEditActivity extends Activity {
    private ImageView iv_go_back, iv_edit;
    private TextView tv_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sms_temp_edit);
        bindView();
        initListner();
    }

    private void bindView() {
        iv_go_back = find(R.id.iv_go_back);
        iv_edit = find(R.id.iv_edit);
        tv_title = find(R.id.tv_title);

        tv_title.setText("编辑短信模板");
        // Same view id that SmsDetailActivity shows with an edit drawable; here it is given the
        // save drawable instead.
        iv_edit.setBackgroundResource(R.drawable.save);
    }

    private <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    private void initListner() {
        iv_go_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }
}
