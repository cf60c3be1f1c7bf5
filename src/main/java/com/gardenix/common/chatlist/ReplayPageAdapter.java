/*
 * Binds a list of ReplayPageInfo records to rows of a list view. getView recycles ReplayPageItem
 * rows and hands each its record through setData, which fills the texts, a red spot and an
 * optional reply text or image, then starts avatar and content image loads on the adapter's single
 * ListViewImgLoader. Clicks on a row, its avatar or its reply button go to the one
 * OnclickReplayPageListner stored on the adapter. The host pauses, resumes and closes that shared
 * loader through the three loader methods at the end.
 */
package com.gardenix.common.chatlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.serverapi.PageDataInfo.ReplayPageInfo;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.List;

public class ReplayPageAdapter extends BaseAdapter {

    private Context context;

    /**
     * Stored by reference in the constructor, not copied, so changes callers make to this list
     * show up on the next getCount or getView call.
     */
    public List<ReplayPageInfo> infos;
    
    /**
     * One loader serves every row this adapter creates, so pausing or closing it affects image
     * loading for all rows at once.
     */
    private ListViewImgLoader mLVLoader;
    
    public ReplayPageAdapter(Context context, List<ReplayPageInfo> infos) {
        this.context = context;
        this.infos = infos;
        
        mLVLoader = new ListViewImgLoader();
        // The loader receives 1 * 1024 * 1024 = 1,048,576 as its memory cache size and 5 as its
        // visible item count; what they limit is decided inside ListViewImgLoader.
        mLVLoader.setMemoryCacheSize(1 * 1024 * 1024);
        mLVLoader.setVisibleItemCount(5);
    }
    
    @Override
    public int getCount() { return infos.size(); }

    @Override
    public Object getItem(int position) { return infos.get(position); }
    
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A recycled view is reused only when it is a ReplayPageItem; null or any other view type
        // gets a fresh row, so the cast below cannot fail.
        if(convertView == null || !(convertView instanceof ReplayPageItem))
            convertView = new ReplayPageItem(context);
        
        ReplayPageItem item = (ReplayPageItem)convertView;
        item.setData((ReplayPageInfo) infos.get(position));
        
