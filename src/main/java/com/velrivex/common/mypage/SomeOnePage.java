/*
 * Builds, entirely in code, a profile page for another user. The page is one scrolling list that
 * merges a header (photo carousel, name, fan count), rows with counts and thumbnails for the
 * user's shows and circles, a caption, and a list of tags both users like. Below it sits a bar for
 * greeting and following, and above it a title bar that fades in as the header scrolls away.
 * setData or setParams starts MyInfoDataTask, whose result fills every section and seeds the
 * follow state fsInfo. Follow, unfollow, block, unblock, fan removal and tag edits call the server
 * on plain threads and return to the UI through handler messages or posts. Flags set along the way
 * decide which events onClose broadcasts.
 */
package com.velrivex.common.mypage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.CircleImagesInfo;
import com.velrivex.common.serverapi.PageDataInfo.EditTagInfo;
import com.velrivex.common.serverapi.PageDataInfo.FollowStateInfo;
import com.velrivex.common.serverapi.PageDataInfo.OpusInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SomeOnePage extends BasePage {
	/**
	 * Short aliases for the layout size constants, used by every view built in this file.
	 */
	public final static int MP = LayoutParams.MATCH_PARENT;
	public final static int WC = LayoutParams.WRAP_CONTENT;

	/**
	 * Loading spinner shown by MyInfoDataTask.onPreExecute and dismissed in its onPostExecute,
	 * whatever the result.
	 */
	private ProgressDialog dialog;

	private LinearLayout llayout;

	/**
	 * lvOut is the only list placed in the layout; the tag rows reach the screen through its
	 * merged adapter, which includes lvTagAdapter.
	 */
	private ListView lvOut;
	private ListView lvTag;
	private TagListItemAdapter lvTagAdapter;

	private RelativeLayout titleLayout;
	private ImageView ivTitleBg;
	private TextView tvTitleLine;
	private ImageView btnBack;
	private ImageView btnMore;
	
	private LinearLayout llayout1;
	private LinearLayout hellolayout;
	private ImageView ivHollo;
	private TextView tvHollo;
	private ImageView ivLine;
	private LinearLayout followlayout;
	private ImageView ivFollow;
	private TextView tvFollow;

	/**
	 * The three fixed sections that the merged adapter shows, in this order, before the tag rows.
	 */
	private List0Item list0Item;
	private List1Item list1Item;
	private List2Item list2Item;
	/**
	 * Stays null until MyInfoDataTask gets a result with code 0 and a non-null mInfo, so most
	 * click handlers check it before use.
	 */
	private MyInfo mInfo;
	/**
	 * The viewer's id, read once when the page is constructed; compared with fuserId to spot a
	 * visit to one's own profile.
	 */
	private String mUserId = Configure.getLoginUid();
	/**
	 * Id of the profile being viewed, set by setData or setParams and used by every request and
	 * event on this page.
	 */
	private String fuserId;
	/**
	 * Latest follow relation between viewer and profile owner. It is null until the first load,
	 * and is replaced by each successful CheckFollowStateTask.
	 */
	private PageDataInfo.FollowStateInfo fsInfo;
	/**
	 * Set as soon as a follow or unfollow is attempted, even if the request later fails; onClose
	 * then sends REFRESH_AFTER_EDIT_FOLLOW.
	 */
	private boolean isChange = false;
	/**
	 * Set after a fan is removed successfully; onClose then sends AFTER_REMOVE_FANS for fuserId.
	 */
	private boolean mIsFansChanged = false;
	private boolean isCancelFollow = false;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the page; background threads send it the codes 10 to 17 to reach the UI.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Code 10 follows a successful unfollow and lowers the shown fan count by one, for
			// example "12" becomes "11". The guard skips the literal "null" and empty strings,
			// which parseInt cannot read.
			if(msg.what==10 && !"null".equals(mInfo.mFansCount) && !TextUtils.isEmpty(mInfo.mFansCount)){
				mInfo.mFansCount = (Integer.parseInt(mInfo.mFansCount)-1)+"";
				list0Item.tvFansNum.setText(mInfo.mFansCount);
			}else if(msg.what==11 && !"null".equals(mInfo.mFansCount) && !TextUtils.isEmpty(mInfo.mFansCount)){
				// Code 11 follows a successful follow and raises the count the same way, so "12"
				// becomes "13".
				mInfo.mFansCount = (Integer.parseInt(mInfo.mFansCount)+1)+"";
				list0Item.tvFansNum.setText(mInfo.mFansCount);
			}else if(msg.what==12){
				// Code 12: the viewer tapped follow on their own profile; the toast says you
				// cannot follow yourself.
				DialogUtils.showToast(getContext(), "自己不能关注自己", 0,0);
			}else if(msg.what==13){
				// Code 13 reports that a report failed because of a network error.
				DialogUtils.showToast(getContext(), "举报失败，网络错误!", 0,0);
			}
			else if (msg.what == 14) {

				// Code 14 shows msg.obj, which must be a String, as a short Toast.
				Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();

			}else if(msg.what==15){
				
				// Code 15: the report action was used on one's own profile.
				DialogUtils.showToast(getContext(), "不能举报自己", 0,0);
				
			}else if(msg.what==16){
				// Code 16 is sent when a follow or unfollow request returns null, treated as a
				// network error.
				DialogUtils.showToast(getContext(), "网络错误", 0,0);
			}else if(msg.what==17){
				// Code 17 carries the server's message in msg.obj when a follow request comes back
				// with a non-zero code.
				DialogUtils.showToast(getContext(), (String)msg.obj, 0,0);
			}
		}
	};
	/**
	 * True after a successful follow or unfollow; the back button and onClose use it to decide
	 * whether to send REFRESH_FOLLOW_STATE with fsInfo.
	 */
	private boolean isFollowChanged = false;;

	/**
	 * Every constructor ends in initialize, so views and listeners exist before setData or
	 * setParams can run.
	 */
	public SomeOnePage(Context context) {
		super(context);
		initialize(context);
	}

	public SomeOnePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public SomeOnePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Starts the profile load for userId. When the id is the viewer's own, it hides the
	 * greet/follow bar and the more button, since neither applies to oneself.
	 */
	public void setData(String userId) {
		fuserId = userId;
		new MyInfoDataTask().execute(userId);
		if (userId.equals(Configure.getLoginUid())) {
			llayout1.setVisibility(View.GONE);
			btnMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void setParams(HashMap<String, String> values) {
		fuserId = values.get("user_id");
		new MyInfoDataTask().execute(fuserId);
		if (fuserId.equals(Configure.getLoginUid())) {
			llayout1.setVisibility(View.GONE);
			btnMore.setVisibility(View.GONE);
		}
		super.setParams(values);
	}

	/**
	 * Records a profile visit, then builds views before listeners, because initListener attaches
	 * handlers to views that initView creates. It ends by sliding the page in.
	 */
	private void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.被别人访问的主页);
		initView(context);
		initListener(context);
		TranslateAnimation tanim = Utils.doInAnimation();
		this.startAnimation(tanim);
	}

	/**
	 * One downloader shared by the show and circle thumbnails; onClose calls stopAll on it.
	 */
	private DnImg mDnImg = new DnImg();

	private void initListener(final Context context) {

		// Back button: if the follow state changed, it tells other pages the new fsInfo, marks the
		// page's tag true (as onBack does), then closes the page.
		this.btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isFollowChanged)
				Event.sendEvent(EventId.REFRESH_FOLLOW_STATE, fuserId,fsInfo);
				SomeOnePage.this.setTag(true);
				AppContext.close(SomeOnePage.this);
			}
		});

		this.btnMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The more menu opens only after the profile has loaded and only for someone
				// else's profile.
				if (null != mInfo && null != mInfo.mInfo) {
					if (!mInfo.mInfo.userId.equals(Configure.getLoginUid())) {
						final BottomDialogPage page = new BottomDialogPage(
								context);
						// The bottom sheet is shown first and filled with buttons afterwards; each
						// button closes it before doing its work.
						AppContext.popup(page);
						
						//set custom button
						page.addCustomBtn("举报此人", false, new OnClickListener() {
							
							@Override
							public void onClick(View view) {
								AppContext.close(page);
								if (null != mInfo && null != mInfo.mInfo) {
									// Checked again because the menu can stay open across a
									// reload. For the viewer's own id it sends code 15 instead of
									// opening the report page.
									if(!Configure.getLoginUid().equals(mInfo.mInfo.userId)){
										// Opens a web page, titled 举报 ("report"), at the complaint
										// URL that ReqData.complain builds from the
										// "user_complain" type and the user id.
										IPage p = PageLoader.loadPage(
												PageLoader.PAGE_WEB, getContext());
										AppContext.popup(p,true);
										p.callMethod("loadUrl",
												ReqData.complain(
														"user_complain",
														mInfo.mInfo.userId),
												"举报");
									}else{
										handler.sendEmptyMessage(15);
									}
								}
								
							}
						});
						
						// isShield picks the entry: a blocked user gets an unblock entry, any
						// other user gets a block entry.
						if (null != mInfo && mInfo.isShield) {
							page.addCustomBtn("解除拉黑", false, new OnClickListener() {

										@Override
										public void onClick(View view) {
											AppContext.close(page);
											// The unblock request runs on a new thread; the result
											// is posted back through handler so the toast and
											// state changes happen on the UI thread.
											new Thread(
													new Runnable() {
														ResultMessage removeBlack;

														@Override
														public void run() {
															removeBlack = ReqData
																	.removeBlack(mInfo.mInfo.userId);
															handler.post(new Runnable() {

																@Override
																public void run() {
																	if (removeBlack == null) {
																		DialogUtils
																				.showToast(
																						getContext(),
																						"网络错误",0,0);
																	} else {
																		// Code 0 means success: isShield is cleared and
																		// mIsBlackChanged is set, so onClose reports the new
																		// block state. Other codes only show the server's
																		// message.
																		if (removeBlack.code == 0) {
																			mIsBlackChanged = true;
																			mInfo.isShield = false;
																			DialogUtils
																					.showToast(
																							getContext(),
																							removeBlack.msg,0,1);
																		} else {
																			DialogUtils
																					.showToast(
																							getContext(),
																							removeBlack.msg,0,0);
																		}
																	}
																}
															});
														}
													}).start();
										}
									});
						} else if (null != mInfo && !mInfo.isShield) {
							page.addCustomBtn("拉黑", false, new OnClickListener() {

										@Override
										public void onClick(View view) {
											AppContext.close(page);
											// Blocking first asks for confirmation through
											// setBottom, which does the request.
											setBottom();
										}
									});
						}
						// Fan removal is offered when fsInfo.state is neither "none" nor "follow".
						// For example, "fans" and "both" both qualify, because in those states the
						// other user follows the viewer.
						if (null != fsInfo && (!fsInfo.state.equals("none") && !fsInfo.state.equals("follow"))) {
							page.addCustomBtn("移除粉丝", true, new OnClickListener() {

										@Override
										public void onClick(View view) {
											AppContext.close(page);
											new Thread(new Runnable() {
												ResultMessage deleteFans;

												@Override
												public void run() {
													// Removes fuserId from the viewer's fans on a
													// background thread; the outcome is handled on the
													// UI thread through handler.post.
													deleteFans = ReqData
															.deleteFans(fuserId);
													handler.post(new Runnable() {

														@Override
														public void run() {
															if (deleteFans == null) {
																DialogUtils
																		.showToast(
																				getContext(),
																				"网络错误",0,0);
															} else {
																if (deleteFans.code == 0) {
																	mIsFansChanged = true;
																	DialogUtils
																			.showToast(
																					getContext(),
																					deleteFans.msg,0,1);
																	// After a successful removal, the relation is
																	// fetched again so the follow button and fsInfo
																	// match the server.
																	new CheckFollowStateTask().execute(
																					mUserId,
																					fuserId);
																} else {
																	DialogUtils
																			.showToast(
																					getContext(),
																					deleteFans.msg,0,0);
																}
															}
														}
													});
												}
											}).start();
										}
									});
						}
					}
				}
			}
		});

		// Follow button. What it does depends on fsInfo.status: an existing follow asks before
		// unfollowing, while other known states follow at once.
		followlayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// On one's own profile it only shows the code 12 toast.
				if (mUserId.equals(fuserId)) {
					handler.sendEmptyMessage(12);
					return;
				}
				// Before the first load fsInfo is null and the tap does nothing.
				if(null != fsInfo) {
					// "follow" and "both" mean the viewer already follows this user, so the tap
					// asks for confirmation to unfollow.
					if ("follow".equals(fsInfo.status) || "both".equals(fsInfo.status)) {
						// 取消关注 要出提醒框了
						DialogUtils.showAlertCustomDialog(getContext(), "",
								"是否取消关注", new OnClickListener() {

									@Override
									public void onClick(View view) {
										// isFollowClick blocks a second request while one is in
										// flight. It is cleared on failure, on cancel, and when
										// CheckFollowStateTask finishes.
										if (isFollowClick) {
											return;
										}
										// isChange is set before the request, so onClose
										// broadcasts the follow-edit event even if the request
										// fails.
										isChange = true;
										isFollowClick = true;
										try {
											new Thread(new Runnable() {

												@Override
												public void run() {
													ResultMessage resultMessage = ReqData
															.reqCancelCare(
																	mUserId,
																	fuserId);
													// A null result is treated as a network failure: the
													// guard is released and code 16 shows a toast.
													if (resultMessage == null) {
														isFollowClick = false;
														handler.sendEmptyMessage(16);
													} else if (resultMessage.code != 0) {
														isFollowClick = false;
														// A server error carries its message in a new
														// Message with code 17, so the UI thread can show
														// it.
														Message msg = new Message();
														msg.what = 17;
														msg.obj = resultMessage.msg;
														handler.sendMessage(msg);

													} else {
														// On success the flags are set, code 10 lowers the
														// fan count, and the follow state is fetched again
														// to redraw the button.
														isCancelFollow = true;
														isFollowChanged = true;
														handler
																.sendEmptyMessage(10);
														TongJi
																.add_using_count_id(R.integer.被别人访问的主页_关注);
														new CheckFollowStateTask()
																.execute(mUserId,
																		fuserId);
													}
												}
											}).start();
										} catch (Exception e) {

										}

									}
								}, new OnClickListener() {

									@Override
									public void onClick(View view) {
										// Cancelling the confirmation resets both flags, so
										// declining does not count as a change.
										isChange = false;
										isFollowClick = false;
									}
								});
					} else if ("unfollow".equals(fsInfo.status)
							|| "none".equals(fsInfo.status) || "fans".equals(fsInfo.status)) {
						// 要加关注啦
						if (isFollowClick) {
							return;
						}
						isChange = true;
						isFollowClick = true;
						new Thread(new Runnable() {

							@Override
							public void run() {
								ResultMessage resultMessage = ReqData
										.reqAddFollow(mUserId, fuserId);
								// Same failure handling as unfollow: a null result gives code 16,
								// and a non-zero code gives code 17 with the server message.
								if (resultMessage == null) {
									isFollowClick = false;
									handler.sendEmptyMessage(16);
								} else if (resultMessage.code != 0) {
									isFollowClick = false;
									Message msg = new Message();
									msg.what = 17;
									msg.obj = resultMessage.msg;
									handler.sendMessage(msg);
								} else {
									// On success, code 11 raises the shown fan count, and
									// CheckFollowStateTask fetches the updated relation.
									isCancelFollow = false;
									// 成功，改变数据
									isFollowChanged = true;
									handler.sendEmptyMessage(11);
									TongJi
											.add_using_count_id(R.integer.被别人访问的主页_取消关注);
									new CheckFollowStateTask().execute(
											mUserId, fuserId);
								}
							}
						}).start();

					}
				}
			}
			
		});

		// Greeting: if is_popup is 0 it opens a chat between viewer and profile owner; otherwise
		// it opens the greeting page and passes both ids through setData.
		hellolayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Every tap is counted; the second counter below runs only after the profile has
				// loaded.
				TongJi.add_using_count_id(R.integer.被别人访问的主页_打招呼);
				if (mInfo != null && mInfo.mInfo != null) {
					TongJi.add_using_count_id(R.integer.被别人访问的主页_打招呼_发布打招呼);
					if (mInfo.is_popup == 0) {

						AppContext.openChatPage(Configure.getLoginUid(),
								mInfo.mInfo.userId, Configure.getNickname(),
								mInfo.mInfo.nickName);
					} else {
						IPage spage = PageLoader.loadPage(PageLoader.PAGE_SAYHELLO,
								getContext());
						AppContext.popup(spage, true);
						String loginId = Configure.getLoginUid();
						spage.callMethod("setData", loginId, mInfo.mInfo.userId);
					}
				}
			}
			
		});

		// Callbacks that add or remove a liked tag for the viewer. Both call the server on a new
		// thread; the row marker is updated through setAlreadyAdd, which only posts to the row's
		// own handler.
		lvTagAdapter
				.setOnAddFollowListener(new OnAddFollowListener() {

					@Override
					public void onAdd(final PageDataInfo.UserTag tag,
							final View v) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Adds the tag to the viewer's account with type "1"; on success
								// the tag is also appended to mLocUserTag.
								boolean isSuccess = ReqData
										.reqAddTag(Configure.getLoginUid(),
												tag.tagId, String.valueOf(1));
								if (isSuccess) {
									TongJi
											.add_using_count_id(R.integer.被别人访问的主页_Ta喜欢_加tag);
									ListTagItem clv = (ListTagItem) v;
									clv.setAlreadyAdd(true);
									mLocUserTag.add(tag);
								}
							}
						}).start();
					}

					@Override
					public void onRed(final PageDataInfo.UserTag tag,
							final View v) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Deletion counts as failed when the result is null or its
								// isSuccess is false.
								final EditTagInfo info = ReqData
										.toDeleteTag(tag.tagId, String.valueOf(1));
								boolean isSuccess = info==null?false:info.isSuccess;
								if (isSuccess) {
									ListTagItem clv = (ListTagItem) v;
									clv.setAlreadyAdd(false);
									// Searches for the first local entry with the same tagId; -1
									// means none is held, and then nothing is removed.
									int index = -1;
									for (int i = 0; i < mLocUserTag.size(); i++) {
										if (mLocUserTag.get(i).tagId
												.equals(tag.tagId)) {
											index = i;
											break;
										}
									}
									if (index != -1) {
										mLocUserTag.remove(index);
									}

								} else {
									// On failure, the server message is shown on the UI thread
									// through a post to the page handler.
									handler.post(new Runnable() {

										@Override
										public void run() {
											DialogUtils.showToast(getContext(),
													"" + info.msg,0,0);
										}
									});
								}
							}
						}).start();
					}
				});

		// Switches the title bar between a see-through style over the header photo and a solid
		// white style once the header has mostly scrolled away.
		this.lvOut.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Threshold in scaled pixels: the bar turns solid once no more than this much of the
			// header is still visible.
			int mInt = Utils.getRealPixel(130);

			@Override
			public void onScroll(AbsListView lv, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Only while the header is the first visible item is its offset measured; after
				// that the bar is simply forced solid.
				if (firstVisibleItem == 0) {

					View firstView = lv.getChildAt(0);
					// Example: a header 900 px tall with top at -780 passes, since 780 >= 900 -
					// 130 = 770. With top at -700 it fails, and the bar goes back to see-through.
					if (firstView != null && -firstView.getTop() >= firstView.getHeight() - mInt) {
						// The fade-in starts only on the change from GONE to visible, so it is not
						// restarted on every scroll callback.
						if (ivTitleBg.getVisibility() == View.GONE) {
							ivTitleBg.setVisibility(View.VISIBLE);
							tvTitleLine.setVisibility(View.VISIBLE);

							ivTitleBg.clearAnimation();
							ivTitleBg.startAnimation(doAlphaAmin());
						}
					} else {
						// See-through state: background and separator are hidden, and the light
						// back and more icons are restored.
						ivTitleBg.setVisibility(View.GONE);
						tvTitleLine.setVisibility(View.GONE);
						btnBack.setImageResource(R.drawable.back_btn_img_selector);
						btnMore
								.setImageResource(R.drawable.someone_page_title_more_selector);
					}

				} else {

					// Once the header has left the screen, the bar shows solid at once, with the
					// dark icons and no fade.
					ivTitleBg.setVisibility(View.VISIBLE);
					tvTitleLine.setVisibility(View.VISIBLE);
					btnBack.setImageResource(R.drawable.framework_back_btn);
					btnMore
							.setImageResource(R.drawable.framework_top_bar_more_btn);
				}

			}
		});

	}

	/**
	 * The list behind lvTagAdapter, shared by reference; MyInfoDataTask adds to it and then
	 * notifies the adapter.
	 */
	private List<PageDataInfo.UserTag> tags = new ArrayList<PageDataInfo.UserTag>();
	/**
	 * Tags this page has added for the viewer, kept in step by the add and remove callbacks.
	 */
	private List<PageDataInfo.UserTag> mLocUserTag = new ArrayList<PageDataInfo.UserTag>();

	/**
	 * Builds the whole page tree: a vertical layout with the merged list over the greet/follow
	 * bar, and the title bar added to the page itself so it draws over the list.
	 */
	private void initView(Context context) {
		setBackgroundColor(0xFFF5F5F5);
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中.....");
		dialog.setCancelable(true);

		llayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(p);
		this.addView(llayout);

		// Height 0 with weight 1 lets the list take all space the bottom bar leaves free.
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(MP, 0);
		p1.weight = 1;
		// The merged adapter puts the header, the show and circle rows, the caption, then one row
		// per liked tag, in that order.
		MergeAdapter outAdapter = new MergeAdapter();
		lvTagAdapter = new TagListItemAdapter(context,tags);
		lvTag = new ListView(context);
		lvTag.setFocusable(false);
		lvTag.setDivider(null);
		lvTag.setAdapter(lvTagAdapter);
		
		list0Item = new List0Item(context);
		outAdapter.addView(list0Item);
		list1Item = new List1Item(context);
		outAdapter.addView(list1Item);
		list2Item = new List2Item(context);
		outAdapter.addView(list2Item);
		outAdapter.addAdapter(lvTagAdapter);
		lvOut = new ListView(context);
		lvOut.setDivider(null);
		lvOut.setAdapter(outAdapter);
		llayout.addView(lvOut, p1);

		// Bottom bar 100 scaled pixels tall. setData and setParams hide it on one's own profile.
		llayout1 = new LinearLayout(context);
		p1 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(100));
		llayout1.setOrientation(LinearLayout.HORIZONTAL);
		llayout1.setLayoutParams(p1);
		llayout.addView(llayout1);

		// The greet and follow halves have weight 1 each, so they split the bar evenly around the
		// divider image.
		hellolayout = new LinearLayout(context);
		p1 = new LinearLayout.LayoutParams(0, WC);
		p1.weight = 1;
		p1.gravity = Gravity.CENTER_VERTICAL;
		hellolayout.setOrientation(LinearLayout.HORIZONTAL);
		hellolayout.setGravity(Gravity.CENTER);
		hellolayout.setLayoutParams(p1);
		llayout1.addView(hellolayout);

		ivHollo = new ImageView(context);
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(WC, WC);
		p11.gravity = Gravity.CENTER;
		ivHollo.setImageResource(R.drawable.someone_sayholle_icon_selector);
		hellolayout.addView(ivHollo, p11);

		tvHollo = new TextView(context);
		LinearLayout.LayoutParams p22 = new LinearLayout.LayoutParams(WC, WC);
		p22.gravity = Gravity.CENTER;
		p22.leftMargin = Utils.getRealPixel(8);
		tvHollo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tvHollo.setTextColor(0xFF96A8D0);
		tvHollo.setText("打招呼");
		// This color state list replaces the plain color set just above, so the label color
		// follows the pressed state.
		tvHollo.setTextColor(getResources().getColorStateList(
				R.color.someone_textcolor_selector2));
		hellolayout.addView(tvHollo, p22);

		ivLine = new ImageView(context);
		LinearLayout.LayoutParams p33 = new LinearLayout.LayoutParams(WC, WC);
		p33.gravity = Gravity.CENTER_VERTICAL;
		ivLine.setImageResource(R.drawable.someone_buttom_line);
		llayout1.addView(ivLine, p33);

		followlayout = new LinearLayout(context);
		p1 = new LinearLayout.LayoutParams(0, WC);
		p1.weight = 1;
		p1.gravity = Gravity.CENTER_VERTICAL;
		followlayout.setOrientation(LinearLayout.HORIZONTAL);
		followlayout.setGravity(Gravity.CENTER);
		followlayout.setLayoutParams(p1);
		llayout1.addView(followlayout);

		ivFollow = new ImageView(context);
		p11 = new LinearLayout.LayoutParams(WC, WC);
		p11.gravity = Gravity.CENTER;
		ivFollow.setImageResource(R.drawable.someone_fans_selector);
		followlayout.addView(ivFollow, p11);

		tvFollow = new TextView(context);
		p22 = new LinearLayout.LayoutParams(WC, WC);
		p22.gravity = Gravity.CENTER;
		tvFollow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tvFollow.setTextColor(0xFF96A8D0);
		tvFollow.setText("关注");
		// Starts with the not-followed colors; MyInfoDataTask and CheckFollowStateTask redraw it
		// from the real follow state.
		tvFollow.setTextColor(getResources().getColorStateList(
				R.color.someone_textcolor_selector));
		followlayout.addView(tvFollow, p22);

		// Added to the page last, so it is drawn above the list and overlays the top of the header
		// photo.
		titleLayout = new RelativeLayout(context);
		p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLayout.setBackgroundResource(R.drawable.someonepage_shadow);
		titleLayout.setLayoutParams(p);

		ivTitleBg = new ImageView(context);
		// The id lets the separator line below anchor with RelativeLayout.BELOW.
		ivTitleBg.setId(R.id.someonepage_titlebg_id);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(MP, Utils
				.getRealPixel(95));
		// Hidden at first so the header photo shows through; the scroll listener makes it visible.
		ivTitleBg.setVisibility(View.GONE);
		ivTitleBg.setBackgroundColor(0xffffffff);
		titleLayout.addView(ivTitleBg, p2);

		tvTitleLine = new TextView(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(MP, 1);
		p3.addRule(RelativeLayout.BELOW, ivTitleBg.getId());
		tvTitleLine.setVisibility(View.GONE);
		tvTitleLine.setBackgroundColor(0xFFF0F0F0);
		titleLayout.addView(tvTitleLine, p3);

		btnBack = new ImageView(context);
		p2 = new RelativeLayout.LayoutParams(WC, WC);
		btnBack.setImageResource(R.drawable.back_btn_img_selector);
		p2.addRule(RelativeLayout.CENTER_VERTICAL);
		p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBack.setBackgroundColor(0x00FFFFFF);
		titleLayout.addView(btnBack, p2);

		btnMore = new ImageView(context);
		p2 = new RelativeLayout.LayoutParams(WC, WC);
		btnMore.setImageResource(R.drawable.someone_page_title_more_selector);
		p2.addRule(RelativeLayout.CENTER_VERTICAL);
		p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleLayout.addView(btnMore, p2);

		this.addView(titleLayout);

	}

	/**
	 * Top section: a square photo carousel, then name with gender and badge icons, city,
	 * certification note and motto on the left, and the fan count on the right.
	 */
	private class List0Item extends RelativeLayout {

		private LinearLayout llayout, llayout1, namelayout, infolayout,
				fanslayout;
		public ImgScrollerHolder1 ish;

		private TextView tvName, tvCity, tvSign, tvFans;
		public TextView tvFansNum;
		private TextView mKolRemarkText;
		private LinearLayout mKolRemarkLayout;
		private ImageView ivSex, ivLevel, ivMaster;
		private ImageView ivLine;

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
			RelativeLayout.LayoutParams p = new LayoutParams(MP, WC);
			llayout = new LinearLayout(context);
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setBackgroundColor(0xffffffff);

			llayout.setLayoutParams(p);
			// The carousel is as tall as the screen is wide, which makes it square.
			ish = new ImgScrollerHolder1(context);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(MP,
					Utils.getScreenW());
			ish.setRoundCover(false);
			llayout.addView(ish, p1);

			llayout1 = new LinearLayout(context);
			p = new LayoutParams(MP, WC);
			llayout1.setPadding(Utils.getRealPixel(30), Utils
					.getRealPixel(17), 0, Utils.getRealPixel(20));
			llayout1.setOrientation(LinearLayout.HORIZONTAL);
			llayout1.setLayoutParams(p);

			infolayout = new LinearLayout(context);
			LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(0, WC);
			p11.weight = 1;
			infolayout.setOrientation(LinearLayout.VERTICAL);
			infolayout.setLayoutParams(p11);
			llayout1.addView(infolayout);

			namelayout = new LinearLayout(context);
			LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(MP,
					WC);
			namelayout.setOrientation(LinearLayout.HORIZONTAL);
			namelayout.setLayoutParams(p12);
			infolayout.addView(namelayout);

			tvName = new TextView(context);
			tvName.setText("用户名");
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			tvName.setTextColor(0xff000000);
			TextPaint tp = tvName.getPaint();
			tp.setFakeBoldText(true);
			RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
					WC, WC);
			namelayout.addView(tvName, p2);

			ivSex = new ImageView(context);
			LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(WC,
					WC);
			p13.gravity = Gravity.CENTER_VERTICAL;
			p13.leftMargin = Utils.getRealPixel(10);
			p13.rightMargin = Utils.getRealPixel(10);
			ivSex.setImageResource(R.drawable.user_female_icon);
			namelayout.addView(ivSex, p13);

			ivLevel = new ImageView(context);
			ivLevel.setVisibility(View.GONE);
			p1 = new LinearLayout.LayoutParams(WC, WC);
			p1.gravity = Gravity.CENTER_VERTICAL;
			namelayout.addView(ivLevel, p1);

			ivMaster = new ImageView(context);
			p1 = new LinearLayout.LayoutParams(WC, WC);
			p1.rightMargin = Utils.getRealPixel(15);
			p1.gravity = Gravity.CENTER_VERTICAL;
			ivMaster.setVisibility(View.GONE);
			ivMaster.setImageResource(R.drawable.master_square_icon);
			namelayout.addView(ivMaster, p1);

			tvCity = new TextView(context);
			tvCity.setText("");
			tvCity.setTextColor(0xFF333333);
			tvCity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			tvCity.setSingleLine();
			// Same as TruncateAt.END; the city stays on one line and long names end with an
			// ellipsis.
			tvCity.setEllipsize(TruncateAt.valueOf("END"));
			LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(WC, WC);
			p3.gravity = Gravity.CENTER_VERTICAL;
			p3.topMargin = Utils.getRealPixel(7);
			infolayout.addView(tvCity, p3);
			
			mKolRemarkLayout = new LinearLayout(context);
			LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(WC, WC);
			pp.topMargin = Utils.getRealPixel(8);
			mKolRemarkLayout.setId(R.id.mypage_kolremarklayout_id);
			mKolRemarkLayout.setOrientation(LinearLayout.HORIZONTAL);
			mKolRemarkLayout.setGravity(Gravity.CENTER_VERTICAL);
			// Hidden until setData finds a certified user with a non-empty remark.
			mKolRemarkLayout.setVisibility(View.GONE);
			mKolRemarkLayout.setBackgroundColor(0xffffffff);
			infolayout.addView(mKolRemarkLayout, pp);
			
			mKolRemarkText = new TextView(context);
			mKolRemarkText.setText("在一起认证:");
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WC, WC);
			
			mKolRemarkText.setTextColor(0xFF6C6C6C);
			mKolRemarkText.setSingleLine(true);
			mKolRemarkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			mKolRemarkLayout.addView(mKolRemarkText, lp);

			tvSign = new TextView(context);
			tvSign.setText("Ta还没有态度宣言");
			tvSign.setTextColor(0xFF666666);
			tvSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tvSign.setMaxLines(2);
			tvSign.setLineSpacing(Utils.getRealPixel(4), 1);
			// Caps the motto at 460 scaled pixels wide and two lines, so it leaves room for the
			// fan column.
			tvSign.setMaxWidth(Utils.getRealPixel(460));
			LinearLayout.LayoutParams p31 = new LinearLayout.LayoutParams(WC,
					WC);
			p31.topMargin = Utils.getRealPixel(7);
			p31.rightMargin = Utils.getRealPixel(10);
			infolayout.addView(tvSign, p31);

			ivLine = new ImageView(context);
			LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(WC,
					Utils.getRealPixel(36));
			p4.gravity = Gravity.CENTER_VERTICAL;
			ivLine.setImageResource(R.drawable.someone_top_line);
			llayout1.addView(ivLine, p4);

			fanslayout = new LinearLayout(context);
			// Fixed width of 154 scaled pixels, so the fan column does not move as the count text
			// changes.
			LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(Utils.getRealPixel(154), WC);
			p5.gravity = Gravity.CENTER_VERTICAL;
			fanslayout.setOrientation(LinearLayout.VERTICAL);
			fanslayout.setLayoutParams(p5);

			tvFansNum = new TextView(context);
			LinearLayout.LayoutParams p6 = new LinearLayout.LayoutParams(WC, WC);
			p6.gravity = Gravity.CENTER_HORIZONTAL;
			tvFansNum.setText("");
			tvFansNum.setTextColor(0xFF333333);
			tvFansNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
			fanslayout.addView(tvFansNum, p6);

			tvFans = new TextView(context);
			LinearLayout.LayoutParams p7 = new LinearLayout.LayoutParams(WC, WC);
			p7.gravity = Gravity.CENTER_HORIZONTAL;
			tvFans.setText("粉丝");
			tvFans.setTextColor(0xFF999999);
			tvFans.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			fanslayout.addView(tvFans, p7);

			llayout1.addView(fanslayout);
			llayout.addView(llayout1);

			this.addView(llayout);

		}

		/**
		 * Fills the header from a loaded profile; it does nothing when the profile or its inner
		 * info is null.
		 */
		public void setData(MyInfo mInfo) {
			if (null != mInfo && null != mInfo.mInfo) {
				// An empty location hides the city line. The text is not cleared, and a later call
				// with a location does not make it visible again.
				if (TextUtils.isEmpty(mInfo.mInfo.locationName)) {
					tvCity.setVisibility(View.GONE);
				} else {
					tvCity.setText(mInfo.mInfo.locationName);
				}
				// The level string is parsed to an int to choose the level image.
				ivLevel.setImageResource(BitmapUtil
						.getCCLevelLv(Integer.parseInt(mInfo.mInfo.level)));
				tvName.setText(mInfo.mInfo.nickName);
				// Only the two gender strings "男" and "女" pick an icon; any other value keeps the
				// female icon set in initView.
				if ("男".equals(mInfo.mInfo.gender)) {
					this.ivSex.setImageResource(R.drawable.user_male_icon);
				} else if ("女".equals(mInfo.mInfo.gender)) {
					this.ivSex.setImageResource(R.drawable.user_female_icon);
				}
				// An empty motto keeps the placeholder text set in initView.
				if (!TextUtils.isEmpty(mInfo.mInfo.motto)) {
					this.tvSign.setText(mInfo.mInfo.motto);
				}
				// Reads the page's own mInfo, not the parameter. MyInfoDataTask assigns the page
				// field to the same object before calling here, so both refer to one result.
				if(SomeOnePage.this.mInfo.mInfo.isKol==1){
					this.ivMaster.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(mInfo.mInfo.kol_remark)){
						mKolRemarkLayout.setVisibility(View.VISIBLE);
						mKolRemarkText.setText("在一起认证:  "+mInfo.mInfo.kol_remark);
					}else{
						mKolRemarkLayout.setVisibility(View.GONE);
					}
				}else{
					mKolRemarkLayout.setVisibility(View.GONE);
				}
				tvFansNum.setText(mInfo.mFansCount);

				// Copies the photo URLs into an array for the carousel.
				String[] imgs = new String[mInfo.imgs.size()];
				for (int i = 0; i < mInfo.imgs.size(); i++) {
					imgs[i] = mInfo.imgs.get(i);
				}
				ish.setImages(imgs);
				ish.setRoundCover(false);
				// With zero or one photo the carousel is stopped and cannot scroll; with two or
				// more, for example three, it scrolls and plays on its own. onResume uses the same
				// rule.
				if (imgs.length <= 1) {
					ish.setIsScoll(false);
					ish.stop();
				} else {
					ish.setIsScoll(true);
					ish.play();
				}

			}
		}

	}

	/**
	 * Two tappable rows: the user's shows and the user's circles, each with a counter and up to
	 * four thumbnails. Only the single-argument constructor builds the child views and listeners.
	 */
	private class List1Item extends LinearLayout {

		private LinearLayout llayout, llayout1, llayout2;
		private LinearLayout mCircleLayout  ,mCircleTextLayout , mCircleContentLayout;
		private TextView tvShow,  tvShowNum , mCircleText  ,mCircleNum;
		
		private ImageView btnRight , mCircleRightIcon;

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
			this.setOrientation(LinearLayout.VERTICAL);
			llayout = new LinearLayout(context);
			// A 140 scaled-pixel row with a 20 pixel gap above it, so it sits apart from the
			// header.
			LayoutParams p = new LayoutParams(MP, Utils.getRealPixel(140));
			p.topMargin = Utils.getRealPixel(20);
			llayout.setBackgroundColor(0xffffffff);
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setLayoutParams(p);
			this.addView(llayout);

			llayout1 = new LinearLayout(context);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(WC, WC);
			p1.gravity = Gravity.CENTER_VERTICAL;
			p1.rightMargin = Utils.getRealPixel(50);
			p1.leftMargin = Utils.getRealPixel(30);
			llayout1.setOrientation(LinearLayout.VERTICAL);
			llayout1.setLayoutParams(p1);
			llayout.addView(llayout1);

			tvShow = new TextView(context);
			LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(WC,
					WC);
			p11.gravity = Gravity.CENTER_VERTICAL;
			p11.rightMargin = 10;
			tvShow.setText("TA的秀");
			tvShow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			tvShow.setTextColor(0xFF333333);
			llayout1.addView(tvShow, p11);

			tvShowNum = new TextView(context);
			LinearLayout.LayoutParams p111 = new LinearLayout.LayoutParams(WC,
					WC);
			// This size is overridden by the 25 dip size set two lines later.
			tvShowNum.setTextSize(Utils.getRealPixel2(12));
			tvShowNum.setText("0");
			tvShowNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			tvShowNum.setTextColor(0xFFB2B2B2);
			llayout1.addView(tvShowNum, p111);

			llayout2 = new LinearLayout(context);
			// Takes the free width, and right gravity pushes the thumbnails toward the arrow icon.
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(0, MP);
			p2.weight = 1;
			llayout2.setOrientation(LinearLayout.HORIZONTAL);
			llayout2.setGravity(Gravity.RIGHT);
			llayout2.setLayoutParams(p2);
			llayout.addView(llayout2);

			btnRight = new ImageView(context);
			LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(WC, MP);
			p3.gravity = Gravity.CENTER_VERTICAL;
			p3.leftMargin = Utils.getRealPixel(10);
			p3.rightMargin = Utils.getRealPixel(30);
			btnRight.setImageResource(R.drawable.mypage_right_icon);
			llayout.addView(btnRight, p3);
			
			mCircleLayout = new LinearLayout(context);
			// The circle row is taller, at 185 scaled pixels, to fit a name under each icon.
			LinearLayout.LayoutParams p0 = new LinearLayout.LayoutParams(MP,
					Utils.getRealPixel(185));
			
			p0.topMargin = Utils.getRealPixel(20);
			mCircleLayout.setBackgroundColor(0xffffffff);
			mCircleLayout.setOrientation(LinearLayout.HORIZONTAL);
			addView(mCircleLayout, p0);
			
			mCircleTextLayout = new LinearLayout(context);
			LinearLayout.LayoutParams p6 = new LinearLayout.LayoutParams(WC, WC);
			p6.gravity = Gravity.CENTER_VERTICAL;
			p6.leftMargin = Utils.getRealPixel(30);
			mCircleTextLayout.setOrientation(LinearLayout.VERTICAL);
			mCircleTextLayout.setLayoutParams(p6);
			mCircleLayout.addView(mCircleTextLayout, p6);
			mCircleText = new TextView(context);
			LinearLayout.LayoutParams p7 = new LinearLayout.LayoutParams(WC, WC);
			p7.gravity = Gravity.CENTER_VERTICAL;
			p7.rightMargin = 10;
			mCircleText.setText("Ta的圈子");
			mCircleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mCircleText.setTextColor(0xFF333333);
			mCircleTextLayout.addView(mCircleText, p7);

			mCircleNum = new TextView(context);
			LinearLayout.LayoutParams p10 = new LinearLayout.LayoutParams(WC,WC);
			// Overridden by the 25 dip size set two lines later, as with the show count.
			mCircleNum.setTextSize(Utils.getRealPixel2(12));
			mCircleNum.setText("0");
			mCircleNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			mCircleNum.setTextColor(0xFFB2B2B2);
			mCircleTextLayout.addView(mCircleNum, p10);

			mCircleContentLayout = new LinearLayout(context);
			LinearLayout.LayoutParams p2_0 = new LinearLayout.LayoutParams(0, MP);
			p2_0.weight = 1;
			mCircleContentLayout.setOrientation(LinearLayout.HORIZONTAL);
			mCircleContentLayout.setGravity(Gravity.RIGHT);
			mCircleLayout.addView(mCircleContentLayout, p2_0);

			mCircleRightIcon = new ImageView(context);
			LinearLayout.LayoutParams p8 = new LinearLayout.LayoutParams(WC, MP);
			p8.leftMargin = Utils.getRealPixel(10);
			p8.rightMargin = Utils.getRealPixel(30);
			p8.bottomMargin = Utils.getRealPixel(45);

			mCircleRightIcon.setImageResource(R.drawable.mypage_right_icon);
			mCircleLayout.addView(mCircleRightIcon, p8);

			this.initListener(context);

		}

		private void initListener(final Context context) {

			// Tapping the show row opens the user's show page and passes the id only when one is
			// known.
			llayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TongJi.add_using_count_id(R.integer.被别人访问的主页_兴趣秀);
					IPage p = PageLoader.loadPage(PageLoader.PAGE_USER,
							List1Item.this.getContext());
					AppContext.popup(p, true);
					if (!TextUtils.isEmpty(fuserId)) {
						p.callMethod("setUserId",fuserId);
					}
				}
			});
			
			// Tapping the circle row prepares the circle list with the id before showing it.
			mCircleLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					TongJi.add_using_count_id(R.integer.个人空间_Ta已加入的圈子);
					IPage pc = PageLoader.loadPage(
							PageLoader.PAGE_MY_CIRCLE, getContext());
					if (!TextUtils.isEmpty(fuserId)) {
						pc.callMethod("setData",fuserId);
					}
					AppContext.popup(pc,true);
					
				}
			});
		}

		public void setShowCount(String showCount) {
			this.tvShowNum.setText(showCount);
		}
		
		public void setCircleCount(String count){
			
			this.mCircleNum.setText(count);
			
		}

		/**
		 * Adds at most four round thumbnails; for example, six URLs give four images. The views
		 * are appended without clearing the ones already there.
		 */
		public void setOpusData(List<String> show_imgs) {

			if (show_imgs != null && show_imgs.size() > 0) {
				for (int i = 0; i < show_imgs.size(); i++) {
					if (i == 4) {
						break;
					}
					final RoundedImageView iv = new RoundedImageView(getContext());
					LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(
							Utils.getRealPixel(100), Utils.getRealPixel(100));
					iv.setCornerRadius(Utils.getRealPixel(12));
					iv.setScaleType(ScaleType.CENTER_CROP);
					p12.gravity = Gravity.CENTER_VERTICAL;
					p12.rightMargin = Utils.getRealPixel(12);
					llayout2.addView(iv, p12);

					// Each image is requested at 50 scaled pixels. A null bitmap leaves the view
					// empty, and the final iv ties each callback to its own view.
					mDnImg.dnImg(show_imgs.get(i), Utils.getRealPixel(50),
							new OnDnImgListener() {
								@Override
								public void onProgress(String url, int gross,
										int current) {
								}

								@Override
								public void onFinish(String url, String path,
										Bitmap bmp) {
									if (null != bmp) {
										iv.setImageBitmap(bmp);
									}
								}
							});
				}
			}
		}
		
		/**
		 * Same limit of four as the show thumbnails, but each entry is a vertical cell with the
		 * circle icon above its name, which is cut short with an ellipsis.
		 */
		public void setCircleData(List<CircleImagesInfo> list ){
            if (list != null && list.size() > 0) {
                
                for (int i = 0; i < list.size(); i++) {
                    if (i == 4) {
                        break;
                    }
                    
                    LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(
                            Utils.getRealPixel(100),
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout cll = new LinearLayout(this.getContext());
                    cll.setOrientation(LinearLayout.VERTICAL);
                    cll.setGravity(Gravity.CENTER);
                    
                    p12.gravity = Gravity.CENTER_VERTICAL;
                    p12.rightMargin = Utils.getRealPixel(12);
                    

                    mCircleContentLayout.addView(cll, p12);
                    
                    final RoundedImageView iv = new RoundedImageView(this.getContext());
                    LinearLayout.LayoutParams p12s = new LinearLayout.LayoutParams(
                            Utils.getRealPixel(100), Utils.getRealPixel(100));
                    iv.setCornerRadius(Utils.getRealPixel(8));
                    iv.setScaleType(ScaleType.CENTER_CROP);
                    p12s.gravity = Gravity.CENTER_VERTICAL;
                    p12s.rightMargin = Utils.getRealPixel(12);
                    
                    cll.addView(iv, p12s);
                    
                    final TextView tvName = new TextView(this.getContext());
                    LinearLayout.LayoutParams pinName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tvName.setTextColor(0xFF333333);
                    tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    pinName.topMargin = Utils.getRealPixel(16);
                    tvName.setSingleLine();
                    tvName.setEllipsize(TruncateAt.END);
                    cll.addView(tvName, pinName);
                    tvName.setText(list.get(i).name);
                    


                    // The icon is fetched with the shared downloader and set into the cell when a
                    // bitmap arrives.
                    mDnImg.dnImg(list.get(i).quan_icon, Utils.getRealPixel(50),
                            new OnDnImgListener() {
                                @Override
                                public void onProgress(String url, int gross,
                                        int current) {
                                }

                                @Override
                                public void onFinish(String url, String path,
                                        Bitmap bmp) {
                                    if (null != bmp) {
                                        iv.setImageBitmap(bmp);
                                    }
                                }
                            });
                }
            }
		}

	}

	/**
	 * Caption row reading 共同喜欢 ("liked in common"), shown just above the tag rows.
	 */
	private class List2Item extends LinearLayout {

		private LinearLayout llayout;

		private ImageButton btnHide;
		private TextView tvInterest;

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
			this.setOrientation(LinearLayout.VERTICAL);

			llayout = new LinearLayout(context);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(MP, WC);
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setLayoutParams(p1);
			this.addView(llayout);

			tvInterest = new TextView(context);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, WC);
			p.weight = 1;
			p.topMargin = Utils.getRealPixel(40);
			p.bottomMargin = Utils.getRealPixel(18);
			p.leftMargin = Utils.getRealPixel(30);
			tvInterest.setText("共同喜欢");
			tvInterest.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tvInterest.setTextColor(0xFF999999);
			llayout.addView(tvInterest, p);

		}

	}

	/**
	 * Loads the profile for the id given to execute and fills every section on the UI thread.
	 */
	private class MyInfoDataTask extends AsyncTask<String, Void, MyInfo> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected MyInfo doInBackground(String... params) {
			return ReqData.getSomeOneUserInfo(params[0]);
		}

		@Override
		protected void onPostExecute(MyInfo result) {
			dialog.dismiss();
			// A null result closes the spinner and shows nothing else.
			if (result != null) {
				// Code 0 with inner info fills the page; code 10003 shows a blocking dialog that
				// closes the page; any other code shows the server's message.
				if (result.code == 0) {
					if (result.mInfo != null) {
						// Stored before list0Item.setData runs, because that method reads the page
						// field.
						mInfo = result;
						list0Item.setData(result);
						list1Item.setShowCount(result.my_show_num+"");
						list1Item.setCircleCount(result.my_quan_num+"");
						list1Item.setOpusData(result.showImgs);
						list1Item.setCircleData(result.circleImgs);
						if (result.common_like_tags != null
								&& result.common_like_tags.size() > 0) {
							// Appends to the shared tags list, so a second load adds the liked
							// tags again after the first ones.
							tags.addAll(result.common_like_tags);
						}
						lvTagAdapter.notifyDataSetChanged();

						fsInfo = result.followState;

						// "none" and "fans" use the not-followed colors; "follow" and "both" use
						// the followed colors. Each state has its own icon, and any other value
						// keeps the current look.
						if("none".equals(result.followState.state)){
							//未关注
							tvFollow.setTextColor(getResources().getColorStateList(
									R.color.someone_textcolor_selector));
							ivFollow.setImageResource(R.drawable.someone_none_follow_selector);
						}else if("follow".equals(result.followState.state)){
							//已关注
							tvFollow.setTextColor(getResources().getColorStateList(
									R.color.someone_textcolor_selector2));
							ivFollow.setImageResource(R.drawable.someone_follow_already_selector);
						}else if("fans".equals(result.followState.state)){
							//粉丝
							tvFollow.setTextColor(getResources().getColorStateList(
									R.color.someone_textcolor_selector));
							ivFollow.setImageResource(R.drawable.someone_fans_selector);

						}else if("both".equals(result.followState.state)){
							//互相关注
							tvFollow.setTextColor(getResources().getColorStateList(
									R.color.someone_textcolor_selector2));
							ivFollow.setImageResource(R.drawable.someone_follow_eachother_selector);

						}
						// The label text comes from destate_text here, while CheckFollowStateTask
						// uses uiText.
						tvFollow.setText(result.followState.destate_text);
						// Releases the follow guard, since the button now shows a fresh state.
						isFollowClick = false;
						super.onPostExecute(result);
					}
				}else if(result.code==10003){
					isDialog  = true;
					// This local dialog hides the page's progress dialog field inside this branch.
					final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
					dialog.setCanceledOnTouchOutside(false);
					dialog.setText("",result.msg);
					dialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// Any dismissal, including the OK button, closes the whole page.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							AppContext.close(SomeOnePage.this);
						}
					});
					dialog.show();
				}
				else {
					DialogUtils.showToast(getContext(), result.msg,0,0);
				}
			}
		}
	}
	private boolean isDialog = false;

	/**
	 * Callbacks for adding or removing a tag, given the tag and the row view that shows it.
	 */
	public interface OnAddFollowListener {
		public void onAdd(PageDataInfo.UserTag userTag, View v);

		public void onRed(PageDataInfo.UserTag userTag, View v);
	}

	/**
	 * Adapter over the shared tags list; it reuses ListTagItem rows and loads their avatars
	 * through its own image loader.
	 */
	class TagListItemAdapter extends BaseAdapter {
		private List<PageDataInfo.UserTag> tags;
		private Context context;
		private ListViewImgLoader mLoader = null;

		public TagListItemAdapter(Context context,List<PageDataInfo.UserTag> list) {
			this.context = context;
			this.tags = list;
			mLoader = new ListViewImgLoader();
			// A 1 MiB memory cache for avatars, tuned for about ten visible rows.
			mLoader.setMemoryCacheSize(1024 * 1024);
			mLoader.setVisibleItemCount(10);
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are reached by position in tags, so items and ids are not provided.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// New rows are made only when the list has none to recycle.
			if (convertView == null) {
				convertView = new ListTagItem(context);
			}
			ListTagItem item = (ListTagItem) convertView;
			item.setData(tags.get(position), mLoader);
			// Each bind resets the added marker, so a recycled row does not keep the previous
			// tag's state.
			item.setAlreadyAdd(false);

			return convertView;
		}

		/**
		 * Called from onClose to release the loader.
		 */
		public void closeLoader() {
			mLoader.close();
		}

		private OnAddFollowListener listener;

		public void setOnAddFollowListener(OnAddFollowListener l) {
			this.listener = l;
		}
	}

	/**
	 * One tag row: round avatar, tag name and a separator. The separator's 156 pixel left inset
	 * equals the 30 margin plus the 96 avatar plus the 30 margin, so the line starts under the
	 * name.
	 */
	private class ListTagItem extends LinearLayout {

		private LinearLayout llayout;
		private ImageView ivAvatar;

		private TextView tvTagName, tvLine;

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
			this.setOrientation(LinearLayout.VERTICAL);
			this.setBackgroundColor(0xffffffff);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP, WC);
			llayout = new LinearLayout(context);
			// Replaces the layout params made two lines above; the row is 130 pixels tall,
			// measured with getRealPixel2.
			p = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(130));
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setBackgroundColor(0xffffffff);
			p.gravity = Gravity.CENTER_VERTICAL;
			llayout.setLayoutParams(p);

			LinearLayout.LayoutParams p1 = null;

			ivAvatar = new ImageView(context);
			LinearLayout.LayoutParams p0 = new LinearLayout.LayoutParams(Utils
					.getRealPixel(96), Utils.getRealPixel(96));
			p0.gravity = Gravity.CENTER_VERTICAL;
			p0.leftMargin = Utils.getRealPixel(30);
			ivAvatar.setImageResource(R.drawable.avatar_icon_default_bg);
			llayout.addView(ivAvatar, p0);

			tvTagName = new TextView(context);
			p = new LinearLayout.LayoutParams(0, WC);
			p.weight = 1;
			p.gravity = Gravity.CENTER_VERTICAL;
			p.leftMargin = Utils.getRealPixel(30);
			tvTagName.setGravity(Gravity.START);
			tvTagName.setText("TAG名");
			tvTagName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			tvTagName.setTextColor(0xFF333333);
			llayout.addView(tvTagName, p);

			this.addView(llayout);

			tvLine = new TextView(context);
			p1 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(1));
			p1.leftMargin = Utils.getRealPixel(156);
			tvLine.setBackgroundColor(0xFFe8e8e8);
			this.addView(tvLine, p1);
			initListener(context);
		}

		private void initListener(Context context) {
			// Tapping a row opens the single-tag page. Tag id and name are passed only when the
			// row is bound; otherwise the page opens without them.
			this.llayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					IPage p = PageLoader.loadPage(PageLoader.PAGE_GETONETAG,
							ListTagItem.this.getContext());
					AppContext.popup(p, true);
					HashMap<String, String> map = null;
					if (userTag != null) {
						map = new HashMap<String, String>();
						map.put("tagid", userTag.tagId);
						map.put("tagname", userTag.tagName);
						p.callMethod("setParams", map);
					}
				}
			});
		}

		private PageDataInfo.UserTag userTag;
		/**
		 * Receives the codes 1 and 2 from setAlreadyAdd; every case here only breaks.
		 */
		private Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					break;
				case 2:
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Skips rebinding when the row already shows an equal tag, so scrolling does not reload
		 * its avatar. Otherwise the default avatar goes in first, so a recycled row never shows
		 * the old image while the new one loads.
		 */
		public void setData(PageDataInfo.UserTag item, ListViewImgLoader mLoader) {
			if (item != null && !item.equals(userTag)) {
				userTag = item;
				tvTagName.setText(item.tagName);
				ivAvatar.setImageResource(R.drawable.avatar_icon_default_bg);
				// The load is keyed by the ImageView's hash code, tying each request to the view
				// that receives it.
				mLoader.loadImage(ivAvatar.hashCode(), item.tagimg, Utils.getRealPixel(96), new OnDnImgListener() {

							@Override
							public void onProgress(String url, int downloadedSize,
									int totalSize) {
							}

							@Override
							public void onFinish(String url, String file,
									Bitmap bmp) {
								if (null != bmp) {
									// The downloaded avatar is cropped to a circle before display.
									Bitmap bit = BitmapUtil.toRoundBitmap(bmp);
									ivAvatar.setImageBitmap(bit);
								}

							}
						});
			}
		}

		/**
		 * Only posts to the row's handler, so callers on background threads never touch views
		 * directly.
		 */
		public void setAlreadyAdd(boolean isAdd) {
			if (isAdd) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}

	}

	/**
	 * Stops the carousel while the page is not in front.
	 */
	@Override
	public void onPause() {
		list0Item.ish.stop();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Restarts it only when a profile has loaded with more than one photo, the same rule
		// setData uses.
		if (null != mInfo && mInfo.imgs.size() > 1) {
			list0Item.ish.play();
		}
		super.onResume();
	}

	/**
	 * Broadcasts what changed, so other pages can refresh: follow edits, block state, removed
	 * fans, the latest follow status, and the new relation if following changed. It then releases
	 * the carousel, the downloads and the tag image loader.
	 */
	@Override
	public void onClose() {
		if (isChange) {
			Event.sendEvent(EventId.REFRESH_AFTER_EDIT_FOLLOW);
		}
		if (mIsBlackChanged) {
			Event.sendEvent(EventId.AFTER_BLACK_CHANGED, mInfo.isShield,
					fuserId);
		}
		if (mIsFansChanged) {
			Event.sendEvent(EventId.AFTER_REMOVE_FANS, fuserId);
		}
		
		// Sent on every close after a successful load, whether or not anything changed.
		if(fsInfo != null){
			Event.sendEvent(EventId.REFRESH_NEAR_PERSON, fsInfo.status);
		}
		
		if(fsInfo!=null && isFollowChanged){
			Event.sendEvent(EventId.REFRESH_FOLLOW_STATE, fuserId,fsInfo);
		}
		
		list0Item.ish.close();
		mDnImg.stopAll();

		if (lvTagAdapter != null) {
			lvTagAdapter.closeLoader();
		}

		super.onClose();
	}

	/**
	 * Asks for confirmation before blocking. The title text warns that blocking ends following
	 * both ways, stops further following, comments and chat, and deletes chat history. Only the
	 * confirm button sends the request.
	 */
	private void setBottom() {
		final BottomPopuWindow window = new BottomPopuWindow(getContext());
		window.setTitle("拖入小黑屋后，你们将自动解除关注、且不能再相互关注、评论、聊天、你们的聊天记录也将会被删除",14,168);
		window.addCustomBtn("确定", true, new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				new Thread(new Runnable() {
					private ResultMessage pullToBlack;

					@Override
					public void run() {
						// Sent from a background thread; the result is handled on the UI thread
						// through handler.post.
						pullToBlack = ReqData.pullToBlack(mInfo.mInfo.userId);
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (pullToBlack == null) {
									DialogUtils.showToast(getContext(), "网络错误",0,0);
								} else {
									if (pullToBlack.code == 0) {
										mIsBlackChanged = true;
										mInfo.isShield = true;
										// If the viewer followed this user ("follow" or "both"),
										// blocking ends that follow, so the shown fan count drops
										// by one, for example "25" to "24". The same guard against
										// "null" or empty counts is used.
										if(("both".equals(mInfo.followState.state)
												|| "follow".equals(mInfo.followState.state))
												&& !"null".equals(mInfo.mFansCount) && !TextUtils.isEmpty(mInfo.mFansCount)){
											mInfo.mFansCount = (Integer.parseInt(mInfo.mFansCount)-1)+"";
											list0Item.tvFansNum.setText(mInfo.mFansCount);
										}
										// The relation is fetched again because blocking changes
										// it on the server.
										new CheckFollowStateTask().execute(mUserId, fuserId);
										DialogUtils.showToast(getContext(),
												pullToBlack.msg,0,1);
									} else {
										DialogUtils.showToast(getContext(),
												pullToBlack.msg,0,0);
									}
								}
							}
						});
					}
				}).start();

			}
		});
		window.show(this);
	}

	/**
	 * Set after a successful block or unblock; onClose then sends AFTER_BLACK_CHANGED with the
	 * current isShield.
	 */
	private boolean mIsBlackChanged;
	/**
	 * Guard against repeated follow requests, shared by the follow button flows and both loading
	 * tasks.
	 */
	private boolean isFollowClick = false;

	/**
	 * Fetches the relation between params[0] (the viewer) and params[1] (the profile owner) and
	 * redraws the follow button from it.
	 */
	class CheckFollowStateTask extends AsyncTask<String, Void, FollowStateInfo> {

		@Override
		protected FollowStateInfo doInBackground(String... params) {
			FollowStateInfo fui = ReqData
					.getFollowState(params[0], params[1]);
			return fui;
		}

		@Override
		protected void onPostExecute(FollowStateInfo result) {
			// On failure it only releases the guard; fsInfo and the button keep their old values.
			if (result == null) {
				isFollowClick = false;
			} else {
				fsInfo = result;
				// Same state-to-look mapping as MyInfoDataTask, so a reload and a refresh draw the
				// button the same way.
				if("none".equals(result.state)){
					//未关注
					tvFollow.setTextColor(getResources().getColorStateList(
							R.color.someone_textcolor_selector));
					ivFollow.setImageResource(R.drawable.someone_none_follow_selector);
				}else if("follow".equals(result.state)){
					//已关注
					tvFollow.setTextColor(getResources().getColorStateList(
							R.color.someone_textcolor_selector2));
					ivFollow.setImageResource(R.drawable.someone_follow_already_selector);
				}else if("fans".equals(result.state)){
					//粉丝
					tvFollow.setTextColor(getResources().getColorStateList(
							R.color.someone_textcolor_selector));
					ivFollow.setImageResource(R.drawable.someone_fans_selector);

				}else if("both".equals(result.state)){
					//互相关注
					tvFollow.setTextColor(getResources().getColorStateList(
							R.color.someone_textcolor_selector2));
					ivFollow.setImageResource(R.drawable.someone_follow_eachother_selector);

				}
				tvFollow.setText(result.uiText);
				isFollowClick = false;
				// Copied into mInfo so setBottom sees the current relation when deciding whether
				// to lower the fan count.
				mInfo.followState = fsInfo;
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Fetches a list of works with ReqData.reqOneOpusData using two string parameters; a null or
	 * empty result is ignored.
	 */
	private class GetOpusDataTask extends
			AsyncTask<String, Void, List<OpusInfo>> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected List<OpusInfo> doInBackground(String... params) {

			List<OpusInfo> data = ReqData.reqOneOpusData(params[0], params[1]);

			return data;
		}

		@Override
		protected void onPostExecute(List<OpusInfo> result) {
			if (result != null && result.size() > 0) {
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * A 300 ms fade from transparent to opaque for the title background. When it starts, the back
	 * and more icons switch to the dark versions that suit the white bar.
	 */
	private AlphaAnimation doAlphaAmin() {

		AlphaAnimation a = new AlphaAnimation(0, 1);

		a.setDuration(300);

		a.setAnimationListener(new AnimationListener() {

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

		return a;
	}

	/**
	 * Marks the page's tag true, as the back button does, then leaves the rest of back handling to
	 * BasePage.
	 */
	@Override
	public boolean onBack() {
		this.setTag(true);
		return super.onBack();
	}

}
