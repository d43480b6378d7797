/*
 * Application-wide singleton created by init from SysApp.onCreate. It keeps the application
 * context for string lookups and for saving login info, and it carries public mutable fields that
 * screens share for the current call and customer. get() returns null until init has run.
 * saveUserInfo serialises SysApp.loginBean with fastjson and passes the text to PreferenceUtils.
 */
package com.lorvotia.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lorvotia.global.SysApp;

/**
 * 全局字符串工具，持有应用上下文和通话录音相关的状态，在 SysApp 中初始化
 */
public class StringUtils {

    private static StringUtils instance;

    private Context context;

    // 通话录音文件名
    public String fileName;
    // 是否由网页拨出电话
    public boolean goToCall;
    // 拨打的号码
    public String number;
    // 当前客户
    public String customName;
    public String customId;

    private StringUtils(Context context) {
        // Keeps the application context rather than the one passed in, so a singleton that
        // outlives an Activity does not hold on to it.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new StringUtils(context);
    }

    public static StringUtils get() {
        return instance;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * 保存当前登录信息
     */
    public void saveUserInfo() {
        PreferenceUtils.saveUserInfo(context, JSON.toJSONString(SysApp.loginBean));
    }

    /**
     * 密码规则：6-16 位，只含字母和数字，且字母和数字都有
     */
    public static boolean isMatchPassword(String pwd) {
        // The two lookaheads require at least one digit and one letter, and the character class
        // allows only 6 to 16 ASCII letters and digits. "abcdef" fails; "abc123" passes.
        return pwd != null && pwd.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$");
    }
}
