/*
 * Shows a circle's member list as rows built entirely in code, where each row is either a letter
 * header or a member card with avatar, counts and a menu button. getView reuses MemberListItem
 * views through the view tag and binds each position with setData, which also stores the position
 * and the flags that decide which menu buttons appear. Tapping the avatar or the name opens a user
 * page. The menu button builds a bottom sheet whose buttons lead to confirm dialogs; confirming
 * starts a background thread that posts to the server and hands the reply to the adapter's
 * handler. On success that handler updates the member model and the static managerNum count, then
 * reports to the OnClickManagerListener.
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
import android.widget.Toast;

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

public class CircleMemberListV151Adapter extends BaseAdapter {
	/**
	 * Receives the row position, an action code (1 after setting a manager, 0 after cancelling
	 * one, 2 after a removal) and the member's type as it stands after the action.
	 */
	public interface OnClickManagerListener {
		void onClick(int pos, int manager, int member);
	}

	/**
	 * Holds the same list object as the container's infos, assigned in the constructor, so
	 * getCount and getView always read whatever that list holds.
	 */
	private List<CircleInfo.CircleMemberInfo> memberList;
	private LayoutInflater mInflater = null;
	/**
	 * Handler() binds to the looper of the thread that builds the adapter, so the server replies
	 * posted through it run on that thread and can touch the row views.
	 */
	private Handler mHandler = new Handler();
	private Context context;
	private CircleInfo.CircleMemberContainer circleMemberContainer;
	/**
	 * Static, so each new adapter replaces the loader used by the rows of every adapter instance.
	 */
	private static ListViewImgLoader mLoader;

	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;

	/**
	 * Stays null until setOnClickManagerListener is called; each server callback checks for null
	 * before using it.
	 */
	private OnClickManagerListener onClickManagerListener;
	private String quanId;

	/**
	 * One recyclable row. It builds both a member card (rlayout_simple) and a header strip
	 * (rlayout_tag), both hidden at first, and setData shows exactly one of them.
	 */
	class MemberListItem extends RelativeLayout {
		private TextView name, sendNum, followNum, commentNum, inTime,tagText;
		private ImageView ivAvatar, opMore, sex, type;
		private CircleInfo.CircleMemberInfo info;
		/**
		 * managerFlag mirrors ui.add (0 none, 1 cancel offered, 2 set offered), and removeFlag
		 * mirrors ui.sub. Together they decide whether the menu button shows and which
		 * bottom-sheet buttons are added.
		 */
		private int managerFlag = 0;
		private int removeFlag = 0;
		private String managerText;
		private String managerDialogText;
		private int memberID;
		private int pos;
		private RelativeLayout rlayout_tag;
		private RelativeLayout rlayout;
		private RelativeLayout rlayout_simple;
		private String tagURL;

		/**
		 * The pos argument is not stored here; the row's position is only recorded by setData.
		 */
		public MemberListItem(Context context,int pos) {
			super(context);
			initView(context);
		}

		public MemberListItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public MemberListItem(Context context, AttributeSet attrs, int defstyle) {
			super(context, attrs, defstyle);
			initView(context);
		}

		/**
		 * Sizes pass through Utils.getRealPixel, so each number is a design-unit value scaled to
		 * the screen, not a raw pixel count. The listener field is already set by the time this
		 * runs, because instance field initializers run after super() returns and before the
		 * constructor body.
		 */
		private void initView(Context context){
			LayoutParams rp;
			//this
			rlayout = new RelativeLayout(context);
			rp = new LayoutParams( MP , WC );
			rlayout.setBackgroundColor(Color.WHITE);
			addView(rlayout, rp);
			//simple
			rlayout_simple = new RelativeLayout(context);
			rp = new LayoutParams( MP , Utils.getRealPixel(246));
			rlayout.addView(rlayout_simple, rp);
			FrameLayout l = new FrameLayout(context);
			rp = new LayoutParams( WC , Utils.getRealPixel(105) );
			rp.leftMargin = Utils.getRealPixel(32);
			rp.topMargin = Utils.getRealPixel(20);
			rlayout_simple.addView(l, rp);
			//ivAvatar
			ivAvatar = new ImageView(context);
			FrameLayout.LayoutParams p = new FrameLayout.
					LayoutParams(Utils.getRealPixel( 96 ), Utils.getRealPixel( 96 ));
			ivAvatar.setOnClickListener(listener);
			p.gravity = Gravity.TOP;
			ivAvatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			l.addView(ivAvatar, p);

			// This badge overlays the bottom centre of the avatar and shows the host or manager
			// drawable, depending on the member's type.
			type = new ImageView(context);
			FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(WC, WC);
			type.setVisibility(View.INVISIBLE);
			p1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			l.addView(type, p1);
			LinearLayout priLayout;
			priLayout = new LinearLayout(context);
			rp = new LayoutParams( WC , WC );
			rp.leftMargin = Utils.getRealPixel(152);
			rp.topMargin = Utils.getRealPixel(46);
			priLayout.setOrientation(LinearLayout.VERTICAL);
			rlayout_simple.addView(priLayout, rp);
			LinearLayout lt = new LinearLayout(context);
			LinearLayout.LayoutParams lp ;
			lp = new LinearLayout.LayoutParams(WC, WC);
			lt.setGravity(Gravity.CENTER_VERTICAL);
			lt.setOrientation(LinearLayout.HORIZONTAL);
			priLayout.addView(lt, lp);
			//name
			name = new TextView(context);
			name.setText("name");
			name.setTextColor(0xFF333333);
			name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			name.setOnClickListener(listener);
			lp = new LinearLayout.LayoutParams(WC, WC);
			lt.addView(name, lp);
			//sex
			sex = new ImageView(context);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(WC, WC);
			lp1.leftMargin = Utils.getRealPixel(10);
			lt.addView(sex, lp1);
			//加入时间
			LinearLayout.LayoutParams lpp;
			LinearLayout lt1 = new LinearLayout(context);
			lpp = new LinearLayout.LayoutParams(WC, WC);
			lpp.topMargin = Utils.getRealPixel(6);
			lt1.setOrientation(LinearLayout.HORIZONTAL);
			priLayout.addView(lt1, lpp);
			//inTime
			TextView inTimeText = new TextView(context);
			inTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			inTimeText.setTextColor(0xFF777777);
			inTimeText.setText("加入时间：");
			LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(WC, WC);
			lt1.addView(inTimeText,lp5);
			inTime = new TextView(context);
			inTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			inTime.setTextColor(0xFF777777);
			inTime.setText("2016.12.22");
			LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(WC, WC);
			lt1.addView(inTime,lp6);
			//发帖数目
			LinearLayout lt2 = new LinearLayout(context);
			LinearLayout.LayoutParams lpp1 = new LinearLayout.LayoutParams(WC, WC);
			lpp1.topMargin = Utils.getRealPixel(4);
			lt2.setOrientation(LinearLayout.HORIZONTAL);
			priLayout.addView(lt2, lpp1);
			//sendNum
			TextView sendNumText = new TextView(context);
			sendNumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			sendNumText.setTextColor(0xFF777777);
			sendNumText.setText("发帖数：");
			LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(WC, WC);
			lt2.addView(sendNumText,lp7);
			sendNum = new TextView(context);
			sendNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			sendNum.setTextColor(0xFF777777);
			sendNum.setText("1");
			LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(WC, WC);
			lt2.addView(sendNum,lp8);
			//跟帖数目
			LinearLayout lt3 = new LinearLayout(context);
			LinearLayout.LayoutParams lpp2 = new LinearLayout.LayoutParams(WC, WC);
			lpp2.topMargin = Utils.getRealPixel(4);
			lt3.setOrientation(LinearLayout.HORIZONTAL);
			priLayout.addView(lt3, lpp2);
			TextView followNumText = new TextView(context);
			followNumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			followNumText.setTextColor(0xFF777777);
			followNumText.setText("跟帖数：");
			LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(WC, WC);
			lt3.addView(followNumText,lp9);
			//followNum
			followNum = new TextView(context);
			followNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			followNum.setTextColor(0xFF777777);
			followNum.setText("1");
			LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(WC, WC);
			lt3.addView(followNum,lp10);
			//评论数目
			LinearLayout lt4 = new LinearLayout(context);
			LinearLayout.LayoutParams lpp3 = new LinearLayout.LayoutParams(WC, WC);
			lpp3.topMargin = Utils.getRealPixel(4);
			lt4.setOrientation(LinearLayout.HORIZONTAL);
			priLayout.addView(lt4, lpp3);
			TextView commentNumText = new TextView(context);
			LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(WC, WC);
			commentNumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			commentNumText.setTextColor(0xFF777777);
			commentNumText.setText("评论数：");
			lt4.addView(commentNumText,lp11);
			//commentNum
			commentNum = new TextView(context);
			LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(WC, WC);
			commentNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			commentNum.setTextColor(0xFF777777);
			commentNum.setText("1");
			lt4.addView(commentNum,lp12);
			//operation
			LinearLayout opLayout;
			opLayout = new LinearLayout(context);
			opLayout.setOrientation(LinearLayout.VERTICAL);
			opLayout.setGravity(Gravity.CENTER);
			rp = new LayoutParams( WC , WC );
			rp.addRule(ALIGN_PARENT_RIGHT);
			rp.topMargin = Utils.getRealPixel(38);
			rp.rightMargin = Utils.getRealPixel(25);
			rlayout_simple.addView(opLayout, rp);
			//opMore
			opMore = new ImageView(context);
			opMore.setBackgroundResource(R.drawable.framework_member_manage_more_btn);
			opMore.setOnClickListener(listener);
			// The button starts hidden and is only shown by setData when the member has a manage
			// or remove option.
			opMore.setVisibility(View.INVISIBLE);
			lp = new LinearLayout.LayoutParams(WC, WC);
			opLayout.addView(opMore, lp);
			//line
			View line = new View(context);
			rp = new LayoutParams(MP, Utils.getRealPixel( 1 ) );
			rp.leftMargin = Utils.getRealPixel( 152 );
			rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			line.setBackgroundColor(0xFFE5E5E5);
			rlayout_simple.addView(line, rp);
			// The card stays hidden until setData binds a real member, so a fresh row shows
			// nothing.
			rlayout_simple.setVisibility(GONE);
			//tag
			rlayout_tag = new RelativeLayout(context);
			rp = new LayoutParams( MP ,Utils.getRealPixel(65));
			rlayout_tag.setBackgroundColor(0xFFE5E5E5);
			rlayout.addView(rlayout_tag, rp);

			tagText = new TextView(context);
			rp = new LayoutParams( WC ,WC);
			rp.leftMargin = Utils.getRealPixel(32);
			rp.addRule(RelativeLayout.CENTER_VERTICAL);
			rlayout_tag.addView(tagText, rp);
			rlayout_tag.setVisibility(GONE);

		}
		
		/**
		 * pos is updated on every call, but views are rebound only when a different
		 * CircleMemberInfo object arrives. Passing the same object again, for example when a
		 * visible row is refreshed, changes only the stored position. A null memberInfo leaves the
		 * row as it was.
		 */
		public void setData(CircleInfo.CircleMemberInfo memberInfo,int pos) {
			this.pos = pos;
			if(memberInfo != null && memberInfo != info){
				if( memberInfo != null ) {
					info = memberInfo;
					// A row counts as a header only when isTag is set and type is 0; an isTag
					// entry with any other type is drawn as a normal member card.
					if(memberInfo.isTag && memberInfo.type == 0){
						rlayout_simple.setVisibility(GONE);
						rlayout_tag.setVisibility(VISIBLE);
						if (memberInfo.upper_spell != null) {
							tagText.setText(memberInfo.upper_spell);
						} else {
							tagText.setText("");
						}
					}else {
						rlayout_simple.setVisibility(VISIBLE);
						rlayout_tag.setVisibility(GONE);
						memberID = memberInfo.id;
						if (memberInfo.name != null) {
							name.setText(memberInfo.name);
						} else {
							name.setText("");
						}
						if (memberInfo.type == 0) {
							type.setVisibility(View.INVISIBLE);
						} else if (memberInfo.type == 1) {
							type.setVisibility(View.VISIBLE);
							type.setBackgroundResource(R.drawable.circle_host);
						} else if (memberInfo.type == 2) {
							type.setVisibility(View.VISIBLE);
							type.setBackgroundResource(R.drawable.circle_manager);
						}
						// Only the two exact sex strings set an icon; a null or any other value
						// leaves whatever icon the recycled view last showed.
						if (memberInfo.user_sex != null) {
							if (memberInfo.user_sex.equals("男")) {
								sex.setImageResource(R.drawable.user_male_icon);
							} else if (memberInfo.user_sex.equals("女")) {
								sex.setImageResource(R.drawable.user_female_icon);
							}
						}
						// The avatar is reset to the default background before loading, so a
						// recycled row does not briefly show the previous member's picture.
						ivAvatar.setImageBitmap(null);
						ivAvatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
						if (memberInfo.img_url != null) {
							tagURL = memberInfo.img_url;
							// The request is keyed by the avatar view's hash code, and the target
							// size is 128 scaled units.
							mLoader.loadImage(ivAvatar.hashCode(), memberInfo.img_url,
									Utils.getRealPixel(128), new DnImg.OnDnImgListener() {
										@Override
										public void onProgress(String url, int curr, int total) {
										}

										@Override
										public void onFinish(String url, String filename, Bitmap bmp) {
											// The callback drops a null bitmap, and also any
											// result whose URL differs from this member's current
											// img_url. Otherwise it rounds the bitmap and sets it.
											if (bmp == null || !url.equals(memberInfo.img_url)) {
												return;
											}
											Bitmap b = BitmapUtil.toRoundBitmap(bmp);
											ivAvatar.setImageBitmap(b);
										}
									});
						} else {
							ivAvatar.setImageBitmap(null);
							ivAvatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
						}
						if (memberInfo.add_time != null) {
							inTime.setText(memberInfo.add_time);
						} else {
							inTime.setText("0");
						}
						if (memberInfo.main_thread_count != null) {
							sendNum.setText(memberInfo.main_thread_count);
						} else {
							sendNum.setText("0");
						}
						if (memberInfo.follow_thread_count != null) {
							followNum.setText(memberInfo.follow_thread_count);
						} else {
							followNum.setText("0");
						}
						if (memberInfo.post_count != null) {
							commentNum.setText(memberInfo.post_count);
						} else {
							commentNum.setText("0");
						}
						// ui.add values other than 0, 1 or 2 leave managerFlag and the two texts
						// as they were from the previous binding of this view.
						if (memberInfo.ui.add == 0) {
							managerFlag = 0;
						} else if (memberInfo.ui.add == 1) {
							managerFlag = 1;
							managerText = "取消管理员";
							managerDialogText = "确定取消此管理员";
						} else if (memberInfo.ui.add == 2) {
							managerFlag = 2;
							managerText = "设为管理员";
							managerDialogText = "确认设置该成员为管理员？";
						}
						if (memberInfo.ui.sub == 0) {
							removeFlag = 0;
						} else if (memberInfo.ui.sub == 1) {
							removeFlag = 1;
						}
						// The menu button shows if either action is available. For example, add=0
						// and sub=1 shows it with only the remove button, while add=0 and sub=0
						// hides it.
						if (removeFlag == 0 && memberInfo.ui.add == 0) {
							opMore.setVisibility(View.INVISIBLE);
						} else {
							opMore.setVisibility(View.VISIBLE);
						}
					}
				}
			}

		}
		
		/**
		 * Handles clicks on the avatar, name and menu button.
		 */
		private View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// memberID starts at 0 and is set only when a member card is bound, so clicks on a
				// row that has never shown a member do nothing.
				if (memberID != 0) {
					if (v == ivAvatar || v == name) {
						IPage userPage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
						AppContext.popup(userPage);
						// The page is shown before setData is called on it, and it receives the
						// member id as a decimal string.
						userPage.callMethod("setData", String.valueOf(memberID));
					} else if (v == opMore) {
						final BottomDialogPage bottomDialogPage = new BottomDialogPage(context);
						// Whether a manage button exists is read again from the list entry at the
						// stored pos, not from managerFlag, and the confirm handler below checks
						// ui.add again when tapped. So the choice between setManager and
						// cancelManager follows the model's state at confirm time.
						if (memberList.get(pos).ui.add != 0) {
							final CustomManageMemberDialog alertDialog = new CustomManageMemberDialog(context);
							alertDialog.setText("", managerDialogText);
							alertDialog.setPositiveButton("确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(memberList.get(pos).ui.add == 1){
										cancelManager();
									}else if(memberList.get(pos).ui.add == 2){
										setManager();
									}
									alertDialog.dismiss();
								}
							});
							alertDialog.setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
							alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									alertDialog.dismiss();
								}
							});
							bottomDialogPage.addCustomBtn(managerText, false, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AppContext.close(bottomDialogPage);
									// This check runs when the button is tapped. With managerNum
									// already at 3, a set attempt (ui.add == 2) shows a toast
									// instead of the confirm dialog, while cancelling is always
									// allowed.
									if(CircleInfo.CircleMemberContainer.managerNum >= 3 && memberList.get(pos).ui.add == 2){
										DialogUtils.showToast(getContext(), "最多只能设置3个管理员", Toast.LENGTH_SHORT, 0);
									}else {
										alertDialog.show();
									}
								}
							});
						}
						// A remove button is added only when removeFlag is 1, so the sheet can
						// hold zero, one or two buttons. It is shown even when it holds none.
						if (removeFlag == 1) {
							final CustomManageMemberDialog alertDialog = new CustomManageMemberDialog(context);
							alertDialog.setText("", "确认将该成员从圈子移除？");
							alertDialog.setPositiveButton("确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									removeMember();
									alertDialog.dismiss();
								}
							});
							alertDialog.setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
							alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									alertDialog.dismiss();
								}
							});
							bottomDialogPage.addCustomBtn("移除", false, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AppContext.close(bottomDialogPage);
									alertDialog.show();
								}
							});
						}
						AppContext.popup(bottomDialogPage);
					}
				}
			}
		};

		/**
		 * Sends quan_id, manager_id and the login token on a new thread. A null reply is dropped
		 * silently, "0" means success, and any other string is shown as a toast.
		 */
		private void setManager(){
			// pos and info are captured before the thread starts, because the recycled view may be
			// rebound to another member while the request runs. The reply then updates the
			// captured model, and touches this view only if it still shows that member.
			final int p = pos;
			final CircleInfo.CircleMemberInfo target = info;
			new Thread(new Runnable() {
				public void run() {
					JSONObject postjson = new JSONObject();
					try {
						postjson.put("quan_id", quanId);
						postjson.put("manager_id", memberID);
						postjson.put("access_token", Configure.getLoginToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String s = ServiceUtils.setCircleManager(postjson);
					if (s != null) {
						mHandler.post(new Runnable() {
							public void run() {
								if(s.equals("0")){
									if (info == target) {
										managerText = "取消管理员";
										managerDialogText = "确定取消此管理员";
										managerFlag = 1;
									}
									target.ui.add = 1;
									DialogUtils.showToast(getContext(), "设置成功", Toast.LENGTH_SHORT, 1);
									if (info == target) {
										type.setVisibility(View.VISIBLE);
										type.setBackgroundResource(R.drawable.circle_manager);
									}
									// The count is static, so it is shared by every adapter. For
									// example, going from 2 to 3 here makes the next set attempt
									// show the limit toast.
									CircleInfo.CircleMemberContainer.managerNum++;
									target.type = 2;
									if(onClickManagerListener != null){
										onClickManagerListener.onClick(p,1,target.type);
									}
								}else {
									DialogUtils.showToast(getContext(), s, Toast.LENGTH_SHORT, 0);
								}

							}
						});
					}
				}
			}).start();
		}

		/**
		 * Same request shape as setManager but calls the cancel service. On success it returns
		 * ui.add to 2 and type to 0, and decrements the shared manager count.
		 */
		private void cancelManager(){
			final int p = pos;
			final CircleInfo.CircleMemberInfo target = info;
			new Thread(new Runnable() {
				public void run() {
					JSONObject postjson = new JSONObject();
					try {
						postjson.put("quan_id", quanId);
						postjson.put("manager_id", memberID);
						postjson.put("access_token", Configure.getLoginToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String s = ServiceUtils.cancelCircleManager(postjson);
					if (s != null) {
						mHandler.post(new Runnable() {
							public void run() {
								if(s.equals("0")){
									if (info == target) {
										managerText = "设为管理员";
										managerDialogText = "确认设置该成员为管理员？";
										managerFlag = 2;
									}
									// The model is updated even if this view now shows another
									// member, so the correct menu appears when the original member
									// is bound again.
									target.ui.add = 2;
									DialogUtils.showToast(getContext(), "取消管理员成功", Toast.LENGTH_SHORT, 1);
									if (info == target) {
										type.setVisibility(View.INVISIBLE);
									}
									CircleInfo.CircleMemberContainer.managerNum--;
									target.type = 0;
									if(onClickManagerListener != null){
										onClickManagerListener.onClick(p,0,target.type);
									}
								}else {
									DialogUtils.showToast(getContext(), s, Toast.LENGTH_SHORT, 0);
								}
							}
						});
					}
				}
			}).start();
		}

		/**
		 * Unlike the two manager calls, this posts to the handler even when the reply is null, and
		 * checks for null inside the posted runnable.
		 */
		private void removeMember(){
			final int p = pos;
			final CircleInfo.CircleMemberInfo target = info;
			new Thread(new Runnable() {
				public void run() {
					JSONObject postjson = new JSONObject();
					try {
						postjson.put("quan_id", quanId);
						// The payload names both the acting user (the logged-in uid) and the
						// member being removed (target_id).
						postjson.put("user_id", Configure.getLoginUid());
						postjson.put("target_id", memberID);
						postjson.put("access_token", Configure.getLoginToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String s = ServiceUtils.removeCircleManager(postjson);
					mHandler.post(new Runnable() {
						public void run() {
							if (s != null) {
								if(s.equals("0")){
									DialogUtils.showToast(getContext(), "删除成功", Toast.LENGTH_SHORT, 1);
									// Removing a member whose ui.add is 1, meaning the entry is a
									// manager, also frees a slot in the shared manager count.
									if(target.ui.add == 1){
										CircleInfo.CircleMemberContainer.managerNum--;
									}
									// This code does not change memberList itself; the removal is
									// reported to the listener only through action code 2 with the
									// member's type.
									if(onClickManagerListener != null){
										onClickManagerListener.onClick(p,2,target.type);
									}
								}else {
									DialogUtils.showToast(getContext(), s, Toast.LENGTH_SHORT, 0);
								}
							}
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * Stores the container and circle id for the request payloads, and creates the static image
	 * loader.
	 */
	public CircleMemberListV151Adapter(Context context, CircleInfo.CircleMemberContainer memberContainer,String quanId) {
		super();
		this.context = context;
		mLoader = new ListViewImgLoader();
		memberList = new ArrayList<>();
		// This assignment replaces the fresh ArrayList from the line above, so the adapter reads
		// the container's own infos list.
		memberList = memberContainer.infos;
		circleMemberContainer = memberContainer;
		this.quanId = quanId;
	}

	@Override
	public int getCount() {
		return memberList.size();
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
	 * A new row stores itself as its own tag, so later calls recover the MemberListItem from
	 * convertView without a lookup.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MemberListItem item;
		if(convertView==null) {
			item = new MemberListItem(context,position);
			convertView = item;
			convertView.setTag(item);
		} else {
			item=(MemberListItem) convertView.getTag();
		}
		// setData runs on every call, including for reused views, so the stored pos always matches
		// the position being drawn.
		item.setData(memberList.get(position),position);
		return convertView;
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one, and null turns the
	 * callbacks off.
	 */
	public void setOnClickManagerListener(OnClickManagerListener onClickManagerListener){
		this.onClickManagerListener = onClickManagerListener;
	}
}
