/*
 * Shows the user's tags as a paged grid. GetUserTags fetches the list in the background. A worker
 * thread then works out how many pages of up to maxTagNum tags are needed and how many tags land
 * on the last page, and sends message 0x123 to handler. On the main thread, handler builds one
 * inflated page with a GridView and an image loader for each page, a ViewPager over them and a row
 * of indicator dots. A REFRESH_AFTER_EDIT_TAG listener, registered in initialize and removed in
 * onClose, reruns the same paging with the edited list.
 */
package com.gardenix.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.PageDataInfo.UserTag;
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

/**
 * viewPagerNum and lastTagNum are written on a worker thread and read by handler only after
 * message 0x123 arrives, so both are set before the views are built.
 */
public class MyTagPage extends BasePage {
	Context mContext;
	private RelativeLayout[] ll;//ViewPager每一页的布局
	/**
	 * One GridView per page; the same index is used in ll and mLoader.
	 */
	private GridView[] mFlowLayout;
	private List<UserTag> mUserTags;
	ViewPager viewPager;
	private ArrayList<RelativeLayout> mViewList;
	/**
	 * One image loader per page; setimagedata picks it by page number minus one.
	 */
	private ListViewImgLoader[] mLoader;
	private LinearLayout dotgroup;
	/**
	 * Indicator views in page order; onPageSelected indexes this list by pager position.
	 */
	private ArrayList<View> dots;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it; handler
	 * is only assigned inside initialize.
	 */
	Handler handler,handler1 = new Handler();	
	LinearLayout layout;
	String mUrl;
	ImageView back;
	ProgressDialog dialog;
	boolean isFirstLoad = true;
	int maxTagNum = 12;//每页最多显示的标签数
	int viewPagerNum ;//设置viewpager的个数
	int lastTagNum; //最后一页的标签数
	int oldPosition = 0;//用来记录上一次的位置
	int currentItem;
	/**
	 * Chooses which tag cell layout getView inflates; only the first constructor reads it from
	 * Utils, the others keep true.
	 */
	boolean NoBottomBar = true;
	private RelativeLayout default_page;
	/**
	 * Kept so that onClose removes the same listener instance that initialize added.
	 */
	Event.OnEventListener mEventListener;
	
	/**
	 * Slides the page in and defers initialize until that animation ends, so the fetch and view
	 * setup start only after the entry animation.
	 */
	public MyTagPage(Context context) {		
		super(context);
		
		mContext = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
        layout = (LinearLayout) mInflater.inflate(R.layout.my_tag, null);	
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);        
        addView(layout, params);  
        NoBottomBar = Utils.isHaveBottomBar();
        TranslateAnimation ta = Utils.doInAnimation();
		this.startAnimation(ta);
		
		// Must be found before doanimation and initialize, because both use it.
		goto_manage_tag = (LinearLayout) layout.findViewById(R.id.goto_manage_tag);
		doanimation();
		ta.setAnimationListener(new Animation.AnimationListener() {
			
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
	
	/**
	 * Skips the entry animation and initializes at once; NoBottomBar keeps its default.
	 */
	public MyTagPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		this.mContext = context;
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.my_tag, null);
		addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		goto_manage_tag = (LinearLayout) layout.findViewById(R.id.goto_manage_tag);
		initialize();
	}

