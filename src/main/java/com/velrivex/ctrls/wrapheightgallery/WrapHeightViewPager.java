/*
 * Shows a swipeable gallery of remote images whose height follows the current page's aspect ratio,
 * with dot indicators along its bottom. setImages runs the setup in order: adjustSizes caps
 * extreme ratios, calcHeights turns sizes into pixel heights, setupPager installs the adapter and
 * a listener that blends heights while swiping, and addDots builds the indicators. URLs and sizes
 * are matched by index. release detaches the adapter and nulls the pager, after which setImages
 * does nothing.
 */
package com.velrivex.ctrls.wrapheightgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.res.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garnefen.circle.AppConfig;
import com.velrivex.utils.Utils;

import java.util.ArrayList;

public class WrapHeightViewPager extends RelativeLayout {

    /**
     * Set by release; checked before using viewPager, which release nulls.
     */
    private boolean released = false;

    Context context;
    ViewPager viewPager;
    LinearLayout dotsLayout;

    public int viewWidth;
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<ImageSize> imageSizes = new ArrayList<>();
    /**
     * Pixel height for each page, indexed like imageSizes.
     */
    private int[] pageHeights;
    /**
     * Index of the dot currently drawn as checked.
     */
    int selectedPage = 0;
    int currentHeight = 0;
    OnPageClickListener pageClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * 点击页面时的回调
     * */
    public interface OnPageClickListener {
        void onPageClick(int position);
    }
    public void setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
    }

    public WrapHeightViewPager(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public WrapHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public WrapHeightViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        viewPager = new ViewPager(context);
        viewPager.setBackgroundColor(0xfff0f0f0);
        // The id lets the dots row align to the pager's bottom edge.
        viewPager.setId(R.id.wrapheightviewpager);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(viewPager, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_BOTTOM, R.id.wrapheightviewpager);
        params.addRule(CENTER_HORIZONTAL);
        params.bottomMargin = Utils.getRealPixel(20);
        dotsLayout = new LinearLayout(context);
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(dotsLayout, params);
    }

    /**
     * imageSizes must have at least as many entries as imageUrls, since both are read at the same
     * index.
     */
    public void setImages(String[] imageUrls, ImageSize[] imageSizes) {
        ArrayList<String> imageList = new ArrayList<>();
        ArrayList<ImageSize> sizeList = new ArrayList<>();
        for (int i = 0; i < imageUrls.length; i++) {
            imageList.add(imageUrls[i]);
            sizeList.add(imageSizes[i]);
        }
        setImages(imageList, sizeList);

    }

    /**
     * Must run before release, which sets viewPager to null.
     */
    public void setDefaultHeight(int height) {
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = height;
        viewPager.setLayoutParams(params);
    }

    /**
     * Keeps the given lists themselves, and adjustSizes then edits their ImageSize objects in
     * place. If either list is null or empty the fields are still replaced, but pager, heights and
     * dots stay as before.
     */
    public void setImages(ArrayList<String> imageUrls, ArrayList<ImageSize> imageSizes) {
        if (released) return;
        this.imageUrls = imageUrls;
        this.imageSizes = imageSizes;
        if (this.imageUrls != null && this.imageUrls.size() > 0 && this.imageSizes != null && this.imageSizes.size() > 0) {
            adjustSizes();
            calcHeights();
            setupPager();
            // Reset because the new adapter starts at page 0, so the next selection unchecks the
            // right dot.
            selectedPage = 0;
            addDots();
        }
    }

    private int checkedDot = R.drawable.opus_details_dot_check;
    private int uncheckedDot = R.drawable.opus_details_dot_uncheck;

    /**
     * The first dot is checked and themed; each later one is unchecked with Utils.getRealPixel(8)
     * of left margin. With one image or none the row is hidden.
     */
    private void addDots() {
        dotsLayout.removeAllViews();
        if (imageUrls.size() <= 1) {
            dotsLayout.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < imageUrls.size(); i++) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.leftMargin = Utils.getRealPixel(8);
            }
            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER );
            if (i != 0) {
                img.setImageResource(uncheckedDot);
            } else {
                img.setImageResource(checkedDot);
                AppConfig.applyTheme(img);
            }
            dotsLayout.addView(img, params);
        }
    }

    /**
     * Page height is screen width times height/width, assuming the pager spans the screen.
     * Example: screen 1080 and an 800x600 image give (int)(0.75 * 1080) = 810.
     */
    private void calcHeights() {
        viewWidth = Utils.getScreenW();
        pageHeights = new int[imageSizes.size()];
        ImageSize imageSize;
        float ratio;
        for (int i = 0; i < imageSizes.size(); i++) {
            imageSize = imageSizes.get(i);
            ratio = getRatio(imageSize);
            pageHeights[i] = (int) (ratio * viewWidth);
        }
    }

    //处理宽高比太大，图片显示不了
    private void adjustSizes() {
        ImageSize imageSize;
        float ratio, report;
        for (int i = 0; i < imageSizes.size(); i++) {
            imageSize = imageSizes.get(i);
            ratio = imageSize.width * 1.0f / imageSize.height;
            report = 16 * 1.0f / 9;//1.7777778
            // Too tall: height is cut to width * 16/9, e.g. 1000x3000 becomes 1000x1777. The ratio
            // for the next check was taken before this, but an image this tall cannot also pass
            // it.
            if (imageSize.height * 1.0f / imageSize.width > report) {
                imageSize.height = (int) (imageSize.width * 16 * 1.0f / 9);
            }
            // Too wide: replaced by a 16:9 box at screen width, e.g. 4000x1000 on a 1080-wide
            // screen becomes 1080x607.
            if (ratio > report) {
                imageSize.height = (int) (Utils.getScreenW() / report);
                imageSize.width = Utils.getScreenW();
            }
        }
    }

    /**
     * An image with width 0 leaves adjustSizes with height 0 as well, so this returns NaN and
     * calcHeights yields a page height of 0.
     */
    private float getRatio(ImageSize imageSize) {
        return imageSize.height * 1.0f / imageSize.width;
    }

    private void setupPager() {
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Starts at the first page's height; afterwards only swiping changes it.
        params.height = pageHeights[0];
        viewPager.setLayoutParams(params);
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ItemPage itemPage = new ItemPage(context);
                final ImageView imageView = itemPage.getChildView();
                // Loads the URL as a center-cropped bitmap, caching source and result on disk; the
                // target sets it straight on the page's ImageView.
                Glide.with(getContext()).load(imageUrls.get(position))
                        .asBitmap()
                        .animate(R.anim.anim_alpha_in)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                showBitmap(resource, glideAnimation);
                            }

                            public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                // Reports the position fixed when this page was created.
                itemPage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pageClickListener != null) {
                            pageClickListener.onPageClick(position);
                        }
                    }
                });
                container.addView(itemPage);
                return itemPage;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // instantiateItem returns the page view itself, so removing the object removes the
                // page, and identity suffices in isViewFromObject.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        //对ViewPager页面的处理
        if (pageChangeListener != null) {
            // Dropping the earlier listener keeps repeated setImages calls from stacking listeners
            // that each resize the pager and toggle dots.
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends this page's height toward the next by the swipe offset, e.g. 600 and 900
                // at offset 0.5 give 750. The last page has no next height, and after release
                // viewPager is null, so both are skipped.
                if (position != pageHeights.length - 1 && !released) {
                    //高度变化过程
                    currentHeight = (int) (pageHeights[position] + (pageHeights[position + 1] - pageHeights[position]) * positionOffset);

                    ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                    params.height = currentHeight;
                    viewPager.setLayoutParams(params);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Checks and themes the new dot, then unchecks the previous one and clears its color
            // filter so nothing from theming stays on it.
            @Override
            public void onPageSelected(int position) {
                ((ImageView) dotsLayout.getChildAt(position)).setImageResource(checkedDot);
                AppConfig.applyTheme((ImageView) dotsLayout.getChildAt(position));
                ((ImageView) dotsLayout.getChildAt(selectedPage)).setImageResource(uncheckedDot);
                ((ImageView) dotsLayout.getChildAt(selectedPage)).clearColorFilter();
                selectedPage = position;
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Irreversible: later setImages calls return at once. Glide is cleared through getContext()
     * because the context field is already null.
     */
    public void release() {
        released = true;
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        context = null;
        Glide.get(getContext()).clearMemory();
    }
}
