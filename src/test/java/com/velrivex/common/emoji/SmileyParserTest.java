/*
 * Checks SmileyParser on Robolectric's application context: bracketed names it knows become
 * ImageSpans while unknown ones stay text, a name is told apart as having a GIF resource or not,
 * and a custom classify lookup with no match gives null.
 */
package com.velrivex.common.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmileyParserTest {

	@Test
	public void knownSmileyNamesBecomeImagesAndOthersStayText() {
		SmileyParser parser = new SmileyParser(RuntimeEnvironment.getApplication());
		String text = "你好[微笑]再见[不存在]";
		assertTrue(parser.hasEmojiSmileInContext(text));
		assertFalse(parser.hasEmojiSmileInContext("[不存在]"));
		SpannableString s = parser.replaceEmoji(text, 32);
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// "你好" is two characters and "[微笑]" four including brackets, so its span runs from 2 to 6;
		// the unknown name gets no span, hence only one.
		assertEquals(2, s.getSpanStart(spans[0]));
		assertEquals(6, s.getSpanEnd(spans[0]));
		assertTrue(parser.getGifResId("[摇头]") != 0);
		assertEquals(0, parser.getGifResId("[微笑]"));
		assertNull(parser.replaceCustomSmileyClassify("[6号开心]", "8"));
	}
}
