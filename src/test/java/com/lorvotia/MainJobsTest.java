/*
 * Drives MainActivity end to end against the test server, started fresh for each test. Helpers log
 * in as a manager or a consultant, then switch tabs, click inside the visible fragment and press
 * back; after each step they idle the main looper so the next assertion sees the settled screen.
 * The home screen's three-second cache is controlled by writing CacheUtil's private lastTime
 * through reflection: 0 forces a reload, and the current time plus a minute counts as fresh.
 * Fields `server` and `main` hold the running server and the MainActivity reached after the last
 * login.
 */
package com.lorvotia;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotia.activity.MainActivity;
import com.lorvotia.activity.home.FourSListFragment;
import com.lorvotia.activity.login.LoginActivity;
import com.lorvotia.activity.setting.AdviceActivity;
import com.lorvotia.activity.top.DataFragment;
import com.lorvotia.activity.top.DiscoveryFragment;
import com.lorvotia.activity.top.HomeMgrFragment2;
import com.lorvotia.activity.top.HomeUserFragment2;
import com.lorvotia.activity.top.RemindFragment;
import com.lorvotia.activity.web.BrowserFragment;
import com.lorvotia.event.LogoutEvent;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.MainListItem;
import com.lorvotia.utils.CacheUtil;
import com.lorvotia.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import standin.StandinServer;

