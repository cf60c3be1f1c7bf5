/*
 * Shows two rows that map NAMES to the start-page codes in PAGES and marks the current one from
 * Configure. Tapping a row posts {"page": 1 or 2} to the server on a new thread and hands the
 * result back through mHandler. Only a zero code saves the choice locally and moves the check
 * mark; otherwise the stored value is untouched. Closing the page drops any result still waiting
 * in the handler queue.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.AppContext;

import org.json.JSONObject;

/**
 * 首页设置（设置页打开）：选择打开应用后的首页，“在一起”(1)或“圈子”(2)。
 * 选中的值提交给服务器（setIndexOfNet），成功后存为Configure的main page，XAlien.openMainPage按它打开首页
 */
public class SetIndexPage extends BasePage {
	public static final int WC = LayoutParams.WRAP_CONTENT;
	public static final int MP = LayoutParams.MATCH_PARENT;
	private static final String[] NAMES = { "在一起", "圈子" };
	/**
	 * Parallel to NAMES by index. These strings are parsed to int for the request and stored
	 * unchanged in Configure.
	 */
	private static final String[] PAGES = { "1", "2" };

	/**
	 * Bound to the looper of the thread that constructs the page; all result handling runs there.
	 */
	private Handler mHandler = new Handler();
	private TextView[] mChecks = new TextView[PAGES.length];

	public SetIndexPage(Context context) {
		super(context);
		initialize(context);
	}

	public SetIndexPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		setBackgroundColor(0xfff5f5f5);
		LinearLayout llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		addView(llayout, new RelativeLayout.LayoutParams(MP, WC));

		TitleBarView title = new TitleBarView(context);
		title.setTitle("首页设置");
		llayout.addView(title, new LinearLayout.LayoutParams(MP, WC));
		title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			@Override
			public void onBackClick(View v) {
				AppContext.close(SetIndexPage.this);
			}
		});

		for (int i = 0; i < PAGES.length; i++) {
			final String page = PAGES[i];
			LinearLayout row = new LinearLayout(context);
			row.setBackgroundColor(0xffffffff);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(Utils.getRealPixel(30), 0, Utils.getRealPixel(30), 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
			lp.topMargin = i == 0 ? Utils.getRealPixel(40) : 1;
			llayout.addView(row, lp);

			TextView tv = new TextView(context);
			tv.setText(NAMES[i]);
			tv.setTextColor(0xff333333);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			row.addView(tv, new LinearLayout.LayoutParams(0, WC, 1));

			mChecks[i] = new TextView(context);
			mChecks[i].setText("✓");
			mChecks[i].setTextColor(0xff6a8bd5);
			mChecks[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			row.addView(mChecks[i], new LinearLayout.LayoutParams(WC, WC));

			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setIndex(page);
				}
			});
		}
		showChecked();
	}

	/**
	 * Called at build time and after a successful save, so the mark reflects the stored value
	 * rather than the last tap.
	 */
	private void showChecked() {
		// 没设置过或不是“2”时首页是“在一起”，同XAlien.openMainPage
		String current = "2".equals(Configure.getMainPage()) ? "2" : "1";
		for (int i = 0; i < PAGES.length; i++) {
			mChecks[i].setVisibility(PAGES[i].equals(current) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void setIndex(final String page) {
		new Thread(new Runnable() {
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					// PAGES holds only "1" and "2", so this parse succeeds.
					postJson.put("page", Integer.parseInt(page));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final PageDataInfo.ResultMessageV2 result = ServiceUtils.setIndexOfNet(postJson);
				mHandler.post(new Runnable() {
					public void run() {
						// Example: tapping 圈子 with result code 0 stores "2", saves the config and
						// moves the check to the second row. A non-zero code with a message shows
						// that message instead.
						if (result != null && result.code == 0) {
							Configure.setMainPage(page);
							Configure.saveConfig(getContext());
							showChecked();
							DialogUtils.showShortToast(getContext(), "设置成功", 0, 1);
						} else if (result != null && !TextUtils.isEmpty(result.msg)) {
							DialogUtils.showShortToast(getContext(), result.msg, 0, 0);
						} else {
							DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", 0, 0);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onClose() {
		// Removes result callbacks that are already posted but not yet run; the worker thread
		// itself keeps going.
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
}
