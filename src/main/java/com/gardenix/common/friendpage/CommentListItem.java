/*
 * Renders one comment row: an avatar, the commenter's name with an optional reply-to name, a
 * timestamp, and a body that is either parsed text or a smiley image. The constructors build the
 * whole view tree once through initView, which wires the avatar click only after every view
 * exists. setData fills those views from a PageDataInfo.CmtInfo and may run again on the same
 * item; it overwrites name, time, reply label and avatar each time, and stores the comment in
 * mInfo for the avatar click. changeContentBg highlights the body through a Handler, and
 * showDialog offers a confirm/cancel prompt.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

public class CommentListItem extends BasePage{
	/**
	 * Shorthands for the match-parent and wrap-content sizes used throughout initView.
	 */
	public final static int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	public final static int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Outer vertical card, inset 20 scaled units on each side, holding the header row (llayout1)
	 * above the body (contentLayout).
	 */
	public LinearLayout llayout;
	/**
	 * Name column of the header; zero width with weight 1 makes it take whatever width the avatar,
	 * delete container and like label leave.
	 */
	public LinearLayout llayout11;
	private LinearLayout replylayout;
	private ImageView ivIcon;
	private TextView tvName;
	private TextView tvTime;
	/**
	 * Body container; its background is the one changeContentBg switches.
	 */
	public RelativeLayout contentLayout;
	public TextView tvContent;
	private ImageView ivContent;
	
	private LinearLayout timelayout;
	private LinearLayout namelayout;
	private LinearLayout llayout1;
	private TextView tvReply;
	private TextView tvReplyName;
	private ImageView ivTimeIcon;
	/**
	 * Hidden on creation and given no text or listener here; showing it and handling taps happen
	 * outside this class.
	 */
	public Button btnDel;
	private RelativeLayout rlayoutDel;
	/**
	 * Comment from the last non-null setData call; while it is null the avatar click opens the
	 * page without passing a userId.
	 */
	private PageDataInfo.CmtInfo mInfo;
	
	/**
	 * Like label at the end of the header row, hidden on creation.
	 */
	private TextView tvZan;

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
		// Slightly darker than the card colour 0xfff7f7f7, so the card's side margins stand out
		// against it.
		setBackgroundColor(0xfff0f0f0);
		initView(context);
	}

	private void initView(Context context) {
		RelativeLayout.LayoutParams rlParams;
		LinearLayout.LayoutParams llParams;
		
		rlParams = new RelativeLayout.LayoutParams(MP, WC);
		llayout = new LinearLayout(context);
		llayout.setBackgroundColor(0xfff7f7f7);
		rlParams.rightMargin = Utils.getRealPixel(20);
		rlParams.leftMargin = Utils.getRealPixel(20);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(rlParams);
	
		// Header row, left to right: avatar, name column, delete container, like label.
		llParams = new LinearLayout.LayoutParams(MP, WC);
		llayout1 = new LinearLayout(context);
		llayout1.setOrientation(LinearLayout.HORIZONTAL);
		llParams.topMargin = Utils.getRealPixel(5);
		llayout1.setLayoutParams(llParams);
		
		ivIcon = new ImageView(context);	
		// Avatar is a fixed 70 by 70 square of scaled units, with 28 before it and 16 between it
		// and the name column.
		LinearLayout.LayoutParams iconParams =new LinearLayout.LayoutParams(Utils.getRealPixel(70),Utils.getRealPixel(70));
		ivIcon.setImageResource(R.drawable.avatar_icon_default_bg);
		iconParams.leftMargin = Utils.getRealPixel(28);
		iconParams.rightMargin = Utils.getRealPixel(16);
		ivIcon.setFocusable(false);
		llayout1.addView(ivIcon, iconParams);
		
		LinearLayout.LayoutParams nameColumnParams=new LinearLayout.LayoutParams(0,  
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nameColumnParams.weight=1;	
		llayout11 = new LinearLayout(context);
		
		llayout11.setOrientation(LinearLayout.VERTICAL);
		llayout11.setLayoutParams(nameColumnParams);
		
		namelayout = new LinearLayout(context);	
		// The name row and the time row each get zero height with weight 1, so they split the
		// column's height between them.
		LinearLayout.LayoutParams namelayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		namelayoutParams.weight = 1;
		namelayout.setOrientation(LinearLayout.HORIZONTAL);
		namelayout.setLayoutParams(namelayoutParams);
		
		tvName = new TextView(context);
		LinearLayout.LayoutParams tvNameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvName.setText("");
		tvNameParams.rightMargin = Utils.getRealPixel(12);
		tvName.setTextColor(0xff333333);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		namelayout.addView(tvName, tvNameParams);
		
		// The 回复 label and tvReplyName start hidden; setData shows both only for a comment that
		// answers another comment.
		tvReply = new TextView(context);
		LinearLayout.LayoutParams tvReplyParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvReplyParams.rightMargin = Utils.getRealPixel(12);
		tvReply.setText("回复");
		tvReply.setTextColor(0xff808080);
		tvReply.setVisibility(View.GONE);
		tvReply.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		namelayout.addView(tvReply, tvReplyParams);
		
		tvReplyName = new TextView(context);
		LinearLayout.LayoutParams tvReplyNameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvReplyName.setText("");
		tvReplyName.setTextColor(0xff333333);
		tvReplyName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tvReplyName.setVisibility(View.GONE);
		namelayout.addView(tvReplyName, tvReplyNameParams);
		
		llayout11.addView(namelayout);
		
		timelayout = new LinearLayout(context);
		LinearLayout.LayoutParams timelayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		timelayoutParams.weight = 1;
		timelayout.setOrientation(LinearLayout.HORIZONTAL);
		timelayout.setLayoutParams(timelayoutParams);
		
		ivTimeIcon =  new ImageView(context);
		LinearLayout.LayoutParams ivTimeIconParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ivTimeIconParams.gravity = Gravity.CENTER_VERTICAL;
		ivTimeIcon.setImageResource(R.drawable.comment_addtime_cion);
		timelayout.addView(ivTimeIcon, ivTimeIconParams);
		
		tvTime = new TextView(context);
		RelativeLayout.LayoutParams tvTimeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		tvTime.setText("");
		tvTime.setTextColor(0xffbbbbbb);
		timelayout.addView(tvTime, tvTimeParams);
		llayout11.addView(timelayout);
		
		llayout1.addView(llayout11);
		
		// The delete button is centred in its own full-height container, so it stays vertically
		// centred against the two-line name column.
		rlayoutDel = new RelativeLayout(context);
		RelativeLayout.LayoutParams delParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		delParams.rightMargin = 20;
		rlayoutDel.setLayoutParams(delParams);
		
		btnDel = new Button(context);
		RelativeLayout.LayoutParams btnDelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnDelParams.rightMargin = 20;
		btnDelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnDel.setVisibility(View.GONE);
		btnDel.setBackgroundColor(0xffffffff);
		btnDel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		rlayoutDel.addView(btnDel, btnDelParams);
		
		llayout1.addView(rlayoutDel);
		
		tvZan = new TextView(context);
		RelativeLayout.LayoutParams tvZanParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvZanParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tvZanParams.rightMargin = 20;
		tvZan.setVisibility(View.GONE);
		tvZan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tvZan.setText("赞");
		llayout1.addView(tvZan, tvZanParams);
		
		llayout.addView(llayout1);
		
		// Text and image views share the same 120 left offset and overlap; for the two known
		// content types setData keeps only one of them visible.
		contentLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(MP, WC);
		contentLayout.setLayoutParams(contentLayoutParams);
		tvContent = new TextView(context);
		RelativeLayout.LayoutParams tvContentParams = new RelativeLayout.LayoutParams(WC, WC);
		tvContentParams.leftMargin = Utils.getRealPixel(120);
		tvContentParams.topMargin = Utils.getRealPixel(25);
		tvContentParams.bottomMargin = Utils.getRealPixel(50);
		tvContent.setTextColor(0xff4c4c4c);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// Adds a fixed getRealPixel(15) gap on top of normal line height (multiplier 1).
		tvContent.setLineSpacing(Utils.getRealPixel(15), 1);
		contentLayout.addView(tvContent, tvContentParams);
		
		ivContent = new ImageView(context);
		RelativeLayout.LayoutParams ivContentParams = new RelativeLayout.LayoutParams(WC, WC);
		ivContentParams.leftMargin = Utils.getRealPixel(120);
		ivContentParams.topMargin = Utils.getRealPixel(12);
		ivContent.setVisibility(View.GONE);
		contentLayout.addView(ivContent, ivContentParams);
		
		llayout.addView(contentLayout);
		this.addView(llayout);
		
		// Runs last because initListener attaches to ivIcon, which must already exist.
		initListener(context);
	}
	private void initListener(Context context) {
		// Loads the page with id 1280175 and pops it up; getContext() must be an XAlien or the
		// cast throws ClassCastException. The userId is passed through callMethod after the popup,
		// and only when a comment has been set.
		ivIcon.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				IPage ipage = null;
				ipage = PageLoader.loadPage(
						1280175, getContext());
				((XAlien) getContext()).popupPage(ipage,true);
				if(mInfo!= null){
					ipage.callMethod("setData", mInfo.userId);
				}
			}
		});
		
		
	}
	
	/**
	 * Refills the row from info; a null info returns at once and leaves the previous content on
	 * screen. parper turns smiley markup into spans or a bitmap, and mLoader fetches the avatar
	 * asynchronously.
	 */
	public void setData(PageDataInfo.CmtInfo info, SmileyParser parper, final ListViewImgLoader mLoader) {
		if (info == null)
			return;
		mInfo = info;
		tvName.setText(info.nickName);
		// type "1" is text content, type "2" is a custom smiley image
		if("1".equals(info.type)){
			tvContent.setVisibility(View.VISIBLE);
			ivContent.setVisibility(View.GONE);
			// Text without smiley markup skips replace4List and is set as plain text.
			if(parper.hasSmileInContext(info.content)){
				CharSequence replace4List = parper.replace4List(info.content);
				tvContent.setText(replace4List);
			}else{
				tvContent.setText(info.content);
			}
		}else if("2".equals(info.type)){
			tvContent.setVisibility(View.GONE);
			ivContent.setVisibility(View.VISIBLE);
			// Type 2 content resolves to a bitmap; when none comes back the image view keeps its
			// previous bitmap. Content types other than 1 or 2 change neither body view.
			Bitmap bmp = parper.replaceCustomSmiley(info.content);
			if(bmp != null){
				ivContent.setImageBitmap(bmp);;
			}
		}
		
		
		tvTime.setText(info.cmtTime);
		// A toCmtInfo whose cmtId is null or empty hides both reply views, exactly as a missing
		// toCmtInfo does.
		if(info.toCmtInfo != null && (!TextUtils.isEmpty(info.toCmtInfo.cmtId))){
			tvReply.setVisibility(View.VISIBLE);
			tvReplyName.setVisibility(View.VISIBLE);
			tvReplyName.setText(info.toCmtInfo.nickName);
		} else {
			tvReply.setVisibility(View.GONE);
			tvReplyName.setVisibility(View.GONE);
		}

		
		// Reset to the default avatar before loading, so a reused item does not keep the previous
		// picture while the new one downloads.
		ivIcon.setImageResource(R.drawable.avatar_icon_default_bg);
		// Requests are keyed by this ImageView's hashCode and sized to getRealPixel(76).
		mLoader.loadImage(ivIcon.hashCode(), info.icon,
				Utils.getRealPixel(76), new DnImg.OnDnImgListener() {

			@Override
			public void onProgress(String url, int downloadedSize,
					int totalSize) {

			}

			@Override
			public void onFinish(String url, String file, Bitmap bmp) {
				if (bmp != null) {
					// A bitmap whose url equals this call's info.icon is cropped round through
					// BitmapUtil.toRoundBitmap; one for any other url clears the avatar. A null
					// bitmap leaves the default avatar in place.
					if(info.icon.equals(url)){
					Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
					ivIcon.setImageBitmap(roundBitmap);
					}else{
						ivIcon.setImageBitmap(null);
					}

				}
			}
		});
	}
	
	/**
	 * true highlights the body, false restores it; sending message 17 or 18 makes the colour
	 * change run on the Handler's looper after this call returns, not inside it.
	 */
	public void changeContentBg(boolean flag){
		if(flag){
			handler.sendEmptyMessage(17);
		}else{
			handler.sendEmptyMessage(18);
		}
	}
	
	
	// 17 highlights the content background, 18 restores the normal one
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The Handler is built as a field, so it binds to the looper of the thread that
			// constructs the item; message codes other than 17 and 18 are ignored.
			if(msg.what == 17){
				contentLayout.setBackgroundColor(0x9fb2b2b2);
			}else if(msg.what == 18){
				contentLayout.setBackgroundColor(0xfff7f7f7);
			}
		}

	};

	/**
	 * 取消 dismisses the dialog, while 确定 runs the caller's listener and this method attaches no
	 * dismiss to it.
	 */
	public void showDialog(Context context, String title,String message,
			android.view.View.OnClickListener listener) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText(title,message);
		dialog.setPositiveButton("确定", listener);
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onClose() {
		super.onClose();
	}
}
