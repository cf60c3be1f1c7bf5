/*
 * A full-screen publish entry page that shows buttons for the camera, the album and other capture
 * apps, slides them in, and routes each tap by AppConfig.appType and publishType. A tap either
 * hands off to the navigator's publishHandler with a "type" map, calls the album callback, or asks
 * for camera permission and starts a capture activity with request code 0 (image), 1 (video) or
 * JANE_PUZZLE. Results return through onActivityResult_2 or onPageResult, which pass an image path
 * to the OnResultListener or open a cut-video page, and then close this page. photoPath and
 * videoPath are shared between the launch methods and the result handler. setPublishType adapts
 * the layout after construction, and addTitleBar and setGaoSiBgk add a title bar and a background.
 */
package com.velrivex.ctrls;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.circle.R;
import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.permission.PermissionHelper;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.ctrls.helper.ScrollStateHelper;
import com.velrivex.utils.Utils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.AppConfig2;
import com.garnefen.circle.UserSession;
import com.garnefen.circle.AppContext;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;

/**
 * 主页面发布入口页面
 */
public class PublishEntryPageV2 extends BasePage
{
	/**
	 * CAMERA and VIDEO equal the literal request codes used for image capture (0) and video
	 * capture (1), and JANE_PUZZLE is passed as the puzzle request code, so changing these values
	 * changes how results are matched.
	 */
	public static final int CAMERA = 0;//相机
	public static final int VIDEO = 1;//录制视频
	public static final int ARTICLE = 1;
	public static final int THREAD = 2;
	public static final int JANE_PUZZLE = 2;//简拼
	public static final int AVATAR = 3;
	
	/**
	 * These values are compared with the style argument of addTitleBar. Only FromMeet wires up the
	 * found button.
	 */
	public static final int FromMeet = 0;//遇见发布
	public static final int FrromFriend = 1;//关心发布
	
	RelativeLayout rootLayout;
	LinearLayout cameraBtn, photosBtn, interphotoBtn, beautyBtn, bigItem,janeBtn;
	ImageView bigItemImage, beautyImageBtn, photoIcon, cameraIcon, videoGuide,janeImageBtn,beautyShadow;
	TextView photoName, cameraName, bigItemName, beautyName, beautyTips,janeTips;
	LinearLayout cancelBtn;
	TextView foundBtn;
	LinearLayout titleBar;
	View divider;
	LinearLayout baseItemContainer,smallItemContainer,bigItemContainer;
	RelativeLayout aniBgk;
	RelativeLayout baseContainer;
	LayoutInflater inflater;
	OnCloseListener closeListener;
	OnClickBtnListener clickBtnListener;
	OnResultListener resultListener;
	Context context;
	RelativeLayout.LayoutParams rootParams;
	/**
	 * compactLayout is recorded by applyLayoutMode. articleMode is set only by
	 * updateLayoutForType, and only to true (appType 1, publishType 1), which makes
	 * showInterphotoOptions offer a photo and video popup.
	 */
	boolean compactLayout = false;
	boolean articleMode = false;
	/**
	 * Defaults to 1. Both updateLayoutForType and the camera tap for appType 3 and 5 read it.
	 */
	int publishType=1;
	Bitmap bgBitmap = null;
	boolean janeEnabled=false;
	
	/**
	 * Replaced by a new timestamped path before each image capture and by the returned path after
	 * a puzzle image result. For request code 0 the result handler checks whether a file exists at
	 * this path.
	 */
	private String photoPath = Utils.getSdcardPath() + AppConfig2.FOLDER_NAME + "/avatartemp.jpg";
	/**
	 * The timestamp is taken once, when the page is built, so every video capture from this page
	 * reuses the same file name. A puzzle video result replaces it.
	 */
	private String videoPath = Utils.getSdcardPath() + AppConfig2.FOLDER_NAME + "/" + System.currentTimeMillis() + ".mp4";
	String topic;
	ApiModels.PublishInfo activityInfo;
	/**
	 * 监听拍照结果
	 */
	public interface OnResultListener
	{
		/**
		 * Receives the file path of the captured or chosen image.
		 */
		void onResult(String path);
	}
	
	/**
	 * 监听相册按钮回调
	 */
	public interface OnClickBtnListener
	{
		void onAlbumClick();
	}
	
