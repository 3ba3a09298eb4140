package com.xz.ydls.ui.fragment;

import android.app.Fragment;

/**
 * Only the class name is used, as an event and log tag.
 */
public class FragUserRecommend extends Fragment {
}
