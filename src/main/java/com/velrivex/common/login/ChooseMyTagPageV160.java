package com.velrivex.common.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Views are fetched in the constructor, but no tags appear until setParams or setData starts
 * GetUserTags.
 */
public class ChooseMyTagPageV160 extends BasePage {
    ImageView back;

    TextView cyt_bottom_text;
    RelativeLayout finishchoose;

    TextView register_step;
    TextView iam_refresh;
    TextView like_refresh;

    TagFlowLayout mIamList;
    TagFlowLayout mLikeList;

    LayoutInflater inflater;
    RelativeLayout layout;
    IamAdapter mIamAdapter;
    ILikeAdapter mLikeAdapter;

    /**
     * setParams stores one of these two values in PageType.
     */
    final int IAM=2;
    final int ILIKE=1;
    int PageType=IAM;
    int mMinTags=0;

    /**
     * Kept in step with the back button's visibility by allowClose.
     */
    boolean mAllowClose = true;
    int mCurrentStep;
    int mTotalStep;

    /**
     * Cleared in onClose so an upload result that arrives after the page has closed touches no
     * views.
     */
    boolean isPageLive=true;
    Handler mHandler = new Handler();

    ClickListener mOnClickListener;
    Context mContext;
    Bitmap bmp=null;
    /**
     * Hold the subList views of datas for the page currently on screen, so they reflect the shared
     * tag objects and their isCheck flags.
     */
    List<PageDataInfo.RegisterPageTagData> mCurIlike=new ArrayList<>();
    List<PageDataInfo.RegisterPageTagData> mCurIam=new ArrayList<>();

    /**
     * Selected utag_id values in the order they were picked; getTagsCombo joins them for the
     * upload.
     */
    ArrayList<String> mCheckTags_iam=new ArrayList<>();
    ArrayList<String> mCheckTags_like=new ArrayList<>();

    /**
     * Comma-joined selections built by getTagsCombo just before the upload thread starts.
     */
    String tagsId_iam;
    String tagsId_like;

    /**
     * Index in datas of the first tag on the visible page; the adapters add it to the item
     * position, so it must match the start of the current subList.
     */
    int iam_offset=0;
    int ilike_offset=0;

    /**
     * Number of pages per list, set by setPageNumAndPageSize; it stays 0 for an empty list.
     */
    int iam_pageNum=0;
    int like_pageNum=0;

    /**
     * Size of the final page, from 1 to maxTagNum, or 0 when the list is empty.
     */
    int lastTagNum_iam=0;
    int lastTagNum_like=0;
    /**
     * Page size: each refresh shows at most this many tags.
     */
    int maxTagNum=9;

    /**
     * 1-based number of the page now shown, compared against the page counts by the refresh
     * handler.
     */
    int cur_iam_page=1;
    int cur_like_page=1;

    // 切换动画控制imageview
    ImageView login_progress_icon;
    // 切换动画
    private RotateAnimation loginAnimation;

    PageDataInfo.LoginInfo mLoginInfo;
    private OnLoginListener mOnLoginListener;
    private RegisterInformationPage.OnCloseListener mCloseListener;

