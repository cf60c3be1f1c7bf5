/*
 * A full-screen page that fades in a background and shows camera, photos and an optional
 * beauty-camera button, which fly up into place. Button taps pass a resource id to
 * TongJi.add_using_count_id and then forward to an OnClickBtnListener. Closing fades the whole
 * layout out and then hands off to an OnCloseListener, or to AppContext.close if there is none.
 * Callers configure the page right after construction, because the fly-in animation reads
 * isUseBeautyCamera about 10 ms later.
 */
package com.velrivex.ctrls;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

public class PublishEntryPage extends BasePage {
	Context mContext;

	RelativeLayout.LayoutParams rLp;

	/**
	 * Values for the from argument of addTitleBar; only FromMeet wires up the found button.
	 */
	public static final int FromMeet = 0;

	public static final int FrromFriend = 1;

	/**
	 * close is used after the fade-out finishes; closeAndOpenOther is used from the title bar's
	 * found button, without a fade.
	 */
	public interface OnCloseListener {
		public void close();

		public void closeAndOpenOther();
	}

	public interface OnClickBtnListener {
		public void clickCamera();

		public void clickPhotos();

		public void clickBeautyCamera();
	}

	public PublishEntryPage(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	OnCloseListener mCloseListener;

	public void setOnCloseListener(OnCloseListener l) {
		mCloseListener = l;
	}

	OnClickBtnListener mClickBtnListener;

	public void setOnClickBtnListener(OnClickBtnListener l) {
		mClickBtnListener = l;
	}

	LayoutInflater mInflater;

	RelativeLayout mBaseLayout;

	private void initView() {
		mInflater = LayoutInflater.from(mContext);

		// Inflated without a parent and then added with MATCH_PARENT params, so the layout fills
		// this page.
		mBaseLayout = (RelativeLayout) mInflater.inflate(
				R.layout.publish_show_layout, null);
		rLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(mBaseLayout, rLp);

		cancelbtn = (LinearLayout) mBaseLayout.findViewById(R.id.cancelbtn);
		// Both the cancel button and a tap on the background run the same fade-out close.
		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doCloseAni();

			}
		});

		aniBGK = (RelativeLayout) mBaseLayout.findViewById(R.id.aniBGK);
		aniBGK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doCloseAni();

			}
		});
		lineone = (LinearLayout) mBaseLayout.findViewById(R.id.lineone);
		// The button row stays hidden until doBtnFlyInAni makes it visible, so the buttons never
		// show at their offset start position.
		lineone.setVisibility(View.INVISIBLE);
		mContainer = (RelativeLayout) mBaseLayout.findViewById(R.id.basecontainer);
		cameraBtn = (LinearLayout) mBaseLayout.findViewById(R.id.cameraBtn);
		// Each button starts 40 scaled units below its place; the fly-in animates from this
		// offset.
		cameraBtn.setTranslationY(Utils.getRealPixel(40));
		cameraBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mClickBtnListener != null) {
					TongJi.add_using_count_id(R.integer.遇见_相机页_点击相机);
					mClickBtnListener.clickCamera();
				}
			}
		});

		photosBtn = (LinearLayout) mBaseLayout.findViewById(R.id.photosBtn);
		photosBtn.setTranslationY(Utils.getRealPixel(40));
		photosBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mClickBtnListener != null) {
					TongJi.add_using_count_id(R.integer.遇见_相机页_点击相册);
					mClickBtnListener.clickPhotos();
				}
			}
		});

		beautyBtn = (LinearLayout) mBaseLayout.findViewById(R.id.beautyBtn);
		beautyBtn.setTranslationY(Utils.getRealPixel(40));
		beautyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mClickBtnListener!=null) {
					TongJi.add_using_count_id(R.integer.关心_发布_美人相机);
					mClickBtnListener.clickBeautyCamera();
				}
				
			}
		});
		
		title_bar = (LinearLayout) mBaseLayout.findViewById(R.id.title_bar);
		
		// The background and cancel button fade in over 100 ms while the buttons wait for the
		// delayed fly-in.
		ObjectAnimator bgkAni = ObjectAnimator.ofFloat(aniBGK, "Alpha", 0f, 1f);
		bgkAni.setDuration(100);
		bgkAni.start();
		ObjectAnimator btnAni = ObjectAnimator
				.ofFloat(cancelbtn, "Alpha", 0f, 1f);
		btnAni.setDuration(100);
		btnAni.start();

		// The 10 ms delay runs the fly-in after the constructor returns, which lets a caller's
		// useBeautyCamera call decide whether the beauty button is animated or the row layout is
		// reset.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				doBtnFlyInAni();
			}
		}, 10);
	}

	TextView found_btn;
	/**
	 * Inserts the caller's view as the first child of the title bar with a fixed height of 96
	 * scaled units. For FromMeet the view must contain R.id.found_btn, because its listener is set
	 * without a null check.
	 */
	public void addTitleBar(View layout, int from) {
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.getRealPixel(96));
		layout.setLayoutParams(ll_lp);
		title_bar.addView(layout, 0);

		if (from == FromMeet) {
			found_btn = (TextView) title_bar.findViewById(R.id.found_btn);
			found_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TongJi.add_using_count_id(R.integer.遇见_点击发现);
					if (mCloseListener != null) {
						mCloseListener.closeAndOpenOther();
					}
				}
			});
		}
	}
	
	/**
	 * A null bitmap falls back to a solid light grey background.
	 */
	public void setGaoSiBgk(Bitmap bmp) {
		if (bmp != null) {
			aniBGK.setBackgroundDrawable(new BitmapDrawable(bmp));
		} else {
			aniBGK.setBackgroundColor(0xFFF0F0F0);
		}
	}

	RelativeLayout aniBGK;
	LinearLayout title_bar;
	RelativeLayout mContainer;
	 LinearLayout cameraBtn;// 相机
	 LinearLayout photosBtn;
	 LinearLayout cancelbtn;
	 
	 LinearLayout beautyBtn;//美人相机
	 
	 LinearLayout lineone;
	 boolean isUseBeautyCamera = false;

	/**
	 * Sets the flag that doBtnFlyInAni branches on, and shows or removes the beauty button.
	 */
	public void useBeautyCamera(boolean use) {
		isUseBeautyCamera = use;
		beautyBtn.setVisibility(use?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Shows either the bottom cancel button or the title bar, never both. When the title bar is
	 * shown, the button row and beauty button get larger top margins.
	 */
	public void isShowBottomCloseBtn(boolean show) {
		cancelbtn.setVisibility(show?View.VISIBLE:View.INVISIBLE);
		title_bar.setVisibility(show?View.INVISIBLE:View.VISIBLE);
		if (!show) {
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lineone.getLayoutParams();
			rlp.topMargin = Utils.getRealPixel(113);
			
			
			RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) beautyBtn.getLayoutParams();
			rlp1.topMargin = Utils.getRealPixel(444);
		}
	}
	
	/**
	 * Each button moves from its start offset up past its place, then settles back to 0, with the
	 * deceleration easing the overshoot. The photos button takes 480 ms, the camera button 520 ms
	 * and the beauty button 560 ms, so they land one after another.
	 */
	private void doBtnFlyInAni() {
		ObjectAnimator cameraAni = ObjectAnimator.ofFloat(photosBtn,
				"translationY", photosBtn.getTranslationY(),
				-Utils.getRealPixel(20), 0f);
		cameraAni.setDuration(480);
		ObjectAnimator photosAni = ObjectAnimator.ofFloat(cameraBtn,
				"translationY", cameraBtn.getTranslationY(),
				-Utils.getRealPixel(25), 0f);
		photosAni.setDuration(520);
		
		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new DecelerateInterpolator());
		
		if(isUseBeautyCamera) {
			ObjectAnimator beautyAni = ObjectAnimator.ofFloat(beautyBtn,"translationY",beautyBtn.getTranslationY(),-Utils.getRealPixel(20), 0f);
			beautyAni.setDuration(560);
			
			set.play(cameraAni).with(photosAni).with(beautyAni);
		}else{
			// Without the beauty button, the row's and its children's top margins are zeroed and
			// the row is centred, so the two remaining buttons do not keep the space laid out for
			// three.
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lineone.getLayoutParams();
			rlp.topMargin = 0;
			lineone.setGravity(Gravity.CENTER);
			for (int i = 0; i < lineone.getChildCount(); i++) {
				LinearLayout.LayoutParams llt = (LinearLayout.LayoutParams) lineone.getChildAt(i).getLayoutParams();
				llt.topMargin = 0;
			}
			
			set.play(cameraAni).with(photosAni);
		}
		
		lineone.setVisibility(View.VISIBLE);
		set.start();
	}

	/**
	 * Fades the whole layout from alpha 1 to 0 over 300 ms; the page closes only when the fade
	 * ends.
	 */
	public void doCloseAni() {
		ObjectAnimator bgkAni = ObjectAnimator.ofFloat(mBaseLayout, "Alpha",
				1f, 0f);
		bgkAni.setDuration(300);
		bgkAni.start();

		bgkAni.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A registered listener takes over closing entirely; otherwise the page closes
				// itself through AppContext.
				if (mCloseListener != null) {
					mCloseListener.close();
				} else {
					AppContext.close(PublishEntryPage.this);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	@Override
	public boolean onBack() {
		doCloseAni();
		return true;
	}
}
