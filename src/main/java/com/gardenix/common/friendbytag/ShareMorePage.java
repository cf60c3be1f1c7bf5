/*
 * Shows a bottom sheet with five share icons, a cancel button and a backdrop; it slides up on
 * construction, and when closing it slides down and then closes itself through
 * XAlien.main.closePopupPage. All clicks go through one Mylistener. Each share icon first checks
 * that the target client is installed and shows a toast if not; otherwise, when a ShareToListener
 * was given through ToShareAndBack, it calls the matching callback, so the sharing itself is left
 * to that listener. The share icons for WeChat and QQ also show a progress dialog, which onStop
 * dismisses. isfinsh lets the close animation start once, from the back key, the backdrop or
 * cancel.
 */
package com.gardenix.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.share.ShareCore;
import com.gardenix.framework.BasePage;

public class ShareMorePage extends BasePage
{
    /**
     * While null, icon clicks stop after the install check, and cancel and back do nothing.
     */
    public ShareToListener listener;
    LinearLayout add_btn_layout;
    RelativeLayout back;
    RelativeLayout dialog;
    ImageView qqzone, qqfriend, weibo, weixinfriend, friendcircle;
    TextView cancel_btn;
    View div_lines;
    ShareCore shareCore;
    ProgressDialog dialogs;
    boolean isSharing = false;
    /**
     * True until the close animation first starts; it guards all three close paths against
     * starting it twice.
     */
    boolean isfinsh = true;
                           
    Context mContext;
    
    public ShareMorePage(Context context) {
        super(context);
        mContext=context;
        init(context);
    }

