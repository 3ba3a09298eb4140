package com.xz.base.util;

import org.junit.Test;

import static org.junit.Assert.*;

public class PingYinUtilTest {

    @Test
    public void pinyinAndCharClasses() {
        assertEquals("liu de hua abc", PingYinUtil.getPingYin("刘德华abc", " "));
        assertEquals("liudehua3ab", PingYinUtil.getPingYin("刘德华3ab", ""));
        assertEquals("ab lv", PingYinUtil.getPingYin("ab绿", " "));
        assertEquals("ldhabc", PingYinUtil.converterToFirstSpell("刘德华abc"));
        assertNull(PingYinUtil.getPingYin(null, ""));
        assertTrue(PingYinUtil.isLetter('a') && PingYinUtil.isLetter('Z'));
        assertFalse(PingYinUtil.isLetter('@') || PingYinUtil.isLetter('[') || PingYinUtil.isLetter('刘'));
        assertTrue(PingYinUtil.isNumeric('0') && PingYinUtil.isNumeric('9'));
        assertFalse(PingYinUtil.isNumeric('a') || PingYinUtil.isNumeric('/'));
    }
}