	/**
	 * One listener serves every button and tells them apart by comparing the clicked view's
	 * identity with the fields.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == cancelBtn)
			{
				AppContext.pageNavigator.closePage(PublishEntryPageV2.this);
			}
			else if(v == aniBgk)
			{
				AppContext.pageNavigator.closePage(PublishEntryPageV2.this);
			}
			else if(v == videoGuide)
			{
				// Clearing the help flag and saving it stops showVideoGuide from showing the guide
				// again, because it checks queryHelpFlag.
				videoGuide.setVisibility(INVISIBLE);
				Configure.clearHelpFlag("video_guide");
				Configure.saveConfig(getContext());
			}
			else if(v == interphotoBtn)
			{
				ActionTracker.track(R.string.秀发布_相册_相机选择页面_点击印象);
				showInterphotoOptions();
			}
			else if(v == janeBtn)
			{
				// While the feature is disabled, a tap does nothing. initViews has already shown
				// the pending label and the closed icon.
				if(janeEnabled)
				{
					ActionTracker.track(R.string.秀发布_相册_相机选择页面_点击简拼);
					launchJane();
				}
			}
			else if(v == beautyBtn || v == bigItem)
			{
				ActionTracker.track(R.integer.关心_发布_美人相机);
				// With appType 1 this opens the external beauty camera. Every other app type
				// closes the page and asks the publish handler for a video.
				if(AppConfig.appType == 1)
				{
					ActionTracker.track(R.string.秀发布_相册_相机选择页面_点击美人相机);
					launchBeautyCamera();
				}
				else
				{
					dispatchVideoPick(getContext());
				}
			}
			else if(v == photosBtn)
			{
				ActionTracker.track(R.string.秀发布_相册_相机选择页面_点击相册);
				// With no listener set, the album tap is only tracked.
				if(clickBtnListener != null)
				{
					ActionTracker.track(R.integer.遇见_相机页_点击相册);
					clickBtnListener.onAlbumClick();
				}
			}
			else if(v == cameraBtn)
			{
				ActionTracker.track(R.integer.遇见_相机页_点击相机);
				// Example: appType 3 with publishType 1 picks an image and returns early, which
				// skips the camera tracking at the end. With publishType 2 it asks for permission
				// and opens the system camera. An appType with no branch here only reaches the
				// tracking line.
				if(AppConfig.appType == 1)
				{
					requestPermissionAndLaunch(1);
				}
				else if(AppConfig.appType == 2)
				{
					dispatchImagePick(getContext());
				}
				else if(AppConfig.appType == 3)
				{
					if(publishType==1)
					{
						ActionTracker.track(R.string.秀发布_相册_相机选择页面_点击拼图);
						dispatchImagePick(getContext());
						return;
					}
					else
					{
						requestPermissionAndLaunch(1);
					}
				}
				else if(AppConfig.appType == 5)
				{
					if(publishType==1)
					{
						dispatchImagePick(getContext());
						return;
					}
					else
					{
						requestPermissionAndLaunch(1);
					}
				}
				ActionTracker.track(R.string.秀发布_相册_相机选择页面_点击相机);
			}
		}
	};
	
	/**
	 * The views are built at once, so the setters below can run right after construction. The
	 * context is kept for inflation and for FileProvider.
	 */
	public PublishEntryPageV2(@NonNull Context context)
	{
		super(context);
		this.context = context;
		initViews();
	}
	
	public void setOnCloseListener(OnCloseListener listener)
	{
		this.closeListener = listener;
	}
	
	public void setOnClickBtnListener(OnClickBtnListener listener)
	{
		this.clickBtnListener = listener;
	}
	
