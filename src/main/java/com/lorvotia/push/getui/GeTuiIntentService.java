/*
 * Push callback that forwards every client id it receives to RequestCallBackUtils.sendClientId,
 * tagged "android". It overrides no other callback.
 */
package com.lorvotia.push.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.lorvotia.utils.RequestCallBackUtils;

/**
 * 个推消息服务：收到 clientid 后上传到服务器
 */
public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        RequestCallBackUtils.sendClientId("android", clientid);
    }
}
