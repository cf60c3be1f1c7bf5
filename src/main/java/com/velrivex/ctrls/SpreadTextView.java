/*
 * A TextView that takes text containing HTML anchor tags, shows each anchor as its bare link text,
 * and in the collapsed state cuts the text to a fixed line count with an expand marker appended.
 * setExpandableText records link text to href pairs in linkMap and linkUrls and then calls
 * setText. The setText override keeps the given text as fullText and displays what
 * getNewTextByConfig derives for the current expandState. applySpans turns every occurrence of
 * each linkUrls entry into a LinkSpan. touchListener routes taps: the expand marker calls toggle,
 * which flips the state and rebuilds the text, and any other link text reports its href.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支持纯文本和html链接的折叠显示，超过行数时在末尾显示展开符。
 */
public class SpreadTextView extends AppCompatTextView {

    private static final String VIEW_CLASS_NAME = "android.view.View";
    private static final String LISTENER_INFO_CLASS_NAME = "android.view.View$ListenerInfo";

    /**
     * Text last passed to setText; both state branches may replace it with its span-decorated
     * version, so it can already carry LinkSpan objects.
     */
    private CharSequence fullText;//完整原始文字

    /**
     * Anchor-stripped text from setExpandableText; the expanded state rebuilds from it, so a
     * previously appended expand marker is not carried over.
     */
    private CharSequence plainText;
    /**
     * 预留字符串ellipsis
     */
    private String ellipsis = "···";
    /**
     * 展开符
     */
    private String expandText = "...展开";
    private String prefixText = "";
    /**
     * Placed between the cut text and the expand marker; its length and width are reserved when
     * the collapsed cut point is chosen.
     */
    private String suffixText = "";
    private String tailText = "";

    private boolean autoLink = true;
    /**
     * When false, the collapsed cut reserves room only for the ellipsis and no marker is appended
     * or linked.
     */
    private boolean showExpandText = true;// 是否显示展开符
    /**
     * When false, the expanded branch returns the re-spanned text without building a measuring
     * layout.
     */
    private boolean expandOnClick = true;// 展开时是否重新排版

    /**
     * Line limit for the collapsed state, read only by this class's own layout code rather than by
     * TextView.
     */
    private int maxLines = 3;

    /**
     * linkColor and linkBgColor style the expand marker in applySpans; the expanded variants are
     * read only by ExpandableSpan.
     */
    private int linkColor = 0xff999999;
    private int expandedLinkColor = 0xff999999;

    private int linkBgColor = 0x80999999;
    private int expandedLinkBgColor = 0xffffffff;
    private int expandState = STATE_COLLAPSED;
    /**
     * foreColor and backColor style every link span other than the expand marker.
     */
    private int foreColor = 0xff96a8d0;
    private int backColor = 0x8096a8d0;
    /**
     * Saved by setText so that toggle re-applies the rebuilt text with the same buffer type.
     */
    private BufferType bufferType = BufferType.NORMAL;
    private ToggleClickListener toggleListener;
    private ExpandableSpan expandSpan;
    /**
     * Callback for expand/collapse events
     */
    private ExpandListener expandListener;
    private TextPaint paint;
    /**
     * 文本行数
     */
    private int lineCount = -1;
    /**
     * Expandable TextView布局
     */
    private Layout layout;
    /**
     * 链接文字到href的映射
     */
    private HashMap<String, String> linkMap;
    /**
     * 排版用的宽度
     */
    private int layoutWidth = 0;


    /**
     * Fallback width used before the view is measured; 0 means no fallback, and the full text is
     * shown uncut.
     */
    private int maxWidth = 0;

