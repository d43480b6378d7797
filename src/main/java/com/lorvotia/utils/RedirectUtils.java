/*
 * Turns server result codes into page changes or toasts, and ends the local session. redirect
 * opens a page chosen by the code and stores isLogin as false. logout clears the in-memory login
 * bean and several preference keys, empties the cookie stores through clear, then opens the login
 * page and posts a LogoutEvent on the default EventBus. handleMsg only picks a toast text;
 * RequestCallBackUtils.resultHandle calls it after forwarding a reply.
 */
package com.lorvotia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.gy.code.comfig.SystemConfig;
import com.lorvotia.R;
import com.lorvotia.activity.login.BindWithLoginActivity;
import com.lorvotia.activity.login.LoginActivity;
import com.lorvotia.activity.setting.InitPwdActivity;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.global.SysApp;

import de.greenrobot.event.EventBus;

/**
 * 跳转工具类
 */
public class RedirectUtils {

    /**
     * @param flag 返回码：6 跳转绑定登录页，7 跳转修改密码页，9、10、11 重新登录
     */
    public static void redirect(Activity ctx, int flag) {
        // Nothing starts from a missing or finishing activity; in that case isLogin is left
        // unchanged.
        if (ctx == null || ctx.isFinishing()) {
            return;
        }
        Intent intent;
        switch (flag) {
            // Code 6 opens the bind page with the two extras and, unlike codes 7, 9, 10 and 11,
            // posts no LogoutEvent.
            case 6:
                intent = new Intent(ctx, BindWithLoginActivity.class);
                intent.putExtra("hasInitPwd", true);
                intent.putExtra("openLoginPage", false);
                ctx.startActivity(intent);
                PreferenceUtils.saveIsLogin(ctx, false);
                break;
            case 7:
                intent = new Intent(ctx, InitPwdActivity.class);
                intent.putExtra("openLoginPage", false);
                intent.putExtra("fromBind", false);
                ctx.startActivity(intent);
                EventBus.getDefault().post(new LogoutEvent());
                PreferenceUtils.saveIsLogin(ctx, false);
                break;
            // Codes 9, 10 and 11 run the same three steps; 11 falls into default, which does
            // nothing. Any other code opens no page and keeps isLogin as it is.
            case 9:
                intent = new Intent(ctx, LoginActivity.class);
                ctx.startActivity(intent);
                EventBus.getDefault().post(new LogoutEvent());
                PreferenceUtils.saveIsLogin(ctx, false);
                break;
            case 10:
                intent = new Intent(ctx, LoginActivity.class);
                ctx.startActivity(intent);
                EventBus.getDefault().post(new LogoutEvent());
                PreferenceUtils.saveIsLogin(ctx, false);
                break;
            case 11:
                intent = new Intent(ctx, LoginActivity.class);
                ctx.startActivity(intent);
                EventBus.getDefault().post(new LogoutEvent());
                PreferenceUtils.saveIsLogin(ctx, false);
            default:
                break;
        }

    }

    public static void logout(Activity ctx) {
        if (ctx == null || ctx.isFinishing()) {
            return;
        }
        // Only isLogin, userInfo, userPwd and isMobileLogin are reset here, so userName, userId,
        // mobile and the organisation keys stay stored, unlike after PreferenceUtils.clearAll.
        SysApp.loginBean = null;
        PreferenceUtils.saveIsLogin(ctx, false);
        PreferenceUtils.saveUserInfo(ctx, null);
        PreferenceUtils.saveUserPwd(ctx, null);
        PreferenceUtils.saveIsMobileLogin(ctx, false);
        clear(ctx);
        Intent intent = new Intent(ctx, LoginActivity.class);
        ctx.startActivity(intent);
        // The event is posted after the login page has been started, so subscribers react while
        // that page is opening.
        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * 清除所有cookie
     */
    public static void clear(Activity ctx) {
        if (SystemConfig.cookies != null) {
            SystemConfig.cookies.clear();
        }
        // Any exception from the WebView cookie calls is caught and printed, so logout still goes
        // on to open the login page.
        try {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(ctx);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            cookieManager.removeSessionCookie();

            cookieSyncMngr.stopSync();
            // sync() after stopSync writes the cleared cookie state to storage.
            cookieSyncMngr.sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleMsg(Context ctx, int flag, String msg) {
        // Takes a plain Context, so only null is checked and there is no finishing check.
        if (ctx == null) {
            return;
        }
        switch (flag) {
            // Code 1 shows nothing, code 9 shows the fixed timeout string and ignores msg, and
            // codes 2, 10 and every other code show msg as given.
            case 1:
                break;
            case 2:
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                break;
            case 9:
                Toast.makeText(ctx, StringUtils.get().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
                break;
            case 10:
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
