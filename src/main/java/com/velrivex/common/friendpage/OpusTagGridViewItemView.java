/*
 * Shows one interest tag as a grid cell: a square background picture, a grey mask over it and a
 * centred foreground icon stacked in a relative layout, with a selection badge in the top-right
 * corner and the tag name underneath. setData resets the cell to its defaults and starts two
 * asynchronous loads through the given loader; only a loaded background turns round and reveals
 * the mask. Selection and top-margin changes are not applied directly but posted to a Handler as
 * message codes 1 to 4, so they run on the thread that created the view rather than the caller's
 * thread.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

public class OpusTagGridViewItemView extends RelativeLayout
{ 
	/*控件*/
	private ImageView ivBgImage;    // 背景图片
	/**
	 * Stays hidden until a background bitmap arrives; selection only swaps its background between
	 * grey and red, never its visibility.
	 */
	private RoundedImageView ivMask;// 背景灰色区域
	private ImageView ivPreIcon;    // 前景图片
	private TextView  tvTagName; // 标签名称
	public ImageView ivSelectIcon; // 选中、不选中的图标
	
	/*系数*/
	private int MP = LayoutParams.MATCH_PARENT;
	private int WC = LayoutParams.WRAP_CONTENT;
	
	/**
	 * Its layout params are RelativeLayout.LayoutParams, and the handler's margin messages cast to
	 * exactly that type.
	 */
	public LinearLayout llayout;
	private RelativeLayout rlayout;
	
	
	public OpusTagGridViewItemView(Context context) 
	{
		super(context);
		initialize(context);
	}
	
	public OpusTagGridViewItemView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize(context);
	}

	public OpusTagGridViewItemView(Context context, AttributeSet attrs,int defStyle) 
	{
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context)
	{
		setBackgroundColor(0xfff0f0f0);
		initView(context);
	}
	
	/**
	 * 初始化控件
	 * @param context
	 */
	private void initView(Context context)
	{
		// 全局控件
		llayout = new LinearLayout(context);
		// Same width as the picture square, so the centred tag name sits under the middle of the
		// picture.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				Utils.getRealPixel(176), WC);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(p);
		
		rlayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
				WC, WC);
		rlayout.setLayoutParams(p1);
		
		// 背景图片
		ivBgImage = new ImageView(context);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				Utils.getRealPixel(176),Utils.getRealPixel(176));
		// 设置默认的图片
		ivBgImage.setImageResource(R.drawable.avatar_icon_default_bg);
		rlayout.addView(ivBgImage,p2);
		
		// 背景图片的灰色区域
		ivMask = new RoundedImageView(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
				Utils.getRealPixel(176),Utils.getRealPixel(176));
		ivMask.setCornerRadius(90);
		ivMask.setVisibility(GONE);
		ivMask.setBackgroundResource(R.drawable.select_tag_mask_bg);
		rlayout.addView(ivMask,p3);
		
		// 前景图片
		ivPreIcon = new ImageView(context);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(
				Utils.getRealPixel(98),Utils.getRealPixel(98));
		ivPreIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ivPreIcon.setBackgroundColor(0xffffff);
		// Centred over the 176-pixel square formed by the background picture.
		p4.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlayout.addView(ivPreIcon,p4);
		
		// 选中、不选中的图标
		ivSelectIcon = new ImageView(context);
		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(
				WC, WC);
		p5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivSelectIcon.setVisibility(GONE);
		ivSelectIcon.setImageResource(R.drawable.opus_post_tag_select);
		rlayout.addView(ivSelectIcon,p5);
		
		llayout.addView(rlayout);
		//标签名称
		tvTagName = new TextView(context);
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(
				WC, WC);
		p11.gravity = Gravity.CENTER;
		tvTagName.setTextColor(0xff666666);
		tvTagName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tvTagName.setText("标签");
		p11.topMargin = Utils.getRealPixel(11);
		llayout.addView(tvTagName,p11);
		
		
		// Added without new params, so it keeps the RelativeLayout.LayoutParams set earlier that
		// the handler later casts.
		addView(llayout);
	}
	
	/**
	 * 该方法显示控件上的数据
	 */
	public void setData(PageDataInfo.InterestTagInfo info, ListViewImgLoader loader)
	{
		// A null info leaves the cell unchanged and never touches the loader; a non-null info
		// needs a non-null loader.
		if(info != null)
		{
			tvTagName.setText(info.tagName);
			// Clear the previous tag's pictures and mask first, so if a load fails or is slow the
			// cell shows the defaults instead of an earlier tag.
			ivBgImage.setImageResource(R.drawable.avatar_icon_default_bg);
			ivMask.setVisibility(GONE);
			ivPreIcon.setImageDrawable(null);
			
			// Each request is keyed by the target ImageView's hashCode and asks for a
			// 200-real-pixel size; a null bitmap keeps the default picture and leaves the mask
			// hidden.
			loader.loadImage(ivBgImage.hashCode(), info.bgIcon, Utils.getRealPixel(200), new DnImg.OnDnImgListener()
	      	{
				@Override
				public void onProgress(String url, int downloadedSize,int totalSize) 
				{
				}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) 
				{
					if (bmp != null) 
					{
						Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
						ivBgImage.setImageBitmap(roundBitmap);
						ivMask.setVisibility(VISIBLE);
					}
				}
	      	});
			
			loader.loadImage(ivPreIcon.hashCode(), info.preIcon, Utils.getRealPixel(200), new DnImg.OnDnImgListener()
	      	{
				@Override
				public void onProgress(String url, int downloadedSize,int totalSize) 
				{
				}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) 
				{
					if (bmp != null) 
					{
						ivPreIcon.setImageBitmap(bmp);
					}
				}
	      	});
			
		}
	}
	
	
	/**
	 * true posts message 3 (top margin of 72 real pixels), false posts message 4 (margin 0).
	 */
	public void setMergin(boolean b)
	{
		if(b == true)
		{
			handler.sendEmptyMessage(3);
		}else
		{
			handler.sendEmptyMessage(4);;
		}
	
	}
	
	/**
	 * 该方法设置标签的选中状态，供外界调用
	 */
	public void setSelectIconShow(boolean b)
	{
		if(b)
		{
			handler.sendEmptyMessage(1);
		}else
		{
			handler.sendEmptyMessage(2);
		}
	}
	
	/*消息机制，保证方法在主线程中运行*/
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Background is made INVISIBLE, not GONE, so it still sizes the wrap-content square;
			// the red mask is seen only if a loaded background already made the mask visible.
			if(msg.what == 1)//选中按钮展示、选中红色背景、隐藏背景图片
			{
				ivSelectIcon.setVisibility(VISIBLE);
				ivMask.setBackgroundResource(R.drawable.select_tag_red_bg);
				ivBgImage.setVisibility(INVISIBLE);
			}
			
			if(msg.what == 2)//隐藏选中按钮、选中半透明黑色、显示背景图片
			{
				ivSelectIcon.setVisibility(GONE);
		        ivMask.setBackgroundResource(R.drawable.select_tag_mask_bg);
		        ivBgImage.setVisibility(VISIBLE);
		        
			}
			
			if(msg.what == 3)
			{
				// Re-setting the params after changing the margin is what triggers a new layout
				// pass.
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)llayout.getLayoutParams();
				p.topMargin = Utils.getRealPixel(72);
				llayout.setLayoutParams(p);
			}
			if(msg.what == 4)
			{
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)llayout.getLayoutParams();
				p.topMargin = 0;
				llayout.setLayoutParams(p);
			}
		}
	};
	
}
