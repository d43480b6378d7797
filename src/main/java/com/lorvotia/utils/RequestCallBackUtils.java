/*
 * Wraps RequestUtils.post for screens. Each request method checks that the activity is alive and
 * that the network is up, shows the caller's progress, parses the reply with fastjson into a
 * ResultBean, and forwards chosen "success" codes to the caller's Handler as a Message whose what
 * is the code. Codes that are not forwarded are shown as a toast of the server text. A null body,
 * and an error in most methods, reach the handler as what 2, and onFinished closes the progress.
 * logout and sendClientId post without reporting back to anyone.
 */
package com.lorvotia.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gy.code.http.HttpCodeCallBack;
import com.gy.code.http.util.RequestUtils;
import com.lorvotia.R;
import com.lorvotia.model.ResultBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求工具类
 */
public class RequestCallBackUtils {


    /**
     * 消息提示
     *
     * @param c   上下文
     * @param msg 消息
     */
    public static void showMsg(Activity c, String msg) {
        if (c == null || c.isFinishing()) {
            return;
        }
        // Uses the application context, so the toast is not tied to the activity window, and it is
        // skipped for a finishing activity.
        Toast.makeText(c.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * This overload takes a string resource id instead of text.
     */
    public static void showMsg(Activity c, int msg) {
        if (c == null || c.isFinishing()) {
            return;
        }
        Toast.makeText(c.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 进度回调
     */
    public interface ProgressCallBack {
        /**
         * close() is called from onFinished after a request; show() is called before the request
         * is posted.
         */
        void close();

        void show();
    }

    /**
     * 登录请求
     *
     * @param c         上下文
     * @param url       　网络请求url
     * @param mapObj    　传入的参数
     * @param mHandler
     * @param pCallBack 　进度条回调
     * @param type      请求类型
     */
    public static void loginHandle(final Activity c, final String url, final Map<String, Object> mapObj,
                                   final Handler mHandler, final ProgressCallBack pCallBack, final int type) {
        if (c == null || c.isFinishing()) {
            return;
        }
        // When offline only the network_fail toast appears: progress is never shown and mHandler
        // receives no message, so a caller waiting on the handler gets nothing.
        if (!NetWorkUtil.isNetworkAvailable(c)) {
            showMsg(c, R.string.network_fail);
        } else {
            if (pCallBack != null) {
                pCallBack.show();
            }
            // One Message per request, filled by whichever callback runs; mHandler must be
            // non-null by the time a callback reaches sendMessage.
            final Message msg = new Message();
            RequestUtils.post(url, mapObj, new HttpCodeCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        System.out.println("result = " + result);
                        ResultBean bean = JSON.parseObject(result, ResultBean.class);
                        switch (bean.getSuccess()) {
                            case 1:
                            case 2:
                            case 6:
                            case 7:
                            case 9:
                            case 10:
                            case 11:
                            case 15:
                            case 2004:
                                // what carries the server code, obj carries the data and arg1
                                // carries the caller's type, so one handler can tell requests
                                // apart. For example, type 3 with a reply of 6 gives what 6 and
                                // arg1 3.
                                msg.what = bean.getSuccess();
                                msg.obj = bean.getData();
                                msg.arg1 = type;
                                mHandler.sendMessage(msg);
                                // Code 2 is both forwarded and shown as a toast; the other
                                // forwarded codes are left to the handler.
                                if (bean.getSuccess() == 2) {
                                    showMsg(c, bean.getMsg());
                                }
                                break;
                            default:
                                // Any code not listed is only shown as a toast, and the handler
                                // receives nothing.
                                showMsg(c, bean.getMsg());
                                break;
                        }
                    } else {
                        // A null body is reported as what 2, the same value sent for a server
                        // reply of 2 and from onError.
                        msg.what = 2;
                        mHandler.sendMessage(msg);

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // If the activity is finishing, this returns before sending, so the handler
                    // gets no failure message.
                    if (c == null || c.isFinishing()) {
                        return;
                    }
                    System.out.println("onError = ");
                    Toast.makeText(c, R.string.fail_get_data, Toast.LENGTH_SHORT).show();

                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFinished() {
                    // Runs after success or error and closes the progress that show() opened.
                    if (pCallBack != null) {
                        pCallBack.close();
                    }
                }
            });
        }
    }

    /**
     * @param c
     * @param url       　网络请求url
     * @param mapObj    　传入的参数
     * @param mHandler
     * @param pCallBack 　进度条回调
     */
    public static void resultHandle(final Activity c, final String url, final Map<String, Object> mapObj,
                                    final Handler mHandler, final ProgressCallBack pCallBack) {
        if (c == null || c.isFinishing()) {
            return;
        }
        if (!NetWorkUtil.isNetworkAvailable(c)) {
            showMsg(c, R.string.network_fail);
        } else {
            if (pCallBack != null) {
                pCallBack.show();
            }
            final Message msg = new Message();
            RequestUtils.post(url, mapObj, new HttpCodeCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        ResultBean bean = JSON.parseObject(result, ResultBean.class);
                        // This overload forwards neither 2 nor 15, so a reply of 2 is only shown
                        // as a toast. arg1 is never set, so it stays at Message's default of 0.
                        switch (bean.getSuccess()) {
                            case 1:
                            case 6:
                            case 7:
                            case 9:
                            case 10:
                            case 11:
                            case 2004:
                                msg.what = bean.getSuccess();
                                msg.obj = bean.getData();
                                mHandler.sendMessage(msg);
                                // After forwarding, handleMsg also shows a toast for every
                                // forwarded code except 1; code 9 shows the timeout text instead
                                // of the server text.
                                RedirectUtils.handleMsg(c, bean.getSuccess(), bean.getMsg());
                                break;
                            default:
                                showMsg(c, bean.getMsg());
                                break;
                        }
                    } else {
                        msg.what = 2;
                        mHandler.sendMessage(msg);

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // As in loginHandle, a finishing activity means no what-2 message is sent.
                    if (c == null || c.isFinishing()) {
                        return;
                    }
                    Toast.makeText(c, R.string.fail_get_data, Toast.LENGTH_SHORT).show();

                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFinished() {
                    if (pCallBack != null) {
                        pCallBack.close();
                    }
                }
            });
        }
    }

    public static void resultHandle(final Activity c, final String url, final Map<String, Object> mapObj,
                                    final Handler mHandler, final ProgressCallBack pCallBack, final int type) {
        if (c == null || c.isFinishing()) {
            return;
        }
        if (!NetWorkUtil.isNetworkAvailable(c)) {
            showMsg(c, R.string.network_fail);
        } else {
            if (pCallBack != null) {
                pCallBack.show();
            }
            final Message msg = new Message();

            RequestUtils.post(url, mapObj, new HttpCodeCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        ResultBean bean = JSON.parseObject(result, ResultBean.class);
                        // Unlike the five-argument overload, this one forwards code 2 and sets
                        // arg1 to type.
                        switch (bean.getSuccess()) {
                            case 1:
                            case 2:
                            case 6:
                            case 7:
                            case 9:
                            case 10:
                            case 11:
                            case 2004:
                                msg.what = bean.getSuccess();
                                msg.obj = bean.getData();
                                msg.arg1 = type;
                                mHandler.sendMessage(msg);
                                // The message has already been sent at this point, so the handler
                                // gets it even when the activity is finishing; only the toast is
                                // skipped.
                                if (c == null || c.isFinishing()) {
                                    return;
                                }
                                RedirectUtils.handleMsg(c, bean.getSuccess(), bean.getMsg());

                                break;
                            default:
                                if (c == null || c.isFinishing()) {
                                    return;
                                }
                                Toast.makeText(c, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {

                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                    // No toast here, and what 2 is sent whatever the state of the activity.
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFinished() {
                    if (pCallBack != null) {
                        pCallBack.close();
                    }
                }
            });
        }
    }

    public static void logout(String url) {

        // Posts with null parameters and no network check; every callback is empty, so the result
        // is ignored.
        RequestUtils.post(url, null, new HttpCodeCallBack<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 版本检测
     *
     * @param c         上下文
     * @param url       　网络请求url
     * @param mapObj    　传入的参数
     * @param mHandler
     * @param pCallBack 　进度条回调
     * @param type      请求类型
     */
    public static void versionHandle(final Activity c, final String url, final Map<String, Object> mapObj,
                                     final Handler mHandler, final ProgressCallBack pCallBack, final int type) {

        if (c == null || c.isFinishing()) {
            return;
        }
        if (!NetWorkUtil.isNetworkAvailable(c)) {
            showMsg(c, R.string.network_fail);
        } else {
            if (pCallBack != null) {
                pCallBack.show();
            }
            final Message msg = new Message();

            RequestUtils.post(url, mapObj, new HttpCodeCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        ResultBean bean = JSON.parseObject(result, ResultBean.class);
                        // Forwards only 1, 2, 6, 7 and 2004; replies of 9, 10 and 11 are only
                        // shown as a toast here, unlike in the other handlers.
                        switch (bean.getSuccess()) {
                            case 1:
                            case 2:
                            case 6:
                            case 7:
                            case 2004:
                                msg.what = bean.getSuccess();
                                // obj carries the bean's zero field instead of getData().
                                msg.obj = bean.zero;
                                msg.arg1 = type;
                                mHandler.sendMessage(msg);

                                break;
                            default:
                                if (c == null || c.isFinishing()) {
                                    return;
                                }
                                Toast.makeText(c, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {
                        msg.what = 2;
                        mHandler.sendMessage(msg);

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failure sends what 2 with no toast.
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFinished() {
                    if (pCallBack != null) {
                        pCallBack.close();
                    }
                }
            });
        }
    }

    public static void sendClientId(String platForm, String clientId) {
        // Nothing is sent when clientId is null or empty.
        if (!TextUtils.isEmpty(clientId)) {
            String url = "https://m01.service.example:443/indexmanage_json.php";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("user_clientid", clientId);
            map.put("user_platform", platForm);
            // The body carries the client id, the platform and act "edit".
            map.put("act", "edit");

            RequestUtils.post(url, map, new HttpCodeCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        ResultBean bean = JSON.parseObject(result, ResultBean.class);
                        // The reply is parsed, but the switch has only a default branch, so the
                        // response has no effect.
                        switch (bean.getSuccess()) {
                            default:
                                break;
                        }
                    }
                }
            });
        }

    }

}
