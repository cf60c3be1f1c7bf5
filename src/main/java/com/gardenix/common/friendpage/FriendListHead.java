/*
 * Builds in code the header of a friend list page: a cover image, a centred avatar with a name
 * under it, a hidden row that tracks one outgoing post, a grey spacer, and a button-like layout
 * for posting. setInfo fills the name and avatar from a MyInfo. setSendData and upFail drive the
 * post row from a PostOpusManager.PostOpusInfo, which is kept in curData so the resend and delete
 * clicks act on the item last shown. The views are stacked by RelativeLayout BELOW rules on ids
 * 1008, 1009 and 1010, so an id and the rules that name it must change together.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.mypage.MyInfo;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

public class FriendListHead extends BasePage {
	private ImageView ivSquareImg;

	public ImageView ivTopImg;
	public ImageView postOpus;
	private RelativeLayout avatarContainer;
	/**
	 * Starts GONE, and is hidden again once the user confirms deletion of the pending post.
	 */
	public LinearLayout postLayout;
	private ImageView ivPostContentImg;
	private TextView tvPostContent;
	private TextView tvPostState;
	private ImageView ivReSend;
	private LinearLayout contentLayout;
	private ImageView ivCancel;
	/**
	 * Its max is 100, so progress values are read as 0–100; upFail resets it to 0.
	 */
	public ProgressBar progressBar;


	private TextView tvName;

	public LinearLayout mDynamicLayout;
	private ImageView mCameraIcon;
	private TextView mText;
	/**
	 * Null until setSendData runs, and the resend and delete clicks do nothing while it is null.
	 */
	private PostOpusManager.PostOpusInfo curData;

	private TextView tvBlank;

	public static final int MP = LayoutParams.MATCH_PARENT;
	public static final int WC = LayoutParams.WRAP_CONTENT;
	private LinearLayout postLayout1;
	/**
	 * Only set by setInfo when both Info and its inner mInfo are non-null; it is passed on to the
	 * page opened by an avatar tap.
	 */
	private MyInfo mInfo;

	public FriendListHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public FriendListHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FriendListHead(Context context) {
		super(context);
		this.setBackgroundColor(0xffffff);
		initView(context);
		initListener(context);
	}

	/**
	 * Views are added in paint order, so the avatar block added after the cover is drawn on top of
	 * it.
	 */
	private void initView(Context context) {
		// top 封面图片
		{
			ivTopImg = new ImageView(context);
			ivTopImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// postLayout's BELOW rule names this id, so the post row sits under the 450-high
			// cover.
			ivTopImg.setId(1008);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(450));
			addView(ivTopImg, param);
		}

		//头像
		{
			RelativeLayout avatarLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(WC, WC);
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			param.topMargin = Utils.getRealPixel(128);
			// This has no BELOW rule, so with a top margin of 128 it overlaps the cover: the
			// 190-high avatar spans 128 to 318 of the cover's 450, and the name follows under it.
			addView(avatarLayout, param);

			//发布按钮
				postOpus = new ImageView(context);
				postOpus.setId(1);
				postOpus.setImageResource(R.drawable.post_opus_btn);
				param = new RelativeLayout.LayoutParams(WC, WC);
				param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				postOpus.setVisibility(View.GONE);
				addView(postOpus, param);

			{
				avatarContainer = new RelativeLayout(context);
				// Gives the container an id so tvName, a sibling in avatarLayout, can be placed
				// BELOW it; RelativeLayout rules only resolve between siblings.
				avatarContainer.setId(1001);
				avatarContainer.setBackgroundResource(R.drawable.opus_list_avatar_bg);
				param = new RelativeLayout.LayoutParams(Utils.getRealPixel(190),Utils.getRealPixel(190));
				param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				avatarLayout.addView(avatarContainer, param);

				ivSquareImg = new ImageView(context);
				ivSquareImg.setBackgroundResource(R.drawable.opus_list_avatar_border);

				ivSquareImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ivSquareImg.setPadding(Utils.getRealPixel(2), Utils.getRealPixel(2), Utils.getRealPixel(2), Utils.getRealPixel(2));

				// A 140 image centred in the 190 container leaves 25 on each side for the
				// container background, and the 2 padding lets the border background show around
				// the bitmap.
				param = new RelativeLayout.LayoutParams(Utils.getRealPixel(140), Utils.getRealPixel(140));
				param.addRule(RelativeLayout.CENTER_IN_PARENT);
				ivSquareImg.setImageResource(R.drawable.avatar_icon_default_bg);

				avatarContainer.addView(ivSquareImg, param);
			}

			//名字
			{
				tvName = new TextView(context);
				param = new RelativeLayout.LayoutParams(WC, WC);
				param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				param.addRule(RelativeLayout.BELOW, avatarContainer.getId());
				param.topMargin = Utils.getRealPixel(15);

				tvName.setTextColor(Color.WHITE);
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
				avatarLayout.addView(tvName, param);
			}

		}

		//发布内容view
			postLayout = new LinearLayout(context);
			postLayout.setId(1009);
			// Of the 112 height, the 4-high progress bar is fixed and the weighted row gets the
			// remaining 108.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(112));
			param.addRule(RelativeLayout.BELOW, 1008);
			postLayout.setBackgroundColor(Color.WHITE);
			postLayout.setVisibility(View.GONE);
			postLayout.setOrientation(LinearLayout.VERTICAL);
			addView(postLayout, param);

			postLayout1 = new LinearLayout(context);
			LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0);
			postLayout1.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(10), Utils.getRealPixel(20), Utils.getRealPixel(10));
			layoutparams1.weight = 1;
			postLayout1.setGravity(Gravity.CENTER_VERTICAL);
			postLayout1.setOrientation(LinearLayout.HORIZONTAL);
			postLayout.addView(postLayout1, layoutparams1);

			ivPostContentImg = new ImageView(context);
			LinearLayout.LayoutParams layoutparams2 = new LinearLayout.LayoutParams(
					Utils.getRealPixel(76), Utils.getRealPixel(76));
			postLayout1.addView(ivPostContentImg, layoutparams2);

			contentLayout = new LinearLayout(context);
			LinearLayout.LayoutParams layoutparams3 = new LinearLayout.LayoutParams(
					0,
					LayoutParams.WRAP_CONTENT);
			layoutparams3.weight = 1;
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setGravity(Gravity.CENTER_VERTICAL);
			postLayout1.addView(contentLayout, layoutparams3);

			tvPostContent = new TextView(context);
			LinearLayout.LayoutParams layoutparams4 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutparams4.leftMargin = Utils.getRealPixel(10);
			layoutparams4.rightMargin = Utils.getRealPixel(20);
			tvPostContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			tvPostContent.setSingleLine();
			tvPostContent.setTextColor(0xff999999);
			// Single line with an END ellipsis keeps the row at one text line however long the
			// post content is.
			tvPostContent.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			contentLayout.addView(tvPostContent, layoutparams4);

			tvPostState = new TextView(context);
			LinearLayout.LayoutParams layoutparams5 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutparams5.leftMargin = Utils.getRealPixel(10);
			tvPostState.setSingleLine();
			tvPostState.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tvPostState.setTextColor(0xff333333);
			contentLayout.addView(tvPostState, layoutparams5);

			ivReSend = new ImageView(context);
			LinearLayout.LayoutParams layoutparams6 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ivReSend.setImageResource(R.drawable.resend_icon_selector);
			// Hidden until a failed state is shown by setSendData or upFail.
			ivReSend.setVisibility(View.GONE);
			postLayout1.addView(ivReSend, layoutparams6);

			ivCancel = new ImageView(context);
			LinearLayout.LayoutParams layoutparams7 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ivCancel.setImageResource(R.drawable.delete_post_content_selector);
			postLayout1.addView(ivCancel, layoutparams7);

			// The horizontal style is needed for setProgress to draw a filling bar instead of a
			// spinner.
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Utils.getRealPixel(4));

			progressBar.setHorizontalScrollBarEnabled(true);
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_color_horizontal));
			progressBar.setMax(100);
			postLayout.addView(progressBar, layoutparams);



		//空白TextView
		{
			tvBlank = new TextView(context);
			tvBlank.setId(1010);
			param = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(20));
			// While postLayout is GONE, RelativeLayout follows postLayout's own BELOW rule, so the
			// spacer sits directly under the cover.
			param.addRule(RelativeLayout.BELOW, 1009);
			tvBlank.setBackgroundColor(0xfff0f0f0);
			addView(tvBlank, param);
		}

		//动态
		{
			mDynamicLayout = new LinearLayout(context);
			param = new RelativeLayout.LayoutParams(MP, WC);
			// Stacks the posting layout under the spacer, inset 20 on the left, right and bottom.
			param.addRule(RelativeLayout.BELOW,1010);
			param.leftMargin = Utils.getRealPixel(20);
			param.rightMargin = Utils.getRealPixel(20);
			param.bottomMargin = Utils.getRealPixel(20);
			mDynamicLayout.setGravity(Gravity.CENTER);
			mDynamicLayout.setBackgroundResource(R.drawable.opus_dynamic_bg_selector);
			mDynamicLayout.setOrientation(LinearLayout.HORIZONTAL);
			addView(mDynamicLayout,param);

			mCameraIcon = new ImageView(context);
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(WC, WC);
			param2.gravity = Gravity.CENTER;
			mCameraIcon.setImageResource(R.drawable.opus_dynamic_icon_selector);
			mDynamicLayout.addView(mCameraIcon, param2);
			
			mText = new TextView(context);
			param2 = new LinearLayout.LayoutParams(WC, WC);
			param2.gravity = Gravity.CENTER;
			param2.leftMargin = Utils.getRealPixel(20);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			// A colour state list, so the text colour follows the layout's pressed state in the
			// same way as its selector background.
			mText.setTextColor(getResources().getColorStateList(R.drawable.textview_opus_dynamic));
			TextPaint tp = mText.getPaint(); 
			tp.setFakeBoldText(true);
			mText.setText("发布动态");
			mDynamicLayout.addView(mText,param2);

		}
	}
	
	public MyInfo getInfo() {
		return mInfo;
	}
	/**
	 * Returns early, keeping the previous name and avatar, when Info or its inner info is null. An
	 * empty nickname leaves the old name in place. The picture is requested at 140, the avatar
	 * view's size, and a null bitmap in onFinish leaves the default avatar showing. mDnIng must
	 * not be null.
	 */
	public void setInfo(MyInfo Info, DnImg mDnIng) {
		if (Info == null || Info.mInfo == null) {
			return;
		}
		mInfo = Info;
		if (!TextUtils.isEmpty(mInfo.mInfo.nickName)) {
			tvName.setText(mInfo.mInfo.nickName);
		}
		mDnIng.dnImg(mInfo.mInfo.picture, Utils.getRealPixel(140), new DnImg.OnDnImgListener() {

			@Override
			public void onProgress(String url, int downloadedSize, int totalSize) {
			}
			
			@Override
			public void onFinish(String url, String file, Bitmap bitmap) {
				if (bitmap != null) {
					ivSquareImg.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
				}
			}
		});
	}

	/**
	 * data must not be null. State 5 shows the in-progress look and state 3 the failed look with
	 * the resend button. Any other state leaves the label and button as they were, but the content
	 * text and the 76-size thumbnail from imgPath are always refreshed.
	 */
	public void setSendData(PostOpusManager.PostOpusInfo data) {
		curData = data;
		tvPostContent.setText(data.content);
		// This branch hides ivReSend, so a button shown by an earlier failure does not stay
		// visible.
		if (data.mState == 5) {
			ivReSend.setVisibility(View.GONE);
			tvPostState.setText("正在发送");
			tvPostState.setTextColor(0xff000000);
		} else if (data.mState == 3) {
			ivReSend.setVisibility(View.VISIBLE);
			tvPostState.setTextColor(0xffff0000);
			tvPostState.setText("发送失败");
		}
		ivPostContentImg.setImageBitmap(
				BitmapUtil.decodeBitmapInFileBySize(data.imgPath, Utils.getRealPixel(76))
		);
	}

	/**
	 * Sets the failed look directly without reading curData, and drops the bar back to 0.
	 */
	public void upFail() {
		ivReSend.setVisibility(View.VISIBLE);
		tvPostState.setText("发送失败");
		progressBar.setProgress(0);
		tvPostState.setTextColor(0xffff0000);
	}

	private void initListener(Context context) {
		ivSquareImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts the tap, opens the page loaded for 1280065, then hands it mInfo, which is
				// still null if setInfo has not accepted any data yet.
				TongJi.add_using_count_id(R.integer.好朋友_点击自己的头像);
				IPage page = PageLoader.loadPage(1280065, getContext());
				((XAlien)getContext()).popupPage(page, true);
				page.callMethod("setMyInfo", mInfo);
			}
		});
		
		ivReSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (curData != null) {
					// Hands the same item back to PostOpusManager and switches to the in-progress
					// look at once, without waiting for any result.
					PostOpusManager.getInstance().postOpus(curData);
					ivReSend.setVisibility(View.GONE);
					tvPostState.setText("正在发送");
					tvPostState.setTextColor(0xff000000);
				}
			}
		});

		ivCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curData != null) {
					CustomAlertDialog dialog = new CustomAlertDialog(getContext());
					dialog.setText("", "确认删除");
					dialog.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancels the item and hides the whole post row; curData keeps its
							// reference, so it is not cleared here.
							curData.cancel();
							postLayout.setVisibility(View.GONE);
						}
					});
					dialog.setNegativeButton("取消", null);
					dialog.show();
				}
			}
		});
	}
}
