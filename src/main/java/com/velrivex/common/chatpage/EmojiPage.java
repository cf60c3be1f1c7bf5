/*
 * Shows a paged grid of emoji read through SmileyParser, with a delete key on every page and a row
 * of page-indicator dots underneath. Each page is a GridView that addGridView builds from a slice
 * of the data array and stores in mViewLists, which MyPagerAdapter hands to the ViewPager by
 * index. Only the first one or two pages are built at start. When the user reaches the last built
 * page, a message asks the main-thread handler to build the next one. The same handler redraws the
 * dots, and taps on a cell become onItemChoose or onClickDel calls.
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiPage extends RelativeLayout {
    private RelativeLayout mContent;

    /**
     * Marker resName for the delete cell appended to each page; both item drawing and click
     * handling compare against it to tell that cell apart from real emoji.
     */
    private static final String EMOJI_DEL_RESNAME="delEmojiBtn";

    /**
     * Pages are stored in build order, so index i holds page i; the pager adapter and lazy loading
     * both rely on that.
     */
    private List<View> mViewLists = new ArrayList<View>();
    private ViewPager mViewPager;
    private MyPagerAdapter mPagerAdapter;
    private RelativeLayout mpageState;
    private GridView viewitem;
    private int rowCount = 7;
    private int lineCount = 3;
    /**
     * Seven columns by three rows gives 21 cells, and one is kept for the delete key, so each page
     * holds 20 emoji. This works because rowCount and lineCount are declared, and therefore set,
     * before this initializer runs.
     */
    private int pagesize = lineCount * rowCount - 1;// 每页容纳下的emoji数
    private int totalpage = 0;// 总页数
    private int currentPage = 0;

    private OnItemChooseListener mOnItemChooseListener;

    public interface OnItemChooseListener {
        void onItemChoose(EmojiInfo item);

        void onClickDel();
    }

    public EmojiPage(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(0xffffffff);
        // readData must run first, because it fills data and totalpage, which initPage and the
        // indicator dots depend on.
        readData(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(300));
        mContent = new RelativeLayout(context);
        mContent.setPadding(0, 0, 0, Utils.getRealPixel2(20));
        addView(mContent);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(254));
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.topMargin = Utils.getRealPixel2(20);
        mPagerAdapter = new MyPagerAdapter();
        mViewPager = new ViewPager(getContext());
        mViewPager.setId(R.id.chatpage_emoji_viewpage);
        mViewPager.setAdapter(mPagerAdapter);
        mContent.addView(mViewPager, params1);
        mViewPager.setOnPageChangeListener(new myOnPageChangeListener());
        // initPage appends pages after the adapter is already attached, so the
        // notifyDataSetChanged call below is what makes the pager pick them up.
        initPage();

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(15));
        params2.addRule(RelativeLayout.BELOW, mViewPager.getId());
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mpageState = new RelativeLayout(context);
        mpageState.setId(R.id.chatpage_emoji_pagestate);
        mContent.addView(mpageState, params2);
        mPagerAdapter.notifyDataSetChanged();

        // Draws the first set of dots with page 0 highlighted; mhandler is already set, because
        // field initializers run before the constructor body calls init.
        Message ms = mhandler.obtainMessage();
        ms.what = CHANGE_CURRENT_STATE;
        ms.arg1 = 0;
        ms.sendToTarget();
    }

    private void readData(Context context) {
        SmileyParser sp = new SmileyParser(context);
        data = sp.readExpression();
        // 计算页数
        totalpage = (data.length / pagesize + (data.length % pagesize != 0 ? 1 : 0));
        PLog.out("totalpage =" + totalpage);

        PLog.out("data.length =" + data.length);
    }

    public void setOnItemChooseListener(OnItemChooseListener l) {
        mOnItemChooseListener = l;
    }


    public void initPage() {

        // With 20 or fewer emoji a single page holds everything; otherwise pages 0 and 1 are built
        // so that a swipe can reach page 1 before lazy loading starts.
        if (data != null && data.length <= pagesize) {
            addGridView(0);
        } else {

            addGridView(0);
            addGridView(1);

        }
    }

    /**
     * Appends one page to mViewLists without notifying the pager adapter, so each caller has to
     * call notifyDataSetChanged afterwards.
     */
    private void addGridView(int page) {
        viewitem = new GridView(getContext());
        PageAdapter mAdapter = new PageAdapter(getContext(), getdata(page));
        viewitem.setAdapter(mAdapter);
        viewitem.setNumColumns(rowCount);
        viewitem.setVerticalSpacing(Utils.getRealPixel2(20));
        viewitem.setGravity(Gravity.CENTER);
        viewitem.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        viewitem.setBackgroundColor(Color.TRANSPARENT);
        viewitem.setSelector(R.drawable.list_items_selecter);
        mViewLists.add(viewitem);

        viewitem.setOnItemClickListener(mOnItemClickListener);

    }

    private EmojiInfo[] data;

    /**
     * Returns the slice for the given page, followed by a new delete cell. A full page takes
     * indexes page*20 to page*20+19, and the last partial page takes whatever remains: page 2 of
     * 45 emoji takes indexes 40 to 44, giving six cells including the delete key.
     */
    private ArrayList<EmojiInfo> getdata(int page) {
        ArrayList<EmojiInfo> dataList = new ArrayList<EmojiInfo>();
        if (data != null && (page + 1) * pagesize <= data.length) {
            for (int i = page * pagesize; i < (page + 1) * pagesize; i++) {
                dataList.add(data[i]);
            }
            EmojiInfo info = new EmojiInfo();
            info.resId = R.drawable.editpage_delete_smile_btn_out;
            info.resName = EMOJI_DEL_RESNAME;
            dataList.add(info);
        } else {
            for (int i = page * pagesize; i < data.length; i++) {
                dataList.add(data[i]);
            }
            EmojiInfo info = new EmojiInfo();
            info.resId = R.drawable.editpage_delete_smile_btn_out;
            info.resName = EMOJI_DEL_RESNAME;
            dataList.add(info);
        }
        return dataList;
    }

    private class PageAdapter extends BaseAdapter {
        ArrayList<EmojiInfo> AdapterList;

        public PageAdapter(Context context, ArrayList<EmojiInfo> arrayList) {
            AdapterList = arrayList;
        }

        public int getCount() {

            return AdapterList.size();
        }

        /**
         * Returns the position rather than the EmojiInfo; the click listener reads the item from
         * the EmojiItem view instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled view when the grid offers one; every view handed out here is an
            // EmojiItem, and the click listener's cast depends on that.
            if (convertView == null)
                convertView = new EmojiItem(getContext());
            ((EmojiItem) convertView).setItemInfo(AdapterList.get(position));
            return convertView;
        }

    }

    class EmojiItem extends RelativeLayout {
        private ImageView iv;
        public EmojiInfo mEmojiInfo;

        public EmojiItem(Context context) {
            super(context);
            initItem(context);
        }

        private void initItem(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv = new ImageView(context);
            addView(iv, params);
        }

        public void setItemInfo(EmojiInfo info) {
            mEmojiInfo = info;
            // The delete cell is drawn as the background emoji_del_btn rather than from its own
            // resId; any other cell with a non-zero resId shows that resource as its image.
            if (info!=null&&info.resId!=0&&info.resName.equals(EMOJI_DEL_RESNAME)) {
                iv.setBackgroundResource(R.drawable.emoji_del_btn);
            }else if(info!=null&&info.resId!=0){
                iv.setImageResource(info.resId);
            }
        }
    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewLists.size();
        }

        // 初始化position位置的界面
        @Override
        public Object instantiateItem(View container, int position) {
            // 添加page
            ((ViewPager) container).addView(mViewLists.get(position), 0);
            // Pages are never rebuilt here. The stored view is added to the pager and returned as
            // the key that isViewFromObject compares by identity.
            return mViewLists.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Only detaches the view from the pager; it stays in mViewLists and is added back when the
         * page is needed again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewLists.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {

            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    // 页卡切换监听
    private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
            // 2 is ViewPager.SCROLL_STATE_SETTLING, so the dots are redrawn as a swipe settles,
            // using getCurrentItem at that moment.
            if (arg0 == 2) {
                currentPage = mViewPager.getCurrentItem();
                Message ms = mhandler.obtainMessage();
                ms.what = CHANGE_CURRENT_STATE;
                ms.arg1 = currentPage;
                ms.sendToTarget();
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int arg0) {
            // Fires only when the selected page is the last one built and at least two pages
            // exist; for example, with pages 0 and 1 built, selecting page 1 requests page 2. The
            // thread only posts the message, and the handler builds the page on the main thread.
            if (mViewLists.size() == arg0 + 1 && arg0 + 1 > 1) {
                final int page = arg0;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Message ms = mhandler.obtainMessage();
                        ms.what = LODE_PAGE_DATA;
                        ms.arg1 = page + 1;
                        ms.sendToTarget();
                    }
                }).start();

            }

        }
    }

    private static final int CHANGE_CURRENT_STATE = 1;
    private static final int LODE_PAGE_DATA = 2;
    /**
     * Bound to the main Looper, so page building and dot drawing run on the UI thread whichever
     * thread sent the message.
     */
    private Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_CURRENT_STATE:
                    if (mpageState != null) {
                        mpageState.removeAllViews();
                        // Rebuilds one dot per page on every call. Dot s gets id s+1 and is placed
                        // right of id s, which is the dot before it, so the dots run left to
                        // right; the dot whose index equals arg1 uses indicate_1.
                        for (int s = 0; s < totalpage; s++) {
                            LayoutParams params = new LayoutParams(Utils.getRealPixel2(30), LayoutParams.WRAP_CONTENT);
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            ImageView showCurrent = new ImageView(getContext());
                            showCurrent.setId(s + 1);
                            if (s != 0) {
                                params.addRule(RelativeLayout.RIGHT_OF, s);
                            }
                            if (s == msg.arg1) {
                                showCurrent.setImageResource(R.drawable.indicate_1);
                            } else {
                                showCurrent.setImageResource(R.drawable.indicate_2);
                            }
                            mpageState.addView(showCurrent, params);
                        }
                    }
                    break;
                case LODE_PAGE_DATA:  // 懒加载
                    // This bound stops lazy loading after the last page: with totalpage 3, a
                    // request for page 3 is ignored.
                    if (msg.arg1 < totalpage) {
                        addGridView(msg.arg1);
                        mPagerAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

    };


    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (mOnItemChooseListener != null) {
                // The cast relies on every grid cell being an EmojiItem created by
                // PageAdapter.getView.
                EmojiInfo item=((EmojiItem)view).mEmojiInfo;
                if (item!=null) {
                    if (item.resName.equals(EMOJI_DEL_RESNAME)) {
                        mOnItemChooseListener.onClickDel();
                    }else{
                        mOnItemChooseListener.onItemChoose(item);
                    }
                }
            }
        }
    };
}
