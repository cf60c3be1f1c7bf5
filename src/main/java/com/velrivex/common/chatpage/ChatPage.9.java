package com.velrivex.common.chatpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.gifview.GifResource;
import com.velrivex.common.gifview.GifView;
import com.velrivex.common.linktextview1.ClickSpanBuilder;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;

import java.io.File;
import java.util.HashMap;

public class ChatPage extends BasePage{
	
	public enum MessageState
	{
		NORMAL,//正常 
		SEND_FAIL,//发送失败 
		LOAD_FAIL,//下载失败
		SENDING,//正在发送 
		LOADING//正在下载
	}
	
	private Bitmap defaultPic;
	private boolean isReceiverKol;
	private boolean isClientKol;
	private String mReceiverID;
	private String mClientID;
	private MemoryCache memoryCache;//内存图片缓存
	private FileLoader mFileLoader;//图片下载管理器
 	private HashMap<String, ImageProgressData> mImageProgress;
	private OnSomethingClickListener mOnSomethingClickListener;//点击监听器

 	/**
 	 * Upload progress of one image, kept per msg_id in mImageProgress: currentSize out of
 	 * totalSize, as given to the progress bar.
 	 */
 	private class ImageProgressData
	{
		int totalSize;
		int currentSize;
	}
	
	/**
	 * Every chat row implements this so the page can bind a message, time, icon and state without
	 * knowing the row type.
	 */
	public interface BaseAction extends View.OnClickListener
	{
		public void dispalyTime(boolean needShowTime);
		public void setIcon(Bitmap bitmap);
		public void setMqttChatMsg(MQTTChatMsg item);
		public void setMessageState(MessageState state);
		public MQTTChatMsg getItemInfo();
	}
	
	/**
	 * Load callbacks carry the message so a reused row can tell whether they are still meant for
	 * it.
	 */
	public interface ImageAction
	{
		public void onLoadFinish(MQTTChatMsg item,Bitmap bitmap);
		public void onProgress(MQTTChatMsg item,int downloadedSize,int totalSize);
		public void onProgressFinish(MQTTChatMsg item);
	}
	
	// 左边文字条目
	private class TypeLeftText extends RelativeLayout implements BaseAction
	{
		private MQTTChatMsg mMQTTChatMsg;
		private TextView mText;
		private RelativeLayout mContent;
		private IconView mIconView;
		private GifItem mGif;
		private TimeView mTimeView;
		float xoff;
		float yoff;

		public TypeLeftText(Context context)
		{
			super(context);
			initView(context);
		}

