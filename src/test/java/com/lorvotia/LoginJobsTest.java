package com.lorvotia;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotia.activity.InitActivity;
import com.lorvotia.activity.MainActivity;
import com.lorvotia.activity.guidePage.GuidePageActivity;
import com.lorvotia.activity.home.SelectActivity;
import com.lorvotia.activity.login.BindActivity;
import com.lorvotia.activity.login.BindWithLoginActivity;
import com.lorvotia.activity.login.ForgetActivity;
import com.lorvotia.activity.login.LoginActivity;
import com.lorvotia.activity.login.ResetPwdFragment;
import com.lorvotia.activity.login.UnbindActivity;
import com.lorvotia.activity.setting.InitPwdActivity;
import com.lorvotia.activity.web.BrowserActivity2;
import com.lorvotia.global.SysApp;
import com.lorvotia.push.getui.GeTuiIntentService;
import com.lorvotia.push.getui.GeTuiPushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

    // ---------------------------------------------------------------- 小工具

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 等到出现这条提示 */
    private static void awaitToast(final String text) {
        AppTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** 等到 from 打开下一个页面，只取 Intent 不建页面 */
    private static Intent started(final Activity from) {
        final Intent[] next = new Intent[1];
        AppTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** 等到弹出带 id 这个视图的新对话框 */
    private static Dialog awaitDialog(final Dialog old, final int id) {
        AppTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != old && d.isShowing() && d.findViewById(id) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** 在登录页用账号密码登录，返回登录页 */
    private static LoginActivity login(String user, String pwd) {
        LoginActivity login = loginScreen();
        type(login, R.id.ed_account, user);
        type(login, R.id.ed_pwd, pwd);
        login.findViewById(R.id.btn_login_normal).performClick();
        return login;
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static InitActivity launch() {
        return Robolectric.buildActivity(InitActivity.class, launcher()).setup().get();
    }

    // ---------------------------------------------------------------- L1 启动

    /** L1：第一次启动进引导页，之后进登录页 */
    @Test
    public void splashRoutesFirstRunToGuideThenToLogin() {
        InitActivity first = launch();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(GuidePageActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        InitActivity second = launch();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    /** L1：记住登录后再启动，查版本并自动登录，按账号进主页面、选择页或总经理网页 */
    @Test
    public void rememberedLoginAutoLogsInToItsHome() {
        String[][] cases = {{"mgr01", MainActivity.class.getName()}, {"m2user", SelectActivity.class.getName()},
                {"gm01", BrowserActivity2.class.getName()}};
        for (String[] c : cases) {
            started(login(c[0], "123456"));
            SysApp.loginBean = null;
            Intent home = started(launch());
            assertEquals(c[0], className(home), c[1]);
            assertEquals(c[0], SysApp.loginBean.getUser_no());
        }
        assertTrue(started(launch()).getStringExtra("url").endsWith("/m0bs/index.html"));
    }

    /** L1：自动登录回答 6 / 7 时弹确认框，确定后进绑定手机页 / 设置初始密码页 */
    @Test
    public void autoLoginAskingForPhoneOrPasswordOpensConfirmDialog() {
        started(login("sale01", "123456"));
        server.account("sale01").put("bind_phone", "");
        InitActivity init = launch();
        Dialog dialog = awaitDialog(null, R.id.tv_confirm);
        assertEquals("您的账号尚未绑定手机，是否前往绑定？", text(dialog.getWindow().getDecorView(), R.id.tv_hint));
        dialog.findViewById(R.id.tv_confirm).performClick();
        Intent bind = shadowOf(init).getNextStartedActivity();
        assertEquals(BindWithLoginActivity.class.getName(), className(bind));
        assertTrue(bind.getBooleanExtra("hasInitPwd", false));

        server.account("sale01").put("bind_phone", "13800000002");
        server.account("sale01").put("password_updated", 2);
        init = launch();
        dialog = awaitDialog(dialog, R.id.tv_confirm);
        assertEquals("您还在使用初始密码，是否前往修改密码？", text(dialog.getWindow().getDecorView(), R.id.tv_hint));
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(InitPwdActivity.class.getName(), className(shadowOf(init).getNextStartedActivity()));
    }

    // ---------------------------------------------------------------- L2 引导页

    /** L2：滑动引导页移动指示点，最后一页才显示“立即体验”，点它或“跳过”进登录页 */
    @Test
    public void guideSwipeMovesDotAndLastPageShowsGo() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        View pager = guide.findViewById(R.id.sl_layout);
        View go = guide.findViewById(R.id.img_go);
        android.view.ViewGroup dots = guide.findViewById(R.id.ll_dots);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertEquals(View.GONE, go.getVisibility());
        swipeLeft(pager);
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        assertEquals(View.GONE, go.getVisibility());
        swipeLeft(pager);
        assertTrue(dots.getChildAt(2).isEnabled());
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertEquals(LoginActivity.class.getName(), className(shadowOf(guide).getNextStartedActivity()));
        assertTrue(guide.isFinishing());

        GuidePageActivity again = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        again.findViewById(R.id.img_skip).performClick();
        assertEquals(LoginActivity.class.getName(), className(shadowOf(again).getNextStartedActivity()));
    }

    /** 向左快速划过半屏 */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        float x = v.getWidth() * 0.8f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * v.getWidth() * 0.1f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - v.getWidth() * 0.5f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    // ---------------------------------------------------------------- L3 账号登录

    /** L3：账号密码登录，经服务器进入主页面 */
    @Test
    public void accountLoginOpensMainScreen() {
        LoginActivity login = login("mgr01", "123456");
        Activity main = AppTestSupport.next(login);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("mgr01", SysApp.loginBean.getUser_no());
    }

    /** L3：空账号、空密码、错密码的提示；顾问和 M2 的去向；记住密码存下账号；未绑手机弹绑定框 */
    @Test
    public void accountLoginChecksRoutesAndRemembers() {
        LoginActivity login = login("", "123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        login = login("mgr01", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login("mgr01", "wrong");
        awaitToast("用户名或密码错误");

        assertEquals(MainActivity.class.getName(), className(started(login("sale01", "123456"))));
        assertEquals("张顾问", SysApp.loginBean.getUser_name());
        assertEquals(SelectActivity.class.getName(), className(started(login("m2user", "123456"))));
        LoginActivity again = loginScreen();
        assertEquals("m2user", ((EditText) again.findViewById(R.id.ed_account)).getText().toString());
        assertTrue(again.getSharedPreferences("userInfos", 0).getBoolean("isLogin", false));
        assertEquals("1005", again.getSharedPreferences("userInfos", 0).getString("userId", null));

        login("nophone01", "123456");
        Dialog dialog = awaitDialog(null, R.id.tv_confirm);
        assertEquals("您的账号尚未绑定手机，是否前往绑定？", text(dialog.getWindow().getDecorView(), R.id.tv_hint));
    }

    // ---------------------------------------------------------------- L4 手机快捷登录

    /** L4：获取动态密码并倒计时，输入动态密码后选账号登录；号码不足 11 位、无账号的提示 */
    @Test
    public void phoneLoginWithCodeAndAccountPicker() {
        LoginActivity login = loginScreen();
        ((android.widget.RadioButton) login.findViewById(R.id.rb_mobile)).setChecked(true);
        Button getCode = login.findViewById(R.id.btn_get_pwd);
        type(login, R.id.ed_phone, "1380000000");
        getCode.performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.ed_phone, "13800000002");
        getCode.performClick();
        awaitToast("动态密码已发送");
        assertEquals("60秒后重新发送", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        final Button b = getCode;
        AppTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return b.getText().toString().equals("59秒后重新发送");
            }
        });

        type(login, R.id.ed_d_pwd, server.lastCode("13800000002"));
        login.findViewById(R.id.btn_login_mobile).performClick();
        Dialog picker = awaitDialog(null, R.id.tv_confirm);
        picker.findViewById(R.id.ll_list).performClick();
        ListView list = picker.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick("sale02".equals(list.getAdapter().getItem(1)) ? 1 : 2);
        assertEquals("sale02", text(picker.getWindow().getDecorView(), R.id.tvSelect));
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals(MainActivity.class.getName(), className(started(login)));
        assertEquals("sale02", SysApp.loginBean.getUser_no());

        phoneLogin("13800000001");
        ListView one = awaitDialog(picker, R.id.listView1).findViewById(R.id.listView1);
        assertEquals(2, one.getAdapter().getCount());
        assertEquals("mgr01", one.getAdapter().getItem(1));
        phoneLogin("13900000009");
        awaitToast("该手机号未绑定任何账号");
    }

    /** 在手机快捷登录页（上次用过，直接显示）取动态密码并登录 */
    private void phoneLogin(String phone) {
        LoginActivity login = loginScreen();
        type(login, R.id.ed_phone, phone);
        ShadowToast.reset();
        login.findViewById(R.id.btn_get_pwd).performClick();
        awaitToast("动态密码已发送");
        type(login, R.id.ed_d_pwd, server.lastCode(phone));
        login.findViewById(R.id.btn_login_mobile).performClick();
    }

    // ---------------------------------------------------------------- L5–L9 绑定、密码、解绑

    /** 点按钮后等到这条提示 */
    private static void clickAndAwaitToast(View button, String toast) {
        ShadowToast.reset();
        button.performClick();
        awaitToast(toast);
    }

    /** 验证码错一位 */
    private static String wrong(String code) {
        return (code.charAt(0) == '9' ? "0" : String.valueOf(code.charAt(0) - '0' + 1)) + code.substring(1);
    }

    /** L5：未绑手机的账号登录后去绑定，验证码错时显示服务器的话，对时绑定成功并接着设置初始密码 */
    @Test
    public void bindPhoneAfterLoginThenInitialPassword() {
        LoginActivity login = login("nophone01", "123456");
        awaitDialog(null, R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
        BindWithLoginActivity bind = AppTestSupport.next(login);
        assertEquals("手机绑定", text(bind.getWindow().getDecorView(), R.id.tv_title));
        type(bind, R.id.et_mobile, "13900000001");
        clickAndAwaitToast(bind.findViewById(R.id.btn_sendCode), "验证码已发送");
        type(bind, R.id.et_code, wrong(server.lastCode("13900000001")));
        clickAndAwaitToast(bind.findViewById(R.id.btn_bind), "验证码错误");
        assertFalse(bind.isFinishing());
        type(bind, R.id.et_code, server.lastCode("13900000001"));
        clickAndAwaitToast(bind.findViewById(R.id.btn_bind), "绑定成功");
        assertEquals("13900000001", server.account("nophone01").get("bind_phone"));
        assertEquals(InitPwdActivity.class.getName(), className(started(bind)));
        assertTrue(bind.isFinishing());
    }

    /** L6：初始密码的检查提示，服务器存下新密码后回到登录页，新密码能登录 */
    @Test
    public void initialPasswordChecksThenNewPasswordLogsIn() {
        LoginActivity login = login("init01", "888888");
        Dialog dialog = awaitDialog(null, R.id.tv_confirm);
        assertEquals("您还在使用初始密码，是否前往修改密码？", text(dialog.getWindow().getDecorView(), R.id.tv_hint));
        dialog.findViewById(R.id.tv_confirm).performClick();
        InitPwdActivity init = AppTestSupport.next(login);
        View finish = init.findViewById(R.id.btn_finish);
        String[][] steps = {{"", "", "请输入新密码"}, {"abcdef", "", "密码须为6-16位字母和数字的组合"},
                {"abc123", "", "请再次输入新密码"}, {"abc123", "abc124", "两次输入的密码不一致"}};
        for (String[] step : steps) {
            type(init, R.id.et_new, step[0]);
            type(init, R.id.et_confirm, step[1]);
            finish.performClick();
            assertEquals(step[2], text(init.getWindow().getDecorView(), R.id.tv_hint));
        }
        type(init, R.id.et_confirm, "abc123");
        finish.performClick();
        AppTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return "修改成功".equals(text(init.getWindow().getDecorView(), R.id.tv_hint));
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(init.isFinishing());
        assertEquals(MainActivity.class.getName(), className(started(login("init01", "abc123"))));
    }

    /** L7：一个手机号绑了两个账号，解绑时选其中一个，服务器上它不再绑这个号 */
    @Test
    public void unbindPhoneOfChosenAccount() {
        LoginActivity login = loginScreen();
        ((android.widget.RadioButton) login.findViewById(R.id.rb_mobile)).setChecked(true);
        login.findViewById(R.id.tv_unbind).performClick();
        UnbindActivity unbind = AppTestSupport.next(login);
        assertEquals("手机解绑", text(unbind.getWindow().getDecorView(), R.id.tv_title));
        type(unbind, R.id.ed_mobile, "13800000002");
        clickAndAwaitToast(unbind.findViewById(R.id.btn_sendCode), "验证码已发送");
        type(unbind, R.id.et_code, server.lastCode("13800000002"));
        unbind.findViewById(R.id.btn_unbind).performClick();
        ListView accounts = awaitDialog(null, R.id.lv_user_account).findViewById(R.id.lv_user_account);
        assertEquals(2, accounts.getAdapter().getCount());
        int pos = accounts.getAdapter().getItem(0).toString().contains("sale02") ? 0 : 1;
        View row = accounts.getAdapter().getView(pos, null, accounts);
        ShadowToast.reset();
        accounts.performItemClick(row, pos, pos);
        awaitToast("解绑成功");
        assertEquals(LoginActivity.class.getName(), className(started(unbind)));
        assertEquals("", server.account("sale02").get("bind_phone"));
        assertEquals("13800000002", server.account("sale01").get("bind_phone"));
    }

    /** L8：忘记密码：空手机号的提示，验证码验证后重设密码，页面关闭，新密码能登录 */
    @Test
    public void forgotPasswordResetsItThroughCode() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_forget).performClick();
        ForgetActivity forget = AppTestSupport.next(login);
        forget.findViewById(R.id.btn_sendCode).performClick();
        assertEquals("请输入手机号", text(forget.getWindow().getDecorView(), R.id.tv_hint));
        type(forget, R.id.et_mobile, "13800000001");
        clickAndAwaitToast(forget.findViewById(R.id.btn_sendCode), "验证码已发送");
        type(forget, R.id.et_code, server.lastCode("13800000001"));
        forget.findViewById(R.id.btn_next).performClick();
        AppTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return forget.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResetPwdFragment;
            }
        });
        assertEquals("重置密码", text(forget.getWindow().getDecorView(), R.id.tv_title));
        type(forget, R.id.et_new, "abc999");
        type(forget, R.id.et_confirm, "abc999");
        clickAndAwaitToast(forget.findViewById(R.id.btn_finish), "密码重置成功");
        assertTrue(forget.isFinishing());
        assertEquals(MainActivity.class.getName(), className(started(login("mgr01", "abc999"))));
    }

    /** L9：用账号、密码、手机号和验证码绑定手机 */
    @Test
    public void bindPhoneWithAccountAndPassword() {
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        type(bind, R.id.ed_account, "nophone01");
        type(bind, R.id.ed_pwd, "123456");
        type(bind, R.id.ed_mobile, "13900000002");
        clickAndAwaitToast(bind.findViewById(R.id.btn_sendCode), "验证码已发送");
        type(bind, R.id.et_code, server.lastCode("13900000002"));
        clickAndAwaitToast(bind.findViewById(R.id.btn_bind), "绑定成功");
        assertTrue(bind.isFinishing());
        assertEquals("13900000002", server.account("nophone01").get("bind_phone"));
    }

    // ---------------------------------------------------------------- L10 推送

    /** L10：启动时个推把 client id 交给 GeTuiIntentService，经 sendClientId 先存在会话里，自动登录后归到该账号 */
    @Test
    public void pushClientIdReachesServerForAutoLoggedInUser() throws Exception {
        started(login("sale01", "123456"));
        InitActivity init = launch();
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GeTuiPushService.class.getName(), className(push));
        Intent intentService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GeTuiIntentService.class.getName(), className(intentService));

        // 服务在启动页之后立刻处理这个 Intent（IntentService 在它自己的线程上调用 onHandleIntent）
        GeTuiIntentService service = Robolectric.buildService(GeTuiIntentService.class, intentService).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intentService);
        assertEquals(MainActivity.class.getName(), className(started(init)));
        final String id = intentService.getStringExtra("clientid");
        AppTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return id.equals(server.clientIds().get("1003"));
            }
        });
    }
}
