/*
 * Lists a user's circles in a RecyclerView that loads more on demand, split into circles the user
 * owns (isMaster) and circles they joined, each group under a header row. setData picks the title
 * and the target id. loadData then fetches a page on a new thread and, in a callback posted to
 * mHandler, either shows a toast on failure or merges the page into datas. The adapter holds that
 * same datas list and chooses the header or item layout from each entry's type. mCurPage advances
 * only after a successful non-empty page, and isJoin records whether the joined header is already
 * placed.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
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

public class MyCirclePageV2 extends BasePage {

	private LayoutInflater mInflater;
	private List<PageDataInfo.MyCircleInfo> datas = new ArrayList<PageDataInfo.MyCircleInfo>();
	private Handler mHandler = new Handler();
	private TitleBarView mTitleView;
	/**
	 * Next page to fetch. It starts at 1 and increases only after a successful, non-empty page has
	 * been merged, so after a failed request the next load-more asks for the same number again.
	 */
	private int mCurPage = 1;
	private RecycleAdapter mAdapter;
	private LoadMoreRecyclerView mRecyclerView;
	/**
	 * Stays null when the viewed user is the logged-in user. Otherwise it holds that user's id,
	 * and every request sends it.
	 */
	private String quan_user_id = null;
	/**
	 * create and join are header entries of type 1, which loadData inserts ahead of the owned and
	 * joined groups.
	 */
	private PageDataInfo.MyCircleInfo create;
	private PageDataInfo.MyCircleInfo join;
	/**
	 * Becomes true once the join header is in datas. From then on, later pages are appended
	 * exactly as they arrive.
	 */
	private boolean isJoin = false;

	public MyCirclePageV2(Context context,AttributeSet attrs) {
		this(context, null, 0);
	}

	public MyCirclePageV2(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public MyCirclePageV2(Context context) {
		
		this(context, (AttributeSet)null);
		
	}

	/**
	 * uid must be non-null because equals is called on it. For the logged-in user's own id,
	 * quan_user_id stays null, so the request is sent with a null target.
	 */
	public void setData(String uid){
		if (!uid.equals(Configure.getLoginUid())) {
			mTitleView.setTitle("TA的圈子");
			this.quan_user_id = uid;
		} else {
			mTitleView.setTitle("我的圈子");
		}
		loadData(quan_user_id,mCurPage);
	}

	/**
	 * The headers use type 1, which onCreateViewHolder maps to the header layout.
	 */
	private void init(Context context) {
		create = new PageDataInfo.MyCircleInfo();
		create.type = 1;
		create.title_text = "创建圈子";
		
		join = new PageDataInfo.MyCircleInfo();
		join.type = 1;
		join.title_text = "加入圈子";
		
		this.setBackgroundColor(0xfff5f5f5);
		mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.page_my_circle_v2, null);
		addView(view);
		mTitleView = (TitleBarView) view.findViewById(R.id.title_bar_my_circle_v2);
		mTitleView.setTitleColor(0xff4c4c4c);
		
		mRecyclerView = (LoadMoreRecyclerView) view
				.findViewById(R.id.recyclerview_my_circle_v2);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mAdapter = new RecycleAdapter(context, datas);
		mRecyclerView.setAdapter(mAdapter);

		initListener();
	}

	private void initListener() {
		mTitleView.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			
			@Override
			public void onBackClick(View v) {
				AppContext.close(MyCirclePageV2.this);
			}
		});
		
		mRecyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
			
			@Override
			public void loadmore() {
				// Does nothing until a first page has arrived. It requests mCurPage, which the
				// previous successful load has already advanced.
				if (datas.size() > 0) {
					loadData(quan_user_id, mCurPage);
					mRecyclerView.isLoadingMore();
				}		
			}
		});
	}
	
	private void loadData(final String uid, final int page){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The logged-in id is always sent alongside the target id, which is null when
				// viewing one's own circles.
				final PageDataInfo.MyCircleData myCircle = ReqData.getMyCircle(Configure.getLoginUid(), uid, page);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The loading state is finished on every outcome. A null result shows a
						// network-error toast and a non-zero code shows the server's msg; neither
						// case changes mCurPage or datas.
						mRecyclerView.loadingMoreFinish();
						if (myCircle == null) {
							DialogUtils.showToast(getContext(), "网络错误", 0, 0);
						} else if (myCircle.code != 0) {
							DialogUtils.showToast(getContext(), myCircle.msg, 0, 0);
						} else {
							// An empty page stops further loading without advancing mCurPage.
							// circleDatas must be non-null at this point.
							if (myCircle.circleDatas.size() <= 0) {
								mRecyclerView.setHasMore(false);
							} else {
								mCurPage++;
								// The first page is laid out as create header, owned circles, join
								// header, joined circles, and each header is added only if its
								// group is non-empty. For example, [J1, M1, J2] with only M1 owned
								// gives create, M1, join, J1, J2.
								if (page == 1) {
									if(hasCreate(myCircle)) {
										datas.add(create);
									}
									for (int i = 0; i < myCircle.circleDatas.size(); i++) {
										if (myCircle.circleDatas.get(i).isMaster) {
											datas.add(myCircle.circleDatas.get(i));
										}
									}
									if(hasJoin(myCircle)) {
										datas.add(join);
										isJoin = true;
									}
									for (int i = 0; i < myCircle.circleDatas.size(); i++) {
										if (!myCircle.circleDatas.get(i).isMaster) {
											datas.add(myCircle.circleDatas.get(i));
										}
									}
								}else{
									// Once the join header is placed, each later page is appended
									// in server order with no regrouping.
									if (isJoin) {
										datas.addAll(myCircle.circleDatas);
									} else {
										// Owned circles are removed from the response list as they
										// are copied, and i-- rechecks the slot the next item slid
										// into. For example, with [A owned, B, C owned]: A is
										// added and removed, leaving [B, C], and i returns to 0. B
										// is skipped. C is added and removed, leaving [B]. datas
										// then gains A, C, join, B.
										for (int i = 0; i < myCircle.circleDatas.size(); i++) {
											if (myCircle.circleDatas.get(i).isMaster) {
												datas.add(myCircle.circleDatas.get(i));
												myCircle.circleDatas.remove(i);
												// the next item has moved into slot i
												i--;
											}
										}
										// Only non-owned items remain in the response list here,
										// so hasJoin is true exactly when any of them are left.
										if(hasJoin(myCircle)) {
											datas.add(join);
											isJoin = true;
										}
										for (int i = 0; i < myCircle.circleDatas.size(); i++) {
											if (!myCircle.circleDatas.get(i).isMaster) {
												datas.add(myCircle.circleDatas.get(i));
											}
										}
									}
								}
								
								// Header rows count toward this threshold. For example, create, 3
								// owned, join and 4 joined make 9 entries, which is below 10, so
								// the load text is removed.
								if (datas.size() < 10) {
									mRecyclerView.reMoveLoadText();
								} else {
									mRecyclerView.setLoadTexVISI();
								}
								mRecyclerView.getAdapter().notifyDataSetChanged();
							}
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Returns true when at least one entry is owned and false for a null response. circleDatas
	 * must be non-null.
	 */
	private boolean hasCreate(PageDataInfo.MyCircleData myCircle) {
		boolean hasCreate = false;
		if (myCircle != null) {
			for (int i = 0; i < myCircle.circleDatas.size(); i++) {
				if (myCircle.circleDatas.get(i).isMaster) {
					hasCreate = true;
					break;
				}
			}
		}
		return hasCreate;
	}
	
	/**
	 * Returns true when at least one entry is not owned. On later pages it is called after owned
	 * entries have been removed from the list.
	 */
	private boolean hasJoin(PageDataInfo.MyCircleData myCircle) {
		boolean hasJoin = false;
		if (myCircle != null) {
			for (int i = 0; i < myCircle.circleDatas.size(); i++) {
				if (!myCircle.circleDatas.get(i).isMaster) {
					hasJoin = true;
					break;
				}
			}
		}
		return hasJoin;
	}

	@Override
	public void onClose() {
		if (mAdapter!=null) {
			mAdapter.closeLoader();
		}
		super.onClose();
	}

	class RecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<PageDataInfo.MyCircleInfo> lists;
		private LayoutInflater inflater;
		private ListViewImgLoader mLoader;

		public RecycleAdapter(Context context, List<PageDataInfo.MyCircleInfo> lists) {
			this.inflater = LayoutInflater.from(context);
			this.lists = lists;
			mLoader=new ListViewImgLoader();
			// The memory cache size is 1024*1024*10 = 10485760, and the loader is told to expect
			// 20 visible items.
			mLoader.setMemoryCacheSize(1024*1024*10);
			mLoader.setVisibleItemCount(20);
		}

		/**
		 * View type 1 is a header and type 2 is a circle row. Any other type returns null, which
		 * RecyclerView cannot accept, so every entry's type must be 1 or 2.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			switch (viewType) {
			case 1:
				return new HeadViewHolder(inflater.inflate(R.layout.view_head_my_circle_v2, null));
				
			case 2:
				return new ItemViewHolder(inflater.inflate(R.layout.item_my_circle_listview, null));
				
			default:
				break;
			}
			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			if (holder instanceof HeadViewHolder) {
				((HeadViewHolder)holder).tvText.setText(lists.get(position).title_text);
			} else if (holder instanceof ItemViewHolder) {
				final ItemViewHolder h = (ItemViewHolder)holder;
				h.tvCircleName.setText(lists.get(position).name);
				// A zero count shows "0" with no suffix, while 12 shows "12人".
				if (lists.get(position).user_count != 0) {
					h.tvMemberCount.setText(String.valueOf(lists.get(position).user_count) + "人");
				} else {
					h.tvMemberCount.setText(String.valueOf(lists.get(position).user_count));
				}
				h.tvPostCount.setText(String.valueOf(lists.get(position).thread_count));
				// Cleared first so that a recycled row does not keep showing the previous circle's
				// image while the new one loads.
				h.circleImage.setImageBitmap(null);
				// The divider is hidden when the next entry is a header or this is the last entry.
				// For example, with create, M1, M2, join, J1: M1 shows it, while M2 and J1 hide
				// it.
				if ((lists.size() > position + 1 && lists.get(position + 1).type == 1 )
						|| position + 1 == lists.size()) {
					h.setLineVisiable(false);
				} else {
					h.setLineVisiable(true);
				}

				// Keyed by the image view's hash code. The bitmap is applied only when it is
				// non-null and its url matches this position's cover url.
				mLoader.loadImage(h.circleImage.hashCode(), lists.get(position).cover_img_url, 100, new DnImg.OnDnImgListener() {
					public void onProgress(String url, int downloadedSize,int totalSize) {}
					public void onFinish(String url, String file, Bitmap bmp) {
						if (bmp!=null && url.equals(lists.get(position).cover_img_url)) {
							h.circleImage.setImageBitmap(bmp);
						}
					}
				});
				h.item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Header rows ignore taps. quan_id must be an integer string, otherwise
						// parseInt throws NumberFormatException. The page is shown before it is
						// given the id.
						if (position < lists.size() && lists.get(position).type != 1) {							
							IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLENOTE, getContext());
							AppContext.popup(page, true);
							if (lists.size() > position && lists.get(position) != null) {
								page.callMethod("getCircleId", Integer.parseInt(lists.get(position).quan_id));
							}
						}
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return lists.size();
		}

		/**
		 * Each entry's type field also serves as its view type.
		 */
		@Override
		public int getItemViewType(int position) {
			return lists.get(position).type;
		}

		public void closeLoader() {
			if (mLoader!=null) {mLoader.close();}
		}
		class ItemViewHolder extends RecyclerView.ViewHolder{
			View item;
			RoundedImageView circleImage;
			TextView tvCircleName;
			TextView tvMemberCount;
			TextView tvPostCount;
			TextView line;
			/**
			 * The row is inflated with a null parent, so its XML layout params are not applied;
			 * this sets full width and wrapped height explicitly.
			 */
			ItemViewHolder(View itemView) {
				super(itemView);
				item = itemView;
				RecyclerView.LayoutParams rp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				itemView.setLayoutParams(rp);
				circleImage = (RoundedImageView) itemView
						.findViewById(R.id.image_circle_item_my_circle);
				circleImage.setCornerRadius(Utils.getRealPixel(10));
				circleImage.setBackgroundResource(R.drawable.avatar_icon_default_bg2);
				tvCircleName = (TextView) itemView
						.findViewById(R.id.circle_name_item_my_circle);
				tvMemberCount = (TextView) itemView
						.findViewById(R.id.member_count_item_my_circle);
				tvPostCount = (TextView) itemView
						.findViewById(R.id.post_count_item_my_circle);
				line = (TextView) itemView.findViewById(R.id.my_circle_line);
			}
			
			public void setLineVisiable(boolean isVisiable) {
				if (isVisiable) {
					line.setVisibility(View.VISIBLE);
				} else {
					line.setVisibility(View.GONE);
				}
			}
		}
		
		class HeadViewHolder extends RecyclerView.ViewHolder{
			TextView tvText;
			HeadViewHolder(View itemView) {
				super(itemView);
				tvText = (TextView) itemView
						.findViewById(R.id.tv_text_my_circle_head_view_v2);
			}
		}
	}
	
}
