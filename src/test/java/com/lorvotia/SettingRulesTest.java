package com.lorvotia;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotia.activity.login.LoginActivity;
import com.lorvotia.activity.setting.ChangePwdActivity;
import com.lorvotia.activity.setting.SettingActivity;
import com.lorvotia.activity.web.BrowserActivity2;
import com.lorvotia.global.SysApp;
import com.lorvotia.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

    private StandinServer server;

    @Before
    public void startServer() {
        server = StandinServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** 新密码规则：6-16 位，只有字母和数字，两者都要有（与 new_pwd_rule 的文字一致） */
    @Test
    public void passwordRuleNeedsSixToSixteenLettersAndDigitsWithBoth() {
        for (String good : new String[]{"abc123", "A1b2C3d4E5f6G7h8", "1a2b3c"}) {
            assertTrue(good, StringUtils.isMatchPassword(good));
        }
        for (String bad : new String[]{null, "", "ab12c", "A1b2C3d4E5f6G7h8i", "123456", "abcdef", "abc 123", "abc12_",
                "密码abc123"}) {
            assertFalse(bad, StringUtils.isMatchPassword(bad));
        }
    }

    /** 修改密码：只显示第一条不满足的检查，按原密码、新密码、规则、确认、一致的顺序；任何一条不满足都不发请求，提示 2 秒后隐藏 */
    @Test
    public void changePasswordChecksRunInOrderAndSendNothing() {
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        String[][] cases = {
                {"", "", "", "请输入原密码"},
                {"123456", "", "x", "请输入新密码"},
                {"123456", "abcdef", "", "密码须为6-16位字母和数字的组合"},
                {"123456", "abc123", "", "请再次输入新密码"},
                {"123456", "abc123", "abc124", "两次输入的密码不一致"},
        };
        TextView hint = (TextView) change.findViewById(R.id.tv_hint);
        for (String[] c : cases) {
            ((EditText) change.findViewById(R.id.et_original)).setText(c[0]);
            ((EditText) change.findViewById(R.id.et_newpwd)).setText(c[1]);
            ((EditText) change.findViewById(R.id.et_confirm)).setText(c[2]);
            change.findViewById(R.id.ll_save).performClick();
            assertEquals(c[3], hint.getText().toString());
            assertEquals(View.VISIBLE, hint.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            assertEquals(View.INVISIBLE, hint.getVisibility());
        }
        assertNull(shadowOf(change).getNextStartedActivity());
        assertEquals("123456", server.account("mgr01").get("password"));
    }

    /** 总经理的设置先列出五项管理，各自在 BrowserActivity2 打开；之后是所有人都有的三项 */
    @Test
    public void generalManagerGetsFiveManagementRowsFirst() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_account)).setText("gm01");
        ((EditText) login.findViewById(R.id.ed_pwd)).setText("123456");
        login.findViewById(R.id.btn_login_normal).performClick();
        AppTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return SysApp.loginBean != null && "gm01".equals(SysApp.loginBean.getUser_no());
            }
        });

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置 | 部门管理 | > | 员工设置 | > | 品牌管理 | > | 客户转交 | > | 客户下载 | > | "
                + "我的账户 | > | 关于我们 | > | 个性化设置 | > | ", AppTestSupport.texts(setting));
        String[] urls = {"https://app.example:443/deptmanage.php?act=edit",
                "https://app.example:443/baseusermanage.php?act=edit",
                "https://app.example:443/brandmanage.php?act=edit",
                "https://web.example:443/setting/intotransfer.html",
                "https://web.example:443/setting/custExportList.html?companyId=101"};
        ListView lv = (ListView) setting.findViewById(R.id.lv_item);
        for (int i = 0; i < urls.length; i++) {
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            Intent started = shadowOf(setting).getNextStartedActivity();
            assertEquals(BrowserActivity2.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra("url"));
        }
    }
}
