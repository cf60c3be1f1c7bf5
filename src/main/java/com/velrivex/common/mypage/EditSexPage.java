/*
 * Builds a two-row picker from SEXES, with one hidden check mark per row kept in mChecks at the
 * same index. setData shows the mark for the matching entry. Tapping a row sends that value as the
 * "sex" field to the server in an AsyncTask. Only a zero result code broadcasts AFTER_EDITSEX with
 * the value and closes the page; failures leave it open with a toast.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.AppContext;

/**
 * 修改性别：“男”“女”两行，当前的打勾；点一行提交给服务器，成功后发AFTER_EDITSEX并关闭
 */
public class EditSexPage extends BasePage {
	public static final int WC = LayoutParams.WRAP_CONTENT;
	public static final int MP = LayoutParams.MATCH_PARENT;
	/**
	 * Serves as both the labels shown and the values sent to the server; mChecks is sized from it.
	 */
	private static final String[] SEXES = { "男", "女" };

	private TitleBarView title;
	private TextView[] mChecks = new TextView[SEXES.length];

	public EditSexPage(Context context) {
		super(context);
		initialize(context);
	}

	public EditSexPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * 当前性别，打勾
	 */
	public void setData(String sex) {
		// Matching is exact string equality, so null or any value outside SEXES leaves every mark
		// hidden.
		for (int i = 0; i < SEXES.length; i++) {
			mChecks[i].setVisibility(SEXES[i].equals(sex) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void initialize(Context context) {
		setBackgroundColor(0xfff5f5f5);
		LinearLayout llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		addView(llayout, new RelativeLayout.LayoutParams(MP, WC));

		title = new TitleBarView(context);
		title.setTitle("性别");
		llayout.addView(title, new LinearLayout.LayoutParams(MP, WC));
		title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			@Override
			public void onBackClick(View v) {
				AppContext.close(EditSexPage.this);
			}
		});

		for (int i = 0; i < SEXES.length; i++) {
			final String sex = SEXES[i];
			LinearLayout row = new LinearLayout(context);
			row.setBackgroundColor(0xffffffff);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(Utils.getRealPixel(30), 0, Utils.getRealPixel(30), 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
			// The first row sits 40 scaled units below the title. Later rows get a 1 px gap,
			// through which the grey page background shows as a divider.
			lp.topMargin = i == 0 ? Utils.getRealPixel(40) : 1;
			llayout.addView(row, lp);

			TextView tv = new TextView(context);
			tv.setText(sex);
			tv.setTextColor(0xff333333);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			row.addView(tv, new LinearLayout.LayoutParams(0, WC, 1));

			mChecks[i] = new TextView(context);
			mChecks[i].setText("✓");
			mChecks[i].setTextColor(0xff6a8bd5);
			mChecks[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mChecks[i].setVisibility(View.INVISIBLE);
			row.addView(mChecks[i], new LinearLayout.LayoutParams(WC, WC));

			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's label is captured by the final local sex, so each listener sends
					// its own value.
					new EditUserInfoTask().execute(Configure.getLoginUid(), "sex", sex);
				}
			});
		}
	}

	class EditUserInfoTask extends AsyncTask<String, Void, ResultMessage> {
		private String mSex;

		@Override
		protected ResultMessage doInBackground(String... params) {
			// Stored on the worker thread and read in onPostExecute; AsyncTask makes this write
			// visible on the UI thread.
			mSex = params[2];
			return ReqData.reqEditData(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			if (result == null) {
				DialogUtils.showToast(getContext(), "网络错误！", 0, 0);
			} else if (result.code != 0) {
				DialogUtils.showToast(getContext(), result.msg, 0, 0);
			} else {
				Event.sendEvent(EventId.AFTER_EDITSEX, mSex);
				AppContext.close(EditSexPage.this);
			}
		}
	}
}
