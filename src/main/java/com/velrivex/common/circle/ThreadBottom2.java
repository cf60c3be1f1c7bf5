/*
 * Shows a white bar under a thread with its view count and a share icon, and handles sharing that
 * thread to social channels. bind must run first: it stores the thread data that share and every
 * channel callback read, and share does nothing while that data is null. Tapping the icon sets a
 * fallback image path if needed, starts loading the thread image in the background, and opens the
 * share-channel page with the thread info and a callback whose methods call ShareCore. The
 * downloaded bitmap stays in shareBitmap until the next bind or releaseBitmap.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.share.ShareCore;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.AppContext;
import cn.garmevio.res.ResourceIds;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.ListViewImgLoader;
import com.garnefen.circle.ViewOnClickAction;
import com.velrivex.common.statistics.ActionTracker;

public class ThreadBottom2 extends RelativeLayout {

    private static int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    private static int  wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
    private TextView viewCount;
    private ImageView shareIcon;
    private ListViewImgLoader imageLoader = new ListViewImgLoader();
    private String  threadId = null;
    private ShareCore shareHelper; //分享
    /**
     * Holds the thread image loaded for sharing; it is null until the download for the current
     * thread finishes, and while it is null the WeChat channels use the launcher icon.
     */
    private Bitmap shareBitmap = null;
    private IPage shareModule;
    private ApiModels.ThreadDetail threadData = null;
    /**
     * share fills this once with the path that Utils.saveTempImage returns for the launcher icon,
     * and the QQ channels use it when the thread has no image URL.
     */
    String shareText = "";//没有分享图片时默认使用的分享图片路径


    public ThreadBottom2(Context context) {
        super(context);
        init(context);
    }
    public ThreadBottom2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public ThreadBottom2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context){
        buildLayout(context);
    }
    private void buildLayout(Context context){

        setBackgroundColor(0xffffffff);
        // The layout is inflated with a null parent, so the params set below (full width, bottom
        // margin) are the ones that apply.
        RelativeLayout rootView =(RelativeLayout) LayoutInflater.from(context).inflate(ResourceIds.Layout2.thread_bottom_layout,null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(matchParent, wrapContent);
        layoutParams.bottomMargin = Utils.getRealPixel(16);
        addView(rootView,layoutParams);

        viewCount =(TextView) rootView.findViewById(ResourceIds.Id.view_count);
        shareIcon =  (ImageView) rootView.findViewById(ResourceIds.Id.share_icon);
        shareIcon.setOnClickListener(clickListener);
    }
    private OnClickListener clickListener =new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == shareIcon){
                share();
            }
        }

    };
    /**
     * 分享
     */
    private void share() {
        // Both the ViewOnClickAction.viewOnClick result for this event and bound thread data are
        // required; otherwise the tap is ignored.
        if (ViewOnClickAction.viewOnClick(ResourceIds.EventIds.好朋友_详情页_点分享) && threadData != null)  { // 点击分享
            if(TextUtils.isEmpty(shareText)){
                Bitmap bit1 =  BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.ic_launcher_square);
                shareText = Utils.saveTempImage(bit1);
            }
            // The download starts before the share page opens, so shareBitmap may be ready by the
            // time a channel is picked; if it is not, the channels use their fallbacks.
            loadShareImage(threadData.detail.imageUrl , 2);
            shareHelper = ShareCore.getInstance(getContext());
            shareModule = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYMORE, getContext());
            shareModule.callMethod("setInfo", buildShareInfo());
            ShareMorePage.ShareToListener callback = new ShareMorePage.ShareToListener() {
                @Override
                public void toweixinfriend() {//微信好友
                    ActionTracker.track(ResourceIds.EventIds.圈子首页_圈子主页_帖子主页_单层楼_点更多_微信好友);
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.ic_launcher_square);
                    Bitmap bitmap = (shareBitmap != null) ? shareBitmap : defaultBitmap;
                    shareContent(bitmap, threadData.detail.title, threadData.detail.url, threadData.detail.content, true);
                }

                @Override
                public void toweibo() {//分享到微博
                    ActionTracker.track(ResourceIds.EventIds.圈子首页_圈子主页_帖子主页_单层楼_点更多_微博);
                    if (threadData != null) {
                        // Index 2 of the static ShareCore arrays gets this thread's content, URL
                        // and topic text, matching the 2 passed to sharetosinabySSO; shareBitmap
                        // may still be null here.
                        ShareCore.Weibotitle[2] = threadData.detail.content;
                        ShareCore.Weibodec[2] = threadData.detail.url;
                        ShareCore.WeiboWenAn[2] = "#" + threadData.detail.topic + "#" + threadData.detail.subtopic;
                    }
                    shareHelper.sharetosinabySSO(threadData.detail.title, "", 2, shareBitmap);
                }

                @Override
                public void toqqzone() {//qQ空间
                    ActionTracker.track(ResourceIds.EventIds.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq空间);
                    // An empty imageUrl switches the image to the saved launcher icon path in
                    // shareText.
                    shareHelper.shareToQZone(threadData.detail.content, threadData.detail.title, threadData.detail.imageUrl.length() > 0 ? threadData.detail.imageUrl : shareText, threadData.detail.url);

                }

                @Override
                public void toqqfriend()  {//q好友
                    ActionTracker.track(ResourceIds.EventIds.圈子首页_圈子主页_帖子主页_单层楼_点更多_qq好友);
                    shareHelper.shareToQQ(threadData.detail.content, threadData.detail.title, threadData.detail.imageUrl.length() > 0 ? threadData.detail.imageUrl : shareText, threadData.detail.url);
                }

                @Override
                public void tofriendcircle() {//朋友圈
                    ActionTracker.track(ResourceIds.EventIds.圈子首页_圈子主页_帖子主页_单层楼_点更多_朋友圈);
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.ic_launcher_square);
                    Bitmap bitmap = (shareBitmap != null) ? shareBitmap : defaultBitmap;
                    shareContent(bitmap, threadData.detail.title, threadData.detail.url, threadData.detail.content, false);
                }

                @Override
                public void tocancel() {
                }
            };

            shareModule.callMethod("ToShareAndBack", callback);

            AppContext.pageNavigator.openPage(shareModule, false, false);
        }
    }

    /**
     * Only type 2 stores a result, and that is what share passes. The check against the current
     * thread's imageUrl drops a download that finishes after bind has switched to a thread with a
     * different image. The path's hashCode is the loader key, and 150 is passed to the loader.
     */
    private void loadShareImage(final String iamgePath,final int type) {
        if (!TextUtils.isEmpty(iamgePath)) {
            imageLoader.loadImage(iamgePath.hashCode(), iamgePath, 150, new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String tag, int max, int progress) {
                }

                @Override
                public void onFinish(String tag, String url, Bitmap bmp) {
                    if (type == 2 && threadData != null && iamgePath.equals(threadData.detail.imageUrl)) {
                        shareBitmap = bmp;
                    }
                }
            });
        }
    }
    private ApiModels.ShareInfo buildShareInfo(){
        ApiModels.ShareInfo threadInfo = new ApiModels.ShareInfo();
        threadInfo.id = threadData.detail.id;
        threadInfo.content = threadData.detail.content;
        threadInfo.url = threadData.detail.url;
        threadInfo.title = threadData.detail.title;
        threadInfo.imageUrl = threadData.detail.imageUrl;
        threadInfo.subtopic = threadData.detail.subtopic;
        threadInfo.topic = threadData.detail.topic;
        return threadInfo;
    }
    /**
     * The thumbnail is the bitmap scaled through Utils.scaleBitmap with 150, and a null bitmap is
     * passed on as null. isWx is true from toweixinfriend and false from tofriendcircle.
     */
    private void shareContent(Bitmap bitmap, String title, String url, String content, boolean isWx) {
        Bitmap thumb = bitmap;
        if (bitmap != null) {
            thumb = Utils.scaleBitmap(bitmap, 150);
        }
        shareHelper.shareUrlToWx(thumb, url, content, title, isWx);
    }

    /**
     * Clears shareBitmap without recycling it, so a reused bar never shares the previous thread's
     * image. An empty countText leaves the old count on screen, and data must not be null because
     * countText is read at once.
     */
    public void bind(String id , ApiModels.ThreadDetail data){
        threadId = id;
        threadData =data;
        shareBitmap = null;
        if(!TextUtils.isEmpty(data.countText)) {
            viewCount.setText(data.countText);
        }


    }

    /**
     * Recycles and drops the share bitmap, so the WeChat channels use the launcher icon until a
     * later share downloads the image again.
     */
    public void releaseBitmap() {
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }
}
