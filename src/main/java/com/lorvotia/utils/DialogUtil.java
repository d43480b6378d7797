/*
 * Builds a progress dialog with a fixed loading message that the back key can cancel but a touch
 * outside cannot. The dialog is returned without being shown.
 */
package com.lorvotia.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 弹框工具类
 */
public class DialogUtil {

    /**
     * 创建可取消的加载框（只创建，由调用方显示和关闭）
     */
    public static Dialog showWithCancelProgressDialog(Context ctx) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage("加载中...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
