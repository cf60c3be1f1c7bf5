/*
 * Shows a page for searching threads by keyword: each change to the search box clears the list and
 * asks the server for the first page of matches on a background task, and pulling up at the end of
 * the list asks for the next page. The one-argument constructor plays an entry animation. When it
 * ends, it runs init, shows a progress dialog and posts message 291, whose handler copies keyword
 * into the box and attaches a merged adapter of a header view plus the results adapter. The text
 * watcher, the pull-up listener and GetDataTask share the unlock, page and keyword fields to keep
 * one request running at a time and to drop results for text that is no longer in the box.
 */
package com.gardenix.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchThread extends BasePage {
    Context mContext;
    LayoutInflater inflater;
    LinearLayout layout;
    LinearLayout listtop;
    PullupRefreshListview listView;
    MergeAdapter mAdapter;
    /**
     * Holds every page loaded for the current keyword, in arrival order; adapter row i is element
     * i, shown at list position i + 1 because the header takes position 0.
     */
    ArrayList<CircleInfo.MyThreadInfomation> mthreads = new ArrayList<>();
    private int ListCount = 0;
    /**
     * One-based number of the next page to request: reset to 1 on each text change and advanced
     * only after a non-empty result, so after two full pages of 10 it is 3.
     */
    private int page = 1;
    private int page_size = 10;
    /**
     * True while no GetDataTask is running; the watcher and the pull-up listener start a task only
     * when it is true and set it false first.
     */
    boolean unlock = true;
    EditText searchText;
    /**
     * Last non-empty text from the box, or the value given to setdata; clearing the box leaves it
     * unchanged, and it is used both for requests and for highlighting.
     */
    String keyword = "";
    boolean isload = true;
    TextView title_text;
    String mTitle = "全部帖子内容";
    /**
     * Static, so every instance shares one loader and the settings applied in the last init.
     */
    private static ListViewImgLoader mLoader = new ListViewImgLoader();
    Mybaseadapter mybaseadapter;
    ImageView back;
    Handler mHandler;
    private Toast mToast;
    ProgressDialog dialog;

    public SearchThread(Context context) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        layout = (LinearLayout) inflater.inflate(R.layout.search_thread, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(layout, params);
        setTag(true);
        TranslateAnimation animation = Utils.doInAnimation();
        this.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                init();
                dialog = new ProgressDialog(mContext);
                dialog.setMessage("正在搜索更多内容...");
                dialog.setCancelable(true);
                dialog.show();
                // mHandler is created inside init, so this message must be sent after init; its
                // handler runs on a later pass of the main loop.
                mHandler.sendEmptyMessage(291);
            }
        });
    }

    public SearchThread(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        layout = (LinearLayout) inflater.inflate(R.layout.search_thread, null);
        addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // These constructors call init directly and never post message 291, so within this class
        // the title, adapter and pull-up listener are attached only through the one-argument
        // constructor.
        init();
    }

    public SearchThread(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        layout = (LinearLayout) inflater.inflate(R.layout.search_thread, null);
        addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        init();
    }

    /**
     * Only stores the key; it reaches the search box when message 291 is handled, so it must be
     * called before the entry animation ends.
     */
    public void setdata(String key) {
        keyword = key;
    }

    void init() {
        Mylistener mylistener = new Mylistener();
        mLoader.setMemoryCacheSize(1048576);
        mLoader.setVisibleItemCount(12);
        listView = (PullupRefreshListview)layout.findViewById(R.id.all_info_list);
        searchText = (EditText)layout.findViewById(R.id.searchText);
        searchText.addTextChangedListener(watcher);
        back = (ImageView) layout.findViewById(R.id.back);
        back.setOnClickListener(mylistener);
        listtop = (LinearLayout) inflater.inflate(R.layout.all_info_top, null);
        title_text = (TextView) listtop.findViewById(R.id.title_text);

        mybaseadapter = new Mybaseadapter();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    // setText fires the watcher at once, which resets paging and, for a non-empty
                    // keyword, starts the first task; the list is then hidden until onPostExecute
                    // shows it with results.
                    searchText.setText(keyword);
                    title_text.setText(mTitle);
                    mAdapter = new MergeAdapter();
                    mAdapter.addView(listtop);
                    mAdapter.addAdapter(mybaseadapter);
                    listView.setAdapter(mAdapter);
                    listView.setVisibility(View.INVISIBLE);
                    listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

                        @Override
                        public void onPullupRefresh() {
                            // The unlock flag allows at most one GetDataTask at a time. It is set
                            // back to true in onPostExecute unless a search for newer text starts there.
                            if (unlock) {
                                unlock = false;
                                new GetDataTask(keyword).execute();
                                listView.isLoadingMore();
                            }
                        }
                    });
                }
            }
        };

        listView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the soft keyboard on every scroll state change so it does not cover the
                // results.
                Utils.hideInput((XAlien) mContext);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Utils.hideInput((XAlien) mContext);
                TongJi.add_using_count_id(R.integer.遇见_搜索_点击帖子);
                IPage page = PageLoader.loadPage(1280105, mContext);
                XAlien.main.popupPage(page, true);
                // position 0 is the header view
                page.callMethod("getThreadID", mthreads.get(position - 1).thread_id);
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Resets paging and empties the list so the next request asks for page 1 of the new
            // text.
            ListCount = 0;
            page = 1;
            mthreads.clear();
            mybaseadapter.notifyDataSetChanged();
            if (s.length() > 0) {
                keyword = s.toString();
                listView.setVisibility(View.VISIBLE);
                listView.setHasMore(true);
                // While a request is in flight, a text change clears the list and the search for
                // the new text starts when that request finishes.
                if (unlock) {
                    unlock = false;
                    new GetDataTask(keyword).execute();
                    listView.isLoadingMore();
                }
            } else {
                listView.setHasMore(true);
                listView.setVisibility(View.GONE);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<CircleInfo.MyThreadInfomation>> {
        String text;

        GetDataTask(String s) {
            text = s;
        }

        @Override
        protected ArrayList<CircleInfo.MyThreadInfomation> doInBackground(Void... params) {
            // Runs off the UI thread and reads page at the moment it runs, so it requests the page
            // number current when the task starts executing.
            JSONObject postJson = new JSONObject();
            ListCount += mthreads.size();
            try {
                postJson.put("key_word", text);
                postJson.put("page", page);
                postJson.put("page_size", page_size);
                postJson.put("user_id", Configure.getLoginUid());
            } catch (JSONException e) {
                // If a put fails, the request is still sent with whatever fields were already
                // added.
                e.printStackTrace();
            }
            // May return null; onPostExecute treats null the same as an empty page.
            ArrayList<CircleInfo.MyThreadInfomation> userTags = ServiceUtils.getthreadsdata(postJson);
            return userTags;
        }

        @Override
        protected void onPostExecute(ArrayList<CircleInfo.MyThreadInfomation> result) {
            listView.refreshFinish();
            // A result for text no longer in the box is dropped and a new task for the current
            // keyword starts with unlock still false, so the chain continues until one finishes
            // for matching text. For example, typing "ab" while "a" is in flight drops the "a"
            // result and requests page 1 of "ab".
            if (!text.equals(keyword)) {
                new GetDataTask(keyword).execute();
                listView.isLoadingMore();
                return;
            }
            unlock = true;
            if (dialog != null) {
                dialog.dismiss();
            }
            //判断是否添加到ListView中
            if (!(result == null) && result.size() > 0) {
                listView.setFooterDividersEnabled(true);
                listView.setVisibility(View.VISIBLE);
                mthreads.addAll(result);
                page++;
                mybaseadapter.notifyDataSetChanged();
                super.onPostExecute(result);
            } else {
                // One Toast is kept and reused, so repeated empty results update the same toast
                // rather than creating new ones.
                if (mToast == null) {
                    mToast = Toast.makeText(mContext, "没有更多内容", Toast.LENGTH_SHORT);
                } else {
                    mToast.setText("没有更多内容");
                    mToast.setDuration(Toast.LENGTH_SHORT);
                }

                mToast.show();
                listView.setFooterDividersEnabled(false);
                listView.setHasMore(false);
            }
        }
    }

    /**
     * Builds a copy of result with every occurrence of keyword coloured; for title "apple pie" and
     * keyword "p", spans cover indexes 1–2, 2–3 and 6–7.
     */
    private SpannableString sethighlighttxt(String result, String keyword) {
        SpannableString ss = new SpannableString(result); //定义需返回的字符串

        // Quoting makes regex metacharacters in the keyword match literally; matching is
        // case-sensitive.
        Pattern p = Pattern.compile(Pattern.quote(keyword)); //寻找子串，确定子串首字符的起始下标，结束下标等

        Matcher m = p.matcher(result);

        while (m.find()) {
            // An empty keyword matches an empty string at every index, and this check keeps those
            // zero-length matches from getting spans.
            if (!"".equals(m.group())) {
                int start = m.start();
                int end = m.end();
                // The colour is an ARGB int with full alpha.
                ss.setSpan(new ForegroundColorSpan(0xff96a8d0), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    public void setimagedata(final String imgUrl, final ImageView mOpusImage) {
        if (imgUrl != null) {
            // The request is keyed by the ImageView's hashCode, and the image is only loaded when
            // a URL is given.
            mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 300, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int downloadedSize, int totalSize) {
                }

                @Override
                public void onFinish(String url, String file, Bitmap bmp) {
                    // Sets the bitmap only when the finished download is for the URL this call
                    // asked for.
                    if (imgUrl.equals(url)) {
                        mOpusImage.setImageBitmap(bmp);
                    }
                }
            });
        }
    }

    @Override
    public void onClose() {
        // Cancels the toast and dismisses the dialog before closing, so neither stays on screen
        // after the page is gone.
        if (mToast != null) {
            mToast.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onClose();
    }

    /**
     * Caches the row's three TextViews in the row view's tag so recycled rows skip findViewById.
     */
    final public class ViewHolder {
        public TextView content_title;
        public TextView comment_num;
        public TextView scan_num;
    }

    class Mybaseadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mthreads.size();
        }

        @Override
        public Object getItem(int position) {
            return mthreads.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and fills a holder only when no recycled row is offered; otherwise the
            // holder is read back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.search_list_item, null);
                holder = new ViewHolder();
                holder.content_title = (TextView) convertView.findViewById(R.id.content_title);
                holder.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
                holder.scan_num = (TextView) convertView.findViewById(R.id.scan_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Highlighting uses the current keyword, so rows drawn after the text changes are
            // coloured for the new text.
            holder.content_title.setText(sethighlighttxt(mthreads.get(position).title, keyword));
            holder.comment_num.setText(mthreads.get(position).post_count);
            holder.scan_num.setText(mthreads.get(position).view_count);
            return convertView;
        }

    }

    class Mylistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // The back button closes this page as a popup.
                    XAlien.main.closePopupPage(SearchThread.this);
                    break;
                default:
                    break;
            }
        }

    }
}
