/*
 * Shows a horizontally scrolling strip of 74-unit image thumbnails built from a list of edit-image
 * entries, with one entry selected and highlighted. Entries of type 2 show an add-image button and
 * forward taps straight to the click listener, while other entries decode a thumbnail and become
 * the selection when tapped. Selecting walks every child, highlights the chosen one with the
 * border padding and a fixed colour, clears the rest, and reports the chosen position to the click
 * listener. Long presses report their position to a separate listener and cause the click that
 * follows to be ignored.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.List;

public class ImageSelectBar extends RelativeLayout {

    private Context mContext;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLinearLayout;
    private int mColor = 0xffabcedf;
    private int mBorder = 0;
    private ImageSelectBar.OnItemClick listener;
    private ImageSelectBar.OnItemLongClick longlistener;
    /**
     * Set by a long press; because the long-click handler returns false, Android still delivers a
     * click on release, and this flag makes the click handler skip that one click.
     */
    private boolean isLongClick = false;
    /**
     * When false, taps are ignored; long presses are still reported.
     */
    private boolean icCanClick = true;
    public ImageSelectBar(Context context) {
        super(context);
        init(context);
    }

    public ImageSelectBar(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }


    public ImageSelectBar(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mHorizontalScrollView = new HorizontalScrollView(context);
        mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
        addView(mHorizontalScrollView);
        mLinearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mHorizontalScrollView.addView(mLinearLayout,lp);
    }

    /**
     * 设置数据
     * @param imgs  图片数组
     */
    public void setData(final List<PageDataInfo.EditImageInfo> imgs) {
        // Any previous thumbnails are discarded, so each call rebuilds the strip from scratch.
        mLinearLayout.removeAllViews();
        for (int i=0;i<imgs.size();i++) {
            // A final copy of the loop index is needed so each item's listeners report their own
            // position.
            final int j=i;
            FrameLayout layout = new FrameLayout(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.getRealPixel(74),Utils.getRealPixel(74));
            lp.rightMargin = Utils.getRealPixel(20);
            mLinearLayout.addView(layout,lp);

            ImageView iv1 = new ImageView(mContext);
            if(imgs.get(i).type == 2) {
                iv1.setImageResource(R.drawable.edit_image_add_big_selector);
            } else {
                // Thumbnails are decoded at 80 by 80 from imgPath; add-button entries (type 2) use
                // a drawable instead and never decode a file.
                Bitmap bm = MyBitmapFactoryV2.decodeLargeBitmap(getContext(), imgs.get(i).imgPath, 80, 80);
                iv1.setImageBitmap(bm);
            }
            iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(Utils.getRealPixel(74),Utils.getRealPixel(74));
            layout.addView(iv1,lp1);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(icCanClick) {
                        if (isLongClick) {
                            isLongClick = false;
                        } else {
                            if (imgs.get(j).type == 2) {
                                if(listener != null) {
                                    listener.onClick(v, j);
                                }
                            } else  {
                                setItemSelect(v);
                            }
                        }
                    }
                }
            });
            layout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isLongClick = true;
                    if(longlistener != null) {
                        longlistener.onLongClick(view, j);
                    }
                    return false;
                }
            });
            // The first item starts with the highlight colour, without the border padding or a
            // listener call that setItemSelect would add.
            if(i==0) {
                layout.setBackgroundColor(0xff90a8d0);
            }
        }
    }


    public void setCanClick(boolean b) {
        icCanClick = b;
    }
    /**
     * Android's getChildAt returns null for an index with no child, and null matches no item, so
     * every highlight is then cleared without any listener call.
     */
    public void setItemSelect(int index) {
        try {
            setItemSelect(mLinearLayout.getChildAt(index));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setItemSelect(View v) {
        int count = mLinearLayout.getChildCount();
        for (int i=0; i<count; i++) {
            View s = mLinearLayout.getChildAt(i);
            if(s == null) {
                break;
            }
            // The click listener runs before the highlight is applied, with the item's index in
            // the strip.
            if(s.equals(v)) {
                if(listener != null) {
                    listener.onClick(v,i);
                }
                s.setPadding(mBorder,mBorder,mBorder,mBorder);
                s.setBackgroundColor(0xff90a8d0);
            } else {
                s.setPadding(0, 0, 0, 0);
                // Unselected items get a fully transparent background and no padding.
                s.setBackgroundColor(0x00ffffff);
            }
        }
    }

    /**
     * 设置选中的背景颜色
     * @param color 颜色值
     */
    public void setSelectColor(int color) {
        mColor = color;
    }

    /**
     * 设置选中的边沿
     * @param border 边沿大小
     */
    public void setBorder(int border) {
        mBorder = border;
    }

    public void setOnItemClickListener(ImageSelectBar.OnItemClick l) {
        listener = l;
    }

    public void setOnItemLongClickListener(ImageSelectBar.OnItemLongClick l) {
        longlistener = l;
    }
    public interface OnItemClick {
        void onClick(View v, int position);
    }
    public interface OnItemLongClick {
        void onLongClick(View v, int position);
    }
}