    public ChooseMyTagPageV160(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    /**
     * Inflates the full-screen layout, binds views and listeners, sets the blurred background and
     * prepares the spinner animation for uploads.
     */
    private void initView() {
        inflater = LayoutInflater.from(mContext);
        layout = (RelativeLayout) inflater.inflate(R.layout.choosemytagnew, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        addView(layout, params);

        register_step = (TextView) layout.findViewById(R.id.register_step);
        back = (ImageView) layout.findViewById(R.id.back);
        finishchoose = (RelativeLayout) layout.findViewById(R.id.finishchoose);
        login_progress_icon = (ImageView) layout.findViewById(R.id.login_progress_icon);
        cyt_bottom_text = (TextView) layout.findViewById(R.id.cyt_bottom_text);
        like_refresh = (TextView) layout.findViewById(R.id.like_refresh);
        iam_refresh = (TextView) layout.findViewById(R.id.iam_refresh);

        mLikeList=(TagFlowLayout)layout.findViewById(R.id.likelist);
        mIamList=(TagFlowLayout)layout.findViewById(R.id.iamlist);

        setClickListener();

        setgaosiBGK();

        // 加载/切换动画
        loginAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
                mContext, R.anim.rotating);
        // A linear interpolator keeps the spin at a constant speed instead of easing in and out on
        // each turn.
        LinearInterpolator lin = new LinearInterpolator();
        loginAnimation.setInterpolator(lin);

    }

    /**
     * Reuses the blurred bitmap cached in XAlien.gaosiBmp when there is one. Otherwise it decodes
     * and blurs the resource once and stores the result for later pages. A successful upload
     * clears the cache.
     */
    private void setgaosiBGK() {
        if(XAlien.gaosiBmp!=null){
            bmp=XAlien.gaosiBmp;
        }else{
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
            bmp=BitmapUtil.getBlurBmpWithColor(bmp,10,0x9A4D5D88,0x09000000);
            XAlien.gaosiBmp=bmp;
        }
        Drawable drawable = new BitmapDrawable(bmp);//传入bitmap;
        layout.setBackgroundDrawable(drawable);
    }

    private void setClickListener() {
        mOnClickListener = new ClickListener();
        iam_refresh.setOnClickListener(mOnClickListener);
        like_refresh.setOnClickListener(mOnClickListener);
        back.setOnClickListener(mOnClickListener);
        cyt_bottom_text.setOnClickListener(mOnClickListener);
    }

    public void setLoginInfo(PageDataInfo.LoginInfo info) {
        mLoginInfo = info;
    }

    public void setCloseListener(RegisterInformationPage.OnCloseListener l) {
        mCloseListener = l;
    }

    public void setOnLoginListener(OnLoginListener l) {
        mOnLoginListener = l;
    }

    /**
     * Expects numeric "step" and "cstep" entries; a missing or non-numeric value makes
     * Integer.valueOf throw NumberFormatException. It also starts the tag fetch.
     */
    @Override
    public void setParams(HashMap<String, String> values) {
        mCurrentStep=Integer.valueOf(values.get("step"));
        mTotalStep=Integer.valueOf(values.get("cstep"));
        // Step 3 selects IAM; every other step selects ILIKE.
        PageType=(mCurrentStep==3)?IAM :ILIKE;
        String step="";
        // The indicator shows only when both numbers are positive, e.g. step 3 of 4 gives "3/4";
        // otherwise the text is empty.
        if(mCurrentStep>0 && mTotalStep>0)
            step=mCurrentStep + "/" +mTotalStep;
        register_step.setText(step);
        new GetUserTags().execute();
    }

    /**
     * INVISIBLE rather than GONE keeps the back button's space in the layout.
     */
    public void allowClose(boolean allowClose) {
        mAllowClose = allowClose;
        back.setVisibility(mAllowClose ? VISIBLE : INVISIBLE);
    }

    /**
     * Each call starts another fetch, and its result is appended to datas.
     */
    public void setData(int type) {
        PageType = type;
        new GetUserTags().execute();
    }

    /**
     * Updates only the step indicator, using the same "current/total" rule as setParams; it does
     * not fetch tags.
     */
    public void setStep(int currentStep,int totalStep) {
        mCurrentStep=currentStep;
        mTotalStep=totalStep;
        String step="";
        if(mCurrentStep>0 && mTotalStep>0)
            step=mCurrentStep + "/" +mTotalStep;
        register_step.setText(step);
    }

    /**
     * Disabling the bottom text while the spinner runs blocks a second tap from starting another
     * upload.
     */
    private void startLoginAni() {
        login_progress_icon.setVisibility(View.VISIBLE);
        cyt_bottom_text.setTextColor(0x6A8BD5);
        if (login_progress_icon != null) {
            login_progress_icon.startAnimation(loginAnimation);
        }
        cyt_bottom_text.setEnabled(false);
    }

    /**
     * Restores the bottom text colour, this time with a full alpha byte, and enables the button
     * again.
     */
    private void stopLoginAni() {
        login_progress_icon.clearAnimation();
        login_progress_icon.setVisibility(View.GONE);
        cyt_bottom_text.setTextColor(0xFF6A8BD5);
        if (loginAnimation != null) {
            loginAnimation.cancel();
        }
        cyt_bottom_text.setEnabled(true);
    }

    /**
     * Starts the spinner and builds tagsId_iam and tagsId_like on the UI thread before the worker
     * thread reads them. The network call runs off the main thread, and its result is handled back
     * on the main thread through mHandler.
     */
    private void uploadTagAndFinish() {
        startLoginAni();
        getTagsCombo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject postJson = new JSONObject();
                    postJson.put("like", tagsId_like);
                    postJson.put("im", tagsId_iam);

                    // Blocking server call; that is why it runs on this worker thread.
                    final PageDataInfo.ResultMessage addTags = ServiceUtils.addTagsNew(postJson);

                    mHandler.post(new Runnable() {
                        public void run() {
                            // onClose also removes pending callbacks, but this flag covers a
                            // result posted after those callbacks were cleared.
                            if (!isPageLive) {
                                return;
                            }
                            stopLoginAni();
                            // Code 0 counts as success; a null result or any other code shows the
                            // failure toast and leaves the page open.
                            if (addTags != null && addTags.code == 0) {
                                TongJi.add_using_count_id(R.integer.注册_选择标签页_点击开启在一起旅程);
                                if ((addTags.attach != null) && (addTags.attach.length() > 0)){
                                    Configure.setAttach(addTags.attach);
                                }
                                // With the three tags pre-selected on load, keeping all of them,
                                // or more, sets the tag-tips flag to "0"; two or fewer sets it to
                                // "1".
                                if(mCheckTags_like.size()>2){
                                    Configure.setShowTagTips("0");
                                }else{
                                    Configure.setShowTagTips("1");
                                }

                                Configure.saveConfig(getContext());

                                // Marks the held login info with t_flag "1" and drops the
                                // reference.
                                if (mLoginInfo != null) {
                                    mLoginInfo.t_flag = "1";
                                    mLoginInfo = null;
                                }

                                Configure.setLoginTarget("login");
                                Configure.setUserRule("*");

                                Configure.saveConfig(getContext());

                                // With a login listener set, the login flow continues and any
                                // pending wapLink is opened once and then cleared. Without one,
                                // the page closes itself and tells the close listener.
                                if (mOnLoginListener != null) {
                                    mOnLoginListener.onLogin();

                                    if(XAlien.wapLink!=null && XAlien.wapLink.length()>0){
                                        AppContext.openLink(XAlien.wapLink);
                                        XAlien.wapLink="";
                                    }
                                } else {
                                    AppContext.close(ChooseMyTagPageV160.this);
                                    if (mCloseListener != null) {
                                        mCloseListener.onClose();
                                    }
                                }

                                // Drops the cached blur so a later page builds a fresh one.
                                XAlien.gaosiBmp = null;
                            }else{
                                DialogUtils.showToast(mContext, "添加标签失败", Toast.LENGTH_LONG, 0);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Joins each selection list with commas and no trailing separator, e.g. ["12","7"] gives
     * "12,7"; an empty list gives "".
     */
    private void getTagsCombo() {
        StringBuilder builder=new StringBuilder();
        for(int i=0;i<mCheckTags_iam.size();i++){
            builder.append(mCheckTags_iam.get(i));
            if(i<mCheckTags_iam.size()-1){
                builder.append(",");
            }
        }
        tagsId_iam=builder.toString();

        StringBuilder builderlike=new StringBuilder();
        for(int i=0;i<mCheckTags_like.size();i++){
            builderlike.append(mCheckTags_like.get(i));
            if(i<mCheckTags_like.size()-1){
                builderlike.append(",");
            }
        }
        tagsId_like=builderlike.toString();
    }

    private void setPageNumAndPageSize(ArrayList<PageDataInfo.RegisterPageTagData> mUserTags,int type){

        if(type==1){
            if(mUserTags.size()%maxTagNum==0){
                iam_pageNum=mUserTags.size()/maxTagNum;
                // An exact multiple has a full last page, except for an empty list, where 0 keeps
                // subList(0,0) valid.
                lastTagNum_iam=mUserTags.isEmpty()?0:maxTagNum;
            }else{
                iam_pageNum=mUserTags.size()/maxTagNum+1;
                lastTagNum_iam=mUserTags.size()-(iam_pageNum-1)*maxTagNum;
            }

            // When there are fewer tags than one page, the first page is the whole list, whose
            // length equals lastTagNum_iam.
            if(datas.mIam.size()>=maxTagNum){
                mCurIam = mUserTags.subList(0,maxTagNum);
                mIamAdapter = new IamAdapter(mCurIam);
                mIamList.setAdapter(mIamAdapter);
            }else{
                mCurIam = mUserTags.subList(0,lastTagNum_iam);
                mIamAdapter = new IamAdapter(mCurIam);
                mIamList.setAdapter(mIamAdapter);
            }
        }else{
            if(mUserTags.size()%maxTagNum==0){
                like_pageNum=mUserTags.size()/maxTagNum;
                lastTagNum_like=mUserTags.isEmpty()?0:maxTagNum;
            }else{
                like_pageNum=mUserTags.size()/maxTagNum+1;
                lastTagNum_like=mUserTags.size()-(like_pageNum-1)*maxTagNum;
            }

            if(mUserTags.size()>=maxTagNum){
                mCurIlike = mUserTags.subList(0,maxTagNum);
                mLikeAdapter = new ILikeAdapter(mCurIlike);
                mLikeList.setAdapter(mLikeAdapter);
            }else{
                mCurIlike = mUserTags.subList(0,lastTagNum_like);
                mLikeAdapter = new ILikeAdapter(mCurIlike);
                mLikeList.setAdapter(mLikeAdapter);
            }
        }
    }



    /**
     * Marks the page dead and drops queued handler work before releasing the context and bitmap,
     * so no posted runnable touches freed state.
     */
    @Override
    public void onClose() {
        isPageLive = false;
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
        bmp = null;
        super.onClose();
    }

    /**
     * Holds the full tag lists that the adapters index into. Each GetUserTags result is appended
     * to it.
     */
    PageDataInfo.RegisterPageTagInfoNew datas=new PageDataInfo.RegisterPageTagInfoNew();

    /**
     * Fetches both tag lists off the main thread and builds the first page of each on the main
     * thread.
     */
    class GetUserTags extends AsyncTask<Void, Void, PageDataInfo.RegisterPageTagInfoNew> {
        @Override
        protected PageDataInfo.RegisterPageTagInfoNew doInBackground(Void... params) {

            JSONObject jsonObject = new JSONObject();

            // Sends an empty JSON request body.
            return ServiceUtils.getRegisterTagListnew(jsonObject);
        }

        @Override
        protected void onPostExecute(PageDataInfo.RegisterPageTagInfoNew info) {
            // A null result leaves datas, the selections and the adapters as they were.
            if (info != null) {
                datas.mIam.addAll(info.mIam);
                datas.mIlike.addAll(info.mIlike);

                for(int i=0;i<Math.min(3,datas.mIlike.size());i++){
                    datas.mIlike.get(i).isCheck=true;
                    mCheckTags_like.add(datas.mIlike.get(i).utag_id);
                }

                setPageNumAndPageSize(datas.mIam,1);
                setPageNumAndPageSize(datas.mIlike,2);
            }

            super.onPostExecute(info);
        }

    }

    class IamAdapter extends TagAdapter {

        public IamAdapter(List datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            final RelativeLayout item=(RelativeLayout)inflater.inflate(R.layout.register_tag_iam_items,null);
            TextView tv=(TextView)item.findViewById(R.id.tagtext);
            tv.setText(datas.mIam.get(iam_offset+position).name);

            FrameLayout fl=(FrameLayout)item.findViewById(R.id.iam_taglayout);
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)fl.getLayoutParams();
            // Screens with density above 3, or 1080 wide with density below 3, get a 30-unit right
            // margin from Utils.getRealPixel2.
            if((Utils.sDensity>3.0f) || (Utils.getScreenW()==1080 && Utils.sDensity<3.0f)){
                layoutParams.rightMargin=Utils.getRealPixel2(30);
            }

            // The checked state comes from the shared tag object, so a selection survives paging
            // away and back.
            if(datas.mIam.get(iam_offset+position).isCheck){
                item.getChildAt(0).setBackgroundResource(R.drawable.register_tag_iam_check);
            }else{
                item.getChildAt(0).setBackgroundResource(R.drawable.register_tag_tag_bgk);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking removes the first matching id. The loop breaks straight after the
                    // removal, so the list is not iterated again after being changed.
                    if(datas.mIam.get(position+iam_offset).isCheck){
                        for(String temp:mCheckTags_iam){
                            if(temp.equals(datas.mIam.get(position+iam_offset).utag_id)){
                                mCheckTags_iam.remove(temp);
                                break;
                            }
                        }
                        datas.mIam.get(position+iam_offset).isCheck=false;
                        item.getChildAt(0).setBackgroundResource(R.drawable.register_tag_tag_bgk);
                    }else{
                        mCheckTags_iam.add(datas.mIam.get(position+iam_offset).utag_id);
                        datas.mIam.get(position+iam_offset).isCheck=true;
                        item.getChildAt(0).setBackgroundResource(R.drawable.register_tag_iam_check);
                        TongJi.add_using_count_id(R.integer.注册_选择标签页_添加我是标签);
                    }
                }
            });

            return item;
        }
    }

    class ILikeAdapter extends TagAdapter {

        public ILikeAdapter(List datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            final RelativeLayout item=(RelativeLayout)inflater.inflate(R.layout.register_tag_like_items,null);
            FrameLayout fl=(FrameLayout)item.findViewById(R.id.taglayout);
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)fl.getLayoutParams();
            if((Utils.sDensity>3.0f) || (Utils.getScreenW()==1080 && Utils.sDensity<3.0f)){
                layoutParams.rightMargin=Utils.getRealPixel2(30);
            }
            TextView tv=(TextView)item.findViewById(R.id.tagtext);
            // Label comes from the full list at the current page's offset.
            tv.setText(datas.mIlike.get(ilike_offset+position).name);

            if(datas.mIlike.get(ilike_offset+position).isCheck){
                item.getChildAt(0).setBackgroundResource(R.drawable.register_tag_like_check);
            }else{
                item.getChildAt(0).setBackgroundResource(R.drawable.register_tag_tag_bgk);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this tag's shared isCheck flag, keeps mCheckTags_like in step, and
                    // swaps the item's background.
                    if(datas.mIlike.get(position+ilike_offset).isCheck){
                        for(String temp:mCheckTags_like){
                            if(temp.equals(datas.mIlike.get(position+ilike_offset).utag_id)){
                                mCheckTags_like.remove(temp);
                                break;
                            }
                        }
                        datas.mIlike.get(position+ilike_offset).isCheck=false;
                        item.getChildAt(0).setBackgroundResource(R.drawable.register_tag_tag_bgk);
                    }else{
                        mCheckTags_like.add(datas.mIlike.get(position+ilike_offset).utag_id);
                        datas.mIlike.get(position+ilike_offset).isCheck=true;
                        item.getChildAt(0).setBackgroundResource(R.drawable.register_tag_like_check);
                        TongJi.add_using_count_id(R.integer.注册_选择标签页_添加我喜欢标签);
                    }
                }
            });

            return item;
        }
    }