    public ShareMorePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context; 
        init(context);
    }

    public ShareMorePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        init(context);
    }

    /**
     * Must be called before the icons, cancel or back have any effect.
     */
    public void ToShareAndBack(ShareToListener Listener) {
        listener = Listener;
    }

    public interface ShareToListener {
        public void tofriendcircle(); // 去分享微信朋友圈

        public void toweixinfriend(); // 去分享微信好友

        public void toqqzone(); // 去分享QQ空间

        public void toqqfriend(); // 去分享QQ好友

        public void toweibo(); // 去分享新浪微博

        public void tocancel(); // 取消
    }

    void init(Context context)
    {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.base_more, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(layout, params);
        setTag(false);
        Mylistener click_listener = new Mylistener();
        dialog = (RelativeLayout) layout.findViewById(R.id.dialog);
        add_btn_layout = (LinearLayout) layout.findViewById(R.id.add_btn_layout);
        shareCore = ShareCore.getInstance(mContext);
        friendcircle = (ImageView) layout.findViewById(R.id.friendcircle);
        friendcircle.setOnClickListener(click_listener);
        weixinfriend = (ImageView) layout.findViewById(R.id.weixinfriend);
        weixinfriend.setOnClickListener(click_listener);
        weibo = (ImageView) layout.findViewById(R.id.weibo);
        weibo.setOnClickListener(click_listener);
        qqfriend = (ImageView) layout.findViewById(R.id.qqfriend);
        qqfriend.setOnClickListener(click_listener);
        qqzone = (ImageView) layout.findViewById(R.id.qqzone);
        qqzone.setOnClickListener(click_listener);
        div_lines = layout.findViewById(R.id.div_lines);
       
        cancel_btn = (TextView) layout.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(click_listener);
        back = (RelativeLayout) layout.findViewById(R.id.back);
        back.setOnClickListener(click_listener);
        // The slide-up runs as soon as the page is built.
        upanimation();
    }

    class Mylistener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
        
            int id = v.getId();
            switch (id)
            {
            // back and cancel_btn behave the same: notify the listener, reset the tag, start the
            // close once.
            case R.id.back:
                if (listener != null)
                {
                    listener.tocancel();
                    setTag(false);
                    if(isfinsh){
                        downanimation();
                        isfinsh=false;
                    }
                }
                break;
            case R.id.friendcircle:
                if (!shareCore.isWEIXINAppInstalled(mContext))
                {
                    Toast.makeText(mContext, "没有安装微信客户端", Toast.LENGTH_SHORT).show();
                } else
                {
                    if (listener != null)
                    {
                        dialogs = new ProgressDialog(getContext());
                        dialogs.setMessage("正在加载朋友圈分享界面...");
                        dialogs.setCancelable(true);
                        dialogs.show();
                        isSharing = true;
                        listener.tofriendcircle(); // 去分享微信朋友圈

                    }

                }

                break;
            case R.id.weixinfriend:
                if (!shareCore.isWEIXINAppInstalled(mContext))
                {
                    Toast.makeText(mContext, "没有安装微信客户端", Toast.LENGTH_SHORT).show();
                } else
                {
                    if (listener != null)
                    {
                        dialogs = new ProgressDialog(getContext());
                        dialogs.setMessage("正在加载微信好友分享界面...");
                        dialogs.setCancelable(true);
                        dialogs.show();
                        isSharing = true;
                        listener.toweixinfriend(); // 去分享微信好友

                    }
                }
                break;
            case R.id.weibo:
                // Weibo shows no progress dialog and leaves isSharing false, so onStop has nothing
                // to dismiss for it.
                if (!shareCore.isInstallWeiBo(mContext))
                {
                    Toast.makeText(mContext, "没有安装微博客户端", Toast.LENGTH_SHORT).show();
                } else
                {
                    if (listener != null)
                    {
                        listener.toweibo(); // 去分享新浪微博

                    }
                }
                break;
            case R.id.qqfriend:
                if (!shareCore.isQQAppInstalled(mContext))
                {
                    Toast.makeText(mContext, "没有安装QQ客户端", Toast.LENGTH_SHORT).show();
                } else
                {
                    if (listener != null)
                    {
                        dialogs = new ProgressDialog(getContext());
                        dialogs.setMessage("正在加载QQ好友分享界面...");
                        dialogs.setCancelable(true);
                        dialogs.show();
                        isSharing = true;
                        listener.toqqfriend(); // 去分享QQ

                    }

                }
                break;
            case R.id.qqzone:
                if (!shareCore.isQQAppInstalled(mContext))
                {
                    Toast.makeText(mContext, "没有安装QQ客户端", Toast.LENGTH_SHORT).show();
                } else
                {
                    if (listener != null)
                    {
                        dialogs = new ProgressDialog(getContext());
                        dialogs.setMessage("正在加载QQ空间分享界面...");
                        dialogs.setCancelable(true);
                        dialogs.show();
                        isSharing = true;
                        listener.toqqzone(); // 去分享QQzone

                    }

                }
                break;
            case R.id.cancel_btn:
                if (listener != null)
                {
                    listener.tocancel();
                    setTag(false);
                    if(isfinsh){
                        downanimation();
                        isfinsh=false;
                    }
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Keeps at most three children before adding: with three or more, all but the first are
     * removed, e.g. 3 children leave 1, and the new view makes 2.
     */
    public void addCustomItem(View view)
    {
        if (add_btn_layout.getChildCount() >= 3)
        {
            add_btn_layout.removeViews(1, add_btn_layout.getChildCount() - 1);
        }
        add_btn_layout.addView(view);
    }

    /**
     * 添加一个item
     * 
     * @param img_res item前面的ICON
     * @param text item标题
     * @param listener item的点击事件
     */
    public void addItem(int img_res, String text, View.OnClickListener listener)
    {
        // The divider lines become visible once any item has been added.
        div_lines.setVisibility(View.VISIBLE);
        LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.more_item, null);
        ImageView img = (ImageView) item.findViewById(R.id.img);
        img.setImageResource(img_res);
        TextView txt = (TextView) item.findViewById(R.id.txt);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        txt.setText(text);
        item.setOnClickListener(listener);
        addCustomItem(item);
    }

    private void upanimation()
    {

        // Y moves from one own height below (1.0 relative to self) to 0, so the dialog slides up
        // from the bottom over 400 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                0f);
        animation.setDuration(400);
        // With fillAfter false the view ends in its layout position rather than the last animated
        // frame.
        animation.setFillAfter(false);
        dialog.startAnimation(animation);
    }

    private void downanimation()
    {

        // The reverse movement: from 0 down to one own height, sliding the dialog out of view.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(400);
        animation.setFillAfter(false);
        dialog.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The page is closed only after the slide-down has finished.
                XAlien.main.closePopupPage(ShareMorePage.this);
            }
        });
    }

    @Override
    public void onStop()
    {
        if (isSharing)
        {
            if (dialogs != null)
            {
                dialogs.dismiss();
                isSharing = false;
            }
        }
        super.onStop();
    }

    /**
     * Always consumes the back key; the first press starts the close, and later presses do nothing
     * while it runs.
     */
    @Override
    public boolean onBack()
    {
        if(isfinsh){
        downanimation();
        isfinsh=false;
        }
        return true;
    }

    @Override
    public void onResume() {
        // Restores the tag to false whenever the page resumes.
        setTag(false);
        super.onResume();
    }
    
}
