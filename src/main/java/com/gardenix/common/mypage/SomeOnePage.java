/*
 * Builds and runs a profile screen for another user. It is one scrolling list made of a
 * photo-and-name header, a works row with up to four thumbnails, a heading and the user's tags,
 * plus a bottom bar for greeting and following and a slide-up sheet for blocking and reporting.
 * setData starts three AsyncTasks in parallel (profile, works, follow state); the profile task
 * then starts the tag task, because that task reads mInfo. Follow, block and tag requests run on
 * plain threads and reach the UI through the page Handler, handler.post or the row Handler. Flags
 * isFollowClick, isChange and isFollowChanged carry follow edits to onBack, the back button and
 * onClose, which broadcast refresh events.
 */
package com.gardenix.common.mypage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.mqtt_v2.MQTTChat;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.PageDataInfo.FollowStateInfo;
import com.gardenix.common.serverapi.PageDataInfo.OpusInfo;
import com.gardenix.common.serverapi.PageDataInfo.UserTag;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;

public class SomeOnePage extends BasePage {

	/**
	 * Same values as Android's ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT (-2),
	 * used as short forms in every LayoutParams built below.
	 */
	public static final int MP = -1;
	public static final int WC = -2;

	private LinearLayout llayout;
	/**
	 * Bottom bar holding the greet and follow buttons; setData hides it when the viewed id is the
	 * logged-in user's own.
	 */
	private LinearLayout llayout1;
	private List0Item list0Item;
	private List1Item list1Item;
	private List2Item list2Item;

	private ListView lvOut;
	private ListView lvTag;

	/**
	 * Logged-in user id, read once at construction; it is the first argument of every follow
	 * request and state check.
	 */
	private String mUserId = Configure.getLoginUid();
	/**
	 * Profile result from MyInfoDataTask; null until that task succeeds, so every listener that
	 * reads it checks for null first.
	 */
	private MyInfo mInfo;
	private LinearLayout hellolayout;
	private LinearLayout followlayout;
	
	private ImageView ivHollo;
	private ImageView	ivLine;

	private ImageView	ivFollow;

	private TextView	tvHollo;
	private TextView tvFollow;

	private RelativeLayout titleLayout;
	private ImageView ivTitleBg;
	private TextView tvTitleLine;
	private ImageView btnBack;
	private ImageView btnMore;

	private LinearLayout dialoglayout;
	private LinearLayout buttomlayout;
	
	private TextView btnReport;
	private TextView btnShield;
	private TextView btnCancel;

	private ProgressDialog dialog;
	/**
	 * Set when a follow tap starts and cleared if the user cancels the confirm dialog; onClose
	 * broadcasts REFRESH_AFTER_EDIT_FOLLOW while it is true.
	 */
	private boolean isChange = false;

	private TagListItemAdapter lvTagAdapter;
	
	/**
	 * Runs on the thread that built the page, so worker threads send it a code and it does the UI
	 * work: 10/11 step the fan count down/up, 12, 13, 15 and 16 show fixed toasts, 14 and 17 show
	 * msg.obj as text.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Assumes mFansCount holds a decimal integer string; for example "12" becomes "11"
			// after a successful unfollow (code 10) and "13" after a follow (code 11).
			if (msg.what == 10 && mInfo != null) {
				mInfo.mFansCount = String.valueOf(Integer.parseInt(mInfo.mFansCount)-1);
				list0Item.tvFansNum.setText(mInfo.mFansCount);
			} else if (msg.what == 11 && mInfo != null) {
				mInfo.mFansCount = String.valueOf(Integer.parseInt(mInfo.mFansCount)+1);
				list0Item.tvFansNum.setText(mInfo.mFansCount);
			} else if (msg.what == 12) {
				DialogUtils.showToast(getContext(), "自己不能关注自己", 0, 0);
			} else if (msg.what == 13) {
				DialogUtils.showToast(getContext(), "举报失败，网络错误!", 0, 0);
			} else if (msg.what == 14) {
				Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 15) {
				DialogUtils.showToast(getContext(), "不能举报自己", 0, 0);
			} else if (msg.what == 16) {
				DialogUtils.showToast(getContext(), "网络错误", 0, 0);
			} else if (msg.what == 17) {
				DialogUtils.showToast(getContext(), (String)msg.obj, 0, 0);
			}
		}
		
	};
	/**
	 * Latest follow state from CheckFollowStateTask; null until the first check returns. The
	 * follow button acts only when it is set.
	 */
	private PageDataInfo.FollowStateInfo fsInfo;
	/**
	 * Set only after a follow or unfollow request succeeds; decides whether the back button and
	 * onBack send REFRESH_FOLLOW_STATE.
	 */
	private boolean isFollowChanged = false;
	/**
	 * Id of the user being viewed, set by setData; the follow, greet and works handlers compare or
	 * send it.
	 */
	private String fuserId;
	/**
	 * Downloader for the works thumbnails; onClose stops all its pending downloads.
	 */
	private DnImg	mDnImg = new DnImg();
	/**
	 * Viewed user's tags, filled by GetMyUserTag from mInfo.mTags. The adapter holds this same
	 * list, so it needs only notifyDataSetChanged after changes.
	 */
	private List<PageDataInfo.UserTag> tags = new ArrayList<PageDataInfo.UserTag>();
	/**
	 * Logged-in user's own tags. The adapter holds this same list to mark rows as added, and the
	 * tag add/remove threads change it.
	 */
	private List<PageDataInfo.UserTag> mLocUserTag = new ArrayList<PageDataInfo.UserTag>();
	/**
	 * Guards against repeated follow taps while a request is in flight. It is cleared on request
	 * failure, on cancel in the dialog, and whenever CheckFollowStateTask finishes.
	 */
	private boolean isFollowClick = false;

	public SomeOnePage(Context context) {
		super(context);
		initialize(context);
	}

