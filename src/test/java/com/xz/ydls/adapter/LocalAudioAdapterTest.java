/*
 * Checks LocalAudioAdapter's section lookup on an unsorted list of six names.
 * getPositionForSection returns the index of the first item in that section. A is at 0, because
 * apple comes before Apricot. L is at 2, where 刘德华 sits before 六. # is at 4, which shows that the
 * digit name 3Days falls into the same # section as #ab. A letter no name starts with, such as B,
 * yields -1.
 */
package com.xz.ydls.adapter;

import com.xz.ydls.domain.entity.AudioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocalAudioAdapterTest {

    @Test
    public void sectionsPointAtFirstSongOfEachLetter() {
        List<AudioInfo> items = new ArrayList<>();
        for (String name : new String[]{"apple", "Apricot", "刘德华", "六", "3Days", "#ab"}) {
            AudioInfo a = new AudioInfo();
            a.setName(name, true);
            items.add(a);
        }
        LocalAudioAdapter adapter = new LocalAudioAdapter(RuntimeEnvironment.getApplication(), items, -1);
        assertEquals(0, adapter.getPositionForSection('A'));
        assertEquals(2, adapter.getPositionForSection('L'));
        assertEquals(4, adapter.getPositionForSection('#'));
        assertEquals(-1, adapter.getPositionForSection('B'));
    }
}