import static com.lorvotia.AppTestSupport.await;
import static com.lorvotia.AppTestSupport.fill;
import static com.lorvotia.AppTestSupport.idle;
import static com.lorvotia.AppTestSupport.next;
import static com.lorvotia.AppTestSupport.started;
import static com.lorvotia.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    private StandinServer server;
    private MainActivity main;

    @Before
    public void startServer() {
        server = StandinServer.start();
        // The cache starts expired, and login() waits for lastTime to become non-zero, which only
        // happens once home data has arrived.
        cacheTime(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** 经理登录后首页是经理首页，四个tab切换，从tab打开的网页盖住tab，返回键回到tab，退出登录关闭主页面 */
    @Test
    public void managerTabsSwitchAndPagesOpenOverThem() {
        login("mgr01");
        assertTrue(shown() instanceof HomeMgrFragment2);

        tab(R.id.rb_tab_remind);
        assertTrue(shown() instanceof RemindFragment);
        assertTrue(texts(main).contains("生日提醒"));
        tab(R.id.rb_tab_discovery);
        assertTrue(shown() instanceof DiscoveryFragment);
        tab(R.id.rb_tab_data);
        assertTrue(shown() instanceof DataFragment);
        // The manager's data tab lists twelve reports.
        assertEquals(12, rows().getCount());

        // Clicks row 1 (position and id both 1); the result is read from the BrowserFragment's
        // "urls" argument.
        rows().performItemClick(null, 1, 1);
        assertEquals("https://app.example:443/data/heroIndex.html", url());
        // The tab bar is hidden while a page opened from a tab is on top, and it shows again after
        // back.
        assertEquals(View.GONE, main.findViewById(R.id.rg_tab).getVisibility());
        back();
        assertTrue(shown() instanceof DataFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_tab).getVisibility());

        EventBus.getDefault().post(new LogoutEvent());
        // A LogoutEvent posted on the default bus is enough to finish the main page.
        assertTrue(main.isFinishing());
    }

    /** 经理首页显示七个角标（超过99显示99+）和集团名，磁贴打开接口域名下的页面，左按钮打开意见反馈（设置按钮见设置的测试） */
    @Test
    public void managerHomeShowsBadgesAndOpensTiles() {
        login("mgr01");
        assertEquals("99+", badge(R.id.iv_pending));
        assertEquals("11", badge(R.id.iv_improve));
        assertEquals("6", badge(R.id.iv_noFile));
        assertEquals("24", badge(R.id.iv_file));
        // The group name arrives after the counts, so the test waits for it instead of asserting
        // at once.
        await(() -> "华东汽车集团".equals(title()));

        home(R.id.ll_business_count);
        assertEquals("https://api.example:443/data/industryIndex.html", url());
        back();

        home(R.id.iv_left);
        assertEquals(AdviceActivity.class.getName(), started(main));
    }

    /** 选组织：一级列表→下级列表→选定后首页按这个组织重新加载（3秒内也是），标题显示组织名，3秒内返回标题和图标不变，再点一次清除 */
    @Test
    public void organisationPickerScopesManagerHome() {
        login("mgr01");
        home(R.id.iv_right);
        assertTrue(shown() instanceof FourSListFragment);
        // List rows are joined with " | ", so this checks the first-level organisations in order.
        await(() -> texts(main).contains("上海浦东4S店 | > | 杭州西湖4S店"));

        pick(0);
        await(() -> texts(main).contains("销售一部 | > | 销售二部"));
        // The cache is marked fresh before the second pick, to show that choosing an organisation
        // reloads the home even within three seconds.
        cacheTime(System.currentTimeMillis() + 60_000);
        pick(0);
        await(() -> shown() instanceof HomeMgrFragment2 && "销售一部".equals(title()));
        // The badge changing from 11 to 8 proves the data was fetched again for organisation 111.
        await(() -> "8".equals(badge(R.id.iv_improve)));
        assertEquals("111", PreferenceUtils.getOrgId(main));
        home(R.id.ll_waithandle);
        assertEquals("https://api.example:443/index/pendingArea.html?orgId=111", url());
        // Fresh again, so going back redraws from the cache; the title and the area icon must
        // survive that redraw.
        cacheTime(System.currentTimeMillis() + 60_000);
        back();
        assertEquals("销售一部", title());
        assertEquals(R.drawable.area, shadowOf(((ImageView) main.findViewById(R.id.iv_right)).getDrawable())
                .getCreatedFromResId());

        home(R.id.iv_right);
        await(() -> "11".equals(badge(R.id.iv_improve)) && "华东汽车集团".equals(title()));
        // Clearing stores the text "null", not an absent value.
        assertEquals("null", PreferenceUtils.getOrgId(main));
    }

    /** 顾问首页显示四个数字和两个角标，空搜索提示，搜索和加客户打开网页 */
    @Test
    public void consultantHomeShowsCountsAndSearches() {
        login("sale01");
        assertTrue(shown() instanceof HomeUserFragment2);
        // Checks the store name and the four counts in their order on screen.
        assertTrue(texts(main).startsWith("上海浦东4S店 | 基础数据 | 12 | 留档 | 5 | 进店 | 4 | 营业 | 1 | 订单"));
        assertEquals("2", badge(R.id.iv_fail));
        assertEquals("3", badge(R.id.iv_improve));

        home(R.id.ivSearch);
        // An empty search only shows a toast and stays on the home fragment.
        assertEquals("请输入客户姓名或级别", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof HomeUserFragment2);

        fill(main, R.id.etSearch, "张三");
        home(R.id.ivSearch);
        // The typed name is sent percent-encoded as UTF-8 in searchContent.
        assertEquals("https://app.example:443/custom/search_customer.html?searchContent=%E5%BC%A0%E4%B8%89", url());
        back();
        // The search box is empty again after coming back from the results page.
        assertEquals("", AppTestSupport.text(main, R.id.etSearch));

        home(R.id.iv_right);
        assertEquals("https://app.example:443/custom/add_custom.html", url());
        back();
        home(R.id.ll_intention);
        assertEquals("https://app.example:443/custom/customer_list.html?listType=1", url());
    }

    /** 提醒tab显示服务器的未完成任务数，经理有生日提醒行，行打开网页 */
    @Test
    public void remindTabShowsUnfinishedTasksAndOpensRows() {
        login("mgr01");
        tab(R.id.rb_tab_remind);
        // Row 0 is filled in by the server reply, so the test waits for its count.
        await(() -> "13".equals(item(0).counts));
        assertTrue(texts(main).contains("未完成任务 | 13 | > | 生日提醒 | ● |"));

        rows().performItemClick(null, 1, 1);
        assertEquals("https://app.example:443/remind/birthdayLeader.html", url());
        back();
        rows().performItemClick(null, 0, 0);
        assertEquals("https://app.example:443/remind/remind_task_total_org.html", url());
    }

    /** 发现tab的工作圈角标来自服务器（大于0才显示），行打开网页 */
    @SuppressWarnings("unchecked")
    @Test
    public void discoveryTabShowsWorkBadgeAndOpensRows() {
        login("sale01");
        tab(R.id.rb_tab_discovery);
        await(() -> "2".equals(item(1).counts));
        assertTrue(texts(main).contains("工作圈 | 2 | >"));

        rows().performItemClick(null, 2, 2);
        assertEquals("https://app.example:443/group/message.html", url());
        ((Map<String, Object>) server.account("sale01").get("counts")).put("work", 0);
        back();
        await(() -> item(1).counts == null);
        assertFalse(texts(main).contains("工作圈 | 2"));
    }

    /** 数据tab按身份列出报表，选了组织时打开的页面带orgId */
    @Test
    public void dataTabOpensReportsWithChosenOrganisation() {
        // Saved before login, so organisation 102 is in effect from the start and reaches the
        // report URL.
        PreferenceUtils.saveOrgData(RuntimeEnvironment.getApplication(), "102", "杭州西湖4S店");
        login("mgr01");
        tab(R.id.rb_tab_data);
        assertEquals("客户总览", item(11).name);
        rows().performItemClick(null, 11, 11);
        assertEquals("https://app.example:443/data/custViewIndex.html?orgId=102", url());
    }

    // ---------------------------------------------------------------- rules the screens rest on

    /** 首页数据3秒内从缓存重画（不再请求），超过3秒回到首页时重新请求 */
    @SuppressWarnings("unchecked")
    @Test
    public void homeRedrawsCacheWithinThreeSecondsAndRefetchesAfter() {
        login("sale01");
        assertEquals("12", text(R.id.tvReserves));
        ((Map<String, Object>) server.account("sale01").get("counts")).put("file", 40);

        // Opening a page and coming back is what triggers the home's cache-or-reload decision.
        home(R.id.ll_bReserves);
        cacheTime(System.currentTimeMillis() + 60_000);
        // A loading dialog appears as soon as a request is sent, so an unchanged dialog count
        // means no request was made.
        int dialogs = ShadowDialog.getShownDialogs().size();
        back();
        // 请求一发出就显示加载框，没有新的加载框就是没有再请求
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Still 12 even though the server now says 40: the cached data was drawn.
        assertEquals("12", text(R.id.tvReserves));

        home(R.id.ll_bReserves);
        // With the cache expired, the same back press fetches again and picks up 40.
        cacheTime(0);
        back();
        await(() -> "40".equals(text(R.id.tvReserves)));
    }

    /** 角标：经理首页超过99显示99+，顾问首页不封顶，0 不显示 */
    @SuppressWarnings("unchecked")
    @Test
    public void badgeCapOfNinetyNineIsOnlyOnManagerHome() {
        Map<String, Object> counts = (Map<String, Object>) server.account("sale01").get("counts");
        // The counts are changed on the server before login, so the first home load already uses
        // them.
        counts.put("fail", 150);
        counts.put("improving", 0);
        login("sale01");
        assertEquals("150", badge(R.id.iv_fail));
        assertEquals(null, badge(R.id.iv_improve));

        // Resets lastTime so the manager login waits for its own data instead of returning on the
        // consultant's.
        cacheTime(0);
        PreferenceUtils.saveOrgData(main, "102", "杭州西湖4S店");
        login("mgr01");
        // With organisation 102 chosen, the manager home shows that organisation's smaller pending
        // count (9) and no order badge.
        assertEquals("9", badge(R.id.iv_pending));
        assertEquals(null, badge(R.id.iv_order));
    }

    /** 经理和顾问：各tab的行和页面地址不同 */
    @Test
    public void leaderAndConsultantGetTheirOwnRowsAndPages() {
        login("sale01");
        tab(R.id.rb_tab_remind);
        assertEquals(1, rows().getCount());
        rows().performItemClick(null, 0, 0);
        assertEquals("https://app.example:443/remind/remind_task_total.html", url());
        back();
        tab(R.id.rb_tab_discovery);
        assertEquals(3, rows().getCount());
        rows().performItemClick(null, 1, 1);
        assertEquals("https://app.example:443/group/workUser.html", url());
        back();
        tab(R.id.rb_tab_data);
        assertEquals(2, rows().getCount());

        cacheTime(0);
        login("mgr01");
        tab(R.id.rb_tab_discovery);
        // The manager gets two discovery rows against the consultant's three, and a different work
        // page.
        assertEquals(2, rows().getCount());
        rows().performItemClick(null, 1, 1);
        assertEquals("https://app.example:443/group/workLeader.html", url());
    }

    /** 选了组织时各tab按组织取数、页面带orgId；清除后存的是文字 "null"，页面不再带orgId */
    @Test
    public void chosenOrganisationScopesTabsUntilClearedToNull() {
        PreferenceUtils.saveOrgData(RuntimeEnvironment.getApplication(), "111", "销售一部");
        login("mgr01");
        assertEquals("销售一部", title());
        tab(R.id.rb_tab_remind);
        // Counts 7 and 3 are the organisation-111 values; after clearing, the discovery badge
        // becomes 4.
        await(() -> "7".equals(item(0).counts));
        tab(R.id.rb_tab_discovery);
        await(() -> "3".equals(item(1).counts));
        rows().performItemClick(null, 0, 0);
        assertEquals("https://app.example:443/group/notice.html?orgId=111", url());
        back();

        tab(R.id.rb_tab_home);
        home(R.id.iv_right);
        assertEquals("null", PreferenceUtils.getOrgName(main));
        tab(R.id.rb_tab_discovery);
        rows().performItemClick(null, 0, 0);
        assertEquals("https://app.example:443/group/notice.html", url());
        back();
        await(() -> "4".equals(item(1).counts));
    }

    /** 不是集团经理（type_id 不是 5）时清除所选组织：标题不再是那个组织的名字 */
    @Test
    public void clearingTheOrganisationClearsItsTitle() {
        // type_id 4 makes this account a manager who is not a group manager, so clearing leaves an
        // empty title rather than the group name.
        server.account("mgr01").put("type_id", 4);
        PreferenceUtils.saveOrgData(RuntimeEnvironment.getApplication(), "111", "销售一部");
        login("mgr01");
        assertEquals("销售一部", title());
        home(R.id.iv_right);
        assertEquals("", title());
    }

    /** 经理首页取数被服务器拒绝（应答2）：提示用户信息异常并退出登录 */
    @Test
    public void refusedManagerHomeShowsErrorAndLogsOut() {
        // The server refuses organisation 999, so the manager home request is answered with code
        // 2.
        PreferenceUtils.saveOrgData(RuntimeEnvironment.getApplication(), "999", "别家的店");
        // Uses enter, not login, because the refused home never sets lastTime and login would wait
        // for it.
        enter("mgr01");
        await(() -> "用户信息异常，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper clock 600 ms so the delayed switch to the login page runs
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), started(main));
        assertEquals(null, SysApp.loginBean);
        assertTrue(main.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private void login(String user) {
        // Waits until the home data has arrived and the counts are written.
        enter(user);
        // 首页数据到达（数字写上）
        await(() -> CacheUtil.getInstance().getLastTime() > 0);
    }

    private void enter(String user) {
        // Takes the activity started after logging in with the fixed password.
        main = next(AppTestSupport.login(user, "123456"));
    }

    /** 首页缓存的时间：0 已过3秒，现在加一分钟算在3秒内 */
    private static void cacheTime(long time) {
        try {
            // lastTime is private, so it is set through reflection on the singleton; any
            // reflection failure becomes a test failure.
            Field f = CacheUtil.class.getDeclaredField("lastTime");
            f.setAccessible(true);
            f.setLong(CacheUtil.getInstance(), time);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Idles first so pending fragment transactions are applied, then returns the first visible
     * fragment, or null if none is visible.
     */
    private Fragment shown() {
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private void home(int id) {
        // Looks the view up inside the visible fragment, since tabs reuse view ids such as
        // iv_right and tv_title.
        shown().getView().findViewById(id).performClick();
        idle();
    }

    private void back() {
        // Sends the back key straight to the activity's onKeyDown, which decides whether to close
        // a web page or leave a tab.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void pick(final int row) {
        final ListView list = (ListView) shown().getView().findViewById(R.id.lv_item);
        // The list fills from a server reply, so the click waits until the row exists.
        await(() -> list.getCount() > row);
        list.performItemClick(null, row, row);
    }

    private ListView rows() {
        return (ListView) shown().getView().findViewById(R.id.lv_item);
    }

    private MainListItem item(int row) {
        return (MainListItem) rows().getAdapter().getItem(row);
    }

    private String url() {
        Fragment f = shown();
        // Fails with the fragment's description when the top fragment is not a web page.
        assertTrue(String.valueOf(f), f instanceof BrowserFragment);
        return f.getArguments().getString("urls");
    }

    private String title() {
        return ((TextView) shown().getView().findViewById(R.id.tv_title)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    private String badge(final int id) {
        // Reads the badge from the visible fragment's view; the tests expect null when no badge is
        // shown.
        return AppTestSupport.badge(shown().getView().findViewById(id));
    }

}
