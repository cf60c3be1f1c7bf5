/*
 * A full-size dialog shown after publishing, with an icon, a title and two text buttons. init
 * inflates the layout and sets the default texts, 16dp sizes, bold button labels and dark grey
 * button colours. It then applies AppConfig.themeColor to both buttons when that colour is
 * non-zero. setIsSuccess switches the icon and the return button's text between success and
 * failure. Taps are handled by listeners the caller passes in.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.AppConfig;
import cn.garmevio.resource.ResourceIds;

public class SharedTipsView extends RelativeLayout{
    TextView returnButton;
    TextView stayButton;
    TextView titleView;
    LinearLayout dialogLayout;
    ImageView iconView;

    LayoutInflater inflater = null;


    public SharedTipsView(Context context) {
        this(context, null);
    }

    public SharedTipsView(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public SharedTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        inflater = LayoutInflater.from(context);
        // The inflated root is cast to RelativeLayout and stretched to match this view in both
        // directions.
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(ResourceIds.Layout2.sharefinishdialog, null);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, rootParams);
        dialogLayout = (LinearLayout) rootView.findViewById(ResourceIds.Id.share_finish_dialog_layout);
        titleView = (TextView) rootView.findViewById(ResourceIds.Id.share_finish_dialog_text);
        returnButton = (TextView) rootView.findViewById(ResourceIds.Id.return_app);
        stayButton = (TextView) rootView.findViewById(ResourceIds.Id.stay_app);
        iconView = (ImageView) rootView.findViewById(ResourceIds.Id.share_finish_dialog_icon);


        titleView.setText("发布成功");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        returnButton.setText("去社区看看");
        // Dark grey is kept only when AppConfig.themeColor is zero. Otherwise the
        // theme colour below replaces it.
        returnButton.setTextColor(0xff333333);
        returnButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Fake bold is set on the TextView's own paint, which makes the label look bold without
        // loading a bold typeface.
        TextPaint paint = returnButton.getPaint();
        paint.setFakeBoldText(true);


        stayButton.setText("完成");
        stayButton.setTextColor(0xff333333);
        stayButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        TextPaint paintstay = stayButton.getPaint();
        paintstay.setFakeBoldText(true);

        if(AppConfig.themeColor != 0){
            returnButton.setTextColor(AppConfig.themeColor);
            stayButton.setTextColor(AppConfig.themeColor);
        }
    }

    //设置标题内容
    public void setTitleText(String title){
        titleView.setText(title);
    }


    //设置返回按钮内容
    public void setReturnText(String title){
        returnButton.setText(title);
    }

    //设置停留按钮内容
    public void setStayText(String title){
        stayButton.setText(title);
    }

    /**
     * true shows the success icon with the "go see the community" label, and false shows the fail
     * icon with a "publish again" label. The title text is left as it is in both cases.
     */
    public void setIsSuccess(boolean b){
        if(b){
            iconView.setImageResource(ResourceIds.Drawable2.share_success_icon);
            setReturnText("去社区看看");
        }else{
            iconView.setImageResource(ResourceIds.Drawable2.share_fail_icon);
            setReturnText("重新发布");
        }
    }


    //设置点击事件
    public void setJump2AppClickListener(View.OnClickListener listener){
        // Each of these setters replaces any listener set earlier on its button.
        returnButton.setOnClickListener(listener);
    }
    public void setStayClickListener(View.OnClickListener listener){
        stayButton.setOnClickListener(listener);
    }

}
