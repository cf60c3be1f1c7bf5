/*
 * Builds a page listing a circle's members: an action bar with back and "more" icons, a
 * pull-up-refresh list, and a dimmed bottom sheet with report and cancel buttons. The list's
 * merged adapter shows one owner header view followed by the ordinary member list.
 * getCircleMembers stores the member container and circle id, then runs initialize, which seeds
 * the list with a placeholder, builds the views, creates the adapters and wires the listeners; the
 * page has no views until it runs. Member pages are fetched on a worker thread when the user pulls
 * up, and the results are posted back through mHandler. A global event removes members, and long
 * presses toggle a per-member del flag.
 */
package com.gardenix.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleInfo.CircleMemberContainer;
import com.gardenix.common.circle.CircleInfo.CircleMemberInfo;
import com.gardenix.common.circle.CircleInfo.YONSuccessInfo;
import com.gardenix.common.circle.CircleMemberListAdapter.OnItemLongClickListener;
import com.gardenix.common.friendbytag.ShareMorePage;
import com.gardenix.common.friendbytag.ShareMorePage.ShareToListener;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.PullupRefreshListview.PullupRefreshListener;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.Event.OnEventListener;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;
import com.gardenix.utils.dn.DnImg.OnDnImgListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class CircleMember extends BasePage{
    private PullupRefreshListview mListview;
    /**
     * Short aliases for the layout constants, used by every view built on this page and in
     * CircleMasterView.
     */
    private static final int MP = LayoutParams.MATCH_PARENT;
    private static final int WC = LayoutParams.WRAP_CONTENT;
    private MergeAdapter adapter;
    private CircleMasterView masterView;
    /**
     * Initialised here and not reassigned in this class, so the null check in setData always
     * passes and the owner header is always created.
     */
    private ArrayList<CircleMemberInfo> mCircleInfo = new ArrayList<CircleMemberInfo>();
    /**
     * Backing list for the ordinary section; index 0 is always the placeholder added in
     * initialize, which is why the del loops start at 1. The adapter keeps its own mDatas, so
     * every change here is copied over by clearing and re-adding.
     */
    private ArrayList<CircleMemberInfo> ordCircleInfo = new ArrayList<CircleMemberInfo>();
    private CircleMemberListAdapter ordMemAdapter;
    private FrameLayout actionbar_layout1;
    private DnImg mDnImg = new DnImg();
    /**
     * True while the del flags are set to 1; each qualifying long press flips it.
     */
    private boolean isDelShow = false;
    /**
     * Created on the thread that builds the page; the fetch thread posts its results here, and
     * onClose clears anything still queued.
     */
    private Handler mHandler = new Handler();
    private YONSuccessInfo mResultInfo = null;
    /**
     * Written by the fetch thread and read by the runnable it posts, so each fetch overwrites the
     * previous result before it is shown.
     */
    private CircleMemberContainer mCircleMemberContainer = null;
    /**
     * Sent as the request's "page" value and incremented only after a non-empty response, so the
     * first pull asks for page 1, the next for page 2, and an empty reply leaves it unchanged.
     */
    private int mPage = 1;
    private static final int PAGE_SIZE = 100;
    /**
     * Set by getCircleMembers; while it is null, getMember sends nothing.
     */
    private String mQuanId;
    private ImageView ivMore;
    private RelativeLayout dialoglayout;
    private LinearLayout buttomlayout;
    private Button btnReport;
    private Button btnCancel;
    private ImageView tv_back;


    /**
     * The constructors only call the base class; views and adapters are built later, when
     * getCircleMembers calls initialize.
     */
    public CircleMember(Context context) {
        super(context);
    }

    public CircleMember(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleMember(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Records a usage statistic, then builds the page in a fixed order. setData needs the
     * mListview made by initView, and initListener needs the ordMemAdapter from setData and the
     * buttons from initView, so reordering these calls would throw NullPointerException. No fetch
     * is started here; getMember runs from the pull-up listener.
     */
    private void initialize(Context context) {
        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页);
        Log.i("lwjTag", "圈子首页／圈子主页／圈子成员内页");
        // placeholder entry shown as the "add member" item
        CircleMemberInfo memInfo = new CircleMemberInfo();
        memInfo.name = "";
        memInfo.type = 5;
        memInfo.img_url = "R.drawable.circle_add_member_icon";
        ordCircleInfo.add(memInfo);
        initView(context);
        setData(context);
        initListener(context);
        // The listener is registered on the global Event bus. For REFRESH_CIRCLE_MEMBER_LIST it
        // casts params[0] to CircleMemberInfo and removes list entries equal to it by equals.
        Event.addListener(new OnEventListener() {
            @Override
            public void onEvent(EventId event, Object[] params) {
                if (event == EventId.REFRESH_CIRCLE_MEMBER_LIST) {
                    CircleMemberInfo info = (CircleMemberInfo) params[0];
                    for (int i = 0; i < ordCircleInfo.size(); i ++) {
                        if (info.equals(ordCircleInfo.get(i))) {
                            ordCircleInfo.remove(i);
                            // Refilling the adapter's mDatas from the whole list keeps its copy in
                            // step with ordCircleInfo after a removal.
                            ordMemAdapter.mDatas.clear();
                            ordMemAdapter.addCircleMemberDataDatas(ordCircleInfo);
                            ordMemAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }
    /**
     * The root vertical layout (action bar, then list) is added to the page first, and the
     * bottom-sheet layer second, so the sheet comes after the content in child order.
     */
    private void initView(Context context) {
        this.setBackgroundColor(Color.WHITE);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MP, MP));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        actionbar_layout1 = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
        tv_back = (ImageView) actionbar_layout1.findViewById(R.id.action_bar_back);
        TextView title = (TextView) actionbar_layout1.findViewById(R.id.action_bar_title);
        title.setText("圈子成员");
        ivMore = (ImageView) actionbar_layout1.findViewById(R.id.action_more);
        ivMore.setVisibility(VISIBLE);
        tv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                XAlien.main.onBackPressed();
            }
        });
        linearLayout.addView(actionbar_layout1);
        LinearLayout.LayoutParams lv_lp = new LinearLayout.LayoutParams(MP, MP);
        mListview = new PullupRefreshListview(context);
        mListview.setDivider(null);
        mListview.setLayoutParams(lv_lp);
        linearLayout.addView(mListview);
        addView(linearLayout);
        dialoglayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams dialoglayoutlp = new RelativeLayout.LayoutParams(MP, MP);
        // A half-transparent black scrim that fills the page; it stays hidden until the more icon
        // is tapped.
        dialoglayout.setBackgroundColor(0x80000000);
        dialoglayout.setVisibility(GONE);
        dialoglayout.setGravity(Gravity.BOTTOM);
        dialoglayout.setLayoutParams(dialoglayoutlp);
        buttomlayout = new LinearLayout(context);
        // The sheet is 230 units tall in getRealPixel terms. This fits two 110-unit buttons plus
        // their 6 and 2 margins: 110 + 6 + 110 + 2 = 228.
        RelativeLayout.LayoutParams buttomlp = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(230));
        buttomlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttomlayout.setBackgroundColor(0xffebebeb);
        buttomlayout.setOrientation(LinearLayout.VERTICAL);
        buttomlayout.setLayoutParams(buttomlp);
        btnReport = new Button(context);
        LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        btnlp.bottomMargin = Utils.getRealPixel(6);
        btnReport.setText("举报圈子");
        btnReport.setTextColor(0xffff6666);
        btnReport.setBackgroundColor(0xfffdfdfd);
        btnReport.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        buttomlayout.addView(btnReport, btnlp);
        btnCancel = new Button(context);
        LinearLayout.LayoutParams btncanlp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
        btncanlp.bottomMargin = Utils.getRealPixel(2);
        btnCancel.setText("取消");
        btnCancel.setTextColor(0xff666666);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        btnCancel.setBackgroundColor(0xfffdfdfd);
        buttomlayout.addView(btnCancel, btncanlp);
        dialoglayout.addView(buttomlayout);
        addView(dialoglayout);
    }

    /**
     * MergeAdapter joins the sections in the order they are added: the masterView header first,
     * then ordMemAdapter, so the owner shows above the other members. ordMemAdapter receives the
     * list, including its placeholder, along with the circle id.
     */
    private void setData(Context context) {
        adapter = new MergeAdapter();
        if (mCircleInfo != null) {
            masterView = new CircleMasterView(context);
            adapter.addView(masterView);
        }
        if (ordCircleInfo != null) {
            ordMemAdapter = new CircleMemberListAdapter(context, ordCircleInfo, mQuanId);
            adapter.addAdapter(ordMemAdapter);
        }
        mListview.setAdapter(adapter);

    }

    /**
     * Builds the request on a new thread from the page number, PAGE_SIZE, circle id and login uid
     * and token. Any exception, from building the JSON or from the service call, leaves the
     * container null, which setMemberData treats as "no more data". The result is handed back
     * through mHandler so views are touched only on the handler's thread.
     */
    private void getMember() {
        if (mQuanId != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    JSONObject postjson = new JSONObject();
                    try {
                        postjson.put("page", mPage);
                        postjson.put("page_size", PAGE_SIZE);
                        postjson.put("quan_id", mQuanId);
                        postjson.put("user_id", Configure.getLoginUid());
                        postjson.put("access_token", Configure.getLoginToken());
                        mCircleMemberContainer = ServiceUtils.getMemberListInfo(postjson);
                    } catch (Exception e) {
                        mCircleMemberContainer = null;
                        e.printStackTrace();
                    }

                    mHandler.post(new Runnable() {
                        public void run() {
                            setMemberData(mCircleMemberContainer);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Always ends the list's refresh state first. On a non-empty response, type-1 entries update
     * the header, and a later one overwrites an earlier one. All other entries are appended to
     * ordCircleInfo, and only this page's entries are added to the adapter, so the rows already
     * shown stay. For example, a page holding the owner and 3 members sets the header, adds 3 rows
     * and moves mPage from 1 to 2. A null or empty response only calls setHasMore(false).
     */
    private void setMemberData(CircleMemberContainer container) {
        mListview.refreshFinish();
        if (container != null && container.infos != null && container.infos.size() > 0) {
            ArrayList<CircleMemberInfo> currentInfos = new ArrayList<CircleMemberInfo>();
            for (CircleMemberInfo info : container.infos) {
                // type 1 is the circle owner, shown in the header view
                if (info.type == 1) {
                    masterView.setData(info);
                } else {
                    ordCircleInfo.add(info);
                    currentInfos.add(info);
                }
            }
            mPage ++;
            ordMemAdapter.addCircleMemberDataDatas(currentInfos);
            ordMemAdapter.notifyDataSetChanged();
        } else {
            mListview.setHasMore(false);
        }
    }

    /**
     * Sends a complaint with the uid, the fixed type "quan_complain" and the circle id. A JSON
     * error is only printed, and the partly filled object is still sent. The returned string is
     * then passed as the "loadUrl" argument to page 1280188 after it has been popped up.
     */
    private void complainCircle() {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("user_id", Configure.getLoginUid());
            postJson.put("cmp_type", "quan_complain");
            postJson.put("cmp_content_id", mQuanId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = ServiceUtils.complain(postJson);
        IPage loadPage = PageLoader.loadPage(1280188, getContext());
        XAlien.main.popupPage(loadPage, true);
        loadPage.callMethod("loadUrl", result);
    }

    /**
     * Picks the toast from the reply: code 0 passes 1 as the last argument, any other code passes
     * 0, and each shows the server's message. A null reply shows a fixed failure text instead.
     */
    private void setComplainQuanData(YONSuccessInfo yonSuccessInfo) {
        Log.i("lwjTag", "圈子首页／圈子主页／圈子成员内页／举报圈子");
        if (yonSuccessInfo != null) {
            if (yonSuccessInfo.code == 0) {
                DialogUtils.showToast(getContext(), yonSuccessInfo.message, 0, 1);
            } else {
                DialogUtils.showToast(getContext(), yonSuccessInfo.message, 0, 0);
            }
        } else {
            DialogUtils.showToast(getContext(), "举报失败", 0, 0);
        }
    }

    private void initListener(Context context) {
        mListview.setPullupRefreshListener(new PullupRefreshListener() {

            @Override
            public void onPullupRefresh() {
                // Each pull-up starts a new fetch for the current mPage and then marks the list as
                // loading.
                getMember();
                mListview.isLoadingMore();

            }
        });
        ivMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The more icon only shows the sheet; it is closed by the cancel button, a
                // successful report, or onBack.
                dialoglayout.setVisibility(View.VISIBLE);
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialoglayout.setVisibility(View.GONE);
            }
        });

        btnReport.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The complaint is sent, and the sheet closed, only when the permission check
                // passes; otherwise the sheet stays open.
                if (UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_圈子成员内页_举报圈子)) {
                    complainCircle();
                    dialoglayout.setVisibility(View.GONE);
                }
            }
        });

        ordMemAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public void onLongClick() {
                // toggle delete mode for all members except the leading "add" item
                if(members.ui.sub == 1) {
                    if(!isDelShow) {
                        for (int i = 1; i < ordCircleInfo.size(); i++) {
                            ordCircleInfo.get(i).del = 1;
                        }
                        ordMemAdapter.mDatas.clear();
                        ordMemAdapter.addCircleMemberDataDatas(ordCircleInfo);
                        ordMemAdapter.notifyDataSetChanged();
                        isDelShow = true;
                    } else {
                        for (int i = 1; i < ordCircleInfo.size(); i++) {
                            ordCircleInfo.get(i).del = 0;
                        }
                        ordMemAdapter.mDatas.clear();
                        ordMemAdapter.addCircleMemberDataDatas(ordCircleInfo);
                        ordMemAdapter.notifyDataSetChanged();
                        isDelShow = false;
                    }
                }
            }

            @Override
            public void onClick(CircleMemberInfo info) {
                ShareMorePage morePage = new ShareMorePage(getContext());
                morePage.ToShareAndBack(new ShareToListener() {

                    @Override
                    public void tocancel() {
                    }

                    @Override
                    public void toweixinfriend() {
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微信好友);
                        Log.i("lwjTag", "圈子首页／圈子主页／圈子成员内页／点分享／微信好友");
                        IPage page = PageLoader.loadPage(1280208, getContext());
                        XAlien.main.popupPage(page, true);
                        // The share page is shown even when members is null; only the setInfo call
                        // is skipped.
                        if (members != null) {
                            page.callMethod("setInfo", members, 2);
                        }
                    }

                    @Override
                    public void toweibo() {
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微博);
                        Log.i("lwjTag", "圈子首页／圈子主页／圈子成员内页／点分享／微博");
                        IPage page = PageLoader.loadPage(1280208, getContext());
                        XAlien.main.popupPage(page, true);
                        if (members != null) {
                            page.callMethod("setInfo", members, 3);
                        }
                    }

                    @Override
                    public void toqqzone() {
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_qq空间);
                        Log.i("lwjTag", "圈子首页／圈子主页／圈子成员内页／点分享／qq空间");
                        IPage page = PageLoader.loadPage(1280208, getContext());
                        XAlien.main.popupPage(page, true);
                        if (members != null) {
                            page.callMethod("setInfo", members, 5);
                        }
                    }

                    @Override
                    public void toqqfriend() {
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_qq好友);
                        Log.i("lwjTag", "圈子首页／圈子主页／圈子成员内页／点分享／qq好友");
                        IPage page = PageLoader.loadPage(1280208, getContext());
                        XAlien.main.popupPage(page, true);
                        if (members != null) {
                            page.callMethod("setInfo", members, 4);
                        }
                    }

                    @Override
                    public void tofriendcircle() {
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微信朋友圈);
                        Log.i("lwjTag", "圈子首页／圈子主页／圈子成员内页／点分享／微信朋友圈");
                        IPage page = PageLoader.loadPage(1280208, getContext());
                        XAlien.main.popupPage(page, true);
                        if (members != null) {
                            page.callMethod("setInfo", members, 1);
                        }
                    }

                });
                // The chooser is popped up only after its listener has been attached above.
                XAlien.main.popupPage(morePage);
            }

        });
    }

    /**
     * Header view for the circle owner: a 180-unit avatar with a tag icon over its lower edge, and
     * the name centred below it.
     */
    class CircleMasterView extends LinearLayout {
        private LinearLayout llayout;
        private RelativeLayout rlayout;
        private ImageView ivAvatar;
        private ImageView ivIcon;
        private TextView tvName;
        private CircleMemberInfo mInfo;

        public CircleMasterView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(MP, WC);
            llayoutParams.bottomMargin = Utils.getRealPixel(40);
            llayout = new LinearLayout(context);
            llayout.setOrientation(LinearLayout.VERTICAL);
            llayout.setLayoutParams(llayoutParams);
            LinearLayout.LayoutParams rlayoutParams = new LinearLayout.LayoutParams(WC, WC);
            rlayoutParams.topMargin = Utils.getRealPixel(60);
            rlayoutParams.gravity = Gravity.CENTER;
            rlayout = new RelativeLayout(context);
            rlayout.setLayoutParams(rlayoutParams);
            RelativeLayout.LayoutParams ivAvatarlp = new RelativeLayout.LayoutParams(Utils.getRealPixel(180), Utils.getRealPixel(180));
            ivAvatar = new ImageView(context);
            rlayout.addView(ivAvatar, ivAvatarlp);
            ivIcon = new ImageView(context);
            RelativeLayout.LayoutParams ivIconlp = new RelativeLayout.LayoutParams(WC, WC);
            // A top margin of 180 - 18 = 162 places the icon's top 18 units above the avatar's
            // bottom, so it overlaps the avatar.
            ivIconlp.topMargin = Utils.getRealPixel(180 - 18);
            ivIconlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ivIcon.setImageResource(R.drawable.circle_member_master_tag_icon);
            rlayout.addView(ivIcon, ivIconlp);
            llayout.addView(rlayout);
            tvName = new TextView(context);
            LinearLayout.LayoutParams tvNamelp = new LinearLayout.LayoutParams(WC, WC);
            tvNamelp.topMargin = Utils.getRealPixel(18);
            tvNamelp.gravity = Gravity.CENTER;
            tvName.setTextColor(0xff666666);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            llayout.addView(tvName, tvNamelp);
            addView(llayout);
            // Taps are ignored until setData has supplied an info. After that, the id is passed as
            // a string to page 1280175.
            ivAvatar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mInfo != null) {
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_查看用户头像);
                        Log.i("lwjTag", "圈子首页／圈子主页／圈子成员内页／查看用户头像");
                        IPage loadPage = PageLoader.loadPage(1280175, getContext());
                        XAlien.main.popupPage(loadPage, true);
                        loadPage.callMethod("setData", String.valueOf(mInfo.id));
                    }
                }

            });


        }
        /**
         * A null info is ignored and the previous owner stays shown. The avatar is fetched through
         * the page's shared mDnImg at 180 units, so onStop's stopAll also cancels it. A non-null
         * bitmap is rounded before display, and a null one leaves the avatar unchanged.
         */
        public void setData(CircleMemberInfo info) {
            if (info != null) {
                mInfo = info;
                tvName.setText(info.name);
                mDnImg.dnImg(info.img_url, Utils.getRealPixel(180), new OnDnImgListener() {

                    @Override
                    public void onProgress(String url, int downloadedSize,
                            int totalSize) {
                    }

                    @Override
                    public void onFinish(String url, String file, Bitmap bmp) {
                        if (bmp != null) {
                            Bitmap rounded = BitmapUtil.toRoundBitmap(bmp);
                            ivAvatar.setImageBitmap(rounded);
                        }
                    }
                });
            }
        }
    }
    /**
     * Container supplied by the caller. It is read only as the share payload and in the long-press
     * check; the rows themselves come from getMember.
     */
    private CircleInfo.CircleMemberContainer members;
    /**
     * Entry point for the page: it stores the container and circle id that initialize and
     * getMember rely on, then builds the page.
     */
    public void getCircleMembers(CircleMemberContainer members ,String quanId,String circle_name,String circle_url,String circle_num){
        this.members = members;
        this.mQuanId  =  quanId; 
        initialize(getContext());
    }

    @Override
    public void onStop() {
        // Cancels outstanding image downloads, including the owner avatar's.
        mDnImg.stopAll();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onBack() {
        // While the report sheet is open, back only closes it and reports the event as handled;
        // otherwise the base class decides.
        if (dialoglayout.getVisibility() == View.VISIBLE) {
            dialoglayout.setVisibility(View.GONE);
            return true;
        } else {
            return super.onBack();
        }
    }

    @Override
    public void onClose() {
        // ordMemAdapter exists only after initialize, hence the null check.
        if (ordMemAdapter != null) {
            ordMemAdapter.closeLoader();
        }
        // Drops any fetch result still waiting in the handler's queue.
        mHandler.removeCallbacksAndMessages(null);
    }
}
