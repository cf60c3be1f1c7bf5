/*
 * A full-screen image viewer page with a black background, a swipeable PhotoViewPager fed by a
 * PhotoPagerAdapter sized to the screen, and a position indicator at the bottom. Callers pass
 * images to setImages with a start index. The adapter receives the list, the pager jumps to that
 * index, and updateIndicator draws dots or a counter. Page changes reported by the adapter
 * listener redraw the indicator. Tapping an instantiated photo runs onBack, which fades the page
 * out and then asks the hosting Activity to go back; onClose releases the adapter.
 */
package com.velrivex.common.friendpage.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.res.ResourceIds;
import cn.garmevio.photoview.PhotoItemView;
import cn.garmevio.photoview.PhotoViewPager;
import cn.garmevio.tianutils.DimenUtils;

import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.BasePage;
import com.garnefen.circle.AppConfig2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.velrivex.utils.Utils;

public class ImageBroser extends BasePage {
    private PhotoViewPager viewPager;
    private final PhotoPagerAdapter adapter;

    private TextView backgroundView;

    /**
     * Set by setImages and used by updateIndicator to pick the indicator style; it is 0 until
     * images are set.
     */
    private int imageCount = 0;
    private TextView counterText;
    private LinearLayout dotsLayout;
    /**
     * Holds whichever item the adapter instantiated last, which need not be the page on screen.
     */
    private PhotoItemView currentItemView;

    private BottomPopuWindow imageController;

    /**
     * When false, onBack plays no fade and returns false.
     */
    private boolean closeAnimEnabled = true;

    public ImageBroser(@NonNull Context context) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );

        // 添加黑色背景
        backgroundView = new TextView(context);
        // The background is its own view, so fadeIn and fadeOut animate only it and not the pager.
        backgroundView.setBackgroundColor(Color.BLACK);
        addView(backgroundView, params);

        viewPager = new PhotoViewPager(getContext());
        addView(viewPager, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // The adapter is sized from DimenUtils' screen width and height.
        adapter = new PhotoPagerAdapter(viewPager, DimenUtils.screenWidth,
                DimenUtils.screenHeight);
        adapter.setListener(new PhotoPagerAdapter.PhotoPagerAdapterListener() {
            @Override
            public void onInstantiate(PhotoItemView item, Object data, int position) {
                // Each instantiated item gets the back listener, so tapping any photo closes the
                // viewer.
                currentItemView = item;
                if (currentItemView != null) {
                    currentItemView.setOnClickListener(backClickListener);
                }
            }

            @Override
            public void onPageSelected(Object data, int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageRemoved(Object data, int position) {
            }
        });
        viewPager.setAdapter(adapter);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The counter and the dots share this bottom-centre spot with a 30 real-pixel margin;
        // updateIndicator shows at most one of them.
        textParams.bottomMargin = Utils.getRealPixel(30);
        counterText = new TextView(context);
        counterText.setVisibility(GONE);
        counterText.setText("");
        counterText.setTextColor(0xffffffff);
        counterText.setTextSize(14);
        addView(counterText, textParams);

        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linearParams.bottomMargin = Utils.getRealPixel(30);
        dotsLayout = new LinearLayout(context);
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(dotsLayout, linearParams);
        fadeIn();
    }

    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBack();
        }
    };

    private void fadeIn() {
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(200);
        backgroundView.startAnimation(anim);
    }

    private void fadeOut() {
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(100);
        // Without fill-after, the background returns to full opacity once the 100 ms fade ends.
        anim.setFillAfter(false);
        backgroundView.startAnimation(anim);
    }

    public void setImages(String[] images, int startIndex) {
        // The array must be non-null; its length sets the page count and the indicator style.
        imageCount = images.length;
        List<Object> datas = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            datas.add(images[i]);
        }
        adapter.setData(datas);
        viewPager.setCurrentItem(startIndex);
        updateIndicator(startIndex);
    }

    /**
     * Each String[] is one page's data, so the page count is the list size, not the number of
     * strings.
     */
    public void setImages(ArrayList<String[]> images, int startIndex) {
        imageCount = images.size();
        List<Object> datas = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            datas.add(images.get(i));
        }
        adapter.setData(datas);
        viewPager.setCurrentItem(startIndex);
        updateIndicator(startIndex);
    }

    /**
     * Creates the cache directory under the sdcard path if it is missing, then names the file
     * after the URL's md5 with a .jpg suffix, so the same URL always maps to the same file.
     */
    private String buildCachePath(String url) {
        String cachePath = Utils.getSdcardPath() + AppConfig2.CACHE_DIR_NAME;
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cachePath + "/" + Utils.md5sum(url) + ".jpg";
    }

    public void setCloseAnimEnable(boolean enable) {
        closeAnimEnabled = enable;
    }

    /**
     * Set by the first animated back and never reset here, so later back presses do not start
     * another fade.
     */
    boolean closing = false;

    @Override
    public boolean onBack() {
        // Returns true only when this call starts the fade; a call made while already closing, or
        // with the animation disabled, returns false.
        boolean bRet = false;
        if (closeAnimEnabled) {
            if (!closing) {
                closing = true;
                // Fades the whole page's alpha over 300 ms, then passes the back press to the
                // hosting Activity; getContext() must be an Activity or the cast throws.
                animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((Activity) getContext()).onBackPressed();
                    }
                }).start();
                bRet = true;
            }
        } else {
            bRet = false;
        }
        return bRet;
    }

    @Override
    public void onClose() {
        super.onClose();
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Examples: imageCount 1 hides both indicators; 5 with index 2 shows five dots with the third
     * lit; 12 with index 0 shows the text "1/12".
     */
    private void updateIndicator(int currentIndex) {
        // 构建游标
        // 小于2张，全部隐藏
        if (imageCount <= 1) {
            dotsLayout.setVisibility(GONE);
            counterText.setVisibility(GONE);
        } else if (imageCount <= 9) { // 9张以下点点
            dotsLayout.setVisibility(VISIBLE);
            counterText.setVisibility(GONE);
            // The dots are rebuilt only when their count differs from imageCount, as after
            // setImages with a new size; otherwise the existing dots are recoloured.
            if (dotsLayout.getChildCount() != imageCount) {
                dotsLayout.removeAllViews();
                for (int i = 0; i < imageCount; i++) {
                    LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    if (i != 0) {
                        // A 10 real-pixel gap is placed before every dot except the first.
                        pp.leftMargin = Utils.getRealPixel(10);
                    }
                    ImageView v = new ImageView(getContext());
                    if (i != currentIndex) {
                        v.setImageResource(ResourceIds.drawable.framework_dot_gray2);
                    } else {
                        v.setImageResource(ResourceIds.drawable.framework_dot_light2);
                    }
                    dotsLayout.addView(v, pp);
                }
            } else {
                int childCount = dotsLayout.getChildCount();
                // An index outside the existing dots leaves them unchanged.
                if (currentIndex >= 0 && currentIndex < childCount) {
                    for (int i = 0; i < childCount; i++) {
                        ImageView v = (ImageView) dotsLayout.getChildAt(i);
                        if (i != currentIndex) {
                            v.setImageResource(ResourceIds.drawable.framework_dot_gray2);
                        } else {
                            v.setImageResource(ResourceIds.drawable.framework_dot_light2);
                        }
                    }
                }
            }
        } else {
            // 9张以上文本
            dotsLayout.setVisibility(GONE);
            counterText.setVisibility(VISIBLE);
            // currentIndex is zero-based, hence the +1 for display.
            counterText.setText((currentIndex + 1) + "/" + imageCount);
        }
    }
}
