/*
 * Static helpers for Robolectric tests that drive the app through its screens. await is the core
 * helper: it repeatedly runs the main looper and checks a condition for up to 10 seconds, because
 * network replies are handled on background threads and posted back to the main thread. The
 * navigation helpers take the Intent a screen started and build the target Activity with setup().
 * text and texts read what is on screen, including HintImageView badge text read by reflection.
 */
package com.lorvotia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvotia.activity.InitActivity;
import com.lorvotia.activity.login.LoginActivity;
import com.lorvotia.widget.HintImageView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** 测试共用：等待服务器应答并运行主线程消息、登录、打开下一个页面、读出页面上可见的文字 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** 运行主线程上已到的消息 */
    public static void idle() {
        // Runs only messages that are already due. Delayed messages stay queued until looper time
        // is advanced, as idleFor does in the tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 运行主线程上的消息，直到条件成立（请求在后台线程，应答回到主线程） */
    public static void await(Callable<Boolean> condition) {
        // The deadline uses wall-clock time, not looper time, because the awaited replies come
        // from real background threads.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                // Boolean.TRUE.equals treats a null result as not yet met instead of throwing.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // The short sleep gives background threads time to run between looper passes.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception from the condition, or an interrupted sleep, fails the test at once
            // instead of retrying.
            throw new AssertionError(e);
        }
        // Reached only when the deadline passes without the condition becoming true.
        fail("condition not met in 10 s");
    }

    public static void awaitToast(String text) {
        // Only the latest toast is compared, so an older toast with the same text would also
        // match; clickAndAwaitToast resets the toasts first to rule that out.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void clickAndAwaitToast(View button, String toast) {
        // Clearing the toasts before the click ensures the awaited toast came from this click.
        ShadowToast.reset();
        button.performClick();
        awaitToast(toast);
    }

    /** 以桌面图标的方式启动应用 */
    public static InitActivity launch() {
        // Uses the same action and category as a home-screen launch, so the launch path of the
        // entry Activity runs.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(InitActivity.class, launcher).setup().get();
    }

    /** 在登录页输入账号密码并点登录，返回登录页 */
    public static LoginActivity login(String user, String pwd) {
        // Returns without waiting. Callers await the toast, dialog or next screen that the reply
        // triggers.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.ed_account, user, R.id.ed_pwd, pwd);
        login.findViewById(R.id.btn_login_normal).performClick();
        return login;
    }

    /** 依次填入：id, 文字, id, 文字 … */
    public static void fill(Activity activity, Object... idAndText) {
        // Arguments must alternate an Integer id and a String. An odd count fails when reading the
        // missing text.
        for (int i = 0; i < idAndText.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idAndText[i])).setText((String) idAndText[i + 1]);
        }
    }

    /** 等到 from 打开下一个页面，返回它的 Intent（不建页面） */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps it for the
        // caller, and each started intent can be taken only once.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** 等到 from 打开下一个页面，返回那个页面的类名 */
    public static String started(Activity from) {
        return nextStarted(from).getComponent().getClassName();
    }

    /** 等到 from 打开下一个页面，再把那个页面建起来 */
    public static <T extends Activity> T next(Activity from) {
        return open(nextStarted(from));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The class is loaded by name from the intent's component, so the intent must name an
            // explicit component.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** where（页面、对话框或视图）里 id 这个文字视图的文字 */
    public static String text(Object where, int id) {
        // Anything that is not an Activity or a Dialog is cast to View, and the view found must be
        // a TextView.
        View v = where instanceof Activity ? ((Activity) where).findViewById(id)
                : where instanceof Dialog ? ((Dialog) where).findViewById(id) : ((View) where).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** 页面上所有可见的文字，以 " | " 分隔 */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** HintImageView 上画出的角标数字 */
    public static String badge(View hintImageView) {
        try {
            // Reads the private field directly, because HintImageView only draws its badge text
            // and has no getter for it.
            Field text = HintImageView.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(hintImageView);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is invisible or gone is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, so separators appear only after real text.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        // A badge is written as (text) after the view's own text. A null badge is left out, but an
        // empty one gives "()".
        if (v instanceof HintImageView && badge(v) != null) {
            sb.append("(").append(badge(v)).append(") | ");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