	public void setOnResultListener(OnResultListener listener)
	{
		resultListener = listener;
	}
	
	
	private void initViews()
	{
		// jane availability is read before the views are set up, because it decides the tips text
		// and icon below.
		ScrollStateHelper.reset();
		janeEnabled=UserSession.isJaneEnabled();
		inflater = LayoutInflater.from(context);
		rootLayout = (RelativeLayout)inflater.inflate(R.layout.publish_entry_layout, null);
		rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(rootLayout, rootParams);
		
		//取消按钮
		cancelBtn = (LinearLayout)rootLayout.findViewById(R.id.cancelbtn);
		cancelBtn.setOnClickListener(clickListener);
		
		
		//背景
		aniBgk = (RelativeLayout)rootLayout.findViewById(R.id.aniBGK);
		aniBgk.setOnClickListener(clickListener);

		//视频引导
		videoGuide = (ImageView)rootLayout.findViewById(R.id.videoGuide);
		videoGuide.setOnClickListener(clickListener);
		
		baseItemContainer = (LinearLayout)rootLayout.findViewById(R.id.base_item_container);
		// The item containers start hidden. playEntranceAnimation shows baseItemContainer, and
		// updateLayoutForType shows the small or big container.
		baseItemContainer.setVisibility(INVISIBLE);
		
		smallItemContainer = (LinearLayout)rootLayout.findViewById(R.id.dynamic_small_item_container);
		smallItemContainer.setVisibility(INVISIBLE);
		
		bigItemContainer = (LinearLayout)rootLayout.findViewById(R.id.dynamic_big_item_container);
		bigItemContainer.setVisibility(INVISIBLE);
		
		bigItemName = (TextView)rootLayout.findViewById(R.id.dynamic_big_item_name);
		bigItemImage = (ImageView)rootLayout.findViewById(R.id.dynamic_big_item_image);

		beautyName = (TextView)rootLayout.findViewById(R.id.beauty_name);
		beautyTips = (TextView)rootLayout.findViewById(R.id.beauty_tips);
		beautyShadow=(ImageView)rootLayout.findViewById(R.id.beautyshadow);
		beautyImageBtn = (ImageView)rootLayout.findViewById(R.id.beautyImageBtn);
		
		janeTips=(TextView)rootLayout.findViewById(R.id.janeTips);
		janeImageBtn=(ImageView)rootLayout.findViewById(R.id.janeImageBtn);
		if(janeEnabled)
		{
			janeTips.setText("文艺拼图");
			janeImageBtn.setBackgroundResource(R.drawable.publish_entry_jane_selector);
		}
		else
		{
			janeTips.setText("待开放");
			janeImageBtn.setBackgroundResource(R.drawable.jane_close_icon);
		}
		
		//主内容容器
		baseContainer = (RelativeLayout)rootLayout.findViewById(R.id.basecontainer);
		
		//相机按钮
		cameraBtn = (LinearLayout)rootLayout.findViewById(R.id.cameraBtn);
		// Each button starts 40 scaled pixels lower. playEntranceAnimation reads this offset back
		// through getTranslationY as its starting value.
		cameraBtn.setTranslationY(Utils.getRealPixel(40));
		cameraBtn.setOnClickListener(clickListener);
		cameraIcon = (ImageView)rootLayout.findViewById(R.id.camera_icon);
		cameraName = (TextView)rootLayout.findViewById(R.id.camera_name);
		//相册按钮
		photosBtn = (LinearLayout)rootLayout.findViewById(R.id.photosBtn);
		photosBtn.setTranslationY(Utils.getRealPixel(40));
		photosBtn.setOnClickListener(clickListener);
		photoIcon = (ImageView)rootLayout.findViewById(R.id.photo_icon);
		photoName = (TextView)rootLayout.findViewById(R.id.photo_name);
		
		//美人相机按钮
		beautyBtn = (LinearLayout)rootLayout.findViewById(R.id.beautyBtn);
		beautyBtn.setTranslationY(Utils.getRealPixel(40));
		beautyBtn.setOnClickListener(clickListener);
		
		//简拼相机按钮
		janeBtn = (LinearLayout)rootLayout.findViewById(R.id.janeBtn);
		janeBtn.setTranslationY(Utils.getRealPixel(40));
		janeBtn.setOnClickListener(clickListener);
		
		//印象相机按钮
		interphotoBtn = (LinearLayout)rootLayout.findViewById(R.id.interphotoBtn);
		interphotoBtn.setTranslationY(Utils.getRealPixel(40));
		interphotoBtn.setOnClickListener(clickListener);
		
		bigItem = (LinearLayout)rootLayout.findViewById(R.id.dynamic_big_item);
		bigItem.setOnClickListener(clickListener);
		bigItem.setTranslationY(Utils.getRealPixel(40));
		
		titleBar = (LinearLayout)rootLayout.findViewById(R.id.title_bar);
		divider = rootLayout.findViewById(R.id.line);

		// The cancel button fades from transparent to opaque over 100 ms.
		ObjectAnimator canelAnim=ObjectAnimator.ofFloat(cancelBtn,"Alpha",0,1);
		canelAnim.setDuration(100);
		canelAnim.start();

		// The entrance animation is posted to run 10 ms later instead of starting inside the
		// constructor.
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				playEntranceAnimation();
			}
		},10);
	}
	
	private void dispatchImagePick(Context context)
	{
		// The page closes before the handler is called. If no publishHandler is set, the tap only
		// closes the page.
		AppContext.pageNavigator.closePage(this);
		if(AppContext.pageNavigator.publishHandler != null)
		{
			HashMap<String, Object> params = new HashMap<>();
			params.put("type", "image");
			AppContext.pageNavigator.publishHandler.onPublish(params);
		}
	}
	
	private void dispatchVideoPick(Context context)
	{
		// The same hand-off as dispatchImagePick, except the map's type is "video".
		AppContext.pageNavigator.closePage(this);
		if(AppContext.pageNavigator.publishHandler != null)
		{
			HashMap<String, Object> params = new HashMap<>();
			params.put("type", "video");
			AppContext.pageNavigator.publishHandler.onPublish(params);
		}
	}
	
	/**
	 * 设置发布类型并刷新布局
	 */
	public void setPublishType(int type)
	{
		publishType=type;
		updateLayoutForType();
	}
	
	/**
	 * Each app type sets its own mix of visible containers and layout mode. Example: appType 2
	 * with publishType 1 shows the big item as a video entry, keeps the compact layout, and
	 * rebuilds the cancel button. With publishType 2 the big item is hidden and the items are
	 * centred. A publishType outside 1 to 3 leaves the containers as they were.
	 */
	private void updateLayoutForType()
	{
		if(AppConfig.appType==1)
		{
			switch(publishType)
			{
				case 1:
					smallItemContainer.setVisibility(VISIBLE);
					applyLayoutMode(true);
					articleMode=true;
					break;
				case 2:
					smallItemContainer.setVisibility(INVISIBLE);
					applyLayoutMode(false);
					break;
				case 3:
					smallItemContainer.setVisibility(INVISIBLE);
					bigItemContainer.setVisibility(VISIBLE);
					applyLayoutMode(true);
					break;
			}
		}
		else if(AppConfig.appType==2)
		{
			bigItemImage.setImageResource(R.drawable.publish_entry_video_selector);
			bigItemName.setText(getContext().getString(R.string.publish_entry_page_video_name_id));
			switch(publishType)
			{
				case 1:
					bigItemContainer.setVisibility(VISIBLE);
					applyLayoutMode(true);
					break;
				case 2:
					bigItemContainer.setVisibility(INVISIBLE);
					applyLayoutMode(false);
					break;
				case 3:
					bigItemContainer.setVisibility(INVISIBLE);
					applyLayoutMode(false);
					break;
			}
			resetCancelButton();
		}
		else if(AppConfig.appType==3)
		{
			bigItemContainer.setVisibility(INVISIBLE);
			applyLayoutMode(false);
			switch(publishType)
			{
				case 1:
					cameraName.setText(getContext().getString(R.string.publish_entry_jane_name));
					cameraIcon.setImageResource(R.drawable.publish_entry_jane_puzzle_selector);
					break;
			}
			resetCancelButton();
		}
		else if (AppConfig.appType == 5){
			// A themeColor of 0 is treated as unset and keeps the default text colours.
			if ((AppConfig.themeColor != 0)){
				photoName.setTextColor(AppConfig.themeColor);
				cameraName.setTextColor(AppConfig.themeColor);
			}
			bigItemContainer.setVisibility(INVISIBLE);
			applyLayoutMode(false);
			switch (publishType){
				case 1:{
					cameraName.setText(getContext().getString(R.string.publish_entry_pmix_name));
					cameraIcon.setImageResource(R.drawable.publish_entry_complex_icon);
					break;
				}
			}
			resetCancelButton();
		}
	}
	
	/**
	 * Replaces whatever the cancel button held with a single close icon and forces it visible. Its
	 * height (100) and bottom margin (14) are scaled by getRealPixel and written into its existing
	 * layout params.
	 */
	private void resetCancelButton()
	{
		cancelBtn.removeAllViews();
		cancelBtn.setVisibility(VISIBLE);
		RelativeLayout.LayoutParams cancel_params = (RelativeLayout.LayoutParams)cancelBtn.getLayoutParams();
		cancel_params.height = Utils.getRealPixel(100);
		cancel_params.bottomMargin = Utils.getRealPixel(14);
		ImageView cancel_icon = new ImageView(getContext());
		cancel_icon.setImageResource(R.drawable.publish_entry_close_icon);
		LinearLayout.LayoutParams cancel_icon_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelBtn.addView(cancel_icon, cancel_icon_params);
	}
	
	
	/**
	 * 需要时显示视频引导图
	 */
	private void showVideoGuide()
	{
		// The guide appears only while its help flag is set. It is placed 66 and 240 scaled pixels
		// from the left and top, then plays the up animation. The rootParams field is reused to
		// hold the guide's params.
		if(Configure.queryHelpFlag("video_guide"))
		{
			rootParams =(RelativeLayout.LayoutParams) videoGuide.getLayoutParams();
			rootParams.leftMargin = Utils.getRealPixel(66);
			rootParams.topMargin = Utils.getRealPixel(240);
			videoGuide.setLayoutParams(rootParams);
			videoGuide.setVisibility(VISIBLE);
			
			videoGuide.startAnimation(com.velrivex.common.friendpage.AnimationUtils.doUpAnimation(300, Utils.getRealPixel(20)));
		}
	}
	
	/**
	 * These are the package and activity targeted by the explicit beauty-camera capture intent.
	 * beautyCameraLaunched is set on launch and cleared when the system camera is opened.
	 */
	String beautyCameraPackage = "my.beautyCamera";
	String beautyCameraActivity = "my.beautyCamera.PocoCamera";
	boolean beautyCameraLaunched = false;
	
	private void launchBeautyCamera()
	{
		PackageInfo packageInfo = Utils.getAppPackageInfo(getContext(), beautyCameraPackage);
		if(packageInfo != null)
		{
			// The installed version code must be greater than 160. Exactly 160 still counts as too
			// old and leads to the market page.
			if(packageInfo.versionCode > 160)
			{
				requestPermissionAndLaunch(2);
			}
			else
			{
				Toast.makeText(getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();
				openMarket(beautyCameraPackage);
			}
		}
		else
		{
			openMarket(beautyCameraPackage);
		}
	}
	
	String janePackage = "cn.garmevio.jane";
	String janePuzzleActivity = "cn.garmevio.jane.Puzzle";
	boolean janePuzzleLaunched = false;
	
	private void launchJane()
	{
		PackageInfo packageInfo = Utils.getAppPackageInfo(getContext(), janePackage);
		if(packageInfo != null)
		{
			// An empty version name counts as too old. For example "2.6.4" is too old, while
			// "2.6.5" and "2.7" launch the puzzle.
			String org_version = packageInfo.versionName.trim();
			// The version is compared part by part with 2.6.5, reading the leading digits of each
			// dot-separated part.
			if(TextUtils.isEmpty(org_version) || isVersionBelow(org_version, new int[]{2, 6, 5}))
			{
				Toast.makeText(getContext(), "简拼版本过低", Toast.LENGTH_SHORT).show();
				openMarket(janePackage);
			}
			else
			{
				launchJanePuzzle();
			}
		}
		else
		{
			openMarket(janePackage);
		}
	}
	
	/**
	 * Compares the version with min part by part, and the first part that differs decides the
	 * result. Each part uses only its leading digits, at most 9, which keeps Integer.parseInt
	 * within int range. A missing part or a part with no leading digits counts as 0. Examples:
	 * "2.6.5-beta" reads as 2,6,5 and is not below. "2" reads as 2,0,0 and is below. Parts after
	 * the length of min are ignored.
	 */
	private static boolean isVersionBelow(String version, int[] min)
	{
		String[] parts = version.split("\\.");
		for(int i = 0; i < min.length; i++)
		{
			int value = 0;
			if(i < parts.length)
			{
				String part = parts[i].trim();
				int end = 0;
				while(end < part.length() && end < 9 && Character.isDigit(part.charAt(end)))
				{
					end++;
				}
				if(end > 0)
				{
					value = Integer.parseInt(part.substring(0, end));
				}
			}
			if(value != min[i])
			{
				return value < min[i];
			}
		}
		return false;
	}
	
	String interphotoPackage = "cn.garmevio.interphoto2";
	String interphotoActivity = "cn.garmevio.interphoto2.PocoCamera";
	boolean interphotoLaunched = false;
	
	/**
	 * Needs version code greater than 11. In article mode a popup offers a framed photo (type 3)
	 * or a pro video (type 4). Otherwise the photo capture starts directly.
	 */
	private void showInterphotoOptions()
	{
		PackageInfo packageInfo = Utils.getAppPackageInfo(getContext(), interphotoPackage);
		if(packageInfo != null)
		{
			if(packageInfo.versionCode > 11)
			{
				if(articleMode)
				{
					final BottomPopuWindow window = new BottomPopuWindow(getContext());
					window.addCustomBtn("构图拍照", false, new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							window.dismiss();
							requestPermissionAndLaunch(3);
						}
					});
					window.addCustomBtn("专业视频", false, new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							window.dismiss();
							requestPermissionAndLaunch(4);
						}
					});
					window.show(this);
				}
				else
				{
					requestPermissionAndLaunch(3);
				}
			}
			else
			{
				Toast.makeText(getContext(), "印象版本过低", Toast.LENGTH_SHORT).show();
				openMarket(interphotoPackage);
			}
		}
		else
		{
			openMarket(interphotoPackage);
		}
	}
	
	private void openMarket(String pkgName)
	{
		try
		{
			// A market details URI for the package. If no activity can handle it, the catch shows
			// a toast instead of crashing.
			Uri uri = Uri.parse("market://details?id=" + pkgName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加标题栏到页面上
	 */
	public void addTitleBar(View view, int style)
	{
		// Only appType 1 uses the title bar. It shows the divider, hides the cancel button, and
		// inserts the view first with a height one pixel less than the title bar dimension.
		if(AppConfig.appType==1)
		{
			divider.setVisibility(VISIBLE);
			cancelBtn.setVisibility(GONE);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.custom_titlebar_height)-1));
			titleBar.addView(view, 0);
			if(style == FromMeet)
			{
				// found_btn is searched for under titleBar after the view was added, so it must be
				// inside the passed view or the existing title bar layout.
				foundBtn = (TextView)titleBar.findViewById(R.id.found_btn);
				foundBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ActionTracker.track(R.integer.遇见_点击发现);
						if(closeListener != null)
						{
							closeListener.onFoundClick();
						}
					}
				});
			}
			// Shows the video guide after the title bar is added, if its help flag is still set.
			showVideoGuide();

		}
	}
	
	/**
	 * 设置高斯模糊背景图
	 */
	public void setGaoSiBgk(Bitmap b)
	{
		bgBitmap = b;
		// A null or recycled bitmap falls back to a plain opaque colour. The reference is kept
		// until onClose drops it.
		if(bgBitmap != null && !bgBitmap.isRecycled())
		{
			aniBgk.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		}
		else
		{
			aniBgk.setBackgroundColor(0xfff0f0f0);
		}
	}
	
	/**
	 * @param toggle 为false时条目居中并清除上边距
	 */
	private void applyLayoutMode(boolean toggle)
	{
		// true only records the flag and leaves the margins alone. false zeroes the container's
		// top margin and the top margin of each child, and centres the children.
		compactLayout = toggle;
		if(!toggle)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)baseItemContainer.getLayoutParams();
			lp.topMargin = 0;
			baseItemContainer.setGravity(Gravity.CENTER);
			for(int i = 0; i < baseItemContainer.getChildCount(); i++)
			{
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)baseItemContainer.getChildAt(i).getLayoutParams();
				param.topMargin = 0;
			}
		}
	}
	
	public void setTopic(String topic){
		this.topic = topic;
	}
	
	public void setActivityInfo(ApiModels.PublishInfo activityInfo){
		this.activityInfo = activityInfo;
	}
	
	private void playEntranceAnimation()
	{
		// Each button moves from its start offset (40 scaled pixels down) up past its rest
		// position to -20 (camera -25), then settles at 0. Durations range from 480 to 560 ms, so
		// the buttons land in a slight stagger.
		ObjectAnimator photosAnim = ObjectAnimator.ofFloat(photosBtn, "translationY", photosBtn.getTranslationY(), -Utils.getRealPixel(20), 0);
		photosAnim.setDuration(480);
		
		ObjectAnimator cameraAnim = ObjectAnimator.ofFloat(cameraBtn, "translationY", cameraBtn.getTranslationY(), -Utils.getRealPixel(25), 0);
		cameraAnim.setDuration(520);
		
		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new DecelerateInterpolator());
		
		ObjectAnimator beautyAnim = ObjectAnimator.ofFloat(beautyBtn, "translationY", beautyBtn.getTranslationY(), -Utils.getRealPixel(20), 0);
		beautyAnim.setDuration(560);

        ObjectAnimator janeAnim = ObjectAnimator.ofFloat(janeBtn, "translationY", janeBtn.getTranslationY(), -Utils.getRealPixel(20), 0);
        janeAnim.setDuration(560);

        ObjectAnimator interphotoAnim = ObjectAnimator.ofFloat(interphotoBtn, "translationY", interphotoBtn.getTranslationY(), -Utils.getRealPixel(20), 0);
		interphotoAnim.setDuration(560);
		
		ObjectAnimator extraAnim = ObjectAnimator.ofFloat(bigItem, "translationY", bigItem.getTranslationY(), -Utils.getRealPixel(20), 0);
		extraAnim.setDuration(560);
		
		// All six animators start together and share the decelerate interpolator set on the
		// AnimatorSet.
		set.play(photosAnim).with(cameraAnim).with(beautyAnim).with(janeAnim).with(interphotoAnim).with(extraAnim);
		
		// The container becomes visible only now, so the buttons are not seen at their offset
		// start positions before the animation begins.
		baseItemContainer.setVisibility(VISIBLE);
		set.start();
	}
	
	@Override
	public boolean onBack()
	{
		return super.onBack();
	}
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		// Without a result listener nothing is handled and the page stays open. The result just
		// goes to super.
		if(resultListener != null)
		{
			// OK and cancelled are handled the same way, so a capture is judged by whether the
			// file exists rather than by the result code.
			if(resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)
			{
				if(requestCode == 0)
				{
					// A cancelled capture usually leaves no file at photoPath. In that case the
					// page closes without calling the listener. Request code 0 comes from both the
					// system camera and the external apps, and all of them write to photoPath.
					if(!new File(photoPath).exists())
					{
						AppContext.pageNavigator.closePage(this);
						return super.onActivityResult_2(requestCode, resultCode, data);
					}
					try
					{
						Utils.fileScan(getContext(), photoPath);
						resultListener.onResult(photoPath);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if(requestCode == 1)
				{
					// A video is passed on only if the capture file exists. The page then closes
					// at the end in either case.
					if(new File(videoPath).exists())
					{
						CutVideoPage cutVideoPage = (CutVideoPage)PageLoader.loadPage(PageLoader.PAGE_CUT_VIDEO, getContext());
						cutVideoPage.setVideoUrl(videoPath);
						cutVideoPage.setTopic(topic);
						cutVideoPage.setActivityInfo(activityInfo);
						AppContext.pageNavigator.openPage(cutVideoPage);
					}
				}
			}
			else if(resultCode == 2)
			{
				if(requestCode == JANE_PUZZLE)
				{
					if(data != null)
					{
						String type = data.getStringExtra("type");
						String path = data.getStringExtra("path");
						// Any type other than "image", including a missing extra, is treated as a
						// video path.
						if("image".equals(type))
						{
							photoPath = path;
							Utils.fileScan(getContext(), photoPath);
							resultListener.onResult(photoPath);
						}
						else
						{
							videoPath = path;
							CutVideoPage cutVideoPage = (CutVideoPage)PageLoader.loadPage(PageLoader.PAGE_CUT_VIDEO, getContext());
							cutVideoPage.setVideoUrl(videoPath);
							cutVideoPage.setTopic(topic);
							cutVideoPage.setActivityInfo(activityInfo);
							AppContext.pageNavigator.openPage(cutVideoPage);
						}
						Log.e("zx", "type::" + type);
						Log.e("zx", "path" + path);
					}
				}
			}
			AppContext.pageNavigator.closePage(this);
		}
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
	
	@Override
	public void onPageResult(int resultType, String[] resultParams, HashMap<String, Object> params)
	{
		Log.i("aaa", "onPageResult111: " + resultType + "   " + resultParams[0]);
		if(resultListener != null)
		{
			// Type 1 delivers an image path. Type 2 opens the cut-video page with the path. Any
			// other type only closes the page.
			if(resultType == 1)
			{
				resultListener.onResult(resultParams[0]);
			}
			else if(resultType == 2)
			{
				CutVideoPage cutVideoPage = (CutVideoPage)PageLoader.loadPage(PageLoader.PAGE_CUT_VIDEO, getContext());
				// This opens the cut page with the picked video and the topic. No activity info
				// is set here.
				cutVideoPage.setVideoUrl(resultParams[0]);
				cutVideoPage.setTopic(topic);
				AppContext.pageNavigator.openPage(cutVideoPage);
			}
			AppContext.pageNavigator.closePage(this);
		}
	}
	
	/**
	 * 申请权限后启动：1 系统相机，2 美人相机，3 印象拍照，其余为印象视频
	 */
	private void requestPermissionAndLaunch(final int type)
	{
		// Every launch type needs the CAMERA permission, and the launch happens only inside
		// onSucceed. If permission is denied, nothing happens and the page stays open.
		PermissionHelper.request(getContext(), Permission.CAMERA,
			new PermissionListener()
			{
				@Override
				public void onSucceed(int requestCode, @NonNull List<String> permissions)
				{
					if(type == 1)
					{
						launchSystemCamera();
					}
					else if(type == 2)
					{
						launchBeautyCameraApp();
					}
					else if(type == 3)
					{
						launchInterphotoCamera();
					}
					else
					{
						launchInterphotoVideo();
					}
				}
				
				@Override
				public void onFailed(int requestCode, @NonNull List<String> permissions)
				{
				}
			});
	}
	
	private void launchSystemCamera()
	{
		// Clears the external-launch flags, since this capture goes to the system camera.
		beautyCameraLaunched = false;
		interphotoLaunched = false;
		
		// A new millisecond-stamped file name each time, so an earlier photo is never overwritten.
		photoPath = Utils.getSdcardPath() + AppConfig2.FOLDER_NAME + "/" + System.currentTimeMillis() + ".jpg";
		File dir = new File(Utils.getSdcardPath() + AppConfig2.FOLDER_NAME);
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		
		File file = new File(photoPath);
		// A file left at the same path is deleted, so the existence check in the result handler
		// only sees a new capture.
		if(file.exists())
		{
			file.delete();
		}
		
		Uri uri = Uri.fromFile(file);
		// From Android N, a file URI cannot be handed to another app, so a content URI is built
		// from the package name plus ".fileprovider".
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			//适配android 7.0
			uri = FileProvider.getUriForFile(context, getContext().getPackageName() + ".fileprovider", file);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		
		((Activity)getContext()).startActivityForResult(intent, 0);
	}
	
	private void launchBeautyCameraApp()
	{
		beautyCameraLaunched = true;
		captureImageWithComponent(beautyCameraPackage, beautyCameraActivity);
	}
	
	private void launchJanePuzzle()
	{
		janePuzzleLaunched = true;
		Intent intent = new Intent();
		// An implicit intent by action string. The reply is matched by JANE_PUZZLE and a result
		// code of 2.
		intent.setAction("cn.garmevio.jane.circleapi.puzzle");
		((Activity)getContext()).startActivityForResult(intent, JANE_PUZZLE);
	}
	
	private void launchInterphotoCamera()
	{
		interphotoLaunched = true;
		captureImageWithComponent(interphotoPackage, interphotoActivity);
	}
	
	private void launchInterphotoVideo()
	{
		interphotoLaunched = true;
		captureVideoWithComponent(interphotoPackage, interphotoActivity);
	}
	
	/**
	 * Follows the same path setup and URI rules as launchSystemCamera, but sends the intent to the
	 * named component and does not reset the launched flags.
	 */
	private void captureImageWithComponent(String component, String activityName)
	{
		photoPath = Utils.getSdcardPath() + AppConfig2.FOLDER_NAME + "/" + System.currentTimeMillis() + ".jpg";
		
		File dir = new File(Utils.getSdcardPath() + AppConfig2.FOLDER_NAME);
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		File file = new File(photoPath);
		if(file.exists())
		{
			file.delete();
		}
		Uri fileUri = Uri.fromFile(file);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			//适配android 7.0
			fileUri = FileProvider.getUriForFile(context, getContext().getPackageName() + ".fileprovider", file);
		}
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		intent.setComponent(new ComponentName(component, activityName));
		
		((Activity)getContext()).startActivityForResult(intent, 0);
	}
	
	private void captureVideoWithComponent(String component, String activityName)
	{
		// Reuses the videoPath chosen at construction and deletes any earlier file there before
		// recording.
		File destFolder = new File(Utils.getSdcardPath() + AppConfig2.FOLDER_NAME);
		if(!destFolder.exists())
		{
			destFolder.mkdirs();
		}
		
		File file = new File(videoPath);
		if(file.exists())
		{
			file.delete();
		}
		
		Uri fileUri = Uri.fromFile(file);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			//适配android 7.0
			fileUri = FileProvider.getUriForFile(context, getContext().getPackageName() + ".fileprovider", file);
		}
		
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// Quality 1 asks for high quality. The duration limit is 2000 seconds.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 2000);
		intent.setComponent(new ComponentName(component, activityName));
		
		((Activity)getContext()).startActivityForResult(intent, 1);
	}
	
	@Override
	public void onClose()
	{
		super.onClose();
		// Closing clears the guide's help flag and saves it, so the guide is shown at most until
		// the first close.
		videoGuide.setVisibility(INVISIBLE);
		Configure.clearHelpFlag("video_guide");
		Configure.saveConfig(getContext());
		baseContainer.setVisibility(GONE);
		if(aniBgk != null)
		{
			// Drops the background drawable and the bitmap reference. The bitmap itself is not
			// recycled here.
			aniBgk.setBackgroundDrawable(null);
		}
		if(bgBitmap != null)
		{
			bgBitmap = null;
		}
	}
	
	/**
	 * onFoundClick is called by the found button wired in addTitleBar for the FromMeet style.
	 */
	public interface OnCloseListener
	{
		void onCancel();
		
		void onFoundClick();
	}
}
