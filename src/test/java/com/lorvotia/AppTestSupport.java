package com.lorvotia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvotia.widget.HintImageView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** 测试共用：等待服务器应答并运行主线程消息、打开下一个页面、读出页面上可见的文字 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** 运行主线程上的消息，直到条件成立（请求在后台线程，应答回到主线程） */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }

    /** 等到 from 打开下一个页面，再把那个页面建起来 */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from) {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return open(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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
            Field text = HintImageView.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(hintImageView);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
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
