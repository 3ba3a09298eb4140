/*
 * Pins AudioInfo's name cleaning, sort keys, ordering and matching, without an Android runtime.
 * Calling setName with true builds an upper-case pinyin sort key. Names that start with a digit or
 * a sign get a "Z~" prefix and keep that first character as their index character.
 */
package com.xz.ydls.domain.entity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

public class AudioInfoTest {

    private static AudioInfo info(String name) {
        AudioInfo a = new AudioInfo();
        a.setName(name, true);
        return a;
    }

    @Test
    public void sortKeysAndOrder() {
        AudioInfo cn = info("刘德华_酷音铃声.mp3");
        // The part from the underscore on, extension included, is dropped from the stored name.
        assertEquals("刘德华", cn.mName);
        assertEquals("LIUDEHUA", cn.getSortPy());
        assertEquals("L", cn.getFirstChar());
        AudioInfo digit = info("3Days");
        assertEquals("Z~3DAYS", digit.getSortPy());
        assertEquals("3", digit.getFirstChar());
        AudioInfo sign = info("#ab");
        assertEquals("Z~AB", sign.getSortPy());
        assertEquals("#", sign.getFirstChar());
        AudioInfo plain = new AudioInfo();
        plain.setName("x", false);
        // With false, no sort key is built.
        assertEquals("", plain.getSortPy());

        List<AudioInfo> list = new ArrayList<>();
        for (AudioInfo a : new AudioInfo[]{digit, info("Zoo"), cn, sign, info("apple")}) {
            list.add(a);
        }
        // The result follows plain string order of the keys: APPLE, LIUDEHUA, ZOO, then Z~3DAYS
        // before Z~AB. '~' sorts after every upper-case letter, and '3' sorts before 'A'.
        Collections.sort(list);
        String order = "";
        for (AudioInfo a : list) {
            order += a.mName + ",";
        }
        assertEquals("apple,刘德华,Zoo,3Days,#ab,", order);
    }

    @Test
    public void isMatchChecksNameThenPinyin() {
        AudioInfo a = info("刘德华 Live");
        // A character of the name matches, and the padded " LIVE " matches after trimming.
        // Upper-case DEHUA matches the pinyin but lower-case dehua does not, and null gives false.
        assertTrue(a.isMatch("德"));
        assertTrue(a.isMatch(" LIVE "));
        assertTrue(a.isMatch("DEHUA"));
        assertFalse(a.isMatch("dehua"));
        assertFalse(a.isMatch("XYZ"));
        assertFalse(a.isMatch(null));
    }
}
