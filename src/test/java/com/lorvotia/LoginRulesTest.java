/*
 * Checks the login-side rules against a local HTTP server that returns a test-chosen answer. The
 * rules covered are which answer codes the request helpers pass on to a page Handler and which
 * only show a toast, where RedirectUtils.redirect sends the user for each flag, and how the
 * auto-login string is built from the saved user. Each test runs between startServer and
 * stopServer, which publish and then clear the lorvotia.server system property. The `answer` and
 * `form` fields are shared with the server thread: a test sets `answer` before making requests and
 * reads `form` afterwards.
 */
package com.lorvotia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lorvotia.activity.login.BindWithLoginActivity;
import com.lorvotia.activity.login.LoginActivity;
import com.lorvotia.activity.setting.InitPwdActivity;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.utils.NumUtils;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

import static com.lorvotia.AppTestSupport.await;
import static com.lorvotia.AppTestSupport.launch;
import static com.lorvotia.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 登录各页所依靠的规则：应答码的转发、RedirectUtils 的跳转、自动登录串 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /** 一个只回固定应答的小服务器（版本请求回版本 2.5），记下最后一次收到的表单 */
    private HttpServer http;
    /**
     * Volatile because the server's handler thread writes `form` and reads `answer`, while the
     * test thread does the opposite.
     */
    private volatile String answer;
    private volatile String form;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; the real port is read back after start for the
        // system property.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context on "/" serves every path, so any request the app makes gets an answer.
        http.createContext("/", ex -> {
            boolean version = ex.getRequestURI().getPath().endsWith("appversion_json.php");
            // The version check keeps the previous `form`, so the recorded body is always that of
            // the last non-version request.
            form = version ? form : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = (version ? "{\"success\":1,\"0\":{\"data\":{\"android\":{\"version\":\"2.5\"}}}}" : answer)
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // stopServer clears this property again so no later test sees the address of a stopped
        // server.
        System.setProperty("lorvotia.server", "http://127.0.0.1:" + http.getAddress().getPort());
    }

    @After
    public void stopServer() {
        http.stop(0);
        System.clearProperty("lorvotia.server");
    }

    /** 各请求工具把哪些应答码交给页面（what 与 arg1），哪些只提示 msg */
    @Test
    public void answerCodesReachHandlerOrOnlyToast() {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<String> got = new ArrayList<>();
        // The callback returns the result of add, which is true, so the Handler treats each
        // message as handled; each one is recorded as "what/arg1".
        Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(msg.what + "/" + msg.arg1));
        AtomicInteger finished = new AtomicInteger();
        // `close` counts finished requests so the loop can wait for all four asynchronous calls.
        RequestCallBackUtils.ProgressCallBack done = new RequestCallBackUtils.ProgressCallBack() {
            public void close() {
                finished.incrementAndGet();
            }

            public void show() {
            }
        };
        // Code 3 is last, and the table expects it to reach no Handler at all.
        int[] codes = {1, 2, 6, 9, 15, 3};
        StringBuilder seen = new StringBuilder();
        for (int code : codes) {
            answer = "{\"success\":" + code + ",\"msg\":\"msg" + code + "\",\"data\":\"d\"}";
            got.clear();
            finished.set(0);
            // Reset per code so the toast count and the timeout check cover only this code's four
            // requests.
            ShadowToast.reset();
            // The four calls differ in arg1: 41, none (arrives as 0), 43 and 44, which tells the
            // recorded messages apart by caller.
            RequestCallBackUtils.loginHandle(page, "https://api.example/a", null, handler, done, 41);
            RequestCallBackUtils.resultHandle(page, "https://api.example/b", null, handler, done);
            RequestCallBackUtils.resultHandle(page, "https://api.example/c", null, handler, done, 43);
            page.resultHandle(page, "https://api.example/d", null, handler, done, 44);
            await(() -> finished.get() == 4);
            // The replies arrive in any order, so they are sorted as strings; "1/0" sorts before
            // "1/41".
            Collections.sort(got);
            seen.append(code).append(':').append(got).append(' ').append(ShadowToast.shownToastCount())
                    .append(ShadowToast.showedToast("登录超时，请重新登录") ? "T" : "").append('\n');
        }
        // Each line reads code, messages received, toast count, and "T" if the timeout toast was
        // shown. For example, code 2 reaches the three callers that pass an arg1 and shows 4
        // toasts, and code 15 reaches only loginHandle.
        assertEquals("1:[1/0, 1/41, 1/43, 1/44] 0\n"
                + "2:[2/41, 2/43, 2/44] 4\n"
                + "6:[6/0, 6/41, 6/43, 6/44] 3\n"
                + "9:[9/0, 9/41, 9/43, 9/44] 3T\n"
                + "15:[15/41] 3\n"
                + "3:[] 4\n", seen.toString());
    }

    /**
     * greenrobot EventBus delivers a posted LogoutEvent to this public onEvent method once the
     * object is registered.
     */
    public static class LogoutCounter {
        int count;

        public void onEvent(LogoutEvent e) {
            count++;
        }
    }

    /** RedirectUtils.redirect：6 去绑定手机，7 去设置初始密码，9 回登录页；都取消自动登录 */
    @Test
    public void redirectOpensPageForCodeAndForgetsLogin() {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SharedPreferences prefs = page.getSharedPreferences("userInfos", Context.MODE_PRIVATE);
        LogoutCounter logouts = new LogoutCounter();
        EventBus.getDefault().register(logouts);
        try {
            Class<?>[] expected = {BindWithLoginActivity.class, InitPwdActivity.class, LoginActivity.class};
            int[] flags = {6, 7, 9};
            for (int i = 0; i < flags.length; i++) {
                // isLogin is set again before every redirect, so the assertion below proves that
                // this redirect itself cleared it.
                prefs.edit().putBoolean("isLogin", true).commit();
                RedirectUtils.redirect(page, flags[i]);
                Intent next = shadowOf(page).getNextStartedActivity();
                assertEquals(expected[i].getName(), next.getComponent().getClassName());
                // Only the binding page for flag 6 gets hasInitPwd set to true.
                assertEquals(flags[i] == 6, next.getBooleanExtra("hasInitPwd", false));
                assertFalse(prefs.getBoolean("isLogin", true));
                // The count lags the index by one: flag 6 posts nothing, and flags 7 and 9 each
                // post one event.
                assertEquals(i, logouts.count); // 6 以外都发 LogoutEvent
            }
            prefs.edit().putBoolean("isLogin", true).commit();
            RedirectUtils.redirect(page, 2);
            // Flag 2 is outside the handled set: no page opens and the login flag stays true.
            assertEquals(null, shadowOf(page).getNextStartedActivity());
            assertTrue(prefs.getBoolean("isLogin", false));
        } finally {
            // Unregisters in finally so the shared default bus does not keep this counter for
            // later tests.
            EventBus.getDefault().unregister(logouts);
        }
    }

    /** 自动登录串：userId+随机4位_账号+md5(账号)前30位_b64(wap)_b64(服务器版本)_b64(手机号)，不含换行；失败回登录页 */
    @Test
    public void autoLoginStringIsBuiltFromSavedUser() throws Exception {
        // Answer 10 makes the auto-login fail, so the app should land back on LoginActivity.
        answer = "{\"success\":10,\"msg\":\"请重新登录\"}";
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfos", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putString("userId", "1003").putString("userName", "sale01")
                .putString("mobile", "13800000002").commit();
        assertEquals(LoginActivity.class.getName(), started(launch()));
        assertTrue(form, form.contains("act=mobile_autologin"));
        // Pulls the mobileautologin_str field out of the recorded form body and URL-decodes it.
        String str = URLDecoder.decode(form.replaceAll(".*mobileautologin_str=([^&]*).*", "$1"), "UTF-8");
        // Limit -1 keeps trailing empty parts, so a stray trailing underscore would make the count
        // 6 and fail.
        String[] part = str.split("_", -1);
        assertEquals(5, part.length);
        // userId 1003 followed by exactly four digits.
        assertTrue(part[0], part[0].matches("1003\\d{4}"));
        assertEquals("sale01" + NumUtils.getMD5("sale01").substring(0, 30), part[1]);
        // The last three parts are compared with fixed Base64 values, taken from the version the
        // server returns and the saved mobile number.
        assertEquals("d2Fw", part[2]);
        assertEquals("Mi41", part[3]);
        assertEquals("MTM4MDAwMDAwMDI=", part[4]);
    }
}
