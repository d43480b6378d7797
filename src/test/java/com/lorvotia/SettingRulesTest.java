/*
 * Tests rules in the settings area that need no long screen flow: the new-password pattern in
 * StringUtils.isMatchPassword, the order of ChangePwdActivity's input checks without any request
 * being sent, and the five extra settings rows of a general manager. A StandinServer is started
 * and stopped around each test.
 */
package com.lorvotia;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvotia.activity.setting.ChangePwdActivity;
import com.lorvotia.activity.setting.SettingActivity;
import com.lorvotia.activity.web.BrowserActivity2;
import com.lorvotia.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import standin.StandinServer;

import static com.lorvotia.AppTestSupport.fill;
import static com.lorvotia.AppTestSupport.login;
import static com.lorvotia.AppTestSupport.started;
import static com.lorvotia.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // abc123 is 6 characters long and the second string 16, the two ends of the allowed
        // length.
        for (String good : new String[]{"abc123", "A1b2C3d4E5f6G7h8"}) {
            assertTrue(good, StringUtils.isMatchPassword(good));
        }
        // In order: null, 5 characters, 17 characters, digits only, letters only, and an
        // underscore, which is neither a letter nor a digit.
        for (String bad : new String[]{null, "ab12c", "A1b2C3d4E5f6G7h8i", "123456", "abcdef", "abc12_"}) {
            assertFalse(bad, StringUtils.isMatchPassword(bad));
        }
    }

    /** 修改密码：只显示第一条不满足的检查，按原密码、新密码、规则、确认、一致的顺序；任何一条不满足都不发请求，提示 2 秒后隐藏 */
    @Test
    public void changePasswordChecksRunInOrderAndSendNothing() {
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // Each case holds the original, new and confirm values and the expected hint; the second
        // case leaves the new password empty but fills the confirm field, so it shows that the
        // earlier check wins.
        String[][] cases = {
                {"", "", "", "请输入原密码"},
                {"123456", "", "x", "请输入新密码"},
                {"123456", "abcdef", "", "密码须为6-16位字母和数字的组合"},
                {"123456", "abc123", "", "请再次输入新密码"},
                {"123456", "abc123", "abc124", "两次输入的密码不一致"},
        };
        TextView hint = (TextView) change.findViewById(R.id.tv_hint);
        for (String[] c : cases) {
            fill(change, R.id.et_original, c[0], R.id.et_newpwd, c[1], R.id.et_confirm, c[2]);
            change.findViewById(R.id.ll_save).performClick();
            assertEquals(c[3], hint.getText().toString());
            assertEquals(View.VISIBLE, hint.getVisibility());
        }
        // The hint stays visible until 2 seconds are advanced, then becomes INVISIBLE, which keeps
        // its layout space.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, hint.getVisibility());
        // 请求一发出就显示加载框：没有显示过，就是一次也没有发出
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /** 总经理的设置先列出五项管理，在 BrowserActivity2 打开（客户下载带公司 id）；之后是所有人都有的三项 */
    @Test
    public void generalManagerGetsFiveManagementRowsFirst() {
        started(login("gm01", "123456")); // 登录完成

        // Built directly after the gm01 login, whose general-manager role brings the five
        // management rows.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置 | 部门管理 | > | 员工设置 | > | 品牌管理 | > | 客户转交 | > | 客户下载 | > | "
                + "我的账户 | > | 关于我们 | > | 个性化设置 | > | ", texts(setting));
        ListView lv = (ListView) setting.findViewById(R.id.lv_item);
        // Row 4 is 客户下载; its intent opens BrowserActivity2 with a url that carries companyId=101.
        lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 4);
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertEquals(BrowserActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals("https://web.example:443/setting/custExportList.html?companyId=101", started.getStringExtra("url"));
    }
}
