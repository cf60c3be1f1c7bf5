/*
 * Shows a paged grid of tags fetched from a server. A background thread requests the tag list and
 * splits it into pages of up to twelve, then posts to the main thread to build one inflated grid
 * per ViewPager page, a row of indicator dots and one image loader per page. Each page's Myadapter
 * shows a slice of the shared homePageTagDatas list, and tapping an image or label opens another
 * page with that tag's id and name. onClose marks the page dead, closes the loaders, drops pending
 * handler posts and releases the views.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.intropage.AutoScrollViewPager;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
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

import org.json.JSONException;
import org.json.JSONObject;

public class InterestingFriendPage extends BasePage {
	ImageView back;
	ViewPager viewPager;

	/**
	 * One grid per ViewPager page, indexed by page number; null until the server reply has been
	 * handled on the main thread.
	 */
	private GridView[] mFlowLayout;
	private RelativeLayout[] ll;
	private LinearLayout dotgroup;
	/**
	 * Indicator views in page order; onPageSelected indexes it by page position, so it must hold
	 * one view per page.
	 */
	private ArrayList<View> dots;
	private ArrayList<RelativeLayout> mViewList;
	ArrayList<PageDataInfo.HomePageTagData> homePageTagDatas;
	Handler handler = new Handler();
	/**
	 * Page count, computed on the worker thread from the tag count and read later by the
	 * main-thread build, initChildViews, releaseData and onClose.
	 */
	int viewPagerNum;
	/**
	 * Tags per page; both the paging math in getTagflow and the slice bounds in initChildViews
	 * depend on it.
	 */
	int maxTagNum = 12;
	/**
	 * Tag count on the final page, from 1 to maxTagNum; it equals maxTagNum when the total divides
	 * evenly.
	 */
	int lastTagNum;
	LayoutInflater inflater;
	/**
	 * Page whose dot currently shows the checked drawable, so the next selection knows which dot
	 * to uncheck.
	 */
	int oldPosition = 0;
	/**
	 * Gate for image taps: the first tap clears it, so further image taps open nothing until
	 * onResume sets it again.
	 */
	boolean isclick = true;
	int currentItem;
	private Context mContext;
	ProgressDialog dialog;
	/**
	 * One image loader per page; getView reaches it through setimagedata with the page number
	 * minus one.
	 */
	private ListViewImgLoader[] mLoader;
	LinearLayout layout;
	/**
	 * True selects the larger cell layout; only the single-argument constructor sets it from
	 * Utils.noBottomBar, so the other constructors keep the default true.
	 */
	boolean NoBottomBar = true;
	/**
	 * Cleared by onClose; the posted build checks it so a reply arriving after close builds no
	 * views.
	 */
	boolean isPageLive = true;

	@Override
	public boolean onBack() {
		return super.onBack();
	}

	/**
	 * Inflates the page layout, fills this view with it and starts loading through initialize.
	 */
	public InterestingFriendPage(Context context) {
		super(context);
		System.out.println("vvvaa-" + Configure.getstrLoginType());
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(
				R.layout.interesting_friend, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, params);
		NoBottomBar = Utils.noBottomBar();
		initialize();
	}

	@Override
	public void onResume() {
		// Re-enables image taps after returning from a tag page that an earlier tap opened.
		isclick = true;
		super.onResume();
	}

	public InterestingFriendPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InterestingFriendPage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.interesting_friend, null);
		addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		initialize();
	}

	/**
	 * Counts the page use, starts the background tag request, then wires the back button and
	 * prepares the progress dialog that the build step dismisses.
	 */
	private void initialize() {
		TongJi.add_using_count_id(R.integer.遇见_趣友页);
		homePageTagDatas = new ArrayList<PageDataInfo.HomePageTagData>();
		getTagflow();

		Mylistener mylistener = new Mylistener();
		back = (ImageView) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在努力加载...");
		dialog.setCancelable(true);
	}

	/**
	 * Adds one dot per page to both dotgroup and dots, the first checked and the rest unchecked,
	 * each 12 scaled pixels square with an 8-pixel gap before all but the first. Needs dotgroup
	 * and dots to have been set by the build step first.
	 */
	protected void addDotToGroup() {
		for (int j = 0; j < viewPagerNum; j++) {
			// 创建布局参数对象
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Utils.getRealPixel2(12), Utils.getRealPixel2(12));
			if (j > 0) {
				// 设置左边距离
				params.leftMargin = Utils.getRealPixel2(8);
			}
			// 创建对象
			View view = new View(mContext);
			if (j == 0) {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.check));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.uncheck));
			}
			// With a single page the dot keeps no background, so no indicator is visible.
			if (viewPagerNum == 1) {
				view.setBackgroundDrawable(null);
			}
			// 设置布局参数
			dotgroup.addView(view, params);
			dots.add(view);
		}
	}

	/**
	 * Fetches the tags on a new thread and computes the page count and last-page size there, then
	 * posts the view build through handler, which belongs to the thread that constructed this
	 * view.
	 */
	public void getTagflow() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					// The request body sends level2 as false; a JSONException here is only logged.
					jsonObject.put("level2", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				homePageTagDatas = ServiceUtils
						.getHomePageTagsService(jsonObject);
				// A null or empty reply goes to the else branch, which only shows a toast, so no
				// pages, dots or adapters are created.
				if (homePageTagDatas != null && homePageTagDatas.size() > 0) {
					// Example: 30 tags with maxTagNum 12 leave 30 % 12 = 6, so viewPagerNum is 2 +
					// 1 = 3 and lastTagNum is 30 - 2 * 12 = 6; 24 tags give exactly 2 pages with
					// lastTagNum 12.
					if (homePageTagDatas.size() % maxTagNum == 0) {
						viewPagerNum = homePageTagDatas.size() / maxTagNum;
						lastTagNum = maxTagNum;
					} else {
						viewPagerNum = homePageTagDatas.size() / maxTagNum + 1;
						lastTagNum = homePageTagDatas.size()
								- (viewPagerNum - 1) * maxTagNum;
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							if(isPageLive){
							mFlowLayout = new GridView[viewPagerNum];
							mLoader = new ListViewImgLoader[viewPagerNum];
							ll = new RelativeLayout[viewPagerNum];
							mViewList = new ArrayList<RelativeLayout>();
							dots = new ArrayList<View>();

							// For each page, create a loader with a 1 MB memory cache and 20
							// visible items, inflate the page layout and take its grid; the
							// GridView and RelativeLayout created first are replaced by the
							// inflated ones.
							for (int i = 0; i < viewPagerNum; i++) {
								mFlowLayout[i] = new GridView(mContext);
								mLoader[i] = new ListViewImgLoader();
								mLoader[i].setMemoryCacheSize(1048576);// memory
																		// 1M
								mLoader[i].setVisibleItemCount(20);
								ll[i] = new RelativeLayout(mContext);
								ll[i] = (RelativeLayout) inflater.inflate(
										R.layout.interesting_viewpager, null);
								mFlowLayout[i] = (GridView) ll[i]
										.findViewById(R.id.mygrid);
								mViewList.add(ll[i]);
							}
							// Lifts the dot row 40 scaled pixels off the bottom.
							dotgroup = (LinearLayout) layout
									.findViewById(R.id.dotgroup);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dotgroup
									.getLayoutParams();
							params.bottomMargin = Utils.getRealPixel2(40);
							dotgroup.setLayoutParams(params);

							viewPager = (ViewPager) layout
									.findViewById(R.id.myviewpager);
							viewPager
									.setAdapter(new ViewPageradapter(mViewList));
							// The first argument true makes the pager draw pages in reverse order
							// for the zoom-out transformer.
							viewPager
									.setPageTransformer(
											true,
											new AutoScrollViewPager.ZoomOutPageTransformer());
							viewPager
									.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
										@Override
										public void onPageSelected(int position) {
											// Moves the checked drawable from the previous page's
											// dot to the new one; currentItem mirrors the
											// position.
											dots.get(oldPosition)
													.setBackgroundResource(
															R.drawable.uncheck);
											dots.get(position)
													.setBackgroundResource(
															R.drawable.check);
											oldPosition = position;
											currentItem = position;
										}

										@Override
										public void onPageScrolled(int arg0,
												float arg1, int arg2) {
										}

										@Override
										public void onPageScrollStateChanged(
												int arg0) {
										}

									});
							// Dots must exist before the first onPageSelected call indexes them;
							// the dialog is dismissed only after the grids have their adapters.
							addDotToGroup();
							initChildViews();
							dialog.dismiss();
							}
						}
					});

				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							DialogUtils.showToast(mContext,
									"当前网络不给力，请稍后再试", 0, 0);
						}
					});
				}

			}
		}).start();
	}

	/**
	 * Gives each grid a Myadapter over the index range 12*i to 12*i+12 with page number i+1; the
	 * last page ends at 12*j + lastTagNum instead. With 30 tags the three pages cover 0 to 12, 12
	 * to 24 and 24 to 30.
	 */
	private void initChildViews() {
		if (lastTagNum == maxTagNum) {
			for (int i = 0; i < viewPagerNum; i++) {
				mFlowLayout[i].setAdapter(new Myadapter(maxTagNum * i,
						maxTagNum + maxTagNum * i, i + 1));
			}
		} else {
			for (int j = 0; j < viewPagerNum; j++) {
				if (j < viewPagerNum - 1) {
					mFlowLayout[j].setAdapter(new Myadapter(maxTagNum * j,
							maxTagNum + maxTagNum * j, j + 1));
				} else {
					mFlowLayout[j].setAdapter(new Myadapter(maxTagNum * j,
							maxTagNum * j + lastTagNum, j + 1));
				}
			}
		}

	}

	/**
	 * Adapter over the half-open index range mStartpos to mEndpos of homePageTagDatas; mPagenum is
	 * one-based and selects the page's loader.
	 */
	class Myadapter extends BaseAdapter {
		int mStartpos;
		int mEndpos;
		int mPagenum;

		Myadapter(int startpos, int endpos, int pagenum) {
			mStartpos = startpos;
			mEndpos = endpos;
			mPagenum = pagenum;
		}

		@Override
		public int getCount() {
			// End minus start, for example 6 for the range 24 to 30.
			return mEndpos - mStartpos;
		}

		@Override
		public Object getItem(int position) {
			// Positions are local to the page, so each lookup adds mStartpos.
			return homePageTagDatas.get(mStartpos + position);
		}

		@Override
		public long getItemId(final int position) {

			// The id is the local position, so ids repeat across pages.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Cells are recycled with a ViewHolder stored in the tag. New cells use the 166-pixel
			// image layout when NoBottomBar is true and the 140-pixel one otherwise, both with a
			// 36-pixel top margin on the image and 18 on the label.
			if (convertView == null) {
				holder = new ViewHolder();
				if (NoBottomBar) {
					convertView = (LinearLayout) inflater.inflate(
							R.layout.tag_img_text_combo2_nobottombar, null);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.tagimg);
					
					holder.textView = (TextView) convertView
							.findViewById(R.id.tagtxt);
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getRealPixel2(166),
							Utils.getRealPixel2(166));
					params.topMargin = Utils.getRealPixel2(36);
					holder.imageView.setLayoutParams(params);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params1.topMargin = Utils.getRealPixel2(18);
					holder.textView.setLayoutParams(params1);
				} else {
					convertView = (LinearLayout) inflater.inflate(
							R.layout.tag_img_text_combo2, null);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.tagimg);
					holder.textView = (TextView) convertView
							.findViewById(R.id.tagtxt);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getRealPixel2(140),
							Utils.getRealPixel2(140));
					params.topMargin = Utils.getRealPixel2(36);
					holder.imageView.setLayoutParams(params);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params1.topMargin = Utils.getRealPixel2(18);
					holder.textView.setLayoutParams(params1);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Runs on every bind, recycled or not, so the image, label and both listeners always
			// match the current position.
			setimagedata(homePageTagDatas.get(mStartpos + position).tag_img,
					holder.imageView, mPagenum - 1);
			holder.textView.setText(homePageTagDatas.get(mStartpos + position).tagName);
			// An image tap plays a 70 ms scale to 110% about the center and opens the tag page
			// only when the animation ends; isclick lets only the first tap through.
			holder.imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isclick) {
						isclick = false;
						ScaleAnimation animation = new ScaleAnimation(1f,
								1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						animation.setDuration(70);
						animation.setFillAfter(false);// 动画执行完后是否停留在执行完的状态
						animation.setInterpolator(new DecelerateInterpolator());
						v.startAnimation(animation);
						animation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										// Loads the tag page, shows it as a popup, then hands it
										// the tag id and name through callMethod with setParams.
										IPage page = PageLoader
												.loadPage(
														PageLoader.PAGE_GETONETAG,
														mContext);
										AppContext.popup(
												page, true);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("tagid",
												homePageTagDatas.get(
														mStartpos + position).tagId);
										map.put("tagname",
												homePageTagDatas.get(
														mStartpos + position).tagName);
										page.callMethod("setParams", map);
									}
								});
					}

				}

			});
			// Label taps open the same tag page at once, without the animation or the isclick
			// gate.
			holder.textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					IPage page = PageLoader.loadPage(PageLoader.PAGE_GETONETAG, mContext);
					AppContext.popup(page, true);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("tagid",
							homePageTagDatas.get(mStartpos + position).tagId);
					map.put("tagname",
							homePageTagDatas.get(mStartpos + position).tagName);
					page.callMethod("setParams", map);
				}
			});

			return convertView;
		}

	}

	/**
	 * Loads imgUrl into the view through the loader at index, keyed by the view's hash code at 100
	 * scaled pixels; a null URL leaves the view unchanged.
	 */
	public void setimagedata(final String imgUrl, final ImageView mOpusImage,
			int index) {
		if (imgUrl != null) {
			mLoader[index].loadImage(mOpusImage.hashCode(), imgUrl,
					Utils.getRealPixel2(100), new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String url, int downloadedSize,
								int totalSize) {
						}

						@Override
						public void onFinish(String url, String file,
								Bitmap bmp) {
							// A recycled view may be bound to another URL by the time the download
							// ends, so the round-cropped bitmap is set only if the finished URL is
							// the one requested here.
							if (imgUrl.equals(url)) {
								Bitmap bitmap = BitmapUtil.toRoundBitmap(bmp);
								mOpusImage.setImageBitmap(bitmap);
							}
							// Runs on every finished load, whether or not the URL matched.
							viewPager.setBackgroundColor(0xfff0f0f0);

						}
					});
		}
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	/**
	 * Serves the prebuilt page layouts: instantiateItem adds the layout at that position and
	 * returns it as its key, which isViewFromObject compares by identity.
	 */
	class ViewPageradapter extends PagerAdapter {
		private ArrayList<RelativeLayout> mViewList;

		public ViewPageradapter(ArrayList<RelativeLayout> ViewList) {
			super();
			this.mViewList = ViewList;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages.
			return mViewList != null ? mViewList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mViewList.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the layout; it stays in the list and is added again when the page
			// returns.
			View view = mViewList.get(position);
			container.removeView(view);
		}

	}

	/**
	 * Clears each grid's adapter, then drops the dot, layout, grid and page references and removes
	 * the pager's child views.
	 */
	void releaseData() {
		dots = null;
		ll = null;
		// The loop runs over viewPagerNum and is skipped while mFlowLayout has not been built yet.
		for (int i = 0; mFlowLayout != null && i < viewPagerNum; i++) {
			mFlowLayout[i].setAdapter(null);
		}
		mFlowLayout = null;
		mViewList = null;
		if (viewPager != null) {
			viewPager.removeAllViews();
		}
	}

	/**
	 * Marks the page dead first so a build posted later does nothing, closes each loader, removes
	 * pending handler posts, then releases views and the context before the base close.
	 */
	@Override
	public void onClose() {
		isPageLive = false;
		for (int i = 0; mLoader != null && i < viewPagerNum; i++) {
			mLoader[i].close();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		releaseData();
		mContext = null;
		super.onClose();
	}

	/**
	 * Closes this page through AppContext when the back button is tapped; other ids are ignored.
	 */
	class Mylistener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				IPage page = InterestingFriendPage.this;
				AppContext.close(page);
				break;
			default:
				break;
			}
		}
	}

}
