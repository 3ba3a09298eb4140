/*
 * Reads and writes one JSON string under the "user" key of a private preferences file, converting
 * it with fastjson. Each getInstance call builds a new wrapper, and the wrapper holds preferences
 * taken from the application context, not from the caller's context.
 */
package com.xz.ydls.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.xz.base.util.StringUtil;
import com.xz.ydls.domain.entity.User;

/**
 * The signed-in user, kept as JSON in the app's SharedPreferences.
 */
public class SharePreferenceUtil {

    private static final String PREF_NAME = "ydls_pref";
    private static final String KEY_USER = "user";

    private SharedPreferences mPreferences;

    private SharePreferenceUtil(Context context) {
        mPreferences = context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Cheap: the preferences object is shared by the system, so each call wraps the given
     * context's.
     */
    public static SharePreferenceUtil getInstance(Context context) {
        return new SharePreferenceUtil(context);
    }

    /**
     * The stored user, or null when nobody has signed in.
     */
    public User getUser() {
        String json = mPreferences.getString(KEY_USER, null);
        // A missing key and a blank string both read as no user and never reach the JSON parser.
        if (StringUtil.isBlank(json)) {
            return null;
        }
        return JSON.parseObject(json, User.class);
    }

    public void setUser(User user) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(KEY_USER, JSON.toJSONString(user));
        // commit writes synchronously, so a getUser right after this call sees the new user.
        editor.commit();
    }
}
