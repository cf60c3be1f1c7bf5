/*
 * Binds each notice in a shared list to a circle_notice_item row. The row shows a shortened sender
 * name, reply text and original text with emoji replaced, an unread red dot, and a round avatar
 * and content thumbnail loaded through one shared ListViewImgLoader. The owning page changes the
 * public infos list and calls notifyDataSetChanged itself. Each holder keeps the notice it last
 * showed in tagInfo. All its clickable views share one listener, which forwards that notice to the
 * OnclickCircleNoticeItemListner given to setOnclickNoticeItem.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.List;

public class CircleNoticeRecycleAdapter extends RecyclerView.Adapter {
    /**
     * Public so the owning page can clear and append rows directly; getItemCount treats null as
     * empty.
     */
    public List<PageDataInfo.ReplayPageInfo> infos;
    private Context context;
    private LayoutInflater inflater;
    private OnclickCircleNoticeItemListner listner;
    /**
     * One loader serves every row. It is configured in the constructor and must be paused, resumed
     * and closed through the methods at the end.
     */
    private ListViewImgLoader mLoader;

    public CircleNoticeRecycleAdapter(Context context, List<PageDataInfo.ReplayPageInfo> infos) {
        this.context = context;
        this.infos = infos;
        mLoader = new ListViewImgLoader();
        // 1024 * 1024 = 1,048,576 is passed as the memory cache size, and 12 as the visible item
        // count.
        mLoader.setMemoryCacheSize(1024 * 1024);
        mLoader.setVisibleItemCount(12);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //获取RecyclerView item布局
        LinearLayout cView = (LinearLayout) inflater.inflate(R.layout.circle_notice_item,
                viewGroup, false);
        return new CircleNoteItemHolder(cView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CircleNoteItemHolder vh = (CircleNoteItemHolder) viewHolder;
        vh.position = position;
        PageDataInfo.ReplayPageInfo mInfo = infos.get(position);
        setData(vh, mInfo);
    }

    @Override
    public int getItemCount() {
        return infos != null ? infos.size() : 0;
    }

    /**
     * Returns early when the holder already shows this exact object (identity, not equality).
     * Edits to that same object's fields, such as is_read, are therefore not redrawn on rebind;
     * the click handlers hide the red dot directly instead.
     */
    private void setData(final CircleNoteItemHolder viewHolder, final PageDataInfo.ReplayPageInfo info) {
        if (info == null || info == viewHolder.tagInfo) {
            return;
        } else {
            viewHolder.tagInfo = info;
            //设置回复内容
            viewHolder.content_tv.setText("");
            if (info.content_str != null) {
                SmileyParser parser = new SmileyParser(context);
                viewHolder.content_tv.setText(parser.replaceEmoji(info.content_str, 30));
            }
            //设置回复
            if (info.user_name != null) {
                // Names longer than 8 characters are cut to 8 plus "...". For example,
                // "ABCDEFGHIJ" (10) becomes "ABCDEFGH..."; a name of exactly 8 characters is kept
                // whole.
                int size = info.user_name.length();
                if (size > 8) {
                    String str = info.user_name.substring(0, 8) + "...";
                    viewHolder.user_name.setText(str);
                } else {
                    viewHolder.user_name.setText(info.user_name);
                }
            }
            // kol 0 hides the badge but keeps its space, and 1 shows it. Any other value, like a
            // null add_time, title or is_read below, leaves whatever the recycled holder showed
            // before.
            if(info.kol==0){
                viewHolder.mKol.setVisibility(View.INVISIBLE);
            }else if(info.kol==1){
                viewHolder.mKol.setVisibility(View.VISIBLE);
            }
            if (info.add_time != null) {
                viewHolder.add_time.setText(info.add_time);
            }
            if (info.title != null) {
                viewHolder.title.setText(info.title);
            }
            if (info.is_read != null) {
                // Only "0" means unread and shows the dot; any other non-null value hides it.
                if ("0".equals(info.is_read)) {
                    //未读
                    viewHolder.redSpot.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.redSpot.setVisibility(View.GONE);
                }
            }
            //设置原内容
            viewHolder.re_content_tv.setText("");
            viewHolder.re_content_tv.setVisibility(View.GONE);
            //原内容文字为空时 不显示
            if ("1".equals(info.comment_type)) {
                if (!TextUtils.isEmpty(info.re_content_str)) {
                    viewHolder.re_content_tv.setVisibility(View.VISIBLE);
                    SmileyParser parser = new SmileyParser(context);
                    viewHolder.re_content_tv.setText(parser.replaceEmoji(info.re_content_str, 34));
                } else {
                    viewHolder.re_content_tv.setVisibility(View.GONE);
                }
            }
            // The placeholder is set before the asynchronous load, so the previous row's avatar is
            // not shown while it downloads.
            viewHolder.user_iv.setImageBitmap(null);
            viewHolder.user_iv.setBackgroundResource(R.drawable.notice_user_img_bg);
            //设置头像
            if (!TextUtils.isEmpty(info.user_img_url)) {
                // The request is keyed by the ImageView's hashCode with a target size of 140 real
                // pixels. A non-null bitmap for this notice's URL is cropped round before it is
                // shown.
                mLoader.loadImage(viewHolder.user_iv.hashCode(), info.user_img_url, Utils.getRealPixel(140), new DnImg.OnDnImgListener() {
                    @Override
                    public void onProgress(String url, int downloadedSize, int totalSize) {
                    }

                    @Override
                    public void onFinish(String url, String file, Bitmap bmp) {
                        if (bmp != null && url.equals(info.user_img_url)) {
                            Bitmap bitmap = BitmapUtil.toRoundBitmap(bmp);
                            viewHolder.user_iv.setImageBitmap(bitmap);
                        }
                    }
                });
            }
            // The thumbnail is reset to a flat grey before loading; only a non-null bitmap whose
            // URL matches content_url is applied.
            viewHolder.content_iv.setImageBitmap(null);
            viewHolder.content_iv.setBackgroundColor(0xffededed);
            //设置原内容图片
            if (!TextUtils.isEmpty(info.content_url)) {
                mLoader.loadImage(viewHolder.content_iv.hashCode(), info.content_url, Utils.getRealPixel(200),
                        new DnImg.OnDnImgListener() {
                            @Override
                            public void onProgress(String url, int downloadedSize, int totalSize) {
                            }

                            @Override
                            public void onFinish(String url, String file, Bitmap bmp) {
                                if (bmp != null && url.equals(info.content_url)) {
                                    viewHolder.content_iv.setImageBitmap(bmp);
                                }
                            }
                        });
            }
        }
    }

    class CircleNoteItemHolder extends RecyclerView.ViewHolder {
        //格式：时间   回复：昵称  内容
        //圈动态主题 原来发圈子的话题
        private TextView title;
        private ImageView user_iv;
        private TextView user_name;
        private ImageView mKol;
        private TextView add_time;
        //原内容
        private TextView re_content_tv;
        private ImageView content_iv;
        //回复的内容
        private TextView content_tv;
        private ImageView redSpot;
        private LinearLayout replayLayout;
        private LinearLayout timeLayout;
        private LinearLayout item;
        /**
         * The notice this holder last bound. It is used by setData to skip rebinding and as the
         * argument of every click callback; it is null before the first bind.
         */
        private PageDataInfo.ReplayPageInfo tagInfo;
        private int position;

        public CircleNoteItemHolder(View view) {
            super(view);
            item = (LinearLayout) view.findViewById(R.id.item_layout);
            // mListener is a field initializer, so it is already set when this constructor body
            // runs.
            item.setOnClickListener(mListener);

            FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
                    Utils.getRealPixel(70), Utils.getRealPixel(70));
            user_iv = (ImageView) view.findViewById(R.id.notice_re_user_iv);
            user_iv.setLayoutParams(fParams);
            user_iv.setOnClickListener(mListener);

            mKol = (ImageView) view.findViewById(R.id.circle_notice_kol);
            user_name = (TextView) view.findViewById(R.id.notice_re_user_name);
            user_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.name_size));
            user_name.getPaint().setFakeBoldText(true);
            add_time = (TextView) view.findViewById(R.id.notice_re_add_time);
            add_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.time_size));
            title = (TextView) view.findViewById(R.id.notice_re_content_title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.name_size));
            re_content_tv = (TextView) view.findViewById(R.id.notice_re_content_str);
            re_content_tv.setLineSpacing(Utils.getRealPixel(10), 1);

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(Utils.getRealPixel(140), Utils.getRealPixel(140));
            content_iv = (ImageView) view.findViewById(R.id.notice_content_iv);
            content_iv.setLayoutParams(lParams);
            content_tv = (TextView) view.findViewById(R.id.notice_content_str);
            content_tv.setLineSpacing(Utils.getRealPixel(10), 1);
            redSpot = (ImageView) view.findViewById(R.id.notice_replay_red_spot);

            replayLayout = (LinearLayout) view.findViewById(R.id.notice_iv_layout);
            replayLayout.setOnClickListener(mListener);

            timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
            timeLayout.setOnClickListener(mListener);
            user_name.setOnClickListener(mListener);
        }

        /**
         * The avatar, the time row and the name open the sender. The reply area forwards the
         * notice together with the red dot. A click on the whole row reports the notice and then
         * hides the dot. Nothing happens while no listener is set.
         */
        private View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == user_iv) {
                    if (listner != null) {
                        listner.OnclickIcon(tagInfo);
                    }
                } else if (v == replayLayout) {
                    if (listner != null) {
                        listner.OnClickReplay(tagInfo, redSpot);
                    }
                } else if (v == item) {
                    if (listner != null) {
                        listner.OnclickNoticeItem(tagInfo);
                        listner.OnclickSpot(redSpot);
                    }
                } else if (v == timeLayout) {
                    if (listner != null) {
                        listner.OnclickIcon(tagInfo);
                    }
                } else if (v == user_name) {
                    if (listner != null) {
                        listner.OnclickIcon(tagInfo);
                    }
                }
            }
        };
    }

    public interface OnclickCircleNoticeItemListner {
        //点击Item回复
        void OnclickNoticeItem(PageDataInfo.ReplayPageInfo info);

        //点击头像进入详情
        void OnclickIcon(PageDataInfo.ReplayPageInfo info);

        //点击回复气泡
        void OnClickReplay(PageDataInfo.ReplayPageInfo info, View view);

        //隐藏红点
        void OnclickSpot(View view);
    }

    /**
     * Replaces any previous listener; the holders read the field on each click, so this takes
     * effect immediately.
     */
    public void setOnclickNoticeItem(OnclickCircleNoticeItemListner listner) {
        this.listner = listner;
    }

    public void pauseLoader() {
        if (mLoader != null) {
            mLoader.pause();
        }
    }

    public void resumeLoader() {
        if (mLoader != null) {
            mLoader.resume();
        }
    }

    public void closeLoader() {
        if (mLoader != null) {
            mLoader.close();
        }
    }
}
