/*
 * On start, the Application publishes itself in the static mApplication and then creates the
 * StringUtils singleton. Any StringUtils.get() call made before this onCreate returns null.
 */
package com.lorvotia.global;

import android.app.Application;

import com.lorvotia.model.LoginInfoBean;
import com.lorvotia.utils.StringUtils;

/**
 * 应用入口，保存当前登录信息和全局上下文
 */
public class SysApp extends Application {

    // 当前登录用户
    public static LoginInfoBean loginBean;

    // 全局上下文
    public static Application mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        StringUtils.init(this);
    }
}
