/*
 * Shows a two-column tag picker. A background task loads the tag tree: its first-level tags become
 * a scrolling column of text rows, and the selected group's second-level tags fill a list.
 * Selecting a row copies that group into secondTag, which the adapter reads, and moves the
 * highlight. Each list row's button adds or deletes the tag on the server from a worker thread,
 * then updates mUserTags and addlist on the UI thread; a detail page opened from a row reports
 * back through a TAG_ADD_DEL event. When anything changed, leaving the page broadcasts addlist
 * with REFRESH_AFTER_EDIT_TAG.
 */
package com.gardenix.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.serverapi.PageDataInfo.UserTag;
import com.gardenix.ctrls.PullupRefreshListview;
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
import java.util.List;

public class ManageTagPage extends BasePage{
	/**
	 * Read once at construction; it is the user id sent with every add request.
	 */
	private String mUserId = Configure.getLoginUid();


	/**
	 * The user's current tags as given to GetTag. matchtag tests membership against it, and the
	 * handlers replace it with a new empty list when it is null or empty before editing.
	 */
	private List<UserTag> mUserTags;
	
	/**
	 * Static, so every instance shares one loader; initialize resets its cache size and visible
	 * count each time a page is built.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * First-level tags, each carrying its secondTags; filled from the first non-empty server
	 * result.
	 */
	private List<UserTag> data = new ArrayList<UserTag>();
	/**
	 * Backing list of MyTagAdapter. Only its contents are replaced, never the object, so
	 * notifyDataSetChanged is enough to show a new group.
	 */
	private List<UserTag> secondTag=new ArrayList<UserTag>();
	/**
	 * Starts as a copy of the user's tags, gains added tags and loses deleted ones, and is the
	 * payload broadcast when the page is left.
	 */
	private List<UserTag> addlist=new ArrayList<UserTag>();
	
	
	ImageView back;
	ImageView mypicture;
	
	ScrollView left_scroll;
	LinearLayout level_one_taglist;//一级标签
	LinearLayout level_two_taglist;//二级标签
	PullupRefreshListview taglistview;
	MyTagAdapter myTagAdapter;
	View div;

