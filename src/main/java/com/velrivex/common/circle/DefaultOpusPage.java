/*
 * Builds a placeholder page entirely in code for content that no longer exists. It has a grey
 * background and a top bar with a back button and the title "秀详情". An icon sits in the page's
 * center, with the text "该内容已删除" centered below it. intialize runs the same setup from all three
 * constructors, first the views and then the back listener, because initListener needs the back
 * view that initView creates.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

public class DefaultOpusPage extends BasePage{

    private static final int WC = LayoutParams.WRAP_CONTENT;
    private static final int MP = LayoutParams.MATCH_PARENT;
    private ImageView back;
    private TextView title;

    public DefaultOpusPage(Context context) {
        super(context);
        intialize(context);
    }

    public DefaultOpusPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        intialize(context);
    }

    public DefaultOpusPage(Context context,AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        intialize(context);
    }

    private void intialize(Context context) {
        // The same grey, 0xffededed, is used as the background of both deleted-content pages.
        setBackgroundColor(0xffededed);
        initView(context);
        initListener(context);
    }

    private void initView(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP,WC);
        // The bar spans the full width and is pinned to the page's top edge.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        //top bar
        RelativeLayout aLayout = new RelativeLayout(context);
        // An explicit id lets other children of the page refer to the bar in relative rules.
        aLayout.setId(R.id.circle_default_opus_layout);
        aLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
        aLayout.setLayoutParams(params);
        addView(aLayout);

        //back
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(WC,WC);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        back = new ImageView(context);
        back.setImageResource(R.drawable.framework_back_btn);
        aLayout.addView(back,params1);

        //title
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(WC,WC);
        // The title is centered within the bar rather than placed beside the back button.
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);

        title = new TextView(context);
        title.setText("秀详情");
        title.setTextColor(0xff666666);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

        aLayout.addView(title,params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(WC,WC);
        // The icon is centered in the whole page, not below the bar, so the message position
        // depends only on the page's size.
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.delete_thread_default_icon);
        // The id is required: params4 anchors the text BELOW icon.getId(), and without an id that
        // rule has nothing to point at.
        icon.setId(R.id.circle_default_opus_icon);
        icon.setLayoutParams(params3);
        addView(icon);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(WC,WC);
        // The gap under the icon is scaled by Utils.getRealPixel rather than set in raw pixels.
        params4.topMargin = Utils.getRealPixel(42);
        params4.addRule(RelativeLayout.BELOW,icon.getId());
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);

        TextView content = new TextView(context);
        content.setText("该内容已删除");
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        content.setLayoutParams(params4);

        addView(content);

    }

    private void initListener(final Context context) {
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is routed through AppContext.back, so it behaves like the system
                // back key.
                AppContext.back();
            }
        });
    }

}
