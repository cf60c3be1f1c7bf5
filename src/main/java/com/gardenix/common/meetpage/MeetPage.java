/*
 * Builds the main meet screen as a stack of views: a search bar with a location button, a tab
 * strip, a ViewPager of tab pages and a bottom navigation bar. The pager starts with a single home
 * tab. It grows when a background request for home page tags returns, each tag becoming a
 * FoodiePage appended to the list the adapter shares. Network calls run on plain threads, and
 * their results come back through mUiHandler. Adapter callbacks open an image viewer, user pages
 * or topic pages, and the navigation bar switches sections through XAlien.main.
 */
package com.gardenix.common.meetpage;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.LocationReader;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.photopicker.ImageBrowserNoTitle;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PagerSlidingTabStrip;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetPage extends BasePage{
	private RelativeLayout mSerachBar;
	private ViewPager mMainViewPager;
	private PagerSlidingTabStrip mViewPagerTab;
	private MeetPageViewPagerAdapter mViewPagerAdapter;
	/**
	 * This is the same list instance the pager adapter holds, so appending here and then notifying
	 * is how tabs are added. Index 0 holds the home tab, and tag pages only ever come after it.
	 */
	private ArrayList<TabBasePage> mViewList;
	private TextView mLocationText;
	private ImageView locationBmp;
	private HomePageNavigationBar mTabGroup;
	private RelativeLayout mViewPagerTabContainer;
	private int columnSelectIndex;
	private int searchHeight;
	private int mTabHeight;
	/**
	 * Created along with the page, so posted runnables run on the thread that constructed it.
	 * Background threads use it to reach the views.
	 */
	private Handler mUiHandler = new Handler();
	private ArrayList<String> userChannelList = new ArrayList<String>();
	private DnImg mDnImg = new DnImg();
	private ListViewImgLoader mLoader = new ListViewImgLoader();

    private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==locationBmp){
				LocationReader lr=new LocationReader();
				lr.getLocation(getContext(), new LocationReader.OnLocationListener() {
					@Override
					public void onComplete(final double lon, final double lat, final int errorCode) {
						Log.d("cgfstag", "lon--->"+lon+" lat--->"+lat+ " errorCode--->"+errorCode);
						// The network post runs on a new thread. errorCode is only logged, so the
						// coordinates are posted whatever its value.
						new Thread(new Runnable() {
							@Override
							public void run() {
								JSONObject params = new JSONObject();
								// JSONObject.put with a double throws JSONException for NaN or
								// infinite values. The exception is printed and the request is
								// still sent with whatever keys were set.
								try {
									params.put("log", lon);
									params.put("lat", lat);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								final PageDataInfo.ResultMessage postLocationService = ServiceUtils.postLocationService(params);
								mUiHandler.post(new Runnable() {

									@Override
									public void run() {
										// A null result shows nothing. Otherwise the toast text
										// depends on whether the server code is 0.
										if(postLocationService!=null){
											if(postLocationService.code==0){
												Toast.makeText(getContext(), "code==0 msg:"+postLocationService.msg, Toast.LENGTH_SHORT).show();
											}else{
												Toast.makeText(getContext(), "code!=0 msg:"+postLocationService.msg, Toast.LENGTH_SHORT).show();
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
	};
	private TagPopularUserListAdapter.TagPopularOnClickListener mTagpopularAdapterlinstener=new TagPopularUserListAdapter.TagPopularOnClickListener() {
		@Override
		public void onOpusClick(PageDataInfo.OpusInfo info) {
			if(info!=null){
				ImageBrowserNoTitle imageBrowser=new ImageBrowserNoTitle(getContext());
				ArrayList<String> urls=new ArrayList<String>();
				// The browser saves downloads under the sd card path and shows only the tapped
				// work's bigImage, starting at index 0.
				imageBrowser.setDownloadDir(Utils.getSdcardPath() +"/"+ "XAlien/local/pageimgcache");
				imageBrowser.setImages(new String[]{info.bigImage},0);
				XAlien.main.popupPage(imageBrowser);
			}
		}
		
		@Override
		public void onItemClick(PageDataInfo.OpusInfo info) {
		}
		
		@Override
		public void onAvatarClick(PageDataInfo.OpusInfo info) {
			// The page is loaded by numeric id and popped up, and only then is it given the user
			// id through callMethod.
			final IPage loadPage = PageLoader.loadPage(1280065,getContext());
			((XAlien) getContext()).popupPage(loadPage, true);
			loadPage.callMethod("setUserId", info.userId);
		}
	};
	private CircleTopicListAdapter.TopicOnClickListener mCirlceTopicAdapterlinstener=new CircleTopicListAdapter.TopicOnClickListener() {

		@Override
		public void onItemClick(CircleTopicListAdapter.CircleTopicItemInfo info) {
			// Topics without a positive thread_id are ignored. Otherwise the thread id and circle
			// name are passed to the loaded page after it is shown.
			if(info!=null&&info.thread_id>0){
				IPage page = PageLoader.loadPage(1280105, getContext());
				((XAlien) getContext()).popupPage(page, true);
				page.callMethod("getNoteIdParam", info.thread_id,info.circleName);
			}
		}
		
		@Override
		public void onIconClick(CircleTopicListAdapter.CircleTopicItemInfo info) {
			
		}
	};
	public MeetPage(Context context) {
		super(context);
		initialize(context);
    }
	
    public MeetPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public MeetPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Views are placed with RelativeLayout rules that refer to the ids 1, 2 and 3 set below. Those
	 * ids must stay distinct within this page and match the BELOW rules.
	 */
	private void initialize(Context context){
		LayoutInflater m_inflater =LayoutInflater.from(context);
		int MP=RelativeLayout.LayoutParams.MATCH_PARENT;
		RelativeLayout.LayoutParams rl_lp;

		searchHeight = Utils.getRealPixel(100);
		mTabHeight = Utils.getRealPixel(100);
		rl_lp = new RelativeLayout.LayoutParams(MP, searchHeight);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mSerachBar = (RelativeLayout)m_inflater.inflate(R.layout.meetpage_search_bar, null);
		mSerachBar.setId(1);
		mSerachBar.setLayoutParams(rl_lp);
		addView(mSerachBar);
		
		// findViewById finds the location views only because the inflated search bar has already
		// been added to this page.
		this.locationBmp=(ImageView) findViewById(R.id.location);
		locationBmp.setOnClickListener(mOnClickListener);
		this.mLocationText=(TextView)findViewById(R.id.location_name);
		mViewPagerTabContainer = new RelativeLayout(context);
		mViewPagerTabContainer.setId(2);
		rl_lp = new RelativeLayout.LayoutParams(MP, searchHeight);
		rl_lp.addRule(RelativeLayout.BELOW, 1);
		
		mViewPagerTabContainer.setLayoutParams(rl_lp);
		addView(mViewPagerTabContainer);
		
		mViewPagerTab = new PagerSlidingTabStrip(context);
		
		rl_lp = new RelativeLayout.LayoutParams(MP, searchHeight);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mViewPagerTab.setLayoutParams(rl_lp);
		mViewPagerTabContainer.addView(mViewPagerTab);
		
		// The pager gets the screen height minus three bars, all sized Utils.getRealPixel(100),
		// and minus the status bar. If those bars came to 150 px on a 1920 px screen with a 75 px
		// status bar, the height is 1920 - 450 - 75 = 1395.
		int mianviewHeight=Utils.getScreenH()-mTabHeight*3-Utils.getStatusBarHeight(context);
		rl_lp = new RelativeLayout.LayoutParams(MP,mianviewHeight);
		rl_lp.addRule(RelativeLayout.BELOW, 2);
		mMainViewPager = new ViewPager(context);
		mMainViewPager.setId(3);
		mMainViewPager.setLayoutParams(rl_lp);
		// Index 0 puts the pager first in child order, so the views added later draw above it.
		addView(mMainViewPager, 0);
		
		mViewList = new ArrayList<TabBasePage>();
		HomeTabPage page = new HomeTabPage(context);
		// The home tab reports a y value, and the tab container's content is scrolled to -y so the
		// tab strip moves with the home tab's scrolling.
		page.setCallback(new HomeTabPage.updateTabBarY() {
			@Override
			public void updateY(int y) {
				mViewPagerTabContainer.scrollTo(0, -y);
			}
		});
		page.setTitle("首页");
		// The home tab loads at once because selection callbacks only fire on page changes. The
		// other tabs load when they are selected.
		page.loadDatas();
		mViewList.add(page);
		mViewPagerAdapter = new MeetPageViewPagerAdapter(mViewList);
		mMainViewPager.setAdapter(mViewPagerAdapter);
		mViewPagerTab.setViewPager(mMainViewPager);
		mViewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// This runs on every selection, so loadDatas is called again each time a tab is
				// revisited.
				mViewList.get(position).loadDatas();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		mTabGroup=new HomePageNavigationBar(context);
		mTabGroup.setCheckById(0);
		mTabGroup.setAutoChangeBtnState(false);
		rl_lp=new RelativeLayout.LayoutParams(MP, mTabHeight);
		rl_lp.addRule(RelativeLayout.BELOW, 3);
		mTabGroup.setLayoutParams(rl_lp);
		addView(mTabGroup);
		mTabGroup.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
			@Override
			public void onChecked(int checkedId) {
				// Ids 1 to 4 open other sections. Id 0, the initially checked home entry, and any
				// other id do nothing here.
				switch (checkedId) {
				case 1:
					XAlien.main.openFriendPage();
					break;
				case 2:
					XAlien.main.openCirclePage();
					break;
				case 3:
					XAlien.main.openChatListPage();
					break;
				case 4:
					XAlien.main.openMePage();
					break;
				default:
					break;
				}
			}
		});
		
		// Fetches the tag list with level2 false away from the constructing thread. The list
		// change and notify calls are posted back through mUiHandler.
		new Thread(new Runnable() {
    		@Override
    		public void run() {
    			
    			JSONObject params = new JSONObject();
    			try {
    				params.put("level2", false);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			final ArrayList<PageDataInfo.HomePageTagData> homePageTags = ServiceUtils.getHomePageTagsService(params);
    			mUiHandler.post(new Runnable() {
    				@Override
    				public void run() {
    					// A null or empty result leaves the pager with only the home tab.
    					if(homePageTags != null && homePageTags.size() > 0){
    						int size = homePageTags.size();
    						for(int i = 0; i < size; i++){
    							PageDataInfo.HomePageTagData data = homePageTags.get(i);
    							FoodiePage page = new FoodiePage(getContext(),Integer.valueOf(data.tagId));
    							// A missing or empty tagName is shown as "Tag".
    							page.mTitle = TextUtils.isEmpty(data.tagName) ? "Tag" : data.tagName; 
								mViewList.add(page);
    						}
    						// Both the adapter and the tab strip are notified, so the pager gets
    						// the new pages and the strip shows their titles.
    						mViewPagerAdapter.notifyDataSetChanged();
    						mViewPagerTab.notifyDataSetChanged();
    					}
    				}
    			});
    		}
    	}).start();  
		Event.addListener(new Event.OnEventListener() {
			@Override
			public void onEvent(EventId eventId, Object[] params) {
				
			}
		});
	}
	
    @Override
    public void onStop() {
    	// The image loader is paused before the base stop handling, and onStart resumes it in the
    	// same order.
    	mLoader.pause();
    	super.onStop();
    }
    
    @Override
    public void onStart() {
    	mLoader.resume();
    	super.onStart();
    }
	@Override
	public void onClose() {
		// Closing releases the image loader and stops all DnImg downloads before the base close
		// runs.
		mLoader.close();
		mDnImg.stopAll();
		super.onClose();
	}
	@Override
	public boolean onBack() {
		// Back never leaves this page directly. It hands the choice to confirmExit and returns
		// true.
		XAlien.main.confirmExit(getContext());
		return true;
	}
	/**
	 * Pages are the views themselves. instantiateItem adds the list entry to the container and
	 * returns it, isViewFromObject compares by identity, and destroyItem removes the entry at that
	 * position.
	 */
	public class MeetPageViewPagerAdapter extends PagerAdapter {
		
		private ArrayList<TabBasePage> mViewList;
		
		public MeetPageViewPagerAdapter(ArrayList<TabBasePage> pagerList) {
			mViewList = pagerList;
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
	    
	    @Override
	    public CharSequence getPageTitle(int position) {
	      // The fallback "tab" is used only when the list is null or empty. Otherwise the page's
	      // mTitle is returned.
	      return mViewList != null && mViewList.size() > 0 ? mViewList.get(position).mTitle : "tab";
	    }
	}
}
