/*
 * Builds a full-screen intro carousel: swipeable page images with dots, a row of up to three text
 * images that rise and fade in one after another, and register and login buttons that open other
 * pages. A touch on the main image moves to the next or previous page, wrapping at both ends. Each
 * move snapshots the current image onto a view beneath it so the old page slides out while the new
 * one slides in. It then updates the dots, the text row's left margin and its three text images.
 * The one index mIndex picks both the page image and the entry in the three text arrays, and
 * setImageResources must run before any touch, since paging reads mRes.
 */
package com.garnefen.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.login.OnLoginListener;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;

/**
 * Children added later draw above earlier ones, so mAnimView sits beneath mImageView, and the
 * dots, buttons and text row sit on top of both.
 */
public class IntroPage extends BasePage {

	Context mContext;
	/**
	 * Page image resource ids; stays null until setImageResources gets a non-empty array.
	 */
	private int[] mRes;
	/**
	 * Current page, kept in 0..mRes.length-1; it also indexes the three-entry pictxt arrays, so it
	 * has to stay within 0..2.
	 */
	private int mIndex = 0;
	/**
	 * X of the last ACTION_DOWN, the start point each swipe offset is measured from.
	 */
	private int mOx;
	/**
	 * mAnimView shows the bitmap of the outgoing page during a slide and is GONE the rest of the
	 * time.
	 */
	private ImageView mImageView, mAnimView;
	/**
	 * Set on down and cleared once a swipe fires, so one drag turns only one page; if it is still
	 * set at ACTION_UP, no swipe happened.
	 */
	private boolean mDown;
	private boolean mDoAnimation = true;
	private boolean mShowDot = true;
	private LinearLayout mDotHolder;
	private Runnable mCompleteListener;
	private OnLoginListener mOnLoginListener;
	ImageView imageView1, imageView2, imageView3;
	LinearLayout txtcombo;
	TextView login, register;

	public IntroPage(Context context) {
		super(context);
		mContext = context;
		initialize(context);
	}

	private void initialize(Context context) {
		Mylistener mylistener = new Mylistener();
		RelativeLayout.LayoutParams params;

		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mAnimView = new ImageView(context);
		addView(mAnimView, params);
		// Stays hidden until doAnimation puts a snapshot in it.
		mAnimView.setVisibility(View.GONE);

		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageView = new ImageView(context);
		addView(mImageView, params);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The touch listener returns false, so the image view's own handling must claim the down
		// event; making it clickable is what keeps the move and up events coming.
		mImageView.setOnTouchListener(mOnTouchListener);
		mImageView.setClickable(true);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The dot row is centred and pinned to the bottom edge.
		params.bottomMargin = Utils.getRealPixel2(30);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mDotHolder = new LinearLayout(context);
		mDotHolder.setOrientation(LinearLayout.HORIZONTAL);
		addView(mDotHolder, params);

		RelativeLayout.LayoutParams Rparams;
		LinearLayout.LayoutParams Lparams;
		// The register and login buttons sit side by side in a bottom row placed above the dot
		// row.
		LinearLayout btnCombo = new LinearLayout(context);
		btnCombo.setOrientation(LinearLayout.HORIZONTAL);
		btnCombo.setGravity(Gravity.CENTER_HORIZONTAL);
		Rparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		Rparams.bottomMargin = Utils.getRealPixel2(80);
		addView(btnCombo, Rparams);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		register = new TextView(context);
		register.setGravity(Gravity.CENTER);
		register.setText("注册");
		register.setTextColor(0xff7e95c7);
		register.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		register.setBackgroundResource(R.drawable.intro_registor_btn_img_selector);
		register.setOnClickListener(mylistener);
		btnCombo.addView(register, params);

		Lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		login = new TextView(context);
		login.setGravity(Gravity.CENTER);
		login.setText("登录");
		login.setTextColor(0xff7e95c7);
		login.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		login.setBackgroundResource(R.drawable.intro_registor_btn_img_selector);
		Lparams.leftMargin = Utils.getRealPixel2(96);
		login.setOnClickListener(mylistener);
		btnCombo.addView(login, Lparams);

		// The text row is pinned to the top, and its starting left margin of 53 matches page 0 in
		// setletmargin.
		txtcombo = new LinearLayout(context);
		btnCombo.setOrientation(LinearLayout.HORIZONTAL);
		btnCombo.setGravity(Gravity.CENTER_HORIZONTAL);
		Rparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Rparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		Rparams.leftMargin = Utils.getRealPixel2(53);
		addView(txtcombo, Rparams);

		imageView1 = new ImageView(context);
		imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The pictxt arrays are declared further down but are already filled here, because
		// instance field initializers run before the constructor body calls initialize.
		imageView1.setBackgroundResource(pictxt_one[0]);
		txtcombo.addView(imageView1, params);

		imageView2 = new ImageView(context);
		imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageView2.setBackgroundResource(pictxt_two[0]);
		params.leftMargin = Utils.getRealPixel2(13);
		// Text images 2 and 3 start invisible; doanimation reveals them in turn.
		imageView2.setVisibility(View.INVISIBLE);
		txtcombo.addView(imageView2, params);

		imageView3 = new ImageView(context);
		imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageView3.setBackgroundResource(pictxt_three[0]);
		params.leftMargin = Utils.getRealPixel2(13);
		imageView3.setVisibility(View.INVISIBLE);
		txtcombo.addView(imageView3, params);
		// Plays the staggered text entrance for the first page as soon as the page is built.
		doanimation();
	}

