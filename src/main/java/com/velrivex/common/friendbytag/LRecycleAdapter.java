/*
 * Binds a list of CupidMatchListData rows to item views showing avatar, nickname, time, a sex icon
 * and a badge, plus a per-row checkbox that is visible only in edit mode. Selection state lives
 * outside the adapter, in MatchLikeListPage's static checkIndex list and isChooseAll flag. The
 * checkbox handler and isHasMore both update that state and then report the flag through
 * OnItemClickLitener.onCheckClick. Avatars load asynchronously through the shared
 * ListViewImgLoader, and the placeholder bitmap shows until each download finishes.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class LRecycleAdapter extends RecyclerView.Adapter<LRecycleAdapter.MyViewHolder> {
    Context mContext;
    ListViewImgLoader mLoader;
    /**
     * Stays true until isHasMore(false) is called; while it is true, selecting every loaded row
     * never sets isChooseAll, because more rows may still arrive.
     */
    boolean hasMoreData = true;
    /**
     * Backing list for the rows; getItemCount and every bind index straight into it by adapter
     * position.
     */
    ArrayList<CupidMatchListData> mLikeData = new ArrayList<CupidMatchListData>();
    /**
     * Placeholder shown in a row's avatar from the moment a new URL is bound until its download
     * finishes.
     */
    Bitmap bmap;
    /**
     * Fixed at construction; onBindViewHolder uses it to decide whether each row's checkbox is
     * shown.
     */
    boolean isEditing = false;
    AlphaAnimation alphaAnimation;// 透明渐变动画
    public LRecycleAdapter(Context context,ListViewImgLoader loader,Bitmap bmp,boolean edit){
        mContext = context;
        mLoader = loader;
        bmap = bmp;
        isEditing = edit;

        // Fades from fully transparent to opaque over 200 ms; one instance is shared by all rows
        // and played on a checkbox when it becomes checked. With fillAfter false, the view returns
        // to normal once the fade ends.
        alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(false);
    }
    /**
     * If no more data exists and the selected count equals the loaded count, marks all as chosen;
     * for example, 5 rows, 5 entries in checkIndex and b false set isChooseAll true. It never
     * clears the flag, and it reports the current flag to the listener either way.
     */
    public void isHasMore(boolean b){
        hasMoreData = b;
        if(mLikeData.size() == MatchLikeListPage.checkIndex.size() && !hasMoreData)
            MatchLikeListPage.isChooseAll = true;
        if(mOnItemClickLitener!=null){
            mOnItemClickLitener.onCheckClick(MatchLikeListPage.isChooseAll);
        }
    }
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    @Override
    public int getItemCount() {
        return mLikeData.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        RoundedImageView pic;
        TextView username;
        ImageView sex;
        TextView date;
        CheckBox checkbox;
        RelativeLayout checkbox_area;
        /**
         * URL last requested for this holder; it starts empty, so the first bind with a non-null
         * avatar always triggers a load.
         */
        String picUrl = "";
        ImageView master_sign;//大神标识

        public MyViewHolder(View view)
        {
            super(view);
            pic = (RoundedImageView) view.findViewById(R.id.pic);
            username = (TextView) view.findViewById(R.id.username);
            sex = (ImageView) view.findViewById(R.id.sex);
            date = (TextView) view.findViewById(R.id.date);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            checkbox_area = (RelativeLayout) view.findViewById(R.id.checkbox_area);
            master_sign = (ImageView)view.findViewById(R.id.master_sign);
        }
    }
    //填充onCreateViewHolder方法返回的holder中的控件
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Reloads only when the row's avatar differs from what this holder last showed, so
        // rebinding the same row keeps its image instead of flashing the placeholder; a null
        // picUrl matches only a null avatar.
        if(holder.picUrl == null ? mLikeData.get(position).avatar != null : !holder.picUrl.equals(mLikeData.get(position).avatar)){
            Log.i("onBindViewHolder", "1holder.picUrl:"+holder.picUrl);
            holder.pic.setImageBitmap(bmap);
            setimagedata(mLikeData.get(position).avatar, holder.pic, true);
            holder.picUrl = mLikeData.get(position).avatar;
            Log.i("onBindViewHolder", "2holder.picUrl:"+holder.picUrl);
            Log.i("onBindViewHolder", "mLikeData.get(position).avatar:"+mLikeData.get(position).avatar);
        }else{
            Log.i("onBindViewHolder", "onBindViewHolder");
        }
        // Concatenating with "" turns a null nickname or time into the text "null" instead of
        // throwing.
        holder.username.setText(""+mLikeData.get(position).nickname);
        holder.date.setText(""+mLikeData.get(position).time);
        // Comparing from the constant side means a null sex falls through to the male icon.
        if("女".equals(mLikeData.get(position).sex)){
            holder.sex.setBackgroundResource(R.drawable.user_female_icon);
        }else{
            holder.sex.setBackgroundResource(R.drawable.user_male_icon);
        }

        // The badge shows only when kol is exactly "1"; any other value, including null, hides it.
        if("1".equals(mLikeData.get(position).kol)){
            holder.master_sign.setVisibility(View.VISIBLE);
        }else{
            holder.master_sign.setVisibility(View.GONE);
        }
        //如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            // The click listener is attached only if a callback is already registered at bind
            // time; rows bound earlier get it when they are rebound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(v, position);
                }
            });
        }
        //选中按钮
        holder.checkbox_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A checked box is unchecked only if its position is found in checkIndex, which
                // also clears isChooseAll; an unchecked box adds its position, plays the fade, and
                // sets isChooseAll when all loaded rows are chosen and no more data exists.
                if (holder.checkbox.isChecked()) {
                    for (int i = 0; i < MatchLikeListPage.checkIndex.size(); i++) {
                        if (MatchLikeListPage.checkIndex.get(i) == position) {
                            holder.checkbox.setChecked(false);
                            MatchLikeListPage.isChooseAll = false;
                            MatchLikeListPage.checkIndex.remove(MatchLikeListPage.checkIndex.get(i));
                            holder.checkbox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
                            break;
                        }
                    }
                } else {
                    holder.checkbox.setChecked(true);
                    MatchLikeListPage.checkIndex.add(position);
                    holder.checkbox.setBackgroundResource(R.drawable.cupid_check_btn_check);
                    if(mLikeData.size() == MatchLikeListPage.checkIndex.size() && !hasMoreData)
                        MatchLikeListPage.isChooseAll = true;
                    holder.checkbox.startAnimation(alphaAnimation);
                }
                // The flag is reported after every tap so the page can keep its select-all state
                // in step.
                if(mOnItemClickLitener!=null){
                    mOnItemClickLitener.onCheckClick(MatchLikeListPage.isChooseAll);
                }
            }
        });
        // Recycled holders keep the previous row's checked state, so in edit mode the box is reset
        // first and re-checked only when this position appears in checkIndex.
        if(isEditing){
            holder.checkbox.setChecked(false);
            holder.checkbox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
            for (int i = 0; i < MatchLikeListPage.checkIndex.size(); i++) {
                if (MatchLikeListPage.checkIndex.get(i) == position) {
                    holder.checkbox.setChecked(true);
                    holder.checkbox.setBackgroundResource(R.drawable.cupid_check_btn_check);
                    break;
                }
            }
            holder.checkbox.setVisibility(View.VISIBLE);
        }else{
            holder.checkbox.setVisibility(View.GONE);
        }
    }
    //创建ViewHolder
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with a null parent, so the root's layout params are not resolved against the
        // RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.like_list_items, null);
        return new MyViewHolder(view);
    }
    //接口回调，响应RecyclerView的点击事件
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
        void onCheckClick(boolean isChooseAll);
    }
    /**
     * Does nothing for a null URL, leaving the current bitmap. Otherwise it passes the view's
     * hashCode to the loader, and onFinish applies only a result whose url matches the one
     * requested, rounding it through BitmapUtil when isround is true.
     */
    public void setimagedata(final String imgUrl,final ImageView mOpusImage,final boolean isround) {
        if(imgUrl != null){
            mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 150, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int downloadedSize, int totalSize) {
                }

                @Override
                public void onFinish(String url, String file, Bitmap bmp) {
                    if (imgUrl.equals(url)) {
                        if(isround){
                            bmp = BitmapUtil.toRoundBitmap(bmp);
                            mOpusImage.setImageBitmap(bmp);
                        }else{
                            mOpusImage.setImageBitmap(bmp);
                        }
                    }
                }
            });
        }
    }
}
