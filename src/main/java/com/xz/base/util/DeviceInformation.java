/*
 * Static helpers that read the default display's pixel size and density, and an activity window's
 * visible frame. With a null argument, each size helper returns 0 and getFontScale returns the
 * default density.
 */
package com.xz.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Helpers for information about the current device.
 */
public class DeviceInformation {
  /**
   * get  current device width
   */
  @SuppressWarnings("deprecation")
  public static int getDeviceWidth(Context context) {
    int width = 0;

    if (context == null)
      return width;

    WindowManager windowManager = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    // Pixel width from the deprecated Display API. It may change with screen rotation.
    width = display.getWidth();

    return width;
  }

  /**
   * get  current device height
   */
  @SuppressWarnings("deprecation")
  public static int getDeviceHeight(Context context) {
    int height = 0;

    if (context == null) {
      return height;
    }
    WindowManager windowManager = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    height = display.getHeight();
    return height;
  }

  /**
   * Returns the display density of the default display.
   */
  @SuppressWarnings("deprecation")
  public static float getFontScale(Context context) {
    // density is dots per inch divided by 160, e.g. 2.0 on a 320 dpi screen. It is not the user's
    // font-size setting.
    float scale;
    if (context == null) {
      // Without a context the default density of the device is given.
      DisplayMetrics dm = new DisplayMetrics();
      dm.setToDefaults();
      scale = dm.density;
    } else {
      DisplayMetrics dm = new DisplayMetrics();
      WindowManager windowManager = (WindowManager) context
          .getSystemService(Context.WINDOW_SERVICE);
      windowManager.getDefaultDisplay().getMetrics(dm);
      scale = dm.density;
    }
    return scale;

  }

  /**
   * Height of the visible window frame in pixels. It excludes the status bar and any area the
   * system has marked as covering the window.
   */
  public static int getWithOutStatusScreenHeight(Activity activity) {
    if (activity == null) {
      return 0;
    }
    Rect outRect = new Rect();
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
    return outRect.height();
  }

  /**
   * The top of the visible frame equals the status bar height only when the window sits below a
   * shown status bar; otherwise it can be 0.
   */
  public static int getStatusBarHeight(Activity activity) {
    if (activity == null) {
      return 0;
    }
    Rect frame = new Rect();
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    return frame.top;
  }
}