	public MyTagPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.my_tag, null);
		addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		goto_manage_tag = (LinearLayout) layout.findViewById(R.id.goto_manage_tag);
		initialize();
	}
	
	/**
	 * A null url leaves the previous mUrl in place; the cancelable dialog is dismissed later by
	 * GetUserTags.onPostExecute.
	 */
	public void setData(String url) {
		if(url != null) {
			this.mUrl = url;
		}
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在努力加载...");
		dialog.setCancelable(true);
		dialog.show();
	}
	
	
	LinearLayout goto_manage_tag;
	
 	void initialize() {
 		default_page = (RelativeLayout) layout.findViewById(R.id.default_page);
 		
		goto_manage_tag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.我的_我的标签_管理我的兴趣tag);
				// The current tags are passed to the loaded page through callMethod only once they
				// have been fetched.
				IPage page = PageLoader.loadPage(1280149, mContext);
				XAlien alien = (XAlien) getContext();
				alien.popupPage((IPage) page);
				if (mUserTags!=null) {
					page.callMethod("GetTag", mUserTags);
				} 
				isFirstLoad = false;
			}
		});
 		
 		Event.addListener(mEventListener = new Event.OnEventListener() {
			
			@Override
			public void onEvent(EventId event, Object[] params) {
				// params[0] must be a List of UserTag; an empty list is replaced with a fresh
				// empty list so mUserTags stays non-null.
				if(event == EventId.REFRESH_AFTER_EDIT_TAG) {
					List<UserTag> tagList = (List<UserTag>) params[0];
					if (tagList.size() > 0) {
						mUserTags = (List<UserTag>) params[0];
						default_page.setVisibility(View.INVISIBLE);
					} else {
						mUserTags = new ArrayList<PageDataInfo.UserTag>();
						default_page.setVisibility(View.VISIBLE);
					}
					// The paging runs on a worker thread and hands the result back through
					// handler, so the views are built on the main thread. With an empty list, 0 %
					// 12 is 0, which gives viewPagerNum 0 and no pages or dots.
					handler1.post(new Runnable() {
						public void run() {
							new Thread(new Runnable() {
								public void run() {
									if(mUserTags!=null) {							
										// For 30 tags, 30 % 12 is 6, so viewPagerNum is 30/12+1 =
										// 3 and lastTagNum is 30-2*12 = 6; for 24 tags there are 2
										// pages and the last one is full.
										if(mUserTags.size() % maxTagNum ==0) {
											viewPagerNum = mUserTags.size()/maxTagNum ;
											lastTagNum = maxTagNum;
										} else {
											viewPagerNum = mUserTags.size()/maxTagNum + 1;
											lastTagNum = mUserTags.size() - ((viewPagerNum-1)*maxTagNum);
										}										
										handler.sendEmptyMessage(0x123);
									} else {
										default_page.setVisibility(View.VISIBLE);
									}
								}
							}).start();
						}
					});
				}				
				
			}
		});
 		
		new GetUserTags().execute();
		getTagflow();
		
        // Each 0x123 message rebuilds the page arrays, views, adapter and dots from scratch, all
        // sized by viewPagerNum.
        handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
					
					switch (msg.what) {
					case 0x123:						
						mFlowLayout = new GridView[viewPagerNum];
        				ll = new RelativeLayout[viewPagerNum];
        				mLoader = new ListViewImgLoader[viewPagerNum];
        				mViewList = new ArrayList<RelativeLayout>();
        				dots = new ArrayList<View>();
        				
        				LayoutInflater l= LayoutInflater.from(mContext);
        				for (int i = 0;i<viewPagerNum;i++) {
        					mFlowLayout[i] = new GridView(mContext);
        					ll[i] = new RelativeLayout(mContext);
        					// Each page is this inflated layout; adapters attach to its GridView
        					// with id mygrid.
        					ll[i] = (RelativeLayout) l.inflate(R.layout.mytag_viewpager, null);
        					mLoader[i] = new ListViewImgLoader();
        					// Each page's loader gets a 1 MB memory cache and a visible-item count
        					// of 20.
        					mLoader[i].setMemoryCacheSize(1024*1024);
        					mLoader[i].setVisibleItemCount(20);
        					mFlowLayout[i] =(GridView) ll[i].findViewById(R.id.mygrid);
        					mFlowLayout[i].setGravity(Gravity.CENTER);
        					mViewList.add(ll[i]);
        				}
        				
        				dotgroup = (LinearLayout) layout.findViewById(R.id.dotgroup);
        				viewPager = (ViewPager) layout.findViewById(R.id.myviewpager);
        				viewPager.setAdapter(new ViewPageradapter(mViewList));
        				viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        					
        					@Override
        					public void onPageSelected(int position) {
        						// Moves the focused dot from the previous page to the new one;
        						// oldPosition remembers the previous page for the next change.
        						dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
        						dots.get(position).setBackgroundResource(R.drawable.dot_focused);
        						oldPosition = position;
        						currentItem = position;
        					}
        					
        					@Override
        					public void onPageScrolled(int arg0, float arg1, int arg2) {
        					}
        					
        					@Override
        					public void onPageScrollStateChanged(int arg0) {
        					}
        				});
        				addviewtodotgroup();
        				initChildViews();
					}
					
			};
		};
		
		Mylistener mylistener = new Mylistener();
		back = (ImageView) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
	}
 	
 	/**
 	 * Slides the manage-tag button up from Utils.getRealPixel2(98) below its place over 500 ms,
 	 * without keeping the end state.
 	 */
 	private void doanimation() {
		TranslateAnimation animation = new TranslateAnimation(0, 0, Utils.getRealPixel2(98), 0);
		animation.setDuration(500);
		animation.setFillAfter(false);
		goto_manage_tag.startAnimation(animation);
	}
 	
	/**
	 * Adds one 12x12 scaled dot per page, 8 apart, with the first one checked. With a single page
	 * every dot loses its background, so no indicator shows; oldPosition is reset so the first
	 * page change starts from dot 0.
	 */
	protected void addviewtodotgroup() {
		//先清掉所有的圆点，再添加进去
		dotgroup.removeAllViews();
		oldPosition = 0;
		for (int j = 0; j < viewPagerNum; j++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getRealPixel2(12), Utils.getRealPixel2(12));
			if (j > 0) {
				params.leftMargin = Utils.getRealPixel2(8);
			}
			View view = new View(mContext);
			view.setId(j);
			if (j == 0) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.check));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.uncheck));
			}	
			if (viewPagerNum== 1) {
				view.setBackgroundDrawable(null);
			}
			dotgroup.addView(view, params);
			dots.add(view);
		}
	}

	/**
	 * Replaces handler1 with a Handler whose handleMessage only reads msg.what; handler1 is used
	 * only through post, which runs the Runnable directly.
	 */
	public void getTagflow() {
		handler1 = new Handler(){
			public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			};
		};
	}
	
	/**
	 * Gives page i the half-open slice [i*12, i*12+12). When lastTagNum is below 12, the last page
	 * ends at j*12+lastTagNum, so 30 tags give [0,12), [12,24) and [24,30). The third argument is
	 * the 1-based page number.
	 */
	private void initChildViews() {
		if (lastTagNum == maxTagNum ) {
			for (int i = 0; i<viewPagerNum; i++) {
				mFlowLayout[i].setAdapter(new Myadapter(i*maxTagNum,maxTagNum+ i*maxTagNum,i+1));
			}
		} else {
			for (int j = 0; j<viewPagerNum; j++) {
				if (j<viewPagerNum-1) {
					mFlowLayout[j].setAdapter(new Myadapter(j*maxTagNum,maxTagNum+j*maxTagNum,j+1));
				} else {
					mFlowLayout[j].setAdapter(new Myadapter(j*maxTagNum,j*maxTagNum+lastTagNum,j+1));
				}
			}
		}
	}
	
	/**
	 * A null URL leaves the view as it is. Requests are keyed by the ImageView's hash code at a
	 * scaled size of 100.
	 */
	public void setimagedata(String imgUrl,final ImageView mOpusImage,int index) {
		if (imgUrl!=null) {
			mLoader[index].loadImage(mOpusImage.hashCode(), imgUrl, Utils.getRealPixel2(100), new DnImg.OnDnImgListener() {
				
				@Override
				public void onProgress(String arg0, int arg1, int arg2) {
				}
				
				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					// Because views are reused, the finished URL must still match before the image
					// is set; the bitmap is made round first.
					if (imgUrl.equals(url)) { 
						bmp = BitmapUtil.toRoundBitmap(bmp);	
						mOpusImage.setImageBitmap(bmp);
					}
					viewPager.setBackgroundColor(0xfff0f0f0);
				}
			});
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClose() {
		// Unregistering stops edit events from reaching this page's views after it closes.
		Event.removeListener(mEventListener);
		super.onClose();
	}
	
	
	class Mylistener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// The Boolean true tag is set on both exit paths, here and in onBack.
				MyTagPage.this.setTag(true);
				XAlien.main.closePopupPage(MyTagPage.this);
				break;
			}
		}
	}
