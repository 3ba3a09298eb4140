/*
 * Parses the equalizer XML resource into RevbItem objects through the Robolectric application
 * context. The first entry's id, name, picname and desc are joined with spaces so that one assert
 * checks all four fields. The fifth entry's id of 4 shows that ids follow list order at both ends.
 */
package com.xz.ydls.domain.entity;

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
    public void parsesTheEqualizerList() throws Exception {
        List<RevbItem> items = RevbItem.parse(R.xml.equalizer_list, RuntimeEnvironment.getApplication());
        assertEquals(5, items.size());
        RevbItem first = items.get(0);
        assertEquals("0 原声 revb_none 不加音效", first.id + " " + first.name + " " + first.picname + " " + first.desc);
        assertEquals(4, items.get(4).id);
    }
}
