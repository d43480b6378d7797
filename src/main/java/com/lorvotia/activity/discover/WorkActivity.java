/*
 * Entry screen of a three-level drill-down. It lists three fixed area names in the shared
 * activity_group layout, and tapping one opens AreaActivity with that name as the "title" extra.
 * AreaActivity then opens ProvinceActivity the same way. bindView finds the views, sets a fixed
 * heading and fills the list through WorkAdapter; the back image finishes the activity.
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
import com.lorvotia.adapter.WorkAdapter;

import java.util.ArrayList;
import java.util.List;

public class WorkActivity extends Activity {
    private ImageView iv_go_back;
    private TextView tv_title;
    private ListView lv_item;
    private List<String> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // activity_group is also the layout of AreaActivity and ProvinceActivity, so all three
        // rely on its iv_go_back, tv_title and lv_item ids.
        setContentView(R.layout.activity_group);
        bindView();
        initListner();
    }

    private void bindView() {
        findView();
        initView();
        initAdapter();
    }

    private void initView() {
        tv_title.setText("星辰公司");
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
        WorkAdapter adapter = new WorkAdapter(data, this);
        lv_item.setAdapter(adapter);
    }

    private List<String> getData() {
        List<String> list = new ArrayList<>();
        list.add("华东区");
        list.add("华南区");
        list.add("华北区");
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
                Intent intent = new Intent();
                // The row's own text becomes the extra; for example, tapping the top row, position
                // 0, sends the first string returned by getData.
                intent.putExtra("title", data.get(position));
                intent.setClass(WorkActivity.this, AreaActivity.class);
                startActivity(intent);
            }
        });
    }
}