	Context mContext;LinearLayout layout;
	/**
	 * Child index of the highlighted first-level row; starts at 0 to match the row that
	 * addviewtotaglist highlights first.
	 */
	int curViewId=0;
    int curposition=0;
    Handler handler;
    boolean isChange = false;
    int lastViewId;
    ProgressDialog dialog;
    /**
     * Position of the last tapped list row, -1 until one is tapped; the TAG_ADD_DEL handler
     * indexes secondTag with it, so an item click must come first.
     */
    int curtagindex=-1;
	/**
	 * Inflates the layout and builds the page at once, whereas the one-argument constructor waits
	 * for its slide-in animation to end.
	 */
	public ManageTagPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.manege_tag,null);
		addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		this.mContext=context;	
		initialize(mContext);
		
	}

	public ManageTagPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.manege_tag,null);
		addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		this.mContext=context;
		initialize(mContext);
	}

	public ManageTagPage(Context context) {
		super(context);
		this.mContext=context;
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.manege_tag,null);
		
		 RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		 addView(this.layout,params);
		 this.setTag(true);
		TranslateAnimation aa = Utils.doInAnimation();
		 
		startAnimation(aa);
		// the page content is built once the slide-in animation has finished
		aa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				initialize(mContext);
			}
		});
		
	}
	
	/**
	 * Null or empty input leaves the earlier state alone. mUserTags keeps the caller's list object
	 * itself, so later edits also change that list, while addlist gets its own copy.
	 */
	public void GetTag(List<UserTag> mUserTag)
	{
		if(mUserTag!=null&&mUserTag.size()>0)
		{
			mUserTags=mUserTag;
			addlist.clear();
			for(UserTag userTag:mUserTag)
			{
				addlist.add(userTag);				
			}	
		}
	}
	
 
	/**
	 * Compares by tagName, although the removal loops elsewhere compare by tagId.
	 */
	protected boolean matchtag(String tagname) {		
		if(mUserTags!=null&&mUserTags.size()>0){
			for(int k=0;k<mUserTags.size();k++){
				if(mUserTags.get(k).tagName.equals(tagname)){
				    return true;
				}
			}
		}
		return false;
	}
	
	
	void initialize(Context context) {	
		
		level_one_taglist=(LinearLayout)layout.findViewById(R.id.level_one_taglist);
		level_two_taglist=(LinearLayout)layout.findViewById(R.id.level_two_taglist);
		taglistview=(PullupRefreshListview)layout.findViewById(R.id.taglistview);
		left_scroll=(ScrollView)layout.findViewById(R.id.left_scroll);
		myTagAdapter=new MyTagAdapter();
		div = layout.findViewById(R.id.div);
		mLoader.setMemoryCacheSize(1*1024*1024); 
		mLoader.setVisibleItemCount(20); 
		// Registered here and removed in onClose.
		Event.addListener(mEventListener);
		
		// msg.what is ignored, so any message builds the first-level column, attaches the adapter
		// and animates the list; ReqTagListTask sends it once secondTag is filled.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				div.setVisibility(View.VISIBLE);
				addviewtotaglist();
				taglistview.setAdapter(myTagAdapter);
				doanimation();
			};
		};		
		
		new ReqTagListTask(0).execute();
		
		 Mylistener mylistener = new Mylistener();
		 back = (ImageView)layout.findViewById(R.id.back);
		 back.setOnClickListener(mylistener);
				
		initListener(mContext);
		
		// Records curtagindex for the later TAG_ADD_DEL event and passes the row button's current
		// text, "+" or "-", as add_state to the opened page.
		taglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				curtagindex=position;
				TextView textView = (TextView)view.findViewById(R.id.sameinteresting);
				IPage page = PageLoader.loadPage(1280053, mContext);
				((XAlien)getContext()).popupPage(page, true);
				HashMap<String, String>params=new HashMap<String, String>();
				params.put("tagid", secondTag.get(position).tagId);
				params.put("tagname", secondTag.get(position).tagName);
				params.put("add_state", textView.getText().toString());
				
				page.callMethod("setParams", params);
			}
		});	

		// Created after the task starts, but onPostExecute runs on this UI thread only after
		// initialize returns, so dialog is set before the task dismisses it.
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在努力加载...");
		dialog.setCancelable(true);
		dialog.show();
	}	
	
	/**
	 * Replays the second-column entrance: a 100 px upward slide over 600 ms combined with a fade
	 * from 0.5 to full alpha over 800 ms. The false argument lets each animation keep its own
	 * interpolator.
	 */
	protected void doanimation() {
	
	  	level_two_taglist.getHeight();
	  	AnimationSet set=new AnimationSet(false);
	  	  TranslateAnimation animation=new TranslateAnimation(0, 0, 100, 0);	
	  	  animation.setDuration(600);
	  	  animation.setFillAfter(false);
	  	  set.addAnimation(animation);
	  	  AlphaAnimation aa=new AlphaAnimation(0.5f, 1);
	  	  aa.setDuration(800);
	  	  aa.setFillAfter(false);
	  	  set.addAnimation(aa);
	  	
	  	level_two_taglist.startAnimation(set); 
	}

	private void addviewtotaglist() {
		// Builds the column only once, so later handler messages do not add duplicate rows.
		if(level_one_taglist.getChildCount()<=0)
		{
			// A single animation object shared by every row, sliding each in from the left by one
			// row height.
			TranslateAnimation animation = new TranslateAnimation(-Utils.getRealPixel2(114), 0, 0, 0);
			animation.setDuration(800);
			animation.setFillAfter(false);
			animation.setInterpolator(new DecelerateInterpolator());
			 for(int i=0;i<data.size();i++)
			 {
				 final TextView view = new TextView(mContext);
				 LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(114));
				 view.setPadding(5, 5, 5, 5);
				 // The id doubles as an index into data and as the child index in
				 // level_one_taglist; both hold because rows are added in data order.
				 view.setId(i);
				 view.setText(data.get(i).tagName);
				 view.setTextColor(Color.BLACK);
				 view.setGravity(Gravity.CENTER);
				 view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
				 if(i==0)
				 {
					 view.setBackgroundColor(0xfff5f5f5);
				 }
				 else
				 {
					 view.setBackgroundColor(0xffffffff);
				 }
				 view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						curposition = v.getId();	
						
						secondTag.clear();
						for(UserTag uTag:data.get(curposition).secondTags)
						{
							secondTag.add(uTag);
						}
						myTagAdapter.notifyDataSetChanged();
						taglistview.setSelection(0);
						// The old highlight is cleared before the new one is set, so tapping the
						// already highlighted row clears and then restores it.
						lastViewId=curViewId;						
						TextView view2 = (TextView)level_one_taglist.getChildAt(lastViewId);
						view2.setBackgroundColor(0xffffffff);
						curViewId = v.getId();
						((TextView)v).setBackgroundColor(0xfff5f5f5);						
						
						// Posted so the row has a measured height. For example, id 3 with height
						// 100 gives (3-1)*102 + 60 = 264; row 0 gives a negative value, which is
						// clamped to 0.
						left_scroll.post(new Runnable() {							
							@Override
							public void run() {
								int scroll_distance = (v.getId()-1)*(v.getHeight() + 2) + (int)(v.getHeight()*0.6);
								left_scroll.smoothScrollTo(0, (scroll_distance > 0 ? scroll_distance : 0));
							}
						});
						
						doanimation();
					}
				 });	
				 level_one_taglist.addView(view,params);	
				 view.startAnimation(animation);
			 }
			
		} 
	}
	

	

	/**
	 * A null url leaves the placeholder in place. The url check in onFinish keeps a bitmap from
	 * being applied unless it belongs to the requested url.
	 */
	public void setimagedata(String imgUrl,final ImageView mOpusImage) {
		if(imgUrl!=null)
		{
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 300,new DnImg.OnDnImgListener() {
				
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
				}
				
				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					if(imgUrl.equals(url))
					{
						Bitmap bp = BitmapUtil.toRoundBitmap(bmp);
						mOpusImage.setImageBitmap(bp);
					}
				 }
			});		
		}	
	}

	
	/**
	 * Reads secondTag directly, so callers change that list and then notify.
	 */
	class MyTagAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return secondTag.size();
		}

		@Override
		public Object getItem(int position) {
			return secondTag.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder; 
			if(convertView==null)
			{
				convertView=LayoutInflater.from(mContext).inflate(R.layout.manage_tag_item, null);
				holder=new ViewHolder();
				holder.mypicture=(ImageView)convertView.findViewById(R.id.mypicture);
				holder.tagname=(TextView)convertView.findViewById(R.id.tagname);		
				holder.sameinteresting=(TextView)convertView.findViewById(R.id.sameinteresting);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder) convertView.getTag();
			}
			// The placeholder is set first so a recycled row does not keep the previous tag's
			// picture while its own loads.
			holder.mypicture.setImageBitmap(bmap);		
			setimagedata(secondTag.get(position).tagimg, holder.mypicture);
			holder.tagname.setText(secondTag.get(position).tagName);

			// The listener is replaced on every bind so it captures this row's position.
			holder.sameinteresting.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(final View v) {	
					if (ViewOnClickAction.viewOnClick(R.integer.我的_我的标签_管理我的兴趣tag_添加tag)) {
						// This handler is created on the UI thread, so the lists, button text and
						// background change there rather than on the worker thread.
						final UserTag tag = secondTag.get(position);
						// Add or delete is decided from the button text at click time.
						final boolean toAdd = "+".equals(((TextView)v).getText().toString().trim());
						final Handler handler = new Handler()
						{
							public void handleMessage(Message msg) {
								if(mUserTags==null||mUserTags.size()<=0){
									mUserTags = new ArrayList<UserTag>();
								}
								if(msg.what==291)//added
								{
									isChange = true;
									if(!matchtag(tag.tagName))
									{
										addlist.add(tag);
										mUserTags.add(tag);
									}
									((TextView)v).setText("-");
									((TextView)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.added_tag_img_selector));
								}
								else if (msg.what==564)//add
								{
									isChange = true;
									for(int j=0;j<mUserTags.size();j++)
									{
										if(tag.tagId.equals(mUserTags.get(j).tagId))
										{
											mUserTags.remove(mUserTags.get(j));
										}
									}
									for(int i=0;i<addlist.size();i++)
									{
										if(tag.tagId.equals(addlist.get(i).tagId))
										{
											addlist.remove(addlist.get(i));
										}
									}
									((TextView)v).setText("+");
									((TextView)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.add_tag_img_selector));
								}
							};
						};
						// Network calls run off the UI thread. A failed request sends no message,
						// so the button and both lists stay as they were.
						new Thread(new Runnable() {						
							@Override
							public void run() {
								if(toAdd){
									boolean reqAddTag = ReqData.reqAddTag(mUserId,tag.tagId);
									if(reqAddTag)
									{
										handler.sendEmptyMessage(291);
									}
								}else{
									boolean deleteTag = ReqData.toDeleteTag(tag.tagId);
									if(deleteTag)
									{
										handler.sendEmptyMessage(564);
									}
								}
							}
						}).start();
					}
				}
			});
			
			// Button state is recomputed on every bind from mUserTags, which is how
			// notifyDataSetChanged shows edits made elsewhere.
			if(matchtag(secondTag.get(position).tagName))
			{
				holder.sameinteresting.setText("-");
				holder.sameinteresting.setBackgroundDrawable(getResources().getDrawable(R.drawable.added_tag_img_selector));
			}
			else
			{
				holder.sameinteresting.setText("+");
				holder.sameinteresting.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_tag_img_selector));
			}

			return convertView;
		}
		
	}

	/**
	 * Broadcasts the edited tag list only when a change was recorded.
	 */
	@Override
	public boolean onBack() {		
		if(isChange)
		{
			Event.sendEvent(EventId.REFRESH_AFTER_EDIT_TAG, addlist);
		}
		return super.onBack();
	}

	 class ViewHolder
	 {
		 ImageView mypicture;
		 ImageView add;
		 TextView tagname;
		 TextView sameinteresting;
	 }
	   /**
	    * Pull-up ends at once and reports nothing more, since the whole tag list arrives in one
	    * request.
	    */
	   public void initListener(Context context)
		{
			
			taglistview.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
				
				@Override
				public void onPullupRefresh() {
					taglistview.refreshFinish();
					taglistview.setHasMore(false);
				}
			});
		}
	    /**
	     * Field initializers run before any constructor body here, so the placeholder exists when
	     * rows bind. All rows share this one bitmap, and onClose recycles it.
	     */
	    Bitmap bmap = BitmapFactory.decodeResource(getResources(),R.drawable.avatar_icon_default_bg) ;
		@Override
		public void onResume() {
			super.onResume();
						
		}
	
	/**
	 * Frees the placeholder, broadcasts changes as onBack does, and unregisters the event listener
	 * added in initialize.
	 */
	@Override
	public void onClose() {
		
		if(bmap!=null)
		{
			bmap.recycle();
		}
		if(isChange)
		{
			Event.sendEvent(EventId.REFRESH_AFTER_EDIT_TAG, addlist);
		}
		if(mEventListener != null)
			Event.removeListener(mEventListener);
		
		super.onClose();
	}
	
    /**
     * Handles TAG_ADD_DEL from the detail page. params[0] parsed as 1 means add and anything else
     * means delete, both applied to secondTag at curtagindex.
     */
    Event.OnEventListener mEventListener = new Event.OnEventListener() {
	
		
		@Override
		public void onEvent(EventId event, Object[] params) {
			switch(event)
            {
            case TAG_ADD_DEL:
            	int b = Integer.parseInt(params[0].toString());
            	if(mUserTags==null||mUserTags.size()<=0){
					mUserTags = new ArrayList<UserTag>();
				}
            	if(b == 1){// 添加兴趣标签
            		// Adds only when the name is not already present, so a repeated add event does
            		// not duplicate the tag.
            		if (!matchtag(secondTag.get(curtagindex).tagName)) {
            			isChange = true;
            			addlist.add(secondTag.get(curtagindex));
						mUserTags.add(secondTag.get(curtagindex));
					}
            	}else{// 删除兴趣标签
            		if(matchtag(secondTag.get(curtagindex).tagName)){
						isChange = true;
            			for(int j=0;j<mUserTags.size();j++)
            			{
            				if(secondTag.get(curtagindex).tagId.equals(mUserTags.get(j).tagId))
            				{
            					mUserTags.remove(mUserTags.get(j));
            				}
            			}
            			for(int i=0;i<addlist.size();i++)
            			{
            				if(secondTag.get(curtagindex).tagId.equals(addlist.get(i).tagId))
            				{
            					addlist.remove(addlist.get(i));
            				}
            			}
    				}
            	}
            	// Rebinds the rows so their buttons show the new state.
            	myTagAdapter.notifyDataSetChanged();
            	break;
            default:
            }
		}
	};
	
	/**
	 * Loads the tag tree on a worker thread and fills the page on the UI thread.
	 */
	class ReqTagListTask extends AsyncTask<Void, Void, List<UserTag>>
	{
		int mPosition;
				
		ReqTagListTask(int position)
		{
			mPosition = position;
		}
		
		@Override
		protected List<UserTag> doInBackground(Void... params) {			
			List<UserTag> reqTagListData = ReqData.reqTagListData();
			return reqTagListData;
		}
		
		@Override
		protected void onPostExecute(List<UserTag> result) {				
			
			taglistview.refreshFinish();

			if(dialog!=null)
			{
				dialog.dismiss();
			}
			
			if(result!=null&&result.size()>0)
			{				
				secondTag.clear();
				// data is taken only from the first non-empty result; later results only supply
				// secondTag.
				if(data.size()<=0)
				{
					data = result;
				}
				
				// mPosition picks which first-level group fills the list; initialize passes 0,
				// matching the row highlighted first.
				for(UserTag uTag:result.get(mPosition).secondTags)
				{
					secondTag.add(uTag);
				}				
				taglistview.setBackgroundColor(0xffffffff);		
				// The value 291 has no meaning to this handler; any message triggers the build.
				handler.sendEmptyMessage(291);		
				
				super.onPostExecute(result);
			}
			else{
				// On a null or empty result the dialog is still dismissed, but no columns are
				// built.
				taglistview.setHasMore(false);
			}	
		
		}
	}
	
	/**
	 * Closes this popup page when the back image is tapped.
	 */
	class Mylistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
                switch(v.getId()) {
                case R.id.back:
                        XAlien.main.closePopupPage(ManageTagPage.this);
                        break;
                }
       }
	}
}
