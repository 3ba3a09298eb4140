/*
 * Holds client configuration as a lazily created singleton. init() reads R.xml.client_config and
 * overwrites the save-folder name and the support flags, which keep their field defaults until
 * init succeeds. The maximum ring length is read from a string resource on first use and then
 * cached. The free-use, free-flow and app-recommend checks read their resources on every call.
 * getInstance() creates the object without locking.
 */
package com.xz.base.util;

import android.content.Context;

import com.xz.ydls.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClientVersion {
  public final static int VERSION_STANDARD = 0;//标准版本
  public final static int VERSION_MOBILE_MM = 10;//手机mm版本
  public final static int VERSION_MOBILE = 11;//手机移动版本

  private static ClientVersion mInstance = null;
  /**
   * -1 means the value has not been read yet; getMaxInputWords replaces it on first call.
   */
  private int mMaxRingLength = -1;
  private String mSaveFolderName = null;
  private int mClientVer = VERSION_STANDARD;
  private boolean mIsSupportSetRingring = false;
  private boolean mIsSupportLog = true;
  private boolean mIsSupportWeiXinFriends = true;
  private boolean mIsSupportWeiXinCircle = true;

  private ClientVersion() {

  }

  public static ClientVersion getInstance() {
    if (mInstance == null) {
      mInstance = new ClientVersion();
    }
    return mInstance;
  }

  /**
   * Drops only the static reference. The next getInstance() builds a new object with default
   * values, which needs init() again. Callers that already hold the old instance keep it.
   */
  public void unInit() {
    mInstance = null;
  }

  public int getClientVersion() {
    return mClientVer;
  }

  public boolean isMobileMMVersion() {
    return mClientVer == VERSION_MOBILE_MM;
  }

  public String getSaveFolderName() {
    return mSaveFolderName;
  }

  /**
   * Parse errors are printed and swallowed. Fields set before the failure keep their new values,
   * and the rest keep their defaults.
   */
  public void init(Context c) {
    try {
      XmlPullParser parser = c.getResources().getXml(R.xml.client_config);
      parse(parser);
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Parses the resource only on the first call; later calls ignore the Context. A value that is
   * not an integer throws NumberFormatException.
   */
  public int getMaxInputWords(Context c) {
    if (mMaxRingLength < 0) {
      String add_length = c.getString(R.string.ring_max_length);
      mMaxRingLength = Integer.parseInt(add_length);
    }
    return mMaxRingLength;
  }

  public boolean isSupportSetRingring() {
    return mIsSupportSetRingring;
  }

  public boolean isSupportLog() {
    return mIsSupportLog;
  }

  public boolean isSupportWeiXinFriends() {
    return mIsSupportWeiXinFriends;
  }

  public boolean isSupportWeiXinCircle() {
    return mIsSupportWeiXinCircle;
  }

  /**
   * True only when the resource equals "1" after trimming, e.g. " 1 " counts while "true" does
   * not.
   */
  public static boolean isSupportFreeUseVersion(Context c) {
    return "1".equals(c.getString(R.string.support_free_use).trim());
  }

  public static boolean isSupportFreeFlowVersion(Context c) {
    return "1".equals(c.getString(R.string.support_free_flow).trim());
  }

  public static boolean isSupportAppRecommend(Context c) {
    return "1".equals(c.getString(R.string.support_app_recommend).trim());
  }

  /**
   * Walks parser events from the current position. Known start tags are matched case-insensitively
   * and read through XmlResourceParserHelper.getTextValue. Boolean.parseBoolean is true only for
   * "true" in any case, so any other text turns a flag off. Unknown tags are ignored. The loop
   * stops at the end of the document or at the closing "config" tag.
   */
  private void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
    int eventType = parser.getEventType();

    while (eventType != XmlPullParser.END_DOCUMENT) {
      // Text events have no name and are skipped here.
      String nodeName = parser.getName();
      if (nodeName != null) {
        if (eventType == XmlPullParser.START_TAG) {
          if ("folder".equalsIgnoreCase(nodeName)) {
            mSaveFolderName = XmlResourceParserHelper.getTextValue(parser, nodeName);
          } else if ("support_set_ringring".equalsIgnoreCase(nodeName)) {
            mIsSupportSetRingring = Boolean
                .parseBoolean(XmlResourceParserHelper.getTextValue(parser, nodeName));
          } else if ("log".equalsIgnoreCase(nodeName)) {
            mIsSupportLog = Boolean
                .parseBoolean(XmlResourceParserHelper.getTextValue(parser, nodeName));
          } else if ("support_weixin_friends".equalsIgnoreCase(nodeName)) {
            mIsSupportWeiXinFriends = Boolean
                .parseBoolean(XmlResourceParserHelper.getTextValue(parser, nodeName));
          } else if ("support_weixin_circle".equalsIgnoreCase(nodeName)) {
            mIsSupportWeiXinCircle = Boolean
                .parseBoolean(XmlResourceParserHelper.getTextValue(parser, nodeName));
          }
        }
        else if (eventType == XmlPullParser.END_TAG) {
          if ("config".equalsIgnoreCase(nodeName)) {
            break;
          }
        }
      }

      eventType = parser.next();
    }

  }
}
