package com.lorvotia;

import android.content.Intent;
import android.os.Looper;

import com.lorvotia.activity.InitActivity;
import com.lorvotia.activity.guidePage.GuidePageActivity;
import com.lorvotia.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** L1：第一次启动进引导页，之后进登录页 */
    @Test
    public void splashRoutesFirstRunToGuideThenToLogin() {
        InitActivity first = Robolectric.buildActivity(InitActivity.class, launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(GuidePageActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        InitActivity second = Robolectric.buildActivity(InitActivity.class, launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
