/*
 * A full-screen page shown after a share finishes, inflated from the sharefinishdialog layout. Its
 * buttons report ShareData.SHARE_SUCCESS through XAlien.main.returnMsg. Tapping the background or
 * the stay_app text also passes false as a second argument and closes the page through
 * AppContext.close. The return_app text only sends the result and leaves the page open. setAPPText
 * may be called only after construction, because it writes to the view found in initView.
 */
package com.velrivex.common.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

/**
 * 分享完成后的对话框
 */
public class ShareFinishDialogPage extends BasePage {
	
    Context mContext ;
    LayoutInflater mInflater = null;

    TextView return_app;
    TextView stay_app;
    
    public ShareFinishDialogPage(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        // The layout is inflated with no parent and added with MATCH_PARENT in both directions, so
        // the page covers its whole area.
        RelativeLayout baseLayout = (RelativeLayout) mInflater.inflate(R.layout.sharefinishdialog, null);
        RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(baseLayout, rl_lp);
        // Taps outside the two text views land on the base layout and act like stay_app.
        baseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XAlien.main.returnMsg(ShareData.SHARE_SUCCESS,false);
				AppContext.close(ShareFinishDialogPage.this);
			}
		});
        
        return_app = (TextView)baseLayout.findViewById(R.id.return_app);
        stay_app = (TextView)baseLayout.findViewById(R.id.stay_app);
        
        // Unlike the other two handlers, this one sends the result with the single-argument call
        // and does not close the page.
        return_app.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XAlien.main.returnMsg(ShareData.SHARE_SUCCESS);
			}
		});
        
        stay_app.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XAlien.main.returnMsg(ShareData.SHARE_SUCCESS,false);
				AppContext.close(ShareFinishDialogPage.this);
			}
		});
    }

    /**
     * Sets the return_app label.
     */
    public void  setAPPText(String text) {
    	return_app.setText(text);
    }
}
