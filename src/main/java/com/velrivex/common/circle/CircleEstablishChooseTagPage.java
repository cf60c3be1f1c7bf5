/*
 * Shows the tag grid for the last step of creating a circle, and submits the new circle once a tag
 * is picked. setData must be called first. It stores the name, icon path, cover path, summary and
 * review flag, then starts CircleTagsTask, which appends the fetched tags to mDatas and refreshes
 * the adapter. Tapping a tag records it and enables the done button; tapping done runs
 * EstablishCircleTask with the stored values and that tag's id. On success the page opens the new
 * circle's note page, closes itself, notifies the listener and broadcasts a circle-list refresh.
 */
package com.velrivex.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OpusTagAdapter;
import com.velrivex.common.friendpage.OpusTagGridViewItemView;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*圈子创建选择分类页面*/

public class CircleEstablishChooseTagPage extends BasePage {
	private ImageView mBtnBack;
	private TextView mBtnOk;
	private RelativeLayout mTopBarContainer;
	private TextView mTvTitle;
	private ProgressDialog mDialog;
	private LinearLayout llayout;
	// 保存上一个选择
	private OpusTagGridViewItemView mCurView = null;

	private GridView mGridView;

	private OpusTagAdapter mOpusTagAdapter;

	/**
	 * Backing list handed to the adapter in initialize. It is only ever appended to, by
	 * CircleTagsTask, so the adapter keeps seeing the same list instance.
	 */
	private List<PageDataInfo.InterestTagInfo> mDatas = new ArrayList<PageDataInfo.InterestTagInfo>();
	/**
	 * The tag chosen last. It stays null until the first tap, and the done button checks it before
	 * submitting.
	 */
	private PageDataInfo.InterestTagInfo mCurrentSelectInfo = null;
	private String mContent;
	private String mCircleIconUrl;//圈子icon的源路径
	private String mCircleCoverUrl;//圈子封面的源路径
	private boolean isCheck = false;//是否需要审核
	private String summary;
	private boolean isChoose = false;//是否已经选择了一个分类

	public CircleEstablishChooseTagPage(Context context) {
		super(context);
		initialize(context);
	}

	public CircleEstablishChooseTagPage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public CircleEstablishChooseTagPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public void setOnCreateCircleCompleteListener(
			OnCreateCircleCompleteListener l) {
		this.mCreateCircleCompleteListener = l;
	}

	/**
	 * @param content 圈子名称
	 * @param path 圈子icon的源路径
	 * @param myCircleCoverUrl 圈子封面的源路径
	 * @param ischeck 是否需要审核
	 */
	public void setData(String content, String path, boolean ischeck,
			String myCircleCoverUrl, String summary) {
		this.isCheck = ischeck;
		this.mContent = content;
		this.mCircleIconUrl = path;
		this.mCircleCoverUrl = myCircleCoverUrl;
		this.summary = summary;
		// Each call starts a new tag fetch, and its results are appended after any tags already in
		// mDatas.
		new CircleTagsTask().execute();
	}

	public void initialize(Context context) {
		// Shown by EstablishCircleTask while the create request runs. It is cancelable, so the
		// user can dismiss it before the request ends.
		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		this.setBackgroundColor(0xfff0f0f0);

		final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
		final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

		mTopBarContainer = new RelativeLayout(context);
		// The id is required because the content layout is placed with a BELOW rule against this
		// bar.
		mTopBarContainer.setId(R.id.Circle_establish_choose_tag_actionbar);
		mTopBarContainer.setBackgroundResource(R.drawable.framework_top_bar_bg);
		this.addView(mTopBarContainer, new RelativeLayout.LayoutParams(MP, WC));

		mTvTitle = new TextView(context);
		mTvTitle.setId(R.id.Circle_establish_choose_tag_title);
		mTvTitle.setText("选择圈子类型");
		mTvTitle.setGravity(Gravity.CENTER);
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mTvTitle.setTextColor(0xff666666);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				WC, WC);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTopBarContainer.addView(mTvTitle, params);

