/*
 * Builds the header of a topic page: a 320-real-pixel block holding a cropped background picture,
 * bold tip text and a join button under it, followed by an inflated upload progress panel.
 * setSendData binds a pending post and shows its state text and up to three thumbnails, while
 * upFail and setResend switch the panel between its failed look and its sending look. Tapping
 * resend posts curData again through PostOpusManagerV2's shared instance; cancel asks for
 * confirmation before cancelling the post and hiding the panel. Each then notifies the listener
 * given through setOnResendClick or setOnCancelClick, and neither button does anything until
 * setSendData has stored a post.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class OpusTopicHeadView extends LinearLayout
{
	private int MP = LayoutParams.MATCH_PARENT;
	private int WC = LayoutParams.WRAP_CONTENT;
	
	private LayoutInflater mInflater;
	
	private LinearLayout llayout;
	public ImageView ivHeadBg;
	private TextView tvTips;
	public LinearLayout btnContainer;
	private ImageView ivCameraIcon;
	private TextView tvJoin;
	
	private RelativeLayout mContainer;
	private LinearLayout postLayout1;
	public RelativeLayout postLayout;  //进度条的外层RelativeLayout
	private ImageView ivPostContentImg;  //进度条图片
	private ImageView ivPostContentImg2; //进度条图片
	private ImageView ivPostContentImg3; //进度条图片
	private ImageView ivCancel;  //取消发送的按键
	private ImageView ivReSend; //重新发送的按键
	private TextView tvPostContent; //进度条文字描述
	private TextView tvBlank;
	private TextView tvPostState;  // 状态（正在发送、发送失败）
	public ProgressBar progressBar;// 进度条
	private LinearLayout contentLayout;
	
	/**
	 * Null until setSendData runs; both button handlers check it first.
	 */
	private PostOpusManagerV2.PostOpusInfo curData;
	
	

	public OpusTopicHeadView(Context context)
	{
		super(context);
		initView(context);
	}
	
	public OpusTopicHeadView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}	
	
	public OpusTopicHeadView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/** 
	* @Title: initView 
	* @Description: 初始化控件
	* @param context    
	* @return void   
	*/ 
	private void initView(Context context)
	{
		setBackgroundColor(0xffffff);
		setOrientation(LinearLayout.VERTICAL);
		
		// 背景布局
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				MP,WC);
		llayout.setLayoutParams(p);
		
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
				MP, Utils.getRealPixel(320));
		mContainer = new RelativeLayout(context);
		mContainer.setLayoutParams(p1);
		
		// 背景图片
		ivHeadBg = new ImageView(context);
		ivHeadBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
				MP, Utils.getRealPixel(320));
		mContainer.addView(ivHeadBg, p2);
		
		// “参与话题表达自己”的文字
		tvTips = new TextView(context);
		// 给话题文字添加一个id
		tvTips.setId(R.id.opustopicheadview_tips_id);
		RelativeLayout.LayoutParams p11 = new RelativeLayout.LayoutParams(
				WC, WC);
		tvTips.setText("参与话题 表达自己");
		tvTips.setTextColor(0xffffffff);
		tvTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		TextPaint tp = tvTips.getPaint(); 
        // Fake bold makes the paint draw thicker text without changing the font.
        tp.setFakeBoldText(true); 
		p11.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p11.topMargin = Utils.getRealPixel(124);
		mContainer.addView(tvTips,p11);
		
		// 按钮
		btnContainer = new LinearLayout(context);
		btnContainer.setBackgroundResource(R.drawable.opus_topic_btn_bg);
		RelativeLayout.LayoutParams p12 = new RelativeLayout.LayoutParams(
				Utils.getRealPixel(420), WC);
		btnContainer.setOrientation(LinearLayout.HORIZONTAL);
		p12.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// BELOW depends on the id set on tvTips above; without that id the rule would have no
		// anchor.
		p12.addRule(RelativeLayout.BELOW, tvTips.getId());
		p12.topMargin = Utils.getRealPixel(34);
		btnContainer.setGravity(Gravity.CENTER);
		mContainer.addView(btnContainer,p12);
		
		// 相机图标
		ivCameraIcon = new ImageView(context);
		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
				WC, WC);
		p3.gravity = Gravity.CENTER;
		p3.rightMargin = Utils.getRealPixel(18);
		ivCameraIcon.setImageResource(R.drawable.opus_topic_camera_icon);
		btnContainer.addView(ivCameraIcon,p3);
		
		// 参与的文字
		tvJoin = new TextView(context);
		LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(
				WC, WC);
		tvJoin.setTextColor(0xffffffff);
		tvJoin.setTextColor(0xffffffff);
		tvJoin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tvJoin.setText("参与");
		p4.gravity = Gravity.CENTER;
		btnContainer.addView(tvJoin,p4);
		
		llayout.addView(mContainer);
		addView(llayout);	
		
		// 进度条
		mInflater = LayoutInflater.from(context);
		// Inflated without a parent; p5 supplies match-parent width and wrap-content height when
		// it is added.
		View v = mInflater.inflate(R.layout.opus_upload_progress_bar, null);
		LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(
				MP, WC);
		v.setBackgroundColor(0xffffffff);
		addView(v, p5);
		
		// 初始化进度条布局
        postLayout = (RelativeLayout) v.findViewById(R.id.progress_layout_opus);
        
        // 初始化进度条描述文字布局
        tvPostContent = (TextView) v.findViewById(R.id.progress_content_opus);
        
        //初始化进度状态文字；
        tvPostState = (TextView) v.findViewById(R.id.progress_state_opus);
        ivPostContentImg = (ImageView) v.findViewById(R.id.progress_imageview01_opus);
        ivPostContentImg2 = (ImageView) v.findViewById(R.id.progress_imageview02_opus);
        ivPostContentImg3 = (ImageView) v.findViewById(R.id.progress_imageview03_opus);
        
        // 初始化重新发送按钮
        ivReSend = (ImageView) v.findViewById(R.id.progress_re_release_opus);
        // 初始化取消按钮
        ivCancel = (ImageView) v.findViewById(R.id.progress_cancel_opus);
        // 初始化进度条
        progressBar = (ProgressBar) v.findViewById(R.id.upload_progressbar_opus);
        // Must run after the lookups above, because the handlers use ivReSend and ivCancel.
        initListener(context);
	}
	
	
	/**
	 * 
	* @Title: setSendData 
	* @Description: 发送之前设置发送内容的view提示
	* @param data    
	* @return void   
	 */
	public void setSendData(PostOpusManagerV2.PostOpusInfo data)
	{
		curData = data;
		tvPostContent.setText(data.content);
		
        // Only states 5 and 3 change the text; any other value keeps the earlier state text, and
        // state 5 does not hide the resend icon.
        if (data.mState == 5) 
		{
        	tvPostState.setText("正在发送");
        	tvPostState.setTextColor(0xff000000);
		}
        else if(data.mState == 3)
		{
        	ivReSend.setVisibility(View.VISIBLE);
        	
        	tvPostState.setTextColor(0xffff6666);
        	tvPostState.setText("发送失败");
			
         }
		// Thumbnails fill from the right: the first image goes to ivPostContentImg3, the second to
		// ivPostContentImg2 and the third to ivPostContentImg. With 2 images, Img3 and Img2 show
		// and Img is hidden; with 0 or 1, only Img3 is kept.
		ivPostContentImg2.setVisibility(View.VISIBLE);
		ivPostContentImg.setVisibility(View.VISIBLE);
		if (data.imgs.size() < 2) 
		{
			ivPostContentImg2.setVisibility(View.GONE);
			ivPostContentImg.setVisibility(View.GONE);
		} 
		else if (data.imgs.size() < 3) 
		{
			ivPostContentImg.setVisibility(View.GONE);
		}

		// Indexes above 2 are ignored and each file is decoded at 76 real pixels; an empty list
		// decodes nothing, so Img3 keeps its earlier bitmap.
		for (int i = 0; i < data.imgs.size(); i++) 
		{
			if (i == 0) 
			{
				ivPostContentImg3.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(data.imgs.get(0).clipImagePath, Utils.getRealPixel(76)));
				
			} 
			else if (i == 1) 
			{
				ivPostContentImg2.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(data.imgs.get(1).clipImagePath, Utils.getRealPixel(76)));
			} 
			else if (i == 2) 
			{
				ivPostContentImg.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(data.imgs.get(2).clipImagePath, Utils.getRealPixel(76)));
			}
		}
	}
	
	public void upFail() {
		ivReSend.setVisibility(View.VISIBLE);
		tvPostState.setText("发送失败");
		// Progress goes back to 0, but the panel stays visible so the user can resend or cancel.
		progressBar.setProgress(0);
		tvPostState.setTextColor(0xffff6666);
		
	}
	
	/**
	 * Leaves the progress bar as it is; only the resend icon and the state text change.
	 */
	public void setResend() {
		ivReSend.setVisibility(View.GONE);
		tvPostState.setText("正在发送");
		tvPostState.setTextColor(0xff000000);
		
	}

	private void initListener(Context context)
	{
		ivReSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(curData != null)
				{
					// Post again first, then switch to the sending look and hide resend, and then
					// notify listener1 with the tapped view.
					PostOpusManagerV2.getInstance().postOpus(curData);
					tvPostState.setText("正在发送");
					tvPostState.setTextColor(0xff000000);
					ivReSend.setVisibility(GONE);
					if(listener1 != null)
					{
						listener1.onClick(v);
					}
				}
				
			}
		});
		ivCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(curData != null)
				{
					// A new dialog is built on each tap, and its positive handler reads curData
					// only when the user confirms.
					final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
					dialog.setText("", "确认删除");
					dialog.setPositiveButton("确定", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// After cancelling, the text is set back to "sending" so the hidden
							// panel is ready in that state next time; listener gets the positive
							// button's view.
							curData.cancel();
							postLayout.setVisibility(GONE);
							tvPostState.setText("正在发送");
							tvPostState.setTextColor(0xff000000);
							if(listener != null)
								listener.onClick(v);
						}
					});
					dialog.setNegativeButton("取消", null);
					dialog.show();
					
						
				}
				
			}
		});
	}
	/**
	 * listener is called after a confirmed cancel and listener1 after a resend; both may stay
	 * null.
	 */
	OnSomethingClickListener listener;
	OnSomethingClickListener listener1;
	public void setOnCancelClick(OnSomethingClickListener l)
	{
		listener = l;
	}
	public void setOnResendClick(OnSomethingClickListener l)
	{
		listener1 = l;
	}

}
