/*
 * Builds a placeholder view in code: a light grey background (0xfff0f0f0) with the
 * delete_thread_default_icon image centred in the parent and the text "该内容已删除" centred
 * horizontally beneath it.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class OpusDetailMissDefaultView extends RelativeLayout {
    private int MP = LayoutParams.MATCH_PARENT;
    private int WC = LayoutParams.WRAP_CONTENT;
    /**
     * Each constructor calls initView, so the children exist whether the view is made in code or
     * inflated from XML.
     */
    public OpusDetailMissDefaultView(Context context) {
        super(context);
        initView(context);
    }

    public OpusDetailMissDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OpusDetailMissDefaultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.setBackgroundColor(0xfff0f0f0);
        LayoutParams layoutParams = new LayoutParams(MP, WC);
        layoutParams = new LayoutParams(WC, WC);
        layoutParams.addRule(CENTER_IN_PARENT);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.delete_thread_default_icon);
        //添加删除时要显示图标
        icon.setId(R.id.opusdetailmisdefaultview_icon_id);
        icon.setLayoutParams(layoutParams);
        addView(icon);

        layoutParams = new LayoutParams(WC, WC);
        // The 42 gap goes through Utils.getRealPixel, while the text size is given in dp.
        layoutParams.topMargin = Utils.getRealPixel(42);
        layoutParams.addRule(RelativeLayout.BELOW, icon.getId()); // 放置在图标下方。
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL); //放置在水平居中。
        TextView content = new TextView(context);
        content.setText("该内容已删除");
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16); //使用 dp 为单位来设置大小。
        content.setLayoutParams(layoutParams);
        addView(content);
    }
}
