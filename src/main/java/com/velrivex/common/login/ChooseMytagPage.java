package com.velrivex.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.intropage.AutoScrollViewPager;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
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
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChooseMytagPage extends BasePage{
	ImageView back;
	LinearLayout layout;
	LayoutInflater inflater;
	
	Context mContext;
	TextView pageTitle;
	/**
	 * These values are also sent as the "type" field to the server, both when fetching tags and
	 * when uploading the choice.
	 */
	final int IAM = 2;
	final int ILIKE = 1;
	final int FINISH = -1;
	int PageType = IAM;
	TextView tipsText;
	
	LinearLayout goto_manage_tag;
	int mPage = 1;
	/**
	 * Holds the utag_id of each selected tag in the order it was tapped; getTagsCombo joins them
	 * for upload.
	 */
	private ArrayList<String>mCheckTags = new ArrayList<String>();
	/**
	 * Tags per pager page; for example, 35 tags fill pages of 16, 16 and 3.
	 */
	int maxTagNum = 16;//每页显示tag数
	private RelativeLayout []ll;
	private ArrayList<RelativeLayout> mViewList;
	private ListViewImgLoader[] mLoader;
	private ArrayList<View> dots;
	private List<PageDataInfo.RegisterPageTagData>	mUserTags;
	private GridView[] mFlowLayout;
	private LinearLayout dotgroup;
	ViewPager viewPager;
	ProgressDialog dialog;
	Handler mUIHandler = new Handler();
	String tagsId ="";
	boolean isFirstLoad = true;
	TextView cyt_bottom_text;
	TextView register_step;
	private OnLoginListener mOnLoginListener;
	PageDataInfo.LoginInfo mLoginInfo;
	/**
	 * viewPagerNum and lastTagNum are written on a worker thread in GetUserTags and read
	 * afterwards by handler and initChildViews.
	 */
	int viewPagerNum ;
	int lastTagNum;
	/**
	 * Set from the server's select count, lowered by one for each checked tag and raised for each
	 * unchecked one; the bottom button is enabled while it is zero or less.
	 */
	int mMinTags = -1;
	String mUrl;

	private OnTagCloseListener mTagCloseListener;
	private RegisterInformationPage.OnCloseListener mCloseListener;

	public void setLoginInfo(PageDataInfo.LoginInfo info) {
		mLoginInfo = info;
	}

	public void setTagCloseListener(OnTagCloseListener l) {
		mTagCloseListener = l;
	}
	
	public void setCloseListener(RegisterInformationPage.OnCloseListener l) {
		mCloseListener = l;
	}

	public interface OnTagCloseListener {
		public void onClose();
	}

	/**
	 * Builds the static layout, hides the keyboard and wires listeners; tags are fetched later, by
	 * setParams or setData, not here.
	 */
	public ChooseMytagPage(Context context) {
		super(context);

		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout)inflater.inflate(R.layout.choose_my_tag, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		addView(layout, params);
		Utils.hideInput((Activity)getContext());
		
		// NoBottomBar picks which tag cell layout Myadapter inflates.
		NoBottomBar = Utils.noBottomBar();
		
		goto_manage_tag = (LinearLayout)layout.findViewById(R.id.goto_manage_tag);
		goto_manage_tag.setEnabled(false);
		cyt_bottom_text = (TextView)layout.findViewById(R.id.cyt_bottom_text);
		
		pageTitle = (TextView)layout.findViewById(R.id.pageTitle);
		register_step = (TextView)layout.findViewById(R.id.register_step);
		tipsText = (TextView)layout.findViewById(R.id.tipsText);
		
		initialize();

		setPageType(PageType);
	}

	boolean NoBottomBar = true;

	@Override
	public void setParams(HashMap<String,String> values){
		// Both "step" and "cstep" must be numeric strings; Integer.valueOf throws
		// NumberFormatException if either is missing or malformed.
		int step = Integer.valueOf(values.get("step"));
		int c_step = Integer.valueOf(values.get("cstep"));
		mCurrentStep = step;
		mTotalStep = c_step;

		PageType = mCurrentStep == 3?IAM:ILIKE;

		setPageType(PageType);
		String stepstr = "";
		// The step label is shown only when both numbers are positive, e.g. 3 and 4 give "3/4";
		// otherwise it is cleared.
		if (mCurrentStep>0 && mTotalStep>0) {
			stepstr = mCurrentStep+"/"+mTotalStep;
		}
		register_step.setText(stepstr);
		new GetUserTags().execute(); 
	}

	/**
	 * Depends on back, which initialize assigns, so it is only usable after construction.
	 */
	public void allowClose(boolean allow) {
		mAllowClose = allow;
		back.setVisibility(mAllowClose?VISIBLE:INVISIBLE);
	}
	
	/**
	 * The next page is configured through this method by name, with callMethod("setData", ILIKE),
	 * which also starts its tag fetch.
	 */
	public void setData(int pagetype) {
		PageType = pagetype;
		setPageType(PageType);
		new GetUserTags().execute(); 
	}
	int mCurrentStep;
	int mTotalStep;

	public void setStep(int cstep, int total) {
		mCurrentStep = cstep;
		mTotalStep = total;
		String stepstr = "";
		if (mCurrentStep>0 && mTotalStep>0) {
			stepstr = mCurrentStep+"/"+mTotalStep;
		}
		register_step.setText(stepstr);
	}

	private void setPageType(int type) {
		if (type==IAM) {
			pageTitle.setText("我是");
			cyt_bottom_text.setText("下一步");
		}else {
			pageTitle.setText("我喜欢");
			cyt_bottom_text.setText("完成");
		}
	}
	Handler handler;

	final static int mCreateView = 291;
	void initialize() {
		String chooseTags = Configure.getchooseTagsUI();
		if (chooseTags!=null && chooseTags.length()>0) {
			tipsText.setText(chooseTags);
		}
		
		goto_manage_tag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUploadInfoSuccess) {
				if (mTotalStep==4) {
				}
				// The loaded page is configured by method name through callMethod, so each name
				// must match a public method on that page.
				IPage page = PageLoader.loadPage(1280327, mContext);
				AppContext.popup(page,true);
				page.callMethod("setData", ILIKE);
				page.callMethod("setStep", mCurrentStep + 1, mTotalStep);
				page.callMethod("setOnLoginListener", mOnLoginListener);
				// Closing the next page also closes this one and passes the close on to
				// mCloseListener if set.
				page.callMethod("setTagCloseListener", new OnTagCloseListener() {
					@Override
					public void onClose() {
						if (mCloseListener != null) {
							mCloseListener.onClose();
						}
						AppContext.close(ChooseMytagPage.this);
					}
					
				});
				page.callMethod("allowClose", mAllowClose);
				}else{
                 upLoadAndOpenNext();//上传tag，然后开启下一页
				}
			}
		});
		System.out.println("initialize");
		// Created on the thread running the constructor, so handleMessage runs there even though
		// mCreateView is sent from a worker thread.
		handler  = new Handler()
		{
			public void handleMessage(Message msg) {
				switch (msg.what)
		    	{
		    		case mCreateView:			
		    			// Ignores a late message that arrives after onClose has marked the page
		    			// dead.
		    			if (!isPageLive) return;	
		    			
		    			mFlowLayout=new GridView[viewPagerNum];    			
		    			ll = new RelativeLayout[viewPagerNum];
		    			mLoader = new ListViewImgLoader[viewPagerNum];
		    			mViewList = new ArrayList<RelativeLayout>();
		    			dots = new ArrayList<View>();
		    			for (int i = 0; i < viewPagerNum; i++) {		    				
		    				mFlowLayout[i] = new GridView(mContext);
		    				ll[i]= new RelativeLayout(mContext);				
		    				ll[i] = (RelativeLayout)inflater.inflate(R.layout.choose_mytag_viewpager, null);
		    				mLoader[i] = new ListViewImgLoader();
		    				// Each pager page gets its own loader with a 1 MB memory cache;
		    				// setimagedata selects the loader by page index.
		    				mLoader[i].setMemoryCacheSize(1048576);
		    				mLoader[i].setVisibleItemCount(20);
							mFlowLayout[i] = (GridView) ll[i].findViewById(R.id.mygrid);
		    				mFlowLayout[i].setGravity(Gravity.CENTER);
											
		    				mViewList.add(ll[i]);
						}
		  	
		    			dotgroup = (LinearLayout) layout.findViewById(R.id.dotgroup);
		    			viewPager = (ViewPager) layout.findViewById(R.id.myviewpager);
		    			viewPager.setAdapter(new ViewPageradapter(mViewList));
		    			viewPager.setPageTransformer(true, new AutoScrollViewPager.ZoomOutPageTransformer());
		    			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

						@Override
						public void onPageSelected(int position) {
							// oldPosition remembers which dot is highlighted so only that one is
							// switched back when the page changes.
							dots.get(oldPosition).setBackgroundResource(R.drawable.uncheck);
							dots.get(position).setBackgroundResource(R.drawable.check);
							oldPosition = position;
							currentItem = position;
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {}

						@Override
						public void onPageScrollStateChanged(int arg0) {}
					});
		                	// Dots must exist before initChildViews binds adapters, since both
		                	// rely on the lists built above.
		                	addDotToGroup();	    
							initChildViews();	
							break;
		    	}
			};
		};
		Mylistener mylistener = new Mylistener();
		back = (ImageView)layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		back.setVisibility(mAllowClose?VISIBLE:INVISIBLE);
	 }
	boolean isUploadInfoSuccess = false;
	ProgressDialog mProgressDialog;
	/**
	 * Shows a spinner, builds tagsId on the UI thread, then calls the service on a plain thread
	 * and posts the result back through mUIHandler.
	 */
	protected void upLoadAndOpenNext() {
      mProgressDialog = ProgressDialog.show(getContext(), "", "正在提交数据...");
      mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      mProgressDialog.show();
		getTagsCombo();
		System.out.println("tagsId->"+tagsId);

		new Thread(new Runnable() {
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("tag_id", tagsId);
				jsonObject.put("type", String.valueOf(PageType));
				final PageDataInfo.ResultMessage addTags = ServiceUtils.addTags(jsonObject);
				mUIHandler.post(new Runnable() {
					public void run() {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// A null result or a nonzero code shows a failure toast and leaves the
						// page open so the user can retry.
						if (addTags == null || addTags.code != 0) {
							DialogUtils.showToast(mContext, "添加标签失败", Toast.LENGTH_LONG, 0);
							return;
						}
						if (PageType == IAM) {
							if (addTags.attach != null && addTags.attach.length() > 0) {
								Configure.setAttach(addTags.attach);
							}
							Configure.saveConfig(getContext());
							isUploadInfoSuccess = true;
							if(mTotalStep==4)
							{
							}
							IPage page = PageLoader.loadPage(1280327, mContext);
							AppContext.popup(page,true);		
							page.callMethod("setLoginInfo", mLoginInfo);
							page.callMethod("setData", ILIKE);
							page.callMethod("setStep", mCurrentStep + 1, mTotalStep);
							page.callMethod("setOnLoginListener", mOnLoginListener);
							page.callMethod("setTagCloseListener", new OnTagCloseListener() {
								@Override
								public void onClose() {
									if (mCloseListener != null) {
										mCloseListener.onClose();
									}
									AppContext.close(ChooseMytagPage.this);
								}
								
							});
							page.callMethod("allowClose", mAllowClose);
							// With four steps in total this page closes itself once the next one
							// is open.
							if (mTotalStep==4) {
								AppContext.close(ChooseMytagPage.this);
							}
							
						}
						if (PageType == ILIKE) {
							if (mLoginInfo != null) {
								mLoginInfo.t_flag = "1";
								mLoginInfo = null;
							}
							
							Configure.setLoginTarget("login");
							Configure.setUserRule("*");
							Configure.saveConfig(getContext());
							if (mOnLoginListener != null) {
								mOnLoginListener.onLogin();
								return;
							}else {
								AppContext.close(ChooseMytagPage.this);
								Event.sendEvent(EventId.DO_SHARE_FRIEND_SHOW);
								if(mTagCloseListener!=null)
								mTagCloseListener.onClose();
							}                            
						}
					}
				});
			} catch (Exception e1) {}
			}
		}).start();
	}

	public void setOnLoginListener(OnLoginListener l) {
		mOnLoginListener = l;
	}
	/**
	 * 把选中的tag id 用逗号拼接成字符串。
	 */
	private void getTagsCombo(){

		// For selected ids "12" and "7" this yields "12,7"; with nothing selected it yields an
		// empty string.
		StringBuilder combo = new StringBuilder();
		for (int i=0; i < mCheckTags.size();i++) {
			combo.append(mCheckTags.get(i));

				if (i<(mCheckTags.size() - 1)) {
					combo.append(",");
				}
		}
		tagsId = combo.toString();
	}
	int oldPosition = 0;//用于指示器 
	int currentItem; //当前页面  


	private void doanimation() {
		TranslateAnimation  anim;
		// Slides the button in from a scaled offset of 98 below its place to its final position
		// over 500 ms.
		anim= new TranslateAnimation(
                0.0f, 0.0f, Utils.getRealPixel2(98), 0.0f);
		anim.setDuration(500);
		anim.setFillAfter(false);
		goto_manage_tag.startAnimation(anim);
	}
	/**
	 * 设置添加滑动点点 
	 */
	protected void addDotToGroup() {
		// Clears the dots of any earlier build and resets oldPosition so that the first dot
		// matches page 0.
		dotgroup.removeAllViews();
		oldPosition=0;
		//指示器
		for (int j = 0; j < viewPagerNum; j++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getRealPixel2(12), Utils.getRealPixel2(12));
			if (j > 0) {
				params.leftMargin = Utils.getRealPixel2(8);
			}
			View view = new View(mContext);
			if(j == 0){
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.check));
			}else{
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.uncheck));
			}
			// With a single page no indicator is drawn, because the dot's background is cleared.
			if (viewPagerNum==1) {
				view.setBackgroundDrawable(null);
			}
			dotgroup.addView(view, params);
			dots.add(view);

		}
	}
	
	
	/**
	 * 初始化GridView
	 */
	private void initChildViews() {
		
		// Each page i shows tags from 16*i up to 16*(i+1); when the last page is partial it ends
		// at 16*i + lastTagNum, e.g. 35 tags give a last range of 32 to 35.
		if (lastTagNum == maxTagNum) {
			for (int i = 0; i < viewPagerNum; i++) {
				int startIndex = maxTagNum * i;
				int endIndex = maxTagNum * (i + 1);
				Myadapter mAdapter = new Myadapter(startIndex,endIndex,i+1);
				mFlowLayout[i].setAdapter(mAdapter);
			}
		}else {
			for (int i = 0; i < viewPagerNum; i++) {
				if (i < viewPagerNum - 1) {
					int startIndex = maxTagNum * i;
					int endIndex = maxTagNum * (i+1);
					Myadapter mAdapter = new Myadapter(startIndex,endIndex,i+1);
					mFlowLayout[i].setAdapter(mAdapter);
				}	
				else {
					int startIndex = maxTagNum * i;
					int endIndex = maxTagNum * i + lastTagNum;
					Myadapter mAdapter = new Myadapter(startIndex,endIndex,i+1);
					mFlowLayout[i].setAdapter(mAdapter);
				}
			}
		}
	}
	class ViewHolder{
		ImageView imageView;
		TextView textView;
		RelativeLayout front_area;
		ImageView tag_bgk;
	}
	/**
	 * Shows the slice of mUserTags from mStartpos up to mEndpos; mPagenum is 1-based, so
	 * setimagedata receives mPagenum - 1 as the loader index.
	 */
	class Myadapter extends BaseAdapter{
		int mStartpos,mEndpos,mPagenum;

		Myadapter(int startpos,int endpos,int pagenum){
			mStartpos = startpos;
			mEndpos = endpos;
			mPagenum = pagenum;
		}
		@Override
		public int getCount() {
			return mEndpos - mStartpos;
		}

		@Override
		public Object getItem(int position) {
			return mUserTags.get(mStartpos + position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, android.view.ViewGroup parent) {
			// Cells are filled only when tags are loaded.
			if (mUserTags != null && mUserTags.size() > 0) {
				ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				if (NoBottomBar) {
				convertView  = (LinearLayout)inflater.inflate(R.layout.choose_tag_combo_nobottombar, null);
				holder.imageView = (ImageView)convertView.findViewById(R.id.tagimg);
				holder.textView = (TextView) convertView.findViewById(R.id.tagtxt);
				}else {
				convertView  = (LinearLayout)inflater.inflate(R.layout.choose_tag_combo, null);
				holder.imageView = (ImageView)convertView.findViewById(R.id.tagimg);
				holder.textView = (TextView) convertView.findViewById(R.id.tagtxt);						
				}	
				holder.front_area = (RelativeLayout)convertView.findViewById(R.id.front_area);
				holder.tag_bgk = (ImageView)convertView.findViewById(R.id.tag_bgk);
				convertView.setTag(holder);	
			}else {
				holder  = (ViewHolder)convertView.getTag();
			}
			if (PageType == IAM) {
				holder.tag_bgk.setBackgroundResource(R.drawable.choose_iam_tag_pink_bgk);
				holder.front_area.setBackgroundResource(R.drawable.choose_iam_tag_front_pink_color);
			}else {
				holder.tag_bgk.setBackgroundResource(R.drawable.choose_iam_tag_blue_bgk);
				holder.front_area.setBackgroundResource(R.drawable.choose_iam_tag_front_blue_color);
			}
				setimagedata(mUserTags.get(mStartpos+position).tag_img,holder.imageView,mPagenum - 1);
				holder.textView.setText(mUserTags.get(mStartpos+position).name);
				// The checked state lives in the tag's isCheck flag, so it belongs to the data
				// item and not to the recycled cell view.
				convertView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Unchecking removes the first matching id from mCheckTags and gives the
						// count back to mMinTags.
						if (mUserTags.get(mStartpos+position).isCheck) {
							for(String temp : mCheckTags){
								if(temp.equals(mUserTags.get(mStartpos+position).utag_id)){
									mCheckTags.remove(temp);
									mMinTags ++ ;
									break;
								}
								
							}
							holder.front_area.setVisibility(View.INVISIBLE);
							mUserTags.get(mStartpos+position).isCheck = false;
						}else{
							mCheckTags.add(mUserTags.get(mStartpos+position).utag_id);
							mUserTags.get(mStartpos+position).isCheck = true;
							mMinTags --;
							holder.front_area.setVisibility(View.VISIBLE);
						}
						
						// For example, with a server minimum of 3 the button enables on the third
						// checked tag and disables again if one is then unchecked.
						if(mMinTags<= 0){
							goto_manage_tag.setEnabled(true);
							goto_manage_tag.setBackgroundColor(0XFF96A8D0);
							cyt_bottom_text.setTextColor(0XFFFFFFFF);
						}else {
							goto_manage_tag.setEnabled(false);
							goto_manage_tag.setBackgroundColor(0XFFF0F0F0);
							cyt_bottom_text.setTextColor(0XFFD9D9D9);
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Serves prebuilt page views: instantiateItem returns the view itself as the key, so
	 * isViewFromObject compares by identity.
	 */
	class ViewPageradapter extends PagerAdapter {
		private ArrayList<RelativeLayout> mViewList;
		public ViewPageradapter(ArrayList<RelativeLayout> ViewList) {
			mViewList = ViewList;

		}

		public int getCount() {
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
			View view = mViewList.get(position);
			container.removeView(view);

		}

	}
		/**
		 * Only the back button is handled; it closes this page.
		 */
		class Mylistener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
					case R.id.back:
						setTag(true);
						IPage page = ChooseMytagPage.this;
						AppContext.close(page);
						break;
	
					default:
						break;
					}
				
			}
		}
/**
 * A null URL loads nothing; otherwise the loader for the given pager page fetches the image at a
 * scaled size of 100, keyed by the ImageView's hash code.
 */
public void setimagedata(final String imgUrl,final ImageView mOpusImage,int position){
		
		if (imgUrl != null) {
			mLoader[position].loadImage(mOpusImage.hashCode(), imgUrl, Utils.getRealPixel2(100),
					new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
						}
						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							// The URL check keeps a download that finishes late from replacing the
							// image of a cell that has since been rebound to another tag.
							if (imgUrl.equals(url)) {
								Bitmap bitmap = BitmapUtil.toRoundBitmap(bmp);
								mOpusImage.setImageBitmap(bitmap);
							}
							viewPager.setBackgroundColor(0XFFF0F0F0);
						}
					});
			}
		}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	@Override
	public boolean onBack() {
		return true;
	}
	boolean mAllowClose=true;
	boolean isPageLive = true;
	/**
	 * Drops the page's view references so the view tree can be freed after close.
	 */
	void releaseData () {
		dots=null;
		ll=null;
		mFlowLayout=null;
		mViewList=null;
	}
	@Override
	public void onClose() {
		// isPageLive is cleared first so that a queued mCreateView message does nothing; each
		// page's image loader is then closed.
		isPageLive = false;
		for (int i = 0; i<viewPagerNum;i++) {
			mLoader[i].close();
		}
		mContext=null;
		releaseData();
		super.onClose();
	}
	
	/**
	 * 获取mytagPage和ilike的标签数据 异步
	 * 
	 */
	class GetUserTags extends AsyncTask<Void, Void, PageDataInfo.RegisterPageTagInfo>{  
		   
	    @Override  
	    protected void onPreExecute() {  
        		dialog = new ProgressDialog(mContext);
				dialog.setMessage("正在努力加载...");
				dialog.setCancelable(true);
				dialog.show();
	        super.onPreExecute();  
	    }

		@Override  
	    protected PageDataInfo.RegisterPageTagInfo doInBackground(Void... params) {  
			JSONObject jsonObject = new JSONObject();
			try {							
				jsonObject.put("type", String.valueOf(PageType));
				Log.i("dev", "String.valueOf(PageType)->"+ String.valueOf(PageType));
			} catch (Exception e) {}
	        // The only request parameter is the page type.
	        return ServiceUtils.getRegisterTagList(jsonObject);
	    }  
	    @Override  
	    protected void onPostExecute (PageDataInfo.RegisterPageTagInfo result) {
			ArrayList<PageDataInfo.RegisterPageTagData> list = null;
			if (result!=null) {
				list = result.RegisterTags;
				// mMinTags takes the server's select value whenever a result arrives, even when
				// its tag list is empty.
				mMinTags = result.select;
			}
			if (dialog != null)
			dialog.dismiss();	
			// A null or empty tag list leaves the pager unbuilt.
			if (list == null) {
				return ;
			}else if (list != null) {
				if (list.size()>0){
					mUserTags = list;
					mUIHandler.post(new Runnable() {
						public void run() {						
							new Thread(new Runnable() {
								public void run() {
					                 if (mUserTags !=null) {
											// Works out the page count and the size of the last
											// page: 32 tags give 2 pages with 16 on the last, and
											// 35 tags give 3 pages with 3 on the last.
											if (mUserTags.size()%maxTagNum == 0) {
												viewPagerNum = mUserTags.size()/maxTagNum;	
												lastTagNum = maxTagNum;
											}else {
												viewPagerNum = mUserTags.size()/maxTagNum+1; //当前多余一页的时候
												lastTagNum = mUserTags.size() - (viewPagerNum - 1)*maxTagNum;
											}
					                	 handler.sendEmptyMessage(ChooseMytagPage.mCreateView);
									}
								}
							}).start();
						}
					});
				}
			super.onPostExecute(result);
			}
	    }  
	}
}
