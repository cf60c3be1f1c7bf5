/*
 * Runs a full-screen search over tags, users, circles and threads. The constructor slides the
 * search bar in, and only when that animation ends does init build the list, the text watcher and
 * the click handlers, so most view fields are null until then. Each non-empty edit stores the
 * keyword and starts a GetDataTask that posts keyword, search type and login uid to
 * ServiceUtils.getsearchdata. Its onPostExecute on the UI thread rebuilds each section's rows and
 * toggles the "more" rows, which open separate result pages with the same keyword. Cancel or back
 * slides the bar up, fades the page and then closes it, and onClose stops the toast, the latest
 * task and the image loader.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.RoundedImageView;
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

/**
 * Page hosted by the framework through BasePage; code that can run before init, such as onBack,
 * has to cope with view fields that are still null.
 */
public class SearchPage extends BasePage {

	Mylistener mylistener;
	Context mContext;
	LinearLayout layout;
	ListView listView;
	LinearLayout listlayout;
	LinearLayout searchbar;
	ImageView clearText;
	EditText searchText;
	TextView cancelBtn;
	/**
	 * Row containers filled by the add* methods; each one is emptied at the start of its rebuild,
	 * so rows never pile up across searches.
	 */
	LinearLayout taglist, userlist, quanlist, threadlist;
	/**
	 * Whole sections; each is visible only while its latest result list holds at least one entry.
	 */
	LinearLayout tagarea, userarea, quanarea, threadarea;
	/**
	 * "More" rows; each is shown only when the server's matching more flag is set, and a click
	 * opens a full result page for the current keyword.
	 */
	RelativeLayout check_tag, check_user, check_quan, check_thread;
	boolean tagismore, userismore, quanismore, threadismore;
	LayoutInflater inflater;
	/**
	 * Latest non-null search result; onPostExecute replaces it and the rows are built from its
	 * lists.
	 */
	SearchData mSearchData;
	MergeAdapter mAdapter;
	Mybaseadapter mybaseadapter;
	InputMethodManager imm;

	/**
	 * One toast kept for the page, so repeated empty results update the same message instead of
	 * creating new ones.
	 */
	private Toast mToast = null;

	/**
	 * Loads row avatars and icons; configured in init and closed in onClose.
	 */
	private ListViewImgLoader mLoader = new ListViewImgLoader();

	/**
	 * Last non-empty query; used to highlight matches in every row and passed to the "more" pages.
	 * Emptying the field does not reset it.
	 */
	String keyword = "";
	final String uid = Configure.getLoginUid();

