/*
 * Builds one comment row entirely in code and binds a comment to it. The top row holds an avatar,
 * the author name with an optional reply-target name, the time, a hidden delete button and a
 * hidden like label; below it sits a content area that shows either text or an image. setData
 * fills all of this from a PageDataInfo.CmtInfo, loading images through ListViewImgLoader, and
 * records the bound comment in mInfo and the avatar URL in img_url. The image callbacks and the
 * handler use those two fields to skip stale results and to pick which content view to tint.
 * changeContentBg reads mInfo through the handler, so setData must run before it.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.MasterImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

public class CommentListItem extends BasePage {

	/**
	 * Short aliases for the layout size constants, used throughout initView.
	 */
	private int MP = LayoutParams.MATCH_PARENT;
	private int WC = LayoutParams.WRAP_CONTENT;

	/**
	 * The comment currently shown, set only by setData when given a non-null info. Image callbacks
	 * compare against it to spot a row that was rebound before its download finished.
	 */
	private PageDataInfo.CmtInfo mInfo;

	private MasterImageView ivIcon;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvReply;
	private TextView tvReplyName;
	public TextView tvContent;
	private TextView tvReplyContent;
	private ImageView ivContent;
	private ImageView ivTimeIcon;
	public LinearLayout llayout;
	private LinearLayout llayout1;
	public LinearLayout llayout11;
	private LinearLayout namelayout;
	private LinearLayout timelayout;
	private LinearLayout replylayout;
	public RelativeLayout contentLayout;
	public Button btnDel;
	private RelativeLayout rlayoutDel;
	private TextView tvZan;

	/**
	 * Message 17 gives the pressed tint, a semi-transparent grey. Message 18 restores the row's
	 * normal light colour. Type "1" tints the text view and any other type tints the image view,
	 * so mInfo must already be set when a message arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 17) {
				if (mInfo.type.equals("1")) {
					tvContent.setBackgroundColor(0x9f_e5_e5_e5);
				} else {
					ivContent.setBackgroundColor(0x9f_e5_e5_e5);
				}
			} else if (msg.what == 18) {
				if (mInfo.type.equals("1")) {
					tvContent.setBackgroundColor(0xfff7f7f7);
				} else {
					ivContent.setBackgroundColor(0xfff7f7f7);
				}
			}
		};
	};
	
	
	public CommentListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public CommentListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public CommentListItem(Context context) {
		super(context);
		initialize(context);
	}

	private void initialize(Context context) {
		// The outer colour is a shade darker than the inner block's colour, so the row's edges
		// show slightly darker around the comment block.
		setBackgroundColor(0xfff0f0f0);
		initView(context);
	}

	private void initView(Context context) {
		// The tree is llayout, a vertical column holding the header row llayout1 and then
		// contentLayout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MP, WC);
		llayout = new LinearLayout(context);
		llayout.setBackgroundColor(0xfff7f7f7);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(lp);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(MP, WC);
		llayout1 = new LinearLayout(context);
		llayout1.setOrientation(LinearLayout.HORIZONTAL);
		lp1.topMargin = Utils.getRealPixel(5);
		llayout1.setGravity(Gravity.CENTER_VERTICAL);
		llayout1.setLayoutParams(lp1);
		
		ivIcon = new MasterImageView(context);
		LinearLayout.LayoutParams iconlp = new LinearLayout.LayoutParams(Utils.getRealPixel(73),
				Utils.getRealPixel(73));
		iconlp.leftMargin = Utils.getRealPixel(28);
		iconlp.rightMargin = Utils.getRealPixel(16);
		ivIcon.setFocusable(false);
		llayout1.addView(ivIcon, iconlp);

		// Zero width with weight 1 lets the name/time column take all the width left after the
		// avatar, which pushes the delete holder and like label to the right edge.
		LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(0, WC);
		ll1.weight = 1;
		

		llayout11 = new LinearLayout(context);
		llayout11.setOrientation(LinearLayout.VERTICAL);
		llayout11.setLayoutParams(ll1);
		
		namelayout = new LinearLayout(context);
		LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(WC, 0);
		nlp.weight = 1;
		namelayout.setOrientation(LinearLayout.HORIZONTAL);
		namelayout.setLayoutParams(nlp);
		tvName = new TextView(context);
		LinearLayout.LayoutParams namelp = new LinearLayout.LayoutParams(WC, WC);
		tvName.setText("");
		namelp.rightMargin = Utils.getRealPixel(12);
		tvName.setTextColor(0xff_33_33_33);
		TextPaint tvNamePaint = tvName.getPaint();
		tvNamePaint.setFakeBoldText(true);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
		namelayout.addView(tvName, namelp);
		
		// The reply label and the reply-target name start hidden; setData shows both only when the
		// comment answers another one.
		tvReply = new TextView(context);
		LinearLayout.LayoutParams addlp = new LinearLayout.LayoutParams(WC, WC);
		addlp.rightMargin = Utils.getRealPixel(12);
		tvReply.setText("回复");
		tvReply.setTextColor(0xff_80_80_80);
		tvReply.setVisibility(View.GONE);
		tvReply.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
		namelayout.addView(tvReply, addlp);
		
		tvReplyName = new TextView(context);
		LinearLayout.LayoutParams addName = new LinearLayout.LayoutParams(WC, WC);
		tvReplyName.setText("");
		tvReplyName.setTextColor(0xff_33_33_33);
		tvReplyName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
		tvReplyName.setVisibility(View.GONE);
		// A long target name is cut to one line with an ellipsis, so the header row keeps its
		// height.
		tvReplyName.setSingleLine(true);
		tvReplyName.setEllipsize(TextUtils.TruncateAt.END);
		TextPaint tvReplyNamePaint = tvReplyName.getPaint();
		tvReplyNamePaint.setFakeBoldText(true);
		namelayout.addView(tvReplyName, addName);
				
		llayout11.addView(namelayout);
		
		timelayout = new LinearLayout(context);
		LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(WC, 0);
		timeLp.weight = 1;
		timelayout.setOrientation(LinearLayout.HORIZONTAL);
		timelayout.setLayoutParams(timeLp);
		ivTimeIcon = new ImageView(context);		
		ivTimeIcon.setVisibility(View.GONE);
		LinearLayout.LayoutParams icon = new LinearLayout.LayoutParams(WC, WC);
		icon.gravity = Gravity.CENTER_VERTICAL;
		ivTimeIcon.setImageResource(R.drawable.comment_addtime_cion);
		timelayout.addView(ivTimeIcon, icon);
		
		tvTime = new TextView(context);
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(WC, WC);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
		tvTime.setText("");
		tvTime.setTextColor(0xff_bb_bb_bd);
		timelayout.addView(tvTime, lp5);
		
		llayout11.addView(timelayout);
		
		llayout1.addView(llayout11);
		
		
		// The holder matches the header's height, so the CENTER_IN_PARENT rule centres the delete
		// button vertically. The button is hidden and public so the caller can set its text,
		// visibility and click handling.
		rlayoutDel = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlayout = new RelativeLayout.LayoutParams(WC, MP);
		rlayout.rightMargin = 20;
		rlayoutDel.setLayoutParams(rlayout);
		btnDel = new Button(context);	
		RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(WC, WC);
		btnLp.rightMargin = 20;
		btnLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnDel.setVisibility(View.GONE);
		btnDel.setBackgroundColor(Color.WHITE);
		btnDel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		rlayoutDel.addView(btnDel, btnLp);
		llayout1.addView(rlayoutDel);
		
		// The like label starts hidden, like the delete button.
		tvZan = new TextView(context);
		RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(WC, WC);
		tvLp.addRule(RelativeLayout.CENTER_VERTICAL);
		tvLp.rightMargin = 20;
		tvZan.setVisibility(View.GONE);
		tvZan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tvZan.setText("赞");
		llayout1.addView(tvZan, tvLp);
		
		llayout.addView(llayout1);

		contentLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(MP, WC);
		contentLayout.setLayoutParams(clp);
		tvContent = new TextView(context);
		RelativeLayout.LayoutParams tvClp = new RelativeLayout.LayoutParams(WC, WC);
		// The 120-unit left margin (64+28+28) lines the text up roughly under the name column.
		// That column starts at 28+73+16 = 117 units: avatar margin, avatar width and gap.
		tvClp.leftMargin = Utils.getRealPixel(64 + 28 + 28);
		tvClp.topMargin = Utils.getRealPixel(15);
		tvClp.bottomMargin = Utils.getRealPixel(50);
		tvClp.rightMargin = Utils.getRealPixel(32);
		tvContent.setGravity(Gravity.CENTER_VERTICAL);
		tvContent.setTextColor(0xff_4c_4c_4c);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tvContent.setLineSpacing(Utils.getRealPixel(15), 1.0f);
		contentLayout.addView(tvContent, tvClp);
		ivContent = new ImageView(context);
		// A fixed 250-unit square with FIT_CENTER keeps the picture's aspect ratio. It uses the
		// same width setData asks the loader for and the same left offset as the text.
		RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(
				Utils.getRealPixel(250), Utils.getRealPixel(250));
		lpContent.leftMargin = Utils.getRealPixel(28 + 28 + 64);
		lpContent.topMargin = Utils.getRealPixel(12);
		ivContent.setVisibility(View.GONE);
		ivContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
		contentLayout.addView(ivContent, lpContent);
		llayout.addView(contentLayout);
		addView(llayout);

		initListener(context);
	}

	private void initListener(Context context) {
		ivIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the avatar opens the user page first. Its setData is then called with
				// the author's id, but only if a comment has been bound.
				IPage ipage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, CommentListItem.this.getContext());
				AppContext.popup(ipage);
				if(mInfo != null){
					ipage.callMethod("setData", mInfo.userId);
				}
			}
		});
	}

	/**
	 * The avatar URL last requested for this row. It lets setData skip reloading an unchanged
	 * avatar and lets the avatar callback drop results meant for an earlier binding.
	 */
	private String img_url;

	/**
	 * A null info is ignored, so the row keeps its previous content. Type "1" shows text and type
	 * "2" shows an image; any other type leaves both content views as they were. The name, time,
	 * reply line and avatar are updated for every non-null info.
	 */
	public void setData(final PageDataInfo.CmtInfo info, SmileyParser parper,
			ListViewImgLoader mLoader) {
		if (info != null) {
			mInfo = info;
			tvName.setText(info.nickName);
			//写死判断,1为文字,2为图片
			if ("1".equals(info.type)) {
				tvContent.setVisibility(View.VISIBLE);
				ivContent.setVisibility(View.GONE);
				// Emoji replacement runs only when the parser finds emoji in the text; otherwise
				// the plain string is set.
				if (parper.hasEmojiSmileInContext(info.content)) {
					tvContent.setText(parper.replaceEmoji(info.content, 32));
				} else {
					tvContent.setText(info.content);
				}
			} else if ("2".equals(info.type)) {
				tvContent.setVisibility(View.GONE);
				ivContent.setVisibility(View.VISIBLE);
				// A bitmap the parser can build from the content itself takes priority; only when
				// there is none is info.url downloaded.
				Bitmap bmp = parper.replaceCustomSmiley(info.content);
				if (bmp != null) {
					ivContent.setImageBitmap(bmp);
				} else {
					// The old bitmap is cleared first so a reused row does not show the previous
					// comment's image while the download runs.
					ivContent.setImageBitmap(null);
					mLoader.loadImage(ivContent.hashCode(), info.url,
							Utils.getRealPixel(250),
							new DnImg.OnDnImgListener() {

								@Override
								public void onProgress(String id,
										int downloadSize, int totalSize) {
								}

								@Override
								public void onFinish(String id, String url,
										Bitmap bmp) {
									// A null result, or one for an earlier binding, keeps whatever
									// the image view already shows.
									if (bmp != null && info == mInfo)
										ivContent.setImageBitmap(bmp);									
								}
							});
				}
			}
			tvTime.setText(info.cmtTime);
			// The reply line needs both a target object and a non-empty target id. For example, a
			// target with cmtId "" hides the line.
			if(info.toCmtInfo != null && !TextUtils.isEmpty(info.toCmtInfo.cmtId)){
				tvReply.setVisibility(View.VISIBLE);
				tvReplyName.setVisibility(View.VISIBLE);
				tvReplyName.setText(info.toCmtInfo.nickName);
			}else{
				tvReply.setVisibility(View.GONE);
				tvReplyName.setVisibility(View.GONE);
			}
			// The avatar is reloaded only when the URL changes. Rebinding another comment by the
			// same user keeps the current bitmap and the master badge, since both are set only
			// inside this branch.
			if (!info.icon.equals(img_url)) {
				if(mInfo.kol == 1)
					ivIcon.isMastar(true);
				else ivIcon.isMastar(false);
				img_url = info.icon;
				// The avatar is cleared before the request so a recycled row shows no stale face.
				ivIcon.setImageBitmap(null);
				mLoader.loadImage(ivIcon.getHashCode(),
						info.icon, Utils.getRealPixel(76),
						new DnImg.OnDnImgListener() {

							@Override
							public void onProgress(String url,
									int downloadSize, int totalSize) {

							}

							@Override
							public void onFinish(String url, String file,
									Bitmap bmp) {
								if (bmp != null) {
									// A result for an earlier binding is ignored. Otherwise the
									// bitmap is rounded and shown only if it was loaded for this
									// binding's icon URL. Any other result clears the avatar.
									if (!info.icon.equals(img_url)) {
										return;
									}
									if(info.icon.equals(url)){
										Bitmap bm = BitmapUtil.toRoundBitmap(bmp);
										ivIcon.setImageBitmap(bm);
									}else{
										ivIcon.setImageBitmap(null);
									}
								}
							}
						});
			}
			
		}
	}

	public void changeContentBg(boolean isPressed) {
		// The tint is posted to the handler, not set directly, so it takes effect when the
		// handler's thread processes the message, not during this call.
		if (isPressed)
			handler.sendEmptyMessage(17);
		else
			handler.sendEmptyMessage(18);
	}
	
	public void showDialog(Context context, String header,String content,final OnClickListener listener){
		// The positive button runs the caller's listener and does not dismiss the dialog here;
		// only the negative button dismisses it.
		final CustomGenericDialog dialog = new CustomGenericDialog(context);
		dialog.setText(header, content);
		dialog.setPositiveButton("确定",listener);
		dialog.setNegativeButton("取消",  new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onClose(){
		// Does nothing beyond the base class's close handling.
		super.onClose();	
	}

}
