package com.lorvotia.service;

import android.os.Environment;

/**
 * 录音文件管理
 */
public class AudioManager {

    // 通话录音（.amr）存放目录
    public static final String AUDIO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/lorvotia/record";
}
