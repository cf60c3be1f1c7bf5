/*
 * Parses one UBB string that mixes plain text, a bold run and a sized image, then checks the runs
 * the parser returns.
 */
package com.velrivex.common.richtextview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UBBParserTest {

	@Test
	public void parsesStyledTextAndImageRuns() {
		UBBParser p = new UBBParser();
		assertTrue(p.parse("前[b]粗[/b][img=320,240]http://img.example/a.jpg[/img]后"));
		ArrayList<RichObject> runs = p.getRichObjects();
		// There are four runs: plain 前, bold 粗, the image with its 320×240 size taken from the img
		// tag, and plain 后. Text outside the tags comes out not bold.
		assertEquals(4, runs.size());
		assertFalse(runs.get(0).bold);
		assertEquals("粗", runs.get(1).string);
		assertTrue(runs.get(1).bold);
		assertEquals(RichObject.IMAGE, runs.get(2).type);
		assertEquals(320, runs.get(2).imgW);
		assertEquals(240, runs.get(2).imgH);
		assertEquals("后", runs.get(3).string);
	}
}
