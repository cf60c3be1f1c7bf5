/*
 * Edits rich content as a vertical list of text and image blocks inside a scroll view. Content
 * arrives as a UBB string, a list of rich objects or a JSON array and is held in mRichObjs. Every
 * change goes through update(), which merges, splits and pads that list and then rebuilds one
 * EditText or image control per entry in mContainer. Text watchers write typing back into the same
 * entries, so getRichObjs() and getImages() read the live list. Image controls hold bitmaps only
 * while they are visible: scroll and layout callbacks switch them, local files are decoded on one
 * background thread, and results are posted back through the handler.
 */
package com.velrivex.common.richtextview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.velrivex.common.photopicker.PhotoPickerPage;
import com.velrivex.ctrls.ChoicePage;
import com.velrivex.framework.IPage;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichEditView extends ScrollView {
	
	/**
	 * Ordered model of the content, where type 0 entries are text blocks and type 1 entries are
	 * images. Each built control carries its entry as its tag, so controls and entries are matched
	 * by object identity.
	 */
	private ArrayList<RichEditObject> mRichObjs = new ArrayList<RichEditObject>();
	/**
	 * Downloader for image URLs. stopLoading() stops every download it has running.
	 */
	private DnImg mDnImg = new DnImg();
	private LinearLayout mContainer = null;
	private ViewTreeObserver mViewTreeObserver;
	/**
	 * Image controls of the current build, scanned by updateImgCtrls to show or hide them. The
	 * list is cleared on every rebuild.
	 */
	private ArrayList<RichImgCtrl> mImgCtrls = new ArrayList<RichImgCtrl>();
	/**
	 * Created on the constructing thread. Decoded bitmaps and the delayed scrolls are posted back
	 * through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * A single worker, so local decodes run one at a time in submission order.
	 */
	private ExecutorService mThreadPool = null;
	
	/**
	 * Cap applied to each text block's EditText on its own, not to the total length of the
	 * content.
	 */
	private int mMaxChar = 5000;
	
	/**
	 * Hint shown in the last text block when that block is the only entry.
	 */
	private String mTipsText = "添加图片和文字";
	
	/**
	 * Registered on the window's decor view tree, so scrolling of outer containers also rechecks
	 * image visibility, not only this view's own scrolling.
	 */
	private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener =
	   new ViewTreeObserver.OnScrollChangedListener() {
	   
	   @Override
	   public void onScrollChanged() {
		   updateImgCtrls(getScrollY());
	   }
	};
	
	private View.OnClickListener mOnImgClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showImgMenu((RichImgCtrl)v);
		}
	};

	public RichEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		intialize(context);
	}
	
	public RichEditView(Context context) {
		super(context);
		
		intialize(context);
	}
	
	/**
	 * A ScrollView takes a single direct child, so every block goes into mContainer. The Context
	 * must be an Activity, because the tree observer is taken from its window.
	 */
	private void intialize(Context context) {
		
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		
		mContainer = new LinearLayout(context);
		addView(mContainer);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		
		mThreadPool = Executors.newFixedThreadPool(1);
		
		// onAttachedToWindow replaces this observer, and only the replacement gets the scroll
		// listener.
		mViewTreeObserver = ((Activity)getContext()).getWindow().getDecorView().getViewTreeObserver();
	}
	
	public void setMaxChar(int count) {
		mMaxChar = count;
	}
	
	/**
	 * Replaces all content with the parsed objects, each copied into a RichEditObject, and then
	 * rebuilds. If the parser yields null, the content becomes empty, and update() turns that into
	 * a single hinted text block.
	 */
	public void setUBBString(String ubbString) {
		mRichObjs.clear();
		
		UBBParser parser = new UBBParser();
		parser.parse(ubbString);
		ArrayList<RichObject> objs = parser.getRichObjects();
		if (objs != null) {
			for (int i = 0; i < objs.size(); i++) {
				RichObject r = objs.get(i);
				mRichObjs.add(new RichEditObject(r));
			}
		}
		
		update();
	}
	
	public void setTipsText(String text) {
		mTipsText = text;
	}
	
	/**
	 * Same as setUBBString but starts from ready-made objects. Copying them means later typing
	 * changes the editor's objects, not the caller's.
	 */
	public void setRichObjects(ArrayList<RichObject> richObjs) {
		mRichObjs.clear();
		
		ArrayList<RichObject> objs = richObjs;
		if (objs != null) {
			for (int i = 0; i < objs.size(); i++) {
				RichObject r = objs.get(i);
				mRichObjs.add(new RichEditObject(r));
			}
		}
		
		update();
	}
	
	/**
	 * Each element becomes one block. A "type" of "image" makes an image whose "content" is its
	 * URL, any other type makes text, and a missing type keeps the default. A null array leaves
	 * the content unchanged. A JSONException ends the loop before update(), so the list keeps only
	 * the elements read so far and the old controls stay on screen.
	 */
	public void setJSONArrayData(JSONArray arr) {
		if (arr != null) {
			mRichObjs.clear();
			
			try {
				for (int i = 0; i < arr.length(); i++) {
					RichEditObject editObj = new RichEditObject();
					JSONObject obj = arr.getJSONObject(i);
					if (obj.has("type")) {
						if (obj.getString("type").equals("image")) {
							editObj.type = 1;
						}
						else {
							editObj.type = 0;
						}
					}
					if (obj.has("content")) {
						editObj.string = obj.getString("content");
					}
					mRichObjs.add(editObj);
				}
				
				update();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Sets the entry's URL and shows localImg in its control, which it finds by tag identity. A
	 * pos at or past the end does nothing, and a negative pos is clamped to 0. The control
	 * displays the file only while it is showing.
	 */
	public void replaceImage(int pos, String url, String localImg) {
		if (pos < mRichObjs.size()) {
			if (pos < 0) {
				pos = 0;
			}
			RichEditObject r = mRichObjs.get(pos);
			r.string = url;
			
			int count = mContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = mContainer.getChildAt(i);
				if (v.getTag() == r) {
					RichImgCtrl imgCtrl = (RichImgCtrl)v;
					imgCtrl.setLocalImage(localImg);
					
					break;
				}
			}
		}
	}
	
	/**
	 * Appends at the end, then scrolls to the bottom twice. The 100 ms pass follows the rebuild's
	 * layout, and the 500 ms pass catches controls that grew once their bitmaps arrived.
	 */
	public void addImage(String[] urls, String[] imgs) {
		addImage(urls, imgs, mRichObjs.size());
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollTo(0, mContainer.getHeight());
			}
		}, 100);
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollTo(0, mContainer.getHeight());
			}
		}, 500);
	}
	
	/**
	 * Inserts the images as a run starting at pos. For example, with 3 entries, pos 1 and two
	 * URLs, the images land at indices 1 and 2 and the old entries move to 0, 3 and 4. A pos above
	 * the size is ignored, and a pos equal to the size appends. imgs needs at least as many
	 * elements as urls.
	 */
	public void addImage(String[] urls, String[] imgs, int pos) {
		
		if (pos > mRichObjs.size()) {
			return;
		}
		if (pos < 0) {
			pos = 0;
		}
		for (int i = 0; i < urls.length; i++) {
			RichEditObject r = new RichEditObject();
			r.type = 1;
			r.localImg = imgs[i];
			r.string = urls[i];
			if (pos+i < mRichObjs.size()) {
				mRichObjs.add(pos+i, r);
			}
			else {
				mRichObjs.add(r);
			}
		}
		
		update();
	}
	
	/**
	 * The keyboard is hidden before the picker pops up. Only the first chosen image is used, and
	 * it is appended with a local path and no URL.
	 */
	public void addImage() {
		final PhotoPickerPage page = new PhotoPickerPage(getContext());
		page.setMode(0);
		page.setOnChooseListener(new PhotoPickerPage.OnChooseImageListener() {
			
			@Override
			public void onChoose(String[] imgs) {
				AppContext.close(page);
				
				if (imgs != null && imgs.length > 0) {
					RichEditObject r = new RichEditObject();
					r.type = 1;
					r.localImg = imgs[0];
					
					mRichObjs.add(r);
					
					update();
					
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							scrollTo(0, mContainer.getHeight());
						}
					}, 100);
					
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							scrollTo(0, mContainer.getHeight());
						}
					}, 500);
				}
				
			}
		});
		
		Utils.hideInput((Activity)getContext());
		AppContext.popup(page);
		
	}
	
	public void setInsertClickListener(OnInsertClickListener l) {
		mInsertClickListener = l;
	}
	
	public void setReplaceClickListener(OnReplaceClickListener l) {
		mOnReplaceClickListener = l;
	}
	
	/**
	 * Returns the live entries, in order, whose string is non-empty. This leaves out the empty
	 * text blocks padded in by update() and picker images that have only a local path.
	 */
	public ArrayList<RichObject> getRichObjs() {
		ArrayList<RichObject> richObjs = new ArrayList<RichObject>();
		for (int i = 0; i < mRichObjs.size(); i++) {
			RichObject r = mRichObjs.get(i);
			if (r.string != null && r.string.length() > 0) {
				richObjs.add(r);
			}
		}
		
		return richObjs;
	}
	
	/**
	 * Lists the string of every image entry in order, which can include null for picker images,
	 * and returns null when there are none.
	 */
	public String[] getImages() {
		if (mRichObjs != null && mRichObjs.size() > 0) {
			ArrayList<String> urls = new ArrayList<>();
			for (int i = 0, size = mRichObjs.size(); i < size; i++) {
				RichObject r = mRichObjs.get(i);
				if (r.type == 1) {
					urls.add(r.string);
				}
			}
			
			if (urls.size() > 0) {
				return urls.toArray(new String[urls.size()]);
			}
		}
		
		return null;
	}
	
	public void stopLoading() {
		mDnImg.stopAll();
	}
	
	/**
	 * Normalizes mRichObjs in place and rebuilds every control; each change of content ends here.
	 * The passes are: merge adjacent same-styled text, drop tip blocks, separate consecutive
	 * images with empty text, group by type and alignment while trimming line breaks around
	 * images, collapse each text group, pad the ends with text, and build controls.
	 */
	private void update() {
		
		if (mRichObjs != null) {
			ArrayList<ArrayList<RichEditObject>> splits = new ArrayList<ArrayList<RichEditObject>>();
			ArrayList<RichEditObject> group = new ArrayList<RichEditObject>();
			if (mRichObjs.size() > 0) {
				RichEditObject l = null;
				int size = mRichObjs.size();
				for (int i = 0; i < size; i++) {
					RichEditObject r = mRichObjs.get(i);
					// Adjacent text entries with all eight style fields equal are concatenated
					// into the earlier one, and the later one is removed. i and size step back so
					// the next element, now at the same index, is not skipped.
					if (l != null && r.type == l.type) {
						if (r.type == 0) {
							if (r.align == l.align
									&& r.size == l.size
									&& r.italic == l.italic
									&& r.bold == l.bold
									&& r.strikeOut == l.strikeOut
									&& r.underLine == l.underLine
									&& r.color == l.color
									&& r.bgClr == l.bgClr) {
								l.string += r.string;
								mRichObjs.remove(i);
								i--;
								size--;
							}
						}
					}
					l = r;
				}
				size = mRichObjs.size();
				for (int i = 0; i < size; i++) {
					RichEditObject r = mRichObjs.get(i);
					// Entries flagged isTips are removed before grouping.
					if (r.type == 0 && r.isTips) {
						mRichObjs.remove(i);
						i--;
						size--;
					}
				}
				
				l = null;
				for (int i = 0; i < mRichObjs.size(); i++) {
					RichEditObject r = mRichObjs.get(i);
					// Two images in a row get an empty text block between them, so [img, img]
					// becomes [img, "", img]. The extra i++ moves past the inserted block back
					// onto r.
					if (l != null && l.type == r.type) {
						if (l.type == 1) {
							RichEditObject richObj = new RichEditObject();
							richObj.type = 0;
							richObj.string = "";
							mRichObjs.add(i, richObj);
							i++;
						}
					}
					
					l = r;
				}
				// A new group starts whenever the type or alignment changes. Text entries with the
				// same alignment share a group even if their styles differ.
				int lastType = mRichObjs.get(0).type;
				int lastAlign = mRichObjs.get(0).align;
				size = mRichObjs.size();
				for (int i = 0; i < size; i++) {
					RichEditObject r = mRichObjs.get(i);
					if (r.type != lastType || r.align != lastAlign) {
						splits.add(group);
						group = new ArrayList<RichEditObject>();
						lastType = r.type;
						lastAlign = r.align;
					}
					
					// One leading line break is removed from the text block after an image, and
					// one trailing line break from the block before it. For example, "abc\r\n"
					// before an image becomes "abc".
					if (r.type == 1) {
						RichEditObject n;
						if (i + 1 < size) {
							n = mRichObjs.get(i+1);
							if (n.type == 0) {
								if (n.string != null) {
									if (n.string.startsWith("\r\n") ||
										n.string.startsWith("\n")) {
										if (n.string.startsWith("\r\n")) {
											n.string = n.string.substring(2);
										}
										else if (n.string.startsWith("\n")) {
											n.string = n.string.substring(1);
										}
									}
								}
							}
						}
						if (i - 1 >= 0) {
							n = mRichObjs.get(i-1);
							if (n.type == 0) {
								if (n.string != null) {
									if (n.string.endsWith("\r\n") ||
										n.string.endsWith("\n")) {
										if (n.string.endsWith("\r\n")) {
											n.string = n.string.substring(0, n.string.length()-2);
										}
										else if (n.string.endsWith("\n")) {
											n.string = n.string.substring(0, n.string.length()-1);
										}
									}
								}
							}
						}
					}
					
					group.add(r);
				}
				splits.add(group);
			}
			
			// The list is rebuilt from the groups. A text group collapses into its first entry,
			// keeping that entry's style. It is kept if its string is non-null and it is not a
			// tip, or if it is an inserted block. Its hint survives only when isInsert is set.
			mRichObjs.clear();
			
			for (int i = 0; i < splits.size(); i++) {
				ArrayList<RichEditObject> groupItems = splits.get(i);
				RichEditObject r = groupItems.get(0);
				if (r.type == 0) {
					for (int j = 1; j < groupItems.size(); j++) {
						r.string += groupItems.get(j).string;
					}
					if (r.string != null) {
						if (!r.isTips ||
							r.isInsert) {
							mRichObjs.add(r);
						}
					}
					r.isTips = false;
					if (!r.isInsert) {
						r.hint = null;
					}
				}
				else {
					mRichObjs.addAll(groupItems);
				}
			}
			
			mContainer.removeAllViews();
			mImgCtrls.clear();
			
			// The first and last entries are forced to be text, so there is always a place to type
			// before the first image and after the last one. Empty content gets a single text
			// block.
			if (mRichObjs.size() > 0) {
				RichEditObject r = mRichObjs.get(0);
				if (r.type != 0) {
					r = new RichEditObject();
					r.type = 0;
					mRichObjs.add(0, r);
				}
			}
			else {
				RichEditObject r = new RichEditObject();
				r.type = 0;
				mRichObjs.add(r);
			}
			if (mRichObjs.size() > 0) {
				RichEditObject r = mRichObjs.get(mRichObjs.size()-1);
				if (r.type != 0) {
					r = new RichEditObject();
					r.type = 0;
					mRichObjs.add(r);
				}
				// The last text block's hint is mTipsText when it is the only entry, and a prompt
				// to continue typing otherwise.
				if (mRichObjs.size() > 1) {
					r.hint = "在此继续输入文字";
				}
				else {
					r.hint = mTipsText;
				}
			}
			
			// Controls are built in list order, and each one gets the previous entry so it can
			// choose its top margin.
			RichObject lst = null;
			for (RichEditObject r : mRichObjs) {
				
				buildCtrl(r, mContainer, lst);
				lst = r;
			}
		}
	}

	/**
	 * These listeners get only the index of the tapped image in mRichObjs. Replacing or inserting
	 * is left to them, for example through replaceImage or addImage with that position.
	 */
	private OnInsertClickListener mInsertClickListener;
	private OnReplaceClickListener mOnReplaceClickListener;
	
	public interface OnInsertClickListener {
		public void onClick(int pos);
	}
	
	public interface OnReplaceClickListener {
		public void onClick(int pos);
	}
	
	/**
	 * Removes the listener from the same observer it was added to in onAttachedToWindow.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		mViewTreeObserver.removeOnScrollChangedListener(mOnScrollChangedListener);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The observer is fetched again at each attach, so the listener goes to the one that is
		// current then, and detach removes it from that same one.
		mViewTreeObserver = ((Activity)getContext()).getWindow().getDecorView().getViewTreeObserver();
		mViewTreeObserver.addOnScrollChangedListener(mOnScrollChangedListener);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// Handles this view's own scrolling. Scrolls of outer views arrive through
		// mOnScrollChangedListener instead.
		updateImgCtrls(t);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs after every layout, including the one after a rebuild, so images already on screen
		// load without waiting for a scroll.
		updateImgCtrls(getScrollY());
	}
	
	/**
	 * Visibility comes from getLocalVisibleRect, which reports whether any part of the control is
	 * on screen. onShow and onHide fire only when that state differs from the control's flag, so
	 * each image loads once each time it comes into view.
	 */
	private void updateImgCtrls(int t) {
		if (mImgCtrls.size() > 0) {
			int size = mImgCtrls.size();
			for (int i = 0; i < size; i++) {
				RichImgCtrl v = mImgCtrls.get(i);
				Rect r = new Rect();
				if (!v.getLocalVisibleRect(r)) {
					if (v.isShowing()) {
						v.onHide();
						System.out.println("hide:"+i);
					}
				}
				else {
					if (!v.isShowing()) {
						v.onShow();
						System.out.println("show:"+i);
					}
				}
			}
		}
	}
	
	/**
	 * Builds one control for r and appends it to container. lastObj is the previous entry and only
	 * decides the top margin. The control is first when the container has no children yet.
	 */
	private void buildCtrl(final RichEditObject r, LinearLayout container, RichObject lastObj) {
		
		boolean isFirstCtrl = false;
		if (container.getChildCount() == 0) {
			isFirstCtrl = true;
		}
		LinearLayout.LayoutParams params;
		if (r.type == 0) {
			boolean isEnd = false;
			// The last entry is recognized by identity, and only that block gets a minimum height.
			if (r == mRichObjs.get(mRichObjs.size()-1)) {
				isEnd = true;
			}
			
			final EditText tx = new EditText(getContext());
			tx.setFilters(new InputFilter[]{
					new InputFilter.LengthFilter(mMaxChar)
			});
			tx.setText(r.string);
			tx.setTextColor(r.color);
			// r.size is multiplied by Utils.sDensity and set as a pixel size.
			tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.size*Utils.sDensity);
			tx.setLineSpacing(10, 1);
			tx.setPadding(0, 0, 0, 0);
			tx.setTag(r);
			tx.setGravity(Gravity.LEFT);
			// Every edit is written back into r.string, so the model stays current without reading
			// the views.
			tx.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					r.string = s.toString();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			if (r.hint != null) {
				tx.setHint(r.hint);
			}
			tx.setBackgroundDrawable(null);
			
			if (r.align == 2) {
				tx.setGravity(Gravity.CENTER);
			}
			else if (r.align == 3) {
				tx.setGravity(Gravity.RIGHT);
			}
			
			params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT);
			
			// When the block is the only control it gets a tall minimum height (1100 via
			// getRealPixel_h). When it is last after other blocks it gets 400 via getRealPixel2.
			if (isFirstCtrl && isEnd) {
				tx.setMinHeight(Utils.getRealPixel_h(1100));
			}
			else if (isEnd){
				tx.setMinHeight(Utils.getRealPixel2(400));
			}
			
			if (r.align == 2) {
				params.gravity = Gravity.CENTER_HORIZONTAL;
			}
			else if (r.align == 3) {
				params.gravity = Gravity.RIGHT;
			}
			else {
				params.gravity = Gravity.LEFT;
			}
			// Text right after an image gets a 45 top margin, but only if its last ten characters
			// hold a visible one or it shows a hint.
			if (lastObj != null && lastObj.type == 1) {
				if (isVisibleChar(r.string) || r.hint != null) {
					params.topMargin = Utils.getRealPixel2(45);
					lastObj = null;
				}
			}
			
			container.addView(tx, params);
			
		}
		if (r.type == 1) {
			RichImgCtrl iv = new RichImgCtrl(getContext());
			iv.setBackgroundColor(0xffeeeeee);
			// FIT_XY is used when the stored size is unknown, so setImageBitmap can later fit the
			// height to the bitmap's shape. The minimum height is three quarters of the screen
			// width.
			if (r.imgW == 0 || r.imgH == 0) {
				iv.setScaleType(ScaleType.FIT_XY);
			}
			iv.setRichObj(r);
			iv.setTag(r);
			iv.setOnClickListener(mOnImgClickListener);
			mImgCtrls.add(iv);
			iv.setMinimumHeight(Utils.getScreenW()*3/4);
			
			params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT);
			if (r.align == 2) {
				params.gravity = Gravity.CENTER_HORIZONTAL;
			}
			else if (r.align == 3) {
				params.gravity = Gravity.RIGHT;
			}
			else {
				params.gravity = Gravity.LEFT;
			}

			// The top margin is 35 after text with visible characters, and 50 otherwise, except
			// for the first control.
			if (lastObj != null && lastObj.type == 0 && isVisibleChar(lastObj.string)) {
				params.topMargin = Utils.getRealPixel2(35);
			}
			else if (!isFirstCtrl) {
				params.topMargin = Utils.getRealPixel2(50);
			}
			// The stored imgW and imgH are scaled by density. showW and showH, recorded when a
			// bitmap was shown, override them, so a rebuilt control keeps its fitted size.
			if (r.imgW > 0 && r.imgH > 0) {
				params.width = (int)(r.imgW*Utils.sDensity);
				params.height = (int)(r.imgH*Utils.sDensity);
			}
			if (r.showW != 0 && r.showH != 0) {
				params.width = r.showW;
				params.height = r.showH;
			}
			container.addView(iv, params);
		}
	}
	
	/**
	 * Finds the entry before the tapped image. The fourth menu item, insert text, is offered only
	 * when that previous entry is also an image.
	 */
	private void showImgMenu(RichImgCtrl v) {
		final RichObject obj = (RichObject)v.getTag();
		if (obj != null) {
			RichEditObject l = null;
			for (int i = 0; i < mRichObjs.size(); i++) {
				RichEditObject r = mRichObjs.get(i);
				if (r == obj) {
					if (i > 0) {
						l = mRichObjs.get(i-1);
					}
					break;
				}
			}
			
			ChoicePage page = new ChoicePage(getContext());
			String[] items;
			if (l != null && l.type == 1) {
				items = new String[] {"删除图片", "替换图片", "插入图片", "插入文本"};
			}
			else {
				items = new String[] {"删除图片", "替换图片", "插入图片"};
			}
			page.setTitle("操作");
			page.setItems(items, new ChoicePage.OnChoiceClickListener() {
				
				@Override
				public void onClick(View v, int which) {
					// The clicked view is the choice page itself, closed before acting. which is 0
					// to delete, 1 to replace, 2 to insert an image and 3 to insert text.
					AppContext.close((IPage)v);
					
					if (which == 0) {
						deleteImage(obj);
					}
					else if (which == 1) {
						if (mOnReplaceClickListener != null) {
							int pos = -1;
							for (int i = 0; i < mRichObjs.size(); i++) {
								if (mRichObjs.get(i) == obj) {
									pos = i;
									break;
								}
							}
							if (pos != -1) {
								mOnReplaceClickListener.onClick(pos);
							}
						}
					}
					else if (which == 2) {
						if (mInsertClickListener != null) {
							int pos = -1;
							for (int i = 0; i < mRichObjs.size(); i++) {
								if (mRichObjs.get(i) == obj) {
									pos = i;
									break;
								}
							}
							if (pos != -1) {
								mInsertClickListener.onClick(pos);
							}	
						}
					}
					else if (which == 3) {
						int pos = -1;
						for (int i = 0; i < mRichObjs.size(); i++) {
							if (mRichObjs.get(i) == obj) {
								pos = i;
								break;
							}
						}
						if (pos != -1) {
							
							// Inserted at the image's own index, so it appears just before the
							// image. isInsert keeps the block and its hint through update() even
							// though its string is empty.
							RichEditObject r = new RichEditObject();
							r.type = 0;
							r.string = "";
							r.isInsert = true;
							r.hint = "在此输入文字";
							
							mRichObjs.add(pos, r);
							
							update();
						}	
					}
				}
			});
			AppContext.popup(page);
			
		}
	}
	
	/**
	 * Removes the image entry found by identity and rebuilds. If text blocks sit on both sides,
	 * null strings become "" and the earlier block gets "\r\n" appended, so "a", image, "b" in one
	 * alignment merges into "a\r\nb" instead of "ab".
	 */
	private void deleteImage(RichObject r) {
		if (r != null && mRichObjs.size() > 0) {
			int index = -1;
			for (int i = 0, size = mRichObjs.size(); i < size; i++) {
				if (mRichObjs.get(i) == r) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				RichObject r1 = null, r2 = null;
				if (index > 0) {
					r1 = mRichObjs.get(index-1);
				}
				if (index+1 < mRichObjs.size()) {
					r2 = mRichObjs.get(index+1);
				}
				if (r1 != null && r2 != null) {
					if (r1.type == 0 &&
						r2.type == 0) {
						if (r1.string == null) {
							r1.string = "";
						}
						if (r2.string == null) {
							r2.string = "";
						}
						r1.string += "\r\n";
					}
				}
				mRichObjs.remove(index);
				update();
			}
		}
	}
	
	/**
	 * Looks at only the last ten characters, and returns true if any of them is not a carriage
	 * return, line feed or space. For example, "abc\r\n" gives true and "abc" followed by ten
	 * spaces gives false. Tabs count as visible.
	 */
	private boolean isVisibleChar(String str) {
		if (str != null) {
			if (str.length() > 10) {
				str = str.substring(str.length()-10);
			}
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c != '\r' &&
					c != '\n' &&
					c != ' ') {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Adds editor-only state to RichObject: tip and inserted-block flags, a hint, and the size a
	 * shown bitmap was fitted to.
	 */
	private class RichEditObject extends RichObject {
		
		public boolean isTips;
		public String hint;
		public boolean isInsert;
		
		// 显示的图片大小
		public int showW = 0;
		public int showH = 0;
		
		public RichEditObject() {
			
		}
		
		/**
		 * Copies the style, image and link fields, so the editor works on its own objects.
		 */
		public RichEditObject(RichObject r) {
			align = r.align;
			bgClr = r.bgClr;
			bold = r.bold;
			color = r.color;
			imgH = r.imgH;
			imgW = r.imgW;
			italic = r.italic;
			link = r.link;
			localImg = r.localImg;
			size = r.size;
			strikeOut = r.strikeOut;
			string = r.string;
			type = r.type;
			underLine = r.underLine;
		}
		
	}
	
	/**
	 * The first decode reads only the bounds. inSampleSize is the integer ratio of the longer side
	 * to bmpSize, so a 4000 px side with bmpSize 1080 gives 3. A null config picks ARGB_8888 for
	 * PNG and RGB_565 otherwise. Both callers pass ARGB_4444.
	 */
	private Bitmap decodeAndScale(String file, int bmpSize, Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Config.ARGB_8888;
		Bitmap bmp = BitmapFactory.decodeFile(file, opts);
		
		int bigOne = (opts.outWidth > opts.outHeight) ? opts.outWidth : opts.outHeight;
		if (bigOne > bmpSize) {
			opts.inSampleSize = bigOne / bmpSize;
		}
		opts.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(file, opts);
		if (bmp != null) {
			if (config == null) {
				if (opts.outMimeType != null && opts.outMimeType.equals("image/png")) {
					config = Config.ARGB_8888;
				}
				else {
					config = Config.RGB_565;
				}
			}
			bmp = scaleBitmap(bmp, bmpSize, config, true);
		}
		
		return bmp;
	}
	
	/**
	 * With keepQuality set, a bitmap smaller than size on both sides is returned as is. Otherwise
	 * the longer side is set to size and the shape is kept: 1500x1000 with size 1080 gives
	 * 1080x720, and 1000x2000 gives 540x1080.
	 */
	private Bitmap scaleBitmap(Bitmap bmp, int size, Bitmap.Config config, boolean keepQuality) {
		
		int w = bmp.getWidth(), h = bmp.getHeight();
		
		if (!keepQuality || (w >= size || h >= size)) {
			Bitmap bitmap;
			float r = (float)w/(float)h;
			if (r < 1) {
				h = size;
				w = (int)(h*r);
			}
			else {
				w = size;
				h = (int)(w/r);
			}
			
			bitmap = scaleBitmap(bmp, w, h, config);
			
			return bitmap;
		}
		else {
			return bmp;
		}
		
	}
	
	/**
	 * Each side is at least 1, so an extreme aspect ratio rounding down to 0 still yields a valid
	 * bitmap. The drawing is filtered and anti-aliased into a new bitmap.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int w, int h, Bitmap.Config config)
	{
		if (w < 1) {
			w = 1;
		}
		if (h < 1) {
			h = 1;
		}
		final Bitmap bmp = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bmp);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), null);
		
		return bmp;
	}
	
	/**
	 * An image view tied to one entry. It holds a bitmap only between onShow and onHide.
	 */
	private class RichImgCtrl extends ImageView {
		
		private boolean mIsShowing = false;
		private RichEditObject mRichObj = null;

		public RichImgCtrl(Context context) {
			super(context);
			setScaleType(ScaleType.CENTER_CROP);
		}
		
		/**
		 * Starts a download only if the control is already showing. New controls start hidden, so
		 * their first load comes from onShow.
		 */
		public void setRichObj(RichEditObject r) {
			mRichObj = r;
			
			if (r.string != null) {
				if (mIsShowing) {
					mDnImg.dnImg(r.string, Utils.getScreenW() * 16 / 9, mDnImgListener);
				}
			}
		}
		
		/**
		 * Decodes on the calling thread, and only while the control is showing. Otherwise the path
		 * is not even recorded.
		 */
		public void setLocalImage(String localImg) {
			if (mIsShowing) {
				mRichObj.localImg = localImg;
				Bitmap bmp = decodeAndScale(localImg, Utils.getScreenW(), Config.ARGB_4444);
				setImageBitmap(bmp);
			}
		}
		
		/**
		 * A local file takes priority over the URL and is decoded on the pool, with the bitmap
		 * posted back. Downloads request a size of screen width times 16/9, so a 1080 px screen
		 * gives 1920.
		 */
		public void onShow() {
			mIsShowing = true;
			
			if (mRichObj.localImg != null && mRichObj.localImg.length() > 0) {
				mThreadPool.submit(new Runnable() {
					
					@Override
					public void run() {
						final Bitmap bmp = decodeAndScale(mRichObj.localImg, Utils.getScreenW(), Config.ARGB_4444);
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								setImageBitmap(bmp);
							}
						});
					}
				});
			}
			else if (mRichObj.string != null) {
				mDnImg.dnImg(mRichObj.string, Utils.getScreenW() * 16 / 9, mDnImgListener);
			}
		}
		
		/**
		 * Drops the bitmap so off-screen images hold no pixels.
		 */
		public void onHide() {
			mIsShowing = false;
			setImageBitmap(null);
		}
		
		/**
		 * Only FIT_XY controls that are already laid out resize. For example, a width of 1080 and
		 * an 800x600 bitmap give a height of 810. The layout width, which may be the MATCH_PARENT
		 * constant, and the new height are saved in the entry for later rebuilds.
		 */
		@Override
		public void setImageBitmap(Bitmap bmp) {
			super.setImageBitmap(bmp);
			
			if (bmp != null) {
				ImageView.ScaleType st = getScaleType();
				if (st == ScaleType.FIT_XY) {
					if (getWidth() > 0) {
						ViewGroup.LayoutParams params = getLayoutParams();
						params.height = getWidth() * bmp.getHeight() / bmp.getWidth();
						
						mRichObj.showW = params.width;
						mRichObj.showH = params.height;
						
						if (getParent() != null) {
							getParent().requestLayout();
						}
					}
				}
			}
		}
		
		public boolean isShowing() {
			return mIsShowing;
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		/**
		 * A bitmap is applied only if the URL still matches the entry and the control is still
		 * showing. The downloaded file becomes localImg, so the next onShow decodes that file
		 * instead of downloading again.
		 */
		private DnImg.OnDnImgListener mDnImgListener = new DnImg.OnDnImgListener() {
			
			@Override
			public void onProgress(String url, int downloadedSize, int totalSize) {
				
			}
			
			@Override
			public void onFinish(String url, String file, Bitmap bmp) {
				if (mRichObj.string != null) {
					if (url.equals(mRichObj.string) && mIsShowing) {
						mRichObj.localImg = file;
						setImageBitmap(bmp);
					}
				}
			}
		};
	}
}