;	
	@Override
	public boolean onBack() {
		MyTagPage.this.setTag(true);
		return super.onBack();
	}
	/**
	 * Stored as the cell view's tag so reused cells skip the findViewById lookups.
	 */
	class ViewHolder{
		ImageView imageView;
		TextView textView;
	}
	//适配一个layout中流布局
	class Myadapter extends BaseAdapter {
		/**
		 * mStartpos is an inclusive index and mEndpos an exclusive index into mUserTags; mPagenum
		 * is 1-based.
		 */
		int mStartpos;
		int mEndpos;
		int mPagenum; 
		
		Myadapter (int startpos,int endpos,int pagenum) {
			this.mStartpos = startpos;
			this.mEndpos = endpos;
			this.mPagenum =  pagenum;
		}
		
		@Override
		public int getCount() {
			// For the last page of 30 tags this is 30-24 = 6.
			return  (mEndpos-mStartpos);
		}

		@Override
		public Object getItem(int position) {
			// The position is relative to the page, so it is offset by mStartpos.
			return mUserTags.get(mStartpos+position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			if(mUserTags!=null && mUserTags.size()>0) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			ViewHolder holder;
			if (convertView==null) {
				holder = new ViewHolder();
				// The no-bottom-bar layout is used as inflated. The other layout gets a 120x120
				// scaled image and top margins of 36 and 18.
				if (NoBottomBar) {
					convertView = (LinearLayout) inflater.inflate(R.layout.tag_img_text_combo_nobottombar, null);
					holder.imageView = (ImageView) convertView.findViewById(R.id.tagimg);
					holder.textView = (TextView) convertView.findViewById(R.id.tagtxt);
				} else {
					convertView = (LinearLayout) inflater.inflate(R.layout.tag_img_text_combo, null);
					holder.imageView = (ImageView) convertView.findViewById(R.id.tagimg);
					holder.textView = (TextView) convertView.findViewById(R.id.tagtxt);
				
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getRealPixel2(120), Utils.getRealPixel2(120));
					params.topMargin = Utils.getRealPixel2(36);
					holder.imageView.setLayoutParams(params);
					
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params1.topMargin = Utils.getRealPixel2(18);
					holder.textView.setLayoutParams(params1);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			// mPagenum-1 selects the loader created for this page.
			setimagedata(mUserTags.get(mStartpos+position).tagimg, holder.imageView,mPagenum-1);
			holder.textView.setText(mUserTags.get(mStartpos+position).tagName);		
			// Binding any tag hides the empty view.
			default_page.setVisibility(View.INVISIBLE);
			} else {
				default_page.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	
	/**
	 * Pages are prebuilt views. instantiateItem adds the stored view and returns it as the key, so
	 * isViewFromObject compares by identity; destroyItem only detaches the view, and the list
	 * keeps it for later.
	 */
	class ViewPageradapter extends PagerAdapter {
		private ArrayList<RelativeLayout> mViewList;

		public ViewPageradapter(ArrayList<RelativeLayout> ViewList) {
			mViewList = ViewList;
		}

		@Override
		public int getCount() {
			return mViewList != null ? mViewList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup v, int position) {
			View view = mViewList.get(position);
			v.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = mViewList.get(position);
			container.removeView(view);
		}
	}
	
	/**
	 * Fetches the tags off the main thread through ReqData.getusertags and casts the result to
	 * ArrayList.
	 */
	class GetUserTags extends AsyncTask<Void, Void, ArrayList<UserTag>> {

		@Override
		protected ArrayList<UserTag> doInBackground(Void... params) {	
			ArrayList<UserTag> mUserTag = (ArrayList<UserTag>) ReqData.getusertags();
			return mUserTag;
		}
		
		/**
		 * Runs on the main thread: it dismisses the setData dialog if one was made, shows the
		 * empty view for a null or empty result, and otherwise pages the tags the same way the
		 * refresh listener does.
		 */
		protected void onPostExecute(ArrayList<UserTag> result) {
			if(dialog != null) {
				dialog.dismiss();
			}
			if (result == null) {
				default_page.setVisibility(View.VISIBLE);
			} else {
				if (result != null && result.size()>0) {
					mUserTags = result;
					handler1.post(new Runnable() {
						public void run() {
							new Thread(new Runnable() {
								public void run() {
									if (mUserTags != null) {
										if (mUserTags.size() % maxTagNum == 0) {
											viewPagerNum = mUserTags.size() / maxTagNum;
											lastTagNum = maxTagNum;
										} else {
											viewPagerNum = mUserTags.size() / maxTagNum + 1;
											lastTagNum = mUserTags.size() - ((viewPagerNum - 1) * maxTagNum);
										}
										handler.sendEmptyMessage(0x123);
									} else {
										default_page.setVisibility(View.VISIBLE);
									}
								}
							}).start();
						}
					});
				} else {
					default_page.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
			}
		};
	};
}
