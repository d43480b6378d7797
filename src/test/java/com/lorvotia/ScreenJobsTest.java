/*
 * Robolectric UI tests that walk the screens of the app: the M2 home list with the fragments it
 * opens (three customer pools, order approval and the create form), then standalone screens for
 * the work circle, help, notices, SMS templates, reminders, the move log and the ranking. A new
 * StandinServer is started before each test and stopped after it. Screens are reached either by
 * logging in and following the started activity with next, or directly with start. Taps go through
 * tapRow and tap, which call idle afterwards, so the assertions that follow read texts, colours
 * and visibility only after the tap's work has run.
 */
package com.lorvotia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvotia.activity.data.TestActivity;
import com.lorvotia.activity.discover.AreaActivity;
import com.lorvotia.activity.discover.HelpActivity;
import com.lorvotia.activity.discover.NoticeActivity;
import com.lorvotia.activity.discover.ProvinceActivity;
import com.lorvotia.activity.discover.SmsDetailActivity;
import com.lorvotia.activity.discover.SmsTempEditActivity;
import com.lorvotia.activity.discover.SmsTemplateActivity;
import com.lorvotia.activity.discover.WorkActivity;
import com.lorvotia.activity.home.SelectActivity;
import com.lorvotia.activity.remind.BirthdayRemindActivity;
import com.lorvotia.activity.remind.IncompleteActivity;
import com.lorvotia.activity.remind.MoveLogActivity;
import com.lorvotia.activity.remind.RemindDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

