/*
 * Lists server tags as a paged grid, with up to maxTagNum tags per ViewPager page and a dot
 * indicator for each page. initialize starts getTagflow on a background thread and shows a
 * progress dialog. The thread fetches the tags, works out the page count and the size of the last
 * page, then posts to the main thread. There it builds one inflated grid page and one image loader
 * per page, fills the dots and binds the grid adapters. Tapping a tag's image or text opens the
 * page that PageLoader loads for 1280053 and passes it the tag id and name.
 */
package com.gardenix.common.friendbytag;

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
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InterestingFriendPage extends BasePage {

	ProgressDialog dialog;
	int viewPagerNum;
	/**
	 * One grid per ViewPager page, indexed the same way as mLoader and ll.
	 */
	private GridView[] mFlowLayout;
	private Context mContext;
	ArrayList<PageDataInfo.HomePageTagData> homePageTagDatas;
	LinearLayout layout;
	ImageView back;
	ViewPager viewPager;
	private ArrayList<RelativeLayout> mViewList;
	private RelativeLayout []ll;
	private LinearLayout dotgroup;
	private ArrayList<View> dots;
	int maxTagNum = 12;  //每页标签的最大个数
	Handler handler = new Handler();
	/**
	 * One image loader per page, chosen in setimagedata by page number minus one.
	 */
	private ListViewImgLoader []mLoader;
	int lastTagNum ;  // 最后一页的标签个数 
	int oldPosition = 0; //记录上一次点的位置  
    int currentItem; //当前页面  
    /**
     * Gate that lets one image tap open a page; it is set back to true only in onResume.
     */
    boolean isclick = true;

	public InterestingFriendPage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		layout=(LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.interesting_friend, null);
		addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		initialize();
	}

	public InterestingFriendPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		layout=(LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.interesting_friend, null);
		addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		initialize();
	}

	/**
	 * Every constructor inflates layout, and initialize reads it. Here initialize runs only
	 * after the entry animation ends.
	 */
	public InterestingFriendPage(Context context) {
		super(context);
		System.out.println("vvvaa-" + Configure.getstrLoginType());
		mContext=context;
		layout=(LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.interesting_friend, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, params);
		NoBottomBar = Utils.isHaveBottomBar();
		TranslateAnimation ta = Utils.doInAnimation();
		startAnimation(ta);
		ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				initialize();
			}
		});
	}
	/**
	 * Chooses which cell layout Myadapter inflates. Field initializers run before the constructor
	 * body, so the value that the one-argument constructor sets from Utils.isHaveBottomBar() is
	 * not overwritten by this default.
	 */
	boolean NoBottomBar = true;
	/**
	 * homePageTagDatas is set to an empty list before the fetch starts, and the background thread
	 * replaces it with the service result.
	 */
	private void initialize() {

		TongJi.add_using_count_id(R.integer.遇见_趣友页);
		homePageTagDatas = new ArrayList<PageDataInfo.HomePageTagData>();
		getTagflow();
		Mylistener ml=new Mylistener();
		back = (ImageView) layout.findViewById(R.id.back);
		back.setOnClickListener(ml);

		// The dialog is dismissed only by the runnable that getTagflow posts once it has a
		// non-empty tag list.
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在努力加载...");
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Back closes this page as a popup through XAlien.main after setting the view tag to true, the
	 * same tag that onBack sets.
	 */
	class Mylistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				setTag(true);
				XAlien.main.closePopupPage(InterestingFriendPage.this);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Adds one 12-by-12 scaled dot per page, with the dot's view id equal to its page index, and
	 * the first dot checked. With a single page every dot background is cleared, so no indicator
	 * shows. dotgroup and dots must already be set, which the posted runnable in getTagflow does
	 * first.
	 */
	protected void addviewtodotgroup() {

		for (int j = 0; j < viewPagerNum; j++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					Utils.getRealPixel2(12), Utils.getRealPixel2(12));
			if (j > 0) {
				layoutParams.leftMargin = Utils.getRealPixel2(8);
			}
			View view = new View(mContext);
			view.setId(j);
			if (j == 0) {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.check));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.uncheck));
			}

			if (viewPagerNum == 1) {
				view.setBackgroundDrawable(null);
			}

			dotgroup.addView(view, layoutParams);
			dots.add(view);
		}

	}
	
	/**
	 * The service call runs on a new thread with the request body {"level2": false}. When the
	 * result is null or empty, nothing is posted.
	 */
	public void getTagflow() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject data = new JSONObject();
				try {
					data.put("level2", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				homePageTagDatas = ServiceUtils.getHomePageTagsService(data);

				if (homePageTagDatas != null && homePageTagDatas.size() > 0) {
					// 设置viewpager的页数以及每页展示的标签数
					if (homePageTagDatas.size() % maxTagNum == 0) {
						viewPagerNum = homePageTagDatas.size() / maxTagNum;
						lastTagNum = maxTagNum;
					} else {
						viewPagerNum = homePageTagDatas.size() / maxTagNum + 1;
						lastTagNum = homePageTagDatas.size() - (viewPagerNum - 1)
								* maxTagNum;
					}
					// View work is posted through handler, which was created when the page was
					// constructed, so the pager, dots and adapters are built on that thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							mFlowLayout = new GridView[viewPagerNum];
							mLoader = new ListViewImgLoader[viewPagerNum];
							ll = new RelativeLayout[viewPagerNum];
							mViewList = new ArrayList<RelativeLayout>();
							dots = new ArrayList<View>();

							LayoutInflater flater = LayoutInflater.from(mContext);
							for (int i = 0; i < viewPagerNum; i++) {

								mFlowLayout[i] = new GridView(mContext);
								mLoader[i] = new ListViewImgLoader();
								// Each page's loader gets a 1 MB memory cache and is told that 20
								// items are visible.
								mLoader[i].setMemoryCacheSize(1 * 1024 * 1024);
								mLoader[i].setVisibleItemCount(20);
								ll[i] = new RelativeLayout(mContext);
								ll[i] = (RelativeLayout) flater.inflate(
										R.layout.interesting_viewpager, null);

								mFlowLayout[i] = (GridView) ll[i]
										.findViewById(R.id.mygrid);
								mViewList.add(ll[i]);

							}

							dotgroup = (LinearLayout) layout
									.findViewById(R.id.dotgroup);
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dotgroup.getLayoutParams();
							// The dot row's bottom margin is set in code to a scaled 40, replacing
							// the layout's value.
							layoutParams.bottomMargin =  Utils.getRealPixel2(40);
							dotgroup.setLayoutParams(layoutParams);
							
							viewPager = (ViewPager) layout
									.findViewById(R.id.myviewpager);
							viewPager.setAdapter(new ViewPageradapter(mViewList));

							viewPager
									.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

										@Override
										public void onPageScrollStateChanged(
												int arg0) {
										
										}

										@Override
										public void onPageScrolled(int arg0,
												float arg1, int arg2) {
											
										}

										@Override
										public void onPageSelected(int arg0) {
											// Unchecks the dot of the previous page and checks the
											// new one. oldPosition holds the last selected index
											// for the next change.
											dots.get(oldPosition).setBackgroundResource(R.drawable.uncheck);
											dots.get(arg0).setBackgroundResource(R.drawable.check);
											oldPosition = arg0;
					                        currentItem = arg0;
										}
									});
							addviewtodotgroup();

							initChildViews();
							dialog.dismiss();
						}
					});
				}
				
			}
		}).start();
	}

	/**
	 * Gives each grid a Myadapter over the half-open range [start, end) of homePageTagDatas,
	 * together with its 1-based page number. Example: with 30 tags the third page covers 24 to 30.
	 * When the last page is full, every page uses maxTagNum and the method returns early.
	 */
	private void initChildViews() {

		if (lastTagNum == maxTagNum) {
			
			for (int i = 0; i < viewPagerNum; i++) {
			mFlowLayout[i].setAdapter(new Myadapter(i*maxTagNum, i * maxTagNum
					+ maxTagNum,i+1));
		}
			return;
		}
		
		for (int j = 0; j < viewPagerNum; j++) {
			if (j < viewPagerNum - 1) {
				mFlowLayout[j].setAdapter(new Myadapter(j * maxTagNum, j
						* maxTagNum + maxTagNum,j+1));
			} else {
				mFlowLayout[j].setAdapter(new Myadapter(j * maxTagNum, j
						* maxTagNum + lastTagNum,j+1));
			}

		}
	}

	/**
	 * Serves the prebuilt page views in a fixed list. instantiateItem adds the same view each time
	 * and returns it as the key, which is why isViewFromObject compares by identity. destroyItem
	 * removes that view from the container.
	 */
	class ViewPageradapter extends PagerAdapter {

		private ArrayList<RelativeLayout> mViewList;

		public ViewPageradapter(ArrayList<RelativeLayout> ViewList) {
			this.mViewList = ViewList;

		}

		@Override
		public int getCount() {

			if (mViewList != null) {
				return mViewList.size();
			}
			return 0;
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

			View view = mViewList.get(position);
			container.removeView(view);

		}
	}

	/**
	 * A window onto homePageTagDatas: grid position p maps to index mStartpos + p, and the count
	 * is mEndpos - mStartpos.
	 */
	class Myadapter extends BaseAdapter {

		int mPagenum;
		int mStartpos;
		int mEndpos;

		Myadapter(int startpos, int endpos,int pagenum) {
			this.mStartpos = startpos;
			this.mEndpos = endpos;
			this.mPagenum =pagenum;

		}

		@Override
		public int getCount() {

			return mEndpos - mStartpos;
		}

		@Override
		public Object getItem(int position) {

			return homePageTagDatas.get(mStartpos + position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater flater = LayoutInflater.from(mContext);
			ViewHolder viewholder =null;
			// A new cell is inflated only when there is nothing to recycle, and its ViewHolder is
			// kept in the view tag so recycled cells skip findViewById.
			if (convertView == null) {
				viewholder = new ViewHolder();
				if(NoBottomBar){
					convertView = (LinearLayout) flater.inflate(
							R.layout.tag_img_text_combo2_nobottombar,null);
					viewholder.imageView = (ImageView) convertView
							.findViewById(R.id.tagimg);
					viewholder.textView = (TextView) convertView
							.findViewById(R.id.tagtxt);
				}else{
					convertView = (LinearLayout) flater.inflate(
							R.layout.tag_img_text_combo2, null);
					
					viewholder.imageView = (ImageView) convertView
							.findViewById(R.id.tagimg);
					viewholder.textView = (TextView) convertView
							.findViewById(R.id.tagtxt);
					// The layout used when there is a bottom bar gets fixed scaled sizes here: a
					// 140 image with a top margin of 36, and text with a top margin of 18.
					LinearLayout.LayoutParams imgparams = new  LinearLayout.LayoutParams(Utils.getRealPixel2(140), Utils.getRealPixel2(140));
					imgparams.topMargin = Utils.getRealPixel2(36);
					viewholder.imageView.setLayoutParams(imgparams);
					LinearLayout.LayoutParams textparams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					textparams.topMargin = Utils.getRealPixel2(18);
					viewholder.textView.setLayoutParams(textparams);
				} 
				convertView.setTag(viewholder);

			} else {

				viewholder = (ViewHolder) convertView.getTag();

			}

			// mPagenum is 1-based, so mPagenum - 1 picks this page's loader.
			InterestingFriendPage.this.setimagedata(homePageTagDatas.get(mStartpos+position).tag_img,
					viewholder.imageView,mPagenum-1);

			viewholder.textView.setText(homePageTagDatas.get(mStartpos+position).tagName);
			// Listeners are set again on every getView call so that a recycled cell always acts on
			// the tag now bound to it.
			viewholder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isclick == true) {
						isclick = false;
					
					// Grows the image from 1.0 to 1.1 about its centre over 70 ms, does not hold
					// the end state, and opens the page only when the animation ends.
					ScaleAnimation sa = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					sa.setDuration(70);
					sa.setFillAfter(false);
					sa.setInterpolator(new DecelerateInterpolator());
					v.startAnimation(sa);
					sa.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {
							IPage page = PageLoader.loadPage(1280053, mContext);
							((XAlien) getContext()).popupPage(page, true);
							HashMap<String, String> params = new HashMap<String, String>();
							// The tag is sent to the opened page through callMethod("setParams")
							// after the page has popped up.
							params.put("tagid", homePageTagDatas.get(mStartpos+position).tagId);
							params.put("tagname", homePageTagDatas.get(mStartpos+position).tagName);
							page.callMethod("setParams", params);
						}
					});
				}
				}
			});

			// A text tap opens the same page at once, with no animation and no isclick gate, and
			// sends the tag through Event.sendEvent with GET_TAG instead of callMethod.
			viewholder.textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					IPage page = PageLoader.loadPage(1280053, mContext);
					((XAlien) getContext()).popupPage(page, true);
					Event.sendEvent(EventId.GET_TAG, homePageTagDatas.get(mStartpos + position).tagId, homePageTagDatas.get(mStartpos + position).tagName);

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
	 * A null URL is skipped. The request is keyed by the ImageView's hashCode. onFinish checks
	 * that the finished URL matches the requested one before it sets a round bitmap, so a recycled
	 * view does not show another tag's image.
	 */
	public void setimagedata(String imgUrl, final ImageView mOpusImage, int index) {
		
		if (imgUrl != null) {
			mLoader[index].loadImage(mOpusImage.hashCode(), imgUrl,Utils.getRealPixel2(100), new DnImg.OnDnImgListener() {

				@Override
				public void onProgress(String url, int offset, int length) {
					
				}
				@Override
				public void onFinish(String url, String file, Bitmap bmp) {

					if (imgUrl.equals(url)) {
						Bitmap mBitmap = BitmapUtil.toRoundBitmap(bmp);
						mOpusImage.setImageBitmap(mBitmap);
					}
					viewPager.setBackgroundColor(0xfff0f0f0);
				}

			});

		}

	}

	/**
	 * Sets the same view tag as the back button before the base class handles back.
	 */
	@Override
	public boolean onBack() {
		setTag(true);
		return super.onBack();
	}
	/**
	 * Re-enables image taps, which are turned off after a tag page has been opened.
	 */
	@Override
	public void onResume() {
		isclick = true;
		super.onResume();
	}
}
