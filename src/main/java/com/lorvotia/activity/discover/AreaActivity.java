/*
 * Shows a fixed heading over a list of three strings and, when a row is tapped, opens
 * ProvinceActivity with that row's text as the "title" extra. The back image closes the screen.
 * onCreate removes the title bar, inflates the shared activity_group layout and binds the views.
 * It then attaches the listeners and only after that fills the list through WorkAdapter.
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

public class AreaActivity extends Activity {
    private ImageView iv_go_back;
    private TextView tv_title;
    private ListView lv_item;
    /**
     * Row strings, kept so the item listener can map a tapped position back to its text; assigned
     * in initAdapter.
     */
    private List<String> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or Android throws, which is why the
        // title bar is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_group);
        bindView();
        // Listeners are attached before data exists, which works because data is only read when a
        // row is tapped, after initAdapter has run.
        initListner();
        initAdapter();
    }

    private void bindView() {
        iv_go_back = find(R.id.iv_go_back);
        tv_title = find(R.id.tv_title);
        lv_item = find(R.id.lv_item);
        tv_title.setText("华东区");
    }

    /**
     * Casts the found view to whatever type the call is assigned to, so a layout id of the wrong
     * view type fails with ClassCastException at that assignment.
     */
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
        list.add("广东省");
        list.add("广西省");
        list.add("湖北省");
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
                intent.putExtra("title", data.get(position));
                intent.setClass(AreaActivity.this, ProvinceActivity.class);
                startActivity(intent);
            }
        });
    }
}
