/*
 * Shows a two-level tag picker for the logged-in user: a left column of first-level tags, and a
 * list of the second-level tags under the selected one, where each row has a +/- button that adds
 * or removes the tag through background requests. initialize wires the views, registers
 * mEventListener and starts ReqTagListTask. Its result fills data and secondTag, and the handler
 * then builds the left column and attaches MyTagAdapter. mUserTags holds the tags the user already
 * has and drives each button through matchtag, and addlist mirrors it and is broadcast on close
 * when isChange is set. setPageType and GetTag must run before initialize, which reads PageType
 * and, through addviewtotaglist, mTagLists.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.EditTagInfo;
import com.velrivex.common.serverapi.PageDataInfo.TagList;
import com.velrivex.common.serverapi.PageDataInfo.UserTag;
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
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageTagPage extends BasePage {
	/**
	 * Read once, when the page is built, and sent only with non-private add requests.
	 */
	private String mUserId = Configure.getLoginUid();
	/**
	 * Tags the user already owns. GetTag points this at the very list inside the TagList it
	 * receives, so adds and removes here also change that TagList object.
	 */
	private List<UserTag> mUserTags;
	LayoutInflater inflater;
	LinearLayout layout;
	ListView taglistview;
	View div;
	MyTagAdapter myTagAdapter;
	/**
	 * First-level tags from the first request. onPostExecute replaces it only while it is still
	 * empty.
	 */
	private List<UserTag> data = new ArrayList<UserTag>();
	private List<UserTag> secondTag = new ArrayList<UserTag>();
	/**
	 * One flag per row of secondTag, kept index-aligned: every add to secondTag adds a false here,
	 * and both are cleared together.
	 */
	private ArrayList<Boolean> secondTagIsPress = new ArrayList<Boolean>();
	/**
	 * Copy of the user's tags that is broadcast with REFRESH_AFTER_EDIT_TAG in onClose.
	 */
	private List<UserTag> addlist = new ArrayList<UserTag>();
	Handler handler;
	ScrollView left_scroll;
	LinearLayout level_one_taglist;
	LinearLayout level_two_taglist;
	Context mContext;
	/**
	 * curViewId is the index of the highlighted child in level_one_taglist; lastViewId keeps the
	 * previous one so its background can be reset to white.
	 */
	int lastViewId;
	int curViewId = 0;
	int curposition = 0;
	/**
	 * Row last tapped in the list; the TAG_ADD_DEL event acts on secondTag at this index.
	 */
	int curtagindex = -1;
	TextView to_gexing;
	ImageView back;
	TextView pageTitle;
	ImageView mypicture;
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	boolean isChange = false;
	ProgressDialog dialog;
	/**
	 * PageType is also sent as the request type and chooses the title, the button colour and which
	 * character page to open.
	 */
	final int IAM = 2, ILIKE = 1;
	int PageType = IAM;
	boolean isHasGeXingTag = false;
	/**
	 * True when the selected first-level tag has isPrivate "yes", or is one added by
	 * REFRESH_MANAGE_TAG. It picks the private request calls and the isPrivate value written on
	 * add.
	 */
	boolean isAtGeXing = false;
	/**
	 * Cleared first in onClose, so events and handler messages that arrive later do nothing.
	 */
	boolean isPageLive = true;
	private TagList mTagLists;

	/**
	 * initialize is deferred until the entry animation ends, so setPageType and GetTag, if called
	 * right after construction, take effect first.
	 */
	public ManageTagPage(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.manege_tag, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, params);
		setTag(true);
		TranslateAnimation animation = Utils.doInAnimation();
		startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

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

	public ManageTagPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Layout-inflation path: initialize runs at once, with no entry animation.
	 */
	public ManageTagPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.manege_tag, null);
		addView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		initialize(mContext);
	}

	public void GetTag(TagList mTag, int Type) {
		mTagLists = mTag;
		ArrayList<UserTag> mUserTag;
		if (Type == IAM) {
			mUserTag = (ArrayList<UserTag>) mTag.mImTagList;
		} else {
			mUserTag = (ArrayList<UserTag>) mTag.mLikeTagList;
		}
		if (mUserTag != null && mUserTag.size() > 0) {
			mUserTags = mUserTag;
			addlist.clear();
			for (UserTag usertag : mUserTag) {
				addlist.add(usertag);
			}
		}
	}

	/**
	 * TAG_ADD_DEL comes back from the single-tag page opened by a row click. params[0] equal to 1
	 * means add, and any other value means remove. An add happens only if no owned tag has that
	 * name, and a remove only if one does, so repeats change nothing.
	 */
	Event.OnEventListener mEventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId event, Object[] params) {
			if (isPageLive) {
				if (event == EventId.TAG_ADD_DEL) {
					int addFlag = Integer.parseInt(params[0].toString());
					if (mUserTags == null || mUserTags.size() <= 0) {
						mUserTags = new ArrayList<PageDataInfo.UserTag>();
					}
					if (addFlag == 1) {
						if (!matchtag(secondTag.get(curtagindex).tagName)) {
							isChange = true;
							if (isAtGeXing) {
								// The tag object itself is marked, so the same instance placed in
								// addlist and mUserTags carries the flag.
								secondTag.get(curtagindex).isPrivate = "yes";
							} else {
								secondTag.get(curtagindex).isPrivate = "no";
							}
							addlist.add(secondTag.get(curtagindex));
							mUserTags.add(secondTag.get(curtagindex));
						}
					} else {
						if (matchtag(secondTag.get(curtagindex).tagName)) {
							isChange = true;
							for (int j = 0; j < mUserTags.size(); j++) {
								if (secondTag.get(curtagindex).tagId
										.equals(mUserTags.get(j).tagId)) {
									mUserTags.remove(mUserTags.get(j));
								}
							}

							for (int i = 0; i < addlist.size(); i++) {
								if (secondTag.get(curtagindex).tagId
										.equals(addlist.get(i).tagId)) {
									addlist.remove(addlist.get(i));
								}
							}
						}
					}
					// Rebuilding the rows re-runs matchtag, which flips the row's +/- button.
					myTagAdapter.notifyDataSetChanged();
				}

				// Appends one extra first-level entry for the given tag. Its view tag is the child
				// count before the add, which is the new child's index, and so matches what
				// getChildAt uses for highlighting.
				if (event == EventId.REFRESH_MANAGE_TAG && isPageLive) {
					final UserTag mTag = (UserTag) params[0];
					TextView view = new TextView(mContext);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(114));
					view.setTag(level_one_taglist.getChildCount());
					view.setPadding(5, 5, 5, 5);
					view.setText(mTag.tagName);
					view.setTextColor(Color.BLACK);
					view.setGravity(Gravity.CENTER);
					view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					view.setBackgroundColor(Color.WHITE);
					// While such an entry exists, the button that opens the character page is
					// dimmed and disabled.
					to_gexing.setAlpha(0.5f);
					to_gexing.setEnabled(false);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							curposition = (Integer) v.getTag();
							secondTag.clear();
							secondTagIsPress.clear();
							// This entry always lists only the first second-level tag of the
							// event's tag.
							secondTag.add(mTag.secondTags.get(0));
							secondTagIsPress.add(false);
							isAtGeXing = true;
							myTagAdapter.notifyDataSetChanged();
							taglistview.setSelection(0);
							lastViewId = curViewId;
							((TextView) level_one_taglist
									.getChildAt(lastViewId))
									.setBackgroundColor(Color.WHITE);
							curViewId = (Integer) v.getTag();
							((TextView) v).setBackgroundColor(0xfff5f5f5);
							// Posted so it runs after layout, when v has a height. It leaves the
							// previous entry and a bit more visible: with height 100 and curViewId
							// 3, the distance is 2*102+60=264; with curViewId 0 it is -102+60=-42,
							// which is clamped to 0.
							left_scroll.post(new Runnable() {
								public void run() {
									int scroll_distance = (curViewId - 1)
											* (v.getHeight() + 2)
											+ (int) (v.getHeight() * 0.6);
									left_scroll
											.smoothScrollTo(
													0,
													scroll_distance <= 0 ? 0
															: scroll_distance);
								}
							});
							doanimation();

						}

					});
					level_one_taglist.addView(view, lp);

				}
			}
		}
	};

	/**
	 * Compares by tagName, not tagId; a null or empty mUserTags gives false.
	 */
	protected boolean matchtag(String tagname) {
		if (mUserTags != null && mUserTags.size() > 0) {
			for (int k = 0; k < mUserTags.size(); k++) {
				if (mUserTags.get(k).tagName.equals(tagname)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Views are found before the task starts because onPostExecute and the handler use them. The
	 * task starts before the dialog exists, but onPostExecute runs on the main thread only after
	 * this method returns, so it finds the dialog to dismiss.
	 */
	void initialize(Context context) {
		level_one_taglist = (LinearLayout) layout
				.findViewById(R.id.level_one_taglist);
		level_two_taglist = (LinearLayout) layout
				.findViewById(R.id.level_two_taglist);
		taglistview = (ListView) layout.findViewById(R.id.taglistview);
		left_scroll = (ScrollView) layout.findViewById(R.id.left_scroll);
		myTagAdapter = new MyTagAdapter();
		div = layout.findViewById(R.id.div);
		mLoader.setMemoryCacheSize(1048576);
		mLoader.setVisibleItemCount(20);
		Event.addListener(mEventListener);
		// Runs on the main thread. It shows the divider, builds the left column, attaches the
		// adapter and animates the list in. The message code is not checked.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (isPageLive) {
					div.setVisibility(View.VISIBLE);
					addviewtotaglist();
					taglistview.setAdapter(myTagAdapter);
					doanimation();
				}
			}

		};
		new ReqTagListTask(0).execute();
		Mylistener mylistener = new Mylistener();
		back = (ImageView) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		pageTitle = (TextView) layout.findViewById(R.id.pageTitle);
		if (PageType == IAM) {
			pageTitle.setText("管理我是");
		} else if (PageType == ILIKE) {
			pageTitle.setText("管理我喜欢");
		}
		to_gexing = (TextView) layout.findViewById(R.id.to_gexing);
		to_gexing.setOnClickListener(mylistener);
		to_gexing.setEnabled(false);
		to_gexing.setAlpha(0.5f);
		initListener(mContext);
		// Opens the single-tag page with the row's id and name, the button's current text as
		// add_state, the page type, and "yes" or "no" for private mode. Any later add or remove
		// comes back as TAG_ADD_DEL.
		taglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				curtagindex = position;
				if (position < secondTag.size()) {
					TextView textView = (TextView) view
							.findViewById(R.id.sameinteresting);
					IPage page = PageLoader.loadPage(PageLoader.PAGE_GETONETAG, mContext);
					AppContext.popup(page, true);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("tagid", secondTag.get(position).tagId);
					map.put("tagname", secondTag.get(position).tagName);
					map.put("add_state", textView.getText().toString());
					page.callMethod("setParams", map);
					page.callMethod("setData", PageType, isAtGeXing ? "yes"
							: "no");
				}
			}

		});
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在努力加载...");
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Sends {"type": PageType} on a new thread; the call's result is not kept.
	 */
	private void getSignalTag() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					obj.put("type", PageType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ServiceUtils.getSignalTagList(obj);
			}

		}).start();
	}

	public void setPageType(int type) {
		PageType = type;
	}

	/**
	 * Slides the list up from 100 px below while fading it from half to full opacity, over 600 and
	 * 800 ms. With fillAfter false it ends in its normal place.
	 */
	protected void doanimation() {
		float viewheight = level_two_taglist.getHeight();
		AnimationSet animationSet = new AnimationSet(false);

		TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, 100.0f,
				0.0f);
		ta.setDuration(600);
		ta.setFillAfter(false);
		animationSet.addAnimation(ta);

		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(800);
		aa.setFillAfter(false);
		animationSet.addAnimation(aa);

		level_two_taglist.startAnimation(animationSet);
	}

	/**
	 * Builds the column only while it is empty, so a second handler message does not duplicate the
	 * entries.
	 */
	private void addviewtotaglist() {
		if ((level_one_taglist).getChildCount() <= 0) {
			// One animation is shared by every entry, so all of them slide in together from the
			// left by one entry height.
			TranslateAnimation ta = new TranslateAnimation(
					-Utils.getRealPixel2(114), 0, 0, 0);
			ta.setDuration(800);
			ta.setFillAfter(false);
			ta.setInterpolator(new DecelerateInterpolator());
			int len = data.size();
			// The character button is enabled only when the TagList has no DIY list for this page
			// type.
			if (PageType == IAM) {
				if (mTagLists.mDIYImTagList != null
						&& mTagLists.mDIYImTagList.size() > 0) {
					to_gexing.setAlpha(0.5f);
					to_gexing.setEnabled(false);
				} else {
					to_gexing.setAlpha(1.0f);
					to_gexing.setEnabled(true);
				}
			} else {
				if (mTagLists.mDIYLikeTagList != null
						&& mTagLists.mDIYLikeTagList.size() > 0) {
					to_gexing.setAlpha(0.5f);
					to_gexing.setEnabled(false);
				} else {
					to_gexing.setAlpha(1.0f);
					to_gexing.setEnabled(true);
				}
			}
			for (int i = 0; i < len; i++) {
				TextView view = new TextView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(114));
				view.setTag(i);
				view.setPadding(5, 5, 5, 5);
				view.setText(data.get(i).tagName);
				view.setTextColor(Color.BLACK);
				view.setGravity(Gravity.CENTER);
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				// Highlights entry 0, matching curViewId 0 and the rows that onPostExecute loaded
				// from result index 0.
				if (i == 0) {
					view.setBackgroundColor(0xfff5f5f5);
				} else {
					view.setBackgroundColor(Color.WHITE);
				}
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						curposition = (Integer) v.getTag();
						secondTag.clear();
						secondTagIsPress.clear();
						// The entry's view tag is its index in data, so a tap reloads the rows
						// from that tag's secondTags and resets every pressed flag.
						for (UserTag tag : data.get(curposition).secondTags) {
							secondTag.add(tag);
							secondTagIsPress.add(false);
						}
						if ("yes".equals(data.get(curposition).isPrivate)) {
							isAtGeXing = true;
						} else {
							isAtGeXing = false;
						}
						myTagAdapter.notifyDataSetChanged();
						taglistview.setSelection(0);
						lastViewId = curViewId;
						((TextView) level_one_taglist.getChildAt(lastViewId))
								.setBackgroundColor(Color.WHITE);
						curViewId = (Integer) v.getTag();
						((TextView) v).setBackgroundColor(0xfff5f5f5);
						left_scroll.post(new Runnable() {
							@Override
							public void run() {
								int scroll_distance = (curViewId - 1)
										* (v.getHeight() + 2)
										+ (int) (v.getHeight() * 0.6);
								left_scroll
										.smoothScrollTo(
												0,
												scroll_distance <= 0 ? 0
														: scroll_distance);
							}
						});
						doanimation();

					}

				});
				level_one_taglist.addView(view, params);
				view.startAnimation(ta);
			}
		}
	}

	/**
	 * mPosition picks which first-level tag's children fill the list at first; initialize passes
	 * 0.
	 */
	class ReqTagListTask extends AsyncTask<Void, Void, List<UserTag>> {

		int mPosition = 0;

		ReqTagListTask(int position) {
			mPosition = position;
		}

		@Override
		protected List<UserTag> doInBackground(Void... params) {
			return ReqData.reqTagListData(PageType);
		}

		@Override
		protected void onPostExecute(List<UserTag> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// A null or empty result only dismisses the dialog, and the page stays without
			// entries.
			if (result != null && result.size() > 0) {
				secondTag.clear();
				secondTagIsPress.clear();
				if (data.size() <= 0) {
					data = result;
				}
				for (UserTag tag : result.get(mPosition).secondTags) {
					secondTag.add(tag);
					secondTagIsPress.add(false);
				}
				taglistview.setBackgroundColor(Color.WHITE);
				handler.sendEmptyMessage(291);
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Back closes this page. to_gexing opens the IAM or ILIKE character page, passing the page
	 * type.
	 */
	class Mylistener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				AppContext.close(ManageTagPage.this);
				break;
			case R.id.to_gexing:
				int pageId = PageType == IAM ? PageLoader.PAGE_CHARACTER_IAM : PageLoader.PAGE_CHARACTER_ILIKE;
				IPage iPage = PageLoader.loadPage(pageId, mContext);
				iPage.callMethod("setPageType", PageType);
				AppContext.popup(iPage, true);
				break;
			}
		}
	}

	/**
	 * The ImageView's hashCode is used as the load key. The result is applied only if the URL
	 * matches and the view's tag still equals position, because a recycled row may show another
	 * tag by then. A null URL keeps the default bitmap.
	 */
	public void setimagedata(final String imgUrl,
			final ImageView mOpusImage, final int position) {
		if (imgUrl != null) {
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 300,
					new DnImg.OnDnImgListener() {
		
						@Override
						public void onProgress(String url, int downloadedSize,
								int totalSize) {
		
						}
		
						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							Log.i("wxf", "-holder.avatar-->"
									+ mOpusImage.hashCode());
							if (imgUrl.equals(url)
									&& (Integer) mOpusImage.getTag() == position) {
								Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
								mOpusImage.setImageBitmap(roundBitmap);
							}
						}
		
					});
		}
	}

	class ViewHolder {
		ImageView mypicture;
		ImageView add;
		TextView tagname;
		TextView sameinteresting;
	}

	@Override
	public boolean onBack() {
		return super.onBack();

	}

	/**
	 * Rows come from secondTag, so any change there must be followed by notifyDataSetChanged.
	 */
	class MyTagAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.manage_tag_item, null);
				holder = new ViewHolder();
				holder.mypicture = (ImageView) convertView
						.findViewById(R.id.mypicture);
				holder.tagname = (TextView) convertView
						.findViewById(R.id.tagname);
				holder.sameinteresting = (TextView) convertView
						.findViewById(R.id.sameinteresting);
				convertView.setTag(holder);
				Log.i("wxf", "convertView=" + position + "-holder.avatar-->"
						+ holder.mypicture.hashCode());
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Tagging the image with position before the load starts is what setimagedata's finish
			// check compares against.
			holder.mypicture.setTag(position);
			holder.mypicture.setImageBitmap(bmap);
			setimagedata(secondTag.get(position).tagimg, holder.mypicture,
					position);
			holder.tagname.setText(secondTag.get(position).tagName);
			// The action id passed to ViewOnClickAction.viewOnClick depends on the page type (1 is
			// ILIKE) and on whether the button shows "+". Nothing happens unless it returns true.
			holder.sameinteresting.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					boolean add_Del = false;
					if (PageType == 1) {
						if ("+".equals(((TextView) v).getText().toString()
								.trim())) {
							add_Del = ViewOnClickAction
									.viewOnClick(R.integer.我的_编辑_我喜欢_编辑_喜欢_页面_添加tag);
						} else {
							add_Del = ViewOnClickAction
									.viewOnClick(R.integer.我的_编辑_我喜欢_编辑_喜欢_页面_取消添加tag);
						}
					} else {
						if ("+".equals(((TextView) v).getText().toString()
								.trim())) {
							add_Del = ViewOnClickAction
									.viewOnClick(R.integer.我的_编辑_我是_编辑_我是_页面_添加tag);
						} else {
							add_Del = ViewOnClickAction
									.viewOnClick(R.integer.我的_编辑_我是_编辑_我是_页面_取消添加tag);
						}
					}
					if (add_Del) {
						// A second tap while a request for this row is still running is ignored.
						// The flag is cleared on the main thread once the background work ends,
						// whether the request succeeded or failed, if the row still holds that tag.
						if (secondTagIsPress.get(position)) {
							Log.i("wxf", ""
									+ secondTagIsPress.get(position));
						} else {
							secondTagIsPress.set(position, true);
							// The tag, the direction and the mode are captured at the tap, so they
							// stay fixed even if the rows change before the request ends.
							final PageDataInfo.UserTag tag = secondTag.get(position);
							final boolean toAdd = "+".equals(((TextView) v).getText().toString().trim());
							final boolean geXing = isAtGeXing;
							// 291: tag added, 564: tag removed. The lists are changed here, on the
							// main thread that reads them.
							final Handler handler = new Handler() {
								public void handleMessage(android.os.Message msg) {
									if (mUserTags == null
											|| mUserTags.size() <= 0) {
										mUserTags = new ArrayList<PageDataInfo.UserTag>();
									}
									if (msg.what == 291) {
										isChange = true;
										if (geXing) {
											tag.isPrivate = "yes";
											// In private mode the tag goes to the front of both
											// lists; otherwise it is appended.
											addlist.add(0, tag);
											mUserTags.add(0, tag);
										} else {
											tag.isPrivate = "no";
											addlist.add(tag);
											mUserTags.add(tag);
										}
										((TextView) v).setText("-");
										((TextView) v)
												.setBackgroundDrawable(getResources()
														.getDrawable(
																R.drawable.added_tag_img_selector));
									} else if (msg.what == 564) {
										isChange = true;
										for (int j = 0; j < mUserTags.size(); j++) {
											if (tag.tagId.equals(mUserTags.get(j).tagId)) {
												mUserTags.remove(mUserTags.get(j));
											}
										}
										for (int i = 0; i < addlist.size(); i++) {
											if (tag.tagId.equals(addlist.get(i).tagId)) {
												addlist.remove(addlist.get(i));
											}
										}
										((TextView) v).setText("+");
										if (PageType == IAM) {
											((TextView) v)
													.setBackgroundDrawable(getResources()
															.getDrawable(
																	R.drawable.add_tag_pink_img_selector));
										} else {
											((TextView) v)
													.setBackgroundDrawable(getResources()
															.getDrawable(
																	R.drawable.add_tag_blue_img_selector));
										}
									}
								}
							};
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Add or delete is chosen from the button's text at the tap:
									// "+" sends an add request and "-" sends a delete request.
									if (toAdd) {// 添加tag的网络请求
										boolean isAddSuccess = false;
										if (geXing) {
											isAddSuccess = ReqData.reqAddGeXingTag(
													tag.tagId,
													String.valueOf(PageType));
										} else {
											isAddSuccess = ReqData.reqAddTag(
													mUserId,
													tag.tagId,
													String.valueOf(PageType));
										}
										if (isAddSuccess) {
											handler.sendEmptyMessage(291);
										}
									} else {// 删除tag的网络请求
										if (geXing) {
											boolean isSuccess = false;
											isSuccess = ReqData.toDeleteGeXingTag(
													tag.tagId,
													String.valueOf(PageType));
											if (isSuccess) {
												handler.sendEmptyMessage(564);
											}
										} else {
											// A non-private delete returns an EditTagInfo. On
											// failure the toast shows the server's msg, or a
											// network-error text when there is none.
											final EditTagInfo info = ReqData
													.toDeleteTag(
															tag.tagId,
															String.valueOf(PageType));
											boolean isSuccess = false;
											if (info != null) {
												isSuccess = info.isSuccess;
											}
											if (isSuccess) {
												handler.sendEmptyMessage(564);
											} else {
												handler.post(new Runnable() {
		
													@Override
													public void run() {
														if (info != null
																&& info.msg != null) {
															DialogUtils
																	.showToast(
																			mContext,
																			""
																					+ info.msg,
																			0, 0);
														} else {
															DialogUtils
																	.showToast(
																			mContext,
																			"网络错误，请检查网络",
																			0, 0);
														}
													}
												});
											}
		
										}
									}
									handler.post(new Runnable() {
		
										@Override
										public void run() {
											if (position < secondTag.size()
													&& secondTag.get(position) == tag) {
												secondTagIsPress.set(position, false);
											}
										}
									});
								}
		
							}).start();
						}
					}
				}

			});
			// The button state is recomputed on every bind from matchtag by name, so recycled rows
			// never keep a stale "+" or "-".
			if (matchtag(secondTag.get(position).tagName)) {
				holder.sameinteresting.setText("-");
				holder.sameinteresting.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.added_tag_img_selector));
			} else {
				holder.sameinteresting.setText("+");
				if (PageType == IAM) {
					holder.sameinteresting
							.setBackgroundResource(R.drawable.add_tag_pink_img_selector);
				} else {
					holder.sameinteresting.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.add_tag_blue_img_selector));
				}
			}
			return convertView;
		}

	}

	public void initListener(Context context) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Default avatar decoded once and shown by every row until its image loads; onClose recycles
	 * it.
	 */
	Bitmap bmap = BitmapFactory.decodeResource(
			getResources(),
			R.drawable.avatar_icon_default_bg);
	ArrayList<UserTag> temp = null;

	/**
	 * isPageLive is cleared first so late callbacks do nothing. The edited addlist is sent only if
	 * some add or remove happened. Then the listener, pending handler messages and the image
	 * loader are released.
	 */
	@Override
	public void onClose() {
		isPageLive = false;
		if (bmap != null) {
			bmap.recycle();
		}
		if (isChange) {
			Event.sendEvent(EventId.REFRESH_AFTER_EDIT_TAG, addlist);
		}
		if (mEventListener != null) {
			Event.removeListener(mEventListener);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		mLoader.close();
		mContext = null;
		super.onClose();
	}

}
