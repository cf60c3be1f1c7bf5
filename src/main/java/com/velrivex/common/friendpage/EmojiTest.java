/*
 * Test page that puts a GifSmileyPage below a list inflated from the emoji_test layout. Each
 * chosen smiley's resName, or the text submitted with the button, is appended to the shared list
 * and the adapter refreshed. Rows are GifItem views that play the GIF SmileyParser maps the string
 * to, loaded through the page's GifLoader, which onClose stops.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.gifview.GifResource;
import com.velrivex.common.gifview.GifView;
import com.velrivex.framework.BasePage;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情测试页面
 * 
 */
public class EmojiTest extends BasePage{
	
	private EditText et;
	private Button btn;
	private ListView lv;
	private List<String> list = new ArrayList<String>();
	
	private EmojiSmileyPage esp;
	private GifSmileyPage gsp;
	private ListViewAdapter adapter;
	
	/**
	 * Field initializers run after super(context) returns and before init, so the parser exists
	 * when rows are bound.
	 */
	SmileyParser parser = new SmileyParser(getContext());
	
    public EmojiTest(Context context) {
		super(context);
		
		init(context);
		setBackgroundColor(0xffffffff);
	}
	
    
    private void init(Context context){
		//测试GifSmileyPage
		LinearLayout llayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.emoji_test, null);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(llayout, p1);
		
		lv = (ListView) llayout.findViewById(R.id.lvTest);
		btn = (Button) llayout.findViewById(R.id.btnTest);
		et = (EditText) llayout.findViewById(R.id.etTest);
		gsp = new GifSmileyPage(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llayout.addView(gsp, p);
		
		adapter = new ListViewAdapter(list);
		lv.setAdapter(adapter);
		gsp.setOnItemChooseListener(new OnSmileyItemChooseListener() {
			
			@Override
			public void onItemChoose(EmojiInfo name) {
				list.add(name.resName);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onClickDel() {
				
			}
		});
		
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				list.add(et.getText().toString());
				adapter.notifyDataSetChanged();
				et.setText("");
			}
		});
    }
    
	@Override
	public void onClose() {
		mGifLoader.stopAll();
		super.onClose();
	}
    
    /**
     * Although declared after onClose, it is initialized with the other fields before the
     * constructor body, so init and GifItem can use it.
     */
    private GifLoader mGifLoader = new GifLoader();
	
	///////////////////////////////////////////////////////////////////////
	
	class ListViewAdapter extends BaseAdapter{

		private List<String> data;
		
		public ListViewAdapter(List<String> items) {
			this.data = items;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				GifItem gv = new GifItem(getContext());
				AbsListView.LayoutParams p = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
				gv.setLayoutParams(p);
				// Playback starts only when a row view is first created; recycled rows are just
				// given a new resource.
				gv.play();
				convertView = gv;
			}

			// Strings with no GIF mapping, id 0, leave the row's current resource unchanged.
			if(parser.getGifResId(data.get(position)) != 0 ){
				((GifItem)convertView).setImageResource(parser.getGifResId(data.get(position)));
			}

			return convertView;
		}
	}
    
	private class GifItem extends GifView {
		private int mRes = -1;
		private GifResource mGifRes;
		public GifItem(Context context) {
			super(context);
		}

		public void setImageResource(int resId) {
			// mRes starts at -1, so the first call always loads; binding the same id again skips
			// the reload.
			if (mRes != resId) {
				mRes = resId;
				if (mGifRes != null) {
					mGifLoader.stop(mGifRes);
				}
				setGifResource(null);
				mGifRes = mGifLoader.loadGif(getResources(), resId, 2,
						new GifLoader.GifLoaderListener() {
							public void onFinish(GifResource gifRes) {
							}

							public void onFirstFrame(GifResource gifRes) {
								// Drops late callbacks: if the row was rebound to another id
								// before this frame arrived, gifRes.resId no longer matches mRes.
								if (gifRes != null && gifRes.resId == mRes) {
									setGifResource(gifRes);
								}
							}
						});
			}
		}
	}

}