    /**
     * Handles back, both "next batch" buttons and the bottom submit text.
     */
    class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    AppContext.close(ChooseMyTagPageV160.this);
                    break;
                case R.id.like_refresh:
                    TongJi.add_using_count_id(R.integer.注册_选择标签页_点击换一批);
                    // Advances one page while pages remain. With 20 tags: page 1 shows 0..9; one
                    // tap gives 9..18 and cur_like_page 2; another tap, being on the
                    // second-to-last page, gives 18..20 and cur 3; the next tap wraps back to
                    // 0..9.
                    if(cur_like_page<like_pageNum){
                        ilike_offset+=maxTagNum;
                        // Moving onto the last page uses the shorter lastTagNum_like length so the
                        // subList stays inside the list.
                        if(cur_like_page==like_pageNum-1){
                            mCurIlike = datas.mIlike.subList(maxTagNum*cur_like_page,maxTagNum*cur_like_page+lastTagNum_like);
                            mLikeAdapter = new ILikeAdapter(mCurIlike);
                            mLikeList.setAdapter(mLikeAdapter);
                        }else{
                            mCurIlike = datas.mIlike.subList(maxTagNum*cur_like_page,maxTagNum*cur_like_page+maxTagNum);
                            mLikeAdapter = new ILikeAdapter(mCurIlike);
                            mLikeList.setAdapter(mLikeAdapter);
                        }
                        cur_like_page++;
                    }else{
                        // Past the last page, or with zero or one page, it wraps to the first page
                        // and resets the offset to match.
                        cur_like_page=1;
                        ilike_offset=0;
                        if(datas.mIlike.size()>=maxTagNum){
                            mCurIlike = datas.mIlike.subList(0,maxTagNum);
                            mLikeAdapter = new ILikeAdapter(mCurIlike);
                            mLikeList.setAdapter(mLikeAdapter);
                        }else{
                            mCurIlike = datas.mIlike.subList(0,lastTagNum_like);
                            mLikeAdapter = new ILikeAdapter(mCurIlike);
                            mLikeList.setAdapter(mLikeAdapter);
                        }
                    }
                    break;
                case R.id.iam_refresh:
                    TongJi.add_using_count_id(R.integer.注册_选择标签页_点击换一批);
                    if(cur_iam_page<iam_pageNum){
                        iam_offset+=maxTagNum;
                        if(cur_iam_page==iam_pageNum-1){
                            mCurIam = datas.mIam.subList(maxTagNum*cur_iam_page,maxTagNum*cur_iam_page+lastTagNum_iam);
                            mIamAdapter = new IamAdapter(mCurIam);
                            mIamList.setAdapter(mIamAdapter);
                        }else{
                            mCurIam = datas.mIam.subList(maxTagNum*cur_iam_page,maxTagNum*cur_iam_page+maxTagNum);
                            mIamAdapter = new IamAdapter(mCurIam);
                            mIamList.setAdapter(mIamAdapter);
                        }
                        cur_iam_page++;
                    }else{
                        // Wraps to page 1; a list shorter than one page is shown whole, via
                        // lastTagNum_iam.
                        cur_iam_page=1;
                        iam_offset=0;
                        if(datas.mIam.size()>=maxTagNum){
                            mCurIam = datas.mIam.subList(0,maxTagNum);
                            mIamAdapter = new IamAdapter(mCurIam);
                            mIamList.setAdapter(mIamAdapter);
                        }else{
                            mCurIam = datas.mIam.subList(0,lastTagNum_iam);
                            mIamAdapter = new IamAdapter(mCurIam);
                            mIamList.setAdapter(mIamAdapter);
                        }
                    }
                    break;
                case R.id.cyt_bottom_text:
                    // Uploads both selections; the bottom text stays disabled until the reply
                    // arrives.
                    uploadTagAndFinish();
                    break;
            }
        }
    }
}
