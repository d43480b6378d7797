/*
 * Service with no binding support: onBind returns null, so clients cannot bind and it runs only
 * when started.
 */
package com.lorvotia.push.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推用户服务（由 PushManager.initialize 启动）
 */
public class GeTuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
