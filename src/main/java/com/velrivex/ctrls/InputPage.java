/*
 * Shows a modal-style form over a translucent dark scrim: a centred white card, 80% of
 * Utils.getScreenW() wide, holding a title, a scrollable column of text-entry rows and an optional
 * bar with two buttons. setItems copies parallel arrays (labels, hints, units, input types, max
 * lengths, tips) into lists, and updateItems rebuilds one Item row per label. Each row's id is its
 * index, which setItemText and getItemText use to reach it. The button bar stays hidden until
 * setNegativeButton or setPositiveButton is given text. Both buttons share one click dispatcher
 * that routes to the matching listener, and the back action notifies OnCancelListener before the
 * base page handles it.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class InputPage extends BasePage {

	public interface OnCancelListener
	{
		public void onCancel(View v);
	}

	private TextView mTitle;
	private ScrollView mScrollView;
	private LinearLayout mContent;
	private RelativeLayout mBottomBar;
	private TextView mBtn1;
	private TextView mBtn2;
	private View mBtnLine;
	private android.view.View.OnClickListener mNegativeClickListener;
	private android.view.View.OnClickListener mPositiveClickListener;
	private OnCancelListener mOnCancelListener;
	/**
	 * Parallel lists indexed by row; only mItems decides how many rows exist, and the others may
	 * be shorter.
	 */
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayList<String> mTips = new ArrayList<String>();
	private ArrayList<String> mHints = new ArrayList<String>();
	private ArrayList<String> mUnits = new ArrayList<String>();
	private ArrayList<Integer> mInputTypes = new ArrayList<Integer>();
	private ArrayList<Integer> mMaxLens = new ArrayList<Integer>();

	public InputPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.initialize(context);
	}

	public InputPage(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.initialize(context);
	}

	public InputPage(Context context) {
		super(context);

		this.initialize(context);
	}

	private void initialize(Context context)
	{
		final int WIDTH = (int) (Utils.getScreenW() * 0.80d);

		// Translucent black scrim behind the card.
		this.setBackgroundColor(0x60000000);

		//內容容器
		LayoutParams params = new LayoutParams(WIDTH, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout content = new LinearLayout(context);
		this.addView(content, params);
		content.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(0xffffffff);		//背景色
		gd.setCornerRadius(Utils.getRealPixel2(12));	//圓角
		content.setBackgroundDrawable(gd);

		//标题
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(130));
		RelativeLayout title = new RelativeLayout(context);
		content.addView(title, lparams);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		mTitle.setTextColor(0xff000000);
		title.addView(mTitle, params);

		//输入框列表容器
		lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mScrollView = new ScrollView(context);
		content.addView(mScrollView, lparams);
		mScrollView.setVerticalFadingEdgeEnabled(false);

		//下方菜單
		lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		lparams.topMargin = Utils.getRealPixel2(50);
		mBottomBar = new RelativeLayout(context);
		content.addView(mBottomBar, lparams);
		mBottomBar.setMinimumHeight(Utils.getRealPixel2(15));
		// The bar starts hidden and is shown only when a button receives non-empty text.
		mBottomBar.setVisibility(View.GONE);
		//菜单按钮容器
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.leftMargin = Utils.getRealPixel2(15);
		params.rightMargin = Utils.getRealPixel2(15);
		LinearLayout btnHolder = new LinearLayout(context);
		mBottomBar.addView(btnHolder, params);
		//确定按钮
		Drawable normal = new ColorDrawable(0xffffffff);
		Drawable press = new ColorDrawable(0xfff5f5f5);
		StateListDrawable states = Utils.newSelector(context, normal, press);
		lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lparams.weight = 1;
		mBtn1 = new TextView(context);
		// The layout is horizontal by default and both buttons have weight 1, so mBtn1 takes the
		// left half and mBtn2 the right half.
		btnHolder.addView(mBtn1, lparams);
		mBtn1.setGravity(Gravity.CENTER);
		mBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		mBtn1.setTextColor(0xff000000);
		mBtn1.setBackgroundDrawable(states);
		mBtn1.setText("确定");
		// mOnClickListener is a field initializer, and those run right after the super
		// constructor, before this method. The listener is therefore already set here; if it were
		// assigned inside initialize after this line, the buttons would get null.
		mBtn1.setOnClickListener(mOnClickListener);
		mBtn1.setVisibility(View.GONE);
		//取消按钮
		states = Utils.newSelector(context, normal, press);
		lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lparams.weight = 1;
		mBtn2 = new TextView(context);
		btnHolder.addView(mBtn2, lparams);
		mBtn2.setGravity(Gravity.CENTER);
		mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
		mBtn2.setTextColor(Color.BLACK);
		mBtn2.setBackgroundDrawable(states);
		mBtn2.setText("取消");
		mBtn2.setOnClickListener(mOnClickListener);
		mBtn2.setVisibility(View.GONE);
		//按钮间分隔符
		params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View line = new View(context);
		line.setBackgroundColor(0xffe6e6e6);
		mBottomBar.addView(line, params);
		params = new LayoutParams(1, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBtnLine = new View(context);
		mBtnLine.setBackgroundColor(0xffe6e6e6);
		mBottomBar.addView(mBtnLine, params);

		mContent = new LinearLayout(context);
		mScrollView.addView(mContent);
		mContent.setOrientation(LinearLayout.VERTICAL);
	}

	public void setTitle(String title)
	{
		mTitle.setText(title);
	}

	/**
	 * Controls mBtn1, the left button. Non-empty text shows the bar and the button. The divider
	 * copies mBtn2's visibility, so it appears only when both buttons are shown:
	 * setPositiveButton("OK") then setNegativeButton("Back") ends with the divider visible. Null
	 * or empty text leaves mBtn1's own visibility unchanged and hides the whole bar only if mBtn2
	 * is not visible.
	 */
	public void setNegativeButton(String text, android.view.View.OnClickListener onClickListener)
	{
		mNegativeClickListener = onClickListener;

		if (text != null && text.length() > 0) {
			mBottomBar.setVisibility(View.VISIBLE);
			mBtn1.setVisibility(View.VISIBLE);
			mBtn1.setText(text);
			mBtnLine.setVisibility(mBtn2.getVisibility());
		}else if (mBtn2.getVisibility() != View.VISIBLE){ //如有Positive按钮則不隐藏
			mBottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirror of setNegativeButton for mBtn2, the right button; the divider follows mBtn1's
	 * visibility.
	 */
	public void setPositiveButton(String text, android.view.View.OnClickListener onClickListener)
	{
		mPositiveClickListener = onClickListener;

		if (text != null && text.length() > 0)
		{
			mBottomBar.setVisibility(View.VISIBLE);
			mBtn2.setVisibility(View.VISIBLE);
			mBtn2.setText(text);
			mBtnLine.setVisibility(mBtn1.getVisibility());
		}else if (mBtn1.getVisibility() != View.VISIBLE){
			mBottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * items must not be null, because the loop walks it directly; any of the other arrays may be
	 * null or shorter than items. For example, with 3 items and a 1-element hints array, only row
	 * 0 gets a hint. The lists are cleared first, so each call replaces the whole form.
	 */
	public void setItems(String[] items, String[] hints, String[] units, int[] inputTypes, int[] maxLengthes, String[] tips)
	{
		mItems.clear();
		for (String item : items)
			mItems.add(item);

		mHints.clear();
		if (hints != null) for (String item : hints)
			mHints.add(item);

		mUnits.clear();
		if (units != null) for (String item : units)
			mUnits.add(item);

		mInputTypes.clear();
		if (inputTypes != null) for (int item : inputTypes)
			mInputTypes.add(item);

		mMaxLens.clear();
		if (maxLengthes != null) for (int item : maxLengthes)
			mMaxLens.add(item);

		mTips.clear();
		if (tips != null) for (String item : tips)
			mTips.add(item);

		this.updateItems();
	}

	public void setItems(String[] items, String[] hints, String[] units, int[] inputTypes)
	{
		this.setItems(items, hints, units, inputTypes, null, null);
	}

	public void setItems(String[] items, String[] hints, String[] units)
	{
		this.setItems(items, hints, units, null, null, null);
	}

	/**
	 * id is the row index assigned in updateItems. An id at or past the row count is ignored, and
	 * id must not be negative.
	 */
	public void setItemText(int id, String text)
	{
		final int COUNT = mContent.getChildCount();

		if (id < COUNT)
		{
			Item item = (Item) mContent.getChildAt(id);
			item.setText(text);
		}
	}

	/**
	 * Returns null for an id at or past the row count; otherwise returns the row's current text,
	 * which is empty rather than null when nothing is typed.
	 */
	public String getItemText(int id)
	{
		String text = null;
		final int COUNT = mContent.getChildCount();

		if (id < COUNT)
		{
			Item item = (Item) mContent.getChildAt(id);
			text = item.getText();
		}

		return text;
	}

	public void setOnCancelListener(OnCancelListener l)
	{
		mOnCancelListener = l;
	}

	private void updateItems()
	{
		mContent.removeAllViews();

		// Each per-row attribute is applied only when its list reaches index i. setUnit runs
		// before setTips, and both re-apply the left and right drawables, so neither overwrites
		// the other.
		for (int i=0; i<mItems.size(); i++)
		{
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(80));
			lparams.leftMargin = Utils.getRealPixel2(20);
			lparams.rightMargin = Utils.getRealPixel2(20);
			lparams.topMargin = Utils.getRealPixel2(10);
			lparams.bottomMargin = Utils.getRealPixel2(10);
			Item item = new Item(this.getContext());
			item.setText(mItems.get(i));
			// The view id equals the list index, which matches the child position that setItemText
			// and getItemText rely on.
			item.setId(i);
			item.setOnClickListener(mOnItemClickListener);

			if (i < mHints.size()) item.setHint(mHints.get(i));
			if (i < mUnits.size()) item.setUnit(mUnits.get(i));
			if (i < mInputTypes.size()){
				item.setInputType(mInputTypes.get(i));
			}
			if (i < mMaxLens.size()) item.setMaxLength(mMaxLens.get(i));
			if (i < mTips.size()) item.setTips(mTips.get(i));

			mContent.addView(item, lparams);
		}

		// Up to 5 rows let the scroll view wrap its content; 6 or more cap it at a fixed height,
		// so the card stays bounded and the extra rows scroll.
		if (mItems.size() > 5) {
			ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = Utils.getRealPixel2(520);
			mScrollView.setLayoutParams(params);
		}else {
			ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;

			mScrollView.setLayoutParams(params);
		}
	}

	@Override
	public boolean onBack()
	{
		// The cancel listener runs before the base page's back handling, whose result is returned
		// unchanged.
		if (mOnCancelListener != null) mOnCancelListener.onCancel(this);

		return super.onBack();
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The source view is compared by identity to pick the listener, and the page itself is
			// passed on as the clicked view.
			if (v == mBtn1){
				if (mNegativeClickListener != null) mNegativeClickListener.onClick(InputPage.this);
			}else if (v == mBtn2){
				if (mPositiveClickListener != null) mPositiveClickListener.onClick(InputPage.this);
			}
		}

	};

	private OnClickListener mOnItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
		}
	};

	/**
	 * One labelled input row: an EditText whose left compound drawable holds a rendered tip label
	 * and whose right drawable holds a rendered unit label.
	 */
	private class Item extends RelativeLayout
	{
		private EditText mText;
		private Drawable mLeft;
		private Drawable mRight;

		public Item(Context context, AttributeSet attrs) {
			super(context, attrs);

			this.initialize(context);
		}

		public Item(Context context) {
			super(context);

			this.initialize(context);
		}

		private void initialize(Context context)
		{
			// A new ARGB_8888 bitmap is fully transparent, so this placeholder only reserves blank
			// space at the left of the text until setTips replaces it.
			Bitmap bmp = Bitmap.createBitmap(Utils.getRealPixel2(30), Utils.getRealPixel2(30), Bitmap.Config.ARGB_8888);
			mLeft = new BitmapDrawable(bmp);
			((BitmapDrawable) mLeft).setTargetDensity((int)Utils.sDensityDpi);

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.leftMargin = Utils.getRealPixel2(30);
			mText = new EditText(context);
			mText.setTextColor(0xff000000);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
			this.addView(mText, params);

			mText.setCompoundDrawablesWithIntrinsicBounds(mLeft, null, null, null);

			Bitmap bmpNormal = BitmapFactory.decodeResource(this.getResources(), R.drawable.framework_inputbg_gray);
	        Bitmap bmpFocused = BitmapFactory.decodeResource(this.getResources(), R.drawable.framework_inputbg_light);
			// Both backgrounds are built from the nine-patch chunk stored in the decoded resource
			// bitmaps, then combined by Utils.newSelector.
			Drawable normal = new NinePatchDrawable(bmpNormal, bmpNormal.getNinePatchChunk(), new Rect(), null);
			Drawable focused = new NinePatchDrawable(bmpFocused, bmpFocused.getNinePatchChunk(), new Rect(), null);

			mText.setBackgroundDrawable(Utils.newSelector(context, normal, null, focused, null));

			this.setClickable(true);
		}

		public String getText()
		{
			return mText.getText().toString();
		}

		public void setText(String text)
		{
			mText.setText(text);
		}

		public void setMaxLength(int maxLength) {
			// Replaces every existing input filter with this single length limit.
			mText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength) });
		}

		public void setHint(String hint)
		{
			mText.setHint(hint);
		}

		public void setInputType(int inputType) {
			mText.setInputType(inputType);
		}

		/**
		 * tips must not be null. The bitmap is the text width plus 60 scaled units, and the text
		 * starts 30 units in, giving equal padding on each side.
		 */
		public void setTips(String tips)
		{
			final int TEXT_SIZE = Utils.getRealPixel2(30);

			Paint paint = new Paint();
			paint.setColor(0xffaaaaaa);
			paint.setAntiAlias(true);
			paint.setTextSize(TEXT_SIZE);

			Rect bounds = new Rect();
			paint.getTextBounds(tips, 0, tips.length(), bounds);
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			// The height spans font top to bottom, and drawing at y = -top puts the baseline so
			// that the ascent begins at the bitmap's top edge.
			Bitmap bmp = Bitmap.createBitmap(bounds.width() + Utils.getRealPixel2(60), (int) (fontMetrics.bottom - fontMetrics.top), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawText(tips, Utils.getRealPixel2(30), -fontMetrics.top, paint);

			BitmapDrawable tipsBmp = new BitmapDrawable(bmp);
			// Takes its density from the canvas, which gets it from the bitmap, so the drawable
			// keeps the bitmap's pixel size.
			tipsBmp.setTargetDensity(canvas);
			mLeft = tipsBmp;

			// mRight is passed again so that a unit set earlier survives.
			mText.setCompoundDrawablesWithIntrinsicBounds(mLeft, null, mRight, null);
		}

		/**
		 * unit must not be null. The text is drawn at x = 0 and the bitmap is 30 units wider, so
		 * the padding lies between the unit and the right edge.
		 */
		public void setUnit(String unit)
		{
			final int TEXT_SIZE = Utils.getRealPixel2(30);

			Paint paint = new Paint();
			paint.setColor(0xffaaaaaa);
			paint.setAntiAlias(true);
			paint.setTextSize(TEXT_SIZE);

			Rect bounds = new Rect();
			paint.getTextBounds(unit, 0, unit.length(), bounds);
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			Bitmap bmp = Bitmap.createBitmap(bounds.width() + Utils.getRealPixel2(30), (int) (fontMetrics.bottom - fontMetrics.top), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawText(unit, 0, -fontMetrics.top, paint);

			BitmapDrawable unitBmp = new BitmapDrawable(bmp);
			unitBmp.setTargetDensity(canvas);
			mRight = unitBmp;

			// mLeft is passed again so that the tip or placeholder survives.
			mText.setCompoundDrawablesWithIntrinsicBounds(mLeft, null, mRight, null);
		}
	}
}
