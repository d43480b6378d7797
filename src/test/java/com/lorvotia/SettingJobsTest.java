/*
 * Robolectric tests for the settings area: opening settings from a manager or sales home, the
 * account page with logout, account info, password change and account switching, the device list,
 * phone rebinding, about, intro and feedback. A new StandinServer is started and stopped around
 * each test, and several checks read state back from it (an account's password or bound phone, the
 * device list, stored feedback, the last code sent) to show that the app's request reached it. The
 * helpers at the bottom work together: settings picks the home button by role, row clicks a list
 * row through click and adapterRow and follows the started activity with next, and switcher waits
 * until the account list has loaded.
 */
package com.lorvotia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotia.activity.MainActivity;
import com.lorvotia.activity.login.LoginActivity;
import com.lorvotia.activity.setting.AboutActivity;
import com.lorvotia.activity.setting.AdviceActivity;
import com.lorvotia.activity.setting.ChangePwdActivity;
import com.lorvotia.activity.setting.InfoActivity;
import com.lorvotia.activity.setting.IntroActivity;
import com.lorvotia.activity.setting.MyAccActivity;
import com.lorvotia.activity.setting.MyDeviceActivity;
import com.lorvotia.activity.setting.PersonalitySetting;
import com.lorvotia.activity.setting.RebindActivity;
import com.lorvotia.activity.setting.SettingActivity;
import com.lorvotia.activity.setting.SwitchAccActivity;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.LoginInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.StandinServer;

