/*
 * Sets a sound file as the phone's default ringtone, alarm or notification sound, using a ringtone
 * manager chosen for the system build. setRingtone gets the manager from getRingtoneManager, which
 * tests build properties read through getSystemProperty. It then maps the numeric type to one of
 * the manager's type arrays and toasts what setDefaultRing returns. No state is kept between
 * calls.
 */
package com.xz.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.xz.base.core.ringtone.RingtoneManagerForAliYun;
import com.xz.base.core.ringtone.RingtoneManagerForBaiduYi;
import com.xz.base.core.ringtone.RingtoneManagerStanderd;

/**
 * Phone settings helpers.
 */
public class PhoneUtil {

    private static final String TAG = "PhoneUtil";

    /**
     * Sets the file at path as the incoming-call (type 1), alarm (2) or SMS (3) sound and toasts
     * the result. Any other type does nothing.
     */
    public static void setRingtone(Context context, int type, String path, String name) {
        // A fresh manager is picked on every call, so the system-property check runs each time.
        RingtoneManagerStanderd manager = getRingtoneManager();
        String[] kind;
        switch (type) {
        case 1:
            kind = manager.getRingtoneType();
            break;
        case 2:
            kind = manager.getAlarmType();
            break;
        case 3:
            kind = manager.getNotificationType();
            break;
        default:
            // An unknown type is only logged: nothing is set and no toast is shown.
            LogUtil.error(TAG, "未知的铃声类型：" + type);
            return;
        }
        MsgUtil.toastShort(context, manager.setDefaultRing(context, kind, path, name));
    }

    /** The manager for this system: AliYun (YunOS), Baidu Yi, or the standard one. */
    private static RingtoneManagerStanderd getRingtoneManager() {
        // YunOS is tested first, so a build that reports both properties gets the AliYun manager;
        // when neither is set the standard manager is used.
        if (!TextUtils.isEmpty(getSystemProperty("ro.yunos.version"))) {
            return new RingtoneManagerForAliYun();
        }
        if (!TextUtils.isEmpty(getSystemProperty("ro.baidu.build.version"))) {
            return new RingtoneManagerForBaiduYi();
        }
        return new RingtoneManagerStanderd();
    }

    /** A system build property through the hidden android.os.SystemProperties, "" when unknown. */
    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection. The "" default
            // means a missing key and a failed lookup both come back empty, and getRingtoneManager
            // reads that as "not this system".
            Class<?> cls = Class.forName("android.os.SystemProperties");
            return (String) cls.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            LogUtil.error(TAG, "读取系统属性出错：" + key, e);
            return "";
        }
    }
}
