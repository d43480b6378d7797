/*
 * Lists the settings entries built in getData, each with a name, an icon and an activity class,
 * through SettingAdapter. Tapping a row starts that row's activity; the back arrow and any posted
 * LogoutEvent finish this screen. mData is shared by the adapter and the click listener, so a list
 * position is an index into it.
 */
package com.lorvotia.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.adapter.SettingAdapter;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.model.MainListItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 个性化设置
 */
public class PersonalitySetting extends BaseActivity implements OnClickListener {

    private ListView lv_item;
    private List<MainListItem> mData;
    private ImageView iv_go_back;
    private TextView tv_title;
    private SettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so this screen closes on logout only while it
        // exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_setting);
        initView();
        initListener();
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(LogoutEvent event) {
        finish();
    }

    private void initView() {
        lv_item = (ListView) find(R.id.lv_item);
        tv_title = (TextView) find(R.id.tv_title);
        iv_go_back = (ImageView) find(R.id.iv_go_back);
        tv_title.setText(R.string.personality_set);
    }

    private void initListener() {
        lv_item.setOnItemClickListener(clickListener);
        iv_go_back.setOnClickListener(this);
    }

    private void initAdapter() {
        // The same list object goes to the adapter and stays in mData, so the click listener reads
        // the item the adapter shows at that position.
        mData = getData();
        adapter = new SettingAdapter(mData, this);
        lv_item.setAdapter(adapter);
    }

    private OnItemClickListener clickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mData directly, which holds because the list has no header views.
            MainListItem item = mData.get(position);
            // item.act is the activity class that the row opens.
            Intent intent = new Intent(PersonalitySetting.this, item.act);
            startActivity(intent);
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_go_back:
                finish();
                break;
        }
    }

    private List<MainListItem> getData() {
        List<MainListItem> dataList = new ArrayList<MainListItem>();
        //我的设备
        MainListItem item = new MainListItem();
        // Each entry stores a display name, a drawable id that SettingAdapter shows as the icon,
        // and the activity class to open.
        item.name = getString(R.string.my_device);
        item.id = R.drawable.icon_set;
        item.act = MyDeviceActivity.class;
        dataList.add(item);

        //绑定手机
        item = new MainListItem();
        item.name = getString(R.string.personality_bind_phone);
        item.id = R.drawable.icon_msg;
        item.act = RebindActivity.class;
        dataList.add(item);
        // Returns two entries in display order: my device first, then phone binding.
        return dataList;
    }

}
