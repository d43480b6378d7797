/*
 * Builds the settings menu once in onCreate and opens the chosen entry. getData decides the
 * entries from SysApp.loginBean at that moment: general managers get five management web pages
 * first, and everyone then gets account, about and personality settings. The click listener
 * chooses between a browser page and a plain activity launch by whether the entry has a url. The
 * screen registers with EventBus and closes on LogoutEvent.
 */
package com.lorvotia.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.activity.web.BrowserActivity2;
import com.lorvotia.adapter.SettingAdapter;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.MainListItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

    private ListView lv_item;
    /**
     * The click listener reads entries from this list by row position, and it is also the list the
     * adapter was given, so both follow the same order.
     */
    private List<MainListItem> mData;
    private ImageView iv_go_back;
    private TextView tv_title;
    private SettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    /**
     * Called by EventBus on the main thread; finishes this screen whenever a logout is posted
     * elsewhere.
     */
    public void onEventMainThread(LogoutEvent event) {
        finish();
    }

    private void initView() {
        lv_item = (ListView) find(R.id.lv_item);
        tv_title = (TextView) find(R.id.tv_title);
        iv_go_back = (ImageView) find(R.id.iv_go_back);
        tv_title.setText(R.string.setting);
    }

    private void initListener() {
        lv_item.setOnItemClickListener(clickListener);
        iv_go_back.setOnClickListener(this);
    }

    private void initAdapter() {
        // Built only here, so a change in SysApp.loginBean after creation does not change the menu
        // until the activity is created again.
        mData = getData();
        adapter = new SettingAdapter(mData, this);
        lv_item.setAdapter(adapter);
    }

    private OnItemClickListener clickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null or empty url starts item.act as an activity, and any url opens
            // BrowserActivity2 with it, so the act set on the manager entries is never used on
            // this path.
            MainListItem item = mData.get(position);
            if (TextUtils.isEmpty(item.url)) {
                Intent intent = new Intent(SettingActivity.this, item.act);
                startActivity(intent);
            } else {
                BrowserActivity2.start(SettingActivity.this,item.url);
            }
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
        MainListItem item = new MainListItem();

        //是管理员的时候追加管理
        if(SysApp.loginBean != null){
            if(SysApp.loginBean.isGeneralManager()){
                //部门管理
                item = new MainListItem();
                item.name = getString(R.string.department_set);
                item.id = R.drawable.ic_set_department;
                item.url = "https://app.example:443/deptmanage.php?act=edit";
                item.act = BrowserActivity2.class;
                dataList.add(item);
                //员工设置
                item = new MainListItem();
                item.name = getString(R.string.employee_set);
                item.id = R.drawable.ic_set_employee;
                item.url = "https://app.example:443/baseusermanage.php?act=edit";
                item.act = BrowserActivity2.class;
                dataList.add(item);
                //品牌管理
                item = new MainListItem();
                item.name = getString(R.string.brand_management);
                item.id = R.drawable.ic_set_brand_management;
                item.url = "https://app.example:443/brandmanage.php?act=edit";
                item.act = BrowserActivity2.class;
                dataList.add(item);
                //客户转交
                item = new MainListItem();
                item.name = getString(R.string.customer_transfer);
                item.id = R.drawable.ic_set_customer_transfer;
                item.url = "https://web.example:443/setting/intotransfer.html";
                item.act = BrowserActivity2.class;
                dataList.add(item);
                //客户下载
                item = new MainListItem();
                item.name = getString(R.string.customer_download);
                item.id = R.drawable.ic_set_customer_download;
                // The company id is appended as a query parameter: an id of 12 ends the address
                // with ?companyId=12.
                item.url = "https://web.example:443/setting/custExportList.html"+"?companyId="+ SysApp.loginBean.getCompany_id();
                item.act = BrowserActivity2.class;
                dataList.add(item);
            }
        }
        //我的账户
        item = new MainListItem();
        item.name = getString(R.string.myaccount);
        item.id = R.drawable.icon_acctount;
        item.act = MyAccActivity.class;
        dataList.add(item);

        //关于我们
        item = new MainListItem();
        item.name = getString(R.string.about_us);
        item.id = R.drawable.icon_about;
        item.act = AboutActivity.class;
        dataList.add(item);

        //个性化设置
        item = new MainListItem();
        item.name = getString(R.string.personality_set);
        item.id = R.drawable.icon_set;
        item.act = PersonalitySetting.class;
        dataList.add(item);
        return dataList;
    }

}