    /**
     * 链接监听接口
     */
    private com.velrivex.common.friendpage.OnLinkClickListener onLinkClickListener;
    /**
     * 是否点击了链接
     */
    private boolean linkClicked = false;
    /**
     * Once true, the collapsed branch for text that fits stops re-applying spans.
     */
    private boolean trimmed = false;
    /**
     * 代理触摸事件，处理链接和展开符的点击
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        com.velrivex.common.link.LinkTouchHandler clickHandler = new com.velrivex.common.link.LinkTouchHandler();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The callback is installed again on every touch event so that it closes over the view
            // currently being touched.
            clickHandler.setLinkClickCallback(new com.velrivex.common.link.LinkTouchHandler.LinkClickCallback() {
                @Override
                public void onLinkClick(String url) {
                    // Linkify with an empty scheme gives each span a URL equal to its matched
                    // text, so comparing against expandText identifies the marker.
                    if (url.equals(expandText)) {
                        // linkClicked is cleared before toggle so the expanded branch rebuilds the
                        // text, and it is set again 50 ms later.
                        linkClicked = false;
                        toggle();
                        if (getHandler() != null) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    linkClicked = true;
                                }
                            }, 50L);
                        }
                    } else if (!TextUtils.isEmpty(url) && linkMap.containsKey(url)) {
                        linkClicked = true;
                        if (onLinkClickListener != null) {
                            onLinkClickListener.onLinkClick(v, linkMap.get(url));
                        }
                    }
                }
            });
            return clickHandler.onTouch(v, event);
        }
    };

    /**
     * 需要加上链接样式的文字列表
     */
    private List<String> linkUrls = new ArrayList<String>();

    public static final int STATE_COLLAPSED = 0;
    public static final int STATE_EXPANDED = 1;

    public SpreadTextView(Context context) {
        super(context);
        init();
    }

    public SpreadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpreadTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The movement method is installed only when links are clickable; the touch listener is always
     * installed.
     */
    private void init() {
        if (this.getLinksClickable()) {
            setMovementMethod(com.velrivex.common.link.ClickableMovementMethod.getInstance());
        }
        setOnTouchListener(touchListener);
    }

