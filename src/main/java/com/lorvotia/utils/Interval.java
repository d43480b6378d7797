package com.lorvotia.utils;

/**
 * 延时时长（毫秒）
 */
public class Interval {

    // 操作成功后延时退出
    public static final long logout = 2000;

    // 提示信息显示时长
    public static final long update = 2000;
}
