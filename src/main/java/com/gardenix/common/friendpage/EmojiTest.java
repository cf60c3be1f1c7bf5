/*
 * Test screen that shows a GIF smiley picker below a list, text field and button inflated from
 * R.layout.emoji_test. Choosing a smiley appends its resName to the shared string list. The button
 * appends the edit text's contents and then clears it; in both cases the adapter is notified. Each
 * list row is a GifItem that looks up a GIF resource for its string through SmileyParser and loads
 * it with the page-wide GifLoader, which onClose stops.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Color;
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

import com.garnefen.circle.R;
import com.gardenix.common.emoji.EmojiInfo;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.gifview.GifLoader;
import com.gardenix.common.gifview.GifResource;
import com.gardenix.common.gifview.GifView;
import com.gardenix.framework.BasePage;

import java.util.ArrayList;
import java.util.List;

public class EmojiTest extends BasePage{
	private ListView lv;
	private ListViewAdapter adapter;
	private EmojiSmileyPage esp;
	private GifSmileyPage gsp;
	private Button btn;
	private EditText et;
	private List<String> list = new ArrayList<String>();
	SmileyParser parser = new SmileyParser(getContext());

	public EmojiTest(Context context) {
		super(context);
		init(context);
		this.setBackgroundColor(Color.WHITE);
	}

	private void init(Context context){
		LinearLayout llayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.emoji_test, null);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(llayout,p1);
		lv = (ListView) llayout.findViewById(R.id.lvTest);
		btn = (Button) llayout.findViewById(R.id.btnTest);
		et = (EditText) llayout.findViewById(R.id.etTest);
		gsp = new GifSmileyPage(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		llayout.addView(gsp,p);
		adapter = new ListViewAdapter(list);
		lv.setAdapter(adapter);
		gsp.setOnItemChooseListener(new OnSmileyItemChooseListener() {
			
			@Override
			public void onItemChoose(EmojiInfo info) {
				list.add(info.resName);
				adapter.notifyDataSetChanged();
			}

			// The delete callback is empty, so only smiley picks and the button change the list.
			@Override
			public void onClickDel() {
			}
		});
		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.add(et.getText().toString());
				adapter.notifyDataSetChanged();
				et.setText("");
			}});
	}

	/**
	 * One loader is shared by all rows, so onClose can stop every load in one call.
	 */
	private GifLoader mGifLoader = new GifLoader();
	@Override
	public void onClose() {
		mGifLoader.stopAll();
		super.onClose();
	}
	
	private class GifItem extends GifView {
		private GifResource mGifRes;
		private int mRes = -1;
		public GifItem(Context context) {
			super(context);
		}
		
		public void setImageResource(int resId) {
			// Passing the same id again does nothing. A new id stops the previous load and clears
			// the shown GIF before the new load starts.
			if (mRes != resId) {
				mRes = resId;
				if (mGifRes != null) {
					mGifLoader.stop(mGifRes);
				}
				this.setGifResource(null);
				mGifRes = mGifLoader.loadGif(this.getResources(), resId, 2, new GifLoader.GifLoaderListener() {
					@Override
					public void onFirstFrame(GifResource gifRes) {
						// Rows are recycled, so a first frame is applied only if it belongs to the
						// id this view currently wants; a late frame from an earlier load is
						// dropped.
						if (gifRes != null && gifRes.resId == mRes) {
							setGifResource(gifRes);
						}
					}
					@Override
					public void onFinish(GifResource gifRes) {
						
					}
				});
			}
		}
	}
	class ListViewAdapter extends BaseAdapter {
		private List<String> data;

		public ListViewAdapter(List<String> s){
			data = s;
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
				AbsListView.LayoutParams p = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				gv.setLayoutParams(p);
				// play is started once, when the row is created; reused rows only swap their
				// resource.
				gv.play();
				convertView = gv;
			}
			// Strings for which getGifResId returns 0 skip setImageResource.
			if(parser.getGifResId(data.get(position))!= 0)
				((GifItem)convertView).setImageResource(parser.getGifResId(data.get(position)));
			return convertView;
		}

	}
}
