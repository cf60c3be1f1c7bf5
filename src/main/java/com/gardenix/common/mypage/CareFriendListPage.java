/*
 * Shows the users a given user follows, lets them be unfollowed, and pages in more rows on
 * pull-up. setData starts a ReqDataTask for page 1, and each returned page is appended to the data
 * list that CareFriendListAdapter renders with FriendListItem rows. An unfollow request runs on a
 * plain thread and then posts message 1 to mHandler, which removes that friend from the list and
 * sets isChange. When isChange is set, closing the page sends REFRESH_AFTER_EDIT_FOLLOW, and
 * curPageNum counts loaded pages to pick the next page number.
 */
package com.gardenix.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:CareFriendListPage
 * <p/>
 * Description:关注界面
 * <p/>
 */
public class CareFriendListPage extends com.gardenix.framework.BasePage {

    private RelativeLayout rlayout;
    private LinearLayout llayout;

    private TextView btnBack;
    private TextView tvTitle;
    private PullupRefreshListview mListView;
    private CareFriendListAdapter adapter;

    /**
     * The adapter holds this same list object, so it is only modified in place, never replaced. It
     * changes only in ReqDataTask.onPostExecute and mHandler.handleMessage, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<PageDataInfo.FriendInfo> data = new ArrayList<PageDataInfo.FriendInfo>();
    private String mUserId;
    /**
     * Set after the first successful unfollow; both close paths check it to decide whether to send
     * REFRESH_AFTER_EDIT_FOLLOW.
     */
    private boolean isChange = false;
    /**
     * Counts the pages that returned rows. setData asks for page 1 directly, and each pull-up asks
     * for curPageNum + 1.
     */
    private int curPageNum = 0;
    /**
     * Shorthands for the LayoutParams values WRAP_CONTENT (-2) and MATCH_PARENT (-1), also used by
     * FriendListItem.
     */
    public final static int WC = -2;
    public final static int MP = -1;

    /**
     * Receives unfollow results from the worker thread, with message 1 carrying the FriendInfo to
     * drop. remove matches it against the list, and the adapter passes back the element it took
     * from that same list.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case 1:
                    if(msg.obj!=null){
                        data.remove(msg.obj);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * Only this constructor builds the views; the two attribute constructors leave the page empty.
     */
    public CareFriendListPage(Context context) {
        super(context);
        initialize(context);
    }

    public CareFriendListPage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    public CareFriendListPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Empty or null ids are ignored. mUserId is kept for later page requests and for unfollow
     * calls.
     */
    public void setData(String userid){
        if(!TextUtils.isEmpty(userid)){
            this.mUserId = userid;
            new ReqDataTask().execute(userid,"1");
        }
    }
    private void initialize(Context context) {
        setBackgroundColor(Color.WHITE);
        initView(context);
        initListener(context);
    }
    private void initView(Context context) {

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
        llayout = new LinearLayout(context);
        llayout.setOrientation(LinearLayout.VERTICAL);
        llayout.setLayoutParams(p);

        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
        rlayout = new RelativeLayout(context);
        rlayout.setId(1002);
        rlayout.setBackgroundColor(Color.WHITE);
        rlayout.setLayoutParams(p1);


        // The title spans the full bar width with centred text, so it stays centred although the
        // back button is drawn over its top-left corner.
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(MP, WC);
        p2.addRule(RelativeLayout.CENTER_VERTICAL);
        tvTitle = new TextView(context);
        tvTitle.setId(1003);
        tvTitle.setText("关注");
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(1, 18);
        rlayout.addView(tvTitle,p2);

        btnBack = new TextView(context);
        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC, WC);
        btnBack.setBackgroundResource(R.drawable.framework_back_normal);
        rlayout.addView(btnBack,p3);
        llayout.addView(rlayout);


        mListView = new PullupRefreshListview(context);
        RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(MP, MP);
        mListView.setDividerHeight(0);
        llayout.addView(mListView,p4);

        addView(llayout);

        // The adapter is bound to data here, before any request runs, so rows appear as soon as
        // the first page is appended.
        adapter = new CareFriendListAdapter(context,data);
        mListView.setAdapter(adapter);

