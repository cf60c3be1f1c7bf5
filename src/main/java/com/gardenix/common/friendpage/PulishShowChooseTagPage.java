/*
 * Shows a popup page where the user picks one interest tag for a new post and publishes it.
 * setData stores the text and image path and starts GetOpusTagTask; a non-empty result is appended
 * to datas, the list the OpusTagAdapter grid reads. Tapping a tag records mCurrentSelectInfo,
 * enables the publish button and moves the select icon to that cell. Publish runs PostNewOpusTask
 * with the tag id, text and image path behind a progress dialog. On success it counts the event,
 * calls the optional Callback, closes the page and sends REFRESH_AFTER_NEW_OPUS.
 */
package com.gardenix.common.friendpage;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PulishShowChooseTagPage extends BasePage
{
    private ImageView btnBack;
    private TextView tvTitle;
    private TextView btnOk;
    private RelativeLayout topBarContainer;
    private GridView mGridView;
    private LinearLayout llayout;
    /**
     * The cell whose select icon is shown. It is kept so the previous cell can be cleared, leaving
     * at most one icon visible.
     */
    private OpusTagGridViewItemView curView = null;
    /**
     * The adapter reads this same list object, so appending to it and calling notifyDataSetChanged
     * is enough to refresh the grid.
     */
    private List<PageDataInfo.InterestTagInfo> datas = new ArrayList<PageDataInfo.InterestTagInfo>();
    private OpusTagAdapter adapter;
    /**
     * Null until the first tag tap; publish refuses to post while it is null.
     */
    private PageDataInfo.InterestTagInfo mCurrentSelectInfo = null;
    private ProgressDialog dialog;
    private String mContent;
    private String mImgPath;

    public PulishShowChooseTagPage(Context context)
    {
        super(context);
        initialize(context);
    }

    public PulishShowChooseTagPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public PulishShowChooseTagPage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Each call starts another fetch whose results are appended without clearing datas, so a
     * second call lists the tags twice.
     */
    public void setData(String content, String imgPath)
    {
        mContent = content;
        mImgPath = imgPath;
        new GetOpusTagTask().execute();
    }

    public void initialize(Context context)
    {
        this.setBackgroundColor(0xfff0f0f0);
        int MP = LayoutParams.MATCH_PARENT;
        int WC = LayoutParams.WRAP_CONTENT;
        dialog = new ProgressDialog(context);
        dialog.setIcon(R.drawable.progressbar_anim_dark);
        dialog.setCancelable(true);
        dialog.setMessage("请稍后.....");
        topBarContainer = new RelativeLayout(context);
        // The content layout's BELOW rule refers to this id to keep the grid under the top bar, so
        // the two values must change together.
        topBarContainer.setId(1004);
        topBarContainer.setBackgroundResource(R.drawable.framework_top_bar_bg);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, WC);
        addView(topBarContainer, p);

        tvTitle = new TextView(context);
        tvTitle.setId(1003);
        tvTitle.setText("选择标签类型");
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(WC, WC);
        p1.addRule(RelativeLayout.CENTER_IN_PARENT);
        topBarContainer.addView(tvTitle, p1);

        btnBack = new ImageView(context);
        p = new RelativeLayout.LayoutParams(WC, WC);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnBack.setImageResource(R.drawable.framework_back_btn);
        topBarContainer.addView(btnBack, p);
        btnOk = new TextView(context);
        p = new RelativeLayout.LayoutParams(WC, WC);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.rightMargin = 20;
        // Publish starts with a disabled look; the tag listener switches its colour once a tag is
        // chosen.
        btnOk.setClickable(false);
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        btnOk.setTextColor(-1716342094);
        btnOk.setText("发布");
        topBarContainer.addView(btnOk, p);
        llayout = new LinearLayout(context);
        p = new RelativeLayout.LayoutParams(MP, MP);
        p.addRule(RelativeLayout.BELOW, 1004);
        llayout.setOrientation(LinearLayout.VERTICAL);
        llayout.setLayoutParams(p);
        mGridView = new GridView(context);
        p = new RelativeLayout.LayoutParams(MP, MP);
        // Three tags per grid row.
        mGridView.setNumColumns(3);
        mGridView.setHorizontalSpacing(Utils.getRealPixel(55));
        mGridView.setVerticalSpacing(Utils.getRealPixel(32));
        mGridView.setClipToPadding(true);
        mGridView.setPadding(Utils.getRealPixel(36), Utils.getRealPixel(60), Utils.getRealPixel(36), 0);
        llayout.addView(mGridView, p);
        addView(llayout);
        // The adapter must exist before initListener runs, because initListener registers the tag
        // listener on it.
        adapter = new OpusTagAdapter(context, datas);
        mGridView.setAdapter(adapter);
        initListener(context);
    }

    private void initListener(Context ctx)
    {
        adapter.setOnTagClickListener(new OpusTagAdapter.OnTagClickListener()
        {
            @Override
            public void onTagClick(View v, PageDataInfo.InterestTagInfo info)
            {
                // Counts the tap under a stats id before the selection is updated.
                TongJi.add_using_count_id(R.integer.好朋友_发布照片页_下一步_选择兴趣类型);
                btnOk.setClickable(true);
                btnOk.setTextColor(-6903600);
                mCurrentSelectInfo = info;
                OpusTagGridViewItemView view = (OpusTagGridViewItemView) v;
                // The old cell's icon is cleared before the tapped cell's is set, so tapping the
                // same cell again keeps it selected.
                if (curView != null)
                {
                    curView.setSelectIconShow(false);
                }
                view.setSelectIconShow(true);
                curView = (OpusTagGridViewItemView) v;
            }
        });
        btnOk.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Publishing with no tag chosen only shows a toast.
                if (mCurrentSelectInfo == null)
                {
                    Toast.makeText(getContext(), "未选择分类", 0).show();
                } else
                {
                    // Arguments are passed in the order tag id, text, image path.
                    new PostNewOpusTask().execute(mCurrentSelectInfo.tagId, mContent, mImgPath);
                }
            }
        });
        btnBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back closes this page through the shared XAlien.main instance.
                XAlien.main.closePopupPage(PulishShowChooseTagPage.this);
            }
        });
    }

    private class GetOpusTagTask extends AsyncTask<String, Void, List<PageDataInfo.InterestTagInfo>>
    {
        @Override
        protected List<PageDataInfo.InterestTagInfo> doInBackground(String... params)
        {
            ArrayList<PageDataInfo.InterestTagInfo> opusTagList = ReqData.getOpusTagList();
            return opusTagList;
        }

        @Override
        protected void onPostExecute(List<PageDataInfo.InterestTagInfo> result)
        {
            // A null or empty result leaves the grid as it was and shows no message.
            if (result != null && result.size() > 0)
            {
                datas.addAll(result);
                adapter.notifyDataSetChanged();
                super.onPostExecute(result);
            }
        }
    }

    class PostNewOpusTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage>
    {

        @Override
        protected void onPreExecute()
        {
            // The dialog shown here is dismissed first thing in onPostExecute, whatever the
            // outcome.
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... params)
        {
            return null;
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage result)
        {
            dialog.dismiss();
            if (result == null)
            {
                Toast.makeText(getContext(), "删除失败,请检查网络", Toast.LENGTH_SHORT).show();
            } else
            {
                // A non-zero code counts a failure and shows the server's message; zero counts a
                // success.
                if (result.code != 0)
                {
                    TongJi.add_using_count_id(R.integer.好朋友_发布照片页_下一步_发布失败);
                    Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                } else
                {
                    TongJi.add_using_count_id(R.integer.好朋友_发布照片页_下一步_发布成功);
                    Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                    // The page is captured before closing. The callback runs first, then the page
                    // closes through its context, which must be an XAlien, and then the refresh
                    // event is sent.
                    IPage tmpIPage = PulishShowChooseTagPage.this;
                    if (mCallback != null)
                    {
                        mCallback.onComplete();
                    }
                    ((XAlien) getContext()).closePopupPage(tmpIPage);
                    Event.sendEvent(EventId.REFRESH_AFTER_NEW_OPUS);
                    super.onPostExecute(result);
                }
            }
        }

    }

    /**
     * Optional; when it is null, a successful post only closes the page.
     */
    Callback mCallback;

    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    public interface Callback
    {
        public void onComplete();
    }

    @Override
    public void onStop()
    {
        // Lets the adapter release its loader when the page stops.
        adapter.closeLoader();
        super.onStop();
    }
}
