/*
 * Shows the header strip of a friend list that tracks one pending post upload. The strip holds the
 * post text, up to three thumbnails, a state label, a progress bar, and resend and cancel buttons.
 * The constructor builds the views and wires both buttons. Callers then push a post with
 * setSendData, report progress with setCompleteCount and report failure with upFail. Resend is
 * only accepted while the canClick flag is set, and a confirmed cancel hides the row; each button
 * notifies an optional listener.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.mypage.MyInfo;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class FriendListHead extends BasePage {

	/**
	 * Called after a confirmed cancel; set through setOnCancelClick.
	 */
	OnSomethingClickListener listener;
	/**
	 * Called after a resend tap reposts; set through setOnResendClick.
	 */
	OnSomethingClickListener listener1;

	/**
	 * Same values as Android's MATCH_PARENT (-1) and WRAP_CONTENT (-2) layout sizes.
	 */
	private int MP = -1;
	private int WC = -2;
	private LayoutInflater mInflater;
	private ImageView mCameraIcon;
	public ImageView postOpus;

	private TextView mText;
	private TextView mTopLine;
	public LinearLayout mDynamicLayout;

	private MyInfo mInfo;
	public RelativeLayout postLayout;
	private RelativeLayout avatarContainer;
	private LinearLayout contentLayout;
	private TextView tvPostContent;
	private TextView tvPostState;
	private ImageView ivPostContentImg;
	private ImageView ivPostContentImg2;
	private ImageView ivPostContentImg3;
	private ImageView ivReSend;
	private ImageView ivCancel;
	private ImageView ivSquareImg;
	public ProgressBar progressBar;
	private CustomGenericDialog cancelDialog;
	private LinearLayout postLayout1,postLayout2;
	private TextView tvName, tvBlank;
	private PostOpusManagerV2.PostOpusInfo curData;
	/**
	 * Set by a failed state and cleared by the resend handler before it posts, so a second tap
	 * does nothing until the next failure.
	 */
	private boolean canClick = false;

	public FriendListHead(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView1(context);
		initListener(context);
	}

	public FriendListHead(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FriendListHead(Context context) {
		this(context, null);
	}

	private void initView1(Context context) {
		mInflater = LayoutInflater.from(context);
		
		// Full-width, one-pixel-high view whose id anchors the inflated upload row directly below
		// it.
		mTopLine = new TextView(context);
		mTopLine.setId(R.id.friendlisthead_topimg_id);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, 1);
		addView(mTopLine, p);
		
		View v = mInflater.inflate(R.layout.opus_upload_progress_bar, null);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP,
				WC);
		p1.addRule(RelativeLayout.BELOW, mTopLine.getId());
		v.setBackgroundColor(0xffffffff);
		addView(v, p1);
		postLayout = (RelativeLayout) v
				.findViewById(R.id.progress_layout_opus);
		tvPostContent = (TextView) v.findViewById(R.id.progress_content_opus);
		tvPostState = (TextView) v.findViewById(R.id.progress_state_opus);
		ivPostContentImg = (ImageView) v
				.findViewById(R.id.progress_imageview01_opus);
		ivPostContentImg2 = (ImageView) v
				.findViewById(R.id.progress_imageview02_opus);
		ivPostContentImg3 = (ImageView) v
				.findViewById(R.id.progress_imageview03_opus);
		ivReSend = (ImageView) v.findViewById(R.id.progress_re_release_opus);
		ivCancel = (ImageView) v.findViewById(R.id.progress_cancel_opus);
		progressBar = (ProgressBar) v
				.findViewById(R.id.upload_progressbar_opus);
	}

	public MyInfo getInfo() {
		return mInfo;
	}

	// 设置上传的动态数据
	public void setSendData(PostOpusManagerV2.PostOpusInfo data) {
		curData = data;
		tvPostContent.setText(data.content);
		ivReSend.setVisibility(View.GONE);
		// States other than 5 and 3 leave the label, its color and canClick as the previous call
		// left them.
		if (data.mState == 5) {
			canClick = false;
			tvPostState.setText("正在发送");
			tvPostState.setTextColor(0xff000000);
		} else if (data.mState == 3) {
			ivReSend.setVisibility(View.VISIBLE);
			canClick = true;
			tvPostState.setTextColor(0xffff6666);
			tvPostState.setText("发送失败");
		}

		// Fewer than two images hide both of these, leaving only ivPostContentImg3; exactly two
		// hide only ivPostContentImg. With two images, the first shows in ivPostContentImg3 and
		// the second in ivPostContentImg2.
		ivPostContentImg2.setVisibility(View.VISIBLE);
		ivPostContentImg.setVisibility(View.VISIBLE);
		if (data.imgs.size() < 2) {
			ivPostContentImg2.setVisibility(View.GONE);
			ivPostContentImg.setVisibility(View.GONE);
		} else if (data.imgs.size() < 3) {
			ivPostContentImg.setVisibility(View.GONE);
		}
		// Images fill the views in reverse order, and any past the third are never decoded; each
		// is decoded at a size given by Utils.getRealPixel(76).
		for (int i = 0; i < data.imgs.size(); i++) {
			if (i == 0) {
				ivPostContentImg3.setImageBitmap(BitmapUtil
						.decodeBitmapInFileBySize(
								data.imgs.get(0).clipImagePath,
								Utils.getRealPixel(76)));
			} else if (i == 1) {
				ivPostContentImg2.setImageBitmap(BitmapUtil
						.decodeBitmapInFileBySize(
								data.imgs.get(1).clipImagePath,
								Utils.getRealPixel(76)));
			} else if (i == 2) {
				ivPostContentImg.setImageBitmap(BitmapUtil
						.decodeBitmapInFileBySize(
								data.imgs.get(2).clipImagePath,
								Utils.getRealPixel(76)));
			}
		}
	}

	// 设置上传失败
	public void upFail() {
		// Re-enables resend and empties the bar, so a retry starts from zero.
		canClick = true;
		ivReSend.setVisibility(View.VISIBLE);
		tvPostState.setText("发送失败");
		progressBar.setProgress(0);
		tvPostState.setTextColor(0xffff6666);

	}

	public void setResendVisiable(int visiable) {
		ivReSend.setVisibility(visiable);
	}

	// 设置为重新发送中的状态
	public void setResend() {
		ivReSend.setVisibility(View.GONE);
		tvPostState.setText("正在发送");
		tvPostState.setTextColor(0xff000000);
	}

	// 初始化监听事件
	private void initListener(Context context) {
		ivReSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is cleared first, so a quick double tap posts the same data only once.
				if(canClick){
					canClick = false;
					if (curData != null) {
						PostOpusManagerV2.getInstance().postOpus(curData);
						setResend();
						if (listener1 != null) {
							listener1.onClick(v);
						}
					}
				}
			}
		});
		ivCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curData != null) {
					// Kept in cancelDialog so dismissDialog can close it if the upload finishes
					// while it is open.
					cancelDialog = new CustomGenericDialog(
							getContext());
					CustomGenericDialog dialog = cancelDialog;
					dialog.setText("", "确认删除");
					dialog.setPositiveButton("确定",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// curData is read when the button is pressed, so this cancels
									// whatever post is current at that moment, not the one shown
									// when the dialog opened.
									curData.cancel();
									postLayout.setVisibility(View.GONE);
									if (listener != null) {
										listener.onClick(v);
									}
								}
							});
					dialog.setNegativeButton("取消", null);
					dialog.show();
				}
			}
		});
	}

	// 上传进度：已传 completed，共 total（新版页面调用）
	public void setCompleteCount(int completed, int total) {
		// Max is set before progress because ProgressBar clamps progress to the current max; with
		// the default max of 100, setting 150 of 200 first would store 100.
		progressBar.setMax(total);
		progressBar.setProgress(completed);
	}

	// 上传完成时关掉还开着的删除确认框
	public void dismissDialog() {
		if (cancelDialog != null) {
			cancelDialog.dismiss();
		}
	}

	// 监听回调 取消上传
	public void setOnCancelClick(OnSomethingClickListener l) {
		listener = l;
	}
	
	// 监听回调 设置重发
	public void setOnResendClick(OnSomethingClickListener l) {
		listener1 = l;
	}

}
