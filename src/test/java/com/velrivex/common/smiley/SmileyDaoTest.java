/*
 * Stores one custom smiley twice through SmileyDao and checks three things: put refuses the
 * duplicate, the list holds one entry, and get finds the entry by its thumbnail URL with its local
 * paths.
 */
package com.velrivex.common.smiley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmileyDaoTest {

	@Test
	public void customSmileysAreKeptOncePerThumb() {
		SmileyDao dao = new SmileyDao(RuntimeEnvironment.getApplication());
		SmileyInfo info = new SmileyInfo();
		info.img_url = "http://img.example/s1.gif";
		info.img_thumb = "http://img.example/s1_t.jpg";
		info.img_path = "/sdcard/s1.gif";
		info.img_thumb_path = "/sdcard/s1_t.jpg";
		// The first put adds the smiley. The second, with the same thumb, returns false and adds
		// nothing, so the count stays 1.
		assertTrue(dao.put(info));
		assertFalse(dao.put(info));
		assertEquals(1, dao.getLists().size());
		assertEquals("/sdcard/s1.gif", dao.get("http://img.example/s1_t.jpg").img_path);
	}
}
