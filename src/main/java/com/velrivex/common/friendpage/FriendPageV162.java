/*
 * Builds a home page that holds two swipeable views, an opus list and an interaction page, in a
 * ViewPager tied to a TabLayout, with a bottom navigation bar beneath them. Construction inflates
 * the layout, creates both pages and the adapter, styles the tabs, adds the bottom bar, attaches
 * listeners, and then subscribes to notification counts that drive the red dot on the interaction
 * tab. The camera button opens a publish popup that leads to the system camera, a photo picker or
 * an external camera. Camera results land in the shared CAMERA_TEMPIMG file and come back through
 * onActivityResult_2 with request code 1, which chains into a clip page and then a publish page.
 * onClose unsubscribes the listener and releases the cached background bitmap.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.PublishEntryPage;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FriendPageV162 extends BasePage implements AppBarLayout.OnOffsetChangedListener {
    private LayoutInflater mInflater;
    private int MP = LayoutParams.MATCH_PARENT;
    private int WC = LayoutParams.WRAP_CONTENT;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout contentArea;

    private MyViewPagerAdapter viewPagerAdapter;

    private List<View> pageViews = new ArrayList<>();

    private FriendOpusListPage friendOpusListPage;
    private InteracitonPage interacitonPage;

    /**
     * Index of the page the pager shows: 0 for the opus list, 1 for the interaction page.
     * onPageSelected sets it, and both bottom-bar button 1 and tab reselection read it to choose
     * which list to scroll back to the top.
     */
    private int currentPageIndex = 0;

    private ImageView camera;

    private OpusToolBarItemView toolBarItemShow;
    private OpusToolBarItemView toolBarItemInteraction;

    /**
     * Stays true until the interaction page is first selected. It is passed to
     * refreshShowNoticePage on that first selection and cleared right after, so every later
     * selection passes false.
     */
    private boolean isShowPageFirst = true;
    private boolean isCirclePageFirst = true;
    private boolean isCupidPageFirst = true;
    private boolean isVisitPageFirst = true;

    private HomePageNavigationBar mTabGroup;

    public FriendPageV162(Context context) {
        super(context);
        init(context);
    }

    public FriendPageV162(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FriendPageV162(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order matters: initView creates the pager, tabs and camera view that initListener
     * attaches to, and the notification listener is registered last, after toolBarItemInteraction
     * exists for its callback to use.
     */
    private void init(Context context) {
        setBackgroundColor(0xfff0f0f0);
        mInflater = LayoutInflater.from(context);
        initView(context);
        initListener(context);
        NotificationDataUtils.getInstance().startGetUnreadNoticCount();
        NotificationDataUtils.getInstance().addNotificationUpdateListener(notificationUpdateListener);
        TongJi.add_using_count_id(R.integer.好朋友页);
    }


    private void initView(Context context) {
        View friendPageView = mInflater.inflate(R.layout.page_friend_162, null);
        addView(friendPageView);
        tabLayout = (TabLayout) friendPageView.findViewById(R.id.toolbar_tab);
        viewPager = (ViewPager) friendPageView.findViewById(R.id.viewpager_friend);
        contentArea = (LinearLayout) friendPageView.findViewById(R.id.contentArea);
        camera = (ImageView) friendPageView.findViewById(R.id.friend_camera);
        // pageViews must be filled before the adapter is built, because the adapter keeps this
        // same list. setupWithViewPager then creates one tab per page, so initToolBar can find
        // tabs at positions 0 and 1.
        initPage(context);
        viewPagerAdapter = new MyViewPagerAdapter(pageViews);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        initToolBar(context);
        setBottomBar(context);
    }

    private void initPage(Context context) {
        friendOpusListPage = new FriendOpusListPage(context);
        pageViews.add(friendOpusListPage);

        interacitonPage = new InteracitonPage(context);
        pageViews.add(interacitonPage);
    }

    private void initToolBar(Context context) {
        // When Configure.getUiId() returns 2, the tab text colours are overridden, and the same
        // check picks the first tab's fixed text colour below.
        if (Configure.getUiId() == 2) {
            tabLayout.setTabTextColors(0xff8e8e8e, 0xffc33040);
        }

        // Locally cached notice counts. When null, the interaction tab's red dot keeps its default
        // until notificationUpdateListener delivers data.
        PageDataInfo.NoticCountData param = NotificationDataUtils.getInstance().getNoticCountLocal();

        // Read after the optional override, so the interaction tab gets the tab colour state list,
        // which follows selection, rather than a single colour.
        ColorStateList color = tabLayout.getTabTextColors();

        TabLayout.Tab tabShow = tabLayout.getTabAt(0);
        TabLayout.Tab tabCircle = tabLayout.getTabAt(1);

        if (tabShow != null) {

            toolBarItemShow = new OpusToolBarItemView(context);
            toolBarItemShow.setText("关心");
            toolBarItemShow.setRedTipsVisitable(false);

            if (Configure.getUiId() == 2) {
                // The first tab gets one fixed colour that does not follow selection.
                // onPageSelected swaps it for the state list once another page is shown.
                toolBarItemShow.setContentTextColor(0xffc33040);
            } else {
                toolBarItemShow.setContentTextColor(0xff809fd8);
            }

            tabShow.setCustomView(toolBarItemShow);
        }

        if (tabCircle != null) {
            toolBarItemInteraction = new OpusToolBarItemView(context);
            toolBarItemInteraction.setText("互动");
            if (param != null) {
                // The dot shows if any one of the four new-item flags is set.
                toolBarItemInteraction.setRedTipsVisitable(param.show_new || param.circle_new || param.visitor_new || param.cupid_new);
            }
            toolBarItemInteraction.setContentTextColor(color);
            tabCircle.setCustomView(toolBarItemInteraction);
        }
    }

    private void setBottomBar(Context context) {
        mTabGroup = new HomePageNavigationBar(context);
        mTabGroup.setCheckById(1);
        mTabGroup.setAutoChangeBtnState(false);
        mTabGroup.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
            @Override
            public void onChecked(int checkId) {
                // Buttons 0, 2, 3 and 4 open other pages through AppContext. Button 1 is this
                // page, so tapping it scrolls the current tab back to its top.
                switch (checkId) {
                    case 0:
                        AppContext.openMeetPage();
                        break;
                    case 1:
                        if (currentPageIndex == 0) {
                            // Far-down lists are first jumped to position 4 so the smooth scroll
                            // animates over at most four items. For example, if the first visible
                            // position is 30, the list jumps to 4 and then animates to 0; if it is
                            // 3, it only animates.
                            if (friendOpusListPage.getLayoutManager().findFirstVisibleItemPosition() > 4) {
                                friendOpusListPage.getRecyclerView().scrollToPosition(4);
                            }
                            friendOpusListPage.getRecyclerView().smoothScrollToPosition(0);
                        } else if (currentPageIndex == 1) {
                            interacitonPage.scrollToTop();
                        }
                        break;
                    case 2:
                        AppContext.openCirclePage();
                        break;
                    case 3:
                        AppContext.openChatListPage();
                        break;
                    case 4:
                        AppContext.openMePage();
                        break;
                }
            }
        });
        // The bar height is 100 converted by Utils.getRealPixel, and the bar is appended as the
        // last child of contentArea.
        LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(100));
        mTabGroup.setLayoutParams(ll_lp);
        contentArea.addView(mTabGroup);
    }

    private void initListener(Context context) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;

                // Once any page other than 0 is selected, the first tab's fixed colour is replaced
                // by the tab colour state list. Returning to page 0 does not restore the fixed
                // colour.
                if (position != 0) {
                    toolBarItemShow.setContentTextColor(tabLayout.getTabTextColors());
                }

                switch (position) {
                    case 1:
                        interacitonPage.refreshShowNoticePage(isShowPageFirst);
                        isShowPageFirst = false;
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, and each of its three button handlers closes
                // it after acting.
                final PublishEntryPage publishEntryPage = new PublishEntryPage(getContext());
                publishEntryPage.useBeautyCamera(true);
                publishEntryPage.setOnClickBtnListener(new PublishEntryPage.OnClickBtnListener() {
                    @Override
                    public void clickCamera() {
                        openCamera();
                        AppContext.close(publishEntryPage);
                    }

                    @Override
                    public void clickPhotos() {
                        openPickerPage();
                        AppContext.close(publishEntryPage);
                    }

                    @Override
                    public void clickBeautyCamera() {
                        // The package lookup decides the path. A null info opens the market page;
                        // an installed versionCode of 160 or lower shows a toast and then opens
                        // the market page; only a versionCode above 160 launches the camera
                        // directly. For example, 160 leads to the market and 161 to
                        // openBeautifyCamera.
                        PackageInfo info = Utils.getAppPackageInfo(getContext(), beautifyPkg);
                        TongJi.add_using_count_id(R.integer.关心_发布_美人相机);

                        if (info != null) {
                            if (info.versionCode > 160) {
                                openBeautifyCamera();
                            } else {
                                Toast.makeText(getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();
                                try {
                                    Uri uri = Uri.parse("market://details?id=" + beautifyPkg);
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    getContext().startActivity(it);
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
                                    anfe.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                Uri uri = Uri.parse("market://details?id=" + beautifyPkg);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                getContext().startActivity(it);
                            } catch (android.content.ActivityNotFoundException anfe) {
                                Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
                                anfe.printStackTrace();
                            }
                        }
                        AppContext.close(publishEntryPage);
                    }
                });
                // The screenshot from takeFakeGlassScreenShot is taken on the first tap and reused
                // as the popup background on later taps. onClose recycles it.
                if (gaoSiBitmap == null) {
                    gaoSiBitmap = Utils.takeFakeGlassScreenShot(FriendPageV162.this, 0xdbffffff);
                }
                publishEntryPage.setGaoSiBgk(gaoSiBitmap);
                AppContext.popup(publishEntryPage);
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Same scroll-to-top logic as bottom-bar button 1, so reselecting the current tab
                // behaves like tapping that button.
                if (currentPageIndex == 0) {
                    if (friendOpusListPage.getLayoutManager().findFirstVisibleItemPosition() > 4) {
                        friendOpusListPage.getRecyclerView().scrollToPosition(4);
                    }
                    friendOpusListPage.getRecyclerView().smoothScrollToPosition(0);
                } else if (currentPageIndex == 1) {
                    interacitonPage.scrollToTop();
                }
            }
        });
    }

    /**
     * Serves the fixed views in pageViews rather than creating new ones. instantiateItem attaches
     * the stored view and returns it as its key, so isViewFromObject can compare by identity, and
     * destroyItem detaches the same view so it can be added again later. Because the list is
     * shared by reference, clearing pageViews in onClose drops getCount to 0.
     */
    class MyViewPagerAdapter extends PagerAdapter {

        private List<View> mLists;

        public MyViewPagerAdapter(List<View> lists) {
            mLists = lists;
        }

        @Override
        public int getCount() {
            return mLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mLists.get(position));
            return mLists.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mLists.get(position));
        }
    }

    Bitmap gaoSiBitmap = null;

    /**
     * A single fixed path shared by both camera launchers and onActivityResult_2. Each launch
     * deletes the old file first, so an existing file at result time means the camera wrote a new
     * one.
     */
    private String CAMERA_TEMPIMG = Utils.getSdcardPath() + "/XAlien/appdata/cache/avatartemp.jpg";

    /**
     * Acts only on request code 1, the code both camera launchers use, and returns true for every
     * request code.
     */
    @Override
    public boolean onActivityResult_2(int req, int res, Intent data) {
        if (req == 1) {
            File temp = new File(CAMERA_TEMPIMG);
            if (res == Activity.RESULT_OK && temp.exists()) {
                try {
                    // The new file is scanned, and then the clip page receives it as a one-item
                    // list with true; the picker path passes false instead. When the clip page
                    // finishes editing, a publish page opens with the edited infos, or with no
                    // data when they are null.
                    Utils.fileScan(getContext(), CAMERA_TEMPIMG);
                    final IPage page = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
                    AppContext.popup(page, true);
                    List<String> imgs = new ArrayList<>();
                    imgs.add(CAMERA_TEMPIMG);
                    page.callMethod("setData", imgs, true);
                    page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                        @Override
                        public void onClipComplete(String imgPath, int width, int hight) {
                        }

                        @Override
                        public void onEditComplete(List<PageDataInfo.EditImageInfo> infos) {
                            IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
                            AppContext.popup(loadPage, true);
                            if (infos != null) {
                                loadPage.callMethod("setData", infos);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private void openPickerPage() {
        // Each of the three entry paths sets the same isPageIn value of 2 before it continues.
        PulishShowPageV2.isPageIn = 2;
        final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
        page.setChooseMaxNumber(9);
        page.setMode(1, true);
        AppContext.popupAnim(page, 3);
        page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancel(View v) {
            }
        });
        page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onChoose(String[] imgs) {
                // The picker is closed before checking. Only the first path is checked for
                // existence and non-zero length, yet the whole array is passed on to the clip
                // page. A null or empty array shows a toast instead.
                AppContext.close(page);
                try {
                    if (imgs != null && imgs.length != 0) {
                        File file = new File(imgs[0]);
                        if (file.exists() && file.length() != 0) {
                            final IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
                            AppContext.popup(loadPage, true);
                            loadPage.callMethod("setData", Utils.arrayToList(imgs), false);
                            loadPage.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                                @Override
                                public void onClipComplete(String imgPath, int width, int hight) {
                                }

                                @Override
                                public void onEditComplete(List<PageDataInfo.EditImageInfo> infos) {
                                    IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
                                    AppContext.popup(loadPage, true);
                                    if (infos != null) {
                                        loadPage.callMethod("setData", infos);
                                    }
                                }
                            });
                        } else {
                            DialogUtils.showToast(getContext(), "无法加载此图", 0, 0);
                        }
                    } else {
                        DialogUtils.showToast(getContext(), "选图异常", 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openCamera() {
        PulishShowPageV2.isPageIn = 2;
        // Creates the cache directory if it is missing, so the camera app has somewhere to write
        // CAMERA_TEMPIMG.
        File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File temp = new File(CAMERA_TEMPIMG);
        if (temp.exists()) {
            temp.delete();
        }

        Uri u = Uri.fromFile(temp);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("orientation", 0);
        i.putExtra(MediaStore.EXTRA_OUTPUT, u);
        ((Activity) getContext()).startActivityForResult(i, 1);
    }

    /**
     * Package and activity class of the external camera. They are used both for the version lookup
     * and the market link, and as the explicit intent target.
     */
    String beautifyPkg = "my.beautyCamera";
    String beautifyCls = "my.beautyCamera.PocoCamera";

    private void openBeautifyCamera() {
        PulishShowPageV2.isPageIn = 2;
        File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File temp = new File(CAMERA_TEMPIMG);
        if (temp.exists()) {
            temp.delete();
        }

        Uri u = Uri.fromFile(temp);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("orientation", 0);
        i.putExtra(MediaStore.EXTRA_OUTPUT, u);
        // Same capture intent as openCamera, but pinned to beautifyPkg and beautifyCls so only
        // that activity receives it.
        i.setComponent(new ComponentName(beautifyPkg, beautifyCls));
        ((Activity) getContext()).startActivityForResult(i, 1);
    }

    /**
     * Lifecycle calls are forwarded only to friendOpusListPage, not to interacitonPage.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (friendOpusListPage != null) {
            friendOpusListPage.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (friendOpusListPage != null) {
            friendOpusListPage.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (friendOpusListPage != null) {
            friendOpusListPage.onStop();
        }
    }

    @Override
    public void onStart() {
        // Refreshes the chat button's red spot from the current unread chat count each time the
        // page starts.
        mTabGroup.mChatBtn.showRedSpot(NotificationDataUtils.getInstance().getChatIconUnreadCount());
        super.onStart();
    }

    @Override
    public boolean onBack() {
        // Back is always consumed here, and the page asks to confirm exiting instead of closing.
        AppContext.confirmExit(getContext());
        return true;
    }

    @Override
    public void onClose() {
        // Clearing the shared list also empties the adapter's data. The listener is removed before
        // the field is nulled, and the cached bitmap is recycled and dropped so it cannot be
        // reused.
        pageViews.clear();

        if (friendOpusListPage != null) {
            friendOpusListPage.onClose();
            friendOpusListPage = null;
        }

        if (viewPager != null) {
            viewPager = null;
        }

        if (notificationUpdateListener != null) {
            NotificationDataUtils.getInstance().removeNotificationUpdateListener(notificationUpdateListener);
            notificationUpdateListener = null;
        }

        mTabGroup.clear();

        if (gaoSiBitmap != null) {
            gaoSiBitmap.recycle();
            gaoSiBitmap = null;
        }
        System.gc();
        super.onClose();
    }

    /**
     * Reacts only when dataInfo is non-null and flag is 4, 5, 6 or 7. The interaction tab's red
     * dot then shows if any of the four new-item flags is set and hides otherwise; other flags
     * leave it unchanged.
     */
    NotificationDataUtils.OnNotificationUpdateListener notificationUpdateListener = new NotificationDataUtils.OnNotificationUpdateListener() {
        @Override
        public void onNotificationUpdate(PageDataInfo.NoticCountData dataInfo, int imUnread, int flag) {

            if (dataInfo != null && (flag == 4 || flag == 6 || flag == 5 || flag == 7)) {
                if (dataInfo.cupid_new
                        || dataInfo.circle_new
                        || dataInfo.show_new
                        || dataInfo.visitor_new) {
                    toolBarItemInteraction.setRedTipsVisitable(true);
                } else {
                    toolBarItemInteraction.setRedTipsVisitable(false);
                }
            }
        }
    };

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    /**
     * Any exception thrown while dispatching a touch is swallowed, and the event is then reported
     * as not handled by returning false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return result;
    }
}
