/*
 * A list adapter for comments that creates or reuses CommentListItem rows and binds each with an
 * emoji SmileyParser and one shared ListViewImgLoader. Delete, content click and long click are
 * forwarded to listeners set from outside through the three small interfaces. One adapter-wide
 * isLong flag tells apart a plain click from the click that follows a long press.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private Context mcontext;
    private List<PageDataInfo.CmtInfo> mList;
    private OnCmtDelete listener;
    private OnContentClick cttListener;
    private OnContendLongClickListener longListener;
    private ListViewImgLoader mLoader;
    SmileyParser parser;

    /**
     * A single flag for every row: it is set by any long click and cleared by the next content
     * click.
     */
    private boolean isLong = false;

    public CommentListAdapter(Context context, List<PageDataInfo.CmtInfo> list) {
        this.mcontext = context;
        this.mList = list;
        // The loader is created here and kept for the adapter's lifetime, with a 1 MB memory cache
        // and room for six visible rows; closeLoader releases it.
        mLoader = new ListViewImgLoader();
        parser = new SmileyParser(context);
        mLoader.setMemoryCacheSize(1 * 1024 * 1024);
        mLoader.setVisibleItemCount(6);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new CommentListItem(mcontext);
        }
        final CommentListItem item = (CommentListItem) convertView;
        item.setData(mList.get(position), parser, mLoader);
        // The listeners are attached again on every bind, because a recycled row must report its
        // new position and comment, not the ones it held before.
        item.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check here, so setOnCmtDeleteListener must be called before any delete
                // button can be tapped.
                listener.onDelete(mList.get(position));
            }
        });

        // This area forwards every click straight to the content listener, with no long-press
        // check.
        item.llayout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cttListener != null) {
                    cttListener.onContentClick(item, mList.get(position), position);
                }
            }
        });

        // a click that ends a long press is ignored
        item.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLong) {
                    if (cttListener != null) {
                        cttListener.onContentClick(item, mList.get(position), position);
                    }
                }
                isLong = false;
            }
        });

        item.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press.
                isLong = true;
                if (longListener != null) {
                    longListener.onContentLongClick(item, mList.get(position));

                }
                return true;
            }
        });

        return convertView;

    }

    public void closeLoader() {
        mLoader.close();
    }

    /**
     * Does nothing for a null row. Otherwise it passes the flag to the row's changeContentBg.
     */
    public void changeBgColor(CommentListItem view, boolean flag) {
        if (view != null) {
            view.changeContentBg(flag);
        }
    }

    public void setOnCmtDeleteListener(OnCmtDelete l) {
        this.listener = l;
    }

    public void setOnContentClickListener(OnContentClick l) {
        this.cttListener = l;
    }

    public void setOnContentLongClickListener(OnContendLongClickListener l) {
        this.longListener = l;
    }

    public interface OnCmtDelete {
        void onDelete(PageDataInfo.CmtInfo info);
    }

    public interface OnContentClick {
        void onContentClick(View view, PageDataInfo.CmtInfo info, int position);
    }

    public interface OnContendLongClickListener {
        void onContentLongClick(View view, PageDataInfo.CmtInfo info);
    }

}
