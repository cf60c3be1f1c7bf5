/*
 * Maps bracketed emoji names to drawable or raw resources, looked up by name at runtime, and
 * renders them. The read* methods build picker lists in which every entry of a set shares the one
 * drawable smiley_<set>. Lookup splits names into three groups. Inline sets (STD, EMOJI) become
 * ImageSpans inside text through replaceEmoji. Whole-message sets (CUSTOM, BM, REN1, REN2,
 * COMSTOM) are decoded into a Bitmap by replaceCustomSmiley. GIF names map to the raw smiley_gif
 * resource through getGifResId. The name tables here alone decide which names count.
 */
package com.velrivex.common.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析：文字里的"[名字]"换成表情图片。
 * 每套表情是一组名字，图片按 "smiley_<套名>" 的 drawable 取（gif 表情的动图在 raw 资源 "smiley_gif"）。
 */
public class SmileyParser {

	private static final String[] STD = {"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]",
			"[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]",
			"[吐]", "[偷笑]", "[可爱]", "[白眼]", "[傲慢]"};
	private static final String[] EMOJI = {"[开心]", "[大笑]", "[眨眼]", "[亲亲]", "[爱心]", "[心碎]", "[点赞]", "[鼓掌]",
			"[握手]", "[胜利]", "[OK]", "[拳头]"};
	private static final String[] BM = {"[喵会玩]", "[喵卖萌]", "[喵委屈]", "[喵生气]", "[喵害羞]", "[喵开心]", "[喵晕]",
			"[喵睡]", "[喵哭]", "[喵笑]"};
	private static final String[] CUSTOM = {"[哈哈]", "[嘻嘻]", "[呜呜]", "[哼]", "[晕]", "[汗]", "[囧]", "[耶]"};
	/**
	 * Rows line up with COMSTOM_KEYS by index; row 0 uses drawable set "nd" and the others "c"
	 * plus their key.
	 */
	private static final String[][] COMSTOM = {
			{"[nd走你]", "[nd加油]", "[nd好的]", "[nd晚安]", "[nd早安]", "[nd谢谢]", "[nd再见]", "[nd么么哒]", "[nd厉害]"},
			{"[6号你好]", "[6号开心]", "[6号难过]", "[6号惊讶]", "[6号生气]", "[6号害羞]", "[6号无语]", "[6号得意]", "[6号睡觉]"},
			{"[8号你好]", "[8号开心]", "[8号难过]", "[8号惊讶]", "[8号生气]", "[8号害羞]", "[8号无语]", "[8号得意]", "[8号睡觉]"},
			{"[9号你好]", "[9号开心]", "[9号难过]", "[9号惊讶]", "[9号生气]", "[9号害羞]", "[9号无语]", "[9号得意]", "[9号睡觉]"},
			{"[10号你好]", "[10号开心]", "[10号难过]", "[10号惊讶]", "[10号生气]", "[10号害羞]", "[10号无语]", "[10号得意]", "[10号睡觉]"},
			{"[11号你好]", "[11号开心]", "[11号难过]", "[11号惊讶]", "[11号生气]", "[11号害羞]", "[11号无语]", "[11号得意]", "[11号睡觉]"}};
	/**
	 * The classify values accepted by replaceCustomSmileyClassify; index i selects row i of
	 * COMSTOM.
	 */
	private static final String[] COMSTOM_KEYS = {"nd", "6", "8", "9", "10", "11"};
	private static final String[] REN1 = {"[人1招手]", "[人1跳舞]", "[人1鞠躬]", "[人1转圈]", "[人1飞吻]", "[人1比心]", "[人1捂脸]", "[人1奔跑]", "[人1拥抱]"};
	private static final String[] REN2 = {"[人2招手]", "[人2跳舞]", "[人2鞠躬]", "[人2转圈]", "[人2飞吻]", "[人2比心]", "[人2捂脸]", "[人2奔跑]", "[人2拥抱]"};
	private static final String[] GIF = {"[摇头]", "[转圈]", "[跳跳]", "[挥手]", "[点头]", "[眨眼睛]", "[打滚]", "[鼓掌gif]"};

	/** 文字里的表情名：方括号括起来、不含方括号和换行 */
	private static final Pattern NAME = Pattern.compile("\\[[^\\[\\]\\n]{1,12}\\]");

	private final Context mContext;

	public SmileyParser(Context context) {
		mContext = context;
	}

	private int drawableOf(String set) {
		// getIdentifier returns 0 when no drawable has that name, and callers treat 0 as no image.
		return mContext.getResources().getIdentifier("smiley_" + set, "drawable", mContext.getPackageName());
	}

	private ArrayList<EmojiInfo> read(String[] names, String set) {
		int resId = drawableOf(set);
		ArrayList<EmojiInfo> list = new ArrayList<EmojiInfo>();
		for (String name : names) {
			EmojiInfo info = new EmojiInfo();
			info.resName = name;
			// Every entry of a set gets the same resource id, so entries differ only by resName.
			info.resId = resId;
			list.add(info);
		}
		return list;
	}

	public EmojiInfo[] readExpression() {
		return read(STD, "std").toArray(new EmojiInfo[0]);
	}

	public EmojiInfo[] readEmojiExpression() {
		return read(EMOJI, "emoji").toArray(new EmojiInfo[0]);
	}

	public EmojiInfo[] readCustomExpression() {
		return read(CUSTOM, "custom").toArray(new EmojiInfo[0]);
	}

