/*
 * Process-wide singleton that holds the latest home-page leader info and normal info. It stores
 * the result of copy() rather than the object passed in, and records when a setter last ran. Both
 * setters write the same lastTime, even when given null, so getLastTime reports when either part
 * last changed.
 */
package com.lorvotia.utils;

import com.lorvotia.model.LeaderInfo;
import com.lorvotia.model.NormalInfo;

/**
 * 首页数据缓存，记录最后一次更新时间
 */
public class CacheUtil {

    private static CacheUtil instance;

    private LeaderInfo leadInfo;
    private NormalInfo normalInfo;
    private long lastTime;

    public static synchronized CacheUtil getInstance() {
        if (instance == null) {
            instance = new CacheUtil();
        }
        return instance;
    }

    public LeaderInfo getLeadInfo() {
        // Returns the stored object itself, so changes a caller makes to it also change the cache.
        return leadInfo;
    }

    public void setLeadInfo(LeaderInfo leadInfo) {
        this.leadInfo = leadInfo == null ? null : leadInfo.copy();
        lastTime = System.currentTimeMillis();
    }

    public NormalInfo getNormalInfo() {
        return normalInfo;
    }

    public void setNormalInfo(NormalInfo normalInfo) {
        this.normalInfo = normalInfo == null ? null : normalInfo.copy();
        lastTime = System.currentTimeMillis();
    }

    // 最后一次缓存的时间
    public long getLastTime() {
        return lastTime;
    }
}
