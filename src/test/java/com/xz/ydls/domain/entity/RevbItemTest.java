package com.xz.ydls.domain.entity;

import com.alibaba.fastjson.JSON;
import com.xz.ydls.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RevbItemTest {

    @Test
    public void parsesTheEqualizerListAndJson() throws Exception {
        List<RevbItem> items = RevbItem.parse(R.xml.equalizer_list, RuntimeEnvironment.getApplication());
        assertEquals(5, items.size());
        RevbItem first = items.get(0);
        assertEquals("0 原声 revb_none 不加音效", first.id + " " + first.name + " " + first.picname + " " + first.desc);
        assertEquals(4, items.get(4).id);

        RevbItem item = new RevbItem(JSON.parseObject("{\"id\":\"7\",\"name\":\"n\",\"desc\":\"d\","
                + "\"bimg\":\"b\",\"simg\":\"s\",\"sampleaudio\":\"a\",\"picname\":\"p\"}"));
        assertEquals("7 n d b s a null", item.id + " " + item.name + " " + item.desc + " " + item.bimg
                + " " + item.simg + " " + item.sampleaudio + " " + item.picname);
    }
}
