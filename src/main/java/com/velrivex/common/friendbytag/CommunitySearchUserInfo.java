/*
 * Search page where the user types a keyword and sees matching users, loaded page by page from the
 * server. The single-context constructor slides the title bar in. Only after that animation ends
 * does it call initViews and post message 0x123, whose handler attaches a MergeAdapter of a header
 * view followed by the user list. Text edits and pull-up gestures start SearchUsersTask, and the
 * loading flag keeps at most one task running. A result for an outdated keyword is dropped and the
 * search is rerun for the current one. Back or cancel slides the title bar out, fades the page and
 * asks the navigator to close it.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppConfig;
import com.garnefen.circle.AppContext;
import cn.garmevio.res.ResourceIds;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.common.friendpage.DialogUtils;
import android.app.Activity;
import com.velrivex.common.statistics.ActionTracker;

/**
 * 社区搜索用户页面
 */
public class CommunitySearchUserInfo extends BasePage
{

	Handler handler;
	LinearLayout headerView;
	TextView titleText;
	PullupRefreshListview listView;
	ProgressDialog progressDialog;
	Context context;
	LayoutInflater inflater;
	LinearLayout rootView;
	LinearLayout titleBar;
	MergeAdapter adapter;
	ImageView clearButton;
	EditText searchEdit;
	private TextView cancelButton;
	private ListViewImgLoader imageLoader = new ListViewImgLoader();
	/**
	 * True while no search is in flight. Every path that starts a SearchUsersTask first sets it to
	 * false, and onSearchResult sets it back to true.
	 */
	boolean loading = true;
	UserAdapter searchAdapter;
	ArrayList<foodieData> users = new ArrayList<foodieData>();
	/**
	 * Next page to request, starting at 1. It is reset on each edit and advanced only after a
	 * non-empty result.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Current search text; it keeps its last value when the field is emptied.
	 */
	String keyword = "";
	String defaultTitle = "用户";

