/*
 * Renders up to three replies as stacked TextViews, rebuilding all of them whenever setDatas is
 * called. Each line is built as a SpannableStringBuilder: a clickable replier name, an optional
 * thread-starter badge, an optional colored reply marker with a clickable target name, then a
 * full-width colon and the content, passed through SmileyParser. Tapping a name calls the
 * OnUserNameClickListener if one is set; otherwise toSomeOne opens the user's page. A tap on the
 * line outside the name spans calls OnItemClickListener. Colors and the width limit fall back to
 * defaults whenever their field is 0.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

public class CommentListView extends LinearLayout {
    private LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;
    /**
     * Never null after setDatas; only the first three entries are ever shown.
     */
    private List<CircleInfo.ReplayNoteInfo> datas;


    /**
     * Read from the PraiseListView styleable; itemSelectorColor is passed to each row's
     * CommentMovementMethod.
     */
    private int itemColor;
    private int itemSelectorColor;
    // 以下由 setReplyTextColor / setCmtColor / setItemColor / setUsedMargin 设置，0 为布局与资源的默认
    private int replyTextColor;
    private int cmtColor;
    private int nameColor;
    private int usedMargin;
    private OnUserNameClickListener onUserNameClickListener;

    /**
     * This constructor skips initAttrs, so itemColor and itemSelectorColor stay 0.
     */
    public CommentListView(Context context) {
        super(context);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** "回复"两字的颜色 */
    public void setReplyTextColor(int color) {
        replyTextColor = color;
    }

    /** 评论正文的颜色 */
    public void setCmtColor(int color) {
        cmtColor = color;
    }

    /** 评论人昵称的颜色 */
    public void setItemColor(int color) {
        nameColor = color;
    }

    /** 列表两边已占去的宽度（px）：每行最宽为屏宽减去它 */
    public void setUsedMargin(int margin) {
        usedMargin = margin;
    }

    /** 设了之后点昵称交给它，不再打开个人页 */
    public void setOnUserNameClickListener(OnUserNameClickListener l) {
        onUserNameClickListener = l;
    }

    public void setDatas(List<CircleInfo.ReplayNoteInfo> datas) {
        // A null list is replaced by an empty one, which leaves the view with no children.
        this.datas = datas == null ? new ArrayList<CircleInfo.ReplayNoteInfo>() : datas;
        notifyDataSetChanged();
    }

    private void initAttrs(AttributeSet attrs) {
        // Attribute indexes 0 and 1 are read by position, with color resources as defaults;
        // recycle runs in finally even if a lookup throws.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.PraiseListView, 0, 0);
        try {
            itemColor = typedArray.getColor(0,
                    getResources().getColor(R.color.praise_item_default));
            itemSelectorColor = typedArray.getColor(1,
                    getResources().getColor(R.color.praise_item_selector_default));
        } finally {
            typedArray.recycle();
        }
    }

    private void notifyDataSetChanged() {
        // Every call discards the old rows and inflates new ones; no views are reused.
        removeAllViews();
        if (datas != null && datas.size() > 0) {
            // For example, 5 replies produce 3 rows and 2 replies produce 2.
            int size = Math.min(3, datas.size());
            for (int i = 0; i < size; i++) {
                int index = i;
                View view = getView(index);
                if (view == null) {
                    throw new NullPointerException(
                            "listview item layout is null, please check getView()...");
                }
                LayoutParams layoutParams;
                // Only the first row sits flush at the top; each later row gets a top margin of
                // Utils.getRealPixel(8).
                if (index == 0) {
                    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = 0;
                } else {
                    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = Utils.getRealPixel(8);
                }
                addView(view, index, layoutParams);
            }
        }
    }

    /**
     * Holds a color resource id, not a color; it is resolved through getResources().getColor when
     * used.
     */
    private int REPLAY_TEXT = R.color.comment_replay_text;

    private View getView(int index) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        final View convertView = layoutInflater.inflate(R.layout.layout_item_comment, null, false);
        TextView commentTv = (TextView) convertView.findViewById(R.id.commentTv);
        if (cmtColor != 0) {
            commentTv.setTextColor(cmtColor);
        }
        if (usedMargin > 0) {
            // For example, a 1080 px screen with usedMargin 200 caps each line at 880 px; a margin
            // of 0 leaves the layout's width as it is.
            commentTv.setMaxWidth(Utils.getScreenW() - usedMargin);
        }

        // 自定义 MovementMethod 对象
        final CommentMovementMethod mothod = new CommentMovementMethod(itemSelectorColor,
                itemSelectorColor);
        final CircleInfo.ReplayNoteInfo info = datas.get(index);
        String name = info.re_user_name;
        String toReplyName = "";
        if (!TextUtils.isEmpty(info.to_post_info.re_user_name)) {
            toReplyName = info.to_post_info.re_user_name;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(setClickableSpan(name, info.user_id)); // 给第一个字段添加超链接
        // 添加楼主的标记
        if (info.is_main_thread_user == 1) {
            // The space separates the name from the badge, and the span covers only the last
            // character. For a name "Amy", the builder is "Amy s" (length 5), and the image
            // replaces index 4 to 5.
            builder.append(" s"); // 图片前占位符
            VerticalImageSpan span = new VerticalImageSpan(getContext(), R.drawable.circle_threader);
            builder.setSpan(span, builder.length() - 1, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(toReplyName)) {
            // A 0 color counts as unset and falls back to the resource color.
            builder.append(setReplayTextColor(" 回复 ", replyTextColor != 0 ? replyTextColor : getResources().getColor(REPLAY_TEXT))); // 给中间字段设置颜色
            builder.append(setClickableSpan(toReplyName, info.to_post_info.user_id)); // toReplyName,此字段添加超链接
        }

        builder.append("：");
        String contentBodyStr = info.re_content;
        builder.append(contentBodyStr);
        commentTv.setText(new SmileyParser(getContext()).replaceEmoji(builder, 26));

        // Clickable name spans react to touches only through a movement method on the TextView;
        // the click listener below also queries this same instance.
        commentTv.setMovementMethod(mothod);

        commentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果没有点到文字区域，则执行item的点击事件
                if (mothod.isPassToTv()) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(info);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * 添加 点击事件的Span
     *
     *
     * @return
     */
    private SpannableString setClickableSpan(String name, final String user_id) {
        SpannableString subjectSpanText = new SpannableString(name);
        // The name color falls back to 0xff6d7fa8 when nameColor is 0.
        subjectSpanText.setSpan(new CommentSpannableClickable(nameColor != 0 ? nameColor : 0xff6d7fa8) {
            @Override
            public void onClick(View widget) {
                // A set listener takes over entirely, and the return skips the default profile
                // page.
                if (onUserNameClickListener != null) {
                    onUserNameClickListener.onUserNameClick(widget, user_id);
                    return;
                }
                toSomeOne(user_id);
            }
        }, 0, subjectSpanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return subjectSpanText;
    }

    /**
     * 回复 字段的颜色
     *
     *
     * @return
     */
    private SpannableString setReplayTextColor(String text, int textColor) {
        SpannableString subjectSpanText = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(textColor);
        subjectSpanText.setSpan(span, 0, subjectSpanText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return subjectSpanText;
    }

    /**
     * Hides the soft keyboard first. The profile page is loaded, given the user id and popped up
     * only when ViewOnClickAction.viewOnClick returns true for this click id.
     */
    private void toSomeOne(String id) {
        Utils.hideInput(AppContext.activity());
        if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)) {
            IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
            page.callMethod("setData", id);
            AppContext.popup(page, true);
        }
    }

    /**
     * item 点击事件
     *
     */
    public interface OnItemClickListener {
        public void onItemClick(CircleInfo.ReplayNoteInfo info);
    }

    /** 点了评论里的昵称：userId 为该用户 */
    public interface OnUserNameClickListener {
        public void onUserNameClick(View v, String userId);
    }
}
