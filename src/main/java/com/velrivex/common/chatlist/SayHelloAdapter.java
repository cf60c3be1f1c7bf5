package com.velrivex.common.chatlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.ArrayList;

/**
 * 打招呼列表的行：头像、昵称、招呼内容。编辑模式（editMode）下点一行勾选或取消，勾选的位置记在
 * SayHelloListPage.selectedPositions；否则点一行交给 ItemListener.onItemClick。回过招呼的（readState 1）昵称变灰。
 */
public class SayHelloAdapter extends RecyclerView.Adapter<SayHelloAdapter.Holder> {
	public static boolean editMode = false;

	public interface ItemListener {
		void onSelectionChanged(boolean isAllSelected);

		void onItemClick(View v, int position);
	}

	static class Holder extends RecyclerView.ViewHolder {
		CheckBox check;
		ImageView avatar;
		TextView name;
		TextView content;

		Holder(View v) {
			super(v);
			check = (CheckBox) v.findViewById(R.id.sayhello_check);
			avatar = (ImageView) v.findViewById(R.id.sayhello_avatar);
			name = (TextView) v.findViewById(R.id.sayhello_name);
			content = (TextView) v.findViewById(R.id.sayhello_content);
		}
	}

	private Context context;
	private ArrayList<SayHelloListPage.HelloItem> items;
	private ListViewImgLoader imageCache;
	private ItemListener listener;

	public SayHelloAdapter(Context context, ArrayList<SayHelloListPage.HelloItem> items, ListViewImgLoader imageCache) {
		this.context = context;
		this.items = items;
		this.imageCache = imageCache;
	}

	public void setItemListener(ItemListener l) {
		listener = l;
	}

	/** 页面关闭：不再加载头像、不再回调 */
	public void release() {
		imageCache = null;
		listener = null;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_sayhello, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		SayHelloListPage.HelloItem item = items.get(position);
		holder.name.setText(item.userInfo != null && !TextUtils.isEmpty(item.userInfo.name) ? item.userInfo.name : item.userId);
		holder.name.setTextColor(item.userInfo != null && item.userInfo.readState == 1 ? 0xff999999 : 0xff000000);
		holder.content.setText(item.chatMessage != null ? item.chatMessage.txt_content : "");
		holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
		holder.check.setChecked(SayHelloListPage.selectedPositions.contains(position));
		holder.avatar.setImageBitmap(null);
		final String icon = item.userInfo != null ? item.userInfo.icon : null;
		holder.avatar.setTag(icon);
		if (imageCache != null && !TextUtils.isEmpty(icon)) {
			imageCache.loadImage(holder.avatar.hashCode(), icon, 120, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
				}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					// 行被复用后只认当前这张头像
					if (bmp != null && icon.equals(holder.avatar.getTag())) {
						holder.avatar.setImageBitmap(bmp);
					}
				}
			});
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = holder.getAdapterPosition();
				if (pos == RecyclerView.NO_POSITION) {
					return;
				}
				if (editMode) {
					if (SayHelloListPage.selectedPositions.contains(pos)) {
						SayHelloListPage.selectedPositions.remove(Integer.valueOf(pos));
					} else {
						SayHelloListPage.selectedPositions.add(pos);
					}
					notifyItemChanged(pos);
					if (listener != null) {
						listener.onSelectionChanged(SayHelloListPage.selectedPositions.size() == items.size());
					}
				} else if (listener != null) {
					listener.onItemClick(v, pos);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
