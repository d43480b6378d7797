/*
 * Guesses the device's system build from the manufacturer string and from system properties.
 * getSystemProperty runs the getprop shell command and returns the first line it prints; the two
 * property-based checks rely on it. The manufacturer check also reads an API-level property
 * through reflection and an installed package's versionCode, but it only logs them, so its result
 * depends on the manufacturer string alone.
 */
package com.lorvotia.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lorvotia.global.SysApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * 判断手机系统ROM类型
 *
 */
public class RomUtils {

    private static final String TAG = "RomUtils";

    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Starts a getprop process for the property and reads the first line of its output; an
            // IOException gives null.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read sysprop " + propName, ex);
            line = null;
        } finally {
            // The finally close covers the path where reading throws; closing a BufferedReader
            // that is already closed does nothing.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    /**
     * 判断华为手机
     */
    public static boolean isHuaweiRom() {
        String HUAWEI_FLAG = "HUAWEI";
        String HUAWEI_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";

        boolean isHuaweiRom = false;
        String originalManufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(originalManufacturer)) {
            // contains is case-sensitive, so a manufacturer spelled in another case does not
            // match, and the method returns false.
            if (originalManufacturer.contains(HUAWEI_FLAG)) {
                isHuaweiRom = true;
                int emui;
                try {
                    // Calls the hidden SystemProperties.get by reflection; the class passed as
                    // receiver is ignored for a static method. Any failure, including parseInt on
                    // an empty value, is caught and gives 0.
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getDeclaredMethod("get", String.class);
                    emui = Integer.parseInt((String) (get.invoke(c, HUAWEI_EMUI_API_LEVEL)));
                } catch (Exception e) {
                    e.printStackTrace();
                    emui = 0;
                }

                // Needs SysApp.mApplication to be set before this check runs.
                PackageManager pm = SysApp.mApplication.getPackageManager();
                int version = 0;
                try {
                    PackageInfo info = pm.getPackageInfo("com.huawei.hwid", 0);
                    if (info != null) {
                        version = info.versionCode
                        ;
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The API level and the package version are only logged; neither changes the
                // returned value.
                LogUtils.d("EMUI版本：" + emui + "移动服务版本:" + version);
            }
        }
        return isHuaweiRom;
    }

    /**
     * check whether is miui
     *
     * @return true if not empty
     */
    public static boolean isMiuiRom() {
        String propName = "ro.miui.ui.version.name";
        // True only when the property reads as non-empty; a failed read returns null, which counts
        // as false.
        return !TextUtils.isEmpty(getSystemProperty(propName));
    }


    /**
     * check whether is flyme
     *
     * @return true if its flyme
     */
    public static boolean isFlymeRom() {
        // equalsIgnoreCase returns false for a null argument, so a failed property read gives
        // false.
        return "flyme".equalsIgnoreCase(getSystemProperty("ro.build.user"));
    }


}
