/*
 * Turns a TextView's text into colored, clickable phrases and sends taps on them to a listener.
 * build reads the raw text, collects each anchor tag's inner text as a phrase to link, maps that
 * phrase to the tag's href, installs the touch listener and then calls setContent. setContent
 * strips the anchor tags, links every collected phrase with Linkify, swaps each resulting URLSpan
 * for a styled MyURLSpan and can replace emoji. On a tap, the phrase under the finger is looked up
 * in the href map and the href goes to the OnSomethingClickListener. Color and bold setters must
 * run before build to affect the spans.
 */
package com.velrivex.common.linktextview1;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.OnSomethingClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClickSpanBuilder {

	private String mForeColor = "#96a8d0";
	private String mBackColor = "#8096a8d0";
	/**
	 * Phrases to link. Each is matched as literal text, not as a regex, because it goes through
	 * Pattern.quote.
	 */
	private List<String> mCompileTexts = new ArrayList<String>();
	private Context mContext;
	private OnSomethingClickListener mSomethingClickListener;
	/**
	 * Maps each linked phrase, padded the same way as in the displayed text, to its href; build
	 * replaces it as a whole.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private boolean isEmoji = false;
	private boolean isBold = false;

	public static ClickSpanBuilder getInstance() {
		return new ClickSpanBuilder();
	}

	public ClickSpanBuilder setForeColor(String color) {
		mForeColor = color;
		return this;
	}

	public ClickSpanBuilder setBackColor(String color) {
		mBackColor = color;
		return this;
	}

	public ClickSpanBuilder setTextBold(boolean b){
		isBold = b;
		return this;
	}

	public String getForeColor() {
		return mForeColor;
	}

	public String getBackColor() {
		return mBackColor;
	}

	public ClickSpanBuilder setIsEmoji(boolean b) {
		isEmoji = b;
		return this;
	}

	/**
	 * Appends to any phrases already added rather than replacing them; a null list is ignored.
	 */
	public ClickSpanBuilder setCompileTexts(List<String> lists) {
		if (lists != null)
			mCompileTexts.addAll(lists);
		return this;
	}

	public ClickSpanBuilder addRegular(String regular) {
		mCompileTexts.add(regular);
		return this;
	}

	/**
	 * The view's text is read again here, so anchor tags are removed on this call, and a text
	 * without anchors is left as it is.
	 */
	public ClickSpanBuilder setContent(TextView view) {

		mContext = view.getContext();

		String content = view.getText().toString();
		content = getContentFromString(content);
		view.setText(convertNormalStringToSpannableString(content));
		// The movement method is installed only when the view allows link clicks.
		if (view.getLinksClickable()) {
			view.setMovementMethod(LongClickableLinkMovementMethod
					.getInstance());
		}

		return this;
	}

	public ClickSpanBuilder build(TextView view) {

		String text = view.getText().toString();

		// The raw text must still contain the literal anchor markup at this point, since the
		// phrases and hrefs are parsed out of it.
		mCompileTexts.addAll(getRegularsFromString(text));
		map = getLinkMapFromString(text);

		view.setOnTouchListener(onTouchListener);
		return setContent(view);
	}

	private void addEmotions(SpannableString value, Context context) {
		new SmileyParser(context).replaceEmoji1(value, 40);
	}

	public SpannableString convertNormalStringToSpannableString(String txt) {
		String hackTxt;
		// A text that both starts with '[' and ends with ']' gets one trailing space, so the
		// result is one character longer in that case.
		if (txt.startsWith("[") && txt.endsWith("]")) {
			hackTxt = txt + " ";
		} else {
			hackTxt = txt;
		}
		SpannableString value = SpannableString.valueOf(hackTxt);

		if (mCompileTexts != null) {
			for (int i = 0; i < mCompileTexts.size(); i++) {
				// With an empty scheme, Linkify gives each match a URLSpan whose URL is the
				// matched phrase itself, which is the key the touch code later looks up in map.
				Linkify.addLinks(value,
						Pattern.compile(Pattern.quote(mCompileTexts.get(i))),
						"");
			}
		}

		// A SpannableString made from a plain String starts with no spans, so every URLSpan here
		// comes from the Linkify loop above.
		URLSpan[] urlSpans = value.getSpans(0, value.length(), URLSpan.class);

		for (URLSpan urlSpan : urlSpans) {
			MyURLSpan circleSpan;
			circleSpan = new MyURLSpan(urlSpan.getURL());
			circleSpan.setForeColor(mForeColor);
			circleSpan.setBackColor(mBackColor);
			circleSpan.setTextBold(isBold);
			int start = value.getSpanStart(urlSpan);
			int end = value.getSpanEnd(urlSpan);
			// The old span is removed before the new one is set over the same start and end, so
			// each phrase carries only the styled span.
			value.removeSpan(urlSpan);
			value.setSpan(circleSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (isEmoji) {
			addEmotions(value, mContext);
		}

		return value;
	}

	/**
	 * Replaces each whole anchor with its inner text, padding it with a space on each side when it
	 * contains no space. For example, "<a href='u'>Tom</a> hi" becomes " Tom  hi". The same
	 * padding rule is used in getRegularsFromString and getLinkMapFromString, and all three must
	 * stay in step or taps will not find their href.
	 */
	private String getContentFromString(String content) {

		List<String> l1 = new ArrayList<String>();
		String regex = "<a[^>]*>([\\s\\S]*?)</a>";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			l1.add(m.group());
			if (m.group(1).contains(" ")) {
				content = content.replace(m.group(0), m.group(1));
			} else {
				content = content.replace(m.group(0), " " + m.group(1) + " ");
			}
		}
		return content;
	}

	private List<String> getRegularsFromString(String content) {

		List<String> list = new ArrayList<String>();
		String regex = "<a[^>]*>([\\s\\S]*?)</a>";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			if (m.group(1) != null) {
				if (m.group(1).contains(" ")) {
					list.add(m.group(1));
				} else {
					list.add(" " + m.group(1) + " ");
				}
			}
		}
		return list;
	}

	private HashMap<String, String> getLinkMapFromString(String content) {

		HashMap<String, String> map = new HashMap<String, String>();

		List<String> l1 = new ArrayList<String>();
		String regex = "<a[^>]*>([\\s\\S]*?)</a>";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			l1.add(m.group());
			if (m.group(1).contains(" ")) {
				map.put(m.group(1), getUrlFromString(m.group(0)));
			} else {
				map.put(" " + m.group(1) + " ", getUrlFromString(m.group(0)));
			}
		}
		return map;
	}

	/**
	 * Takes the first single-quoted href value and falls back to a double-quoted one. Example: <a
	 * href="p/7">x</a> yields p/7; a tag with neither form yields an empty string.
	 */
	private String getUrlFromString(String result) {

		String newStr = "";
		String reg1 = "href='(.*?)'";
		Pattern pattern = Pattern.compile(reg1);
		Matcher matcher = pattern.matcher(result);

		if (matcher.find()) {
			newStr = matcher.group(1);
		}
		if (newStr.equals("")) {
			String reg2 = "href=\"(.*?)\"";
			Pattern pattern1 = Pattern.compile(reg2);
			Matcher matcher1 = pattern1.matcher(result);
			if (matcher1.find()) {
				newStr = matcher1.group(1);
			}
		}
		return newStr;
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		// One listener instance is kept across events because it carries the pressed-span state
		// from the down event to the up event.
		ClickableTextViewMentionLinkOnTouchListener listener = new ClickableTextViewMentionLinkOnTouchListener();

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The callback reads map and mSomethingClickListener when the tap happens, so a
			// listener set after build still receives clicks. The click is dropped when the tapped
			// text is empty or not a key in map.
			listener.setOnclick(new ClickableTextViewMentionLinkOnTouchListener.OnSomethingClick() {

				@Override
				public void onClick(String text) {
					Log.i("aaa", "onClick: " + text);
					if (!TextUtils.isEmpty(text)) {
						if (map.containsKey(text)) {
							if (mSomethingClickListener != null) {
								mSomethingClickListener.onClick(v, map.get(text));
							}
						}
					}

				}
			});
			return listener.onTouch(v, event);
		}
	};

	public void setonClickListener(OnSomethingClickListener l) {
		mSomethingClickListener = l;
	}
}
