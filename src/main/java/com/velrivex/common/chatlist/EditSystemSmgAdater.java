package com.velrivex.common.chatlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.velrivex.common.serverapi.PageDataInfo.SystemMsgInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.List;

/**
 * Adapter for system messages. Each row is a SystemItem, and all rows share one image loader.
 */
public class EditSystemSmgAdater extends BaseAdapter {
    
    private Context context;

    /**
     * getCount and getView read this list directly. After changing it, callers must call
     * notifyDataSetChanged.
     */
    public List<SystemMsgInfo> infos;
    
    private ListViewImgLoader loader;
    
    public EditSystemSmgAdater(Context context, List<SystemMsgInfo> data) {
        this.context = context;
        this.infos = data;
        
        loader = new ListViewImgLoader();
        // The memory cache is 1 * 1024 * 1024 = 1,048,576 bytes.
        loader.setMemoryCacheSize(1 * 1024 * 1024);
        loader.setVisibleItemCount(6);
    }
    
    @Override
    public int getCount() { return infos.size(); }
    
    @Override
    public Object getItem(int position) { return infos.get(position); }
    
    @Override
    public long getItemId(int position) { return position; }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A recycled view is reused only when it is a SystemItem.
        if(convertView == null || !(convertView instanceof SystemItem))
            convertView = new SystemItem(context);
        
        SystemItem item = (SystemItem)convertView;
        item.setData(infos.get(position));
        
        return item;
    }
    
    /**
     * While this is null, row taps are ignored.
     */
    private OnclickEditSystemItemListener mListener;
    
    public interface OnclickEditSystemItemListener{
        /**
         * v is the row's red spot view, not the row itself.
         */
        public void onClickItem(View v, SystemMsgInfo info);

        /** The row's check box was ticked (edit mode). */
        public void isCheck(SystemMsgInfo info);

        /** The row's check box was cleared (edit mode). */
        public void isNotCheck(SystemMsgInfo info);
    }
    
    public void setOnclickEditSystemItemListener(OnclickEditSystemItemListener mListener) {
        this.mListener = mListener;
    }
    
    public class SystemItem extends LinearLayout {
        private TextView title;
        private TextView time;
        
        private TextView comment;
        
        private ImageView content_iv;
        private TextView content_tv;
        
        private ImageView redSpot;

        private CheckBox mCheckBox;
        private boolean mBinding;
        
        private SystemMsgInfo cacheInfo;
        
        public SystemItem(Context context) {
            super(context);
            initView(context);
        }

        public SystemItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }
        
        public SystemItem(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView(context);
        }

        private void initView(Context context){
            LayoutParams ll_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.system_sms_list_item, null);
            this.addView(layout, ll_lp);

            title = (TextView) layout.findViewById(R.id.system_title);
            time = (TextView) layout.findViewById(R.id.system_time);
            comment = (TextView) layout.findViewById(R.id.system_comment);
            comment.setLineSpacing(Utils.getRealPixel(10), 1f);
            
            content_tv = (TextView) layout.findViewById(R.id.system_str);
            content_tv.setLineSpacing(Utils.getRealPixel(10), 1f);
            
            // Fixed at 140 by 140 scaled pixels, the same size passed to the loader.
            ll_lp = new LayoutParams(Utils.getRealPixel(140), Utils.getRealPixel(140));
            content_iv = (ImageView) layout.findViewById(R.id.system_iv);
            content_iv.setLayoutParams(ll_lp);
            
            redSpot = (ImageView) layout.findViewById(R.id.system_spot);

            // 编辑状态(visicheck 1)时显示, 勾选状态保存在 isSelect
            mCheckBox = (CheckBox) layout.findViewById(R.id.system_check);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mListener == null || cacheInfo == null || mBinding)
                        return;
                    if (isChecked)
                        mListener.isCheck(cacheInfo);
                    else
                        mListener.isNotCheck(cacheInfo);
                }
            });
            
            this.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The red spot is passed so the listener can hide it once the message is read.
                    if(mListener != null)
                        mListener.onClickItem(redSpot, cacheInfo);
                }
            });
        }
        
        /**
         * Returns early for null or for the object already bound, so unchanged rows are not
         * reloaded.
         */
        private void setData(SystemMsgInfo info){
            if(info != null) {
                mBinding = true;
                mCheckBox.setVisibility(info.visicheck == 1 ? View.VISIBLE : View.GONE);
                mCheckBox.setChecked(info.isSelect == 1);
                mBinding = false;
            }
            if(info == null || info == cacheInfo || info == null)
                return ;
            cacheInfo = info;
            
            title.setText(cacheInfo.title);
            time.setText(cacheInfo.add_time);
            // An empty comment hides its line entirely instead of leaving a blank gap.
            if(TextUtils.isEmpty(cacheInfo.comment))
                comment.setVisibility(View.GONE);
            else {
                comment.setVisibility(View.VISIBLE);
                comment.setText(cacheInfo.comment);
            }
            // Only "0" or "1" change the spot. Any other value keeps the state from the row's
            // previous binding.
            if("0".equals(cacheInfo.is_read))
                redSpot.setVisibility(View.VISIBLE);
            else if("1".equals(cacheInfo.is_read))
                redSpot.setVisibility(View.GONE);
            
            content_tv.setText(cacheInfo.content);
            
            // The image stays hidden unless the item has an img URL.
            content_iv.setVisibility(View.GONE);
            content_iv.setImageBitmap(null);
            if(!TextUtils.isEmpty(cacheInfo.img)){
                content_iv.setVisibility(View.VISIBLE);
                // The callback checks the URL still bound to this row.
                final String img_url = cacheInfo.img;
                loader.loadImage(content_iv.hashCode(), img_url, Utils.getRealPixel(140), new DnImg.OnDnImgListener() {
                    @Override
                    public void onProgress(String url, int downloadedSize, int totalSize) {}
                    
                    @Override
                    public void onFinish(String url, String file, Bitmap bmp) {
                        if(bmp != null && cacheInfo != null && url.equals(cacheInfo.img))
                            content_iv.setImageBitmap(bmp);
                    }
                });
            }else
                content_iv.setVisibility(View.GONE);
        }
    }
    
    /**
     * Stops image loading; resumeLoader restarts it.
     */
    public void pauseLoader() {
        if (loader != null) {
            loader.pause();
        }
    }
    
    public void resumeLoader() {
        if (loader != null) {
            loader.resume();
        }
    }
    
    /**
     * Closes the shared loader. Nothing in this adapter reopens it.
     */
    public void closeLoader() {
        if (loader != null) {
            loader.close();
        }
    }
    
    
}
