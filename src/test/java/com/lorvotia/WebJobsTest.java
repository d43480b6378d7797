package com.lorvotia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gy.code.comfig.SystemConfig;
import com.lorvotia.activity.MainActivity;
import com.lorvotia.activity.home.CustomWebActivity;
import com.lorvotia.activity.login.LoginActivity;
import com.lorvotia.activity.web.BrowserActivity;
import com.lorvotia.activity.web.BrowserActivity2;
import com.lorvotia.activity.web.BrowserFragment;
import com.lorvotia.global.SysApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import standin.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    private static final String M0BS = "https://api.example:443/m0bs/index.html";

    private StandinServer server;

    @Before
    public void startServer() {
        server = StandinServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** W1：总经理登录后打开网页：带着会话 Cookie 加载，标题 "|1" / "|2" 显示保存 / 编辑按钮 */
    @Test
    public void pageScreenLoadsWithSessionAndRunsSaveAndEdit() {
        Activity page = login("gm01");
        assertEquals(BrowserActivity2.class, page.getClass());
        ShadowWebView web = shadowOf(webView(page));
        assertEquals(M0BS, web.getLastLoadedUrl());
        String session = SystemConfig.cookies.get(0);
        assertTrue(session.startsWith("PHPSESSID="));
        assertEquals(session, CookieManager.getInstance().getCookie(M0BS));

        View save = view(page, R.id.iv_save_edit);
        title(page, "新增客户|1");
        assertEquals("新增客户", text(page, R.id.tv_title));
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals("javascript:addSave()", web.getLastLoadedUrl());

        title(page, "客户详情|2");
        assertEquals("客户详情", text(page, R.id.tv_title));
        save.performClick();
        assertEquals("javascript:edit()", web.getLastLoadedUrl());
    }

    /** W1：主页面里打开的网页：返回先退网页历史并恢复上一页标题，退到头后回到底部 tab */
    @Test
    public void backWalksPageHistoryThenReturnsToTabs() {
        MainActivity main = (MainActivity) login("sale01");
        ((android.widget.RadioButton) main.findViewById(R.id.rb_tab_discovery)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = findList(main.getWindow().getDecorView());
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.rg_tab).getVisibility());
        WebView webView = webView(main);
        ShadowWebView web = shadowOf(webView);

        web.pushEntryToHistory(web.getLastLoadedUrl());
        title(main, "客户");
        web.pushEntryToHistory("https://app.example:443/customer/detail.html");
        title(main, "客户详情|2");
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals("客户", text(main, R.id.tv_title));
        assertEquals(View.GONE, view(main, R.id.iv_save_edit).getVisibility());

        view(main, R.id.iv_go_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_tab).getVisibility());
        assertFalse(main.isFinishing());
    }

    /** W1：加载失败显示"重新加载"，点了以后隐藏并重新加载 */
    @Test
    public void loadErrorShowsRetryThatReloads() {
        Activity page = open(M0BS);
        WebView webView = webView(page);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", M0BS);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        View hint = view(page, R.id.llHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        view(page, R.id.btnTry).performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    /** W1：网页跳到登录页（site/mnlogin.php）时退出登录，回到登录页 */
    @Test
    public void loginPageUrlLogsOut() {
        Activity page = login("gm01");
        WebView webView = webView(page);
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "https://api.example:443/site/mnlogin.php"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertNull(SysApp.loginBean);
        assertTrue(SystemConfig.cookies.isEmpty());
        assertTrue(page.isFinishing());
    }

    /** W1 + W2：网页里的客户（custToAndriod）和 tel: 链接为通话录音记下客户、号码和文件名，并拨出电话 */
    @Test
    public void customerAndTelLinkPrepareTheRecordedCall() {
        Activity page = open(M0BS);
        WebView webView = webView(page);
        Object bridge = shadowOf(webView).getJavascriptInterface("custmerInterface");
        onBridgeThread(bridge, "custToAndriod", "c1024", "王先生");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:13900001111"));

        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900001111", call.getDataString());
        com.lorvotia.utils.StringUtils rec = com.lorvotia.utils.StringUtils.get();
        assertEquals("c1024", rec.customId);
        assertEquals("王先生", rec.customName);
        assertEquals("13900001111", rec.number);
        assertTrue(rec.goToCall);
        assertTrue(rec.fileName, rec.fileName.matches("\\d{16,}_\\d{3}\\.amr"));
    }

    // ---------------------------------------------------------------- 帮助

    private Activity login(String account) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_account)).setText(account);
        ((EditText) login.findViewById(R.id.ed_pwd)).setText("123456");
        login.findViewById(R.id.btn_login_normal).performClick();
        return AppTestSupport.next(login);
    }

    private static Activity open(String url) {
        return AppTestSupport.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                BrowserActivity2.class).putExtra("url", url));
    }

    /** 网页所在的视图：主页面和 BrowserActivity2 里是 BrowserFragment 的视图 */
    private static View view(Activity page, int id) {
        if (page instanceof FragmentActivity) {
            Fragment f = ((FragmentActivity) page).getSupportFragmentManager()
                    .findFragmentById(page instanceof MainActivity ? R.id.container : R.id.content);
            if (f instanceof BrowserFragment) {
                return f.getView().findViewById(id);
            }
        }
        return page.findViewById(id);
    }

    private static WebView webView(Activity page) {
        return (WebView) view(page, R.id.wv_browser);
    }

    private static String text(Activity page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    private static void title(Activity page, String title) {
        WebView webView = webView(page);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
    }

    private static android.widget.ListView findList(View v) {
        if (v instanceof android.widget.ListView && v.isShown()) {
            return (android.widget.ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.ListView l = findList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** 像 WebView 那样在 JavaBridge 线程上调用网页桥的方法，再运行主线程上的消息 */
    private static void onBridgeThread(final Object bridge, final String name, final Object... args) {
        final Throwable[] error = new Throwable[1];
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    for (Method m : bridge.getClass().getMethods()) {
                        if (m.getName().equals(name)) {
                            m.invoke(bridge, args);
                        }
                    }
                } catch (Throwable e) {
                    error[0] = e;
                }
            }
        }, "JavaBridge");
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
