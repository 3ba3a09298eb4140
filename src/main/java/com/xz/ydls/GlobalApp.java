/*
 * Application subclass that sets up process-wide objects once and exposes them statically.
 * onCreate stores the instance, initialises ClientVersion and builds the BizService, so
 * getInstance and getBizService return null until the app has been created. The getters read
 * request fields from the package manager, settings, connectivity and telephony services at call
 * time. The stored CheapSoundFile carries one opened sound file between screens for as long as the
 * process lives.
 */
package com.xz.ydls;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.xz.base.util.ClientVersion;
import com.xz.base.util.LogUtil;
import com.xz.base.util.soundfile.CheapSoundFile;
import com.xz.ydls.domain.entity.User;
import com.xz.ydls.service.BizService;
import com.xz.ydls.util.SharePreferenceUtil;

/**
 * The application: reads the client settings, holds the one BizService and supplies the device
 * fields every request carries.
 */
public class GlobalApp extends Application {
    private static final String TAG = GlobalApp.class.getSimpleName();

    /**
     * Set in onCreate; these statics last only as long as the process.
     */
    private static GlobalApp mInstance = null;
    private static BizService mBizService = null;
    /*解码好的音频文件，由选歌页交给剪辑页*/
    private CheapSoundFile mCheapSoundFile = null;

    public static GlobalApp getInstance() {
        return mInstance;
    }

    public static BizService getBizService() {
        return mBizService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance already returns this app while ClientVersion and BizService
        // are being built.
        mInstance = this;
        ClientVersion.getInstance().init(this);
        mBizService = new BizService(this);
    }

    public String getApi_key() {
        return AppConstant.API_KEY;
    }

    public String getApi_secret() {
        return AppConstant.API_SECRET;
    }

    /**
     * versionName from the manifest; "" when the package cannot be read.
     */
    public String getVersion() {
        try {
            // Flags 0 are enough, since only versionName is needed.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(TAG, "读取版本号出错", e);
            return "";
        }
    }

    /**
     * The device id: Settings.Secure ANDROID_ID.
     */
    public String getImei() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Type name of the active network, e.g. "WIFI" or "MOBILE"; "" when offline.
     */
    public String getNet_type() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the lack of an active network both end as "".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getTypeName();
    }

    /**
     * The SIM operator (MCC+MNC), "" without a SIM.
     */
    public String getImsi() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service also gives "".
        return tm == null ? "" : tm.getSimOperator();
    }

    public CheapSoundFile getCheapSoundFile() {
        return mCheapSoundFile;
    }

    /**
     * Holds one file at a time; setting null lets the old one be collected.
     */
    public void setCheapSoundFile(CheapSoundFile cheapSoundFile) {
        mCheapSoundFile = cheapSoundFile;
    }

    /**
     * The stored user, null when nobody has signed in.
     */
    public User getLoginUser() {
        // Each call goes to SharePreferenceUtil; nothing is cached here.
        return SharePreferenceUtil.getInstance(this).getUser();
    }
}
