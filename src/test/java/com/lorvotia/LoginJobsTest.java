package com.lorvotia;

import android.content.Intent;
import android.os.Looper;

import android.app.Activity;
import android.widget.EditText;

import com.lorvotia.activity.InitActivity;
import com.lorvotia.activity.MainActivity;
import com.lorvotia.global.SysApp;
import com.lorvotia.activity.guidePage.GuidePageActivity;
import com.lorvotia.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private StandinServer server;

    @Before
    public void startServer() {
        server = StandinServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** L3：账号密码登录，经服务器进入主页面 */
    @Test
    public void accountLoginOpensMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_account)).setText("mgr01");
        ((EditText) login.findViewById(R.id.ed_pwd)).setText("123456");
        login.findViewById(R.id.btn_login_normal).performClick();

        Activity main = AppTestSupport.next(login);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("mgr01", SysApp.loginBean.getUser_no());
    }

    /** L1：第一次启动进引导页，之后进登录页 */
    @Test
    public void splashRoutesFirstRunToGuideThenToLogin() {
        InitActivity first = Robolectric.buildActivity(InitActivity.class, launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(GuidePageActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        InitActivity second = Robolectric.buildActivity(InitActivity.class, launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