        return item;
    }
 
    
    /**
     * Read when a click happens rather than captured when rows are built, so setting it after rows
     * exist still takes effect; while null, all clicks are ignored.
     */
    private OnclickReplayPageListner listner;
    
    /**
     * Row view that wraps the inflated replay_page_item layout and remembers the record it last
     * showed in reInfo, which the click handlers and image callbacks read.
     */
    public class ReplayPageItem extends LinearLayout {
        
        private ImageView user_iv;
        private TextView user_name;
        private TextView add_time;
        
        private ImageView content_iv;
        private TextView content_tv;
        
        private TextView title;
        
        private ImageView redSpot;
        private TextView replay;
        
        private TextView re_content_tv;
        private ImageView re_content_iv;
        
        /**
         * Stays null until the first setData call with a non-null record, so a click before that
         * passes null to the listener.
         */
        private ReplayPageInfo reInfo;

        public ReplayPageItem(Context context) {
            super(context);
            initView(context);
        }
        
        public ReplayPageItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }
        
        public ReplayPageItem(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView(context);
        }
        
        private void initView(Context context){
            // -1 by -1 is MATCH_PARENT in both directions, so the inflated layout fills this row.
            LayoutParams ll_lp = new LayoutParams(-1, -1);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.replay_page_item, null);
            this.addView(layout, ll_lp);
            
            user_iv = (ImageView) layout.findViewById(R.id.re_user_iv);
            user_iv.setOnClickListener(myListener);
            
            user_name = (TextView) layout.findViewById(R.id.re_user_name);
            add_time = (TextView) layout.findViewById(R.id.re_add_time);
            
            title = (TextView) layout.findViewById(R.id.re_content_title);
            
            re_content_tv = (TextView) layout.findViewById(R.id.re_content_str);
            re_content_tv.setLineSpacing(Utils.getRealPixel(10), 1f);
            
            re_content_iv = (ImageView) layout.findViewById(R.id.re_content_img);
            
            // The content image is forced to a square of getRealPixel(140), the same size later
            // passed to its image load.
            ll_lp = new LayoutParams(Utils.getRealPixel(140), Utils.getRealPixel(140));
            content_iv = (ImageView) layout.findViewById(R.id.content_iv);
            content_iv.setLayoutParams(ll_lp);
            
            content_tv = (TextView) layout.findViewById(R.id.content_str);
            content_tv.setLineSpacing(Utils.getRealPixel(10), 1f);
            
            redSpot = (ImageView) layout.findViewById(R.id.replay_red_spot);
            
            replay = (TextView) layout.findViewById(R.id.replay);
            replay.setOnClickListener(myListener);
            
            // A row click reports the record first and then the red-spot view, always in that
            // order and only when a listener is set.
            setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(listner != null){
                        listner.OnclickReplayItem(reInfo);
                        listner.OnclickSpot(redSpot);
                    }
                }
            });
        }
        
        public void setData(ReplayPageInfo info) {
            // Binding is skipped when the same object is passed again, compared by identity, so a
            // field changed in place on that object is not redrawn until a different object is
            // bound; null leaves the row unchanged.
            if(info != null && info != reInfo){
                reInfo = info;
                
                content_tv.setText("");
                if(info.content_str != null){
                    SmileyParser parser = new SmileyParser(getContext());
                    content_tv.setText(parser.replace4List(reInfo.content_str));
                }
                
                // Null names, times and titles leave whatever the previous record put in these
                // views, because these views are not cleared first.
                if(reInfo.user_name != null)
                    user_name.setText(reInfo.user_name);
                if(reInfo.add_time != null)
                    add_time.setText(reInfo.add_time);
                
                if(reInfo.title != null)
                    title.setText(reInfo.title);
                
                // "0" shows the red spot, any other non-null value hides it, and null leaves the
                // spot as the previous binding set it.
                if(reInfo.is_read != null)
                    if("0".equals(reInfo.is_read))
                        redSpot.setVisibility(View.VISIBLE);
                    else
                        redSpot.setVisibility(View.GONE);
                
                // Both reply views are cleared and hidden first so a recycled row never shows the
                // last record's reply; then comment_type "1" shows the reply string as text, "2"
                // shows a bitmap built from it, and any other value keeps both hidden.
                re_content_tv.setText("");
                re_content_tv.setVisibility(View.GONE);
                re_content_iv.setImageBitmap(null);
                re_content_iv.setVisibility(View.GONE);
                
                if("1".equals(reInfo.comment_type)){
                    if(!TextUtils.isEmpty(reInfo.re_content_str)){
                        re_content_tv.setVisibility(View.VISIBLE);
                        SmileyParser parser = new SmileyParser(getContext());
                        re_content_tv.setText(parser.replace4List(reInfo.re_content_str));
                    }else{
                        re_content_tv.setVisibility(View.GONE);
                    }
                }else if("2".equals(reInfo.comment_type)){
                    if(!TextUtils.isEmpty(reInfo.re_content_str)){
                        SmileyParser parser = new SmileyParser(getContext());
                        Bitmap bmp = parser.replaceCustomSmiley(reInfo.re_content_str);
                        re_content_iv.setVisibility(View.VISIBLE);
                        re_content_iv.setImageBitmap(bmp);
                    }else{
                        re_content_iv.setVisibility(View.GONE);
                    }
                }
                
                // The avatar is blanked to the placeholder background before loading, so the
                // previous record's avatar is not shown while the new one downloads.
                user_iv.setImageBitmap(null);
                user_iv.setBackgroundResource(R.drawable.notice_user_img_bg);
                if(!TextUtils.isEmpty(reInfo.user_img_url)){
                    // The image view's hash code goes in as the first argument and
                    // getRealPixel(120) as the size.
                    mLVLoader.loadImage(user_iv.hashCode(), reInfo.user_img_url, Utils.getRealPixel(120), new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String url, int downloadedSize, int totalSize) {}
                        
                        @Override
                        public void onFinish(String url, String file, Bitmap bmp) {
                            // reInfo is replaced on each rebind, so a download that finishes after
                            // the row moved to another record carries a different URL and is
                            // dropped; a matching bitmap is passed through
                            // BitmapUtil.toRoundBitmap before display.
                            if(bmp != null && url.equals(reInfo.user_img_url)){
                                Bitmap bitmap = BitmapUtil.toRoundBitmap(bmp);
                                user_iv.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
                
                content_iv.setImageBitmap(null);
                content_iv.setBackgroundColor(0xffededed);
                // Same pattern as the avatar: a grey 0xffededed placeholder, then a load whose
                // onFinish drops any URL that no longer matches the current record.
                if(!TextUtils.isEmpty(reInfo.content_url)){
                    mLVLoader.loadImage(content_iv.hashCode(), reInfo.content_url, Utils.getRealPixel(140), new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String url, int downloadedSize, int totalSize) {}
                        
                        @Override
                        public void onFinish(String url, String file, Bitmap bmp) {
                            if(bmp != null && url.equals(reInfo.content_url)){
                                content_iv.setImageBitmap(bmp);
                            }
                        }
                    });
                }
            }
        }
        
        /**
         * Shared by the avatar and the reply button and told apart by view identity; each passes
         * the current record, and a reply click also passes the red-spot view.
         */
        private OnClickListener myListener = new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(v == user_iv){
                    if(listner != null)
                        listner.OnclickIcon(reInfo);
                }else if(v == replay){
                    if(listner != null){
                        listner.OnClickReplay(reInfo,redSpot);
                    }
                }
            }
        };
    }
    
    public void setOnclickReplayPage(OnclickReplayPageListner listner) {
        this.listner = listner;
    }
    
    /**
     * OnclickSpot is always called with the row's red-spot ImageView, and OnClickReplay receives
     * that same view as infoView.
     */
    public interface OnclickReplayPageListner {
        public void OnclickIcon(ReplayPageInfo info);
        public void OnclickSpot(View v);
        public void OnclickReplayItem(ReplayPageInfo info);
        public void OnClickReplay(ReplayPageInfo info, final View infoView);
        
    }
    
    /**
     * These three calls act on the one loader every row uses, so each affects image loading for
     * the whole list.
     */
    public void pauserLoader() {
        if (mLVLoader != null) {
            mLVLoader.pause();
        }
    }
    
    public void resumeLoader() {
        if (mLVLoader != null) {
            mLVLoader.resume();
        }
    }
    
    public void closeLoader() {
        if (mLVLoader != null) {
            mLVLoader.close();
        }
    }
}
