/*
 * Shows a privacy settings screen inflated from a layout resource, with a title bar and a
 * blacklist row. Each constructor calls init, which sets the background and inflates the layout.
 * The page is its own click listener for the row, while the back button closes the page through
 * AppContext.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

public class PrivacyManagerPage extends BasePage implements View.OnClickListener {
	/**背景布局加载器*/
	private LayoutInflater mInflater;
	/**标题*/
	private TitleBarView mTitleView;
	/**黑名单*/
	private LinearLayout mBtnHeimingdan;
	
    public PrivacyManagerPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public PrivacyManagerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PrivacyManagerPage(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * 初始化页面元素
     * @param context
     */
    private void init(Context context){
        setBackgroundColor(0xfff0f0f0);
        initView();
    }
    
    /**
     * 初始化页面布局加载器
     */
    private void initView() {
    	mInflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the root's layout params from the XML are not applied, and
        // addView gives it default params.
        View mView = mInflater.inflate(R.layout.mypage_private_manager, null);
        addView(mView);
        
        mTitleView = (TitleBarView) mView.findViewById(R.id.title_private_page);
        mTitleView.setTitle("隐私管理");
        
        mBtnHeimingdan = (LinearLayout) mView.findViewById(R.id.layout_heimingdan);
        mBtnHeimingdan.setOnClickListener(this);
        
        mTitleView.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
            @Override
            public void onBackClick(View v) {
                AppContext.close(PrivacyManagerPage.this);
            }
        });
    }
    
    /**
     * 点击跳转
     */
    @Override
	public void onClick(View v) {
		IPage mPage;
		switch(v.getId()){
		case R.id.layout_heimingdan:
			// The blacklist page opens only when ViewOnClickAction.viewOnClick, given the row's
			// stat id, returns true. Otherwise the click does nothing.
			if(ViewOnClickAction.viewOnClick(R.integer.我的_设置_隐私管理_黑名单页面)){
				mPage = PageLoader.loadPage(PageLoader.PAGE_BLACKLIST, getContext());
				AppContext.popup(mPage, true);
			}
			break;
		}
	}
}
