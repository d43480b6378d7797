/*
 * Runs the forgotten-password steps as fragments in one container. CheckCodeFragment is placed
 * first without a back-stack entry, and each later step arrives through change(), which replaces
 * the container and adds one entry. goBack pops one step, or finishes when only the first step is
 * left.
 */
package com.lorvotia.activity.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorvotia.R;
import com.lorvotia.activity.BaseActivity;
import com.lorvotia.activity.BaseFragment;

/**
 * 忘记密码：先验证手机号（CheckCodeFragment），再重置密码（ResetPwdFragment）
 */
public class ForgetActivity extends BaseActivity implements BaseFragment.ChangeCallBack {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // No addToBackStack here, so this step is the bottom of the stack and goBack from it
        // finishes the activity.
        transaction.replace(R.id.container, new CheckCodeFragment());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void change(Fragment fragment, Bundle bundle) {
        // A null bundle keeps any arguments the fragment already has.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each step replaces the one before and pushes one entry, so goBack returns exactly one
        // step.
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void goBack() {
        int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }
}
