/*
 * Shows a circle's members as a list whose rows each hold up to four member cells. Incoming member
 * lists are packed into groups of four, each group is one adapter item, and getView binds a group
 * to a reusable row view. Each cell shows a round avatar fetched through one image loader shared
 * by all cells, a name, a manager badge and a delete badge. Tapping an avatar opens a person page,
 * a long press goes to a registered listener, and tapping the delete badge runs a background
 * request that broadcasts a refresh event on success. The hosting screen drives the loader's
 * pause, resume and close through this adapter.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.velrivex.common.circle.CircleInfo.CircleMemberInfo;
import com.velrivex.common.circle.CircleInfo.YONSuccessInfo;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;

import org.json.JSONObject;

public class CircleMemberListAdapter extends BaseAdapter {

    public interface CircleMemberOnClickListener {
        void onItemClick(CircleMemberInfo info);
    }

    /**
     * Callback fired from an avatar long press; it carries no member info, only the fact that some
     * avatar was long-pressed.
     */
    public interface OnItemLongClickListener {
        void onLongClick();
    }

    private OnItemLongClickListener listener;
    /**
     * One loader serves every cell of every row; the constructor replaces this initial instance
     * with a configured one.
     */
    private ListViewImgLoader mLoader = new ListViewImgLoader();// 加载器

    private Context mContext;
    private String mQuanId;
    /**
     * Cells per row; both the packing in addCircleMemberDataDatas and the cell count built in each
     * row read it, so they stay in step.
     */
    private int m_itemSize = 4;
    /**
     * Each entry is one list row; when filled only through addCircleMemberDataDatas, every group
     * holds m_itemSize members except possibly the last.
     */
    public ArrayList<CircleMemberDataX4> mDatas;
    private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    public CircleMemberListAdapter(Context context, ArrayList<CircleMemberInfo> data, String quanId) {
        mContext = context;
        mQuanId = quanId;
        mLoader = new ListViewImgLoader();
        // Memory cache limit is 1024 * 1024 = 1,048,576, with 30 as the visible-item count given
        // to the loader.
        int maxmem = 1024 * 1024; // 内存
        int imgcount = 30;// 图片个数
        mLoader.setMemoryCacheSize(maxmem);
        mLoader.setVisibleItemCount(imgcount);

        mDatas = new ArrayList<CircleMemberDataX4>();
        addCircleMemberDataDatas(data);
    }

    /**
     * Appends members, first topping up the last partial group, then opening new groups of
     * m_itemSize. Example: groups sized [4, 2] plus 5 new members gives [4, 4, 3]. Null or empty
     * input changes nothing, and the list is not notified here.
     */
    public void addCircleMemberDataDatas(ArrayList<CircleInfo.CircleMemberInfo> data) {
        if (data != null && data.size() > 0 && mDatas != null) {
            CircleMemberDataX4 tempItem;
            // An empty list or a full last group means a fresh group is started before the loop.
            if (mDatas.size() > 0 && mDatas.get(mDatas.size() - 1).mDataX4.size() < m_itemSize) {
                tempItem = mDatas.get(mDatas.size() - 1);
            } else {
                tempItem = new CircleMemberDataX4();
                mDatas.add(tempItem);
            }
            for (int i = 0; i < data.size(); i++) {
                if (tempItem.mDataX4.size() >= m_itemSize) {
                    tempItem = new CircleMemberDataX4();
                    mDatas.add(tempItem);
                }
                tempItem.mDataX4.add(data.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        // Counts rows, not members: 9 members packed by four give 3 rows.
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
        // Only a recycled view of this row type is reused; any other view is replaced with a new
        // row.
        if (convertView == null || !(convertView instanceof CircleMemberListItem)) {
            convertView = new CircleMemberListItem(mContext);
        }
        CircleMemberListItem item = (CircleMemberListItem) convertView;
        item.setDatas(mDatas.get(position));

        return convertView;
    }

    public class CircleMemberListItem extends LinearLayout {
        public CircleMemberListItem(Context context) {
            super(context);
            initialize(context);
        }

        public CircleMemberListItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        private LinearLayout llayout;
        public CircleMemberItemView mItem;
        private ArrayList<CircleMemberItemView> mItemViewList;

        /**
         * Builds an inner horizontal strip with a scaled left margin of 41 and m_itemSize cells of
         * weight 1, so the cells share the width equally. Cells start INVISIBLE rather than GONE
         * so empty slots still take up space; mItem ends up holding the last cell created.
         */
        public void initialize(Context context) {
            setOrientation(HORIZONTAL);
            llayout = new LinearLayout(context);
            LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(MP, WC);
            llayout.setOrientation(HORIZONTAL);
            ll_lp.leftMargin = Utils.getRealPixel(41);
            this.addView(llayout, ll_lp);
            mItemViewList = new ArrayList<CircleMemberItemView>();
            LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(MP, WC);
            ll_lp1.weight = 1;
            for (int i = 0; i < m_itemSize; i++) {
                mItem = new CircleMemberItemView(context);
                mItem.setVisibility(View.INVISIBLE);
                llayout.addView(mItem, ll_lp1);
                mItemViewList.add(mItem);
            }
        }

        /**
         * Binds one group: cells with a member are filled and shown, the rest are INVISIBLE so a
         * short last row stays aligned with full rows. Example: a group of 3 shows cells 0 to 2
         * and hides cell 3.
         */
        public void setDatas(CircleMemberDataX4 datas) {
            Log.i("lwjtag", "setDatas");
            ArrayList<CircleMemberInfo> mDataX4 = datas.mDataX4;
            for (int i = 0; i < mItemViewList.size(); i++) {
                CircleMemberItemView itemView = mItemViewList.get(i);
                if (datas != null && i < mDataX4.size()) {
                    itemView.setData(mDataX4.get(i));
                    itemView.setVisibility(VISIBLE);

                } else {
                    itemView.setVisibility(INVISIBLE);
                }
            }
        }

    }

    public class CircleMemberItemView extends LinearLayout {

        /**
         * Member currently bound to this cell; setData compares it by identity to choose between a
         * badge-only refresh and a full rebind.
         */
        private CircleMemberInfo tagInfo;
        public LinearLayout llayout;
        private LinearLayout layout;
        public ImageView ivAvatar;
        public ImageView ivIcon;
        private TextView tvName;
        private ImageView manager;
        private RelativeLayout rlayout;

        public CircleMemberItemView(Context context) {
            super(context);
            initView(context);
        }

        public CircleMemberItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        public CircleMemberItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initView(context);
        }

        /**
         * Tree: a vertical column holding a relative layout with the 128-unit avatar, the delete
         * badge pinned top-right and the manager badge centered horizontally, then the name text
         * below it, capped at two lines with an ending ellipsis.
         */
        private void initView(Context context) {
            LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(MP, WC);
            llayout = new LinearLayout(context);
            llayoutParams.rightMargin = Utils.getRealPixel(41);
            llayoutParams.bottomMargin = Utils.getRealPixel(40);
            llayout.setOrientation(LinearLayout.VERTICAL);
            llayout.setLayoutParams(llayoutParams);

            LinearLayout.LayoutParams rlayoutParams = new LinearLayout.LayoutParams(WC, WC);
            rlayoutParams.gravity = Gravity.CENTER;
            rlayout = new RelativeLayout(context);
            rlayout.setLayoutParams(rlayoutParams);

            RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(128), Utils.getRealPixel(128));
            ivAvatar = new ImageView(context);
            ivAvatar.setFocusable(false);
            ivAvatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
            rlayout.addView(ivAvatar, aParams);

            ivIcon = new ImageView(context);
            RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(WC,WC);
            iParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ivIcon.setImageResource(R.drawable.circle_delete_member_selector);
            ivIcon.setVisibility(View.GONE);
            rlayout.addView(ivIcon, iParams);

            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(WC, WC);
            mParams.topMargin = Utils.getRealPixel2(110);
            mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            manager = new ImageView(context);
            manager.setImageResource(R.drawable.circle_manager);
            manager.setVisibility(View.GONE);
            rlayout.addView(manager, mParams);

            llayout.addView(rlayout);
            tvName = new TextView(context);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(WC, WC);
            tvParams.topMargin = Utils.getRealPixel(9);
            tvParams.gravity = Gravity.CENTER;
            tvName.setGravity(Gravity.CENTER);
            tvName.setTextColor(0xff666666);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tvName.setMaxLines(2);
            tvName.setEllipsize(TextUtils.TruncateAt.END);
            llayout.addView(tvName, tvParams);
            addView(llayout);
            initListener(context);
        }

        /**
         * Set by a long press and cleared by the click that follows it, so that click does not
         * also open the person page.
         */
        private boolean longcilck = false;

        private void initListener(Context context) {
            ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the add-member entry (type 5) do nothing here and leave the
                    // long-press flag as it is.
                    if(tagInfo.type != 5){ //不是添加成员按钮
                        if (!longcilck) {
                            if (tagInfo == null)
                                return;
                            // Records a usage count, then opens the person page and hands it the
                            // member id as a string through setData.
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_查看用户头像);
                            Log.i("lwjTag", "圈子首页／圈子主页／圈子成员内页／查看用户头像");
                            IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
                            AppContext.popup(page);
                            page.callMethod("setData", "" + tagInfo.id);
                        }
                        longcilck = false;
                    }
                }
            });

            ivAvatar.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so Android still delivers
                    // the click on release; that click sees the flag and only clears it.
                    longcilck = true;
                    if (listener != null) {
                        listener.onLongClick();
                    }
                    return false;
                }
            });

            ivIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Runs the delete off the UI thread with the circle id and this cell's member
                    // id; the result is reported in onPostExecute.
                    new DeleteCircleMemberTask().execute(mQuanId, String.valueOf(tagInfo.id));
                }
            });
        }

        /**
         * If the same object as the bound member comes in again, only the delete badge is
         * refreshed, with no image reload. Any other member triggers a full rebind.
         */
        public void setData(CircleMemberInfo info1) {
            if (info1 != null) {
                if (info1 != null && tagInfo != null && tagInfo == info1) {
                    if (tagInfo.del == 0) {
                        ivIcon.setVisibility(View.GONE);
                    } else if (tagInfo.del == 1) {
                        ivIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The counter is adapter-wide and only feeds this log line.
                    Log.i("lwj", "setData------>setVisiDel----->" + count++);
                    tagInfo = info1;

                    // Clears the previous member's picture, name and badge first, so a recycled
                    // cell shows nothing stale while the new image loads.
                    ivAvatar.setImageBitmap(null);
                    tvName.setText("");
                    manager.setVisibility(View.GONE);
                    // The add-member entry shows the avatar view and loads no picture.
                    if (tagInfo.type == 5) {
                        Log.i("lwjtag", "circle_add_member_icon");
                        ivAvatar.setVisibility(View.VISIBLE);
                    } else {
                        // The avatar stays hidden unless the member has an image URL.
                        ivAvatar.setVisibility(View.GONE);
                        tvName.setText("");
                        if (!TextUtils.isEmpty(tagInfo.img_url)) {
                            ivAvatar.setVisibility(View.VISIBLE);
                            // The request is keyed by the avatar view's hash code and sized to the
                            // scaled 128-unit avatar.
                            mLoader.loadImage(ivAvatar.hashCode(), tagInfo.img_url, Utils.getRealPixel(128), new DnImg.OnDnImgListener() {
                                @Override
                                public void onProgress(String url, int receivedSize, int totalSize) {
                                }

                                @Override
                                public void onFinish(String url, String path, Bitmap bitmap) {
                                    // A result is shown only if its URL still matches the bound
                                    // member, so a late download for an earlier member of a
                                    // recycled cell is dropped; the bitmap is rounded before
                                    // display.
                                    if (bitmap != null && url.equals(tagInfo.img_url)) {
                                        Bitmap roundbmp = BitmapUtil.toRoundBitmap(bitmap);
                                        ivAvatar.setImageBitmap(roundbmp);
                                    }
                                }
                            });
                            // The name and manager badge are set only on this path, so a member
                            // without an image URL shows neither avatar nor name.
                            if (!TextUtils.isEmpty(tagInfo.name)) {
                                tvName.setText(tagInfo.name);
                            }
                            // Type 2 members get the manager badge.
                            if (tagInfo.type == 2) {
                                manager.setVisibility(View.VISIBLE);
                            } else {
                                manager.setVisibility(View.GONE);
                            }
                        } else {
                            ivAvatar.setVisibility(View.GONE);
                            ivAvatar.setImageBitmap(null);
                        }
                    }
                    // del 1 shows the delete badge and 0 hides it; any other value leaves it as it
                    // was.
                    if (tagInfo.del == 0) {
                        ivIcon.setVisibility(View.GONE);
                    } else if (tagInfo.del == 1) {
                        ivIcon.setVisibility(View.VISIBLE);

                    }
                }
            }
        }

        /**
         * doInBackground runs the blocking request on a worker thread; onPostExecute handles the
         * result on the UI thread.
         */
        class DeleteCircleMemberTask extends AsyncTask<String, Void, YONSuccessInfo> {

            @Override
            protected YONSuccessInfo doInBackground(String... params) {
                return toDeleteCircleMember(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(YONSuccessInfo result) {
                // Three outcomes: code 0 shows a success toast and sends the refresh event with
                // the bound member, any other code shows the server's message, and a null result,
                // from an exception or no response, shows a generic failure toast.
                if (result != null) {
                    if (result.code == 0) {
                        // 删除成功
                        DialogUtils.showToast(getContext(), "已删除", 0, 1);
                        // 通知数据更新
                        Event.sendEvent(EventId.REFRESH_CIRCLE_MEMBER_LIST, tagInfo);
                    } else {
                        DialogUtils.showToast(getContext(), result.message, 0, 0);
                    }
                } else {
                    DialogUtils.showToast(getContext(), "删除失败", 0, 0);
                }
                super.onPostExecute(result);
            }

        }
    }

    /**
     * Shared by all cells of this adapter and read only by a log line in setData.
     */
    private int count = 0;
    /**
     * Holder for one row's members.
     */
    public static class CircleMemberDataX4 {
        public ArrayList<CircleMemberInfo> mDataX4;

        public CircleMemberDataX4() {
            mDataX4 = new ArrayList<CircleMemberInfo>();
        }
    }

    /**
     * Builds the request body with quan_id and target_id and calls the server synchronously, so it
     * must not run on the UI thread. Any exception is logged and null is returned, which the task
     * reports as a failure.
     */
    public static YONSuccessInfo toDeleteCircleMember(String quanId, String targetId) {
        YONSuccessInfo info = null;
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("quan_id", quanId);
            reqJson.put("target_id", targetId);
            info = ServiceUtils.toDeleteCircleMember(reqJson);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Keeps a single listener; each call replaces the last, and null stops long-press callbacks.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        listener = l;
    }

    /**
     * Passes through to the shared image loader; pauseLoader and resumeLoader only forward to it.
     */
    public void pauseLoader() {
        if (mLoader != null) {
            mLoader.pause();
        }
    }

    public void resumeLoader() {
        if (mLoader != null) {
            mLoader.resume();
        }
    }

    /**
     * Forwards close to the shared loader used by every cell.
     */
    public void closeLoader() {
        if (mLoader != null) {
            mLoader.close();
        }
    }

}
