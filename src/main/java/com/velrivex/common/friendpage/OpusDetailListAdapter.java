/*
 * Feeds a list of PageDataInfo.OpusInfo entries into OpusDetailShowView rows, reusing recycled
 * rows and handing each one two shared ListViewImgLoader instances. Tapping a row's like button
 * updates the matching entry's likeCount and isLike in the shared list. Tapping its comment bar
 * reports the entry's artId to an OnCommentClick listener after a ViewOnClickAction check. The
 * hosting screen drives both loaders through pauseImgLoader, resumeImgLoader and closeImgLoader.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;

import java.util.List;

public class OpusDetailListAdapter extends BaseAdapter {
    private List<PageDataInfo.OpusInfo> infos;
    private Context context;
    private int pageIn;
    private ListViewImgLoader mLoader = null;
    /**
     * Stays null unless Utils.isLoader() was true at construction; rows then receive null as their
     * second loader.
     */
    private ListViewImgLoader mLoader1 = null;
    //评论条点击监听
    private OnCommentClick cmtListener;

    public OpusDetailListAdapter(Context context, List<PageDataInfo.OpusInfo> infos, int page_in) {
        this.context = context;
        this.infos = infos;
        this.pageIn = page_in;
        mLoader = new ListViewImgLoader();
        // Cache size argument 3 * 1024 * 1024 (3,145,728) with 20 visible items; the optional
        // second loader keeps the same cache size but 5 items.
        mLoader.setMemoryCacheSize(3 * 1024 * 1024);
        mLoader.setVisibleItemCount(20);
        if (Utils.isLoader()) {
            initLoader();
        }
    }

    private void initLoader() {
        mLoader1 = new ListViewImgLoader();
        mLoader1.setMemoryCacheSize(3 * 1024 * 1024);
        mLoader1.setVisibleItemCount(5);
    }

    /**
     * Replaces the list without notifying the view, so call notifyDataSetChanged afterwards; the
     * list must not be null because getCount reads its size.
     */
    public void setInfos(List<PageDataInfo.OpusInfo> infos) {
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos.size();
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
            convertView = new OpusDetailShowView(context);
        }
        OpusDetailShowView item = (OpusDetailShowView) convertView;

        item.setPageIn(pageIn);
        //隐藏标签
        item.setTagHide();
        //赞按钮监听
        item.setOnZanClickListener(new OnZanClickListener() {
            @Override
            public void onZanClick(Object obj, int flag) {
                //1 点赞 0 取消赞
                PageDataInfo.OpusInfo info = (PageDataInfo.OpusInfo) obj;
                // Matches by equals rather than by position. Example: likeCount "5" with flag 1
                // becomes "6" and isLike 1; "null" with flag 0 becomes "0" and then "-1"; any
                // other flag changes nothing beyond that "null" conversion.
                for (int i = 0; i < infos.size(); i++) {
                    if (infos.get(i).equals(info)) {
                        //likeCount 为 "null" 时按 0 处理
                        if ("null".equals(infos.get(i).likeCount)) {
                            infos.get(i).likeCount = "0";
                        }
                        if (flag == 1) {
                            infos.get(i).likeCount = String.valueOf(Integer.parseInt(infos.get(i).likeCount) + 1);
                            infos.get(i).isLike = 1;
                        } else if (flag == 0) {
                            infos.get(i).likeCount = String.valueOf(Integer.parseInt(infos.get(i).likeCount) - 1);
                            infos.get(i).isLike = 0;
                        }
                    }
                }
            }
        });
        // With no entries, setData and the comment listener are skipped, so a recycled row keeps
        // its old content.
        if (infos != null && infos.size() > 0) {
            item.setData(infos.get(position), mLoader, mLoader1);
            item.setOnCmtClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cmtListener != null) {
                        boolean isClick = false;
                        // Page 101 and all other pages use different click ids; the artId of this
                        // row's position is sent only if viewOnClick returns true.
                        if (pageIn == 101) {
                            isClick = ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_评论);
                        } else {
                            isClick = ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_评论);
                        }
                        if (isClick)
                            cmtListener.CommentClick(infos.get(position).artId);
                    }
                }
            });
        }

        return convertView;
    }

    //close 图片加载引擎
    public void closeImgLoader() {
        // Glide's memory cache is cleared first; afterwards both loaders and the context are null,
        // so call this only when the list is finished.
        Glide.get(context).clearMemory();
        if (mLoader != null) {
            mLoader.close();
            mLoader = null;
        }
        if (mLoader1 != null) {
            mLoader1.close();
            mLoader1 = null;
        }
        context = null;
    }

    //pause 图片加载引擎
    public void pauseImgLoader() {
        // Null checks keep pause and resume harmless after closeImgLoader or when no second loader
        // was created.
        if (mLoader != null) {
            mLoader.pause();
        }
        if (mLoader1 != null) {
            mLoader1.pause();
        }
    }

    //resume 图片加载引擎
    public void resumeImgLoader() {
        if (mLoader != null) {
            mLoader.resume();
        }
        if (mLoader1 != null) {
            mLoader1.resume();
        }
    }

    //评论条点击的接口
    public interface OnCommentClick {
        public void CommentClick(String artId);
    }

    //设置评论条点击的监听
    public void setOnCommentClickListener(OnCommentClick l) {
        cmtListener = l;
    }
}
