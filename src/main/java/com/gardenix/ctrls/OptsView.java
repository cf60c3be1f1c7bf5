/*
 * Drop-down panel that lets the user drill through a tree of PageDataInfo.OptionInfo nodes, pick
 * answers, and report the picks to an OnSelectListener. setOptions moves each node's isSelect
 * flags into its answers list and pushes the root onto mItemStack, which holds the path from the
 * root to the level on screen. buildOptions fills the scrolling list with one OptionItem row per
 * child of the top node. Tapping a row with children pushes it; tapping a leaf adds it to the top
 * node's answers, ending the level at once when subType is 1 and toggling it when subType is 2.
 * The close button pops one level and restores its answers, while the ok button and single-choice
 * picks call prev, which unwinds to the nearest subType 2 ancestor or flattens all answers through
 * finish.
 */
package com.gardenix.ctrls;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.utils.AnimationHelper;
import com.gardenix.utils.Utils;

import java.util.ArrayList;

public class OptsView extends RelativeLayout{

	/**
	 * One list row bound to one OptionInfo: the title on the left, and a summary of chosen answers
	 * plus an arrow on the right when the node has children.
	 */
	private class OptionItem extends RelativeLayout {

		private ImageView mArrow;
		private TextView mTitle;
		private TextView mText;
		private View mBottomLine;
		private PageDataInfo.OptionInfo mFilterItem;
		/**
		 * Remembered so that setCenterMode, which runs before the highlight is applied, colours
		 * the title consistently.
		 */
		private boolean mHighlight = false;
		private boolean mCenterMode = false;
		
		public OptionItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initialize(context);
		}

		public OptionItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public OptionItem(Context context) {
			super(context);
			initialize(context);
		}