    public void setForeColor(int foreColor) {
        this.foreColor = foreColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public int getForeColor() {
        return foreColor;
    }

    public int getBackColor() {
        return backColor;
    }

    /**
     * 解析text中链接路径、文本，存入map，再替换这部分，设置处理完的text
     */
    public void setExpandableText(CharSequence fullText, int maxWidth, int expandState) {
        // Both flags are cleared before setText so that getNewTextByConfig applies spans afresh.
        // For example, "see <a href='u'>doc</a>" gives linkMap {" doc ": "u"} and plainText "see
        // doc ".
        linkClicked = false;
        trimmed = false;
        this.maxWidth = maxWidth;
        this.expandState = expandState;
        // toString drops any spans already present in the input.
        linkMap = extractLinks(fullText.toString());
        linkUrls.clear();
        for (String key : linkMap.keySet()) linkUrls.add(key);
        plainText = stripLinkTags(fullText.toString());
        setText(plainText);

        // In the expanded state linkClicked becomes true 50 ms later, so later rebuilds keep the
        // spanned text as it is.
        if (expandState == STATE_EXPANDED) {
            if (getHandler() != null) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linkClicked = true;
                    }
                }, 50L);
            }
        }
    }

    /**
     * Matches each anchor lazily up to the first closing tag, with group 1 holding the link text.
     * The one-space padding mirrors stripLinkTags so that keys match the displayed text. When two
     * anchors share the same link text, the later href replaces the earlier one.
     */
    private HashMap<String, String> extractLinks(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        // a标签的正则
        String path = "<a[^>]*>([\\s\\S]*?)</a>";
        Pattern p_html = Pattern.compile(path);     //定义正则化模式
        List<Object> linkList = new ArrayList<Object>();
        Matcher m_html = p_html.matcher(text); //定义匹配器
        while (m_html.find()) {
            // 标签存入容器。
            linkList.add(m_html.group());
            if (m_html.group(1).contains(" ")) {
                map.put(m_html.group(1), extractHref(m_html.group(0)));
            } else
                map.put(" " + m_html.group(1) + " ", extractHref(m_html.group(0)));
        }
        return map;
    }

    /**
     * Tries a single-quoted href first and then a double-quoted one. It returns "" when neither is
     * found, and also when the single-quoted value is empty and no double-quoted one exists.
     */
    private String extractHref(String link) {
        Pattern p = Pattern.compile("href='(.*?)'");
        Matcher m = p.matcher(link);
        String substr = "";
        if (m.find()) {
            substr = m.group(1);
        }
        if (substr.equals("")) {
            p = Pattern.compile("href=\"(.*?)\"");
            m = p.matcher(link);
            if (m.find()) {
                substr = m.group(1);
            }
        }
        return substr;
    }

    /**
     * 去掉a标签，只保留链接文字
     */
    private String stripLinkTags(String text) {
        // String.replace swaps every copy of the matched tag at once, so identical anchors are all
        // handled on their first match.
        String path = "<a[^>]*>([\\s\\S]*?)</a>";
        Pattern p_html = Pattern.compile(path);     //定义正则化模式
        List<Object> linkList = new ArrayList<Object>();
        Matcher m_html = p_html.matcher(text); //定义匹配器
        while (m_html.find()) {
            linkList.add(m_html.group());
            if (m_html.group(1).contains(" ")) {
                text = text.replace(m_html.group(0), m_html.group(1));
            } else
                text = text.replace(m_html.group(0), " " + m_html.group(1) + " ");
        }
        return text;
    }

    public void setonClickListener(com.velrivex.common.friendpage.OnLinkClickListener l) {
        onLinkClickListener = l;
    }

    public void setTextWithWidth(CharSequence text, BufferType bufferType, int width) {
        maxWidth = width;
        setText(text, bufferType);
    }

    public void setTextWithMaxWidth(CharSequence text, int maxWidth) {
        this.maxWidth = maxWidth;
        setText(text);
    }

    /**
     * 返回当前文本的展开状态
     */
    public int getExpandState() {
        return expandState;
    }

    /**
     * 返回切换视图后的装配完的文本
     */
    private CharSequence getNewTextByConfig() {
        CharSequence ret;
        // Empty or null text is returned unchanged, and no width is needed.
        if (TextUtils.isEmpty(fullText)) {
            ret = fullText;
        } else {
            layout = getLayout();
            if (layout != null) {
                layoutWidth = layout.getWidth();
            }

            // Width order: the current layout, then the view width less padding, then maxWidth
            // less padding. For example, maxWidth 720 with 24 px padding on each side gives 672.
            if (layoutWidth <= 0) {
                if (getWidth() == 0) {
                    if (maxWidth == 0) {
                        return fullText;
                    }
                    layoutWidth = maxWidth - getPaddingLeft() - getPaddingRight();
                } else {
                    layoutWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                }
            }
            paint = getPaint();
            lineCount = -1;
            switch (expandState) {

                case STATE_COLLAPSED:
                    System.out.println("===mLayoutWidth = " + layoutWidth);
                    layout = new DynamicLayout(fullText, paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
                            false);
                    lineCount = layout.getLineCount();
                    // Text that fits is spanned once, and the result is stored back into fullText.
                    if (lineCount <= maxLines) {//行数
                        if (!trimmed) {
                            fullText = applySpans(fullText.toString());
                            if (getHandler() != null) {
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        trimmed = true;
                                    }
                                }, 50L);
                            }
                        }
                        ret = fullText;
                    } else {
                        // endPos and start are the offsets of the end and start of the last
                        // allowed line.
                        int endPos = getValidLayout().getLineEnd(maxLines - 1);// 获取Text在第maxLine行最后一个字符的偏移量
                        int start = getValidLayout().getLineStart(maxLines - 1);
                        // Backs off by the character count of the ellipsis, suffix and marker, but
                        // only if that stays past the line start. For example, with a line of
                        // 100..140, an ellipsis of 3 and a marker of 5, moveStart is 132.
                        int moveStart = endPos - lengthOf(ellipsis) - (showExpandText ? lengthOf(expandText) + lengthOf(suffixText) : 0);

                        if (moveStart > start) {
                            endPos = moveStart;
                        }

                        // Pixels left on the last line after the kept text; adding 0.5 before the
                        // int cast rounds to nearest.
                        int endWidth = getValidLayout().getWidth() - (int) (paint.measureText(//获取第MaxLine行范围内剩余的宽度
                                fullText.subSequence(start, endPos).toString()
                        ) + 0.5);
                        float moveRange = paint.measureText(nullToEmpty(this.ellipsis) + (showExpandText ? nullToEmpty(expandText) + nullToEmpty(
                                suffixText) : ""));

                        // Enough room: grows the kept text one char at a time while it plus the
                        // reserved width still fits, stops at the text end, then drops the last
                        // step.
                        if (endWidth > moveRange) {
                            int moveLen = 0, sign = 1;
                            while (endWidth > moveRange + (int) (paint.measureText(
                                    fullText.subSequence(endPos, endPos + moveLen).toString()) + 0.5)) {
                                moveLen += sign;
                                if (endPos + moveLen > fullText.length()) break;
                            }
                            moveLen -= sign;
                            endPos += moveLen;
                        } else {
                            // Too little room: moves the cut back until the removed text frees the
                            // reserved width, without crossing the line start.
                            int movelen = 0, sign = -1;
                            while (moveRange > endWidth + (int) (paint.measureText(
                                    fullText.subSequence(endPos + movelen, endPos).toString()) + 0.5)) {
                                movelen += sign;
                                if (endPos + movelen <= start) break;
                            }
                            endPos += movelen;
                        }
                        String trimText = trimText(fullText.subSequence(0, endPos));
                        trimText = trimToFit(trimText);
                        SpannableStringBuilder append = new SpannableStringBuilder(trimText);
                        // The marker is added to linkUrls so that applySpans turns it into a link.
                        if (showExpandText) {
                            append.append(nullToEmpty(suffixText) + nullToEmpty(expandText));
                            linkUrls.add(nullToEmpty(expandText));
                        }
                        SpannableString span = applySpans(append.toString());
                        System.out.println("span=" + span);
                        layout = new DynamicLayout(applySpans(append.toString()), paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL,
                                1.0F, 0.0F, false);
                        lineCount = layout.getLineCount();
                        if (lineCount > 4) {
                        }
                        // The returned text is a fresh spannable built from the plain string, with
                        // LinkSpans on the marker and on the link texts.
                        ret = applySpans(append.toString());
                    }
                    break;
                case STATE_EXPANDED:
                    // remove(Object) drops the first marker entry so that the expanded text does
                    // not link an occurrence of it.
                    if (linkUrls.contains(nullToEmpty(expandText))) linkUrls.remove(nullToEmpty(expandText));
                    if (linkClicked) {
                        // 点击了链接时直接返回当前文本
                        ret = fullText;
                    } else {
                        // Rebuilds from the anchor-stripped plainText (or fullText when that is
                        // null) and stores the result in fullText.
                        ret = fullText = applySpans((plainText != null ? plainText : fullText).toString());
                        if (!expandOnClick) break;
                        layout = new DynamicLayout(fullText, paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                        lineCount = layout.getLineCount();
                        ret = lineCount <= maxLines ? fullText : fullText;
                    }
                    break;
                default:
                    ret = fullText;
                    break;
            }
        }
        return ret;
    }

    /**
     * If the text plus suffix and marker measures more than three lines, it cuts at the first
     * newline when there is exactly one, otherwise at the second newline. Text without any newline
     * is returned unchanged.
     */
    private String trimToFit(String text) {
        String append = text + suffixText + expandText;

        layout = new DynamicLayout(append, paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        lineCount = layout.getLineCount();
        if (lineCount > 3) {
            Map<Integer, Integer> newlinePos = findNewlines(text);
            if (newlinePos.size() == 1) {
                text = cutAt(text, newlinePos.get(1));
            } else if (newlinePos.size() > 1) {
                text = cutAt(text, newlinePos.get(2));
            }
        }
        return text;
    }

    @NonNull
    private String cutAt(String text, final int newlineIndex) {
        final String sub = text.substring(0, newlineIndex);
        String newString = sub + suffixText + expandText;
        layout = new DynamicLayout(newString, paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        lineCount = layout.getLineCount();
        if (lineCount == 3) {
            text = sub;
        } else {
            text = text.substring(0, text.length() - 8);
        }
        return text;
    }

    /**
     * Each linkUrls entry is quoted so that it matches literally. Linkify adds a URLSpan over
     * every match, and each URLSpan is then replaced by a LinkSpan over the same range. For
     * example, linkUrls [" doc "] on "see  doc " gives one span over " doc ".
     */
    public SpannableString applySpans(String text) {
        SpannableString span = SpannableString.valueOf(text);
        if (linkUrls != null) {
            for (int i = 0; i < linkUrls.size(); i++) {
                Linkify.addLinks(span, Pattern.compile(Pattern.quote(linkUrls.get(i))), "");
            }
        }
        URLSpan[] spans = span.getSpans(0, span.length(), URLSpan.class);
        for (URLSpan uspan : spans) {
            com.velrivex.common.link.LinkSpan myspan = new com.velrivex.common.link.LinkSpan(uspan.getURL());

            // The marker keeps the collapsed link colors with no highlight; every other link uses
            // foreColor/backColor and is highlighted.
            if (expandText.equals(uspan.getURL())) {
                myspan.setTextColor(linkColor);
                myspan.setBgColor(linkBgColor);
            } else {

                myspan.setTextColor(foreColor);
                myspan.setBgColor(backColor);
                myspan.setHighlight(true);
            }
            int start = span.getSpanStart(uspan);
            int end = span.getSpanEnd(uspan);
            span.removeSpan(uspan);
            span.setSpan(myspan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }


    /**
     * 按换行位置截取fulltext，并删去末尾换行
     */
    private String trimText(CharSequence fulltext) {
        String trimText = fulltext.toString();
        Map<Integer, Integer> integerIntegerMap = findNewlines(trimText);
        if (integerIntegerMap.size() >= 3) {
            Integer integer = integerIntegerMap.get(2);
            Integer integer2 = integerIntegerMap.get(3);
            if (integer2 - integer < 13) {
                trimText = trimText.substring(0, integer2);
            } else {
                trimText = trimText.substring(0, integer + 12);
            }
        }
        //裁剪后字符尾部换行
        while (trimText.endsWith("\n")) trimText = trimText.substring(0, trimText.length() - 1);
        return trimText;
    }

    /**
     * 记录每个换行符的位置，序号从1开始
     */
    private Map<Integer, Integer> findNewlines(String trimText) {
        Map<Integer, Integer> accnts = new HashMap<>();
        StringBuilder stringBuilder = new StringBuilder(trimText);
        int count = 1;
        for (int w = 0; w < stringBuilder.length(); w++) {
            char c = stringBuilder.charAt(w);
            if (c == '\n') {
                accnts.put(count, w);
                count++;
            }
        }
        return accnts;
    }

    public void setExpandListener(ExpandListener listener) {
        expandListener = listener;
    }

    /**
     * 返回多行布局layout
     */
    private Layout getValidLayout() {
        return layout != null ? layout : getLayout();
    }

    /**
     * 点击收起展开监听处理，以及控制状态改变。
     */
    private void toggle() {
        switch (expandState) {
            case STATE_COLLAPSED:// 收起
                expandState = STATE_EXPANDED;
                if (expandListener != null) {
                    expandListener.onExpand(this);
                }
                break;
            case STATE_EXPANDED:// 展开
                expandState = STATE_COLLAPSED;
                if (expandListener != null) {
                    expandListener.onCollapse(this);
                }
                break;
            default:
                break;
        }
        CharSequence charSequence = getNewTextByConfig();
        applyText(charSequence, bufferType);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        bufferType = type;// 存储供切换状态用
        applyText(getNewTextByConfig(), type);
    }

    /**
     * 直接设置文本
     */
    private void applyText(CharSequence text, BufferType type) {
        // Calls the superclass directly so that the derived text does not overwrite fullText.
        super.setText(text, type);
    }

    private int lengthOf(String text) {
        return text == null ? 0 : text.length();
    }

    private String nullToEmpty(String str) {
        return (str == null) ? "" : str;
    }

    /**
     * 监听实现展开/收起事件回调
     */
    public interface ExpandListener {
        void onExpand(SpreadTextView view);

        void onCollapse(SpreadTextView view);
    }

    /**
     * 默认收起展开事件代理，切换TextView状态，同时更新布局
     */
    private class ToggleClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            toggle();
        }
    }

    /**
     * 点击时切换展开状态的span
     */
    private class ExpandableSpan extends ClickableSpan {
        private boolean pressed;

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        @Override
        public void onClick(View widget) {
            // The click returns without toggling when the view has click listeners and its click
            // listener is a ToggleClickListener.
            View.OnClickListener li = getClickListener(SpreadTextView.this);
            boolean b = li instanceof ToggleClickListener;
            boolean b1 = hasOnClickListeners();
            if (!(!hasOnClickListeners() || !(li instanceof ToggleClickListener))) {
                return;
            }
            // The view is disabled while toggle rebuilds the text and re-enabled afterwards.
            SpreadTextView.this.setEnabled(false);
            toggle();
            SpreadTextView.this.setEnabled(true);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            switch (expandState) {
                case STATE_COLLAPSED:
                    ds.setColor(linkColor);
                    ds.bgColor = pressed ? linkBgColor : 0;
                    break;
                case STATE_EXPANDED:
                    ds.setColor(expandedLinkColor);
                    ds.bgColor = pressed ? expandedLinkBgColor : 0;
                    break;
                default:
                    break;
            }
            // Underline is turned off whatever the state.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Reads the view's click listener by reflection: from API 14 it sits inside the ListenerInfo
     * object, before that directly on View. Any reflection failure yields null.
     */
    public View.OnClickListener getClickListener(View view) {
        if (Build.VERSION.SDK_INT >= 14) {
            return getClickListenerFromInfo(view);
        } else {
            return getClickListenerFromField(view);
        }
    }


    private View.OnClickListener getClickListenerFromField(View view) {
        View.OnClickListener listener = null;
        try {
            Field field = Class.forName(VIEW_CLASS_NAME).getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            listener = (View.OnClickListener) field.get(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listener;
    }

    private View.OnClickListener getClickListenerFromInfo(View view) {
        try {
            Field listenerInfo = Class.forName(VIEW_CLASS_NAME).getDeclaredField("mListenerInfo");
            Object listenerInfoObj = null;
            if (listenerInfo != null) {
                listenerInfo.setAccessible(true);
                // listenerInfoObj stays null until the view has a ListenerInfo, and in that case
                // null is returned.
                listenerInfoObj = listenerInfo.get(view);
            }
            Field listener = Class.forName(LISTENER_INFO_CLASS_NAME).getDeclaredField("mOnClickListener");
            if (listener != null && listenerInfoObj != null) {
                listener.setAccessible(true);
                Object mOnClickListener = listener.get(listenerInfoObj);
                return (View.OnClickListener) mOnClickListener;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tracks the pressed ExpandableSpan. DOWN marks it pressed and selects its range, and a MOVE
     * to a different span releases it. Any other action forwards to LinkMovementMethod only while
     * a span is still active, then clears it. Every event is consumed.
     */
    public class SpreadLinkMovementMethod extends LinkMovementMethod {
        private ExpandableSpan activeSpan;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                activeSpan = findSpanAt(widget, buffer, event);
                if (activeSpan != null) {
                    activeSpan.setPressed(true);
                    Selection.setSelection(buffer, buffer.getSpanStart(activeSpan), buffer.getSpanEnd(activeSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                ExpandableSpan span = findSpanAt(widget, buffer, event);
                if (activeSpan != null && span != activeSpan) {
                    activeSpan.setPressed(false);
                    activeSpan = null;
                    Selection.removeSelection(buffer);
                }
            } else {
                if (activeSpan != null) {
                    activeSpan.setPressed(false);
                    super.onTouchEvent(widget, buffer, event);
                }
                activeSpan = null;
                Selection.removeSelection(buffer);
            }
            return true;
        }

        /**
         * 查找触摸位置上的span
         */
        private ExpandableSpan findSpanAt(TextView textView, Spannable buffer, MotionEvent eventPos) {
            // Note that our expand toggle span is also a ClickableSpan
            int x = (int) eventPos.getX();
            int y = (int) eventPos.getY();
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();
            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ExpandableSpan[] spans = buffer.getSpans(offset, offset, ExpandableSpan.class);
            return spans.length > 0 ? spans[0] : null;
        }
    }

}
