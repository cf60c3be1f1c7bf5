/*
 * Builds, entirely in code, an account settings screen with a login-type caption, a
 * change-password row, a phone-binding row and three hidden binding rows, and keeps the two
 * visible rows in step with whether a phone number is bound. Every constructor runs initialize,
 * which builds the view tree, attaches click handlers and registers an event listener. setData
 * then reads the stored login type and phone number from Configure and sets the shared isBind
 * flag. The click handlers read that flag: the password row opens the change-password page only
 * when a phone is bound, and the phone row opens the binding page only when none is. A
 * REFRESH_BINDMOBILE event switches the page to the bound state without another setData call.
 */
package com.velrivex.common.mypage;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

public class NumberAndPasswordPage extends BasePage {
    
    public NumberAndPasswordPage(Context con, AttributeSet attrs, int defStyle) {
        super(con, attrs, defStyle);
        initialize(con);
    }
    
    public NumberAndPasswordPage(Context con, AttributeSet attrs) {
        super(con, attrs);
        initialize(con);
    }
    
    public NumberAndPasswordPage(Context con) {
        super(con);
        initialize(con);
    }
    
    /**
     * Registered in initialize, and only after initView has created the views it touches. On
     * REFRESH_BINDMOBILE it applies the same bound-state changes as the else branch of setData. It
     * also makes the password row visible again, because setData hides that row while unbound. Any
     * other event id is ignored.
     */
    Event.OnEventListener mEventListener = new Event.OnEventListener() {

        @Override
        public void onEvent(EventId eventId, Object[] obs) {
            if(eventId == EventId.REFRESH_BINDMOBILE){
                isBind = true; 
                changepwdlayout.setVisibility(View.VISIBLE);
                ivRight2.setVisibility(View.INVISIBLE);
                // setOnClickListener marks a view clickable. This call therefore has to come after
                // initListener has run, which the constructor guarantees, or the row would stay
                // tappable.
                bindphonenumlayout.setClickable(false);
                // The label is "+", the zone, a space and then the number. For example, zone 86
                // and number 123 give "+86 123".
                tvBindTis.setText("+"+Configure.getZoneNum()+" "+Configure.getLoginPhoneNum());
            }
        }
    };
    
    private String mMobile;
  
    /**
     * args is never read, so the display depends only on Configure. Login type codes "1" to "4"
     * each pick a caption, and any other code leaves the caption empty as initView set it. equals
     * is called on the stored type, so it must not be null.
     */
    public void setData(String args) {
        String getstrLoginType=Configure.getstrLoginType();
        if(getstrLoginType.equals("1")){
            mLoginTypeText.setText("当前登录方式为手机登录");
        }else if(getstrLoginType.equals("2")){
            mLoginTypeText.setText("当前登录方式为QQ登录");
        }else if(getstrLoginType.equals("3")){
            mLoginTypeText.setText("当前登录方式为微信登录");
        }else if(getstrLoginType.equals("4")){
            mLoginTypeText.setText("当前登录方式为微博登录");
        }
        // An empty or null number, or the literal "0", counts as unbound. In that case the
        // password row is hidden and the phone row shows the unbound label.
        if(TextUtils.isEmpty(Configure.getLoginPhoneNum()) || "0".equals(Configure.getLoginPhoneNum())){
            isBind = false;
            tvBindTis.setText("未绑定");
            changepwdlayout.setVisibility(View.GONE);
            
        }else{
            // When bound, the arrow is hidden but keeps its space (INVISIBLE), and the row stops
            // acting as a button.
            ivRight2.setVisibility(View.INVISIBLE);
            bindphonenumlayout.setClickable(false);
            
            isBind = true;
            tvBindTis.setText("+"+Configure.getZoneNum()+" "+Configure.getLoginPhoneNum());
        }
        
    }