	public void setScaleType(ImageView.ScaleType type) {
		mImageView.setScaleType(type);
	}

	public void setAnimation(boolean doAnimation) {
		mDoAnimation = doAnimation;
	}

	/**
	 * The holder is made visible whatever the flag is; the flag only decides whether updateDot
	 * builds and highlights dots.
	 */
	public void showDots(boolean showDots) {
		mShowDot = showDots;
		mDotHolder.setVisibility(View.VISIBLE);
	}

	/**
	 * A null or empty array is ignored and keeps the previous pages; otherwise it restarts at page
	 * 0 and rebuilds the dots.
	 */
	public void setImageResources(int[] res) {
		if (res != null && res.length > 0) {
			mIndex = 0;
			mRes = res;
			mImageView.setImageResource(mRes[mIndex]);
			updateDot(0);
		}
	}

	public void setCompleteListener(Runnable listener) {
		mCompleteListener = listener;
	}

	/**
	 * Advances one page and wraps past the end: with three images at index 2, the increment gives
	 * 3, which fails the bounds check and resets the index to 0.
	 */
	private void next() {
		// Restarts the text entrance first, hiding text images 2 and 3 until their delayed
		// animations end.
		doanimation();
		++mIndex;
		if (mIndex >= 0 && mIndex < mRes.length) {
			System.out.println("mIndex:" + mIndex);
			// The slide runs before the new image is set, so the snapshot still holds the outgoing
			// page.
			doAnimation(true);
			mImageView.setImageResource(mRes[mIndex]);
			updateDot(mIndex);
		} else {
			// wrap around to the first image
			mIndex = 0;
			System.out.println("mIndex:" + mIndex + "~");
			doAnimation(true);
			mImageView.setImageResource(mRes[mIndex]);
			updateDot(mIndex);

		}

		setletmargin(mIndex);
		imageView1.setBackgroundResource(pictxt_one[mIndex]);
		imageView2.setBackgroundResource(pictxt_two[mIndex]);

		// A -1 entry means the page has no third text image, so the background is cleared instead.
		if (pictxt_three[mIndex] != -1) {
			imageView3.setBackgroundResource(pictxt_three[mIndex]);
		} else {
			imageView3.setBackgroundResource(0);// 0 代表没有图片
		}
	}

