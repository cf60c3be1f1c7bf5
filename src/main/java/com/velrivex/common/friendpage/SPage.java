/*
 * Page holding a full-width SmileyView fed with two emoji sets, each with its own bottom tab icon.
 * The first set is the custom expressions read by SmileyParser. The second is the bm expressions
 * with the "[喵会玩]" entry taken out. Closing the page calls stopAll on its DnImg before the base
 * close.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class SPage extends BasePage {
	SmileyView smiley;
	DnImg mDnImg;
	/**
	 * Each shorter constructor passes null attributes and style 0 down to the three-argument
	 * constructor, which calls init.
	 */
	public SPage(Context context) {
		this(context,null);
	}

	public SPage(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public SPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}

	private void init(Context context) {
		mDnImg = new DnImg();
		// The SmileyView fills the page width and wraps its content height.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        smiley = new SmileyView(context);
        addView(smiley, rp);
        
        initData();
	}
	
	private void initData() {
		PageDataInfo.SmileyInfo info = new PageDataInfo.SmileyInfo();
		info.SmileyInfos = new ArrayList<PageDataInfo.SmileyDatas>();
		PageDataInfo.SmileyDatas item1 = new PageDataInfo.SmileyDatas();
		SmileyParser sp = new SmileyParser(getContext());
		EmojiInfo[] emojiInfos = sp.readCustomExpression();
		item1.localSmileyDatas = new ArrayList<EmojiInfo>();
		// Copies the custom expression array into the first set's list, keeping its order.
		for (int i = 0; i < emojiInfos.length; i++) {
			item1.localSmileyDatas.add(emojiInfos[i]);
		}
		item1.bottomIconId = R.drawable.comment_page_tm_choose_btn;
		info.SmileyInfos.add(item1);
		PageDataInfo.SmileyDatas item2 = new PageDataInfo.SmileyDatas();
		item2.localSmileyDatas = sp.readBmExpression();
		// Removes the "[喵会玩]" expression from the second set.
		for (int i = 0; i < item2.localSmileyDatas.size(); i++) {
			if("[喵会玩]".equals(item2.localSmileyDatas.get(i).resName))
				item2.localSmileyDatas.remove(i);
		}
		item2.bottomIconId = R.drawable.comment_page_bm_choose_btn;
		info.SmileyInfos.add(item2);
		// Both sets are added in order: custom first, then bm; the second argument is passed as
		// null.
		smiley.setData(info, null);
	}

	@Override
	public void onClose() {
		// Calls stopAll on the DnImg created in init before the base page closes.
		if(mDnImg != null){
			mDnImg.stopAll();
		}
		super.onClose();
	}
}
