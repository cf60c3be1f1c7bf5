/*
 * Collects a name for a circle chat and submits it to ServiceUtils.createQuanChat on a background
 * thread, along with the circle id and invitee ids given through setPara. The click listener sends
 * 返回 to detaching the page and 完成 to createChat. The server result is posted back through
 * mHandler, which dismisses the progress dialog and hands off to onCreated. onCreated either shows
 * a toast, or broadcasts CREATE_CIRCLE_CHAT_SUCCESS and opens the chat through
 * AppContext.joinGroupChat. setPara should run before 完成 is tapped; otherwise the request goes out
 * with circle id 0 and an empty member list.
 */
package com.velrivex.common.circlechat;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起圈聊的最后一步: 填圈聊名称，提交后创建圈聊(quanChat/createQuanChat)并邀请选中的成员，
 * 成功后进入圈聊。由 CheckMemberSnsPage 在选好成员后盖在其上。
 */
public class SetCircleChat extends BasePage {

	private EditText mName;
	private TextView mBack;
	private TextView mDone;
	private int mCircleId;
	/**
	 * Starts empty rather than null so the JSON body always carries a user_ids string; setPara
	 * keeps that by mapping null to "".
	 */
	private String mUserIds = "";
	private ProgressDialog mDialog;
	/**
	 * Created together with the page, so posted Runnables run on the thread that built the page,
	 * which is where the dialog and toast calls must happen.
	 */
	private Handler mHandler = new Handler();

	public SetCircleChat(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setBackgroundColor(0xfff0f0f0);
		// Consumes taps so they don't fall through to the page underneath this overlay.
		setClickable(true);

		RelativeLayout bar = new RelativeLayout(context);
		// A generated id is needed so the name field can be placed below the bar through
		// addRule(BELOW, ...).
		bar.setId(View.generateViewId());
		bar.setBackgroundColor(0xffffffff);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(88));
		addView(bar, rl);

		mBack = new TextView(context);
		mBack.setText("返回");
		mBack.setGravity(Gravity.CENTER);
		mBack.setPadding(Utils.getRealPixel2(24), 0, Utils.getRealPixel2(24), 0);
		rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bar.addView(mBack, rl);

		TextView title = new TextView(context);
		title.setText("圈聊名称");
		title.setTextColor(0xff333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(title, rl);

		mDone = new TextView(context);
		mDone.setText("完成");
		mDone.setGravity(Gravity.CENTER);
		mDone.setPadding(Utils.getRealPixel2(24), 0, Utils.getRealPixel2(24), 0);
		rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bar.addView(mDone, rl);

		mName = new EditText(context);
		mName.setSingleLine();
		mName.setHint("给圈聊起个名字");
		mName.setBackgroundColor(0xffffffff);
		rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(96));
		rl.addRule(RelativeLayout.BELOW, bar.getId());
		rl.topMargin = Utils.getRealPixel2(30);
		addView(mName, rl);

		mDialog = new ProgressDialog(context);
		mDialog.setMessage("正在创建圈聊...");

		mBack.setOnClickListener(mOnClickListener);
		mDone.setOnClickListener(mOnClickListener);
	}

	/**
	 * @param name 预填的圈聊名称
	 * @param circleId 圈子id
	 * @param userIds 要邀请的成员id，逗号分隔
	 */
	public void setPara(String name, int circleId, String userIds) {
		mCircleId = circleId;
		mUserIds = userIds == null ? "" : userIds;
		mName.setText(name);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBack) {
				// The page is hidden first and then removed only when the parent is a
				// RelativeLayout; under any other parent it stays attached but invisible.
				setVisibility(View.GONE);
				if (getParent() instanceof RelativeLayout) {
					((RelativeLayout) getParent()).removeView(SetCircleChat.this);
				}
			} else if (v == mDone) {
				// The name is trimmed but not checked, so an empty name is sent as is and the
				// server decides whether to accept it.
				createChat(mName.getText().toString().trim());
			}
		}
	};

	private void createChat(final String name) {
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("quan_id", mCircleId);
					postJson.put("user_ids", mUserIds);
					postJson.put("chat_name", name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Blocking network call, which is why it runs on this worker thread; a null result
				// is treated by onCreated as a network failure.
				final PageDataInfo.CircleChatInfo info = ServiceUtils.createQuanChat(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDialog.dismiss();
						onCreated(info, name);
					}
				});
			}
		}).start();
	}

	/** 成功: 通知圈子页，加入并打开圈聊；失败: 提示服务器的信息 */
	private void onCreated(PageDataInfo.CircleChatInfo info, String name) {
		if (info == null) {
			DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", 0, 0);
		} else if (info.code != 0 || TextUtils.isEmpty(info.unique_key)) {
			DialogUtils.showShortToast(getContext(), info.msg, 0, 0);
		} else {
			Event.sendEvent(EventId.CREATE_CIRCLE_CHAT_SUCCESS, info.chat_id, info.unique_key);
			AppContext.joinGroupChat(info.chat_id, info.quan_id, info.unique_key, name, null, true);
		}
	}
}
