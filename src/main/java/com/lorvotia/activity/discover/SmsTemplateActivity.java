/*
 * Lists three fixed template names through SmsAdapter and passes the tapped one on to the detail
 * screen. onCreate removes the title bar and inflates activity_sms_template. bindView then finds
 * the views, sets a fixed heading and builds the list before initListner attaches the back and row
 * listeners. The data field is the list given to the adapter, and the row listener indexes it by
 * position, so its order is the order shown on screen.
 */
package com.lorvotia.activity.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.adapter.SmsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists templates. A row opens SmsDetailActivity with that template's name as "title".
 */
public class SmsTemplateActivity extends Activity {
    private ImageView iv_go_back;
    private TextView tv_title;
    private ListView lv_sms_list;
    /**
     * A fresh Intent is assigned on every row tap, so this field carries nothing from one tap to
     * the next.
     */
    private Intent intent;
    private List<String> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sms_template);
        bindView();
        initListner();
    }

    private void bindView() {
        findView();
        initView();
        initAdapter();
    }

    private void initView() {
        tv_title.setText("短信模板");
    }

    private void findView() {
        iv_go_back = find(R.id.iv_go_back);
        tv_title = find(R.id.tv_title);
        lv_sms_list = find(R.id.lv_sms_list);
    }

    private <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    private void initAdapter() {
        data = getData();
        SmsAdapter adapter = new SmsAdapter(data, this);
        lv_sms_list.setAdapter(adapter);
    }

    private void initListner() {
        iv_go_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        lv_sms_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent();
                intent.setClass(SmsTemplateActivity.this, SmsDetailActivity.class);
                // position indexes data directly: tapping the second row, position 1, sends the
                // second name returned by getData.
                intent.putExtra("title", data.get(position));
                startActivity(intent);
            }
        });
    }

    private List<String> getData() {
        List<String> list = new ArrayList<>();
        list.add("元宵节模板");
        list.add("生日模板");
        list.add("离店模板");
        return list;
    }
}
