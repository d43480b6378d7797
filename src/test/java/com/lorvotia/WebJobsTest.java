/*
 * Robolectric tests for the app's web screens: BrowserActivity2, the older BrowserActivity, the
 * web page inside MainActivity's discovery tab and the bundled CustomWebActivity. Each test gets a
 * fresh StandinServer from @Before, which @After stops. The tests play the page's part by calling
 * the WebViewClient and WebChromeClient callbacks through ShadowWebView and by calling methods on
 * the "custmerInterface" JavaScript object on a separate thread through onBridgeThread. They then
 * check loaded URLs, started intents, toasts, dialogs, SMS parameters and the SMS results the
 * server recorded. The view helper finds widgets inside a BrowserFragment when the screen holds
 * one.
 */
package com.lorvotia;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gy.code.comfig.SystemConfig;
import com.lorvotia.activity.MainActivity;
import com.lorvotia.activity.home.CustomWebActivity;
import com.lorvotia.activity.home.SelectActivity;
import com.lorvotia.activity.login.LoginActivity;
import com.lorvotia.activity.web.BrowserActivity2;
import com.lorvotia.activity.web.BrowserActivity;
import com.lorvotia.activity.web.BrowserFragment;
import com.lorvotia.global.SysApp;
import com.lorvotia.service.AudioManager;
import com.lorvotia.service.MediaManager;
import com.lorvotia.utils.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import standin.StandinServer;