	public SearchPage(Context context) {
		super(context);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Inflated without a parent and then added with MATCH_PARENT params, so the search layout
		// fills the page.
		layout = (LinearLayout) inflater.inflate(R.layout.search_all, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		addView(layout, params);
		mylistener = new Mylistener();

		searchbar = (LinearLayout) layout.findViewById(R.id.searchbar);
		searchText = (EditText) layout.findViewById(R.id.searchText);
		clearText = (ImageView) layout.findViewById(R.id.clearText);
		clearText.setOnClickListener(mylistener);
		// The bar starts Utils.getRealPixel2(150) above its place and slides down to its own
		// layout position over 500 ms; with fill-after off it simply stays there.
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0,
				-Utils.getRealPixel2(150), 0);
		mTranslateAnimation.setDuration(500);
		mTranslateAnimation.setFillAfter(false);
		searchbar.startAnimation(mTranslateAnimation);
		// The rest of the page is set up once the search bar has slid in
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Deferred until the bar is in place, so the keyboard, the watcher and the list
				// only come up after the slide.
				init();
			}
		});
	}

	void init() {
		// Memory cache capped at 1 * 1024 * 1024 = 1,048,576.
		mLoader.setMemoryCacheSize(1 * 1024 * 1024);
		mLoader.setVisibleItemCount(9);
		// Empty result object, so mSearchData is not null before the first search returns.
		mSearchData = new SearchData();
		// The watcher is attached only here, so text typed before the slide-in ends starts no
		// search.
		searchText.addTextChangedListener(watcher);
		listView = (ListView) layout.findViewById(R.id.search_list);
		cancelBtn = (TextView) layout.findViewById(R.id.cancelBtn);
		Utils.showInput(searchText);
		cancelBtn.setOnClickListener(mylistener);

		// Header that holds the four result sections; the MergeAdapter puts it ahead of
		// mybaseadapter, so the sections scroll inside the same ListView.
		listlayout = (LinearLayout) inflater.inflate(R.layout.search_list_top,
				null);
		taglist = (LinearLayout) listlayout.findViewById(R.id.taglist);
		userlist = (LinearLayout) listlayout.findViewById(R.id.userlist);
		quanlist = (LinearLayout) listlayout.findViewById(R.id.quanlist);
		threadlist = (LinearLayout) listlayout.findViewById(R.id.threadlist);
		tagarea = (LinearLayout) listlayout.findViewById(R.id.tagarea);
		userarea = (LinearLayout) listlayout.findViewById(R.id.userarea);
		quanarea = (LinearLayout) listlayout.findViewById(R.id.quanarea);
		threadarea = (LinearLayout) listlayout.findViewById(R.id.threadarea);
		check_tag = (RelativeLayout) listlayout.findViewById(R.id.check_tag);
		check_tag.setOnClickListener(mylistener);
		check_user = (RelativeLayout) listlayout.findViewById(R.id.check_user);
		check_user.setOnClickListener(mylistener);
		check_quan = (RelativeLayout) listlayout.findViewById(R.id.check_quan);
		check_quan.setOnClickListener(mylistener);
		check_thread = (RelativeLayout) listlayout
				.findViewById(R.id.check_thread);
		check_thread.setOnClickListener(mylistener);

		mybaseadapter = new Mybaseadapter();

		mAdapter = new MergeAdapter();
		mAdapter.addView(listlayout);
		mAdapter.addAdapter(mybaseadapter);
		listView.setAdapter(mAdapter);
		listView.setDividerHeight(0);
		// Any change of scroll state, including the start of a drag, hides the keyboard so it does
		// not cover the results.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Utils.hideInput(AppContext.activity());
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
			}
		});

	}

	/**
	 * Sent as search_tag in every request; defaults to 1 and only affects searches started after
	 * setSearchType.
	 */
	int Type = 1;

	public void setSearchType(int tpye) {
		Type = tpye;
	}

	String defaultText = "搜索圈子、帖子、用户";

	/**
	 * Null or empty text falls back to defaultText. searchText is set in the constructor, so this
	 * can be called before init has run.
	 */
	public void setSearchDefaultText(String text) {
		if (text != null && text.length() > 0) {
			searchText.setHint(text + "");
		} else {
			searchText.setHint(defaultText + "");
		}
	}

	/**
	 * One listener shared by the clear, cancel and four "more" views, dispatched by view id.
	 */
	class Mylistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clearText:
				// Clearing the text runs the watcher's empty branch, which hides every section and
				// "more" row.
				searchText.setText("");
				break;
			case R.id.cancelBtn:

				Utils.hideInput(AppContext.activity());
				// Results vanish at once; downanimation then slides the bar up, fades the page and
				// closes it.
				listView.setVisibility(View.INVISIBLE);
				downanimation();

				break;
			case R.id.check_tag:
				// Each "more" row opens its page as a popup first and then passes the current
				// keyword through callMethod("setdata").
				IPage ipagetag = PageLoader.loadPage(
						PageLoader.PAGE_ALLINFO, mContext);
				AppContext.popup(ipagetag);
				ipagetag.callMethod("setdata", keyword);
				break;
			case R.id.check_user:
				IPage ipageuser = PageLoader.loadPage(
						PageLoader.PAGE_SEARCHUSERINFO, mContext);
				AppContext.popup(ipageuser);
				ipageuser.callMethod("setdata", keyword);
				break;
			case R.id.check_quan:
				IPage ipagequan = PageLoader.loadPage(
						PageLoader.PAGE_SEARCHQUANINFO, mContext);
				AppContext.popup(ipagequan);
				ipagequan.callMethod("setdata", keyword);
				break;
			case R.id.check_thread:
				IPage ipagethread = PageLoader.loadPage(
						PageLoader.PAGE_SEARCHTHREADINFO, mContext);
				AppContext.popup(ipagethread);
				ipagethread.callMethod("setdata", keyword);
			default:
				break;
			}

		}
	}

	/**
	 * Holds only the most recently started search; onClose cancels this one.
	 */
	GetDataTask mDataTask = null;

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each edit that leaves text starts a new request. Typing "abc" one key at a time
			// fires three tasks, for "a", "ab" and "abc", and each one applies its own result when
			// it completes.
			if (s.length() > 0) {
				keyword = s.toString();
				listView.setVisibility(View.VISIBLE);
				mDataTask=new GetDataTask(s.toString());
				mDataTask.execute();
			} else {
				// Empty text hides the sections and "more" rows but leaves listView visible and
				// keyword unchanged.
				tagarea.setVisibility(View.GONE);
				userarea.setVisibility(View.GONE);
				quanarea.setVisibility(View.GONE);
				threadarea.setVisibility(View.GONE);
				check_tag.setVisibility(View.GONE);
				check_user.setVisibility(View.GONE);
				check_quan.setVisibility(View.GONE);
				check_thread.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Runs one search off the UI thread and applies the result to the header sections on the UI
	 * thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, SearchData> {
		String text;

		GetDataTask(String text) {
			this.text = text;
		}

		@Override
		protected SearchData doInBackground(Void... params) {
			// A JSONException from put is only logged, so the request still goes out with whatever
			// fields were already set.
			JSONObject postJson = new JSONObject();
			try {

				postJson.put("key_word", text);
				postJson.put("search_tag", String.valueOf(Type));
				// The login uid is read again for each request rather than taken from the uid
				// field.
				postJson.put("user_id", Configure.getLoginUid());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ServiceUtils.getsearchdata(postJson);
		}

		@Override
		protected void onPostExecute(SearchData result) {
			// A null result leaves the previous result and every view as they were.
			if (result != null) {
				mSearchData = result;
				// When all four lists are null or empty, the "no content" toast appears; the
				// branches below still run and hide all four sections.
				if ((mSearchData.tags == null || mSearchData.tags.size() <= 0)
						&& (mSearchData.users == null || mSearchData.users
								.size() <= 0)
						&& (mSearchData.quans == null || mSearchData.quans
								.size() <= 0)
						&& (mSearchData.threads == null || mSearchData.threads
								.size() <= 0)) {
					if (mToast == null) {
						mToast = Toast.makeText(mContext, "没有内容，换个词搜索试试",
								Toast.LENGTH_SHORT);
					} else {
						mToast.setText("没有内容，换个词搜索试试");
						mToast.setDuration(Toast.LENGTH_SHORT);
					}
					mToast.show();
				}
				// Each section is shown exactly when its list is non-empty, and then its rows are
				// rebuilt from that list.
				if (mSearchData.tags != null && mSearchData.tags.size() > 0) {
					tagarea.setVisibility(View.VISIBLE);
					addtotaglist(mSearchData.tags);
				} else {
					tagarea.setVisibility(View.GONE);
				}
				if (mSearchData.users != null && mSearchData.users.size() > 0) {
					userarea.setVisibility(View.VISIBLE);
					addtouserlist(mSearchData.users);
				} else {
					userarea.setVisibility(View.GONE);
				}
				if (mSearchData.quans != null && mSearchData.quans.size() > 0) {
					quanarea.setVisibility(View.VISIBLE);

					addtoquanlist(mSearchData.quans);
				} else {
					quanarea.setVisibility(View.GONE);
				}
				if (mSearchData.threads != null && mSearchData.threads.size() > 0) {
					threadarea.setVisibility(View.VISIBLE);

					addtothreadlist(mSearchData.threads);
				} else {
					threadarea.setVisibility(View.GONE);
				}

				// The "more" rows follow the server flags on their own, whether or not the
				// matching list has entries.
				tagismore = mSearchData.moretag;
				userismore = mSearchData.moreuser;
				quanismore = mSearchData.morequan;
				threadismore = mSearchData.morethread;
				if (tagismore) {
					check_tag.setVisibility(View.VISIBLE);
				} else {
					check_tag.setVisibility(View.GONE);
				}
				if (userismore) {
					check_user.setVisibility(View.VISIBLE);
				} else {
					check_user.setVisibility(View.GONE);
				}
				if (quanismore) {
					check_quan.setVisibility(View.VISIBLE);
				} else {
					check_quan.setVisibility(View.GONE);
				}
				if (threadismore) {
					check_thread.setVisibility(View.VISIBLE);
				} else {
					check_thread.setVisibility(View.GONE);
				}

				mybaseadapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Rebuilds taglist with one row per tag, each Utils.getRealPixel(133) high, with a round image
	 * and the name highlighted by keyword. mtags must not be null; onPostExecute calls this only
	 * with a non-empty list. A click hides the keyboard, counts the event and opens the tag page
	 * with tagid and tagname.
	 */
	public void addtotaglist(ArrayList<PageDataInfo.UserTag> mtags) {
		taglist.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout[] layout = new LinearLayout[mtags.size()];
		for (int i = 0; i < mtags.size(); i++) {
			layout[i] = (LinearLayout) inflater.inflate(
					R.layout.search_list_top_item, null);
			layout[i]
					.setBackgroundResource(R.drawable.items_layout_bgk_selector);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					Utils.getRealPixel(133));

			RoundedImageView imageView = (RoundedImageView) layout[i]
					.findViewById(R.id.pic);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			setimagedata(mtags.get(i).tagimg, imageView);
			imageView.setCornerRadius(100f);
			// Copied into finals so that each row's click listener keeps its own tag's values
			// rather than the loop's last ones.
			final String tagid = mtags.get(i).tagId;
			final String tagname = mtags.get(i).tagName;

			TextView textView = (TextView) layout[i].findViewById(R.id.dec);
			textView.setText(Utils.setHighLightText(mtags.get(i).tagName,
					keyword));
			taglist.addView(layout[i], params);

			// The last row hides its divider, so a list of three shows dividers under the first
			// two rows only.
			if (i == mtags.size() - 1) {
				layout[i].findViewById(R.id.divider).setVisibility(View.GONE);
			}

			layout[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.hideInput(AppContext.activity());
					// Counts the tap under a fixed integer resource id; the user and thread rows
					// do the same with their own ids.
					TongJi.add_using_count_id(R.integer.遇见_搜索_点击兴趣);
					IPage tagPage = PageLoader.loadPage(
							PageLoader.PAGE_GETONETAG, getContext());
					AppContext.popup(tagPage, true);
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("tagid", tagid);
					data.put("tagname", tagname);
					tagPage.callMethod("setParams", data);
				}
			});
		}

	}

	/**
	 * Rebuilds userlist with one Utils.getRealPixel(133)-high row per user, showing avatar, badge,
	 * highlighted name, sex icon, level and sign; a click opens that user's page with their
	 * userId.
	 */
	public void addtouserlist(ArrayList<foodieData> musers) {
		userlist.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout[] layout = new LinearLayout[musers.size()];
		for (int i = 0; i < musers.size(); i++) {
			layout[i] = (LinearLayout) inflater.inflate(
					R.layout.search_list_top_user_item, null);
			layout[i]
					.setBackgroundResource(R.drawable.items_layout_bgk_selector);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					Utils.getRealPixel(133));

			RoundedImageView imageView = (RoundedImageView) layout[i]
					.findViewById(R.id.pic);
			setimagedata(musers.get(i).avatar, imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setCornerRadius(100f);

			ImageView master_sign = (ImageView) layout[i]
					.findViewById(R.id.master_sign);
			// The badge is shown only when kol is exactly "1"; any other value, null included,
			// hides it.
			if ("1".equals(musers.get(i).kol)) {
				master_sign.setVisibility(View.VISIBLE);
			} else {
				master_sign.setVisibility(View.GONE);
			}

			// This row's user id, captured for the click listener; it shadows the page's uid field
			// inside this loop.
			final String uid = musers.get(i).userId;

			TextView name = (TextView) layout[i].findViewById(R.id.username);
			name.setText(Utils.setHighLightText(musers.get(i).username, keyword));

			ImageView sex = (ImageView) layout[i].findViewById(R.id.sex);
			// Only these two exact strings choose the male or female icon; any other value leaves
			// the icon view's background untouched.
			if ("男".equals(musers.get(i).sex)) {
				sex.setBackgroundDrawable(SearchPage.this.getResources()
						.getDrawable(R.drawable.user_male_icon));
			} else if ("女".equals(musers.get(i).sex)) {
				sex.setBackgroundDrawable(SearchPage.this.getResources()
						.getDrawable(R.drawable.user_female_icon));
			}

			TextView level = (TextView) layout[i].findViewById(R.id.level);
			// level must be a decimal integer string, because Integer.parseInt throws on null or
			// on any other text.
			level.setBackgroundResource(BitmapUtil
					.getCCLevelLv(Integer.parseInt(musers.get(i).level)));

			TextView sign = (TextView) layout[i].findViewById(R.id.sign);
			sign.setText(musers.get(i).sign);

			userlist.addView(layout[i], params);

			if (i == musers.size() - 1) {
				layout[i].findViewById(R.id.divider).setVisibility(View.GONE);
			}

			layout[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.hideInput(AppContext.activity());
					TongJi.add_using_count_id(R.integer.遇见_搜索_点击用户);
					IPage mUserPage;
					mUserPage = PageLoader.loadPage(
							PageLoader.PAGE_SOMEONE, getContext());
					AppContext.popup(mUserPage);
					mUserPage.callMethod("setData", uid);
				}
			});

		}

	}

	/**
	 * Rebuilds quanlist with one row per circle. Images use corner radius 15 here instead of 100,
	 * so circle icons keep a rounded-square look. A click opens the circle page with quan_id
	 * parsed as an int.
	 */
	public void addtoquanlist(ArrayList<CircleInfo.Circlemessage> mquans) {
		quanlist.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout[] layout = new LinearLayout[mquans.size()];
		for (int i = 0; i < mquans.size(); i++) {
			layout[i] = (LinearLayout) inflater.inflate(
					R.layout.search_list_top_quan_item, null);
			layout[i]
					.setBackgroundResource(R.drawable.items_layout_bgk_selector);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					Utils.getRealPixel(133));

			RoundedImageView imageView = (RoundedImageView) layout[i]
					.findViewById(R.id.pic);
			setimagedata(mquans.get(i).quan_icon, imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setCornerRadius(15f);

			final String cid = mquans.get(i).quan_id;

			TextView textView = (TextView) layout[i].findViewById(R.id.dec);
			textView.setText(Utils
					.setHighLightText(mquans.get(i).name, keyword));
			quanlist.addView(layout[i], params);

			if (i == mquans.size() - 1) {
				layout[i].findViewById(R.id.divider).setVisibility(View.GONE);
			}

			layout[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.hideInput(AppContext.activity());
					IPage circleHome = PageLoader.loadPage(
							PageLoader.PAGE_CIRCLENOTE, getContext());
					AppContext.popup(circleHome, true);
					// quan_id must parse as an int, otherwise the click throws
					// NumberFormatException.
					circleHome.callMethod("getCircleId", Integer.parseInt(cid));
				}
			});
		}

	}

	/**
	 * Rebuilds threadlist with one Utils.getRealPixel(141)-high row per thread, showing the
	 * highlighted title, the post count and the view count; a click opens the thread page with
	 * thread_id converted to an Integer.
	 */
	public void addtothreadlist(ArrayList<CircleInfo.MyThreadInfomation> mthreads) {
		threadlist.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout[] layout = new LinearLayout[mthreads.size()];
		for (int i = 0; i < mthreads.size(); i++) {
			layout[i] = (LinearLayout) inflater.inflate(
					R.layout.search_list_item, null);
			layout[i]
					.setBackgroundResource(R.drawable.items_layout_bgk_selector);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					Utils.getRealPixel(141));

			TextView content_title = (TextView) layout[i]
					.findViewById(R.id.content_title);
			content_title.setText(Utils.setHighLightText(
					mthreads.get(i).title, keyword));

			final String tid = mthreads.get(i).thread_id;

			TextView comment_num = (TextView) layout[i]
					.findViewById(R.id.comment_num);
			comment_num.setText(mthreads.get(i).post_count);

			TextView scan_num = (TextView) layout[i]
					.findViewById(R.id.scan_num);
			scan_num.setText(mthreads.get(i).view_count);
			threadlist.addView(layout[i], params);

			if (i == mthreads.size() - 1) {
				layout[i].findViewById(R.id.divider).setVisibility(View.GONE);
			}

			layout[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.hideInput(AppContext.activity());
					TongJi.add_using_count_id(R.integer.遇见_搜索_点击帖子);
					IPage thread = PageLoader.loadPage(
							PageLoader.PAGE_REPLAYETOPIC, mContext);
					AppContext.popup(thread, true);
					thread.callMethod("getThreadID", Integer.valueOf(tid));
				}
			});
		}

	}

	/**
	 * A null URL loads nothing. Requests are keyed by the ImageView's hash code with size 150, and
	 * the bitmap is set only when the finished URL equals the one requested here.
	 */
	public void setimagedata(String imgUrl, ImageView mOpusImage) {
		if (imgUrl != null) {
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 150,
					new DnImg.OnDnImgListener() {

						@Override
						public void onProgress(String url, int downloadedSize,
								int totalSize) {
						}

						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							if (imgUrl.equals(url)) {
								mOpusImage.setImageBitmap(bmp);
							}

						}

					});
		}

	}

	@Override
	public void onClose() {
		// Teardown: dismiss the toast and the keyboard, cancel the latest search, close the image
		// loader, then let BasePage finish closing.
		if (mToast != null) {
			mToast.cancel();
		}
		Utils.hideInput(AppContext.activity());
		if (mDataTask != null) {
			mDataTask.cancel(true);
		}
		if (mLoader != null) {
			mLoader.close();
		}
		super.onClose();
	}

	class Mybaseadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_list_item, null);
				mViewHolder = new ViewHolder();

				mViewHolder.content_title = (TextView) convertView
						.findViewById(R.id.content_title);
				mViewHolder.comment_num = (TextView) convertView
						.findViewById(R.id.comment_num);
				mViewHolder.scan_num = (TextView) convertView
						.findViewById(R.id.scan_num);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();

			}

			mViewHolder.content_title.setText(Utils.setHighLightText(
					mSearchData.threads.get(position).title, keyword));
			mViewHolder.comment_num
					.setText(mSearchData.threads.get(position).post_count);
			mViewHolder.scan_num
					.setText(mSearchData.threads.get(position).view_count);
			return convertView;
		}

	}

	class ViewHolder {
		TextView content_title;
		TextView comment_num;
		TextView scan_num;

	}

	/**
	 * True until the first back press starts the closing animation.
	 */
	boolean isfinsh = true;

	@Override
	public boolean onBack() {
		// listView is null until init runs at the end of the slide-in animation.
		if (null != listView) {
			listView.setVisibility(View.INVISIBLE);
		}
		// Only start the closing animation once
		if (isfinsh) {
			downanimation();
			isfinsh = false;
		}

		// Back is always consumed; the page closes itself once downanimation finishes.
		return true;
	}

	/**
	 * Slides the bar up by Utils.getRealPixel2(150) over 300 ms and holds it there with
	 * fill-after. Only when that ends does the whole layout fade out over 200 ms, and only after
	 * the fade does AppContext.close remove the page.
	 */
	void downanimation() {
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0, 0,
				-Utils.getRealPixel2(150));
		mTranslateAnimation.setDuration(300);
		mTranslateAnimation.setFillAfter(true);
		searchbar.startAnimation(mTranslateAnimation);
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
				aa.setDuration(200);
				layout.startAnimation(aa);
				aa.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						AppContext.close(SearchPage.this);

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});

			}
		});
	}

	/**
	 * Dims a touched view to half opacity on down and restores it on up, cancel or outside;
	 * returning false lets the click handling still run.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				v.setAlpha(1.0f);
				break;
			default:
				break;
			}
			return false;
		}
	};

}
