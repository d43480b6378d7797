/*
 * Shows a help list with one question-and-answer entry and lets the user flip each entry's isClick
 * flag by tapping its row. bindView finds the views and then builds the list and its HelpAdapter.
 * The row listener toggles the flag on the Help object itself and calls notifyDataSetChanged, so
 * the adapter redraws its rows from the changed data. The back image finishes the activity.
 */
package com.lorvotia.activity.discover;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.adapter.HelpAdapter;
import com.lorvotia.model.Help;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {
    private ImageView iv_go_back;
    private TextView tv_title;
    private ListView lv_item;
    /**
     * Same list instance the adapter was given, so changing an item's isClick here is what the
     * adapter sees on its next redraw.
     */
    private List<Help> data;
    /**
     * Kept as a field because the row listener has to tell it to refresh after a flag changes.
     */
    private HelpAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);

        bindView();
        initListner();
    }

    private void bindView() {
        initView();
        initAdapter();
    }

    private void initView() {
        iv_go_back = find(R.id.iv_go_back);
        tv_title = find(R.id.tv_title);
        lv_item = find(R.id.lv_item);
        tv_title.setText("帮助中心");
    }

    private <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    private void initAdapter() {
        data = getData();
        adapter = new HelpAdapter(data, this);
        lv_item.setAdapter(adapter);
    }

    private List<Help> getData() {
        List<Help> list = new ArrayList<>();
        Help item = new Help();
        item.helpTitle = "如何判断一个客户是属于新增客户、已有客户或待完善客户";
        item.helpText = "首先，第一步是。。。。。。然后第二部是。。。";
        // Entries start with isClick false; the first tap on the row sets it true and a second tap
        // sets it false again.
        item.isClick = false;
        list.add(item);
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
                if (data.get(position).isClick) {
                    data.get(position).isClick = false;
                } else {
                    data.get(position).isClick = true;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
