/*
 * Launches the app against a StandinServer and walks splash, guide, login and the main screen in
 * order, each got by passing the previous activity to next. At each stop show prints the class
 * name and visible texts and saves a 720x1280 PNG under target/screens. The finally block stops
 * the server even when a step fails.
 */
package com.lorvotia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorvotia.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.StandinServer;

import static com.lorvotia.AppTestSupport.await;
import static com.lorvotia.AppTestSupport.fill;
import static com.lorvotia.AppTestSupport.idle;
import static com.lorvotia.AppTestSupport.launch;
import static com.lorvotia.AppTestSupport.next;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动：mvn -B test -Dtest=StartApp
 * 以桌面图标的方式启动应用（服务器为 stubs/server 的替身），依次走过每个页面，
 * 打印页面类名与可见文字，并把每个页面的截图存到 target/screens。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Pre-incremented in show, so the first file is 01-<ClassName>.png, the next 02-…, and files
     * sort in visit order.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        StandinServer server = StandinServer.start();
        try {
            Activity splash = launch();
            show(splash);
            // Advances the main looper's clock three seconds, so messages the splash posted with
            // delays up to that run before the next screen is asked for.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

            Activity guide = next(splash);
            show(guide);
            guide.findViewById(R.id.img_skip).performClick();

            Activity login = next(guide);
            show(login);
            fill(login, R.id.ed_account, "mgr01", R.id.ed_pwd, "123456");
            login.findViewById(R.id.btn_login_normal).performClick();

            Activity main = next(login);
            // 首页数据到达（数字写上）
            await(() -> CacheUtil.getInstance().getLastTime() > 0);
            show(main);
        } finally {
            server.stop();
        }
    }

    /**
     * Idles first so pending main-thread work appears in the picture. The decor view is measured
     * and laid out at exactly 720x1280 before drawing, so the view has a size to draw into. PNG is
     * lossless, so the quality value 100 has no effect.
     */
    private void show(Activity activity) throws Exception {
        idle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppTestSupport.texts(activity));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir,
                String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName())));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
