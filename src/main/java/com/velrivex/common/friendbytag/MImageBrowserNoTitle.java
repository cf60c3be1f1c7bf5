/*
 * A photo-picking preview page: a viewer fills the screen, with a top bar showing "position/total"
 * and a check badge for marking the current image as chosen. A bar layout inflated into the top
 * bar holds the chosen count and the finish button. Callers load it through setImages or
 * setImagessinglepreview, which build per-image check flags; badge taps then flip those flags,
 * renumber chooseIndex on the ImageInfo objects and update the count text. On close the page sends
 * the checked or unchecked positions of the full image array through Event, then drops its array
 * references. Long-pressing offers to save the current bitmap as a JPEG.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.photopicker.BottomDialog;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.photopicker.ImageViewer;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

// 图片查看页面
public class MImageBrowserNoTitle extends BasePage 
{
	/**
	 * Images shown in the viewer, set only by setImagessinglepreview and cleared by clearRes; the
	 * check badge handler only acts while this is non-null.
	 */
	ImageStore.ImageInfo[] mImageInfos;
	/**
	 * The full image array that setImagessinglepreview received; entries are matched to shown
	 * images by equal image path, and onClose reports positions in this array.
	 */
	ImageStore.ImageInfo[] mAllImageInfos;
	private TextView back;
	private TextView check;
	private TextView mTxNumber;
	private ImageViewer mImageViewer;
	private ProgressBar mProgressBar;
	private LinearLayout mProgressBarContainer;
	private int mImageCount = 0;
	private LinearLayout mDotNumber;
	private TextView mProgressTitle;
	private TextView finish;
	RelativeLayout prebottombar;
	RelativeLayout pretopbar;  
	/**
	 * Index of the image on screen, kept by updateNumber and read by the badge handler and
	 * updateNewIndex.
	 */
	private int cur_index ;
	/**
	 * Chosen flag per shown image, sized to mImageCount and recreated by every setter.
	 */
	boolean [] ischeck;
	/**
	 * Chosen flags for mAllImageInfos, created only by setImagessinglepreview, so onClose skips
	 * reporting while it is null.
	 */
	boolean [] ischeckAll;
	boolean ishide = false;
	FrameLayout my_layout;
	private TextView num_view ;
	/**
	 * Chooses which event onClose sends: checked positions with the array when true, unchecked
	 * positions otherwise.
	 */
	boolean isallowadddel =false;
	/**
	 * chooseIndex of the image most recently unchecked, passed to updateNewIndex; starts at 10
	 * before any uncheck.
	 */
	int CurIndex = 10;
	int divValue = 0;
	/**
	 * True until the first onResume has played the entry animation.
	 */
	boolean pageInAnimation = true;
	boolean [] isAllowDes;   //是否允许课删除

	// 点击图片时隐藏或显示顶栏
	private OnClickListener mOnImgBrowserClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// ishide flips as soon as the animation starts, not when it ends, so a second quick
			// tap works on the new state. With fillAfter false the bar snaps back after sliding up
			// 150 scaled pixels, which is why the end callback hides both bars.
			if (!ishide)
			{
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -Utils.getRealPixel2(150));
				animation.setDuration(150);
				animation.setFillAfter(false);
				pretopbar.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						pretopbar.setVisibility(View.INVISIBLE);
						prebottombar.setVisibility(View.INVISIBLE);
					}
				});
				ishide = true;
			}
			else
			{
				// Reverse case: the inner bar becomes visible at once, and the top bar slides down
				// from 150 scaled pixels above and is made visible when the slide ends.
				TranslateAnimation animation = new TranslateAnimation(0, 0, -Utils.getRealPixel2(150), 0);
				animation.setDuration(150);
				animation.setFillAfter(false);
				pretopbar.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						pretopbar.setVisibility(View.VISIBLE);
					}
				});
				prebottombar.setVisibility(View.VISIBLE);
				ishide = false;
			}
		}
	};

	/**
	 * Every constructor ends in initialize, so all view fields are non-null once construction
	 * returns.
	 */
	public MImageBrowserNoTitle(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initialize(context);
	}

	public MImageBrowserNoTitle(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize(context);
	}
	
	public MImageBrowserNoTitle(Context context) 
	{
		super(context);
		initialize(context);
	}
	
	/**
	 * len is the number of chosen images; zero hides the counter container and disables the finish
	 * button, dimming it to 60% alpha.
	 */
	private void setIsAble (int len) 
	{
		if (len > 0) {
			my_layout.setVisibility(View.VISIBLE);
			finish.setEnabled(true);
			finish.setAlpha(1.0f);
		} else {
			my_layout.setVisibility(View.INVISIBLE);
			finish.setEnabled(false);
			finish.setAlpha(0.6f);
		}
	}
	
	public void dofinish (final OnClickListener onClickListener)
	{
		// The page sets no click listener on finish itself, so the listener passed here is the
		// finish action.
		finish.setOnClickListener(onClickListener);
	}
	
	/**
	 * Children are added in drawing order: the viewer first at full size, so every later child
	 * (top bar, badge, page-number layout, progress) draws on top of it.
	 */
	private void initialize(Context context) 
	{
		// 页面主体为白色背景
		setBackgroundColor(Color.WHITE);
		// 图片查看器
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		mImageViewer = new ImageViewer(context);
		mImageViewer.setIsDrawCircle(false);
		addView(mImageViewer, params);
		mImageViewer.showNoMoreTips(false);
		Mylistener mylistener = new Mylistener ();
		
		pretopbar = new RelativeLayout (context);
		pretopbar.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams preparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,Utils.getRealPixel2(96));	
		preparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(pretopbar,preparams);
		
		// 标题栏
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTxNumber = new TextView(context);
		mTxNumber.setText("");
		mTxNumber.setTextColor(0xff666666);
		mTxNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		pretopbar.addView(mTxNumber, params1);
		
		// 选中按钮
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.rightMargin = Utils.getRealPixel2(22);
		// The badge is added to the page root, not the 96-pixel top bar, and its 152 top margin
		// places it below that bar, so hiding the bars leaves it visible.
		params2.topMargin = Utils.getRealPixel2(152);
		check = new TextView(context);
		check.setBackgroundResource(R.drawable.preview_checked_icon);
		check.setGravity(Gravity.CENTER);
		check.setTextColor(0xffffffff);
		check.setTextSize(TypedValue.COMPLEX_UNIT_DIP,23);
		check.setOnClickListener(mylistener);
		addView(check, params2);	
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);

		// Inflated with no parent and then placed inside the top bar at the same 96 height; the
		// finish button and the count view live in it, so they are looked up from it.
		prebottombar = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.preview_bottom_bar, null);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,Utils.getRealPixel2(96));
		pretopbar.addView(prebottombar,param);
		
		View line = new View(getContext());
		line.setBackgroundResource(R.drawable.line);
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,1);
		param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pretopbar.addView(line,param1);
		
		
		// setIsAble shows or hides this whole container, not just the number inside it.
		my_layout = ((FrameLayout) prebottombar.findViewById(R.id.mylayout));
		num_view = (TextView) my_layout.findViewById(R.id.number); 
		
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params4.addRule(RelativeLayout.CENTER_VERTICAL);
		back = new TextView(context);
		back.setBackgroundResource(R.drawable.framework_back_normal);
		back.setOnClickListener(mylistener);
		pretopbar .addView(back,params4);
		finish = (TextView) prebottombar.findViewById(R.id.finish);
		// 图片页号
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params5.bottomMargin = Utils.getRealPixel2(30);
		// Empty container for page numbers; updateNumber always keeps it GONE.
		mDotNumber = new LinearLayout(context);
		addView(mDotNumber, params5);
		
		// 加载图片进度
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params6.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBarContainer = new LinearLayout(context);
		addView(mProgressBarContainer, params6);
		
		mProgressBarContainer.setOrientation(LinearLayout.VERTICAL);
		mProgressBarContainer.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		mProgressBarContainer.addView(mProgressBar, lparams);
		
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lparams1.gravity = Gravity.CENTER_HORIZONTAL;
		mProgressTitle = new TextView(context);
		mProgressTitle.setTextColor(0xffff0052);
		mProgressTitle.setTextSize(12);
		mProgressBarContainer.addView(mProgressTitle, lparams1);
		mProgressTitle.setVisibility(View.GONE);
		
		// 设置图片的加载和切换事件
		mImageViewer.setLoadListener(new ImageViewer.OnLoadListener() {
			@Override
			public void onStart(ImageStore.ImageInfo img) {
				// The spinner always shows; the text only shows when img.image is not an existing
				// local file, which is the case that needs a download.
				mProgressBarContainer.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				
				if ((img != null) && (!(new File(img.image)).exists())) {
					mProgressTitle.setVisibility(View.VISIBLE);
					mProgressTitle.setText("图片下载中...");
				} else {
					mProgressTitle.setVisibility(View.GONE);
				}
			}

			@Override
			public void onEnd(ImageStore.ImageInfo img,boolean success) {
				if(img != null && success == false)
				{
					mProgressBar.setVisibility(View.GONE);
					mProgressTitle.setVisibility(View.VISIBLE);
					if(img.image.startsWith("http://"))
					{
						mProgressTitle.setText("图片下载失败！");
					}
					else
					{
						mProgressTitle.setText("图片已删除！");
					}
				}
				else
				{
					mProgressBarContainer.setVisibility(View.GONE);
				}
			}

			@Override
			public void onProgress(int downloadedSize, int totalSize) 
			{
				String strProgress;
				
				// Above 1024 bytes both sizes are shown as whole KB by integer division, e.g. 5000
				// of 20480 bytes gives "4KB/20KB"; otherwise raw bytes are shown.
				if (totalSize > 1024)
					strProgress = (downloadedSize/1024) + "KB/" + (totalSize/1024) + "KB";
				else
					strProgress = downloadedSize + "B/" + totalSize + "B";
					
				mProgressTitle.setVisibility(View.VISIBLE);
				mProgressTitle.setText("图片下载中..." + strProgress);
			}
		});
		
		mImageViewer.setSwitchListener(	new ImageViewer.OnSwitchListener() 
		{
			@Override
			public void onSwitch(ImageStore.ImageInfo img, int index) {
				// Each page switch refreshes the "n/total" text and the badge for the new index.
				updateNumber(index);
			}
		});
		
		mImageViewer.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v) 
			{
				Bitmap bitmap = mImageViewer.getCurBitmap();

				// The menu is offered only when the viewer has a current bitmap; that bitmap,
				// captured here, is what gets written.
				if (bitmap != null) 
				{
					BottomDialog dialog = new BottomDialog(getContext());
					dialog.setMenuTitle("保存到手机");
					dialog.setOnDialogChooseListener(new BottomDialog.OnDialogChooseListener()
					{
						@Override
						public void onChooseOk() 
						{	
							String url = mImageViewer.getCurImage().image;
							String strPath = url;
							File localFile = new File(strPath);
							
							// The extension test looks for the substring anywhere in the
							// lowercased path, since lastIndexOf is only compared with -1. A local
							// file that passes writes no copy.
							if (localFile.exists() && ((strPath.toLowerCase().lastIndexOf(".jpg") != -1) || 
														(strPath.toLowerCase().lastIndexOf(".jpeg") != -1) || 
														(strPath.toLowerCase().lastIndexOf(".png") != -1) || 
														(strPath.toLowerCase().lastIndexOf(".gif") != -1)))
							{
								DialogUtils.showToast(getContext(),"图片已存在" + mImageViewer.getCurImage().image, Toast.LENGTH_SHORT,0);
								
								return;
							}
								
							// 保存图片
							String fileName= getFileName(mImageViewer.getCurImage().image);
							File file = new File(fileName);
							if (file.exists())
								file.delete();
							try 
							{
								FileOutputStream out = new FileOutputStream(file);
								
								// The decoded bitmap is re-encoded as JPEG at quality 90, whatever
								// the source format was.
								boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
								out.flush();
								out.close();
								// A false result from compress is turned into an exception so that
								// it takes the same path as a write error: the file is deleted and
								// a failure toast is shown.
								if (!saved)
									throw new IOException();
							} catch (Exception e) 
							{
								file.delete();
								DialogUtils.showToast(getContext(),"保存失败", Toast.LENGTH_SHORT,0);
								return;
							}	
							DialogUtils.showToast(getContext(),"已保存到" + fileName, Toast.LENGTH_SHORT,0);
							
							Utils.fileScan(getContext(), fileName);
						}
						@Override
						public void onChooseCancel() 
						{
							
						}
					});			
					
					dialog.show();
				}
				
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}
	
	private String getFileName(String url) 
	{
		// The folder sits at a fixed path under Utils.getSdcardPath() and is created if missing;
		// the file name is Utils.createFileNameByUrl(url) plus a .jpg suffix.
		String path = Utils.getSdcardPath() + "/XAlien/appdata/circle_image";
		
		File file = new File(path);
		if (!file.exists()) 
		{
			file.mkdirs();
		}
		
		return path + "/" + Utils.createFileNameByUrl(url) + ".jpg";
	}
	
	/*------------------------------------------------------------------ 
	 * 更新图片编号
     *----------------------------------------------------------------*/
	private void updateNumber(int index) 
	{
		// With any images the text is index+1 over the count, e.g. index 2 of 5 shows "3/5". The
		// index must be within ischeck. A checked image shows chooseIndex when mImageInfos is set
		// and at least as long as ischeck, otherwise its 1-based position. An unchecked image
		// shows an empty badge.
		if (mImageCount >= 1) 
		{
			mDotNumber.setVisibility(View.GONE);
			mTxNumber.setVisibility(View.VISIBLE);
			mTxNumber.setText((index+1) + "/" + mImageCount);	
			cur_index = index ;
			if(ischeck[cur_index])
			{
				check.setBackgroundResource(R.drawable.preview_checked_icon);
														//如果是用原来的图集做的预览   不是用新选择的图集做的预览     
				if(mImageInfos != null && mImageInfos.length >= ischeck.length)
				{
					check.setText(""+mImageInfos[cur_index].chooseIndex);
				}
				else
				{
					check.setText(""+(index+1));
				}			
			}
			else
			{
				check.setBackgroundResource(R.drawable.preview_uncheck_icon);
				check.setText("");
			}
			
		} 
		else 
		{
			mDotNumber.setVisibility(View.GONE);
			mTxNumber.setVisibility(View.GONE);
		}			
	}
	/**
	 * Called after the current image is unchecked, with its old chooseIndex. It clears ischeckAll
	 * for every full-array entry with the same path and moves down each chooseIndex above m_index
	 * to close the gap, e.g. chosen 1,2,3 with 2 removed leaves 1,2. It needs both arrays set.
	 */
	void updateNewIndex(int m_index)
	{
		for (int i = 0; i < mAllImageInfos.length; i++) {
			 if(mAllImageInfos[i].image.equals(mImageInfos[cur_index].image))
			 {
				 ischeckAll[i] = false;
			 }
			 
			 if(mAllImageInfos[i].chooseIndex > m_index)
			 {
				 mAllImageInfos[i].chooseIndex--;
			 }
		}
	}
	/*----------------------------------------------------------------- 
     * 获取当前图片页号
     *----------------------------------------------------------------*/
	public int getCurSel() 
	{
		return mImageViewer.getCurSel();
	}
	
	/*----------------------------------------------------------------- 
     * 获取图片当前位图
     *----------------------------------------------------------------*/
	public Bitmap getCurBitmap() 
	{
		return mImageViewer.getCurBitmap();
	}
	
	/*-----------------------------------------------------------------
     * 设置图片当前位图
     *----------------------------------------------------------------*/
	public void setCurBitmap(Bitmap bitmap) 
	{
		mImageViewer.setCurBitmap(bitmap);
	}
	
	/*----------------------------------------------------------------- 
     * 获取图片列表
     *----------------------------------------------------------------*/
	public ArrayList<ImageStore.ImageInfo> getImages() 
	{
		return mImageViewer.getImages();
	}
	
	/*----------------------------------------------------------------- 
     * 获取图片数量
     *----------------------------------------------------------------*/
	public int getImagesSize() 
	{
		return mImageViewer.getImages().size();
	}
	
	/*----------------------------------------------------------------- 
     * 设置图片
     *----------------------------------------------------------------*/
	public void setImages(ImageStore.ImageInfo[] imgs, int sel) 
	{
		// Every image starts checked and the count shows the full length; mImageInfos is not set
		// here, so the badge shows positions.
		mImageCount = imgs.length;
		ischeck = new boolean[mImageCount];
		for (int i = 0; i < imgs.length; i++) {
			ischeck[i] = true;
		}
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
		num_view.setText(""+mImageCount);
	}
	public void setImagessinglepreview(ImageStore.ImageInfo[] allimgs,ImageStore.ImageInfo[] imgs, int sel,ArrayList<Integer> list,ArrayList<Integer> listall,boolean state) 
	{
		mImageInfos = imgs;   //当前选中的
		mAllImageInfos = allimgs;    //原本的
		setIsAble(listall.size());
		check.setText(""+ (mImageInfos[sel].chooseIndex > 0? mImageInfos[sel].chooseIndex:""));
		isallowadddel =state;
		mImageCount = mImageInfos.length;
		ischeck = new boolean[mImageCount];
		ischeckAll = new boolean [mAllImageInfos.length];
		isAllowDes = new boolean[mImageCount];
		setIsAllowDes(false);
		// The walk advances k only on a match, so the list must be ascending. For three images
		// with list [0,2]: i=0 matches (k=1), i=1 stays false, i=2 matches (k=2). Once the list is
		// used up, the rest are set false.
		for(int k = 0,i = 0; i < imgs.length;i++)
		{
			if(k < list.size())
			{
				if(list.get(k) == i)
				{
					ischeck[i] = true;
					k++;
				}
			}
			else
			{
				ischeck[i] = false;
			}
			
		}
		//为全部选择了图片赋值
		for (int k = 0,i = 0; i < mAllImageInfos.length; i++) {
			if(k< listall.size())
			{
				if(listall.get(k) == i)
				{
					ischeckAll[i] = true;
					k++;
				}
			}
			else
			{
				ischeckAll[i] = false;
			}
		}
				
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
		num_view.setText(""+listall.size());
	}
	/*----------------------------------------------------------------- 
     * 设置图片
     *----------------------------------------------------------------*/
	public void setImages(String[] imgs, int sel) 
	{
		mImageCount = imgs.length;
		// updateNumber below replaces this text whenever there is at least one image.
		check.setText(""+sel);
		ischeck = new boolean[mImageCount];
		isAllowDes = new boolean[mImageCount];
		setIsAllowDes(false);
		for(int i = 0 ; i < imgs.length;i++)
		{
			ischeck[i] = true;
		}
		mImageViewer.setImages(imgs);
		mImageViewer.setSel(sel);
		updateNumber(sel);
		num_view.setText(""+mImageCount);
	}
	
	/*----------------------------------------------------------------- 
     * 设置图片下载目录
     *----------------------------------------------------------------*/
	public void setDownloadDir(String path) 
	{
		// The path is handed to the viewer as its cache folder for URL images.
		mImageViewer.setUrlImageCachePath(path);
	}
	@Override
	public boolean onBack() {
		// Marks the page with setTag(true), as the back button does, and returns false, so the
		// back key is not consumed here.
		setTag(true);
		return false;
	}
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onRestore() {

	}
	
	@Override
	public void onClose() 
	{
		super.onClose();

		mImageViewer.clear();

		// Without the full array or its flags there is nothing to report, e.g. after the setImages
		// paths or a second close.
		if (mAllImageInfos == null || ischeckAll == null)
		{
			clearRes();
			return;
		}

		// Both arrays are sized to the full length, but only the first id or del entries count, so
		// the counts are sent alongside. Flags [true,false,true] give index [1] with id 1 and
		// index2 [0,2] with del 2. Unchecked entries also get chooseIndex -1.
		int[] index = new int[mAllImageInfos.length];
		int[] index2 = new int[mAllImageInfos.length];
		int id = 0;
		int del = 0;

		for (int i = 0; i < mAllImageInfos.length; i++) 
		{
			if (!ischeckAll[i])
			{
				index[id] = i;
				id++;
				if(mAllImageInfos != null && mAllImageInfos.length >= ischeckAll.length)
				{  					
					mAllImageInfos[i].chooseIndex = -1;
				}			
				
			} else 
			{
				index2[del] = i;
				del++;
			}
		}

		if (isallowadddel) 
		{
			Event.sendEvent(EventId.ALLOW_ADD_DEL_PICK, index2, del,mAllImageInfos);
		} else 
		{
			Event.sendEvent(EventId.SET_UNPICK_PIC, index, id);
		}
	
		// Dropping the arrays makes any later onClose take the early return.
		clearRes();
	}
	public void clearRes()
	{
		mAllImageInfos = null;
		mImageInfos = null;
	}
	
	class Mylistener implements OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			// Back sets the same tag as onBack, then asks AppContext to close this page.
			if(v == back)
			{
				setTag(true);
				AppContext.close(MImageBrowserNoTitle.this);	
			}
			if(v == check)
			{
				// The chosen count is read back from the counter text, which every setter fills
				// with a number. Taps only act when mImageInfos is set and the current image
				// allows edits.
				int num = Integer.parseInt(num_view.getText().toString());
				if(mImageInfos != null && mImageInfos[cur_index].isAllowEdit)
				{				
					// When the size limit flag is on and the image is large, the tap is refused
					// both ways, with a toast.
					if(MPhotoPickerPage.IsLimitSize && Utils.IsLargePicture(mImageInfos[cur_index].image))
					{
						DialogUtils.showToast(getContext(),"图片比例小于16:9会更美",Toast.LENGTH_SHORT,1);
						return;
					}				
					// Unchecking keeps the old chooseIndex so that updateNewIndex can renumber the
					// images chosen after it, lowers the count and empties the badge.
					if(ischeck[cur_index] == true)
					{
						check.setBackgroundResource(R.drawable.preview_uncheck_icon);
						ischeck[cur_index] = false;
						CurIndex  = mImageInfos[cur_index].chooseIndex;
						setIsAllowDes(true);
						divValue++;
						num--;
						num_view.setText(""+num);
						((TextView )v).setText("");
						
						updateNewIndex(CurIndex);
					}
					else
					{
						// Checking is refused at MPhotoPickerPage.mChooseMaxNumber. Otherwise the
						// new count becomes the image's chooseIndex, so it is numbered last (two
						// chosen gives 3), and every full-array entry with the same path gets that
						// number and a true flag.
						if(num >= MPhotoPickerPage.mChooseMaxNumber)
						{
							DialogUtils.showToast(getContext(),"当前已选择了"+MPhotoPickerPage.mChooseMaxNumber+"张图片",Toast.LENGTH_SHORT,0);
							return;
						}
						check.setBackgroundResource(R.drawable.preview_checked_icon);
						isAllowDes[cur_index] =false;
						ischeck[cur_index] = true;
						num++;
						num_view.setText(""+num);
						((TextView )v).setText(""+num);
						mImageInfos[cur_index].chooseIndex = num;
						//原来所有集合中对应的元素设置为 true,这样，才是全选
						for(int i = 0; i< mAllImageInfos.length;i++)
						{
							if(mAllImageInfos[i].image.equals(mImageInfos[cur_index].image))
							{
								mAllImageInfos[i].chooseIndex = num;
								ischeckAll[i] = true;
							}
						}	
					}
					// Re-enables or disables finish from the updated count.
					setIsAble(num);
				}
			}	
		}	
	}
	
	public interface OnSendClickListener 
	{
		public void OnSendClick();
	}

	public interface BtnEventListener
	{
		public void onShare(String picPath);
		public void onBeautify(String picPath);
	}

	void setIsAllowDes(boolean b)
	{
		// isAllowDes must already exist; every setter except setImages with an ImageInfo array
		// creates it before calling this.
		for(int i = 0; i< isAllowDes.length; i++)
		{
			isAllowDes[i] = b;
		}
	}
	@Override
	public void onResume() 
	{
		// Only the first resume hides the page, plays Utils.doInAnimation and shows the page when
		// it ends; later resumes go straight to super.
		if(pageInAnimation)
		{
			pageInAnimation = false;
			this.setVisibility(View.INVISIBLE);
			
			// 界面进入动画
			TranslateAnimation animation = Utils.doInAnimation();
			startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {		
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					MImageBrowserNoTitle.this.setVisibility(View.VISIBLE);
				}
			});
		}
		super.onResume();
	}
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		
		// Key events are left unconsumed here and in onActivityKeyUp.
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		
		return false;
	}

}
