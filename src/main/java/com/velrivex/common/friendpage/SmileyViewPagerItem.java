/*
 * Shows one page of smiley emoji as a four-column grid on a light background. Emoji lists come in
 * through setData, which appends, or setSmileys, which clears first. Both pass through loadData
 * into localSmileyDatas, the same list object the GridViewAdapter reads, and then notify the
 * adapter. The adapter draws each entry in a SmileyItem: the delete entry as a button background,
 * any other entry as a bitmap from the adapter's own SmileyImageBuilder. A tap is sent to the
 * OnSmileyItemChooseListener, as onClickDel for the delete entry and onItemChoose for the rest,
 * and closeBuilder clears that builder's cache.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情数据提供 ViewPager 每一页
 * @ClassName: SmileyViewPagerItem
 */
public class SmileyViewPagerItem extends FrameLayout {

	private GridView mGridView;
	private SmileyImageBuilder mBuilder;
	private GridViewAdapter mAdapter;
	private OnSmileyItemChooseListener listener;
	
	/**
	 * rowCount sets the grid's column count; with lineCount 2 the page size works out to 4 * 2 =
	 * 8.
	 */
	private int rowCount = 4;
	private int lineCount = 2;
	private int pageSize = lineCount*rowCount;
	
	private PageDataInfo.SmileyInfo mSmileyInfo;
	
	/**
	 * The adapter holds this same list, so adding to it and then notifying changes what the grid
	 * shows; it must stay an ArrayList because the adapter casts it.
	 */
	private List<EmojiInfo> localSmileyDatas = new ArrayList<EmojiInfo>();
	
	public SmileyViewPagerItem(Context context) {
		this(context, null);
	}

	public SmileyViewPagerItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmileyViewPagerItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	
	public void setData(List<EmojiInfo> smileyInfo,
			SmileyImageBuilder builder){
		// A null list is ignored completely, so mBuilder also keeps its old value.
		if(smileyInfo!=null){
			mBuilder = builder;
			loadData(smileyInfo);
		}
	}
	
	/**
	 * Replaces the page's smileys (setData appends): a recycled page shows only the new ones.
	 */
	public void setSmileys(List<EmojiInfo> smileys, SmileyImageBuilder builder){
		mBuilder = builder;
		localSmileyDatas.clear();
		// Notifying straight after the clear empties the grid even when smileys is null or empty,
		// because loadData does nothing for an empty list.
		mAdapter.notifyDataSetChanged();
		if(smileys!=null){
			loadData(smileys);
		}
	}

	private void init(Context context){
		setBackgroundColor(0xfffafafa);
		setPadding(0, Utils.getRealPixel(30), 0, 0);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		mGridView = new GridView(getContext());

		mAdapter = new GridViewAdapter(getContext(),localSmileyDatas);
		mGridView.setAdapter(mAdapter);

		// The number of columns comes from rowCount, so each row has 4 cells.
		mGridView.setNumColumns(rowCount);
		
		mGridView.setHorizontalSpacing(Utils.getRealPixel(38));
		mGridView.setVerticalSpacing(Utils.getRealPixel(48));
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setBackgroundColor(0x00000000);
		mGridView.setSelector(R.drawable.list_items_selecter);
		mGridView.setOnItemClickListener(mOnItemClickListener);

		
		addView(mGridView, params);
		
	}
	
	/**
	 * An entry whose resName equals this is drawn as the delete button and reported through
	 * onClickDel instead of onItemChoose.
	 */
	private static final String EMOJI_DEL_RESNAME="delEmojiBtn";
	/**
	 * 表情itemView
	 * @ClassName: SmileyItem
	 *
	 */
	class SmileyItem extends RelativeLayout
	{
		private Handler handler = new Handler();
		public EmojiInfo mEmojiInfo;
		private ImageView iv;
		
		public SmileyItem(Context context) {
			super(context);
			initItem(context);
		}
		
		private void initItem(Context context){
			setBackgroundColor(0xfffafafa);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel(120), 
					Utils.getRealPixel(120));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			iv = new ImageView(context);
			addView(iv,params);
			
		}
		
		public void setItemInfo(EmojiInfo emojiInfo, SmileyImageBuilder builder) {
			mEmojiInfo = emojiInfo;
			// Both image and background are cleared first because a recycled item still shows the
			// previous emoji; a null entry or a zero resId stays blank.
			iv.setImageBitmap(null);
			iv.setBackgroundResource(0);
			// The delete entry needs a nonzero resId and the matching resName; any other nonzero
			// resId is decoded through the builder at size 140.
			if(emojiInfo!=null&&emojiInfo.resId!=0&&emojiInfo.resName.equals(EMOJI_DEL_RESNAME)){
				iv.setBackgroundResource(R.drawable.emoji_del_btn);
			} else if(emojiInfo!=null&&emojiInfo.resId!=0){
				Bitmap bmp = builder.getBitmap(emojiInfo.resId,140);
				iv.setImageBitmap(bmp);
			}
		}
		
		/**
		 * Reads only the bounds first, then decodes as RGB_565 and halves both sides when the
		 * larger one exceeds length; for example 300x200 with length 140 decodes to 150x100.
		 */
		public Bitmap getMaxLengthOfSource(int id,int length){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), id, opt);

			opt.inDither=false; /*不进行图片抖动处理*/
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			int max = opt.outWidth>opt.outHeight?opt.outWidth:opt.outHeight;

			opt.inJustDecodeBounds = false;
			if(max>length){
				opt.inSampleSize = 2;
			}
			return BitmapFactory.decodeResource(getResources(), id, opt);
		}
	}

	/**
	 * The list must not be null; an empty list skips the notify.
	 */
	public void loadData(List<EmojiInfo> list){
	/*设置小表情数据*/
		if(list.size()>0)
		{
			localSmileyDatas.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	
	public void setOnItemChooseListener(OnSmileyItemChooseListener listener){
		this.listener = listener;
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps are ignored until a listener is set; the cast works because getView only ever
			// makes SmileyItem views.
			if(listener!=null){
				SmileyItem item = (SmileyItem)view;
				//点击到了删除按钮
				EmojiInfo emojiInfo = item.mEmojiInfo;
				if(emojiInfo!=null){
					if(EMOJI_DEL_RESNAME.equals(emojiInfo.resName)){
						listener.onClickDel();
					}else{
						listener.onItemChoose(emojiInfo);
					}
				}
			}
		}
	};
	
	public void closeBuilder(){

		if(mAdapter!=null){
			mAdapter.closeBuilder();
		}
	}
	private class GridViewAdapter extends BaseAdapter
	{
		ArrayList<EmojiInfo> AdapterList;
		public GridViewAdapter(Context context, List<EmojiInfo> arrayList)
		{
			// Holds the caller's list object itself, not a copy, so the caller must pass an
			// ArrayList.
			AdapterList = (ArrayList<EmojiInfo>) arrayList;
			builder =  new SmileyImageBuilder(context);
		}
		@Override
		public int getCount() {
			return AdapterList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position index, not the EmojiInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Null observers are dropped here instead of being passed to BaseAdapter.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
		SmileyImageBuilder builder = null;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new SmileyItem is built only when there is no view to recycle; a recycled one is
			// rebound through setItemInfo.
			if(convertView==null){
				convertView = new SmileyItem(getContext());
			}
			((SmileyItem)convertView).setItemInfo(AdapterList.get(position), builder);
			return convertView;
		}
		
		public void closeBuilder(){
			// Clears the cache of the builder created in the constructor, the one getView hands to
			// every item.
			builder.clearCache();
		}
	}
}
