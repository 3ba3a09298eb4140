/*
 * Audio entry with a display name, a file path and pinyin-derived keys used for sorting, grouping
 * by first character and searching. setName cleans the name and, when asked, fills the full
 * pinyin, sort key, first character and initials. compareTo orders entries by the sort key, and
 * isMatch searches the name and the full pinyin. Entries built from a RingInfo copy only name and
 * path, so their pinyin keys stay empty.
 */
package com.xz.ydls.domain.entity;

import com.xz.base.util.PingYinUtil;

import java.io.Serializable;
import java.util.Locale;

public class AudioInfo implements Serializable, Comparable<AudioInfo> {
    private static final long serialVersionUID = 1L;

    private String mFirstChar = "";
    public String mName;
    public String mSinger;
    private String mFullPY = "";
    private String mPrefixPY = "";
    private String mSortPy = "";
    public String mPath;

    public AudioInfo() {
    }

    public AudioInfo(RingInfo info) {
        if (info != null) {
            this.mName = info.mName;
            this.mPath = info.mPath;
        }
    }

    /**
     * Cuts the name at the first occurrence of the fixed suffix, so "abc_酷音铃声.mp3" becomes "abc".
     * The pinyin fields are computed only when isRingUpAndDown is true; otherwise they keep their
     * previous values.
     */
    public void setName(String name, boolean isRingUpAndDown) {
        if (name != null) {
            String goodRing = "_酷音铃声";

            if (name.contains(goodRing)) {
                mName = name.substring(0, name.indexOf(goodRing));
            } else {
                mName = name;
            }

            if (mName == null || !isRingUpAndDown) {
                return;
            }
            int len = mName.length();
            mFullPY = PingYinUtil.getPingYin(mName, "");
            if (mFullPY != null) {
                mFullPY = mFullPY.toUpperCase(Locale.getDefault());
                mSortPy = mFullPY;
                // 排序串：不以字母开头的加上"Z~"前缀，排在字母之后
                if (mSortPy.length() == 0) {
                    // '~' sorts after every uppercase letter in String.compareTo, so keys
                    // beginning "Z~" come after all keys that begin with letters. An empty pinyin
                    // gets just "Z~" and groups under "#".
                    mSortPy = "Z~";
                    mFirstChar = "#";
                } else {
                    char c = mSortPy.substring(0, 1).charAt(0);
                    mFirstChar = c + "";
                    // mFirstChar keeps the original first character even when that character is
                    // dropped from the sort key. For example, a key "(AB" that fails both checks
                    // sorts as "Z~AB" but groups under "(".
                    if (!PingYinUtil.isLetter(c)) {
                        // 首字符既不是字母也不是数字时去掉该字符
                        if (!PingYinUtil.isNumeric(c)) {
                            mSortPy = mSortPy.substring(1);
                        }
                        mSortPy = "Z~" + mSortPy;
                    }
                }
            }

            mPrefixPY = "";
            // Builds the initials from the first pinyin letter of each character and skips
            // characters with no pinyin.
            for (int i = 0; i < len; ++i) {
                String str = mName.substring(i, i + 1);
                String py = PingYinUtil.getPingYin(str, "");
                if (py == null || py.length() < 1) {
                    continue;
                }
                mPrefixPY += py.substring(0, 1);
            }

            if (mPrefixPY != null) {
                mPrefixPY = mPrefixPY.toUpperCase(Locale.getDefault());
            }
        }
    }

    public void setAudioNameAndPath(RingInfo info) {
        if (info != null) {
            this.mName = info.mName;
            this.mPath = info.mPath;
        }
    }

    /**
     * 首字母
     */
    public String getFirstChar() {
        return mFirstChar;
    }

    /**
     * 音频名称
     */
    public String getTitle() {
        return mName;
    }

    public String getSortPy() {
        return mSortPy;
    }

    public String getFullPinYin() {
        return mFullPY;
    }

    /**
     * Nulls sort first: a null argument makes this entry greater (1), and a null own key makes it
     * smaller (-1).
     */
    @Override
    public int compareTo(AudioInfo another) {
        int ret = 1;
        if (this == another)
            return 0;
        if (another != null) {
            if (mSortPy == null)
                ret = -1;
            else if (another.mSortPy == null) {
                ret = 1;
            } else {
                String mine = mSortPy.trim();
                String other = another.mSortPy.trim();
                ret = mine.compareTo(other);
            }
        }
        return ret;
    }

    /**
     * The query is trimmed but not uppercased, while the name and pinyin are uppercased before the
     * contains test. So "ELL" matches "hello" but "ell" does not. A null query gives false.
     */
    public boolean isMatch(String s) {
        if (s != null) {
            s = s.trim();
            if (mName != null) {
                String tmp = mName.trim();
                tmp = tmp.toUpperCase();
                if (tmp.contains(s)) {
                    return true;
                }
            }
            // 再判断下拼音
            if (mFullPY != null) {
                String tmp = mFullPY.trim();

                return tmp.toUpperCase().contains(s);
            }
        }
        return false;
    }

    public String getmPath() {
        return mPath;
    }

    public void setmPath(String mPath) {
        this.mPath = mPath;
    }
}
