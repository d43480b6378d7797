/*
 * Converts dp to whole pixels using the screen density, rounding to nearest: 10.5dp at density 1.5
 * gives 15.75 + 0.5 = 16.25, truncated to 16.
 */
package com.lorvotia.utils;

import android.content.Context;

/**
 * 尺寸转换工具类
 */
public class SizeUtil {

    // dp 转 px
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
