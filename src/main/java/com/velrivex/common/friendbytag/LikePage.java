/*
 * A full-screen popup page for two users who like each other: it slides a panel up on creation,
 * shows both avatars, and offers buttons to start a chat, toggle following the other user, or
 * dismiss. setdata stores the other user's id, name, avatar URL, follow state and a bitmap, then
 * posts message 291 to the page's Handler, which loads the avatars and styles the follow label.
 * The follow toggle calls the server on a worker thread; on success it flips is_cared and starts
 * CheckFollowStateTask to refresh the label text. Every dismissal path plays a slide-down and
 * closes the page when it ends, and onClose recycles the bitmap and closes the loader.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import org.json.JSONObject;

public class LikePage extends BasePage {
    Context mContext;
    Bitmap bgk_bmp;
    RelativeLayout back;
    ImageView mypic;
    ImageView otherpic;
    TextView like_care;
    TextView start_chat;
    LinearLayout three;
    LinearLayout four;
    LinearLayout like_cancel;//关闭
    RelativeLayout like_bgk_layout;
    String object_id;
    boolean is_cared;
    String othername;
    /**
     * Read once when the page is built; passed as tokenId to the follow requests, whose request
     * body holds only friend_id.
     */
    String mUserId = Configure.getLoginUid();
    String mOtherpic;
    Handler mHandler ;
    /**
     * A loader owned by this page for its two avatars; it is configured in init and closed in
     * onClose.
     */
    private ListViewImgLoader mLoader = new ListViewImgLoader();
    /**
     * True until a dismissal starts; it guards back, the back area and cancel so the slide-down
     * and close happen only once.
     */
    boolean isfinsh = true;

    public LikePage(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public LikePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public LikePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context);
    }

    /**
     * mHandler is created in init, so this works only after construction. Posting message 291
     * moves the UI updates onto the handler's thread instead of the caller's.
     */
    public void setdata(boolean iscare,String objectid,String other_pic,Bitmap bitmap,String oname) {
        is_cared = iscare;
        object_id = objectid;
        mOtherpic = other_pic;
        bgk_bmp = bitmap;
        othername = oname;
        mHandler.sendEmptyMessage(291);
    }

    void init(Context context) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.like, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(view, params);

        // Only two avatars are ever shown, hence the small cache and a visible count of 2.
        mLoader.setMemoryCacheSize(1 * 1024 * 1024);
        mLoader.setVisibleItemCount(2);

        mypic = (ImageView)view.findViewById(R.id.mypic);
        RelativeLayout.LayoutParams params1 =(RelativeLayout.LayoutParams)mypic.getLayoutParams();
        // The left margins 106 and 338, passed through Utils.getRealPixel2, place mypic to the
        // left of otherpic.
        params1.leftMargin = Utils.getRealPixel2(106);
        mypic.setLayoutParams(params1);

        otherpic = (ImageView)view.findViewById(R.id.otherpic);
        RelativeLayout.LayoutParams params2 =(RelativeLayout.LayoutParams)otherpic.getLayoutParams();
        params2.leftMargin = Utils.getRealPixel2(338);
        otherpic.setLayoutParams(params2);

        like_bgk_layout = (RelativeLayout)view.findViewById(R.id.like_bgk_layout);

        like_cancel = (LinearLayout)view.findViewById(R.id.like_cancel);

        start_chat = (TextView)view.findViewById(R.id.start_chat);
        like_care = (TextView)view.findViewById(R.id.like_care);

        three = (LinearLayout)view.findViewById(R.id.three);
        four = (LinearLayout)view.findViewById(R.id.four);

        Mylistener mylistener = new Mylistener();

        three.setOnClickListener(mylistener);
        four.setOnClickListener(mylistener);
        // Looked up on the page itself rather than on the inflated view; this finds it because the
        // view was already added at the addView call above.
        back = (RelativeLayout)findViewById(R.id.back);
        back.setOnClickListener(mylistener);
        like_cancel.setOnClickListener(mylistener);
        // The Handler is bound to the thread that constructs the page, and message 291 from
        // setdata is the only case it handles.
        mHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case 291:
                        if(bgk_bmp != null){
                        }
                        setpic();
                        // setCompoundDrawables draws using the drawable's bounds, so each icon
                        // gets its bounds set first, then is placed left of the label text;
                        // followed and not-followed states differ in text, color and icon.
                        if(is_cared){
                            like_care.setText("取消关注");
                            like_care.setTextColor(0xff666666);
                            Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.cupid_cared_icon);
                            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                            like_care.setCompoundDrawables(topDrawable, null, null, null);
                        }else{
                            like_care.setText("加关注");
                            like_care.setTextColor(getResources().getColor(R.color.cupid_start_chat_txt_selector));
                            Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.near_more_add_img_selector);
                            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                            like_care.setCompoundDrawables(topDrawable, null, null, null);
                        }
                        break;
                }
            }
            
        };
        // The slide-in starts as soon as the page is built, before setdata supplies any content.
        doanimation();
    }

    /**
     * Moves like_bgk_layout from one full height of itself below its place (y from 1.0 to 0.0,
     * relative to self) up into place over 500 ms.
     */
    private void doanimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f);
        animation.setDuration(500);
        animation.setFillAfter(false);
        like_bgk_layout.startAnimation(animation);
    }
    /**
     * The reverse of doanimation, from 0.0 to 1.0 of its own height over 500 ms. The listener, set
     * in this same call before any frame is drawn, closes the page through AppContext.close when
     * the slide ends.
     */
    private void downanimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
        animation.setDuration(500);
        animation.setFillAfter(false);
        like_bgk_layout.startAnimation(animation);

        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
                AppContext.close(LikePage.this);
            }

        });
    }
    /**
     * 加关注
     */
    private boolean reqAddFollow(String tokenId, String friendId) {
        // Returns true only when ServiceUtils gives a non-null result with code 0; a null result,
        // a non-zero code or any exception gives false, and the exception is logged.
        JSONObject reqJson = new JSONObject();

        try {
            reqJson.put("friend_id", friendId);
            PageDataInfo.ResultMessage result = ServiceUtils.toAddCare(reqJson);
            if (result == null || result.code != 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 取消关注
     */
    private boolean reqCancelCare(String tokenId, String friendId) {
        // Same rules as reqAddFollow against the cancel call: only friend_id is sent, and true
        // requires a non-null result with code 0.
        JSONObject reqJson = new JSONObject();

        try {
            reqJson.put("friend_id", friendId);
            PageDataInfo.ResultMessage result = ServiceUtils.toCancelCare(reqJson);
            if (result == null || result.code != 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each avatar falls back to the default avatar resource, rounded, when its URL is null or
     * empty; otherwise it is loaded and rounded asynchronously.
     */
    private void setpic() {
        if((Configure.getUserIcon()!=null)&&(Configure.getUserIcon().length()>0)){
            setimagedata(Configure.getUserIcon(),mypic,true);
        }else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
            Bitmap bm = BitmapUtil.toRoundBitmap(bitmap);
            mypic.setImageBitmap(bm);
        }
        if((mOtherpic!=null)&&(mOtherpic.length()>0)){
            setimagedata(mOtherpic,otherpic,true);
        }else {
            Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
            Bitmap bm2 = BitmapUtil.toRoundBitmap(bitmap2);
            otherpic.setImageBitmap(bm2);
        }
    }
    /**
     * Works like the adapter's loader call but passes 800. The url check drops a late result for
     * an earlier request on the same view.
     */
    public void setimagedata(final String imgUrl,final ImageView mOpusImage,final boolean isround) {
        if(imgUrl != null){
            mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 800, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int downloadedSize, int totalSize) {
                }

                @Override
                public void onFinish(String url, String file, Bitmap bmp) {
                    if (imgUrl.equals(url)) {
                        if(isround){
                            bmp = BitmapUtil.toRoundBitmap(bmp);
                            mOpusImage.setImageBitmap(bmp);
                        }else{
                            mOpusImage.setImageBitmap(bmp);
                        }
                    }
                }
            });
        }
    }
    @Override
    public void onClose() {
        // recycle frees the bitmap handed in through setdata, so nothing may draw it after the
        // page closes.
        if (bgk_bmp != null) {
            bgk_bmp.recycle();
        }

        if (mLoader != null) {
            mLoader.close();
        }
        super.onClose();
    }
    @Override
    public boolean onBack(){
        // Always returns true, consuming back; the first press starts the slide-down, and later
        // presses do nothing while it runs.
        if(isfinsh){
            downanimation();
            isfinsh = false;
        }
        return true;
    }
    /**
     * Re-fetches follow state for the other user after a successful toggle and restyles the label
     * view it was given.
     */
    class CheckFollowStateTask extends AsyncTask<String, Void, PageDataInfo.FollowStateInfo> {
        private View view;

        public CheckFollowStateTask(View v) {
            view = v;
        }

        @Override
        protected PageDataInfo.FollowStateInfo doInBackground(
                String... params) {
            JSONObject reqJson = new JSONObject();// 创建接口json对象。

            try {
                // Only params[1], the other user's id, goes into the request; if building the JSON
                // throws, the error is logged and the request is still sent.
                reqJson.put("f_user_id", params[1]);
            } catch (Exception e) {
                Log.i("abc", "Exception:" + e);
                e.printStackTrace();
            }

            PageDataInfo.FollowStateInfo result = ServiceUtils
                    .getFollowState(reqJson);
            return result;
        }

        protected void onPostExecute(PageDataInfo.FollowStateInfo result) {
            // A null result leaves the label untouched. Otherwise the text comes from the server
            // while color and icon follow is_cared, which the worker thread has already flipped
            // before starting this task.
            if (result != null) {
                ((TextView) view).setText(result.uiText);
                if(is_cared){
                    ((TextView) view).setTextColor(0xff666666);
                    Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.cupid_cared_icon);
                    topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                    ((TextView) view).setCompoundDrawables(topDrawable, null, null, null);
                }else{
                    ((TextView) view).setTextColor(getResources().getColor(R.color.cupid_start_chat_txt_selector));
                    Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.cupid_add_care_img_selector);
                    topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                    ((TextView) view).setCompoundDrawables(topDrawable, null, null, null);
                }
                super.onPostExecute(result);
            }
        }
    }
    class Mylistener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Each handled case first records a usage count through TongJi, except the back area.
            IPage page = LikePage.this;
            switch (v.getId()) {
                // Closes this page before popping up the chat page. setUserId receives the other
                // user's id, the own uid, the other user's name and the own nickname, with a fixed
                // fallback string when the nickname is empty.
                case R.id.three:
                    TongJi.add_using_count_id(R.integer.遇见_丘比特页_互相喜欢弹框_开始聊天);
                    AppContext.close(page);
                    IPage cPage = PageLoader.loadPage(PageLoader.PAGE_CHAT, mContext);
                    String summerHerId = Configure.getLoginUid();
                    String summerHerName = Configure.getNickname();
                    if (TextUtils.isEmpty(summerHerName)) {
                        summerHerName = "本机昵称";
                    }
                    cPage.callMethod("setUserId", object_id, summerHerId, othername,
                            summerHerName);
                    AppContext.popup(cPage, true);
                    break;
                case R.id.four:
                    TongJi.add_using_count_id(R.integer.遇见_丘比特页_互相喜欢弹框_加关注);
                    // The ServiceUtils calls return their results directly, so they run on a new
                    // thread; is_cared changes only when the server call succeeds, and a failed
                    // call leaves the label as it was.
                    new Thread(new Runnable(){

                        @Override
                        public void run() {
                            if (is_cared) {//已经加关注取消关注
                                boolean result = reqCancelCare(mUserId,object_id);
                                if (result) {
                                    is_cared = false;
                                    new CheckFollowStateTask(like_care).
                                            execute(new String[]{mUserId, object_id});
                                }
                            } else {//添加关注
                                boolean result = reqAddFollow(mUserId,object_id);
                                if (result) {
                                    is_cared = true;
                                    new CheckFollowStateTask(like_care).
                                            execute(new String[]{mUserId, object_id});
                                }
                            }
                        }
                    }).start();
                    break;
                case R.id.back:
                    // Shares the one-shot dismissal guard with onBack; like_cancel below does the
                    // same after recording its usage count.
                    if(isfinsh){
                        downanimation();
                        isfinsh = false;
                    }
                    break;
                case R.id.like_cancel:
                    TongJi.add_using_count_id(R.integer.遇见_丘比特页_互相喜欢弹框_继续看看);
                    if(isfinsh){
                        downanimation();
                        isfinsh = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
