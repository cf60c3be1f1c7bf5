/*
 * Feeds a list of circle members into a ListView and lets the viewer change each member's role.
 * Each row is a MemberListItem built entirely in code; it shows the avatar, name, role badge, sex
 * icon, join time and post counts. Tapping the avatar or name opens that member's page. The
 * options button opens a bottom sheet with manager and removal actions, each confirmed in a
 * dialog. A background thread sends the request, and the result is posted back through the shared
 * Handler, which updates the member list, the container's manager count and the row.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CircleInfo.CircleMemberContainer;
import com.velrivex.common.circle.CircleInfo.CircleMemberInfo;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.CustomManageMemberDialog;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleMemberListV150Adapter extends BaseAdapter{
	private List<CircleMemberInfo> memberList;
	private LayoutInflater mInflater = null;
	private Context context;
	private Handler mHandler = new Handler();
	private CircleMemberContainer circleMemberContainer;
	private String quanId;
	private static ListViewImgLoader mLoader;
	
	/**
	 * These equal ViewGroup.LayoutParams.WRAP_CONTENT (-2) and MATCH_PARENT (-1), and are used as
	 * sizes throughout initView.
	 */
	private static final int WC = -2;
	private static final int MP = -1;
	
	public CircleMemberListV150Adapter(Context context, CircleMemberContainer circleMemberContainer, String quanId){
		this.context=context;
		mLoader = new ListViewImgLoader();
		memberList = new ArrayList<CircleMemberInfo>();
		// The adapter holds the container's own infos list, not a copy, so removeMember's removal
		// is also seen by anyone else holding the container.
		memberList = circleMemberContainer.infos;
		this.circleMemberContainer = circleMemberContainer; 
		this.quanId = quanId;
		
	
	}
	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberListItem memberItem ;
		if(convertView == null){
			memberItem = new MemberListItem(context, position);
			convertView = memberItem;
			convertView.setTag(memberItem);
		}
		else{
			memberItem = (MemberListItem) convertView.getTag();
		}
		memberItem.setData(memberList.get(position), position);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return memberList.get(position);
	}

	/**
	 * One list row. It keeps the member it shows (info, memberID, pos) and the labels and flags
	 * for the options sheet, so the click listener and the network callbacks can act on that
	 * member.
	 */
	class MemberListItem extends RelativeLayout{

		private ImageView ivAvatar;
		private ImageView type, opMore;
		private TextView name, inTime, sendNum, followNum, commentNum;
		private RelativeLayout rlayout;
		private ImageView sex;
		private CircleMemberInfo info;
		/**
		 * Written by setData and the manager callbacks; the click handler instead reads ui.add
		 * from the list entry.
		 */
		private int managerFlag = 0;
		private int removeFlag = 0;
		private String tagURL; 
		private String managerText;
		private String managerDialogText;
		/**
		 * Zero means the row shows no member (a tag entry or nothing bound yet), and the click
		 * listener ignores taps in that state.
		 */
		private int memberID;
		/**
		 * Index of the bound member in memberList, read by the click handler and captured by
		 * cancelManager.
		 */
		private int pos;
		
	
		public MemberListItem(Context context, int pos) {
			super(context);
			initView(context);
		}

		public MemberListItem(Context context, AttributeSet attrs, int defstyle) {
			super(context, attrs, defstyle);
			initView(context);
			
		}

		public MemberListItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		/**
		 * Builds a white container 246 scaled pixels tall. The avatar frame sits on the left, the
		 * info column starts 152 pixels in, the options button is on the right, and a divider
		 * along the bottom starts at the info column. All sizes go through Utils.getRealPixel, and
		 * the placeholder texts are replaced by setData.
		 */
		private void initView(Context context) {
			RelativeLayout rlayout = new RelativeLayout(context);
			LayoutParams rp = new LayoutParams(MP, Utils.getRealPixel(246));
			rlayout.setBackgroundColor(Color.WHITE);
			this.addView(rlayout, rp);
			
			FrameLayout imageLayout = new FrameLayout(context);
			rp = new LayoutParams(WC, Utils.getRealPixel(105));
			rp.leftMargin = Utils.getRealPixel(32);
			rp.topMargin = Utils.getRealPixel(20);
			rlayout.addView(imageLayout, rp);
			
			
			
			ivAvatar = new ImageView(context);
			FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(Utils.getRealPixel(96),Utils.getRealPixel(96));
			ivAvatar.setOnClickListener(listener);
			fp.gravity = Gravity.TOP;
			ivAvatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			imageLayout.addView(ivAvatar, fp);
			

			// Role badge drawn over the bottom centre of the avatar. It stays hidden until setData
			// sees type 1 or 2.
			type = new ImageView(context);
			fp = new FrameLayout.LayoutParams(WC,WC);
			type.setVisibility(View.INVISIBLE);
			fp.gravity = Gravity.BOTTOM | Gravity.CENTER;
			imageLayout.addView(type, fp);
			
			LinearLayout infoLayout = new LinearLayout(context);
			rp = new LayoutParams(WC, WC);
			rp.leftMargin = Utils.getRealPixel(152);
			rp.topMargin = Utils.getRealPixel(46);
			infoLayout.setOrientation(LinearLayout.VERTICAL);
			rlayout.addView(infoLayout, rp);
			
			
			LinearLayout nameLayot = new LinearLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WC, WC);
			nameLayot.setGravity(Gravity.CENTER_VERTICAL);
			nameLayot.setOrientation(LinearLayout.HORIZONTAL);
			infoLayout.addView(nameLayot, lp);
			
			
			name = new TextView(context);
			name.setText("name");
			name.setTextColor(0xff333333);
			name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			name.setOnClickListener(listener);
			lp = new LinearLayout.LayoutParams(WC, WC);
			nameLayot.addView(name, lp);
			
			sex = new ImageView(context);
			lp = new LinearLayout.LayoutParams(WC, WC);
			lp.leftMargin = Utils.getRealPixel(10);
			nameLayot.addView(sex, lp);
			
			
			LinearLayout timeLayot = new LinearLayout(context);
			lp = new LinearLayout.LayoutParams(WC, WC);
			lp.topMargin = Utils.getRealPixel(6);
			timeLayot.setOrientation(LinearLayout.HORIZONTAL);
			infoLayout.addView(timeLayot, lp);
			
			TextView timeTitle = new TextView(context);
			timeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			timeTitle.setTextColor(0xff777777);
			timeTitle.setText("加入时间：");
			lp = new LinearLayout.LayoutParams(WC, WC);
			timeLayot.addView(timeTitle, lp);
			
			inTime = new TextView(context);
			inTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			inTime.setTextColor(0xff777777);
			inTime.setText("2016.12.22");
			lp = new LinearLayout.LayoutParams(WC, WC);
			timeLayot.addView(inTime, lp);			
			

			LinearLayout sendLayot = new LinearLayout(context);
			lp = new LinearLayout.LayoutParams(WC, WC);
			lp.topMargin = Utils.getRealPixel(4);
			sendLayot.setOrientation(LinearLayout.HORIZONTAL);
			infoLayout.addView(sendLayot, lp);
			
			TextView sendTitle = new TextView(context);
			sendTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			sendTitle.setTextColor(0xff777777);
			sendTitle.setText("发帖数：");
			lp = new LinearLayout.LayoutParams(WC, WC);
			sendLayot.addView(sendTitle, lp);
			
			sendNum = new TextView(context);
			sendNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			sendNum.setTextColor(0xff777777);
			sendNum.setText("1");
			lp = new LinearLayout.LayoutParams(WC, WC);
			sendLayot.addView(sendNum, lp);	
			
			
			LinearLayout followLayot = new LinearLayout(context);
			lp = new LinearLayout.LayoutParams(WC, WC);
			lp.topMargin = Utils.getRealPixel(4);
			followLayot.setOrientation(LinearLayout.HORIZONTAL);
			infoLayout.addView(followLayot, lp);
			
			TextView followTitle = new TextView(context);
			followTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			followTitle.setTextColor(0xff777777);
			followTitle.setText("跟帖数：");
			lp = new LinearLayout.LayoutParams(WC, WC);
			followLayot.addView(followTitle, lp);
			
			followNum = new TextView(context);
			followNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			followNum.setTextColor(0xff777777);
			followNum.setText("1");
			lp = new LinearLayout.LayoutParams(WC, WC);
			followLayot.addView(followNum, lp);	
			
			
			LinearLayout commentLayot = new LinearLayout(context);
			lp = new LinearLayout.LayoutParams(WC, WC);
			lp.topMargin = Utils.getRealPixel(4);
			commentLayot.setOrientation(LinearLayout.HORIZONTAL);
			infoLayout.addView(commentLayot, lp);
			
			TextView commentTitle = new TextView(context);
			lp = new LinearLayout.LayoutParams(WC, WC);
			commentTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			commentTitle.setTextColor(0xff777777);
			commentTitle.setText("评论数：");
			commentLayot.addView(commentTitle, lp);
			
			commentNum = new TextView(context);
			lp = new LinearLayout.LayoutParams(WC, WC);
			commentNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			commentNum.setTextColor(0xff777777);
			commentNum.setText("1");
			commentLayot.addView(commentNum, lp);	
			
				
			LinearLayout opLayout = new LinearLayout(context);
			opLayout.setOrientation(LinearLayout.VERTICAL);
			opLayout.setGravity(Gravity.CENTER);
			rp = new LayoutParams(WC, WC);
			rp.addRule(ALIGN_PARENT_RIGHT);
			rp.topMargin=Utils.getRealPixel(38);
			rp.rightMargin = Utils.getRealPixel(25);
			rlayout.addView(opLayout, rp);
			opMore = new ImageView(context);
			opMore.setBackgroundResource(R.drawable.framework_member_manage_more_btn);
			opMore.setOnClickListener(listener);
			// Kept hidden until setData finds that the member can be promoted, demoted or removed.
			opMore.setVisibility(View.INVISIBLE);
			lp= new LinearLayout.LayoutParams(WC, WC);
			opLayout.addView(opMore, lp);
			
			View line = new View(context);
			rp = new LayoutParams(MP, Utils.getRealPixel(1));
			rp.leftMargin = Utils.getRealPixel(152);
			rp.addRule(ALIGN_PARENT_BOTTOM);
			line.setBackgroundColor(0xffe5e5e5);
			rlayout.addView(line, rp);
			

		}

		/**
		 * pos is stored before the early returns. A reused row rebound to the same member object
		 * can then skip the redraw and still record its current position.
		 */
		public void setData(CircleMemberInfo memberInfo, int pos){
				this.pos = pos;
			if(memberInfo==null )
				return;
			// Binding the same object again skips the redraw. Field changes made later are only
			// shown when the manager callbacks redraw the row.
			if(memberInfo==info)
				return;
			if(memberInfo.isTag){
				// A tag entry is not a member, so the row drops the last member's data.
				info = memberInfo;
				memberID = 0;
				tagURL = null;
				name.setText("");
				ivAvatar.setImageBitmap(null);
				ivAvatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			}
			if(memberInfo.isTag)		
				return;
			if(memberInfo == null)
				return;
			info = memberInfo;
			memberID = memberInfo.id;
			if(memberInfo.name!=null){
				name.setText(memberInfo.name);
			}
			else name.setText("");
			// Type 1 shows the host badge, type 2 the manager badge, and type 0 hides it.
			if(memberInfo.type==0){
				type.setVisibility(View.INVISIBLE);
			}
			else if(memberInfo.type==1){
				type.setVisibility(View.VISIBLE);
				type.setBackgroundResource(R.drawable.circle_host);
			}
			else if(memberInfo.type== 2){
				type.setVisibility(View.VISIBLE);
				type.setBackgroundResource(R.drawable.circle_manager);
			}
			if(memberInfo.user_sex!=null){
				if(memberInfo.user_sex.equals("男")){
					sex.setImageResource(R.drawable.user_male_icon);
				}
				else if(memberInfo.user_sex.equals("女")){
					sex.setImageResource(R.drawable.user_female_icon);
				}
			}
			
			// The previous member's picture is cleared first, so a reused row never shows the
			// wrong face while the new one loads.
			ivAvatar.setImageBitmap(null);
			ivAvatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			if(memberInfo.img_url != null){
				if(!memberInfo.img_url.equals(tagURL)){
					tagURL = memberInfo.img_url;
					// The load is keyed by the ImageView's hash and asks for a 128-pixel scaled
					// size. The result is rounded by BitmapUtil before display.
					mLoader.loadImage(ivAvatar.hashCode(), memberInfo.img_url, Utils.getRealPixel(128), new DnImg.OnDnImgListener() {
						
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
							
						}
						
						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							if(bmp!=null){
								if(url.equals(memberInfo.img_url)){	
									Bitmap mBitmap = BitmapUtil.toRoundBitmap(bmp );
									// Stale downloads are dropped. Say a row bound to member A
									// (URL a) is rebound to B (URL b); when A's download finishes,
									// a no longer equals tagURL b, so B's row keeps its own image.
									if(url.equals(tagURL))
										ivAvatar.setImageBitmap(mBitmap);
								}
							}
						}
					});
				}
			}
			else {
				tagURL = null;
				ivAvatar.setImageBitmap(null);
				ivAvatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			}
			if(memberInfo.add_time!=null){
				inTime.setText(memberInfo.add_time);
			}
			else inTime.setText("0");
			if(memberInfo.main_thread_count !=null){
				sendNum.setText(memberInfo.main_thread_count);
			}
			else sendNum.setText("0");
			if(memberInfo.follow_thread_count!=null){
				followNum.setText(memberInfo.follow_thread_count);
			}
			else followNum.setText("0");
			if(memberInfo.post_count!=null){
				commentNum.setText(memberInfo.post_count);
			}
			else 
				commentNum.setText("0");
			
			// ui.add chooses the manager action. 1 means the member is a manager, so "cancel" is
			// offered; 2 means they can be promoted; 0 means neither. For 0 the old texts are kept
			// but never used, because the click handler checks ui.add first.
			if (memberInfo.ui.add == 0){
				managerFlag = 0;
			}
			else if (memberInfo.ui.add == 1){
				//已置为管理员,取消管理员
				managerFlag = 1;
				managerText = "取消管理员";
				managerDialogText = "确定取消此管理员";
			}
			else if (memberInfo.ui.add == 2){
				//未置为管理员，设置管理员
				managerFlag = 2;
				managerText = "设为管理员";
				managerDialogText = "确认设置该成员为管理员？";
			}
			if(memberInfo.ui.sub == 0){
				//不能移除
				removeFlag = 0;
			}
			else if(memberInfo.ui.sub == 1){
				//表示可以移除
				removeFlag = 1;
			}
			// The options button shows when either action is allowed. The sheet therefore normally
			// gets one or two buttons.
			if(removeFlag == 0 && memberInfo.ui.add == 0){
				opMore.setVisibility(View.INVISIBLE);
			}
			else opMore.setVisibility(View.VISIBLE);
		}
		
		/**
		 * A single listener serves the avatar, the name and the options button, telling them apart
		 * by the view that was tapped.
		 */
		private OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(memberID==0)
					return;
				if(v==ivAvatar || v==name ){
					// The profile page is shown first and then given the member id as a string
					// through its setData method.
					IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					AppContext.popup(page);
					page.callMethod("setData",String.valueOf(memberID));
				}
				else if(v==opMore){
					final BottomDialogPage bottomDialogPage = new BottomDialogPage(context);
					// Reads the list entry at pos, which is normally the same object as info
					// because setData sets both.
					if(memberList.get(pos).ui.add!=0){
						//表示可以设置或取消管理员
						CustomManageMemberDialog manageDialog = new CustomManageMemberDialog(context);
						// The confirm dialog has an empty title; managerDialogText was chosen in
						// setData from the current ui.add.
						manageDialog.setText("", managerDialogText);
						manageDialog.setPositiveButton("确认", new OnClickListener() {
							       @Override
									public void  onClick(View arg0) {
										// 确定
										if(memberList.get(pos).ui.add == 1){
											//已置为管理员,取消管理员
											cancelManager();
										}
										else if(memberList.get(pos).ui.add == 2){
											//未置为管理员，设置管理员
											setManager();
										}
										manageDialog.dismiss();
									}
								});
							manageDialog.setNegativeButton("取消",
								new OnClickListener() {
									 @Override
									public void onClick(View arg0) {
										manageDialog.dismiss();
									}
								});
							manageDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
								@Override
								public void onDismiss(DialogInterface dialog) {
									manageDialog.dismiss();	
								}
									
								});
							
							bottomDialogPage.addCustomBtn(managerText, false, new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									AppContext.close(bottomDialogPage);
									// The three-manager limit applies only to promotion. With
									// managerNum at 3, tapping "设为管理员" closes the sheet and shows
									// a toast instead of the confirm dialog, while demotion still
									// goes through.
									if(circleMemberContainer.managerNum >= 3 && memberList.get(pos).ui.add == 2 ){
										DialogUtils.showToast(getContext(), "最多只能设置3个管理员", 0, 0);
									}
									else manageDialog.show();
								}
							});
					}
					// Removal is offered only when ui.sub was 1 at the last bind.
					if(removeFlag == 1){
						//可以移除
						CustomManageMemberDialog removeDialog = new CustomManageMemberDialog(context);
						removeDialog.setText("", "确认将该成员从圈子移除？");
						removeDialog.setPositiveButton("确认", new OnClickListener() {
						       @Override
								public void  onClick(View arg0) {
									removeMember();
									removeDialog.dismiss();
								}
							});
						removeDialog.setNegativeButton("取消",
								new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										removeDialog.dismiss();
									}
								});
						removeDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface dialog) {
								removeDialog.dismiss();	
							}
								
							});
						
						bottomDialogPage.addCustomBtn("移除", false, new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								AppContext.close(bottomDialogPage);
								//移除
								removeDialog.show();
								}
							});
					}
					
					// Both buttons, when added, close the sheet before opening their own confirm
					// dialog.
					AppContext.popup(bottomDialogPage);
					
				}
			}
			
		};
		
		/**
		 * The bound member is captured first, so the result is applied to that member even if the
		 * row is rebound while the request runs. A JSONException is only printed, and the request
		 * is still sent. The server reply "0" means success, any other non-null string is shown as
		 * an error toast, and null shows nothing.
		 */
		private void setManager(){
			final CircleMemberInfo target = info;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String s;
					JSONObject postjson = new JSONObject();
					try {
						postjson.put("quan_id", quanId);
						postjson.put("manager_id", memberID);
						postjson.put("access_token", Configure.getLoginToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					s = ServiceUtils.setCircleManager(postjson);
					if(s!=null){
						// Views may only be touched on the thread that owns mHandler, which is the
						// thread that built the adapter, so the UI update is posted there.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (s.equals("0")){
									// The list entry is always updated, and the row's flags and
									// badge while the row still shows this member, so the next
									// bottom dialog offers the opposite action.
									target.ui.add = 1;
									DialogUtils.showToast(getContext(), "设置成功", 0, 1);
									// Keeps the count used by the three-manager limit in step with
									// the server.
									circleMemberContainer.managerNum++;
									target.type = 2;
									if(info == target){
										managerText = "取消管理员";
										managerDialogText = "确定取消此管理员";
										managerFlag = 1;
										type.setVisibility(View.VISIBLE);
										type.setBackgroundResource(R.drawable.circle_manager);
									}
								}
								else{
									DialogUtils.showToast(getContext(), s, 0, 0);
								}
							}
						});
					}
				}
			}).start();

		}
		
		/**
		 * Works like setManager but demotes. It also captures pos, so the adapter's listener gets
		 * the position the member had when the request was sent.
		 */
		private void cancelManager(){
			final CircleMemberInfo target = info;
			final int p = pos;
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					final String s;
					JSONObject postjson = new JSONObject();
					try {
						postjson.put("quan_id", quanId);
						postjson.put("manager_id", memberID);
						postjson.put("access_token", Configure.getLoginToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					s = ServiceUtils.cancelCircleManager(postjson);
					if(s!=null){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (s.equals("0")){
									// After success the member returns to promotable (ui.add 2)
									// with no badge (type 0).
									target.ui.add = 2;
									DialogUtils.showToast(getContext(), "取消管理员成功", 0, 1);
									circleMemberContainer.managerNum--;
									target.type = 0;
									if(info == target){
										managerText = "设为管理员";
										managerDialogText = "确认设置该成员为管理员？";
										managerFlag = 2;
										type.setVisibility(View.INVISIBLE);
									}
									// The listener is optional and is told only about successful
									// demotions.
									if(onClickManagerListener != null)
										onClickManagerListener.onClick(p);
								}
								else
									DialogUtils.showToast(getContext(), s, 0, 0);
							}
						});
					}
				}
			}).start();
		}
		
		/**
		 * Sends the caller's own uid with the target's id. A null reply is checked inside the
		 * posted runnable and leaves the list unchanged.
		 */
		private void removeMember(){
			final CircleMemberInfo target = info;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String s;
					JSONObject postjson = new JSONObject();
					try {
						postjson.put("quan_id", quanId);
						postjson.put("user_id", Configure.getLoginUid());
						postjson.put("target_id", memberID);
						postjson.put("access_token", Configure.getLoginToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					s = ServiceUtils.removeCircleManager(postjson);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(s!=null){
								if (s.equals("0")){
									DialogUtils.showToast(getContext(), "删除成功", 0, 1);
									// The manager count and the removal use the member captured
									// when the request was sent.
									if(target.ui.add == 1)
										circleMemberContainer.managerNum--;
									// Removing the entry shifts later rows up.
									// notifyDataSetChanged rebinds them, and setData then records
									// each row's new pos.
									memberList.remove(target);
									notifyDataSetChanged();
								}
								else
									DialogUtils.showToast(getContext(), s, 0, 0);
							}	
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * Callback fired by a row after a member's manager role has been revoked, with that member's
	 * list position at request time.
	 */
	public interface OnClickManagerListener{
		void onClick(int pos);
	}
	
	private OnClickManagerListener onClickManagerListener;
	
	/**
	 * Passing null turns notification off, since cancelManager checks for null before calling.
	 */
	public void setOnClickManagerListener(OnClickManagerListener l){
		this.onClickManagerListener = l;
	}
}