	public CommunitySearchUserInfo(Context context)
	{
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		rootView = (LinearLayout)inflater.inflate(ResourceIds.Layout2.community_search, null);
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(rootView, ll);
		titleBar = (LinearLayout)rootView.findViewById(ResourceIds.Id.searchTitleBar);

		// 滑动动画效果
		TranslateAnimation moveAnim = new TranslateAnimation(0, 0, -Utils.getRealPixel(150), 0);
		moveAnim.setDuration(500);
		moveAnim.setFillAfter(false);
		titleBar.startAnimation(moveAnim);
		moveAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0)
			{
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				// initViews must run before the message is sent, because initViews is what creates
				// the handler; until then handler is null.
				initViews();
				handler.sendEmptyMessage(0x123);
			}
		});
	}

	public CommunitySearchUserInfo(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CommunitySearchUserInfo(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		rootView = (LinearLayout)inflater.inflate(ResourceIds.Layout2.community_search, null);
		addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		titleBar = (LinearLayout)rootView.findViewById(ResourceIds.Id.searchTitleBar);
		// Unlike the single-argument constructor, no slide-in runs and no 0x123 message is posted,
		// so the adapter and pull-up listener set up by that handler are not attached on this
		// path.
		initViews();
	}

	void initViews()
	{
		ClickHandler clickHandler = new ClickHandler();
		imageLoader.setMemoryCacheSize(1024 * 1024);
		imageLoader.setVisibleItemCount(12);
		listView = (PullupRefreshListview)rootView.findViewById(ResourceIds.Id.all_info_list);
		searchEdit = (EditText)rootView.findViewById(ResourceIds.Id.searchText);
		clearButton = (ImageView)rootView.findViewById(ResourceIds.Id.clearText);
		clearButton.setOnClickListener(clickHandler);
		cancelButton = (TextView)rootView.findViewById(ResourceIds.Id.cancelBtn);
		cancelButton.setOnClickListener(clickHandler);
		AppConfig.applyTheme(searchEdit);
		searchEdit.addTextChangedListener(textWatcher);
		// Focus and the soft keyboard come up as soon as the views are ready.
		searchEdit.requestFocus();
		Utils.showInput(searchEdit);
		searchEdit.setHint("搜索用户");

		headerView = (LinearLayout)inflater.inflate(ResourceIds.Layout2.all_info_top, null);
		titleText = (TextView)headerView.findViewById(ResourceIds.Id.title_text);
		searchAdapter = new UserAdapter();
		// 处理更新结果
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == 0x123)
				{
					searchEdit.setText(keyword);
					titleText.setText(defaultTitle);
					// The header goes first, so list position 0 is the title and user i sits at
					// position i+1.
					adapter = new MergeAdapter();
					adapter.addView(headerView);
					adapter.addAdapter(searchAdapter);
					listView.setAdapter(adapter);
					// The list stays hidden until the text watcher sees a non-empty keyword.
					listView.setVisibility(View.INVISIBLE);
					listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener()
					{
						@Override
						public void onPullupRefresh()
						{
							// Loads the next page only when no search is in flight and a keyword
							// is set.
							if(loading && !TextUtils.isEmpty(keyword))
							{
								loading = false;
								new SearchUsersTask(keyword).execute();
								listView.isLoadingMore();
							}
						}
					});
				}
			}
		};
		listView.setCustomOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any scroll state change hides the keyboard; context must be an Activity for this
				// cast to succeed.
				Utils.hideInput((Activity) context);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});
		// 处理点击用户条目后的跳转，第 0 项是标题头
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Utils.hideInput((Activity) context);
				// With 3 users, positions 1 to 3 open users 0 to 2. Position 0 is the header, and
				// any position past 3 is ignored.
				if(users.size() > 0 && position > 0 && position <= users.size())
				{
					ActionTracker.track(ResourceIds.EventIds.遇见_搜索_点击用户);
					IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					AppContext.pageNavigator.openPage(page, 1);
					// The user id is passed only after the page has been opened.
					page.callMethod("setData", users.get(position - 1).userId);
				}
			}
		});
	}

	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Every edit restarts at page 1 with an empty list. If a search is still running, the
			// new keyword is stored and searched once that task returns.
			page = 1;
			users.clear();
			searchAdapter.notifyDataSetChanged();

			if(s.length() > 0)
			{
				keyword = s.toString();
				listView.setHasMore(true);
				listView.setVisibility(View.VISIBLE);
				if(loading && !TextUtils.isEmpty(keyword))
				{
					loading = false;
					new SearchUsersTask(keyword).execute();
					listView.isLoadingMore();
				}
			}
			else
			{
				listView.setHasMore(true);
				listView.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Holds a row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	public final class ViewHolder
	{
		public RoundedImageView avatar;
		public TextView nameText;
		public ImageView genderIcon;
		public TextView levelText;
		public TextView signText;
		public ImageView masterIcon;
	}

	class UserAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return users.size();
		}

		@Override
		public Object getItem(int position)
		{
			return users.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view to reuse.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(ResourceIds.Layout2.search_list_top_user_item,
						null);
				holder = new ViewHolder();
				holder.avatar = (RoundedImageView)convertView.findViewById(ResourceIds.Id.pic);
				holder.nameText = (TextView)convertView.findViewById(ResourceIds.Id.username);
				holder.genderIcon = (ImageView)convertView.findViewById(ResourceIds.Id.sex);
				holder.levelText = (TextView)convertView.findViewById(ResourceIds.Id.level);
				holder.signText = (TextView)convertView.findViewById(ResourceIds.Id.sign);
				holder.masterIcon = (ImageView)convertView.findViewById(ResourceIds.Id.master_sign);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			setimagedata(users.get(position).avatar, holder.avatar);
			holder.avatar.setCornerRadius(100);
			holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Highlights the keyword inside the user name.
			holder.nameText.setText(
					Utils.setHighLightText(users.get(position).username, keyword));
			// level must be a numeric string; Integer.parseInt throws NumberFormatException
			// otherwise.
			holder.levelText.setBackgroundResource(BitmapUtil.getCCLevelLv(Integer
					.parseInt(users.get(position).level)));
			holder.signText
					.setText(users.get(position).sign);
			// 判断性别显示不同图标
			if("男".equals(users.get(position).sex))
			{
				holder.genderIcon.setBackgroundDrawable(getResources().getDrawable(
						ResourceIds.Drawable2.user_male_icon));
			}
			else if("女".equals(users.get(position).sex))
			{
				holder.genderIcon.setBackgroundDrawable(getResources().getDrawable(
						ResourceIds.Drawable2.user_female_icon));
			}
			// Both branches set visibility, so a recycled row never keeps another user's badge.
			if("1".equals(users.get(position).kol))
			{
				holder.masterIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.masterIcon.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * 加载用户头像
	 * @param url 头像地址
	 * @param view 显示头像的控件
	 */
	public void setimagedata(final String url, final ImageView view)
	{
		// A null URL leaves the image view untouched.
		if(url != null)
		{
			/** 加载头像 **/
			imageLoader.loadImage(view.hashCode(), url, 150, new DnImg.OnDnImgListener()
			{
				@Override
				public void onProgress(String url, int position, int total)
				{
				}

				@Override
				public void onFinish(String loadedUrl, String filePath, final Bitmap bitmap)
				{
					// Applies the bitmap only when the finished download is the URL this call
					// asked for.
					if(url.equals(loadedUrl)) view.setImageBitmap(bitmap);
				}
			});
		}
	}

	class ClickHandler implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			int vid = v.getId();
			if(vid == ResourceIds.Id.cancelBtn)
			{
				// Cancel hides the keyboard and the list before the slide-out starts.
				Utils.hideInput((Activity) AppContext.mainContext);
				listView.setVisibility(View.INVISIBLE);
				slideOutAndClose();
			}
			else if(vid == ResourceIds.Id.clearText)
			{
				// Emptying the field goes through the text watcher, which resets paging and hides
				// the list.
				searchEdit.setText("");
			}
		}
	}

	/**
	 * Fetches one page for the keyword captured when the task was created. The page number comes
	 * from the shared page field, read on the background thread when the request runs.
	 */
	private class SearchUsersTask extends AsyncTask<Void, Void, ArrayList<foodieData>>
	{
		String _keyword;

		SearchUsersTask(String keyword)
		{
			_keyword = keyword;
		}

		@Override
		protected ArrayList<foodieData> doInBackground(Void... params)
		{
			JSONObject parameters = new JSONObject();
			try
			{
				parameters.put("key_word", _keyword);
				parameters.put("page", page);
				parameters.put("page_size", pageSize);
			}
			catch(JSONException e)
			{
				// A JSON error is only printed; the request still goes out with whatever
				// parameters were added.
				e.printStackTrace();
			}
			return ServiceUtils.getuserdata(parameters);
		}

		@Override
		protected void onPostExecute(ArrayList<foodieData> result)
		{
			onSearchResult(result);
		}

		protected void onSearchResult(ArrayList<foodieData> result)
		{
			// Runs on the UI thread through onPostExecute.
			listView.refreshFinish();
			loading = true;
			// Example: a search for ab is running when the user types abc. The watcher only stored
			// abc and reset page to 1, so here the ab result is dropped and abc is searched from
			// page 1.
			if(!closed && !_keyword.equals(keyword))
			{
				loading = false;
				new SearchUsersTask(keyword).execute();
				listView.isLoadingMore();
				return;
			}
			if(!closed)
			{
				if(result != null && result.size() > 0)
				{
					if(progressDialog != null) progressDialog.dismiss();
					listView.setFooterDividersEnabled(true);
					listView.setVisibility(View.VISIBLE);
					// New rows are appended and page advances, so the next pull-up asks for the
					// following page.
					users.addAll(result);
					page++;
					searchAdapter.notifyDataSetChanged();
					super.onPostExecute(result);
				}
				else
				{
					// The no-more-users toast appears only when nothing is listed yet. Either way,
					// further pull-up loading is switched off.
					if(!(users != null && users.size() > 0))
					{
						DialogUtils.showToast(context, "没有更多用户", Toast.LENGTH_SHORT);
					}
					listView.setFooterDividersEnabled(false);
					listView.setHasMore(false);
				}
			}
		}
	}

	/**
	 * Set only by onBack. Once it is true, returned results are no longer shown or chained into a
	 * new search.
	 */
	boolean closed = false;

	/*
	 * 滑动返回
	 */
	void slideOutAndClose()
	{
		// Slides the title bar 150 scaled pixels up over 300 ms and keeps it there. It then fades
		// the whole page over 200 ms, and only after the fade does it close the page through the
		// navigator.
		TranslateAnimation moveAnim = new TranslateAnimation(0, 0, 0, -Utils.getRealPixel(150));
		moveAnim.setDuration(300);
		moveAnim.setFillAfter(true);
		titleBar.startAnimation(moveAnim);
		moveAnim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation arg0)
			{

			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				AlphaAnimation aa = new AlphaAnimation(1, 0);
				aa.setDuration(200);
				rootView.startAnimation(aa);
				aa.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation arg0)
					{

					}

					@Override
					public void onAnimationRepeat(Animation arg0)
					{

					}

					@Override
					public void onAnimationEnd(Animation arg0)
					{
						AppContext.pageNavigator.closePage(CommunitySearchUserInfo.this);
					}
				});
			}
		});

	}

	@Override
	public void onClose()
	{
		if(imageLoader != null)
		{
			imageLoader.close();
		}
		// Hides the keyboard through the main context rather than this page's own context.
		Utils.hideInput((Activity) AppContext.mainContext);
		super.onClose();
	}

	@Override
	public boolean onBack()
	{
		if(listView != null)
		{
			listView.setVisibility(View.INVISIBLE);
		}
		// Keeps the slide-out from starting twice when back is pressed repeatedly.
		if(!closed)
		{
			closed = true;
			slideOutAndClose();
		}
		// Always consumes back; the page closes itself after the animations finish.
		return true;
	}
}