		/**
		 * The pressed and normal backgrounds come from Utils.newSelector, and all sizes are scaled
		 * through Utils.getRealPixel2.
		 */
		private void initialize(Context context) {
			setBackgroundDrawable(Utils.newSelector(context, new ColorDrawable(0xfffafafa),
					new ColorDrawable(0xffe6e6e6)));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = Utils.getRealPixel2(30);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			mTitle = new TextView(context);
			// The fixed ids 1 and 5 exist only so the summary text can be placed with RIGHT_OF and
			// LEFT_OF rules between the title and the arrow.
			mTitle.setId(1);
			mTitle.setTextColor(0xff333333);
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			addView(mTitle, params);

			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.rightMargin = Utils.getRealPixel2(30);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			mArrow = new ImageView(context);
			mArrow.setId(5);
			mArrow.setImageResource(R.drawable.framework_arrow_right_gray);
			addView(mArrow, params);
			
			// The summary is given a fixed scaled width of 400, is single-line and ellipsized, so
			// long answer paths are cut off at the end.
			params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(400), LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.LEFT_OF, mArrow.getId());
			params.addRule(RelativeLayout.RIGHT_OF, mTitle.getId());
			params.rightMargin = Utils.getRealPixel2(20);
			params.leftMargin = Utils.getRealPixel2(30);
			mText = new TextView(context);
			mText.setGravity(Gravity.RIGHT);
			mText.setTextColor(0xff333333);
			mText.setHintTextColor(0xff333333);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			mText.setSingleLine();
			mText.setEllipsize(TextUtils.TruncateAt.END);
			addView(mText, params);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(1));
			params.addRule(ALIGN_PARENT_BOTTOM);
			mBottomLine = new View(getContext());
			mBottomLine.setBackgroundColor(0xffdddddd);
			addView(mBottomLine, params);
		}
		
		/**
		 * Used when no sibling has children: the row is rebuilt with only a centred title and the
		 * bottom line, so the arrow and summary never appear, and highlighting then colours the
		 * title instead of the summary.
		 */
		public void setCenterMode() {
			mCenterMode = true;
			removeAllViews();
			
			RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(mTitle, params);
			mTitle.setTextColor(mHighlight ? 0xffff6a6e : 0xff333333);
			
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(1));
            params.addRule(ALIGN_PARENT_BOTTOM);
            addView(mBottomLine, params);
		}
		
		public void hideBottomLine() {
			mBottomLine.setVisibility(View.GONE);
		}
		
		/**
		 * The arrow and summary are shown only for nodes with at least one sub-item; leaf rows
		 * show just the title.
		 */
		public void setItemInfo(PageDataInfo.OptionInfo item, boolean multiSel) {
			mFilterItem = item;
			mTitle.setText(item.title);
			mText.setText(buildText(item));
            if (item.subItems != null && item.subItems.size() != 0) {
            	mArrow.setVisibility(View.VISIBLE);
            	mText.setVisibility(View.VISIBLE);
            } else {
            	mArrow.setVisibility(View.GONE);
            	mText.setVisibility(View.GONE);
            }
		}
		
		/**
		 * In normal mode only the summary text turns red when highlighted; in centre mode the
		 * title does.
		 */
		private void setHighlight(boolean highlight) {
			mHighlight = highlight;
			if (!mCenterMode) {
				mText.setTextColor(highlight ? 0xffff6a6e : 0xff333333);
			} else {
				mTitle.setTextColor(highlight ? 0xffff6a6e : 0xff333333);
			}
		}

		private String buildText(PageDataInfo.OptionInfo item) {
			return buildPath(item, "");
		}
		
		/**
		 * Builds a comma-separated summary where each chosen branch reads parent-child-answer,
		 * with several answers of one node joined by a bar. For example, a node with child A
		 * answered x and y, and child B whose child C is answered z, yields "A-x|y,B-C-z". It
		 * reads answers without a null check, so every node must have a non-null answers list.
		 */
		private String buildPath(PageDataInfo.OptionInfo item, String path) {
			// Each child restarts from the prefix passed in, so siblings never inherit one
			// another's titles.
			String save = path;
			// A node with its own answers stops here: its answers are the summary and its children
			// are not visited.
			if (item.answers.size() > 0) {
				String answer = "";
				for (int j = 0; j < item.answers.size(); j++) {
					if (answer.length() == 0)
						answer += item.answers.get(j).title;
					else 
						answer += "|" + item.answers.get(j).title;
				}
				if (path.length() == 0) 
					path += answer;
				else 
					path += "-" + answer;
				return path;
			}
			
			String text = "";
			if (item.subItems != null) {
				for (int i = 0; i < item.subItems.size(); i++) {
					PageDataInfo.OptionInfo info = item.subItems.get(i);
					if (info.answers.size() > 0) {
						if (path.length() == 0)
							path += info.title;
						else 
							path += "-" + info.title;
						String answer = "";
						for (int j = 0; j < info.answers.size(); j++) {
							if (answer.length() == 0)
								answer += info.answers.get(j).title;
							else 
								answer += "|" + info.answers.get(j).title;
						}
						if (path.length() == 0) 
							path += answer;
						else 
							path += "-" + answer;
						
						if(text.length() > 0)
							text += "," + path;
						else 
							text += path;
					} else {
						// A child without answers adds its title to the prefix and recurses; a
						// branch with nothing chosen returns an empty string and is skipped.
						if (path.length() == 0) 
							path += info.title;
						else 
							path += "-" + info.title;
						String temper = buildPath(info, path);
						if (temper != null && temper.length() > 0) {
							if(text.length() > 0)
								text += "," + temper;
							else 
								text += temper;
						}
						
					}
					path = save;
				}
			}
			return text;
		}
		
		public PageDataInfo.OptionInfo getItemInfo() {
			return mFilterItem;
		}

		/**
		 * Selection is shown only through the text colour set in setHighlight.
		 */
		@Override
		public void setSelected(boolean selected) {
			setHighlight(selected);
		}
		
	}
	
	public static interface OnHideShowListener {
		public void onShow();
		public void onHide();
	}
	
	public static interface OnSelectListener {
		public void onSelected(ArrayList<PageDataInfo.OptionInfo> mSels);
	}
	
	/**
	 * Header with the title, a close button that also serves as the back arrow, and an ok button
	 * shown only on multi-choice levels.
	 */
	private RelativeLayout mTopBar;
	private TextView mTitle;
	private ImageButton mBtnClose;
	private ImageButton mBtnOk;
	
	private LinearLayout mContainer;
	private ScrollView mScrollView;
	private LinearLayout mList;
	private ImageButton mBtnBottom;
	private OnSelectListener mOnSelectListener;
	private OnHideShowListener mOnHideShowListener;
	
	/**
	 * The caller's tree; every answers list in it is changed in place as the user picks.
	 */
	private PageDataInfo.OptionInfo mRootItem = new PageDataInfo.OptionInfo();
	/**
	 * Path from the root to the level currently listed; its last element is the node whose
	 * children are on screen.
	 */
	private ArrayList<PageDataInfo.OptionInfo> mItemStack = new ArrayList<PageDataInfo.OptionInfo>();
	/**
	 * Copy of the answers the listed node had when it was built, so back() can undo changes made
	 * on that level.
	 */
	private ArrayList<PageDataInfo.OptionInfo> mAnswerSave = new ArrayList<PageDataInfo.OptionInfo>();
	
	public OptsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public OptsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public OptsView(Context context) {
		super(context);
		initialize(context);
	}
	
	private void initialize(Context context) {
		// The half-transparent backdrop covers the screen behind the panel and hides it when
		// tapped.
		setBackgroundColor(0x80000000);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContainer = new LinearLayout(context);
		mContainer.setBackgroundColor(0xffffffff);
		// Making the panel clickable keeps taps inside it from reaching the backdrop's listener,
		// which would close the panel.
		mContainer.setClickable(true);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		addView(mContainer, params);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		mTopBar = new RelativeLayout(context);
		mTopBar.setBackgroundColor(0xffffffff);
		mContainer.addView(mTopBar, lparams);
		
		params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(500), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTitle = new TextView(getContext());
		mTitle.setSingleLine();
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setTextColor(0xff333333);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setText("筛选");
		mTopBar.addView(mTitle, params);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mBtnClose = new ImageButton(getContext());
		mBtnClose.setButtonImage(R.drawable.framework_closebtn90_normal, R.drawable.framework_closebtn90_hover);
		mBtnClose.setOnClickListener(mClickListener);
		mTopBar.addView(mBtnClose, params);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		mBtnOk = new ImageButton(getContext());
		mBtnOk.setButtonImage(R.drawable.framework_okbtn90_normal, R.drawable.framework_okbtn90_hover);
		mBtnOk.setOnClickListener(mClickListener);
		mTopBar.addView(mBtnOk, params);		
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(1));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View line = new View(getContext());
		line.setBackgroundColor(0xffdddddd);
		mTopBar.addView(line, params);
		
		lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mScrollView = new ScrollView(context);
		mContainer.addView(mScrollView, lparams);
		mScrollView.setVerticalFadingEdgeEnabled(false);
		
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		mScrollView.addView(mList);
		
		lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(40));
		mBtnBottom = new ImageButton(context);
		mBtnBottom.setBackgroundColor(0xffeeeeee);
		mBtnBottom.setButtonImage(R.drawable.framework_listbottombtn_2, R.drawable.framework_listbottombtn_2);
		mBtnBottom.setOnClickListener(mClickListener);
		mContainer.addView(mBtnBottom, lparams);
		
		// Taps on the backdrop reach mClickListener with the panel itself as the view and close
		// it.
		setOnClickListener(mClickListener);
	}
	
	public void showTopBar(boolean show) {
		mTopBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The panel slides in from the top over 300 ms, and listeners are told at once.
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		mContainer.startAnimation(AnimationHelper.inFromTopAnimation(300));
		if(mOnHideShowListener != null){
			mOnHideShowListener.onShow();
		}
	}
	
	/**
	 * The panel slides up while the whole view fades, and visibility turns GONE only when the fade
	 * ends so the animation stays visible; onHide is sent at once even if the panel was already
	 * hidden.
	 */
	public void hide() {
		if (getVisibility() == View.VISIBLE) {
			mContainer.startAnimation(AnimationHelper.outToTopAnimation(300));
			AnimationSet mAnim = AnimationHelper.AlphaAnimation(300);
			mAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.GONE);
				}
			});
			startAnimation(mAnim);
		}
		if(mOnHideShowListener != null){
			mOnHideShowListener.onHide();
		}
	}
	
	public void setOnHideShowListener(OnHideShowListener l) {
		mOnHideShowListener = l;
	}
	
	public void setOnSelectListener(OnSelectListener l) {
		mOnSelectListener = l;
	}
	
	/**
	 * A null tree is ignored and the current state kept. Otherwise any previous navigation is
	 * dropped, the root becomes the only stack entry and its children are listed.
	 */
	public void setOptions(PageDataInfo.OptionInfo opts) {
		if (opts != null) {
			initSels(opts);
			mItemStack.clear();
			mRootItem = opts;
			mItemStack.add(mRootItem);
			mBtnClose.setButtonImage(R.drawable.framework_closebtn90_normal, R.drawable.framework_closebtn90_hover);
			buildOptions(mRootItem);
		}
	}
	
	/**
	 * Close steps back one level, ok confirms the current level through prev, and a tap on the
	 * backdrop hides the panel.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == mBtnClose) {
				back();
			}
			if (v == mBtnOk) {
				prev();
			} else if (v == OptsView.this){ 
				hide();
			}
		}
	};
	
	/**
	 * A row with children opens a deeper level. A leaf under a subType 1 node clears earlier
	 * single choices, becomes the answer and confirms at once; under a subType 2 node it is
	 * toggled in or out of the answers and its row recoloured.
	 */
	private OnClickListener mItemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			OptionItem item = (OptionItem)v;
			PageDataInfo.OptionInfo info = item.getItemInfo();
			if (info.subItems != null && info.subItems.size() > 0) {
				mItemStack.add(info);
				mBtnClose.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
				buildOptions(info);
			} else {
				if (mItemStack.size() > 0) {
					PageDataInfo.OptionInfo temp = mItemStack.get(mItemStack.size() - 1);
					if (temp.subType == 1) {
						clearAllSingleAnswer();
						temp.answers.add(info);
						prev();
					} else if (temp.subType == 2) {
						if (!temp.answers.contains(info)) {
							temp.answers.add(info);
							item.setSelected(true);
						} else {
							temp.answers.remove(info);
							item.setSelected(false);
						}
					}
				}
			}
		}
	};
	
	/**
	 * 初始化选择的
	 * @param opts
	 */
	private void initSels(PageDataInfo.OptionInfo opts){
		// Walks the tree once, moving isSelect flags into the answers of each leaf's parent. Under
		// a subType 1 parent the list is cleared first, so if two leaves are flagged only the
		// later one stays. Flags are reset afterwards so a second call does not add them again.
		if(opts.subItems != null){
			for (int i = 0; i < opts.subItems.size(); i++){
				PageDataInfo.OptionInfo info = opts.subItems.get(i);
				if (!hasSub(info)) {
					if (info.isSelect) {
						if (opts.subType == 1) 
							opts.answers.clear();
						opts.answers.add(info);
					}
				} else {
					initSels(info);
				}
				info.isSelect = false; //选中状态已转入answers
			}
		}
	}
	
	private boolean hasSub(PageDataInfo.OptionInfo info) {
		return info.subItems != null && info.subItems.size() > 0;
	}
	
	/**
	 * Replaces the list with rows for the given node's children and snapshots its answers into
	 * mAnswerSave for back(). Nothing is done when the node has no sub-item list, and the title
	 * alone changes.
	 */
	private void buildOptions(PageDataInfo.OptionInfo filter) {
		mTitle.setText(filter.title);
		mList.removeAllViews();
		
		if (filter.subItems != null) {
			mAnswerSave.clear();
			mAnswerSave.addAll(filter.answers);
			boolean noSub = isAllItemsNoSub(filter);
			for (int i = 0; i < filter.subItems.size(); i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(80));
				OptionItem item = new OptionItem(getContext());
				if (noSub) {
					item.setCenterMode();
				}
				PageDataInfo.OptionInfo info = filter.subItems.get(i);
				item.setItemInfo(info, filter.subType == 2);
				// Rows are highlighted when already chosen or when they lead to a deeper level.
				if (filter.answers.contains(info) || (info.subItems != null && info.subItems.size() > 0)) 
					item.setHighlight(true);
				item.setOnClickListener(mItemClickListener);
				mList.addView(item, params);
				if (i == filter.subItems.size() - 1) 
					item.hideBottomLine();
			}
			// Only multi-choice levels need an ok button; single-choice levels finish on a tap, so
			// the left button is shown as a back arrow.
			if (filter.subType == 2) {
				mBtnOk.setVisibility(View.VISIBLE);
			} else {
				mBtnOk.setVisibility(View.GONE);
				mBtnClose.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
			}
			
			// Rows are 80 scaled pixels high, so eight or more rows (640) exceed the 610 cap and
			// the list scrolls; seven rows (560) fit without a fixed height.
			if (filter.subItems.size() > 7) {
				ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = Utils.getRealPixel2(610);
				mScrollView.setLayoutParams(params);
			} else {
				ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.WRAP_CONTENT;
				mScrollView.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Returns true for a node without a sub-item list as well as for one whose children are all
	 * leaves.
	 */
	private boolean isAllItemsNoSub(PageDataInfo.OptionInfo filter) {
		if (filter.subItems != null) {
			for (int i = 0; i < filter.subItems.size(); i++) {
				PageDataInfo.OptionInfo item = filter.subItems.get(i);
				if (item.subItems != null && item.subItems.size() > 0)
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Drops the top level, restoring its answers from the snapshot taken when it was listed, and
	 * lists the parent again. The close icon returns when only the root remains, and popping the
	 * root hides the panel without reporting a selection.
	 */
	private void back() {
		if (mItemStack.size() > 0) {
			PageDataInfo.OptionInfo item = mItemStack.remove(mItemStack.size() - 1);
			item.answers.clear();
			item.answers.addAll(mAnswerSave);
			if (mItemStack.size() > 0) {
				PageDataInfo.OptionInfo top = mItemStack.get(mItemStack.size() - 1);
				buildOptions(top);
				if (mItemStack.size() == 1) {
					mBtnClose.setButtonImage(R.drawable.framework_closebtn90_normal, R.drawable.framework_closebtn90_hover);
				}
			}
		} 
		if (mItemStack.size() == 0)
			hide();
	}
	
	/**
	 * Confirms the top level and unwinds the stack. For example, with subType 1 nodes root, A and
	 * B on the stack after a pick in B, B is popped, A loses answers in children other than B,
	 * root loses answers in children other than A, and with the stack empty finish reports the
	 * result. The first subType 2 ancestor met is pushed back and listed instead, so the user
	 * stays on that multi-choice level.
	 */
	private void prev()	{
		if (mItemStack.size() == 0) {
			finish();
			return;
		}
		PageDataInfo.OptionInfo item = mItemStack.remove(mItemStack.size() - 1);
		if (mItemStack.size() == 0) {
			finish();
		} else {  
			ArrayList<PageDataInfo.OptionInfo> collected = new ArrayList<PageDataInfo.OptionInfo>();
			collected.add(item);
			while (mItemStack.size() > 0) {
				PageDataInfo.OptionInfo prevItem = mItemStack.remove(mItemStack.size() - 1);
				if (prevItem.subType == 2) {
					mItemStack.add(prevItem);
					buildOptions(prevItem);
					if (mItemStack.size() == 1) {
						mBtnClose.setButtonImage(R.drawable.framework_closebtn90_normal, R.drawable.framework_closebtn90_hover);
					}
					break;
				} else {
					// Choosing down one branch discards answers left in the sibling branches of
					// each single-choice ancestor.
					if (collected.size() > 0 && prevItem.subItems != null && prevItem.subItems.size() > 0) {
						for (int i = 0; i < prevItem.subItems.size(); i++) {
							if (!collected.contains(prevItem.subItems.get(i))) {
								clearAnswer(prevItem.subItems.get(i));
							}
						}
					}
					collected.add(prevItem);
				}
			}
			if (mItemStack.size() == 0) {
				finish();
			}
		}
	}
	
	/**
	 * Flattens the answers from the root, passes them to the select listener if any, and hides the
	 * panel.
	 */
	private void finish() {
		ArrayList<PageDataInfo.OptionInfo> output = new ArrayList<PageDataInfo.OptionInfo>();
		buildOutput(mRootItem, output);
		if (mOnSelectListener != null) 
			mOnSelectListener.onSelected(output);
		hide();
	}
	
	/**
	 * Produces a flat list in which each answered child is followed by its answers. For example,
	 * child A answered x and child B whose child C is answered z give A, x, B, C, z. A node's own
	 * answers replace its children's entries, and branches with nothing chosen leave nothing
	 * behind.
	 */
	private void buildOutput(PageDataInfo.OptionInfo item, ArrayList<PageDataInfo.OptionInfo> output) {
		if (item.answers.size() > 0) {
			for (int j = 0; j < item.answers.size(); j++) {
				PageDataInfo.OptionInfo temp = item.answers.get(j);
				output.add(temp);
			}
			return;
		}
		if (item.subItems != null) {
			for (int i = 0; i < item.subItems.size(); i++) {
				PageDataInfo.OptionInfo info = item.subItems.get(i);
				if (info.answers.size() > 0) {
					output.add(info);
					for (int j = 0; j < info.answers.size(); j++) {
						PageDataInfo.OptionInfo temp = info.answers.get(j);
						output.add(temp);
					}
				} else {
					// The child is added before recursing so it precedes its descendants, and is
					// removed again when the branch yields nothing.
					output.add(info);
					ArrayList<PageDataInfo.OptionInfo> outputTemp = new ArrayList<PageDataInfo.OptionInfo>();
					buildOutput(info, outputTemp);
					if (outputTemp.size() > 0) 
						output.addAll(outputTemp);
					else 
						output.remove(info);
				}
			}
		}
	}
	
	/**
	 * Empties the answers of a node and of every node below it.
	 */
	private void clearAnswer(PageDataInfo.OptionInfo item) {
		if (item.subItems != null && item.subItems.size() > 0) {
			for (int i = 0; i < item.subItems.size(); i++) {
				clearAnswer(item.subItems.get(i));
			}
		} 
		item.answers.clear();
	}
	
	/**
	 * Finds the highest stack entry in the run of non-multi-choice levels above the nearest
	 * subType 2 node and clears everything beneath it, so a new single choice replaces any earlier
	 * one in that run. When the top entry is itself subType 2, nothing is cleared.
	 */
	private void clearAllSingleAnswer() {
		PageDataInfo.OptionInfo last = null;
		for (int i = mItemStack.size() - 1; i >= 0; i--) {
			PageDataInfo.OptionInfo item = mItemStack.get(i);
			if (item.subType == 2) {
				break;
			} else {
				last = item;
			}
		}
		if (last != null) {
			clearAnswer(last);
		}
	}
}
