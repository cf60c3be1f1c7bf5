/*
 * Builds the action bar shown under a circle post (a main thread or a reply), with like, reply,
 * share and "more" buttons, and carries out each action against the server. The parent first calls
 * setThreadType and setData, optionally setReplayVisiable and setBottomMoreListener. After that,
 * taps arrive through one shared click listener, which dispatches on the tapped view. Network
 * calls run on a plain background thread and post their result back through mHandler, so every
 * view update and listener callback happens on the thread that built the view. Share thumbnails
 * are downloaded on demand into mainFirstPic or replayFirstPic, and clearBitmap releases them.
 */
package com.velrivex.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendbytag.GetCallBackMsg;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import org.json.JSONObject;

/**
 * Horizontal row inside a vertical LinearLayout; threadType decides whether share and delete act
 * on mainInfo (0) or replayInfo (1).
 */
public class ThreadBottom extends LinearLayout {

    /**
     * Spinner shown only while a delete request is in flight.
     */
    private ProgressDialog mDialog;
    private LinearLayout likeContainer;
    private ImageView likeIcon;
    private TextView mPraiseTv;
    private LinearLayout replayContainer;
    private TextView mReplayTv;
    private LinearLayout shareLayout;
    private RelativeLayout moreContainer;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed this view;
     * background requests use it to return results there.
     */
    private Handler mHandler = new Handler();
    /**
     * True when a tap should send a like, false when it should cancel one; setData derives it from
     * can_like and the like/unlike responses flip it.
     */
    private boolean islike = false;
    /**
     * Local copy of the server count, adjusted by one after each successful like or unlike so the
     * label updates without a reload.
     */
    private int likeCount = 0;

    /**
     * Passed as thread_id to like, unlike, report and delete; it stays null until setData runs.
     */
    private String mThreadId = null;
    /** 是否有删除权限 */
    private boolean can_delete = false;
    /**
     * Anchor view for the bottom popup; when it is null, handleMore does nothing.
     */
    private View baselayout;

    private ShareCore shareCore;
    private IPage sharePage;
    private BottomMoreListener mBottomMoreListener;
    private CircleInfo.ReplyListInfo replayInfo = null;
    private CircleInfo.CircleTopicInfo mainInfo = null;
    /**
     * 0 selects the main-thread share and delete path, 1 the reply share path; any other value
     * makes share do nothing and makes delete take the reply branch.
     */
    private int threadType = 0;
    /**
     * Filled asynchronously by getimage; null means share targets fall back to the launcher icon.
     */
    private Bitmap mainFirstPic = null;// 主题的第一张图片
    private Bitmap replayFirstPic = null;// 回复的第一张图片

