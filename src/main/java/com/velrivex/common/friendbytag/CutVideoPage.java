/*
 * Hosts a video-trimming view as a page and routes the trimmed video and image paths onward. The
 * caller loads a file with setVideoUrl and may first supply topic, publish data, extra info, an
 * open type or a callback. The continue button starts the cut, and CutVideoView reports the result
 * through its completion listener. From there the paths go to the callback if one is set, or to
 * the navigator's publish call in publish mode, or else into a newly opened publish-show page.
 * Back presses show a confirmation dialog chosen by AppContext.isPublishMode. Lifecycle calls are
 * forwarded to the view, and onClose releases it and unregisters the close-event listener.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.resource.ResourceIds;
import cn.garmevio.video.NativeUtils;

import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.info.VideoExtraInfo;
import com.velrivex.common.statistics.ActionTracker;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.ContinueView;
import com.velrivex.ctrls.CustomManageMemberDialog;
import com.velrivex.ctrls.cutvideoview.CutVideoView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.util.List;
import com.velrivex.utils.Utils;
import com.velrivex.common.friendpage.DialogUtils;
import com.garnefen.circle.AppConfig;

/**
 * Every view reference is bound in initView from the constructor, so all setters and lifecycle
 * methods may use them right after construction.
 */
public class CutVideoPage extends BasePage
{
	Context context;
	LayoutInflater inflater;
	public void setTopic(String topic) {
		this.topic = topic;
	}

	String topic;
	int matchParentSize = LayoutParams.MATCH_PARENT;
	int wrapContentSize = LayoutParams.WRAP_CONTENT;
	LinearLayout contentView;
	LinearLayout.LayoutParams contentParams;

	RelativeLayout titleBar;
	TextView pageTitle;
	ImageView backButton;
	ContinueView continueButton;
	CutVideoView cutVideoView;
	LayoutInflater pageInflater;
    ApiModels.PublishInfo activityInfo;
	VideoExtraInfo videoExtraInfo;
	/**
	 * Set by the view's clip-state listener; while true, onBack in non-publish mode shows no
	 * dialog.
	 */
	boolean isCompAndClipped = false;


	/**
	 * mContent, mSignal and mInfo are read only by the publish-mode call to publishVideo.
	 */
	public String mContent;
	public int mSignal;
    public PageDataInfo.LoginInfo mInfo;

	/**
	 * Both first-call flags skip forwarding the first onResume/onStart to the view.
	 */
	boolean isFirstResume = true;
	boolean isFirstStart = true;
	/**
	 * Static, so it is shared by every instance; onClose resets it to false.
	 */
	public static boolean isCancelDecodeFrame = false;
	String videoUrl;

	public CutVideoPage(Context context)
	{
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the root's layout params are dropped; the explicit
		// match-parent params on addView fill the page instead.
		contentView = (LinearLayout) inflater.inflate(ResourceIds.layout.cut_video, null);
		contentParams = new LinearLayout.LayoutParams(matchParentSize,matchParentSize);
		addView(contentView, contentParams);
		titleBar = (RelativeLayout)contentView.findViewById(ResourceIds.id.titleBar);
		pageTitle = (TextView)contentView.findViewById(ResourceIds.id.pageTitle);
		// Looked up on the page itself rather than contentView, which works because contentView
		// was already added as a child.
		cutVideoView = (CutVideoView)findViewById(ResourceIds.id.cutviedeoview);
		cutVideoView.setOnCompAndClipListener(new CutVideoView.OnCompAndClipListener() {
			@Override
			public void onClipStateChanged(boolean isCompAndClipped) {
                CutVideoPage.this.isCompAndClipped = isCompAndClipped;

			}
		});

		cutVideoView.setOnCompleteListener(new CutVideoView.OnCompleteListener() {
			@Override
			public void onComplete(String videoPath,String imagePath) {

				// The page is closed before the callback runs, so the caller receives the paths
				// after this page is gone.
				if (onCallBackListener != null) {
					AppContext.pageNavigator.closePage(CutVideoPage.this);
					onCallBackListener.onComplete(videoPath, imagePath);
				} else {
					if (AppContext.isPublishMode) {
						AppContext.pageNavigator.publishVideo(videoPath, imagePath, mContent, mSignal, mInfo, videoExtraInfo, 1);
					} else {
						// The publish page is driven by method-name strings, so each name passed
						// to callMethod must match a method on that page.
						IPage pageProxy = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1,getContext());
						pageProxy.callMethod("setData1", videoPath, imagePath, topic);
						if (videoExtraInfo != null) {
							pageProxy.callMethod("setExtraInfo", videoExtraInfo);
						}
						pageProxy.callMethod("setOnCompleted", new OnCompleteListener() {
							@Override
							public void onComplete() {
								// When the publish page finishes, this page is only hidden, not
								// closed.
								setVisibility(View.INVISIBLE);
							}
						});
						pageProxy.callMethod("setOnPageCloseListener", new PageCloseListener() {
							@Override
							public void onPageClose(Object args) {
								// args must be a non-null Boolean: true closes this page too,
								// false cancels the cut so the user can trim again.
								if ((Boolean) args) {
									AppContext.pageNavigator.closePage(CutVideoPage.this);
								} else {
									cutVideoView.cancelCut();
								}
							}
						});
                        pageProxy.callMethod("setActivityInfo", activityInfo);
						AppContext.pageNavigator.openPage(pageProxy, true);
					}
				}
			}
		});

