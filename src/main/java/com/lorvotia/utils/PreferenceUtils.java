/*
 * Reads and writes login, organisation, screen and call state in one private SharedPreferences
 * file named "userInfos", which every static method opens afresh. Getters fall back to fixed
 * defaults when a key is unset: null for the user strings, the literal text "null" for the
 * organisation fields, false for the flags, 0 for the screen values and the current time for the
 * call time. Writers use commit(), which writes before returning, except saveScreenInfo and
 * saveCallTime, which use apply(). clearAll resets the login and organisation keys but leaves the
 * screen and call keys as they are.
 */
package com.lorvotia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置工具类
 */
public class PreferenceUtils {

    // 用户ID
    public static String getUserId(Context context) {
        // Reads the key written by the four-argument saveUserInfo; it returns null when nothing
        // was saved, and also after clearAll, because clearAll stores null for it and that removes
        // the key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        return sharedPreferences.getString("userId", null);

    }

    // 手机号码
    public static String getMobile(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        return sharedPreferences.getString("mobile", null);

    }

    // 用户名
    public static String getUserName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        return sharedPreferences.getString("userName", null);

    }

    // 用户密码
    public static String getUserPwd(Context context) {
        // The same "userPwd" key is written by both saveUserPwd and the four-argument
        // saveUserInfo, so whichever committed last wins; RedirectUtils.logout sets it to null.
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        return sharedPreferences.getString("userPwd", null);
    }

    // 是否已登录
    public static boolean getIsLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        // Defaults to false; saveIsLogin and clearAll write it, and RedirectUtils writes false
        // through saveIsLogin on logout and on each redirect code it handles.
        return sharedPreferences.getBoolean("isLogin", false);
    }

    public static boolean getIsMobileLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        // A separate flag from isLogin, so resetting one leaves the other as it was; clearAll and
        // RedirectUtils.logout both reset it.
        return sharedPreferences.getBoolean("isMobileLogin", false);
    }

    public static void saveIsMobileLogin(Context ctx, boolean isMobileLogin) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = sharedPreferences.edit();
        // commit() finishes the disk write before returning; its boolean result is not checked.
        userEditor.putBoolean("isMobileLogin", isMobileLogin);
        userEditor.commit();
    }

    public static void saveOrgData(Context ctx, String orgId, String orgName) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = sharedPreferences.edit();
        // Both organisation keys go into one editor and one commit, so the id and the name are
        // stored together.
        userEditor.putString("lastOrgId", orgId);
        userEditor.putString("lastOrgName", orgName);
        userEditor.commit();
    }

    public static void saveUserInfo(Context ctx, String userInfo) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = sharedPreferences.edit();
        // The key "userInfo" is separate from the four keys written by the four-argument overload;
        // the two overloads share a name but touch different keys.
        userEditor.putString("userInfo", userInfo);
        userEditor.commit();
    }

    public static void saveUserPwd(Context ctx, String userPwd) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = sharedPreferences.edit();
        userEditor.putString("userPwd", userPwd);
        userEditor.commit();
    }

    public static String getUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        return sharedPreferences.getString("userInfo", null);

    }

    public static String getOrgId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        // The default is the four-character string "null", not a null reference, and clearAll
        // writes the same string, so "never saved" and "cleared" both read as "null". A caller
        // must compare the text instead of testing for null.
        return sharedPreferences.getString("lastOrgId", "null");

    }

    public static String getOrgName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        return sharedPreferences.getString("lastOrgName", "null");
    }

    public static void saveUserInfo(Context ctx, String userName, String userPwd, String userId, String mobile) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = sharedPreferences.edit();
        // All four values are applied in a single commit, so a later read sees either all of them
        // or none of them.
        userEditor.putString("userName", userName);
        userEditor.putString("userPwd", userPwd);
        userEditor.putString("userId", userId);
        userEditor.putString("mobile", mobile);
        userEditor.commit();
    }

    public static void clearAll(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = sharedPreferences.edit();
        // Putting null for a string removes the key, so the getters fall back to their own
        // defaults.
        userEditor.putString("userName", null);
        userEditor.putString("userPwd", null);
        userEditor.putString("userId", null);
        userEditor.putString("mobile", null);
        // The organisation keys are set to the text "null" rather than removed, which matches the
        // default that getOrgId and getOrgName return.
        userEditor.putString("lastOrgId", "null");
        userEditor.putString("lastOrgName", "null");
        userEditor.putBoolean("isLogin", false);
        userEditor.putBoolean("isMobileLogin", false);
        userEditor.putString("userInfo", null);
        // Density, the screen sizes, lastCall and isCalled are not touched here, so they survive a
        // clear.
        userEditor.commit();
    }

    public static void saveIsLogin(Context ctx, boolean isLogin) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = sharedPreferences.edit();
        userEditor.putBoolean("isLogin", isLogin);
        userEditor.commit();
    }

    public static float getDensity(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        // Returns 0.0 until saveScreenInfo has run, so any size scaled by this value comes out as
        // zero before then.
        return sharedPreferences.getFloat("density", 0.0f);
    }

    public static void saveScreenInfo(Context context, int screenHeight, int screenWidth, float density) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = sharedPreferences.edit();
        userEditor.putInt("screenHeight", screenHeight);
        userEditor.putInt("screenWidth", screenWidth);
        userEditor.putFloat("density", density);
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // getters in the same process see the new sizes immediately.
        userEditor.apply();
    }

    public static int getScreenWidth(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        // Returns 0 until saveScreenInfo has stored a width; getScreeHeight below behaves the same
        // way for the height.
        return sharedPreferences.getInt("screenWidth", 0);
    }

    public static int getScreeHeight(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("screenHeight", 0);
    }

    public static long getCallTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        // The default is the current time, so with nothing saved, "now minus getCallTime" comes
        // out as about 0. For example, at 1,000,000 ms with no lastCall the method returns
        // 1,000,000 and the difference is 0.
        return sharedPreferences.getLong("lastCall", System.currentTimeMillis());
    }

    public static void saveCallTime(Context context, long callTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Written with apply(), so the value is readable at once while the disk write happens
        // later.
        editor.putLong("lastCall", callTime);
        editor.apply();
    }

    public static void saveIsCalled(Context context, boolean isCalled) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = sharedPreferences.edit();
        userEditor.putBoolean("isCalled", isCalled);
        userEditor.commit();
    }

    public static boolean getIsCalled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        // Defaults to false until saveIsCalled has stored a value.
        return sharedPreferences.getBoolean("isCalled", false);

    }
}