    private DnImg mDnImg = new DnImg();
    /**
     * Written once per view at field initialization: the launcher icon is saved as a temporary
     * image and its path is used as the QQ and QZone image when the post has no share image URL.
     */
    private String pathUrl = Utils.saveTempImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square));


    /**
     * Field initializers, including mOnClickListener, have already run by the time initialize
     * builds the child views, so each child gets a non-null listener.
     */
    ThreadBottom(Context context, View baselayout) {
        super(context);
        initialize(context);
        this.baselayout = baselayout;
	}

    private void initialize(Context context){
		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		initView(context);
    }

    /**
     * Builds one white row, Utils.getRealPixel2(92) high, containing the like group (icon and
     * count), the reply group (hidden by default), the share icon, and a weight-1 container that
     * takes the remaining width and pins the "more" icon to its right edge.
     */
    private void initView(Context context){
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.getRealPixel2(92));
        lparams.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(0xffffffff);
        layout.setPadding(Utils.getRealPixel2(20), 0, Utils.getRealPixel2(22), 0);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout, lparams);

        likeContainer = new LinearLayout(context);
        likeContainer.setOnClickListener(mOnClickListener);
        likeContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lparams1.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(likeContainer, lparams1);

        lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lparams.gravity = Gravity.CENTER_VERTICAL;
        likeIcon = new ImageView(context);
        likeIcon.setImageResource(R.drawable.opus_like_icon_selector);
        likeContainer.addView(likeIcon, lparams);

        lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lparams.gravity = Gravity.CENTER_VERTICAL;
        mPraiseTv = new TextView(context);
        mPraiseTv.setTextColor(getResources().getColorStateList(R.color.func_btn_txt_selector));
        mPraiseTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mPraiseTv.setGravity(Gravity.CENTER);
        likeContainer.addView(mPraiseTv, lparams);

        replayContainer = new LinearLayout(context);
        replayContainer.setOnClickListener(mOnClickListener);
        replayContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Stays hidden until setReplayVisiable is called.
        replayContainer.setVisibility(View.GONE);
        lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lparams.leftMargin = Utils.getRealPixel2(30);
        lparams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(replayContainer, lparams);

        ImageView replayIcon = new ImageView(context);
        replayIcon.setImageResource(R.drawable.func_btn_img_selector);
        lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lparams.gravity = Gravity.CENTER_VERTICAL;
        replayContainer.addView(replayIcon, lparams);

        lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lparams.gravity = Gravity.CENTER_VERTICAL;
        mReplayTv = new TextView(context);
        mReplayTv.setTextColor(getResources().getColorStateList(R.color.func_btn_txt_selector));
        mReplayTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mReplayTv.setGravity(Gravity.CENTER);
        replayContainer.addView(mReplayTv, lparams);

        shareLayout = new LinearLayout(context);
        shareLayout.setOrientation(LinearLayout.HORIZONTAL);
        shareLayout.setOnClickListener(mOnClickListener);
        lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lparams.leftMargin = Utils.getRealPixel2(30);
        lparams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(shareLayout, lparams);

        ImageView shareIcon = new ImageView(context);
        shareIcon.setImageResource(R.drawable.circle_share_selector);
        lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lparams.gravity = Gravity.CENTER_VERTICAL;
        shareLayout.addView(shareIcon, lparams);

        moreContainer = new RelativeLayout(context);
        moreContainer.setOnClickListener(mOnClickListener);
        lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Weight 1 lets this container absorb all leftover width, which pushes the right-aligned
        // more icon to the far end of the row.
        lparams.weight = 1;
        lparams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(moreContainer, lparams);

        ImageView moreicon = new ImageView(context);
        moreicon.setImageResource(R.drawable.func_btn_img_selector2);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rparams.addRule(RelativeLayout.CENTER_VERTICAL);
        moreContainer.addView(moreicon, rparams);
    }

    /**
     * Shows the reply button; nothing here hides it again.
     */
    public void setReplayVisiable(){
        replayContainer.setVisibility(View.VISIBLE);
    }
    public void setThreadType(int threadtype){
        this.threadType = threadtype;
    }
    /**
     * An empty like_count, can_like or post_count leaves the matching UI and state unchanged, and
     * a non-numeric count throws NumberFormatException from Integer.valueOf. For example,
     * like_count "5" sets likeCount to 5 and shows "5", while "0" sets likeCount to 0 and blanks
     * the label.
     */
    public void setData(String id, CircleInfo.CircleTopicInfo mainInfo, CircleInfo.ReplyListInfo reply,
                        String like_count, String can_like, boolean can_delete, String post_count){
        mThreadId = id;
        this.mainInfo = mainInfo;
        replayInfo = reply;
        if(!TextUtils.isEmpty(like_count)) {
            int postcount = Integer.valueOf(like_count);
            this.likeCount = postcount;
            if (postcount <= 0) {
                mPraiseTv.setText("");
            } else {
                mPraiseTv.setText(like_count);
            }
        }
        if(!TextUtils.isEmpty(can_like)){
            // can_like "1" shows the lit icon and sets islike to false, so the next tap cancels
            // the like; any other non-empty value shows the normal icon and sets islike to true.
            if("1".equals(can_like)){
                likeIcon.setImageResource(R.drawable.opus_like_icon_light);
                islike = false;
            }else{
                likeIcon.setImageResource(R.drawable.opus_like_icon_selector);
                islike = true;
            }
        }
        this.can_delete = can_delete;
        // The reply count only drives the label and is not stored; zero or negative values show an
        // empty label.
        if(!TextUtils.isEmpty(post_count)) {
            int postcount = Integer.valueOf(post_count);
            if (postcount <= 0) {
                mReplayTv.setText("");
            } else {
                mReplayTv.setText(post_count);
            }
        }
    }


    /**
     * A single listener serves all four buttons and tells them apart by identity against the
     * stored container fields.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == likeContainer) {
                reqLike(mThreadId);
            } else if (v == replayContainer) {
                goReplayPage();
            } else if (v == shareLayout) {
                shareToSns();
            } else if(v == moreContainer){
                handleMore(mThreadId);
            }
        }
    };

    /**
     * Hides the keyboard first, then builds a bottom popup only if baselayout exists and the
     * report permission check passes. "Report" is always added; "Delete" is added only when
     * can_delete was set by setData. The id is captured as final so the button callbacks use the
     * id from the moment the popup opened.
     */
    private void handleMore(String id){
        Utils.hideInput(AppContext.activity());
        if (baselayout != null) {
            if (UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容)){
                final BottomPopuWindow window = new BottomPopuWindow(getContext());
                final String threadId = id;
                window.addCustomBtn("举报", false, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();
                        // A second gate at tap time decides whether the complaint is actually
                        // sent.
                        if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容)){
                            CirclePageModel.complain(threadId, "thread_complain", getContext());
                        }
                    }
                });
                if(can_delete){
                    window.addCustomBtn("删除", false, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            window.dismiss();
                            // Deletion only happens after the user confirms this dialog.
                            DialogUtils.showCancelAlertDialog(getContext(), "", "确定要删除该帖子吗？", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteThread(threadId);
                                }
                            });
                        }
                    });
                }
                window.show(baselayout);
            }
        }
    }

    /**
     * Shows the spinner, sends the delete request off the calling thread, then dismisses the
     * spinner and handles the result back on mHandler's thread. If building the JSON fails, the
     * error is only printed and the request is still sent with whatever keys were added.
     */
    private void deleteThread(final String id){
        mDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", id);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final CircleInfo.YONSuccessInfo info = ServiceUtils.deleteNote(postJson);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                        setDeleteThreadData(info, id);
                    }
                });
            }
        }).start();
    }
    /**
     * A null result means the request produced no response and shows a generic failure toast. A
     * non-zero code shows the server's message. On success, threadType 0 broadcasts
     * DELETE_NOTE_REFRESH_NOTE_LIST with the id and calls delMainThread; any other type calls
     * delReplayThread(id).
     */
    private void setDeleteThreadData(CircleInfo.YONSuccessInfo result, String id){
        if(result != null) {
            if (result.code == 0) {
                DialogUtils.showToast(getContext(), "删除成功", 0, 1);
                if(threadType == 0){
                    // 主题
                    Event.sendEvent(EventId.DELETE_NOTE_REFRESH_NOTE_LIST, id);
                    if(mBottomMoreListener != null){
                        mBottomMoreListener.delMainThread();
                    }
                }else{
                    // 回复
                    if(mBottomMoreListener != null){
                        mBottomMoreListener.delReplayThread(id);
                    }
                }
            } else {
                DialogUtils.showToast(getContext(), result.message, 0, 0);
            }
        }else{
            DialogUtils.showToast(getContext(), "删除失败", 0, 0);
        }
    }

    /**
     * Opens the reply-note page with replayInfo passed through callMethod; replayInfo may still be
     * null if setData received null.
     */
    private void goReplayPage(){
        Utils.hideInput(AppContext.activity());
        if(ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)){
            final IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYNOTE, getContext());
            page.callMethod("setPostInfo", replayInfo);
            AppContext.popup(page, true);
        }
    }

    /**
     * When islike is true, the tap-time click check must pass, and startAnim fires right away,
     * before the server answers. When islike is false, the unlike request is sent with no click
     * check and no animation.
     */
    private void reqLike(String id){
        Utils.hideInput(AppContext.activity());
        if(islike){
            if(ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点赞)){
                incrThreadLike(id);
                if(mBottomMoreListener != null){
                    mBottomMoreListener.startAnim();
                }
            }
        }else{
            decrThreadLike(id);
        }
    }
    /**
     * Sends the like request in the background; the UI and islike change only in
     * setIncrThreadData, after a successful response.
     */
    private void incrThreadLike(final String id){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", id);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final CircleInfo.YONSuccessInfo info = ServiceUtils.incrThreadLike(postJson);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setIncrThreadData(info);
                    }
                });
            }
        }).start();
    }
    /**
     * On code 0, flips islike to false, adds one to likeCount and always shows the number (for
     * example, 0 becomes "1"), then notifies hasLike. Any failure leaves the state unchanged and
     * only shows a toast.
     */
    private void setIncrThreadData(CircleInfo.YONSuccessInfo result){
        if(result != null) {
            if (result.code == 0) {
                islike = false;
                likeCount++;
                mPraiseTv.setText(likeCount + "");
                likeIcon.setImageResource(R.drawable.opus_like_icon_light);
                if(mBottomMoreListener != null){
                    mBottomMoreListener.hasLike();
                }
            } else {
                DialogUtils.showToast(getContext(), result.message, 0, 0);
            }
        }else{
            DialogUtils.showToast(getContext(), "点赞失败", 0, 0);
        }
    }
    /**
     * Mirrors incrThreadLike but calls the decrement endpoint; its result is handled in
     * setDecrThreadData.
     */
    private void decrThreadLike(final String id){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", id);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final CircleInfo.YONSuccessInfo decrInfo = ServiceUtils.decrThreadLike(postJson);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setDecrThreadData(decrInfo);
                    }
                });
            }
        }).start();
    }
    /**
     * On code 0, flips islike back to true and subtracts one; a result of zero or below blanks the
     * label (for example, 1 becomes 0 and shows ""). Then it restores the normal icon and notifies
     * cancleLike.
     */
    private void setDecrThreadData(CircleInfo.YONSuccessInfo result){
        if(result != null) {
            if (result.code == 0) {
                islike = true;
                likeCount--;
                if(likeCount <= 0){
                    mPraiseTv.setText("");
                }else {
                    mPraiseTv.setText(likeCount + "");
                }
                likeIcon.setImageResource(R.drawable.opus_like_icon_selector);
                if(mBottomMoreListener != null){
                    mBottomMoreListener.cancleLike();
                }
            } else {
                DialogUtils.showToast(getContext(), result.message, 0, 0);
            }
        }else{
            DialogUtils.showToast(getContext(), "取消点赞失败", 0, 0);
        }
    }

    /**
     * Hides the keyboard, runs a permission check, then picks the main or reply share flow from
     * threadType; types other than 0 and 1 fall through with no action.
     */
    private void shareToSns() {
        Utils.hideInput(AppContext.activity());
        if (UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点赞)) {
            switch (threadType) {
                case 0:
                    shareMainThread();
                    break;
                case 1:
                    shareReplayThread();
                    break;
            }
        }
    }

    /**
     * Recycles and clears the previous reply bitmap, then starts a fresh download. Until that
     * download finishes, WeChat targets use the launcher icon and Weibo receives null. The
     * listener passed to the share page reads replayInfo and replayFirstPic when each target is
     * tapped, not when the page opens.
     */
    private void shareReplayThread() {
        if (replayInfo != null) {
            if (replayFirstPic != null) {
                replayFirstPic.recycle();
                replayFirstPic = null;
            }
            // Type 3 goes to the non-main branch of getimage, so the result lands in
            // replayFirstPic.
            getimage(replayInfo.otInfo.ot_share_img_url, 3);
            shareCore = ShareCore.getInstance(getContext());
            sharePage = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYMORE, getContext());
            sharePage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {

                @Override
                public void toweixinfriend() {
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微信好友);
                    // Decoded on every tap, so there is a thumbnail even when the download has not
                    // finished.
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
                    toweixin(replayFirstPic == null ? thumb : replayFirstPic, replayInfo.otInfo.ot_share_url,
                            replayInfo.otInfo.ot_content, replayInfo.otInfo.ot_title, true);
                }

                @Override
                public void toweibo() {
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微博);
                    GetCallBackMsg callBackMsg = new GetCallBackMsg(getContext());
                    AppContext.popup(callBackMsg);
                    // Fills slot 2 of ShareCore's static Weibo arrays, the same index passed to
                    // sharetosinabySSO below, so these values must be set before that call.
                    ShareCore.Weibotitle[2] = replayInfo.otInfo.ot_title;
                    ShareCore.Weibodec[2] = replayInfo.otInfo.ot_content;
                    ShareCore.WeiboWenAn[2] = "#" + replayInfo.otInfo.ot_other_title + "#"+ replayInfo.otInfo.ot_other_text;
                    shareCore.sharetosinabySSO(replayInfo.otInfo.ot_share_url,
                            "", 2, replayFirstPic);
                }

                @Override
                public void toqqzone() {
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq空间);
                    // An empty share image URL is replaced with pathUrl; a null URL would throw on
                    // length().
                    shareCore.shareToQZone(replayInfo.otInfo.ot_content, replayInfo.otInfo.ot_title,
                            replayInfo.otInfo.ot_share_img_url.length() > 0 ?
                                    replayInfo.otInfo.ot_share_img_url : pathUrl, replayInfo.otInfo.ot_share_url);
                }

                @Override
                public void toqqfriend() {
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq好友);
                    shareCore.shareToQQ(replayInfo.otInfo.ot_content, replayInfo.otInfo.ot_title,
                            replayInfo.otInfo.ot_share_img_url.length() > 0 ?
                                    replayInfo.otInfo.ot_share_img_url : pathUrl, replayInfo.otInfo.ot_share_url);
                }

                // Cancelling the share page needs no cleanup here.
                @Override
                public void tocancel() {
                }

                @Override
                public void tofriendcircle() {
                    // Same as the WeChat friend path, except the last argument to toweixin is
                    // false.
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_朋友圈);
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
                    toweixin(replayFirstPic == null ? thumb : replayFirstPic, replayInfo.otInfo.ot_share_url,
                            replayInfo.otInfo.ot_content, replayInfo.otInfo.ot_title, false);
                }

            });
            AppContext.popup(sharePage);
        }
    }


    /**
     * Same flow as shareReplayThread but reads mainInfo.oTInfo and mainFirstPic. The earlier
     * mainFirstPic is not recycled here, so a previous image stays in use until the new download
     * replaces it.
     */
    private void shareMainThread() {
        if (mainInfo != null) {
            // Type 2 stores the downloaded image in mainFirstPic.
            getimage(mainInfo.oTInfo.ot_share_img_url, 2);
            shareCore = ShareCore.getInstance(getContext());
            sharePage = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYMORE, getContext());
            sharePage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {

                @Override
                public void toweixinfriend() {
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微信好友);
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
                    toweixin(mainFirstPic == null ? thumb : mainFirstPic,
                            mainInfo.oTInfo.ot_share_url, mainInfo.oTInfo.ot_content, mainInfo.oTInfo.ot_title,
                            true);
                }

                @Override
                public void toweibo() {
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_微博);
                    GetCallBackMsg callBackMsg = new GetCallBackMsg(getContext());
                    AppContext.popup(callBackMsg);
                    // This check only guards the Weibo text fields; the sharetosinabySSO call
                    // below still reads mainInfo directly.
                    if (mainInfo != null) {
                        ShareCore.Weibotitle[2] = mainInfo.oTInfo.ot_title;
                        ShareCore.Weibodec[2] = mainInfo.oTInfo.ot_content;
                        ShareCore.WeiboWenAn[2] = "#" + mainInfo.oTInfo.ot_other_title + "#"
                                + mainInfo.oTInfo.ot_other_text;
                    }
                    shareCore.sharetosinabySSO(mainInfo.oTInfo.ot_share_url, "",
                            2, mainFirstPic);
                }

                @Override
                public void toqqzone() {
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq空间);
                    shareCore.shareToQZone(mainInfo.oTInfo.ot_content, mainInfo.oTInfo.ot_title,
                            mainInfo.oTInfo.ot_share_img_url.length() > 0 ?
                                    mainInfo.oTInfo.ot_share_img_url : pathUrl, mainInfo.oTInfo.ot_share_url);
                }

                @Override
                public void toqqfriend() {
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq好友);
                    // Uses the same image fallback rule as QZone: the post's share image URL when
                    // non-empty, otherwise pathUrl.
                    shareCore.shareToQQ(mainInfo.oTInfo.ot_content, mainInfo.oTInfo.ot_title,
                            mainInfo.oTInfo.ot_share_img_url.length() > 0 ?
                                    mainInfo.oTInfo.ot_share_img_url : pathUrl, mainInfo.oTInfo.ot_share_url);
                }

                @Override
                public void tocancel() {
                }

                @Override
                public void tofriendcircle() {
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_朋友圈);
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square);
                    // Same as toweixinfriend above, except false is passed as the last argument.
                    toweixin(mainFirstPic == null ? thumb : mainFirstPic,
                            mainInfo.oTInfo.ot_share_url, mainInfo.oTInfo.ot_content, mainInfo.oTInfo.ot_title,
                            false);
                }

            });
            AppContext.popup(sharePage);
        }
    }

    // imgtype 为 2 时下载的是主题图片，其余为回复图片
    private void getimage(String td_share_img_url, final int imgtype) {
        // An empty or null URL skips the download and leaves the target bitmap as it was.
        if(!TextUtils.isEmpty(td_share_img_url)) {
            // The value 150 is passed to DnImg with the URL; onProgress is ignored, and only
            // onFinish stores the bitmap.
            mDnImg.dnImg(td_share_img_url, 150, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int downloadedSize, int totalSize) {
                }

                @Override
                public void onFinish(String url, String file, Bitmap bmp) {
                    if (imgtype == 2) {
                        mainFirstPic = bmp;
                    } else {
                        replayFirstPic = bmp;
                    }
                }
            });
        }
    }

    /**
     * Scales a non-null thumbnail through Utils.scaleBitmap with 150 before handing it to
     * shareUrlToWx. The flag is true from toweixinfriend and false from tofriendcircle. This
     * relies on shareCore having been set by one of the share flows.
     */
    private void toweixin(Bitmap thumb, String url, String text_content, String title, boolean weixinfriend) {
        Bitmap imgbmp = thumb;
        if(imgbmp != null) {
            imgbmp = Utils.scaleBitmap(thumb, 150);
        }
        shareCore.shareUrlToWx(imgbmp, url, text_content, title, weixinfriend);
    }
    
    /**
     * Optional; each callback site checks for null, so without a listener the like, unlike and
     * delete results update only this view.
     */
    public void setBottomMoreListener(BottomMoreListener bottomMoreListener) {
        mBottomMoreListener = bottomMoreListener;
    }

    /**
     * hasLike, cancleLike, delMainThread and delReplayThread are called only after a response with
     * code 0; startAnim is called at tap time, before the like request is sent.
     */
    public interface BottomMoreListener {
        public void hasLike();
        public void cancleLike();
        public void delMainThread();
        public void delReplayThread(String id);
        public void startAnim();
    }
    
    /**
     * Recycles both downloaded thumbnails and clears the fields, so later shares fall back to the
     * launcher icon until a new download finishes.
     */
    public void clearBitmap(){
        if(mainFirstPic != null){
            mainFirstPic.recycle();
            mainFirstPic = null;
        }
        if(replayFirstPic != null){
            replayFirstPic.recycle();
            replayFirstPic = null;
        }
    }
}
