/*
 * A bottom-sliding date picker page with year, month and day wheels over a dimmed backdrop. The
 * constructor builds the views and starts the slide-in animation, and then records today's date. A
 * caller must then call setPicker to fill the wheels and hook up the year and month listeners,
 * which rebuild the day wheel whenever the month length changes. Every way of closing ends in
 * downanimation. The confirm button keeps the registered OnTimeSelectListener, so that path
 * reports the chosen date, capped at today by getTime. Cancel, back and a backdrop tap clear the
 * listener first, so nothing is reported.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.pickerview.adapter.NumericWheelAdapter;
import com.velrivex.common.pickerview.lib.WheelView;
import com.velrivex.common.pickerview.listener.OnItemSelectedListener;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.AppContext;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickerDatePage extends BasePage {
	/**
	 * Offset between a year and its wheel index: index = year - startYear, so with 1900 the year
	 * 2000 sits at index 100.
	 */
	private int startYear = DEFULT_START_YEAR;
	/**
	 * The upper bound of the year wheel; initData overwrites it with the current year, so the
	 * wheel never offers a year after this one.
	 */
	private int endYear = 2016;
	public static final int DEFULT_START_YEAR = 1900;
	/**
	 * Today's date taken once in initData: currentMonth is 0-based as Calendar returns it, which
	 * matches the month wheel index, while currentDay is 1-based.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private Context mContext;
	private FrameLayout mContainer;
	LinearLayout mContentLayout;
	
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;

	private OnTimeSelectListener timeSelectListener;
	/**
	 * A shared static formatter, used only to parse the string built by getTime back into a Date.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	TextView mOKBtn;
	TextView mCancelBtn;
	
	/**
	 * Set on the page itself, so a tap on the dimmed area outside the content dismisses the
	 * picker; clearing the listener first means the dismissal reports no date.
	 */
	View.OnClickListener mOnClickListenner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != mContainer) {
				timeSelectListener = null;
				downanimation();
			}
		}
	};

	/**
	 * initUI runs before initData, so the slide-in starts before today's date is known; the wheels
	 * stay empty until setPicker is called.
	 */
	public PickerDatePage(Context context) {
		super(context);
		mContext = context;
		initUI();
		initData();

	}

	private void initData() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		currentYear = c.get(Calendar.YEAR);
		currentMonth = c.get(Calendar.MONTH);
		currentDay = c.get(Calendar.DAY_OF_MONTH);
		endYear = currentYear;
	}

	private void initUI() {
		// Alpha 0x7F gives a half-transparent black backdrop behind the white content panel.
		setBackgroundColor(0x7F000000);
		setOnClickListener(mOnClickListenner);

		mContentLayout = new LinearLayout(mContext);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		// The content panel is pinned to the bottom of the page; its own height is what the slide
		// animations move by.
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(mContentLayout, rParams);
		mContentLayout.setBackgroundColor(0xFFFFFFFF);

		RelativeLayout btnGroup = new RelativeLayout(mContext);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.getRealPixel2(88));
		btnGroup.setGravity(Gravity.CENTER_VERTICAL);
		mContentLayout.addView(btnGroup, lParams);

		mCancelBtn = new TextView(mContext);
		RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rParams1.leftMargin = Utils.getRealPixel2(30);
		btnGroup.addView(mCancelBtn, rParams1);
		mCancelBtn.setText("取消");
		mCancelBtn.setTextColor(0xFF9E9E9E);
		mCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Cancel drops the listener before dismissing, so downanimation skips the callback.
		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timeSelectListener = null;
				downanimation();
			}
		});

		mOKBtn = new TextView(mContext);
		RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rParams2.rightMargin = Utils.getRealPixel2(30);
		btnGroup.addView(mOKBtn, rParams2);
		mOKBtn.setText("确认");
		mOKBtn.setTextColor(0xFF96A8D0);
		mOKBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Confirm leaves the listener in place, so downanimation reads getTime and reports it
		// before sliding out.
		mOKBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downanimation();
			}
		});
		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContainer = new FrameLayout(mContext);
		mContentLayout.addView(mContainer, lParams1);

	
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		fParams.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout linerLayout = new LinearLayout(mContext);
		mContainer.addView(linerLayout, fParams);
		linerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Equal weights of 1 on the three wheels split the row width evenly.
		lParams2.weight = 1;
		wv_year = new WheelView(mContext);
		linerLayout.addView(wv_year, lParams2);
		wv_year.setGravity(Gravity.RIGHT);
		
		LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams3.weight = 1;
		wv_month = new WheelView(mContext);
		linerLayout.addView(wv_month, lParams3);
		
		LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams4.weight = 1;
		wv_day = new WheelView(mContext);
		linerLayout.addView(wv_day, lParams4);
		wv_day.setGravity(Gravity.LEFT);
		
		upanimation();
	}

	/**
	 * Expects year between startYear and endYear, month 1-12 and day within that month; each
	 * becomes a wheel index by subtracting its base, e.g. day 10 becomes index 9.
	 */
	public void setPicker(int year, final int month, int day) {
			String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
			String[] months_little = { "4", "6", "9", "11" };

			final List<String> list_big = Arrays.asList(months_big);
			final List<String> list_little = Arrays.asList(months_little);
			// 年
			wv_year.setAdapter(new NumericWheelAdapter(startYear, endYear, "年"));// 设置"年"的显示数据
			wv_year.setCurrentItem(year - startYear);// 初始化时显示的数据
			// 月
			wv_month.setAdapter(new NumericWheelAdapter(1, 12, "月"));
			wv_month.setCurrentItem(month - 1);
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (list_big.contains(String.valueOf(month))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 31, "日"));
			} else if (list_little.contains(String.valueOf(month))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 30, "日"));
			} else {
				// 闰年
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
					wv_day.setAdapter(new NumericWheelAdapter(1, 29, "日"));
				else
					wv_day.setAdapter(new NumericWheelAdapter(1, 28, "日"));
			}
			wv_day.setCurrentItem(day - 1);

			// 添加"年"监听
			OnItemSelectedListener wheelListener_year = new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int index) {
					int year_num = index + startYear;
					int currentItem = 0;

					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(wv_month
							.getCurrentItem() + 1))) {
						currentItem = 31;
						wv_day.setAdapter(new NumericWheelAdapter(1, 31, "日"));
					} else if (list_little.contains(String.valueOf(wv_month
							.getCurrentItem() + 1))) {
						currentItem = 30;
						wv_day.setAdapter(new NumericWheelAdapter(1, 30, "日"));
					} else {
						if ((year_num % 4 == 0 && year_num % 100 != 0)
								|| year_num % 400 == 0) {
							currentItem = 29;

							wv_day.setAdapter(new NumericWheelAdapter(1, 29,
									"日"));
						} else {
							currentItem = 28;
							wv_day.setAdapter(new NumericWheelAdapter(1, 28,
									"日"));
						}
					}

					// Clamps a day that no longer exists: with day index 30 (the 31st) and a
					// switch to a 28-day February, the index becomes 27, the 28th.
					if (wv_day.getCurrentItem() > (currentItem - 1)) {
						wv_day.setCurrentItem(currentItem - 1);
					}
				}
			};
			// 添加"月"监听
			OnItemSelectedListener wheelListener_month = new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int index) {
					int month_num = index + 1;
					int currentItem = 0;
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(month_num))) {
						currentItem = 31;
						wv_day.setAdapter(new NumericWheelAdapter(1, 31, "日"));
					} else if (list_little.contains(String.valueOf(month_num))) {
						currentItem = 30;
						wv_day.setAdapter(new NumericWheelAdapter(1, 30, "日"));
					} else {
						if (((wv_year.getCurrentItem() + startYear) % 4 == 0 && (wv_year
								.getCurrentItem() + startYear) % 100 != 0)
								|| (wv_year.getCurrentItem() + startYear) % 400 == 0) {
							currentItem = 29;
							wv_day.setAdapter(new NumericWheelAdapter(1, 29,
									"日"));
						} else {
							currentItem = 28;
							wv_day.setAdapter(new NumericWheelAdapter(1, 28,
									"日"));
						}
					}
					if (wv_day.getCurrentItem() > (currentItem - 1)) {
						wv_day.setCurrentItem(currentItem - 1);
					}
				}

			};

			wv_year.setOnItemSelectedListener(wheelListener_year);
			wv_month.setOnItemSelectedListener(wheelListener_month);

			// Enables the custom size so the shared textSize of 20 below applies to all three
			// wheels.
			wv_day.setCustomTextSizeEnable(true);
			wv_month.setCustomTextSizeEnable(true);
			wv_year.setCustomTextSizeEnable(true);
			
			int textSize = 20;

			wv_day.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_year.setTextSize(textSize);
		
	}

	/**
	 * 设置是否循环滚动
	 * 
	 * @param cyclic
	 */
	public void setCyclic(boolean cyclic) {
		wv_year.setCyclic(cyclic);
		wv_month.setCyclic(cyclic);
		wv_day.setCyclic(cyclic);
	}

	/**
	 * Builds "year-month-day " with unpadded numbers and a trailing space, converting wheel
	 * indexes back by adding startYear and 1.
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();

		// 选中日期晚于今天时返回今天
		if (wv_year.getCurrentItem() + startYear == currentYear) {
			if (wv_month.getCurrentItem() > currentMonth || (wv_month.getCurrentItem() == currentMonth
					&& (wv_day.getCurrentItem()+1) > currentDay)) {
				sb.append(currentYear).append("-")
						.append(currentMonth + 1).append("-")
						.append(currentDay).append(" ");
			} else {
				sb.append((wv_year.getCurrentItem() + startYear)).append("-")
						.append((wv_month.getCurrentItem() + 1)).append("-")
						.append((wv_day.getCurrentItem() + 1)).append(" ");
			}

		} else {
			sb.append((wv_year.getCurrentItem() + startYear)).append("-")
					.append((wv_month.getCurrentItem() + 1)).append("-")
					.append((wv_day.getCurrentItem() + 1)).append(" ");
		}
		return sb.toString();
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	public interface OnTimeSelectListener {
		public void onTimeSelect(int year, int month, int day);
	}

	/**
	 * Consumes the back key and closes the picker the same way as cancel, with no date reported.
	 */
	@Override
	public boolean onBack() {
		timeSelectListener = null;
		downanimation();
		return true;
	}

	// 进场动画
	private void upanimation() {

		// Moves the panel from one full height below its place (Y factor 1.0 of itself) up to its
		// layout position over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(
	    		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
	    		0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
	    		Animation.RELATIVE_TO_SELF, 0.0f);
	    animation.setDuration(300);
	    animation.setFillAfter(false);
	    mContentLayout.startAnimation(animation);
	}

	// 退场动画
	private void downanimation() {
		// The listener is non-null only on the confirm path; the date is reported before the exit
		// animation starts.
		if (timeSelectListener != null) {
			
			try {
				// DateFormat.parse only needs a leading match, so the trailing space from getTime
				// is left unparsed, and single-digit month and day still parse against MM and dd.
				Date date = dateFormat.parse(getTime());
				// Date.getYear counts from 1900 and getMonth from 0, so both are shifted back to a
				// calendar year and a 1-based month.
				timeSelectListener.onTimeSelect(date.getYear()+1900,date.getMonth()+1,date.getDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The mirror of the entry animation: slides the panel down by its own height over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(
	    		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
	    		0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	    		Animation.RELATIVE_TO_SELF, 1.0f);
	    animation.setDuration(300);
	    animation.setFillAfter(false);
	    mContentLayout.startAnimation(animation);
	    animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The page is closed only after the slide-out ends, so the panel stays visible
				// while it moves away.
				AppContext.close(PickerDatePage.this);
			}
		});
	}
}
