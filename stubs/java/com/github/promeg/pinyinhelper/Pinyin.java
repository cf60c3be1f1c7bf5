/*
 * Stand-in for TinyPinyin's Pinyin (not served by Maven Central): only the members the app calls.
 * It hands on to pinyin4j, which Maven Central serves: a Chinese character gives its first reading
 * in upper case without tone (TinyPinyin's form), anything else comes back as it is.
 */
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public final class Pinyin {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private Pinyin() {
	}

	/** True for a character pinyin4j has a reading of. */
	public static boolean isChinese(char c) {
		return c >= 0x3007 && readings(c) != null;
	}

	/** The reading of a Chinese character in upper case, else the character itself. */
	public static String toPinyin(char c) {
		String[] r = readings(c);
		return r != null ? r[0] : String.valueOf(c);
	}

	private static String[] readings(char c) {
		try {
			String[] r = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return r != null && r.length > 0 ? r : null;
		} catch (Exception e) {
			return null;
		}
	}
}
