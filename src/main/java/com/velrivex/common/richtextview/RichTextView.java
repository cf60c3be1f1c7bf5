/*
 * Renders UBB markup inside a vertical scroll view as a stack of styled text blocks and lazily
 * loaded images. setUBBString passes the markup to UBBParser; update then groups the parsed
 * objects into runs of the same type and alignment and trims line breaks next to images. buildCtrl
 * turns each text run into one spanned TextView and each image object into its own RichImgCtrl.
 * Scroll, layout and window scroll callbacks drive updateImgCtrls, which starts downloads for
 * controls coming into view and drops bitmaps from those leaving it. The view must be created with
 * an Activity context, because the window's decor view is reached through that cast.
 */
package com.velrivex.common.richtextview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.ArrayList;

public class RichTextView extends ScrollView {
	public interface URLClickListener {
		public void onClickUrl(String url);
	}

	public interface ImgClickListener {
		public void onClickImg(String url);
	}

	/**
	 * Parsed objects from the last setUBBString call; type 0 is rendered as text and type 1 as an
	 * image whose string is its URL.
	 */
	private ArrayList<RichObject> mRichObjs = null;
	private DnImg mDnImg = new DnImg();
	private LinearLayout mContainer = null;
	private URLClickListener mURLClickListener;
	private ImgClickListener mImgClickListener;
	/**
	 * Every image control built by buildCtrl, in layout order; cleared and refilled on each update
	 * so visibility checks only cover current children.
	 */
	private ArrayList<RichImgCtrl> mImgCtrls = new ArrayList<RichImgCtrl>();
	private ViewTreeObserver mViewTreeObserver;

	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		intialize(context);
	}

	public RichTextView(Context context) {
		super(context);
		intialize(context);
	}

	private void intialize(Context context) {
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		addView(mContainer);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mViewTreeObserver = ((Activity)getContext()).getWindow().getDecorView().getViewTreeObserver();
	}

	/**
	 * If parsing yields no objects, update does nothing, so the views from the previous string
	 * stay on screen.
	 */
	public void setUBBString(String ubbString) {
		UBBParser parser = new UBBParser();
		parser.parse(ubbString);
		mRichObjs = parser.getRichObjects();
		update();
	}

	public void setURLClickListener(URLClickListener l) {
		mURLClickListener = l;
	}

	public void setImgClickListener(ImgClickListener l) {
		mImgClickListener = l;
	}

	/**
	 * Returns null rather than an empty array when there are no objects or none of them is an
	 * image.
	 */
	public String[] getImages() {
		if (mRichObjs != null && mRichObjs.size() > 0) {
			ArrayList<String> images = new ArrayList<String>();
			for (int i = 0, size = mRichObjs.size(); i < size; i++) {
				RichObject richObj = mRichObjs.get(i);
				if (richObj.type == 1) {
					images.add(richObj.string);
				}
			}
			if (images.size() > 0) {
				return images.toArray(new String[images.size()]);
			}
		}
		return null;
	}

	public void stopLoading() {
		mDnImg.stopAll();
	}

	private void update() {
		if (mRichObjs != null && mRichObjs.size() > 0) {
			// Group consecutive objects sharing type and alignment; trim line breaks next to images
			ArrayList<ArrayList<RichObject>> splits = new ArrayList<ArrayList<RichObject>>();
			ArrayList<RichObject> group = new ArrayList<RichObject>();
			// Seeding from the first object keeps the loop from closing an empty group on its
			// first pass; types [0,0,1,0] become groups [[0,0],[1],[0]].
			int lastType = mRichObjs.get(0).type;
			int lastAlign = mRichObjs.get(0).align;
			for (int i = 0, size = mRichObjs.size(); i < size; i++) {
				RichObject richObj = mRichObjs.get(i);
				if (richObj.type != lastType || richObj.align != lastAlign) {
					splits.add(group);
					group = new ArrayList<RichObject>();
					lastType = richObj.type;
					lastAlign = richObj.align;
				}
				if (richObj.type == 1) {
					RichObject neighbor;
					if (i + 1 < size) {
						neighbor = mRichObjs.get(i + 1);
						// Changes the neighbour's string in place inside mRichObjs, so "\nText"
						// after an image renders as "Text" and the image's own spacing replaces
						// the break.
						if (neighbor.type == 0 && neighbor.string != null && (neighbor.string.startsWith("\r\n") || neighbor.string.startsWith("\n"))) {
							if (neighbor.string.startsWith("\r\n")) {
								neighbor.string = neighbor.string.substring(2);
							} else if (neighbor.string.startsWith("\n")) {
								neighbor.string = neighbor.string.substring(1);
							}
						}
					}
					if (i - 1 >= 0) {
						neighbor = mRichObjs.get(i - 1);
						if (neighbor.type == 0 && neighbor.string != null && (neighbor.string.endsWith("\r\n") || neighbor.string.endsWith("\n"))) {
							if (neighbor.string.endsWith("\r\n")) {
								neighbor.string = neighbor.string.substring(0, neighbor.string.length() - 2);
							} else if (neighbor.string.endsWith("\n")) {
								neighbor.string = neighbor.string.substring(0, neighbor.string.length() - 1);
							}
						}
					}
				}
				group.add(richObj);
			}
			splits.add(group);

			mContainer.removeAllViews();
			mImgCtrls.clear();

			RichObject prevObj = null;
			for (int i = 0; i < splits.size(); i++) {
				ArrayList<RichObject> splitGroup = splits.get(i);
				buildCtrl(splitGroup, mContainer, prevObj);
				// Groups never mix types, so the first element tells the next buildCtrl call
				// whether the preceding block was text or images.
				prevObj = splitGroup.get(0);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mViewTreeObserver.removeOnScrollChangedListener(mOnScrollChangedListener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Fetched again on each attach, so the listener is added to the current decor view's
		// observer and onDetachedFromWindow removes it from that same instance.
		mViewTreeObserver = ((Activity)getContext()).getWindow().getDecorView().getViewTreeObserver();
		mViewTreeObserver.addOnScrollChangedListener(mOnScrollChangedListener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateImgCtrls(t);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateImgCtrls(getScrollY());
	}

	/**
	 * getLocalVisibleRect returns false once the control is fully clipped off screen; the
	 * show/hide flags make each transition fire only once, so a download starts on entry and the
	 * bitmap is released on exit.
	 */
	private void updateImgCtrls(int scrollY) {
		if (mImgCtrls.size() > 0) {
			for (int i = 0, size = mImgCtrls.size(); i < size; i++) {
				RichImgCtrl ctrl = mImgCtrls.get(i);
				Rect rect = new Rect();
				if (!ctrl.getLocalVisibleRect(rect)) {
					if (ctrl.isShowing()) {
						ctrl.onHide();
						System.out.println("hide:" + i);
					}
				} else {
					if (!ctrl.isShowing()) {
						ctrl.onShow();
						System.out.println("show:" + i);
					}
				}
			}
		}
	}

	/**
	 * Text groups become one TextView, while image groups get one control per object; lastObj
	 * decides the top margin between a text block and an image block.
	 */
	private void buildCtrl(ArrayList<RichObject> richObjs, LinearLayout container, RichObject lastObj) {
		RichObject r = richObjs.get(0);
		if (r.type == 0) {
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
			for (int i = 0; i < richObjs.size(); i++) {
				r = richObjs.get(i);
				SpannableString spanStr = new SpannableString(r.string);
				spanStr.setSpan(new ForegroundColorSpan(r.color), 0, r.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanStr.setSpan(new BackgroundColorSpan(r.bgClr), 0, r.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Sizes are scaled by screen density, so size 14 at density 3 gives a 42 px span.
				spanStr.setSpan(new AbsoluteSizeSpan((int) (r.size * Utils.sDensity)), 0, r.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (r.underLine) {
					spanStr.setSpan(new UnderlineSpan(), 0, r.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (r.bold) {
					spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, r.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (r.italic) {
					spanStr.setSpan(new StyleSpan(Typeface.ITALIC), 0, r.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (r.strikeOut) {
					spanStr.setSpan(new StrikethroughSpan(), 0, r.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (r.link != null && r.link.length() > 0) {
					// A link span over the whole text, combined with LinkMovementMethod below,
					// makes the run tappable.
					spanStr.setSpan(new URLClickSpan(r.link), 0, r.string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				spanBuilder.append(spanStr);
			}

			TextView textView = new TextView(getContext());
			textView.setText(spanBuilder);
			textView.setLineSpacing(10, 1.0f);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setLinksClickable(true);
			// Text gravity aligns lines within the TextView, while the layout gravity below
			// positions the wrap-content TextView inside the vertical container; both read align
			// from the group's last object.
			if (r.align == 2) {
				textView.setGravity(Gravity.CENTER);
			} else if (r.align == 3) {
				textView.setGravity(Gravity.RIGHT);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (r.align == 2) {
				params.gravity = Gravity.CENTER;
			} else if (r.align == 3) {
				params.gravity = Gravity.RIGHT;
			} else {
				params.gravity = Gravity.LEFT;
			}

			// Text that follows an image gets a 45 unit gap only if the last object in this run
			// shows a visible character near its end.
			if (lastObj != null && lastObj.type == 1 && isVisibleChar(r.string)) {
				params.topMargin = Utils.getRealPixel2(45);
				lastObj = null;
			}
			container.addView(textView, params);
		}

		if (r.type == 1) {
			// An image at the very top of the container gets no top margin.
			boolean isFirstCtrl = container.getChildCount() == 0;
			for (int i = 0; i < richObjs.size(); i++) {
				r = richObjs.get(i);
				RichImgCtrl imgCtrl = new RichImgCtrl(getContext());
				// The grey background and minimum height act as a placeholder until the bitmap
				// arrives; with a 1080 px screen the minimum height is 810 px.
				imgCtrl.setBackgroundColor(0xffeeeeee);
				// Without known dimensions the control switches to FIT_XY, which lets
				// setImageBitmap resize its height to the bitmap's aspect ratio.
				if (r.imgW == 0 || r.imgH == 0) {
					imgCtrl.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				imgCtrl.setImageUrl(r.string);
				mImgCtrls.add(imgCtrl);
				imgCtrl.setMinimumHeight(Utils.getScreenW() * 3 / 4);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (r.align == 2) {
					params.gravity = Gravity.CENTER;
				} else if (r.align == 3) {
					params.gravity = Gravity.RIGHT;
				} else {
					params.gravity = Gravity.LEFT;
				}
				// The first image after a text run with visible characters gets 35 units; clearing
				// lastObj gives later images in the same group the 50 unit gap instead.
				if (lastObj != null && lastObj.type == 0 && isVisibleChar(lastObj.string)) {
					params.topMargin = Utils.getRealPixel2(35);
					lastObj = null;
				} else if (!isFirstCtrl) {
					params.topMargin = Utils.getRealPixel2(50);
				}

				if (r.imgW > 0 && r.imgH > 0) {
					// Declared dimensions are density-scaled: 200x100 at density 2 becomes 400x200
					// px.
					params.width = (int) (r.imgW * Utils.sDensity);
					params.height = (int) (r.imgH * Utils.sDensity);
				}

				container.addView(imgCtrl, params);
				isFirstCtrl = false;
			}
		}
	}

	/**
	 * Only the last 10 characters are checked: "abc\n\n" is visible, "\r\n  " is not, and tabs
	 * count as visible.
	 */
	private boolean isVisibleChar(String str) {
		if (str != null) {
			if (str.length() > 10) {
				str = str.substring(str.length() - 10);
			}
			for (int i = 0, len = str.length(); i < len; i++) {
				char ch = str.charAt(i);
				if (ch != '\r' && ch != '\n' && ch != ' ') {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Holds its URL but only asks DnImg for the bitmap while marked as showing, so off-screen
	 * images keep no bitmap.
	 */
	private class RichImgCtrl extends ImageView {
		private boolean mIsShowing = false;

		public RichImgCtrl(Context context) {
			super(context);
			setScaleType(ScaleType.CENTER_CROP);
			// Taps report the control's current URL, read at click time.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImgClickListener != null) {
						mImgClickListener.onClickImg(mImgUrl);
					}
				}
			});
		}

		private String mImgUrl = null;

		private DnImg.OnDnImgListener mDnImgListener = new DnImg.OnDnImgListener() {
			@Override
			public void onProgress(String url, int downloadedSize, int totalSize) {

			}

			@Override
			public void onFinish(String url, String file, Bitmap bmp) {
				// Results for a replaced URL, or ones that arrive after onHide, are discarded, so
				// a scrolled-away image is not refilled.
				if (mImgUrl != null && url.equals(mImgUrl) && mIsShowing) {
					setImageBitmap(bmp);
				}
			}
		};

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		/**
		 * When the control is not yet showing, the download waits until onShow.
		 */
		public void setImageUrl(String url) {
			mImgUrl = url;
			if (mImgUrl != null && mIsShowing) {
				// The size argument is 16/9 of the screen width, e.g. 1920 for a 1080 px screen.
				mDnImg.dnImg(mImgUrl, Utils.getScreenW() * 16 / 9, mDnImgListener);
			}
		}

		public void onShow() {
			mIsShowing = true;
			if (mImgUrl != null) {
				mDnImg.dnImg(mImgUrl, Utils.getScreenW() * 16 / 9, mDnImgListener);
			}
		}

		public void onHide() {
			mIsShowing = false;
			// Passing null skips the resize in setImageBitmap and clears the drawable until the
			// next onShow.
			setImageBitmap(null);
		}

		@Override
		public void setImageBitmap(Bitmap bmp) {
			super.setImageBitmap(bmp);
			if (bmp != null) {
				ScaleType st = getScaleType();
				// Only FIT_XY controls are resized, and only after layout has given them a width:
				// width 1080 with an 800x600 bitmap sets height 810, then the parent is asked to
				// lay out again.
				if (st == ScaleType.FIT_XY) {
					if (getWidth() > 0) {
						ViewGroup.LayoutParams params = getLayoutParams();
						params.height = getWidth() * bmp.getHeight() / bmp.getWidth();
						if (getParent() != null) {
							getParent().requestLayout();
						}
					}
				}
			}
		}

		public boolean isShowing() {
			return mIsShowing;
		}
	}

	/**
	 * Replaces URLSpan's default click handling with a call to the listener; with no listener set,
	 * a tap does nothing.
	 */
	private class URLClickSpan extends URLSpan {
		public URLClickSpan(String ss) {
			super(ss);
		}

		@Override
		public void onClick(View widget) {
			if (mURLClickListener != null) {
				mURLClickListener.onClickUrl(getURL());
			}
		}
	}

	/**
	 * Fires on scrolls anywhere in the window, so images still show and hide when an outer
	 * scrolling container moves this view.
	 */
	private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			updateImgCtrls(getScrollY());
		}
	};

}