		mBtnBack = new ImageView(context);
		params = new RelativeLayout.LayoutParams(WC, WC);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBtnBack.setImageResource(R.drawable.framework_back_btn);
		mTopBarContainer.addView(mBtnBack, params);

		mBtnOk = new TextView(context);
		params = new RelativeLayout.LayoutParams(WC, WC);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = Utils.getRealPixel(33);
		mBtnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		mBtnOk.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		// Alpha 0x80 draws the label at about half opacity until a tag is chosen. The tag click
		// handler then switches it to 0xff96A8D0, the same color fully opaque.
		mBtnOk.setTextColor(0x8096A8D0);
		mBtnOk.setText("完成");
		mBtnOk.setClickable(false);
		mTopBarContainer.addView(mBtnOk, params);

		llayout = new LinearLayout(context);
		params = new RelativeLayout.LayoutParams(MP, MP);
		params.addRule(RelativeLayout.BELOW, mTopBarContainer.getId());
		llayout.setPadding(Utils.getRealPixel(36), 0, Utils.getRealPixel(36),
				0);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(params);

		mGridView = new GridView(context);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(MP,
				MP);
		// Three columns; the spacing values go through Utils.getRealPixel like the other sizes on
		// this page.
		mGridView.setNumColumns(3);
		mGridView.setVerticalScrollBarEnabled(false);
		mGridView.setHorizontalSpacing(Utils.getRealPixel(55));
		mGridView.setVerticalSpacing(Utils.getRealPixel(40));
		llayout.addView(mGridView, params2);
		addView(llayout);

