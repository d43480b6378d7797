/*
 * Shows a notice list and a search box. The list holds one TableFiveGrid whose text1 and text2 are
 * filled in code and rendered by NoticeAdapter. The activity itself is the click listener for both
 * the back and search images and dispatches on view id in onClick. Searching with an empty box
 * makes tv_remind visible, while any other text only shows a short toast and leaves the list as it
 * is.
 */
package com.lorvotia.activity.discover;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotia.R;
import com.lorvotia.adapter.NoticeAdapter;
import com.lorvotia.model.TableFiveGrid;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends Activity implements View.OnClickListener {
    private ImageView iv_go_back, iv_search;
    private EditText et_search;
    private TextView tv_title, tv_remind;
    private ListView lv_notice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notice);
        bindView();
        initListner();
    }

    private void bindView() {
        findView();
        initView();
        initAdapter();
    }

    private void initView() {
        tv_title.setText("公告");
    }

    private void findView() {
        iv_go_back = find(R.id.iv_go_back);
        tv_title = find(R.id.tv_title);
        lv_notice = find(R.id.lv_notice);
        iv_search = find(R.id.iv_search);
        et_search = find(R.id.et_search);
        tv_remind = find(R.id.tv_remind);
    }

    private <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    private void initAdapter() {
        // The adapter is not stored, since nothing in this screen changes the list after it is
        // set.
        NoticeAdapter adapter = new NoticeAdapter(getData(), this);
        lv_notice.setAdapter(adapter);
    }

    private List<TableFiveGrid> getData() {
        List<TableFiveGrid> list = new ArrayList<>();
        TableFiveGrid item = new TableFiveGrid();
        item.text1 = "今天下午进行系统维护，功能暂停";
        item.text2 = "04-01-08";
        list.add(item);
        return list;
    }

    private void initListner() {
        iv_go_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // The test is for exactly empty text, so a box holding only a space counts as
                // filled: it takes the toast branch and tv_remind keeps its current visibility.
                if ("".equals(et_search.getText().toString())) {
                    tv_remind.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, "搜索结果为...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_go_back:
                finish();
                break;
            default:
                break;
        }
    }
}
