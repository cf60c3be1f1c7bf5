/*
 * Shows a settings page with one switch for new-member notices in a circle, whose state is read
 * from and saved to the server. Building the page starts a background read while a loading
 * animation plays. The reply comes back through handler, which removes the animation, builds the
 * switch row with mainPage and sets the switch to the stored state. Tapping the switch sends the
 * new value on another thread, and only a reported failure comes back through handler, which then
 * puts the switch back. nwt_state is written by the read thread and read by handler.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomSwitch;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built entirely in code; all three constructors go through initialize, so the state request
 * starts as soon as the page object exists.
 */
public class MessageNoticePage extends BasePage{
	
	/**
	 * Circle id as a decimal string, set by setQuanId and put into both requests; the worker
	 * threads read it only after they start.
	 */
	private String quan_id;
	private Context context;
	private LinearLayout layout;
	private ImageView mBack;
	private CustomSwitch customSwitch;
	/**
	 * Last state the server reported, true meaning notices are on; only getState sets it.
	 */
	private boolean nwt_state = false;
	private ImageView animView;
	private AnimationDrawable animationDrawable;
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	public MessageNoticePage(Context context) {
		super(context);
		this.context = context;
		initialize(context);
	}


	public MessageNoticePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize(context);
	}

	
	public MessageNoticePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize(context);
	}
	/**
	 * 数据的初始化
	 * @param context
	 */
	private void initialize(Context context){
		
		// The request starts before the views exist, but handler runs on the thread building the
		// page, so the reply can't be handled until this constructor has finished initView.
		getState();
		setBackgroundColor(0xfff0f0f0);
		initView(context);
	}
	/**
	 * 显示出来的界面
	 */
	private void initView(Context context){
		/**
		 * 相对布局
		 */
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP,MP);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout, params);
		
		/**
		 * 标题布局
		 */
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP, WC);
		RelativeLayout rLayout = new RelativeLayout(context);
		rLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		layout.addView(rLayout, lParams);	
		/**
		 * 标题返回按钮
		 */
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(WC, WC);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBack = new ImageView(context);
		mBack.setImageResource(R.drawable.framework_back_btn);
		mBack.setOnClickListener(mListener);
		rLayout.addView(mBack,rParams);
		/**
		 * 设置标题名字
		 */
		RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(WC, WC);
		rParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(context);
		title.setText("消息提醒");
		title.setTextColor(0xff666666);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		rLayout.addView(title, rParams1);
		/**
		 * 进度条显示
		 */
		animView = new ImageView(context);
		animView.setImageResource(R.drawable.anim_loading_more);
		// The cast holds only while anim_loading_more is an animation-list drawable; this same
		// instance is stopped later in handler.
		animationDrawable = (AnimationDrawable) animView.getDrawable();
		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(WC, WC);
		lParams1.gravity = Gravity.CENTER_HORIZONTAL;
		lParams1.topMargin = Utils.getRealPixel(40);
		layout.addView(animView,lParams1);
		animView.setVisibility(View.VISIBLE);
		// The spinner keeps running until handler receives "c"; a -1 reply never sends that, so it
		// spins on.
		animationDrawable.start();
	}
	/**
	 * 网络请求是否开启设置
	 */
	private void getState(){
		new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject postJson = new JSONObject();
					try {
						// quan_id is read only after this pause, so setQuanId, called after
						// construction, has until then to set it.
						Thread.sleep(200);
						postJson.put("quan_id", quan_id);
						Bundle bundle = new Bundle();
						Message msg = new Message();
						// -1 sends nothing; 1 and 0 set nwt_state and queue "c" for handler.
						int sta = ServiceUtils.getCircleState(postJson);
						if(sta != -1){
							if(sta == 1){
								nwt_state = true;
								bundle.putString("msg", "c");
							}else if(sta == 0){
								nwt_state = false;
								bundle.putString("msg", "c");
							}
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
	}
	/**
	 * 判断是否成功
	 */
	protected final Handler handler = new Handler() {
		// The no-argument Handler uses the looper of the thread that creates the page. "c" means
		// the first state arrived, "f" means a save failed.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String mess = msg.getData().getString("msg");
			if(mess == "c" || mess.equals("c")){
				animationDrawable.stop();
				animView.setVisibility(View.GONE);
				// mainPage creates customSwitch, so it must run before the switch calls below; the
				// "f" branch relies on the switch already existing, which holds because saves
				// start only from it.
				mainPage();
				if(nwt_state){
					customSwitch.switchOn();
				}else{
					customSwitch.switchOff();
				}
			}else if(mess == "f" || mess.equals("f")){
				DialogUtils.showToast(getContext(), "设置失败", Toast.LENGTH_SHORT, 0);
				// setState never updates nwt_state, so a failed save returns the switch to the
				// state last read from the server.
				if(nwt_state){
					customSwitch.switchOn();
				}else if(!nwt_state){
					customSwitch.switchOff();
				}
			}
		};
	};
	/**
	 * 主页显示
	 */
	private void mainPage(){
		
		/**
		 * 切换布局
		 */
		LinearLayout switchLayout = new LinearLayout(context);
		// Runs once for each "c" message, adding the switch row and the notice below the hidden
		// spinner.
		switchLayout.setOrientation(LinearLayout.HORIZONTAL);
		switchLayout.setBackgroundColor(0xffffffff);
		switchLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		lParams.topMargin = Utils.getRealPixel(40);
		layout.addView(switchLayout,lParams);
		
		/**
		 * 新成员加入文字显示
		 */
		TextView switchText = new TextView(context);
		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(WC, WC);
		// Weight 1 makes the label take all spare width, pushing the switch to the right end of
		// the row.
		lParams1.weight = 1;
		switchText.setText("新成员加入");
		switchText.setTextColor(0xff333333);
		lParams1.leftMargin = Utils.getRealPixel(26);
		switchLayout.addView(switchText,lParams1);
		/**
		 * 自定义 switchbutton
		 */
		customSwitch = new CustomSwitch(context);
		customSwitch.setPadding(0, Utils.getRealPixel(9), Utils.getRealPixel(32), 0);
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(WC, WC);
		switchLayout.addView(customSwitch,fParams);
		//点击一次是否开启事件
		customSwitch.setOnSwitchClickListener(new CustomSwitch.OnSwitchClickListener() {
			
			@Override
			public void onClickSwitch(int local_state) {
				// local_state is sent as join_msg; the switch already shows the new state, and
				// only a failure is reported back.
				setState(local_state);
			}
		});
		/**
		 * 提示信息
		 */
		TextView notice = new TextView(context);
		notice.setText(" 开启后，圈子有新成员加入会收到提醒");
		notice.setTextColor(0xffc1c1c1);
		notice.setGravity(Gravity.CENTER_VERTICAL);
		notice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(MP, WC);
		lParams2.leftMargin = Utils.getRealPixel(26);
		lParams2.topMargin = Utils.getRealPixel(12);
		layout.addView(notice,lParams2);
		/**
		 * 添加图片
		 */
		Drawable noticeImg = getResources().getDrawable(R.drawable.circle_manager_tipicon);
		// setCompoundDrawables draws nothing without bounds, so the icon is given its own minimum
		// size.
		noticeImg.setBounds(0, 0, noticeImg.getMinimumWidth(), noticeImg.getMinimumHeight());
		notice.setCompoundDrawables(noticeImg, null, null, null);
	}
	/**
	 * 设置消息提醒
	 * @param local_state
	 */
	private void setState(final int local_state){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("quan_id", quan_id);
					postJson.put("join_msg", local_state);
					int sta = ServiceUtils.setCircleState(postJson);
					// Only 0 counts as failure; any other return value leaves the switch as tapped
					// and sends no message.
					if(sta == 0){
						Bundle bundle = new Bundle();
						Message msg = new Message();
						bundle.putString("msg", "f");
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 点击监听
	 */
	private OnClickListener mListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back image is the only view using this listener.
			if(v == mBack){
				AppContext.back();
			}
		}
	};
	public void setQuanId(int id){
		// Kept as a string because it is put into the JSON requests as is.
		quan_id = Integer.toString(id);
	}
	public void onClose(){
		super.onClose();
	}
}