		// The adapter gets mDatas itself, so a later addAll followed by notifyDataSetChanged is
		// enough to show the fetched tags.
		mOpusTagAdapter = new OpusTagAdapter(context, mDatas);
		mGridView.setAdapter(mOpusTagAdapter);
		initListener(context);
	}

	private void initListener(Context context) {
		mOpusTagAdapter
				.setOnTagClickListener(new OpusTagAdapter.OnTagClickListener() {

					@Override
					public void onTagClick(View v, PageDataInfo.InterestTagInfo info) {
						// Only the first pick recolors and enables the done button. isChoose is
						// never reset, so later taps just move the selection.
						if (!isChoose) {
							isChoose = true;
							mBtnOk.setTextColor(0xff96A8D0);
							mBtnOk.setClickable(true);
						}
						mCurrentSelectInfo = info;
						OpusTagGridViewItemView view = (OpusTagGridViewItemView) v;
						// Clears the mark on the previously picked cell before marking this one,
						// so at most one cell shows as selected. The cast expects the adapter to
						// pass its OpusTagGridViewItemView as v.
						if (mCurView != null) {
							mCurView.setSelectIconShow(false);
						}
						view.setSelectIconShow(true);
						mCurView = (OpusTagGridViewItemView) v;
					}
				});

		mBtnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no tag picked yet, a toast is shown instead of sending a request.
				if (mCurrentSelectInfo == null) {
					DialogUtils.showToast(getContext(), "未选择分类", 0, 0);
				} else {
					EstablishCircleTask task = new EstablishCircleTask();
					// Argument order matches the indexes read in doInBackground: 0 name, 1 icon, 2
					// tag id, 3 cover, 4 summary.
					task.execute(mContent, mCircleIconUrl,
							mCurrentSelectInfo.tagId, mCircleCoverUrl, summary);
				}
			}
		});

		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext.close(CircleEstablishChooseTagPage.this);
			}
		});
	}

	public class CircleTagsTask extends
			AsyncTask<Void, Void, ArrayList<PageDataInfo.InterestTagInfo>> {

		@Override
		protected ArrayList<PageDataInfo.InterestTagInfo> doInBackground(Void... params) {
			JSONObject postJson = new JSONObject();
			try {
				// A failure to add the token is only logged, and the request still goes out.
				postJson.put("access_token", Configure.getLoginToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ServiceUtils.getTags(postJson);
		}

		@Override
		protected void onPostExecute(ArrayList<PageDataInfo.InterestTagInfo> result) {
			// A null or empty result leaves the grid as it was, and no error is shown.
			if (result != null && result.size() > 0) {
				mDatas.addAll(result);
				mOpusTagAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}

	}
	/*创建圈子*/
	private class EstablishCircleTask extends
			AsyncTask<String, Void, CircleInfo.YONSuccessInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected CircleInfo.YONSuccessInfo doInBackground(String... params) {
			JSONObject postJson = new JSONObject();
			final String name = params[0];
			try {
				postJson.put("name", name);
				postJson.put("qtag_id", params[2]);
				postJson.put("quan_icon", params[1]);
				// join_check is 1 when joining needs review and 2 when it does not, the same
				// values documented on CirclePageInfo.join_check.
				if (isCheck) {
					postJson.put("join_check", 1);
				} else {
					postJson.put("join_check", 2);
				}
				postJson.put("cover_img_url", params[3]);
				postJson.put("summary", params[4]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			CircleInfo.YONSuccessInfo info = ServiceUtils
					.establishCircle(postJson);
			return info;
		}

		@Override
		protected void onPostExecute(CircleInfo.YONSuccessInfo result) {
			// Dismissed before branching, so the dialog closes on success and on both failure
			// paths.
			mDialog.dismiss();
			if (result != null) {
				// Code 0 means the circle was created. Any other code shows the server's message,
				// and a null result shows a generic failure toast.
				if (result.code == 0) {
					TongJi.add_using_count_id(R.integer.圈子首页_创建圈子_下一步_完成创建成功_选择圈子兴趣类型);
					DialogUtils.showToast(getContext(), "创建成功", 0, 1);
					// The new circle's page is opened and handed the id first. result.result must
					// hold a decimal integer, or Integer.valueOf throws NumberFormatException.
					// Only after that does this page close, the listener run and
					// REFRESH_CIRCLE_LIST go out.
					IPage page = PageLoader.loadPage(
							PageLoader.PAGE_CIRCLENOTE, getContext());
					AppContext.popup(page);
					page.callMethod("getCircleId", Integer.valueOf(result.result),
							"0x0001");
					AppContext.close(CircleEstablishChooseTagPage.this);
					if (mCreateCircleCompleteListener != null) {
						mCreateCircleCompleteListener.onComplete();
					}
					Event.sendEvent(EventId.REFRESH_CIRCLE_LIST);
				} else {
					TongJi.add_using_count_id(R.integer.圈子首页_创建圈子_下一步_完成创建失败_选择圈子兴趣类型);
					DialogUtils.showToast(getContext(), result.message, 0, 0);
				}
			} else {
				TongJi.add_using_count_id(R.integer.圈子首页_创建圈子_下一步_完成创建失败_选择圈子兴趣类型);
				DialogUtils.showToast(getContext(), "创建失败", 0, 0);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Optional. It is called only after a successful create; when it is null, nothing is notified.
	 */
	private OnCreateCircleCompleteListener mCreateCircleCompleteListener;

	public interface OnCreateCircleCompleteListener {
		public void onComplete();

	}

	@Override
	public void onStop() {
		// Stopping releases the adapter's loader; onClose does the same.
		mOpusTagAdapter.closeLoader();
		super.onStop();
	}

	@Override
	public void onPause() {
		if (mOpusTagAdapter != null) {
			// The loader is paused while the page is paused, and onResume restarts it.
			mOpusTagAdapter.pauseLoader();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mOpusTagAdapter != null) {
			mOpusTagAdapter.resumeLoader();
		}
		super.onResume();
	}

	@Override
	public void onClose() {
		if (mOpusTagAdapter != null) {
			mOpusTagAdapter.closeLoader();
		}
		super.onClose();
	}

}