import static com.lorvotia.AppTestSupport.await;
import static com.lorvotia.AppTestSupport.clickAndAwaitToast;
import static com.lorvotia.AppTestSupport.fill;
import static com.lorvotia.AppTestSupport.next;
import static com.lorvotia.AppTestSupport.text;
import static com.lorvotia.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * Besides start and stop, tests query it with account, devices, feedback and lastCode.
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

    /** 经理首页的设置按钮打开设置，列出我的账户、关于我们、个性化设置（各行打开的页面见各自的测试） */
    @Test
    public void settingsButtonOpensMenuWhoseRowsOpenTheirScreens() {
        Activity home = login("mgr01", "123456");
        // mgr01 gets a manager home, where the settings button is iv_right2.
        home.findViewById(R.id.iv_right2).performClick();
        SettingActivity setting = next(home);
        assertEquals("设置 | 我的账户 | > | 关于我们 | > | 个性化设置 | > | ", texts(setting));
    }

    /** 我的账户显示姓名与账号；退出登录经服务器退出，回到登录页，打开的页面都关闭 */
    @Test
    public void logoutEndsSessionOpensLoginAndClosesScreens() {
        Activity home = login("sale01", "123456");
        SettingActivity setting = settings(home);
        // Row 0 of the settings list is 我的账户; the page shows the name followed by the account
        // number in brackets.
        MyAccActivity account = (MyAccActivity) row(setting, 0);
        assertTrue(texts(account).startsWith("我的账户 | 张顾问 | (sale01) | "));

        // Logout lands on LoginActivity, clears SysApp.loginBean and finishes the account,
        // settings and home screens.
        account.findViewById(R.id.btn_exit).performClick();
        assertEquals(LoginActivity.class, next(account).getClass());
        assertNull(SysApp.loginBean);
        assertTrue(account.isFinishing() && setting.isFinishing() && home.isFinishing());
    }

    /** 账户资料来自 getUserInfo.json 与登录信息 */
    @Test
    public void infoShowsAccountDetails() {
        MyAccActivity account = (MyAccActivity) row(settings(login("mgr01", "123456")), 0);
        account.findViewById(R.id.ll_info).performClick();
        InfoActivity info = next(account);
        // The details arrive from a request, so the test waits for a non-empty username before
        // comparing the whole page.
        await(() -> text(info, R.id.tv_username).length() > 0);
        assertEquals("王经理 | 账号 | mgr01 | 姓名 | 王经理 | 手机号 | 13800000001 | 公司 | 上海浦东4S店 | 团队 | 华东汽车集团 | "
                + "地址 | 上海市浦东新区世纪大道100号 | ", texts(info));
    }

    /** 原密码错误时显示服务器的提示；修改成功后退出登录，新密码可以登录 */
    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        MyAccActivity account = (MyAccActivity) row(settings(login("sale01", "123456")), 0);
        account.findViewById(R.id.tv_changePwd).performClick();
        ChangePwdActivity change = next(account);

        // A wrong original password with a valid new pair passes every local check, so the message
        // shown is the server's and the stored password stays 123456.
        fill(change, R.id.et_original, "654321", R.id.et_newpwd, "abc123", R.id.et_confirm, "abc123");
        clickAndAwaitToast(change.findViewById(R.id.ll_save), "原密码错误");
        assertEquals("123456", server.account("sale01").get("password"));

        fill(change, R.id.et_original, "123456");
        change.findViewById(R.id.ll_save).performClick();
        // Success shows 修改成功 in tv_hint and the server now stores abc123.
        await(() -> "修改成功".equals(text(change, R.id.tv_hint)));
        assertEquals("abc123", server.account("sale01").get("password"));
        // Moves the main looper's clock forward 2 seconds so the delayed move to LoginActivity
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class, next(change).getClass());
        assertEquals(MainActivity.class, login("sale01", "abc123").getClass());
    }

    /** 切换到关联账号，即以该账号登录并进入它的首页 */
    @Test
    public void switchToLinkedAccountLogsInAsIt() {
        MyAccActivity account = (MyAccActivity) row(settings(login("mgr01", "123456")), 0);
        SwitchAccActivity switcher = switcher(account);
        // Row 0 is the logged-in account; rows 1 and 2 are linked accounts, each with switch and
        // delete buttons.
        assertEquals("切换账号 | 王经理 | 张顾问 | 点击切换 | 删除 | 赵顾问 | 点击切换 | 删除 | ", texts(switcher));
        LoginInfoBean current = (LoginInfoBean) list(switcher).getAdapter().getItem(0); // 本账号那一行是登录信息的副本
        // The expected "1 集团经理 1" is is_leader, role_name and org_id joined by spaces.
        assertEquals("1 集团经理 1", current.getIs_leader() + " " + current.role_name + " " + current.org_id);

        // Row 1 is 张顾问 (sale01), whose password still matches, so the switch logs straight in and
        // finishes the switcher and the account page.
        click(switcher, 1);
        assertEquals(MainActivity.class, next(switcher).getClass());
        assertEquals("sale01", SysApp.loginBean.getUser_no());
        assertTrue(switcher.isFinishing() && account.isFinishing());
    }

    /** 关联账号的密码改过时弹出重新输入密码的对话框，输入新密码后切换成功 */
    @Test
    public void switchToAccountWithChangedPasswordAsksForIt() {
        SwitchAccActivity switcher = switcher((MyAccActivity) row(settings(login("mgr01", "123456")), 0));
        // Row 2 is sale02, whose password no longer matches, so the switch asks for it.
        click(switcher, 2);
        Dialog[] relogin = new Dialog[1];
        // The loading box is a ProgressDialog, so the first showing dialog of another type is the
        // re-login dialog; the one-element array lets the lambda hand the dialog to the lines that
        // follow.
        await(() -> (relogin[0] = ShadowDialog.getLatestDialog()) != null && relogin[0].isShowing()
                && !(relogin[0] instanceof ProgressDialog));
        assertEquals("sale02", text(relogin[0], R.id.tv_user));

        ((EditText) relogin[0].findViewById(R.id.ed_pwd)).setText("123456");
        relogin[0].findViewById(R.id.tv_confirm).performClick();
        assertEquals(MainActivity.class, next(switcher).getClass());
        assertEquals("sale02", SysApp.loginBean.getUser_no());
        assertFalse(relogin[0].isShowing());
    }

    /** 确认后删除关联账号；只剩本账号时可以添加，空栏与错误密码给出提示 */
    @Test
    public void deleteAndAddLinkedAccounts() {
        SwitchAccActivity switcher = switcher((MyAccActivity) row(settings(login("mgr01", "123456")), 0));
        // Deletes from the bottom: with i = 2, 王经理 and 张顾问 remain; with i = 1 only the own account
        // is left and an 添加账号 row appears; the button labels are stripped so only names are
        // compared.
        for (int i = 2; i > 0; i--) {
            String left = i == 2 ? "王经理 | 张顾问 | " : "王经理 | 添加账号 | ";
            adapterRow(switcher, i).findViewById(R.id.btn_delete).performClick();
            // Deleting asks for confirmation, given by tv_confirm in the latest dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            await(() -> texts(switcher).replace("点击切换 | 删除 | ", "").equals("切换账号 | " + left));
        }

        // Row 1 is now 添加账号; clicking it shows the ll_add form.
        click(switcher, 1);
        assertEquals(View.VISIBLE, switcher.findViewById(R.id.ll_add).getVisibility());
        switcher.findViewById(R.id.btn_add).performClick();
        // Submitting the empty form shows 请输入账号 in the page's own hint.
        assertEquals("请输入账号", hint(switcher));
        fill(switcher, R.id.et_username, "sale01", R.id.et_pwd, "000000");
        switcher.findViewById(R.id.btn_add).performClick();
        // A wrong password gets the server's 用户名或密码错误 back as the hint.
        await(() -> "用户名或密码错误".equals(hint(switcher)));

        fill(switcher, R.id.et_pwd, "123456");
        switcher.findViewById(R.id.btn_add).performClick();
        await(() -> "操作成功".equals(hint(switcher)));
        // After 操作成功 the list shows 张顾问 again and the form is hidden once the 2-second delay has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        await(() -> texts(switcher).equals("切换账号 | 王经理 | 张顾问 | 点击切换 | 删除 | "));
        assertEquals(View.GONE, switcher.findViewById(R.id.ll_add).getVisibility());
    }

    /** 个性化设置打开我的设备；列出本机（已标记）与网页端，删除另一台后服务器与列表都只剩本机 */
    @Test
    public void devicesListedAndTheOtherOneDeleted() {
        PersonalitySetting personal = (PersonalitySetting) row(settings(login("mgr01", "123456")), 2);
        MyDeviceActivity devices = (MyDeviceActivity) row(personal, 0);
        // The device list is loaded from the server, so the test waits for both rows.
        await(() -> list(devices).getAdapter().getCount() == 2);
        View current = adapterRow(devices, 0);
        View other = adapterRow(devices, 1);
        // Row 0 is this device: it has the iv_select mark and no delete button, while row 1 is the
        // web client and can be deleted.
        assertEquals("华为 Mate 20（本机）", text(current, R.id.tv_item));
        assertEquals(View.VISIBLE, current.findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.GONE, current.findViewById(R.id.btn_delete).getVisibility());
        assertEquals("Chrome 浏览器（Windows）", text(other, R.id.tv_item));

        other.findViewById(R.id.btn_delete).performClick();
        // After the delete the list and the server each hold one device, the one with code d1001a.
        await(() -> list(devices).getAdapter().getCount() == 1);
        assertEquals(1, server.devices("mgr01").size());
        assertEquals("d1001a", server.devices("mgr01").get(0).get("code"));
    }

    /** 个性化设置打开绑定手机；手机号不是 11 位时提示，发送验证码后用账号、密码、手机号、验证码绑定 */
    @Test
    public void rebindPhoneWithCode() {
        PersonalitySetting personal = (PersonalitySetting) row(settings(login("mgr01", "123456")), 2);
        RebindActivity rebind = (RebindActivity) row(personal, 1);

        // Seven digits only, so sending a code is refused with the 11-digit toast.
        fill(rebind, R.id.ed_mobile, "1390000");
        rebind.findViewById(R.id.btn_sendCode).performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());

        // 验证码还没到、还没填就点绑定：只提示填验证码，到的应答仍算验证码的
        fill(rebind, R.id.ed_account, "sale01", R.id.ed_pwd, "123456", R.id.ed_mobile, "13900000009");
        rebind.findViewById(R.id.btn_sendCode).performClick();
        clickAndAwaitToast(rebind.findViewById(R.id.btn_bind), "验证码已发送");
        assertFalse(rebind.isFinishing());

        // lastCode returns the code the server issued for this phone number.
        fill(rebind, R.id.et_code, server.lastCode("13900000009"));
        clickAndAwaitToast(rebind.findViewById(R.id.btn_bind), "绑定成功");
        assertTrue(rebind.isFinishing());
        // The phone is bound to sale01, the account typed into the form, not to the logged-in
        // mgr01.
        assertEquals("13900000009", server.account("sale01").get("bind_phone"));
    }

    /** 关于我们显示版本；产品介绍显示介绍文字，返回关闭 */
    @Test
    public void aboutShowsVersionAndOpensIntro() {
        AboutActivity about = (AboutActivity) row(settings(login("mgr01", "123456")), 1);
        // Row 1 of settings is 关于我们.
        assertEquals("当前版本：1.0", text(about, R.id.tv_version));

        about.findViewById(R.id.ll_intro).performClick();
        IntroActivity intro = next(about);
        assertTrue(texts(intro).startsWith("产品介绍 | 销售助手是为汽车经销商销售人员打造的移动办公工具。"));
        // The back arrow finishes IntroActivity.
        intro.findViewById(R.id.iv_go_back).performClick();
        assertTrue(intro.isFinishing());
    }

    /** 空内容不提交；提交的意见由服务器保存，显示感谢对话框后页面关闭 */
    @Test
    public void feedbackIsStoredThenThanksAndCloses() {
        AboutActivity about = (AboutActivity) row(settings(login("sale01", "123456")), 1);
        about.findViewById(R.id.ll_advice).performClick();
        AdviceActivity advice = next(about);

        // 请求一发出就显示加载框：空内容时没有新的加载框，就是没有发出
        int dialogs = ShadowDialog.getShownDialogs().size();
        advice.findViewById(R.id.btn_sumbit).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        fill(advice, R.id.et_content, "希望增加客户标签");
        advice.findViewById(R.id.btn_sumbit).performClick();
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        // The server stores the submitted content with the number of the logged-in user.
        assertEquals("希望增加客户标签", server.feedback().get(0).get("content"));
        assertEquals("sale01", server.feedback().get(0).get("user_no"));
        // The page stays open while the thanks dialog shows, and finishes only once 2 seconds have
        // been advanced.
        assertFalse(advice.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(advice.isFinishing());

        // 感谢对话框还在时页面被销毁（如旋转屏幕）：对话框随页面关掉
        ActivityController<AdviceActivity> again = Robolectric.buildActivity(AdviceActivity.class).setup();
        fill(again.get(), R.id.et_content, "再提一条");
        again.get().findViewById(R.id.btn_sumbit).performClick();
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        Dialog thanks = ShadowDialog.getLatestDialog();
        again.recreate();
        assertFalse(thanks.isShowing());
    }

    // ---------------------------------------------------------------- 辅助

    private static Activity login(String user, String pwd) {
        // Follows the activity that AppTestSupport.login started, giving the home screen for that
        // account.
        return next(AppTestSupport.login(user, pwd));
    }

    /** 经理首页用 iv_right2，顾问首页用 iv_left */
    private static SettingActivity settings(Activity home) {
        // A loginBean is_leader of 1 picks iv_right2; any other value picks iv_left.
        home.findViewById(SysApp.loginBean.getIs_leader() == 1 ? R.id.iv_right2 : R.id.iv_left).performClick();
        return next(home);
    }

    private static SwitchAccActivity switcher(MyAccActivity account) {
        account.findViewById(R.id.tv_switch).performClick();
        SwitchAccActivity switcher = next(account);
        // The account list is filled after a request, so callers get the switcher only once at
        // least one row is present.
        await(() -> list(switcher).getAdapter().getCount() > 0);
        return switcher;
    }

    /** 点列表的第 i 行，打开它的页面 */
    private static Activity row(Activity activity, int i) {
        click(activity, i);
        return next(activity);
    }

    private static void click(Activity activity, int i) {
        ListView lv = list(activity);
        // The row view comes from adapterRow, and position and id are both i.
        lv.performItemClick(adapterRow(activity, i), i, i);
    }

    private static View adapterRow(Activity activity, int i) {
        ListView lv = list(activity);
        // getView with a null convertView builds a new row view for position i, so it is available
        // whether or not that row is on screen.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** 页面自己的 tv_hint（列表的行里也有 tv_hint） */
    private static String hint(Activity activity) {
        // Searches only the direct children of the list's parent, so a tv_hint inside a row is
        // never matched; the page's own hint has to sit beside lv_item.
        ViewGroup box = (ViewGroup) list(activity).getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i).getId() == R.id.tv_hint) {
                return ((TextView) box.getChildAt(i)).getText().toString();
            }
        }
        // Fails the test when no sibling of the list has the id.
        throw new AssertionError("no tv_hint");
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_item);
    }

}