	public SomeOnePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public SomeOnePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * 开始加载数据
	 * 
	 * @param userId
	 */
	public void setData(String userId) {
		// Must be called after construction, because initialize has already built llayout1 and the
		// lists the tasks write into.
		this.fuserId = userId;
		// The three tasks run with no fixed finish order, so each one updates only its own part of
		// the page.
		new MyInfoDataTask().execute(userId);
		// Second argument "0" is passed through unchanged as the second parameter of
		// reqOneOpusData.
		new GetOpusDataTask().execute(userId, "0");
		new CheckFollowStateTask().execute(mUserId, userId);
		if(userId.equals(Configure.getLoginUid())){
		    llayout1.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		// Stops the header image scroller so it does not keep cycling while the page is hidden.
		list0Item.ish.stop();
		super.onPause();
	}
	@Override
	public void onResume() {
		// Restarts cycling only when the profile has more than one image, the same rule
		// List0Item.setData uses to turn scrolling on.
		if(mInfo != null && mInfo.imgs.size() > 1)
		    list0Item.ish.play();
		super.onResume();
	}

	@Override
	public void onClose() {
		// Tells other pages to refresh their follow lists only if a follow tap was made and not
		// cancelled.
		if(isChange){
            Event.sendEvent(EventId.REFRESH_AFTER_EDIT_FOLLOW);
        }
		list0Item.ish.close();
		// Stops thumbnail downloads still running so their callbacks do not reach this closed
		// page.
		mDnImg.stopAll();
		if(lvTagAdapter != null){
			lvTagAdapter.closeLoader();
		}
		super.onClose();
	}

	private void initialize(Context context) {
		// Counts one visit to this page for usage statistics before any view is built.
		TongJi.add_using_count_id(R.integer.被别人访问的主页);
		// Views must exist before initListener runs, because it attaches handlers to fields that
		// initView assigns.
		initView(context);
		initListener(context);
	}

	private void initListener(final Context context) {
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button sends the follow-state refresh itself and then closes the popup
				// page directly.
				if (isFollowChanged) {
					Event.sendEvent(EventId.REFRESH_FOLLOW_STATE, fuserId, fsInfo);
				}
				XAlien.main.closePopupPage(SomeOnePage.this);
			}
		});
		btnMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action sheet opens only once the profile has loaded and never for the user's
				// own profile.
				if(mInfo != null && mInfo.mInfo != null){
					if(!mInfo.mInfo.userId.equals(Configure.getLoginUid())){
						dialoglayout.setVisibility(View.VISIBLE);						
					}
				}
			}
		});
		btnReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the sheet first so it is closed whether or not the report goes ahead.
				dialoglayout.setVisibility(View.GONE);
				if(mInfo != null && mInfo.mInfo != null){
			        if(!Configure.getLoginUid().equals(mInfo.mInfo.userId)){
                        // Loads page 1280188, pops it up and asks it to load the URL from
                        // ReqData.complain for this user, with the title string passed as the
                        // third argument.
                        IPage page = PageLoader.loadPage(1280188, getContext());
                        XAlien.main.popupPage(page, true);
                        page.callMethod("loadUrl", ReqData.complain("user_complain", mInfo.mInfo.userId), "举报");
			        }else handler.sendEmptyMessage(15);
				}		
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialoglayout.setVisibility(View.GONE);
			}
		});
		btnShield.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until the profile has loaded; the user's own profile gets a "cannot
				// block yourself" toast.
				if(mInfo != null){
					if(mInfo.mInfo != null && mInfo.mInfo.userId.equals(Configure.getLoginUid())){
						dialoglayout.setVisibility(View.GONE);
						DialogUtils.showToast(getContext(), "不能拉黑自己", 0, 0);
					}else {
						// The block call goes to MQTTChat on a worker thread; each result is
						// posted back to the UI thread, where the sheet closes and, on success,
						// mInfo.isShield and the button label flip.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
							    boolean rshield, shield;
							    // The current mInfo.isShield picks the direction: true removes the
							    // block, false adds it.
							    if(mInfo.isShield) {
                                    rshield = MQTTChat.getInstance().removeShield(Configure.getLoginUid(), mInfo.mInfo.userId);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialoglayout.setVisibility(View.GONE);
                                            if (rshield) {
                                                mInfo.isShield = false;
                                                btnShield.setText("拉黑");
                                                DialogUtils.showToast(getContext(), "解除拉黑成功", 0, 1);
                                            } else
                                                DialogUtils.showToast(getContext(), "解除拉黑失败", 0, 0);
                                        }
                                    });
							    }else {
                                    shield = MQTTChat.getInstance().addShield(Configure.getLoginUid(), mInfo.mInfo.userId);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialoglayout.setVisibility(View.GONE);
                                            if (shield) {
                                                mInfo.isShield = true;
                                                btnShield.setText("解除拉黑");
                                                DialogUtils.showToast(getContext(), "拉黑成功", 0, 1);
                                            } else
                                                DialogUtils.showToast(getContext(), "拉黑失败", 0, 0);
                                        }
                                    });
                                }
							}
						}).start();
					}
				}		
			}
		});
		followlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Following yourself is refused with toast code 12 before any request is made.
				if(mUserId.equals(fuserId))
					handler.sendEmptyMessage(12);
				else{
					// Only one follow action may run at a time; later taps are ignored until
					// isFollowClick is cleared.
					if(!isFollowClick){
						isChange = true;
						isFollowClick = true;
						// If fsInfo is still null, or its status is in neither group below, no
						// request is sent.
						if (fsInfo != null) {
							// Statuses "follow" and "both" lead to an unfollow, which must first
							// be confirmed in a dialog; "unfollow", "none" and "fans" follow right
							// away.
							if ("follow".equals(fsInfo.status) || "both".equals(fsInfo.status)) {
								DialogUtils.showAlertDialog(getContext(), "", "是否取消关注", new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										try {
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													// Network call on a worker thread. A null result
													// means no response (code 16); a nonzero code shows
													// the server message (code 17). Both clear
													// isFollowClick so the user can retry.
													PageDataInfo.ResultMessage rm = ReqData.reqCancelCare(mUserId, fuserId);
													if (rm == null) {
														isFollowClick = false;
														handler.sendEmptyMessage(16);
													} else if (rm.code != 0) {
														isFollowClick = false;
														Message msg = new Message();
														msg.what = 17;
														msg.obj = rm.msg;
														handler.sendMessage(msg);
													} else {
														// On success the fan count drops by one through code
														// 10, and a new state check refreshes the button
														// and, when it finishes, clears isFollowClick.
														isFollowChanged = true;
														handler.sendEmptyMessage(10);
														TongJi.add_using_count_id(R.integer.被别人访问的主页_关注);
														new CheckFollowStateTask().execute(mUserId, fuserId);
													}
												}
											}).start();
										} catch (Exception e) {
											
										}
									}}, new OnClickListener() {
										
										@Override
										public void onClick(View v) {
										    // Cancelling the confirm dialog undoes the flags set
										    // at tap time, so onClose sends no refresh for this
										    // tap.
										    isChange = false;
										    isFollowClick = false;
										}
									});
								
							} 
							else if ("unfollow".equals(fsInfo.status) || "none".equals(fsInfo.status) || "fans".equals(fsInfo.status)) {
								new Thread(new Runnable() {
										
									@Override
									public void run() {
										// Same result handling as the unfollow branch, except
										// success raises the fan count through code 11.
										PageDataInfo.ResultMessage rm = ReqData.reqAddFollow(mUserId, fuserId);
										if (rm == null) {
											isFollowClick = false;
											handler.sendEmptyMessage(16);
										} else if (rm.code != 0) {
											isFollowClick = false;
											Message msg = new Message();
											msg.what = 17;
											msg.obj = rm.msg;
											handler.sendMessage(msg);
										} else {
											isFollowChanged = true;
											handler.sendEmptyMessage(11);
											TongJi.add_using_count_id(R.integer.被别人访问的主页_取消关注);
											new CheckFollowStateTask().execute(mUserId, fuserId);
										}
									}
								}).start();
							}
						} 
					}
				}
				
			}
		});
		hellolayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both counters are recorded on every tap, even when the profile has not loaded
				// and nothing else happens.
				TongJi.add_using_count_id(R.integer.被别人访问的主页_打招呼);
				TongJi.add_using_count_id(R.integer.被别人访问的主页_打招呼_发布打招呼);
				if (mInfo != null && mInfo.mInfo != null) {
					// An is_popup of 0 opens the chat page directly; any other value pops up page
					// 1280195 and passes it the logged-in id and the viewed id through setData.
					if (mInfo.is_popup == 0)
						XAlien.main.openChatPage(Configure.getLoginUid(), mInfo.mInfo.userId, Configure.getNickname(), mInfo.mInfo.nickName);
					else {
						IPage spage = PageLoader.loadPage(1280195, getContext());
						((XAlien)getContext()).popupPage(spage, true);
						String loginId = Configure.getLoginUid();
						spage.callMethod("setData", loginId, mInfo.mInfo.userId);
					}
				}
			}
		});

		// Tag row taps come here from the adapter with the tapped row view; the requests run on
		// worker threads, and setAlreadyAdd is safe there because the row posts its icon change
		// through its own Handler.
		lvTagAdapter.setOnAddFollowListener(new OnAddFollowListener() {
			
			@Override
			public void onRed(final UserTag tag, final View v) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Deletes by tagId and, on success, removes the first local tag with the
						// same tagId; the adapter marks rows by tagName instead.
						boolean b = ReqData.toDeleteTag(tag.tagId);
						if (b) {
							((ListTagItem)v).setAlreadyAdd(false);
							for(int i = 0; i < mLocUserTag.size(); ++i)
								if(mLocUserTag.get(i).tagId.equals(tag.tagId)) {
									mLocUserTag.remove(i);
									break;
								}
						}
					}
				}).start();
			}
			
			@Override
			public void onAdd(final UserTag tag, final View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// On success the tag is appended to mLocUserTag, so rows rebuilt later by
						// getView also show it as added.
						boolean b = ReqData.reqAddTag(Configure.getLoginUid(), tag.tagId);
						if (b) {
							TongJi.add_using_count_id(R.integer.被别人访问的主页_Ta喜欢_加tag);
							((ListTagItem)v).setAlreadyAdd(true);
							mLocUserTag.add(tag);
						}
					}
				}).start();
			}
		});
		
		// Switches the overlaid title bar between transparent and solid depending on how far the
		// header has scrolled.
		lvOut.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 判断是否滚动到顶部
				if (firstVisibleItem == 0) {
					View child = view.getChildAt(0);
					// 背景图出现
					if (child != null && -child.getTop() >= (child.getHeight() - Utils.getRealPixel(130))) {
						// The fade runs only on the change from hidden to shown; while the bar is
						// already visible, later scroll events leave it alone.
						if (ivTitleBg.getVisibility() == View.GONE) {
							ivTitleBg.setVisibility(View.VISIBLE);
							tvTitleLine.setVisibility(View.VISIBLE);
							ivTitleBg.clearAnimation();
							ivTitleBg.startAnimation(doAlphaAmin());
						}
					} else {
						ivTitleBg.setVisibility(View.GONE);
						tvTitleLine.setVisibility(View.GONE);
						btnBack.setImageResource(R.drawable.back_btn_img_selector);
						btnMore.setImageResource(R.drawable.someone_page_title_more_selector);
					}

				} else {
					// Any first visible item past the header means the header is gone, so the bar
					// stays solid with the dark-style button images.
					ivTitleBg.setVisibility(View.VISIBLE);
					tvTitleLine.setVisibility(View.VISIBLE);
					btnBack.setImageResource(R.drawable.framework_back_btn);
					btnMore.setImageResource(R.drawable.framework_top_bar_more_btn);
				}
			}
		});
		
	}

	private void initView(Context context) {
		// The page-level children use RelativeLayout.LayoutParams, so views added later (title
		// bar, action sheet) are drawn over the list.
		setBackgroundColor(0xFFF5F5F5);

		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中.....");
		dialog.setCancelable(true);

		llayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p = null;
		p = new RelativeLayout.LayoutParams(MP, MP);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(p);

		LinearLayout.LayoutParams p1 = null;
		p1 = new LinearLayout.LayoutParams(MP, 0);
		p1.weight = 1;
		// One ListView shows three fixed header views followed by every tag row, so the header and
		// the tags scroll as one list.
		MergeAdapter lvOutAdapter = new MergeAdapter();
		lvTagAdapter = new TagListItemAdapter(context,mLocUserTag, tags);
		// lvTag gets the tag adapter but is not added to any layout below; the tag rows reach the
		// screen only through lvOutAdapter.
		lvTag = new ListView(context);
		lvTag.setFocusable(false);
		lvTag.setDivider(null);
		lvTag.setAdapter(lvTagAdapter);
		list0Item = new List0Item(context);
		lvOutAdapter.addView(list0Item);
		list1Item = new List1Item(context);
		lvOutAdapter.addView(list1Item);
		list2Item = new List2Item(context);
		lvOutAdapter.addView(list2Item);
		lvOutAdapter.addAdapter(lvTagAdapter);

		lvOut = new ListView(context);
		lvOut.setDivider(null);
		lvOut.setAdapter(lvOutAdapter);
		// Weight 1 with height 0 lets the list fill the space above the 100-unit-high bottom bar.
		llayout.addView(lvOut, p1);

		llayout1 = new LinearLayout(context);
		p1 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(100));
		llayout1.setOrientation(LinearLayout.HORIZONTAL);
		llayout1.setLayoutParams(p1);
		
		hellolayout = new LinearLayout(context);
		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(0, WC);
		p2.weight = 1;
		p2.gravity = Gravity.CENTER_VERTICAL;
		hellolayout.setOrientation(LinearLayout.HORIZONTAL);
		hellolayout.setGravity(Gravity.CENTER);
		hellolayout.setLayoutParams(p2);
		
		ivHollo = new ImageView(context);
		LinearLayout.LayoutParams p6 = new LinearLayout.LayoutParams(WC, WC);
		p6.gravity=Gravity.CENTER;
		ivHollo.setImageResource(R.drawable.someone_sayholle_icon_selector);
		hellolayout.addView(ivHollo, p6);
		
		tvHollo = new TextView(context);
		LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(WC, WC);
		p4.gravity=Gravity.CENTER;
		p4.leftMargin = Utils.getRealPixel(14);
		tvHollo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tvHollo.setTextColor(0xff96a8d0);
		tvHollo.setText("打招呼");
		// This color state list replaces the plain color set two lines above.
		tvHollo.setTextColor(getResources().getColorStateList(R.drawable.someone_textcolor_selector2));
		hellolayout.addView(tvHollo, p4);
		
		llayout1.addView(hellolayout);

		ivLine = new ImageView(context);
		LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(WC, WC);
		p5.gravity=Gravity.CENTER_VERTICAL;
		ivLine.setImageResource(R.drawable.someone_buttom_line);
		llayout1.addView(ivLine, p5);
		
		followlayout = new LinearLayout(context);
		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(0, WC);
		p3.weight = 1;
		p3.gravity =  Gravity.CENTER_VERTICAL;
		followlayout.setOrientation(LinearLayout.HORIZONTAL);
		followlayout.setGravity(Gravity.CENTER);
		followlayout.setLayoutParams(p3);
		
		ivFollow = new ImageView(context);
		LinearLayout.LayoutParams p7 = new LinearLayout.LayoutParams(WC, WC);
		p7.gravity=Gravity.CENTER;
		ivFollow.setImageResource(R.drawable.someone_fans_selector);
		followlayout.addView(ivFollow, p7);
		
		tvFollow = new TextView(context);
		LinearLayout.LayoutParams p31 = new LinearLayout.LayoutParams(WC, WC);
		p31.gravity=Gravity.CENTER;
		p31.leftMargin = Utils.getRealPixel(14);
		tvFollow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tvFollow.setTextColor(0xff96a8d0);
		tvFollow.setText("关注");
		tvFollow.setTextColor(getResources().getColorStateList(R.drawable.someone_textcolor_selector));
		followlayout.addView(tvFollow, p31);
		
		llayout1.addView(followlayout);
		llayout.addView(llayout1);
		addView(llayout);

		titleLayout = new RelativeLayout(context);
		p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLayout.setBackgroundResource(R.drawable.someonepage_shadow);
		titleLayout.setLayoutParams(p);

		ivTitleBg = new ImageView(context);
		// The fixed id lets tvTitleLine below be placed with a BELOW rule under this background.
		ivTitleBg.setId(123);
		p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(95));
		ivTitleBg.setVisibility(View.GONE);
		ivTitleBg.setBackgroundColor(0xFFFFFFFF);
		titleLayout.addView(ivTitleBg, p);

		tvTitleLine = new TextView(context);
		p = new RelativeLayout.LayoutParams(MP, 1);
		p.addRule(RelativeLayout.BELOW,123);
		tvTitleLine.setVisibility(View.GONE);
		tvTitleLine.setBackgroundColor(0xFFF0F0F0);
		titleLayout.addView(tvTitleLine, p);

		btnBack = new ImageView(context);
		p = new RelativeLayout.LayoutParams(WC, WC);
		btnBack.setImageResource(R.drawable.back_btn_img_selector);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBack.setBackgroundColor(0x00FFFFFF);
		titleLayout.addView(btnBack, p);

		btnMore = new ImageView(context);
		p = new RelativeLayout.LayoutParams(WC, WC);
		btnMore.setImageResource(R.drawable.someone_page_title_more_selector);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleLayout.addView(btnMore, p);
		
		addView(titleLayout);
		
		dialoglayout = new LinearLayout(context);
		p = new RelativeLayout.LayoutParams(MP, MP);
		// Half-transparent black backdrop covering the whole page; its gravity keeps the button
		// panel at the bottom.
		dialoglayout.setBackgroundColor(0x7f000000);
		dialoglayout.setVisibility(View.GONE);
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(p);
		
		buttomlayout = new LinearLayout(context);
		p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(340));
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttomlayout.setBackgroundColor(0xffebebeb);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(p);
		
		btnShield = new TextView(context);
		LinearLayout.LayoutParams p21 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p21.bottomMargin = Utils.getRealPixel(2);
		btnShield.setGravity(Gravity.CENTER);
		btnShield.setText("拉黑");
		btnShield.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnShield.setTextColor(getResources().getColorStateList(R.drawable.textview_red_selector3));
		btnShield.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnShield, p21);
		
		btnReport = new TextView(context);
		LinearLayout.LayoutParams p22 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p22.bottomMargin = Utils.getRealPixel(10);
		btnReport.setGravity(Gravity.CENTER);
		btnReport.setText("举报");
		btnReport.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnReport.setTextColor(getResources().getColorStateList(R.drawable.textview_red_selector3));
		btnReport.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnReport, p22);
		
		btnCancel = new TextView(context);
		LinearLayout.LayoutParams p23 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p23.bottomMargin = Utils.getRealPixel(2);
		btnCancel.setText("取消");
		btnCancel.setGravity(Gravity.CENTER);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnCancel.setBackgroundColor(0xfffdfdfd);
		btnCancel.setTextColor(getResources().getColorStateList(R.drawable.textview_selector2));
		buttomlayout.addView(btnCancel, p23);
		
		dialoglayout.addView(buttomlayout);
		addView(dialoglayout);
	}

	private AlphaAnimation doAlphaAmin() {
		// Fades from fully transparent to opaque over 300 ms; at its start the back and more
		// buttons switch to the images used on a solid bar.
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

				btnBack.setImageResource(R.drawable.framework_back_btn);
				btnMore.setImageResource(R.drawable.framework_top_bar_more_btn);

			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return anim;
	}

	@Override
	public boolean onBack() {
		// Passes the latest follow status string to REFRESH_NEAR_PERSON whenever a state is known,
		// changed or not.
		if (fsInfo != null) {
			Event.sendEvent(EventId.REFRESH_NEAR_PERSON, fsInfo.status.toString());
		}
		if (fsInfo != null && isFollowChanged) {
			Event.sendEvent(EventId.REFRESH_FOLLOW_STATE, fuserId, fsInfo);
		}
		return super.onBack();
	}

	private class MyInfoDataTask extends AsyncTask<String, Void, MyInfo> {
		@Override
		protected void onPreExecute() {
			// The progress dialog covers only this task; the works and follow-state tasks show no
			// loading state.
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected MyInfo doInBackground(String... params) {
			
			// Records the visit first, then fetches the profile of the viewed user as seen by the
			// logged-in user.
			ReqData.toVisitUser(params[0]);
			MyInfo info = ReqData.reqUserData(Configure.getLoginUid(), params[0]);
			return info;
		}

		@Override
		protected void onPostExecute(MyInfo result) {
			dialog.dismiss();
			// On a null result the page keeps its placeholders, and GetMyUserTag never runs, so
			// the tag list stays empty.
			if (result == null || result.mInfo == null)
				return;
			mInfo = result;
			if(mInfo.isShield){
				btnShield.setText("解除拉黑");
			}else{
				btnShield.setText("拉黑");
			}
			list0Item.setData(result);
			list1Item.setShowCount(result.mShowCount);
			// Started only here, after mInfo is set, because GetMyUserTag reads mInfo.mTags.
			new GetMyUserTag().execute(mUserId);
			super.onPostExecute(result);
		}
	}

	/**
	 * First list row: a square image scroller as wide as the screen, then name, sex icon, level
	 * icon, city, motto and fan count.
	 */
	private class List0Item extends RelativeLayout {

		private LinearLayout llayout;
		private LinearLayout llayout1;
		private LinearLayout namelayout;

		public ImgScrollerHolder1 ish;

		private LinearLayout fanslayout;

		private LinearLayout infolayout;

		private TextView tvName;
		private TextView tvSign;
		private TextView tvCity;
		private TextView tvFans;

		private ImageView ivSex;
		private ImageView ivLevel;
		private ImageView ivLine;
		
		public TextView tvFansNum;
		
		public List0Item(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}

		public List0Item(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public List0Item(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			RelativeLayout.LayoutParams p = null;
			
			llayout = new LinearLayout(context);

			
			p = new RelativeLayout.LayoutParams(MP, WC);
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setBackgroundColor(0xFFFFFFFF);
			llayout.setLayoutParams(p);

			ish = new ImgScrollerHolder1(context);

			// Height equals screen width, giving a square image area.
			p = new RelativeLayout.LayoutParams(MP, Utils.getScreenW());
			ish.setRoundCover(false);
			llayout.addView(ish,p);

			
			llayout1 = new LinearLayout(context);
			p = new RelativeLayout.LayoutParams(MP, WC);
			llayout1.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(20), 0, Utils.getRealPixel(20));
			llayout1.setOrientation(LinearLayout.HORIZONTAL);
			llayout1.setLayoutParams(p);
			
			LinearLayout.LayoutParams p1 = null;
			
			infolayout = new LinearLayout(context);
			p1 = new LinearLayout.LayoutParams(0, WC);
			p1.weight = 1;
			infolayout.setOrientation(LinearLayout.VERTICAL);
			infolayout.setLayoutParams(p1);
			
			namelayout = new LinearLayout(context);
			LinearLayout.LayoutParams p2 =  new LinearLayout.LayoutParams(MP, WC);
			namelayout.setOrientation(LinearLayout.HORIZONTAL);
			namelayout.setLayoutParams(p2);
			
			tvName = new TextView(context);
			tvName.setText("用户名");
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			tvName.setTextColor(0xFF000000);
			TextPaint tp = tvName.getPaint();
			tp.isFakeBoldText();
			p = new RelativeLayout.LayoutParams(WC, WC);
			namelayout.addView(tvName, p);
			
			ivSex = new ImageView(context);
			LinearLayout.LayoutParams p8 = new LinearLayout.LayoutParams(WC, WC);
			p8.gravity = Gravity.CENTER_VERTICAL;
			p8.leftMargin = Utils.getRealPixel(10);
			p8.rightMargin = Utils.getRealPixel(10);
			ivSex.setImageResource(R.drawable.user_female_icon);
			namelayout.addView(ivSex, p8);
			
			ivLevel = new ImageView(context);
			ivLevel.setVisibility(View.GONE);
			LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(WC, WC);
			p11.gravity = Gravity.CENTER_VERTICAL;
			p11.rightMargin = Utils.getRealPixel(15);
			namelayout.addView(ivLevel, p11);

			tvCity = new TextView(context);
			tvCity.setText("");
			tvCity.setTextColor(0xFF000000);
			tvCity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tvCity.setSingleLine();
			tvCity.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			p2 = new LinearLayout.LayoutParams(WC, WC);
			p2.gravity = Gravity.CENTER_VERTICAL;
			namelayout.addView(tvCity,p);

			infolayout.addView(namelayout);
			
			tvSign = new TextView(context);
			tvSign.setText("Ta还没有态度宣言");
			tvSign.setTextColor(0xFF666666);
			tvSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tvSign.setMaxLines(2);
			
			p2 = new LinearLayout.LayoutParams(WC, WC);
			p2.topMargin = Utils.getRealPixel(5);
			p2.rightMargin = Utils.getRealPixel(10);
			infolayout.addView(tvSign, p2);
			
			llayout1.addView(infolayout);
			
			ivLine = new ImageView(context);
			LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(WC, WC);
			p3.gravity = Gravity.CENTER_VERTICAL;
			ivLine.setImageResource(R.drawable.someone_top_line);
			llayout1.addView(ivLine, p3);
			
			fanslayout = new LinearLayout(context);
			LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(Utils.getRealPixel(154), WC);
			p4.gravity = Gravity.CENTER_VERTICAL;
			fanslayout.setOrientation(LinearLayout.VERTICAL);
			fanslayout.setLayoutParams(p4);
			
			tvFansNum = new TextView(context);
			LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(WC, WC);
			p5.gravity = Gravity.CENTER_HORIZONTAL;
			tvFansNum.setText("");
			tvFansNum.setTextColor(0xFF333333);
			tvFansNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			fanslayout.addView(tvFansNum, p5);
			
			tvFans = new TextView(context);
			LinearLayout.LayoutParams p6 = new LinearLayout.LayoutParams(WC, WC);
			p6.gravity = Gravity.CENTER_HORIZONTAL;
			tvFans.setText("粉丝");
			tvFans.setTextColor(0xFF999999);
			tvFans.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			fanslayout.addView(tvFans, p6);
			
			llayout1.addView(fanslayout);
			
			llayout.addView(llayout1);
			addView(llayout);
		}

		public void setData(MyInfo info) {
			if (info == null || info.mInfo == null)
				return;
			tvCity.setText(info.mInfo.locationName);
			// Assumes level is a decimal integer string; the level icon stays hidden because its
			// view was created GONE.
			ivLevel.setImageResource(BitmapUtil.getCCLevelLv(Integer.parseInt(info.mInfo.level)));
			tvName.setText(info.mInfo.nickName);
			// Gender "男" (male) and "女" (female) pick the icon; any other value keeps the female
			// icon set in initView.
			if ("男".equals(info.mInfo.gender)) {
				ivSex.setImageResource(R.drawable.user_male_icon);
			} else if ("女".equals(info.mInfo.gender)) {
				ivSex.setImageResource(R.drawable.user_female_icon);
			}
			// An empty motto keeps the "Ta还没有态度宣言" placeholder.
			if (!TextUtils.isEmpty(info.mInfo.motto)) {
				tvSign.setText(info.mInfo.motto);
			}
			tvFansNum.setText(info.mFansCount);
			String[] imgs = new String[info.imgs.size()];
			for (int i = 0; i < info.imgs.size(); ++i) {
				imgs[i] = info.imgs.get(i);
			}
			ish.setImages(imgs);
			ish.setRoundCover(false);
			// With zero or one image, auto-scrolling is turned off and stopped; with two or more
			// it starts playing.
			if(imgs.length <= 1){
				ish.setIsScoll(false);
				ish.stop();
			}else {
				ish.setIsScoll(true);
				ish.play();
			}
		}
	}

	/**
	 * Works row: title, count and a strip of up to four rounded thumbnails; tapping it opens page
	 * 1280065 for the viewed user.
	 */
	private class List1Item extends LinearLayout {
		private TextView tvShow;

		private LinearLayout llayout;
		private LinearLayout llayout1;

		private LinearLayout llayout2;
		private ImageView	btnRight;

		private TextView tvShowNum;

		public List1Item(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public List1Item(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public List1Item(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LinearLayout.LayoutParams p = null;
			setOrientation(LinearLayout.VERTICAL);
			llayout = new LinearLayout(context);
			p = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(154));
			p.topMargin = Utils.getRealPixel(20);
			llayout.setBackgroundColor(0xffffffff);
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setLayoutParams(p);

			llayout1 = new LinearLayout(context);
			p = new LinearLayout.LayoutParams(WC, WC);
			p.gravity = Gravity.CENTER_VERTICAL;
			p.rightMargin = Utils.getRealPixel(50);
			p.leftMargin = Utils.getRealPixel(30);
			llayout1.setOrientation(LinearLayout.VERTICAL);
			llayout1.setLayoutParams(p);
			tvShow = new TextView(context);
			p = new LinearLayout.LayoutParams(WC, WC);
			p.gravity = Gravity.CENTER_VERTICAL;
			p.rightMargin=10;
			tvShow.setText("用户秀");
			TextPaint tp = tvShow.getPaint();
			tp.setFakeBoldText(true);
			tvShow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			tvShow.setTextColor(0xff333333);
			llayout1.addView(tvShow, p);

			tvShowNum = new TextView(context);
			p = new LinearLayout.LayoutParams(WC, WC);
			tvShowNum.setTextSize(Utils.getRealPixel2(12));
			tvShowNum.setText("0");
			tvShowNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			tvShowNum.setTextColor(0xffb2b2b2);
			llayout1.addView(tvShowNum, p);
			
			llayout.addView(llayout1);
			
			llayout2 = new LinearLayout(context);
			p = new LinearLayout.LayoutParams(0, MP);
			p.weight = 1;
			llayout2.setOrientation(LinearLayout.HORIZONTAL);
			llayout2.setGravity(Gravity.RIGHT);
			llayout2.setLayoutParams(p);
			llayout.addView(llayout2);
			
			btnRight = new ImageView(context);
			p = new 	LinearLayout.LayoutParams(WC, MP);
			p.gravity = Gravity.CENTER_VERTICAL;
			p.leftMargin = Utils.getRealPixel(10);
			p.rightMargin = Utils.getRealPixel(30);
			btnRight.setImageResource(R.drawable.mypage_right_icon);
			llayout.addView(btnRight, p);
			addView(llayout);
			// The click handler is attached to the inner row, which covers the title, count and
			// thumbnails.
			initListener(context);
		}
		
		private void initListener(final Context context) {
			llayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TongJi.add_using_count_id(R.integer.被别人访问的主页_兴趣秀);
					IPage page = PageLoader.loadPage(1280065, getContext());
					((XAlien)getContext()).popupPage(page, true);
					// The page still opens when fuserId is empty; only the setUserId call is
					// skipped.
					if(!TextUtils.isEmpty(fuserId))
						page.callMethod("setUserId", fuserId);
				}
			});
		}

		public void setShowCount(String mShowCount) {
			tvShowNum.setText(mShowCount);
		}

		/**
		 * Appends thumbnails to llayout2 without clearing it, so each call adds up to four more; i
		 * == 4 stops at the fifth item.
		 */
		public void setData(List<OpusInfo> list) {
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); ++i) {
					if (i == 4)
						break;
					LinearLayout.LayoutParams p = null;
					
					final RoundedImageView iv = new RoundedImageView(getContext());
					p = new LinearLayout.LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(100));
					iv.setCornerRadius(Utils.getRealPixel(12));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					p.gravity = Gravity.CENTER_VERTICAL;
					p.rightMargin = Utils.getRealPixel(12);
					llayout2.addView(iv,p);
					// Each thumbnail downloads on its own, and a null bitmap leaves that slot
					// blank; the final view reference lets the callback fill the matching slot.
					mDnImg.dnImg(list.get(i).bigImage, Utils.getRealPixel(100), new DnImg.OnDnImgListener() {
						
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
							
						}
						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							if (bmp != null) {
								iv.setImageBitmap(bmp);
							}
						}
						
					});
				}
			}
		}
	}
	
	/**
	 * Section heading row shown between the works row and the tag rows.
	 */
	private class List2Item extends LinearLayout {

		private TextView tvInterest;
		private ImageButton btnHide;
		
		private LinearLayout llayout;

		public List2Item(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}

		public List2Item(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public List2Item(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LinearLayout.LayoutParams p = null;

			setOrientation(LinearLayout.VERTICAL);
			
			llayout = new LinearLayout(context);
			p = new LinearLayout.LayoutParams(MP, WC);
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setLayoutParams(p);
			tvInterest = new TextView(context);
			
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(0, WC);
			p1.weight = 1;
			p1.topMargin = Utils.getRealPixel(40);
			p1.bottomMargin = Utils.getRealPixel(18);
			p1.leftMargin = Utils.getRealPixel(30);
			tvInterest.setText("Ta喜欢");
			tvInterest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tvInterest.setTextColor(0xff999999);
			llayout.addView(tvInterest, p1);
			addView(llayout);
		}
	}

	
	/**
	 * One tag row: round avatar, tag name, and two overlapping icons; exactly one of them is shown
	 * after setAlreadyAdd is called.
	 */
	private class ListTagItem extends LinearLayout {
		private LinearLayout llayout;
		private ImageView ivAvatar;
		private TextView tvTagName;
		private RelativeLayout rlayout;
		public ImageView ivAdd;
		public ImageView ivState;
		private TextView tvLine;
		private UserTag userTag;
		
		public ListTagItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}

		public ListTagItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public ListTagItem(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundColor(0xFFFFFFFF);
			LinearLayout.LayoutParams p = new  LinearLayout.LayoutParams(MP, WC);
			llayout = new LinearLayout(context);
			p = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(130));
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setBackgroundColor(0xFFFFFFFF);
			p.gravity = Gravity.CENTER_VERTICAL;
			llayout.setLayoutParams(p);
			
			ivAvatar = new ImageView(context);
			ivAvatar.setId(1);
			p = new LinearLayout.LayoutParams(Utils.getRealPixel(96), Utils.getRealPixel(96));
			p.gravity = Gravity.CENTER_VERTICAL;
			p.leftMargin = Utils.getRealPixel(30);
			ivAvatar.setImageResource(R.drawable.avatar_icon_default_bg);
			llayout.addView(ivAvatar, p);

			tvTagName = new TextView(context);
			p =  new LinearLayout.LayoutParams(0,WC);
			p.weight=1;
			p.gravity = Gravity.CENTER_VERTICAL;
			p.leftMargin=Utils.getRealPixel(30);
			tvTagName.setGravity(Gravity.START);
			tvTagName.setText("TAG名");
			tvTagName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			tvTagName.setTextColor(0xff333333);
			llayout.addView(tvTagName, p);
			
			rlayout = new RelativeLayout(context);
			p = new LinearLayout.LayoutParams(WC, WC);
			p.gravity = Gravity.CENTER_VERTICAL;
			p.rightMargin = Utils.getRealPixel(30);
			rlayout.setLayoutParams(p);
			
			ivAdd = new ImageView(context);
			RelativeLayout.LayoutParams p11 = new RelativeLayout.LayoutParams(WC, WC);
			ivAdd.setImageResource(R.drawable.add_tag_img_selector);
			// Both icons start GONE, so a row shows neither until setAlreadyAdd runs; getView
			// always calls it.
			ivAdd.setVisibility(View.GONE);
			ivAdd.setFocusable(false);
			rlayout.addView(ivAdd, p11);
			
			ivState = new ImageView(context);
			RelativeLayout.LayoutParams p12 = new RelativeLayout.LayoutParams(WC, WC);
			ivState.setImageResource(R.drawable.added_tag_img_selector);
			ivState.setVisibility(View.GONE);
			ivState.setFocusable(false);
			rlayout.addView(ivState, p12);
			llayout.addView(rlayout);
			addView(llayout);
			
			tvLine = new TextView(context);
			p = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(1));
			p.leftMargin =Utils.getRealPixel(156);
			tvLine.setBackgroundColor(0xFFe8e8e8);
			addView(tvLine,p);
			initListener(context);
		}

		private void initListener(Context context) {
		}

		/**
		 * Skips work when the row already shows an equal tag. Otherwise it resets the avatar to
		 * the default before loading, so a recycled row does not briefly show the previous tag's
		 * image.
		 */
		public void setData(final UserTag tag, ListViewImgLoader mLoader) {
			if(tag != null && !tag.equals(userTag)){
				userTag = tag;
				tvTagName.setText(tag.tagName);
				ivAvatar.setImageResource(R.drawable.avatar_icon_default_bg);
				// The load is keyed by the avatar view's hash code, so the loader ties each
				// request to this row's view; the result is cropped round before display.
				mLoader.loadImage(ivAvatar.hashCode(), tag.tagimg, Utils.getRealPixel(96),
						new DnImg.OnDnImgListener() {

							@Override
							public void onProgress(String url, int downloadedSize, int totalSize) {

							}


							@Override
							public void onFinish(String url, String file, Bitmap bmp) {
								if (bmp != null) {
									Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
									ivAvatar.setImageBitmap(roundBitmap);
								}
							}
						});
			}
		}
		
		/**
		 * Lets setAlreadyAdd be called from worker threads: the icon swap is done when this
		 * Handler's thread handles the message (1 shows the added icon, 2 shows the add icon).
		 */
		private Handler handler  = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ivState.setVisibility(VISIBLE);
					ivAdd.setVisibility(GONE);
				} else if (msg.what == 2) {
					ivAdd.setVisibility(VISIBLE);
					ivState.setVisibility(GONE);
				}
			}
		};

		public void setAlreadyAdd(boolean b) {
			if (b) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
		
	}


	private class GetMyUserTag extends AsyncTask<String, Void, List<UserTag>> {
		@Override
		protected List<UserTag> doInBackground(String... params) {
			// Fetches the tags of the id passed in, which setData's chain gives as the logged-in
			// user id.
			List<UserTag> list = ReqData.getUserTag(params[0]);
			return list;
		}

		@Override
		protected void onPostExecute(List<UserTag> result) {
			// A null result is treated as an empty list so the loops below always run.
			if (result == null)
				result = new ArrayList<UserTag>();

			// This runs only after MyInfoDataTask has set mInfo. It shows the viewed user's tags
			// (mInfo.mTags) and records the logged-in user's own tags in mLocUserTag, which marks
			// rows as already added. An empty or null own-tag result leaves mLocUserTag untouched.
			for (UserTag tag : mInfo.mTags) {
				tags.add(tag);
			}
			for(UserTag userTag  : result){
				mLocUserTag.add(userTag);
			}
			lvTagAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	
	private class GetOpusDataTask extends AsyncTask<String, Void, List<OpusInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected List<OpusInfo> doInBackground(String... params) {
			// Works list for the given user; the second parameter comes from setData.
			List<OpusInfo> list = ReqData.reqOneOpusData(params[0], params[1]);
			return list;
		}

		@Override
		protected void onPostExecute(List<OpusInfo> result) {
			// A null or empty result leaves the thumbnail strip empty.
			if (result == null || result.size() <= 0)
				return;
			list1Item.setData(result);
			super.onPostExecute(result);
		}
	}

	/**
	 * Takes (logged-in id, viewed id) and shows the follow button state; it runs at load and again
	 * after each successful follow change.
	 */
	class CheckFollowStateTask extends AsyncTask<String, Void, FollowStateInfo> {

		@Override
		protected FollowStateInfo doInBackground(String... params) {
			FollowStateInfo info = ReqData.getFollowState(params[0], params[1]);
			return info;
		}

		@Override
		protected void onPostExecute(FollowStateInfo result) {
			if (result == null) {
			    // Clearing the flag on failure lets the user tap follow again.
			    isFollowClick = false;
				return;
			}
			fsInfo = result;
			// state_seq "0" to "3" each pick a text color and icon pair; any other value keeps the
			// current icon and color but still updates the text below.
			if ("0".equals(result.state_seq)) {
				 tvFollow.setTextColor(getResources().getColorStateList(R.drawable.someone_textcolor_selector));
				 ivFollow.setImageResource(R.drawable.someone_none_follow_selector);
			} else if ("1".equals(result.state_seq)) {
				 tvFollow.setTextColor(getResources().getColorStateList(R.drawable.someone_textcolor_selector2));
				 ivFollow.setImageResource(R.drawable.someone_follow_already_selector);
			}else if ("2".equals(result.state_seq)) {
				 tvFollow.setTextColor(getResources().getColorStateList(R.drawable.someone_textcolor_selector));
				 ivFollow.setImageResource(R.drawable.someone_fans_selector);
			}else if ("3".equals(result.state_seq)) {
				 tvFollow.setTextColor(getResources().getColorStateList(R.drawable.someone_textcolor_selector2));
				 ivFollow.setImageResource(R.drawable.someone_follow_eachother_selector);
			}
			tvFollow.setText(result.uiFansText);
			isFollowClick = false;
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Callbacks for tag row taps: onAdd from the add icon, onRed from the already-added icon. Both
	 * get the tapped row view so the handler can flip its icons.
	 */
	public interface OnAddFollowListener{
		public void onAdd(UserTag tag, View v);	
		public void onRed(PageDataInfo.UserTag tag, View v);
	};
	/**
	 * Rows come from the tags list, and rows whose tagName appears in mLocList are marked added;
	 * both lists are shared with the page, so changes show on the next notifyDataSetChanged or
	 * getView.
	 */
	class TagListItemAdapter extends BaseAdapter{

		private Context context;
		private List<UserTag> tags;
		private ListViewImgLoader mLoader = null;
		private OnAddFollowListener listener;
		private List<UserTag> mLocList;

		public TagListItemAdapter(Context context, List<PageDataInfo.UserTag> locList,List<UserTag> list) {
			this.context = context;
			tags = list;
			mLocList = locList;
			mLoader = new ListViewImgLoader();
			mLoader.setMemoryCacheSize(1048576);
			// Sets the loader's cache size and expected visible row count; the values are passed
			// as given.
			mLoader.setVisibleItemCount(10);
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			// Item and id are not used by anything here; rows read tags by position directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new ListTagItem(context);
			}
			
			ListTagItem item = (ListTagItem) convertView;
			final ListTagItem item1 = item;
			item.setData(tags.get(position), mLoader);
			// Resets to "not added" first, because recycled rows keep their old icon state, then
			// marks the row added if any local tag has the same tagName.
			item.setAlreadyAdd(false);
			if(mLocList != null && mLocList.size() > 0){
				for(UserTag mt : mLocList){
					if(tags.get(position).tagName.equals(mt.tagName)){
						item.setAlreadyAdd(true);
					}
				}
			}
			// The listeners are rebound on every call so the captured position and row always
			// match what this row now shows.
			item.ivAdd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAdd(tags.get(position), item1);
					}		
				}
			});
			
			item.ivState.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (listener != null) {
						listener.onRed(tags.get(position), item1);
					}		
				}
			});
			
			return convertView;
		}
		
		/**
		 * Called from the page's onClose to shut down the image loader.
		 */
		public void closeLoader() {
			mLoader.close();
		}
		
		public void setOnAddFollowListener(OnAddFollowListener l){
			listener = l;
		}

	}

}
