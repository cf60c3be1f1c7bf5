/*
 * Lets the user crop up to nine images one at a time in a square OpusClipView, with a thumbnail
 * strip (ImageSelectBar) mirroring mImageInfos. That list holds every piece of shared state.
 * Entries of type 1 are real images. One reused infoAdd entry of type 2 is the trailing add slot,
 * kept last while fewer than nine entries exist. Switching thumbnails and pressing Next run on
 * worker threads that save the current crop to a temp file, then post UI updates through handler.
 * setData must be called after construction to load the first images.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.EditImageInfo;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpusImageClipPageNew extends BasePage{
	private ImageView ivCancel;
	private ImageView ivSure;
	
	private int MP = RelativeLayout.LayoutParams.MATCH_PARENT;
    private int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private RelativeLayout mLoadingLayout;
	private ProgressBar mProgressBar;
	private ProgressDialog mProgressDialog;
	
	private ImageSelectBar mImageSelect;
    private ImageView btnBack;
    private LinearLayout btnNext;
    private RadioGroup mGroup;
    private RadioButton ivModelBig;
    private RadioButton ivModelReduce;
    private LinearLayout llayout;
    private TextView tvLine;
    private BottomPopuWindow window;
    private String mTips = "是否要取消上传图片";
    
    private CheckBox mCheckBox;
    
    /**
     * Ordered list whose positions match the thumbnail strip; mCurItem and the index passed by
     * strip callbacks both refer into it.
     */
    private List<EditImageInfo> mImageInfos = new ArrayList<PageDataInfo.EditImageInfo>();
    
    private OpusClipView opusClip;
    /**
     * Index of the entry shown in opusClip; its crop is written back to this index before another
     * image replaces it.
     */
    private int mCurItem = 0;
    /**
     * Path of the image currently displayed, compared with a tapped thumbnail's path so tapping
     * the shown image does not reload it.
     */
    private String mSourceImage;
    private LinearLayout mTopBarLayout;
    private String mTopic;
    /**
     * Cap used for re-adding the add slot in openPickerPage and onActivityResult_2; other paths
     * use a literal 9.
     */
    private int mSelectImgCount = 9;
    /* 图片是否是拍照获得 */
    private boolean isCamera = false;
    /* 是否选中多图投放 */
    private boolean isChecked = false;
    /* 多个图片间的选择切换时的操作不能同时进行 */
    private boolean isSwitch = false;
    /* 是否是添加新图 */
    private boolean isAddImage = false;
    /* 图片生成时的异常 */
    private boolean isException = false;
    
    /**
     * Created in setData; the same instance is reinserted whenever the list is rebuilt, so type 2
     * always means this object.
     */
    PageDataInfo.EditImageInfo infoAdd;
    
    /**
     * Bound to the looper of the thread that builds the page; workers post UI work here, and
     * message 1 hides the mode buttons and forces crop mode 0 while message 2 reveals the
     * checkbox.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if (msg.what == 1) {
    			mGroup.setVisibility(View.GONE);
    			opusClip.setMode(0);
			}else if (msg.what == 2) {
				mCheckBox.setVisibility(View.VISIBLE);
			}
    	}
    };
	
	public OpusImageClipPageNew(Context context) {
		super(context);
		initialize(context);
	}

	public OpusImageClipPageNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public OpusImageClipPageNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	/**
	 * Stores the topic so Next later passes it to the edit page as a second setData argument.
	 */
	public void setData(List<String> imgs, boolean b, String topic){
		this.mTopic = topic;
		setData(imgs, b);
	}
	
	/**
	 * Appends to mImageInfos without clearing it. For example, three paths give four entries, with
	 * the add slot at index 3; nine paths give nine entries and no slot. The first image is
	 * selected and decoded with 2048 limits. A null or empty list closes the page instead.
	 */
	public void setData(List<String> imgs, boolean b){
		if (imgs != null && imgs.size() > 0) {
			isCamera = b;
			for (int i = 0; i < imgs.size(); i++) {
				EditImageInfo info = new EditImageInfo();
				info.imgPath = imgs.get(i);
				info.type = 1;
				mImageInfos.add(info);
			}
			
			infoAdd = new PageDataInfo.EditImageInfo();
			infoAdd.type = 2;
			infoAdd.imgPath = "aaa";
			if (imgs.size() < 9) {
				mImageInfos.add(infoAdd);
				}
			
			mSourceImage = imgs.get(0);
			mImageSelect.setData(mImageInfos);
			mImageSelect.setItemSelect(0);
			opusClip.setImageBitmap(MyBitmapFactoryV2.decodeLargeBitmap(getContext(), mSourceImage, 2048, 2048));
		}else{
			AppContext.close(this);
		}
	}
	
	/**
	 * Views must exist before initListener, since every listener reads the fields initView fills.
	 */
	private void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.图片剪切页);
		
		setBackgroundColor(0xfff0f0f0);
		initView(context);
		initListener(context);
	}

	/**
	 * Stacks a 96-pixel title bar, a 2-pixel divider, a screen-wide square clip view 100 pixels
	 * below the bar, and under it a vertical column with the mode radio group and a hidden
	 * checkbox.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("请稍后...");
		
		View titlebar = inflater.inflate(R.layout.edit_image_title_bar, null);
		titlebar.setId(R.id.opusimageclippage_new_titlebar_id);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
		addView(titlebar, p);
		
		mImageSelect = (ImageSelectBar) titlebar.findViewById(R.id.select_bar_image_title_bar);
		mImageSelect.setBorder(Utils.getRealPixel(4));
		btnBack = (ImageView) titlebar.findViewById(R.id.iv_back_image_title_bar);
		btnNext = (LinearLayout) titlebar.findViewById(R.id.btn_next_image_title_bar);
		
		tvLine = new TextView(context);
		p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(2));
		p.addRule(RelativeLayout.BELOW, titlebar.getId());
		tvLine.setBackgroundResource(R.drawable.mypage_vertival_line);
		addView(tvLine, p);
		
		p = new RelativeLayout.LayoutParams(Utils.getScreenW(), Utils.getScreenW());
		opusClip = new OpusClipView(context, Utils.getScreenW(), Utils.getScreenW());
		opusClip.setId(R.id.opusimageclippage_opusclip_id);
		opusClip.setOnTouchListener(mOnTouchListener);
		opusClip.setMode(0);
		p.addRule(RelativeLayout.BELOW, titlebar.getId());
		p.topMargin = Utils.getRealPixel(100);
		addView(opusClip, p);
		
		// Same size and position as opusClip, so while visible it covers the clip view during an
		// image switch.
		mLoadingLayout = new RelativeLayout(context);
		p = new RelativeLayout.LayoutParams(Utils.getScreenW(), Utils.getScreenW());
		p.addRule(RelativeLayout.BELOW, titlebar.getId());
		p.topMargin = Utils.getRealPixel(100);
		mLoadingLayout.setBackgroundColor(0xffffffff);
		mLoadingLayout.setVisibility(View.GONE);
		addView(mLoadingLayout, p);
		
		mProgressBar = new ProgressBar(context);
		p = new RelativeLayout.LayoutParams(WC, WC);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setVisibility(View.GONE);
		mLoadingLayout.addView(mProgressBar, p);
		
		llayout = new LinearLayout(context);
		p = new RelativeLayout.LayoutParams(WC, WC);
		p.addRule(RelativeLayout.BELOW, opusClip.getId());
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p.topMargin = Utils.getRealPixel(85);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(p);
		addView(llayout);
		
		mGroup = new RadioGroup(context);
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(WC, WC);
		mGroup.setOrientation(LinearLayout.HORIZONTAL);
		mGroup.setLayoutParams(p11);
		llayout.addView(mGroup);
		
		// The checked-change listener maps by id, not field name: this button carries modeclip,
		// which gives mode 0. It starts checked to match opusClip.setMode(0) above.
		ivModelReduce = new RadioButton(context);
		ivModelReduce.setId(R.id.opusimageclippage_modeclip_id);
        RadioGroup.LayoutParams p21 = new RadioGroup.LayoutParams(WC, WC);
        ivModelReduce.setButtonDrawable(android.R.color.transparent);
        p21.rightMargin = Utils.getRealPixel(60);
        ivModelReduce.setChecked(true);
        ivModelReduce.setBackgroundResource(R.drawable.opus_clip_model_big_selector);
        mGroup.addView(ivModelReduce, p21);
        
        // Carries the modefit id, which the listener maps to mode 1.
        ivModelBig = new RadioButton(context);
        ivModelBig.setId(R.id.opusimageclippage_modefit_id);
        RadioGroup.LayoutParams p22 = new RadioGroup.LayoutParams(WC, WC);
        ivModelBig.setButtonDrawable(android.R.color.transparent);
        ivModelBig.setBackgroundResource(R.drawable.opus_clip_model_reduce_selector);
        mGroup.addView(ivModelBig, p22);
        
        // Stays hidden until showCheckBox is called.
        mCheckBox = (CheckBox) inflater.inflate(R.layout.imageclip_checkbox, null);
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(WC, WC);
		p12.topMargin = Utils.getRealPixel(24);
		mCheckBox.setVisibility(View.GONE);
		llayout.addView(mCheckBox, p12);
	}
	
	private void initListener(final Context context) {
		
		/* 设置图片长按删除 */
		mImageSelect.setOnItemLongClickListener(new ImageSelectBar.OnItemLongClick() {
			@Override
			public void onLongClick(View v, final int index) {
				if (index > 9) {
					return;
				}
				
				// A long press on the add slot does nothing.
				if (mImageInfos.size() > index) {
					if (mImageInfos.get(index).type == 2) {
						return;
					}
				}
				
				window = new BottomPopuWindow(getContext());
				window.setTitle("确定要删除当前照片");
				window.addCustomBtn("删除", true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
						// After removal, the add slot is appended again if the last entry is a
						// real image. For example, nine real images minus one leave eight, and the
						// slot returns to make nine entries. The view then resets to entry 0 after
						// releasing the clip memory; crop edits made in the view since the last
						// save are not written back first.
						if (mImageInfos != null && mImageInfos.get(index).type != 2) {
							mImageInfos.remove(index);
							if (mImageInfos.get(mImageInfos.size() - 1).type != 2) {
								mImageInfos.add(infoAdd);
							}
							mImageSelect.setData(mImageInfos);
							opusClip.releaseMem();
							mSourceImage = mImageInfos.get(0).imgPath;
							mCurItem = 0;
							mImageSelect.setItemSelect(0);
							opusClip.setImageBitmap(MyBitmapFactoryV2.decodeLargeBitmap(
									getContext(), mSourceImage, 2048, 2048));
						}
					}
				});
				window.show(OpusImageClipPageNew.this);
			}
		});
		
		/* 完成裁剪 */
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A size of 1 means only the add slot is left, so there is nothing to publish.
				if (mImageInfos.size() <= 1) {
					DialogUtils.showToast(getContext(), "至少需要一张图片", 0, 0);
				}else{
					TongJi.add_using_count_id(R.integer.关心_发布_选图页_继续_编辑页_完成按钮);
					// Disabling the button and showing the non-cancelable dialog keep a second
					// press from starting another worker; both are undone in the posted step.
					btnNext.setClickable(false);
					mProgressDialog.show();
					
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Saves the displayed crop; rect is cleared so the loop below
								// measures the saved file.
								if (opusClip.isChanged() || isAddImage) {
									isAddImage = false;
									mImageInfos.get(mCurItem).clipImagePath = Utils.saveTempImage(opusClip.getProfileBmp(2048));
									mImageInfos.get(mCurItem).rect = null;
									mImageInfos.get(mCurItem).clipParams = opusClip.getClipParams();
								}
								
								int length = mImageInfos.size();
								for (int i = 0; i < length; i++) {
									// Fills every real entry missing a rect or clip path. An entry
									// with no clip path gets a decoded copy saved as a temp file,
									// with rect taken from the bitmap. If decoding returns null it
									// falls back to the original path measured from disk. An entry
									// with a clip path but no rect has its saved file measured.
									if ((mImageInfos.get(i).rect == null || TextUtils.isEmpty(mImageInfos.get(i).clipImagePath)) && mImageInfos.get(i).type != 2) {
										if (TextUtils.isEmpty(mImageInfos.get(i).clipImagePath)) {
											Bitmap b = MyBitmapFactoryV2.decodeLargeBitmap(getContext(), mImageInfos.get(i).imgPath, 2048, 2048);
											if (b != null) {
												mImageInfos.get(i).clipImagePath = Utils.saveTempImage(b);
												mImageInfos.get(i).rect = new PageDataInfo.ImageRect();
												mImageInfos.get(i).rect.width = b.getWidth();
												mImageInfos.get(i).rect.hight = b.getHeight();
												b.recycle();
											}else{
												mImageInfos.get(i).clipImagePath = mImageInfos.get(i).imgPath;
												mImageInfos.get(i).rect = BitmapUtil.getWidthAndHightInImagePath(mImageInfos.get(i).imgPath);
											}
										}else{
											mImageInfos.get(i).rect = BitmapUtil.getWidthAndHightInImagePath(mImageInfos.get(i).clipImagePath);
										}
									}
								}
							} catch (Exception e) {
								isException=true;
								e.printStackTrace();
							}
							
							// Views are touched only inside this posted runnable, not on the
							// worker thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									btnNext.setClickable(true);
									mProgressDialog.dismiss();
									
									// Stops silently if any real entry still has no clip path.
									if (!isException) {
										int length = mImageInfos.size();
										for (int i = 0; i < length; i++) {
											if (mImageInfos.get(i).type != 2 && TextUtils.isEmpty(mImageInfos.get(i).clipImagePath)) {
												return;
											}
										}
										
										// 新版页面（活动等）自己打开发布页
										if (clipFinishListener != null) {
											clipFinishListener.onClipFinish(toClipItems());
											return;
										}
										//编辑页面
										IPage opusEditPage = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
										AppContext.popup(opusEditPage, true);
										if (mImageInfos != null ) {
											if (TextUtils.isEmpty(mTopic)) {
												opusEditPage.callMethod("setData", mImageInfos);
											}else{
												opusEditPage.callMethod("setData", mImageInfos, mTopic);
											}
											
										}
										opusEditPage.callMethod("setOnCompleted", new OnCompleteListener() {
											@Override
											public void onComplete() {
												opusClip.releaseMem();
												AppContext.close(OpusImageClipPageNew.this);
											}
										});
									}else{
										// On failure the flag is reset and entry 0's original is
										// reloaded into the view.
										isException = false;
										opusClip.releaseMem();
										opusClip.setImageBitmap(MyBitmapFactoryV2.decodeLargeBitmap(getContext(), 
												mImageInfos.get(0).imgPath, 2048, 2048));
									}
								}
							});
						}
					});
					t.start();
					
				}
			}
		});
		
		/* 返回事件 */
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.关心_发布_选图页_继续_编辑页_返回按钮);
				
				//弹出框是否确定退出
				if (isCamera) {
					window = new BottomPopuWindow(getContext());
					window.setTitle("是否放弃图片编辑");
					window.addCustomBtn("放弃", true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							window.dismiss();
							opusClip.releaseMem();
							AppContext.close(OpusImageClipPageNew.this);
						}
					});
					window.setBottomBtnText("保留");
					window.show(OpusImageClipPageNew.this);
				}else{
					showDialog();
				}
			}
		});
		
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the checked id from the group, so the mode follows the id of whichever
				// button is checked.
				int id = group.getCheckedRadioButtonId();
				switch (id) {
				case R.id.opusimageclippage_modeclip_id:
					opusClip.setMode(0);
					break;
					
				case R.id.opusimageclippage_modefit_id:
					opusClip.setMode(1);
					break;
				}
			}
		});
		
		/* 判断是否水中投放的选择 */
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Qualified with the outer class because the parameter shadows the field; isPulish
				// reads it.
				OpusImageClipPageNew.this.isChecked = isChecked;
			}
		});
		
		mImageSelect.setOnItemClickListener(new ImageSelectBar.OnItemClick() {
			@Override
			public void onClick(View v, final int index) {
				// With only the add slot left, openPickerPage1 rebuilds the list from scratch;
				// otherwise openPickerPage appends to it.
				if (mImageInfos.get(index).type == 2) {
					TongJi.add_using_count_id(R.integer.关心_发布_选图页_继续_编辑页_添加图片按钮);
					if (mImageInfos.size() <= 1) {
						openPickerPage1(9);
					}else{
						openPickerPage(9);
					}
				}else{
					// The worker saves the current crop if edited and decodes the tapped image.
					// The posted step then swaps the bitmap, moves mCurItem, and restores that
					// entry's saved mode and clip params. An entry never cropped gets the modefit
					// button, and so mode 1.
					if (!mSourceImage.equals(mImageInfos.get(index).imgPath) && !isSwitch) {
						mImageSelect.setCanClick(false);
						isSwitch = true;
						mLoadingLayout.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									if (opusClip.isChanged()) {
										mImageInfos.get(mCurItem).clipParams = opusClip.getClipParams();
										mImageInfos.get(mCurItem).clipImagePath = Utils.saveTempImage(opusClip.getProfileBmp(2048));
										mImageInfos.get(mCurItem).rect = null;
									}
									
									final Bitmap bitmap = MyBitmapFactoryV2.decodeLargeBitmap(getContext(),
											mImageInfos.get(index).imgPath, 2048, 2048);
									handler.post(new Runnable() {
										@Override
										public void run() {
											mLoadingLayout.setVisibility(View.GONE);
											mProgressBar.setVisibility(View.GONE);
											isSwitch = false;
											mImageSelect.setCanClick(true);
											mCurItem = index;
											opusClip.releaseMem();
											opusClip.setImageBitmap(bitmap);
											if (mImageInfos.get(index).clipParams != null) {
												if (mImageInfos.get(index).clipParams.mode == 1) {
													ivModelBig.setChecked(true);
												}else{
													ivModelReduce.setChecked(true);
												}
												// Checking the radio button triggers setMode through
												// the listener first, so the saved params are
												// applied last.
												opusClip.setClipParams(mImageInfos.get(index).clipParams);
											}else{
												ivModelBig.setChecked(true);
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					// Updated immediately, before the background load ends, so a repeat tap on the
					// same thumbnail fails the equality check.
					mSourceImage = mImageInfos.get(index).imgPath;
				}
			}
		});
	}
	
	/**
	 * Choosing to abandon calls openPickerPage1, which clears mImageInfos and starts selection
	 * over.
	 */
	private void showDialog() {
		window = new BottomPopuWindow(getContext());
		window.setTitle("是否放弃图片编辑");
		window.addCustomBtn("放弃", true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				openPickerPage1(9);
			}
		});
		window.setBottomBtnText("保留");
		window.show(OpusImageClipPageNew.this);
	}
	
	/**
	 * Returns 1 when the checkbox is checked, else 0.
	 */
	public int isPulish(){
		return isChecked ? 1 : 0;
	}
	
	/**
	 * Stops the parent from intercepting later touch events so drags reach the clip view;
	 * returning false leaves handling to the view.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};
	
	/**
	 * Goes through handler, so the view change runs on the handler's looper thread.
	 */
	public void hideModeIcon(){
		handler.sendEmptyMessage(1);
	}
	
	public void showCheckBox(){
		handler.sendEmptyMessage(2);
	}
	
	private OnClipCompleteListener listener;
	private ClipFinishListener clipFinishListener;

	/** 裁剪完成（“下一步”）时交出裁好的图，由调用的页面打开发布页 */
	public interface ClipFinishListener {
		void onClipFinish(List<ApiModels.ClipItem> items);
	}

	public void setOnClipFinishListener(ClipFinishListener l) {
		clipFinishListener = l;
	}

	/** 发布完成后释放裁剪用的内存 */
	public void releseRes() {
		opusClip.releaseMem();
	}

	/**
	 * Skips the add slot. Path and thumb both take the cropped file, and kind is 1 when the
	 * original path ends in "gif" in any case. For example, "a.GIF" gives 1 and "a.jpg" gives 0.
	 */
	private List<ApiModels.ClipItem> toClipItems() {
		List<ApiModels.ClipItem> items = new ArrayList<ApiModels.ClipItem>();
		for (EditImageInfo info : mImageInfos) {
			if (info.type != 2) {
				ApiModels.ClipItem item = new ApiModels.ClipItem();
				item.path = info.clipImagePath;
				item.thumb = info.clipImagePath;
				item.originalPath = info.imgPath;
				item.kind = info.imgPath != null && info.imgPath.toLowerCase().endsWith("gif") ? 1 : 0;
				items.add(item);
			}
		}
		return items;
	}
	
	public void setOnClipCompleteListener(OnClipCompleteListener l){
		 this.listener = l;
	}
	
	public interface OnClipCompleteListener{
		void onClipComplete(String imagePath, int width, int hight);
		void onEditComplete(List<EditImageInfo> imageInfos);
	}
	
	/* 修改的默认打开选图页面,可以更多选择 */
	private void openPickerPage1(int count) {
		final ArrayList<String> list = new ArrayList<String>();
		
		int length = mImageInfos.size();
		for (int i = 0; i < length; i++) {
			if(!TextUtils.isEmpty(mImageInfos.get(i).imgPath)){
				list.add(mImageInfos.get(i).imgPath);
			}
		}
		mImageInfos.clear();
		opusClip.releaseMem();
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		page.setChooseMaxNumber(count);
		page.setMode(1, true);
		AppContext.popup(page, true);
		page.setBackIcon(true);
		page.setDoBackListener(list, true, new MPhotoPickerPage.DoBackListener() {
			@Override
			public void back(boolean isCloseClipPage) {
				AppContext.close(OpusImageClipPageNew.this);
			}
		});
		page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
			@Override
			public void onCancel(View v) {
				// 不能取消
			}
		});
		page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
			@Override
			public void onChoose(String[] imgs) {
				AppContext.close(page);
				try {
					if (imgs == null || imgs.length == 0)
						DialogUtils.showToast(getContext(), "选图异常", 0, 0);
					File file = new File(imgs[0]);
					if(file.exists() && file.length() != 0){
						for (int i = 0; i < imgs.length; i ++) {
							EditImageInfo info = new EditImageInfo();
							info.imgPath = imgs[i];
							info.type =1;
							mImageInfos.add(info);
						}
						if (mImageInfos.size() < 9) {
							mImageInfos.add(infoAdd);
						}
						mImageSelect.setData(mImageInfos);
						mImageSelect.setItemSelect(0);
						mCurItem = 0;
						mSourceImage = imgs[0];
						opusClip.setImageBitmap(MyBitmapFactoryV2.decodeLargeBitmap(getContext(), mSourceImage, 2048, 2048));
					}else{
						DialogUtils.showToast(getContext(), "无法加载此图", 0, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/* 追加图片时打开的图片选择页 */
	private void openPickerPage(int count) {
		int length = mImageInfos.size();
		final ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			if(mImageInfos.get(i) != null && !TextUtils.isEmpty(mImageInfos.get(i).imgPath)){
				list.add(mImageInfos.get(i).imgPath);
			}
		}
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		page.setChooseMaxNumber(count);
		page.setMode(1, true);
		AppContext.popup(page, true);
		page.setDoBackListener(list, false, null);
		page.setBackIcon(false);
		
		page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
			@Override
			public void onCancel(View v) {
				// 不能取消
			}
		});
		page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
			@Override
			public void onChoose(String[] imgs) {
				AppContext.close(page);
				try {
					isCamera = false;
					isAddImage = true;
					if (imgs == null || imgs.length == 0)
						DialogUtils.showToast(getContext(), "选图异常", 0, 0);
					File file = new File(imgs[0]);
					if(file.exists() && file.length() != 0){
						if (imgs.length >= mImageInfos.size()) {
							// Saves the displayed crop before mCurItem moves to the first appended
							// image.
							if (opusClip.isChanged()) {
								mImageInfos.get(mCurItem).clipParams = opusClip.getClipParams();
								mImageInfos.get(mCurItem).clipImagePath = Utils.saveTempImage(opusClip.getProfileBmp(2048));
								mImageInfos.get(mCurItem).rect = null;
							}
							mImageInfos.remove(mImageInfos.size() - 1);
							int n = mImageInfos.size();
							for (int i = n; i < imgs.length; i ++) {
								PageDataInfo.EditImageInfo info = new PageDataInfo.EditImageInfo();
								info.imgPath = imgs[i];
								info.type =1;
								mImageInfos.add(info);
							}
							if (mImageInfos.size() < mSelectImgCount && infoAdd != null) {
								mImageInfos.add(infoAdd);
							}
							mImageSelect.setData(mImageInfos);
							mImageSelect.setItemSelect(n);
							mCurItem = n;
							mSourceImage = imgs[n];
							opusClip.releaseMem();
							opusClip.setImageBitmap(MyBitmapFactoryV2.decodeLargeBitmap(getContext(), mSourceImage, 2048, 2048));
						}
					}else{
						DialogUtils.showToast(getContext(), "无法加载此图", 0, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Explicit component for the camera intent in openBeautifyCamera and the shared capture file
	 * under the sdcard cache folder.
	 */
	String beautifyPkg = "my.beautyCamera";
	String beautifyCls = "my.beautyCamera.PocoCamera";
	private String CAMERA_TEMPIMG = Utils.getSdcardPath() + "/XAlien/appdata/cache/avatartemp.img";
	
	/* 打开美拍的摄像头 */
	private void openBeautifyCamera() {
		File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache"); {
			if(!dir.exists())
			dir.mkdirs();
		}

		File temp = new File(CAMERA_TEMPIMG);
		if(temp.exists()){
			temp.delete();
		}

		Uri u = Uri.fromFile(temp);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		
		i.setComponent(new ComponentName(beautifyPkg, beautifyCls));
		((Activity)getContext()).startActivityForResult(i, 1);
	}
	
	/* 打开自拍摄像头 */
	private void openCamera() {
		File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache"); {
			if(!dir.exists())
			dir.mkdirs();
		}

		File temp = new File(CAMERA_TEMPIMG);
		if(temp.exists()){
			temp.delete();
		}

		Uri u = Uri.fromFile(temp);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		((Activity)getContext()).startActivityForResult(i, 1);
	}
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			/* 从摄像头中获取图片 */
			File temp = new File(CAMERA_TEMPIMG);
			if (resultCode == Activity.RESULT_OK && temp.exists()) {
				try {
					isAddImage = true;
					PageDataInfo.EditImageInfo info = new PageDataInfo.EditImageInfo();
					info.type = 1;
					info.imgPath = CAMERA_TEMPIMG;
					
					mImageInfos.remove(mImageInfos.size() - 1);
					int n = mImageInfos.size();
					mImageInfos.add(info);
					if (mImageInfos.size() < mSelectImgCount && infoAdd != null) {
						mImageInfos.add(infoAdd);
					}
					mImageSelect.setData(mImageInfos);
					mImageSelect.setItemSelect(n);
					mSourceImage = CAMERA_TEMPIMG;
					opusClip.setImageBitmap(MyBitmapFactoryV2.decodeLargeBitmap(getContext(), mSourceImage, 2048, 2048));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (window != null) {
			window.dismiss();
		}
	}
	
	@Override
	public boolean onBack() {
		showDialog();
		
		return true;
	}
	
	@Override
	public void onClose() {
		if (window != null) {
			window.dismiss();
		}
		if (opusClip != null) {
			opusClip.releaseMem();
		}
		
		super.onClose();
	}
	
}
