/*
 * A centred panel that asks the user to pick one of two identities, each shown as an avatar, or to
 * cancel. init inflates the layout, finds the title, both avatars and the cancel view, and routes
 * all three clicks to this class. onClick maps the tapped view's id to a callback on the
 * registered ViewClickListener. The avatars can be set directly as bitmaps or loaded with Glide
 * from a list of posts.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrivex.common.data.CommunityData;
import cn.garmevio.resource.ResourceIds;

import java.util.List;
import com.velrivex.utils.Utils;

/**
 * 用户信息合并时的身份选择弹框
 */

public class MergeUserInfoView extends RelativeLayout implements View.OnClickListener {

	/**
	 * These values are passed to onAvatarClick so the listener can tell which avatar was tapped.
	 */
	public static final int TYPE_BEAUTY_AVATAR = 1;
	public static final int TYPE_CIRCLE_AVATAR = 0;
	private LayoutInflater inflater;
	private RoundedImageView beautyAvatar;
	private RoundedImageView circleAvatar;
	private TextView cancelView;
	private TextView titleView;

	private ViewClickListener viewClickListener;

	public MergeUserInfoView(@NonNull Context context) {
		this(context, null);
	}

	public MergeUserInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MergeUserInfoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context){
		inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the layout's own root parameters are not applied; the
		// params built next decide its size and position.
		View root = inflater.inflate(ResourceIds.Layout2.merge_user_info_view, null);
		// Width comes from Utils.getRealPixel(620), height wraps the content, and CENTER_IN_PARENT
		// keeps the panel centred inside this layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel(620), RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(root, params);
		titleView = (TextView) root.findViewById(ResourceIds.Id.title_merge_user_info);
		TextPaint tp = titleView.getPaint();
		tp.setFakeBoldText(true);
		beautyAvatar = (RoundedImageView) root.findViewById(ResourceIds.Id.avatar_beauty_merge_user_info);
		circleAvatar = (RoundedImageView) root.findViewById(ResourceIds.Id.avatar_circle_merge_user_info);
		cancelView = (TextView) root.findViewById(ResourceIds.Id.cancel_merge_user_info);

		beautyAvatar.setOnClickListener(this);
		circleAvatar.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	public void setTitle(String title){
		titleView.setText(title);
	}

	public void setBeautyAvatar(Bitmap resource){
		beautyAvatar.setImageBitmap(resource);
	}

	public void setCircleAvatar(Bitmap resource){
		circleAvatar.setImageBitmap(resource);
	}

	public void setData(List<CommunityData.PostItem> data){
		// Needs at least two items: the first item's avatar goes to the circle view and the second
		// to the beauty view, and any further items are ignored. A null or shorter list leaves
		// both images unchanged.
		if(data != null && data.size() > 1){
			// override(200,200) asks Glide to load the image at 200 by 200 pixels.
			Glide.with(getContext()).load(data.get(0).avatarUrl).override(200,200).into(circleAvatar);
			Glide.with(getContext()).load(data.get(1).avatarUrl).override(200,200).into(beautyAvatar);
		}
	}


	public void setOnViewClickListener(ViewClickListener l){
		viewClickListener = l;
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while no listener is set, and ids other than the three wired in init
		// produce no callback.
		if(viewClickListener != null){
			int id = v.getId();
			if(id == ResourceIds.Id.avatar_beauty_merge_user_info){
				viewClickListener.onAvatarClick(TYPE_BEAUTY_AVATAR);
			}else if(id == ResourceIds.Id.avatar_circle_merge_user_info){
				viewClickListener.onAvatarClick(TYPE_CIRCLE_AVATAR);
			}else if(id == ResourceIds.Id.cancel_merge_user_info){
				viewClickListener.onCancel();
			}
		}
	}

	public interface ViewClickListener{
		void onAvatarClick(int type);
		void onCancel();
	}
}