		backButton = (ImageView)contentView.findViewById(ResourceIds.id.back);
		backButton.setOnTouchListener(AppContext.touchFeedback);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (AppContext.isPublishMode) {
                    showCancelPublishDialog();
                } else {
                    showDiscardDialog();
                }
			}
		});

		continueButton = (ContinueView)contentView.findViewById(ResourceIds.id.finish);
		continueButton.setImage(ResourceIds.drawable.publish_continue_btn);
		continueButton.setText("继续");
		continueButton.setTextStyle(0xffffffff, 15);
		continueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The result is not returned here; it arrives through the completion listener set
				// above.
				cutVideoView.startCut();
				ActionTracker.track(ResourceIds.string.秀发布_编辑视频页面_点击完成);
			}
		});
		AppConfig.applyTheme(continueButton.getImageView());
		continueButton.setOnTouchListener(AppContext.touchFeedback);
		// Paired with removeListener in onClose.
		Event.addListener(closeListener);
		applySkin();
	}

	private void applySkin() {
		AppConfig.applyTheme(backButton);
		// A themeColor of 0 keeps the layout's own title bar and text colors.
		if ((AppConfig.themeColor != 0)) {
			titleBar.setBackgroundColor(AppConfig.themeColor);
			pageTitle.setTextColor(AppConfig.themeTextColor);
			AppConfig.applyTheme(backButton);
		}
	}

	private void showDiscardDialog() {
		final BottomPopuWindow dialog = new BottomPopuWindow(getContext());
		dialog.setTitle("是否放弃编辑视频");
		dialog.addCustomBtn("放弃", true, new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Close first, then notify the callback; a page opened from the photo picker
				// reopens a fresh picker.
				AppContext.pageNavigator.closePage(CutVideoPage.this);
				if (onCallBackListener != null) {
					onCallBackListener.onDiscard();
				}

                if (openType == BYPHOTOPICKER) {
                    openPhotoPicker();
                }
			}
		});
		dialog.show(this);
	}

    private void openPhotoPicker() {
        // The loaded page is cast directly, so PAGE_PHOTO_PICKER must produce an MPhotoPickerPage;
        // up to 9 items may be chosen.
        final MPhotoPickerPage photoPicker = (MPhotoPickerPage)PageLoader.loadPage(PageLoader.PAGE_PHOTO_PICKER,getContext());
        photoPicker.setChooseMaxNumber(9);
        photoPicker.setMode(1, true, true);
        AppContext.pageNavigator.openPage(photoPicker);
        photoPicker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancel(View v) {
            }
        });

        photoPicker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onChoose(String[] paths) {
                AppContext.pageNavigator.closePage(photoPicker);
                try {
                    // Only the first path is checked for existence and non-zero size, yet every
                    // path goes to the clip page; e.g. three paths whose first file is empty give
                    // a toast and no clip page.
                    if (paths != null && paths.length != 0) {
                        File file = new File(paths[0]);
                        if (!file.exists() || file.length() == 0) {
                            DialogUtils.showToast(getContext(), "无法加载此图", 0, 0);
                        } else {
                            IPage pageProxy = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
                            // The clip page is opened before its data and listener are set.
                            AppContext.pageNavigator.openPage(pageProxy, true);
                            pageProxy.callMethod("setData", Utils.arrayToList(paths), false);
                            pageProxy.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                                @Override
                                public void onEditComplete(List<PageDataInfo.EditImageInfo> list) {
                                    IPage pageProxy = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
                                    AppContext.pageNavigator.openPage(pageProxy, true);
                                    if (list != null) {
                                        pageProxy.callMethod("setData", list);
                                    }
                                }

                                @Override
                                public void onClipComplete(String path, int imageWidth, int imageHeight) {

                                }
                            });
                        }
                    } else {
                        DialogUtils.showToast(getContext(), "选图异常", 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

	public void setVideoUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			Log.i("setVideoUrl", "url：" + url);
			// Empty, null and missing paths all end the same way, with a toast and this page
			// closed; videoUrl is stored only on success.
			if (new File(url).exists()) {
				// Ends any running seek-time frame decode before the view loads the new file.
				NativeUtils.endDecodeFrameBySeekTime();
				cutVideoView.setVideoUrl(url);
				videoUrl = url;
			} else {
				DialogUtils.showToast(getContext(), "无法裁剪该视频，请检查视频路径", 0);
				AppContext.pageNavigator.closePage(CutVideoPage.this);
			}

		} else {
			DialogUtils.showToast(getContext(), "无法裁剪该视频，请检查视频路径", 0);
			AppContext.pageNavigator.closePage(CutVideoPage.this);
		}
	}

	/**
	 * Closes the page on CLOSE_VIDEOPLAY; all other events are ignored.
	 */
	Event.OnEventListener closeListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId eventType, Object[] objects) {
			if (eventType == EventId.CLOSE_VIDEOPLAY) {
				AppContext.pageNavigator.closePage(CutVideoPage.this);
			}
		}
	};

	@Override
	public void onClose() {
		// The view is released before the static flag is reset and the listener removed;
		// super.onClose runs last.
		cutVideoView.release();

		isCancelDecodeFrame = false;

		if (closeListener != null) {
			Event.removeListener(closeListener);
		}

		super.onClose();
	}

	@Override
	public void onStart() {
		// The first start comes with page creation; only later ones are forwarded
		if (isFirstStart) {
			isFirstStart = false;
		} else {
			cutVideoView.onStart();
		}
		super.onStart();
	}

	@Override
	public void onPause() {
		cutVideoView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Mirrors onStart: the first resume comes with creation and is not forwarded.
		if (isFirstResume) {
			isFirstResume = false;
		} else {
			cutVideoView.onResume();
		}
		super.onResume();
	}

	public void setLoginInfo(PageDataInfo.LoginInfo mInfo) {
		this.mInfo = mInfo;
	}

	public void setBaseInfo(String mContent, int mSignal) {
		this.mContent = mContent;
		this.mSignal = mSignal;
	}

	@Override
	public boolean onBack() {
        if (AppContext.isPublishMode) {
            showCancelPublishDialog();
        } else {
            if (!isCompAndClipped) {
                showDiscardDialog();
            }
        }
		return true;
	}

    private void showCancelPublishDialog() {
        final CustomManageMemberDialog dialog = new CustomManageMemberDialog(getContext());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setText("", "真的要取消这次发布么");
        dialog.setPositiveButton("确认", new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records result 1 and exits the whole publish flow; the dialog is not dismissed
                // here.
                AppContext.pageNavigator.setPublishResult(1);
                AppContext.pageNavigator.exitPublish();
            }
        });
        dialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

	public void setActivityInfo(ApiModels.PublishInfo activityInfo) {
		this.activityInfo = activityInfo;
	}

    /**
     * Only BYPHOTOPICKER changes behavior: discarding then opens the photo picker. The default is
     * BYCAMERA.
     */
    public static int BYCAMERA = 0;
    public static int BYPHOTOPICKER = 1;
    int openType = BYCAMERA;
    public void setOpenType(int type) {
        openType = type;
    }

	/**
	 * When set, completion and discard go to this listener instead of the built-in publish flow.
	 */
	CallBackListener onCallBackListener;
	public void setOnCallBackListener(CallBackListener l) {
		this.onCallBackListener = l;
	}

	public void setVideoExtraInfo(VideoExtraInfo extraInfo) {
		this.videoExtraInfo = extraInfo;
	}

	public interface CallBackListener {
		public void onDiscard() ;
		/**
		 * Called with the video path first and the image path second, as passed from CutVideoView.
		 */
		public void onComplete(String path1, String path2);
	}
}
