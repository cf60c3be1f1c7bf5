package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.intropage.AutoScrollViewPager;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo.TagList;
import com.velrivex.common.serverapi.PageDataInfo.UserTag;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyTagPage extends BasePage {

	/**
	 * Created on the thread that builds the page and used to post work back to that thread from
	 * the worker threads below.
	 */
	Handler handler1 = new Handler();
	private LinearLayout layout;
	private RelativeLayout[] ll;
	private GridView[] mFlowLayout;
	private ListViewImgLoader[] mLoader;
	private ArrayList<RelativeLayout> mViewList;
	private ArrayList<View> dots;
	private LinearLayout dotgroup;
	boolean isFirstLoad = true;
	/**
	 * The tag list currently shown; each grid adapter indexes into this shared list with its own
	 * start offset.
	 */
	private List<UserTag> mUserTags;
	/**
	 * Holds every list returned by the server; the manage page receives it, and the event handlers
	 * remove entries from it or add custom tags to it.
	 */
	private TagList mTagLists = new TagList();
	private RelativeLayout default_page;
	/**
	 * Tags per pager page; both the page count and each grid's slice are derived from it.
	 */
	int maxTagNum = 16;
	int viewPagerNum;
	/**
	 * Number of tags on the final pager page, from 1 to maxTagNum, or maxTagNum when the total
	 * divides evenly.
	 */
	int lastTagNum;
	ViewPager viewPager;
	LayoutInflater inflater;
	ImageView back;
	TextView bottomButton;
	TextView pageTitle;
	LinearLayout goto_manage_tag;
	ProgressDialog dialog;
	/**
	 * Index of the dot that is highlighted now, so the next page change can clear it.
	 */
	int oldPosition = 0;
	int currentItem;
	String mUrl;
	Context mContext;
	Handler handler;
	/**
	 * Chooses between the two cell layouts and their sizes in Myadapter.getView.
	 */
	boolean NoBottomBar = true;
	/**
	 * These values are also compared with a tag's type field when custom tags are sorted into
	 * lists.
	 */
	final int IAM = 2, ILIKE = 1;
	int PageType = IAM;

	/**
	 * Plays the entry slide, slides up the manage button, and delays initialize until the entry
	 * animation ends, so the fetch and the listeners start only after the page is in place.
	 */
	public MyTagPage(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.my_tag, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, params);
		NoBottomBar = Utils.noBottomBar();
		TranslateAnimation animation1 = Utils.doInAnimation();
		startAnimation(animation1);
		goto_manage_tag = (LinearLayout) layout.findViewById(R.id.goto_manage_tag);
		bottomButton = (TextView) layout.findViewById(R.id.bottomButton);
		pageTitle = (TextView) layout.findViewById(R.id.pageTitle);
		doanimation();
		animation1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				initialize();
			}
		});
	}

	public MyTagPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Unlike the one-argument constructor, this one plays no animations, leaves NoBottomBar at its
	 * default of true and calls initialize at once.
	 */
	public MyTagPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.my_tag, null);
		addView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		goto_manage_tag = (LinearLayout) layout.findViewById(R.id.goto_manage_tag);
		bottomButton = (TextView) layout.findViewById(R.id.bottomButton);
		pageTitle = (TextView) layout.findViewById(R.id.pageTitle);
		initialize();

	}

	void initialize() {
		default_page = (RelativeLayout) layout.findViewById(R.id.default_page);
		goto_manage_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the manage page that matches PageType and hands it the full TagList
				// together with the current type.
				if (mTagLists != null) {
					TongJi.add_using_count_id(R.integer.我的_我的标签_管理我的兴趣tag);
					IPage page = PageLoader.loadPage(
							PageType == IAM ? PageLoader.PAGE_MANAGETAG_IAM
									: PageLoader.PAGE_MANAGETAG_ILIKE, mContext);
					page.callMethod("GetTag", mTagLists, PageType);
					page.callMethod("setPageType", PageType);
					AppContext.popup(page);
					isFirstLoad = false;
				}
			}
		});
		Event.addListener(mEventListener = new Event.OnEventListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onEvent(EventId event, Object[] params) {
				if (event == EventId.REFRESH_AFTER_EDIT_TAG) {
					if (((List<UserTag>) params[0]).size() > 0) {
						mUserTags = (List<UserTag>) params[0];
						if (mUserTags.size() <= 2&& PageType == 1) {
							Configure.setShowTagTips("1");
							Configure.saveConfig(getContext());
						} 
						default_page.setVisibility(LinearLayout.INVISIBLE);
					} else {
						mUserTags = new ArrayList<UserTag>();
						default_page.setVisibility(LinearLayout.VISIBLE);
						if (PageType == 1) {
							Configure.setShowTagTips("1");
							Configure.saveConfig(getContext());
						} 
					}
					
					doRefreshData();
				}
				// Removes the first tag whose numeric id equals tagid, both from the shown list
				// and from the matching list in mTagLists. The tagId strings are parsed with
				// Integer.valueOf, so an id of "42" matches tagid 42. If that list is null the
				// method returns before any rebuild.
				if (event == EventId.SEND_TO_MYTAG) {
					int tagid = (Integer) params[0];
					int i = 0;
					for (i = 0; i < (mUserTags != null ? mUserTags.size() : 0); i++) {
						if (tagid == Integer.valueOf(mUserTags.get(i).tagId)) {
							mUserTags.remove(mUserTags.get(i));
							break;
						}
					}
					if (PageType == IAM) {
						if (mTagLists.mImTagList == null)
							return;
						for (i = 0; i < mTagLists.mImTagList.size(); i++) {
							if (tagid == Integer
									.valueOf(mTagLists.mImTagList.get(i).tagId)) {
								mTagLists.mImTagList
										.remove(mTagLists.mImTagList.get(i));
								break;
							}
						}
					} else {
						if (mTagLists.mLikeTagList == null)
							return;
						for (i = 0; i < mTagLists.mLikeTagList.size(); i++) {
							if (tagid == Integer
									.valueOf(mTagLists.mLikeTagList.get(i).tagId)) {
								mTagLists.mLikeTagList
										.remove(mTagLists.mLikeTagList.get(i));
								break;
							}
						}
					}
					

					doRefreshData();
				}
				if(event==EventId.REFRESH_MANAGE_TAG){
					UserTag mTag = (UserTag) params[0];
					if(Integer.valueOf(mTag.secondTags.get(0).type)== IAM){
						mTagLists.mDIYImTagList.add(mTag.secondTags.get(0));
					}else{
						mTagLists.mDIYLikeTagList.add(mTag.secondTags.get(0));
					}
				}

			}
		});

		new GetUserTags().execute();
		// Builds the pager from viewPagerNum whenever message 291 arrives. It is skipped once
		// onClose has cleared isPageLive, because the views and context are then released.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					if (!isPageLive)
						return;
					{
						mFlowLayout = new GridView[viewPagerNum];
						ll = new RelativeLayout[viewPagerNum];
						mLoader = new ListViewImgLoader[viewPagerNum];
						mViewList = new ArrayList<RelativeLayout>();
						dots = new ArrayList<View>();

						// Each page gets its own inflated container, its own grid and its own
						// image loader with a 1 MB memory cache; setimagedata picks the loader by
						// page index.
						for (int i = 0; i < viewPagerNum; i++) {
							mFlowLayout[i] = new GridView(mContext);
							ll[i] = new RelativeLayout(mContext);
							ll[i] = (RelativeLayout) inflater.inflate(
									R.layout.mytag_viewpager, null);
							mLoader[i] = new ListViewImgLoader();
							mLoader[i].setMemoryCacheSize(1024 * 1024);
							mLoader[i].setVisibleItemCount(20);
							mFlowLayout[i] = (GridView) ll[i]
									.findViewById(R.id.mygrid);
							mFlowLayout[i].setGravity(Gravity.CENTER);
							mViewList.add(ll[i]);

						}
						dotgroup = (LinearLayout) layout
								.findViewById(R.id.dotgroup);
						viewPager = (ViewPager) layout
								.findViewById(R.id.myviewpager);
						viewPager.setAdapter(new ViewPageradapter(mViewList));

						viewPager
								.setPageTransformer(
										true,
										new AutoScrollViewPager.ZoomOutPageTransformer());
						// Moves the highlight from the previous dot to the selected one; this
						// relies on dots holding one view per page, which addDotToGroup fills
						// below.
						viewPager
								.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

									@Override
									public void onPageSelected(int position) {
										dots.get(oldPosition)
												.setBackgroundResource(
														R.drawable.uncheck);
										dots.get(position).setBackgroundResource(R.drawable.check);
										oldPosition = position;
										currentItem = position;
										
									}

									@Override
									public void onPageScrolled(int arg0,
											float arg1, int arg2) {
		

									}

									@Override
									public void onPageScrollStateChanged(int arg0) {

									}

								});
						// Dots must exist before the user can swipe, and the grids need their
						// adapters, so both run right after the pager is set up.
						addDotToGroup();
						initChildViews();
					}
				}
			};
		};

		Mylistener mylistener = new Mylistener();

		back = (ImageView) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);

	}

	/**
	 * Handles the back arrow the same way as onBack: it calls setTag(true), then closes this page
	 * through AppContext.
	 */
	class Mylistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				setTag(true);
				AppContext.close((IPage) MyTagPage.this);
				break;
			}
		}
	}

	/**
	 * Works out the page layout on a new thread and lets the handler build the views. For example,
	 * 35 tags gives 35 % 16 = 3, so viewPagerNum = 3 and lastTagNum = 35 - 32 = 3, while 32 tags
	 * gives 2 full pages. An empty list gives 0 pages and still sends the message; a null list
	 * instead shows the default page through handler1.
	 */
	private void doRefreshData() {
		handler1.post(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {

					@Override
					public void run() {

						if (mUserTags != null) {
							// 给每一个viewpager加载tag
							if (mUserTags.size() % maxTagNum == 0) {
								viewPagerNum = mUserTags.size() / maxTagNum;
								lastTagNum = maxTagNum;
							} else {
								viewPagerNum = (mUserTags.size() / maxTagNum) + 1;
								lastTagNum = mUserTags.size()
										- ((viewPagerNum - 1) * maxTagNum);
							}
							handler.sendEmptyMessage(291);
						} else {
							handler1.post(new Runnable() {
								@Override
								public void run() {
									default_page.setVisibility(LinearLayout.VISIBLE);
								}
							});
						}
					}
				}).start();
			
			}
		});
	}

	/**
	 * Slides the manage-tag bar up into place from 98 scaled pixels below over 500 ms, then leaves
	 * it at its layout position.
	 */
	private void doanimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f,
				Utils.getRealPixel2(98), 0f);
		translateAnimation.setDuration(500);
		translateAnimation.setFillAfter(false);
		goto_manage_tag.startAnimation(translateAnimation);
	}

	/**
	 * Rebuilds one 12-pixel dot per page with an 8-pixel gap before every dot after the first. The
	 * first dot starts checked to match oldPosition = 0. With a single page the dot gets no
	 * background, so no indicator shows.
	 */
	protected void addDotToGroup() {
		dotgroup.removeAllViews();

		int j;
		LinearLayout.LayoutParams params;
		oldPosition = 0;
		for (j = 0; j < viewPagerNum; j++) {
			params = new LinearLayout.LayoutParams(Utils.getRealPixel2(12),
					Utils.getRealPixel2(12));
			if (j > 0) {

				params.leftMargin = Utils.getRealPixel2(8);
			}
			View view = new View(mContext);
			if (j == 0) {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.check));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.uncheck));
			}
			if (viewPagerNum == 1)
				view.setBackgroundDrawable(null);
			dotgroup.addView(view, params);
			dots.add(view);

		}
	}

	/**
	 * Shows a cancelable progress dialog, calls ReqData.getUserTagNew with the login uid off the
	 * main thread, then picks the list on the main thread. A null response, a null list or an
	 * empty list shows the default page; a non-empty list goes through the same page math as
	 * doRefreshData.
	 */
	class GetUserTags extends AsyncTask<Void, Void, TagList> {

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在努力加载...");
			dialog.setCancelable(true);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected TagList doInBackground(Void... params) {

			return ReqData.getUserTagNew(Configure.getLoginUid());
		}

		@Override
		protected void onPostExecute(TagList list) {
			ArrayList<UserTag> result = null;
			if (list != null) {
				// The whole response is kept so the manage page and the event handlers can use the
				// other lists as well.
				mTagLists = list;
				if(PageType==ILIKE){
					result = (ArrayList<UserTag>) list.mLikeTagList;			
				}else{
					result = (ArrayList<UserTag>) list.mImTagList;	
				}
			}

			if (dialog != null)
				dialog.dismiss();
			
			if (result == null) {
				default_page.setVisibility(LinearLayout.VISIBLE);
			} else {
				if (result != null && result.size() > 0) {
					mUserTags = result;
					handler1.post(new Runnable() {

						@Override
						public void run() {
							new Thread(new Runnable() {
								@Override
								public void run() {

									if (mUserTags != null) {
										// 给每一个viewpager加载tag
										if (mUserTags.size() % maxTagNum == 0) {
											viewPagerNum = mUserTags.size()
													/ maxTagNum;
											lastTagNum = maxTagNum;
										} else {
											viewPagerNum = (mUserTags.size() / maxTagNum) + 1;
											lastTagNum = mUserTags.size()
													- ((viewPagerNum - 1) * maxTagNum);
										}
										handler.sendEmptyMessage(291);
									} else {
										default_page
												.setVisibility(LinearLayout.VISIBLE);
									}
								}
							}).start();

						}
					});

				} else
					default_page.setVisibility(LinearLayout.VISIBLE);
				super.onPostExecute(list);
			}
		}
	}

	/**
	 * Gives each grid a half-open range [start, end) of mUserTags. With 35 tags the pages cover
	 * 0–16, 16–32 and 32–35. The page number is passed 1-based, and the adapter turns it back into
	 * a loader index.
	 */
	private void initChildViews() {
		if (lastTagNum == maxTagNum) {
			for (int i = 0; i < viewPagerNum; i++) {
				mFlowLayout[i].setAdapter(new Myadapter(maxTagNum * i,
						maxTagNum + maxTagNum * i, i + 1));
			}
		} else {
			for (int i = 0; i < viewPagerNum; i++) {
				if (i < viewPagerNum - 1)
					mFlowLayout[i].setAdapter(new Myadapter(maxTagNum * i,
							maxTagNum + maxTagNum * i, i + 1));
				else
					mFlowLayout[i].setAdapter(new Myadapter(maxTagNum * i,
							maxTagNum * i + lastTagNum, i + 1));
			}
		}
	}

	/**
	 * Shows one page's slice of mUserTags; every lookup adds mStartpos to the grid position.
	 */
	class Myadapter extends BaseAdapter {
		int mStartpos,mEndpos,mPagenum;
		Myadapter(int startpos,int endpos,int pagenum ){
			mStartpos=startpos;
			mEndpos=endpos;
			mPagenum=pagenum;
		}

		@Override
		public int getCount() {
			return mEndpos - mStartpos;
		}
		@Override
		public Object getItem(int position) {
			return mUserTags.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Each bound cell hides the default page, and a call made while the list is empty
			// shows it again.
			if (mUserTags != null && mUserTags.size() > 0) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					if (NoBottomBar) {
						convertView = (LinearLayout) inflater.inflate(
								R.layout.tag_img_text_combo_nobottombar, null);
						holder.imageView = (ImageView) convertView
								.findViewById(R.id.tagimg);
						holder.textView = (TextView) convertView
								.findViewById(R.id.tagtxt);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								Utils.getRealPixel2(126),
								Utils.getRealPixel2(126));
						params.topMargin = Utils.getRealPixel2(45);
						holder.imageView.setLayoutParams(params);
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params1.topMargin = Utils.getRealPixel2(28);
						holder.textView.setLayoutParams(params1);
					} else {
						convertView = (LinearLayout) inflater.inflate(
								R.layout.tag_img_text_combo, null);
						holder.imageView = (ImageView) convertView
								.findViewById(R.id.tagimg);
						holder.textView = (TextView) convertView
								.findViewById(R.id.tagtxt);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								Utils.getRealPixel2(120),
								Utils.getRealPixel2(120));
						params.topMargin = Utils.getRealPixel2(36);
						holder.imageView.setLayoutParams(params);
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params1.topMargin = Utils.getRealPixel2(18);
						holder.textView.setLayoutParams(params1);
					}

					// Stores the holder on the recycled view so later binds can skip the
					// findViewById calls.
					convertView.setTag(holder);
				} else {

					holder = (ViewHolder) convertView.getTag();
				}

				// The image goes through the loader of this adapter's page, mPagenum - 1.
				setimagedata(mUserTags.get(mStartpos+position).tagimg,
						holder.imageView, mPagenum - 1);
				holder.textView.setText(mUserTags.get(mStartpos+position).tagName);
				default_page.setVisibility(LinearLayout.INVISIBLE);
			} else {
				default_page.setVisibility(LinearLayout.VISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// isclick blocks repeated taps until onResume resets it. The cell's first
					// child grows to 110% around its centre over 70 ms, and when that ends the
					// single-tag page opens with the tag's id, name, PageType and privacy flag.
					if (isclick) {
						isclick = false;
						ScaleAnimation scaleAnimation = new ScaleAnimation(
								1.0f, 1.1f, 1.0f, 1.1f,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						scaleAnimation.setDuration(70);
						scaleAnimation.setFillAfter(false);
						scaleAnimation
								.setInterpolator(new DecelerateInterpolator());
						((LinearLayout) v).getChildAt(0).startAnimation(
								scaleAnimation);
						scaleAnimation
								.setAnimationListener(new Animation.AnimationListener() {
	
									@Override
									public void onAnimationStart(Animation animation) {
	
									}
	
									@Override
									public void onAnimationEnd(Animation animation) {
										IPage page = PageLoader.loadPage(
												PageLoader.PAGE_GETONETAG, mContext);
													AppContext.popup(page, true);
													HashMap<String, String> map = new HashMap<String, String>();
													map.put("tagid",
															mUserTags
																	.get(mStartpos
																			+ position).tagId);
													map.put("tagname",
															mUserTags
																	.get(mStartpos
																			+ position).tagName);
													page.callMethod(
															"setParams", map);
													page.callMethod("setData",PageType,mUserTags.get(mStartpos+position).isPrivate);
													Log.i("MyTagPage", " mUserTags.get(mStartpos + position).isPrivate->"+mUserTags.get(mStartpos + position).isPrivate);
											
											}
											@Override
											public void onAnimationRepeat(
													Animation animation) {
													
										}
									});
					}
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	/**
	 * Loads the tag image through the page's loader, keyed by the ImageView's hash code at 100
	 * scaled pixels. The bitmap is rounded and set only when the delivered url equals the
	 * requested one; the pager background is set on every finish.
	 */
	public void setimagedata(String imgUrl, final ImageView mOpusImage,
			final int index) {

		if (imgUrl != null) {
			mLoader[index].loadImage(mOpusImage.hashCode(), imgUrl,
					Utils.getRealPixel2(100), new DnImg.OnDnImgListener() {
						public void onProgress(String url, int curr, int total) {
						};

						public void onFinish(String url, String file,
								Bitmap bm) {
							if (imgUrl.equals(url)) {
								Bitmap toRoundBitmap2 = BitmapUtil
										.toRoundBitmap(bm);
								mOpusImage.setImageBitmap(toRoundBitmap2);
							}
							viewPager.setBackgroundColor(0xfff0f0f0);
						}
					});
		}
	}

	/**
	 * Serves the prebuilt page views; instantiateItem returns the view itself, which is why
	 * isViewFromObject can compare by identity.
	 */
	class ViewPageradapter extends PagerAdapter {

		private ArrayList<RelativeLayout> mViewList;

		public ViewPageradapter(ArrayList<RelativeLayout> ViewList) {
			this.mViewList = ViewList;
		}

		@Override
		public int getCount() {
			return mViewList != null ? mViewList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mViewList.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = mViewList.get(position);
			container.removeView(view);
		}

	}

	/**
	 * Cleared by a tag tap and set again in onResume, so tags become clickable again after
	 * returning from the opened page.
	 */
	boolean isclick = true;

	@Override
	public void onResume() {
		if (!isclick)
			isclick = true;
		super.onResume();
	}

	/**
	 * Calls setTag(true) before closing, the same as the back arrow.
	 */
	@Override
	public boolean onBack() {

		setTag(true);
		return super.onBack();
	}

	public void setPageType(int PageType) {
		this.PageType = PageType;
		if (this.PageType == IAM){
			bottomButton.setText("编辑“我是”");
			pageTitle.setText("我是");
		}
		else{
			bottomButton.setText("编辑“我喜欢”");
			pageTitle.setText("我喜欢");
		}
	}

	/**
	 * Only the type is used; the passed list is ignored, and the tags come from GetUserTags.
	 */
	public void setData(TagList mList, int type) {
		setPageType(type);
	}

	void releaseData() {
		dots = null;
		ll = null;
		mFlowLayout = null;
		mViewList = null;
	}

	/**
	 * Read by the handler to stop a pending rebuild after the page has closed.
	 */
	boolean isPageLive = true;
	Event.OnEventListener mEventListener;

	/**
	 * Marks the page dead first so a queued rebuild is skipped, then unregisters the event
	 * listener, closes one loader per page, drops view references, clears both handlers' queues
	 * and releases the context. The loader loop runs viewPagerNum times, which stays 0 until a tag
	 * count has been computed.
	 */
	@Override
	public void onClose() {
		isPageLive = false;
		Event.removeListener(mEventListener);
		for (int i = 0; i < viewPagerNum; i++) {
			mLoader[i].close();
		}
		releaseData();
		if (handler1 != null)
			handler1.removeCallbacksAndMessages(null);
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		mContext = null;
		super.onClose();
	}
}
