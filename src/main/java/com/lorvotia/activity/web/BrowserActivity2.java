/*
 * Hosts a BrowserFragment for the URL passed as the "url" extra, placing it in the content frame,
 * and closes itself when a LogoutEvent arrives on EventBus. Back presses go to the fragment first;
 * only when it returns true does goBack pop the fragment back stack or finish. The EventBus
 * registration made in onCreate is released in onDestroy.
 */
package com.lorvotia.activity.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.event.LogoutEvent;

import de.greenrobot.event.EventBus;

public class BrowserActivity2 extends BaseActivity implements BaseFragment.ChangeCallBack {

    private FrameLayout content;
    private BrowserFragment browserFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;


    /**
     * Entry point for callers: packs the URL as the "url" extra that onCreate reads.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity2.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brower2);
        EventBus.getDefault().register(this);

        content = (FrameLayout)findViewById(R.id.content);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        String url = getIntent().getStringExtra("url");

        // A missing or empty URL leaves the content frame empty.
        if (!TextUtils.isEmpty(url)) {
            browserFragment = BrowserFragment.newInstance(url, null);
            transaction.replace(R.id.content, browserFragment);
            // commitAllowingStateLoss lets the commit run even after state was saved, at the cost
            // of this transaction being lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void change(Fragment fragment, Bundle data) {

    }

    @Override
    public void goBack() {
        // Pops one back-stack entry if there is any; otherwise the activity closes.
        int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // True from onBackPress means the fragment did not handle the key; with no fragment, back
        // goes straight to goBack.
        if(browserFragment==null || browserFragment.onBackPress()){
            goBack();
        }
    }


    /**
     * EventBus 2 calls methods named onEventMainThread on the main thread, so finish runs there.
     */
    public void onEventMainThread(LogoutEvent logoutEvent){
        finish();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
