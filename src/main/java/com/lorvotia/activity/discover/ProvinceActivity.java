/*
 * Shows the list for one area. Its heading is the "title" string carried by the launching intent,
 * which AreaActivity fills with the tapped row, and its rows are three fixed strings shown through
 * TextAdapter in the shared activity_group layout. bindView reads the intent first, then finds the
 * views, sets the heading and fills the list. The back image finishes the activity.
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
import com.lorvotia.adapter.TextAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProvinceActivity extends Activity {
    private ImageView iv_go_back;
    private TextView tv_title;
    private ListView lv_item;
    private Intent intent;
    private List<String> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Same layout as WorkActivity and AreaActivity, so the iv_go_back, tv_title and lv_item
        // ids below must exist in it.
        setContentView(R.layout.activity_group);
        bindView();
        initListner();
    }

    private void bindView() {
        // Must be read before initView, which takes the heading from it; if the launcher put no
        // "title" extra, getStringExtra returns null.
        intent = getIntent();
        findView();
        initView();
        initAdapter();
    }

    private void initView() {
        tv_title.setText(intent.getStringExtra("title"));
    }

    private void findView() {
        iv_go_back = find(R.id.iv_go_back);
        tv_title = find(R.id.tv_title);
        lv_item = find(R.id.lv_item);
    }

    private <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    private void initAdapter() {
        data = getData();
        TextAdapter adapter = new TextAdapter(data, this);
        lv_item.setAdapter(adapter);
    }

    private List<String> getData() {
        List<String> list = new ArrayList<>();
        list.add("浙江杭州比亚迪店");
        list.add("浙江宁波比亚迪店");
        list.add("浙江温州比亚迪店");
        return list;
    }

    private void initListner() {
        iv_go_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }
}