    /**
     * Starts false, so until setData or the bind event runs, both rows behave as if no phone is
     * bound.
     */
    private boolean isBind = false;
    private LinearLayout llayout;
    /**
     * The order matters. initView must run before initListener, because the listeners are attached
     * to the views it creates. The event listener is registered last, so an event cannot reach
     * views that do not exist yet.
     */
    private void initialize(Context con){
       setBackgroundColor(0xfff5f5f5);
       initView(con);
       initListener(con);
       Event.addListener(mEventListener);
       
    }
    
    /**
     * Match the platform values MATCH_PARENT (-1) and WRAP_CONTENT (-2).
     */
    public static final int MP = -1;
    public static final int WC = -2;
    private TitleBarView title;
    private LinearLayout changepwdlayout;
    private LinearLayout linelayout,linelayout1,linelayout2;
    private LinearLayout bindphonenumlayout;
    private TextView tvBind,tvBindQQ,tvBindTis,tvLine,tvChangePwd,tvLine1,tvLine2;
    private ImageView ivRight1,ivRight2,ivRight3,ivRight4,ivRight5;
    private boolean isMale = true;
    private LinearLayout mBindQQLayout;
    private TextView tvBindWeiXin,tvBindWeiBo,tvBindTis1,tvBindTis2,tvBindTis3;
    private LinearLayout mBindWeiXinLayout,mBindWeiBoLayout;
    private LinearLayout mLoginTypeLayout;
    private TextView mLoginTypeText;
    /**
     * Stacks one vertical LinearLayout in this order: title bar, caption band, password row,
     * divider, phone row, QQ row, divider, WeChat row, divider, Weibo row. Every size in pixels is
     * passed through Utils.getRealPixel. The three social rows start GONE.
     */
    private void initView(Context con){
        llayout = new LinearLayout(con);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP,WC);
        llayout.setLayoutParams(p);
        llayout.setOrientation(LinearLayout.VERTICAL);
        title=new TitleBarView(con);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP,WC);
        title.setTitle("账号和密码");
        llayout.addView(title, p1);
        
        // The caption band is 120 units high and centres its single text line.
        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(120));
        mLoginTypeLayout=new LinearLayout(con);
        mLoginTypeLayout.setOrientation(LinearLayout.VERTICAL);
        mLoginTypeLayout.setGravity(Gravity.CENTER);
        llayout.addView(mLoginTypeLayout, p11);       
        mLoginTypeText=new TextView(con);
        LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(WC,WC);
        mLoginTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mLoginTypeText.setTextColor(0xff333333);
        mLoginTypeText.setText("");
        mLoginTypeLayout.addView(mLoginTypeText, p12);
        
        LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(88));
        changepwdlayout = new LinearLayout(con);
        LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(88));
        changepwdlayout.setBackgroundResource(R.drawable.textview_white_selector4);
        changepwdlayout.setGravity(Gravity.CENTER_VERTICAL);
        // The row is added below without explicit params, so addView uses the params set here:
        // full width and 88 units high.
        changepwdlayout.setLayoutParams(p14);
        changepwdlayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(changepwdlayout);
        
        tvChangePwd = new TextView(con);
        tvChangePwd.setPadding(Utils.getRealPixel(30),0,0,0);
        // Zero width with weight 1 makes the label take all the width the arrow leaves, which
        // pushes the arrow to the right edge.
        LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(0,WC);
        p15.weight = 1;
        tvChangePwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvChangePwd.setTextColor(0xff333333);
        tvChangePwd.setGravity(Gravity.START);
        tvChangePwd.setText("修改登录密码");
        changepwdlayout.addView(tvChangePwd, p15);
         
        ivRight1 = new ImageView(con);
        LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(WC,WC);
        p16.rightMargin = Utils.getRealPixel(30);
        ivRight1.setImageResource(R.drawable.mypage_right_icon);
        changepwdlayout.addView(ivRight1, p16);
       
        // Each divider is a white container holding a 1-pixel line with a 30-unit left indent, so
        // white shows under the indent instead of the page grey.
        linelayout = new LinearLayout(con);
        LinearLayout.LayoutParams p17= new LinearLayout.LayoutParams(MP, WC);
        linelayout.setBackgroundColor(0xffffffff);
        linelayout.setOrientation(LinearLayout.VERTICAL);
        llayout.addView(linelayout, p17);
        tvLine = new TextView(con);
        LinearLayout.LayoutParams p18 = new LinearLayout.LayoutParams(MP,1);
        p18.leftMargin = Utils.getRealPixel(30);
        tvLine.setBackgroundResource(R.drawable.mypage_vertival_line);
        linelayout.addView(tvLine, p18);
        bindphonenumlayout = new LinearLayout(con);
        LinearLayout.LayoutParams p19 = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(88));
        bindphonenumlayout.setBackgroundResource(R.drawable.textview_white_selector4);
        bindphonenumlayout.setGravity(Gravity.CENTER_VERTICAL);
        bindphonenumlayout.setLayoutParams(p19);
        bindphonenumlayout.setOrientation(LinearLayout.HORIZONTAL);
        tvBind = new TextView(con);
        tvBind.setPadding(Utils.getRealPixel(30), 0, 0, 0);
        LinearLayout.LayoutParams p110 = new LinearLayout.LayoutParams(0,WC);
        p110.weight=1;
        tvBind.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvBind.setTextColor(0xff333333);
        tvBind.setGravity(Gravity.START);
        tvBind.setText("绑定手机号");
        bindphonenumlayout.addView(tvBind, p110);
        // Starts empty. setData or the bind event fills it with the number or the unbound label.
        tvBindTis = new TextView(con);
        LinearLayout.LayoutParams p113 = new LinearLayout.LayoutParams(WC,WC);
        p113.rightMargin = Utils.getRealPixel(20);
        tvBindTis.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvBindTis.setTextColor(0xff999999);
        tvBindTis.setText("");
        bindphonenumlayout.addView(tvBindTis, p113);
        ivRight2= new ImageView(con);
        LinearLayout.LayoutParams p114 = new LinearLayout.LayoutParams(WC,WC);
        p114.rightMargin = Utils.getRealPixel(30);
        ivRight2.setImageResource(R.drawable.mypage_right_icon);
        bindphonenumlayout.addView(ivRight2, p114);
        // Added after its children are built. As with the password row, it uses the params it was
        // given through setLayoutParams.
        llayout.addView(bindphonenumlayout);
        
        
        mBindQQLayout = new LinearLayout(con);
        LinearLayout.LayoutParams p20 = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(88));
        // The top margin of 40 units separates the social binding group from the phone rows above.
        p20.topMargin = Utils.getRealPixel(40);
        mBindQQLayout.setBackgroundResource(R.drawable.textview_white_selector4);
        mBindQQLayout.setVisibility(View.GONE);
        mBindQQLayout.setGravity(Gravity.CENTER_VERTICAL);
        mBindQQLayout.setLayoutParams(p20);
        mBindQQLayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(mBindQQLayout);
        
        tvBindQQ = new TextView(con);
        tvBindQQ.setPadding(Utils.getRealPixel(30),0,0,0);
        LinearLayout.LayoutParams p21 = new LinearLayout.LayoutParams(0,WC);
        p21.weight = 1;
        tvBindQQ.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvBindQQ.setTextColor(0xff000000);
        tvBindQQ.setGravity(Gravity.START);
        tvBindQQ.setText("绑定QQ");
        mBindQQLayout.addView(tvBindQQ, p21);
         
        ivRight3 = new ImageView(con);
        LinearLayout.LayoutParams p22 = new LinearLayout.LayoutParams(WC,WC);
        p22.rightMargin = Utils.getRealPixel(30);
        ivRight3.setImageResource(R.drawable.mypage_right_icon);
        mBindQQLayout.addView(ivRight3, p22);
        
        linelayout1 = new LinearLayout(con);
        LinearLayout.LayoutParams p23= new LinearLayout.LayoutParams(MP, WC);
        linelayout1.setBackgroundColor(0xffffffff);
        linelayout1.setOrientation(LinearLayout.VERTICAL);
        llayout.addView(linelayout1, p23);
        tvLine1 = new TextView(con);
        LinearLayout.LayoutParams p24 = new LinearLayout.LayoutParams(MP,1);
        p24.leftMargin = Utils.getRealPixel(30);
        tvLine1.setBackgroundResource(R.drawable.mypage_vertival_line);
        linelayout1.addView(tvLine1, p24);
        
        mBindWeiXinLayout = new LinearLayout(con);
        LinearLayout.LayoutParams p25 = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(88));
        mBindWeiXinLayout.setVisibility(View.GONE);
        mBindWeiXinLayout.setBackgroundResource(R.drawable.textview_white_selector4);
        mBindWeiXinLayout.setGravity(Gravity.CENTER_VERTICAL);
        mBindWeiXinLayout.setLayoutParams(p25);
        mBindWeiXinLayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(mBindWeiXinLayout);
        
        tvBindWeiXin = new TextView(con);
        tvBindWeiXin.setPadding(Utils.getRealPixel(30),0,0,0);
        LinearLayout.LayoutParams p26 = new LinearLayout.LayoutParams(0,WC);
        p26.weight = 1;
        tvBindWeiXin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvBindWeiXin.setTextColor(0xff000000);
        tvBindWeiXin.setGravity(Gravity.START);
        tvBindWeiXin.setText("绑定微信");
        mBindWeiXinLayout.addView(tvBindWeiXin, p26);
         
        ivRight4 = new ImageView(con);
        LinearLayout.LayoutParams p27 = new LinearLayout.LayoutParams(WC,WC);
        p27.rightMargin = Utils.getRealPixel(30);
        ivRight4.setImageResource(R.drawable.mypage_right_icon);
        mBindWeiXinLayout.addView(ivRight4, p27);
        
        linelayout2 = new LinearLayout(con);
        LinearLayout.LayoutParams p28= new LinearLayout.LayoutParams(MP, WC);
        linelayout2.setBackgroundColor(0xffffffff);
        linelayout2.setOrientation(LinearLayout.VERTICAL);
        llayout.addView(linelayout2, p28);
        tvLine2 = new TextView(con);
        LinearLayout.LayoutParams p29 = new LinearLayout.LayoutParams(MP,1);
        p29.leftMargin = Utils.getRealPixel(30);
        tvLine2.setBackgroundResource(R.drawable.mypage_vertival_line);
        linelayout2.addView(tvLine2, p29);
        
        mBindWeiBoLayout = new LinearLayout(con);
        LinearLayout.LayoutParams p30 = new LinearLayout.LayoutParams(MP,Utils.getRealPixel(88));
        mBindWeiBoLayout.setVisibility(View.GONE);
        mBindWeiBoLayout.setBackgroundResource(R.drawable.textview_white_selector4);
        mBindWeiBoLayout.setGravity(Gravity.CENTER_VERTICAL);
        mBindWeiBoLayout.setLayoutParams(p30);
        mBindWeiBoLayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(mBindWeiBoLayout);
        
        tvBindWeiBo = new TextView(con);
        tvBindWeiBo.setPadding(Utils.getRealPixel(30),0,0,0);
        LinearLayout.LayoutParams p31 = new LinearLayout.LayoutParams(0,WC);
        p31.weight = 1;
        tvBindWeiBo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvBindWeiBo.setTextColor(0xff000000);
        tvBindWeiBo.setGravity(Gravity.START);
        tvBindWeiBo.setText("绑定微博");
        mBindWeiBoLayout.addView(tvBindWeiBo, p31);
         
        ivRight5 = new ImageView(con);
        LinearLayout.LayoutParams p32 = new LinearLayout.LayoutParams(WC,WC);
        p32.rightMargin = Utils.getRealPixel(30);
        ivRight5.setImageResource(R.drawable.mypage_right_icon);
        mBindWeiBoLayout.addView(ivRight5, p32);
        
        
        
        // The whole stack becomes this page's only child.
        addView(llayout);
        
    }
    
    private void initListener(Context con){
          title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
            
            @Override
            public void onBackClick(View v) {
                // Closes the page and hides the soft keyboard. The cast requires the page's
                // context to be an Activity.
                AppContext.close(NumberAndPasswordPage.this);
                Utils.hideInput((Activity)getContext());
            }
        });
          changepwdlayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // While unbound, the click only shows a toast. No usage count is recorded and no
                // page is opened.
                if(!isBind){
                    DialogUtils.showToast(getContext(), "请先绑定手机", 0, 0);
                    return;
                }
                // Records a usage count and pops up the change-password page. It then passes a
                // completion callback through callMethod by name, so when the password change
                // finishes this page closes as well.
                TongJi.add_using_count_id(R.integer.我的_设置_账号和密码_修改密码);
                IPage page = PageLoader.loadPage(PageLoader.PAGE_CHANGEPWD, getContext() );
                AppContext.popup(page,true);
                page.callMethod("setOnComplete", new  OnCompleteListener(){
                     @Override
                    public void onComplete() {
                        AppContext.close(NumberAndPasswordPage.this);
                       }
                     });
            }
        });
          bindphonenumlayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Rejects a second binding with a toast. Otherwise it records a usage count and
                // opens the binding page, whose success is expected to come back as
                // REFRESH_BINDMOBILE.
                if(isBind){
                    DialogUtils.showToast(getContext(), "你已经绑定,无需重复绑定", 0, 0);
                    return;
                }
                TongJi.add_using_count_id(R.integer.我的_设置_账号和密码_绑定手机号);
                IPage page = PageLoader.loadPage(PageLoader.PAGE_BINDMOBILE, getContext() );
                AppContext.popup(page,true);
            }
        });
          mBindQQLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        mBindWeiXinLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            }
        });
        mBindWeiBoLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
           }
        });
    }
    
    /**
     * Sends three strings to ReqData.reqEditData on a background thread and handles the result on
     * the UI thread. The caller must pass at least three arguments, or args[2] throws.
     */
    class EditUserInfoTask  extends AsyncTask<String, Void, PageDataInfo.ResultMessage>{
        
    
        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... args) {
             
            return ReqData.reqEditData(args[0], args[1], args[2]);
        }
        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage result) {
             // A null result is reported as a network error. A non-zero code shows the server's
             // message. Code 0 broadcasts AFTER_EDITSEX with the gender label picked by isMale,
             // then closes the page and hides the keyboard.
             if(result == null){
                 Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
             }else if(result.code != 0 ){
                 Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
             }else{
                 
                 Event.sendEvent(EventId.AFTER_EDITSEX, isMale?"男":"女");                 
                 AppContext.close(NumberAndPasswordPage.this);
                 Utils.hideInput((Activity)getContext());
                 
                 super.onPostExecute(result);
                 
             }
          
        }
    }
    /**
     * Builds a centred box, 560 by 292 units after getRealPixel, holding one line of prompt text
     * that asks to confirm clearing cached data and images.
     */
    class DialogTisView extends LinearLayout{
        private LinearLayout llayout;
        private TextView tvTis;
        public DialogTisView(Context con) {
            super(con);
            llayout = new LinearLayout(con);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Utils.getRealPixel(560),Utils.getRealPixel(292));
            llayout.setGravity(Gravity.CENTER);
            llayout.setLayoutParams(p);
            
            tvTis = new TextView(con);
            LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(WC,WC);
            tvTis.setTextColor(0xff000000);
            tvTis.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            tvTis.setText("确定清除缓存的数据和图片?");
            llayout.addView(tvTis, p1);
            
            addView(llayout);
        }
        
    }
    
}
