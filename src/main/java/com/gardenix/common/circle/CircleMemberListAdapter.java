/*
 * Shows the members of a circle as a list whose rows each hold up to four avatars with names. The
 * constructor and addCircleMemberDataDatas group the members into CircleMemberDataX4 rows. getView
 * binds each row to a CircleMemberListItem, which fills its fixed cells or hides the spare ones.
 * Tapping an avatar opens a user page, or for type 5 entries hands the member to the registered
 * OnItemLongClickListener. The delete icon starts a background removal request and, on success,
 * posts a refresh event. All avatar downloads share one ListViewImgLoader, which the host drives
 * through pauseLoader, resumeLoader and closeLoader.
 */
package com.gardenix.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;

import org.json.JSONObject;

public class CircleMemberListAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Shared by every cell's avatar download; its cache settings are applied in the constructor.
	 */
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	public ArrayList<CircleMemberDataX4> mDatas;
	/**
	 * Members per row; both the grouping in addCircleMemberDataDatas and the number of cells built
	 * in CircleMemberListItem.initialize read it, so the two always agree.
	 */
	private int m_itemSize = 4;
	private String mQuanId;
	private OnItemLongClickListener listener;
	private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	public CircleMemberListAdapter(Context context, ArrayList<CircleInfo.CircleMemberInfo> arrayList, String quanId) {
		mContext = context;
		mQuanId = quanId;
		mLoader = new ListViewImgLoader();
		// 1*1024*1024 = 1048576 bytes of in-memory bitmap cache.
		mLoader.setMemoryCacheSize(1*1024*1024);
		mLoader.setVisibleItemCount(20);

		mDatas = new ArrayList<CircleMemberListAdapter.CircleMemberDataX4>();
		addCircleMemberDataDatas(arrayList);
	}

	// Groups the members into rows of m_itemSize, filling up the last row first
	public void addCircleMemberDataDatas(ArrayList<CircleInfo.CircleMemberInfo> arrayList) {
		// Null or empty input leaves the existing rows untouched.
		if(arrayList == null || arrayList.size() <= 0 || mDatas == null)
			return;
		CircleMemberDataX4 tempItem;
		// Continues a partly filled last row so that appended members pack tightly, e.g. rows
		// [4,2] plus 5 new members become [4,4,3].
		if(mDatas.size() > 0 && mDatas.get(mDatas.size()-1).mDataX4.size() < m_itemSize){
			tempItem = mDatas.get(mDatas.size() - 1);
		} else {
			tempItem = new CircleMemberDataX4();
			mDatas.add(tempItem);
		}

		for(int i = 0; i < arrayList.size(); i++){
			// A new row is opened only once the current one already holds m_itemSize members.
			if(tempItem.mDataX4.size() >= m_itemSize) {
				tempItem = new CircleMemberDataX4();
				mDatas.add(tempItem);
			}
			tempItem.mDataX4.add(arrayList.get(i));
		}
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        // Recycles convertView only when it is already a row item; any other view is replaced.
        if (convertView == null || !(convertView instanceof CircleMemberListItem)) {
        	view = new CircleMemberListItem(mContext);
        }
        final CircleMemberListItem item = (CircleMemberListItem) view;
        item.setDatas(mDatas.get(position));
        return view;
	}
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		this.listener = listener;
	}
	/**
	 * onLongClick fires on a long press of any avatar, while onClick receives the member only for
	 * type 5 entries.
	 */
	public interface OnItemLongClickListener{
		void onLongClick();
		void onClick(CircleInfo.CircleMemberInfo info);
	}
	public class CircleMemberListItem extends LinearLayout{
		private LinearLayout llayout;
		public CircleMemberItemView mItem;
		private ArrayList<CircleMemberItemView> mItemViewList;
		
		public CircleMemberListItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public CircleMemberListItem(Context context) {
			super(context);
			initialize(context);
		}

		/**
		 * Builds m_itemSize equal-weight cells, all starting INVISIBLE, inside an inner row with a
		 * 41-unit left margin.
		 */
		public void initialize(Context context) {
			setOrientation(HORIZONTAL);
			llayout = new LinearLayout(context);
			LayoutParams ll_lp = new LayoutParams(MP, WC);
			llayout.setOrientation(HORIZONTAL);
			ll_lp.leftMargin = Utils.getRealPixel(41);
			addView(llayout, ll_lp);
			
			mItemViewList = new ArrayList<CircleMemberItemView>();
			
			ll_lp = new LayoutParams(MP, WC);
			ll_lp.weight = 1;
			for (int i = 0; i < m_itemSize; i++) {
				mItem = new CircleMemberItemView(context);
				mItem.setVisibility(INVISIBLE);
				llayout.addView(mItem, ll_lp);
				mItemViewList.add(mItem);
			}
		}

		/**
		 * Cells past the row's member count are made INVISIBLE rather than GONE, so they keep
		 * their space and a short last row has the same cell widths as full rows.
		 */
		public void setDatas(CircleMemberDataX4 datas) {
			ArrayList<CircleInfo.CircleMemberInfo> mDataX4 = datas.mDataX4;
			for(int i = 0; i < mItemViewList.size(); i++){
				CircleMemberItemView itemView = mItemViewList.get(i);
				if(datas == null || i >= mDataX4.size()){
					itemView.setVisibility(View.INVISIBLE);
				} else {
					itemView.setData(mDataX4.get(i));
					itemView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
    public class CircleMemberItemView extends LinearLayout{
    	public LinearLayout llayout;
    	private LinearLayout layout;
    	private RelativeLayout rlayout;
    	public ImageView ivAvatar;
    	public ImageView ivIcon;
    	private TextView tvName;
    	private CircleInfo.CircleMemberInfo tagInfo;
    	/**
    	 * Set by a long press and cleared by the next click, so the click that follows a long
    	 * press does not also open the user page.
    	 */
    	private boolean longcilck = false;
		public CircleMemberItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public CircleMemberItemView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}

		public CircleMemberItemView(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LayoutParams p = new LayoutParams(MP, WC);
			
			llayout = new LinearLayout(context);
			p.rightMargin = Utils.getRealPixel(41);
			p.bottomMargin = Utils.getRealPixel(40);
			llayout.setOrientation(VERTICAL);
			llayout.setLayoutParams(p);
			
			p = new LayoutParams(WC, WC);
			p.gravity = Gravity.CENTER;
			rlayout = new RelativeLayout(context);
			rlayout.setLayoutParams(p);
			
			// Avatar area is a fixed 128x128 scaled square.
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(Utils.getRealPixel(128), Utils.getRealPixel(128));
			ivAvatar = new ImageView(context);
			ivAvatar.setFocusable(false);
			ivAvatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			rlayout.addView(ivAvatar, p1);
			
			ivIcon = new ImageView(context);
			p1 = new RelativeLayout.LayoutParams(WC, WC);
			p1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The delete badge sits at the avatar's top-right corner and stays hidden until
			// setData sees del == 1.
			ivIcon.setImageResource(R.drawable.circle_delete_member_selector);
			ivIcon.setVisibility(View.GONE);
			rlayout.addView(ivIcon, p1);
			llayout.addView(rlayout);
			
			tvName = new TextView(context);
			p = new LayoutParams(WC, WC);
			p.topMargin = Utils.getRealPixel(20);
			p.gravity = Gravity.CENTER;
			tvName.setGravity(Gravity.CENTER);
			tvName.setTextColor(0xff666666);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			llayout.addView(tvName, p);
			
			addView(llayout);
			
			initListener(context);
		}
		private void initListener(final Context context) {

			ivAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 5 is the entry that setData draws with circle_add_member_icon; its tap
					// goes to the listener instead of opening a profile.
					if(tagInfo.type == 5){
						if(listener != null)
							listener.onClick(tagInfo);
					} else {
						if (!longcilck) {
							if(tagInfo == null)
								return;
							TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_查看用户头像);
							Log.i("lwjTag", "圈子首页／圈子主页／圈子成员内页／查看用户头像");
							IPage page;
							// Loads the page with numeric id 1280175, shows it, and then passes
							// the member id as a string to the page's setData.
							page = PageLoader.loadPage(1280175, getContext());
							XAlien.main.popupPage(page, true);
							page.callMethod("setData", ""+tagInfo.id);
						}
						longcilck = false;
					}
				}
			});
			ivAvatar.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					longcilck = true;
					if(listener != null)
						listener.onLongClick();
					// Returning false lets the click listener still run after the long press;
					// longcilck turns that click into a no-op.
					return false;
				}
			});
			ivIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AsyncTask<String, Void, CircleInfo.YONSuccessInfo> task = new DeleteCircleMemberTask();
					// Arguments are the circle id followed by the member id, matching params[0]
					// and params[1] in doInBackground.
					task.execute(mQuanId, String.valueOf(tagInfo.id));
				}
			});
		}
		class DeleteCircleMemberTask extends AsyncTask<String, Void, CircleInfo.YONSuccessInfo>{

			@Override
			protected CircleInfo.YONSuccessInfo doInBackground(String... params) {
				return toDeleteCircleMember(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(CircleInfo.YONSuccessInfo result) {
				// A null result comes from toDeleteCircleMember when the request throws. Code 0
				// means success; any other code shows the server's message.
				if(result != null){
					if(result.code == 0){
						DialogUtils.showToast(getContext(), "已删除", 0, 1);
						// Sends the removed member with REFRESH_CIRCLE_MEMBER_LIST so that
						// listeners can rebuild the list.
						Event.sendEvent(EventId.REFRESH_CIRCLE_MEMBER_LIST, tagInfo);
					} else{
						DialogUtils.showToast(getContext(), result.message, 0, 0);
					}
				} else {
					DialogUtils.showToast(getContext(), "删除失败", 0, 0);
				}
				super.onPostExecute(result);
			}
		}
		public void setData(CircleInfo.CircleMemberInfo info) {
			if(info == null)
				return;
			// Rebinds only when the cell receives a different member object (compared by
			// reference). The same object only refreshes its delete badge, so scrolling does not
			// reload the avatar.
			if(info == null || tagInfo == null || tagInfo != info){
				tagInfo = info;
				// Clears the previous member's bitmap so a recycled cell does not show the old
				// avatar while the new one loads.
				ivAvatar.setImageBitmap(null);
				if(tagInfo.type == 5){
					Log.i("lwjtag", "circle_add_member_icon");
					Bitmap addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_add_member_icon);
					ivAvatar.setImageBitmap(addBitmap);
					ivAvatar.setVisibility(View.VISIBLE);
					tvName.setText("");
				} else {
				ivAvatar.setVisibility(View.GONE);
				tvName.setText("");
				if(!TextUtils.isEmpty(tagInfo.img_url)){
					ivAvatar.setVisibility(View.VISIBLE);
					// Keyed by the ImageView's hash code and scaled to 128. The callback compares
					// the URL with the current tagInfo, so a late download for a member the cell
					// no longer shows is dropped.
					mLoader.loadImage(ivAvatar.hashCode(), tagInfo.img_url, Utils.getRealPixel(128), new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {}
						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							if(bmp != null && url.equals(tagInfo.img_url)) {
								Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
								ivAvatar.setImageBitmap(roundBitmap);
							}
						}
					});
					// The name is shown only for members with an avatar URL; members without one
					// get an empty name and a hidden avatar.
					if(!TextUtils.isEmpty(tagInfo.name))
						tvName.setText(tagInfo.name);
				} else {
					ivAvatar.setVisibility(View.GONE);
					ivAvatar.setImageBitmap(null);
				}
				}
				// del 1 shows the delete badge and del 0 hides it; any other value leaves the
				// badge as it was.
				if(tagInfo.del == 0){
					ivIcon.setVisibility(View.GONE);
				} else if(tagInfo.del == 1){
					ivIcon.setVisibility(View.VISIBLE);
				}
				
			} else if(info != null && tagInfo != null && tagInfo == info){
				if(tagInfo.del == 0){
					ivIcon.setVisibility(View.GONE);
				} else if(tagInfo.del == 1){
					ivIcon.setVisibility(View.VISIBLE);
				}
			}
			
			
		}
    }
    /**
     * One list row holding up to m_itemSize members.
     */
    public static class CircleMemberDataX4 {
    	public ArrayList<CircleInfo.CircleMemberInfo> mDataX4 = new ArrayList<CircleInfo.CircleMemberInfo>();
    }
    public interface CircleMemberOnClickListener{
    	public void onItemClick(CircleInfo.CircleMemberInfo info);
    }
    /**
     * Sends a JSON body of quan_id and target_id. Any exception is logged and yields null. It is
     * called from DeleteCircleMemberTask.doInBackground, off the main thread.
     */
    public static CircleInfo.YONSuccessInfo toDeleteCircleMember(String quanId, String targetId){
    	JSONObject reqJson = new JSONObject();
		CircleInfo.YONSuccessInfo info = null;
		try {
			reqJson.put("quan_id", quanId);
			reqJson.put("target_id", targetId);
			info = ServiceUtils.toDeleteCircleMember(reqJson);
		} catch (Exception e) {
			Log.i("abc","Exception:" +e);
			e.printStackTrace();
		}
		return info;
    }
	/**
	 * Pauses downloads, for example while the list scrolls; resumeLoader restarts them and
	 * closeLoader ends the loader.
	 */
	public void pauseLoader() {
		if(mLoader != null)
			mLoader.pause();
	}

	public void resumeLoader() {
		if(mLoader != null)
			mLoader.resume();
	}

	public void closeLoader() {
		if(mLoader != null)
			mLoader.close();
	}
}