	/**
	 * Fades the whole page out over 300 ms and keeps it transparent, then runs the completion
	 * callback if one is set.
	 */
	private void finish() {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(300);
		anim.setFillAfter(true);
		startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mCompleteListener != null) {
					mCompleteListener.run();
				}
			}
		});
	}

	/**
	 * Goes back one page and wraps from the first to the last: with three images, index 0 becomes
	 * 2. The slide runs in the opposite direction to next.
	 */
	private void prev() {

		doanimation();

		if (mIndex > 0) {
			mIndex--;
			if (mIndex >= 0 && mIndex < mRes.length) {
				System.out.println(mIndex);
				doAnimation(false);
				mImageView.setImageResource(mRes[mIndex]);
				updateDot(mIndex);
			} else {
				mIndex = mRes.length - 1;
				doAnimation(false);
				mImageView.setImageResource(mRes[mIndex]);
				updateDot(mIndex);
			}

		} else {

			mIndex = mRes.length - 1;
			doAnimation(false);
			mImageView.setImageResource(mRes[mIndex]);
			updateDot(mIndex);

		}

		setletmargin(mIndex);
		imageView1.setBackgroundResource(pictxt_one[mIndex]);
		imageView2.setBackgroundResource(pictxt_two[mIndex]);

		if (pictxt_three[mIndex] != -1) {
			imageView3.setBackgroundResource(pictxt_three[mIndex]);
		} else {
			imageView3.setBackgroundResource(0);// 0 代表没有图片
		}

	}

	/**
	 * A horizontal drag of more than 20 px turns the page: down at x=500 then a move to 470 gives
	 * an offset of -30, which calls next, while a move to 525 gives +25, which calls prev. A move
	 * of only 10 px turns nothing, so lifting then calls next, which means a tap also advances.
	 */
	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			final int x = (int) event.getX();
			if (action == MotionEvent.ACTION_DOWN) {
				mDown = true;
				System.out.println("ACTION_DOWN");
				mOx = x;
			} else if (action == MotionEvent.ACTION_MOVE) {
				System.out.println("ACTION_MOVE");
				if (mDown) {
					int offset = (x - mOx);
					if (offset > 20) {
						prev();
						mDown = false;
					} else if (offset < -20) {
						mDown = false;
						System.out.println("MOVING");
						next();
					}
				}

			} else if (action == MotionEvent.ACTION_UP) {
				if (mDown) {
					next();
				}
			}
			// Returning false lets the image view's own touch handling run as well.
			return false;
		}
	};
	/**
	 * One entry per page, giving the first and second text images shown in the top row for that
	 * page.
	 */
	int[] pictxt_one = {
			R.drawable.pic_txt_1_1, R.drawable.pic_txt_2_1, R.drawable.pic_txt_3_1 };
	int[] pictxt_two = {
			R.drawable.pic_txt_1_2, R.drawable.pic_txt_2_2, R.drawable.pic_txt_3_2 };
	// -1 means the page has no third text image
	int[] pictxt_three = {
			R.drawable.pic_txt_1_3, -1, -1 };

	/**
	 * Moves the text row to a per-page left margin (53, 60 or 118 scaled pixels for pages 0 to 2);
	 * any other index leaves the margin unchanged.
	 */
	private void setletmargin(int mIndex) {
		RelativeLayout.LayoutParams params;
		params = (RelativeLayout.LayoutParams) txtcombo.getLayoutParams();
		switch (mIndex) {
		case 0:
			params.leftMargin = Utils.getRealPixel2(53);
			txtcombo.setLayoutParams(params);
			break;
		case 1:
			params.leftMargin = Utils.getRealPixel2(60);
			txtcombo.setLayoutParams(params);
			break;
		case 2:
			params.leftMargin = Utils.getRealPixel2(118);
			txtcombo.setLayoutParams(params);
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	private void doAnimation(boolean next) {
		if (mDoAnimation) {
			int w = mImageView.getWidth(), h = mImageView.getHeight();
			System.out.println("mImageView.getWidth()->" + w);
			// Before layout the size is zero, so no bitmap is made and the page changes without a
			// slide.
			if (w > 0 && h > 0) {
				Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				mImageView.draw(canvas);
				mAnimView.setImageBitmap(bmp);
				mAnimView.setVisibility(View.VISIBLE);
				if (!next) {
					w = -w;
				}
				System.out.println("w->" + w);
				AnimationSet animSet = new AnimationSet(false);
				Animation anim = new TranslateAnimation(0, -w, 0, 0);
				anim.setDuration(500);
				anim.setFillAfter(false);
				anim.setFillBefore(false);
				anim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator));
				animSet.addAnimation(anim);
				mAnimView.startAnimation(animSet);
				AnimationSet animSet1 = new AnimationSet(false);
				Animation anim1 = new TranslateAnimation(w, 0, 0, 0);
				anim1.setDuration(500);
				anim1.setFillAfter(false);
				anim1.setFillBefore(false);
				anim1.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator));
				animSet1.addAnimation(anim1);
				animSet1.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Once the incoming slide ends, the snapshot view is hidden and both views
						// drop their animations, so the next slide starts clean.
						mAnimView.setVisibility(View.GONE);
						mImageView.clearAnimation();
						mAnimView.clearAnimation();
					}
				});
				mImageView.startAnimation(animSet1);
			}
		}
	}

	/**
	 * Highlights the dot at index and greys the others; with one page or fewer, the dots are
	 * removed. Nothing happens when mShowDot is false.
	 */
	private void updateDot(int index) {
		if (mShowDot) {
			if (mRes.length > 1) {
				// Dots are rebuilt only when their count differs from the page count, so plain
				// page turns just recolour the existing dots.
				if (mDotHolder.getChildCount() != mRes.length) {
					mDotHolder.removeAllViews();
					LinearLayout.LayoutParams params;
					for (int i = 0; i < mRes.length; ++i) {
						params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						if (i > 0) {
							params.leftMargin = Utils.getRealPixel2(15);
						}
						params.gravity = Gravity.CENTER_VERTICAL;
						ImageView dot = new ImageView(getContext());
						dot.setImageResource(R.drawable.framework_dot_gray2);
						mDotHolder.addView(dot, params);
					}
				}
				int n_child = mDotHolder.getChildCount();
				ImageView dot;
				for (int i = 0; i < n_child; ++i) {
					dot = (ImageView) mDotHolder.getChildAt(i);
					if (i == index) {
						dot.setImageResource(R.drawable.framework_dot_light2);
					} else {
						dot.setImageResource(R.drawable.framework_dot_gray2);
					}
				}
				if (index == mRes.length - 1) {
					AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
					anim.setDuration(300);
					anim.setFillAfter(true);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
				} else {
					// On any page but the last, clears any animation left on the holder and makes
					// it visible.
					mDotHolder.clearAnimation();
					mDotHolder.setVisibility(View.VISIBLE);
				}
			} else {
				// A single page gets no dots.
				mDotHolder.removeAllViews();
			}
		}
	}

	/**
	 * Opens the register or the login page as a popup, passing it mOnLoginListener through the
	 * "setOnLoginListener" call. If setOnLoginListener was never called, that value is null.
	 */
	class Mylistener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == register) {
				IPage page = PageLoader.loadPage(PageLoader.PAGE_REGISTER, IntroPage.this.getContext());
				page.callMethod("setOnLoginListener", mOnLoginListener);
				AppContext.popup(page);
			}

			if (v == login) {
				IPage page = PageLoader.loadPage(PageLoader.PAGE_LOGIN, getContext());
				page.callMethod("setOnLoginListener", mOnLoginListener);
				// Only the login page also gets the "allowOnback" call.
				page.callMethod("allowOnback");
				AppContext.popup(page);
			}

		}
	}

	public void setOnLoginListener(OnLoginListener l) {
		this.mOnLoginListener = l;
	}

	@Override
	public boolean onBack() {
		AppContext.confirmExit(getContext());
		return true;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onRestore() {

	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Text image 1 rises 100 px and fades in over 600 ms. Images 2 and 3 start with 600 and 1200
	 * ms delays, so the three appear in back-to-back 600 ms slots.
	 */
	private void doanimation() {
		AnimationSet animationSet = new AnimationSet(false);
		TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
		ta.setDuration(600);
		ta.setFillAfter(false);
		animationSet.addAnimation(ta);

		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(600);
		aa.setFillAfter(false);
		animationSet.addAnimation(aa);

		imageView1.startAnimation(animationSet);
		imageView2.setVisibility(View.INVISIBLE);
		imageView3.setVisibility(View.INVISIBLE);

		v2doanimation();
		v3doanimation();

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * Once its delayed animation ends, image 2 is made visible so it stays on screen after the
	 * animation is gone.
	 */
	void v2doanimation() {
		AnimationSet animationSet = new AnimationSet(false);
		TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
		ta.setDuration(600);
		ta.setFillAfter(false);
		animationSet.addAnimation(ta);

		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(600);
		aa.setFillAfter(false);
		animationSet.addAnimation(aa);
		animationSet.setStartOffset(600);// 延时
		imageView2.startAnimation(animationSet);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView2.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Starts 1200 ms in, after image 2's slot, and leaves image 3 visible when it ends.
	 */
	void v3doanimation() {
		AnimationSet animationSet = new AnimationSet(false);
		TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
		ta.setDuration(600);
		ta.setFillAfter(false);
		animationSet.addAnimation(ta);

		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(600);
		aa.setFillAfter(false);
		animationSet.addAnimation(aa);
		animationSet.setStartOffset(1200);
		imageView3.startAnimation(animationSet);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView3.setVisibility(View.VISIBLE);

			}
		});

	}
}