import static com.lorvotia.AppTestSupport.await;
import static com.lorvotia.AppTestSupport.idle;
import static com.lorvotia.AppTestSupport.next;
import static com.lorvotia.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /**
     * The page URL that a "gm01" login is expected to load, and the URL opened directly by
     * open(String).
     */
    private static final String M0BS = "https://api.example:443/m0bs/index.html";

    /**
     * Replaced for every test, so SMS results recorded by one test are never seen by another.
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

    /** 总经理登录后打开网页：带着会话 Cookie 加载，标题 "|1" 显示保存按钮，点了运行网页的 addSave() */
    @Test
    public void pageScreenLoadsWithSessionAndRunsSave() {
        // For this account the screen after login must be a BrowserActivity2 and not the main
        // tabs.
        Activity page = login("gm01");
        assertEquals(BrowserActivity2.class, page.getClass());
        ShadowWebView web = shadowOf(webView(page));
        assertEquals(M0BS, web.getLastLoadedUrl());
        // The first stored cookie is the session; CookieManager returning exactly that string for
        // M0BS shows it is the only cookie set for that URL.
        String session = SystemConfig.cookies.get(0);
        assertTrue(session.startsWith("PHPSESSID="));
        assertEquals(session, CookieManager.getInstance().getCookie(M0BS));

        View save = view(page, R.id.iv_save_edit);
        // The text before "|" becomes the shown title, and flag 1 shows the button as a save
        // button, whose click runs javascript:addSave().
        title(page, "新增客户|1");
        assertEquals("新增客户", text(page, R.id.tv_title));
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals("javascript:addSave()", web.getLastLoadedUrl());
    }

    /** 主页面"发现"里打开的网页带着会话加载；返回先退网页历史并恢复上一页标题，退到头后回到底部 tab */
    @Test
    public void backWalksPageHistoryThenReturnsToTabs() {
        // The cast also checks that a "sale01" login lands on MainActivity.
        MainActivity main = (MainActivity) login("sale01");
        main.findViewById(R.id.rb_tab_discovery).performClick();
        idle();
        ListView list = (ListView) main.findViewById(R.id.lv_item);
        // Opening the first discovery item shows the page and hides the bottom tab group rg_tab.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.rg_tab).getVisibility());
        ShadowWebView web = shadowOf(webView(main));
        assertEquals("https://app.example:443/group/notice.html", web.getLastLoadedUrl());
        assertEquals(SystemConfig.cookies.get(0), CookieManager.getInstance().getCookie(web.getLastLoadedUrl()));

        // Two history entries, each followed by its own title, let the screen go back once and
        // restore the earlier title "客户".
        web.pushEntryToHistory(web.getLastLoadedUrl());
        title(main, "客户");
        web.pushEntryToHistory("https://app.example:443/customer/detail.html");
        title(main, "客户详情|2");
        // One back press calls goBack exactly once. The restored title has no flag, so the
        // save/edit button is hidden again.
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals("客户", text(main, R.id.tv_title));
        assertEquals(View.GONE, view(main, R.id.iv_save_edit).getVisibility());

        // The title-bar back button leaves the page, brings rg_tab back and keeps MainActivity
        // running.
        view(main, R.id.iv_go_back).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_tab).getVisibility());
        assertFalse(main.isFinishing());
    }

    /** 加载失败显示"重新加载"，点了以后隐藏并重新加载 */
    @Test
    public void loadErrorShowsRetryThatReloads() {
        Activity page = open(M0BS);
        WebView webView = webView(page);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error must raise the network toast and show
        // the llHint retry area.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", M0BS);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        View hint = view(page, R.id.llHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Retrying hides the hint and reloads exactly once.
        view(page, R.id.btnTry).performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    /** 网页里的客户（custToAndriod）和 tel: 链接为通话录音记下客户、号码和文件名，并拨出电话 */
    @Test
    public void customerAndTelLinkPrepareTheRecordedCall() {
        Activity page = open(M0BS);
        WebView webView = webView(page);
        // The customer id and name are stored first, so the tel: link that follows can attach them
        // to the call.
        onBridgeThread(bridge(page), "custToAndriod", "c1024", "王先生");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:13900001111"));

        // The tel: link is handled by the app (shouldOverrideUrlLoading returns true) and starts
        // ACTION_CALL with the same number.
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900001111", call.getDataString());
        // The shared StringUtils object holds the customer, the number, goToCall true and a file
        // name of 16 or more digits, "_", three digits and ".amr".
        StringUtils rec = StringUtils.get();
        assertEquals("c1024 王先生 13900001111 true",
                rec.customId + " " + rec.customName + " " + rec.number + " " + rec.goToCall);
        assertTrue(rec.fileName, rec.fileName.matches("\\d{16,}_\\d{3}\\.amr"));
    }

    /** 网页选完品牌（brandToAndriod）进入主页面并关闭网页；"M2" 模块的账号进入选择首页 */
    @Test
    public void brandBridgeOpensHomeAndClosesThePage() {
        // Choosing a brand on the "gm01" page opens MainActivity and finishes the page.
        Activity page = login("gm01");
        onBridgeThread(bridge(page), "brandToAndriod");
        assertEquals(MainActivity.class.getName(), started(page));
        assertTrue(page.isFinishing());

        // After an "m2user" login the state of the logged-in account sends the same bridge call to
        // SelectActivity.
        assertEquals(SelectActivity.class, login("m2user").getClass());
        Activity m2page = open(M0BS);
        onBridgeThread(bridge(m2page), "brandToAndriod");
        assertEquals(SelectActivity.class.getName(), started(m2page));
        assertTrue(m2page.isFinishing());

        // With no login data the bridge falls back to MainActivity.
        Activity restored = open(M0BS);
        SysApp.loginBean = null; // 登录信息已不在（如进程重建后）
        onBridgeThread(bridge(restored), "brandToAndriod");
        assertEquals(MainActivity.class.getName(), started(restored));
    }

    /** 网页要客户电话（customerToPhone）时打开通讯录，选中的联系人的号码交回网页的 phoneToWeb */
    @Test
    public void contactBridgePicksAContactAndHandsItsNumberToThePage() {
        // Registers the Contacts provider below under the contacts authority, so the app's lookups
        // of the picked contact reach its rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity page = open(M0BS);
        onBridgeThread(bridge(page), "customerToPhone");
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

        // Contact 7: the apostrophe in "O'Neil" is escaped as \' inside the single-quoted
        // JavaScript string, and the spaces in "139 0000 1111" are removed on this screen.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("javascript:phoneToWeb('O\\'Neil 张', '13900001111')",
                shadowOf(webView(page)).getLastLoadedUrl());

        // Contact 99 has no rows in the provider, so no phoneToWeb call is made and the failure
        // toast appears.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "99")));
        assertEquals("添加失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    /** 网页的"存到通讯录"（phoneToAndriod）打开新建联系人，"分享"（shareToAndriod）向微信发出文字 */
    @Test
    public void phoneAndShareBridgesHandThePageTextOn() {
        Activity page = open(M0BS);
        Object bridge = bridge(page);
        // Name and remark are combined as "王先生(老客户)", and the hyphens are stripped from the
        // number, so 139-0000-1111 becomes 13900001111.
        onBridgeThread(bridge, "phoneToAndriod", "王先生", "老客户", "139-0000-1111");
        Intent insert = shadowOf(page).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("王先生(老客户)", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13900001111", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // The sent list is static and keeps earlier sends, so it is cleared before index 0 is
        // read.
        IWXAPI.sent.clear();
        onBridgeThread(bridge, "shareToAndriod", "新款车型到店，欢迎试驾");
        SendMessageToWX.Req req = IWXAPI.sent.get(0);
        assertEquals("新款车型到店，欢迎试驾", ((WXTextObject) req.message.mediaObject).text);
        assertEquals(0, req.scene);
    }

    /** 网页发短信（msgToAndriod）：按 68 字一段、隔 1 秒发出，发送结果连同业务号和短信号报给服务器 */
    @Test
    public void smsBridgeSendsTheTextInPartsAndReportsTheResult() {
        Activity page = login("gm01");
        WebView webView = webView(page);
        // Starting a page on the app's own host lets the bridge send SMS; the page started later
        // on another host must not.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://api.example:443/m0bs/sms.html", null);
        // 100 characters: 68 are sent at once, and the other 32 only after the main clock moves
        // one second.
        String text = new String(new char[100]).replace('\0', '车');
        onBridgeThread(bridge(page), "msgToAndriod", "b88", "m99", "13900001111", text);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertEquals("13900001111", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(text.substring(0, 68), sms.getLastSentTextMessageParams().getText());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(text.substring(68), sms.getLastSentTextMessageParams().getText());

        // Firing the sent intent with RESULT_OK stands in for the system's report. It must give
        // the success toast and one server record: resultId 1, the success text, business id b88
        // and message id m99.
        sent(page, sms.getLastSentTextMessageParams().getSentIntent(), Activity.RESULT_OK);
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
        await(() -> server.smsResults().size() == 1);
        Map<String, String> result = server.smsResults().get(0);
        assertEquals("1 发送成功 b88 m99", result.get("resultId") + " " + result.get("result") + " "
                + result.get("bussinessId") + " " + result.get("msgId"));

        // 别的站点的网页不能借这个桥发短信
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://news.example.org/", null);
        onBridgeThread(bridge(page), "msgToAndriod", "b89", "m100", "13900002222", "您好");
        // The last sent message is still the earlier one to 13900001111, so nothing was sent for
        // the other site.
        assertEquals("13900001111", sms.getLastSentTextMessageParams().getDestinationAddress());
    }

    /** 网页播放录音（playVoiceToAndroid）：从服务器下载到录音目录，弹出播放条，可暂停、继续、拖动 */
    @Test
    public void voiceBridgeDownloadsTheRecordingAndPlaysIt() {
        // Deleting the file first means a nonzero length can only come from this download. The
        // media info gives that path a duration of 65000 ms and no preparation delay.
        final File file = new File(AudioManager.AUDIO_DIR, "call1.wav");
        file.delete();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        Activity page = login("gm01");
        onBridgeThread(bridge(page), "playVoiceToAndroid", "https://app.example:443/record/call1.wav");
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("加载中...", shadowOf(loading).getMessage().toString());
        // Waits until the player reaches state 2. By then the download has finished and the
        // loading dialog must be closed.
        await(() -> MediaManager.getInstance().getState() == 2);
        assertTrue(file.length() > 0);
        assertFalse(loading.isShowing());

        View bar = shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
        // 65000 ms is 1 min 5 s, shown as "/01:05".
        assertEquals("/01:05", ((TextView) bar.findViewById(R.id.tv_maxTime)).getText().toString());
        // After 2.5 s the seek bar reaches at least 2000 of its 65000 maximum, and the time shows
        // whole seconds, "00:02".
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        SeekBar seek = (SeekBar) bar.findViewById(R.id.seekBar);
        assertEquals(65000, seek.getMax());
        assertTrue(seek.getProgress() >= 2000);
        assertEquals("00:02", ((TextView) bar.findViewById(R.id.tv_time)).getText().toString());
        View control = bar.findViewById(R.id.btn_control);
        // The control button moves the player from state 2 to 3, and a second click moves it back
        // to 2.
        control.performClick();
        assertEquals(3, MediaManager.getInstance().getState());
        control.performClick();
        assertEquals(2, MediaManager.getInstance().getState());
    }

    /** 网页以 localcss:// 引用的样式由应用从 assets/common 提供；应用里没有的文件不拦截 */
    @Test
    public void localStylesheetIsServedFromTheAppsAssets() {
        Activity page = login("gm01");
        WebView webView = webView(page);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceResponse css = client.shouldInterceptRequest(webView, "localcss://common.css");
        assertEquals("text/css", css.getMimeType());
        // Scanner with the \A delimiter reads the whole stream as one token.
        assertTrue(new Scanner(css.getData(), "UTF-8").useDelimiter("\\A").next().contains("body {"));
        // A file the app does not have returns null, so the WebView handles the request itself.
        assertNull(client.shouldInterceptRequest(webView, "localcss://missing.css"));
    }

    /** 旧网页页面（BrowserActivity）带着会话 Cookie 加载；标题按钮、选联系人、返回，到登录页时退出 */
    @Test
    public void olderPageScreenLoadsWithSessionAndLogsOutOnLoginPage() {
        // The login only stores the session cookie; the older screen is then opened directly with
        // the URL.
        login("sale01");
        String url = "https://app.example:443/customer/list.html";
        Activity page = open(BrowserActivity.class, url);
        WebView webView = webView(page);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(SystemConfig.cookies.get(0), CookieManager.getInstance().getCookie(url));

        // Flag 2 on this screen makes the button run javascript:edit().
        title(page, "客户详情|2");
        view(page, R.id.iv_save_edit).performClick();
        assertEquals("javascript:edit()", shadowOf(webView).getLastLoadedUrl());

        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        onBridgeThread(bridge(page), "customerToPhone");
        Intent pick = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // Unlike BrowserActivity2, this screen passes the contact's number on with its spaces.
        assertEquals("javascript:phoneToWeb('O\\'Neil 张', '139 0000 1111')", shadowOf(webView).getLastLoadedUrl());

        // 别的站点的链接不带会话 Cookie
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://news.example.org/a.html");
        // Following another host's link must not copy the session cookie to that host.
        assertNull(CookieManager.getInstance().getCookie("https://news.example.org/a.html"));

        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).pushEntryToHistory("https://app.example:443/customer/detail.html");
        view(page, R.id.iv_go_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // Going to site/mnlogin.php is handled by the app, which opens LoginActivity and finishes
        // the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://app.example:443/site/mnlogin.php"));
        assertEquals(LoginActivity.class.getName(), started(page));
        assertTrue(page.isFinishing());
    }

    /** 内置网页（CustomWebActivity）加载 assets/web/<url>.html；网页的 android.back() 先退历史，退到头就关闭 */
    @Test
    public void bundledPageLoadsFromAssetsAndGoesBackThenCloses() {
        Activity page = open(CustomWebActivity.class, "intro");
        WebView webView = (WebView) page.findViewById(R.id.mWebView);
        ShadowWebView web = shadowOf(webView);
        assertEquals("file:///android_asset/web/intro.html", web.getLastLoadedUrl());
        web.pushEntryToHistory(web.getLastLoadedUrl());
        web.pushEntryToHistory("file:///android_asset/web/detail.html");

        // This screen registers its object as "android", so it is fetched here rather than through
        // bridge().
        Object android = web.getJavascriptInterface("android");
        // With two history entries the first back() goes back once and keeps the page. The second
        // call finishes it.
        onBridgeThread(android, "back");
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        onBridgeThread(android, "back");
        assertTrue(page.isFinishing());
    }

    // ---------------------------------------------------------------- 规则：标题标记、"/"、退出登录的提示、短信分段和发送结果

    /** 标题："|1" 保存、"|2" 编辑、都没有时隐藏按钮；去掉标记后含 "/" 的标题不换掉显示的标题 */
    @Test
    public void titleFlagsPickTheButtonAndSlashTitlesKeepTheShownTitle() {
        Activity page = open(M0BS);
        ImageView button = (ImageView) view(page, R.id.iv_save_edit);
        // A title with no "|" flag hides the button.
        title(page, "客户列表");
        assertEquals(View.GONE, button.getVisibility());

        // Without its flag this title still contains "/", so "客户列表" stays on screen, while flag 1
        // still shows the ico_save icon.
        title(page, "https://api.example/m0bs/add.html|1");
        assertEquals("客户列表", text(page, R.id.tv_title));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(R.drawable.ico_save, shadowOf(button.getDrawable()).getCreatedFromResId());

        // "订单|2" replaces the title and switches the icon to ico_edit; the click then runs edit().
        title(page, "订单|2");
        assertEquals("订单", text(page, R.id.tv_title));
        assertEquals(R.drawable.ico_edit, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals("javascript:edit()", shadowOf(webView(page)).getLastLoadedUrl());
    }

    /** 跳到 site/mnlogin.php 和列出的提示（如登录超时，点"确定"后）退出登录；别的提示只关掉；确认框按所点的按钮回答 */
    @Test
    public void loginPageAndLogoutAlertsLogOutOtherAlertsOnlyClose() {
        Activity page = login("gm01");
        WebView webView = webView(page);
        // Reaching the login page clears the login data and the stored cookies and returns to
        // LoginActivity.
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "https://api.example:443/site/mnlogin.php"));
        assertLoggedOut(page);
        assertNull(SysApp.loginBean);
        assertTrue(SystemConfig.cookies.isEmpty());

        page = open(M0BS);
        // A listed alert text gets a "提示消息" dialog; confirming it answers the page and logs out.
        JsResult result = alert(page, "登录超时，请重新登录！");
        assertEquals("提示消息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(result.getResult());
        assertLoggedOut(page);

        page = open(M0BS);
        // Any other alert only closes when confirmed: the result is confirmed and no activity is
        // started.
        JsResult saved = alert(page, "保存成功！");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(saved.getResult());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());

        WebChromeClient chrome = shadowOf(webView(page)).getWebChromeClient();
        JsResult yes = result();
        // A confirm dialog answers with the button pressed: positive confirms, negative cancels.
        chrome.onJsConfirm(webView(page), M0BS, "确定删除？", yes);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(yes.getResult());
        JsResult no = result();
        chrome.onJsConfirm(webView(page), M0BS, "确定删除？", no);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(no).wasCancelled());
    }

    /** 短信按 68 字分段（正好 68 字一段，空文不发）；发送失败和送达失败都提示并报 "2"，送达成功不报 */
    @Test
    public void smsIsSplitIn68CharPartsAndFailuresAreReported() {
        Activity page = login("gm01");
        // Exactly 68 characters give one part and no empty second part; empty text sends nothing.
        assertEquals(Collections.singletonList(68), partLengths(page, 68));
        assertEquals(Collections.emptyList(), partLengths(page, 0));

        onBridgeThread(bridge(page), "msgToAndriod", "b1", "m1", "13900001111", "您好");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();

        // A delivery report with RESULT_OK makes no toast.
        sent(page, sms.getDeliveryIntent(), Activity.RESULT_OK);
        assertNull(ShadowToast.getTextOfLatestToast());
        sent(page, sms.getSentIntent(), SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("短信发送失败", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion sees a new toast and not the one from the failed send.
        ShadowToast.reset();
        sent(page, sms.getDeliveryIntent(), SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("短信发送失败", ShadowToast.getTextOfLatestToast());

        // 送达成功若也报告，那份最先发出；等到至少两份、再运行一遍主线程后比对全部，多出的一份会让比对失败
        await(() -> server.smsResults().size() >= 2);
        idle();
        List<String> results = new ArrayList<>();
        for (Map<String, String> r : server.smsResults()) {
            results.add(r.get("resultId") + " " + r.get("result") + " " + r.get("bussinessId") + " " + r.get("msgId"));
        }
        assertEquals(Collections.nCopies(2, "2 发送失败 b1 m1"), results);
    }

    /**
     * Idles first so the queued start of the login screen has run before it is read.
     */
    private static void assertLoggedOut(Activity page) {
        idle();
        assertEquals(LoginActivity.class.getName(), started(page));
        assertTrue(page.isFinishing());
    }

    private static JsResult alert(Activity page, String message) {
        JsResult result = result();
        shadowOf(webView(page)).getWebChromeClient().onJsAlert(webView(page), M0BS, message, result);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        return result;
    }

    /**
     * The receiver ignores the answer; tests read it through getResult or the shadow's
     * wasCancelled.
     */
    private static JsResult result() {
        return new JsResult(r -> {
        });
    }

    /**
     * Idles after the click so work the dialog's handler posted runs before assertions.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** 让网页发一条 n 个字的短信，按发出的先后返回每段的长度 */
    private static List<Integer> partLengths(Activity page, int n) {
        // Only the last sent message is kept, so it is cleared before the send and after each part
        // is read, and every part counts once. It looks five times, one second apart, so it
        // records at most five parts.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        onBridgeThread(bridge(page), "msgToAndriod", "b1", "m1", "13900001111",
                new String(new char[n]).replace('\0', '字'));
        List<Integer> parts = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            if (sms.getLastSentTextMessageParams() != null) {
                parts.add(sms.getLastSentTextMessageParams().getText().length());
                sms.clearLastSentTextMessageParams();
            }
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        return parts;
    }


    // ---------------------------------------------------------------- 帮助

    private static Activity login(String account) {
        // Every test account uses the password "123456"; the result is the screen that follows
        // login.
        return next(AppTestSupport.login(account, "123456"));
    }

    private static Activity open(String url) {
        return open(BrowserActivity2.class, url);
    }

    /**
     * Every screen here reads its address from the "url" extra.
     */
    private static Activity open(Class<?> screen, String url) {
        return AppTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url));
    }

    /** 网页所在的视图：主页面和 BrowserActivity2 里是 BrowserFragment 的视图 */
    private static View view(Activity page, int id) {
        // MainActivity holds its fragment in R.id.container and other FragmentActivities in
        // R.id.content. A match is searched inside a BrowserFragment's view; any other screen or
        // fragment falls back to the activity.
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

    private static Object bridge(Activity page) {
        // The page's bridge object is registered under the name "custmerInterface".
        return shadowOf(webView(page)).getJavascriptInterface("custmerInterface");
    }

    /** 短信发出后系统送回的结果：带着结果码的广播 */
    private static void sent(Activity page, PendingIntent sentIntent, int resultCode) {
        try {
            // Sends the PendingIntent with the given result code, as the system does when it
            // reports an SMS outcome. Idling then lets the app's receiver run.
            sentIntent.send(page, resultCode, null);
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** 通讯录：联系人 7（"O'Neil 张"）有一个号码 "139 0000 1111" */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Paths under /contacts/ are contact lookups with display_name and _id; any other
            // query reads phone data1 and picks the contact from the selection's "= 7" ending.
            boolean contact = uri.getPath().startsWith("/contacts/");
            MatrixCursor c = new MatrixCursor(contact ? new String[]{"display_name", "_id"} : new String[]{"data1"});
            // Only contact 7 gets a row, so other ids such as 99 yield an empty cursor.
            if (contact ? uri.getPath().endsWith("/7") : selection.endsWith("= 7")) {
                c.addRow(contact ? new Object[]{"O'Neil 张", "7"} : new Object[]{"139 0000 1111"});
            }
            return c;
        }

        /**
         * The tests only read contacts, so the other operations return null or 0.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** 像 WebView 那样在 JavaBridge 线程上调用网页桥的方法，再运行主线程上的消息 */
    private static void onBridgeThread(Object bridge, String name, Object... args) {
        // The lambda cannot throw, so a failure is kept in this array and thrown again as
        // AssertionError after join.
        Throwable[] error = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                // Calls every public method with that name, so the caller only gives the name and
                // arguments.
                for (Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(name)) {
                        m.invoke(bridge, args);
                    }
                }
            } catch (Throwable e) {
                error[0] = e;
            }
        }, "JavaBridge");
        // join waits for the call to end before the check and the idle.
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        // Runs what the bridge method posted to the main thread, so assertions see its effects.
        idle();
    }
}
