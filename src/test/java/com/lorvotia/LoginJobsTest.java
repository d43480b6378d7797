/*
 * End-to-end Robolectric tests of start-up routing, account and phone login, phone binding and
 * unbinding, initial password setup, password reset, and push client id registration. Each test
 * starts a StandinServer before it runs and stops it afterwards, drives the real screens by
 * filling fields and clicking, and uses AppTestSupport to wait for replies, toasts, dialogs and
 * started screens. Assertions check both what the screens show and what the server recorded for
 * accounts, codes and client ids. Several tests log in once only to leave login data saved on the
 * device, which the next launch reads.
 */
package com.lorvotia;

import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gy.code.comfig.SystemConfig;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.StandinServer;

import static com.lorvotia.AppTestSupport.await;
import static com.lorvotia.AppTestSupport.awaitToast;
import static com.lorvotia.AppTestSupport.clickAndAwaitToast;
import static com.lorvotia.AppTestSupport.fill;
import static com.lorvotia.AppTestSupport.idle;
import static com.lorvotia.AppTestSupport.launch;
import static com.lorvotia.AppTestSupport.login;
import static com.lorvotia.AppTestSupport.next;
import static com.lorvotia.AppTestSupport.nextStarted;
import static com.lorvotia.AppTestSupport.started;
import static com.lorvotia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String MAIN = MainActivity.class.getName();
    private static final String LOGIN = LoginActivity.class.getName();
    /**
     * The exact hint texts of the bind-phone and initial-password confirm dialogs, compared
     * against tv_hint.
     */
    private static final String BIND_DIALOG = "您的账号尚未绑定手机，是否前往绑定？";
    private static final String PWD_DIALOG = "您还在使用初始密码，是否前往修改密码？";

    /**
     * Created in startServer before each test and stopped in stopServer after it.
     */
    private StandinServer server;

    @Before
    public void startServer() {
        server = StandinServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static LoginActivity loginScreen() {
        // Builds and fully starts a login screen without filling any field or clicking anything.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** 等到弹出带 id 这个视图的新对话框 */
    private static Dialog awaitDialog(Dialog old, int id) {
        // The dialog must differ from old, so a dialog still showing from an earlier step is not
        // taken for the new one. The id check identifies the dialog by its layout.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != old && d.isShowing() && d.findViewById(id) != null;
        });
        // Returns the latest dialog again, which is the one the condition just matched.
        return ShadowDialog.getLatestDialog();
    }

    /** 第一次启动进引导页，之后进登录页 */
    @Test
    public void splashRoutesFirstRunToGuideThenToLogin() {
        InitActivity first = launch();
        // Advances looper time by 3 s so delayed messages the splash screen posted within that
        // time run; plain idle would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // The first launch in the test goes to the guide, and the second launch in the same test
        // goes to login.
        assertEquals(GuidePageActivity.class.getName(), started(first));

        InitActivity second = launch();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(LOGIN, started(second));
    }

    /** 记住登录后再启动，查版本并自动登录，按账号进主页面、选择页或总经理网页 */
    @Test
    public void rememberedLoginAutoLogsInToItsHome() throws Exception {
        // Each case gives an account and the home screen expected for it. Each case first logs in
        // through the login screen so the later launch finds remembered data.
        String[][] cases = {{"mgr01", MAIN}, {"m2user", SelectActivity.class.getName()},
                {"gm01", BrowserActivity2.class.getName()}};
        for (String[] c : cases) {
            // Waits until the login has opened its home screen before relaunching; the returned
            // intent itself is not needed.
            nextStarted(login(c[0], "123456"));
            // Clearing the in-memory login shows that the launch itself logs in again, and the
            // next check reads the user number that launch set.
            SysApp.loginBean = null;
            Intent home = nextStarted(launch());
            // The account is passed as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], home.getComponent().getClassName());
            assertEquals(c[0], SysApp.loginBean.getUser_no());
            if (c[0].equals("gm01")) {
                // Only this account's home is a web page, and only the end of its url extra is
                // checked.
                assertTrue(home.getStringExtra("url").endsWith("/m0bs/index.html"));
            }
        }

        // 查版本的应答码不在处理之列（如维护中）：不停在启动页，进登录页
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", x -> {
            // The content length comes from the UTF-8 byte count, not the string length, because
            // the message contains Chinese characters.
            byte[] body = "{\"success\":0,\"msg\":\"系统维护中\"}".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        down.start();
        // Switches the server address the app uses through the lorvotia.server system property.
        System.setProperty("lorvotia.server", "http://127.0.0.1:" + down.getAddress().getPort());
        try {
            assertEquals(LOGIN, started(launch()));
        } finally {
            // stop(0) shuts down without waiting for open exchanges, and the finally block runs it
            // even when the assertion fails.
            down.stop(0);
        }
    }

    /** 自动登录回答 6 / 7 时弹确认框，确定后进绑定手机页 / 设置初始密码页 */
    @Test
    public void autoLoginAskingForPhoneOrPasswordOpensConfirmDialog() {
        // Logging in once leaves saved login data for the launches that follow.
        nextStarted(login("sale01", "123456"));
        // Emptying the phone bound on the server makes the next automatic login ask for binding.
        server.account("sale01").put("bind_phone", "");
        InitActivity init = launch();
        // null means any showing dialog that has a tv_confirm qualifies.
        Dialog dialog = awaitDialog(null, R.id.tv_confirm);
        assertEquals(BIND_DIALOG, text(dialog, R.id.tv_hint));
        dialog.findViewById(R.id.tv_confirm).performClick();
        Intent bind = nextStarted(init);
        assertEquals(BindWithLoginActivity.class.getName(), bind.getComponent().getClassName());
        // The false default means a missing extra also fails this check.
        assertTrue(bind.getBooleanExtra("hasInitPwd", false));

        // With the phone restored, only the password_updated change remains, so the next launch
        // shows the password prompt instead.
        server.account("sale01").put("bind_phone", "13800000002");
        server.account("sale01").put("password_updated", 2);
        init = launch();
        // Passing the earlier dialog makes the wait ignore it if it is still the latest one.
        dialog = awaitDialog(dialog, R.id.tv_confirm);
        assertEquals(PWD_DIALOG, text(dialog, R.id.tv_hint));
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(InitPwdActivity.class.getName(), started(init));
    }

    /** 滑动引导页移动指示点，最后一页才显示“立即体验”，点它或“跳过”进登录页 */
    @Test
    public void guideSwipeMovesDotAndLastPageShowsGo() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        View go = guide.findViewById(R.id.img_go);
        ViewGroup dots = guide.findViewById(R.id.ll_dots);
        // The enabled dot marks the current page, and the first page starts enabled.
        assertTrue(dots.getChildAt(0).isEnabled());
        // Two swipes from the first page. Before each swipe the go button is still gone; after it,
        // the new page's dot is enabled and the previous one is not.
        for (int page = 1; page <= 2; page++) {
            assertEquals(View.GONE, go.getVisibility());
            swipeLeft(guide.findViewById(R.id.sl_layout));
            assertTrue(dots.getChildAt(page).isEnabled());
            assertFalse(dots.getChildAt(page - 1).isEnabled());
        }
        // The go button appears only once the third page is reached.
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        assertEquals(LOGIN, started(guide));
        // Besides opening login, the guide screen finishes itself.
        assertTrue(guide.isFinishing());

        // A fresh guide screen tests the skip path, because the first one is already finishing.
        GuidePageActivity again = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        again.findViewById(R.id.img_skip).performClick();
        assertEquals(LOGIN, started(again));
    }

    /** 向左快速划过半屏 */
    private static void swipeLeft(View v) {
        // All events share one down time, as a single gesture requires.
        long t = SystemClock.uptimeMillis();
        float w = v.getWidth();
        float y = v.getHeight() / 2f;
        // Starts at 80% of the width and moves left 10% every 10 ms down to 30%, then lifts at
        // t+60: a 50% drag in 60 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.8f - i * 0.1f), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.3f, y, 0));
        // Advances looper time by 1 s so work posted with delays after the swipe runs before the
        // dots are checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** 空账号、空密码、错密码的提示；经理进主页面，M2 进选择页；记住密码存下账号 */
    @Test
    public void accountLoginOpensHomeChecksInputAndRemembers() {
        // Empty-field checks toast at once without a request, so the latest toast is read directly
        // with no wait.
        login("", "123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        login("mgr01", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login("mgr01", "wrong");
        // A wrong password needs the server's reply, so its toast is awaited.
        awaitToast("用户名或密码错误");

        assertEquals(MAIN, started(login("mgr01", "123456")));
        assertEquals("王经理", SysApp.loginBean.getUser_name());
        assertEquals(SelectActivity.class.getName(), started(login("m2user", "123456")));
        // A new login screen shows the last account used, and the userInfos preferences hold the
        // login flag and user id.
        LoginActivity again = loginScreen();
        assertEquals("m2user", text(again, R.id.ed_account));
        assertTrue(again.getSharedPreferences("userInfos", 0).getBoolean("isLogin", false));
        assertEquals("1005", again.getSharedPreferences("userInfos", 0).getString("userId", null));

        LoginActivity unchecked = loginScreen(); // 不勾记住密码：不存密码
        ((CheckBox) unchecked.findViewById(R.id.ck_forget)).setChecked(false);
        fill(unchecked, R.id.ed_account, "mgr01", R.id.ed_pwd, "123456");
        unchecked.findViewById(R.id.btn_login_normal).performClick();
        assertEquals(MAIN, started(unchecked));
        // getString with a null default returns null only when the key is absent, so no password
        // was stored.
        assertNull(unchecked.getSharedPreferences("userInfos", 0).getString("userPwd", null));
    }

    /** 动态密码与 60 秒倒计时；两个账号时选一个登录；号码不足 11 位、无账号的提示 */
    @Test
    public void phoneLoginWithCodeAndAccountPicker() {
        LoginActivity login = loginScreen();
        ((RadioButton) login.findViewById(R.id.rb_mobile)).setChecked(true);
        TextView getCode = login.findViewById(R.id.btn_get_pwd);
        // Ten digits are rejected before any request, so the toast can be read at once.
        fill(login, R.id.ed_phone, "1380000000");
        getCode.performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());

        fill(login, R.id.ed_phone, "13800000002");
        clickAndAwaitToast(getCode, "动态密码已发送");
        // Right after the send reply, the button shows the full 60 seconds and is disabled.
        assertEquals("60秒后重新发送", text(login, R.id.btn_get_pwd));
        assertFalse(getCode.isEnabled());
        // Waiting for the first tick shows that the countdown runs on its own.
        await(() -> text(login, R.id.btn_get_pwd).equals("59秒后重新发送"));

        // The code is read from what the server recorded for this phone, so the test never fixes
        // its value.
        fill(login, R.id.ed_d_pwd, server.lastCode("13800000002"));
        login.findViewById(R.id.btn_login_mobile).performClick();
        Dialog picker = awaitDialog(null, R.id.listView1);
        // Opens the account list inside the picker dialog.
        picker.findViewById(R.id.ll_list).performClick();
        ListView list = picker.findViewById(R.id.listView1);
        // Row order is not relied on: sale02 is taken from position 1, or else from position 2.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick("sale02".equals(list.getAdapter().getItem(1)) ? 1 : 2);
        // Choosing a row shows it in tvSelect before confirming.
        assertEquals("sale02", text(picker, R.id.tvSelect));
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals(MAIN, started(login));
        assertEquals("sale02", SysApp.loginBean.getUser_no());

        // 手机快捷登录页上次用过，直接显示
        LoginActivity again = loginScreen();
        fill(again, R.id.ed_phone, "13900000009");
        clickAndAwaitToast(again.findViewById(R.id.btn_get_pwd), "动态密码已发送");
        fill(again, R.id.ed_d_pwd, server.lastCode("13900000009"));
        again.findViewById(R.id.btn_login_mobile).performClick();
        // A code is still sent for a phone with no accounts; the error appears only at login.
        awaitToast("该手机号未绑定任何账号");
    }

    /** 未绑手机的账号登录后弹绑定框，去绑定，验证码错时显示服务器的话，对时绑定成功并接着设置初始密码 */
    @Test
    public void bindPhoneAfterLoginThenInitialPassword() {
        // This account has no phone, so login stops at the bind dialog instead of opening a home
        // screen.
        LoginActivity login = login("nophone01", "123456");
        Dialog dialog = awaitDialog(null, R.id.tv_confirm);
        assertEquals(BIND_DIALOG, text(dialog, R.id.tv_hint));
        dialog.findViewById(R.id.tv_confirm).performClick();
        BindWithLoginActivity bind = next(login);
        assertEquals("手机绑定", text(bind, R.id.tv_title));
        fill(bind, R.id.et_mobile, "13900000001");
        clickAndAwaitToast(bind.findViewById(R.id.btn_sendCode), "验证码已发送");
        String code = server.lastCode("13900000001");
        // Changes only the first digit (1 becomes 2, anything else becomes 1), so "1234" becomes
        // "2234" and the code always differs from the real one.
        fill(bind, R.id.et_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        clickAndAwaitToast(bind.findViewById(R.id.btn_bind), "验证码错误");
        // A wrong code keeps the screen open for another try.
        assertFalse(bind.isFinishing());
        fill(bind, R.id.et_code, code);
        clickAndAwaitToast(bind.findViewById(R.id.btn_bind), "绑定成功");
        assertEquals("13900000001", server.account("nophone01").get("bind_phone"));
        // After binding, the screen goes on to initial password setup and finishes itself.
        assertEquals(InitPwdActivity.class.getName(), started(bind));
        assertTrue(bind.isFinishing());
    }

    /** 初始密码的检查提示，服务器存下新密码后页面关闭回到登录页，新密码能登录 */
    @Test
    public void initialPasswordChecksThenNewPasswordLogsIn() {
        LoginActivity login = login("init01", "888888");
        Dialog dialog = awaitDialog(null, R.id.tv_confirm);
        assertEquals(PWD_DIALOG, text(dialog, R.id.tv_hint));
        dialog.findViewById(R.id.tv_confirm).performClick();
        InitPwdActivity init = next(login);
        // Each step gives the new password, the confirmation and the expected hint. The checks
        // come in this order: empty, format ("abcdef" has no digit), empty confirmation, mismatch,
        // then success.
        String[][] steps = {{"", "", "请输入新密码"}, {"abcdef", "", "密码须为6-16位字母和数字的组合"},
                {"abc123", "", "请再次输入新密码"}, {"abc123", "abc124", "两次输入的密码不一致"},
                {"abc123", "abc123", "修改成功"}};
        for (String[] step : steps) {
            fill(init, R.id.et_new, step[0], R.id.et_confirm, step[1]);
            init.findViewById(R.id.btn_finish).performClick();
            // Each hint is awaited because the final step depends on the server's reply.
            await(() -> step[2].equals(text(init, R.id.tv_hint)));
        }
        // Three seconds of looper time let a delayed close after success run.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(init.isFinishing());
        // The new password logs in on a fresh login screen.
        assertEquals(MAIN, started(login("init01", "abc123")));
    }

    /** 一个手机号绑了两个账号，解绑时选其中一个，服务器上它不再绑这个号 */
    @Test
    public void unbindPhoneOfChosenAccount() {
        LoginActivity login = loginScreen();
        ((RadioButton) login.findViewById(R.id.rb_mobile)).setChecked(true);
        // Phone login is selected first, and then the unbind link is clicked.
        login.findViewById(R.id.tv_unbind).performClick();
        UnbindActivity unbind = next(login);
        assertEquals("手机解绑", text(unbind, R.id.tv_title));
        fill(unbind, R.id.ed_mobile, "13800000002");
        clickAndAwaitToast(unbind.findViewById(R.id.btn_sendCode), "验证码已发送");
        fill(unbind, R.id.et_code, server.lastCode("13800000002"));
        unbind.findViewById(R.id.btn_unbind).performClick();
        // Two accounts share this phone, so unbinding asks which one to use.
        ListView accounts = awaitDialog(null, R.id.lv_user_account).findViewById(R.id.lv_user_account);
        assertEquals(2, accounts.getAdapter().getCount());
        // Row order is not assumed; the row whose text contains sale02 is chosen.
        int pos = accounts.getAdapter().getItem(0).toString().contains("sale02") ? 0 : 1;
        // The toasts are reset here by hand because the action is an item click, not a button
        // click.
        ShadowToast.reset();
        // Clicks the item with a freshly built row view, passing pos as both the position and the
        // id.
        accounts.performItemClick(accounts.getAdapter().getView(pos, null, accounts), pos, pos);
        awaitToast("解绑成功");
        assertEquals(LOGIN, started(unbind));
        // Only the chosen account loses the phone; the other account keeps it.
        assertEquals("", server.account("sale02").get("bind_phone"));
        assertEquals("13800000002", server.account("sale01").get("bind_phone"));
    }

    /** 忘记密码：空手机号的提示，验证码验证后重设密码，页面关闭，新密码能登录 */
    @Test
    public void forgotPasswordResetsItThroughCode() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_forget).performClick();
        ForgetActivity forget = next(login);
        forget.findViewById(R.id.btn_sendCode).performClick();
        // An empty phone number shows its hint in tv_hint at once, not as a toast.
        assertEquals("请输入手机号", text(forget, R.id.tv_hint));
        fill(forget, R.id.et_mobile, "13800000001");
        clickAndAwaitToast(forget.findViewById(R.id.btn_sendCode), "验证码已发送");
        fill(forget, R.id.et_code, server.lastCode("13800000001"));
        forget.findViewById(R.id.btn_next).performClick();
        // Passing the code check swaps the container to the reset fragment; the swap follows a
        // reply, so it is awaited.
        await(() -> forget.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResetPwdFragment);
        assertEquals("重置密码", text(forget, R.id.tv_title));
        fill(forget, R.id.et_new, "abc999", R.id.et_confirm, "abc999");
        clickAndAwaitToast(forget.findViewById(R.id.btn_finish), "密码重置成功");
        // A successful reset finishes the screen, and the new password then logs in.
        assertTrue(forget.isFinishing());
        assertEquals(MAIN, started(login("mgr01", "abc999")));

        // 倒计时中离开页面：页面关掉后倒计时不再走
        ActivityController<ForgetActivity> left = Robolectric.buildActivity(ForgetActivity.class).setup();
        fill(left.get(), R.id.et_mobile, "13800000001");
        clickAndAwaitToast(left.get().findViewById(R.id.btn_sendCode), "验证码已发送");
        // Takes the screen through pause, stop and destroy while its countdown is running.
        left.pause().stop().destroy();
        Thread.sleep(1500); // 倒计时线程每秒走一下
        // Runs anything the countdown posted after destroy. The test has no assertion here and
        // passes as long as nothing throws.
        idle();
    }

    /** 用账号、密码、手机号和验证码绑定手机 */
    @Test
    public void bindPhoneWithAccountAndPassword() {
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        // Three id and text pairs are filled in one call.
        fill(bind, R.id.ed_account, "nophone01", R.id.ed_pwd, "123456", R.id.ed_mobile, "13900000002");
        bind.findViewById(R.id.btn_sendCode).performClick();
        bind.findViewById(R.id.btn_bind).performClick(); // 验证码的应答未到就点绑定：只提示，应答仍是"已发送"
        // The empty-code check sets tv_hint at once, before the send reply arrives.
        assertEquals("请输入验证码", text(bind, R.id.tv_hint));
        // The send reply still arrives and shows its toast after the early bind click.
        awaitToast("验证码已发送");
        assertFalse(bind.isFinishing());
        fill(bind, R.id.et_code, server.lastCode("13900000002"));
        clickAndAwaitToast(bind.findViewById(R.id.btn_bind), "绑定成功");
        assertTrue(bind.isFinishing());
        // The server now stores the new phone for the account.
        assertEquals("13900000002", server.account("nophone01").get("bind_phone"));
    }

    /** 启动时个推把 client id 交给 GeTuiIntentService，经 sendClientId 先记在会话里，自动登录后归到该账号 */
    @Test
    public void pushClientIdReachesServerForAutoLoggedInUser() throws Exception {
        // Logging in once makes the next launch log in automatically.
        nextStarted(login("sale01", "123456"));
        launch();
        // Finds the GeTuiIntentService start among all started services; findFirst().get() throws
        // if none was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> GeTuiIntentService.class.getName().equals(i.getComponent().getClassName()))
                .findFirst().get();

        // 服务在启动页之后处理这个 Intent（IntentService 在它自己的线程上调用 onHandleIntent）；
        // 先等启动页的请求带回会话 Cookie，否则两个都不带 Cookie 的请求会各开一个会话
        await(() -> !SystemConfig.cookies.isEmpty());
        // Robolectric builds and creates the service but does not deliver the intent to it.
        GeTuiIntentService service = Robolectric.buildService(GeTuiIntentService.class, intent).create().get();
        // onHandleIntent is protected in IntentService, so it is called by reflection on the test
        // thread. invoke dispatches to the service's own override.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        // The client id is taken from the intent's extra, so the test does not fix its value.
        String id = intent.getStringExtra("clientid");
        // Waits until the server has stored that client id under the user id it is keyed by.
        await(() -> id.equals(server.clientIds().get("1003")));
    }
}