        // 取消关注
        adapter.setOnCancelClickListener(new CareFriendListAdapter.OnCancelClickListener() {
            @Override
            public void onCancelCilck(final PageDataInfo.FriendInfo friendInfo) {
                // The unfollow request blocks, so it runs off the calling thread. The list itself
                // is only touched after the result is handed to mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 取消关注
                        PageDataInfo.ResultMessage resultMessage = ReqData.reqCancelCare(mUserId, friendInfo.userId);
                        // Only code 0 counts as success; any other code leaves the row in place
                        // and isChange unchanged.
                        if(resultMessage.code==0){
                            TongJi.add_using_count_id(R.integer.我的_关注_取消关注);
                            isChange = true;
                            Message msg = new Message();
                            msg.what=1;//取消关注
                            msg.obj = friendInfo;
                            mHandler.sendMessage(msg);
                        }

                    }
                }).start();
            }
        });
    }

    private void initListener(Context context) {

        //上拉刷新
        mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onPullupRefresh() {
                // Pull-up does nothing until a page has produced rows, so no follow-up page is
                // requested before the first one has loaded.
                if(data.size()>0)
                {
                    // Example: after two pages have returned rows, curPageNum is 2, so this asks
                    // for page 3. curPageNum only advances in onPostExecute when that page comes
                    // back non-empty.
                    new ReqDataTask().execute(mUserId, String.valueOf(curPageNum + 1));
                    mListView.isLoadingMore();
                }


            }
        });

        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup first, then, if anything was unfollowed, sends the refresh
                // event with the number of rows still listed.
                XAlien.main.closePopupPage(CareFriendListPage.this);
                if(isChange)
                {
                    Event.sendEvent(EventId.REFRESH_AFTER_EDIT_FOLLOW,data.size());
                }

            }
        });
    }

    @Override
    public boolean onBack() {
        // The back path sends the same event as the back button, but without the row count.
        if(isChange)
        {
            Event.sendEvent(EventId.REFRESH_AFTER_EDIT_FOLLOW);
        }
        return super.onBack();
    }

    @Override
    public void onStop() {
        // Releases the adapter's image loader when the page stops.
        adapter.closeLoader();
        super.onStop();
    }

    /**
     * One row of the followed list: an avatar, a nickname, a sex icon, a hidden level icon, a
     * one-line signature and the follow-state button. The adapter reuses instances, so setData
     * overwrites each view it fills from the new FriendInfo.
     */
    public static class FriendListItem extends LinearLayout{

        private LinearLayout llayout,llayout1;
        ImageView ivIcon;
        private TextView tvNickName;
        private TextView textView1;
        private TextView textView2;
        private ImageView imageSex;
        private ImageView ivLevel;
        private TextView tvSign;
        public ImageView btnCancelCare;
        private boolean isCared = true;

        PageDataInfo.FriendInfo mInfo;
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if ("both".equals(mInfo.state)) {
                        btnCancelCare.setImageResource(R.drawable.fans_list_page_care_selector);
                    } else {
                        btnCancelCare.setImageResource(R.drawable.fans_list_page_care_selector);
                    }

                }
            }

        };
        public FriendListItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initialize(context);
        }
        public FriendListItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        public FriendListItem(Context context) {
            super(context);
            initialize(context);
        }

        private void initialize(Context context){
            initView(context);

            initListener(context);
        }

        private void initView(Context context){
            setPadding(0,Utils.getRealPixel(20),0,Utils.getRealPixel(20));
            llayout = new LinearLayout(context);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP,WC);
            llayout.setOrientation(HORIZONTAL);
            addView(llayout,p);

            ivIcon = new ImageView(context);
            LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(Utils.getRealPixel(96), Utils.getRealPixel(96));
            p1.leftMargin = Utils.getRealPixel(30);
            p1.gravity = Gravity.CENTER_VERTICAL;
            ivIcon.setImageResource(R.drawable.avatar_icon_default_bg);
            llayout.addView(ivIcon,p1);

            llayout1 = new LinearLayout(context);
            // Width 0 with weight 1 gives the text column all the space left between the avatar
            // and the button. Long nicknames or signatures therefore cannot push the button off
            // the row, and the single-line signature is cut with an ellipsis instead.
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(0,WC);
            p2.leftMargin = Utils.getRealPixel(23);
            p2.weight = 1;
            p2.gravity= Gravity.CENTER_VERTICAL;
            llayout1.setOrientation(VERTICAL);
            llayout1.setLayoutParams(p2);


            LinearLayout uLayout = new LinearLayout(context);
            LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(WC,WC);
            p3.gravity = Gravity.CENTER_VERTICAL;
            uLayout.setOrientation(HORIZONTAL);
            llayout1.addView(uLayout,p3);

            tvNickName = new TextView(context);
            LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(WC, WC);
            tvNickName.setTextSize(1,16);
            tvNickName.setTextColor(0xff333333);
            uLayout.addView(tvNickName,p4);

            textView1 = new TextView(context);
            LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(WC, WC);
            textView1.setVisibility(GONE);
            uLayout.addView(textView1,p5);

            textView2 = new TextView(context);
            LinearLayout.LayoutParams p6 = new LinearLayout.LayoutParams(WC, WC);
            textView2.setVisibility(GONE);
            uLayout.addView(textView2,p6);

            imageSex = new ImageView(context);
            LinearLayout.LayoutParams p7 = new LinearLayout.LayoutParams(WC,WC);
            p7.leftMargin = Utils.getRealPixel(5);
            p7.gravity = Gravity.CENTER_VERTICAL;
            uLayout.addView(imageSex,p7);

            ivLevel = new ImageView(context);
            ivLevel.setVisibility(GONE);
            LinearLayout.LayoutParams p8 = new LinearLayout.LayoutParams(WC,WC);
            p8.leftMargin = Utils.getRealPixel(5);
            p8.gravity = Gravity.CENTER_VERTICAL;
            uLayout.addView(ivLevel,p8);



            tvSign = new TextView(context);
            LinearLayout.LayoutParams p9 = new LinearLayout.LayoutParams(WC,WC);
            p9.topMargin = Utils.getRealPixel(12);
            p9.gravity = Gravity.CENTER_VERTICAL;
            tvSign.setTextSize(1, 14);
            tvSign.setTextColor(0xff808080);
            tvSign.setText("");
            tvSign.setSingleLine();
            tvSign.setEllipsize(TextUtils.TruncateAt.END);
            llayout1.addView(tvSign,p9);

            llayout.addView(llayout1);







            btnCancelCare = new ImageView(context);
            LinearLayout.LayoutParams p10 = new LinearLayout.LayoutParams(WC,WC);
            p10.gravity = Gravity.CENTER_VERTICAL;
            p10.rightMargin = Utils.getRealPixel(30);
            btnCancelCare.setImageResource(R.drawable.care_friend_list_selector);
            llayout.addView(btnCancelCare,p10);
        }

        private void initListener(Context context) {
            // 进入个人主页
            ivIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar pops up the page that PageLoader returns for id 1280175,
                    // then passes this row's userId to that page's setData. If no FriendInfo is
                    // bound yet, the page opens without data.
                    IPage page = PageLoader.loadPage(1280175,getContext());
                    ((XAlien)getContext()).popupPage(page,true);
                    if(mInfo!=null){
                        page.callMethod("setData",mInfo.userId);
                    }
                }
            });
        }
        public void setData(final PageDataInfo.FriendInfo info,ListViewImgLoader mLoader) {
            // A null info is ignored and the previous content stays. Rebinding the FriendInfo
            // already shown (by equals) skips all work, including the avatar reload.
            if(info!=null && !info.equals(mInfo)){
                mInfo = info;

                tvNickName.setText(info.nickname);
                tvSign.setText(info.signature);
                // Any userSex other than the male value, including null, shows the female icon.
                if("男".equals(info.userSex)){
                    imageSex.setImageResource(R.drawable.user_male_icon);
                }else{
                    imageSex.setImageResource(R.drawable.user_female_icon);
                }
                ivLevel.setImageResource(BitmapUtil.getCCLevelLv(info.userLv));

                // 设置关注
                if("follow".equals(info.state)){
                    btnCancelCare.setImageResource(R.drawable.care_friend_list_selector);
                }else if("both".equals(info.state)){
                    btnCancelCare.setImageResource(R.drawable.fans_list_page_cared_selector);
                }
                // 异步加载头像
                ivIcon.setImageResource(R.drawable.avatar_icon_default_bg);
                mLoader.loadImage(ivIcon.hashCode(),info.userIcon, 200, new DnImg.OnDnImgListener() {
                    @Override
                    public void onProgress(String url, int downloadedSize, int totalSize) {
                    }
                    @Override
                    public void onFinish(String url, String file, Bitmap bmp) {
                        // A null bitmap leaves the default avatar. Otherwise the bitmap goes
                        // through BitmapUtil.toRoundBitmap before it is displayed.
                        if (bmp != null) {
                            Bitmap bitmap = BitmapUtil.toRoundBitmap(bmp);
                            ivIcon.setImageBitmap(bitmap);
                        }
                    }

                });

            }
        }
    }

    /**
     * Loads one page of followed users. The parameters are the user id and the page number as a
     * string, which is parsed with Integer.parseInt in the background.
     */
    class ReqDataTask extends AsyncTask<String, Void, List<PageDataInfo.FriendInfo>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected List<PageDataInfo.FriendInfo> doInBackground(String... params) {
            List<PageDataInfo.FriendInfo> list = ReqData.reqCareListData(params[0],Integer.parseInt(params[1]));
            return list;
        }

        @Override
        protected void onPostExecute(List<PageDataInfo.FriendInfo> result) {
            // The loading footer is cleared whether or not any rows came back.
            mListView.refreshFinish();
            // A null or empty page ends paging: curPageNum stays the same and the list stops
            // offering more.
            if (result != null && result.size() > 0) {
                curPageNum++;
                for (PageDataInfo.FriendInfo info : result) {
                    data.add(info);
                }
                adapter.notifyDataSetChanged();

                // Dividers appear only once there are at least two rows. For example, one row
                // gives height 0 and three rows give height 1.
                if (data.size() <= 1)
                    mListView.setDividerHeight(0);
                else
                    mListView.setDividerHeight(1);
                super.onPostExecute(result);
            } else {
                mListView.setHasMore(false);
            }
        }
    }


}