		private void initView(Context context)
		{
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					Utils.getRealPixel2(45));
			rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, rParams);

			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.topMargin = Utils.getRealPixel2(26);
			// The time view needs its id before this rule, because BELOW looks it up by id; the
			// content then sits under the time even when the time is GONE.
			rParams.addRule(RelativeLayout.BELOW, mTimeView.getId());
			mContent = new RelativeLayout(context);
			mContent.setId(R.id.chatpage_content);
			addView(mContent, rParams);
			// icon
			rParams = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			rParams.leftMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView, rParams);

			RelativeLayout contantContainer = new RelativeLayout(context);
			contantContainer.setId(R.id.chatpage_contantcontainer);
			rParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rParams.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
			rParams.leftMargin = Utils.getRealPixel2(20);
			mContent.addView(contantContainer, rParams);
			// gif
			mGif = new GifItem(context);
			mGif.setVisibility(View.GONE);
			rParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(250),
					Utils.getRealPixel(250));
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			contantContainer.addView(mGif, rParams);
			// text
			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mText = new TextView(context);
			mText.setTextColor(Color.BLACK);
			mText.setMaxWidth(Utils.getRealPixel(470));
			mText.setGravity(Gravity.CENTER_VERTICAL);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			mText.setBackgroundResource(R.drawable.chat_l_balloom);
			mText.setOnClickListener(this);
			contantContainer.addView(mText, rParams);

			// Returning true consumes the long press, so no click follows it.
			mGif.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					BottomDialogPage bottomDialogPage = new BottomDialogPage(getContext());
					bottomDialogPage.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							bottomDialogPage.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(bottomDialogPage);
					return true;
				}
			});
			mText.setOnLongClickListener( new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) 
				{
					BottomDialogPage bottomDialogPage = new BottomDialogPage(getContext());
					bottomDialogPage.addCustomBtn("复制", false, new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							// Closes the dialog before acting on the message.
							bottomDialogPage.onBack();
							 // 得到剪贴板管理器  
			                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
			                cmb.setText(mText.getText());
						}
					});
					bottomDialogPage.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							bottomDialogPage.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(bottomDialogPage);
					return true;
				}
			});
		}

		/**
		 * Reads mMQTTChatMsg, so setMqttChatMsg must be called first with a non-null item. owntype
		 * 2 picks the receiver's kol flag, other values the client's.
		 */
		@Override
		public void setIcon(Bitmap bitmap) {
			if (mMQTTChatMsg.owntype == 2) {
				mIconView.setKolVisibility(isReceiverKol?View.VISIBLE:View.GONE);
			}else {
				mIconView.setKolVisibility(isClientKol?View.VISIBLE:View.GONE);
			}
			mIconView.setImageBitmap(bitmap);
		}
		
		@Override
		public void dispalyTime(boolean needShowTime) {
			mTimeView.setVisibility(needShowTime?View.VISIBLE:View.GONE);
		}

		/**
		 * Shows either the text bubble or the gif, never both. A null item only clears the stored
		 * message.
		 */
		@Override
		public void setMqttChatMsg(MQTTChatMsg item) {
			mMQTTChatMsg = item;
			if (item != null) 
			{
				mIconView.setUserId(item.owntype==2?mReceiverID:mClientID);
				int gifResurce=new SmileyParser(getContext()).getGifResId(item.txt_content);
				// getGifResId returns 0 when the text is not a gif smiley, so it is shown as plain
				// text.
				if(gifResurce == 0 )
				{
					mText.setVisibility(View.VISIBLE);
					mText.setText(item.txt_content);
					// Spans are built on the text just set, so this must follow setText.
					ClickSpanBuilder.getInstance().setIsEmoji(true).build(mText).setonClickListener(mOnSomethingClickListener);
					mGif.setVisibility(View.GONE);
				}else{
					mText.setVisibility(View.GONE);
					mGif.setImageResource(gifResurce);
					mGif.setVisibility(View.VISIBLE);
				}
				
				mTimeView.setTime(item.time);
			}
		}

		@Override
		public void setMessageState(MessageState state) {
		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}

		@Override
		public void onClick(View v) {
		}
	}
	
	// 图片条目
	private class TypeRightImage extends RelativeLayout implements BaseAction,ImageAction
	{
		private MQTTChatMsg mMQTTChatMsg;
 		private ImageMessageProgressBar mImageProgressBar;
 		private com.velrivex.ctrls.RoundedImageView mChatImg;// 对话的图片
		private com.velrivex.ctrls.RoundedImageView mChatImgShodow;
		private IconView mIconView;
		private ImageView mWarning;
		private TimeView mTimeView;

		public TypeRightImage(Context context)
		{
			super(context);
			initView(context);
		}

		private void initView(final Context context)
		{
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					Utils.getRealPixel2(45));
			rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rParams.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, rParams);

			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.topMargin = Utils.getRealPixel2(26);
			rParams.addRule(RelativeLayout.BELOW, mTimeView.getId());
			RelativeLayout mContent = new RelativeLayout(context);
			addView(mContent, rParams);

			rParams = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rParams.rightMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView, rParams);

			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// The bubble is placed left of the icon by id, so the icon must carry its id first.
			rParams.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
			rParams.rightMargin = Utils.getRealPixel2(20);
			RelativeLayout mChatImageContent = new RelativeLayout(context);
			mChatImageContent.setOnClickListener(this);
			// The id lets mWarning sit to the left of the bubble.
			mChatImageContent
					.setId(R.id.chatpage_chatimagecontent);
			mContent.addView(mChatImageContent, rParams);

			rParams = new RelativeLayout.LayoutParams(
					Utils.getRealPixel(100), Utils.getRealPixel(100));
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mChatImg = new com.velrivex.ctrls.RoundedImageView(context);
			mChatImg.setId(R.id.chatpage_chatimg);
			mChatImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The placeholder shows until setMqttChatMsg finds or loads the thumbnail.
			mChatImg.setImageBitmap(defaultPic);
			mChatImg.setCornerRadius(Utils.getRealPixel(35));
			mChatImg.setBorderWidth(1.0F);
			mChatImg.setBorderColor(0);
			mChatImg.setMutateBackground(true);
			mChatImageContent.addView(mChatImg, rParams);

			rParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(100),
					Utils.getRealPixel(100));
			rParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mChatImgShodow = new com.velrivex.ctrls.RoundedImageView(context);
			mChatImgShodow.setCornerRadius(Utils.getRealPixel(35));
			mChatImgShodow
					.setBackgroundResource(R.drawable.shape_chatpage_image_loading_mask);
			mChatImgShodow.setVisibility(View.GONE);
			mChatImageContent.addView(mChatImgShodow, rParams);

			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mImageProgressBar = new ImageMessageProgressBar(context);
			mImageProgressBar.setVisibility(View.GONE);
			mChatImageContent.addView(mImageProgressBar, rParams);

			rParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.LEFT_OF, mChatImageContent.getId());
			rParams.addRule(CENTER_VERTICAL);
			mWarning = new ImageView(context);
			mWarning.setBackgroundDrawable(Utils.newSelector(context,
					R.drawable.resend_icon_failed_default, R.drawable.resend_icon_failed_default));
			mWarning.setVisibility(View.GONE);
			mContent.addView(mWarning, rParams);
			mWarning.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final BottomDialogPage bottomDialogPage = new BottomDialogPage(getContext());
					bottomDialogPage.addCustomBtn("重发", false, new OnClickListener() {
						@Override
						public void onClick(View v) {
							bottomDialogPage.onBack();
							resendMsg(mMQTTChatMsg);
						}
					});
					bottomDialogPage.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							bottomDialogPage.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(bottomDialogPage);
				}
			});
			mChatImg.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					BottomDialogPage bottomDialogPage = new BottomDialogPage(getContext());
					bottomDialogPage.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							bottomDialogPage.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(bottomDialogPage);
					return true;
				}
			});
			// Same flow as onClick, bound to the image itself.
			mChatImg.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					if (mMQTTChatMsg != null)
					{
						File thumbImg = null;
						if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path))
							thumbImg = new File(mMQTTChatMsg.img_thumb_path);
						if (thumbImg != null && thumbImg.exists())  
						{
							//如果本地有了缩略图\并且内存中无缓存直接去加载到内存中去
 							Bitmap bitmap = memoryCache.get(mMQTTChatMsg.msg_id);
							if (bitmap == null && mFileLoader.isOnload(mMQTTChatMsg.msg_id) ) {
								loadImage(true, mMQTTChatMsg);
							}
						}
						openImageBrowser(mMQTTChatMsg);
					}
				}
			});
		}

		/**
		 * Same precondition as the text row: the message must be set and non-null.
		 */
		@Override
		public void setIcon(Bitmap bitmap) 
		{
			if (mMQTTChatMsg.owntype == 2) {
 				mIconView.setKolVisibility(isReceiverKol?View.VISIBLE:View.GONE);
			}else {
 				mIconView.setKolVisibility(isClientKol?View.VISIBLE:View.GONE);
			}
			mIconView.setImageBitmap(bitmap);
 		}
		@Override
		public void dispalyTime(boolean needShowTime) {
			mTimeView.setVisibility(needShowTime?View.VISIBLE:View.GONE);
		}
		@Override
		public void setMqttChatMsg(MQTTChatMsg item) {
			mMQTTChatMsg = item;
			if (item != null) {
				mIconView.setUserId(item.owntype==2?mReceiverID:mClientID);
 				mTimeView.setTime(item.time);
				// Restores upload progress on a rebound row only when the message is still sending
				// and a progress entry exists for its msg_id.
				if (MessageManager.isOnSend(item.msg_id)) {
					if (mImageProgress.containsKey(item.msg_id)) {
						mChatImgShodow.setVisibility(View.VISIBLE);
						mImageProgressBar.setVisibility(View.VISIBLE);
						if (mImageProgress.containsKey(item.msg_id)) {
 							mImageProgressBar.setProgress(
									mImageProgress.get(item.msg_id).currentSize,
									mImageProgress.get(item.msg_id).totalSize);
 						}
					}
				}
				
				//设置缩略图的尺寸
				int tempWidth = Utils.getRealPixel(100);
				int tempheight = Utils.getRealPixel(100);
				// Keeps the 100 real-pixel square unless getThumbSize reads both a width and a
				// height above zero from extra, so an empty or bad extra still gives a usable
				// size.
				if (!TextUtils.isEmpty(item.extra)) 
				{
 					int[] thumbSize = new int[2];
					getThumbSize(thumbSize, item.extra);
					if (thumbSize[0] > 0 && thumbSize[1] > 0) {
						tempWidth = thumbSize[0];
						tempheight = thumbSize[1];
					}
 				}
				// The layout params are changed in place; the mask gets the same size so it covers
				// the image exactly.
				ViewGroup.LayoutParams lp = mChatImg.getLayoutParams();
				lp.width = tempWidth;
				lp.height = tempheight;
				
				ViewGroup.LayoutParams lp1 = mChatImgShodow.getLayoutParams();
				lp1.width = tempWidth;
				lp1.height = tempheight;
				// 查找缓存
				Bitmap bitmap = memoryCache.get(item.img_thumb);
				if (bitmap == null) {// 图片缓存没有，则直接去加载
					mChatImg.setImageBitmap(defaultPic);
					loadImage(false,mMQTTChatMsg);
				} else {
					mChatImg.setImageBitmap(bitmap);
 				}
				
			}
		}
		/**
		 * Only NORMAL, SEND_FAIL and SENDING change the views; LOAD_FAIL and LOADING leave them as
		 * they were.
		 */
		@Override
		public void setMessageState(MessageState state) 
		{
			if (state==MessageState.NORMAL) 
			{
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
				mWarning.setVisibility(View.GONE);
			}else if (state==MessageState.SEND_FAIL) 
			{
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
				mWarning.setVisibility(View.VISIBLE);
			}else if (state==MessageState.SENDING) 
			{
				mChatImgShodow.setVisibility(View.VISIBLE);
				mImageProgressBar.setVisibility(View.VISIBLE);
				mWarning.setVisibility(View.GONE);
			}
		}
		@Override
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}
		/**
		 * Loads the thumbnail into memory before opening the browser only when the file is on
		 * disk, the cache misses and isOnload is true; the browser opens either way.
		 */
		@Override
		public void onClick(View v) {
			if (mMQTTChatMsg != null)
			{
				File thumbImg = null;
				if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
 					thumbImg = new File(mMQTTChatMsg.img_thumb_path);
				}
				if (thumbImg != null && thumbImg.exists())  
				{
					//如果本地有了缩略图\并且内存中无缓存直接去加载到内存中去
 					Bitmap bitmap = memoryCache.get(mMQTTChatMsg.img_thumb);
					if (bitmap == null && mFileLoader.isOnload(mMQTTChatMsg.msg_id) ) {
						loadImage(true, mMQTTChatMsg);
					}
				}
				openImageBrowser(mMQTTChatMsg);
			}
		}
		
		@Override
		public void onLoadFinish(MQTTChatMsg item, Bitmap bitmap) {
			// Rows are reused, so a finished load may belong to a message this row no longer
			// shows; matching msg_id drops such callbacks.
			if (item != null && item.msg_id.equals(mMQTTChatMsg.msg_id)) {
				// 图片取出后存入内存缓存
 				memoryCache.put(mMQTTChatMsg.img_thumb, bitmap);
 				// While the message is still sending, the mask and bar stay up because they now
 				// show upload progress, not the thumbnail load.
 				if (!MessageManager.isOnSend(mMQTTChatMsg.msg_id)) {
					mImageProgressBar.setVisibility(View.GONE);
					mChatImgShodow.setVisibility(View.GONE);
				}
				// A null bitmap falls back to the placeholder so the row never keeps a previous
				// message's picture.
				if (bitmap != null) {
						mChatImg.setImageBitmap(bitmap);
 				} else {
					mChatImg.setImageBitmap(defaultPic);
 				}
 			}
		}

		@Override
		public void onProgress(MQTTChatMsg item, int downloadedSize,
				int totalSize) {
			// Same msg_id guard as onLoadFinish; progress for another message must not move this
			// row's bar.
			if (item != null && item.msg_id.equals(mMQTTChatMsg.msg_id)) {
				mChatImgShodow.setVisibility(View.VISIBLE);
				mImageProgressBar.setVisibility(View.VISIBLE);
				mImageProgressBar.setProgress(downloadedSize, totalSize);
			}
		}

		@Override
		public void onProgressFinish(MQTTChatMsg item) {
			// Hides the mask and bar only for the message this row currently shows.
			if (item != null && item.msg_id.equals(mMQTTChatMsg.msg_id)) {
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Swaps its gif only when the resource id changes.
	 */
	private class GifItem extends GifView
	{
		private int mRes = -1;
		private GifResource mGifRes;
		
		public GifItem(Context context) {
			super(context);
		}

		/**
		 * Reloads only when the resource changes, so rebinding a reused row to the same smiley
		 * leaves the running animation alone. mRes starts at -1 so the first call always loads.
		 */
		@Override
		public void setImageResource(int resId) {
			if (mRes != resId) {
				mRes = resId;
				if (mGifRes != null) {
					// Stops the previous animation before a new one starts, so a recycled row
					// never drives two loaders at once.
					mGifLoader.stop(mGifRes);
				}
				// Clears the old frame at once; the new resource is set only when its first frame
				// arrives.
				setGifResource(null);
				mGifRes = mGifLoader.loadGif(getResources(), resId, 2,new GifLoader.GifLoaderListener() {
 						@Override
						public void onFirstFrame(GifResource gifRes) {
							// A slow load for an earlier resource may report after the row moved
							// on; showing it only when resId still equals mRes keeps the wrong
							// smiley off screen.
							if (gifRes!=null&&gifRes.resId==mRes) {
								setGifResource(gifRes);
							}
						}
						@Override
						public void onFinish(GifResource gifRes) {
 						}
					});
			}
		}
	}
}
