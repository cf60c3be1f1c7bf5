/*
 * Builds a settings screen with two tappable rows, one for chat image caches and one for web page
 * caches, each showing the current size of its folders. While the page is being built, a
 * background thread sums the folder sizes with getCacheFileSize, formats them with FormetFileSize
 * and sends the text to a main-looper handler that writes the size labels. Tapping a row calls
 * clearCache, which asks for confirmation and then deletes the folders on a worker thread. When
 * deletion finishes, it posts back to the main thread to close the progress dialog, show a toast
 * and rerun the size calculation. The folder paths are written out both in the click listener and
 * in the size thread, so a path change must be made in both places.
 */
package com.gardenix.common.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.DialogUtils;
import com.gardenix.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 描述：清理app缓存
 */
public class ClearMemarySettingPage extends BasePage {
    
    private ImageButton mBackBtn;
    private RelativeLayout mTopBar;
    private ScrollView mScrollView;
    private RelativeLayout mContent;
    private RelativeLayout clearChatCacheContent;
    private RelativeLayout clearWebCacheContent;
    private TextView clearChatCache;
    private TextView ChatCacheSize;
    private TextView clearWebCache;
    private TextView WebCacheSize;
    private ProgressDialog mProgressDialog;
    
    /**
     * Message codes for the handler; each message carries its already formatted size string in
     * obj.
     */
    private final static int UPDATE_CHAT = 1;
    private final static int UPDATE_WEB = 2;
    /**
     * Bound to the main looper so the size threads can hand results to the UI thread, since the
     * label TextViews may only be touched there.
     */
    private Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case UPDATE_CHAT:
                // msg.obj is the string from FormetFileSize; toString only unwraps it.
                ChatCacheSize.setText(msg.obj.toString());
                break;
            case UPDATE_WEB:
                WebCacheSize.setText(msg.obj.toString());
                break;
            default:
                break;
            }
        }
    };
    
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        	if (v == mBackBtn) {
                // Assumes the page's context is an Activity; any other context would fail this
                // cast.
                Activity activity = (Activity) getContext();
                activity.onBackPressed();
            } else if (v == clearChatCacheContent || v == clearChatCache || v == ChatCacheSize) {
                String chatCacheDir = Utils.getSdcardPath() + "/XAlien/appdata/chatrec";
                String chatPCacheDir = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";
                //拍照等原图缓存
                String chatCameraCacheDir = Utils.getSdcardPath() + "/XAlien/appdata/cameraImageCahe";
                String msgChat = "\n聊天缓存清理后将不可恢复，确定清除所有缓存？\n";
                // Three folders are cleared here, including the camera original-image folder.
                clearCache(new String[] {chatCacheDir, chatPCacheDir , chatCameraCacheDir}, msgChat);
            } else if (v == clearWebCacheContent || v == clearWebCache || v == WebCacheSize) {
                // getDir resolves, and creates if absent, a folder in the app's private storage
                // rather than on the SD card.
                String webCacheDir = getContext().getDir("webcache", Context.MODE_PRIVATE).getPath();
                String webImageCacheDir = Utils.getSdcardPath() + "/XAlien/appdata/webimgcache";
                //页面本地缓存
                String pageImageCacheDir = Utils.getSdcardPath() + "/XAlien/local/pageimgcache";
                String pageCacheDir = Utils.getSdcardPath() + "/XAlien/local/pagecache";
                
                String msgWeb = "\n确定清除所有页面缓存？\n";
                PLog.out("webcache dir = " + webCacheDir);
                
                // Four folders are cleared, matching the four summed for the web size label in
                // calcuCacheSize.
                clearCache(new String[] {webCacheDir, webImageCacheDir, pageImageCacheDir , pageCacheDir}, msgWeb);
            }
        }
        
    };
    
    public ClearMemarySettingPage(Context context) {
        super(context);
        init(context);
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClose() {
        super.onClose();
    }
    
    @Override
    public void onRestore() {
    }

    private void init(Context context) {
        setBackgroundColor(0xffebebeb);
        
        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100)).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTopBar = new RelativeLayout(context);
        // Id 1 lets params3 place the scroll view BELOW the top bar.
        mTopBar.setId(1);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
        View bg = new View(context);
        bg.setBackgroundResource(R.drawable.framework_top_bar_bg);
        mTopBar.addView(bg, params);
        addView(mTopBar, params);
        
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        title.setTextColor(0xff333333);
        title.setText("清理缓存");
        mTopBar.addView(title, params1);
        
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        
        mBackBtn = new ImageButton(getContext());
        mBackBtn.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
        mBackBtn.setOnClickListener(mOnClickListener);
        mTopBar.addView(mBackBtn, params2);
        
        LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Fills the remaining height under the top bar.
        params3.addRule(RelativeLayout.BELOW, 1);
        
        mScrollView = new ScrollView(context);
        addView(mScrollView, params3);
        
        FrameLayout.LayoutParams gparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Leaves a gap between the top bar and the first row.
        gparams.topMargin = Utils.getRealPixel2(40);
        gparams.gravity = Gravity.CENTER_HORIZONTAL;
        mContent = new RelativeLayout(context);
        mScrollView.addView(mContent, gparams);
        
        //清理聊天缓存
        LayoutParams params4 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
        clearChatCacheContent = new RelativeLayout(context);
        clearChatCacheContent.setBackgroundColor(0xffffffff);
        // RelativeLayout resolves rules only among siblings in the same parent, so this id 1
        // inside mContent is what params10 refers to, and does not clash with the top bar's id 1.
        clearChatCacheContent.setId(1);
        clearChatCacheContent.setOnClickListener(mOnClickListener);
        // This selector, built from the two list-item drawables, replaces the plain white
        // background set two lines up.
        clearChatCacheContent.setBackgroundDrawable(Utils.newSelector(context, R.drawable.framework_list_item_bg_normal, R.drawable.framework_list_item_bg_hover));
        mContent.addView(clearChatCacheContent, params4);
        
        LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params5.addRule(RelativeLayout.CENTER_VERTICAL);
        params5.leftMargin = Utils.getRealPixel2(25);
        clearChatCache = new TextView(context);
        clearChatCache.setText("清除聊天图片缓存");
        clearChatCache.setTextSize(14);
        clearChatCache.setTextColor(0xdd000000);
        // Id 2 is the anchor for params6, so the size label sits to the right of this title.
        clearChatCache.setId(2);
        clearChatCacheContent.addView(clearChatCache, params5);
        
        LayoutParams params6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params6.leftMargin = Utils.getRealPixel2(30);
        // The size label is placed just to the right of the title with id 2 and centered
        // vertically.
        params6.addRule(RelativeLayout.RIGHT_OF, 2);
        params6.addRule(RelativeLayout.CENTER_VERTICAL);
        ChatCacheSize = new TextView(context);
        ChatCacheSize.setText("正在计算缓存大小...");
        ChatCacheSize.setTextSize(12);
        ChatCacheSize.setTextColor(0xcc000000);
        clearChatCacheContent.addView(ChatCacheSize, params6);
        
        //清除页面缓存
        LayoutParams params10 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
        params10.topMargin = Utils.getRealPixel2(20);
        // Places the web row under the chat row (id 1), 20 scaled units lower.
        params10.addRule(RelativeLayout.BELOW, 1);
        clearWebCacheContent = new RelativeLayout(context);
        clearWebCacheContent.setBackgroundColor(0xffffffff);
        clearWebCacheContent.setId(2);
        clearWebCacheContent.setOnClickListener(mOnClickListener);
        clearWebCacheContent.setBackgroundDrawable(Utils.newSelector(context, R.drawable.framework_list_item_bg_normal, R.drawable.framework_list_item_bg_hover));
        mContent.addView(clearWebCacheContent, params10);
        
        LayoutParams params11 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params11.addRule(RelativeLayout.CENTER_VERTICAL);
        params11.leftMargin = Utils.getRealPixel2(25);
        clearWebCache = new TextView(context);
        clearWebCache.setText("清除页面缓存");
        clearWebCache.setTextSize(14);
        clearWebCache.setTextColor(0xdd000000);
        // Id 3 is the anchor for params12; it must stay distinct from the chat title's id 2 only
        // within its own row.
        clearWebCache.setId(3);
        clearWebCacheContent.addView(clearWebCache, params11);
        
        LayoutParams params12 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params12.leftMargin = Utils.getRealPixel2(30);
        params12.addRule(RelativeLayout.RIGHT_OF, 3);
        params12.addRule(RelativeLayout.CENTER_VERTICAL);
        WebCacheSize = new TextView(context);
        WebCacheSize.setText("正在计算缓存大小...");
        WebCacheSize.setTextSize(12);
        WebCacheSize.setTextColor(0xcc000000);
        clearWebCacheContent.addView(WebCacheSize, params12);
        
        //计算缓存大小
        calcuCacheSize();
    }
    
    private void calcuCacheSize() {
        // Runs off the UI thread because it walks the folder trees, and a large cache would
        // otherwise stall the screen.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                //聊天缓存大小
                String chatCacheDir = Utils.getSdcardPath() + "/XAlien/appdata/chatrec";
                String chatPCacheDir = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";
                // Only the chatrec and imageCahe folders are summed for the chat label.
                String chatCacheSize = FormetFileSize(getCacheFileSize(new String[]{chatCacheDir, chatPCacheDir}));
                Message m = new Message();
                m.what = UPDATE_CHAT;
                m.obj = chatCacheSize;
                // The chat size is sent first, so that label can update before the slower web
                // total is done.
                mhandler.sendMessage(m);
                //网页缓存大小
                String webCacheDir = getContext().getDir("webcache", Context.MODE_PRIVATE).getPath();
                String webImageCacheDir = Utils.getSdcardPath() + "/XAlien/appdata/webimgcache";
                String pageImageCacheDir = Utils.getSdcardPath() + "/XAlien/local/pageimgcache";
                String pageCacheDir = Utils.getSdcardPath() + "/XAlien/local/pagecache";
                String webCacheSize = FormetFileSize(getCacheFileSize(new String[] {webCacheDir, webImageCacheDir, pageImageCacheDir, pageCacheDir}));
                
                Message msg = new Message();
                msg.what = UPDATE_WEB;
                msg.obj = webCacheSize;
                mhandler.sendMessage(msg);
            }
        }).start();
    }
    
    /**
     * A null array returns without showing any dialog; the msg text is shown as given.
     */
    private void clearCache(final String[] dirs, String msg) {
        if (dirs == null)
            return;
        
        // The false argument is passed straight to DialogUtils.getAlertDialog; its meaning is set
        // there.
        AlertDialog.Builder dialog = DialogUtils.getAlertDialog(getContext(), false);
        dialog.setMessage(msg);
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog is kept in a field so the posted runnable below can dismiss
                // it after the worker finishes.
                mProgressDialog = ProgressDialog.show(getContext(), "", "正在删除...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.show();
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Each delete is tried on its own and an IOException is swallowed, so one
                        // failing folder does not stop the rest from being removed.
                        for (String dir : dirs) {
                            try {
                                Utils.delDir(dir);
                            } catch (IOException e) {
                            }
                        }
                        
                        // Goes back to the main thread, because dismissing dialogs, showing a
                        // toast and restarting calcuCacheSize must start from there.
                        mhandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                Toast.makeText(ClearMemarySettingPage.this.getContext(), "清理完成", Toast.LENGTH_SHORT).show();
                                // Recomputing after deletion refreshes both labels, including the
                                // row that was not cleared.
                                calcuCacheSize();
                            }
                        });
                    }
                }).start();
            }
        });
        dialog.show();
    }
    
    /**
     * Picks the largest unit whose threshold the size reaches, with two decimals; for example,
     * 1536 is below 1048576 but not below 1024, so it becomes 1536 / 1024 = 1.5 and is returned as
     * "1.50K".
     */
    private String FormetFileSize(long fileS) {// 转换文件大小
        // The "#.00" pattern always prints two decimals; 512 bytes come out as "512.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero or negative sizes, as from empty or missing folders, produce a single space, so the
        // label looks blank rather than showing "0B".
        if (fileS < 1)
            fileSizeString = " ";
        else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }
    
    /**
     * Recursive total of file lengths under the given folders. A null array, missing paths,
     * non-directory paths and unreadable folders each add 0.
     */
    private long getCacheFileSize(String[] dirs) {
        if (dirs == null)
            return 0;
        long fileSzie = 0;
        for (String dir : dirs) {
            File cacheF = new File(dir);
            if (cacheF.exists() && cacheF.isDirectory()) {
                File[] files = cacheF.listFiles();
                // listFiles returns null when the folder cannot be read, and that case is skipped
                // here.
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            // The recursion wraps the child path in a one-element array so it can
                            // reuse this same method.
                            fileSzie += getCacheFileSize(new String[] {file.getAbsolutePath()});
                        }
                        // This check is not exclusive with the directory branch above, so each
                        // subfolder adds both its recursive content total and its own length()
                        // value.
                        if (file.exists()) {
                            fileSzie += file.length();
                        }
                    }
                }
            }
        }
        return fileSzie;
    }
}
