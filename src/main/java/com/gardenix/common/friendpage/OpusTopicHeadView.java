/*
 * Builds, entirely in code, a topic page header: a 320-pixel image banner with a prompt and a join
 * button, followed by an upload status strip that stays hidden until shown. setSendData binds one
 * PostOpusManager.PostOpusInfo to the strip and shows its text, thumbnail and sending or failed
 * state, while upFail switches the strip to the failed state. The click handlers set up by
 * initListener act on that bound item: the resend icon requeues it through PostOpusManager, and
 * the cancel icon asks for confirmation before cancelling it and hiding the strip. progressBar is
 * public so callers can push upload progress into it.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.utils.Utils;

public class OpusTopicHeadView extends LinearLayout {
	public final int MP = LayoutParams.MATCH_PARENT;
	public final int WC = LayoutParams.WRAP_CONTENT;
	/**
	 * Outer vertical column that holds both the banner and the status strip; its 18-pixel bottom
	 * padding separates the header from whatever follows.
	 */
	private LinearLayout llayout;
	private RelativeLayout mContainer;
	public ImageView ivHeadBg;
	private ImageView ivCameraIcon;
	public LinearLayout btnContainer;
	private TextView tvJoin;
	private TextView tvTips;
	
	
	/**
	 * Status strip, created GONE and public so the owner can show it when a post starts; nothing
	 * in this class makes it visible.
	 */
	public LinearLayout postLayout;
	private LinearLayout postLayout1;
	private ImageView ivPostContentImg;
	private TextView tvPostContent;
	private LinearLayout contentLayout;
	private TextView tvPostState;
	
	private ImageView ivReSend;
	private ImageView ivCancel;
	/**
	 * Horizontal bar with a maximum of 100, so callers should pass percentages; upFail resets it
	 * to 0.
	 */
	public ProgressBar progressBar;
	
	public OpusTopicHeadView(Context context) {
		super(context);
		initView(context);
	}
	
	public OpusTopicHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public OpusTopicHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	/**
	 * Called from every constructor, so the views and listeners exist before any setter runs; all
	 * sizes go through Utils.getRealPixel.
	 */
	private void initView(Context context) {
		setBackgroundColor(0xffffff);
		setOrientation(LinearLayout.VERTICAL);
		
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(MP, WC);
		llayout.setPadding(0, 0, 0, Utils.getRealPixel(18));
		llayout.setLayoutParams(llayoutParams);
		
		// Header area with background image, tips and join button
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(320));
		mContainer = new RelativeLayout(context);
		mContainer.setLayoutParams(containerParams);
		ivHeadBg = new ImageView(context);
		ivHeadBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ivHeadBg.setBackgroundColor(0xffa9a9a9);
		LinearLayout.LayoutParams ivHeadBgParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(320));
		mContainer.addView(ivHeadBg, ivHeadBgParams);
		
		tvTips = new TextView(context);
		// BELOW in btnContainerParams refers to this id 15, which places the join button 34 pixels
		// under the prompt; change both together.
		tvTips.setId(15);
		RelativeLayout.LayoutParams tvTipsParams = new RelativeLayout.LayoutParams(WC, WC);
		tvTips.setText("参与话题 表达自己");
		tvTips.setTextColor(Color.WHITE);
		tvTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		TextPaint tp = tvTips.getPaint();
		tp.setFakeBoldText(true);
		tvTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvTipsParams.topMargin = Utils.getRealPixel(124);
		mContainer.addView(tvTips, tvTipsParams);
		
		btnContainer = new LinearLayout(context);
		btnContainer.setBackgroundResource(R.drawable.opus_topic_btn_bg);
		// Fixed-width pill of 420 pixels, centered horizontally, holding the camera icon and the
		// join text side by side.
		RelativeLayout.LayoutParams btnContainerParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(420), WC);
		btnContainer.setOrientation(LinearLayout.HORIZONTAL);
		btnContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnContainerParams.addRule(RelativeLayout.BELOW, 15);
		btnContainerParams.topMargin = Utils.getRealPixel(34);
		btnContainer.setGravity(Gravity.CENTER);
		mContainer.addView(btnContainer, btnContainerParams);
		
		ivCameraIcon = new ImageView(context);
		LinearLayout.LayoutParams ivCameraParams = new LinearLayout.LayoutParams(WC, WC);
		ivCameraParams.gravity = Gravity.CENTER;
		ivCameraParams.rightMargin = Utils.getRealPixel(18);
		ivCameraIcon.setImageResource(R.drawable.opus_topic_camera_icon);
		btnContainer.addView(ivCameraIcon, ivCameraParams);
		
		tvJoin = new TextView(context);
		LinearLayout.LayoutParams tvJoinParams = new LinearLayout.LayoutParams(WC, WC);
		tvJoin.setTextColor(Color.WHITE);
		tvJoin.setTextColor(getResources().getColorStateList(R.drawable.textview_white_selector5));
		tvJoin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tvJoin.setText("参与");
		tvJoinParams.gravity = Gravity.CENTER;
		btnContainer.addView(tvJoin, tvJoinParams);
		
		llayout.addView(mContainer);
		// llayout is attached here and the status strip is appended to it afterwards, so the strip
		// sits directly under the banner inside the same padded column.
		addView(llayout);
		
		// Upload status area, hidden until a post is being sent
		postLayout = new LinearLayout(context);
		// The strip's 112 pixels are split between the 4-pixel progress bar and postLayout1, which
		// has height 0 and weight 1 and so gets the remaining 108.
		LinearLayout.LayoutParams postLayoutParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(112));
		postLayout.setBackgroundColor(Color.WHITE);
		postLayout.setVisibility(View.GONE);
		postLayout.setOrientation(LinearLayout.VERTICAL);
		llayout.addView(postLayout, postLayoutParams);
		
		postLayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams postLayout1Params = new LinearLayout.LayoutParams(MP, 0);
		postLayout1.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(10), Utils.getRealPixel(20), Utils.getRealPixel(10));
		postLayout1Params.weight = 1;
		postLayout1.setGravity(Gravity.CENTER_VERTICAL);
		postLayout1.setOrientation(LinearLayout.HORIZONTAL);
		postLayout.addView(postLayout1, postLayout1Params);
		
		ivPostContentImg = new ImageView(context);
		LinearLayout.LayoutParams ivPostContentParams = new LinearLayout.LayoutParams(Utils.getRealPixel(76), Utils.getRealPixel(76));
		postLayout1.addView(ivPostContentImg, ivPostContentParams);
		
		contentLayout = new LinearLayout(context);
		// Zero width with weight 1 gives the text column whatever is left between the 76-pixel
		// thumbnail and the resend and cancel icons, so long content is ellipsized instead of
		// pushing the icons out.
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(0, WC);
		contentLayoutParams.weight = 1;
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		postLayout1.addView(contentLayout, contentLayoutParams);
		
		tvPostContent = new TextView(context);
		LinearLayout.LayoutParams tvPostContentParams = new LinearLayout.LayoutParams(WC, WC);
		tvPostContentParams.leftMargin = Utils.getRealPixel(10);
		tvPostContentParams.rightMargin = Utils.getRealPixel(20);
		tvPostContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tvPostContent.setSingleLine();
		tvPostContent.setTextColor(0xff999999);
		// valueOf("END") resolves to TruncateAt.END, cutting the single line with an ellipsis at
		// its end.
		tvPostContent.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		contentLayout.addView(tvPostContent, tvPostContentParams);
		
		tvPostState = new TextView(context);
		LinearLayout.LayoutParams tvPostStateParams = new LinearLayout.LayoutParams(WC, WC);
		tvPostStateParams.leftMargin = Utils.getRealPixel(10);
		tvPostState.setSingleLine();
		tvPostState.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tvPostState.setTextColor(0xff333333);
		contentLayout.addView(tvPostState, tvPostStateParams);
		
		ivReSend = new ImageView(context);
		LinearLayout.LayoutParams ivReSendParams = new LinearLayout.LayoutParams(WC, WC);
		ivReSend.setImageResource(R.drawable.resend_icon_selector);
		// Shown when a failure is reported by setSendData or upFail, and hidden again once it is
		// clicked.
		ivReSend.setVisibility(View.GONE);
		postLayout1.addView(ivReSend, ivReSendParams);
		
		ivCancel = new ImageView(context);
		LinearLayout.LayoutParams ivCancelParams = new LinearLayout.LayoutParams(WC, WC);
		ivCancel.setImageResource(R.drawable.delete_post_content_selector);
		postLayout1.addView(ivCancel, ivCancelParams);
		
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(4));
		progressBar.setHorizontalScrollBarEnabled(true);
		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_color_horizontal));
		progressBar.setMax(100);
		postLayout.addView(progressBar, progressParams);
		
		initListener(context);
	}
	
	/**
	 * The item the strip currently shows; both click handlers do nothing until setSendData has set
	 * it.
	 */
	private PostOpusManager.PostOpusInfo curData;
	/**
	 * Expects non-null data, since its fields are read at once. Only the loading and fail states
	 * change the state text; for any other state the text and color from the previous binding
	 * stay. The thumbnail is decoded from imgPath at the same 76-pixel size as its box.
	 */
	public void setSendData(PostOpusManager.PostOpusInfo data) {
		curData = data;
		tvPostContent.setText(data.content);
		if (data.mState == PostOpusManager.STATUS_LOADING) {
			{
				tvPostState.setText("正在发送");
				tvPostState.setTextColor(0xff000000);
			}
		} else if (data.mState == PostOpusManager.STATUS_FAIL) {
			{
				ivReSend.setVisibility(VISIBLE);
				tvPostState.setTextColor(0xffff0000);
				tvPostState.setText("发送失败");
			}
		}
		ivPostContentImg.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(data.imgPath, Utils.getRealPixel(76)));
	}
	
	
	/**
	 * Switches to the failed state without touching curData, so a later resend click retries the
	 * item last passed to setSendData.
	 */
	public void upFail() {
		ivReSend.setVisibility(VISIBLE);
		tvPostState.setText("发送失败");
		progressBar.setProgress(0);
		tvPostState.setTextColor(0xffff0000);
	}
	
	private void initListener(Context context) {
		ivReSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != curData) {
					// postOpus removes any listed entry with the same id before adding it back, so
					// repeated resends leave a single list entry.
					PostOpusManager.getInstance().postOpus(curData);
					tvPostState.setText("正在发送");
					tvPostState.setTextColor(0xff000000);
					ivReSend.setVisibility(GONE);
				}
				
			}
		});
		
		ivCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != curData) {
					// The post is cancelled only from the positive button; the negative button has
					// a null listener and just closes the dialog.
					CustomAlertDialog dialog = new CustomAlertDialog(getContext());
					dialog.setText("", "确认删除");
					dialog.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// cancel() marks the item cancelled and removes it from the manager
							// list, so the upload handler's later checks skip listener calls; the
							// state text is then reset so the strip starts in the sending state
							// next time it is shown.
							curData.cancel();
							postLayout.setVisibility(GONE);
							tvPostState.setText("正在发送");
							tvPostState.setTextColor(0xff000000);
						}
					});
					dialog.setNegativeButton("取消", null);
					dialog.show();
				}
			}
		});
	}
}