	/** gif 表情：格子里显示 smiley_gif 图标，发出去的名字由 getGifResId 换成动图 */
	public EmojiInfo[] readGifSelienceExpression() {
		return read(GIF, "gif").toArray(new EmojiInfo[0]);
	}

	public ArrayList<EmojiInfo> readBmExpression() {
		return read(BM, "bm");
	}

	public ArrayList<EmojiInfo> readComstom5Expression() {
		return read(COMSTOM[0], "nd");
	}

	public ArrayList<EmojiInfo> readComstom6Expression() {
		return read(COMSTOM[1], "c6");
	}

	public ArrayList<EmojiInfo> readComstom8Expression() {
		return read(COMSTOM[2], "c8");
	}

	public ArrayList<EmojiInfo> readComstom9Expression() {
		return read(COMSTOM[3], "c9");
	}

	public ArrayList<EmojiInfo> readComstom10Expression() {
		return read(COMSTOM[4], "c10");
	}

	public ArrayList<EmojiInfo> readComstom11Expression() {
		return read(COMSTOM[5], "c11");
	}

	public ArrayList<EmojiInfo> readRen1Expression() {
		return read(REN1, "ren1");
	}

	public ArrayList<EmojiInfo> readRen2Expression() {
		return read(REN2, "ren2");
	}

	private int gifResource() {
		return mContext.getResources().getIdentifier("smiley_gif", "raw", mContext.getPackageName());
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** 小表情（能嵌在文字里的）名字对应的图片，不是小表情返回 0 */
	private int inlineResId(String name) {
		if (indexOf(STD, name) >= 0) return drawableOf("std");
		if (indexOf(EMOJI, name) >= 0) return drawableOf("emoji");
		return 0;
	}

	/** 大表情（整条消息就是一个表情）名字对应的图片，不是返回 0 */
	private int customResId(String name) {
		if (indexOf(CUSTOM, name) >= 0) return drawableOf("custom");
		if (indexOf(BM, name) >= 0) return drawableOf("bm");
		if (indexOf(REN1, name) >= 0) return drawableOf("ren1");
		if (indexOf(REN2, name) >= 0) return drawableOf("ren2");
		for (int i = 0; i < COMSTOM.length; i++) {
			// Example: "[8号开心]" is in row 2, giving set "c" + "8" = "c8", the same drawable
			// readComstom8Expression uses.
			if (indexOf(COMSTOM[i], name) >= 0) return drawableOf(i == 0 ? "nd" : "c" + COMSTOM_KEYS[i]);
		}
		return 0;
	}

	/** 文字里有没有小表情 */
	public boolean hasEmojiSmileInContext(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		Matcher m = NAME.matcher(text);
		while (m.find()) {
			// Bracketed text that isn't an inline name, such as "[哈哈]", doesn't count here.
			if (inlineResId(m.group()) != 0) {
				return true;
			}
		}
		return false;
	}

	/** 把文字里的小表情名换成 size 像素大小的图片 */
	public SpannableString replaceEmoji(CharSequence text, int size) {
		// Null text becomes an empty span.
		SpannableString span = new SpannableString(text == null ? "" : text);
		replaceEmoji1(span, size);
		return span;
	}

	/** 同 replaceEmoji，直接在传入的 SpannableString 上加图片 */
	public void replaceEmoji1(SpannableString span, int size) {
		Matcher m = NAME.matcher(span);
		while (m.find()) {
			int resId = inlineResId(m.group());
			if (resId == 0) {
				// Unknown bracketed text stays as plain characters.
				continue;
			}
			Drawable d = mContext.getResources().getDrawable(resId);
			// Square bounds of size pixels; ALIGN_BOTTOM lines the image up with the bottom of the
			// text line.
			d.setBounds(0, 0, size, size);
			span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** 编辑框里显示用：小表情换成图片 */
	public CharSequence replace4List(String text) {
		// Fixed size of 34 pixels, not scaled for density.
		return replaceEmoji(text, 34);
	}

	/** 整条内容是一个大表情时返回它的图片，否则 null */
	public Bitmap replaceCustomSmiley(String text) {
		if (text == null) {
			return null;
		}
		// The whole trimmed text must equal one name: "[哈哈]" matches, "[哈哈] hi" does not, and
		// inline names also give null.
		int resId = customResId(text.trim());
		return resId == 0 ? null : BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	/**
	 * 指定某一套大表情（from_control_num：nd、6、8、9、10、11）时只在那一套里找，
	 * 没指定时在所有大表情里找
	 */
	public Bitmap replaceCustomSmileyClassify(String text, String classify) {
		if (text == null) {
			return null;
		}
		if (!TextUtils.isEmpty(classify)) {
			for (int i = 0; i < COMSTOM_KEYS.length; i++) {
				if (COMSTOM_KEYS[i].equals(classify)) {
					// Once a known classify is given, a name outside that row returns null with no
					// fallback search; an unknown classify falls through to replaceCustomSmiley.
					if (indexOf(COMSTOM[i], text.trim()) < 0) {
						return null;
					}
					return BitmapFactory.decodeResource(mContext.getResources(), drawableOf(i == 0 ? "nd" : "c" + COMSTOM_KEYS[i]));
				}
			}
		}
		return replaceCustomSmiley(text);
	}

	/** 消息正好是一个 gif 表情名时返回动图资源，否则 0 */
	public int getGifResId(String text) {
		if (text == null || indexOf(GIF, text.trim()) < 0) {
			return 0;
		}
		// All GIF names share one raw resource, so the id is the same whichever name was sent.
		return gifResource();
	}
}
