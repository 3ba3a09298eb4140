/*
 * Exercises RingClipDao's insert, query, delete and clear against the app's database, using items
 * that share an id and a create time and differ only in their name-derived fields.
 */
package com.xz.ydls.access.database;

import com.xz.ydls.domain.entity.RingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RingClipDaoTest {

    private static RingItem item(String name) {
        RingItem item = new RingItem();
        item.setId("u1");
        item.setName(name);
        item.setPlay_url("/clip/" + name);
        item.setAuthor(name + "-author");
        item.setDescription(name + "-desc");
        item.setCreate_time("101010");
        return item;
    }

    @Test
    public void insertsQueriesNewestFirstDeletesAndClears() {
        RingClipDao dao = new RingClipDao(RuntimeEnvironment.getApplication());
        // Clearing first makes the row counts below depend only on this test's inserts.
        dao.clear();
        dao.ringItemInsert(item("a"));
        dao.ringItemInsert(item("b"));

        List<RingItem> rows = dao.ringItemQuery();
        assertEquals(2, rows.size());
        // b, inserted last, comes first even though both rows share the same create time.
        RingItem b = rows.get(0);
        assertEquals("u1 b /clip/b b-author b-desc 101010", b.getId() + " " + b.getName() + " "
                + b.getPlay_url() + " " + b.getAuthor() + " " + b.getDescription() + " " + b.getCreate_time());

        // Both items carry the id u1, so deleting by play URL is what singles out b.
        dao.ringItemDelete("/clip/b");
        rows = dao.ringItemQuery();
        assertEquals(1, rows.size());
        assertEquals("a", rows.get(0).getName());
        dao.clear();
        assertTrue(dao.ringItemQuery().isEmpty());
    }
}