import static com.lorvotia.AppTestSupport.fill;
import static com.lorvotia.AppTestSupport.idle;
import static com.lorvotia.AppTestSupport.login;
import static com.lorvotia.AppTestSupport.next;
import static com.lorvotia.AppTestSupport.text;
import static com.lorvotia.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    /**
     * Held only so that stopServer can stop the instance that startServer created for the same
     * test.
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

    /** M2 模块的账号登录后进入 SelectActivity */
    private SelectActivity m2Home() {
        // Logs in with the M2 account and follows the activity that login started, which is the
        // SelectActivity home list.
        return next(login("m2user", "123456"));
    }

    /** 点首页列表的一行，返回打开的碎片的视图 */
    private static View open(SelectActivity home, int row) {
        // The row click puts that row's fragment into R.id.container, and its view is read only
        // after tapRow has called idle.
        tapRow(home, R.id.lv_item, row);
        return home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static <T extends Activity> T start(Class<T> cls) {
        // Builds an explicit Intent for cls against the Robolectric application and hands it to
        // AppTestSupport.open; it serves screens tested without logging in.
        return AppTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static void tapRow(Object parent, int listId, int position) {
        // Accepts an Activity, which is searched through its decor view, or a plain View such as a
        // popup's content, so one helper clicks rows on screens and in PopupWindows alike.
        View root = parent instanceof Activity ? ((Activity) parent).getWindow().getDecorView() : (View) parent;
        // Clicks by adapter position through the ListView shadow; the idle that follows lets the
        // click's results settle before the caller checks them.
        shadowOf((ListView) root.findViewById(listId)).performItemClick(position);
        idle();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static int color(int colorId) {
        // Resolves a colour resource to its ARGB int so it can be compared with text colours and
        // with ColorDrawable backgrounds.
        return RuntimeEnvironment.getApplication().getResources().getColor(colorId);
    }

    private static int background(View root, int id) {
        // Works only for a view whose background is a ColorDrawable, as the tab underlines here
        // are; any other drawable makes the cast throw ClassCastException.
        return ((ColorDrawable) root.findViewById(id).getBackground()).getColor();
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** M2 首页列出五项，一项打开自己的页面（其余各项见潜客池、审批、新增的测试），返回回到列表 */
    @Test
    public void m2HomeListsItsFivePagesAndBackReturnsToTheList() {
        SelectActivity home = m2Home();
        // The five titles are expected in this order, so row 0 is 公司潜客 and row 4 is 新增, the
        // indexes the other tests pass to open.
        assertTrue(texts(home).contains("公司潜客 | 部门潜客 | 集团潜客 | 订单审批 | 新增"));
        View page = open(home, 0);
        assertEquals("公司潜客", text(page, R.id.tv_title));
        // Opening a page hides the home list ll_list, and the fragment's back arrow shows it
        // again.
        assertEquals(View.GONE, home.findViewById(R.id.ll_list).getVisibility());
        tap(page, R.id.iv_go_back);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_list).getVisibility());
    }

    /** 三个潜客池的超期 / 流失页签切换下划线、行里的级别或次数、提示和表头 */
    @Test
    public void poolTabsSwitchRowsBetweenLevelAndCount() {
        SelectActivity home = m2Home();
        // Indexed by pool row; the fail-tab search hint of row 1 leaves out the level.
        String[] failHints = {"请输入姓名/级别/电话", "请输入姓名/电话", "请输入姓名/级别/电话"};
        // Each prefix is completed with "H | 10-09 13:25" on the timeout tab and with "1 | 10-09
        // 13:25" on the fail tab, so the third column switches from level to count while the other
        // cells stay.
        String[] firstRows = {"王小明 | EC | ", "张三 | EC | ", "张三 | EC | "};
        for (int i = 0; i < 3; i++) {
            View page = open(home, i);
            assertTrue(texts(home).contains(firstRows[i] + "H | 10-09 13:25"));

            // The fail tab renames the column header to 次数, swaps the search hint and moves the
            // orange_bar underline from line1 to line2.
            tap(page, R.id.rb_fail);
            assertTrue(texts(home).contains(firstRows[i] + "1 | 10-09 13:25"));
            assertEquals("次数", text(page, R.id.tv_switch));
            assertEquals(failHints[i], ((EditText) page.findViewById(R.id.et_search)).getHint().toString());
            assertEquals(color(R.color.orange_bar), background(page, R.id.line2));
            assertEquals(color(R.color.darkgray), background(page, R.id.line1));
            // The tv_label3 header is checked on pools 0 and 2 only.
            if (i != 1) {
                assertEquals("流失时间", text(page, R.id.tv_label3));
            }

            // Back on the timeout tab, the level column returns, the search hint is the same for
            // all three pools and line1 takes the underline again.
            tap(page, R.id.rb_timeout);
            assertTrue(texts(home).contains(firstRows[i] + "H | 10-09 13:25"));
            assertEquals("级别", text(page, R.id.tv_switch));
            assertEquals("请输入顾问/级别/电话", ((EditText) page.findViewById(R.id.et_search)).getHint().toString());
            assertEquals(color(R.color.orange_bar), background(page, R.id.line1));
            // Goes back before the next pass, because open taps a row of the home list, which is
            // hidden while a page is open.
            tap(page, R.id.iv_go_back);
        }
    }

    /** 集团潜客的省份下拉列出省份，城市下拉列出城市 */
    @Test
    public void groupPoolSpinnersListProvincesAndCities() {
        View page = open(m2Home(), 2);
        Spinner province = (Spinner) page.findViewById(R.id.sp_province);
        Spinner city = (Spinner) page.findViewById(R.id.sp_citiy);
        // The province spinner has 3 items and the city spinner 4; the selected views show 省份 and
        // 选择城市 while position 1 holds the first real province and city.
        assertEquals(3, province.getCount());
        assertEquals("广东省", province.getItemAtPosition(1));
        assertEquals(4, city.getCount());
        assertEquals("深圳市", city.getItemAtPosition(1));
        assertEquals("省份", ((TextView) province.getSelectedView()).getText().toString());
        assertEquals("选择城市", ((TextView) city.getSelectedView()).getText().toString());
    }

    /** 订单审批的行里已审批为绿色、待审批为红色；页签移动下划线 */
    @Test
    public void approvalRowsColourTheirStateAndTabsMoveTheUnderline() {
        SelectActivity home = m2Home();
        View page = open(home, 3);
        ListView rows = (ListView) page.findViewById(R.id.lv_item);
        // getChildAt reads laid-out rows, so rows 0 and 3 must be on screen right after open: row
        // 0 is waiting and row 3 approved.
        TextView waiting = (TextView) rows.getChildAt(0).findViewById(R.id.tv_state);
        TextView approved = (TextView) rows.getChildAt(3).findViewById(R.id.tv_state);
        assertEquals("待审批", waiting.getText().toString());
        assertEquals(color(R.color.red), waiting.getCurrentTextColor());
        assertEquals("已审批", approved.getText().toString());
        assertEquals(color(R.color.green), approved.getCurrentTextColor());

        // The third tab moves the orange_bar underline to line3 and turns line1 darkgray.
        tap(page, R.id.rb_unsubscribe);
        assertEquals(color(R.color.orange_bar), background(page, R.id.line3));
        assertEquals(color(R.color.darkgray), background(page, R.id.line1));
    }

    /** 新增页的两个页签显示各自的子页面，每个选择行弹出下拉，选中的值填入该行 */
    @Test
    public void createTabsShowTheirFormsAndPickersFillTheirFields() {
        SelectActivity home = m2Home();
        View page = open(home, 4);
        // Position 11 of the source list is 汽车之家, which is written into the row's tv_select.
        pick(page, R.id.ll_source, 11);
        assertEquals("汽车之家", text(page, R.id.tv_select));

        // isShown is false when the view or any parent is hidden, so it shows which of the two
        // sub-pages is visible.
        tap(page, R.id.rb_car);
        assertFalse(page.findViewById(R.id.ll_source).isShown());
        assertTrue(page.findViewById(R.id.ll_brand).isShown());
        assertEquals(color(R.color.orange_bar), background(page, R.id.line2));
        pick(page, R.id.ll_brand, 1);
        // After picking position 0 in the series and type lists, their fields still read 请选择车系 and
        // 请选择车型, as checked below.
        pick(page, R.id.ll_car, 0);
        pick(page, R.id.ll_carType, 0);
        pick(page, R.id.ll_color, 10);
        assertEquals("比亚迪", text(page, R.id.tv_brand));
        assertEquals("请选择车系", text(page, R.id.tv_car));
        assertEquals("请选择车型", text(page, R.id.tv_carType));
        assertEquals("棕", text(page, R.id.tv_color));

        // The first tab shows the source sub-page again and hides the vehicle one.
        tap(page, R.id.rb_data);
        assertTrue(page.findViewById(R.id.ll_source).isShown());
        assertFalse(page.findViewById(R.id.ll_brand).isShown());
    }

    /** 点选择行，在弹出的下拉里点第 position 项 */
    private static void pick(View page, int rowId, int position) {
        tap(page, rowId);
        // The tap on the row should have shown this popup; isShowing is checked so the pick is not
        // made from a popup that is already closed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's content view is passed to tapRow as a View; it holds its own lv_item list.
        tapRow(popup.getContentView(), R.id.lv_item, position);
        // Choosing an entry must dismiss the popup.
        assertFalse(popup.isShowing());
    }

    /** 工作圈 → 区域 → 省份，每一行把行文字作为 title 带到下一页 */
    @Test
    public void workRowsDrillDownToAreaAndProvince() {
        WorkActivity work = start(WorkActivity.class);
        assertTrue(texts(work).contains("星辰公司 | 华东区"));
        // Row 1 is 华南区, and that row text reaches AreaActivity as the "title" extra.
        tapRow(work, R.id.lv_item, 1);
        AreaActivity area = next(work);
        assertEquals("华南区", area.getIntent().getStringExtra("title"));
        assertTrue(texts(area).contains("广东省"));
        // Row 1 of the area list opens ProvinceActivity, whose texts start with 广西省 and a store
        // name.
        tapRow(area, R.id.lv_item, 1);
        ProvinceActivity province = next(area);
        assertTrue(texts(province).startsWith("广西省 | 浙江杭州比亚迪店"));
    }

    /** 帮助中心点问题展开答案，再点收起 */
    @Test
    public void helpQuestionTapShowsThenHidesTheAnswer() {
        HelpActivity help = start(HelpActivity.class);
        // The answer text stays absent until its question row is tapped; a second tap on the same
        // row hides it again.
        assertFalse(texts(help).contains("首先"));
        tapRow(help, R.id.lv_item, 0);
        assertTrue(texts(help).contains("收起 | 首先，第一步是"));
        tapRow(help, R.id.lv_item, 0);
        assertFalse(texts(help).contains("首先"));
    }

    /** 公告列表；空搜索显示提示，有内容时弹出搜索结果 */
    @Test
    public void noticeListsTheNoticeAndSearchWarnsOrToasts() {
        NoticeActivity notice = start(NoticeActivity.class);
        assertTrue(texts(notice).contains("公告 | 今天下午进行系统维护，功能暂停 | 04-01-08"));
        // With an empty field the search button shows an inline prompt; after text is filled in,
        // it shows a toast instead.
        tap(decor(notice), R.id.iv_search);
        assertTrue(texts(notice).contains("请输入搜索内容"));
        fill(notice, R.id.et_search, "维护");
        tap(decor(notice), R.id.iv_search);
        assertEquals("搜索结果为...", ShadowToast.getTextOfLatestToast());
    }

    /** 短信模板 → 模板详情 → 编辑模板 */
    @Test
    public void smsTemplateOpensDetailAndDetailOpensEditor() {
        SmsTemplateActivity list = start(SmsTemplateActivity.class);
        assertTrue(texts(list).contains("元宵节模板 | > | 生日模板 | > | 离店模板"));
        // This screen's list id is lv_sms_list rather than lv_item; row 1 is 生日模板, whose title
        // heads the detail page.
        tapRow(list, R.id.lv_sms_list, 1);
        SmsDetailActivity detail = next(list);
        assertTrue(texts(detail).startsWith("生日模板 | 元宵节祝福"));
        // The edit icon on the detail page opens SmsTempEditActivity.
        tap(decor(detail), R.id.iv_edit);
        SmsTempEditActivity edit = next(detail);
        assertEquals("编辑短信模板", text(edit, R.id.tv_title));
    }

    /** 生日提醒的表格与级别下拉 */
    @Test
    public void birthdayRemindShowsTheTableAndLevelSpinner() {
        BirthdayRemindActivity birthday = start(BirthdayRemindActivity.class);
        assertTrue(texts(birthday).contains("客户 | 级别 | 顾问 | 出生日期 | 张三 | H | 赵四 | 01-12-23"));
        Spinner level = (Spinner) birthday.findViewById(R.id.spin_level);
        // Two levels; selecting position 1 and calling idle lets the spinner redraw its selected
        // view before it is read as H.
        assertEquals(2, level.getCount());
        level.setSelection(1);
        idle();
        assertEquals("H", ((TextView) level.getSelectedView()).getText().toString());
    }

    /** 未完成任务点带下划线的顾问名打开提醒详情，详情的页签切换两个列表 */
    @Test
    public void incompleteNameOpensRemindDetailWhoseTabsSwitchLists() {
        IncompleteActivity incomplete = start(IncompleteActivity.class);
        ListView rows = (ListView) incomplete.findViewById(R.id.lv_incomplete);
        TextView name = (TextView) rows.getChildAt(0).findViewById(R.id.tv_item_1);
        assertEquals("销售顾问1", name.getText().toString());
        // The name "销售顾问1" has 5 characters, so the span query covers the whole name and finds
        // exactly one UnderlineSpan.
        assertEquals(1, ((Spanned) name.getText()).getSpans(0, 5, UnderlineSpan.class).length);
        // The name cell is clickable on its own and opens RemindDetailActivity.
        name.performClick();
        RemindDetailActivity detail = next(incomplete);
        assertTrue(texts(detail).contains("孙五 | H | 周六"));
        // The complete-task tab replaces the list, so 孙五 is gone, and moves the orange_bar
        // underline to underline_2; the incomplete tab brings the first list back.
        tap(decor(detail), R.id.tv_complete_task);
        assertTrue(texts(detail).contains("钱九 | H | 吴七"));
        assertFalse(texts(detail).contains("孙五"));
        assertEquals(color(R.color.orange_bar), background(decor(detail), R.id.underline_2));
        tap(decor(detail), R.id.tv_incomplete_task);
        assertTrue(texts(detail).contains("孙五 | H | 周六"));
    }

    /** 转入 / 转出页签切换列表；空搜索显示提示，点输入框（触摸）隐藏它 */
    @Test
    public void moveLogTabsSwitchListsAndEmptySearchWarns() {
        // 真机上是触摸模式：第一个能在触摸模式取得焦点的控件一开始就有焦点
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Touch mode is set before the activity starts so that focus is handed out as the comment
        // above describes.
        MoveLogActivity log = start(MoveLogActivity.class);
        assertTrue(texts(log).contains("周六 | EC718 | H | 孙五 | 吴七"));
        // The out tab swaps in the outgoing list, drops the 周六 row and colours its own label
        // orange_text.
        tap(decor(log), R.id.tv_out);
        assertTrue(texts(log).contains("孙五 | EC718 | H | 吴七 | 郑八"));
        assertFalse(texts(log).contains("周六"));
        assertEquals(color(R.color.orange_text), ((TextView) log.findViewById(R.id.tv_out)).getCurrentTextColor());

        tap(decor(log), R.id.iv_search);
        assertTrue(texts(log).contains("请输入搜索内容"));
        View field = log.findViewById(R.id.et_search);
        // Sends a down event and then an up event at the field's centre, with down and event times
        // of 0, so the field gets a touch rather than a performClick.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, field.getWidth() / 2f, field.getHeight() / 2f, 0));
        }
        idle();
        // The touch on the field hides the prompt that the empty search showed.
        assertFalse(texts(log).contains("请输入搜索内容"));
        fill(log, R.id.et_search, "孙");
        tap(decor(log), R.id.iv_search);
        assertEquals("搜索结果为...", ShadowToast.getTextOfLatestToast());
    }

    /** TestActivity 显示英雄榜，页签移动高亮 */
    @Test
    public void rankingTabsMoveTheHighlight() {
        TestActivity test = start(TestActivity.class);
        assertTrue(texts(test).contains("英雄榜 | 日排行 | 月排行"));
        assertTrue(texts(test).contains("alex | 30 | 180"));
        // Tapping the second tab colours it orange_text, turns the first back to black_title and
        // moves the orange_bar underline from underline_1, now grey_divider, to underline_2.
        tap(decor(test), R.id.tv_select_2);
        assertEquals(color(R.color.orange_text), ((TextView) test.findViewById(R.id.tv_select_2)).getCurrentTextColor());
        assertEquals(color(R.color.black_title), ((TextView) test.findViewById(R.id.tv_select_1)).getCurrentTextColor());
        assertEquals(color(R.color.orange_bar), background(decor(test), R.id.underline_2));
        assertEquals(color(R.color.grey_divider), background(decor(test), R.id.underline_1));
    }
}
