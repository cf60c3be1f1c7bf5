/*
 * Builds a tabbed page of five child list views, plus the flows for publishing a new photo post.
 * The constructor inflates the layout and fills mPageViews, whose order fixes the tab order. It
 * then binds that list to the ViewPager and TabLayout and replaces each tab with an
 * OpusToolBarItemView that carries a red tip. A single PullRefreshLayout is shared: onPageSelected
 * points it at the selected child's RecyclerView, onRefresh forwards to that child, and each
 * child's completion callback stops the spinner. Publishing runs from the top icon through
 * PublishEntryPage to the camera, an external camera app or the photo picker, then through the
 * clip page to the publish page; a notification listener updates red tips and re-arms first-visit
 * loads, and onClose releases children, the cached bitmap and that listener.
 */
package com.velrivex.common.friendpage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.chatlist.CircleNotice;
import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.chatlist.ShowNotice;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.MatchLikeListPage;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.mypage.MyInfo;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.mypage.VisitorsListPage;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.PublishEntryPage;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：底部-好朋友页
 */

public class FriendPage1 extends BasePage implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Created in init before initView, and reused later by pupPulishGuide.
     */
    private LayoutInflater mInflater;

    /**
     * The five child pages. initPage adds them to mPageViews in the order opus list, show notice,
     * circle notice, visitors, cupid, so their pager positions are 0 to 4. The switches in
     * onRefresh and onPageSelected rely on that mapping. onClose sets each of them to null.
     */
    private FriendOpusListPage mOpusListPage;
    private ShowNotice mShowPage;
    private CircleNotice mCirclePage;
    private MatchLikeListPage mCupidPage;
    private VisitorsListPage mVisitorPage;

    private ViewPager mViewPager;
    private AppBarLayout mLayoutAppBar;
    private TabLayout mTabLayout;
    /**
     * Shared pull-to-refresh container. onPageSelected switches its target RecyclerView and
     * whether pull-down is allowed for each tab, and onOffsetChanged enables it only while the app
     * bar is fully expanded.
     */
    private PullRefreshLayout mRefreshableView;
    private ImageView mPublishIcon;
    /**
     * Backing list of the pager adapter, held by reference, so the adapter's count follows this
     * list. initPage must fill it before setAdapter and setupWithViewPager, so that the tabs exist
     * when initToolBar reads them.
     */
    private List<View> mPageViews = new ArrayList<>();

    private HomePageNavigationBar mGroup;
    /**
     * dialoglayout is a full-screen dimmed overlay built in initBottom; buttomlayout is the panel
     * of option rows inside it, which slides in and out.
     */
    private LinearLayout dialoglayout, buttomlayout;
    private TextView btnBeautyCamera, btnCamera, btnAlbum, btnCancel, mTitleText;
    private OpusToolBarItemView mToolBarItemShow, mToolBarItemShowNotice, mToolBarItemCircleNotice, mToolBarItemVisit, mToolBarItemCupid;
    /**
     * Shorthands for the two layout size constants, used when building views in code.
     */
    private int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    private int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    private boolean isPupWin = false;

    /**
     * Created during construction, so it posts to the looper of the thread that builds the page;
     * it is used for the delayed auto refresh after tapping this page's bottom tab again.
     */
    private Handler mHandler = new Handler();
    /**
     * Single capture target shared by both camera launches and by onActivityResult_2. Each launch
     * deletes the file first, so a file that exists after RESULT_OK comes from that capture.
     */
    private String CAMERA_TEMPIMG = Utils.getSdcardPath() + "/XAlien/appdata/cache/avatartemp.jpg";
    private MyViewPagerAdapter mViewPagerAdapter;
    /**
     * Stopped and released in onClose.
     */
    private DnImg mDnIng;
    /**
     * Frosted screenshot taken on the first showBottom call and reused on later calls; it is
     * recycled in onClose.
     */
    private Bitmap mGaoSiBG;

    /**
     * First-visit flags. A tab's data is loaded when the tab is first selected, and the
     * notification listener sets the flag back to true when that tab gets new items, so the next
     * selection loads again.
     */
    private boolean isShowPageFirst = true;
    private boolean isCirclePageFirst = true;
    private boolean isCupidPageFirst = true;
    private boolean isVisitPageFirst = true;

    RelativeLayout cLayout;
    RelativeLayout pLayout;
    private View mPulishLayout;

    /**
     * Holds the current user's data, copied from Configure during init.
     */
    private MyInfo mInfo;
    /**
     * All three constructors run the same init after the superclass constructor.
     */
    public FriendPage1(Context context) {
        super(context);
        init(context);
    }

    public FriendPage1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FriendPage1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.setBackgroundColor(0xfff0f0f0);
        // Field initializers such as mNotificationListener have already run at this point, so the
        // listener registered below is not null.
        mDnIng = new DnImg();
        mInflater = LayoutInflater.from(context);
        // initView must run before initListener, which attaches listeners to views and child pages
        // that initView creates. It must also run before the visibility check at the end of init,
        // because btnBeautyCamera is created in initBottom.
        this.initView(context);
        this.initListener(context);
        // onClose undoes this registration; without that, the shared NotificationDataUtils
        // instance would keep calling into this page after it closes.
        NotificationDataUtils.getInstance().addNotificationUpdateListener(mNotificationListener);
        TongJi.add_using_count_id(R.integer.好朋友页);

        mInfo = new MyInfo();
        mInfo.mInfo = new PageDataInfo.UserInfo();
        mInfo.mInfo.userId = Configure.getLoginUid();
        mInfo.mInfo.nickName = Configure.getNickname();
        mInfo.mInfo.picture = Configure.getUserIcon();
        // Configure.getKOL must return a decimal integer string; otherwise Integer.parseInt throws
        // and construction fails.
        mInfo.mInfo.isKol = Integer.parseInt(Configure.getKOL());

        // The guide is shown once: the flag is cleared and saved before the bubble is added, so
        // later constructions skip it.
        if (Configure.queryHelpFlag("friendpage_content_guide")) {
            Configure.clearHelpFlag("friendpage_content_guide");
            Configure.saveConfig(context);
            isPupWin = false;
            initPupWin(context);
        }

        //判断美人相机是否使用。
        if (Configure.getBeautyCameraisUse().equals("1"))
        {
            // Only the exact value "1" shows the external camera row in the bottom sheet.
            // getBeautyCameraisUse must not return null here, because equals is called on its
            // result.
            btnBeautyCamera.setVisibility(VISIBLE);

        } else
        {
            btnBeautyCamera.setVisibility(GONE);

        }

    }

    /**
     * 设置view
     */
    private void initView(Context context) {
        // Inflated without a parent view and then added to this page, so the XML root's layout
        // params are not applied by inflate.
        View friendview = mInflater.inflate(R.layout.page_friend, null);
        this.addView(friendview);

        mViewPager = (ViewPager) friendview.findViewById(R.id.viewpager_friend);
        mRefreshableView = (PullRefreshLayout) friendview.findViewById(R.id.layout_refresh_friend);
        mRefreshableView.setLoadColor(0xff96a8d0);
        // Pull-down starts off because position 0 is shown first; onPageSelected turns it on for
        // positions 1 to 4.
        mRefreshableView.setNotPullDownRefresh(true);

        mLayoutAppBar = (AppBarLayout) friendview.findViewById(R.id.layout_appbar);
        mTabLayout = (TabLayout) friendview.findViewById(R.id.toolbar_tab);
        mPublishIcon = (ImageView) friendview.findViewById(R.id.publish_icon);

        // Looked up on this page rather than on friendview, which works because friendview has
        // just been added as a child.
        mTitleText = (TextView) this.findViewById(R.id.friend_title_text);
        mTitleText.getPaint().setFakeBoldText(true);

        //底部导航栏

        mGroup = (HomePageNavigationBar) friendview.findViewById(R.id.group_bar_friend);
        // The navigation bar marks index 1 as this page's entry and is told not to change button
        // state by itself; onChecked decides what each index does.
        mGroup.setCheckById(1);
        mGroup.setAutoChangeBtnState(false);

        //顶部toolBar
        this.initPage(context);

        // The adapter is created after initPage has filled mPageViews. setupWithViewPager then
        // creates one tab per page, which initToolBar needs.
        mViewPagerAdapter = new MyViewPagerAdapter(mPageViews);
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Must run after setupWithViewPager, since getTabAt returns null for tabs that do not
        // exist yet, and those tabs would then be skipped.
        this.initToolBar(context);

        // initBottom runs last, so the overlay is added after the inflated layout and draws above
        // it.
        this.initBottom(context);
    }

    private void initBottom(Context context) {
        //设置dialog
        dialoglayout = new LinearLayout(context);
        // The overlay fills the page with translucent black, starts hidden and uses bottom
        // gravity, so the option panel sits at the bottom edge.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialoglayout.setBackgroundColor(0x7f000000);
        dialoglayout.setVisibility(View.GONE);
        dialoglayout.setGravity(Gravity.BOTTOM);
        dialoglayout.setLayoutParams(p);
        this.addView(dialoglayout);

        //设置纵向线性布局
        buttomlayout = new LinearLayout(context);
        // Vertical panel holding four rows of equal height; the album row has a larger bottom
        // margin than the others, which sets it apart from the cancel row.
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, WC);
        p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttomlayout.setBackgroundColor(0xffebebeb);
        buttomlayout.setOrientation(LinearLayout.VERTICAL);
        buttomlayout.setLayoutParams(p1);
        dialoglayout.addView(buttomlayout);

        //--美人相机拍照
        btnBeautyCamera = new TextView(context);
        btnBeautyCamera.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        p11.bottomMargin = Utils.getRealPixel(2);
        btnBeautyCamera.setText("使用「美人相机」拍照");
        btnBeautyCamera.setTextColor(0xff000000);
        btnBeautyCamera.setBackgroundColor(0xfffdfdfd);
        btnBeautyCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        buttomlayout.addView(btnBeautyCamera, p11);

        //--拍照
        btnCamera = new TextView(context);
        btnCamera.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        p12.bottomMargin = Utils.getRealPixel(2);
        btnCamera.setText("拍照");
        btnCamera.setTextColor(0xff000000);
        btnCamera.setBackgroundColor(0xfffdfdfd);
        btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        buttomlayout.addView(btnCamera, p12);

        //--从手机相册选择
        btnAlbum = new TextView(context);
        btnAlbum.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        p13.bottomMargin = Utils.getRealPixel(10);
        btnAlbum.setText("从手机相册选择");
        btnAlbum.setTextColor(0xff000000);


        btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        btnAlbum.setBackgroundColor(0xfffdfdfd);
        buttomlayout.addView(btnAlbum, p13);

        //--取消
        btnCancel = new TextView(context);
        btnCancel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        p14.bottomMargin = Utils.getRealPixel(2);
        btnCancel.setText("取消");
        btnCancel.setTextColor(0xff666666);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        btnCancel.setBackgroundColor(0xfffdfdfd);
        buttomlayout.addView(btnCancel, p14);
        // Cancel and a tap on the dim area both slide the panel out and hide the overlay when the
        // animation ends. The three option rows hide the overlay at once, without animation.
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doDownAnimation();
            }
        });
        btnBeautyCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialoglayout.setVisibility(View.GONE);
                // Looks up the installed package named by beautifyPkg; a null result means it is
                // not installed. The app opens only when versionCode is above 160: 161 opens it,
                // while 160 shows the too-old toast.
                PackageInfo appPackageInfo = Utils.getAppPackageInfo(getContext(), beautifyPkg);
                if (appPackageInfo != null) {
                    if (appPackageInfo.versionCode > 160) {
                        openBeautifyCamera();
                    } else {
                        Toast.makeText(getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();
                        try {
                            // The too-old case and the missing case both open the market details
                            // page for that package. ActivityNotFoundException is caught when no
                            // app handles the market scheme, and a toast is shown instead.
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
            }
        });
        btnCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialoglayout.setVisibility(View.GONE);
                openCamera();
            }
        });
        btnAlbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialoglayout.setVisibility(View.GONE);
                openPickerPage();
            }
        });
        // Taps on the dim area outside the panel dismiss it the same way cancel does; taps on the
        // rows are consumed by the rows' own listeners.
        dialoglayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doDownAnimation();
            }
        });
    }

    /**
     * The order of the adds fixes the pager positions, and so the tab order. The visitors page
     * hides its own title.
     */
    private void initPage(Context context) {
        mOpusListPage = new FriendOpusListPage(context);
        mPageViews.add(mOpusListPage);

        mShowPage = new ShowNotice(context);
        mPageViews.add(mShowPage);


        mCirclePage = new CircleNotice(context);
        mPageViews.add(mCirclePage);

        mVisitorPage = new VisitorsListPage(context);
        mVisitorPage.setTitleVisibale(false);
        mPageViews.add(mVisitorPage);

        mCupidPage = new MatchLikeListPage(context);
        mPageViews.add(mCupidPage);
    }

    private void initToolBar(Context context) {
        // UI id 2 sets a different pair of normal and selected tab colors before the state list is
        // read below, so every custom tab view gets that pair.
        if (Configure.getUiId() == 2) {
            mTabLayout.setTabTextColors(0xff8e8e8e, 0xffc33040);
        }
        // Cached notice counts set the initial red tips; when they are null, each tip keeps the
        // view's default.
        PageDataInfo.NoticCountData noticCountData = NotificationDataUtils.getInstance().getNoticCountLocal();
        // A shared state list, so the labels of tabs 1 to 4 are colored by their selection state.
        ColorStateList color = mTabLayout.getTabTextColors();
        TabLayout.Tab item1 = mTabLayout.getTabAt(0);
        TabLayout.Tab item2 = mTabLayout.getTabAt(1);
        TabLayout.Tab item3 = mTabLayout.getTabAt(2);
        TabLayout.Tab item4 = mTabLayout.getTabAt(3);
        TabLayout.Tab item5 = mTabLayout.getTabAt(4);
        // Tab 0 gets a fixed color because it starts selected; for UI id 2 this is the same value
        // as the selected tab color. onPageSelected swaps it to the state list once another
        // position is chosen.
        if (item1 != null) {
            mToolBarItemShow = new OpusToolBarItemView(context);
            mToolBarItemShow.setText("秀");
            mToolBarItemShow.setRedTipsVisitable(false);
            if (Configure.getUiId() == 2) {
                mToolBarItemShow.setContentTextColor(0xffc33040);
            } else {
                mToolBarItemShow.setContentTextColor(0xff809fd8);
            }
            item1.setCustomView(mToolBarItemShow);
        }

        if (item2 != null) {
            mToolBarItemShowNotice = new OpusToolBarItemView(context);
            mToolBarItemShowNotice.setText("秀动态");
            if (noticCountData != null) {
                mToolBarItemShowNotice.setRedTipsVisitable(noticCountData.show_new);
            }
            mToolBarItemShowNotice.setContentTextColor(color);
            item2.setCustomView(mToolBarItemShowNotice);
        }

        if (item3 != null) {
            mToolBarItemCircleNotice = new OpusToolBarItemView(context);
            mToolBarItemCircleNotice.setText("圈动态");
            if (noticCountData != null) {
                mToolBarItemCircleNotice.setRedTipsVisitable(noticCountData.circle_new);
            }
            mToolBarItemCircleNotice.setContentTextColor(color);
            item3.setCustomView(mToolBarItemCircleNotice);
        }

        if (item4 != null) {
            mToolBarItemVisit = new OpusToolBarItemView(context);
            mToolBarItemVisit.setText("访客");
            if (noticCountData != null) {
                mToolBarItemVisit.setRedTipsVisitable(noticCountData.visitor_new);
            }
            mToolBarItemVisit.setContentTextColor(color);
            item4.setCustomView(mToolBarItemVisit);
        }

        if (item5 != null) {
            mToolBarItemCupid = new OpusToolBarItemView(context);
            mToolBarItemCupid.setText("丘比特");
            if (noticCountData != null) {
                mToolBarItemCupid.setRedTipsVisitable(noticCountData.cupid_new);
            }
            mToolBarItemCupid.setContentTextColor(color);
            item5.setCustomView(mToolBarItemCupid);
        }
    }

    private void initListener(Context context) {
        // Registers this page for app bar offsets; see onOffsetChanged.
        mLayoutAppBar.addOnOffsetChangedListener(this);
        mPublishIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The publish sheet opens only when ViewOnClickAction.viewOnClick accepts this
                // statistics id.
                if (ViewOnClickAction.viewOnClick(R.integer.好朋友_发布照片_右上角icon)) {
                    showBottom();
                }
            }
        });

        //刷新效果
        mRefreshableView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Forwards the pull to the child at mCurrentPage. Position 0 has no branch, and
                // pull-down is switched off while it is selected.
                switch (mCurrentPage) {
                    case 1:
                        mShowPage.refreshShowNotice();
                        break;

                    case 2:
                        mCirclePage.refreshCircleNotice();
                        break;

                    case 3:
                        mVisitorPage.updateData();
                        break;
                    case 4:
                        mCupidPage.dorefresh();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void downHight(float hight) {

            }
        });

        // A publish click from the opus list selects position 0, which is that list's own tab.
        mOpusListPage.setOnPublish(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });

        // Each child reports completion through its own listener type, and each of these listeners
        // only stops the shared spinner, because only the shown child is refreshed.
        mOpusListPage.setCompleteRefresh(new OnCompleteListener() {
            @Override
            public void onComplete() {
                mRefreshableView.setRefreshing(false);
            }
        });

        //刷新完成
        mVisitorPage.setRefreshComplete(new OnCompleteListener() {
            @Override
            public void onComplete() {
                mRefreshableView.setRefreshing(false);
            }
        });

        mShowPage.setRefreshCompleteShowListener(new ShowNotice.RefreshCompleteShowListener() {
            @Override
            public void refreshComplete() {
                mRefreshableView.setRefreshing(false);
            }
        });

        mCirclePage.setRefreshCompleteCircleListener(new CircleNotice.RefreshCompleteCircleListener() {
            @Override
            public void refreshComplete() {
                mRefreshableView.setRefreshing(false);
            }
        });

        mCupidPage.setRefreshComplete(new OnCompleteListener() {
            @Override
            public void onComplete() {
                mRefreshableView.setRefreshing(false);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored here because onRefresh and the bottom bar handler read mCurrentPage
                // instead of asking the pager.
                mCurrentPage = position;
                if (position != 0) {
                    // After the first move away from position 0, tab 0 follows selection colors
                    // like the other tabs.
                    mToolBarItemShow.setContentTextColor(mTabLayout.getTabTextColors());
                }
                switch (position) {
                    case 0:
                        mRefreshableView.setNotPullDownRefresh(true);
                        // Retargets the shared refresh layout at the RecyclerView of the newly
                        // shown child, so pull detection follows that list.
                        mRefreshableView.setRecyclerView(mOpusListPage.getRecyclerView());
                        break;
                    case 1:
                        mRefreshableView.setNotPullDownRefresh(false);
                        mRefreshableView.setRecyclerView(mShowPage.getRecyclerView());

                        // Loads a tab's data on its first selection, and again after the
                        // notification listener re-arms the flag. If viewOnClick returns false,
                        // the flag stays true and the next selection tries again. onPageSelected
                        // does not fire for the position already shown, so a re-arm for the
                        // current tab waits until the user leaves that tab and comes back.
                        if (isShowPageFirst && ViewOnClickAction.viewOnClick(R.integer.关心_秀动态)) {
                            isShowPageFirst = false;
                            mShowPage.refreshShowNotice();
                        }

                        break;

                    case 2:
                        mRefreshableView.setNotPullDownRefresh(false);
                        mRefreshableView.setRecyclerView(mCirclePage.getRecyclerView());

                        if (isCirclePageFirst && ViewOnClickAction.viewOnClick(R.integer.关心_圈动态)) {
                            isCirclePageFirst = false;
                            mCirclePage.refreshCircleNotice();
                        }
                        break;

                    case 3:
                        mRefreshableView.setNotPullDownRefresh(false);
                        mRefreshableView.setRecyclerView(mVisitorPage.getRecyclerView());

                        if (isVisitPageFirst && ViewOnClickAction.viewOnClick(R.integer.我的_最近访客)) {
                            isVisitPageFirst = false;
                            mVisitorPage.updateData();
                        }

                        break;
                    case 4:
                        mRefreshableView.setNotPullDownRefresh(false);
                        mRefreshableView.setRecyclerView(mCupidPage.getRecyclerView());

                        if (isCupidPageFirst && ViewOnClickAction.viewOnClick(R.integer.遇见_丘比特页_心过)) {
                            isCupidPageFirst = false;
                            mCupidPage.dorefresh();
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mGroup.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
            @Override
            public void onChecked(int checkedId) {
                // Index 1 is this page. Tapping it again while position 0 is shown scrolls the
                // list to the top and then auto refreshes; the other indexes open their own pages
                // through AppContext.
                switch (checkedId) {
                    case 0:
                        AppContext.openMeetPage();
                        break;

                    case 1:
                        if (mCurrentPage == 0) {
                            // Long scrolls are shortened. With the first visible item at 50, the
                            // list first jumps to position 4 and then smooth-scrolls the remaining
                            // rows to 0; at 3 or less it smooth-scrolls directly.
                            if (mOpusListPage.getLayoutManager().findFirstVisibleItemPosition() > 3) {
                                mOpusListPage.getRecyclerView().scrollToPosition(4);
                            }
                            mOpusListPage.getRecyclerView().smoothScrollToPosition(0);
                            // The auto refresh waits 200 ms so it follows the scroll. It is
                            // skipped if the user has left position 0 in the meantime, or if
                            // onClose has set mOpusListPage to null.
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (mCurrentPage == 0 && mOpusListPage != null) {
                                        mOpusListPage.setAutoRefresh();
                                    }
                                }
                            }, 200);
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

                    default:
                        break;
                }
            }
        });
    }

    private void showBottom() {
        // The screenshot is taken on the first open only, so later openings reuse the page image
        // captured then.
        if (mGaoSiBG == null) {
            mGaoSiBG = Utils.takeFakeGlassScreenShot(this, 0xdbffffff);
        }
        // A new entry page is built for each open, and each of its options closes it before
        // starting its flow.
        final PublishEntryPage page = new PublishEntryPage(getContext());
        page.setGaoSiBgk(mGaoSiBG);
        page.addTitleBar(getTitleView(getContext()), 1);
        page.isShowBottomCloseBtn(false);
        // A null-tolerant comparison, so a missing flag hides the external camera option.
        if ("1".equals(Configure.getBeautyCameraisUse()))
        {
            page.useBeautyCamera(true);
        } else
        {
            page.useBeautyCamera(false);
        }

        page.setOnClickBtnListener(new PublishEntryPage.OnClickBtnListener() {

            @Override
            public void clickCamera() {
                AppContext.close(page);
                openCamera();
            }

            @Override
            public void clickPhotos() {
                AppContext.close(page);
                openPickerPage();
            }

            @Override
            public void clickBeautyCamera() {
                AppContext.close(page);
                // Follows the same version rule as the bottom sheet row: if the app is installed
                // with versionCode above 160 it opens; otherwise the market page opens. The
                // statistics id is counted before the check, whatever the outcome.
                PackageInfo appPackageInfo = Utils.getAppPackageInfo(getContext(), beautifyPkg);

                //统计关心页发布时使用“美人相机”拍照
                TongJi.add_using_count_id(R.integer.关心_发布_美人相机);

                if (appPackageInfo != null) {
                    if (appPackageInfo.versionCode > 160) {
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

            }
        });
        AppContext.popup(page);
    }

    /**
     * Slides the option panel in. fillAfter keeps it at its end position, and it has to be started
     * on each show, because doDownAnimation also fills after and leaves the panel off screen.
     */
    public void doUpAnimation() {
        TranslateAnimation ta = (TranslateAnimation)
                AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in);
        ta.setDuration(300);
        ta.setInterpolator(new AccelerateDecelerateInterpolator());
        ta.setFillAfter(true);
        buttomlayout.startAnimation(ta);
    }

    //下
    public void doDownAnimation() {
        // Slides the panel out over 300 ms and hides the whole overlay only when the animation
        // ends, so the dim background stays visible during the slide.
        TranslateAnimation ta = (TranslateAnimation)
                AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_out);
        ta.setDuration(300);
        ta.setInterpolator(new AccelerateDecelerateInterpolator());
        ta.setFillAfter(true);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialoglayout.setVisibility(View.GONE);
            }
        });
        buttomlayout.startAnimation(ta);

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * 选择本地图片
     */
    private void openPickerPage() {
        // Sets PulishShowPageV2.isPageIn to 2 before the flow starts, as both camera launches also
        // do.
        PulishShowPageV2.isPageIn = 2;
        final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
        // The picker allows up to nine images.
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
                // The picker is closed before the result is checked, so on an error the user
                // returns to this page with only a toast.
                AppContext.close(page);
                try {
                    if (imgs == null || imgs.length == 0) {
                        DialogUtils.showToast(getContext(), "选图异常", 0, 0);
                        return;
                    }
                    // Only the first path is checked for existence and a non-zero size; all
                    // selected paths are passed on to the clip page.
                    File file = new File(imgs[0]);
                    if (!file.exists() || file.length() == 0) {
                        DialogUtils.showToast(getContext(), "无法加载此图", 0, 0);
                        return;
                    }

                    // Pages are loaded by id and set up through callMethod with method names given
                    // as strings, so these names and argument lists must match what the loaded
                    // page accepts. The album flow passes false as the second setData argument,
                    // and the camera flow passes true.
                    final IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
                    AppContext.popup(loadPage, true);
                    loadPage.callMethod("setData", Utils.arrayToList(imgs), false);
                    // onClipComplete is empty; the flow goes on only through onEditComplete. That
                    // callback opens the publish page and hands it the edited image list when the
                    // list is not null.
                    loadPage.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                        @Override
                        public void onClipComplete(String imgPath, int width, int hight) {

                        }

                        @Override
                        public void onEditComplete(List<PageDataInfo.EditImageInfo> infos) {

                            final IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
                            AppContext.popup(loadPage, true);
                            if (infos != null) {
                                loadPage.callMethod("setData", infos);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure while opening the clip page is only printed, and the user stays
                    // on this page.
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressWarnings("WrongConstant")
    private void openBeautifyCamera() {
        // isBeautify records which camera app was launched.
        isBeautify = true;
        PulishShowPageV2.isPageIn = 2;
        // The cache directory is created first because the capture app writes straight to the file
        // given in EXTRA_OUTPUT.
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
        // Same capture intent as openCamera, but sent to the explicit component named by
        // beautifyPkg and beautifyCls instead of any capture app. getContext must be an Activity
        // for the cast below, and request code 1 routes the result to onActivityResult_2.
        i.setComponent(new ComponentName(beautifyPkg, beautifyCls));
        ((Activity) this.getContext()).startActivityForResult(i, 1);
    }

    /**
     * Package and activity of the external camera app. beautifyPkg is also used for the
     * installed-version lookup and for the market link.
     */
    String beautifyPkg = "my.beautyCamera";
    String beautifyCls = "my.beautyCamera.PocoCamera";

    @SuppressWarnings("WrongConstant")
    private void openCamera() {
        isBeautify = false;
        PulishShowPageV2.isPageIn = 2;
        File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File temp = new File(CAMERA_TEMPIMG);
        if (temp.exists()) {
            temp.delete();
        }
        // Uri.fromFile hands the capture app a file URI. Request code 1 routes the result to
        // onActivityResult_2, and getContext must be an Activity, or the cast below throws
        // ClassCastException.
        Uri u = Uri.fromFile(temp);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("orientation", 0);
        i.putExtra(MediaStore.EXTRA_OUTPUT, u);

        ((Activity) this.getContext()).startActivityForResult(i, 1);
    }

    /**
     * Set by each camera launch to record which app took the photo.
     */
    boolean isBeautify = false;

    // 相机result回调
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, final Intent data) {
        // Handles request code 1 from either camera. It needs RESULT_OK and an existing temp file,
        // so a cancelled capture does nothing.
        if (requestCode == 1) {
            File temp = new File(CAMERA_TEMPIMG);
            if (resultCode == Activity.RESULT_OK && temp.exists()) {
                try {
                    // Utils.fileScan runs on the captured file before the clip page opens.
                    Utils.fileScan(getContext(), CAMERA_TEMPIMG);
                    final IPage page = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
                    AppContext.popup(page, true);
                    List<String> imgs = new ArrayList<>();
                    imgs.add(CAMERA_TEMPIMG);
                    // A one-item list holding the temp path; true is the second setData argument
                    // in this flow.
                    page.callMethod("setData", imgs, true);
                    page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                        @Override
                        public void onClipComplete(String imgPath, int width, int hight) {

                        }

                        @Override
                        public void onEditComplete(List<PageDataInfo.EditImageInfo> infos) {

                            final IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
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
        // Returns true for every request code, including ones this page did not start.
        return true;
    }

    @Override
    public void onResume() {
        // Lifecycle calls are forwarded only to the opus list child; the null checks cover calls
        // that arrive after onClose has released it.
        super.onResume();
        if (mOpusListPage != null) {
            mOpusListPage.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mOpusListPage != null) {
            mOpusListPage.onPause();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mOpusListPage != null) {
            mOpusListPage.onStop();
        }
    }

    @Override
    public void onStart() {
        // Each time the page starts, sets the bottom bar's chat red spot from the unread count,
        // before the superclass handler runs.
        mGroup.mChatBtn.showRedSpot(NotificationDataUtils.getInstance().getChatIconUnreadCount());
        super.onStart();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean p = false;
        try {
            // Exceptions thrown while dispatching to children are caught and dropped, and the
            // event is then reported as not handled.
            p = super.dispatchTouchEvent(ev);
        } catch (Exception e) {

        }

        return p;
    }

    @Override
    public boolean onBack() {
        // Back closes the top layer first: the bottom sheet, then cLayout, then pLayout. Only when
        // none of them is showing does it ask for exit confirmation. It returns true in every
        // case.
        if (dialoglayout.getVisibility() == View.VISIBLE) {
            doDownAnimation();
        } else if (cLayout != null && cLayout.getVisibility() == View.VISIBLE) {
            cLayout.setVisibility(View.GONE);
        } else if (pLayout != null && pLayout.getVisibility() == View.VISIBLE) {

        } else {
            AppContext.confirmExit(getContext());
        }
        return true;
    }

    // 页面关闭的生命周期
    @Override
    public void onClose() {
        // Clearing this list first also empties the adapter's data, since the adapter holds the
        // same list.
        mPageViews.clear();
        if (mOpusListPage != null) {
            mOpusListPage.onClose();
            mOpusListPage = null;
        }
        // The cached frosted screenshot is recycled here, so showBottom builds a new one if it
        // runs again.
        if (mGaoSiBG != null) {
            mGaoSiBG.recycle();
            mGaoSiBG = null;
        }
        if (mShowPage != null) {
            mShowPage.onClose();
            mShowPage = null;
        }

        if (mCirclePage != null) {
            mCirclePage.onClose();
            mCirclePage = null;
        }

        if (mCupidPage != null) {
            mCupidPage.onClose();
            mCupidPage = null;
        }

        if (mVisitorPage != null) {
            mVisitorPage.onClose();
            mVisitorPage = null;
        }

        if (mDnIng != null) {
            mDnIng.stopAll();
            mDnIng = null;
        }

        // Unregistering stops the shared NotificationDataUtils instance from calling back into the
        // released tab views.
        if (mNotificationListener != null) {
            NotificationDataUtils.getInstance().removeNotificationUpdateListener(mNotificationListener);
            mNotificationListener = null;
        }

        if (mViewPager != null) {
            mViewPager = null;
        }
        mGroup.clear();
        System.gc();
        super.onClose();
    }

    /**
     * Adds a guide image near the top right corner that bobs up and down and hides when tapped.
     */
    private void initPupWin(Context context) {
        final ImageView pupImageView = new ImageView(context);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(WC, WC);
        rp.topMargin = Utils.getRealPixel(80);
        rp.rightMargin = Utils.getRealPixel(30);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pupImageView.setImageResource(R.drawable.publish_guide_icon);
        addView(pupImageView, rp);
        pupImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pupImageView.setVisibility(GONE);
            }
        });

        // Animates translationY through 10, 0 and 10 pixels over 1000 ms and repeats without end.
        ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(pupImageView, "translationY", new float[]{10, 0, 10});
        scaleXOA.setDuration(1000);
        scaleXOA.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXOA.start();
    }


    /**
     * Builds the title bar passed to PublishEntryPage: a bold centered title, with an icon aligned
     * to the right edge.
     */
    private View getTitleView(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        TextView title = new TextView(context);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(WC, WC);
        title.setText("关心");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        title.setTextColor(0xff333333);
        title.getPaint().setFakeBoldText(true);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(title, rp);
        ImageView icon = new ImageView(context);
        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(WC, WC);
        icon.setImageResource(R.drawable.meet_found_down_selector);
        rp1.rightMargin = Utils.getRealPixel(7);
        rp1.addRule(RelativeLayout.CENTER_VERTICAL);
        rp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(icon, rp1);
        return layout;
    }


    /**
     * Builds a dimmed full-screen layer holding an inflated view and a bobbing guide image near
     * the bottom right; tapping the image hides the whole layer.
     */
    private void pupPulishGuide(Context context) {
        pLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(MP, MP);
        pLayout.setBackgroundColor(0x5A000000);
        this.addView(pLayout, rp);

        View pv = mInflater.inflate(R.layout.view_opuslist_pulish, null);
        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(WC, WC);
        rp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rp1.rightMargin = Utils.getRealPixel(20);
        rp1.bottomMargin = Utils.getRealPixel(140);
        pLayout.addView(pv, rp1);

        final ImageView tagImageView = new ImageView(context);
        RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(WC, WC);
        rp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rp2.rightMargin = Utils.getRealPixel(20);
        rp2.bottomMargin = Utils.getRealPixel(215);
        pLayout.addView(tagImageView, rp2);
        tagImageView.setImageResource(R.drawable.friendpage_pulish_guide);
        tagImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pLayout.setVisibility(GONE);
            }
        });

        ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(tagImageView, "translationY", new float[]{10, 0, 10});
        scaleXOA.setDuration(1000);
        scaleXOA.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXOA.start();

        // An empty click listener makes the dim layer clickable, so it consumes taps and they do
        // not reach the views below it.
        pLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }
    /**
     * Index of the selected pager position, 0 to 4. It starts at 0 to match the pager's first
     * page.
     */
    private int mCurrentPage = 0;

    // AppBarLayout 滑动监听
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 only when the app bar is fully expanded; after the bar scrolls up by
        // 40 pixels it is -40. So pull-to-refresh is enabled only while the bar is fully shown.
        mRefreshableView.setEnabled(verticalOffset == 0);
    }


    /**
     * A field initializer, so the listener exists before init registers it. Type codes map 5 to
     * show notice, 6 to circle notice, 7 to visitors and 4 to cupid; other codes and null data are
     * ignored.
     */
    NotificationDataUtils.OnNotificationUpdateListener mNotificationListener = new NotificationDataUtils.OnNotificationUpdateListener() {
        @Override
        public void onNotificationUpdate(PageDataInfo.NoticCountData noticCountData, int imUnread, int type) {
            if (noticCountData != null) {
                switch (type) {
                    case 5:
                        // New items light the tab's red tip and re-arm its first-visit flag, so
                        // the next selection of that tab reloads. When there are no new items,
                        // only the tip is cleared and the flag keeps its value.
                        if (noticCountData.show_new) {
                            isShowPageFirst = true;
                            mToolBarItemShowNotice.setRedTipsVisitable(true);
                        } else {
                            mToolBarItemShowNotice.setRedTipsVisitable(false);
                        }
                        break;

                    case 6:
                        if (noticCountData.circle_new) {
                            isCirclePageFirst = true;
                            mToolBarItemCircleNotice.setRedTipsVisitable(true);
                        } else {
                            mToolBarItemCircleNotice.setRedTipsVisitable(false);
                        }
                        break;

                    case 7:
                        if (noticCountData.visitor_new) {
                            isVisitPageFirst = true;
                            mToolBarItemVisit.setRedTipsVisitable(true);
                        } else {
                            mToolBarItemVisit.setRedTipsVisitable(false);
                        }
                        break;

                    case 4:
                        if (noticCountData.cupid_new) {
                            isCupidPageFirst = true;
                            mToolBarItemCupid.setRedTipsVisitable(true);
                        } else {
                            mToolBarItemCupid.setRedTipsVisitable(false);
                        }
                        break;

                    default:
                        break;
                }
            }

        }
    };

    /**
     * Pager adapter over a fixed list of prebuilt views. Each page's key object is the view
     * itself, so isViewFromObject compares by identity.
     */
    class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mLists;

        public MyViewPagerAdapter(List<View> lists) {
            this.mLists = lists;
        }

        @Override
        public int getCount() {
            // Reads the shared list's size on each call, so it returns 0 after onClose clears that
            // list.
            return mLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the child view to the pager container when the pager asks for it, and returns
            // that same view as the key.
            container.addView(mLists.get(position));
            return mLists.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container but keeps it in the list, so the same view
            // instance is added back when the pager needs that position again.
            container.removeView(mLists.get(position));
        }
    }
}
