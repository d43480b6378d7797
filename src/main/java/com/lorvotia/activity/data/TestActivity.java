/*
 * Hosts a single fragment: on creation it drops the title bar, sets its layout and puts the
 * ArmoryFragment instance into the fl_fragment container. The BaseDataFragment instance is created
 * with the activity but never added.
 */
package com.lorvotia.activity.data;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.lorvotia.R;

public class TestActivity extends FragmentActivity {

    private FragmentManager manager;
    private FragmentTransaction transaction;

    private BaseDataFragment baseDataFragment = new BaseDataFragment();
    private ArmoryFragment armoryFragment = new ArmoryFragment();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_test);
        initView();


    }

    private void initView() {
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        // 开启一个Fragment事务
        transaction.replace(R.id.fl_fragment,  armoryFragment);
        transaction.commit();
    }


}
